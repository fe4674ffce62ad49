/*
 * Keeps the context and the promo view it was built with, in package-visible fields.
 */
package com.lanmenix.RSUtils;

import android.content.Context;

/** The object a promo tab's page reaches as "Android" (added by PromoWebViewClass). */
public class promoJavaScriptInterface
{
	Context mContext;
	PromoWebViewClass mPromoView;

	public promoJavaScriptInterface(Context context, PromoWebViewClass promoView)
	{
		mContext = context;
		mPromoView = promoView;
	}
}
