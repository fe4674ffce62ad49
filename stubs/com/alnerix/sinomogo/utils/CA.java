package com.alnerix.sinomogo.utils;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

/**
 * Stand-in for the SDK's request signing: SHA256withRSA over the UTF-8 text with the app's private key
 * (PKCS#8, Base64), signature in Base64. Without a usable key the signature is empty.
 */
public final class CA {

	public static final String ALGORITHM = "SHA256withRSA";

	public static PrivateKey getPrivateKey(String key) {
		if (key == null) {
			return null;
		}
		try {
			return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(key)));
		} catch (Exception e) {
			CustomerLog.debug("--privateKey:" + e);
			return null;
		}
	}

	public static String appSign(String content, PrivateKey key) {
		try {
			Signature signature = Signature.getInstance(ALGORITHM);
			signature.initSign(key);
			signature.update(content.getBytes(StandardCharsets.UTF_8));
			return Base64.getEncoder().encodeToString(signature.sign());
		} catch (Exception e) {
			CustomerLog.debug("--appSign:" + e);
			return "";
		}
	}
}
