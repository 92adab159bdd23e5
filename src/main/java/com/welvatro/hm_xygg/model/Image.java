/*
 * Holds one image either parsed from the server or pointing at a file on the device, chosen by
 * which constructor is used. The JSON constructor fills the five server fields under keys equal to
 * their names and wraps any JSONException in DataParseException. The other two constructors set
 * only what they take and leave the rest null. The like count and flag can be changed in place
 * after construction.
 */
package com.welvatro.hm_xygg.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * An image of a post, an album or an about page.
 */
public class Image extends XtomObject implements Serializable {
	private String id;// image id
	private String imgurl;// image
	private String imgurlbig;// large image
	private String goodcount;// likes
	private String goodflag;// 1 liked by the user
	/**
	 * Never read from JSON, so it is null for every parsed image and set only by the one-string
	 * constructor.
	 */
	private String localpath;// local: file on the device

	public Image(JSONObject jsonObject) throws DataParseException {
		if (jsonObject != null) {
			try {
				id = get(jsonObject, "id");
				imgurl = get(jsonObject, "imgurl");
				imgurlbig = get(jsonObject, "imgurlbig");
				goodcount = get(jsonObject, "goodcount");
				goodflag = get(jsonObject, "goodflag");
				log_i(toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	/**
	 * Sets only localpath; id, both URLs and the like fields stay null, so callers can tell a
	 * device file from a server image.
	 */
	public Image(String localpath) {
		this.localpath = localpath;
	}

	/**
	 * Sets only id and the large URL; imgurl, the like fields and localpath stay null.
	 */
	public Image(String id, String imgurlbig) {
		this.id = id;
		this.imgurlbig = imgurlbig;
	}

	@Override
	public String toString() {
		return "Image [id=" + id + ", imgurl=" + imgurl
				+ ", imgurlbig=" + imgurlbig + ", goodcount=" + goodcount
				+ ", goodflag=" + goodflag + ", localpath=" + localpath + "]";
	}

	public String getId() {
		return id;
	}

	public String getImgurl() {
		return imgurl;
	}

	public String getImgurlbig() {
		return imgurlbig;
	}

	public String getGoodcount() {
		return goodcount;
	}

	/**
	 * Together with setGoodflag, lets the like count and flag change in place without parsing
	 * again.
	 */
	public void setGoodcount(String goodcount) {
		this.goodcount = goodcount;
	}

	public String getGoodflag() {
		return goodflag;
	}

	public void setGoodflag(String goodflag) {
		this.goodflag = goodflag;
	}

	public String getLocalpath() {
		return localpath;
	}

	private static final long serialVersionUID = 1L;

}
