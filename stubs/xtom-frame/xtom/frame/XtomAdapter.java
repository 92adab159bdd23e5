// Part of the replacement of the xtom.frame library (stand-in; the original can't be had).
package xtom.frame;

import android.content.Context;
import android.widget.BaseAdapter;

import xtom.frame.util.XtomBaseUtil;
import xtom.frame.util.XtomLogger;

/**
 * Base list adapter keeping the context, with empty checks and logging.
 */
public abstract class XtomAdapter extends BaseAdapter {
	protected Context mContext;

	public XtomAdapter(Context context) {
		mContext = context;
	}

	protected boolean isNull(String s) {
		return XtomBaseUtil.isNull(s);
	}

	protected void log_w(String msg) {
		XtomLogger.w(getClass().getSimpleName(), msg);
	}
}
