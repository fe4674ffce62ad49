package com.alnerix.sinomogo.pay.f;

/** Stand-in for the SDK's channel check answer: 1 when the channel's own sign-in is needed. */
public interface ChannelResultCallback {
	void result(int resultCode);
}
