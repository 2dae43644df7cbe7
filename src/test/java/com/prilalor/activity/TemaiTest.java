/*
 * Drives the Specials tab through the app's own screens: each test launches the frame through
 * Host, switches to tab index 2 and waits for the list's loading dialog to close. It then taps
 * rows and dialog items and checks screens, toasts, started intents and the orders recorded in
 * Store. The helpers chain: specials opens the list, detail picks an offer on it, and form presses
 * buy on that detail. Each later helper therefore relies on the earlier screen being current in
 * the frame. Store is reset around every test, so added offers and orders never reach the next
 * one.
 */
package com.prilalor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import com.alipay.android.app.stub.SecurePayApp;
import com.prilalor.Host;
import com.prilalor.db.LoginSQLite;
import com.prilalor.entity.Users;
import com.prilalor.stub.Store;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Specials tab: the offer list with its filters and paging, an offer's detail, its order form and payment. */
@RunWith(RobolectricTestRunner.class)
public class TemaiTest {
	/**
	 * Used for the location service shadow and for reading the intents the app starts.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set by specials and null until it runs; Host.screen reads its current screen, so every later
	 * helper and check depends on it.
	 */
	private ActivityGroup frame;

	@Before
	public void start() {
		Host.setUp();
		Store.reset();
	}

	@After
	public void end() {
		// Reset again on the way out because Store's lists are static; offers added by moreOffers
		// and orders made here would otherwise outlive the test.
		Store.reset();
		Host.payOff();
	}

	/**
	 * Callers get the screen only after the first page has loaded, so row counts read right after
	 * this call are already final.
	 */
	private Activity specials() {
		frame = Host.launch();
		Host.tab(frame, 2);
		loaded();
		return Host.screen(frame);
	}

	/** Waits until the latest dialog (the list's "加载数据...") is closed. */
	private static void loaded() {
		// Relies on the loading dialog being the newest one; if another dialog opened after it,
		// this would wait on that dialog instead.
		Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	private static int rows(ListView lv) {
		// getCount includes the footer row, so 25 offers plus one footer give a count of 26 and 25
		// rows.
		return lv.getCount() - lv.getFooterViewsCount();
	}

	/** Taps the row of a list (in a dialog or on a screen) whose text view holds the given text. */
	private static void pick(ListView lv, int id, String name) {
		// Footer rows are scanned too, and the first row whose text matches is tapped, so
		// duplicate names always hit the earliest row.
		for (int i = 0; i < lv.getCount(); i++) {
			if (Host.text(Host.row(lv, i), id).equals(name)) {
				Host.tap(lv, i);
				return;
			}
		}
		// Failing here keeps a renamed or missing item from silently skipping the tap and breaking
		// a later assertion.
		throw new AssertionError(name + " not in the list");
	}

	/** Offers 9..38 beside the seed's 8, so the list has a second page of 13. */
	private static void moreOffers() {
		// Thirty copies of the eighth seed offer: 8 + 30 = 38 offers, which is a full first page
		// of 25 and a second page of 13.
		for (int i = 9; i <= 38; i++) {
			// The copy keeps the seed's other fields but leaves the seed row in Store untouched
			// when ID and SERVICEID are overwritten; i = 9 gives ID "9" and SERVICEID "109".
			Map<String, String> s = new LinkedHashMap<>(Store.specials.get(7));
			s.put("ID", "" + i);
			s.put("SERVICEID", "" + (100 + i));
			s.put("ORDERS", "1");
			Store.specials.add(s);
		}
	}

	@Test
	public void listPagesToCountAndFilters() {
		moreOffers();
		Activity list = specials();
		ListView lv = (ListView) list.findViewById(R.id.lvTemaiList);
		// The first page holds 25 offers; the footer row is excluded by rows.
		assertEquals(25, rows(lv));
		assertEquals("小包欢唱三小时99元", Host.text(Host.row(lv, 0), R.id.txtTemaiName));

		// scrolling to the footer loads 26..50, of which the stand-in has 13
		lv.smoothScrollToPosition(lv.getCount() - 1);
		// Each poll advances the main looper by 100 ms so the scroll and the posted reply can run;
		// 38 is 25 + 13.
		Host.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return rows(lv) == 38;
		});
		assertEquals("数据全部加载完成，没有更多数据！", ShadowToast.getTextOfLatestToast());

		// area: a district, then one of its streets
		list.findViewById(R.id.butTemaiArea).performClick();
		pick(Host.inDialog(R.id.lvViewArea), R.id.itemTitle, "罗湖区");
		// The street list fills only after the district reply, so the wait is for more than the
		// single "全部" row that heads it.
		Host.waitFor(() -> ((ListView) Host.inDialog(R.id.lvViewDistrict)).getCount() > 1);
		assertEquals("全部", Host.text(Host.row(Host.inDialog(R.id.lvViewDistrict), 0), R.id.itemTitle));
		pick(Host.inDialog(R.id.lvViewDistrict), R.id.itemTitle, "东门");
		loaded();
		assertEquals("东门", Host.text(list, R.id.butTemaiArea));
		// A filter replaces the list rather than appending to it, so only that street's two offers
		// remain.
		assertEquals(2, rows(lv));
		assertEquals("双人早茶套餐仅39元", Host.text(Host.row(lv, 0), R.id.txtTemaiName));

		// type KTV in 东门: no offer, the "no data" text instead of the list
		list.findViewById(R.id.butTemaiType).performClick();
		pick(Host.inDialog(R.id.lvmySort), R.id.itemTitle, "KTV");
		loaded();
		// An empty filtered result hides the list and shows the message text in its place.
		assertEquals(View.GONE, lv.getVisibility());
		assertEquals(View.VISIBLE, list.findViewById(R.id.txtTemaiMessage).getVisibility());

		list.findViewById(R.id.butTemaiSearch).performClick();
		assertTrue(Host.screen(frame) instanceof SearchActivity);
		// The search screen is told which kind it searches through the SearchName extra, the same
		// key that search history is kept under.
		assertEquals("TEMAI", Host.screen(frame).getIntent().getStringExtra("SearchName"));
	}

	/** Stopping at the footer twice before the reply loads the next page once. */
	@Test
	public void footerStopsTwiceLoadOnePage() throws Exception {
		moreOffers();
		Activity list = specials();
		ListView lv = (ListView) list.findViewById(R.id.lvTemaiList);
		// The list screen is its own scroll listener, so calling it directly sets exact positions
		// without any real scrolling.
		AbsListView.OnScrollListener l = (AbsListView.OnScrollListener) list;
		// First visible 1 with 25 visible means the last one shown is index 1 + 25 - 1 = 25, which
		// is the footer in a count of 26.
		l.onScroll(lv, 1, 25, 26); // the footer is the last row shown
		l.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// A second idle before the reply arrives is the case under test: it must not queue another
		// page.
		l.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		Host.waitFor(() -> rows(lv) >= 38);
		// Any duplicate reply would have arrived after this pause and this idle; 38 rather than 51
		// proves only one page was added.
		Thread.sleep(500); // time for a second reply
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(38, rows(lv));
	}

	/** A failed call shows the "no data" text, as an empty reply does. */
	@Test
	public void serviceDownShowsTheNoDataText() throws Exception {
		// Made offline before specials, so the very first load is the call that fails.
		Host.offline();
		Activity list = specials();
		assertEquals(View.GONE, list.findViewById(R.id.lvTemaiList).getVisibility());
		assertEquals(View.VISIBLE, list.findViewById(R.id.txtTemaiMessage).getVisibility());
	}

	@Test
	public void sortsByDistancePopularityAndPriceBand() {
		// A last known network fix is set before the list opens, giving the distance sort and the
		// distance text a point to measure from.
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(22.5950);
		here.setLongitude(114.3050);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
		Activity list = specials();
		ListView lv = (ListView) list.findViewById(R.id.lvTemaiList);
		// Each case is the sort item, the expected first offer and the expected row count; the
		// price band narrows the list to 3 while the other two keep all 8.
		String[][] cases = { { "离我最近", "大梅沙一日游59元", "8" }, { "人气最旺", "小包欢唱三小时99元", "8" }, { "人均￥51-100元", "小包欢唱三小时99元", "3" } };
		for (String[] c : cases) {
			list.findViewById(R.id.butTemaiSort).performClick();
			pick(Host.inDialog(R.id.lvmySort), R.id.itemTitle, c[0]);
			loaded();
			assertEquals(c[1], Host.text(Host.row(lv, 0), R.id.txtTemaiName));
			assertEquals(Integer.parseInt(c[2]), rows(lv));
			// The distance text must be filled under every sort, not only under the nearest-first
			// one.
			assertFalse(Host.text(Host.row(lv, 0), R.id.txtTemaiFAR).isEmpty());
		}
	}

	/**
	 * Opens the list, then taps the offer by name; the detail must become the frame's current
	 * screen.
	 */
	private Activity detail(String name) {
		ListView lv = (ListView) specials().findViewById(R.id.lvTemaiList);
		pick(lv, R.id.txtTemaiName, name);
		Activity detail = Host.screen(frame);
		assertTrue(detail instanceof TemaiDetailActivity);
		return detail;
	}

	@Test
	public void detailSharesAndOpensATakingPartShop() {
		Activity detail = detail("双人早茶套餐仅39元");
		assertEquals("原价88元的双人早茶套餐，特价39元，含四款点心两碗粥", Host.text(detail, R.id.txtTDFOCUS));
		assertEquals("39", Host.text(detail, R.id.txtTDUnitprice));
		// The detail's shop list is read through the frame: the offer is valid at two shops, and
		// the first row shows an address.
		ListView shops = Host.list(frame, R.id.lvShopService);
		assertEquals(2, shops.getCount());
		assertEquals("罗湖区解放路12号", Host.text(Host.row(shops, 0), R.id.txtContent));

		detail.findViewById(R.id.butTemaiShare).performClick();
		Host.inDialog(R.id.butSms).performClick();
		// getNextStartedActivity consumes the intent, so the next call below returns the Weibo
		// share's intent and not this one again.
		Intent sms = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// The message joins the shop name, the offer's focus text, the offer link and a sign-off,
		// separated by spaces.
		assertEquals("东门粤式茶楼 原价88元的双人早茶套餐，特价39元，含四款点心两碗粥 http://www.shop.example/Mobile/temai.aspx?id=101 (分享自 @示例商城)",
				sms.getStringExtra("sms_body"));
		detail.findViewById(R.id.butTemaiShare).performClick();
		Host.inDialog(R.id.butSina).performClick();
		// The Weibo share screen receives the very same text as the SMS, under the TemaiInfo
		// extra.
		assertEquals(sms.getStringExtra("sms_body"), shadowOf(app).getNextStartedActivity().getStringExtra("TemaiInfo"));

		detail.findViewById(R.id.butSeeDetails).performClick();
		assertEquals("101", Host.screen(frame).getIntent().getStringExtra("ServiceId"));
		// Back must return to the same detail instance, not a new one, for the shop tap below to
		// use its list.
		Host.back(frame);
		assertTrue(Host.screen(frame) == detail);

		pick(shops, R.id.txtTitle, "大梅沙农家菜");
		Activity shop = Host.screen(frame);
		assertTrue(shop instanceof ShopDetailActivity);
		// The shop screen gets its data as a JSON-like string in the Date extra, starting with the
		// chosen shop's id 12.
		assertTrue(shop.getIntent().getStringExtra("Date").startsWith("[{SHOPID:'12'"));
	}

	/** Waits for the pay flow's closing dialog and returns its message. */
	private static String payAnswer() {
		// ProgressDialog is itself an AlertDialog, so it is excluded here; otherwise the pay
		// flow's progress dialog would be read as its answer.
		Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/**
	 * Presses buy on the named offer's detail; the order form must be the frame's current screen.
	 */
	private Activity form(String offer) {
		detail(offer).findViewById(R.id.butTemaiBuy).performClick();
		Activity form = Host.screen(frame);
		assertTrue(form instanceof TOrderSetActivity);
		return form;
	}

	@Test
	public void orderFormChecksThenAnUnpaidOrder() throws Exception {
		Activity form = form("双人早茶套餐仅39元");
		Button shop = (Button) form.findViewById(R.id.butTemaiShop);
		// The shop button is filled after a reply, so it is polled before the form is checked.
		Host.waitFor(() -> shop.getText().toString().equals("东门粤式茶楼"));
		assertEquals("￥39", Host.text(form, R.id.txtPrice));
		assertEquals(View.VISIBLE, form.findViewById(R.id.linTemaiHour).getVisibility());
		form.findViewById(R.id.butAdd).performClick();
		// The add button raises the quantity from 1 to 2, so 2 × 39 = 78.0; the ".0" shows that
		// the total is a floating-point value.
		assertEquals("￥78.0", Host.text(form, R.id.txtEarnestMoney));
		shop.performClick();
		pick(Host.inDialog(R.id.lvmySort), R.id.itemTitle, "大梅沙农家菜");
		form.findViewById(R.id.butTemaiPresons).performClick();
		pick(Host.inDialog(R.id.lvmySort), R.id.itemTitle, "4 人");
		form.findViewById(R.id.butTemaiHour).performClick();
		pick(Host.inDialog(R.id.lvmySort), R.id.itemTitle, "19时");
		form.findViewById(R.id.butTemaiMinu).performClick();
		pick(Host.inDialog(R.id.lvmySort), R.id.itemTitle, "30分");

		EditText mobile = (EditText) form.findViewById(R.id.editTemaiMobiel), name = (EditText) form.findViewById(R.id.editTemaiName);
		View submit = form.findViewById(R.id.butTemaiSubmit);
		// The checks run in order: mobile, then name, then sex. Each submit stops at the first
		// field that is missing and shows its toast.
		submit.performClick();
		assertEquals("请输入手机号码!", ShadowToast.getTextOfLatestToast());
		mobile.setText("13900000009");
		name.requestFocus(); // an unknown mobile fills nothing
		submit.performClick();
		assertEquals("请输入姓名!", ShadowToast.getTextOfLatestToast());
		name.setText("王五");
		submit.performClick();
		assertEquals("请输选择性别!", ShadowToast.getTextOfLatestToast());
		// a known mobile fills an empty name and the sex
		mobile.setText("13800000002");
		name.setText("");
		// Moving focus onto the mobile field and then away from it fires the lookup, which fills
		// only the empty name and the sex.
		mobile.requestFocus();
		name.requestFocus();
		assertEquals("李女士", name.getText().toString());
		assertEquals("女士", Host.text(form, R.id.butTemaiSex));

		// The pay settings are installed before submit, so signing succeeds; the pay app then
		// answers 6001 because no payment was marked as made.
		Host.payKeys();
		submit.performClick();
		assertTrue(Host.screen(frame) instanceof SuccessActivity);
		assertEquals("下单成功", ShadowToast.getTextOfLatestToast());
		// The newest order is the last one in Store.orders.
		Map<String, String> order = Store.orders.get(Store.orders.size() - 1);
		assertEquals("未付款", order.get("PAY"));
		assertEquals("12", order.get("SHOPID"));
		assertEquals("4", order.get("PERSONS"));
		assertTrue(order.get("CONSUME").endsWith(" 19时:30分"));
		assertEquals("13800000002", order.get("MOBILE"));
		assertEquals("支付失败。交易状态码:6001", payAnswer());
	}

	@Test
	public void storedUserPaysAVoucherOffer() throws Exception {
		// The user is stored before the form opens, so the form fills the mobile field and
		// disables it.
		LoginSQLite db = new LoginSQLite(app).open();
		Users u = new Users();
		u.setUserId("1");
		u.setMobile("13800000001");
		u.setUserName("张先生");
		u.setSex("先生");
		db.addUsers(u);
		db.close();
		Activity form = form("四人晚市套餐168元");
		EditText mobile = (EditText) form.findViewById(R.id.editTemaiMobiel);
		assertEquals("13800000001", mobile.getText().toString());
		assertFalse(mobile.isEnabled());
		// This offer hides the date and time rows, so the order's CONSUME value stays empty.
		assertEquals(View.GONE, form.findViewById(R.id.linTemaiTime).getVisibility());
		assertEquals(View.GONE, form.findViewById(R.id.linTemaiHour).getVisibility());

		// without the pay settings the order is made, the pay is refused
		form.findViewById(R.id.butTemaiSubmit).performClick();
		assertTrue(Host.screen(frame) instanceof SuccessActivity);
		assertTrue(payAnswer().startsWith("缺少partner或者seller"));
		Map<String, String> order = Store.orders.get(0);
		assertEquals("", order.get("CONSUME"));
		assertEquals("1", order.get("USERID"));

		Host.payKeys();
		// With the settings present and the pay app marked paid, the second order gets status
		// 9000, and the first order is kept beside it.
		SecurePayApp.setPaid(true);
		form("四人晚市套餐168元").findViewById(R.id.butTemaiSubmit).performClick();
		assertEquals("支付成功。交易状态码：9000", payAnswer());
		assertEquals(2, Store.orders.size());
	}
}
