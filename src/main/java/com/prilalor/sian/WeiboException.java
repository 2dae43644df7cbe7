/*
 * Checked error for a failed Weibo call; Utility.openUrl raises it for a status other than 200.
 */
package com.prilalor.sian;

/**
 * 微博接口返回的错误
 */
public class WeiboException extends Exception {
	private static final long serialVersionUID = 1L;

	public WeiboException(String message) {
		super(message);
	}
}
