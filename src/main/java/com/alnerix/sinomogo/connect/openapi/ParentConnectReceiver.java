/*
 * Abstract broadcast receiver base: onReceive copies the share type string and the share result
 * flag from the intent extras into protected fields and logs them, leaving further handling to
 * subclasses.
 */
package com.alnerix.sinomogo.connect.openapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alnerix.sinomogo.utils.CustomerLog;

/**
 *该接收器为抽象类，要求继承该类者，必须实现父类的处理逻辑
 */
public abstract class ParentConnectReceiver extends BroadcastReceiver {
	/**共有参数——分享的内容类型*/
	protected String  SHARE_TYPE;
	/**共有参数——分享的表示*/
	protected boolean SHARE_FLAG;

	@Override
	public void onReceive(Context context, Intent intent) {
		// A null intent leaves both fields at their previous values.
		if(intent != null){
			// 获得分享的类型
			SHARE_TYPE = intent.getStringExtra("SHARE_TYPE");
			// 获得分享的结果
			SHARE_FLAG = intent.getBooleanExtra("SHARE_FLAG",false);
			CustomerLog.debug("-shareType:"+SHARE_TYPE+"--shareFlag:"+SHARE_FLAG);
		}
	}
}
