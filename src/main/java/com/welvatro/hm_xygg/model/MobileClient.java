/*
 * Pairs a phone contact with the server's matching user record. The JSON constructor fills id,
 * nickname, username and serverflag under keys equal to their names, and wraps a JSONException in
 * DataParseException. The no-argument constructor starts with everything empty. The local name and
 * flag are never read from JSON; they are set only through setters, as are the id, nickname and
 * username when the object is built locally.
 */
package com.welvatro.hm_xygg.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * A phone contact matched against the users.
 */
public class MobileClient extends XtomObject implements Serializable {
	private String id;// user id
	private String nickname;// nickname
	private String username;// mobile number
	private String serverflag;// 1 treated as unknown
	private String name;// local: contact name
	/**
	 * A primitive, so it starts false under both constructors until setFlag is called.
	 */
	private boolean flag;// local: a known user

	public MobileClient(JSONObject jsonObject) throws DataParseException {
		if (jsonObject != null) {
			try {
				id = get(jsonObject, "id");
				nickname = get(jsonObject, "nickname");
				username = get(jsonObject, "username");
				serverflag = get(jsonObject, "serverflag");
				log_i(toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	/**
	 * Leaves every string null and flag false; the setters fill it, though serverflag has no
	 * setter and stays null here.
	 */
	public MobileClient() {
	}

	@Override
	public String toString() {
		return "MobileClient [id=" + id + ", nickname=" + nickname
				+ ", username=" + username + ", serverflag=" + serverflag
				+ ", name=" + name + ", flag=" + flag + "]";
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * No setter exists, so this returns either the parsed value or null.
	 */
	public String getServerflag() {
		return serverflag;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	private static final long serialVersionUID = 1L;

}
