// Part of the replacement of the xtom.frame library (stand-in; the original can't be had).
package xtom.frame.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values kept in the app's private preferences file.
 */
public class XtomSharedPreferencesUtil {
	private static final String NAME = "xtom_preferences";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static void save(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}

	/** The saved value, null when none was saved. */
	public static String get(Context context, String key) {
		return prefs(context).getString(key, null);
	}
}
