/*
 * Watches the share screen's web view. When a page starts, it hides the loading view if the URL
 * contains the share service's success URL, then hands every started URL and the activity's db to
 * the share service. An error also hides the loading view. Each finished page has the content of
 * its html element written to the JavaScript console.
 */
package com.alnerix.sinomogo.connect.openapi;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alnerix.sinomogo.utils.CustomerLog;

class ShareWebViewClient extends WebViewClient {
	final ShareActivity activity;

	ShareWebViewClient(ShareActivity activity) {
		super();
		this.activity = activity;
	}

	public void onPageFinished(WebView webview, String url) {
        CustomerLog.debug("ShareActivity--onPageFinished:" + url);
		webview.loadUrl(
				"javascript:console.log('MAGIC'+document.getElementsByTagName('html')[0].innerHTML);");
	}

	public void onPageStarted(WebView webview, String url, Bitmap favicon) {
		// This is a substring match, so the success URL still counts when query text is appended
		// to it.
		if (activity.loadingView != null
				&& url
						.indexOf(activity.shareService.getSuccessUrl()) != -1)
			activity.loadingView.setVisibility(View.GONE);
		activity.shareService.handlePageStarted(url, activity.db);
		super.onPageStarted(webview, url, favicon);
	}

	public void onReceivedError(WebView webview, int errorCode, String description, String failingUrl) {
		if (activity.loadingView != null) {
			activity.loadingView.setVisibility(View.GONE);
		}
		super.onReceivedError(webview, errorCode, description, failingUrl);
	}

}
