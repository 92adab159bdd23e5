/*
 * Parses one advertisement slide of a goods module from a server JSON object into an id and an
 * image URL, read under keys equal to the field names. A null object leaves both null, and a
 * JSONException becomes DataParseException.
 */
package com.welvatro.hm_xygg.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * An advertisement slide of a goods module.
 */
public class ModuleAd extends XtomObject implements Serializable {
	private String id;// id
	private String imgurl;// image

	public ModuleAd(JSONObject jsonObject) throws DataParseException {
		if (jsonObject != null) {
			try {
				id = get(jsonObject, "id");
				imgurl = get(jsonObject, "imgurl");
				// Runs after both assignments, so log_i sees the complete slide.
				log_i(toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	@Override
	public String toString() {
		return "ModuleAd [id=" + id + ", imgurl=" + imgurl + "]";
	}

	public String getId() {
		return id;
	}

	public String getImgurl() {
		return imgurl;
	}

	private static final long serialVersionUID = 1L;

}
