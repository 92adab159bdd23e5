/*
 * Reads and writes timetable alarm rows in the alarm table. read turns each row into an
 * AlarmParams, taking columns by their index in COLUMNS. Every public method opens the database
 * itself and calls close() in a finally block, so no connection stays open between calls.
 */
package com.welvatro.hm_xygg.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.welvatro.hm_xygg.alarm.AlarmParams;

import java.util.ArrayList;

/**
 * 课程表闹钟的本地存储 (table alarm，一节课一行，id 见 AlarmParams)
 */
public class AlarmDBHelper extends XYGGDBHelper {
	/**
	 * Order matters: read takes id, hour, minute, label and state by index 0 to 4.
	 */
	private static final String[] COLUMNS = { "id", "hour", "minute", "label", "state" };

	public AlarmDBHelper(Context context) {
		super(context);
	}

	/**
	 * 所有行（含已删除的空课），按 id 排序；没有时为空表。
	 */
	public ArrayList<AlarmParams> selectAll() {
		ArrayList<AlarmParams> list = new ArrayList<AlarmParams>();
		Cursor cursor = getReadableDatabase().query(ALARM, COLUMNS, null, null,
				null, null, "id");
		try {
			while (cursor.moveToNext()) {
				list.add(read(cursor));
			}
		} finally {
			cursor.close();
			close();
		}
		return list;
	}

	/**
	 * 这个 id 的行，没有时为 null。
	 */
	public AlarmParams select(Integer id) {
		Cursor cursor = getReadableDatabase().query(ALARM, COLUMNS, "id = ?",
				new String[] { String.valueOf(id) }, null, null, null);
		try {
			return cursor.moveToFirst() ? read(cursor) : null;
		} finally {
			cursor.close();
			close();
		}
	}

	/**
	 * 有这个 id 的行就更新，否则插入。
	 */
	public void insertOrUpdate(AlarmParams params) {
		ContentValues cv = new ContentValues();
		cv.put("id", params.getId());
		cv.put("hour", params.getHour());
		cv.put("minute", params.getMinute());
		cv.put("label", params.getLabel());
		cv.put("state", params.getState());
		try {
			// update reports how many rows matched. Zero means the id is new, e.g. id 5 with no
			// row, and only then is the row inserted.
			if (getWritableDatabase().update(ALARM, cv, "id = ?",
					new String[] { String.valueOf(params.getId()) }) == 0) {
				getWritableDatabase().insert(ALARM, null, cv);
			}
		} finally {
			close();
		}
	}

	private AlarmParams read(Cursor cursor) {
		AlarmParams params = new AlarmParams();
		// A NULL id column becomes a null Integer rather than 0.
		params.setId(cursor.isNull(0) ? null : cursor.getInt(0));
		params.setHour(cursor.getInt(1));
		params.setMinute(cursor.getInt(2));
		params.setLabel(cursor.getString(3));
		params.setState(cursor.getInt(4));
		return params;
	}
}
