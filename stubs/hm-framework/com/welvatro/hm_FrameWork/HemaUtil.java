// Part of the replacement of the maker's hm_FrameWork library (stand-in; the original can't be had).
package com.welvatro.hm_FrameWork;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import android.content.Context;
import android.content.pm.PackageManager;

/** App version checks and relative times. */
public class HemaUtil {
	/** The app's versionName ("" if unknown). */
	public static String getAppVersion(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** True if the dotted version latest (e.g. "1.2.10") is newer than current. */
	public static boolean isNeedUpDate(String current, String latest) {
		if (latest == null || latest.trim().length() == 0)
			return false;
		String[] c = (current == null ? "" : current).split("\\.");
		String[] l = latest.split("\\.");
		for (int i = 0; i < Math.max(c.length, l.length); i++) {
			long a = number(i < c.length ? c[i] : ""), b = number(i < l.length ? l[i] : "");
			if (a != b)
				return b > a;
		}
		return false;
	}

	private static long number(String part) {
		String digits = part.replaceAll("\\D", "");
		return digits.length() == 0 ? 0 : Long.parseLong(digits.length() > 18 ? digits.substring(0, 18) : digits);
	}

	/**
	 * "yyyy-MM-dd HH:mm:ss" as relative text: "刚刚" (up to 5 minutes, or in the future), "N分钟前" (under an
	 * hour), "今天HH:mm" (today), "MM-dd HH:mm" (this year), else "yyyy-MM-dd HH:mm". Unreadable: as given.
	 */
	public static String transTime(String time) {
		Date date;
		try {
			date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(time);
		} catch (Exception e) {
			return time;
		}
		long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
		if (minutes <= 5)
			return "刚刚";
		if (minutes < 60)
			return minutes + "分钟前";
		Calendar now = Calendar.getInstance(), then = Calendar.getInstance();
		then.setTime(date);
		String pattern;
		if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR))
			pattern = "yyyy-MM-dd HH:mm";
		else if (now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR))
			pattern = "今天HH:mm";
		else
			pattern = "MM-dd HH:mm";
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}
}
