/*
 * Extracts the single judge_id value from a JSON object into a serializable holder and logs it
 * afterwards. A null input leaves judge_id null, and a JSONException is rethrown as
 * DataParseException.
 */
package com.welvatro.hm_xygg.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * 商品评价
 */
public class JudgeAdd extends XtomObject implements Serializable {
	private String judge_id;

	public JudgeAdd(JSONObject jsonObject) throws DataParseException {

		if (jsonObject != null) {
			try {
				judge_id = get(jsonObject, "judge_id");

				log_i(toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	public String getJudge_id() {
		return judge_id;
	}

	public void setJudge_id(String judge_id) {
		this.judge_id = judge_id;
	}

	@Override
	public String toString() {
		return "JudgeAdd [judge_id=" + judge_id + "]";
	}

	private static final long serialVersionUID = 1L;

}
