/*
 * Performs the HTTP calls behind Weibo.request: form-encoded parameters are written as the body,
 * the static token set through Weibo.setAccessToken goes into the Authorization header, and the
 * body of a 200 answer is returned as UTF-8 text.
 */
package com.prilalor.sian;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 发送微博请求；请求头带当前授权
 */
public class Utility {
	private static AccessToken mAuthorization = null;

	public static void setAuthorization(AccessToken token) {
		mAuthorization = token;
	}

	/**
	 * 参数作表单发出（调用方只用POST）；非200的回答变成WeiboException
	 */
	static String openUrl(String url, String method, WeiboParameters params) throws IOException, WeiboException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// 20 s for the connect and for each read; a timeout surfaces as an IOException.
		conn.setConnectTimeout(20000);
		conn.setReadTimeout(20000);
		conn.setRequestMethod(method);
		if (mAuthorization != null) {
			conn.setRequestProperty("Authorization", "OAuth2 " + mAuthorization.getToken());
		}
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream os = conn.getOutputStream();
		os.write(params.encodeUrl().getBytes("UTF-8"));
		os.close();
		int code = conn.getResponseCode();
		// Checked before reading, since getInputStream throws on error codes; e.g. a 401 becomes
		// WeiboException("HTTP 401").
		if (code != HttpURLConnection.HTTP_OK) {
			throw new WeiboException("HTTP " + code);
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		// read returns -1 at the end of the stream; chunks of up to 4096 bytes are copied until
		// then.
		while ((n = in.read(buf)) > 0) {
			bos.write(buf, 0, n);
		}
		in.close();
		return bos.toString("UTF-8");
	}
}
