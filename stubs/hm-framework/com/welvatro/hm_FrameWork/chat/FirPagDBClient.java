// Part of the replacement of the maker's hm_FrameWork library (stand-in; the original can't be had).
package com.welvatro.hm_FrameWork.chat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

/**
 * The conversations (chat list rows) of the logged-in user, in the chat database.
 */
public class FirPagDBClient {
	private final ChatDBClient db;

	private FirPagDBClient(ChatDBClient db) {
		this.db = db;
	}

	/** Usable again after {@link #close()}: the database opens on the next use. */
	public static FirPagDBClient get(Context context) {
		return new FirPagDBClient(ChatDBClient.get(context));
	}

	/** The conversations of ChatConfig.LOGIN_CID, the latest first (empty without a user). */
	public ArrayList<FirPagCount> select() {
		ArrayList<FirPagCount> list = new ArrayList<>();
		if (ChatConfig.LOGIN_CID == null)
			return list;
		Cursor c = db.getReadableDatabase().rawQuery("SELECT * FROM firpag WHERE owner = ? ORDER BY time DESC",
				new String[] { ChatConfig.LOGIN_CID });
		try {
			while (c.moveToNext()) {
				FirPagCount f = new FirPagCount();
				f.peer = ChatDBClient.text(c, "peer");
				f.dxgroupid = ChatDBClient.text(c, "dxgroupid");
				f.dxgroupname = ChatDBClient.text(c, "dxgroupname");
				f.dxclientid = ChatDBClient.text(c, "dxclientid");
				f.dxclientname = ChatDBClient.text(c, "dxclientname");
				f.dxclientavatar = ChatDBClient.text(c, "dxclientavatar");
				f.dxpacktype = ChatDBClient.text(c, "dxpacktype");
				f.content = ChatDBClient.text(c, "content");
				f.time = ChatDBClient.text(c, "time");
				f.count = String.valueOf(c.getInt(c.getColumnIndexOrThrow("count")));
				list.add(f);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/** Removes the conversation from the list (its messages stay). */
	public void delete(FirPagCount count) {
		db.getWritableDatabase().execSQL("DELETE FROM firpag WHERE owner = ? AND peer = ? AND dxgroupid = ?",
				new Object[] { ChatConfig.LOGIN_CID, count.peer, count.dxgroupid });
	}

	/** Closes the database unless the chat service, which shares it, is running. */
	public void close() {
		if (!HemaChat.isRunning())
			db.close();
	}

	/**
	 * Makes m the last message of its conversation and adds unread to the count. name and avatar: private, the
	 * peer's; group, the sender's; null keeps the stored ones.
	 */
	void save(ChatMessage m, String name, String avatar, int unread) {
		SQLiteDatabase d = db.getWritableDatabase();
		String client = m.isGroup() ? m.fromjid : m.peer;
		d.beginTransaction();
		try {
			// A message without a group name (from a client that sends none) keeps the row's name.
			SQLiteStatement s = d.compileStatement("UPDATE firpag SET dxgroupname = COALESCE(NULLIF(?, ''), dxgroupname), dxclientid = ?,"
					+ " dxclientname = COALESCE(?, dxclientname), dxclientavatar = COALESCE(?, dxclientavatar),"
					+ " dxpacktype = ?, content = ?, time = ?, count = count + ? WHERE owner = ? AND peer = ? AND dxgroupid = ?");
			String[] args = { m.groupname, client, name, avatar, m.dxpacktype, m.stanza, m.regdatedatetime, null, m.owner,
					m.peer, m.groupid };
			for (int i = 0; i < args.length; i++)
				if (i == 7)
					s.bindLong(i + 1, unread);
				else if (args[i] == null)
					s.bindNull(i + 1);
				else
					s.bindString(i + 1, args[i]);
			int updated = s.executeUpdateDelete();
			s.close();
			if (updated == 0) {
				ContentValues v = new ContentValues();
				v.put("owner", m.owner);
				v.put("peer", m.peer);
				v.put("dxgroupid", m.groupid);
				v.put("dxgroupname", m.groupname);
				v.put("dxclientid", client);
				v.put("dxclientname", name == null ? "" : name);
				v.put("dxclientavatar", avatar == null ? "" : avatar);
				v.put("dxpacktype", m.dxpacktype);
				v.put("content", m.stanza);
				v.put("time", m.regdatedatetime);
				v.put("count", unread);
				d.insert("firpag", null, v);
			}
			d.setTransactionSuccessful();
		} finally {
			d.endTransaction();
		}
	}

	/** Sets the unread count of one conversation to 0. */
	void clearCount(String owner, String peer, String groupid) {
		db.getWritableDatabase().execSQL("UPDATE firpag SET count = 0 WHERE owner = ? AND peer = ? AND dxgroupid = ?",
				new Object[] { owner, peer, groupid });
	}
}
