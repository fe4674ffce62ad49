package com.alnerix.sinomogo.oauth;

/** Stand-in for the SDK's app-key state: not yet asked, or refused by the app-key server. */
public enum KeyType {
	unchecked,
	error
}
