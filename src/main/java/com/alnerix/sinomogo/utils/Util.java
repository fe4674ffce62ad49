/*
 * Static helpers for an Android app: package and file checks, screen metrics, manifest meta-data
 * lookup, email syntax checks, connectivity and tablet detection, device and app details gathered
 * into an EmailInfo, and bitmap thumbnails. extractMiniThumb hands a matrix to transform, which
 * either pads a too-small bitmap onto a target-size canvas or scales and center-crops it.
 * isTabletDevice (reached through isTablet) and showToastForUiThread cast the given Context to
 * Activity, so they must receive one.
 */
package com.alnerix.sinomogo.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.alnerix.sinomogo.entiy.EmailInfo;
import com.alnerix.sinomogo.oauth.Global;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Util {

	/**
	 * 检测包名是否存在
	 * 
	 * @param inPackageName
	 *            要检测的包名
	 */
	public static boolean checkApkExists(Context inContext,
			String inPackageName) {
		// A null or empty name returns false without querying the package manager.
		if (inPackageName == null || "".equals(inPackageName))
			return false;
		try {
			// An unknown package throws NameNotFoundException, which becomes false; the flag also
			// lets this match packages uninstalled with their data kept.
			inContext.getPackageManager().getApplicationInfo(
					inPackageName, PackageManager.GET_UNINSTALLED_PACKAGES);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		return true;
	}

	public static boolean checkFileExist(String inPath) {
		if (inPath == null) {
			return false;
		}
		return new File(inPath).exists();
	}

	public static Bitmap extractMiniThumb(Bitmap source, int width, int height) {
		return extractMiniThumb(source, width, height, true);
	}

	public static Bitmap extractMiniThumb(Bitmap source, int width, int height,
			boolean recycle) {
		if (source == null) {
			return null;
		}

		float scale;
		if (source.getWidth() < source.getHeight()) {
			scale = width / (float) source.getWidth();
		} else {
			scale = height / (float) source.getHeight();
		}
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		// scaleUp is false, so a source smaller than the target in either dimension is padded
		// instead of enlarged.
		Bitmap miniThumbnail = transform(matrix, source, width, height, false);

		// createBitmap can hand back the source itself when no scale or crop is needed, so this
		// check keeps the returned bitmap from being recycled.
		if (recycle && miniThumbnail != source) {
			source.recycle();
		}
		return miniThumbnail;
	}

	public static float getScreenDensity(Context mContext) {
		return mContext.getResources().getDisplayMetrics().density;
	}

	public static int getScreenHeight(Context mContext) {
		return mContext.getResources().getDisplayMetrics().heightPixels;
	}

	public static int getScreenWidth(Context mContext) {
		return mContext.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 获取应用程序清单文件中的配置信息
	 * 
	 * @param inContext
	 *            相应的Activity
	 * @param key
	 *            在清单文件中使用meta-data配置的名字
	 */
	public static String getValueFromAppInfo(Context inContext, String key) {
		String val = null;
		PackageManager pm = inContext.getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(inContext.getPackageName(),
					PackageManager.GET_META_DATA
							| PackageManager.GET_CONFIGURATIONS);

			// A missing meta-data bundle or key throws here; the exception is caught and null is
			// returned.
			val = pi.applicationInfo.metaData.get(key).toString();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return val;
	}

	public static String getVersion(Context context) {
		// Returned as "0" when the package lookup fails.
		String version = "0";
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			version = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * 
	 * Description: 判断是否为合法邮箱
	 * 
	 * @param email
	 *            邮箱
	 * @return boolean 合法返回true;违法返回false;
	 */
	public static boolean isEmail(String email) {
		String check = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
		Pattern regex = Pattern.compile(check);
		Matcher matcher = regex.matcher(email);
		return matcher.matches();
	}

	/** 判断是否有网络 */
	public static boolean isOpenNetwork(Context context) {
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connManager.getActiveNetworkInfo();
		if (activeNetworkInfo != null) {
			// True only when a network is both connected or connecting and reported available.
			return activeNetworkInfo.isConnectedOrConnecting() ? connManager
					.getActiveNetworkInfo().isAvailable() : false;
		}

		return false;
	}

	// 无通话功能且为平板设备时返回 true
	public static boolean isTablet(Context aContext) {
		TelephonyManager manager = (TelephonyManager) aContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Devices with any phone radio are never reported as tablets, whatever their screen size.
		if (manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
			return isTabletDevice(aContext);
		}
		return false;

	}

	/**
	 * check whether a device is a Tablet.
	 * 
	 * @return true indicate a Tablet.
	 */
	private static boolean isTabletDevice(Context ctx) {

		// xlarge screen with a common density counts as a tablet
		boolean xlarge = (ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
		// Only mdpi, hdpi and xhdpi densities count. An xlarge screen at any other density returns
		// false.
		if (xlarge) {
			DisplayMetrics metrics = new DisplayMetrics();
			WindowManager windowManager = ((Activity) ctx).getWindowManager();
			Display display = windowManager.getDefaultDisplay();
			display.getMetrics(metrics);
			switch (metrics.densityDpi) {
			case DisplayMetrics.DENSITY_MEDIUM:
			case DisplayMetrics.DENSITY_HIGH:
			case DisplayMetrics.DENSITY_XHIGH:
				return true;
			default:
				break;
			}
		}
		return false;
	}

	public static EmailInfo obtainEmailInfo(Context context) {
		EmailInfo emailInfo = null;
		// Any failure, including from the Global lookup, yields null rather than a partly filled
		// object.
		try {
			emailInfo = new EmailInfo();
			emailInfo.setDeviceCompany(Build.BRAND);
			emailInfo.setDevice(Build.MODEL);
			emailInfo.setAndroidVersion(Build.VERSION.RELEASE);
			emailInfo.setAndroidCode(Build.VERSION.SDK_INT);

			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_META_DATA
							| PackageManager.GET_CONFIGURATIONS);
			emailInfo.setAppName(pi.applicationInfo.loadLabel(pm).toString());
			emailInfo.setAppVersion(pi.versionName);
			emailInfo.setAppCode(pi.versionCode);

			emailInfo
					.setSinomogoID(Global.getInstance().getAppConfig().getAppId());
		} catch (Exception e) {
			emailInfo = null;
		}

		return emailInfo;
	}

	public static void showToastForUiThread(final Context ctx,
			final String text) {
		// The Context must be an Activity. Posting to its UI thread lets background threads call
		// this.
		Activity activity = (Activity) ctx;
		activity.runOnUiThread(new ToastRunnable(ctx, text));
	}

	/**
	 * @param target
	 *            the matrix used for scaling
	 * @param bmp
	 *            the original bitmap
	 * @param targetWidth
	 *            target width
	 * @param targetHeight
	 *            target height
	 * @param scaleUp
	 *            whether to scale up if original bitmap size is smaller than
	 *            target.
	 */
	public static Bitmap transform(Matrix target, Bitmap bmp, int targetWidth,
			int targetHeight, boolean scaleUp) {

		Matrix m = new Matrix();
		int deltaX = bmp.getWidth() - targetWidth;
		int deltaY = bmp.getHeight() - targetHeight;
		Bitmap b2;
		// Padding branch: the source is drawn at native size, centered. For bmp 80x300 and target
		// 100x100, deltaX=-20 and deltaY=200, so src=(0,100,80,200) and dst=(10,0,90,100), giving
		// an 80x100 center strip with 10px margins left and right.
		if (!scaleUp && (deltaX < 0 || deltaY < 0)) {
			b2 = Bitmap.createBitmap(targetWidth, targetHeight,
					Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(b2);

			int deltaXHalf = Math.max(0, deltaX / 2);
			int deltaYHalf = Math.max(0, deltaY / 2);
			Rect src = new Rect(deltaXHalf, deltaYHalf,
					deltaXHalf + Math.min(targetWidth, bmp.getWidth()),
					deltaYHalf + Math.min(targetHeight, bmp.getHeight()));
			int dstX = (targetWidth - src.width()) / 2;
			int dstY = (targetHeight - src.height()) / 2;
			Rect dst = new Rect(dstX, dstY, targetWidth - dstX, targetHeight
					- dstY);
			c.drawBitmap(bmp, src, dst, null);
		} else {
			float bmpWidth = bmp.getWidth(), bmpHeight = bmp.getHeight();
			// Compares aspect ratios. A relatively wider source is scaled to the target height so
			// its width overflows, otherwise it is scaled to the width. For 400x200 into 100x100,
			// the ratio is 2 > 1, so scale=0.5 gives 200x100.
			if (bmpWidth / bmpHeight > targetWidth / (float) targetHeight) {
				float scale = targetHeight / bmpHeight;
				// A scale between 0.9 and 1.0 skips resampling, and the unscaled bitmap is cropped
				// directly.
				if (scale >= 0.9F && scale <= 1.0F) {
					target = null;
				} else {
					target.setScale(scale, scale);
				}
			} else {
				float scale = targetWidth / bmpWidth;
				if (scale >= 0.9F && scale <= 1.0F) {
					target = null;
				} else {
					target.setScale(scale, scale);
				}
			}
			Bitmap b1;
			if (target != null) {
				b1 = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
						bmp.getHeight(), target, true);
			} else {
				b1 = bmp;
			}

			// The excess is halved so the crop is centered. In the 200x100 example, dx1=100, so
			// the crop starts at x=50.
			int dx1 = Math.max(0, b1.getWidth() - targetWidth);
			int dy1 = Math.max(0, b1.getHeight() - targetHeight);

			b2 = Bitmap.createBitmap(b1, dx1 / 2, dy1 / 2, targetWidth,
					targetHeight);

			// Recycles only the intermediate scaled copy, never the caller's bitmap.
			if (b1 != bmp) {
				b1.recycle();
			}
		}
		return b2;
	}

}
