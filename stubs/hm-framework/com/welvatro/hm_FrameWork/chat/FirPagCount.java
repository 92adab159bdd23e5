// Part of the replacement of the maker's hm_FrameWork library (stand-in; the original can't be had).
package com.welvatro.hm_FrameWork.chat;

/**
 * One conversation of the logged-in user (a row of the chat list): its last message and unread count.
 */
public class FirPagCount {
	/** Private: the peer's id; group: "". With dxgroupid the key of the row. */
	String peer;
	String dxgroupid, dxgroupname, dxclientid, dxclientname, dxclientavatar, dxpacktype, content, time, count;

	/** "" for a private conversation, else the group id. */
	public String getdxgroupid() {
		return dxgroupid;
	}

	public String getdxgroupname() {
		return dxgroupname;
	}

	/** Private: the peer's id; group: the last sender's id. */
	public String getdxclientid() {
		return dxclientid;
	}

	/** Private: the peer's nickname; group: the last sender's nickname. */
	public String getdxclientname() {
		return dxclientname;
	}

	public String getdxclientavatar() {
		return dxclientavatar;
	}

	/** Type of the last message ("1" text, "2" image, "3" voice, "4" video). */
	public String getdxpacktype() {
		return dxpacktype;
	}

	/** Body of the last message. */
	public String getcontent() {
		return content;
	}

	/** Time of the last message, yyyy-MM-dd HH:mm:ss. */
	public String gettime() {
		return time;
	}

	/** Unread messages, as a decimal number. */
	public String getcount() {
		return count;
	}
}
