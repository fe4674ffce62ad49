/*
 * Runs one payment at a time through a bound IAlixPay service. pay binds by explicit package. A
 * worker thread waits on lock until onServiceConnected stores the binder. The worker then hands
 * callback and info to the service, takes the string returned for info as the result, hands
 * callback over again, unbinds, and posts the result to the handler with what set to myWhat. The
 * callback's a starts the activity the service names.
 */
package com.qihoo.gamecenter.sdk.pay.alipay;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.alipay.android.app.IAlixPay;
import com.alipay.android.app.IRemoteServiceCallback;
import com.qihoo.gamecenter.sdk.pay.util.LogUtil;

public class QiHooPayMobileSecurePayer implements ServiceConnection
{
	static String TAG = "MobileSecurePayer";
	/**
	 * This monitor is shared by the worker thread and onServiceConnected.
	 */
	Integer lock = 0;
	IAlixPay service = null;
	boolean bound = false;
	Activity activity = null;

	public IRemoteServiceCallback callback;
	public boolean pay(final String info, final Handler handler, final int myWhat, Activity context)
	{
		boolean bRet = true;

		// While a payment is in progress, bound is true and further calls return false at once.
		if (bound)
		{
			return false;
		}
		{
			bound = true;
			activity = context;


			if (service == null)
			{
				// Android 5.0 and later refuse an implicit service intent: name the secure payment plugin's package.
				bRet = activity.getApplicationContext().bindService(new Intent(IAlixPay.class.getName()).setPackage("com.alipay.android.app"),
						this, Context.BIND_AUTO_CREATE);
				// If binding fails, bound is reset and bRet is false, so the worker thread is
				// never started.
				bound = bRet;
			}

			Thread payThread = new Thread(new Runnable()
			{

				public void run()
				{
					try
					{

						synchronized (lock)
						{
							// The wait happens only when the service has not connected yet;
							// onServiceConnected's notify wakes it.
							if (service == null)
							{
								lock.wait();
							}
						}

						service.a(QiHooPayMobileSecurePayer.this.callback);

						String result = service.a(info);

						// bound is cleared before unbinding, so a new pay may begin as soon as the
						// result is in.
						bound = false;

						service.b(QiHooPayMobileSecurePayer.this.callback);

						activity.getApplicationContext().unbindService(QiHooPayMobileSecurePayer.this);
						service = null;

						Message msg = new Message();
						msg.what = myWhat;
						msg.obj = result;
						handler.sendMessage(msg);

					} catch (Exception e)
					{
						// The error path also unbinds and sends a Message, with e.toString() as
						// obj, so the handler gets exactly one message per started worker.
						LogUtil.error(TAG, e.toString());
						bound = false;
						activity.getApplicationContext().unbindService(QiHooPayMobileSecurePayer.this);
						service = null;
						Message msg = new Message();
						msg.what = myWhat;
						msg.obj = e.toString();
						handler.sendMessage(msg);
					}
				}

			});

			if (bRet)
			{
				payThread.start();
			}
		}

		return bRet;
	}

	public QiHooPayMobileSecurePayer()
	{
		callback = new IRemoteServiceCallback.Stub()
		{
			public void a(String packageName, String className, int callingPid,
					Bundle bundle)
			{
				Intent newIntent = new Intent(Intent.ACTION_MAIN, null);


				// A null bundle is replaced so CallingPid can always be added.
				if (null == bundle)
					bundle = new Bundle();
				try
				{
					bundle.putInt("CallingPid", callingPid);
					newIntent.putExtras(bundle);
				} catch (Exception e)
				{
                    LogUtil.error(TAG, e.toString());
				}
				newIntent.setClassName(packageName, className);
				// The activity is started from the activity given to the latest pay call.
				activity.startActivity(newIntent);

                LogUtil.debug(TAG, "startActivity, packageName=", packageName, ", className=", className);
			}
		};
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service)
	{
		synchronized (lock)
		{
			this.service = IAlixPay.Stub.asInterface(service);
			// The notify happens inside the same monitor, which wakes a worker waiting for the
			// binder.
			lock.notify();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name)
	{
		// Clearing the reference makes the next pay bind again.
		this.service = null;
	}
}
