// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.IWXAPI (the WeChat app is not on these machines): the handle the app shares through.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean sendReq(BaseReq req);
}
