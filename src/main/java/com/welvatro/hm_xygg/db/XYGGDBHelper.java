/*
 * Creates the local SQLite database file and its three tables (system settings, user profile,
 * alarms) the first time it is opened. The table names come from the protected constants at the
 * bottom of the class, so code in the same package can use them in queries. The schema version is
 * fixed at 1 and onUpgrade is empty, so a change to these columns is not applied to a database
 * that already exists.
 */
package com.welvatro.hm_xygg.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库表结构定义
 */
public class XYGGDBHelper extends SQLiteOpenHelper {
	private static final String DBNAME = "xygg.db";// 数据库文件的名字

	public XYGGDBHelper(Context context) {
		// Version 1 is passed here; onUpgrade runs only when this number goes above the version
		// stored in an existing database file.
		super(context, DBNAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sysColumns = "sys_must_update text,sys_web_service text,sys_plugins text,sys_chat_ip text,sys_chat_port text,sys_pagesize text,sys_last_version text,sys_service_phone text,android_update_url text,iphone_update_url text,apad_update_url text,ipad_update_url text,iphone_comment_url text,msg_invite text,ad_imgurlbig text";
		// Only the sysinfo table has a primary key, an integer id; the other columns are all text.
		String sys = "create table " + SYSINITINFO + " (id integer primary key," + sysColumns + ")";
		db.execSQL(sys);
		String userColumns = "id text,token text,username text,email text,nickname text,mobile text,password text,charindex text,sex text,age text,score text,feeaccount text,avatar text,avatarbig text,backimg text,district_name text,onlineflag text,validflag text,devicetype text,deviceid text,chanelid text,lastlogintime text,lastloginversion text,regdate text,college text,major text,classname text,club text,friendflag text,rssflag text, school text,school_id text, college_id text, major_id text, class_id text ";
		// The user table has no primary key and stores its id as text, so nothing stops duplicate
		// rows for one user.
		String user = "create table " + USER + " (" + userColumns + ")";
		db.execSQL(user);
		String alarmColumns = "id integer,hour integer,minute integer,label text,state integer";
		// Every alarm column except label is an integer.
		String alarm = "create table " + ALARM + " (" + alarmColumns + ")";
		db.execSQL(alarm);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * These constants are static and final, so onCreate can use them even though they are declared
	 * below it.
	 */
	protected static final String USER = "user";
	protected static final String ALARM = "alarm";
	protected static final String SYSINITINFO = "sysinfo";
}
