// Part of the replacement of the xtom.frame library (stand-in; the original can't be had).
package xtom.frame.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class XtomTimeUtil {
	private static final String[] INPUT = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };

	/** Reformats a "yyyy-MM-dd HH:mm:ss" time with pattern; text that is no such time comes back as it is. */
	public static String TransTime(String time, String pattern) {
		if (time == null)
			return null;
		for (String in : INPUT) {
			try {
				Date d = new SimpleDateFormat(in, Locale.CHINA).parse(time.trim());
				return new SimpleDateFormat(pattern, Locale.CHINA).format(d);
			} catch (ParseException e) {
				// try the next input form
			}
		}
		return time;
	}

	/** Now, formatted with pattern. */
	public static String getCurrentTime(String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
	}
}
