package com.prilalor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prilalor.entity.AccessInfo;

/**
 * The stored Sina Weibo binding: at most one access token.
 */
public class AccessInfoHelper {
	private final DbOpen mHelper;
	private SQLiteDatabase mDb;

	public AccessInfoHelper(Context context) {
		mHelper = new DbOpen(context);
	}

	public AccessInfoHelper open() {
		// Call open before any other method, because mDb is null until then.
		mDb = mHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		// Closing the helper also closes mDb. Open again before further use.
		mHelper.close();
	}

	/** Stores the binding in place of any earlier one. */
	public void create(AccessInfo info) {
		// Deleting first keeps the table at one row, so the first row in getAccessInfo is the
		// current binding.
		delete();
		ContentValues values = new ContentValues();
		values.put("AccessToken", info.getAccessToken());
		mDb.insert("access", null, values);
	}

	public void delete() {
		mDb.delete("access", null, null);
	}

	/** The stored binding, or null when none is stored. */
	public AccessInfo getAccessInfo() {
		Cursor cursor = mDb.query("access", null, null, null, null, null, null);
		AccessInfo info = null;
		if (cursor.moveToFirst()) {
			info = new AccessInfo();
			// The column is read by name, so the table's column order does not matter.
			info.setAccessToken(cursor.getString(cursor.getColumnIndex("AccessToken")));
		}
		cursor.close();
		return info;
	}
}
