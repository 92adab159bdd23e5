/*
 * Parses the system settings object into fifteen strings, each read under a key equal to the field
 * name. These cover the update rule, endpoint and page bases, chat host and port, page size,
 * version, service phone, download and review links, the invitation text and the splash image. A
 * null object leaves every field null, and a JSONException is rethrown as DataParseException. All
 * getters hand back the stored text except getSys_pagesize, which converts on each call and can
 * fail there rather than during parsing.
 */
package com.welvatro.hm_xygg.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * System settings answered by INIT; kept in the sysinfo table.
 */
public class SysInitInfo extends XtomObject implements Serializable {
	private String sys_must_update;// 1 the update is required
	private String sys_web_service;// base of the endpoints, ends in /
	private String sys_plugins;// base of payment and share pages
	private String sys_chat_ip;// chat server host
	/**
	 * Kept as text; nothing here turns it into a port number, so callers convert it.
	 */
	private String sys_chat_port;// chat server port
	/**
	 * Has no String getter; it is read only through getSys_pagesize, which parses it.
	 */
	private String sys_pagesize;// items per page
	/**
	 * Stored as sent; no comparison with the running app's version happens here.
	 */
	private String sys_last_version;// latest app version
	private String sys_service_phone;// service phone
	private String android_update_url;// Android download
	private String iphone_update_url;// iPhone download
	private String apad_update_url;// Android pad download
	private String ipad_update_url;// iPad download
	private String iphone_comment_url;// iPhone review page
	private String msg_invite;// invitation text
	private String ad_imgurlbig;// splash image

	public SysInitInfo(JSONObject jsonObject) throws DataParseException {
		if (jsonObject != null) {
			try {
				sys_must_update = get(jsonObject, "sys_must_update");
				sys_web_service = get(jsonObject, "sys_web_service");
				sys_plugins = get(jsonObject, "sys_plugins");
				sys_chat_ip = get(jsonObject, "sys_chat_ip");
				sys_chat_port = get(jsonObject, "sys_chat_port");
				sys_pagesize = get(jsonObject, "sys_pagesize");
				sys_last_version = get(jsonObject, "sys_last_version");
				sys_service_phone = get(jsonObject, "sys_service_phone");
				android_update_url = get(jsonObject, "android_update_url");
				iphone_update_url = get(jsonObject, "iphone_update_url");
				apad_update_url = get(jsonObject, "apad_update_url");
				ipad_update_url = get(jsonObject, "ipad_update_url");
				iphone_comment_url = get(jsonObject, "iphone_comment_url");
				msg_invite = get(jsonObject, "msg_invite");
				ad_imgurlbig = get(jsonObject, "ad_imgurlbig");
				// All fifteen fields are set before this, so log_i gets the complete settings.
				log_i(toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	@Override
	public String toString() {
		return "SysInitInfo [sys_must_update=" + sys_must_update
				+ ", sys_web_service=" + sys_web_service
				+ ", sys_plugins=" + sys_plugins
				+ ", sys_chat_ip=" + sys_chat_ip
				+ ", sys_chat_port=" + sys_chat_port
				+ ", sys_pagesize=" + sys_pagesize
				+ ", sys_last_version=" + sys_last_version
				+ ", sys_service_phone=" + sys_service_phone
				+ ", android_update_url=" + android_update_url
				+ ", iphone_update_url=" + iphone_update_url
				+ ", apad_update_url=" + apad_update_url
				+ ", ipad_update_url=" + ipad_update_url
				+ ", iphone_comment_url=" + iphone_comment_url
				+ ", msg_invite=" + msg_invite
				+ ", ad_imgurlbig=" + ad_imgurlbig + "]";
	}

	public String getSys_must_update() {
		return sys_must_update;
	}

	public String getSys_web_service() {
		return sys_web_service;
	}

	public String getSys_plugins() {
		return sys_plugins;
	}

	public String getSys_chat_ip() {
		return sys_chat_ip;
	}

	public String getSys_chat_port() {
		return sys_chat_port;
	}

	public String getSys_last_version() {
		return sys_last_version;
	}

	public String getSys_service_phone() {
		return sys_service_phone;
	}

	public String getAndroid_update_url() {
		return android_update_url;
	}

	public String getIphone_update_url() {
		return iphone_update_url;
	}

	public String getApad_update_url() {
		return apad_update_url;
	}

	public String getIpad_update_url() {
		return ipad_update_url;
	}

	public String getIphone_comment_url() {
		return iphone_comment_url;
	}

	public String getMsg_invite() {
		return msg_invite;
	}

	public String getAd_imgurlbig() {
		return ad_imgurlbig;
	}

	/**
	 * Parses on every call with Integer.parseInt: "20" gives 20, while null, "" or "20.0" throw
	 * NumberFormatException. That exception is unchecked and is not turned into
	 * DataParseException.
	 */
	public int getSys_pagesize() {
		return Integer.parseInt(sys_pagesize);
	}

	private static final long serialVersionUID = 1L;

}
