package com.alnerix.sinomogo.connect.share;

/** Stand-in for the SDK's sign-in answer. */
public interface AuthCallback {
	void authSuccess(Object obj);

	void authFail(Object obj);
}
