/*
 * Holds one recommended app parsed from JSON: name, icon URL and download URL, read-only after
 * construction.
 */
package com.welvatro.hm_xygg.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * A recommended app.
 */
public class App extends XtomObject implements Serializable {
	private String name;// name
	private String iconurl;// icon
	private String downloadurl;// download address

	/**
	 * Null JSON gives an App with every field null. A JSONException is wrapped in
	 * DataParseException, and each parsed App is logged.
	 */
	public App(JSONObject jsonObject) throws DataParseException {
		if (jsonObject != null) {
			try {
				name = get(jsonObject, "name");
				iconurl = get(jsonObject, "iconurl");
				downloadurl = get(jsonObject, "downloadurl");
				log_i(toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	/**
	 * Used by the constructor's log_i call.
	 */
	@Override
	public String toString() {
		return "App [name=" + name + ", iconurl=" + iconurl
				+ ", downloadurl=" + downloadurl + "]";
	}

	public String getName() {
		return name;
	}

	public String getIconurl() {
		return iconurl;
	}

	public String getDownloadurl() {
		return downloadurl;
	}

	private static final long serialVersionUID = 1L;

}
