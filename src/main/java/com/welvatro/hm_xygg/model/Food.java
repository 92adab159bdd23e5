/*
 * Turns one product-detail JSON object into a serializable Food that keeps every field as a
 * string, plus a list of GoodsImg built from the nested img_array. All the work happens in the
 * constructor. Each scalar is read through the inherited get helper, then the image array is
 * walked element by element, and finally the parsed state is logged through toString. A null JSON
 * object is accepted and leaves every string null and the image list empty. Any JSONException
 * raised while reading is rethrown as DataParseException, so JSON read errors reach callers under
 * that one type.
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
 * 商品详情
 */
public class Food extends XtomObject implements Serializable {
	private String id;// 商品id
	private String food_type;// 0.余货 1.预定食品
	private String food_name;// 商品名
	private String food_count;// 数量
	private String food_price;// 价格
	private String price_unit;// 单位
	private String food_content;// 商品简述
	private String advance_food_id;// 预定商品id
	private String advance_food_name;// 预定商品名
	private String judge_count;// 评价数量
	private String img_count;// 商品图片数量
	/**
	 * Starts as an empty list so that getImgs yields a list rather than null when the JSON has no
	 * images or the constructor received null.
	 */
	private ArrayList<GoodsImg> Imgs = new ArrayList<GoodsImg>();// 商品图列表
	private String advance_date;// 到期时间
	private String lxr_telphone;// 联系人电话

	/**
	 * Fields are read one at a time; if a read throws partway, the constructor exits with
	 * DataParseException and no Food is produced.
	 */
	public Food(JSONObject jsonObject) throws DataParseException {
		if (jsonObject != null) {
			try {
				id = get(jsonObject, "id");
				food_type = get(jsonObject, "food_type");
				food_name = get(jsonObject, "food_name");
				food_count = get(jsonObject, "food_count");
				food_price = get(jsonObject, "food_price");
				price_unit = get(jsonObject, "price_unit");
				food_content = get(jsonObject, "food_content");
				advance_food_id = get(jsonObject, "advance_food_id");
				advance_food_name = get(jsonObject, "advance_food_name");
				judge_count = get(jsonObject, "judge_count");
				img_count = get(jsonObject, "img_count");
				advance_date = get(jsonObject, "advance_date");
				lxr_telphone = get(jsonObject, "lxr_telphone");
				// The JSONObject.isNull test runs first and short-circuits, so getString is only
				// called when the key exists and is not JSON null; without it, a missing key would
				// make getString throw. The second test applies the inherited isNull helper to the
				// text form of the value.
				if (!jsonObject.isNull("img_array")
						&& !isNull( jsonObject.getString("img_array"))) {
					JSONArray img_array = jsonObject
							.getJSONArray("img_array");
					// Each element must be a JSON object; the cast turns, for example, a
					// three-element array into three GoodsImg entries appended in array order.
					for (int i = 0; i < img_array.length(); i++) {
						JSONObject Jsonimg = (JSONObject) img_array.get(i);
						GoodsImg img = new GoodsImg(Jsonimg);
						Imgs.add(img);
					}
				}
				 // Logging comes last so the output shows every field, including the filled image
				 // list.
				 log_i(toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	@Override
	public String toString() {
		return "Food [id=" + id + ", food_type=" + food_type + ", food_name="
				+ food_name + ", food_count=" + food_count + ", food_price="
				+ food_price + ", price_unit=" + price_unit
				+ ", food_content=" + food_content + ", advance_food_id="
				+ advance_food_id + ", advance_food_name=" + advance_food_name
				+ ", judge_count=" + judge_count + ", img_count=" + img_count
				+ ", advance_date=" + advance_date + ", lxr_telphone="
				+ lxr_telphone + ", Imgs=" + Imgs + "]";
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFood_type() {
		return food_type;
	}

	public void setFood_type(String food_type) {
		this.food_type = food_type;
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

	public String getFood_content() {
		return food_content;
	}

	public void setFood_content(String food_content) {
		this.food_content = food_content;
	}

	public String getAdvance_food_id() {
		return advance_food_id;
	}

	public void setAdvance_food_id(String advance_food_id) {
		this.advance_food_id = advance_food_id;
	}

	public String getAdvance_food_name() {
		return advance_food_name;
	}

	public void setAdvance_food_name(String advance_food_name) {
		this.advance_food_name = advance_food_name;
	}

	public String getJudge_count() {
		return judge_count;
	}

	public void setJudge_count(String judge_count) {
		this.judge_count = judge_count;
	}

	public String getImg_count() {
		return img_count;
	}

	public void setImg_count(String img_count) {
		this.img_count = img_count;
	}

	/**
	 * Returns the field itself, so changes a caller makes to this list are seen by this Food.
	 */
	public ArrayList<GoodsImg> getImgs() {
		return Imgs;
	}

	public void setImgs(ArrayList<GoodsImg> imgs) {
		Imgs = imgs;
	}

	public String getAdvance_date() {
		return advance_date;
	}

	public void setAdvance_date(String advance_date) {
		this.advance_date = advance_date;
	}

	public String getLxr_telphone() {
		return lxr_telphone;
	}

	public void setLxr_telphone(String lxr_telphone) {
		this.lxr_telphone = lxr_telphone;
	}

	private static final long serialVersionUID = 1L;

}
