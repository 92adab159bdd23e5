// Part of the replacement of the maker's hm_FrameWork library (stand-in; the original can't be had).
package com.welvatro.hm_FrameWork.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.StreamError;

/**
 * Watches the chat connection: a "conflict" stream error (the account logged in elsewhere, the server closed this
 * login) goes to the app's other-login listener; any other break makes the service connect again later.
 */
public class ChatConnectionListener implements ConnectionListener {
	private static OnOtherLoginListener otherLoginListener;
	private final HemaChat chat;
	private final XMPPConnection connection;

	ChatConnectionListener(HemaChat chat, XMPPConnection connection) {
		this.chat = chat;
		this.connection = connection;
	}

	public static void setOnOtherLoginListener(OnOtherLoginListener listener) {
		otherLoginListener = listener;
	}

	@Override
	public void connectionClosed() {
	}

	@Override
	public void connectionClosedOnError(Exception e) {
		StreamError error = e instanceof XMPPException ? ((XMPPException) e).getStreamError() : null;
		if (error != null && "conflict".equals(error.getCode()))
			chat.kicked(connection);
		else
			chat.lost(connection);
	}

	@Override
	public void reconnectingIn(int seconds) {
	}

	@Override
	public void reconnectionSuccessful() {
	}

	@Override
	public void reconnectionFailed(Exception e) {
	}

	/** Main thread: asks the user on screen whether to log in again or quit; without a screen, logs in again. */
	static void otherLogin(Context screen) {
		final OnOtherLoginListener l = otherLoginListener;
		if (l == null)
			return;
		if (!(screen instanceof Activity) || ((Activity) screen).isFinishing()) {
			l.onRelogin();
			return;
		}
		new AlertDialog.Builder(screen).setTitle("提示").setMessage("您的账号已在其他地方登录")
				.setCancelable(false)
				.setNegativeButton("退出", (d, w) -> l.onCancel())
				.setPositiveButton("重新登录", (d, w) -> l.onRelogin()).show();
	}

	public interface OnOtherLoginListener {
		/** The user quits the app. */
		void onCancel();

		/** The user logs in again. */
		void onRelogin();
	}
}
