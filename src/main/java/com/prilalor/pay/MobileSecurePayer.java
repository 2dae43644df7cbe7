/*
 * Runs a payment off the UI thread and reports back through the caller's Handler.
 */
package com.prilalor.pay;

import android.app.Activity;
import android.os.Handler;

import com.alipay.android.app.stub.SecurePayApp;

/**
 * 把签好名的订单交给支付宝安全支付服务，结果发给调用方的Handler
 */
public class MobileSecurePayer {

	/**
	 * 在后台线程支付，结果以Message{what, obj=结果串}发给callback
	 */
	public boolean pay(final String strOrderInfo, final Handler callback, final int what, Activity activity) {
		// SecurePayApp.pay blocks until the payment ends, so it runs on a new thread.
		new Thread() {
			public void run() {
				String strRet = SecurePayApp.pay(strOrderInfo);
				callback.sendMessage(callback.obtainMessage(what, strRet));
			}
		}.start();
		// True on every path: the outcome arrives only as the message.
		return true;
	}
}
