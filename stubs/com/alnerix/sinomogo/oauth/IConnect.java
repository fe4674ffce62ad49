package com.alnerix.sinomogo.oauth;

/** Stand-in for the SDK's app-key server listener: called on the main thread with the server's answer. */
public interface IConnect {
	void connected();

	void error();
}
