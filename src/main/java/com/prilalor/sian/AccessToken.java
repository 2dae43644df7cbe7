/*
 * Holds an authorization token; the secret argument is not kept.
 */
package com.prilalor.sian;

/**
 * 微博授权令牌
 */
public class AccessToken {
	private String mToken;

	public AccessToken(String token, String secret) {
		mToken = token;
	}

	String getToken() {
		return mToken;
	}
}
