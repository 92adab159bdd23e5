/*
 * Describes one node of the school and community category tree, either parsed from JSON or built
 * directly. type and checked hold list state on the client and are never read from JSON.
 */
package com.welvatro.hm_xygg.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * A school, college, grade, class, club or community category.
 */
public class College extends XtomObject implements Serializable {
	private String id;// id
	private String parentid;// parent in the school tree
	private String name;// name
	private String postflag;// 1 users may post in this category
	private String applyflag;// 1 posts offer sign-up
	/**
	 * Every constructor leaves it at 1 until setType changes it.
	 */
	private int type = 1;// local: sort order, 1 newest, 2 hottest
	private boolean checked;// local: chosen in a list

	/**
	 * Reads only the five server keys. Null JSON leaves them null, and a JSONException becomes
	 * DataParseException.
	 */
	public College(JSONObject jsonObject) throws DataParseException {
		if (jsonObject != null) {
			try {
				id = get(jsonObject, "id");
				parentid = get(jsonObject, "parentid");
				name = get(jsonObject, "name");
				postflag = get(jsonObject, "postflag");
				applyflag = get(jsonObject, "applyflag");
				log_i(toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	/**
	 * Empty College: text fields null, type 1, checked false.
	 */
	public College() {
	}

	/**
	 * Builds a category without JSON; type and checked keep their defaults.
	 */
	public College(String id, String parentid, String name, String postflag,
			String applyflag) {
		this.id = id;
		this.parentid = parentid;
		this.name = name;
		this.postflag = postflag;
		this.applyflag = applyflag;
	}

	@Override
	public String toString() {
		return "College [id=" + id + ", parentid=" + parentid + ", name=" + name
				+ ", postflag=" + postflag + ", applyflag=" + applyflag
				+ ", type=" + type + ", checked=" + checked + "]";
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPostflag() {
		return postflag;
	}

	public String getApplyflag() {
		return applyflag;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	private static final long serialVersionUID = 1L;

}
