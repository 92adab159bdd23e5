/*
 * Parses one user notice from a server JSON object into nine strings, each read under a key equal
 * to the field name. These cover the notice id, its kind and target id, the sender's id, nickname
 * and avatar, the text, the time and the read state. A null object leaves all of them null. A
 * JSONException is rethrown as DataParseException. Only looktype can change after parsing;
 * everything else stays as the server sent it.
 */
package com.welvatro.hm_xygg.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * A notice of the user.
 */
public class Notice extends XtomObject implements Serializable {
	private String id;// notice id
	private String keytype;// kind of notice
	/**
	 * Stored as text exactly as sent; what it refers to depends on keytype, which callers read
	 * alongside it.
	 */
	private String keyid;// id of what it is about
	private String from_id;// sender id
	private String nickname;// sender nickname
	private String avatar;// sender avatar
	private String content;// text
	private String regdate;// time
	private String looktype;// 1 unread, 2 read, 3 agreed, 4 closed

	public Notice(JSONObject jsonObject) throws DataParseException {
		if (jsonObject != null) {
			try {
				id = get(jsonObject, "id");
				keytype = get(jsonObject, "keytype");
				keyid = get(jsonObject, "keyid");
				from_id = get(jsonObject, "from_id");
				nickname = get(jsonObject, "nickname");
				avatar = get(jsonObject, "avatar");
				content = get(jsonObject, "content");
				regdate = get(jsonObject, "regdate");
				looktype = get(jsonObject, "looktype");
				// All nine fields are set before this, so log_i gets the complete notice.
				log_i(toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	@Override
	public String toString() {
		return "Notice [id=" + id + ", keytype=" + keytype + ", keyid=" + keyid
				+ ", from_id=" + from_id + ", nickname=" + nickname
				+ ", avatar=" + avatar + ", content=" + content
				+ ", regdate=" + regdate + ", looktype=" + looktype + "]";
	}

	public String getId() {
		return id;
	}

	public String getKeytype() {
		return keytype;
	}

	public String getKeyid() {
		return keyid;
	}

	public String getFrom_id() {
		return from_id;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getContent() {
		return content;
	}

	public String getRegdate() {
		return regdate;
	}

	public String getLooktype() {
		return looktype;
	}

	/**
	 * The only setter, so the state can move locally, e.g. from 1 to 2 once read, without parsing
	 * again.
	 */
	public void setLooktype(String looktype) {
		this.looktype = looktype;
	}

	private static final long serialVersionUID = 1L;

}
