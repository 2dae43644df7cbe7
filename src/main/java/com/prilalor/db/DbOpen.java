/*
 * Opens the single SQLite file that every helper in this package reads and writes through its own
 * DbOpen instance. onCreate builds the five tables in one pass. The static helpers give query
 * cursors a common starting position and map a Shop to columns.
 */
package com.prilalor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.prilalor.entity.Shop;

/**
 * The app's one database file, shared by the helpers of this package.
 */
class DbOpen extends SQLiteOpenHelper {
	/**
	 * Both the favourite "shop" table and the "history" table use this column list, which lets
	 * shopValues serve both of them. _id AUTOINCREMENT grows with each insert, and the helpers
	 * sort by it to get insertion order.
	 */
	private static final String SHOP_COLUMNS = "(_id INTEGER PRIMARY KEY AUTOINCREMENT, SHOPID TEXT, SHOPNAME TEXT, AREA TEXT, "
			+ "AVERAGE TEXT, CLASS TEXT, HPL TEXT, LOGO TEXT, SHOPDISCOUNT TEXT, OPENSPAN TEXT, ADDRESS TEXT, USES TEXT, "
			+ "KEYWORDS TEXT, TRAFFIC TEXT, SQUARE TEXT, LONGITUDE TEXT, LATITUDE TEXT)";

	DbOpen(Context context) {
		super(context, "prilalor.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE users (_id INTEGER PRIMARY KEY AUTOINCREMENT, UserId TEXT, UserName TEXT, Mobile TEXT, Sex TEXT)");
		db.execSQL("CREATE TABLE shop " + SHOP_COLUMNS);
		db.execSQL("CREATE TABLE history " + SHOP_COLUMNS);
		db.execSQL("CREATE TABLE search (_id INTEGER PRIMARY KEY AUTOINCREMENT, SearchKind TEXT, SearchName TEXT)");
		db.execSQL("CREATE TABLE access (_id INTEGER PRIMARY KEY AUTOINCREMENT, AccessToken TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Callers read the cursor before moving it, so it is handed over on its first row. */
	static Cursor first(Cursor cursor) {
		// On an empty result, moveToFirst returns false and the cursor stays before the first row,
		// so callers must check getCount before they read.
		cursor.moveToFirst();
		return cursor;
	}

	/** The shop's 16 stored fields, by column name. */
	static ContentValues shopValues(Shop shop) {
		ContentValues values = new ContentValues();
		values.put("SHOPID", shop.getSHOPID());
		values.put("SHOPNAME", shop.getSHOPNAME());
		values.put("AREA", shop.getAREA());
		values.put("AVERAGE", shop.getAVERAGE());
		values.put("CLASS", shop.getCLASS());
		values.put("HPL", shop.getHPL());
		values.put("LOGO", shop.getLOGO());
		values.put("SHOPDISCOUNT", shop.getSHOPDISCOUNT());
		values.put("OPENSPAN", shop.getOPENSPAN());
		values.put("ADDRESS", shop.getADDRESS());
		values.put("USES", shop.getUSES());
		values.put("KEYWORDS", shop.getKEYWORDS());
		values.put("TRAFFIC", shop.getTRAFFIC());
		values.put("SQUARE", shop.getSQUARE());
		values.put("LONGITUDE", shop.getLONGITUDE());
		values.put("LATITUDE", shop.getLATITUDE());
		return values;
	}
}
