// Part of the replacement of the maker's hm_FrameWork library (stand-in; the original can't be had).
package com.welvatro.hm_FrameWork.chat;

import java.util.ArrayList;

/**
 * Tells the screens that stored messages or conversations changed.
 */
public class ChatFresh {
	private static final ArrayList<ChatFreshListener> listeners = new ArrayList<>();

	public static void addChatFreshListener(ChatFreshListener listener) {
		synchronized (listeners) {
			if (listener != null && !listeners.contains(listener))
				listeners.add(listener);
		}
	}

	/** Removing a listener that is not there does nothing. */
	public static void removeChatFreshListener(ChatFreshListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	/** Calls every listener on the main thread. */
	static void fresh() {
		HemaChat.post(() -> {
			ArrayList<ChatFreshListener> copy;
			synchronized (listeners) {
				copy = new ArrayList<>(listeners);
			}
			for (ChatFreshListener l : copy)
				l.chatFresh();
		});
	}

	public interface ChatFreshListener {
		void chatFresh();
	}
}
