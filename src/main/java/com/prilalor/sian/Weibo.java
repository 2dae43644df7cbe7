package com.prilalor.sian;

import java.io.IOException;

/**
 * 新浪微博入口：接口地址、应用Key、回调地址、授权
 */
public class Weibo {
	// 微博接口地址，以/结尾
	public static String SERVER = "https://api.weibo.com/2/";

	private static Weibo mWeiboInstance = null;
	private String mAppKey = "";
	private String mAppSecret = "";
	private String mRedirectUrl = "";

	private Weibo() {
	}

	public synchronized static Weibo getInstance() {
		if (mWeiboInstance == null) {
			mWeiboInstance = new Weibo();
		}
		return mWeiboInstance;
	}

	/**
	 * 之后的请求都带上这个授权
	 */
	public void setAccessToken(AccessToken token) {
		Utility.setAuthorization(token);
	}

	public void setupConsumerConfig(String consumer_key, String consumer_secret) {
		mAppKey = consumer_key;
		mAppSecret = consumer_secret;
	}

	public void setRedirectUrl(String mRedirectUrl) {
		this.mRedirectUrl = mRedirectUrl;
	}

	String request(String url, WeiboParameters params, String httpMethod) throws IOException, WeiboException {
		return Utility.openUrl(url, httpMethod, params);
	}
}
