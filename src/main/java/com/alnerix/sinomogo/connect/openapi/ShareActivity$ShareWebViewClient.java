package com.alnerix.sinomogo.connect.openapi;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alnerix.sinomogo.utils.CustomerLog;

class ShareActivity$ShareWebViewClient extends WebViewClient {
	final ShareActivity activity;

	ShareActivity$ShareWebViewClient(ShareActivity shareactivity) {
		super();
		activity = shareactivity;
	}

	public void onPageFinished(WebView webview, String url) {
        CustomerLog.debug("ShareActivity--onPageFinished:" + url);
		webview.loadUrl((new StringBuilder(
				"javascript:console.log('MAGIC'+document.getElementsByTagName('html')[0].innerHTML);"))
				.toString());
	}

	public void onPageStarted(WebView webview, String url, Bitmap favicon) {
		if (activity.v_view_pb != null
				&& url
						.indexOf(activity.v_ishareIns_share.getSuccessUrl()) != -1)
			activity.v_view_pb.setVisibility(View.GONE);
		activity.v_ishareIns_share.handlePageStarted(url, activity.v_sqlopenh_db);
		super.onPageStarted(webview, url, favicon);
	}

	public void onReceivedError(WebView webview, int errorCode, String description, String failingUrl) {
		if (activity.v_view_pb != null) {
			activity.v_view_pb.setVisibility(View.GONE);
		}
		super.onReceivedError(webview, errorCode, description, failingUrl);
	}

}
