// Part of the replacement of the xtom.frame library (stand-in; the original can't be had).
package xtom.frame.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import android.content.Context;

public class XtomBaseUtil {
	private static final AtomicInteger counter = new AtomicInteger();

	/** True for null or "" (the isNull of the xtom and hm_FrameWork base classes). */
	public static boolean isNull(String s) {
		return s == null || s.length() == 0;
	}

	/** A new unique file name without extension (time stamp plus a counter). */
	public static String getFileName() {
		return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date()) + "_"
				+ counter.incrementAndGet();
	}

	/** The app's private directory for downloaded files, ending with a separator (the caller creates it). */
	public static String getMyFileDir(Context context) {
		return context.getFilesDir().getAbsolutePath() + "/download/";
	}
}
