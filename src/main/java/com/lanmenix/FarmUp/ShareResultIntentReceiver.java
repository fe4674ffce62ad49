/*
 * Reports the outcome of a share to the native engine. After the parent onReceive runs, SHARE_TYPE
 * picks the platform name and like-id string, and SHARE_FLAG becomes "success" or "failed". Each
 * native call runs on a new thread, so onReceive returns without waiting for the engine.
 */
package com.lanmenix.FarmUp;

import android.content.Context;
import android.content.Intent;

import com.lanmenix.RSEngine.NativeInterface;
import com.alnerix.sinomogo.connect.openapi.ParentConnectReceiver;
import com.alnerix.sinomogo.connect.openapi.Platform;

public class ShareResultIntentReceiver extends ParentConnectReceiver{		

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		
		switch (Platform.valueOf(SHARE_TYPE)) {
		case sina:
			// The result string is computed before the thread starts, so the thread uses the
			// flag's value at receive time.
			final String sinaResult=SHARE_FLAG?"success":"failed";
			new Thread(new Runnable() {
				@Override
				public void run() {
					NativeInterface.nativeGameOnShareDoneResult("sina", "id_sina:like",true,false,sinaResult);
				}
			}).start();
			break;
		case tencent:
			final String tencentResult=SHARE_FLAG?"success":"failed";
			new Thread(new Runnable() {
				@Override
				public void run() {
					NativeInterface.nativeGameOnShareDoneResult("tencent", "id_tencent:like",true,false,tencentResult);
				}
			}).start();
			break;
		case renren:
			final String renrenResult=SHARE_FLAG?"success":"failed";
			new Thread(new Runnable() {
				@Override
				public void run() {
					NativeInterface.nativeGameOnShareDoneResult("renren", "id_renren:like",true,false,renrenResult);
				}
			}).start();
			break;
		case wechat:
			final String wechatResult=SHARE_FLAG?"success":"failed";
			new Thread(new Runnable() {
				@Override
				public void run() {
					NativeInterface.nativeGameOnShareDoneResult("wechat", "id_wechat:like",true,false,wechatResult);
				}
			}).start();
			break;
		// A platform not listed here sends no report.
		default:
			break;
		}
	}
}
