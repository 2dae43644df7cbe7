/*
 * Static helpers the pay screens share: a debug log line, an alert with one confirm button, and a
 * progress dialog that is returned so the caller can dismiss it later.
 */
package com.prilalor.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.prilalor.activity.R;

/**
 * 支付用的日志、提示框、等待框
 */
public class BaseHelper {

	public static void log(String tag, String info) {
		Log.d(tag, info);
	}

	/**
	 * 提示框；嵌在Group里的页面不能自己挂对话框，交给它的parent
	 */
	public static void showDialog(Activity context, String strTitle, String strText, int icon) {
		Activity owner = context.getParent() != null ? context.getParent() : context;
		// A null listener on the confirm button still closes the dialog; the icon is a drawable
		// resource id.
		new AlertDialog.Builder(owner).setIcon(icon).setTitle(strTitle).setMessage(strText)
				.setPositiveButton(R.string.Ensure, null).show();
	}

	/**
	 * 等待框
	 */
	public static ProgressDialog showProgress(Context context, CharSequence title, CharSequence message,
			boolean indeterminate, boolean cancelable) {
		return ProgressDialog.show(context, title, message, indeterminate, cancelable);
	}
}
