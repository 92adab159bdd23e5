/*
 * Parses one entry of a nearby-products list from JSON into a serializable FoodItem whose nine
 * fields are all kept as strings, with no nested arrays. The constructor reads each key through
 * the inherited get helper and then logs the result through toString. A null JSON object yields an
 * item with every field null. A JSONException during reading is rethrown as DataParseException.
 */
package com.welvatro.hm_xygg.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * 附近的商品
 */
public class FoodItem extends XtomObject implements Serializable {
	private String id;// 商品id
	private String food_id;// 列表无
	private String regdate;// 上架时间
	private String imgurl;// 商品图片
	private String food_name;// 商品名称
	private String food_count;// 商品数量
	private String food_price;// 商品价格 '列表超低价,详情填价格原价，折扣价
	private String price_unit;// 商品单位
	private String judge_count;// 评价次数

	/**
	 * Unlike Food, no image list is built here; only the single imgurl string is read, and keys
	 * other than the nine listed are ignored.
	 */
	public FoodItem(JSONObject jsonObject) throws DataParseException {
		if (jsonObject != null) {
			try {
				id = get(jsonObject, "id");
				food_id = get(jsonObject, "food_id");
				regdate = get(jsonObject, "regdate");
				imgurl = get(jsonObject, "imgurl");
				food_name = get(jsonObject, "food_name");
				food_count = get(jsonObject, "food_count");
				food_price = get(jsonObject, "food_price");
				price_unit = get(jsonObject, "price_unit");
				judge_count = get(jsonObject, "judge_count");
				// Logged only after all nine fields are set, so the log line reflects the complete
				// item.
				log_i(toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}

	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFood_id() {
		return food_id;
	}

	public void setFood_id(String food_id) {
		this.food_id = food_id;
	}

	public String getRegdate() {
		return regdate;
	}

	public void setRegdate(String regdate) {
		this.regdate = regdate;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public String getFood_name() {
		return food_name;
	}

	public void setFood_name(String food_name) {
		this.food_name = food_name;
	}

	public String getFood_count() {
		return food_count;
	}

	public void setFood_count(String food_count) {
		this.food_count = food_count;
	}

	public String getFood_price() {
		return food_price;
	}

	public void setFood_price(String food_price) {
		this.food_price = food_price;
	}

	public String getPrice_unit() {
		return price_unit;
	}

	public void setPrice_unit(String price_unit) {
		this.price_unit = price_unit;
	}

	public String getJudge_count() {
		return judge_count;
	}

	public void setJudge_count(String judge_count) {
		this.judge_count = judge_count;
	}

	/**
	 * Every field is concatenated directly, so a field that was never set appears as the text
	 * null.
	 */
	@Override
	public String toString() {
		return "FoodItem [id=" + id + ", food_id=" + food_id + ", regdate="
				+ regdate + ", imgurl=" + imgurl + ", food_name=" + food_name
				+ ", food_count=" + food_count + ", food_price=" + food_price
				+ ", price_unit=" + price_unit + ", judge_count=" + judge_count
				+ "]";
	}

	private static final long serialVersionUID = 1L;

}
