package com.prilalor.sian;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * 发送微博请求；请求头带当前授权
 */
public class Utility {
	private static AccessToken mAuthorization = null;

	public static void setAuthorization(AccessToken token) {
		mAuthorization = token;
	}

	/**
	 * 非200的回答变成WeiboException（消息取返回JSON的error）
	 */
	static String openUrl(String url, String method, WeiboParameters params) throws IOException, WeiboException {
		String query = params.encodeUrl();
		boolean post = "POST".equals(method);
		HttpURLConnection conn = (HttpURLConnection) new URL(post || query.length() == 0 ? url : url + "?" + query)
				.openConnection();
		conn.setConnectTimeout(20000);
		conn.setReadTimeout(20000);
		conn.setRequestMethod(method);
		if (mAuthorization != null) {
			conn.setRequestProperty("Authorization", "OAuth2 " + mAuthorization.getToken());
		}
		if (post) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream os = conn.getOutputStream();
			os.write(query.getBytes("UTF-8"));
			os.close();
		}
		int code = conn.getResponseCode();
		InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while (in != null && (n = in.read(buf)) > 0) {
			bos.write(buf, 0, n);
		}
		if (in != null) {
			in.close();
		}
		String result = bos.toString("UTF-8");
		if (code != 200) {
			String error = result;
			try {
				error = new JSONObject(result).getString("error");
			} catch (Exception e) {
			}
			throw new WeiboException(error);
		}
		return result;
	}
}
