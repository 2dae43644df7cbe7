package com.prilalor.sian;

/**
 * 微博授权令牌
 */
public class AccessToken {
	private String mToken;
	private String mSecret;

	public AccessToken(String token, String secret) {
		mToken = token;
		mSecret = secret;
	}

	String getToken() {
		return mToken;
	}
}
