package com.alnerix.sinomogo.pay.b;

import android.content.Context;

import java.security.SecureRandom;

/** Stand-in for the SDK's order ids: a new id per order, the time in ms and six random digits. */
public final class OrderIdProvider {

	private static final SecureRandom RANDOM = new SecureRandom();

	public static String getOrderId(Context context) {
		return System.currentTimeMillis() + String.format("%06d", RANDOM.nextInt(1000000));
	}
}
