/*
 * Registers the app with WeChat each time this receiver gets a broadcast, using the APP_ID shared
 * with WebActivity.
 */
package com.prilalor.comm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.prilalor.activity.WebActivity;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// 将该app注册到微信
		IWXAPI api = WXAPIFactory.createWXAPI(context, null);
		api.registerApp(WebActivity.APP_ID);
	}
}
