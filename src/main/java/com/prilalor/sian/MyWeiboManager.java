package com.prilalor.sian;

/**
 * 带应用Key和回调地址的微博单例
 */
public class MyWeiboManager {
	private static MyWeiboManager mInstance = null;
	private Weibo mWeibo;

	private MyWeiboManager(String appKey, String appSecret, String redirectUrl) {
		mWeibo = Weibo.getInstance();
		mWeibo.setupConsumerConfig(appKey, appSecret);
		mWeibo.setRedirectUrl(redirectUrl);
	}

	public synchronized static MyWeiboManager getInstance(String appKey, String appSecret, String redirectUrl) {
		if (mInstance == null) {
			mInstance = new MyWeiboManager(appKey, appSecret, redirectUrl);
		}
		return mInstance;
	}

	public void setAccessToaken(AccessToken token) {
		mWeibo.setAccessToken(token);
	}
}
