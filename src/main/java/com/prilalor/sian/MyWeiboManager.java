/*
 * One shared manager whose getInstance ignores its arguments; a token set here is passed to the
 * Weibo singleton for later requests.
 */
package com.prilalor.sian;

/**
 * 微博单例：取消绑定时清掉授权（Key和回调地址见Weibo.setupConsumerConfig）
 */
public class MyWeiboManager {
	private static final MyWeiboManager mInstance = new MyWeiboManager();

	public static MyWeiboManager getInstance(String appKey, String appSecret, String redirectUrl) {
		return mInstance;
	}

	public void setAccessToken(AccessToken token) {
		Weibo.getInstance().setAccessToken(token);
	}
}
