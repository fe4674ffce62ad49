/*
 * Fills in the hooks of MainActivityBase for this game: the default resource wizard that unpacks
 * the built-in archive, the game's prepare screen, Google Play purchases and game center, the
 * AppsFlyer id from resources, notification icons and channel texts, and the advertising id and
 * its tracking flag. onCreate itself only adds the statistics manager and the first-run check
 * after the base setup.
 */
package com.lanmenix.FarmUp;

import android.app.Activity;
import android.os.Bundle;

import com.daldaRa.THEcJDoXY.ZHUhY.laC.startup.FirstRunCheck;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.lanmenix.RSEngine.DefaultResourceWizard;
import com.lanmenix.RSEngine.GoogleGameCenter;
import com.lanmenix.RSEngine.GooglePlay.GoogleInAppPurchase;
import com.lanmenix.RSEngine.IGameCenter;
import com.lanmenix.RSEngine.IInAppPurchase;
import com.lanmenix.RSEngine.MainActivityBase;
import com.lanmenix.RSEngine.PrepareResourcesFragmentBase;
import com.lanmenix.RSEngine.RSEngineScheduledNotificationsDelegate;
import com.lanmenix.RSEngine.ResourceWizardBase;
import com.lanmenix.RSEngine.StatisticsManager;

/**
 * The launcher activity: supplies the engine layer with the game's resource wizard, screens,
 * providers and ids.
 */
public class MainActivity extends MainActivityBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mStatisticsManager = new StatisticsManager(this, "", "");
		FirstRunCheck.runFirstRunCheck(this);
	}

	@Override
	public ResourceWizardBase createResourceWizard(Activity mainActivity) {
		return new DefaultResourceWizard();
	}

	@Override
	public PrepareResourcesFragmentBase createPrepareResourcesFragment() {
		return new PrepareResourcesFragment();
	}

	@Override
	public IInAppPurchase createInAppPurchases(Activity mainActivity) {
		return new GoogleInAppPurchase(mainActivity);
	}

	@Override
	public IGameCenter createGameCenter(Activity mainActivity) {
		return new GoogleGameCenter();
	}

	@Override
	public String getAppsFlyerAppId() {
		return getString(R.string.appsflyer_app_id);
	}

	@Override
	public RSEngineScheduledNotificationsDelegate getGameNotificationDelegate() {
		// Every value here is a resource id, not text or an image. Both icons use the same
		// drawable, and the channel name, description and id are string resources.
		return new RSEngineScheduledNotificationsDelegate() {
			@Override
			public int getSmallIconDrawable() {
				return R.drawable.ic_notification;
			}

			@Override
			public int getLargeIconDrawable() {
				return R.drawable.ic_notification;
			}

			@Override
			public int getNotificationsDefaultChannelName() {
				return R.string.notification_channel_name;
			}

			@Override
			public int getNotificationsDefaultChannelDescription() {
				return R.string.notification_channel_description;
			}

			@Override
			public int getNotificationsDefaultChannelID() {
				return R.string.notification_channel_id;
			}
		};
	}

	@Override
	public boolean getAdvertisingTrackingLimited() {
		// getAdvertisingIdInfo blocks while it asks Google Play services, so it must not be called
		// on the main thread. Any exception, including Play services being absent, reads as
		// tracking not limited.
		try {
			return AdvertisingIdClient.getAdvertisingIdInfo(this).isLimitAdTrackingEnabled();
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public String getAdvertisingId() {
		try {
			// Uses the same lookup as above. On any failure the id is null, not an empty string.
			return AdvertisingIdClient.getAdvertisingIdInfo(this).getId();
		} catch (Exception e) {
			return null;
		}
	}
}
