// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.BaseReq (the WeChat app is not on these machines): a request to WeChat.
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {

	public String transaction;

	public abstract int getType();
}
