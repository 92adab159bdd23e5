package com.welvatro.hm_xygg.db;

import org.json.JSONException;
import org.json.JSONObject;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welvatro.hm_xygg.model.User;

import xtom.frame.exception.DataParseException;

/**
 * 登录用户的本地存储 (table user, one row: the logged-in user)
 */
public class UserDBHelper extends XYGGDBHelper {
	private static final String[] COLUMNS = { "id", "token", "username",
			"email", "nickname", "mobile", "password", "charindex", "sex",
			"age", "score", "feeaccount", "avatar", "avatarbig", "backimg",
			"district_name", "onlineflag", "validflag", "devicetype",
			"deviceid", "chanelid", "lastlogintime", "lastloginversion",
			"regdate", "college", "major", "classname", "club", "friendflag",
			"rssflag", "school", "school_id", "college_id", "major_id",
			"class_id" };

	public UserDBHelper(Context context) {
		super(context);
	}

	/**
	 * Keeps user as the only row of the table.
	 */
	public void insertOrUpdate(User user) {
		String[] values = { user.getId(), user.getToken(), user.getUsername(),
				user.getEmail(), user.getNickname(), user.getMobile(),
				user.getPassword(), user.getCharindex(), user.getSex(),
				user.getAge(), user.getScore(), user.getFeeaccount(),
				user.getAvatar(), user.getAvatarbig(), user.getBackimg(),
				user.getDistrict_name(), user.getOnlineflag(),
				user.getValidflag(), user.getDevicetype(), user.getDeviceid(),
				user.getChanelid(), user.getLastlogintime(),
				user.getLastloginversion(), user.getRegdate(),
				user.getCollege(), user.getMajor(), user.getClassname(),
				user.getClub(), user.getFriendflag(), user.getRssflag(),
				user.getSchool(), user.getSchool_id(), user.getCollege_id(),
				user.getMajor_id(), user.getClass_id() };
		ContentValues cv = new ContentValues();
		for (int i = 0; i < COLUMNS.length; i++) {
			cv.put(COLUMNS[i], values[i]);
		}
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			db.delete(USER, null, null);
			db.insert(USER, null, cv);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			close();
		}
	}

	/**
	 * The stored user, or null when none is stored.
	 */
	public User select() {
		Cursor cursor = getReadableDatabase().query(USER, COLUMNS, null, null,
				null, null, null);
		try {
			if (!cursor.moveToFirst()) {
				return null;
			}
			JSONObject jsonObject = new JSONObject();
			for (int i = 0; i < COLUMNS.length; i++) {
				if (!cursor.isNull(i)) {
					jsonObject.put(COLUMNS[i], cursor.getString(i));
				}
			}
			return new User(jsonObject);
		} catch (JSONException e) {
			return null;
		} catch (DataParseException e) {
			return null;
		} finally {
			cursor.close();
			close();
		}
	}

	public void clear() {
		getWritableDatabase().delete(USER, null, null);
		close();
	}
}
