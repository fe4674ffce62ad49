package com.alnerix.sinomogo.connect.openapi;

/** Stand-in for the pay/share SDK's share networks, as its share results name them (SHARE_TYPE). */
public enum Platform {
	sina,
	tencent,
	renren,
	wechat
}
