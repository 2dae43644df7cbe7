/*
 * Ordered key/value list that Utility.openUrl sends as a form body; duplicate keys are kept, and
 * each one is sent.
 */
package com.prilalor.sian;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * 按加入顺序保存的请求参数
 */
public class WeiboParameters {
	private ArrayList<String> mKeys = new ArrayList<String>();
	private ArrayList<String> mValues = new ArrayList<String>();

	public void add(String key, String value) {
		mKeys.add(key);
		mValues.add(value);
	}

	/**
	 * key=value&...，UTF-8编码
	 */
	String encodeUrl() throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < mKeys.size(); i++) {
			if (i > 0) {
				sb.append("&");
			}
			// Both sides are encoded, so a space becomes + and & becomes %26; e.g. q=a b and n=1
			// give q=a+b&n=1.
			sb.append(URLEncoder.encode(mKeys.get(i), "UTF-8")).append("=")
					.append(URLEncoder.encode(mValues.get(i), "UTF-8"));
		}
		return sb.toString();
	}
}
