/*
 * Checks for the secure payment service before a payment starts; when it is missing, the user sees
 * a prompt and the caller gets false so it can stop.
 */
package com.prilalor.pay;

import android.app.AlertDialog;
import android.content.Context;

import com.alipay.android.app.stub.SecurePayApp;
import com.prilalor.activity.R;

/**
 * 检测支付宝安全支付服务是否已安装
 */
public class MobileSecurePayHelper {
	private Context mContext;

	public MobileSecurePayHelper(Context context) {
		mContext = context;
	}

	/**
	 * 已安装返回true；未安装时提示安装，返回false
	 */
	public boolean detectMobile_sp() {
		if (SecurePayApp.isInstalled()) {
			return true;
		}
		// Both buttons only close the prompt; nothing is installed from here.
		new AlertDialog.Builder(mContext).setTitle(R.string.confirm_install_hint)
				.setMessage(R.string.confirm_install).setPositiveButton(R.string.Ensure, null)
				.setNegativeButton(R.string.Cancel, null).show();
		return false;
	}
}
