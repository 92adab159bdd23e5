/*
 * Parses one group or association from a server JSON object into four strings read under keys
 * equal to the field names. A null object leaves them all null, and a JSONException is rethrown as
 * DataParseException. With no setters, adminflag and the rest keep the server's values for the
 * object's life.
 */
package com.welvatro.hm_xygg.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * A group or an association.
 */
public class Group extends XtomObject implements Serializable {
	private String id;// id
	private String name;// name
	private String logourl;// logo
	/**
	 * Compared as text by callers; the constructor stores whatever string the server sends, not
	 * only "1".
	 */
	private String adminflag;// 1 the user administers it

	public Group(JSONObject jsonObject) throws DataParseException {
		if (jsonObject != null) {
			try {
				id = get(jsonObject, "id");
				name = get(jsonObject, "name");
				logourl = get(jsonObject, "logourl");
				adminflag = get(jsonObject, "adminflag");
				log_i(toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	@Override
	public String toString() {
		return "Group [id=" + id + ", name=" + name + ", logourl=" + logourl
				+ ", adminflag=" + adminflag + "]";
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getLogourl() {
		return logourl;
	}

	public String getAdminflag() {
		return adminflag;
	}

	private static final long serialVersionUID = 1L;

}
