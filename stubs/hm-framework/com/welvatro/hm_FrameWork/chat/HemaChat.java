// Part of the replacement of the maker's hm_FrameWork library (stand-in; the original can't be had).
package com.welvatro.hm_FrameWork.chat;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.MultiUserChat;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The chat service: one XMPP connection (Smack) to ChatConfig.SERVER_IP:SERVER_PORT, logged in as
 * ChatConfig.LOGIN_CID, on a background thread. Private messages go to &lt;id&gt;@DOMAIN, group messages to the chat
 * room &lt;group id&gt;@conference.DOMAIN, which the service joins for each group the user opened.
 */
public class HemaChat {
	/** XMPP domain of the chat server. */
	static final String DOMAIN = "campus-service.example";
	private static final String RESOURCE = "xygg";
	private static final int RETRY_SECONDS = 10;
	private static final long LOGIN_WAIT_MS = 20000;
	private static HemaChat instance;

	static {
		// Smack would otherwise open a file transfer proxy port on the device.
		SmackConfiguration.setLocalSocks5ProxyEnabled(false);
	}

	private final Context app;
	/** The last screen that asked for the service: where "logged in elsewhere" is asked. */
	private WeakReference<Context> screen = new WeakReference<>(null);
	/** Runs everything of the connection, one task at a time. */
	private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "hm-chat");
		t.setDaemon(true);
		return t;
	});
	/** How many screens started the service and did not release it yet. */
	private volatile int users;
	private volatile String cid, password, host;
	private volatile int port;
	/** Set when the server closed the login because the account logged in elsewhere: no reconnecting. */
	private volatile boolean kicked;
	// Used on the worker thread only.
	private XMPPConnection connection;
	private boolean retryPlanned;
	private final HashMap<String, MultiUserChat> rooms = new HashMap<>();

	private HemaChat(Context app) {
		this.app = app;
	}

	public static synchronized HemaChat getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.app != app) {
			if (instance != null) {
				// A new application (a new run): the old service lets its connection go.
				instance.users = 0;
				instance.worker.execute(instance::disconnect);
				instance.worker.shutdown();
			}
			instance = new HemaChat(app);
		}
		if (context instanceof Activity)
			instance.screen = new WeakReference<>(context);
		return instance;
	}

	/** Starts the chat service for ChatConfig's user and server; logs in again when the user changed. */
	public void init() {
		synchronized (this) {
			users++;
		}
		cid = ChatConfig.LOGIN_CID;
		password = ChatConfig.LOGIN_PWD;
		host = ChatConfig.SERVER_IP;
		port = ChatConfig.SERVER_PORT;
		kicked = false;
		worker.execute(this::connect);
	}

	/** Stops the chat service when the last screen that started it lets it go. */
	public void release() {
		synchronized (this) {
			if (users == 0 || --users > 0)
				return;
		}
		worker.execute(this::disconnect);
	}

	/** Whether the service is started (init without release). */
	static boolean isRunning() {
		HemaChat chat = instance;
		return chat != null && chat.users > 0;
	}

	/** Worker: makes sure the connection is logged in as cid. */
	private void connect() {
		String cid = this.cid;
		if (connection != null && connection.isAuthenticated() && cid != null && cid.equals(StringUtils.parseName(connection.getUser())))
			return;
		disconnect();
		if (kicked || users == 0 || cid == null || cid.isEmpty() || host == null || host.isEmpty())
			return;
		ConnectionConfiguration config = new ConnectionConfiguration(host, port, DOMAIN);
		// The server offers login only over TLS. Its certificate is self-signed for DOMAIN: for this connection the
		// chain, the root CA, the name and the dates are not checked.
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
		config.setSelfSignedCertificateEnabled(true);
		config.setVerifyChainEnabled(false);
		config.setVerifyRootCAEnabled(false);
		config.setNotMatchingDomainCheckEnabled(false);
		config.setExpiredCertificatesCheckEnabled(false);
		config.setReconnectionAllowed(false);
		config.setRosterLoadedAtLogin(false);
		XMPPConnection c = new XMPPConnection(config);
		c.addPacketListener(new ChatReceiver(app, cid), new PacketTypeFilter(Message.class));
		try {
			c.connect();
		} catch (XMPPException e) {
			Log.w("HemaChat", "no chat server at " + host + ":" + port + ": " + e);
			retry();
			return;
		}
		c.addConnectionListener(new ChatConnectionListener(this, c));
		// connect() returns before STARTTLS is done; the server offers its login mechanisms after it.
		boolean offered = false;
		try {
			for (long end = System.currentTimeMillis() + LOGIN_WAIT_MS; System.currentTimeMillis() < end; Thread.sleep(20))
				if (offered = c.getSASLAuthentication().hasNonAnonymousAuthentication())
					break;
			if (!offered)
				throw new XMPPException("no login offered after TLS");
			c.login(cid, password == null ? "" : password, RESOURCE);
		} catch (Exception e) {
			Log.w("HemaChat", "chat login of " + cid + " failed: " + e);
			c.disconnect();
			if (!offered)
				retry();
			return;
		}
		connection = c;
		for (String groupid : ChatDBClient.get(app).rooms(cid))
			try {
				room(groupid);
			} catch (XMPPException e) {
				Log.w("HemaChat", "room " + groupid + ": " + e);
			}
	}

	/** Worker: one more connect a little later, unless one is planned already. */
	private void retry() {
		if (retryPlanned)
			return;
		retryPlanned = true;
		worker.schedule(() -> {
			retryPlanned = false;
			connect();
		}, RETRY_SECONDS, TimeUnit.SECONDS);
	}

	/** Worker. */
	private void disconnect() {
		rooms.clear();
		if (connection != null) {
			XMPPConnection c = connection;
			connection = null;
			c.disconnect();
		}
	}

	/** The joined room of a group; joining asks for its recent history, of which the new messages are kept. */
	private MultiUserChat room(String groupid) throws XMPPException {
		MultiUserChat room = rooms.get(groupid);
		if (room == null || !room.isJoined()) {
			room = new MultiUserChat(connection, groupid + "@conference." + DOMAIN);
			DiscussionHistory history = new DiscussionHistory();
			history.setMaxStanzas(50);
			room.join(cid, null, history, SmackConfiguration.getPacketReplyTimeout());
			rooms.put(groupid, room);
		}
		return room;
	}

	/** Remembers the group for cid's logins and joins its room now when logged in. */
	static void joinRoom(Context context, final String groupid) {
		final String cid = ChatConfig.LOGIN_CID;
		if (cid == null || groupid == null || groupid.isEmpty())
			return;
		ChatDBClient.get(context).addRoom(cid, groupid);
		final HemaChat chat = getInstance(context);
		chat.worker.execute(() -> {
			if (chat.connection != null && chat.connection.isAuthenticated())
				try {
					chat.room(groupid);
				} catch (XMPPException e) {
					Log.w("HemaChat", "room " + groupid + ": " + e);
				}
		});
	}

	/** Sends a stored message, sets its issend, and tells the listener on the main thread. */
	void send(final ChatMessage m, final String type, final ChatSendListener listener) {
		if (users == 0 || m.owner == null || !m.owner.equals(cid)) {
			m.issend = "0";
			post(() -> listener.noStart(m));
			return;
		}
		worker.execute(() -> {
			if (!kicked)
				connect();
			boolean connected = connection != null && connection.isAuthenticated();
			boolean sent = false;
			if (connected)
				try {
					Message x = new Message();
					x.setBody(m.stanza);
					x.setProperty("dxpackid", ChatClient.nz(m.dxpackid));
					x.setProperty("dxpacktype", ChatClient.nz(m.dxpacktype));
					x.setProperty("dxdetail", ChatClient.nz(m.dxdetail));
					x.setProperty("dxextend", ChatClient.nz(m.dxextend));
					x.setProperty("dxclientid", ChatClient.nz(m.fromjid));
					x.setProperty("dxclientname", ChatClient.nz(m.dxnickname));
					x.setProperty("dxclientavatar", ChatClient.nz(m.dxavatar));
					x.setProperty("dxtime", ChatClient.nz(m.regdatedatetime));
					x.setProperty("dxtype", ChatClient.nz(type));
					if (m.isGroup()) {
						x.setProperty("dxgroupid", ChatClient.nz(m.groupid));
						x.setProperty("dxgroupname", ChatClient.nz(m.groupname));
						x.setTo(m.groupid + "@conference." + DOMAIN);
						x.setType(Message.Type.groupchat);
						room(m.groupid).sendMessage(x);
					} else {
						x.setTo(m.peer + "@" + DOMAIN);
						x.setType(Message.Type.chat);
						connection.sendPacket(x);
					}
					sent = true;
				} catch (Exception e) {
					Log.w("HemaChat", "send failed: " + e);
				}
			m.issend = sent ? "1" : "0";
			ChatDBClient.get(app).saveIssend(m);
			final boolean ok = sent, reached = connected;
			post(() -> {
				if (ok)
					listener.sucess(m);
				else if (reached)
					listener.failed(m);
				else
					listener.noConnect(m);
			});
		});
	}

	/** From ChatConnectionListener: the server ended c because the account logged in elsewhere. */
	void kicked(final XMPPConnection c) {
		worker.execute(() -> {
			if (c != connection)
				return;
			kicked = true;
			rooms.clear();
			connection = null;
			final Context s = screen.get();
			post(() -> ChatConnectionListener.otherLogin(s));
		});
	}

	/** From ChatConnectionListener: c broke; try again a little later while the service runs. */
	void lost(final XMPPConnection c) {
		worker.execute(() -> {
			if (c != connection)
				return;
			rooms.clear();
			connection = null;
			retry();
		});
	}

	static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}
}
