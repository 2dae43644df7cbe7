/*
 * Process-wide entry point: a token set here applies to every later request, which Utility.openUrl
 * sends.
 */
package com.prilalor.sian;

import java.io.IOException;

/**
 * 新浪微博入口：接口地址、授权
 */
public class Weibo {
	// 微博接口地址，以/结尾
	public static String SERVER = "https://api.weibo.com/2/";

	private static final Weibo mWeiboInstance = new Weibo();

	private Weibo() {
	}

	public static Weibo getInstance() {
		return mWeiboInstance;
	}

	/**
	 * 之后的请求都带上这个授权
	 */
	public void setAccessToken(AccessToken token) {
		Utility.setAuthorization(token);
	}

	/**
	 * Key和回调地址只用在授权页(WebViewActivity自带)，请求只带授权，这里不必保存
	 */
	public void setupConsumerConfig(String consumer_key, String consumer_secret) {
	}

	/**
	 * Accepts the redirect address and keeps nothing.
	 */
	public void setRedirectUrl(String redirectUrl) {
	}

	/**
	 * httpMethod is passed through unchanged; the parameters go in the request body either way.
	 */
	String request(String url, WeiboParameters params, String httpMethod) throws IOException, WeiboException {
		return Utility.openUrl(url, httpMethod, params);
	}
}
