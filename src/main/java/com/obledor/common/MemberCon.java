/*
 * Each setter goes through SetKeyValue, which counts the rows with the key and then either inserts
 * a new row or updates the existing ones. Each getter reads the first row for its fixed key
 * through Search and gets null when the key has never been set.
 */
package com.obledor.common;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Key-value store in the zt_member table of obledor.db, holding login data and app settings.
 */
public class MemberCon extends SQLiteOpenHelper {

	private static final String DB_NAME = "obledor.db";
	private static final String TABLE_NAME = "zt_member";
	private static final int DATABASE_VERSION = 1;
	public SQLiteDatabase db;
	/**
	 * Values that SetLoginStatus writes for the logged-in and logged-out states.
	 */
	public static final String stLOGIN = "1";
	public static final String stLOGOFF = "0";

	public MemberCon(Context context) {
		super(context, DB_NAME, null, DATABASE_VERSION);
		db = this.getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		try {
			// _id is the only unique column and key has no constraint, so keeping one row per key
			// depends on SetKeyValue checking before it inserts.
			db.execSQL("create table " + TABLE_NAME
					+ "(_id integer primary key autoincrement,key text not null, value text) ");
		} catch (SQLException e) {

		}

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	private void Insert(String key, String value) {
		this.db.execSQL("insert into " + TABLE_NAME
				+ "('key','value') values(?,?)", new Object[] { key, value });
	}

	private void Update(String key, String value) {

		// Changes every row that has this key.
		this.db.execSQL("update " + TABLE_NAME + " set value = ? where key = ?",
				new Object[] { value, key });

	}

	private void Delete(String key) {
		this.db.execSQL("delete from " + TABLE_NAME + " where key = ?", new Object[] { key });
	}

	/**
	 * Returns the value of the first row with the key, or null when there is no such row; a stored
	 * null also comes back as null.
	 */
	private String Search(String key) {
		String value;
		Cursor c = this.db.query(TABLE_NAME, new String[] { "value" }, "key = ?",
				new String[] { String.valueOf(key) }, null, null, null);
		if (c.moveToFirst()) {
			value = c.getString(0);
			c.close();
		} else {
			c.close();
			value = null;
		}
		return value;
	}

	public String getUserID() {
		return this.Search("userid");
	}

	public String getPassword() {
		return this.Search("password");
	}

	public String getLoginStatus() {
		return this.Search("loginstatus");
	}

	public String getAppVersion() {
		return this.Search("appversion");
	}
	
	public String getServerPath() {
		return this.Search("serverpath");
	}
	
	@Override
	public void close() {
		// Closes only the handle opened in the constructor, and any error while closing is
		// ignored.
		try {
			db.close();
		} catch(Exception e){
			
		}
	}
	
	public void SetKeyValue(String key,String value) {
		// Counts the rows, as a key stored with a null value also has one.
		if(DatabaseUtils.queryNumEntries(this.db, TABLE_NAME, "key = ?", new String[] { key }) == 0) {
			this.Insert(key,value);
		} else {
			Update(key,value);
		}
	}

	public void SetLoginStatus(String loginstatus) {
		SetKeyValue("loginstatus",loginstatus);
	}

	public void SetUserID(String userid) {
		SetKeyValue("userid",userid);
	}

	public void SetPassword(String pass) {
		SetKeyValue("password",pass);
	}

	public void SetAppVersion(String ver) {
		SetKeyValue("appversion",ver);
	}
	
	public void SetServerPath(String ser) {
		SetKeyValue("serverpath", ser);
	}
}
