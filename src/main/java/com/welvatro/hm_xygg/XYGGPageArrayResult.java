/*
 * Extends the framework's page result to also read "nowdate" and "predate" from the response's
 * infor object. HemaPageArrayResult's constructor parses the page and its list, and each element
 * goes through the subclass's parse.
 */
package com.welvatro.hm_xygg;

import org.json.JSONObject;

import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;

import xtom.frame.exception.DataParseException;

/**
 * One page of a list whose infor also carries "nowdate" (today) and "predate" (yesterday).
 */
public abstract class XYGGPageArrayResult<T> extends HemaPageArrayResult<T> {
	private String nowDate;
	private String preDate;

	public XYGGPageArrayResult(JSONObject jsonObject) throws DataParseException {
		super(jsonObject);
		// If there is no infor object, both dates stay null.
		JSONObject infor = jsonObject.optJSONObject("infor");
		if (infor != null) {
			// isNull is true for a missing key and for a JSON null. In both cases the field stays
			// Java null instead of going through optString.
			nowDate = infor.isNull("nowdate") ? null : infor.optString("nowdate");
			preDate = infor.isNull("predate") ? null : infor.optString("predate");
		}
	}

	public String getNowDate() {
		return nowDate;
	}

	public String getPreDate() {
		return preDate;
	}
}
