/*
 * Drives the account tab of the launched frame as a user would, through Host's click, type, tap
 * and wait helpers, and checks screens, toasts, dialogs and the data in Store. Each test starts
 * from Host.setUp and a reset Store. It may store user 1 in LoginSQLite before launch, then walks
 * through screens that replace one another inside the frame's tab groups. The frame field is set
 * by open and read by every screen helper, so open must run before them. Orders are plain maps
 * added to Store.orders, and a test keeps a reference to one so it can read or change it after the
 * screens have acted.
 */
package com.prilalor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import com.alipay.android.app.stub.SecurePayApp;
import com.prilalor.Host;
import com.prilalor.comm.InfoHelper;
import com.prilalor.db.AccessInfoHelper;
import com.prilalor.db.LoginSQLite;
import com.prilalor.entity.AccessInfo;
import com.prilalor.entity.Users;
import com.prilalor.stub.Store;
import com.prilalor.util.BaseGroup;
import java.time.Duration;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The My orders tab: login, passwords, account, Weibo binding, orders, review, pay, favourites, history. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * The launched top-level frame; Host.screen(frame) gives the screen currently shown in it.
	 */
	private ActivityGroup frame;

	@Before
	public void start() {
		Host.setUp();
		Store.reset();
	}

	@After
	public void end() {
		Store.reset();
		Host.payOff();
	}

	/** Launches the frame on a tab; with user, user 1 is stored first, as a login does. */
	private Activity open(boolean user, int tab) {
		// The user must be in LoginSQLite before launch. Tab 3 without a user opens LoginActivity,
		// as the first test shows; with one it opens the account page.
		if (user) {
			Users u = new Users();
			u.setUserId("1");
			u.setUserName("张先生");
			u.setMobile("13800000001");
			LoginSQLite db = new LoginSQLite(RuntimeEnvironment.getApplication()).open();
			db.addUsers(u);
			db.close();
		}
		frame = Host.launch();
		return Host.tab(frame, tab);
	}

	/** The user taps the field and types. */
	private void type(int id, String text) {
		// Host.focus returns the field it focused on the current screen, so the text lands where a
		// tap would put it.
		Host.focus(Host.screen(frame), id).setText(text);
	}

	private String text(int... ids) {
		String s = "";
		for (int id : ids) {
			s += " " + Host.text(Host.screen(frame), id);
		}
		// Each id adds a leading space, which substring(1) drops; e.g. fields reading 张先生 and
		// 13800000001 give "张先生 13800000001". At least one id is needed, since substring(1) of an
		// empty string throws.
		return s.substring(1);
	}

	/** 1 per visible view, 0 per hidden one */
	private String seen(int... ids) {
		String s = "";
		for (int id : ids) {
			// Reads only each view's own visibility flag, not its parents'; e.g. seen(txtNoInfo,
			// lvMyOrderList) is "10" when the empty text shows and the list is hidden.
			s += Host.screen(frame).findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		return s;
	}

	private Activity shown(Class<?> screen) {
		// Polls through Host.waitFor until the shown screen is of that class, then returns it.
		Host.waitFor(() -> screen.isInstance(Host.screen(frame)));
		return Host.screen(frame);
	}

	/** Waits for a dialog (with this message, if given) and taps yes or no. */
	private void answer(String message, boolean yes) {
		// A null message accepts any dialog. Host.click with id 0 follows, the same call inMoreTab
		// makes after a switch.
		Host.dialog(message).getButton(yes ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
		Host.click(frame, 0);
	}

	private boolean stored() {
		LoginSQLite db = new LoginSQLite(RuntimeEnvironment.getApplication()).open();
		Cursor c = db.getUsersAll();
		// True when any user row is stored; the login test expects one after logging in, and the
		// logout test expects none after confirming.
		boolean any = c.getCount() > 0;
		c.close();
		db.close();
		return any;
	}

	private boolean bound() {
		// Reads the bind checkbox of the current screen; the Weibo test presses refresh before
		// reading it.
		return ((CheckBox) Host.screen(frame).findViewById(R.id.chkSina)).isChecked();
	}

	/** An order of user 1 made today as InsertOrders keeps it (keys left out answer ""), with keys changed. */
	private static Map<String, String> order(String id, String... kv) {
		Map<String, String> o = new HashMap<>();
		String[] d = { "ORDERID", id, "SHOPID", "1", "SHOPNAME", "东门粤式茶楼", "SERVICEID", "201", "SERVICENAME", "早茶雅座", "CONSUME",
				"2013-05-20 10:00", "PERSONS", "2", "NUM", "1", "STATUS", "新单", "PAY", "0", "USERID", "1" };
		// d holds 11 key-value pairs and kv continues it: index i walks d first, then kv from i -
		// d.length, and because later puts replace earlier ones, a kv key overrides its default.
		// E.g. order("2", "PAY", "未付款") reaches i = 22, reads kv[0] and kv[1] and sets PAY. An odd
		// kv length throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < d.length + kv.length; i += 2) {
			o.put(i < d.length ? d[i] : kv[i - d.length], i < d.length ? d[i + 1] : kv[i - d.length + 1]);
		}
		// The same map object goes into Store and back to the caller, so a test's later reads and
		// puts see and change the order Store serves.
		Store.orders.add(o);
		return o;
	}

	private int orders() {
		// Unwraps the header/footer adapter so only order rows are counted, not the footer used
		// for paging.
		return ((HeaderViewListAdapter) Host.list(frame, R.id.lvMyOrderList).getAdapter()).getWrappedAdapter().getCount();
	}

	/** Row i of a list as the user sees it: these texts joined by "|". */
	private static String row(ListView lv, int i, int... ids) {
		View v = Host.row(lv, i);
		String s = "";
		for (int id : ids) {
			s += "|" + Host.text(v, id);
		}
		// Same join as text but with "|"; e.g. order(0) for a default order reads "2013-05-20
		// 10:00|东门粤式茶楼|早茶雅座 (2人) |新单".
		return s.substring(1);
	}

	private String order(int i) {
		return row(Host.list(frame, R.id.lvMyOrderList), i, R.id.txtOrderTime, R.id.txtOrderShop, R.id.txtOrderSchedule, R.id.txtOrderStuts);
	}

	/** From the account page (or the list): my orders, then the order in row i. */
	private Activity detail(int i) {
		// Clicks lymyOrders only when the list is not already shown, as it is after a back from a
		// detail.
		if (!(Host.screen(frame) instanceof MyOrdersActivity)) {
			Host.click(frame, R.id.lymyOrders);
		}
		Host.tap(Host.list(frame, R.id.lvMyOrderList), i);
		return shown(OrdersDetailActivity.class);
	}

	@Test
	public void loginAndResetCheckTheirFieldsThenTheUserIsStored() {
		// Without a stored user, tab 3 opens the login form.
		assertTrue(open(false, 3) instanceof LoginActivity);
		Host.click(frame, R.id.butLog);
		assertEquals("手机号和密码不能为空！", ShadowToast.getTextOfLatestToast());
		assertTrue(Host.click(frame, R.id.butResetPwd) instanceof ResetPwdActivity);
		Host.click(frame, R.id.butConfirm);
		assertEquals("手机号不能为空！", ShadowToast.getTextOfLatestToast());
		type(R.id.editMobile, "13900000000");
		Host.click(frame, R.id.butConfirm);
		// An unregistered number is refused and the field is cleared.
		Host.toast("该手机号尚未注册");
		assertEquals("", text(R.id.editMobile));
		type(R.id.editMobile, "13800000001");
		Host.click(frame, R.id.butConfirm);
		shown(LoginActivity.class);
		Host.toast("密码已通过短信发送到您的手机，请查收");
		type(R.id.editUserName, "13800000001");
		// A wrong password: user 1's password is 123456, as the login below succeeds with it.
		type(R.id.editPwd, "654321");
		Host.click(frame, R.id.butLog);
		Host.toast("用户名或密码错误！");
		assertEquals("", text(R.id.editUserName));
		type(R.id.editUserName, "13800000001");
		type(R.id.editPwd, "123456");
		Host.click(frame, R.id.butLog);
		shown(UserInfoActivity.class);
		assertEquals("张先生 13800000001", text(R.id.txtUserName, R.id.txtUserMobile));
		// stored() reads LoginSQLite, so the login wrote user 1 there.
		assertTrue(stored());
	}

	@Test
	public void changePasswordNeedsTwoEqualEntries() {
		open(true, 3);
		Host.click(frame, R.id.LinearModify);
		type(R.id.editPassword1, "654321");
		// Only the first field is filled, so the two entries differ.
		Host.click(frame, R.id.butModify);
		assertEquals("两次密码不一致，请重新输入！", ShadowToast.getTextOfLatestToast());
		type(R.id.editPassword2, "654321");
		Host.click(frame, R.id.butModify);
		shown(UserInfoActivity.class);
		Host.toast("密码修改成功");
		// The service wrote the new password into Store's row for user 1.
		assertEquals("654321", Store.find(Store.users, "USERID", "1").get("PASSWORD"));
	}

	@Test
	public void accountShowsItsFiguresRefreshesAndLogsOutAfterAsking() {
		for (String s : new String[] { "完成", "完成", "完成", "确认" }) {
			// IDs take the growing list size, so each one differs: three done orders and one
			// confirmed.
			order(s + Store.orders.size(), "STATUS", s);
		}
		open(true, 3);
		// Three of four orders are done, so the count is 3笔 and the rate 75.00%; nothing is
		// collected yet, hence 0 个商户.
		Host.waitFor(() -> text(R.id.txtOrderCount, R.id.txtEffeciency, R.id.txtUserNumber).equals("3笔 完成率75.00% 0 个商户"));
		order("5", "STATUS", "完成");
		Activity old = Host.screen(frame);
		Host.click(frame, R.id.butRefresh);
		// Refresh rebuilds the screen, so the wait needs a new instance; one more done order gives
		// 4 of 5, which is 80.00%.
		Host.waitFor(() -> Host.screen(frame) != old && text(R.id.txtOrderCount, R.id.txtEffeciency).equals("4笔 完成率80.00%"));
		Host.click(frame, R.id.butLogout);
		// Declining keeps the user stored; the confirm below removes the user and shows the login
		// form.
		answer("确定要退出登录吗？", false);
		assertTrue(stored());
		Host.click(frame, R.id.butLogout);
		answer(null, true);
		assertTrue(Host.screen(frame) instanceof LoginActivity && !stored());
	}

	@Test
	public void weiboRowBindsThroughTheWebPageAndUnbindsAfterAsking() throws Exception {
		assertTrue(!((CheckBox) open(true, 3).findViewById(R.id.chkSina)).isChecked());
		Host.click(frame, R.id.linearSina);
		// Host.authorize runs the authorization for the started binding intent, and the web screen
		// then finishes.
		Activity web = Host.authorize(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertTrue(web.isFinishing());
		// The checkbox is read only after this refresh.
		Host.click(frame, R.id.butRefresh);
		assertTrue(bound());
		Host.click(frame, R.id.linearSina);
		answer("您当前已绑定新浪微博,是否解除绑定？", false);
		// Declining keeps the stored token; confirming removes it and unchecks the box.
		assertTrue(InfoHelper.getAccessInfo(web) != null);
		Host.click(frame, R.id.linearSina);
		answer(null, true);
		assertNull(InfoHelper.getAccessInfo(web));
		assertTrue(!bound());
	}

	/** Opens a screen in the shown tab's group with View "4", as a screen of the More tab would. */
	private void inMoreTab(Class<?> screen, String... extra) {
		// The frame's current activity is the shown tab's group, and the new screen joins it under
		// id "x". Only one extra pair is used: extra[0] as key and extra[1] as value.
		BaseGroup group = (BaseGroup) frame.getLocalActivityManager().getCurrentActivity();
		Intent intent = new Intent(group, screen).putExtra("View", "4").putExtra("Count", "0");
		group.switchActivity("x", extra.length > 0 ? intent.putExtra(extra[0], extra[1]) : intent, 0, 0);
		Host.click(frame, 0);
	}

	@Test
	public void screensOpenedInAnotherTabStayInItsGroup() {
		// A stored token makes the account page show Weibo as bound, so the tap on linearSina
		// below asks to unbind.
		Map<String, String> o = order("1");
		AccessInfo token = new AccessInfo();
		token.setAccessToken("t");
		AccessInfoHelper db = new AccessInfoHelper(RuntimeEnvironment.getApplication()).open();
		db.create(token);
		db.close();
		open(true, 4);
		// the page reloaded after unbinding Weibo still opens the orders in this tab
		inMoreTab(UserInfoActivity.class);
		Host.click(frame, R.id.linearSina);
		answer(null, true);
		// The orders screen opened from the reloaded page has the current tab group as its parent.
		assertSame(frame.getLocalActivityManager().getCurrentActivity(), Host.click(frame, R.id.lymyOrders).getParent());
		// a cancel returns to the order list
		inMoreTab(OrdersDetailActivity.class, "ORDERID", "1");
		Host.click(frame, R.id.butUnsubscribe);
		answer(null, true);
		shown(MyOrdersActivity.class);
		// The service changed the very map held here.
		assertEquals("取消", o.get("STATUS"));
		// a reset goes back one step, and on success to a login of this tab, a root
		inMoreTab(LoginActivity.class);
		Activity login = Host.screen(frame);
		Host.click(frame, R.id.butResetPwd);
		Host.back(frame);
		// Back from the reset form returns to the same login instance.
		assertSame(login, Host.screen(frame));
		Host.click(frame, R.id.butResetPwd);
		type(R.id.editMobile, "13800000001");
		Host.click(frame, R.id.butConfirm);
		Host.waitFor(() -> Host.screen(frame) instanceof LoginActivity && Host.screen(frame) != login);
		Host.back(frame);
		// Back from this new root login closes the frame itself.
		assertTrue(frame.isFinishing());
	}

	@Test
	public void ordersOfThisMonthPageAndThreeMonthsAddOlderOnes() {
		// Created a month ago and with no consume time, so it is outside this month and shows 无 in
		// the three-month list.
		order("0", "CREATETIME", LocalDate.now().minusMonths(1) + " 09:00:00", "CONSUME", "", "STATUS", "确认");
		for (int i = 1; i <= 26; i++) {
			order(String.valueOf(i));
		}
		open(true, 3);
		MyOrdersActivity screen = (MyOrdersActivity) Host.click(frame, R.id.lymyOrders);
		// 26 orders are current, and the first page holds 25.
		Host.waitFor(() -> orders() == 25);
		assertEquals("2013-05-20 10:00|东门粤式茶楼|早茶雅座 (2人) |新单", order(0));
		// the user scrolls to the footer and stops there
		ListView lv = Host.list(frame, R.id.lvMyOrderList);
		// First visible 1, 25 visible, 26 items in all (25 rows and the footer), so the footer is
		// on screen when the list goes idle.
		screen.onScroll(lv, 1, 25, 26);
		screen.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// Advances the main looper by two seconds so the next page can arrive.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(26, orders());
		// Now 26 rows plus the footer, 27 in all; with every order loaded the footer is removed.
		screen.onScroll(lv, 2, 25, 27);
		assertEquals(0, lv.getFooterViewsCount());
		Host.click(frame, R.id.butOrder3Month);
		// The three-month range adds the older order at row 0.
		Host.waitFor(() -> order(0).equals("无|东门粤式茶楼|早茶雅座 (2人) |确认"));
		// With no orders, the month list shows the no-info text and hides the list.
		Store.orders.clear();
		Host.click(frame, R.id.butOrderMonth);
		Host.waitFor(() -> seen(R.id.txtNoInfo, R.id.lvMyOrderList).equals("10"));
	}

	@Test
	public void detailShowsTheOrderAndHidesWhatItLacks() {
		// Order 1 is confirmed and has demands and a record; order 2 is an unpaid service 102 with
		// no consume time; order 3 has service 999.
		order("1", "STATUS", "确认", "DEMANDS", "靠窗", "RECORD", "商家已确认");
		order("2", "SERVICEID", "102", "PAY", "未付款", "CONSUME", "", "MESSAGE", "欢迎光临");
		order("3", "SERVICEID", "999");
		open(true, 3);
		detail(0);
		assertEquals("东门粤式茶楼 2013-05-20 10:00 早茶雅座(2人) 确认 靠窗 商家已确认",
				text(R.id.txtSHOPNAME, R.id.txtCREATETIME, R.id.txtSERVICENAME, R.id.txtSTATUS, R.id.txtDEMANDS, R.id.txtRECORD));
		// The digits follow the ids in order: link, message and pay tab hidden; review, cancel,
		// order again and tab4 shown.
		assertEquals("0001111", seen(R.id.linear1, R.id.txtMESSAGE, R.id.tabPay, R.id.butDuanping, R.id.butUnsubscribe, R.id.butAlso, R.id.tab4));
		Host.back(frame);
		// an unpaid special whose offer allows no cancel
		detail(1);
		assertEquals("未付款(点击去付款) 欢迎光临", text(R.id.txtPay, R.id.txtMESSAGE));
		// The unpaid order hides the time row, tab4, cancel and review, but keeps order again.
		assertEquals("00001", seen(R.id.tabTime, R.id.tab4, R.id.butUnsubscribe, R.id.butDuanping, R.id.butAlso));
		Host.back(frame);
		detail(2);
		// Service 999 gives the offline toast and no order-again button.
		assertEquals("此产品已下线！", ShadowToast.getTextOfLatestToast());
		assertEquals("0", seen(R.id.butAlso));
	}

	@Test
	public void cancelAsksFirstAndIsRefusedOnceTheOrderIsClosed() {
		// An order with STATUS 过期 is refused by the service.
		Map<String, String> o = order("1", "STATUS", "过期");
		open(true, 3);
		detail(0);
		Host.click(frame, R.id.butUnsubscribe);
		answer("确定取消订单！", false);
		Host.click(frame, R.id.butUnsubscribe);
		answer(null, true);
		Host.toast("该订单已不能取消");
		// Changing the held map changes what the service sees, so the next cancel succeeds.
		o.put("STATUS", "新单");
		Host.click(frame, R.id.butUnsubscribe);
		answer(null, true);
		shown(MyOrdersActivity.class);
		Host.toast("订单已取消");
		Host.waitFor(() -> orders() == 1 && order(0).endsWith("|取消"));
	}

	@Test
	public void reviewNeedsARatingAndCompletesTheOrder() {
		Map<String, String> o = order("1", "STATUS", "确认");
		open(true, 3);
		detail(0);
		Host.click(frame, R.id.butDuanping);
		Host.click(frame, R.id.butDpSubmit);
		// Submitting without a rating is refused.
		Host.toast("请选择好评、中评或差评");
		Host.click(frame, R.id.radNice);
		assertEquals("好评", ShadowToast.getTextOfLatestToast());
		type(R.id.editDpContext, "点心很好");
		Host.click(frame, R.id.butDpSubmit);
		shown(MyOrdersActivity.class);
		Host.toast("点评成功，谢谢您的评价");
		// Success writes the status, rating and text into the order map.
		assertEquals("完成 好评 点心很好", o.get("STATUS") + " " + o.get("VALUED") + " " + o.get("COMMENTS"));
	}

	@Test
	public void orderAgainOpensTheFormOfTheServiceOrOffer() {
		order("1");
		order("2", "SERVICEID", "101", "SERVICENAME", "双人早茶套餐", "PAY", "未付款");
		open(true, 3);
		detail(0);
		Host.click(frame, R.id.butAlso);
		// Service 201 opens the shop's order form.
		shown(ShopOrderSetActivity.class);
		assertEquals("早茶雅座 早茶时段雅座，请提前一天预订", text(R.id.butShopList, R.id.txtCAPTION));
		// Two backs leave the form and then the detail.
		Host.back(frame);
		Host.back(frame);
		detail(1);
		Host.click(frame, R.id.butAlso);
		shown(TOrderSetActivity.class);
		// Service 101 opens the offer form with its price and a Category extra.
		assertEquals("双人早茶套餐 ￥39 预约特卖", text(R.id.txtServiceName, R.id.txtPrice) + " " + Host.screen(frame).getIntent().getStringExtra("Category"));
	}

	@Test
	public void unpaidSpecialIsPaidThroughThePayApp() throws Exception {
		order("1", "SERVICEID", "101", "PAY", "未付款", "NUM", "2");
		open(true, 3);
		detail(0);
		Host.click(frame, R.id.tabPay);
		// Without pay keys, the pay step reports the missing partner or seller.
		answer("缺少partner或者seller，请在src/com/alipay/android/appDemo4/PartnerConfig.java中增加。", true);
		// With keys set, the pay app answers 6001 until setPaid(true), then 9000.
		Host.payKeys();
		Host.click(frame, R.id.tabPay);
		answer("支付失败。交易状态码:6001", true);
		SecurePayApp.setPaid(true);
		Host.click(frame, R.id.tabPay);
		answer("支付成功。交易状态码：9000", true);
	}

	@Test
	public void favouritesAndHistoryListTheShopsVisited() {
		open(true, 0);
		// Home tile 0 opens the shop list.
		Host.tile(frame, 0);
		ListView shops = Host.list(frame, R.id.lvShopList);
		Host.waitFor(() -> shops.getAdapter().getCount() > 1);
		String first = row(shops, 0, R.id.txtShopName);
		for (int i = 0; i < 2; i++) {
			Host.tap(shops, i);
			shown(ShopDetailActivity.class);
			// Only the first shop is collected; the second is only viewed, with id 0.
			Host.click(frame, i == 0 ? R.id.butSCollect : 0);
			Host.back(frame);
		}
		Host.tab(frame, 3);
		// One collected shop.
		assertEquals("1 个商户", text(R.id.txtUserNumber));
		Host.click(frame, R.id.linearCollection);
		assertEquals(first, row(Host.list(frame, R.id.lvCollectionList), 0, R.id.txtShopName));
		Host.back(frame);
		Host.click(frame, R.id.RelativeHistory);
		ListView history = Host.list(frame, R.id.lvHistory);
		assertEquals(2, history.getAdapter().getCount());
		// Both visits are in the history, with the first one at row 1.
		assertEquals(first, row(history, 1, R.id.txtShopName));
		Host.click(frame, R.id.butOperate);
		answer("确定要清除历史记录吗？", true);
		shown(UserInfoActivity.class);
		Host.click(frame, R.id.RelativeHistory);
		// After clearing, the history page shows its message and hides the list.
		assertEquals("10", seen(R.id.txtHistoryMsg, R.id.lvHistory));
	}
	@Test
	public void payAmountHasTwoDecimalsAndAnOfferGoneOfflineIsNotPaid() throws Exception {
		// Unit price 19.9 and NUM 3 give 19.9 × 3 = 59.7, which is sent with two decimals as
		// 59.70.
		Store.find(Store.specials, "SERVICEID", "101").put("UNITPRICE", "19.9");
		order("1", "SERVICEID", "101", "PAY", "未付款", "NUM", "3");
		order("2", "SERVICEID", "999", "PAY", "未付款");
		open(true, 3);
		Host.payKeys();
		detail(0);
		Host.click(frame, R.id.tabPay);
		answer("支付失败。交易状态码:6001", true);
		// The order string is logged under the tag orderInfo:, where the amount is read back.
		assertTrue(ShadowLog.getLogsForTag("orderInfo:").get(0).msg.contains("&total_fee=\"59.70\""));
		Host.back(frame);
		detail(1);
		// Service 999 has no special, so the pay step stops at a toast.
		Host.click(frame, R.id.tabPay);
		assertEquals("无法调用安全支付服务，请稍后再试。", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aServiceThatDoesNotAnswerLeavesEachScreenOnItsFailurePath() throws Exception {
		String refused = "java.net.ConnectException: Connection refused";
		order("1", "STATUS", "确认");
		open(true, 3);
		detail(0);
		Host.click(frame, R.id.butDuanping);
		Host.click(frame, R.id.radNice);
		// From here on, connections are refused, and each request below shows the exception's
		// text.
		Host.offline();
		Host.click(frame, R.id.butDpSubmit);
		Host.toast(refused);
		Host.back(frame);
		// Drops the toast already shown, so the next refusal has to raise a new one.
		ShadowToast.reset();
		Host.click(frame, R.id.butUnsubscribe);
		answer(null, true);
		Host.toast(refused);
		Host.back(frame);
		detail(0);
		Host.back(frame);
		Host.click(frame, R.id.butOrderMonth);
		// A failed month load shows the same as an empty list.
		Host.waitFor(() -> seen(R.id.txtNoInfo, R.id.lvMyOrderList).equals("10"));
		Host.back(frame);
		ShadowToast.reset();
		Host.click(frame, R.id.LinearModify);
		type(R.id.editPassword1, "654321");
		type(R.id.editPassword2, "654321");
		Host.click(frame, R.id.butModify);
		Host.toast(refused);
	}
}
