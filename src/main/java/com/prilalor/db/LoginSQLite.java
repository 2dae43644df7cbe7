package com.prilalor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prilalor.entity.Users;

/**
 * The signed-in user (columns UserId, UserName, Mobile, Sex); any row means signed in.
 */
public class LoginSQLite {
	private final DbOpen mHelper;
	private SQLiteDatabase mDb;

	public LoginSQLite(Context context) {
		// Each helper opens its own DbOpen on the shared database file.
		mHelper = new DbOpen(context);
	}

	public LoginSQLite open() {
		mDb = mHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		mHelper.close();
	}

	public long addUsers(Users user) {
		ContentValues values = new ContentValues();
		values.put("UserId", user.getUserId());
		values.put("UserName", user.getUserName());
		values.put("Mobile", user.getMobile());
		values.put("Sex", user.getSex());
		// Returns the new row id, or -1 when the insert fails.
		return mDb.insert("users", null, values);
	}

	/** Every stored user, the latest login first, on the first row. */
	public Cursor getUsersAll() {
		// With _id DESC the most recently inserted user comes first.
		return DbOpen.first(mDb.query("users", null, null, null, null, null, "_id DESC"));
	}

	public void DelUser() {
		// Removes every row. MyOrderGroup then picks the login page the next time it is created.
		mDb.delete("users", null, null);
	}
}
