// Part of the replacement of the maker's hm_FrameWork library (stand-in; the original can't be had).
package com.welvatro.hm_FrameWork.chat;

/**
 * Outcome of a send of {@link ChatClient}, called on the main thread after the message's issend was set ("1" sent,
 * "0" not sent).
 */
public interface ChatSendListener {
	/** The chat service was not started (no HemaChat.init() for this user). */
	void noStart(ChatMessage message);

	/** The chat server could not be reached or refused the login. */
	void noConnect(ChatMessage message);

	void sucess(ChatMessage message);

	/** Sending threw. */
	void failed(ChatMessage message);
}
