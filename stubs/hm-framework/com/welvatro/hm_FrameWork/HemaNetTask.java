// Part of the replacement of the maker's hm_FrameWork library (stand-in; the original can't be had).
package com.welvatro.hm_FrameWork;

import java.util.HashMap;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;

/** One request: its interface, form params and files (key -> local path); parse turns the reply into a result. */
public abstract class HemaNetTask {
	private final HemaHttpInfomation information;
	private final HashMap<String, String> params;
	private final HashMap<String, String> files;

	public HemaNetTask(HemaHttpInfomation information, HashMap<String, String> params) {
		this(information, params, null);
	}

	public HemaNetTask(HemaHttpInfomation information, HashMap<String, String> params, HashMap<String, String> files) {
		this.information = information;
		this.params = params == null ? new HashMap<String, String>() : params;
		this.files = files == null ? new HashMap<String, String>() : files;
	}

	public HemaHttpInfomation getHttpInformation() {
		return information;
	}

	public HashMap<String, String> getParams() {
		return params;
	}

	public HashMap<String, String> getFiles() {
		return files;
	}

	/** Turns the reply object into a HemaBaseResult (or a subclass). */
	public abstract Object parse(JSONObject jsonObject) throws DataParseException;
}
