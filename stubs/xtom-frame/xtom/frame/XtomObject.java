// Part of the replacement of the xtom.frame library (stand-in; the original can't be had).
package xtom.frame;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.util.XtomBaseUtil;
import xtom.frame.util.XtomLogger;

/**
 * Base of models and helpers: JSON field reading, empty checks and logging tagged with the class name.
 */
public class XtomObject {

	/**
	 * The value of name as a String; null when the key is absent or JSON null (models read optional keys
	 * this way, e.g. FoodItem.food_id missing from list replies). A null object is an error, not hidden.
	 */
	protected String get(JSONObject jsonObject, String name) throws JSONException {
		return jsonObject.isNull(name) ? null : jsonObject.getString(name);
	}

	protected boolean isNull(String s) {
		return XtomBaseUtil.isNull(s);
	}

	private String tag() {
		String n = getClass().getName();
		return n.substring(n.lastIndexOf('.') + 1);
	}

	protected void log_i(String msg) {
		XtomLogger.i(tag(), msg);
	}

	protected void log_d(String msg) {
		XtomLogger.d(tag(), msg);
	}

	protected void log_w(String msg) {
		XtomLogger.w(tag(), msg);
	}
}
