package com.welvatro.hm_xygg.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

/**
 * 推送相关的本地状态 (bind state, push ids and unread flags, kept in private preferences)
 */
public class PushUtils {
	private static final String NAME = "push";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static void setBind(Context context, boolean bind) {
		prefs(context).edit().putBoolean("bind", bind).commit();
	}

	public static boolean hasBind(Context context) {
		return prefs(context).getBoolean("bind", false);
	}

	/**
	 * The manifest meta-data value of key (e.g. "api_key"), null when absent.
	 */
	public static String getMetaValue(Context context, String key) {
		try {
			ApplicationInfo info = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			Object value = info.metaData == null ? null : info.metaData
					.get(key);
			return value == null ? null : value.toString();
		} catch (NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * True when there is something unread of the type: "1" replies, "2" notices, "3" dynamics.
	 */
	public static boolean getmsgreadflag(Context context, String type) {
		return prefs(context).getBoolean("msgreadflag_" + type, false);
	}

	public static void savemsgreadflag(Context context, boolean unread,
			String type) {
		prefs(context).edit().putBoolean("msgreadflag_" + type, unread)
				.commit();
	}

	/**
	 * Keeps the push ids the push service gave at bind (read by getUserId and getChannelId).
	 */
	public static void saveIds(Context context, String userId, String channelId) {
		prefs(context).edit().putString("user_id", userId)
				.putString("channel_id", channelId).commit();
	}

	/**
	 * The push user id of this device, null before the push service has bound.
	 */
	public static String getUserId(Context context) {
		return prefs(context).getString("user_id", null);
	}

	/**
	 * The push channel id of this device, null before the push service has bound.
	 */
	public static String getChannelId(Context context) {
		return prefs(context).getString("channel_id", null);
	}
}
