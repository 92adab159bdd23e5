/*
 * Parses one goods entry of a list from a server JSON object into seven strings, read under keys
 * equal to the field names. These are the same keys Good uses for id, name, brief, image_url,
 * price, old_price and danwei. Unlike Good, it has no image array, score, stock counts or contact
 * data. A null object leaves every field null, and a JSONException becomes DataParseException.
 */
package com.welvatro.hm_xygg.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * Goods in a list.
 */
public class SubModuleGood extends XtomObject implements Serializable {
	private String id;// goods id
	private String name;// name
	private String brief;// summary
	private String image_url;// image
	/**
	 * Kept as text together with old_price; nothing here compares them or works out a discount.
	 */
	private String price;// price
	private String old_price;// former price
	private String danwei;// unit

	public SubModuleGood(JSONObject jsonObject) throws DataParseException {
		if (jsonObject != null) {
			try {
				id = get(jsonObject, "id");
				name = get(jsonObject, "name");
				brief = get(jsonObject, "brief");
				image_url = get(jsonObject, "image_url");
				price = get(jsonObject, "price");
				old_price = get(jsonObject, "old_price");
				danwei = get(jsonObject, "danwei");
				log_i(toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	@Override
	public String toString() {
		return "SubModuleGood [id=" + id + ", name=" + name + ", brief=" + brief
				+ ", image_url=" + image_url + ", price=" + price
				+ ", old_price=" + old_price + ", danwei=" + danwei + "]";
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getBrief() {
		return brief;
	}

	public String getImage_url() {
		return image_url;
	}

	public String getPrice() {
		return price;
	}

	public String getOld_price() {
		return old_price;
	}

	public String getDanwei() {
		return danwei;
	}

	private static final long serialVersionUID = 1L;

}
