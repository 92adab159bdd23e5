/*
 * Drives the app's chat screens against a local XMPP chat server that each test starts on a free
 * port, while other users are Smack clients the test logs in itself. startChat runs after the base
 * class has started the backend, because the chat server checks passwords through
 * backend::checkPassword. It then sets the host and port as system properties, and stopChat
 * disconnects every peer before stopping the server and clearing them. Tests send through say or a
 * room, collect what the app sends through peer inboxes and take, and read the app's screens with
 * row, texts and withText.
 */
package com.welvatro.hm_xygg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.chat.ChatMessage;
import com.welvatro.hm_FrameWork.chat.FirPagCount;
import com.welvatro.hm_FrameWork.chat.FirPagDBClient;
import com.welvatro.hm_xygg.activity.FriendActivity;
import com.welvatro.hm_xygg.activity.LoginActivity;
import com.welvatro.hm_xygg.activity.MyClassActivity;
import com.welvatro.hm_xygg.activity.TabActivity;
import com.welvatro.hm_xygg.chat.ChatGroupActivity;
import com.welvatro.hm_xygg.chat.ChatPrivateActivity;
import com.welvatro.hm_xygg.fragment.NoticeFragment;
import com.welvatro.hm_xygg.push.PushUtils;
import com.welvatro.hm_xygg.view.RecordView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import xygg.chatserver.ChatServer;

/**
 * Conversations, private chat, class group chat, notifications and unread markers, and the chat side of the forced
 * logout (logged in elsewhere): the app as 张三 (101) against the chat server stand-in; the other users are
 * plain Smack clients.
 */
public class ChatTest extends AppTestBase {
	/**
	 * Created anew in startChat and stopped in stopChat, so no test sees another test's rooms or
	 * sessions.
	 */
	private ChatServer chat;
	private int chatPort;
	/**
	 * Every connection opened by peer, kept so stopChat can disconnect them before the server goes
	 * away.
	 */
	private final List<XMPPConnection> peers = new ArrayList<>();

	@Before
	public void startChat() throws Exception {
		// Binding port 0 makes the system pick a free port; the socket is closed at the end of the
		// block so the chat server can bind that same port.
		try (ServerSocket free = new ServerSocket(0)) {
			chatPort = free.getLocalPort();
		}
		// JUnit 4 runs the superclass @Before first, so backend already exists when its method
		// reference is taken here.
		chat = ChatServer.start(chatPort, backend::checkPassword);
		System.setProperty("xygg.chatHost", "127.0.0.1");
		System.setProperty("xygg.chatPort", String.valueOf(chatPort));
	}

	@After
	public void stopChat() {
		// Peers are disconnected before the server stops, and the properties are cleared so a
		// later test class does not inherit this port.
		for (XMPPConnection c : peers)
			c.disconnect();
		chat.stop();
		System.clearProperty("xygg.chatHost");
		System.clearProperty("xygg.chatPort");
	}

	/**
	 * Three messages from two peers are sent before the app logs in; the page must show one row
	 * per sender, with a count of 2 on the 102 row, the sender of two messages. Opening that chat
	 * and going back hides its count. Deleting the 103 row through its long-click menu must also
	 * remove it from the FirPagDBClient store, leaving one entry, the one for 102.
	 */
	@Test
	public void conversationsOpenAndDelete() throws Exception {
		XMPPConnection li = peer("102", null), wang = peer("103", null);
		say(li, "李四", "在吗");
		say(li, "李四", "晚上打球");
		say(wang, "王五", "借下笔记");
		ListView list = chatPage(loginAs("13800000001"));
		// row returns null until a row with that nickname is laid out, so this polls until both
		// have been drawn.
		waitUntil("both conversations", () -> row(list, "李四") != null && row(list, "王五") != null);
		assertEquals("2", ((TextView) row(list, "李四").findViewById(R.id.count)).getText().toString());

		row(list, "李四").performClick();
		ChatPrivateActivity chat = next(ChatPrivateActivity.class);
		waitUntil("the two messages", () -> texts(chat).equals(List.of("在吗", "晚上打球")));
		click(chat, R.id.button_title_left);
		waitUntil("the row read", () -> row(list, "李四").findViewById(R.id.count).getVisibility() == View.GONE);

		row(list, "王五").performLongClick();
		// The long click opens a list dialog; item 0 is the entry whose effect is checked below,
		// the row disappearing.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(0);
		waitUntil("the row gone", () -> row(list, "王五") == null);
		// Reads the stored conversations directly, so the check covers the database as well as the
		// list view.
		List<FirPagCount> left = FirPagDBClient.get(RuntimeEnvironment.getApplication()).select();
		assertEquals(1, left.size());
		assertEquals("102", left.get(0).getdxclientid());
	}

	@Test
	public void privateChatTextPictureVoice() throws Exception {
		// Collects, in order, what the app sends to 102: the text, then the picture, then the
		// voice message.
		BlockingQueue<Message> inbox = new LinkedBlockingQueue<>();
		XMPPConnection li = peer("102", inbox);
		ChatPrivateActivity chat = openPrivateChat("李四");

		((EditText) chat.findViewById(R.id.edittext)).setText("你好");
		click(chat, R.id.button);
		Message text = take(inbox);
		assertEquals("你好", text.getBody());
		// The sender's display name travels as the dxclientname property next to the body.
		assertEquals("张三", text.getProperty("dxclientname"));

		click(chat, R.id.album);
		// The album button starts a pick for a result; the intent is kept so the result can be
		// delivered against that same request.
		Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
		// Downloads the seeded image through the backend proxy into the cache directory, so a real
		// file exists at a known path.
		File photo = new File(chat.getCacheDir(), "photo.png");
		try (InputStream png = new URL("http://app.campus-service.example/uploads/seed_photo.png").openStream();
				FileOutputStream file = new FileOutputStream(photo)) {
			png.transferTo(file);
		}
		// Registers Gallery under the authority used below; its query returns the Uri's path as
		// the DATA column, so the app resolves the picked Uri to the photo file.
		Robolectric.setupContentProvider(Gallery.class, "xygg.gallery");
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://xygg.gallery" + photo.getPath())));
		Message picture = take(inbox);
		// dxpacktype is "2" for a picture and "3" for voice; the picture body is a URL, fetched
		// here to confirm the upload is served with content.
		assertEquals("2", picture.getProperty("dxpacktype"));
		try (InputStream served = new URL(picture.getBody()).openStream()) {
			assertTrue(served.readAllBytes().length > 0);
		}

		click(chat, R.id.voice);
		// Reads the private recordView field and then its mViewGroup by reflection; both names
		// must stay in step with those classes.
		ViewGroup recorder = field(field(chat, "recordView", RecordView.class), "mViewGroup", ViewGroup.class);
		recorder.findViewById(R.id.imageview).performClick();
		// Between the two taps on the record button, waitUntil advances the main looper 50 ms at a
		// time, so the recorder's timer ticks until its label shows one second; dxdetail then
		// carries that duration, "1".
		waitUntil("a second recorded", () -> "1''".equals(((TextView) recorder.findViewById(R.id.second)).getText().toString()));
		recorder.findViewById(R.id.imageview).performClick();
		recorder.findViewById(R.id.finish).performClick();
		Message voice = take(inbox);
		assertEquals("3", voice.getProperty("dxpacktype"));
		assertEquals("1", voice.getProperty("dxdetail"));

		say(li, "李四", "收到");
		say(li, "李四", "图片不错");
		// texts reads each message's stanza, so the expected list holds the three bodies the app
		// sent, then the two replies, in the adapter's order.
		waitUntil("the answers", () -> texts(chat).equals(List.of("你好", picture.getBody(), voice.getBody(), "收到", "图片不错")));
	}

	@Test
	public void classGroupChat() throws Exception {
		BlockingQueue<Message> inbox = new LinkedBlockingQueue<>();
		// Room 7031 is the class group; peer 102 joins it under its own id before the app logs in,
		// and the room listener feeds the inbox.
		MultiUserChat room = new MultiUserChat(peer("102", null), "7031@conference." + ChatServer.DOMAIN);
		room.addMessageListener(p -> inbox.add((Message) p));
		room.join("102");
		ListView list = chatPage(loginAs("13800000001"));
		waitUntil("the chat page", () -> list.getChildCount() > 0);
		// The first child of the chat page holds the entry rows; rl_grade opens the class screen,
		// whose rbt3 opens the group chat.
		list.getChildAt(0).findViewById(R.id.rl_grade).performClick();
		MyClassActivity myClass = next(MyClassActivity.class);
		click(myClass, R.id.rbt3);
		ChatGroupActivity group = next(ChatGroupActivity.class);
		// Two occupants means the app's user has joined next to 102, so a message sent now reaches
		// the room.
		waitUntil("张三 in the room", () -> room.getOccupantsCount() == 2);

		((EditText) group.findViewById(R.id.edittext)).setText("大家好");
		click(group, R.id.button);
		Message mine = take(inbox);
		assertEquals("大家好", mine.getBody());
		assertEquals("张三", mine.getProperty("dxclientname"));

		for (String s : new String[] { "欢迎", "明天见" }) {
			Message m = room.createMessage();
			m.setBody(s);
			m.setProperty("dxclientname", "李四");
			room.sendMessage(m);
		}
		waitUntil("the answers", () -> texts(group).equals(List.of("大家好", "欢迎", "明天见")));

		click(group, R.id.button_title_left);
		// After leaving, the conversation list gains a row under the class name, its content the
		// last message as sender name, a full-width colon, and body.
		waitUntil("the group's conversation", () -> row(list, "软件1班") != null);
		assertEquals("李四：明天见", ((TextView) row(list, "软件1班").findViewById(R.id.content)).getText().toString());
		row(list, "软件1班").performClick();
		// Reopening from that row must carry the room's local part, 7031, as topic_id.
		assertEquals("7031", next(ChatGroupActivity.class).getIntent().getStringExtra("topic_id"));
	}

	@Test
	public void notificationsAndUnreadMarkers() throws Exception {
		XMPPConnection li = peer("102", null);
		TabActivity tab = loginAs("13800000001");
		Context app = RuntimeEnvironment.getApplication();
		// The push channel must be bound before the device record can hold its channel id.
		waitUntil("the push bind", () -> PushUtils.hasBind(app));
		String me = "token=" + XYGGApplication.getInstance().getLoginUser().getToken();
		// Polls client_get with the app's own token until the backend's reply holds this channel
		// id under the key chanelid.
		waitUntil("DEVICE_SAVE", () -> reply(me).contains("\"chanelid\":\"" + PushUtils.getChannelId(app) + "\""));

		say(li, "李四", "在吗");
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		waitUntil("the notification", () -> !shadowOf(nm).getAllNotifications().isEmpty());
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("李四：在吗", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// tapping the notice opens the app
		assertEquals(TabActivity.class.getName(),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

		// No marker shows before any push arrives, so the checks below prove each push set one.
		assertFalse(tab.findViewById(R.id.point).getVisibility() == View.VISIBLE);
		// keytype 1 must show the point marker and keytype 3 the point_1 marker.
		push(app, "1");
		waitUntil("the notice marker", () -> tab.findViewById(R.id.point).getVisibility() == View.VISIBLE);
		push(app, "3");
		waitUntil("the dynamics marker", () -> tab.findViewById(R.id.point_1).getVisibility() == View.VISIBLE);
	}

	@Test
	public void loginElsewhereAsksAndOpensLogin() throws Exception {
		// A message sent before login makes the app's chat login visible as a stored conversation,
		// which the wait below relies on.
		say(peer("102", null), "李四", "在吗");
		loginAs("13800000001");
		Context app = RuntimeEnvironment.getApplication();
		waitUntil("the app's chat login", () -> !FirPagDBClient.get(app).select().isEmpty());
		// A peer logs in as 101, the account the app itself uses; the app is then expected to show
		// the logged-elsewhere question, whose positive button leads to LoginActivity.
		peer("101", null);
		waitUntil("the question", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您的账号已在其他地方登录", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		next(LoginActivity.class);
	}

	/**
	 * The send button's enabled state follows the input text, checked on the empty field, after
	 * typing one character, and after clearing it again.
	 */
	@Test
	public void emptyMessageKeepsSendDisabled() {
		ChatPrivateActivity chat = openPrivateChat("李四");
		View send = chat.findViewById(R.id.button);
		EditText edit = (EditText) chat.findViewById(R.id.edittext);
		assertFalse(send.isEnabled());
		edit.setText("好");
		assertTrue(send.isEnabled());
		edit.setText("");
		assertFalse(send.isEnabled());
	}

	/** Logs in as 张三 and opens the private chat with a friend from the chat page's friend list. */
	private ChatPrivateActivity openPrivateChat(String friend) {
		ListView list = chatPage(loginAs("13800000001"));
		// The chat page's first child carries the entry rows, rl_friend among them; it exists only
		// once the list has laid out children.
		waitUntil("the chat page", () -> list.getChildCount() > 0);
		list.getChildAt(0).findViewById(R.id.rl_friend).performClick();
		FriendActivity friends = next(FriendActivity.class);
		View[] found = new View[1];
		// Searches the whole friend screen for a TextView with exactly the friend's name; the
		// holder array lets the lambda hand back what it found.
		waitUntil("the friend", () -> (found[0] = withText(friends.getWindow().getDecorView(), friend)) != null);
		View row = found[0];
		// Climbs from the name to the first ancestor that contains an operate view, taken as that
		// friend's row, whose operate button opens the private chat.
		while (row.findViewById(R.id.operate) == null)
			row = (View) row.getParent();
		row.findViewById(R.id.operate).performClick();
		return next(ChatPrivateActivity.class);
	}

	/** Tab3's chat page (conversations list). */
	private ListView chatPage(TabActivity tab) {
		((RadioButton) tab.findViewById(R.id.radiobutton3)).setChecked(true);
		// A one-element array because the lambda can only capture effectively final locals; the
		// fragment counts only once its view exists.
		NoticeFragment[] f = new NoticeFragment[1];
		waitUntil("the notice tab", () -> (f[0] = (NoticeFragment) tab.getSupportFragmentManager()
				.findFragmentByTag(NoticeFragment.class.getName())) != null && f[0].getView() != null);
		// The pager's children are its pages; the first page's listview is the conversation list.
		ViewGroup pager = (ViewGroup) f[0].findViewById(R.id.viewpager);
		waitUntil("the pages", () -> pager.getChildCount() > 0);
		return (ListView) pager.getChildAt(0).findViewById(R.id.listview);
	}

	/** The conversation row shown under the name, or null. */
	private static View row(ListView list, String name) {
		// Scans only the children the ListView has laid out, so a row scrolled off screen is not
		// found and null is returned.
		for (int i = 0; i < list.getChildCount(); i++) {
			View item = list.getChildAt(i).findViewById(R.id.allitem);
			TextView nick = item == null ? null : (TextView) item.findViewById(R.id.nickname);
			if (nick != null && name.equals(nick.getText().toString()))
				return item;
		}
		return null;
	}

	/** Bodies of the messages a chat screen's list holds, oldest first. */
	private static List<String> texts(Activity chat) {
		// Builds each row afresh from the adapter rather than from laid-out children, so every
		// message counts whether visible or not.
		List<String> out = new ArrayList<>();
		ListView list = (ListView) chat.findViewById(R.id.listview);
		ListAdapter a = list.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			View v = a.getView(i, null, list);
			// A view counts only when tagged with a ChatMessage under R.id.TAG; within a row, text
			// comes before image and image before voice.
			for (int id : new int[] { R.id.content, R.id.imagecontent, R.id.voicecontent }) {
				View c = v.findViewById(id);
				if (c != null && c.getTag(R.id.TAG) instanceof ChatMessage)
					out.add(((ChatMessage) c.getTag(R.id.TAG)).getStanza());
			}
		}
		return out;
	}

	/**
	 * Depth-first and in child order, returning the first TextView whose text matches exactly, or
	 * null.
	 */
	private static View withText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = withText(((ViewGroup) v).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Another user's device: a Smack client logged in as id (password 123456); messages to it go to inbox. */
	private XMPPConnection peer(String id, BlockingQueue<Message> inbox) throws Exception {
		// TLS is required, but certificate, chain, root and domain checks are off so the server's
		// self-signed certificate is accepted; reconnection is off so a stopped server triggers no
		// retries.
		ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", chatPort, ChatServer.DOMAIN);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
		config.setSelfSignedCertificateEnabled(true);
		config.setVerifyChainEnabled(false);
		config.setVerifyRootCAEnabled(false);
		config.setNotMatchingDomainCheckEnabled(false);
		config.setReconnectionAllowed(false);
		config.setRosterLoadedAtLogin(false);
		XMPPConnection c = new XMPPConnection(config);
		// Added before connecting, so stopChat still disconnects it if connect or login throws.
		peers.add(c);
		// Registered before connect so no early message is missed; the filter passes Message
		// packets only, so the cast holds.
		if (inbox != null)
			c.addPacketListener(p -> inbox.add((Message) p), new PacketTypeFilter(Message.class));
		c.connect();
		// Waits until the server has offered a non-anonymous login mechanism, so login does not
		// start before that negotiation ends.
		waitUntil("the login offer", () -> c.getSASLAuthentication().hasNonAnonymousAuthentication());
		c.login(id, "123456", "peer");
		return c;
	}

	/** A private message to 张三 (101), as the framework sends it. */
	private static void say(XMPPConnection from, String name, String text) {
		// Chat-type messages are addressed to 101 on the server's domain, with the sender's name
		// in dxclientname, the same form as those the app sends.
		Message m = new Message("101@" + ChatServer.DOMAIN, Message.Type.chat);
		m.setBody(text);
		m.setProperty("dxclientname", name);
		from.sendPacket(m);
	}

	/** A push message of the push service, for the unread flag keytype. */
	private static void push(Context app, String keytype) {
		// The broadcast is limited to the app's package and carries a JSON message_string holding
		// only the keytype.
		app.sendBroadcast(new Intent("com.baidu.android.pushservice.action.MESSAGE").setPackage(app.getPackageName())
				.putExtra("message_string", "{\"keytype\":\"" + keytype + "\"}"));
	}

	private Message take(BlockingQueue<Message> inbox) {
		Message[] m = new Message[1];
		// Messages without a body are polled and dropped. Example: a bodiless packet followed by a
		// text: the first poll removes the packet and fails the condition, the next poll returns
		// the text.
		waitUntil("a message", () -> (m[0] = inbox.poll()) != null && m[0].getBody() != null);
		return m[0];
	}

	private String reply(String form) {
		try {
			// Checked exceptions are wrapped so the method can be called inside a waitUntil
			// lambda.
			return post("client_get", form);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static <T> T field(Object o, String name, Class<T> type) throws Exception {
		// getDeclaredField looks only at the runtime class itself, not its superclasses, so the
		// field must be declared there.
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return type.cast(f.get(o));
	}
}
