// Part of the replacement of the maker's hm_FrameWork library (stand-in; the original can't be had).
package com.welvatro.hm_FrameWork.chat;

/**
 * Settings of the chat service, set by the app before {@link HemaChat#init()}.
 */
public class ChatConfig {
	/** Host of the chat (XMPP) server. */
	public static String SERVER_IP;
	public static int SERVER_PORT;
	/** Id of the logged-in user: the chat login name, and the sender id of the user's own messages. */
	public static String LOGIN_CID;
	public static String LOGIN_PWD;
	/** Raw resource played when a message comes in (0: none). */
	public static int noticeringid;
}
