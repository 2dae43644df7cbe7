/*
 * Runs one Weibo request per call on a new thread and posts the outcome to the main looper, so the
 * listener's methods run on the UI thread. A response goes to onComplete, a WeiboException to
 * onError and an IOException to onIOException.
 */
package com.prilalor.sian;

import java.io.IOException;

import android.content.Context;
import android.os.Handler;

/**
 * 在后台线程发微博请求，结果回到界面线程交给RequestListener
 */
public class AsyncWeiboRunner {
	private Weibo mWeibo;

	public AsyncWeiboRunner(Weibo weibo) {
		mWeibo = weibo;
	}

	public void request(Context context, final String url, final WeiboParameters params, final String httpMethod,
			final RequestListener listener) {
		// Built on the caller's thread from the main looper, so the context is used only here and
		// the worker thread needs no looper of its own.
		final Handler handler = new Handler(context.getMainLooper());
		new Thread() {
			public void run() {
				try {
					final String response = mWeibo.request(url, params, httpMethod);
					handler.post(new Runnable() {
						public void run() {
							listener.onComplete(response);
						}
					});
				} catch (final WeiboException e) {
					handler.post(new Runnable() {
						public void run() {
							listener.onError(e);
						}
					});
				} catch (final IOException e) {
					handler.post(new Runnable() {
						public void run() {
							listener.onIOException(e);
						}
					});
				}
			}
		}.start();
	}

	public static interface RequestListener {
		public void onComplete(String response);

		public void onIOException(IOException e);

		public void onError(WeiboException e);
	}
}
