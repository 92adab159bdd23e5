/*
 * Keeps the logged-in user as the only row of the user table. insertOrUpdate writes every User
 * field as text, select rebuilds a User from the stored column-name→text JSON, and clear empties
 * the table.
 */
package com.welvatro.hm_xygg.db;

import org.json.JSONObject;

import android.content.Context;

import com.welvatro.hm_xygg.model.User;

import xtom.frame.exception.DataParseException;

/**
 * 登录用户的本地存储 (table user, one row: the logged-in user)
 */
public class UserDBHelper extends OneRowDBHelper {
	/**
	 * Pairs by index with the values array in insertOrUpdate, so adding a field needs an entry in
	 * both, at the same position.
	 */
	private static final String[] COLUMNS = { "id", "token", "username",
			"email", "nickname", "mobile", "password", "charindex", "sex",
			"age", "score", "feeaccount", "avatar", "avatarbig", "backimg",
			"district_name", "onlineflag", "validflag", "devicetype",
			"deviceid", "chanelid", "lastlogintime", "lastloginversion",
			"regdate", "college", "major", "classname", "club", "friendflag",
			"rssflag", "school", "school_id", "college_id", "major_id",
			"class_id" };

	public UserDBHelper(Context context) {
		super(context, USER, COLUMNS);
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
		keepRow(values);
	}

	/**
	 * The stored user, or null when none is stored.
	 */
	public User select() {
		JSONObject row = selectRow();
		try {
			// No stored row and a row User cannot parse both give null, so callers treat either as
			// no stored user.
			return row == null ? null : new User(row);
		} catch (DataParseException e) {
			return null;
		}
	}

	/**
	 * Deletes every row outside a transaction and closes the helper; select then returns null
	 * until insertOrUpdate runs again.
	 */
	public void clear() {
		getWritableDatabase().delete(USER, null, null);
		close();
	}
}
