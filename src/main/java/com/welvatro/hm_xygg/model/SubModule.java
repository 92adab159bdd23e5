/*
 * Parses one goods module from a server JSON object into an id and a name, read under keys equal
 * to the field names. A null object leaves both null, and a JSONException becomes
 * DataParseException.
 */
package com.welvatro.hm_xygg.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * A goods module.
 */
public class SubModule extends XtomObject implements Serializable {
	private String id;// id
	private String name;// name

	public SubModule(JSONObject jsonObject) throws DataParseException {
		if (jsonObject != null) {
			try {
				id = get(jsonObject, "id");
				name = get(jsonObject, "name");
				log_i(toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	@Override
	public String toString() {
		return "SubModule [id=" + id + ", name=" + name + "]";
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	private static final long serialVersionUID = 1L;

}
