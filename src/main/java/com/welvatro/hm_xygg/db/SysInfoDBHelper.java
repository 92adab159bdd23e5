/*
 * Stores the system init info as the single row of the sysinfo table through OneRowDBHelper. On
 * select, the row comes back as column-name→text JSON, which SysInitInfo parses.
 */
package com.welvatro.hm_xygg.db;

import org.json.JSONObject;

import android.content.Context;

import com.welvatro.hm_xygg.model.SysInitInfo;

import xtom.frame.exception.DataParseException;

/**
 * 系统初始化信息的本地存储 (table sysinfo, one row)
 */
public class SysInfoDBHelper extends OneRowDBHelper {
	/**
	 * Each value in insertOrUpdate is paired with the column at the same index, so both lists must
	 * keep the same order.
	 */
	private static final String[] COLUMNS = { "sys_must_update",
			"sys_web_service", "sys_plugins", "sys_chat_ip", "sys_chat_port",
			"sys_pagesize", "sys_last_version", "sys_service_phone",
			"android_update_url", "iphone_update_url", "apad_update_url",
			"ipad_update_url", "iphone_comment_url", "msg_invite",
			"ad_imgurlbig" };

	public SysInfoDBHelper(Context context) {
		super(context, SYSINITINFO, COLUMNS);
	}

	/**
	 * Keeps info as the only row of the table.
	 */
	public void insertOrUpdate(SysInitInfo info) {
		String[] values = { info.getSys_must_update(),
				info.getSys_web_service(), info.getSys_plugins(),
				info.getSys_chat_ip(), info.getSys_chat_port(),
				String.valueOf(info.getSys_pagesize()),
				info.getSys_last_version(), info.getSys_service_phone(),
				info.getAndroid_update_url(), info.getIphone_update_url(),
				info.getApad_update_url(), info.getIpad_update_url(),
				info.getIphone_comment_url(), info.getMsg_invite(),
				info.getAd_imgurlbig() };
		// keepRow deletes the old row and inserts this one in one transaction.
		keepRow(values);
	}

	/**
	 * The stored info, or null when none is stored.
	 */
	public SysInitInfo select() {
		JSONObject row = selectRow();
		try {
			// A parse failure is reported the same way as an empty table: null.
			return row == null ? null : new SysInitInfo(row);
		} catch (DataParseException e) {
			return null;
		}
	}
}
