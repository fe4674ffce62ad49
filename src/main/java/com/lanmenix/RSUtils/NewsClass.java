/*
 * News tab page: same flow as the games tab, with the news timeout text and the news page chosen
 * by the first two characters of the locale, e.g. en_US gives en.
 */
package com.lanmenix.RSUtils;

import android.os.Bundle;

import java.util.Locale;

public class NewsClass extends PromoWebViewClass
{

	public void onCreate(Bundle savedInstanceState)
    {

        timeOutString = getResources().getString(R.string.timeout_string_news_1);

		super.onCreate(savedInstanceState);

		String lang = Locale.getDefault().toString().substring(0,2);
		url = "https://studio.example/ios/promo/android/news." + lang + ".html";
		pageWebView.loadUrl(url);
	}
	
	

}
