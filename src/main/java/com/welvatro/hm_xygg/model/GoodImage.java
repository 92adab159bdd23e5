/*
 * Maps an image JSON object to a serializable pair of URLs, reading key imgurl into image_url and
 * key imgurlbig into image_big_url, then logging at debug level.
 */
package com.welvatro.hm_xygg.model;

import java.io.Serializable;

import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

public class GoodImage extends XtomObject implements Serializable {
	private String image_url;// 首页URL
	private String image_big_url;// 全屏大图URL

	public GoodImage(JSONObject jsonObject) throws DataParseException {
		if (jsonObject != null) {
			try {
				image_url = get(jsonObject, "imgurl");
				image_big_url = get(jsonObject, "imgurlbig");
				log_d(toString());
			} catch (Exception e) {
				throw new DataParseException(e);
			}
		}
	}

	@Override
	public String toString() {
		return "GoodImage [image_url=" + image_url + ", image_big_url="
				+ image_big_url + "]";
	}

	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public String getImage_big_url() {
		return image_big_url;
	}

	public void setImage_big_url(String image_big_url) {
		this.image_big_url = image_big_url;
	}

	private static final long serialVersionUID = 1L;
}
