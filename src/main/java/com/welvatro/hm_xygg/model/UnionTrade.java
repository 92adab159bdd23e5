/*
 * Reads the UnionPay transaction number from a server JSON answer into a serializable model,
 * turning a parse failure into a DataParseException.
 */
package com.welvatro.hm_xygg.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * UnionPay transaction number for a bill.
 */
public class UnionTrade extends XtomObject implements Serializable {
	private String tn;// transaction number

	public UnionTrade(JSONObject jsonObject) throws DataParseException {
		// A null answer is not an error: tn simply stays null.
		if (jsonObject != null) {
			try {
				tn = get(jsonObject, "tn");
				log_i(toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	@Override
	public String toString() {
		return "UnionTrade [tn=" + tn + "]";
	}

	public String getTn() {
		return tn;
	}

	private static final long serialVersionUID = 1L;

}
