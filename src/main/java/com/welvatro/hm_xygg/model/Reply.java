/*
 * Parses one reply from a server JSON object into six strings: the reply id, the author's id,
 * nickname and avatar, the text and the time. Each is read under a key equal to the field name. A
 * null object leaves every field null, and a JSONException is rethrown as DataParseException.
 * There are no setters, so a reply stays exactly as parsed.
 */
package com.welvatro.hm_xygg.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * A reply to a post or on a user's board.
 */
public class Reply extends XtomObject implements Serializable {
	private String id;// reply id
	private String client_id;// author id
	private String nickname;// author nickname
	private String avatar;// author avatar
	private String content;// text
	private String regdate;// time

	public Reply(JSONObject jsonObject) throws DataParseException {
		if (jsonObject != null) {
			try {
				id = get(jsonObject, "id");
				client_id = get(jsonObject, "client_id");
				nickname = get(jsonObject, "nickname");
				avatar = get(jsonObject, "avatar");
				content = get(jsonObject, "content");
				regdate = get(jsonObject, "regdate");
				// Runs after every assignment, so the text handed to log_i reflects the complete
				// reply.
				log_i(toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	@Override
	public String toString() {
		return "Reply [id=" + id + ", client_id=" + client_id
				+ ", nickname=" + nickname + ", avatar=" + avatar
				+ ", content=" + content + ", regdate=" + regdate + "]";
	}

	public String getId() {
		return id;
	}

	public String getClient_id() {
		return client_id;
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

	private static final long serialVersionUID = 1L;

}
