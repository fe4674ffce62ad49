package com.alnerix.sinomogo.pay.g;

import android.app.ProgressDialog;
import android.content.Context;

/** Stand-in for the SDK's waiting dialog: a plain progress dialog. */
public final class LoadingDialog extends ProgressDialog {

	LoadingDialog(Context context) {
		super(context);
	}

	public static LoadingDialog create(Context context) {
		return new LoadingDialog(context);
	}
}
