/*
 * Broadcast receiver that, for any broadcast it receives, creates a WeChat API handle and
 * registers the app under the id currently held in Constant.APP_ID.
 */
package com.belrerel.store.sdk.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belrerel.store.constant.Constant;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {
	
	public void onReceive(Context context, Intent intent) {
		//registerApp
		IWXAPI api = WXAPIFactory.createWXAPI(context, null);

		api.registerApp(Constant.APP_ID);
	}
}
