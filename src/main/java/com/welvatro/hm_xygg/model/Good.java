/*
 * Parses the full detail of one goods item from a server JSON object into string fields plus a
 * list of GoodImage objects. Each scalar key carries the field's name and is read through the
 * inherited get. The nested goods_images array is walked element by element, each element going to
 * the GoodImage constructor. A null object leaves every scalar null and the list empty. Any
 * JSONException, including a malformed image array, becomes DataParseException. Only loveflag can
 * be changed after parsing.
 */
package com.welvatro.hm_xygg.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * Details of factory-direct goods.
 */
public class Good extends XtomObject implements Serializable {
	private String id;// goods id
	private String name;// name
	private String brief;// summary
	private String content;// description
	private String price;// price
	private String old_price;// former price
	private String danwei;// unit
	private String sellcount;// sold
	private String leftcount;// left
	private String point;// score, decimal
	private String position;// address
	private String lxr_telphone;// contact phone
	private String image_url;// share image
	private String loveflag;// 1 collected by the user
	/**
	 * Created empty at declaration, so it is never null: when goods_images is absent or null, the
	 * list just stays empty.
	 */
	private ArrayList<GoodImage> goods_images = new ArrayList<GoodImage>();// images

	public Good(JSONObject jsonObject) throws DataParseException {
		if (jsonObject != null) {
			try {
				id = get(jsonObject, "id");
				name = get(jsonObject, "name");
				brief = get(jsonObject, "brief");
				content = get(jsonObject, "content");
				price = get(jsonObject, "price");
				old_price = get(jsonObject, "old_price");
				danwei = get(jsonObject, "danwei");
				sellcount = get(jsonObject, "sellcount");
				leftcount = get(jsonObject, "leftcount");
				point = get(jsonObject, "point");
				position = get(jsonObject, "position");
				lxr_telphone = get(jsonObject, "lxr_telphone");
				image_url = get(jsonObject, "image_url");
				loveflag = get(jsonObject, "loveflag");
				// org.json's isNull is true for a missing key or JSON null. That test comes first
				// because getString would throw on a missing key; the inherited isNull then checks
				// the string form.
				if (!jsonObject.isNull("goods_images")
						&& !isNull(jsonObject.getString("goods_images"))) {
					// getJSONArray throws JSONException when the value is not an array, and
					// getJSONObject(i) does the same for a non-object element. Both end up as
					// DataParseException, so one bad image fails the whole Good.
					JSONArray array = jsonObject.getJSONArray("goods_images");
					for (int i = 0; i < array.length(); i++) {
						goods_images.add(new GoodImage(array.getJSONObject(i)));
					}
				}
				// Logged only after the image list is complete, so the text includes every parsed
				// image.
				log_i(toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	@Override
	public String toString() {
		// goods_images prints through ArrayList's toString, which calls each GoodImage's toString
		// in list order.
		return "Good [id=" + id + ", name=" + name + ", brief=" + brief
				+ ", content=" + content + ", price=" + price
				+ ", old_price=" + old_price + ", danwei=" + danwei
				+ ", sellcount=" + sellcount + ", leftcount=" + leftcount
				+ ", point=" + point + ", position=" + position
				+ ", lxr_telphone=" + lxr_telphone + ", image_url=" + image_url
				+ ", loveflag=" + loveflag + ", goods_images=" + goods_images + "]";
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

	public String getContent() {
		return content;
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

	public String getSellcount() {
		return sellcount;
	}

	public String getLeftcount() {
		return leftcount;
	}

	public String getPoint() {
		return point;
	}

	public String getPosition() {
		return position;
	}

	public String getLxr_telphone() {
		return lxr_telphone;
	}

	public String getImage_url() {
		return image_url;
	}

	public String getLoveflag() {
		return loveflag;
	}

	/**
	 * The only setter, so the collected state can be updated in place while every other field
	 * keeps its parsed value.
	 */
	public void setLoveflag(String loveflag) {
		this.loveflag = loveflag;
	}

	public ArrayList<GoodImage> getGoods_images() {
		return goods_images;
	}

	private static final long serialVersionUID = 1L;

}
