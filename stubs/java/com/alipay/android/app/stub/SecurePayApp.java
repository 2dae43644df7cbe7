/*
 * Stand-in for the Alipay secure-pay app (billing) that com.prilalor.pay hands signed orders to:
 * it counts as installed and answers every payment as not paid (resultStatus 6001); only a test's
 * own call to setPaid(true) makes it answer paid (9000), and setInstalled(false) makes it missing.
 */
package com.alipay.android.app.stub;

public class SecurePayApp {
	private static boolean installed = true;
	private static boolean paid = false;

	public static boolean isInstalled() {
		return installed;
	}

	/** For tests only. */
	public static void setInstalled(boolean value) {
		installed = value;
	}

	/** For tests only. */
	public static void setPaid(boolean value) {
		paid = value;
	}

	/** Takes the signed order string (order&sign="..."&sign_type="RSA") and answers like the app. */
	public static String pay(String orderInfo) {
		if (!paid) {
			return "resultStatus={6001};memo={未支付};result={}";
		}
		int i = orderInfo.indexOf("&sign=");
		String order = i < 0 ? orderInfo : orderInfo.substring(0, i);
		return "resultStatus={9000};memo={};result={" + order + "&success=\"true\"}";
	}
}
