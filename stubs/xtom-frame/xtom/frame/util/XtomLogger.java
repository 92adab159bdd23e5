// Part of the replacement of the xtom.frame library (stand-in; the original can't be had).
package xtom.frame.util;

import android.util.Log;

public class XtomLogger {

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}
}
