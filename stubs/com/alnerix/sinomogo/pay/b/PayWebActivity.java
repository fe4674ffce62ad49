package com.alnerix.sinomogo.pay.b;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Stand-in for the SDK's web pay screen base: reads its order (ready), shows one WebView, hands each page
 * it opens to listenUrl and lets the subclass send the request.
 */
public abstract class PayWebActivity extends Activity {

	protected abstract void listenUrl(String url);

	protected abstract void ready();

	protected abstract void request(WebView webView);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ready();
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				listenUrl(url);
			}
		});
		setContentView(webView);
		request(webView);
	}
}
