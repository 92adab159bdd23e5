// Part of the replacement of the xtom.frame library (stand-in; the original can't be had).
package xtom.frame.util;

import android.content.Context;

public class XtomWindowSize {

	/** Screen width in pixels. */
	public static int getWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
