/*
 * Verifies a payment result string. The body between result={ and the last } is split so that the
 * text before &sign_type= is the signed content and the quoted value after &sign=" is the Base64
 * signature, which is checked with SHA1withRSA against the configured public key.
 */
package com.prilalor.pay;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import android.util.Base64;

/**
 * 验证支付结果的签名：result={内容&sign_type="RSA"&sign="签名"}，用支付宝公钥验内容
 */
public class ResultChecker {
	private String mContent;

	public ResultChecker(String content) {
		mContent = content;
	}

	/**
	 * 验签失败返回1；无签名返回0；验签成功返回2
	 */
	public int checkSign() {
		int start = mContent.indexOf("result={");
		int end = mContent.lastIndexOf("}");
		// Also rejects a last } that sits before the end of the prefix, e.g. start 0 and end 5.
		if (start < 0 || end < start + 8) {
			return 0;
		}
		String result = mContent.substring(start + 8, end);
		int iSignType = result.indexOf("&sign_type=");
		int iSign = result.indexOf("&sign=\"");
		if (iSignType < 0 || iSign < 0) {
			return 0;
		}
		try {
			String content = result.substring(0, iSignType);
			// Example: for the body a&sign_type="RSA"&sign="QUJD" the content is a and the
			// signature text is QUJD.
			String sign = result.substring(iSign + 7, result.indexOf("\"", iSign + 7));
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(Alipay.RSA_ALIPAY_PUBLIC, Base64.DEFAULT)));
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initVerify(key);
			signature.update(content.getBytes("UTF-8"));
			return signature.verify(Base64.decode(sign, Base64.DEFAULT)) ? 2
					: 1;
		} catch (Exception e) {
			return 1;
		}
	}
}
