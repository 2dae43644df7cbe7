/*
 * Robolectric tests of the shops tab (tab 1), its search page and the shake page opened from home
 * tile 5. Lists load asynchronously, so rows and waitRows read the adapter's Map items by key and
 * retry until they match. Some tests grow Store.shops with copies of a seeded shop to test paging,
 * where 25 rows come with a footer, and end resets Store. Others control timing directly through
 * the main looper, sensor events, and relay. relay is a local HTTP server that holds a request
 * until the test releases it, so late replies can be tested.
 */
package com.prilalor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import com.prilalor.Host;
import com.prilalor.stub.Store;
import com.prilalor.util.GPSHelper;
import com.prilalor.util.SystemParamers;
import com.sun.net.httpserver.HttpServer;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The shops tab: district lists, the filtered shop list and its map, shake, search. */
@RunWith(RobolectricTestRunner.class)
public class ShopsTest {
	private ActivityGroup frame;

	@Before
	public void start() {
		Host.setUp();
		frame = Host.launch();
	}

	@After
	public void end() {
		// copyShops grows Store.shops, and this reset keeps the copies from reaching later tests.
		Store.reset();
	}

	/** The values under key of a list's rows (footers left out). */
	private static List<String> rows(ListView lv, String key) {
		List<String> v = new ArrayList<>();
		// Stops at once when there is no adapter, giving an empty list. Items that are not Maps
		// are skipped, so footer rows do not count.
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
			if (lv.getAdapter().getItem(i) instanceof Map) {
				v.add((String) ((Map<?, ?>) lv.getAdapter().getItem(i)).get(key));
			}
		}
		return v;
	}

	private static void waitRows(ListView lv, String key, String... want) {
		// Exact equality: the rows must match want in both content and order.
		Host.waitFor(() -> rows(lv, key).equals(Arrays.asList(want)));
	}

	private Activity fromDistrict(int list, int pos) {
		// Taps row pos in one of the district page's lists and returns the screen shown next.
		Host.tap((ListView) Host.screen(frame).findViewById(list), pos);
		return Host.screen(frame);
	}

	/** Taps a filter button, picks in the dialog's first list and, when sub is given, in its second. */
	private static void filter(Activity shops, int button, int pos, Integer sub, String... subRows) {
		shops.findViewById(button).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// The sort dialog's options are in lvmySort. The area and type dialogs use lvViewArea for
		// the first level.
		Host.tap((ListView) d.findViewById(button == R.id.butShopSort ? R.id.lvmySort : R.id.lvViewArea), pos);
		if (sub != null) {
			ListView second = (ListView) d.findViewById(R.id.lvViewDistrict);
			// The second level is keyed by cityname for areas and classname for types. It fills
			// only after the first pick, so the test waits for it.
			waitRows(second, button == R.id.butShopArea ? "cityname" : "classname", subRows);
			Host.tap(second, sub);
		}
	}

	private static void copyShops(int n, String district) {
		for (int i = 0; i < n; i++) {
			// Each copy starts from a LinkedHashMap copy of Store.shops index 1, so the seeded row
			// is left as it is. It gets SHOPID 100 + i (100, 101, …), the name 分店i and the given
			// district.
			Map<String, String> s = new LinkedHashMap<>(Store.shops.get(1));
			s.put("SHOPID", "" + (100 + i));
			s.put("SHOPNAME", "分店" + i);
			s.put("DISTRICT", district);
			Store.shops.add(s);
		}
	}

	@Test
	public void eachDistrictListOpensTheShopListFilteredByItsRow() {
		Host.tab(frame, 1);
		// Each row pairs a district list with the row to tap. shops, labels and buttons hold the
		// rows expected and the filter button whose text names the choice. The subway tap uses
		// null and 0 because it has no label to check.
		int[][] taps = { { R.id.lvArea, 0 }, { R.id.lvType, 0 }, { R.id.lvSubway, 1 }, { R.id.lvAverage, 4 } };
		String[][] shops = { { "东门粤式茶楼", "国贸川味小馆" }, { "东门粤式茶楼", "国贸川味小馆", "车公庙湘菜馆", "大梅沙农家菜" },
				{ "蛇口海景西餐厅" }, { "新安豪华KTV" } };
		String[] labels = { "罗湖区", "中国菜", null, "400以上" };
		int[] buttons = { R.id.butShopArea, R.id.butShopType, 0, R.id.butShopSort };
		for (int i = 0; i < taps.length; i++) {
			Activity list = fromDistrict(taps[i][0], taps[i][1]);
			assertTrue(list instanceof ShopListActivity);
			assertTrue(list.getParent() instanceof DistrictGroup);
			waitRows((ListView) list.findViewById(R.id.lvShopList), "SHOPNAME", shops[i]);
			if (labels[i] != null) {
				assertEquals(labels[i], Host.text(list, buttons[i]));
			}
			// Back must return to the district page before the next list is tapped.
			Host.back(frame);
			assertTrue(Host.screen(frame) instanceof DistrictActivity);
		}
	}

	@Test
	public void theAreaTypeAndSortDialogsReloadTheList() {
		Host.tab(frame, 1);
		Activity shops = fromDistrict(R.id.lvType, 2);
		ListView lv = (ListView) shops.findViewById(R.id.lvShopList);
		waitRows(lv, "SHOPNAME", "华强北星光KTV", "布吉客家民宿", "坂田休闲茶馆", "西乡足浴会所", "新安豪华KTV", "沙头角海边民宿");
		filter(shops, R.id.butShopSort, 1, null);
		// Sort option 1 reorders the same six shops that type row 2 gave.
		waitRows(lv, "SHOPNAME", "沙头角海边民宿", "新安豪华KTV", "华强北星光KTV", "西乡足浴会所", "布吉客家民宿", "坂田休闲茶馆");
		// Type row 3, then row 1 (KTV) of its five subtypes, narrows the list to two shops.
		filter(shops, R.id.butShopType, 3, 1, "全部", "KTV", "民宿", "茶馆", "足浴");
		waitRows(lv, "SHOPNAME", "新安豪华KTV", "华强北星光KTV");
		assertEquals("KTV", Host.text(shops, R.id.butShopType));
		// Area row 5, then row 0 (全部) of its districts, keeps one shop. The button shows the
		// district 宝安区, not 全部.
		filter(shops, R.id.butShopArea, 5, 0, "全部", "西乡", "新安");
		waitRows(lv, "SHOPNAME", "新安豪华KTV");
		assertEquals("宝安区", Host.text(shops, R.id.butShopArea));
		// Area row 0 with no second pick drops the area filter, bringing both KTV shops back.
		filter(shops, R.id.butShopArea, 0, null);
		waitRows(lv, "SHOPNAME", "新安豪华KTV", "华强北星光KTV");
		// Sort row 5 is a price band. It leaves one shop and labels the button 101-200元.
		filter(shops, R.id.butShopSort, 5, null);
		waitRows(lv, "SHOPNAME", "华强北星光KTV");
		assertEquals("101-200元", Host.text(shops, R.id.butShopSort));
	}

	@Test
	public void scrollingToTheFooterLoadsPagesUntilCount() {
		// 25 copies plus the two seeded 罗湖区 shops make 27: a full page of 25 and a second page of
		// 2.
		copyShops(25, "罗湖区");
		Host.tab(frame, 1);
		Activity shops = fromDistrict(R.id.lvArea, 0);
		ListView lv = (ListView) shops.findViewById(R.id.lvShopList);
		Host.waitFor(() -> rows(lv, "SHOPNAME").size() == 25);
		// 25 rows plus the footer make 26 adapter items.
		assertEquals(26, lv.getAdapter().getCount());
		lv.setSelection(25);
		shadowOf(Looper.getMainLooper()).idle();
		((AbsListView.OnScrollListener) shops).onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The second page brings the total to 27. With every record loaded, the footer is removed
		// and the done toast is shown.
		Host.waitFor(() -> rows(lv, "SHOPNAME").size() == 27);
		Host.waitFor(() -> lv.getFooterViewsCount() == 0);
		assertEquals("数据全部加载完成，没有更多数据！", ShadowToast.getTextOfLatestToast());
		Host.tap(lv, 26);
		Activity detail = Host.screen(frame);
		assertTrue(detail instanceof ShopDetailActivity);
		// Row 26 is the last copy, 分店24, whose SHOPID 124 is passed in the Date extra.
		assertTrue(detail.getIntent().getStringExtra("Date").contains("SHOPID:'124'"));
	}

	@Test
	public void noMatchShowsTheMessageAndACutTitle() {
		Host.tab(frame, 1);
		Activity search = Host.click(frame, R.id.imgDistrictSearch);
		TextView box = Host.focus(search, R.id.multSearch);
		box.setText("没有这样名字的商户");
		search.findViewById(R.id.butSearch).performClick();
		Activity shops = Host.screen(frame);
		// The long title is cut to its first 7 characters, 没有这样名字的, followed by "...".
		assertEquals("没有这样名字的...", Host.text(shops, R.id.txtShopTitle));
		Host.waitFor(() -> shops.findViewById(R.id.txtShopMessage).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, shops.findViewById(R.id.lvShopList).getVisibility());
	}

	@Test
	public void theMapButtonOpensTheMapWithTheListsShopsOnlyIfTheNetworkWasUp() {
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		// The active network is saved in up before it is removed, so it can be restored later.
		NetworkInfo up = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		Host.tab(frame, 1);
		Activity shops = fromDistrict(R.id.lvArea, 0);
		// Without a network the list still loads, but a toast warns about it.
		assertEquals("网络未连接，请检查您的网络！", ShadowToast.getTextOfLatestToast());
		waitRows((ListView) shops.findViewById(R.id.lvShopList), "SHOPNAME", "东门粤式茶楼", "国贸川味小馆");
		shops.findViewById(R.id.butShopMap).performClick();
		// The list opened while the network was down, so the map button opens nothing and the list
		// stays on screen.
		assertSame(shops, Host.screen(frame));

		Host.back(frame);
		shadowOf(cm).setActiveNetworkInfo(up);
		// A new list opened after the network is back, whose map button now opens the map.
		Activity again = fromDistrict(R.id.lvArea, 0);
		waitRows((ListView) again.findViewById(R.id.lvShopList), "SHOPNAME", "东门粤式茶楼", "国贸川味小馆");
		again.findViewById(R.id.butShopMap).performClick();
		Activity map = Host.screen(frame);
		assertTrue(map instanceof MapViewActivity);
		// The map receives the list's shops as a serializable List of Maps, in list order.
		List<?> list = (List<?>) map.getIntent().getSerializableExtra("list");
		assertEquals("国贸川味小馆", ((Map<?, ?>) list.get(1)).get("SHOPNAME"));
		assertEquals(2, list.size());
	}

	/** A device shake: two accelerometer readings 100 ms apart, far enough apart for ShakeListener. */
	private static void shake(SensorManager sensors, Sensor accelerometer) {
		// x and y go from 0 to 30, with 100 ms of main-looper time before each reading. The jump
		// between the two readings is the shake.
		for (float x : new float[] { 0, 30 }) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
					.setValues(new float[] { x, x, 9.8f }).setTimestamp(1).build());
		}
	}

	@Test
	public void aShakeVibratesPlaysTheSoundAndShowsOneShop() throws InterruptedException {
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
		shadowOf(sensors).addSensor(accelerometer);
		Activity yao = Host.tile(frame, 5);
		ListView lv = (ListView) yao.findViewById(R.id.lvShopYao);
		// The result list stays hidden until a shake.
		assertEquals(View.GONE, lv.getVisibility());

		shake(sensors, accelerometer);
		Vibrator vibrator = RuntimeEnvironment.getApplication().getSystemService(Vibrator.class);
		// The shake starts the vibration at once. After 2 s of looper time the list is shown and
		// the vibration is cancelled.
		assertTrue(shadowOf(vibrator).isVibrating());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertEquals(View.VISIBLE, lv.getVisibility());
		assertTrue(shadowOf(vibrator).isCancelled());
		// The SoundPool is reached through the private fields mSoundManager and mSoundPool, to
		// check that the shake sound was played.
		SoundPool pool = ReflectionHelpers.getField(ReflectionHelpers.getField(yao, "mSoundManager"), "mSoundPool");
		assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.shake));
		// The shake asks for a random record 0..49 (of the 49 seed shops); record 0 is no shop: then shake again.
		for (int i = 0; rows(lv, "SHOPNAME").isEmpty() && i < 5; i++) {
			// At most five rounds. Only rounds after the first shake again, since the first round
			// waits on the shake above.
			if (i > 0) {
				shake(sensors, accelerometer);
			}
			// Each round waits up to 3 s of wall time. It advances the looper 100 ms and sleeps 20
			// ms in turn until a row appears.
			for (long end = System.currentTimeMillis() + 3000; rows(lv, "SHOPNAME").isEmpty() && System.currentTimeMillis() < end;) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(20);
			}
		}
		// Exactly one shop is shown, and its name must appear in the detail page's Date extra.
		assertEquals(1, rows(lv, "SHOPNAME").size());
		String name = rows(lv, "SHOPNAME").get(0);
		Host.tap(lv, 0);
		Activity detail = Host.screen(frame);
		assertTrue(detail instanceof ShopDetailActivity);
		assertTrue(detail.getIntent().getStringExtra("Date").contains("SHOPNAME:'" + name + "'"));
	}

	@Test
	public void aShakeFromTheHomeGridKeepsThePositionItWasGiven() {
		Host.gpsFix(22.54, 114.05);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
		shadowOf(sensors).addSensor(accelerometer);
		Activity root = Host.screen(frame);
		((MenuGroup) root.getParent()).switchActivity("tab_home", new Intent(root, HomeActivity.class), R.drawable.push_left_in, R.drawable.push_left_out);
		shadowOf(Looper.getMainLooper()).idle();
		Activity yao = Host.tile(frame, 5);
		shake(sensors, accelerometer);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		// strLatitude is read by reflection and must still hold 22.54 after the shake.
		assertEquals("22.54", ReflectionHelpers.getField(yao, "strLatitude"));
	}

	@Test
	public void searchGivesLiveResultsAndKeepsAHistoryPerMode() {
		Host.tab(frame, 1);
		Activity search = Host.click(frame, R.id.imgDistrictSearch);
		TextView box = Host.focus(search, R.id.multSearch);
		ListView lv = (ListView) search.findViewById(R.id.lvSearch);
		// Typing alone gives live matches, without pressing search.
		box.setText("茶");
		waitRows(lv, "SHOPNAME", "东门粤式茶楼", "坂田休闲茶馆");
		search.findViewById(R.id.butSearch).performClick();
		Activity shops = Host.screen(frame);
		assertEquals("茶", Host.text(shops, R.id.txtShopTitle));
		waitRows((ListView) shops.findViewById(R.id.lvShopList), "SHOPNAME", "东门粤式茶楼", "坂田休闲茶馆");
		Host.back(frame);
		assertSame(search, Host.screen(frame));
		// Text with no match hides the result list.
		box.setText("无此店");
		Host.waitFor(() -> lv.getVisibility() == View.GONE);
		box.setText("");
		// Clearing the box shows the list again, this time holding the search history: the one
		// earlier search, 茶, under SearchName.
		assertEquals(View.VISIBLE, lv.getVisibility());
		assertEquals(Arrays.asList("茶"), rows(lv, "SearchName"));

		Host.tab(frame, 2);
		Activity temai = Host.click(frame, R.id.butTemaiSearch);
		TextView tbox = Host.focus(temai, R.id.multSearch);
		ListView tlv = (ListView) temai.findViewById(R.id.lvSearch);
		// The offers tab's search keeps its own history, so before any typing its list has no
		// adapter.
		assertNull(tlv.getAdapter());
		tbox.setText("套餐");
		waitRows(tlv, "SERVICENAME", "双人早茶套餐", "四人晚市套餐");
		temai.findViewById(R.id.butSearch).performClick();
		Activity offers = Host.screen(frame);
		assertTrue(offers instanceof TemaiListActivity);
		assertEquals("套餐", offers.getIntent().getStringExtra("strName"));
		Host.back(frame);
		tbox.setText("");
		// The offers history holds only 套餐, not the shop search's 茶.
		assertEquals(Arrays.asList("套餐"), rows(tlv, "SearchName"));
	}

	@Test
	public void withGpsOnTheDistrictListsAndOpenGpsUseItsFix() {
		Host.gpsFix(22.54, 114.05);
		Host.tab(frame, 1);
		Activity list = fromDistrict(R.id.lvArea, 0);
		assertEquals("22.54", list.getIntent().getStringExtra("strlat"));
		assertEquals("114.05", list.getIntent().getStringExtra("strlog"));
		// With the fix set, each row gets a distance text under FAR.
		Host.waitFor(() -> rows((ListView) list.findViewById(R.id.lvShopList), "FAR").equals(Arrays.asList("7.0km", "7.5km")));
		GPSHelper app = (GPSHelper) RuntimeEnvironment.getApplication();
		// After openGps and idle, the app's latitude comes from the same fix.
		app.openGps();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(22.54, app.getLatitude(), 0);
	}

	@Test
	public void aFailedListRequestShowsTheNoDataMessage() throws Exception {
		// Cut before the tab is opened, so the first list request fails.
		Host.offline();
		Host.tab(frame, 1);
		Activity shops = fromDistrict(R.id.lvArea, 0);
		Host.waitFor(() -> shops.findViewById(R.id.txtShopMessage).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, shops.findViewById(R.id.lvShopList).getVisibility());
	}

	private static void toFooter(Activity shops, ListView lv, int times) {
		// Selects the last adapter item, the footer, then reports the stop the given number of
		// times without a real scroll.
		lv.setSelection(lv.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < times; i++) {
			((AbsListView.OnScrollListener) shops).onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		}
	}

	/** 26 shops: the footer stays for the last one, and stopping at it twice asks for that page once. */
	@Test
	public void oneRecordPastThePageIsLoadedOnce() throws InterruptedException {
		// 24 copies plus the two seeded 罗湖区 shops make 26: a page of 25 plus one record.
		copyShops(24, "罗湖区");
		Host.tab(frame, 1);
		Activity shops = fromDistrict(R.id.lvArea, 0);
		ListView lv = (ListView) shops.findViewById(R.id.lvShopList);
		Host.waitFor(() -> rows(lv, "SHOPNAME").size() == 25);
		assertEquals(1, lv.getFooterViewsCount());
		// Two stops at the footer. The checks below expect the extra row once, giving 26 rows
		// rather than 27.
		toFooter(shops, lv, 2);
		Host.toast("数据全部加载完成，没有更多数据！");
		// A 500 ms real pause, then idle, gives a duplicate page time to arrive if one had been
		// requested.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("分店23", rows(lv, "SHOPNAME").get(25));
		assertEquals(26, rows(lv, "SHOPNAME").size());
	}

	/** Points the app at a relay to the stand-in that holds each call, once in, until go; returns the relay. */
	private static HttpServer relay(CountDownLatch in, CountDownLatch go) throws Exception {
		// Captured before url is changed, so the relay forwards to the service the app was using.
		String real = SystemParamers.url;
		// Port 0 picks a free port.
		HttpServer relay = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		relay.createContext("/", x -> {
			// in reports that a call arrived, and go.await holds the call until the test releases
			// it. With both latches at 1, any later call passes straight through.
			in.countDown();
			try {
				go.await();
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			// The body and the Content-Type and SOAPAction headers are forwarded. The reply's
			// content type and bytes are passed back with status 200.
			HttpURLConnection c = (HttpURLConnection) new URL(real).openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", x.getRequestHeaders().getFirst("Content-Type"));
			c.setRequestProperty("SOAPAction", x.getRequestHeaders().getFirst("SOAPAction"));
			c.getOutputStream().write(x.getRequestBody().readAllBytes());
			byte[] reply = c.getInputStream().readAllBytes();
			x.getResponseHeaders().set("Content-Type", c.getContentType());
			x.sendResponseHeaders(200, reply.length);
			x.getResponseBody().write(reply);
			x.close();
		});
		relay.start();
		// From here on, every request goes to the relay until the caller puts url back.
		SystemParamers.url = "http://127.0.0.1:" + relay.getAddress().getPort() + "/Service.asmx";
		return relay;
	}

	/** A page that comes back after the sort changed is not taken for the new list. */
	@Test
	public void aLatePageLeavesTheReloadedListAlone() throws Exception {
		copyShops(25, "罗湖区");
		Host.tab(frame, 1);
		Activity shops = fromDistrict(R.id.lvArea, 0);
		ListView lv = (ListView) shops.findViewById(R.id.lvShopList);
		Host.waitFor(() -> rows(lv, "SHOPNAME").size() == 25);
		String real = SystemParamers.url;
		CountDownLatch in = new CountDownLatch(1), go = new CountDownLatch(1);
		HttpServer relay = relay(in, go);
		// One stop at the footer requests page 2 through the relay, which holds it.
		toFooter(shops, lv, 1);
		assertTrue(in.await(10, TimeUnit.SECONDS));
		// url is restored, so the sort reload goes straight to the service while page 2 is still
		// held.
		SystemParamers.url = real;
		filter(shops, R.id.butShopSort, 1, null);
		Dialog loading = ShadowDialog.getLatestDialog();
		// The loading dialog closing marks the end of the sorted reload.
		Host.waitFor(() -> !loading.isShowing());
		List<String> sorted = rows(lv, "SHOPNAME");
		// Releases the held page 2. Once the progress view pg is gone, the list must still equal
		// the sorted rows.
		go.countDown();
		View pg = ReflectionHelpers.getField(shops, "pg");
		Host.waitFor(() -> pg.getVisibility() == View.GONE);
		relay.stop(0);
		assertEquals(sorted, rows(lv, "SHOPNAME"));
	}

	@Test
	public void aLaterSearchGetsTheFooterBackAfterAnEarlierOneLoadedAll() {
		// Among 27 copies, 分店1 matches 分店1 and 分店10 to 分店19, 11 rows, fewer than a page, so there
		// is no footer. 分店 matches all 27, which gives 25 rows with the footer back.
		copyShops(27, "罗湖区");
		Host.tab(frame, 1);
		Activity search = Host.click(frame, R.id.imgDistrictSearch);
		TextView box = Host.focus(search, R.id.multSearch);
		ListView lv = (ListView) search.findViewById(R.id.lvSearch);
		box.setText("分店1");
		Host.waitFor(() -> rows(lv, "SHOPNAME").size() == 11);
		assertEquals(0, lv.getFooterViewsCount());
		box.setText("分店");
		Host.waitFor(() -> rows(lv, "SHOPNAME").size() == 25);
		assertEquals(1, lv.getFooterViewsCount());
	}

	/** Stopping at the footer while a query runs leaves that query's result to it. */
	@Test
	public void aQueryStillRunningWhenTheListStopsAtTheFooterIsShown() throws Exception {
		copyShops(27, "罗湖区");
		Host.tab(frame, 1);
		Activity search = Host.click(frame, R.id.imgDistrictSearch);
		TextView box = Host.focus(search, R.id.multSearch);
		ListView lv = (ListView) search.findViewById(R.id.lvSearch);
		box.setText("分店");
		Host.waitFor(() -> rows(lv, "SHOPNAME").size() == 25);
		String real = SystemParamers.url;
		CountDownLatch in = new CountDownLatch(1), go = new CountDownLatch(1);
		HttpServer relay = relay(in, go);
		// 分店2 matches 分店2 and 分店20 to 分店26, 8 rows. Its query is held by the relay.
		box.setText("分店2");
		assertTrue(in.await(10, TimeUnit.SECONDS));
		SystemParamers.url = real;
		// The stop at the footer comes while 分店2 is held. After release, the list must show that
		// query's 8 rows, not a second page of 分店.
		toFooter(search, lv, 1);
		go.countDown();
		Host.waitFor(() -> rows(lv, "SHOPNAME").size() == 8);
		relay.stop(0);
	}
}
