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
			final String _result_sina=SHARE_FLAG?"success":"failed";
			new Thread(new Runnable() {
				@Override
				public void run() {
					NativeInterface.nativeGameOnShareDoneResult("sina", "id_sina:like",true,false,_result_sina);
				}
			}).start();
			break;
		case tencent:
			final String _result_tencent=SHARE_FLAG?"success":"failed";
			new Thread(new Runnable() {
				@Override
				public void run() {
					NativeInterface.nativeGameOnShareDoneResult("tencent", "id_tencent:like",true,false,_result_tencent);
				}
			}).start();
			break;
		case renren:
			final String _result_renren=SHARE_FLAG?"success":"failed";
			new Thread(new Runnable() {
				@Override
				public void run() {
					NativeInterface.nativeGameOnShareDoneResult("renren", "id_renren:like",true,false,_result_renren);
				}
			}).start();
			break;
		case wechat:
			final String _result_wechat=SHARE_FLAG?"success":"failed";
			new Thread(new Runnable() {
				@Override
				public void run() {
					NativeInterface.nativeGameOnShareDoneResult("wechat", "id_wechat:like",true,false,_result_wechat);
				}
			}).start();
			break;
		default:
			break;
		}
	}
}
