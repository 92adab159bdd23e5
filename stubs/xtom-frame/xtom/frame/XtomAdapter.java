// Part of the replacement of the xtom.frame library (stand-in; the original can't be had).
package xtom.frame;

import android.content.Context;
import android.util.Log;
import android.widget.BaseAdapter;

/**
 * Base list adapter keeping the context, with empty checks and logging.
 */
public abstract class XtomAdapter extends BaseAdapter {
	protected Context mContext;

	public XtomAdapter(Context context) {
		mContext = context;
	}

	protected boolean isNull(String s) {
		return s == null || s.length() == 0;
	}

	protected void log_w(String msg) {
		Log.w(getClass().getSimpleName(), String.valueOf(msg));
	}
}
