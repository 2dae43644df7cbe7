// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.BaseResp (the WeChat app is not on these machines): an answer from WeChat.
package com.tencent.mm.sdk.openapi;

public abstract class BaseResp {

	public int errCode;
}
