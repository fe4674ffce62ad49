package com.alnerix.sinomogo.oauth;

/**
 * Stand-in for the pay/share SDK's (SinoMoGo) global state: the app's SDK config and what the app-key
 * server answered (ServiceConnection fills that in). The server always refuses, so after it was asked the
 * key type is error and the app is not authorised.
 */
public final class Global {

	private static final Global INSTANCE = new Global();

	private final AppConfig appConfig = new AppConfig();
	KeyType keyType = KeyType.unchecked;
	String status;
	boolean oauth;
	boolean netState;
	String signMd5;
	String token;
	int channelFlag;

	public static Global getInstance() {
		return INSTANCE;
	}

	public static KeyType getKeyType() {
		return INSTANCE.keyType;
	}

	public AppConfig getAppConfig() {
		return appConfig;
	}

	public String getStatus() {
		return status;
	}

	public boolean isOAuth() {
		return oauth;
	}

	public boolean isNetState() {
		return netState;
	}

	public String getSignMd5() {
		return signMd5;
	}

	public String getToken() {
		return token;
	}

	public int getChannelFlag() {
		return channelFlag;
	}

	/** The app's SDK config. The build ships no SDK config file, so it stays empty unless set. */
	public static final class AppConfig {
		private String appId;
		private String appPrivateKey;
		private String appChannel;
		private boolean debug;

		public String getAppId() {
			return appId;
		}

		public void setAppId(String appId) {
			this.appId = appId;
		}

		/** The app's RSA private key, PKCS#8, Base64. */
		public String getAppPrivateKey() {
			return appPrivateKey;
		}

		public void setAppPrivateKey(String appPrivateKey) {
			this.appPrivateKey = appPrivateKey;
		}

		public String getAppChannel() {
			return appChannel;
		}

		public boolean isDebug() {
			return debug;
		}
	}
}
