// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.WXAPIFactory (the WeChat app is not on these machines): hands out an IWXAPI that accepts
// registerApp and sendReq, logs what would be shared and keeps the last request in lastReq.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

public class WXAPIFactory {

	/** The last request given to sendReq (what would have gone to WeChat). */
	public static BaseReq lastReq;

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			public boolean registerApp(String appId) {
				Log.i("WXAPI", "registerApp " + appId);
				return true;
			}

			public boolean sendReq(BaseReq req) {
				lastReq = req;
				if (req instanceof SendMessageToWX.Req) {
					SendMessageToWX.Req send = (SendMessageToWX.Req) req;
					Log.i("WXAPI", "share to " + (send.scene == SendMessageToWX.Req.WXSceneTimeline ? "timeline" : "session")
							+ ": " + send.message.title + " / " + send.message.description + " / "
							+ send.message.mediaObject.webpageUrl);
				}
				return true;
			}
		};
	}
}
