/*
 * Holds one member or friend entry parsed from JSON. memo is the only value that can change
 * afterwards, through setMemo.
 */
package com.welvatro.hm_xygg.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * A user in a member or friend list.
 */
public class Client extends XtomObject implements Serializable {
	private String client_id;// user id
	private String nickname;// nickname
	private String avatar;// avatar
	private String memo;// the viewer's remark
	private String adminflag;// 1 administrator
	private String friendflag;// 1 friend of the viewer
	private String regdate;// visit time

	/**
	 * Null JSON gives a Client with every field null. A JSONException from any key becomes
	 * DataParseException, and each parsed entry is logged.
	 */
	public Client(JSONObject jsonObject) throws DataParseException {
		if (jsonObject != null) {
			try {
				client_id = get(jsonObject, "client_id");
				nickname = get(jsonObject, "nickname");
				avatar = get(jsonObject, "avatar");
				memo = get(jsonObject, "memo");
				adminflag = get(jsonObject, "adminflag");
				friendflag = get(jsonObject, "friendflag");
				regdate = get(jsonObject, "regdate");
				log_i(toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	@Override
	public String toString() {
		// Written to the log by the constructor.
		return "Client [client_id=" + client_id + ", nickname=" + nickname
				+ ", avatar=" + avatar + ", memo=" + memo
				+ ", adminflag=" + adminflag + ", friendflag=" + friendflag
				+ ", regdate=" + regdate + "]";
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

	public String getMemo() {
		return memo;
	}

	/**
	 * Lets a list show a new remark at once without reloading the entry.
	 */
	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getAdminflag() {
		return adminflag;
	}

	public String getFriendflag() {
		return friendflag;
	}

	public String getRegdate() {
		return regdate;
	}

	private static final long serialVersionUID = 1L;

}
