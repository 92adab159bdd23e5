// Part of the replacement of the maker's hm_FrameWork library (stand-in; the original can't be had).
package com.welvatro.hm_FrameWork.chat;

import android.content.Context;

import java.util.ArrayList;

/**
 * Reads the messages of one conversation for a chat screen, page by page; answers on the main thread.
 */
public class ChatMessageHelper {
	private static final int PAGE = 20;
	private final Context context;
	private final String owner, peer, groupid;
	private HelperListener listener;
	/** Row ids of the newest and oldest message handed out so far (none yet: -1). */
	private long newest = -1, oldest = -1;

	private ChatMessageHelper(Context context, String owner, String peer, String groupid) {
		this.context = context.getApplicationContext();
		this.owner = owner == null ? "" : owner;
		this.peer = peer == null ? "" : peer;
		this.groupid = groupid == null ? "" : groupid;
	}

	/** The private conversation of loginCid with toClientId. */
	public static ChatMessageHelper getSINInstance(Context context, String loginCid, String toClientId) {
		return new ChatMessageHelper(context, loginCid, toClientId, "");
	}

	/** The group conversation groupId of ChatConfig.LOGIN_CID; the chat joins the group's room from now on. */
	public static ChatMessageHelper getGroupInstance(Context context, String groupId) {
		HemaChat.joinRoom(context, groupId);
		return new ChatMessageHelper(context, ChatConfig.LOGIN_CID, "", groupId);
	}

	public void setHelperListener(HelperListener listener) {
		this.listener = listener;
	}

	/** The first call hands out the latest page, later calls the messages stored since (onNewMessages). */
	public void getNewMessages() {
		ChatDBClient db = ChatDBClient.get(context);
		final ArrayList<ChatMessage> list = newest < 0 ? db.older(owner, peer, groupid, Long.MAX_VALUE, PAGE)
				: db.newer(owner, peer, groupid, newest);
		seen(list);
		if (newest < 0)
			newest = 0;
		HemaChat.post(() -> {
			if (listener != null)
				listener.onNewMessages(list);
		});
	}

	/** The page before the oldest message handed out (onNextPage), or null when there is none. */
	public void getNextPage() {
		ArrayList<ChatMessage> list = ChatDBClient.get(context).older(owner, peer, groupid,
				oldest < 0 ? Long.MAX_VALUE : oldest, PAGE);
		seen(list);
		final ArrayList<ChatMessage> page = list.isEmpty() ? null : list;
		HemaChat.post(() -> {
			if (listener != null)
				listener.onNextPage(page);
		});
	}

	private void seen(ArrayList<ChatMessage> list) {
		for (ChatMessage m : list) {
			newest = Math.max(newest, m.id);
			oldest = oldest < 0 ? m.id : Math.min(oldest, m.id);
		}
	}

	/** Stores the message's send state and hands it back (onUpdate). */
	public void updateMessage(final ChatMessage message) {
		ChatDBClient.get(context).saveIssend(message);
		HemaChat.post(() -> {
			if (listener != null)
				listener.onUpdate(message);
		});
	}

	/** The conversation has no unread message any more. */
	public void clearcount() {
		FirPagDBClient.get(context).clearCount(owner, peer, groupid);
		ChatFresh.fresh();
	}

	/** Lists are oldest first. */
	public interface HelperListener {
		void onNextPage(ArrayList<ChatMessage> messages);

		void onNewMessages(ArrayList<ChatMessage> messages);

		void onUpdate(ChatMessage message);
	}
}
