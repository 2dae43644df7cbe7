/*
 * Tests the pay helpers that the order screens use: the order string built from the last stored
 * order, its RSA signature, the pay-app check, the answer check and the answer's delivery to a
 * Handler. Before each test, Host.payKeys installs one key pair that is used both for signing and
 * for verifying answers. Host.payOff clears it afterwards, and emptySettingsMakeNoOrder calls that
 * clearing early to test missing settings.
 */
package com.prilalor.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import com.alipay.android.app.stub.SecurePayApp;
import com.prilalor.Host;
import com.prilalor.activity.R;
import com.prilalor.stub.Store;
import java.security.KeyPair;
import java.security.Signature;
import java.util.LinkedHashMap;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The pay flow of the order screens: order string, signature, answer check, answer to the handler. */
@RunWith(RobolectricTestRunner.class)
public class AlipayTest {
	/**
	 * Static so setUp can hand it to the signing test, which verifies with its public key.
	 */
	private static KeyPair keys;

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		Store.reset();
		// the test's own settings: one key pair stands for both the shop's and the payment service's
		keys = Host.payKeys();
	}

	@After
	public void tearDown() {
		Host.payOff();
	}

	@Test
	public void lastOrderBecomesASignedOrderString() throws Exception {
		Map<String, String> o = new LinkedHashMap<>();
		o.put("ORDERID", "7");
		o.put("MOBILE", "13800000001");
		o.put("USERID", "0");
		o.put("SHOPNAME", "东门粤式茶楼");
		o.put("SERVICENAME", "双人早茶套餐");
		o.put("CONSUME", "");
		o.put("PERSONS", "2");
		Store.orders.add(o);
		assertTrue(Alipay.checkInfo());
		// The order is found by mobile and user id; its id, service name and shop name become
		// out_trade_no, subject and body, and total_fee is taken from the argument.
		String order = Alipay.getOrderInfo(Alipay.GetLastOrdersInfo("13800000001", "0"), "78.0");
		assertEquals("partner=\"2088000000000001\"&seller=\"pay@shop.example\"&out_trade_no=\"7\"&subject=\"双人早茶套餐\""
				+ "&body=\"东门粤式茶楼\"&total_fee=\"78.0\"", order);
		assertEquals("sign_type=\"RSA\"", Alipay.getSignType());
		// sign returns Base64, so it is decoded and then checked as SHA1withRSA over the order's
		// UTF-8 bytes.
		Signature s = Signature.getInstance("SHA1withRSA");
		s.initVerify(keys.getPublic());
		s.update(order.getBytes("UTF-8"));
		assertTrue(s.verify(Base64.decode(Alipay.sign(Alipay.getSignType(), order), Base64.DEFAULT)));
	}

	@Test
	public void emptySettingsMakeNoOrder() throws Exception {
		// Clears the settings in the middle of the test; the @After call then clears them a second
		// time.
		tearDown();
		assertFalse(Alipay.checkInfo());
		try {
			Alipay.sign(Alipay.getSignType(), "partner=\"\"");
			fail("signed without a key");
		} catch (Exception e) {
			// the order screens answer with R.string.remote_call_failed
		}
	}

	@Test
	public void missingPayAppIsReportedAndStopsThePay() {
		SecurePayApp.setInstalled(false);
		try {
			Activity a = Robolectric.buildActivity(Activity.class).setup().get();
			assertFalse(new MobileSecurePayHelper(a).detectMobile_sp());
			assertEquals(a.getString(R.string.confirm_install), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		} finally {
			// Restored in finally so a failed assertion cannot leave the pay app missing for later
			// tests.
			SecurePayApp.setInstalled(true);
		}
	}

	@Test
	public void onlyASignedAnswerThatFailsTheCheckGivesOne() throws Exception {
		// Only the content part is signed, with sign_type and sign appended inside result the way
		// an answer carries them.
		String content = "partner=\"2088000000000001\"&out_trade_no=\"7\"&total_fee=\"78.0\"&success=\"true\"";
		String signed = "resultStatus={9000};memo={};result={" + content + "&sign_type=\"RSA\"&sign=\""
				+ Alipay.sign(Alipay.getSignType(), content) + "\"}";
		assertNotEquals(1, new ResultChecker(signed).checkSign());
		// Changing the total fee from 78.0 to 0.01 breaks the signature, and only this case gives
		// 1; an intact answer and an unsigned 6001 answer do not.
		assertEquals(1, new ResultChecker(signed.replace("78.0", "0.01")).checkSign());
		assertNotEquals(1, new ResultChecker("resultStatus={6001};memo={未支付};result={}").checkSign());
	}

	@Test
	public void unpaidAnswerReachesTheHandler() throws Exception {
		final Message[] got = new Message[1];
		// Message.obtain(msg) copies the message, because the original is recycled once
		// handleMessage returns.
		Handler handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				got[0] = Message.obtain(msg);
			}
		};
		String order = Alipay.OrderDetailInfo("7", "东门粤式茶楼", "双人早茶套餐", "78.0");
		// The pay app counts as installed by default, so no dialog is shown and a null context is
		// not used.
		assertTrue(new MobileSecurePayHelper(null).detectMobile_sp());
		// The pay string is the order, then &sign="…", then & and the sign type; the handler gets
		// the answer with what set to 1.
		assertTrue(new MobileSecurePayer().pay(order + "&sign=\"" + Alipay.sign(Alipay.getSignType(), order) + "\"&"
				+ Alipay.getSignType(), handler, 1, null));
		Host.waitFor(() -> got[0] != null);
		assertEquals(1, got[0].what);
		String ret = (String) got[0].obj;
		// sliced as TOrderSetActivity and OrdersDetailActivity slice it
		assertEquals("6001", ret.substring(ret.indexOf("resultStatus=") + "resultStatus={".length(), ret.indexOf("};memo=")));
		// A 6001 answer carries no signature that fails the check, so it is not reported as 1.
		assertNotEquals(1, new ResultChecker(ret).checkSign());
	}
}
