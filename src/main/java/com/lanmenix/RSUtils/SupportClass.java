package com.lanmenix.RSUtils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ProgressBar;

import java.math.BigDecimal;
import java.util.Locale;

/**
 * Support tab page: loads the support page, places a send button over the WebView and switches the
 * timeout off. It collects a space-separated device summary (manufacturer and model, Android
 * release, language, locale, free internal storage in GB, battery percent, connection type, app
 * label and version). When the button is tapped, it passes that summary to the page's sendsupport
 * JavaScript function.
 */
public class SupportClass extends PromoWebViewClass
{
	String deviceInfo;
	Button sendButton;
	/** Called when the activity is first created. */
	public void onCreate(Bundle savedInstanceState) 
	{
		
		timeOutString = getResources().getString(R.string.timeout_string);
		super.onCreate(savedInstanceState);
		
		
		url = "https://studio.example/ios/promo/android/support.html";

		pageWebView.loadUrl(url);
		sendButton = new Button(this);
		sendButton.setText(getResources().getString(R.string.send_button_string));
		sendButton.setGravity(Gravity.CENTER_HORIZONTAL);
		sendButton.setWidth(300);
		pageWebView.addView(sendButton);
		
		// The support page never shows the timeout screen: the timer is cancelled and the flag is
		// set, so even a task that is already queued does nothing.
		timeOutTimer.cancel();
		timeOutDisabled = 1;
		
		ProgressBar loadingBar = findViewById(R.id.progressBar);
		loadingBar.setVisibility(View.INVISIBLE);
    
		deviceInfo="";
		deviceInfo+=Build.MANUFACTURER+" "+Build.MODEL;
		

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int displayWidth = 0, displayHeight = 0, webWidth = 0, webHeight = 0;

		displayWidth = display.getWidth();
		displayHeight = display.getHeight();
		webWidth = displayWidth;
		webHeight = displayHeight;

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Sizes follow screen density at 1.5 by 0.3 inches, e.g. 480 by 96 px at densityDpi 320.
		int buttWidth = (int) (1.5 * metrics.densityDpi);
		int buttHeight = (int) (0.3 * metrics.densityDpi);
		
		// Centers the button horizontally and puts its top two thirds of the way down the display;
		// on 1080 by 1920 with a 480 px button, x is 300 and y is 1920 - 640 = 1280.
		AbsoluteLayout.LayoutParams buttonParams = new AbsoluteLayout.LayoutParams(buttWidth, buttHeight, webWidth/2-buttWidth/2, webHeight - (webHeight/3) );
		sendButton.setLayoutParams(buttonParams);

		deviceInfo+=" "+Build.VERSION.RELEASE;
		deviceInfo+=" "+Locale.getDefault().getDisplayLanguage();
		deviceInfo+=" "+Locale.getDefault().toString();
		deviceInfo+=" "+Float.toString(getInternalAvailableSpace());
		
		
		

		// A null receiver just returns the last sticky battery intent without registering
		// anything.
		Intent batteryIntent = getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		int rawlevel = batteryIntent.getIntExtra("level", -1);
		double scale = batteryIntent.getIntExtra("scale", -1);
		double level = -1.0;
		// level is a fraction of scale, e.g. 45 of 100 gives 0.45 and is reported as 45.0; if
		// either extra is missing the value stays -1 and is reported as -100.0.
		if (rawlevel >= 0 && scale > 0)
		{
		    level = rawlevel / scale;
		}
		
		deviceInfo+=" "+Double.toString(level*100);

    	ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
    	NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    	String connectionType = "No Connection";
    	if (mobileInfo != null && mobileInfo.isConnectedOrConnecting())
    	{
    		connectionType = "3G";
    	}
    	// Checked after mobile so WiFi wins when both are connected or connecting.
    	if (wifiInfo != null && wifiInfo.isConnectedOrConnecting())
    	{
    		connectionType = "WiFi";
    	}
    	
    	deviceInfo+=" "+connectionType;

    	final PackageManager pm = getApplicationContext().getPackageManager();
    	ApplicationInfo ai;
    	try {
    	    ai = pm.getApplicationInfo( getPackageName(), 0);
    	} catch (final NameNotFoundException e) {
    	    ai = null;
    	}
    	final String applicationName = (String) (ai != null ? pm.getApplicationLabel(ai) : "(unknown)");
    	
    	deviceInfo+=" "+applicationName;
    	
        String appVersion = "Unknown";
         try
         {
           PackageInfo packageInfo = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
           appVersion = packageInfo.versionName;
         } catch (NameNotFoundException e)
         {
          e.printStackTrace();
         }

    	
    	deviceInfo+=" "+appVersion;

    	
    	Log.i("Debug string ", deviceInfo);
    	 
    	 
    	 
		
		sendButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v){
				Log.i("dfs", "dsfs");
				String escaped = deviceInfo;
				// escape so the text stays inside the JavaScript string literal
				escaped = escaped.replace("\\", "\\\\").replace("\"", "\\\"");
				pageWebView.loadUrl("javascript:sendsupport(\"" + escaped + "\")");
			}		
		});

	}
	
	
	public static float getInternalAvailableSpace() {
	    long availableSpace = -1L;
	    try {
	        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
	        stat.restat(Environment.getDataDirectory().getPath());
	        // Both factors are widened to long before multiplying so large volumes do not overflow
	        // int.
	        availableSpace = (long) stat.getAvailableBlocks() * (long) stat.getBlockSize();
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    // Integer division gives megabytes, then float division gives gigabytes, e.g. 5368709120
	    // bytes gives 5120 then 5.0. If StatFs failed, -1 divided by 1024 is 0, so 0.0 is
	    // reported.
	    return round(availableSpace/1024L/1024L/1024.0F, 2).floatValue();
	}
	
	public static BigDecimal round(float d, int decimal) {
	    // Going through Float.toString keeps the short decimal form of the float instead of its
	    // exact binary expansion; HALF_UP then rounds 2.345 to 2.35.
	    BigDecimal bd = new BigDecimal(Float.toString(d));
	    bd = bd.setScale(decimal, BigDecimal.ROUND_HALF_UP);
	    return bd;
	}

	
	


}
