package com.alnerix.sinomogo.pay.e;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the SDK's product table, product id -> entry (empty: no SDK config file ships). */
public final class ProductRegistry {

	public static final Map<String, ProductInfo> products = new HashMap<String, ProductInfo>();
}
