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
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(com.lanmenix.RSUtils.R.layout.activity_promo);

		TabHost th = getTabHost();
		
		TabHost.TabSpec firstTabSpec = th.newTabSpec("tab1");
		firstTabSpec.setIndicator("", getResources().getDrawable(com.lanmenix.RSUtils.R.drawable.news_icons));
		Intent i1 = new Intent(this, NewsClass.class);
		firstTabSpec.setContent(i1);
		
		TabHost.TabSpec secondTabSpec = th.newTabSpec("tab2");
		secondTabSpec.setIndicator("", getResources().getDrawable(com.lanmenix.RSUtils.R.drawable.games_icons));
		Intent i2 = new Intent(this, GamesClass.class);
		secondTabSpec.setContent(i2);
		
		TabHost.TabSpec thirdTabSpec = th.newTabSpec("tab3");
		thirdTabSpec.setIndicator("", getResources().getDrawable(com.lanmenix.RSUtils.R.drawable.support_icons));
		Intent i3 = new Intent(this, SupportClass.class);
		thirdTabSpec.setContent(i3);

		th.addTab(firstTabSpec);
		th.addTab(secondTabSpec);
		th.addTab(thirdTabSpec);
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return true;
	}

}
