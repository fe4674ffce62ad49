package com.alnerix.sinomogo.pay.e;

import java.security.SecureRandom;

/**
 * Stand-in for the SDK's pay settings: the pay ways offered for the current product and the verification
 * code that the SDK's pay results carry (random, made once per process).
 */
public final class PaySettings {

	private static final PaySettings INSTANCE = new PaySettings();

	private String payWay;
	private String verificationCode;

	public static PaySettings getInstance() {
		return INSTANCE;
	}

	/** Pay ways, ";" between them. */
	public void setPayWay(String payWay) {
		this.payWay = payWay;
	}

	public String getPayWay() {
		return payWay;
	}

	public synchronized String getVerificationCode() {
		if (verificationCode == null) {
			byte[] bytes = new byte[16];
			new SecureRandom().nextBytes(bytes);
			StringBuilder code = new StringBuilder();
			for (byte b : bytes) {
				code.append(String.format("%02x", b & 0xff));
			}
			verificationCode = code.toString();
		}
		return verificationCode;
	}
}
