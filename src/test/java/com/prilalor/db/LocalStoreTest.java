/*
 * Exercises the SQLite helpers for favourites, shop history, search history, the logged-in user
 * and the Weibo binding. Each test opens a helper, writes through it, reads back through cursors
 * and then closes the helper. The count and first helpers close every cursor they receive. Because
 * first reads without moving, it also proves that a query returns its cursor already on the first
 * row.
 */
package com.prilalor.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.Cursor;
import com.prilalor.entity.AccessInfo;
import com.prilalor.entity.Shop;
import com.prilalor.entity.Users;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the screens rely on: cursors on their first row, history newest first, search per kind. */
@RunWith(RobolectricTestRunner.class)
public class LocalStoreTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	private static int count(Cursor c) {
		int n = c.getCount();
		c.close();
		return n;
	}

	/** The first row's column, read without moving the cursor, as the screens read it. */
	private static String first(Cursor c, String column) {
		// There is no moveToFirst call, so this read only works if the helper has already moved
		// the cursor onto row 0.
		String v = c.getString(c.getColumnIndex(column));
		c.close();
		return v;
	}

	/**
	 * A shop with only an id and a name, "店" followed by the id.
	 */
	private static Shop shop(String id) {
		Shop s = new Shop();
		s.setSHOPID(id);
		s.setSHOPNAME("店" + id);
		return s;
	}

	@Test
	public void favouritesAddAndRemoveByShopId() {
		ShopSQLite db = new ShopSQLite(ctx);
		db.open();
		db.addShop(shop("7"));
		db.addShop(shop("9"));
		assertEquals(1, count(db.getShopById("9")));
		// Deleting by id removes only shop 7; shop 9 remains as the single row.
		db.DelShop("7");
		assertEquals(1, count(db.getShopAll()));
		assertEquals("店9", first(db.getShopAll(), "SHOPNAME"));
		db.DelShop("9");
		assertEquals(0, count(db.getShopAll()));
		db.close();
	}

	@Test
	public void historyNewestFirstAndClearedAll() {
		ShopHistorySQLite db = new ShopHistorySQLite(ctx);
		db.open();
		db.addShop(shop("1"));
		db.addShop(shop("2"));
		db.addShop(shop("3"));
		Cursor c = db.GetHistoryByDesc();
		// Newest first: shop 3 comes first, and moveToNext reaches shop 2.
		assertEquals("3", c.getString(c.getColumnIndex("SHOPID")));
		c.moveToNext();
		assertEquals("2", first(c, "SHOPID"));
		db.DelShopAll();
		assertEquals(0, count(db.GetHistoryByDesc()));
		db.close();
	}

	@Test
	public void searchHistoryIsKeptPerKind() {
		SearchSQLite db = new SearchSQLite(ctx);
		db.open();
		db.addSearch("SHOP", "火锅");
		db.addSearch("TEMAI", "蛋糕");
		db.addSearch("SHOP", "咖啡");
		// Searches are kept per kind: two SHOP entries and one TEMAI entry, with the newest SHOP
		// entry first.
		assertEquals(2, count(db.GetSearchAll("SHOP")));
		assertEquals("咖啡", first(db.GetSearchAll("SHOP"), "SearchName"));
		// A name lookup is limited to its kind, so the SHOP search term is not found under TEMAI.
		assertEquals(0, count(db.GetSearchByName("TEMAI", "火锅")));
		assertEquals(1, count(db.GetSearchByName("SHOP", "火锅")));
		db.close();
	}

	@Test
	public void userRowReadWithoutMovingAndGoneAfterLogout() {
		LoginSQLite db = new LoginSQLite(ctx);
		db.open();
		Users u = new Users();
		u.setUserId("42");
		u.setMobile("13800000000");
		db.addUsers(u);
		assertEquals("42", first(db.getUsersAll(), "UserId"));
		// A sex that was never set reads back as an empty string, not null.
		assertEquals("", first(db.getUsersAll(), "Sex"));
		// DelUser takes no argument and removes every stored user.
		db.DelUser();
		assertEquals(0, count(db.getUsersAll()));
		db.close();
	}

	@Test
	public void weiboBindingStoredUntilDeleted() {
		AccessInfoHelper db = new AccessInfoHelper(ctx);
		db.open();
		// With no binding stored, getAccessInfo gives null rather than an empty object.
		assertNull(db.getAccessInfo());
		AccessInfo info = new AccessInfo();
		info.setAccessToken("tok");
		db.create(info);
		assertEquals("tok", db.getAccessInfo().getAccessToken());
		db.delete();
		assertNull(db.getAccessInfo());
		db.close();
	}
}
