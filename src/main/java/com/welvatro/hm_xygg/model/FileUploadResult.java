package com.welvatro.hm_xygg.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * Answer of a chat file upload.
 */
public class FileUploadResult extends XtomObject implements Serializable {
	private String item1;// file URL
	private String item2;// large image URL, or the duration of a voice or video

	public FileUploadResult(JSONObject jsonObject) throws DataParseException {
		if (jsonObject != null) {
			try {
				item1 = get(jsonObject, "item1");
				item2 = get(jsonObject, "item2");
				log_i(toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	@Override
	public String toString() {
		return "FileUploadResult [item1=" + item1 + ", item2=" + item2 + "]";
	}

	public String getItem1() {
		return item1;
	}

	public String getItem2() {
		return item2;
	}

	private static final long serialVersionUID = 1L;

}
