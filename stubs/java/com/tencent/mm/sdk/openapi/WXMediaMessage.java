// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.WXMediaMessage (the WeChat app is not on these machines): a shared message around a web page.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {

	public WXWebpageObject mediaObject;
	public String title;
	public String description;
	public byte[] thumbData;

	public WXMediaMessage(WXWebpageObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
