package com.alnerix.sinomogo.pay.e;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.alnerix.sinomogo.pay.g.ResourceStrings;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the SDK's pay error report: records the code and toasts it (main thread). */
public final class PayErrorReporter {

	public static final List<Integer> codes = new ArrayList<Integer>();

	public static void report(final Context context, final int code) {
		codes.add(code);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, String.format(ResourceStrings.get("pay_error", context), code), Toast.LENGTH_LONG).show();
			}
		});
	}
}
