// Part of the replacement of the maker's hm_FrameWork library (stand-in; the original can't be had).
package com.welvatro.hm_FrameWork.chat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The chat database (messages, conversations of {@link FirPagDBClient}, joined groups), kept per logged-in user.
 */
public class ChatDBClient extends SQLiteOpenHelper {
	private static ChatDBClient client;
	private final Context app;

	private ChatDBClient(Context app) {
		super(app, "hm_chat.db", null, 1);
		this.app = app;
	}

	public static synchronized ChatDBClient get(Context context) {
		Context app = context.getApplicationContext();
		if (client == null || client.app != app)
			client = new ChatDBClient(app);
		return client;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// deleted: removed by the user; the row stays so that a replayed group history does not bring it back.
		db.execSQL("CREATE TABLE message (_id INTEGER PRIMARY KEY AUTOINCREMENT, owner TEXT NOT NULL, peer TEXT NOT NULL,"
				+ " groupid TEXT NOT NULL, groupname TEXT, dxpackid TEXT NOT NULL, dxpacktype TEXT, fromjid TEXT, stanza TEXT,"
				+ " dxdetail TEXT, dxavatar TEXT, dxnickname TEXT, dxextend TEXT, regdatedatetime TEXT, issend TEXT,"
				+ " deleted INTEGER NOT NULL DEFAULT 0, UNIQUE (owner, dxpackid))");
		db.execSQL("CREATE TABLE firpag (owner TEXT NOT NULL, peer TEXT NOT NULL, dxgroupid TEXT NOT NULL, dxgroupname TEXT,"
				+ " dxclientid TEXT, dxclientname TEXT, dxclientavatar TEXT, dxpacktype TEXT, content TEXT, time TEXT,"
				+ " count INTEGER NOT NULL DEFAULT 0, PRIMARY KEY (owner, peer, dxgroupid))");
		db.execSQL("CREATE TABLE room (owner TEXT NOT NULL, groupid TEXT NOT NULL, PRIMARY KEY (owner, groupid))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Removes the message from its conversation. */
	public void delete(ChatMessage message) {
		getWritableDatabase().execSQL("UPDATE message SET deleted = 1 WHERE owner = ? AND dxpackid = ?",
				new Object[] { message.owner, message.dxpackid });
	}

	/** Stores a new message; false when its dxpackid is known already. */
	boolean insert(ChatMessage m) {
		ContentValues v = new ContentValues();
		v.put("owner", m.owner);
		v.put("peer", m.peer);
		v.put("groupid", m.groupid);
		v.put("groupname", m.groupname);
		v.put("dxpackid", m.dxpackid);
		v.put("dxpacktype", m.dxpacktype);
		v.put("fromjid", m.fromjid);
		v.put("stanza", m.stanza);
		v.put("dxdetail", m.dxdetail);
		v.put("dxavatar", m.dxavatar);
		v.put("dxnickname", m.dxnickname);
		v.put("dxextend", m.dxextend);
		v.put("regdatedatetime", m.regdatedatetime);
		v.put("issend", m.issend);
		m.id = getWritableDatabase().insertWithOnConflict("message", null, v, SQLiteDatabase.CONFLICT_IGNORE);
		return m.id != -1;
	}

	/** Stores the message again as the newest of its conversation (a resend). */
	void reinsert(ChatMessage m) {
		getWritableDatabase().execSQL("DELETE FROM message WHERE owner = ? AND dxpackid = ?", new Object[] { m.owner, m.dxpackid });
		insert(m);
	}

	void saveIssend(ChatMessage m) {
		getWritableDatabase().execSQL("UPDATE message SET issend = ? WHERE owner = ? AND dxpackid = ?",
				new Object[] { m.issend, m.owner, m.dxpackid });
	}

	/** Messages of one conversation with a row id above after, oldest first. */
	ArrayList<ChatMessage> newer(String owner, String peer, String groupid, long after) {
		return select("_id > ? ORDER BY _id", owner, peer, groupid, after);
	}

	/** The count messages of one conversation before the row id before, oldest first. */
	ArrayList<ChatMessage> older(String owner, String peer, String groupid, long before, int count) {
		ArrayList<ChatMessage> list = select("_id < ? ORDER BY _id DESC LIMIT " + count, owner, peer, groupid, before);
		Collections.reverse(list);
		return list;
	}

	private ArrayList<ChatMessage> select(String where, String owner, String peer, String groupid, long id) {
		ArrayList<ChatMessage> list = new ArrayList<>();
		Cursor c = getReadableDatabase().rawQuery("SELECT * FROM message WHERE owner = ? AND peer = ? AND groupid = ?"
				+ " AND deleted = 0 AND " + where, new String[] { owner, peer, groupid, String.valueOf(id) });
		try {
			while (c.moveToNext()) {
				ChatMessage m = new ChatMessage();
				m.id = c.getLong(c.getColumnIndexOrThrow("_id"));
				m.owner = owner;
				m.peer = peer;
				m.groupid = groupid;
				m.groupname = text(c, "groupname");
				m.dxpackid = text(c, "dxpackid");
				m.dxpacktype = text(c, "dxpacktype");
				m.fromjid = text(c, "fromjid");
				m.stanza = text(c, "stanza");
				m.dxdetail = text(c, "dxdetail");
				m.dxavatar = text(c, "dxavatar");
				m.dxnickname = text(c, "dxnickname");
				m.dxextend = text(c, "dxextend");
				m.regdatedatetime = text(c, "regdatedatetime");
				m.issend = text(c, "issend");
				list.add(m);
			}
		} finally {
			c.close();
		}
		return list;
	}

	static String text(Cursor c, String column) {
		String s = c.getString(c.getColumnIndexOrThrow(column));
		return s == null ? "" : s;
	}

	/** Remembers a group whose chat room the user's chat joins at each login. */
	void addRoom(String owner, String groupid) {
		getWritableDatabase().execSQL("INSERT OR IGNORE INTO room (owner, groupid) VALUES (?, ?)", new Object[] { owner, groupid });
	}

	ArrayList<String> rooms(String owner) {
		ArrayList<String> list = new ArrayList<>();
		Cursor c = getReadableDatabase().rawQuery("SELECT groupid FROM room WHERE owner = ?", new String[] { owner });
		try {
			while (c.moveToNext())
				list.add(c.getString(0));
		} finally {
			c.close();
		}
		return list;
	}
}
