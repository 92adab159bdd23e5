/*
 * Parses a JSON object holding food_id and judge_flag into a serializable holder and logs the
 * result. A null input leaves both fields null, and a JSONException is rethrown as
 * DataParseException.
 */
package com.welvatro.hm_xygg.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * 是否评论过该商品
 */
public class JudgeFlag extends XtomObject implements Serializable {
	private String food_id;// 商品id
	/**
	 * Kept as a string, so callers compare text such as "1" rather than a number.
	 */
	private String judge_flag;// 是否评论过，0未评论1已评论'

	public JudgeFlag(JSONObject jsonObject) throws DataParseException {
		if (jsonObject != null) {
			try {
				food_id = get(jsonObject, "food_id");
				judge_flag = get(jsonObject, "judge_flag");
				log_i(toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	public String getFood_id() {
		return food_id;
	}

	public void setFood_id(String food_id) {
		this.food_id = food_id;
	}

	public String getJudge_flag() {
		return judge_flag;
	}

	public void setJudge_flag(String judge_flag) {
		this.judge_flag = judge_flag;
	}

	@Override
	public String toString() {
		return "JudgeFlag [food_id=" + food_id + ", judge_flag=" + judge_flag
				+ "]";
	}

	private static final long serialVersionUID = 1L;

}
