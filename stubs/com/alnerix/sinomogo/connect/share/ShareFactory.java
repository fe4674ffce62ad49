package com.alnerix.sinomogo.connect.share;

/** Stand-in for the SDK's share factory: the network service that asked for sign-in last. */
public final class ShareFactory {

	private static final ShareFactory INSTANCE = new ShareFactory();

	private ShareService2 shareService;

	public static ShareFactory getInstance() {
		return INSTANCE;
	}

	public ShareService2 getShareService() {
		return shareService;
	}

	void setShareService(ShareService2 shareService) {
		this.shareService = shareService;
	}
}
