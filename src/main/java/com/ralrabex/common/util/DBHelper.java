/*
 * Opens and creates the SQLite file member.db at schema version 13 and gives raw access to it.
 * onCreate builds seven tables and seeds one experience row. onUpgrade drops and rebuilds all
 * seven tables, discarding stored rows. query and deleteAll work on user_info only; querySql and
 * execSql run caller-supplied SQL. Those three methods store their handle in the db field, which
 * close() later closes.
 */
package com.ralrabex.common.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	
	private static final String DB_NAME = "member.db";
	private static final String TBL_NAME = "user_info";
	private static final String CREATE_USER_INFO = "CREATE TABLE user_info(_id integer primary key autoincrement,userId VARCHAR(30),username VARCHAR(30),password VARCHAR(30),userType VARCHAR(2),imgUrl text,isLogin VARCHAR(2),isSavePass VARCHAR(2), remarks VARCHAR(30),imei text)";
	private static final String CREATE_EXPERIENCE = "CREATE TABLE experience(_id integer primary key autoincrement,isFirst VARCHAR(2),isFirstMain VARCHAR(2))";
	/**
	 * Must run after CREATE_EXPERIENCE; it leaves exactly one row, and onUpgrade repeats it after
	 * recreating the table.
	 */
	private static final String INSERT_EXPERIENCE = "insert into experience(isFirst,isFirstMain) values('0','0')";
	private static final String CREATE_CHECK_WORK = "CREATE TABLE check_work(_id integer primary key autoincrement,username VARCHAR(20),time VARCHAR(20),isSign VARCHAR(2),isSignOut VARCHAR(2),inTime VARCHAR(10),outTime VARCHAR(10))";
	private static final String CREATE_DRAFT_INFO = "CREATE TABLE draft_info(_id integer primary key autoincrement,sendOrderDetail text,orderDetail text,userId VARCHAR(20))";
	/**
	 * Holds the last handle from onCreate, querySql, execSql or deleteAll; query() uses a local
	 * variable and does not set it.
	 */
	private SQLiteDatabase db;
	
	/**
	 * The table name is spelled uers here and in onUpgrade's drop statement, so both must change
	 * together.
	 */
	private static final String  USERNAME_TABLE_CREATE =  "CREATE TABLE "
		      +"uers" + " (id INTEGER PRIMARY KEY AUTOINCREMENT, nick TEXT, imgUrl TEXT, ownUsername TEXT, groupId TEXT, avatar TEXT, username TEXT);";
		    
		  private static final String INIVTE_MESSAGE_TABLE_CREATE = "CREATE TABLE "
		      + "new_friends_msgs"
		      + " (id INTEGER PRIMARY KEY AUTOINCREMENT, ownname TEXT, username TEXT, groupid TEXT, groupname TEXT, reason TEXT, status INTEGER, isInviteFromMe INTEGER, time TEXT); ";

		  /**
		   * Has no primary key, so duplicate rows are possible.
		   */
		  private static final String CREATE_PREF_TABLE = 
		          "CREATE TABLE pref (disabled_groups TEXT, disabled_ids TEXT);";
	
	public DBHelper(Context c) {
		// Raising 13 makes SQLiteOpenHelper call onUpgrade on the next open of an older file.
		super(c, DB_NAME, null, 13);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		this.db = db;
		db.execSQL(CREATE_USER_INFO);
		db.execSQL(CREATE_EXPERIENCE);
		db.execSQL(INSERT_EXPERIENCE);
		db.execSQL(CREATE_CHECK_WORK);
		db.execSQL(CREATE_DRAFT_INFO);
		db.execSQL(USERNAME_TABLE_CREATE);
		db.execSQL(INIVTE_MESSAGE_TABLE_CREATE);
		db.execSQL(CREATE_PREF_TABLE);
	}

	public Cursor query() {
		SQLiteDatabase db = getWritableDatabase();
		// Returns every column and row of user_info in no set order; the caller must close the
		// cursor.
		Cursor c = db.query(TBL_NAME, null, null, null, null, null, null);
		return c;
	}

	public Cursor querySql(String sql) {
		db = getWritableDatabase();
		// The SQL runs exactly as given, with no bound arguments; the caller closes the returned
		// cursor.
		return db.rawQuery(sql, null);
	}

	public void execSql(String sql) {
		db = getWritableDatabase();
		db.execSQL(sql);
	}

	public void deleteAll() {
		db = getWritableDatabase();
		// A null where clause deletes all rows of user_info and leaves the other tables untouched.
		db.delete(TBL_NAME, null, null);
	}

	@Override
	public void close() {
		// Closes only the handle in db, without calling the superclass close. If none of the
		// methods that set db has run, nothing is closed.
		if (db != null)
			db.close();
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("drop table if exists user_info");
		db.execSQL("drop table if exists experience");
		db.execSQL(CREATE_USER_INFO);
		db.execSQL(CREATE_EXPERIENCE);
		db.execSQL(INSERT_EXPERIENCE);
		db.execSQL("drop table if exists check_work");
		db.execSQL("drop table if exists draft_info");
		db.execSQL(CREATE_CHECK_WORK);
		db.execSQL(CREATE_DRAFT_INFO);
		db.execSQL("drop table if exists uers");
        db.execSQL("drop table if exists new_friends_msgs");
        db.execSQL("drop table if exists pref");
        db.execSQL(USERNAME_TABLE_CREATE);
        db.execSQL(INIVTE_MESSAGE_TABLE_CREATE);
        db.execSQL(CREATE_PREF_TABLE);

	}
}
