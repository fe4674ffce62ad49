package com.alnerix.sinomogo.pay.e;

/** Stand-in for the SDK's product entry: which pay ways the product offers. */
public final class ProductInfo {

	private final boolean alipayClient, alipayWeb, chinaMobile, chinaTelecom, unionPay;

	public ProductInfo(boolean alipayClient, boolean alipayWeb, boolean chinaMobile, boolean chinaTelecom, boolean unionPay) {
		this.alipayClient = alipayClient;
		this.alipayWeb = alipayWeb;
		this.chinaMobile = chinaMobile;
		this.chinaTelecom = chinaTelecom;
		this.unionPay = unionPay;
	}

	public boolean isAlipayClient() {
		return alipayClient;
	}

	public boolean isAlipayWeb() {
		return alipayWeb;
	}

	public boolean isChinaMobile() {
		return chinaMobile;
	}

	public boolean isChinaTelecom() {
		return chinaTelecom;
	}

	public boolean isUnionPay() {
		return unionPay;
	}
}
