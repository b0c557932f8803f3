/*
 * Keeps two lookup tables, zt_area and zt_enum, in obledor.db and fills them from server queries
 * run through ServerCon, whose instance exists only after setContext. The Load methods parse the
 * catalog JSON of each server record, store its fields as columns and keep the raw text in detail,
 * and the list queries hand that text back for callers such as SelectArea to parse. Areas form a
 * two-level tree through reid, where "0" marks a top-level row. sendMessage builds a dialog whose
 * button listeners write their flag into the shared result field.
 */
package com.obledor.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper for obledor.db that holds the area and enum lookup tables, filled from the server when the
 * tables are first created. Each row keeps its raw server JSON in detail, and the list queries
 * return that text for callers to parse.
 */
public class Common extends SQLiteOpenHelper{

	Context cont;
	private static final String DB_NAME = "obledor.db";
	private static final String AREA_TABLE_NAME = "zt_area";
	private static final String ENUM_TABLE_NAME = "zt_enum";
	private static final int DATABASE_VERSION = 1;
	private ServerCon scon;
	public SQLiteDatabase db;
	/**
	 * Button flags for sendMessage, combined with bitwise OR: mbYes or mbOK asks for a positive
	 * button, and mbNo or mbCancel asks for a negative one.
	 */
	public static final int mbYes = 0x00000001;
	public static final int mbNo = 0x00000002;
	public static final int mbOK = 0x00000004;
	public static final int mbCancel = 0x00000008;
	/**
	 * Written by the dialog button listeners with the flag of the clicked button; pbrt and nbrt
	 * hold the flags that sendMessage gave to the positive and negative buttons.
	 */
	public int result = 0;
	public int pbrt = 0;
	public int nbrt = 0;
	/**
	 * Set to 1 by onCreate once the matching create table statement succeeds; stays -1 when the
	 * database already existed or creation failed.
	 */
	public int first_area = -1;
	public int first_enum = -1;
	
	public Common(Context context) {
		super(context, DB_NAME, null, DATABASE_VERSION);
		cont = context;
		// Opening a writable database runs onCreate when obledor.db does not exist yet.
		db = this.getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		try {
			db.execSQL("create table " + AREA_TABLE_NAME
					+ "(id text primary key, name text, evalue text, egroup text, reid text, detail text) ");
			// When the constructor creates obledor.db, setContext has not run yet: the tables stay
			// empty, and CoverActivity loads them when CheckAREA and CheckENUM find them so.
			if(scon != null) {
				LoadAREAFromServer();
			}
			first_area = 1;
		} catch (SQLException se) {
			
		}
		
		// Runs in its own try block, so a failure while creating or loading the area table does
		// not stop the enum table.
		try {
			db.execSQL("create table " + ENUM_TABLE_NAME
					+ "(id text primary key, ename text, evalue text, egroup text, detail text) ");
			//Load data from server
			if(scon != null) {
				LoadENUMFromServer();
			}
			first_enum = 1;
		} catch (SQLException se) {
			
		}
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	public void setContext(Context con) {
		// Only the first call creates the connection; later calls keep it, whatever context they
		// pass.
		if(scon == null) {
			scon = new ServerCon(con);
		}
	}

	/**
	 * Also closes the server connection that setContext opened.
	 */
	@Override
	public synchronized void close() {
		if(scon != null) {
			scon.close();
		}
		super.close();
	}
	
	/**
	 * Each statement has its own try block, so a missing area table does not keep the enum table
	 * from being dropped.
	 */
	public void dropTable() {
		try {
			db.execSQL("drop table " + AREA_TABLE_NAME);
		} catch(SQLException e) {
			
		}
		try {
			db.execSQL("drop table " + ENUM_TABLE_NAME);
		} catch(SQLException e) {
			
		}
	}
	
	/**
	 * As in dropTable, each delete is guarded on its own; the tables themselves remain, only their
	 * rows go.
	 */
	public void clearTable() {
		try {
			db.execSQL("delete from " + AREA_TABLE_NAME);
		} catch(SQLException e) {
			
		}
		try {
			db.execSQL("delete from " + ENUM_TABLE_NAME);
		} catch(SQLException e) {
			
		}
	}

	public void AREA_Insert(String id, String name, String evalue, String egroup, String eid, String detail) {
		// An empty id is skipped. An id already in the table is left as stored, so the first
		// insert of an id wins, for example when both server lists send it.
		if(id.equals("")) {
			return;
		}
		//check if exist
		Cursor c = this.db.query(AREA_TABLE_NAME,
				new String[] {"id", "name","evalue","egroup","reid"},
				"id = ?",
				new String[] {id}, null, null, null);

		if(!c.moveToFirst()) {
			this.db.execSQL("insert into " + AREA_TABLE_NAME
					+ "('id','name','evalue','egroup','reid', 'detail') values(?,?,?,?,?,?)",
					new Object[] {id, name, evalue, egroup, eid, detail});
		}
		c.close();
	}

	/**
	 * Each non-empty argument updates one column of the row whose id is key: classify goes to
	 * evalue, name to name, id to reid and detail to detail. An empty string leaves that column as
	 * it was, so AREA_Update(k, "", "X", "", "") only renames.
	 */
	public void AREA_Update(String key, String classify, String name, String id, String detail) {
		if(!"".equals(classify)) {
			this.db.execSQL("update " + AREA_TABLE_NAME + " set evalue = ? where id = ?",
					new Object[] {classify, key});
		}
		if(!"".equals(name)) {
			this.db.execSQL("update " + AREA_TABLE_NAME + " set name = ? where id = ?",
					new Object[] {name, key});
		}
		if(!"".equals(id)) {
			this.db.execSQL("update " + AREA_TABLE_NAME + " set reid = ? where id = ?",
					new Object[] {id, key});
		}
		if(!"".equals(detail)) {
			this.db.execSQL("update " + AREA_TABLE_NAME + " set detail = ? where id = ?",
					new Object[] {detail, key});
		}
	}

	public void AREA_Delete(String key) {
		this.db.execSQL("delete from " + AREA_TABLE_NAME + " where id = ?", new Object[] {key});
	}

	/**
	 * Looks up by id. Returns id, name, evalue, egroup and reid in that order, or
	 * null when no row matches.
	 */
	public List<String> Search(String id) {
		List<String> value = new ArrayList<String>();
		// String.valueOf turns a null id into the text "null", which is then matched like any
		// other id.
		Cursor c = this.db.query(AREA_TABLE_NAME,
				new String[] {"id", "name","evalue","egroup","reid"},
				"id = ?",
				new String[] {String.valueOf(id)}, null, null, null);

		if(c.moveToFirst()) {
			value.add(c.getString(0));
			value.add(c.getString(1));
			value.add(c.getString(2));
			value.add(c.getString(3));
			value.add(c.getString(4));
			c.close();
		} else {
			c.close();
			return null;
		}
		return value;
	}
	
	/**
	 * Matches on evalue. A top-level area gives a one-element list with its name. An area under a
	 * parent gives the parent name, then its own name (only its own when the parent is missing).
	 * No match gives null, which the callers test for.
	 */
	public List<String> ConvertIDtoName(String id) {
		List<String> p = new ArrayList<String>();
		String k = null;
		String pk = null;
		Cursor c = this.db.query(AREA_TABLE_NAME,
				new String[] {"id", "name","evalue","egroup","reid"},
				"evalue = ?",
				new String[] {String.valueOf(id)}, null, null, null);
		if(c.moveToFirst()) {
			// A reid of "0" marks a top-level area. Example: a row with evalue "A1", name "Town"
			// and reid "7" leads to the row with id "7"; if that row's name is "Region" the result
			// is ["Region", "Town"].
			if(c.getString(4).equals("0")) {
				k = c.getString(1);
				p.add(k);
			} else {
				// look up the parent area and return it before the area itself
				pk = c.getString(1);
				k = c.getString(4);
				// The first cursor is closed before the variable is reused for the parent query;
				// the close after the branch then ends the second cursor.
				c.close();
				c = this.db.query(AREA_TABLE_NAME,
						new String[] {"id", "name","evalue","egroup","reid"},
						"id = ?",
						new String[] {String.valueOf(k)}, null, null, null);
				if(c.moveToFirst()) {
					k = c.getString(1);
					p.add(k);
				}
				p.add(pk);
			}
		}
		c.close();
		return p.isEmpty() ? null : p;
	}
	
	/**
	 * Reverse of ConvertIDtoName: returns the evalue of the first row with this name, not its id
	 * column, or null when no name matches.
	 */
	public String ConvertNametoID(String name) {
		String k = null;
		Cursor c = this.db.query(AREA_TABLE_NAME,
				new String[] {"id", "name","evalue","egroup","reid"},
				"name = ?",
				new String[] {String.valueOf(name)}, null, null, null);
		if(c.moveToFirst()) {
			k = c.getString(2);
		}
		c.close();
		return k;
	}
	
	public int CheckAREA() {
		Cursor c = this.db.query(AREA_TABLE_NAME,
				new String[] {"id", "name","evalue","egroup","reid"},
				null,
				null, null, null, null);
		// -1 means empty, 0 means at least one row.
		if(c.getCount() == 0) {
			c.close();
			return -1;
		} else {
			c.close();
			return 0;
		}
	}
	
	public void LoadAREAFromServer() {
		// Two requests fill the same table, one for each place value. Each response element
		// carries its record as JSON text in its catalog field, which is parsed for the columns
		// and stored whole as detail.
		String url = "search_inc.php?action=search&typeid=93&place=ztdestination";
		JSONArray a = scon.execUrl(url);
		int i;
		if(a != null) {
			try {
				for(i = 0; i < a.length(); i ++) {
					JSONObject b = a.getJSONObject(i);
					String bs = b.getString("catalog");
					JSONObject d = new JSONObject(bs);
					AREA_Insert(d.getString("id"),d.getString("ename"),d.getString("evalue"),
							d.getString("egroup"), d.getString("reid"), bs);
				}
			} catch(JSONException e) {
				// A malformed element ends this list's loop at that point. Rows already inserted
				// stay, and the second request still runs.
				Log.e("log_convert_tag", "Error Converting result "+e.toString());
			}
		}
		// The nativeplace list goes through the same parsing, and a null response skips it.
		url = "search_inc.php?action=search&typeid=93&place=nativeplace";
		a = scon.execUrl(url);
		if(a != null) {
			try {
				for(i = 0; i < a.length(); i ++) {
					JSONObject b = a.getJSONObject(i);
					String bs = b.getString("catalog");
					JSONObject d = new JSONObject(bs);
					AREA_Insert(d.getString("id"),d.getString("ename"),d.getString("evalue"),
							d.getString("egroup"), d.getString("reid"), bs);
				}
			} catch(JSONException e) {
				Log.e("log_convert_tag", "Error Converting result "+e.toString());
			}
		}
	}

	//return the detail JSON of each top-level area in the group
	public List<String> AREA_GetProvince(String key) {
		List<String> data = new ArrayList<String>();
		Cursor c = this.db.query(AREA_TABLE_NAME,
				new String[] {"id", "name","evalue","egroup","detail"},
				"reid = '0' and egroup = ?",
				new String[] {String.valueOf(key)}, null, null, null);
		// Rows come back in table order, and the list is empty, not null, when nothing matches.
		if(c.moveToFirst()) {
			do {
				data.add(c.getString(4));
			} while(c.moveToNext());
		}
		c.close();
		return data;
	}
	
	//return the detail JSON of each area below the named one
	public List<String> AREA_GetCity(String key, String place) {
		List<String> data = new ArrayList<String>();
		String sel_id = null;
		// Finds the id of the area named place within group key; only the first match is used when
		// names repeat.
		Cursor c = this.db.query(AREA_TABLE_NAME,
				new String[] {"id", "name","evalue","egroup","reid"},
				"egroup = ? and name = ?",
				new String[] {String.valueOf(key), String.valueOf(place)}, null, null, null);
		if(c.moveToFirst()) {
			sel_id = c.getString(0);
		}
		c.close();
		// Lists the rows whose reid is that id. When no area has the name, sel_id stays null and
		// String.valueOf sends the text "null", so only rows with that reid text would match.
		c = this.db.query(AREA_TABLE_NAME,
				new String[] {"id", "name","evalue","egroup","detail"},
				"egroup = ? and reid = ?",
				new String[] {String.valueOf(key), String.valueOf(sel_id)}, null, null, null);
		if(c.moveToFirst()) {
			do {
				data.add(c.getString(4));
			} while(c.moveToNext());
		}
		c.close();
		return data;
	}
	
	public void ENUM_Insert(String id, String name, String evalue, String egroup, String detail) {
		
		if(id.equals("")) {
			return;
		}
		// Unlike AREA_Insert there is no existence check: id is the primary key, so inserting an
		// id that is already present makes execSQL throw SQLException.
		this.db.execSQL("insert into " + ENUM_TABLE_NAME
				+ "('id','ename','evalue','egroup','detail') values(?,?,?,?,?)",
				new Object[] {id, name, evalue, egroup, detail});
		
	}

	/**
	 * As in AREA_Update, each non-empty argument replaces one column of the row with this id, and
	 * an empty string keeps the old value.
	 */
	public void ENUM_Update(String id, String name, String evalue, String detail) {
		if(!"".equals(name)) {
			this.db.execSQL("update " + ENUM_TABLE_NAME + " set ename = ? where id = ?",
					new Object[] {name, id});
		}
		if(!"".equals(evalue)) {
			this.db.execSQL("update " + ENUM_TABLE_NAME + " set evalue = ? where id = ?",
					new Object[] {evalue, id});
		}

		if(!"".equals(detail)) {
			this.db.execSQL("update " + ENUM_TABLE_NAME + " set detail = ? where id = ?",
					new Object[] {detail, id});
		}
	}

	public void ENUM_Delete(String id) {
		this.db.execSQL("delete from " + ENUM_TABLE_NAME + " where id = ?", new Object[] {id});
	}

	/**
	 * Returns the stored detail JSON of each enum row in the group for the caller to parse, or an
	 * empty list when the group has none.
	 */
	public List<String> ENUM_GetValue(String group) {
		List<String> value = new ArrayList<String>();;
		Cursor c = this.db.query(ENUM_TABLE_NAME,
				new String[] {"detail"},
				"egroup = ?",
				new String[] {String.valueOf(group)}, null, null, null);
		if(c.moveToFirst()) {
			do {
				value.add(c.getString(0));
			} while(c.moveToNext());
		}
		c.close();
		return value;
	}
	
	/**
	 * Same result codes as CheckAREA: -1 for an empty enum table, 0 otherwise.
	 */
	public int CheckENUM() {
		Cursor c = this.db.query(ENUM_TABLE_NAME,
				new String[] {"detail"},
				null,
				null, null, null, null);
		if(c.getCount() == 0) {
			c.close();
			return -1;
		} else {
			c.close();
			return 0;
		}
	}
	
	public void LoadENUMFromServer() {
		// One request returns all enum records. The catalog JSON of each element is parsed for the
		// columns and stored whole as detail.
		String url = "search_inc.php?action=search&typeid=90";
		JSONArray a = scon.execUrl(url);
		if(a != null) {
			try {
				for(int i = 0; i < a.length(); i ++) {
					JSONObject b = a.getJSONObject(i);
					String bs = b.getString("catalog");
					JSONObject d = new JSONObject(bs);
					ENUM_Insert(d.getString("id"),d.getString("ename"),d.getString("evalue"),
							d.getString("egroup"), bs);
				}
			} catch(JSONException e) {
				Log.e("log_convert_tag", "Error Converting result "+e.toString());
			}
		}
	}
	
	/**
	 * Returns -1 at once when bt is 0. The positive label and pbrt come from mbYes and are
	 * replaced by mbOK when both bits are set; nbrt comes from mbNo and is replaced by mbCancel.
	 * Example: bt = mbYes | mbNo = 3 gives pbrt 1, nbrt 2 and a dialog with both buttons.
	 */
	public int sendMessage(String title, String message, int bt) {
		String pb = "";
		AlertDialog dailog = null;
		if(bt == 0) {
			return -1;
		}
		// Reset so that flags left from an earlier call do not decide the button layout.
		pbrt = 0;
		nbrt = 0;
		if((bt & mbYes) == mbYes) {
			pb = "是";
			pbrt = mbYes;
		}
		if((bt & mbOK) == mbOK) {
			pb = "确定";
			pbrt = mbOK;
		}
		if((bt & mbNo) == mbNo) {
			nbrt = mbNo;
		}
		if((bt & mbCancel) == mbCancel) {
			nbrt = mbCancel;
		}
		// Which builder runs depends on which of pbrt and nbrt are set: positive only, negative
		// only, or both.
		if((pbrt > 0) && (nbrt == 0)) {
			dailog = new AlertDialog.Builder(cont).setTitle(title).setMessage(message).setPositiveButton(pb,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							Common.this.result = Common.this.pbrt;
						}
					}).create();
		}
		if((pbrt == 0) && (nbrt > 0)) {
			dailog = new AlertDialog.Builder(cont).setTitle(title).setMessage(message).setNegativeButton("跳过",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							Common.this.result = nbrt;
						}
					}).create();
		}		if((pbrt > 0) && (nbrt > 0)) {
			dailog = new AlertDialog.Builder(cont).setTitle(title).setMessage(message).setPositiveButton(pb,
					new DialogInterface.OnClickListener() {
	
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							Common.this.result = Common.this.pbrt;
						}
					}).setNegativeButton("跳过",
					new DialogInterface.OnClickListener() {
	
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							Common.this.result = nbrt;
						}
					}).create();
		}
		// The back key cannot dismiss the dialog, so a button click is the way to close it.
		dailog.setCancelable(false);

		// The window is shown at 80% opacity with the content behind it blurred.
		Window window = dailog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.alpha = 0.8f;
		window.setAttributes(lp);
		window.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
				WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		dailog.show();
		return result;
	}
}
