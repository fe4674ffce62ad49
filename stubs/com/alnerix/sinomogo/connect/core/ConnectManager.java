package com.alnerix.sinomogo.connect.core;

/** Stand-in for the SDK's share config holder (no SDK config file ships: no WeChat app id). */
public final class ConnectManager {

	private static final ConnectManager INSTANCE = new ConnectManager();

	private final Config config = new Config();

	public static ConnectManager getInstance() {
		return INSTANCE;
	}

	public Config getConfig() {
		return config;
	}

	public static final class Config {
		private String weChatAppId;

		public String getWeChatAppId() {
			return weChatAppId;
		}
	}
}
