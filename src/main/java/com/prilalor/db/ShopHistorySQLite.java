/*
 * Keeps the browsing history in the "history" table. open must come before any other call, since
 * mDb stays null until then. close closes this helper's DbOpen.
 */
package com.prilalor.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prilalor.entity.Shop;

/**
 * Shops the user has browsed (same columns as the favourites).
 */
public class ShopHistorySQLite {
	private final DbOpen mHelper;
	private SQLiteDatabase mDb;

	public ShopHistorySQLite(Context context) {
		mHelper = new DbOpen(context);
	}

	public ShopHistorySQLite open() {
		mDb = mHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		mHelper.close();
	}

	/**
	 * Adds a row even when the SHOPID is already stored; getShopById returns every row that has
	 * it. insert returns the new _id, or -1 on failure.
	 */
	public long addShop(Shop shop) {
		return mDb.insert("history", null, DbOpen.shopValues(shop));
	}

	public Cursor getShopById(String shopId) {
		return DbOpen.first(mDb.query("history", null, "SHOPID=?", new String[] { shopId }, null, null, null));
	}

	/** The history newest first, on the first row. */
	public Cursor GetHistoryByDesc() {
		return DbOpen.first(mDb.query("history", null, null, null, null, null, "_id DESC"));
	}

	public void DelShopAll() {
		mDb.delete("history", null, null);
	}
}
