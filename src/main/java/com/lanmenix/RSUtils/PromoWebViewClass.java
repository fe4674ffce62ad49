package com.lanmenix.RSUtils;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Base activity for the promo web pages: onCreate inflates the WebView layout and a separate
 * timeout layout, exposes a JavaScript interface named Android and starts a 30 second timer. If
 * the timer fires while timeOutDisabled is 0, the content is swapped to the timeout layout, whose
 * retry button reloads url and restarts the timer. onPageSuccess stops the timer. Subclasses set
 * timeOutString before calling this onCreate, then set url and load it afterwards, since
 * pageWebView exists only once this onCreate has run.
 */
public class PromoWebViewClass extends Activity
{
	String url;
	TimerTask timeOutTask;
	Timer timeOutTimer;
	WebView pageWebView;
	/**
	 * 0 lets a firing timer show the timeout screen; any other value suppresses it.
	 */
	int timeOutDisabled;
	View mainLayout;
	View timeOutLayout;
	View newTimeOutLayout;
	RelativeLayout rl;
	TextView timeOutText;
	String timeOutString;
	
	public void onPageSuccess()
	{
    	timeOutTimer.cancel();
    	timeOutTask.cancel();
    	Log.i("Promo", "timer canceled");
    	
	}
	
	public void onCreate(Bundle savedInstanceState) 
	{
	
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = getLayoutInflater();
		mainLayout = inflater.inflate(R.layout.webview_layout, null);
		newTimeOutLayout = inflater.inflate(R.layout.timeout_layout, null);
		setContentView(mainLayout);
        pageWebView = findViewById(R.id.newswebview);
		pageWebView.clearCache(true);
		
		pageWebView.addJavascriptInterface(new promoJavaScriptInterface(this, this), "Android");
		
	    WebSettings webSettings = pageWebView.getSettings();
	    webSettings.setJavaScriptEnabled(true);
	    
	    PromoWebClient webClient = new PromoWebClient();
        pageWebView.setWebViewClient(webClient);
		
	    timeOutLayout = rl;
	    timeOutDisabled = 0;
        timeOutTask = new TimerTask()
        {
        	@Override
        	public void run()
        	{
        		// TimerTask runs on the Timer's background thread, so the view swap is posted to
        		// the UI thread.
        		PromoWebViewClass.this.runOnUiThread(new Runnable()
        		{
        			public void run()
        			{
        				/* making sure that timeout is not disabled */
        				if (timeOutDisabled == 0)
        				{
        					ShowTimeOut();
        				}
        			}
        		});
        	}
        };
        
        timeOutTimer = new Timer();
        timeOutTimer.schedule(timeOutTask, 30000);
	}
	
    public void  LoadURL()
    {
    	pageWebView.loadUrl(url);
    	setContentView(mainLayout);
    }
    
	public void SetUpTimer()
    {

    	
    	// A cancelled java.util.Timer cannot schedule again, and a TimerTask cannot be scheduled
    	// twice, so both are recreated.
    	timeOutTimer.cancel();
    	timeOutTimer = new Timer();
        timeOutTask = new TimerTask()
        {
        	@Override
        	public void run()
        	{
        		PromoWebViewClass.this.runOnUiThread(new Runnable()
        		{
        			public void run()
        			{
        				/* making sure that timeout is not disabled */
        				if (timeOutDisabled == 0)
        				{
        					ShowTimeOut();
        				}
    					Log.i("error", "failed again");
        			}
        		});
        	}
        };
        
        timeOutTimer.schedule(timeOutTask, 30000);
    }
    
    public void ShowTimeOut()
    {
    	// After this call findViewById searches the timeout layout, which is why the retry button
    	// is found here.
    	setContentView(newTimeOutLayout);
		timeOutText = newTimeOutLayout.findViewById(R.id.newTimeOutText);
		timeOutText.setText(timeOutString);
		
		Button newRetryButton = findViewById(R.id.timeoutRetryButton);
		newRetryButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v){
				Log.i("promo", "retry");
				LoadURL();
				SetUpTimer();
			}		
		});
			
    }

	@Override
	protected void onDestroy()
	{
		// Stops pending timeouts so no task touches the views after the activity is gone.
		timeOutTimer.cancel();
		super.onDestroy();
	}
    
}
