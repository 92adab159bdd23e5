/*
 * Carries the signed order string returned for a bill, ready to be handed to the Alipay payment
 * call.
 */
package com.welvatro.hm_xygg.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * Signed Alipay order string for a bill.
 */
public class AlipayTrade extends XtomObject implements Serializable {
	private String alipaysign;// full signed order string for AliPay.pay

	/**
	 * Null input leaves alipaysign null; JSON errors become DataParseException.
	 */
	public AlipayTrade(JSONObject jsonObject) throws DataParseException {
		if (jsonObject != null) {
			try {
				alipaysign = get(jsonObject, "alipaysign");
				log_i(toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	@Override
	public String toString() {
		// Prints the whole signed string, and the constructor logs it.
		return "AlipayTrade [alipaysign=" + alipaysign + "]";
	}

	public String getAlipaysign() {
		return alipaysign;
	}

	private static final long serialVersionUID = 1L;

}
