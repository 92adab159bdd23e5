/*
 * Parses one request to join a group or association from a server JSON object into four strings.
 * These are the request id and the requester's id, nickname and avatar, read under keys equal to
 * the field names. A null object leaves them null, and a JSONException becomes DataParseException.
 * No setters exist.
 */
package com.welvatro.hm_xygg.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * A request to join a group or an association.
 */
public class Request extends XtomObject implements Serializable {
	private String id;// request id
	private String client_id;// requester id
	private String nickname;// requester nickname
	private String avatar;// requester avatar

	public Request(JSONObject jsonObject) throws DataParseException {
		if (jsonObject != null) {
			try {
				id = get(jsonObject, "id");
				client_id = get(jsonObject, "client_id");
				nickname = get(jsonObject, "nickname");
				avatar = get(jsonObject, "avatar");
				log_i(toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	@Override
	public String toString() {
		return "Request [id=" + id + ", client_id=" + client_id
				+ ", nickname=" + nickname + ", avatar=" + avatar + "]";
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

	private static final long serialVersionUID = 1L;

}
