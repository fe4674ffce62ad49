/*
 * Tests the promo screens: PromoActivity's three tabs, the news and games pages loaded in the
 * device language, the progress bar and timeout handling of each page, and the support page's
 * diagnostics hand-off. Each screen is started from its tab's intent or directly, and every
 * screen's timeout timer is collected so teardown can cancel it. The default locale is switched to
 * Germany for each test and restored afterwards.
 */
package com.lanmenix.RSUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class PromoActivityTest
{
	/**
	 * Every expected page address starts with this prefix.
	 */
	private static final String PAGES = "https://studio.example/ios/promo/android/";
	/**
	 * Screens and timers are tracked so tearDown can cancel each timer, keeping timeout tasks from
	 * running after the test.
	 */
	private final List<PromoWebViewClass> pages = new ArrayList<>();
	private final List<Timer> timers = new ArrayList<>();
	private Locale locale;

	@Before
	public void setUp()
	{
		locale = Locale.getDefault();
		// The German locale makes the pages resolve to their ".de" variants.
		Locale.setDefault(Locale.GERMANY);
	}

	@After
	public void tearDown()
	{
		// The timers are read again at teardown, because a retry gives a screen a new timer after
		// open recorded the first one.
		for (PromoWebViewClass p : pages)
			timers.add(p.timeOutTimer);
		for (Timer t : timers)
			t.cancel();
		Locale.setDefault(locale);
	}

	private <T extends PromoWebViewClass> T open(Class<T> c)
	{
		return open(c, null);
	}

	/** Starts a tab's screen the way its TabSpec does: by the tab's intent. */
	private <T extends PromoWebViewClass> T open(Class<T> c, TabHost.TabSpec tab)
	{
		// A null intent starts the screen as if launched directly, without tab content.
		T p = Robolectric.buildActivity(c, tab == null ? null : shadowOf(tab).getContentAsIntent()).setup().get();
		pages.add(p);
		timers.add(p.timeOutTimer);
		return p;
	}

	private static ShadowWebView web(PromoWebViewClass p)
	{
		return shadowOf(p.pageWebView);
	}

	@Test
	public void opensWithThreeTabsLoadingNewsAndGamesInTheDeviceLanguage()
	{
		PromoActivity promo = Robolectric.buildActivity(PromoActivity.class).setup().get();
		ShadowTabHost tabs = shadowOf(promo.getTabHost());
		String[] tags = {"tab1", "tab2", "tab3"};
		Class<?>[] screens = {NewsClass.class, GamesClass.class, SupportClass.class};
		for (int i = 0; i < 3; i++)
		{
			ShadowTabHost.ShadowTabSpec tab = shadowOf(tabs.getSpecByTag(tags[i]));
			assertNotNull(tab.getIndicatorIcon());
			// Each tab has an icon, and its content intent targets the expected screen class.
			assertEquals(screens[i].getName(), tab.getContentAsIntent().getComponent().getClassName());
		}

		NewsClass news = open(NewsClass.class, tabs.getSpecByTag("tab1"));
		assertEquals(PAGES + "news.de.html", web(news).getLastLoadedUrl());
		GamesClass games = open(GamesClass.class, tabs.getSpecByTag("tab2"));
		assertEquals(PAGES + "index.de.html", web(games).getLastLoadedUrl());
	}

	@Test
	public void aLoadedPageHidesItsProgressAndCancelsTheTimeoutAFailedOneKeepsBoth()
	{
		GamesClass games = open(GamesClass.class);
		web(games).getWebViewClient().onPageStarted(games.pageWebView, games.url, null);
		web(games).getWebViewClient().onReceivedError(games.pageWebView, -2, "no network", games.url);
		web(games).getWebViewClient().onPageFinished(games.pageWebView, games.url);
		assertEquals(View.VISIBLE, games.findViewById(R.id.progressBar).getVisibility());
		// TimerTask.cancel returns true only if it stopped a pending run, so it shows the failed
		// page's timeout is still armed.
		assertTrue("failed page: timeout still armed", games.timeOutTask.cancel());

		NewsClass news = open(NewsClass.class);
		web(news).getWebViewClient().onPageStarted(news.pageWebView, news.url, null);
		assertEquals("loading", View.VISIBLE, news.findViewById(R.id.progressBar).getVisibility());
		web(news).getWebViewClient().onPageFinished(news.pageWebView, news.url);
		assertEquals(View.INVISIBLE, news.findViewById(R.id.progressBar).getVisibility());
		// Here cancel returns false, because finishing the load already cancelled the task.
		assertFalse("loaded page: timeout already cancelled", news.timeOutTask.cancel());
	}

	@Test
	public void aPageNotLoadedInTimeShowsTheTimeoutAndRetryLoadsItAgainWithANewTimer()
	{
		GamesClass games = open(GamesClass.class);
		TimerTask first = games.timeOutTask;
		// Runs the timeout task directly instead of waiting for the timer.
		first.run();

		TextView text = games.findViewById(R.id.newTimeOutText);
		assertEquals(games.getString(R.string.timeout_string_games_1), text.getText().toString());

		web(games).performSuccessfulPageLoadClientCallbacks();
		((Button) games.findViewById(R.id.timeoutRetryButton)).performClick();
		assertNotNull(games.findViewById(R.id.newswebview));
		// Retry restores the web view and arms a new timeout task with a scheduled time.
		assertNotSame(first, games.timeOutTask);
		assertTrue("re-armed", games.timeOutTask.scheduledExecutionTime() > 0);

		// The reload is posted to the main looper, so it only happens after idling.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(PAGES + "index.de.html", web(games).getLastLoadedUrl());
		assertFalse("the reloaded page cancelled the new timer", games.timeOutTask.cancel());
	}

	@Test
	public void supportSendHandsTheDiagnosticsToThePage()
	{
		// Quotes in the model name check that the JavaScript string escapes them as \".
		ShadowBuild.setModel("Tab \"7\"");
		// Battery level 40 out of scale 80 is reported as 50.0 percent.
		RuntimeEnvironment.getApplication().sendStickyBroadcast(
				new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 40).putExtra("scale", 80));
		SupportClass support = open(SupportClass.class);
		assertEquals(PAGES + "support.html", web(support).getLastLoadedUrl());

		support.sendButton.performClick();
		String js = web(support).getLastLoadedUrl();
		// The string passed to sendsupport starts with manufacturer and model, contains the
		// battery percent and ends with the version.
		assertTrue(js, js.startsWith("javascript:sendsupport(\"" + Build.MANUFACTURER + " Tab \\\"7\\\" "));
		assertTrue(js, js.contains(" 50.0 "));
		assertTrue(js, js.endsWith(" 1.0.0\")"));
	}
}
