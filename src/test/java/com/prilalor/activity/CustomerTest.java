/*
 * Checks the customer-service screen reached from tab 4: a request with its number and demand
 * checks, the call dialog, a request that fails, and the same screen inside the home tab's group.
 * Setup stores user 1 with a mobile number before launch, so the form starts with it, then opens
 * the screen. Sent requests are counted in MiscCalls.FLOWS.
 */
package com.prilalor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import com.prilalor.Host;
import com.prilalor.db.LoginSQLite;
import com.prilalor.entity.Users;
import com.prilalor.stub.MiscCalls;
import com.prilalor.util.BaseGroup;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Customer service in the More tab: the request with its checks, and the call. */
@RunWith(RobolectricTestRunner.class)
public class CustomerTest {
	private ActivityGroup frame;
	private Activity customer;

	@Before
	public void start() {
		Host.setUp();
		Users user = new Users();
		user.setUserId("1");
		user.setUserName("张三");
		user.setMobile("13800138000");
		user.setSex("先生");
		LoginSQLite login = new LoginSQLite(RuntimeEnvironment.getApplication());
		login.open();
		login.addUsers(user);
		login.close();
		frame = Host.launch();
		Host.tab(frame, 4);
		customer = Host.click(frame, R.id.relativeService);
	}

	@Test
	public void aRequestIsCheckedThenSent() {
		EditText mobile = (EditText) customer.findViewById(R.id.editFlowsMobile);
		EditText demand = (EditText) customer.findViewById(R.id.editDemand);
		assertEquals("13800138000", mobile.getText().toString());
		// Requests already sent; refused input must leave this number unchanged.
		int sent = MiscCalls.FLOWS.size();

		// Ten digits are refused.
		mobile.setText("1380013800");
		demand.setText("订一个包间");
		customer.findViewById(R.id.butBespoke).performClick();
		assertEquals("您输入的手机号码有误！", ShadowToast.getTextOfLatestToast());
		mobile.setText("13800138000");
		demand.setText("");
		customer.findViewById(R.id.butBespoke).performClick();
		assertEquals("您的需求不能为空！", ShadowToast.getTextOfLatestToast());
		assertEquals(sent, MiscCalls.FLOWS.size());

		demand.setText("订一个包间");
		customer.findViewById(R.id.butBespoke).performClick();
		assertEquals("您的需求已提交，客服会尽快回拨13800138000", shadowOf(Host.dialog(null)).getMessage().toString());
		// After sending, the demand is cleared, and the request at index sent has the target
		// "尽快回拨" plus the mobile, a space and the demand.
		assertEquals("", demand.getText().toString());
		Map<String, String> flow = MiscCalls.FLOWS.get(sent);
		assertEquals("尽快回拨13800138000 订一个包间", flow.get("strTarget"));
		assertEquals("13800138000", flow.get("strMobile"));
	}

	@Test
	public void theCallButtonAsksThenCalls() {
		customer.findViewById(R.id.butPhone).performClick();
		AlertDialog ask = Host.dialog(null);
		assertEquals("确定拨打400 555 0100！", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The call starts after the positive button, so this polls until it is recorded.
		Host.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The shown number 400 555 0100 is dialled without spaces.
		assertEquals("tel:4005550100", call.getDataString());
	}

	@Test
	public void aRequestTheServiceDoesNotTakeShowsTheFailureAndKeepsTheDemand() throws Exception {
		Host.offline();
		EditText demand = (EditText) customer.findViewById(R.id.editDemand);
		demand.setText("订一个包间");
		customer.findViewById(R.id.butBespoke).performClick();
		Host.toast("提交失败，请稍后再试！");
		// A failed submit keeps the demand for a retry.
		assertEquals("订一个包间", demand.getText().toString());
	}

	@Test
	public void inTheHomeTabTheCallAndTheRequestWorkToo() {
		Activity home = Host.tab(frame, 0);
		// View "0" here, as inMoreTab uses "4" for the More tab's group.
		Intent intent = new Intent(home, CustomerActivity.class).putExtra("View", "0").putExtra("Count", "0");
		((BaseGroup) home.getParent()).switchActivity("tab_customer", intent, 0, 0);
		Activity customer = Host.click(frame, R.id.butPhone);
		Host.dialog("确定拨打400 555 0100！").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.type(customer, R.id.editDemand, "订一个包间");
		customer.findViewById(R.id.butBespoke).performClick();
		Host.dialog("您的需求已提交，客服会尽快回拨13800138000").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(home, Host.screen(frame)); // back where the user came from
	}
}
