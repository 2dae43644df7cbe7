/*
 * Robolectric tests of a shop's detail page and the pages it leads to, reached through home tile 0
 * and the shop list. Store holds the shops, orders, reviews and pictures that tests seed and read
 * back. It is reset before and after each test, so data added in one test is gone in the next.
 * Helpers chain the navigation: shop opens a row's detail page, orderForm goes on through the
 * reserve page to a service's form, and review fills and releases the review form with a photo.
 * Some tests cut the service with Host.offline or point SystemParamers.url somewhere else.
 */
package com.prilalor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import com.prilalor.Host;
import com.prilalor.db.LoginSQLite;
import com.prilalor.db.ShopHistorySQLite;
import com.prilalor.entity.Users;
import com.prilalor.stub.Store;
import com.prilalor.util.SystemParamers;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** A shop's detail page: rows, offers, favourites, sharing, web page, reserving, reviews. */
@RunWith(RobolectricTestRunner.class)
public class ShopDetailTest {
	/**
	 * Shop 1's share link, expected in both WeChat requests and in the SMS body.
	 */
	static final String LINK = "http://www.shop-portal.example/Mobile/shop.aspx?shopid=1";
	private ActivityGroup frame;

	@Before
	public void start() {
		Host.setUp();
		// Reset here as well as in end, because FrameTest and HomeTest never reset Store.
		Store.reset();
		frame = Host.launch();
	}

	@After
	public void end() {
		Store.reset();
	}

	/** Home, 餐饮 (shops 1, 2, 4 ...), the shop of that row; for shop 1 waits for its offers. */
	private Activity shop(int row) {
		Host.tile(frame, 0);
		ListView shops = Host.list(frame, R.id.lvShopList);
		// More than 3 rows must be bound before any of the rows the tests tap (0 to 2) can be
		// used.
		Host.waitFor(() -> shops.getAdapter().getCount() > 3);
		Host.tap(shops, row);
		Activity detail = Host.screen(frame);
		assertTrue(detail instanceof ShopDetailActivity);
		// Only row 0 (shop 1) waits for its offers adapter. For any other row, the row > 0 term
		// makes the condition true at once.
		Host.waitFor(() -> ((ListView) detail.findViewById(R.id.lvShopTemai)).getAdapter() != null || row > 0);
		return detail;
	}

	static boolean shown(Activity a, int id) {
		// True only for VISIBLE: INVISIBLE and GONE both count as hidden.
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private void back(int times) {
		for (int i = 0; i < times; i++)
			Host.back(frame);
	}

	@Test
	public void detailShowsTheShopItsOffersAndIsKeptInHistory() {
		Activity detail = shop(0);
		// Name, score, discount and address are joined with single spaces, so one assertion checks
		// all four fields.
		assertEquals("东门粤式茶楼 96% 会员九折 罗湖区解放路12号", Host.text(detail, R.id.txtSDName) + " " + Host.text(detail, R.id.txtSDSmall) + " "
				+ Host.text(detail, R.id.txtShopEnjoy) + " " + Host.text(detail, R.id.txtSDAddress));
		ListView offers = (ListView) detail.findViewById(R.id.lvShopTemai);
		// Shop 1 has 2 offers, and its second offer row is shown.
		assertTrue(shown(detail, R.id.linearTemai2) && offers.getAdapter().getCount() == 2);
		Host.tap(offers, 0);
		assertTrue(Host.screen(frame) instanceof TemaiDetailActivity);
		ShopHistorySQLite history = new ShopHistorySQLite(RuntimeEnvironment.getApplication());
		history.open();
		// Once the detail page and an offer have been opened, shop 1 has exactly one history row.
		assertEquals(1, history.getShopById("1").getCount());

		back(1);
		WebView web = (WebView) Host.click(frame, R.id.butShopView).findViewById(R.id.webView01);
		// The web view loads the shop's store page for shopid=1, on a different host from LINK.
		Host.waitFor(() -> "http://www.store.example/Shop.aspx?shopid=1".equals(shadowOf(web).getLastLoadedUrl()));

		// Shop 4 has no discount, no keywords and no offers: those rows stay hidden.
		back(3);
		// The three Backs leave the web page, the detail page and the shop list, returning to the
		// home grid that shop() starts from. Row 2 is shop 4.
		Activity other = shop(2);
		Host.waitFor(() -> true);
		assertEquals("车公庙湘菜馆", Host.text(other, R.id.txtSDName));
		assertFalse(shown(other, R.id.linearEnjoy1) || shown(other, R.id.linearEnjoy2) || shown(other, R.id.tabKEYWORDS));
		// The traffic row is the only one expected to stay shown, and the ! makes a hidden traffic
		// row fail the assertion.
		assertFalse(shown(other, R.id.linearTemai1) || shown(other, R.id.linearTemai2) || !shown(other, R.id.tabTRAFFIC));
	}

	@Test
	public void collectAddsThenRemovesTheFavourite() {
		shop(0);
		// The first click adds the favourite, which is confirmed by the toast and the button's new
		// label.
		Activity detail = Host.click(frame, R.id.butSCollect);
		Host.toast("收藏成功！");
		assertEquals("已收藏", Host.text(detail, R.id.butSCollect));
		// Two Backs return to home. The reopened shop shows the label taken from the stored
		// favourite.
		back(2);
		assertEquals("已收藏", Host.text(shop(0), R.id.butSCollect));
		// A second click on the same button removes the favourite again.
		detail = Host.click(frame, R.id.butSCollect);
		Host.toast("取消收藏！");
		assertEquals("收藏", Host.text(detail, R.id.butSCollect));
	}

	@Test
	public void shareSendsTheLinkToWeChatAndBySms() {
		shop(0);
		int[] buttons = { R.id.butVsins, R.id.butVsinsCircle, R.id.butSms };
		// Only the first two buttons send WeChat requests, with the session and timeline scenes.
		// The third button, SMS, is checked after the loop.
		int[] scenes = { SendMessageToWX.Req.WXSceneSession, SendMessageToWX.Req.WXSceneTimeline };
		for (int i = 0; i < 3; i++) {
			Host.click(frame, R.id.butShare);
			Host.inDialog(buttons[i]).performClick();
			// Each choice closes the share dialog.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			if (i < 2) {
				// Read in each round, before the next button's request replaces it.
				SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastReq;
				assertEquals(scenes[i], req.scene);
				assertEquals(LINK, req.message.mediaObject.webpageUrl);
				assertEquals("东门粤式茶楼 罗湖区解放路12号", req.message.title + " " + req.message.description);
				assertNotNull(req.message.thumbData);
			}
		}
		// The SMS goes out as an ACTION_SENDTO intent whose sms_body holds the name, the address,
		// LINK and a suffix.
		Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("东门粤式茶楼 罗湖区解放路12号 " + LINK + " (分享自 @示例商城)", sms.getStringExtra("sms_body"));
	}

	/** Shop 1's reserve page (its 2 services and 2 offers), then the order form of 早茶雅座. */
	private Activity orderForm() {
		shop(0);
		Activity position = Host.click(frame, R.id.butSReserve);
		// The offers list is checked at once, while the service list comes from a request and must
		// be waited for.
		assertEquals(2, ((ListView) position.findViewById(R.id.lvPositionTemai)).getAdapter().getCount());
		ListView services = (ListView) position.findViewById(R.id.lvPositionShop);
		Host.waitFor(() -> services.getAdapter() != null && services.getAdapter().getCount() == 2);
		// Service row 0 is 早茶雅座, and its order form is returned.
		Host.tap(services, 0);
		return Host.screen(frame);
	}

	@Test
	public void reserveChecksTheFormThenOpensTheSuccessPage() throws Exception {
		Activity form = orderForm();
		assertEquals("早茶雅座 早茶时段雅座，请提前一天预订 2  人", Host.text(form, R.id.butShopList) + " " + Host.text(form, R.id.txtCAPTION) + " "
				+ Host.text(form, R.id.butShopPersons));
		// The expected defaults come from the clock. Hours 13 to 18 give 18时 and all others give
		// 12时, and from hour 19 on the date moves to tomorrow. For example, at 20:30 the hour is
		// 20, which gives 12时 and GetDate(1).
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		assertEquals(hour > 12 && hour <= 18 ? "18时" : "12时", Host.text(form, R.id.butShopHour));
		assertTrue(Host.text(form, R.id.butShopTime).startsWith(SystemParamers.GetDate(hour > 18 ? 1 : 0)));
		// Each round submits with a field still missing, checks the toast, then fills a field.
		// Round 0 fills the mobile, and rounds 1 and 2 the name. The sex is picked after the loop.
		String[] toasts = { "请输入手机号码!", "请输入姓名!", "请输选择性别!" };
		for (int i = 0; i < 3; i++) {
			Host.click(frame, R.id.butShopSubmit);
			Host.toast(toasts[i]);
			Host.type(form, i == 0 ? R.id.editShopMobile : R.id.editShopName, i == 0 ? "12345" : "赵六");
		}
		Host.click(frame, R.id.butSex);
		// Row 1 of the sex dialog's list is 女士.
		Host.tap(Host.inDialog(R.id.lvmySort), 1);
		assertEquals("女士", Host.text(form, R.id.butSex));
		Host.click(frame, R.id.butShopSubmit);
		Host.toast("手机号码有误");
		// With every field set, the five-digit mobile is rejected: the page stays and Store holds
		// no order.
		assertTrue(Host.screen(frame) == form && Store.orders.isEmpty());

		Host.type(form, R.id.editShopMobile, "13900000009");
		// url is saved before Host.offline and put back after the failed submit, so the next
		// submit reaches the service.
		String url = SystemParamers.url;
		Host.offline();
		Host.click(frame, R.id.butShopSubmit);
		Host.toast("预订失败");
		SystemParamers.url = url;
		Activity success = Host.click(frame, R.id.butShopSubmit);
		Host.toast("预订成功");
		assertTrue(success instanceof SuccessActivity);
		assertEquals("东门粤式茶楼 早茶雅座 2 赵六", Host.text(success, R.id.txtShopName) + " " + Host.text(success, R.id.txtServiceName) + " "
				+ Host.text(success, R.id.txtPreonse) + " " + Host.text(success, R.id.txtUserName));
		// The price row is hidden, and the time ends in 12时:00分 or 18时:00分, the two hours the form
		// defaults to.
		assertTrue(!shown(success, R.id.linearPrice) && Host.text(success, R.id.txtTime).matches(".+ 1[28]时:00分"));
		Map<String, String> o = Store.orders.get(0);
		// USERID is 0 because no user is logged in, as the next line shows by reaching the login
		// page.
		assertEquals("0 13900000009 0 女士", o.get("PAY") + " " + o.get("MOBILE") + " " + o.get("USERID") + " " + o.get("SEX"));
		assertTrue(Host.click(frame, R.id.butMyOrders) instanceof LoginActivity);
	}

	/** The service down after the list came: no offers on the detail, the no-services row on the reserve page. */
	@Test
	public void aServiceDownShowsNoOffersAndTheNoServicesRow() throws Exception {
		Host.tile(frame, 0);
		ListView shops = Host.list(frame, R.id.lvShopList);
		Host.waitFor(() -> shops.getAdapter().getCount() > 3);
		// The list has already loaded, and the service is cut only before the tap, so the detail
		// and reserve requests fail.
		Host.offline();
		Host.tap(shops, 0);
		Activity detail = Host.screen(frame);
		Activity position = Host.click(frame, R.id.butSReserve);
		// Waiting for the reserve table lets the failed request be handled before the hidden rows
		// are checked.
		Host.waitFor(() -> shown(position, R.id.tabPosition));
		assertFalse(shown(position, R.id.tabPositionShop1) || shown(detail, R.id.linearTemai1) || shown(detail, R.id.linearTemai2));
	}

	/** Reserving before a slow service answers: the reserve page shows no offers of the shop seen before. */
	@Test
	public void reservingBeforeTheOffersCameShowsNoneOfTheShopBefore() throws Exception {
		shop(0);
		back(1);
		// A socket that is bound but never accepts. Connections land in its backlog of 5 and get
		// no reply, so shop 4's offers never arrive while the test runs. The try closes it.
		try (ServerSocket slow = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
			SystemParamers.url = "http://127.0.0.1:" + slow.getLocalPort() + "/Service.asmx";
			// Row 2 is shop 4. Its reserve page opens while its request still waits, and must not
			// show shop 1's offers.
			Host.tap(Host.list(frame, R.id.lvShopList), 2);
			assertFalse(shown(Host.click(frame, R.id.butSReserve), R.id.tabPositionTemai3));
		}
	}

	@Test
	public void aKnownMobileOrAStoredUserFillsTheForm() {
		Activity form = orderForm();
		// Typing a known mobile, then moving focus from the mobile box to the name box, fills in
		// the name and sex.
		Host.type(form, R.id.editShopMobile, "13800000002");
		form.findViewById(R.id.editShopMobile).requestFocus();
		form.findViewById(R.id.editShopName).requestFocus();
		assertEquals("李女士 女士", Host.text(form, R.id.editShopName) + " " + Host.text(form, R.id.butSex));

		Users u = new Users();
		u.setUserId("1");
		u.setUserName("张先生");
		u.setMobile("13800000001");
		u.setSex("先生");
		// A user stored in LoginSQLite is read by the next form: it is filled from that user, and
		// its three fields are disabled.
		new LoginSQLite(RuntimeEnvironment.getApplication()).open().addUsers(u);
		back(1);
		// Back to the reserve page, where service row 1 opens a new form that reads the stored
		// user.
		Host.tap((ListView) Host.screen(frame).findViewById(R.id.lvPositionShop), 1);
		form = Host.screen(frame);
		assertEquals("13800000001 张先生 先生", Host.text(form, R.id.editShopMobile) + " " + Host.text(form, R.id.editShopName) + " " + Host.text(form, R.id.butSex));
		assertFalse(form.findViewById(R.id.editShopMobile).isEnabled() || form.findViewById(R.id.editShopName).isEnabled()
				|| form.findViewById(R.id.butSex).isEnabled());
	}

	@Test
	public void reviewsPageInTwentyFiveAtATime() {
		for (int i = 1; i <= 30; i++) {
			// Thirty orders with comments for shop 1. Map.of is immutable, so it is copied into a
			// LinkedHashMap before VALUED is added. Every third order (3, 6, … 30) is rated 差评.
			Map<String, String> o = new LinkedHashMap<>(Map.of("SHOPID", "1", "USERID", "9", "NAME", "客人" + i, "COMMENTS", "点评" + i));
			o.put("VALUED", i % 3 == 0 ? "差评" : "好评");
			Store.orders.add(o);
		}
		shop(0);
		Host.click(frame, R.id.butEvaluate);
		ListView lv = Host.list(frame, R.id.lvEvaluateList);
		assertEquals(26, lv.getAdapter().getCount()); // 25 and the paging footer
		View row = Host.row(lv, 0);
		// The last order added comes first: row 0 holds 点评30.
		assertEquals("点评30", Host.text(row, R.id.txtCOMMENTS));
		// Order 30 is 差评 (30 % 3 == 0), and its row still shows a rating image.
		assertNotNull(((ImageView) row.findViewById(R.id.imgVALUED)).getDrawable());

		// Scrolled to the footer and stopped: the rest comes after 2 s, then the footer goes.
		lv.setSelection(25);
		shadowOf(Looper.getMainLooper()).idle();
		// The scroll listener is read from AbsListView's private mOnScrollListener field and
		// called directly, as if a scroll had stopped at the footer.
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(lv, "mOnScrollListener");
		scroll.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// Advancing the main looper by 2 s runs the delayed load of the last 5 rows. The footer
		// then goes, leaving 30 items.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Host.toast("数据全部加载完成，没有更多数据！");
		assertEquals(30, lv.getAdapter().getCount());

		// Three Backs leave the reviews, the detail page and the shop list, returning to the home
		// grid.
		back(3);
		// Row 1 has no orders in Store, so its reviews page shows the no-info text instead of the
		// list.
		shop(1);
		Activity none = Host.click(frame, R.id.butEvaluate);
		Host.waitFor(() -> shown(none, R.id.mytxtNoInfo));
		assertFalse(shown(none, R.id.lvEvaluateList));
	}

	/** A photo from the camera: a picture written where the app asked. */
	private static void photo(Activity form) throws Exception {
		form.findViewById(R.id.butShare_image).performClick();
		// Item 1 of the photo dialog asks for the camera. No camera runs: the test writes the file
		// itself.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent camera = shadowOf(form).getNextStartedActivityForResult().intent;
		// The path is taken from the EXTRA_OUTPUT uri that the app put into the camera intent.
		File out = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		try (FileOutputStream f = new FileOutputStream(out)) {
			// A 60×60 PNG is written, so the app finds a real image when the result arrives.
			Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, f);
		}
		// RESULT_OK with no data intent, as a camera answers when it has written to EXTRA_OUTPUT.
		shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
	}

	/** The review form (started outside the groups) with a photo, kept or cleared, released. */
	private Activity review(boolean cleared) throws Exception {
		Host.click(frame, R.id.butSEvaluation);
		// The review form is started by the application, not inside a group, so Robolectric builds
		// it from the captured intent.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("1", intent.getStringExtra("shopId"));
		Activity form = Robolectric.buildActivity(AddevaluationActivity.class, intent).setup().get();
		Host.type(form, R.id.editevaluationContent, "虾饺很鲜");
		// Releasing with only the content filled triggers the empty-title toast.
		form.findViewById(R.id.butRelease).performClick();
		Host.toast("评价标题内容不能为空");
		Host.type(form, R.id.editevaluationTitle, "早茶不错");
		photo(form);
		if (cleared) {
			form.findViewById(R.id.butShare_image).performClick();
			// Item 2 clears the photo chosen just before.
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		}
		form.findViewById(R.id.butRelease).performClick();
		// A successful release finishes the form, and the success toast is checked afterwards.
		Host.waitFor(form::isFinishing);
		Host.toast("发布成功");
		return form;
	}

	@Test
	public void aReviewUploadsItsPhotoUnlessItWasCleared() throws Exception {
		// Not logged in: the login page, which returns to the shop.
		shop(0);
		Activity login = Host.click(frame, R.id.butSEvaluation);
		assertTrue(login instanceof LoginActivity);
		Host.type(login, R.id.editUserName, "13800000001");
		Host.focus(login, R.id.editPwd).setText("123456");
		Host.click(frame, R.id.butLog);
		Host.waitFor(() -> Host.screen(frame) instanceof ShopDetailActivity);
		// Set after the login and before either review, so the photo step runs with external
		// storage mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		review(false);
		// After the first review there is one picture, and the review's content contains
		// Store.img("upload1").
		assertEquals(1, Store.pictures.size());
		assertTrue(Store.reviews.get(0).get("CONTENT").contains(Store.img("upload1")));
		review(true);
		// After the cleared review the picture count stays at 1 and the content is the plain text.
		// USERID 1 comes from the login above.
		assertEquals("1 虾饺很鲜 1", Store.pictures.size() + " " + Store.reviews.get(1).get("CONTENT") + " " + Store.reviews.get(1).get("USERID"));
	}
}
