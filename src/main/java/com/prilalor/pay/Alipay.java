/*
 * Prepares an Alipay payment. The user's last order is fetched over SOAP as JSON text, and its id,
 * shop and service name plus the price become a quoted key=value order string. That string is then
 * signed with the merchant's RSA key. Calls run in this order: GetLastOrdersInfo, getOrderInfo,
 * sign.
 */
package com.prilalor.pay;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import android.util.Base64;

import com.prilalor.util.SystemParamers;

/**
 * 支付宝订单：商户设置、订单串、签名
 */
public class Alipay {
	// 商户设置，留空（空时checkInfo为false）
	public static String PARTNER = "";
	public static String SELLER = "";
	// 商户私钥，PKCS8，Base64
	public static String RSA_PRIVATE = "";
	// 支付宝公钥，X509，Base64（ResultChecker验签用）
	public static String RSA_ALIPAY_PUBLIC = "";

	/**
	 * partner和seller都已设置
	 */
	public static boolean checkInfo() {
		// Only the partner and seller are checked here; the private key used by sign is not.
		return PARTNER.length() > 0 && SELLER.length() > 0;
	}

	/**
	 * 取该手机号（用户）最后一张订单，返回JSON数组
	 */
	public static String GetLastOrdersInfo(String strMobile, String strUserId) {
		String str = "";
		try {
			SoapObject request = new SoapObject(SystemParamers.NameSpace, "GetLastOrdersInfo");
			request.addProperty("strMobile", strMobile);
			request.addProperty("strUserId", strUserId);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			// dotNet makes ksoap2 encode the request the way .NET services expect it. The SOAP
			// action is the namespace followed directly by the method name. On any failure the
			// method returns "".
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE httpts = new HttpTransportSE(SystemParamers.url);
			httpts.call(SystemParamers.NameSpace + "GetLastOrdersInfo", envelope);
			if (envelope.getResponse() != null) {
				str = envelope.getResponse().toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * 由GetLastOrdersInfo的结果和金额组装订单串
	 */
	public static String getOrderInfo(String lastOrders, String price) throws Exception {
		// An empty or failed result from GetLastOrdersInfo ("" or "[]") makes this throw, and only
		// the first order in the array is used.
		JSONObject item = new JSONArray(lastOrders).getJSONObject(0);
		return OrderDetailInfo(item.getString("ORDERID"), item.getString("SHOPNAME"),
				item.getString("SERVICENAME"), price);
	}

	/**
	 * 组装订单串（未签名）
	 */
	public static String OrderDetailInfo(String strOrderId, String strShopName, String strServiceName, String price) {
		// Each value is wrapped in double quotes, and the pairs are joined by "&". For example,
		// order 1001 at price "9.90" ends in &out_trade_no="1001"…&total_fee="9.90". The service
		// name becomes the subject and the shop name the body.
		return "partner=\"" + PARTNER + "\"" + "&seller=\"" + SELLER + "\""
				+ "&out_trade_no=\"" + strOrderId + "\"" + "&subject=\"" + strServiceName + "\""
				+ "&body=\"" + strShopName + "\"" + "&total_fee=\"" + price + "\"";
	}

	/**
	 * 签名方式，整段拼在订单串后
	 */
	public static String getSignType() {
		return "sign_type=\"RSA\"";
	}

	/**
	 * 用商户私钥做RSA签名，返回Base64
	 */
	public static String sign(String signType, String content) throws Exception {
		PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(
				new PKCS8EncodedKeySpec(Base64.decode(RSA_PRIVATE, Base64.DEFAULT)));
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initSign(key);
		signature.update(content.getBytes("UTF-8"));
		// The content is signed as UTF-8 with SHA1withRSA. NO_WRAP keeps the Base64 signature on a
		// single line, without line breaks.
		return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
	}
}
