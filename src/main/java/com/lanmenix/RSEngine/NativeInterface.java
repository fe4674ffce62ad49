/*
 * Bridges an Android activity and a native game engine: it loads the native libraries, forwards
 * lifecycle, rendering and input events to native code, and exposes static helpers that native
 * code calls back into. Lifecycle entry points must run in order: onCreate stores the activity and
 * application context that nearly every helper later dereferences, onResume/onPause toggle the
 * shared paused flag, and onDestroy clears the activity. Purchases, Facebook sharing, game-center
 * sign-in, notifications and the soft keyboard are each delegated to an optional provider held in
 * a static field; most calls do nothing while that provider is null. Native lifecycle calls are
 * wrapped in NativeMutex lock/unlock pairs.
 */
package com.lanmenix.RSEngine;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import java.util.Locale;
import java.util.UUID;

public class NativeInterface {
	private static String TAG = "NativeInterface";
	
	static Class<?> notificationAlarmClass;
	
	/**
	 * Set by onCreate and cleared to null by onDestroy; most helpers below dereference it without
	 * a null check, so they are only valid between those two calls.
	 */
	public 	static Activity		activity;
	private static AssetManager mAssetManager;
	private static Context		mApplicationContext;
	static 	IGameCenter			gameCenterProvider;
	
	private static ShareFacebook facebook;
	private static IInAppPurchase iab;
	static RSEngineScheduledNotifications scheduledNotifications;
	private static IKeyboardControlClient keyboardProvider;
	
	/**
	 * Phase codes passed as the phase argument of nativeTouch.
	 */
	public	static int			Touch_Begin = 1;
	public	static int			Touch_Move = 2;
	public	static int			Touch_End = 3;
	public	static int			Touch_Cancel = 4;
	/**
	 * Starts true so the first onResume is not reported as a missing onPause; onResume sets it
	 * false and onPause sets it back to true.
	 */
	private static boolean 		bPaused = true;
	
	/**
	 * Last interval requested by accelerometerStart, or 0 after accelerometerStop; onResume and
	 * onPause use a positive value to restart or stop the sensor across pauses.
	 */
	private static int mAccelerometerUpdateInterval;
	
	// Orientation values reported to the native layer
	private static int JNI_InterfaceOrientation_Unknown				= 0;
	private static int JNI_InterfaceOrientation_Portrait			= 1;
	private static int JNI_InterfaceOrientation_PortraitFlipped		= 2;
	private static int JNI_InterfaceOrientation_Landscape			= 3;
	private static int JNI_InterfaceOrientation_LandscapeFlipped	= 4;

	
	/**
	 * Entry points implemented in the native libraries that onCreate loads; none can be called
	 * before those System.loadLibrary calls have run.
	 */
	public  static native void nativeCreate(Activity activity, Context applicationContext, AssetManager assetManager, String assetsPath, String internetAssetsPath);
	public  static native void nativeStart();
	public  static native void nativeResume();
	public  static native void nativePause();
	public  static native void nativeStop();
	public  static native void nativeResize(int w, int h, int orientation);
	public  static native void nativeKey(int code, boolean isDown);
	public  static native void nativeCharacter(char a);
	public  static native void nativeTouch(int hotspotid, int phase, int x, int y, boolean isPrimaryX);
	public  static native void nativeRender();
	public  static native void nativeComposingText(String composingText);
	public  static native void nativeOGLCreated();
	public  static native void nativeDestroy(Activity activity);
	protected static native void nativeAccelerometerEvent(long timeMilliseconds, float x, float y, float z, boolean isAbsolute);
	public  static native void nativeGameCenterOnInitStatusChanged(int status);
	public  static native void nativeGameCenterOnAuthStatusChanged(int status);
	public  static native void nativeGameCenterOnPlayerInfoUpdated(String playerId, String alias);
	public  static native void nativeAddResourceContainer(int index, String containerPath, int returnIfExists, int createIfMissing);
	public  static native void nativeMessageBoxCallback(int index, long nativePointer);
	public	static native void nativeSetWindowVisibleDisplayFrame(int left, int top, int right, int bottom);
	public	static native void nativeInAppPurchaseResult(String sku, String productId, String purchaseState, String token, String signature);
	public  static native void nativeAvailableProductsFailed(String error, String errorDescription);
	public  static native void nativeAvailableProductsFinished(RSEngineInAppProductInfo []products, String[] invalidSkus);
	public  static native void nativeHttpRequestHandler(boolean isSuccessful, String requestId, int statusCode, String contentType, byte[] body, String errorMessage);
	public  static native void nativeGameOnShareDoneResult(String shareId, String postId, boolean isDone, boolean isCanceled, String errorMessage);
	public  static native void nativeReceivedNotification(String notificationId, String notificationPayload);
	protected static native void nativeSaveImageToMediaStoreResult(boolean saved, String url, String requestId);
	public  static native void nativeSaveInstanceState();
	public  static native void initFMOD(Activity activity);
	public  static native void releaseFMOD(Activity activity);
	
	
	/**
	 * Caches and temp files share the same activity cache directory, so GetTempPath returns the
	 * same path.
	 */
	public static String GetCachesPath() {
		return activity.getCacheDir().getAbsolutePath();
	}

	public static String GetProfilesPath() {
		return activity.getApplicationInfo().dataDir;
	}

	public static String GetTempPath() {
		return activity.getCacheDir().getAbsolutePath();
	}
	
	public static String GetCurrentLanguage() {
		return Locale.getDefault().getLanguage();
	}
	
	public static String GetPicturesPath() {
		// Uses the app-specific external pictures directory obtained through the application
		// context stored by onCreate.
		return NativeInterface.mApplicationContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath();
	}
	
	public static int getDPI() {
		DisplayMetrics metrics = new DisplayMetrics();
		Display display = activity.getWindowManager().getDefaultDisplay();
		display.getMetrics(metrics);
		return metrics.densityDpi;
	}
	
	/**
	 * Packs the display size into one value, width in the low 16 bits and height above them,
	 * computed in int arithmetic and then widened; for 1080x1920 the result is 1080 | (1920 << 16)
	 * = 125830200.
	 */
	public static long getDeviceResolution() {
	    Display display = activity.getWindowManager().getDefaultDisplay(); 
	    Point size = new Point();
	    display.getSize(size);
	    return size.x | (size.y << 16);
	}
	
	public static long getDeviceRect() {
	    return MainActivityBase.GetRect();
	}
	
	/**
	 * Until a billing worker is installed here, makePurchase, restorePurchases, consumePurchase,
	 * simulatorMode and requestAvailableProducts silently do nothing.
	 */
	public static void initInAppPurchases(IInAppPurchase billingWorker) {
		NativeInterface.iab = billingWorker;
	}
	public static void makePurchase(String sku, int quantity) {
		// Passes a freshly constructed String to the worker; as with the other new String(...)
		// calls below, a null argument throws here.
		if (iab != null)
			iab.makePurchase(new String(sku), quantity);
	}
	public static void restorePurchases() {
		if (iab != null)
			iab.restorePurchases();
	}
	public static void consumePurchase(String sku) {
		if (iab != null)
			iab.consumePurchase(new String(sku));
	}
	public static void simulatorMode() {
		if (iab != null)
			iab.simulatorMode();
	}
	public static void requestAvailableProducts(String productList) {
		if (iab != null)
			iab.requestAvailableProducts(productList);
	}
	
	protected static void resumePurchases(){ // called during on Resume
		if (iab != null)
			iab.onResume();
	}
	
	/**
	 * Forwards product details to the statistics manager of the shared main activity,
	 * independently of the billing worker.
	 */
	public static void saveSkuInfoForStatistics(String sku, String info){
		MainActivityBase.shared().getStatisticManager().addProductDetails(sku, info);
	}
	
	public static IInAppPurchase debugGetIab(){
		return iab;
	}
	
	/**
	 * The request is created and started on the UI thread; if that throws, native code still gets
	 * a callback, reporting failure with status 0 and null content type, body and message so it
	 * can resolve the pending request id.
	 */
	public static void performHttpFileRequest(final String method, final String url, final String requestIdString){
		activity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					(new HttpFileRequest(requestIdString)).execute(method, url);
				} catch (Exception e) {
					NativeInterface.nativeHttpRequestHandler(false, requestIdString, 0, null, null, null);
				}
			}
		});
	}
	
	/**
	 * Same error path as performHttpFileRequest, but the request also carries a string payload and
	 * an optional byte payload.
	 */
	public static void performHttpDataRequest(final String method, final String url, final String data, final byte[] externalData, final String requestIdString){
		activity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					(new HttpDataRequest(requestIdString, data, externalData)).execute(method, url);
				} catch (Exception e) {
					NativeInterface.nativeHttpRequestHandler(false, requestIdString, 0, null, null, null);
				}
			}
		});
	}
	
	/**
	 * Creates the Facebook helper lazily on first use and rebinds it to the current activity on
	 * every call, so it follows activity recreation.
	 */
	static ShareFacebook getFacebook() {
		if( facebook == null ) facebook = new ShareFacebook();
		facebook.setActivity(activity);
		return facebook;
	}

	public static void facebookInit( String appId ){
		getFacebook().init(new String(appId));
	}
	
	public static float isSessionValid(){
		return getFacebook().isSessionValid();
	}
	
	public static void facebookShareFeed(ShareFacebookFeed feed, String requestId){
		getFacebook().postFeed(feed, new String(requestId));
	}
	
	public static void facebookPublishLinkViaDialog(ShareFacebookFeed feed, String requestId){
		getFacebook().publishLinkViaDialog(feed, new String(requestId));
	}

	public static void facebookShareLike(String objectId, boolean like, String requestId){
		getFacebook().shareLike(new String(objectId), like, new String(requestId));
	}
	public static void facebookCheckLike(String objectId, String requestId){
		getFacebook().checkLike(new String(objectId), new String(requestId), null);
	}

	public static void facebookRequestFriends(String requestId){
		getFacebook().requestFriends(new String(requestId));
	}

	public static void facebookRequestFriendPicture(String friendId, String pictureType,  int width, int height, String requestId){
		getFacebook().requestFriendPicture(new String(friendId), new String(pictureType), width, height, new String(requestId));
	}

	public static void facebookRequestMyCredentials(String requestId){
		getFacebook().requestMyCredentials(new String(requestId));
	}

	/**
	 * The recipient, title and data strings may be null and are passed through as null; message
	 * and requestId are copied unconditionally and must not be null.
	 */
	public static void facebookSendRequestToUsers(String message, String to, String title, String data, String requestId){
		String toStr	  = to != null ? new String(to) : null;
		String titleStr   = title != null ? new String(title) : null;
		String dataStr    = data != null ? new String(data) : null;
		getFacebook().sendRequestToUsers(new String(message), toStr, titleStr, dataStr, new String(requestId));
	}
	
	public static void facebookLogout(){
		getFacebook().logout();
	}
	
	public static ShareFacebook debugGetFacebook(){
		return getFacebook();
	}
	
	public static void facebookUploadPictureWithFeed(String caption, byte[] picture, boolean facebookUploadOnly, ShareFacebookFeed feed, String callbackId){
		getFacebook().uploadPictureWithFeed(new String(caption), picture, facebookUploadOnly, feed, new String(callbackId));
	}
	
	/**
	 * Offers the result to the billing worker first and to the Facebook helper only if billing did
	 * not claim it; returns false when neither exists or neither handles it.
	 */
	public static boolean handleActivityResult (int requestCode, int resultCode, Intent data){
		boolean requestHandled = false;
		if (iab != null){
			requestHandled = iab.handleActivityResult(requestCode, resultCode, data);
		}
		if (facebook != null && !requestHandled){
			requestHandled = facebook.handleActivityResult(requestCode, resultCode, data);
		}
		return requestHandled;
	}

	/**
	 * Always reports the back press as unhandled, leaving it to the caller.
	 */
	public static boolean onBackPressed (Activity activity){
		return false;	
	}
	
	/**
	 * The activity must be non-null here, because the application context used for the asset
	 * manager a few lines below comes only from it.
	 */
	public static void onCreate(Activity activity) {
		NativeInterface.activity = activity;
		if(activity != null)
			NativeInterface.mApplicationContext = activity.getApplicationContext();
		
		// The libraries must be loaded before any native method is called, which is why this
		// happens before nativeCreate and initFMOD.
		System.loadLibrary("RSEngineShared");
		System.loadLibrary("LanmenixGame");
		System.loadLibrary("fmod");

		// Unpacked data path is passed as the assets path, while packaged assets are reachable
		// through the asset manager and the android_asset URL.
		final String assetsPath = DefaultResourceWizard.getUnpackedDataPath(activity);
		mAssetManager	 		= NativeInterface.mApplicationContext.getAssets();
		// Native creation runs under the shared mutex, like the other native lifecycle calls.
		NativeMutex.lock();
		nativeCreate(activity, NativeInterface.mApplicationContext, mAssetManager, assetsPath, "file:///android_asset/");
		NativeMutex.unlock();
		
		/*
		 * Prepare FMOD
		 */
		org.fmod.FMOD.init(activity);
		// The FMOD Java side is initialised with the activity before the native FMOD setup, and
		// onDestroy tears them down in the reverse order.
		NativeInterface.initFMOD(activity);

		// The game-center provider is only initialised if setGameCenterProvider ran before
		// onCreate; a provider set later is never initialised here.
		if( gameCenterProvider != null ){
			gameCenterProvider.Initialize(NativeInterface.activity);
		}
	}
	
	/**
	 * Only shows a warning toast when onResume follows another onResume; it does not call
	 * nativeResume, which onResumeChecked does.
	 */
	public static void onResume(Activity activity) {
		if(!bPaused)
			Toast.makeText(activity, "called NativeInterface.onResume without onPause. Make sure onPause/onResume are scheduled to NativeInterface", Toast.LENGTH_LONG).show();

		// Restarts the sensor with the interval saved by accelerometerStart, since onPause stopped
		// it; the activity must be a MainActivityBase or the cast throws.
		if(mAccelerometerUpdateInterval > 0) {
			MainActivityBase master = (MainActivityBase)activity;
			if(master != null)   master.accelerometerStart(mAccelerometerUpdateInterval);
		}
		
		// Cleared last, so accelerometerStart and accelerometerStop called from now on act on the
		// sensor immediately.
		bPaused = false;
	}

	/**
	 * Mirrors onResume: warns on a doubled pause, stops the sensor without forgetting the stored
	 * interval, marks the bridge paused, then pauses native code under the mutex.
	 */
	public static void onPause(Activity activity) {
		if(bPaused)
			Toast.makeText(activity, "called NativeInterface.onPause without onResume. Make sure onPause/onResume are scheduled to NativeInterface", Toast.LENGTH_LONG).show();
		
		if(mAccelerometerUpdateInterval > 0) {
			MainActivityBase master = (MainActivityBase)activity;
			if(master != null)   master.accelerometerStop();
		}
		
		bPaused = true;
		NativeMutex.lock();
		nativePause();
		NativeMutex.unlock();
	}
	
	/**
	 * Resumes pending purchase handling before native code, without taking the mutex that onPause
	 * uses.
	 */
	public static void onResumeChecked(Activity activity) {
		resumePurchases();	 
		nativeResume();
	}
	
	/**
	 * Losing focus pauses native code but leaves bPaused unchanged, so the onPause/onResume
	 * pairing checks are not affected.
	 */
	public static void onFocusLost(Activity activity){
		NativeMutex.lock();
		nativePause();
		NativeMutex.unlock();
	}
	
	public static void onReceivedNotification(String notificationId, String notificationPayload){
		nativeReceivedNotification(notificationId, notificationPayload);
	}

	/**
	 * Only the checked variant starts native code; onStart below does nothing.
	 */
	public static void onStartChecked(Activity activity) {
		nativeStart();
	}
	
	public static void onStart(Activity activity) {
	}
	
	/**
	 * Native stop is serialised with other native lifecycle calls through the same mutex.
	 */
	public static void onStop(Activity activity) {
		NativeMutex.lock();
		nativeStop();
		NativeMutex.unlock();
	}

	/**
	 * Shuts down in order: the billing worker is destroyed and dropped so later purchase calls do
	 * nothing, then the activity reference is cleared, FMOD is released, and finally native code
	 * is destroyed with the activity passed in.
	 */
	public static void onDestroy(Activity activity) {
		if (iab != null){
			iab.destroy();
			iab = null;
		}

		// After this, helpers that dereference the stored activity cannot be used until the next
		// onCreate.
		NativeInterface.activity = null;
		NativeInterface.releaseFMOD(activity);
		org.fmod.FMOD.close();

		NativeMutex.lock();
		nativeDestroy(activity);
		NativeMutex.unlock();
	}
	
	/**
	 * The dialog is built on the calling thread but shown on the UI thread; each non-null button
	 * title adds a button, and every button reports through the same listener, which carries the
	 * native object pointer.
	 */
	public static void showMessageBox(final String title, final String message,
									  final String firstButtonTitle, final String secondButtonTitle, final String thirdButtonTitle,
									  long pointerToNativeObject){
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		DialogInterface.OnClickListener action = new DialogInterface.OnClickListener() 
		{    
			long nativePointer = 0;
			// The anonymous listener cannot take constructor arguments, so init copies the pointer
			// into a field and returns the listener itself for chaining.
			public DialogInterface.OnClickListener init(long pointerToNativeObject){
				nativePointer = pointerToNativeObject;
				return this;
			}
		    public void onClick(DialogInterface dialog, int whichButton) {
		    	
		    	// Report the choice to native code off the UI thread
		    	new Thread(new Runnable() {
		    		public void run() {
		    	    	// Dialog button constants are negative (positive -1, negative -2, neutral
		    	    	// -3), so Math.abs(whichButton) - 1 maps the first, second and third
		    	    	// buttons to indexes 0, 1 and 2.
		    	    	nativeMessageBoxCallback(Math.abs(whichButton) - 1, nativePointer);
		    		}
		    	}).start();
		    }   
		}.init(pointerToNativeObject);
		
		if(title != null) builder.setTitle(title);
		if(message != null) builder.setMessage(message);
		// Not cancelable, so the dialog is dismissed only through a button and native code always
		// receives a callback.
		builder.setCancelable(false);
		if(firstButtonTitle != null) builder.setPositiveButton(firstButtonTitle, action);
		if(secondButtonTitle != null) builder.setNegativeButton(secondButtonTitle, action);
		if(thirdButtonTitle != null) builder.setNeutralButton(thirdButtonTitle, action);
		
		// builder is captured from the enclosing method; showing must happen on the UI thread
		// because this method can be called from any thread.
		activity.runOnUiThread(new Runnable() {
			public void run() {
			    builder.create().show();
			}
		});
	} 
	
	/*
	 * Scheduled notifications handling
	 */
	public static void scheduledNotificationsInit( RSEngineScheduledNotificationsDelegate delegate ){
		// Initialises only once; later calls keep the first delegate and activity even if
		// different ones are passed.
		if( scheduledNotifications == null ){
			scheduledNotifications = new RSEngineScheduledNotifications(activity, delegate);
		}		
	}	

	public static void scheduledNotificationsSubscribe(){
		if( scheduledNotifications != null ){
			scheduledNotifications.SubscribeNotificationsServer(activity);
		}
	}
	
	public static void createScheduledNotification(String notificationLockScreenMessage,
												   int notificationId, int timeInSecond, String actionName,
												   String userInfo1, String userInfo2){
		if( scheduledNotifications != null ){
			// The activity title is used as the notification title.
			String notificationTitle = activity.getTitle().toString();
			scheduledNotifications.createScheduledNotification(activity, notificationTitle, notificationLockScreenMessage, notificationId, timeInSecond, actionName, userInfo1, userInfo2);
		}else{
			Log.w(TAG, "scheduledNotifications==null. Scheduled notifications are disabled! Call scheduledNotificationsInit first!");
		}
	}

	public static void cancelAllNotifications(){
		if (scheduledNotifications != null){
			// With no activity, cancelling is skipped without any log message, unlike the
			// uninitialised case.
			if (activity != null){
				scheduledNotifications.cancelAllNotifications(activity);
			}
		}else{
			Log.w(TAG, "scheduledNotifications==null. Scheduled notifications are disabled! Call scheduledNotificationsInit first!");
		}
	}
	
	
	/*
	 * Technical features
	 */
	public static boolean checkInternetConnection(){
	    // Reports true only when an active network exists and is connected; no active network
	    // gives false.
	    ConnectivityManager conMgr =  (ConnectivityManager)mApplicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
	    if (netInfo != null && netInfo.isConnected()) {
	        return true;
	    }
	    else {
	        return false;
	    }
	}
	
	public static void launchUrl(String url){
		// Any failure, such as a malformed URL or no activity able to handle it, is swallowed, so
		// the call gives no result to the caller.
		try{
	        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	        activity.startActivity(i);
		}catch(Exception e){
		}
	}
	
	public static void setKeyboardProvider(IKeyboardControlClient keyboardControlClient){
		keyboardProvider = keyboardControlClient;
	}
	
	public static void showKeyboard(){
		if( keyboardProvider == null ){
			return;
		}
		// The view is fetched and focused on the UI thread; the keyboard is requested only if the
		// view actually accepted focus.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				View gameView = keyboardProvider.getGameView();
				if( gameView == null ) return;
				gameView.setFocusableInTouchMode(true);
				gameView.setFocusable(true);
				if( gameView.requestFocus() ){
					InputMethodManager imm=
							(InputMethodManager)mApplicationContext.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(gameView, InputMethodManager.SHOW_IMPLICIT);
				}
			}
		});
	} 

	public static void hideKeyboard(){
		if( keyboardProvider == null ){
			return;
		}
		// Unlike showKeyboard, the view is read on the calling thread and captured for the
		// UI-thread task, so a null view is caught and logged before posting.
		final View gameView = keyboardProvider.getGameView();
		if( gameView == null ){
			Log.i(TAG, "hideKeyboard: gameView==null");
			return;
		}
		activity.runOnUiThread(new Runnable() {
			public void run() {
				InputMethodManager imm=
						(InputMethodManager)mApplicationContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(gameView.getWindowToken(), 0);
				gameView.setFocusableInTouchMode(false);
				gameView.setFocusable(false);
			}
		});
	} 
	
	/*
	 * Game Center stuff
	 */
	public static void setGameCenterProvider(IGameCenter localGameCenter){
		// Must be set before onCreate for the provider to be initialised there; each gcRequest
		// method below is a no-op while it is null.
		gameCenterProvider = localGameCenter;
	}
	
	public static void gcRequestInitStatus(){
		if( gameCenterProvider != null ){
			gameCenterProvider.RequestInitStatus();
		}
	}
	
	public static void gcRequestAuthStatus(){
		if( gameCenterProvider != null ){
			gameCenterProvider.RequestAuthStatus(NativeInterface.activity);
		}
	}
	
	public static void gcRequestSignIn(){
		if( gameCenterProvider != null ){
			gameCenterProvider.RequestSignIn(NativeInterface.activity);
		}
	}
	
	public static void gcRequestSignOut(){
		if( gameCenterProvider != null ){
			gameCenterProvider.RequestSignOut(NativeInterface.activity);
		}
	}
	
	public static void gcRequestPlayerInfo(){
		if( gameCenterProvider != null ){
			gameCenterProvider.RequestPlayerInfo(NativeInterface.activity);
		}
	}
	
	/*
	 * Game identification
	 */
	public static String generateNewGuid(){
		// Returns null only if UUID generation throws.
		String res = null;
		try{
			res = UUID.randomUUID().toString();
		}catch(Exception ex){
		}
		
		return res;
	}
	
	/*
	 * Application version details
	 */
	public static class VersionInformation{
		/**
		 * Holds both a packed numeric version and a free-form version string; the two setVersion
		 * overloads fill different fields.
		 */
		private String  mProductId;
		private String  mProductName;
		private long    mVersion;
		private String  mVersionString;
		private int     mBuildNumber;
		
		public void setProductId(String productId){
			this.mProductId = productId;
		}
		
		public void setProductName(String productName){
			this.mProductName = productName;
		}
		
		public void setVersion(int major, int minor, int patch){
			long byteMajor = major << 16;
			long byteMinor = minor << 8;
			
			// Packs major into bits 16 and up, minor into bits 8 to 15 and patch into the low
			// bits; for 2.5.3 this is 131072 | 1280 | 3 = 132355, and the parts only stay separate
			// while minor and patch are below 256.
			this.mVersion = byteMajor | byteMinor | patch;
		}
		
		/**
		 * Sets only the display string; the packed numeric version stays as set by the int
		 * overload.
		 */
		public void setVersion( String versionString){
			this.mVersionString = versionString;
		}
		
		public void setBuildNumber(int buildNumber){
			this.mBuildNumber = buildNumber;
		}
		
		public String getProductId(){
			return this.mProductId;
		}
		
		public String getProductName(){
			return this.mProductName;
		}
		
		public long getVersion(){
			return this.mVersion;
		}
		
		public String getVersionString(){
			return this.mVersionString;
		}
		
		public int getBuildNumber(){
			return this.mBuildNumber;
		}
	};
	
	/**
	 * Fills the result step by step; if a step throws, the outer catch returns what was set so
	 * far, with unset fields left null or 0.
	 */
	public static VersionInformation getProductVersionInformation(){
		VersionInformation result = new VersionInformation();
		try{
			String packageName = activity.getPackageName();
			result.setProductId(packageName);
			
			PackageManager pkgManager = activity.getPackageManager();
			PackageInfo pkgInfo       = pkgManager.getPackageInfo(packageName, 0);
			// Display form is the version name followed by the version code in brackets, for
			// example "1.4[12]".
			result.setVersion(pkgInfo.versionName + "[" + pkgInfo.versionCode + "]");
			// The version name is split on dots; parts that are missing or not numeric are left at
			// 0.
			String[] versionParts = pkgInfo.versionName.split("\\.");
			
			int major = 0;
			int minor = 0;
			int patch = 0;
			// Each part is parsed separately so one bad part does not reset the others; "1.4"
			// gives major 1, minor 4, and patch 0 after the out-of-range index is caught.
			try{
				major = Integer.parseInt(versionParts[0]);
			}catch(Exception ex1){
			}
				
			try{
				minor = Integer.parseInt(versionParts[1]);
			}catch(Exception ex1){
			}
			
			try{
				patch = Integer.parseInt(versionParts[2]);
			}catch(Exception ex1){
			}
			
			result.setVersion(major, minor, patch);
			
			// Build number and product name come from optional app resources looked up by name; an
			// identifier of 0 means the resource is absent and the field stays unset.
			int buildNumberId = activity.getResources().getIdentifier("app_build_number", "integer", packageName);
			if( buildNumberId != 0 ){
				result.setBuildNumber(activity.getResources().getInteger(buildNumberId));
			}
			
			int productNameId = activity.getResources().getIdentifier("app_product_name", "string", packageName);
			if( productNameId != 0 ){
				result.setProductName(activity.getResources().getString(productNameId));
			}
		}catch(Exception ex){
			// Failures are printed and the partly filled object is still returned rather than an
			// error.
			ex.printStackTrace();
		}
		
		return result;
	}
	
	/*
	 * Activity Indicator
	 */
	public static void showActivityIndicator(){
		RSEngineActivityIndicatorFragment.showActivityIndicator(activity);
	}
	
	public static void hideActivityIndicator(){
		RSEngineActivityIndicatorFragment.hideActivityIndicator(activity);
	}
	
	/*
	 * Accelerometer handling
	 */
	public static boolean accelerometerStart(int updateInterval) {
		// The interval is stored even while paused so that onResume can start the sensor later.
		NativeInterface.mAccelerometerUpdateInterval = updateInterval;
		// Starts the sensor immediately only when not paused; otherwise returns true, because
		// starting is deferred to onResume.
		if(!bPaused) {
			MainActivityBase master = (MainActivityBase)NativeInterface.activity;
			if(master != null) return master.accelerometerStart(updateInterval);
		}
		
		// Also reached when not paused but there is no activity, so true does not confirm that the
		// sensor is running.
		return true;
	}
	
	public static void accelerometerStop() {
		// Resetting the interval to 0 stops onResume from restarting the sensor.
		mAccelerometerUpdateInterval = 0;
		if(!bPaused) {
			MainActivityBase master = (MainActivityBase)NativeInterface.activity;
			if(master != null)   master.accelerometerStop();
		}
	}
	
	/**
	 * Combines the configuration orientation with the display rotation: ROTATION_0 and ROTATION_90
	 * give the normal portrait or landscape value, any other rotation gives the flipped one.
	 */
	public static int getInterfaceOrientation() {
		if(NativeInterface.activity == null)   return NativeInterface.JNI_InterfaceOrientation_Unknown;
		
		final int configurationOrientation = NativeInterface.activity.getResources().getConfiguration().orientation;
		final int displayOrientation = ((WindowManager)NativeInterface.activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
		
		// Orientations that are neither portrait nor landscape, as well as a missing activity,
		// report Unknown (0).
		if(configurationOrientation == Configuration.ORIENTATION_PORTRAIT) {
			if(displayOrientation == Surface.ROTATION_0 || displayOrientation == Surface.ROTATION_90)
				return NativeInterface.JNI_InterfaceOrientation_Portrait;
			else
				return NativeInterface.JNI_InterfaceOrientation_PortraitFlipped;
		}else
		if(configurationOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			if(displayOrientation == Surface.ROTATION_0 || displayOrientation == Surface.ROTATION_90)
				return NativeInterface.JNI_InterfaceOrientation_Landscape;
			else
				return NativeInterface.JNI_InterfaceOrientation_LandscapeFlipped;
		}else
		{
			return NativeInterface.JNI_InterfaceOrientation_Unknown;
		}
	}
	
	/*
	 * Device/Android version/specific readings
	 */
	public static String getAndroidId(){
		String resp = null;
		try{
			resp = Settings.Secure.getString(mApplicationContext.getContentResolver(),
			                        Settings.Secure.ANDROID_ID); 
		}catch(Exception ex){
			Log.w(TAG, "Failed to obtain Android Id!");
		}
		return resp;
	}
	
	public static String getDeviceId() {
		String resp = null;
		try
		{
			// Without the phone-state permission, returns null before touching the telephony
			// service.
			if (ActivityCompat.checkSelfPermission(mApplicationContext, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
				return null;

			TelephonyManager tm = (TelephonyManager)mApplicationContext.getSystemService(Context.TELEPHONY_SERVICE);
			resp = tm.getDeviceId();
		}
		catch(Exception ex)
		{
			Log.w(TAG, "Failed to obtain Device Id!");
		}
		
		return resp;
	}
	
	public static String getMacAddress(){
		String resp = null;
		try{
			WifiManager wifiService = (WifiManager)mApplicationContext.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiService.getConnectionInfo();
			
			resp = wifiInfo.getMacAddress();
		}catch(Exception ex){
			Log.w(TAG, "Failed to obtain Mac Address!");
		}
		
		return resp;	
	}
	
	/**
	 * Delegates to the main activity; null is returned when there is no activity or the call
	 * throws.
	 */
	public static String getAdvertisingId() {
		try
		{
			MainActivityBase master = (MainActivityBase)NativeInterface.activity;
			if(master != null)   return master.getAdvertisingId();
		}
		catch(Exception ex)
		{
			Log.w(TAG, "getAdvertisingId exception!");
		}
		
		return null;
	}
	
	public static boolean getAdvertisingTrackingLimited()
	{
		try
		{
			MainActivityBase master = (MainActivityBase)NativeInterface.activity;
			if(master != null)   return master.getAdvertisingTrackingLimited();
		}
		catch(Exception ex)
		{
			Log.w(TAG, "getAdvertisingTrackingLimited exception!");
		}
		
		return false;
	}
	
	public static int getAndroidSDK(){
		return Build.VERSION.SDK_INT;
	}
	
	public static String getAndroidVersionString(){
		return String.format("%s (Build %s)", Build.VERSION.RELEASE, Build.VERSION.INCREMENTAL);
	}
	
	public static String getDeviceModelString(){
		return String.format("%s %s", Build.MANUFACTURER, Build.MODEL);
	}
	
	
	/*
	 * Media Saving support
	 */
	public static void saveImageToMediaStore(final String taskId, final byte[] image){
		// Captures the activity at call time, so onDestroy clearing the shared field does not
		// affect the running task; decoding and saving happen on a new background thread.
		final Activity targetActivity = activity;
		new Thread(new Runnable() {
			public void run() {
				if (targetActivity != null){
			        Bitmap	imageBmp = BitmapFactory.decodeByteArray(image, 0, image.length);

					// insertImage returns null when the image could not be stored, and that null
					// becomes a false result for native code.
					String url = MediaStore.Images.Media.insertImage(targetActivity.getContentResolver(), imageBmp, "Image", null);

					// The result callback is invoked on the background thread, tagged with the
					// caller's task id.
					NativeInterface.nativeSaveImageToMediaStoreResult(url != null, url, taskId);
				}else{
					Log.e(TAG, "saveImageToMediaStore: _activity is null!");
			    	NativeInterface.nativeSaveImageToMediaStoreResult(false, null, taskId);

				}
			}
		}).start();
	}

}
