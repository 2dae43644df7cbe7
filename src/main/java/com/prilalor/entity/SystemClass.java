package com.prilalor.entity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Synchronous downloads; both give null on any failure and never throw.
 */
public class SystemClass {
	/** The image at the url, or null. */
	public static Bitmap getBitmap(String url) {
		byte[] data = getHtmlByteArray(url);
		if (data == null) {
			return null;
		}
		// decodeByteArray gives null for bytes that are not an image.
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/** The bytes at the url, or null. */
	public static byte[] getHtmlByteArray(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// 5 s to connect and 10 s per read keep a dead server from blocking the caller for
			// long.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			try {
				// Any status other than 200 gives null, and no body is read.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
				in.close();
				return out.toByteArray();
			} finally {
				// Disconnect runs on every path, including the early null return.
				conn.disconnect();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
