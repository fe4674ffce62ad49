/*
 * A mutable holder. The copy constructor copies all four references, and since strings are
 * immutable, the copy does not change when the source's fields are reassigned.
 */
package com.lanmenix.RSEngine;

/**
 * A feed post as the engine fills it in (through JNI): link, app name, text and picture URL.
 */
public class ShareFacebookFeed {
	public String appLink;
	public String appName;
	public String postDescription;
	public String postImg;

	public ShareFacebookFeed() {
	}

	public ShareFacebookFeed(ShareFacebookFeed other) {
		appLink = other.appLink;
		appName = other.appName;
		postDescription = other.postDescription;
		postImg = other.postImg;
	}
}
