// Part of the replacement of the maker's hm_FrameWork library (stand-in; the original can't be had).
package com.welvatro.hm_FrameWork.result;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.exception.DataParseException;

/**
 * A server reply. The reply format (the backend writes it, HemaNetWorker and the results read it):
 * every endpoint answers HTTP 200 with a JSON object
 *   {"success": true|false, "msg": "text", "error_code": 0, "infor": <data>}
 * - success false: msg is the message to show, error_code the reason (102 = token/login no longer valid: the
 *   client must log in again; 404 = the item is gone; other codes free); infor may be absent.
 * - HemaArrayResult<T>: infor is a JSON array; each element that is a JSON object is turned into T by parse(...),
 *   any other element (string or number) is added as its String value (HemaArrayResult<String>).
 * - HemaPageArrayResult<T>: infor is {"totalCount": N, "listItems": [objects...]} (totalCount = all items over
 *   all pages).
 * Requests are HTTP POSTs, application/x-www-form-urlencoded (UTF-8) of the task's params, or, when the task has
 * files, multipart/form-data with the params as fields and each file as a file part named by its key.
 */
public class HemaBaseResult {
	private final boolean success;
	private final String msg;
	private final int error_code;

	public HemaBaseResult(JSONObject jsonObject) throws DataParseException {
		try {
			success = jsonObject.getBoolean("success");
		} catch (JSONException e) {
			throw new DataParseException(e);
		}
		msg = jsonObject.isNull("msg") ? "" : jsonObject.optString("msg");
		error_code = jsonObject.optInt("error_code");
	}

	public boolean isSuccess() {
		return success;
	}

	public String getMsg() {
		return msg;
	}

	public int getError_code() {
		return error_code;
	}
}
