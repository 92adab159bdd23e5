package com.welvatro.hm_xygg.db;

import org.json.JSONException;
import org.json.JSONObject;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 只存一行文字列的表（登录用户、系统初始化信息）的读写
 */
abstract class OneRowDBHelper extends XYGGDBHelper {
	private final String table;
	private final String[] columns;

	OneRowDBHelper(Context context, String table, String[] columns) {
		super(context);
		this.table = table;
		this.columns = columns;
	}

	/**
	 * Keeps values (one per column, in order) as the only row of the table.
	 */
	protected void keepRow(String[] values) {
		ContentValues cv = new ContentValues();
		for (int i = 0; i < columns.length; i++) {
			cv.put(columns[i], values[i]);
		}
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			db.delete(table, null, null);
			db.insert(table, null, cv);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			close();
		}
	}

	/**
	 * The stored row as column name -> text (null columns left out), or null when none is stored.
	 */
	protected JSONObject selectRow() {
		Cursor cursor = getReadableDatabase().query(table, columns, null, null,
				null, null, null);
		try {
			if (!cursor.moveToFirst()) {
				return null;
			}
			JSONObject jsonObject = new JSONObject();
			for (int i = 0; i < columns.length; i++) {
				if (!cursor.isNull(i)) {
					jsonObject.put(columns[i], cursor.getString(i));
				}
			}
			return jsonObject;
		} catch (JSONException e) {
			return null;
		} finally {
			cursor.close();
			close();
		}
	}
}
