package com.alnerix.sinomogo.pay.f;

/** Stand-in for the SDK's channel sign-in answer. */
public interface LoginCallback {
	void success(String result);

	void failure();
}
