/*
 * Holds an organisation's about page parsed from a JSON object: id, name and content as strings.
 */
package com.welvatro.hm_xygg.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * An organisation's "about" page (school, college, class, association or group).
 */
public class About extends XtomObject implements Serializable {
	private String id;// id; empty when none exists yet
	private String name;// title
	private String content;// text

	/**
	 * A null object leaves all three fields null without error. A JSONException from get is
	 * rethrown as DataParseException, and a parsed object is logged through log_i.
	 */
	public About(JSONObject jsonObject) throws DataParseException {
		if (jsonObject != null) {
			try {
				id = get(jsonObject, "id");
				name = get(jsonObject, "name");
				content = get(jsonObject, "content");
				log_i(toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	@Override
	public String toString() {
		return "About [id=" + id + ", name=" + name + ", content=" + content + "]";
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getContent() {
		return content;
	}

	private static final long serialVersionUID = 1L;

}
