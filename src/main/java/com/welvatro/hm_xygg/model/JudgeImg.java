/*
 * Parses one food-review image from a server JSON object into its small and large URLs, read under
 * keys equal to the field names. A null object leaves both null, and a JSONException becomes
 * DataParseException.
 */
package com.welvatro.hm_xygg.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * An image of a food review.
 */
public class JudgeImg extends XtomObject implements Serializable {
	private String imgurl;// image
	private String imgurlbig;// large image

	public JudgeImg(JSONObject jsonObject) throws DataParseException {
		if (jsonObject != null) {
			try {
				imgurl = get(jsonObject, "imgurl");
				imgurlbig = get(jsonObject, "imgurlbig");
				// Both fields are set before this, so log_i gets the complete pair.
				log_i(toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	@Override
	public String toString() {
		return "JudgeImg [imgurl=" + imgurl + ", imgurlbig=" + imgurlbig + "]";
	}

	public String getImgurl() {
		return imgurl;
	}

	public String getImgurlbig() {
		return imgurlbig;
	}

	private static final long serialVersionUID = 1L;

}
