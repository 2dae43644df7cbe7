package com.prilalor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.prilalor.Host;
import com.prilalor.entity.Users;
import com.prilalor.stub.MiscCalls;
import com.prilalor.stub.SpecialCalls;
import com.prilalor.stub.Store;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Every call of ShopService against the web-service stand-in, its reply read the way its callers read it. */
@RunWith(RobolectricTestRunner.class)
public class ShopServiceTest {
	/** The keys ShopListActivity and TemaiListActivity read from each row. */
	static final String[] SHOP = { "SHOPID", "SHOPDISCOUNT", "CLASS", "OPENSPAN", "ADDRESS", "SHOPNAME", "HPL", "AVERAGE", "LOGO",
			"USES", "KEYWORDS", "TRAFFIC", "SQUARE", "AREA", "LONGITUDE", "LATITUDE", "FAR", "COUNT" };
	/**
	 * The keys every offer row must carry in these tests.
	 */
	static final String[] SPECIAL = { "SERVICEID", "PIC", "FOCUS", "SHOPID", "UNITPRICE", "SERVICENAME", "CATEGORY", "LONGITUDE",
			"LATITUDE", "FOCUSSHORT", "SHOPNAME", "SALECOUNT", "AREA", "FAR", "COUNT" };

	@Before
	public void setUp() {
		Host.setUp();
		// The stub's data and its static switches live for the whole JVM, so each test starts from
		// the same state.
		Store.reset();
		SpecialCalls.flashShift = 0;
		MiscCalls.MESSAGE = "";
	}

	/** Parses the reply as the callers do: every row must hold the keys (getString throws). */
	static JSONArray rows(String reply, String... keys) throws Exception {
		JSONArray a = new JSONArray(reply);
		for (int i = 0; i < a.length(); i++) {
			for (String k : keys) {
				// getString throws JSONException on a missing key, so this loop is the presence
				// check; the values are dropped.
				a.getJSONObject(i).getString(k);
			}
		}
		return a;
	}

	static String get(JSONArray a, int i, String key) throws Exception {
		return a.getJSONObject(i).getString(key);
	}

	static String shops(String name, String cls, String train, String lng, String lat, String by, String dir, int from, int to) {
		// The unused filters are sent as empty strings, not null, as the list screens send them.
		return ShopService.GetShopList(name, "", "", "", "", cls, "", "", train, lng, lat, by, dir, from, to);
	}

	static String specials(String serviceId, String name, String shopId, String district, String cls, String average, int from, int to) {
		// Position "0","0" means no distance, and the sort is fixed to most orders first.
		return ShopService.GetSpecialList(serviceId, name, shopId, "", district, "", cls, "", average, "", "0", "0", "ORDERS", "desc", from, to);
	}

	@Test
	public void shopListFiltersSortsAndPages() throws Exception {
		// Home tile 餐饮 in 罗湖区, nearest first from the phone's position.
		JSONArray a = rows(ShopService.GetShopList("", "餐饮", "深圳市", "罗湖区", null, "", null, "", "", "114.12", "22.54", "FAR", "asc", 1, 25), SHOP);
		assertEquals(2, a.length());
		assertEquals("国贸川味小馆", get(a, 0, "SHOPNAME"));
		assertTrue(get(a, 0, "FAR").endsWith("m"));
		assertEquals(2, Integer.parseInt(get(a, 1, "COUNT")));
		// Second page of the 好评最多 sort: records 3..4 of all 49, no distance without a position.
		a = rows(shops("", "", "", "0.0", "0.0", "hp", "desc", 3, 4), SHOP);
		// Expected "5 10 49 ": the trailing space is the empty FAR, which comes back when no
		// position is sent.
		assertEquals("5 10 49 ", get(a, 0, "SHOPID") + " " + get(a, 1, "SHOPID") + " " + get(a, 1, "COUNT") + " " + get(a, 0, "FAR"));
		// A main class takes in its sub-classes; the search by name (SearchActivity).
		assertEquals(4, rows(shops("", "中国菜", "", "0", "0", "updatetime", "desc", 1, 25)).length());
		assertEquals("东门粤式茶楼", get(rows(shops("茶", "", "", "0", "0", "updatetime", "desc", 1, 25), "SHOPNAME", "ADDRESS", "COUNT"), 0, "SHOPNAME"));
		// No match, and the shake's record 0, are an empty result.
		assertEquals("anyType{}", shops("", "", "④", "0", "0", "FAR", "asc", 1, 25));
		// Records 0 to 0 are no page at all and give the empty result.
		assertEquals("anyType{}", shops("", "", "", "0.0", "0.0", "FAR", "asc", 0, 0));
		// A fault (the service cannot read the position) comes back as its message.
		assertTrue(shops("", "", "", "x", "y", "FAR", "asc", 1, 25).contains("NumberFormatException"));
	}

	@Test
	public void specialListsForShopServiceAndSearch() throws Exception {
		// ShopDetailActivity: the offers of one shop.
		assertEquals(2, rows(ShopService.GetSpecialList("", "", "1", "", "", "", "", "", "", "", "0", "0", "shopid", "", 1, 20), SPECIAL).length());
		// OrdersDetailActivity: one offer by its service id, with SWITCHREG and a price parseDouble reads.
		JSONArray a = rows(specials("103", "", "", "", "", "", 1, 1), SPECIAL);
		assertEquals("是", get(a, 0, "SWITCHREG"));
		assertEquals(99.0, Double.parseDouble(get(a, 0, "UNITPRICE")), 0);
		// SearchActivity (TEMAI), most orders first; TemaiListActivity's district, class and price filters.
		assertEquals("客家民宿一晚", get(rows(specials("", "民宿", "", "", "", "", 1, 25), SPECIAL), 0, "SERVICENAME"));
		assertEquals(1, rows(specials("", "", "", "福田区", "KTV", "51-100元", 1, 25), SPECIAL).length());
		assertEquals("anyType{}", specials("", "", "", "", "电影", "", 1, 25));
	}

	@Test
	public void flashSaleRunsUnlessMoved() throws Exception {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Now is taken from the same clock and format the sale dates are written in.
		long now = f.parse(SystemParamers.GetDateTime(0, "")).getTime();
		// One shift per case: 0 keeps the sale running, the positive one moves it later, the
		// negative one moves it earlier.
		int[] shifts = { 0, 120, -180 };
		for (int i = 0; i < 3; i++) {
			SpecialCalls.flashShift = shifts[i];
			// ViewPagerActivity reads the first row: the offer keys, ORIPRICE and the dates.
			String reply = ShopService.GetSpecialListXSTM("0", "0");
			JSONObject o = rows(reply, SPECIAL).getJSONObject(0);
			// The second check asks every row, not just the first, for the price and the dates.
			rows(reply, "ORIPRICE", "DATEBEGIN", "DATEEND");
			assertTrue(o.getString("PIC").contains("small"));
			long begin = f.parse(o.getString("DATEBEGIN")).getTime(), end = f.parse(o.getString("DATEEND")).getTime();
			// Exactly one of running, not yet begun and already ended must hold for each shift.
			assertEquals(i == 0, begin < now && end > now);
			assertEquals(i == 1, begin >= now);
			assertEquals(i == 2, end <= now);
		}
	}

	@Test
	public void recommendationsBySoapAndByGzipPost() throws Exception {
		String shops = ShopService.GetShopListTuiJian();
		assertEquals(6, rows(shops, "SHOPID", "AVERAGE", "LOGO").length());
		// The two ways of fetching the recommended shops must give the same text.
		assertEquals(shops, ShopService.GetShopTuiJian());
		String specials = ShopService.GetSpecialListTuiJian();
		assertEquals(4, rows(specials, "ID", "UNITPRICE", "PIC").length());
		// the sale times are written from the clock, to the second: compared without them
		String time = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d";
		assertEquals(specials.replaceAll(time, ""), ShopService.GetSpecialTuiJian().replaceAll(time, ""));
	}

	@Test
	public void shopServicesAndUserByMobile() throws Exception {
		assertEquals(2, rows(ShopService.GetShopService("3", ""), "SERVICEID", "SERVICENAME", "BEGINS", "GUESTS", "CAPTION", "CATEGORY").length());
		// OrdersDetailActivity: a service that is gone reads as "此产品已下线".
		assertEquals("anyType{}", ShopService.GetShopService("", "999"));
		Users u = ShopService.GetUserInfoMobile("13800000002");
		assertEquals("李女士", u.getUserName());
		assertEquals("女士", u.getSex());
		// An unknown mobile gives a Users without data, which the order screens trim safely.
		u = ShopService.GetUserInfoMobile("13900000000");
		assertEquals("", u.getSex().trim());
	}

	@Test
	public void circlePagesCountsAndForwards() throws Exception {
		String[] keys = { "ID", "TOPIC", "POSTED", "MINCONTENT", "TOPICTURE", "RESPONSENUM", "FORWARD", "READS" };
		JSONArray a = rows(ShopService.GetCommentsList("", "柠檬圈", SystemParamers.GetDateTime(2, "next"), 1, 5), keys);
		assertEquals(5, a.length());
		assertEquals("7", get(a, 0, "ID"));
		// COUNT is the total of all matches: 7 posts give 5 on page 1 to 5 and 2 on page 6 to 10.
		assertEquals(7, Integer.parseInt(get(a, 4, "COUNT")));
		assertEquals(2, rows(ShopService.GetCommentsList("", "柠檬圈", "", 6, 10), keys).length());
		assertEquals("anyType{}", ShopService.GetCommentsList("", "柠檬圈", "", 11, 15));
		assertEquals("3", ShopService.GetLastCount("柠檬圈", "2013-05-10 00:00:00"));
		// WebActivity / ShareSinaActivity count a share; "0" first means done.
		assertEquals('0', ShopService.UpdateForward("7", "柠檬圈", "沙头角海边民宿").charAt(0));
		// Post 7 is the first row (see above); one forward raised its count to 2.
		assertEquals("2", get(rows(ShopService.GetCommentsList("", "柠檬圈", "", 1, 1)), 0, "FORWARD"));
		// An unknown post answers with a leading '1', the failure mark.
		assertEquals('1', ShopService.UpdateForward("99", "柠檬圈", "").charAt(0));
	}

	@Test
	public void versionAndServerMessage() {
		assertEquals("1.0", ShopService.GetAndroidVersion("1.0"));
		// With no message set, the empty reply reads as "anyType{}".
		assertEquals("anyType{}", ShopService.GetServerMessage());
		MiscCalls.MESSAGE = "系统维护通知";
		assertEquals("系统维护通知", ShopService.GetServerMessage());
	}

	@Test
	public void serviceDownGivesEachMethodsFailureValue() throws Exception {
		// The port is bound and then closed, so nothing listens there and every call fails to
		// connect.
		ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		SystemParamers.url = "http://127.0.0.1:" + s.getLocalPort() + "/Service.asmx";
		s.close();
		// A list call fails with a non-JSON message, and the shop list gives that same message.
		String message = ShopService.GetShopService("1", "");
		assertNotNull(message);
		assertFalse(message.startsWith("["));
		assertEquals(message, ShopService.GetShopList("", "", "", "", "", "", "", "", "", "0", "0", "FAR", "asc", 1, 25));
		// Each other method has its own failure value: null for the user, "" for the rest.
		assertNull(ShopService.GetUserInfoMobile("13800000001"));
		assertEquals("", ShopService.GetAndroidVersion("1.0"));
		assertEquals("", specials("", "", "", "", "", "", 1, 25));
		assertEquals("", ShopService.GetShopTuiJian());
	}
}
