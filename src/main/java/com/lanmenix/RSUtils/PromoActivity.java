/*
 * Full-screen tab host with three icon-only tabs, news, games and support, each running its own
 * activity as tab content; the first tab added is the one shown at start.
 */
package com.lanmenix.RSUtils;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TabHost;

public class PromoActivity extends TabActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        // Both window changes come before setContentView, which requestWindowFeature requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_promo);

		TabHost tabHost = getTabHost();
		
		TabHost.TabSpec firstTabSpec = tabHost.newTabSpec("tab1");
		// An empty label string means each tab indicator shows only its drawable.
		firstTabSpec.setIndicator("", getResources().getDrawable(R.drawable.news_icons));
		firstTabSpec.setContent(new Intent(this, NewsClass.class));
		
		TabHost.TabSpec secondTabSpec = tabHost.newTabSpec("tab2");
		secondTabSpec.setIndicator("", getResources().getDrawable(R.drawable.games_icons));
		secondTabSpec.setContent(new Intent(this, GamesClass.class));
		
		TabHost.TabSpec thirdTabSpec = tabHost.newTabSpec("tab3");
		thirdTabSpec.setIndicator("", getResources().getDrawable(R.drawable.support_icons));
		thirdTabSpec.setContent(new Intent(this, SupportClass.class));

		tabHost.addTab(firstTabSpec);
		tabHost.addTab(secondTabSpec);
		tabHost.addTab(thirdTabSpec);
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Returning true with no items added gives a menu without entries.
		return true;
	}

}
