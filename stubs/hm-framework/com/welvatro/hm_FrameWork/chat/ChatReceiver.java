// Part of the replacement of the maker's hm_FrameWork library (stand-in; the original can't be had).
package com.welvatro.hm_FrameWork.chat;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.SystemClock;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;

import java.util.UUID;

/**
 * Takes the incoming chat messages of one login: stores each new one, counts it unread in its conversation, rings,
 * tells the app's new-message listener and the screens (ChatFresh).
 */
public class ChatReceiver implements PacketListener {
	private static OnNewMessageListener newMessageListener;
	private static long lastRing;
	private final Context app;
	private final String owner;

	ChatReceiver(Context app, String owner) {
		this.app = app;
		this.owner = owner;
	}

	public static void setOnNewMessageListener(OnNewMessageListener listener) {
		newMessageListener = listener;
	}

	@Override
	public void processPacket(Packet packet) {
		final Message x = (Message) packet;
		if (x.getBody() == null || x.getType() == Message.Type.error || x.getFrom() == null)
			return;
		boolean group = x.getType() == Message.Type.groupchat;
		// A room message comes from room@conference.domain/<sender's nick = id>.
		String sender = group ? StringUtils.parseResource(x.getFrom()) : StringUtils.parseName(x.getFrom());
		ChatMessage m = new ChatMessage();
		m.owner = owner;
		m.dxpackid = get(x, "dxpackid", x.getPacketID() != null ? x.getPacketID() : UUID.randomUUID().toString());
		m.dxpacktype = get(x, "dxpacktype", "1");
		m.fromjid = get(x, "dxclientid", sender);
		m.stanza = x.getBody();
		m.dxdetail = get(x, "dxdetail", "");
		m.dxextend = get(x, "dxextend", "");
		m.dxnickname = get(x, "dxclientname", m.fromjid);
		m.dxavatar = get(x, "dxclientavatar", "");
		m.regdatedatetime = get(x, "dxtime", HemaChat.now());
		m.issend = "1";
		if (group) {
			m.groupid = get(x, "dxgroupid", StringUtils.parseName(x.getFrom()));
			m.groupname = get(x, "dxgroupname", "");
		} else
			m.peer = m.fromjid;
		// Known already: the user's own room message coming back, or a room history replayed at join.
		if (!ChatDBClient.get(app).insert(m))
			return;
		boolean mine = owner.equals(m.fromjid);
		FirPagDBClient.get(app).save(m, m.dxnickname, m.dxavatar, mine ? 0 : 1);
		if (!mine)
			HemaChat.post(() -> {
				ring();
				OnNewMessageListener l = newMessageListener;
				if (l != null)
					l.notice(x);
			});
		ChatFresh.fresh();
	}

	private static String get(Message x, String name, String otherwise) {
		Object v = x.getProperty(name);
		return v == null ? otherwise : v.toString();
	}

	/** Main thread: plays ChatConfig.noticeringid, at most once a second. */
	private void ring() {
		if (ChatConfig.noticeringid == 0 || SystemClock.uptimeMillis() - lastRing < 1000)
			return;
		lastRing = SystemClock.uptimeMillis();
		MediaPlayer player = MediaPlayer.create(app, ChatConfig.noticeringid);
		if (player != null) {
			player.setOnCompletionListener(MediaPlayer::release);
			player.start();
		}
	}

	public interface OnNewMessageListener {
		/** Main thread: a new message came in from someone else (its property "dxclientname": the sender's name). */
		void notice(Message message);
	}
}
