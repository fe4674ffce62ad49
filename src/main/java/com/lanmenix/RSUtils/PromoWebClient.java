/*
 * Remembers whether the current page reported an error. Only a page that finished without one
 * hides the progress bar next to the web view and calls onPageSuccess on the screen.
 */
package com.lanmenix.RSUtils;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The promo pages' web client: a page that finished loading without an error hides its progress
 * bar and cancels its tab's timeout.
 */
public class PromoWebClient extends WebViewClient
{
	boolean failed;

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon)
	{
		// Reset on every page start, so an earlier failure does not block a later load from
		// succeeding.
		failed = false;
	}

	/* the page itself failed (the system reports only the main frame here): its timeout stays armed */
	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
	{
		failed = true;
	}

	@Override
	public void onPageFinished(WebView view, String url)
	{
		// Requires the web view's parent to contain a progressBar view and its context to be a
		// PromoWebViewClass. Otherwise this lookup or cast throws.
		if (!failed)
		{
			((View) view.getParent()).findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
			((PromoWebViewClass) view.getContext()).onPageSuccess();
		}
	}
}
