/*
 * Holds today's canteen offer parsed from JSON: the food id and the server's date.
 */
package com.welvatro.hm_xygg.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * Today's canteen offer.
 */
public class Business extends XtomObject implements Serializable {
	private String food_id;// today's food id; 0 = not open today
	private String nowDate;// today, yyyy-MM-dd

	/**
	 * Null JSON leaves both fields null; JSON errors become DataParseException.
	 */
	public Business(JSONObject jsonObject) throws DataParseException {
		if (jsonObject != null) {
			try {
				food_id = get(jsonObject, "food_id");
				nowDate = get(jsonObject, "nowDate");
				log_i(toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	@Override
	public String toString() {
		return "Business [food_id=" + food_id + ", nowDate=" + nowDate + "]";
	}

	public String getFood_id() {
		// Returned as text, so a check for the closed day compares against the string "0".
		return food_id;
	}

	public String getNowDate() {
		return nowDate;
	}

	private static final long serialVersionUID = 1L;

}
