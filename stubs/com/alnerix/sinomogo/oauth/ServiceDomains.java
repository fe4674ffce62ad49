package com.alnerix.sinomogo.oauth;

/**
 * Stand-in for the SDK's server addresses: the live or the test service. Both are reserved names
 * (.invalid) that resolve nowhere.
 */
public final class ServiceDomains {

	private static boolean test;

	public static void testService(boolean testService) {
		test = testService;
	}

	/** Base address of the sign-in (connect) service. */
	public static String connectServer() {
		return test ? "https://connect-test.sinomogo.invalid" : "https://connect.sinomogo.invalid";
	}
}
