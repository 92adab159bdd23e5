// Part of the replacement of the maker's hm_FrameWork library (stand-in; the original can't be had).
package com.welvatro.hm_FrameWork.chat;

import android.content.Context;

import java.util.UUID;

/**
 * Sends the user's messages of one chat screen: private ("siliao") or group ("qun"). Pictures, voice and video go as
 * the URLs the app got from its file upload. Each message is stored and shown as sending ("2") first; the listener
 * then hears how the send went.
 */
public class ChatClient {
	private final String toId, type, myNickname, myAvatar;
	private final ChatSendListener listener;
	private final Context context;

	/**
	 * @param toId the peer's or group's id, used when a send names none
	 * @param type the sender's client type, sent along with each message
	 */
	public ChatClient(String toId, String type, String myNickname, String myAvatar, ChatSendListener listener,
			Context context) {
		this.toId = toId;
		this.type = type;
		this.myNickname = myNickname;
		this.myAvatar = myAvatar;
		this.listener = listener;
		this.context = context.getApplicationContext();
	}

	public void sendText_siliao(String content, String toClientId, String toAvatar, String toNickname, String deptName) {
		sendPrivate("1", content, "", deptName, toClientId, toAvatar, toNickname);
	}

	/** item1: the picture's URL, item2: the large picture's URL. */
	public void sendImage_siliao(String item1, String item2, String extra, String toClientId, String toAvatar,
			String toNickname, String deptName) {
		sendPrivate("2", item1, item2, deptName, toClientId, toAvatar, toNickname);
	}

	/** item1: the voice's URL, item2: its length in seconds. */
	public void sendVoice_siliao(String item1, String extra, String item2, String toClientId, String toAvatar,
			String toNickname, String deptName) {
		sendPrivate("3", item1, item2, deptName, toClientId, toAvatar, toNickname);
	}

	/** item1: the video's URL, item2: its length in seconds. */
	public void sendVedio_siliao(String item1, String extra, String item2, String toClientId, String toAvatar,
			String toNickname, String deptName) {
		sendPrivate("4", item1, item2, deptName, toClientId, toAvatar, toNickname);
	}

	public void sendText_qun(String content, String groupName, String groupAvatar, String groupId, String deptName) {
		sendGroup("1", content, "", deptName, groupName, groupId);
	}

	public void sendImage_qun(String item1, String item2, String extra, String groupName, String groupAvatar,
			String groupId, String deptName) {
		sendGroup("2", item1, item2, deptName, groupName, groupId);
	}

	public void sendVoice_qun(String item1, String extra, String item2, String groupName, String groupAvatar,
			String groupId, String deptName) {
		sendGroup("3", item1, item2, deptName, groupName, groupId);
	}

	public void sendVedio_qun(String item1, String extra, String item2, String groupName, String groupAvatar,
			String groupId, String deptName) {
		sendGroup("4", item1, item2, deptName, groupName, groupId);
	}

	/** Sends a stored message again under its dxpackid; it becomes the newest of its conversation. */
	public void sendMsg(ChatMessage message) {
		if (!HemaChat.isRunning() || message.owner == null || !message.owner.equals(ChatConfig.LOGIN_CID)) {
			HemaChat.getInstance(context).send(message, type, listener);
			return;
		}
		message.issend = "2";
		message.regdatedatetime = HemaChat.now();
		ChatDBClient.get(context).reinsert(message);
		FirPagDBClient.get(context).save(message, null, null, 0);
		ChatFresh.fresh();
		HemaChat.getInstance(context).send(message, type, listener);
	}

	private void sendPrivate(String packtype, String stanza, String detail, String extend, String toClientId,
			String toAvatar, String toNickname) {
		ChatMessage m = message(packtype, stanza, detail, extend);
		m.peer = nz(toClientId == null ? toId : toClientId);
		send(m, nz(toNickname), nz(toAvatar));
	}

	private void sendGroup(String packtype, String stanza, String detail, String extend, String groupName, String groupId) {
		ChatMessage m = message(packtype, stanza, detail, extend);
		m.groupid = nz(groupId == null ? toId : groupId);
		m.groupname = nz(groupName);
		send(m, m.dxnickname, m.dxavatar);
	}

	private ChatMessage message(String packtype, String stanza, String detail, String extend) {
		ChatMessage m = new ChatMessage();
		m.owner = ChatConfig.LOGIN_CID;
		m.dxpackid = UUID.randomUUID().toString();
		m.dxpacktype = packtype;
		m.fromjid = nz(ChatConfig.LOGIN_CID);
		m.stanza = nz(stanza);
		m.dxdetail = nz(detail);
		m.dxextend = nz(extend);
		m.dxnickname = nz(myNickname);
		m.dxavatar = nz(myAvatar);
		m.regdatedatetime = HemaChat.now();
		m.issend = "2";
		return m;
	}

	/** Stores the new message and its conversation row (chat running), then sends it. */
	private void send(ChatMessage m, String name, String avatar) {
		if (HemaChat.isRunning() && m.owner != null) {
			ChatDBClient.get(context).insert(m);
			FirPagDBClient.get(context).save(m, name, avatar, 0);
			ChatFresh.fresh();
		}
		HemaChat.getInstance(context).send(m, type, listener);
	}

	static String nz(String s) {
		return s == null ? "" : s;
	}
}
