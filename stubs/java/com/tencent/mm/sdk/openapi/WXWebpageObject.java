// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.WXWebpageObject (the WeChat app is not on these machines): a web page to share.
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject {

	public String webpageUrl;
}
