// Part of the replacement of the xtom.frame library (stand-in; the original can't be had).
package xtom.frame.util;

import android.util.Log;

/** Logging (also behind the log_ methods of the xtom and hm_FrameWork base classes). */
public class XtomLogger {

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
