// Part of the replacement of the maker's hm_FrameWork library (stand-in; the original can't be had).
package com.welvatro.hm_FrameWork.chat;

/**
 * One stored chat message of the logged-in user (owner): private with peer, or in group groupid.
 */
public class ChatMessage {
	/** Row id in the message table: the order of arrival. */
	long id;
	String owner, peer = "", groupid = "", groupname = "";
	String dxpackid, dxpacktype = "1", fromjid, stanza = "", dxdetail = "", dxavatar = "", dxnickname = "", dxextend = "";
	String regdatedatetime, issend;
	private boolean timeVisiable, voicePlaying;

	boolean isGroup() {
		return groupid != null && groupid.length() > 0;
	}

	/** Unique id of the message, the same on both ends. */
	public String getdxpackid() {
		return dxpackid;
	}

	/** "1" text, "2" image, "3" voice, "4" video. */
	public String getdxpacktype() {
		return dxpacktype;
	}

	/** Sender's user id. */
	public String getFromjid() {
		return fromjid;
	}

	/** Text, or the URL of the image (thumbnail), voice or video. */
	public String getStanza() {
		return stanza;
	}

	/** Image: URL of the large image; voice and video: length in seconds. */
	public String getdxdetail() {
		return dxdetail;
	}

	public String getdxavatar() {
		return dxavatar;
	}

	public String getdxnickname() {
		return dxnickname;
	}

	/** The sender's department line (nickname or class name) given with text messages. */
	public String getdxextend() {
		return dxextend;
	}

	/** yyyy-MM-dd HH:mm:ss */
	public String getRegdatedatetime() {
		return regdatedatetime;
	}

	/** "1" sent, "2" sending, anything else failed. */
	public String getIssend() {
		return issend;
	}

	public boolean isTimeVisiable() {
		return timeVisiable;
	}

	public void setTimeVisiable(boolean timeVisiable) {
		this.timeVisiable = timeVisiable;
	}

	public boolean isVoicePlaying() {
		return voicePlaying;
	}

	public void setVoicePlaying(boolean voicePlaying) {
		this.voicePlaying = voicePlaying;
	}
}
