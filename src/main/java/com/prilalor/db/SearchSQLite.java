package com.prilalor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Search texts per search kind ("SHOP", "TEMAI"); the column SearchName holds the text.
 */
public class SearchSQLite {
	private final DbOpen mHelper;
	private SQLiteDatabase mDb;

	public SearchSQLite(Context context) {
		mHelper = new DbOpen(context);
	}

	public SearchSQLite open() {
		mDb = mHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		mHelper.close();
	}

	public long addSearch(String kind, String name) {
		ContentValues values = new ContentValues();
		values.put("SearchKind", kind);
		values.put("SearchName", name);
		// A duplicate kind and text pair is stored again. GetSearchByName finds an existing pair.
		return mDb.insert("search", null, values);
	}

	public Cursor GetSearchByName(String kind, String name) {
		// Exact match on both kind and text. An empty cursor means the pair is not stored.
		return DbOpen.first(mDb.query("search", null, "SearchKind=? AND SearchName=?", new String[] { kind, name }, null, null, null));
	}

	/** The kind's texts, newest first, on the first row. */
	public Cursor GetSearchAll(String kind) {
		// Returns only rows of the given kind, newest first by _id.
		return DbOpen.first(mDb.query("search", null, "SearchKind=?", new String[] { kind }, null, null, "_id DESC"));
	}
}
