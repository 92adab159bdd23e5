/*
 * Turns one server JSON object for a review into a record of six strings, one per JSON key with
 * the field's own name. The constructor fills the fields through the inherited get and then only
 * the getters read them, since there are no setters. A null object leaves every field null. A
 * JSONException becomes DataParseException, so callers catch one checked type.
 */
package com.welvatro.hm_xygg.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * A review of goods.
 */
public class Comment extends XtomObject implements Serializable {
	private String user_id;// reviewer id
	private String nickname;// reviewer nickname
	private String image_url;// reviewer avatar
	private String content;// text
	/**
	 * Kept as the server's text, e.g. "4.5"; nothing here parses it, so any numeric use is up to
	 * the caller.
	 */
	private String point;// score, decimal
	private String regdate;// review time

	public Comment(JSONObject jsonObject) throws DataParseException {
		if (jsonObject != null) {
			try {
				user_id = get(jsonObject, "user_id");
				nickname = get(jsonObject, "nickname");
				image_url = get(jsonObject, "image_url");
				content = get(jsonObject, "content");
				point = get(jsonObject, "point");
				regdate = get(jsonObject, "regdate");
				// Comes after every assignment, so the text handed to log_i shows the whole parsed
				// record.
				log_i(toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	@Override
	public String toString() {
		return "Comment [user_id=" + user_id + ", nickname=" + nickname
				+ ", image_url=" + image_url + ", content=" + content
				+ ", point=" + point + ", regdate=" + regdate + "]";
	}

	public String getUser_id() {
		return user_id;
	}

	public String getNickname() {
		return nickname;
	}

	public String getImage_url() {
		return image_url;
	}

	public String getContent() {
		return content;
	}

	public String getPoint() {
		return point;
	}

	public String getRegdate() {
		return regdate;
	}

	private static final long serialVersionUID = 1L;

}
