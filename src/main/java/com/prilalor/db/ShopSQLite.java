/*
 * Keeps favourite shops in the "shop" table. open must come before the other calls, and close ends
 * this helper's own DbOpen.
 */
package com.prilalor.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prilalor.entity.Shop;

/**
 * Favourite shops (收藏), one row per SHOPID.
 */
public class ShopSQLite {
	private final DbOpen mHelper;
	private SQLiteDatabase mDb;

	public ShopSQLite(Context context) {
		mHelper = new DbOpen(context);
	}

	public ShopSQLite open() {
		mDb = mHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		mHelper.close();
	}

	public long addShop(Shop shop) {
		return mDb.insert("shop", null, DbOpen.shopValues(shop));
	}

	/**
	 * Deletes every row with this SHOPID. addShop does not check for duplicates, so several rows
	 * can share one id.
	 */
	public void DelShop(String shopId) {
		mDb.delete("shop", "SHOPID=?", new String[] { shopId });
	}

	/** Every favourite in the order collected, on the first row. */
	public Cursor getShopAll() {
		// Ascending _id puts the oldest favourite first.
		return DbOpen.first(mDb.query("shop", null, null, null, null, null, "_id"));
	}

	public Cursor getShopById(String shopId) {
		return DbOpen.first(mDb.query("shop", null, "SHOPID=?", new String[] { shopId }, null, null, null));
	}
}
