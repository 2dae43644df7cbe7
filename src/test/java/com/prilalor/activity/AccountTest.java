package com.prilalor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import com.prilalor.Host;
import com.prilalor.comm.InfoHelper;
import com.prilalor.db.AccessInfoHelper;
import com.prilalor.db.LoginSQLite;
import com.prilalor.db.ShopSQLite;
import com.prilalor.entity.AccessInfo;
import com.prilalor.entity.Shop;
import com.prilalor.entity.Users;
import com.prilalor.stub.Store;
import com.prilalor.util.BaseGroup;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The My orders tab: login, passwords, the account page, logout, the Weibo binding; and these screens in another tab. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	static ActivityGroup frame;

	@Before
	public void start() {
		Host.setUp();
		Store.reset();
	}

	@After
	public void end() {
		Store.reset();
	}

	/** Launches the frame and taps a tab; with user, user 1 is stored first (as a login leaves it). */
	static Activity open(boolean user, int tab) {
		if (user) {
			LoginSQLite db = new LoginSQLite(RuntimeEnvironment.getApplication()).open();
			Users u = new Users();
			u.setUserId("1");
			u.setUserName("张先生");
			u.setMobile("13800000001");
			u.setSex("先生");
			db.addUsers(u);
			db.close();
		}
		frame = Host.launch();
		return tab(tab);
	}

	static Activity tab(int tab) {
		((GridView) frame.findViewById(R.tab.gridview)).getChildAt(tab).performClick();
		Host.waitFor(() -> true);
		return Host.screen(frame);
	}

	/** Taps a view of the shown screen and returns the screen shown then. */
	static Activity click(int id) {
		Host.screen(frame).findViewById(id).performClick();
		Host.waitFor(() -> true);
		return Host.screen(frame);
	}

	/** The user taps the field (Robolectric's ShadowActivity keeps its own focus) and types. */
	static void type(int id, String text) {
		EditText field = (EditText) Host.screen(frame).findViewById(id);
		field.requestFocus();
		shadowOf(Host.screen(frame)).setCurrentFocus(field);
		field.setText(text);
	}

	static String text(int id) {
		return ((TextView) Host.screen(frame).findViewById(id)).getText().toString();
	}

	static void toast(String text) {
		Host.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static Activity shown(Class<?> screen) {
		Host.waitFor(() -> screen.isInstance(Host.screen(frame)));
		return Host.screen(frame);
	}

	/** Waits for the dialog with this message and taps one of its buttons. */
	static void answer(String message, int button) {
		Host.waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && message.equals(String.valueOf(shadowOf(d).getMessage()));
		});
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		Host.waitFor(() -> true);
	}

	static boolean stored() {
		LoginSQLite db = new LoginSQLite(RuntimeEnvironment.getApplication()).open();
		Cursor c = db.getUsersAll();
		boolean any = c.getCount() > 0;
		c.close();
		db.close();
		return any;
	}

	@Test
	public void loginChecksThenStoresTheUserAndShowsTheAccount() {
		assertTrue(open(false, 3) instanceof LoginActivity);
		click(R.id.butLog);
		assertEquals("手机号和密码不能为空！", ShadowToast.getTextOfLatestToast());
		type(R.id.editUserName, "13800000001");
		type(R.id.editPwd, "654321");
		click(R.id.butLog);
		toast("用户名或密码错误！");
		assertEquals("", text(R.id.editUserName));
		type(R.id.editUserName, "13800000001");
		type(R.id.editPwd, "123456");
		click(R.id.butLog);
		shown(UserInfoActivity.class);
		assertEquals("张先生", text(R.id.txtUserName));
		assertEquals("13800000001", text(R.id.txtUserMobile));
		assertTrue(stored());
	}

	@Test
	public void resetSendsThePasswordOfARegisteredMobile() {
		open(false, 3);
		assertTrue(click(R.id.butResetPwd) instanceof ResetPwdActivity);
		click(R.id.butConfirm);
		assertEquals("手机号不能为空！", ShadowToast.getTextOfLatestToast());
		type(R.id.editMobile, "13900000000");
		click(R.id.butConfirm);
		toast("该手机号尚未注册");
		assertEquals("", text(R.id.editMobile));
		type(R.id.editMobile, "13800000001");
		click(R.id.butConfirm);
		shown(LoginActivity.class);
		toast("密码已通过短信发送到您的手机，请查收");
	}

	@Test
	public void changePasswordNeedsTwoEqualEntries() {
		open(true, 3);
		assertTrue(click(R.id.LinearModify) instanceof UpdatePwdActivity);
		type(R.id.editPassword1, "654321");
		type(R.id.editPassword2, "654320");
		click(R.id.butModify);
		assertEquals("两次密码不一致，请重新输入！", ShadowToast.getTextOfLatestToast());
		type(R.id.editPassword2, "");
		type(R.id.editPassword1, "");
		click(R.id.butModify);
		toast("密码不能为空");
		type(R.id.editPassword1, "654321");
		type(R.id.editPassword2, "654321");
		click(R.id.butModify);
		shown(UserInfoActivity.class);
		toast("密码修改成功");
		assertEquals("654321", Store.find(Store.users, "USERID", "1").get("PASSWORD"));
	}

	@Test
	public void accountShowsFavouritesAndOrderFiguresAndRefreshes() {
		ShopSQLite shops = new ShopSQLite(RuntimeEnvironment.getApplication());
		shops.open();
		shops.addShop(new Shop());
		shops.close();
		for (String s : new String[] { "完成", "完成", "完成", "确认" }) {
			Store.orders.add(OrdersTest.order(String.valueOf(Store.orders.size() + 1), "STATUS", s));
		}
		open(true, 3);
		assertEquals("1 个商户", text(R.id.txtUserNumber));
		Host.waitFor(() -> text(R.id.txtOrderCount).equals("3笔"));
		assertEquals("完成率75.00%", text(R.id.txtEffeciency));
		Store.orders.add(OrdersTest.order("5", "STATUS", "完成"));
		Activity old = Host.screen(frame);
		click(R.id.butRefresh);
		Host.waitFor(() -> Host.screen(frame) != old && text(R.id.txtOrderCount).equals("4笔"));
		assertEquals("完成率80.00%", text(R.id.txtEffeciency));
	}

	@Test
	public void logoutAsksThenForgetsTheUser() {
		open(true, 3);
		click(R.id.butLogout);
		answer("确定要退出登录吗？", DialogInterface.BUTTON_NEGATIVE);
		assertTrue(Host.screen(frame) instanceof UserInfoActivity);
		click(R.id.butLogout);
		answer("确定要退出登录吗？", DialogInterface.BUTTON_POSITIVE);
		assertTrue(Host.screen(frame) instanceof LoginActivity);
		assertFalse(stored());
	}

	@Test
	public void weiboRowBindsThroughTheWebPageAndUnbindsAfterAsking() throws Exception {
		open(true, 3);
		assertFalse(((CheckBox) Host.screen(frame).findViewById(R.id.chkSina)).isChecked());
		click(R.id.linearSina);
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Activity web = Robolectric.buildActivity(WebViewActivity.class, next).setup().get();
		WebView page = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
		// the page the stand-in's authorize step answers with a redirect to the app's address
		HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl()).openConnection();
		c.setInstanceFollowRedirects(false);
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, c.getHeaderField("Location"));
		assertTrue(web.isFinishing());
		click(R.id.butRefresh);
		assertTrue(((CheckBox) Host.screen(frame).findViewById(R.id.chkSina)).isChecked());
		click(R.id.linearSina);
		answer("您当前已绑定新浪微博,是否解除绑定？", DialogInterface.BUTTON_NEGATIVE);
		assertTrue(InfoHelper.getAccessInfo(web) != null);
		click(R.id.linearSina);
		answer("您当前已绑定新浪微博,是否解除绑定？", DialogInterface.BUTTON_POSITIVE);
		assertNull(InfoHelper.getAccessInfo(web));
		assertFalse(((CheckBox) Host.screen(frame).findViewById(R.id.chkSina)).isChecked());
	}

	/** Opens a screen in the More tab's group, as a screen of that tab would. */
	private static void inMoreTab(Class<?> screen, String... extras) {
		BaseGroup group = (BaseGroup) frame.getLocalActivityManager().getCurrentActivity();
		Intent intent = new Intent(group, screen).putExtra("View", "4").putExtra("Count", "0");
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		group.switchActivity("x", intent, 0, 0);
		Host.waitFor(() -> true);
	}

	@Test
	public void screensOpenedInAnotherTabStayInItsGroup() {
		open(true, 4);
		AboutGroup about = (AboutGroup) frame.getLocalActivityManager().getCurrentActivity();
		// a password reset goes back one step, and on success to the login of that tab
		inMoreTab(LoginActivity.class);
		Activity login = Host.screen(frame);
		click(R.id.butResetPwd);
		Host.back(frame);
		assertSame(login, Host.screen(frame));
		click(R.id.butResetPwd);
		type(R.id.editMobile, "13800000001");
		click(R.id.butConfirm);
		Host.waitFor(() -> Host.screen(frame) instanceof LoginActivity && Host.screen(frame) != login);
		// the page reloaded after unbinding Weibo still opens the orders in that tab
		Map<String, String> o = OrdersTest.order("1");
		Store.orders.add(o);
		AccessInfo bound = new AccessInfo();
		bound.setAccessToken("t");
		AccessInfoHelper binding = new AccessInfoHelper(login).open();
		binding.create(bound);
		binding.close();
		inMoreTab(UserInfoActivity.class);
		click(R.id.linearSina);
		answer("您当前已绑定新浪微博,是否解除绑定？", DialogInterface.BUTTON_POSITIVE);
		assertSame(about, click(R.id.lymyOrders).getParent());
		// a cancel returns to the order list of that tab
		inMoreTab(OrdersDetailActivity.class, "ORDERID", "1");
		click(R.id.butUnsubscribe);
		answer("确定取消订单！", DialogInterface.BUTTON_POSITIVE);
		shown(MyOrdersActivity.class);
		assertEquals("取消", o.get("STATUS"));
	}
}
