/*
 * Parses one canteen-food image from a server JSON object into four strings: two image URLs and
 * two caption lines, each read under a key equal to the field name. A null object leaves all four
 * null, and a JSONException is rethrown as DataParseException. There are no setters, so the values
 * stay as parsed.
 */
package com.welvatro.hm_xygg.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * An image of a canteen food.
 */
public class GoodsImg extends XtomObject implements Serializable {
	private String imgurl;// image
	private String imgurlbig;// large image
	private String first_line;// first caption line
	private String second_line;// second caption line

	public GoodsImg(JSONObject jsonObject) throws DataParseException {
		if (jsonObject != null) {
			try {
				imgurl = get(jsonObject, "imgurl");
				imgurlbig = get(jsonObject, "imgurlbig");
				first_line = get(jsonObject, "first_line");
				second_line = get(jsonObject, "second_line");
				// Every field is assigned before this, so log_i gets the complete record.
				log_i(toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	@Override
	public String toString() {
		return "GoodsImg [imgurl=" + imgurl + ", imgurlbig=" + imgurlbig
				+ ", first_line=" + first_line + ", second_line=" + second_line + "]";
	}

	public String getImgurl() {
		return imgurl;
	}

	public String getImgurlbig() {
		return imgurlbig;
	}

	public String getFirst_line() {
		return first_line;
	}

	public String getSecond_line() {
		return second_line;
	}

	private static final long serialVersionUID = 1L;

}
