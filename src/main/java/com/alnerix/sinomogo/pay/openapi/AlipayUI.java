/*
 * A WebView payment screen that posts a signed order to a web payment page. ready() reads the
 * target URL, price and title from the launching intent, and request() uses those fields, so
 * ready() must run first. request() builds an order query string and signs it with the app private
 * key. It then appends the session fields and the URL-encoded signature, and posts the result to
 * the URL. listenUrl() records a result URL and registers this activity with UrlListenerRegistry
 * under that URL.
 */
package com.alnerix.sinomogo.pay.openapi;

import android.webkit.WebView;

import com.alnerix.sinomogo.oauth.Global;
import com.alnerix.sinomogo.pay.b.OrderIdProvider;
import com.alnerix.sinomogo.pay.b.UrlListenerRegistry;
import com.alnerix.sinomogo.pay.b.PayWebActivity;
import com.alnerix.sinomogo.utils.CA;
import com.alnerix.sinomogo.utils.CustomerLog;

import java.net.URLEncoder;

import org.apache.http.util.EncodingUtils;

public final class AlipayUI extends PayWebActivity {

	@Override
	protected final void listenUrl(String url) {
		
		resultUrl = url;
		
		UrlListenerRegistry.getInstance().register(url, this);
	}

	@Override
	protected final void onDestroy() {
		super.onDestroy();
	}

	private String resultUrl;

	private String url;

	private double price;

	private String title;

	@Override
	protected final void ready() {
		
		url = getIntent().getStringExtra("url");
		
		// If the launching intent has no "price" extra, the price is 0 and the order's Total_fee
		// reads "0.0".
		price = getIntent().getDoubleExtra("price", 0);
		
		title = getIntent().getStringExtra("title");
	}
	
	@Override
	protected final void request(WebView webView) {

		// Only these four fields are signed; the User-Agent, token and signStr fields appended
		// below are not covered by the signature.
		String order = "transaction_id=" + OrderIdProvider.getOrderId(this) + "&Subject=" + title + "&Total_fee=" + price + "&AppKey=" + Global.getInstance().getAppConfig().getAppId();
		CustomerLog.debug("--order:-" + order);
		String sign = CA.appSign(order, CA.getPrivateKey(Global.getInstance().getAppConfig().getAppPrivateKey()));
		try {

			// The signature is URL-encoded so that its characters cannot split or corrupt the
			// form-style body.
			order += "&User-Agent=" + Global.getInstance().getSignMd5() + "&token=" + Global.getInstance().getToken() + "&signStr=" + URLEncoder.encode(sign, "utf-8");
			
			// the order body carries the token and signature, so only the target is logged
			CustomerLog.debug("--alipayorder: " + url);

			webView.postUrl(url, EncodingUtils.getBytes(order, "BASE64"));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
