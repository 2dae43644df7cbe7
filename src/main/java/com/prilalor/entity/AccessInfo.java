package com.prilalor.entity;

/**
 * The stored Sina Weibo binding (see db/AccessInfoHelper).
 */
public class AccessInfo {
	/**
	 * Starts as "", so getAccessToken returns a non-null value until a null is set.
	 */
	private String AccessToken = "";

	public String getAccessToken() {
		return AccessToken;
	}

	public void setAccessToken(String accessToken) {
		AccessToken = accessToken;
	}
}
