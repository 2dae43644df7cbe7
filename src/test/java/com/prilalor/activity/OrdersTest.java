package com.prilalor.activity;

import static com.prilalor.activity.AccountTest.answer;
import static com.prilalor.activity.AccountTest.click;
import static com.prilalor.activity.AccountTest.frame;
import static com.prilalor.activity.AccountTest.open;
import static com.prilalor.activity.AccountTest.shown;
import static com.prilalor.activity.AccountTest.tab;
import static com.prilalor.activity.AccountTest.text;
import static com.prilalor.activity.AccountTest.toast;
import static com.prilalor.activity.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import com.alipay.android.app.stub.SecurePayApp;
import com.prilalor.Host;
import com.prilalor.pay.Alipay;
import com.prilalor.stub.Store;
import java.security.KeyPairGenerator;
import java.time.Duration;
import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** My orders: the list, the detail, cancel, review, order again, pay; favourites and history. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
	@Before
	public void start() {
		Host.setUp();
		Store.reset();
	}

	@After
	public void end() {
		Store.reset();
		SecurePayApp.setPaid(false);
		Alipay.PARTNER = Alipay.SELLER = Alipay.RSA_PRIVATE = "";
	}

	/** An order of user 1 made today, as InsertOrders keeps it, with the given keys changed. */
	static Map<String, String> order(String id, String... kv) {
		Map<String, String> o = new LinkedHashMap<>();
		String[] d = { "ORDERID", id, "SHOPID", "1", "SHOPNAME", "东门粤式茶楼", "SERVICEID", "201", "SERVICENAME", "早茶雅座", "CONSUME",
				"2013-05-20 10:00", "PERSONS", "2", "NUM", "1", "STATUS", "新单", "DEMANDS", "", "MESSAGE", "", "RECORD", "", "PAY", "0",
				"PAID", "0", "PAID1", "", "REPLY", "", "MESSAGESHOP", "", "COSTPRICE", "0", "USERID", "1", "LIUWEIINFO", "", "MOBILE",
				"13800000001", "CREATETIME", LocalDate.now() + " 09:00:00" };
		for (int i = 0; i < d.length; i += 2) {
			o.put(d[i], d[i + 1]);
		}
		for (int i = 0; i < kv.length; i += 2) {
			o.put(kv[i], kv[i + 1]);
		}
		return o;
	}

	private static ListView list() {
		ListView lv = (ListView) Host.screen(frame).findViewById(R.id.lvMyOrderList);
		Host.waitFor(() -> lv.getAdapter() != null);
		return lv;
	}

	/** The order rows the list holds (without its footer). */
	private static int rows() {
		return ((HeaderViewListAdapter) list().getAdapter()).getWrappedAdapter().getCount();
	}

	/** The texts of a row of the order list: time, shop, service, status. */
	private static String row(int i) {
		View v = list().getAdapter().getView(i, null, list());
		String s = "";
		for (int id : new int[] { R.id.txtOrderTime, R.id.txtOrderShop, R.id.txtOrderSchedule, R.id.txtOrderStuts }) {
			s += ((TextView) v.findViewById(id)).getText() + "|";
		}
		return s;
	}

	/** From the account page: my orders, then the row of that order. */
	private static Activity detail(int i) {
		if (!(Host.screen(frame) instanceof MyOrdersActivity)) {
			click(R.id.lymyOrders);
		}
		ListView lv = list();
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
		return shown(OrdersDetailActivity.class);
	}

	private static String name(ListView lv, int i) {
		return ((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.txtShopName)).getText().toString();
	}

	private static int shows(int id) {
		return Host.screen(frame).findViewById(id).getVisibility();
	}

	@Test
	public void listShowsThisMonthOrThreeMonthsOrNoOrders() {
		Store.orders.add(order("1"));
		Store.orders.add(order("2", "CREATETIME", LocalDate.now().minusMonths(1) + " 09:00:00", "CONSUME", "", "STATUS", "确认"));
		Store.orders.add(order("3", "CREATETIME", LocalDate.now().minusMonths(5) + " 09:00:00"));
		Store.orders.add(order("4", "USERID", "2"));
		open(true, 3);
		click(R.id.lymyOrders);
		Host.waitFor(() -> rows() == 1);
		assertEquals("2013-05-20 10:00|东门粤式茶楼|早茶雅座 (2人) |新单|", row(0));
		click(R.id.butOrder3Month);
		Host.waitFor(() -> rows() == 2);
		assertEquals("无|东门粤式茶楼|早茶雅座 (2人) |确认|", row(1));
		Store.orders.clear();
		click(R.id.butOrderMonth);
		Host.waitFor(() -> shows(R.id.txtNoInfo) == View.VISIBLE);
		assertEquals(View.GONE, shows(R.id.lvMyOrderList));
	}

	@Test
	public void listLoadsTheNextPageAtItsEnd() {
		for (int i = 1; i <= 30; i++) {
			Store.orders.add(order(String.valueOf(i)));
		}
		open(true, 3);
		MyOrdersActivity screen = (MyOrdersActivity) click(R.id.lymyOrders);
		ListView lv = list();
		assertEquals(25, rows());
		assertEquals(1, lv.getFooterViewsCount());
		// the user scrolls to the footer and stops there
		screen.onScroll(lv, 1, 25, 26);
		screen.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(30, rows());
		screen.onScroll(lv, 6, 25, 31);
		assertEquals(0, lv.getFooterViewsCount());
	}

	@Test
	public void detailShowsTheOrderAndHidesWhatItLacks() {
		Store.orders.add(order("1", "STATUS", "确认", "DEMANDS", "靠窗", "RECORD", "商家已确认"));
		Store.orders.add(order("2", "SERVICEID", "102", "SERVICENAME", "四人晚市套餐", "PAY", "未付款", "CONSUME", "", "MESSAGE", "欢迎光临"));
		Store.orders.add(order("3", "SERVICEID", "999"));
		open(true, 3);
		detail(0);
		assertEquals("东门粤式茶楼|2013-05-20 10:00|早茶雅座(2人)|确认|靠窗|商家已确认", text(R.id.txtSHOPNAME) + "|" + text(R.id.txtCREATETIME) + "|"
				+ text(R.id.txtSERVICENAME) + "|" + text(R.id.txtSTATUS) + "|" + text(R.id.txtDEMANDS) + "|" + text(R.id.txtRECORD));
		assertEquals(View.GONE, shows(R.id.linear1));
		assertEquals(View.GONE, shows(R.id.tabPay));
		assertEquals(View.VISIBLE, shows(R.id.butDuanping));
		Host.back(frame);
		// an unpaid special whose offer allows no cancel
		detail(1);
		assertEquals("未付款(点击去付款)|欢迎光临", text(R.id.txtPay) + "|" + text(R.id.txtMESSAGE));
		assertEquals(View.GONE, shows(R.id.tabTime));
		assertEquals(View.GONE, shows(R.id.tab4));
		assertEquals(View.GONE, shows(R.id.butUnsubscribe));
		assertEquals(View.GONE, shows(R.id.butDuanping));
		assertEquals(View.VISIBLE, shows(R.id.butAlso));
		Host.back(frame);
		detail(2);
		assertEquals("此产品已下线！", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, shows(R.id.butAlso));
	}

	@Test
	public void cancelAsksFirstAndIsRefusedOnceTheOrderIsClosed() {
		Map<String, String> o = order("1");
		Store.orders.add(o);
		open(true, 3);
		detail(0);
		click(R.id.butUnsubscribe);
		answer("确定取消订单！", DialogInterface.BUTTON_NEGATIVE);
		o.put("STATUS", "过期");
		click(R.id.butUnsubscribe);
		answer("确定取消订单！", DialogInterface.BUTTON_POSITIVE);
		toast("该订单已不能取消");
		assertTrue(Host.screen(frame) instanceof OrdersDetailActivity);
		o.put("STATUS", "新单");
		click(R.id.butUnsubscribe);
		answer("确定取消订单！", DialogInterface.BUTTON_POSITIVE);
		shown(MyOrdersActivity.class);
		toast("订单已取消");
		Host.waitFor(() -> rows() == 1);
		assertEquals("2013-05-20 10:00|东门粤式茶楼|早茶雅座 (2人) |取消|", row(0));
	}

	@Test
	public void reviewNeedsARatingAndCompletesTheOrder() {
		Map<String, String> o = order("1", "STATUS", "确认");
		Store.orders.add(o);
		open(true, 3);
		detail(0);
		click(R.id.butDuanping);
		click(R.id.butDpSubmit);
		toast("请选择好评、中评或差评");
		click(R.id.radNice);
		assertEquals("好评", ShadowToast.getTextOfLatestToast());
		type(R.id.editDpContext, "点心很好");
		click(R.id.butDpSubmit);
		shown(MyOrdersActivity.class);
		toast("点评成功，谢谢您的评价");
		assertEquals("完成|好评|点心很好", o.get("STATUS") + "|" + o.get("VALUED") + "|" + o.get("COMMENTS"));
	}

	@Test
	public void orderAgainOpensTheFormOfTheServiceOrOffer() {
		Store.orders.add(order("1"));
		Store.orders.add(order("2", "SERVICEID", "101", "SERVICENAME", "双人早茶套餐", "PAY", "未付款"));
		open(true, 3);
		detail(0);
		click(R.id.butAlso);
		shown(ShopOrderSetActivity.class);
		assertEquals("早茶雅座|早茶时段雅座，请提前一天预订", text(R.id.butShopList) + "|" + text(R.id.txtCAPTION));
		Host.back(frame);
		Host.back(frame);
		detail(1);
		click(R.id.butAlso);
		shown(TOrderSetActivity.class);
		assertEquals("双人早茶套餐|￥39", text(R.id.txtServiceName) + "|" + text(R.id.txtPrice));
		assertEquals("预约特卖", Host.screen(frame).getIntent().getStringExtra("Category"));
	}

	@Test
	public void unpaidSpecialIsPaidThroughThePayApp() throws Exception {
		Store.orders.add(order("1", "SERVICEID", "101", "SERVICENAME", "双人早茶套餐", "PAY", "未付款", "NUM", "2"));
		open(true, 3);
		detail(0);
		click(R.id.tabPay);
		answer("缺少partner或者seller，请在src/com/alipay/android/appDemo4/PartnerConfig.java中增加。", DialogInterface.BUTTON_POSITIVE);
		// the test's own settings
		Alipay.PARTNER = "2088000000000001";
		Alipay.SELLER = "pay@shop.example";
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(1024);
		Alipay.RSA_PRIVATE = Base64.encodeToString(g.generateKeyPair().getPrivate().getEncoded(), Base64.DEFAULT);
		click(R.id.tabPay);
		answer("支付失败。交易状态码:6001", DialogInterface.BUTTON_POSITIVE);
		SecurePayApp.setPaid(true);
		click(R.id.tabPay);
		answer("支付成功。交易状态码：9000", DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void favouritesAndHistoryListTheShopsVisited() {
		Activity home = open(true, 0);
		GridView tiles = (GridView) home.findViewById(R.id.gridHome);
		tiles.performItemClick(tiles.getChildAt(0), 0, 0);
		ListView shops = (ListView) Host.screen(frame).findViewById(R.id.lvShopList);
		Host.waitFor(() -> shops.getAdapter() != null && shops.getAdapter().getCount() > 1);
		for (int i = 0; i < 2; i++) {
			shops.performItemClick(shops.getAdapter().getView(i, null, shops), i, i);
			shown(ShopDetailActivity.class);
			if (i == 0) {
				click(R.id.butSCollect);
			}
			Host.back(frame);
		}
		tab(3);
		assertEquals("1 个商户", text(R.id.txtUserNumber));
		ListView rows = (ListView) click(R.id.linearCollection).findViewById(R.id.lvCollectionList);
		assertEquals(1, rows.getAdapter().getCount());
		String first = name(rows, 0);
		Host.back(frame);
		rows = (ListView) click(R.id.RelativeHistory).findViewById(R.id.lvHistory);
		assertEquals(2, rows.getAdapter().getCount());
		assertEquals(first, name(rows, 1));
		rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
		shown(ShopDetailActivity.class);
		Host.back(frame);
		click(R.id.butOperate);
		answer("确定要清除历史记录吗？", DialogInterface.BUTTON_POSITIVE);
		shown(UserInfoActivity.class);
		click(R.id.RelativeHistory);
		assertEquals(View.VISIBLE, shows(R.id.txtHistoryMsg));
	}
}
