/*
 * Builds one review comment from JSON. Scalar fields are read as strings through the inherited get
 * helper. The nested img_array is both kept as a raw JSONArray and converted into JudgeImg
 * objects, and then the result is logged. A null JSON object leaves every field null and the image
 * list empty, and a JSONException from any read becomes DataParseException.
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
 * 商品详情 评论列表
 */
public class Judge extends XtomObject implements Serializable {
	private String id;// id
	private String food_id;// 食物id
	private String client_id;// 消费者id
	private String nickname;// 昵称
	private String avatar;// 消费者头像
	private String content;// 评论内容
	private String img_count;// 图片数量num
	private String regdate;// 评论时间
	/**
	 * Stays null when img_array is missing or JSON null, while Imgs is still an empty list, so
	 * checking for images through Imgs avoids a null test.
	 */
	private JSONArray img_array;// 图片列表
	/**
	 * Initialized eagerly so the getter does not return null unless setImgs is given null.
	 */
	private ArrayList<JudgeImg> Imgs = new ArrayList<JudgeImg>();

	public Judge(JSONObject jsonObject) throws DataParseException {
		if (jsonObject != null) {
			try {
				id = get(jsonObject, "id");
				food_id = get(jsonObject, "food_id");
				client_id = get(jsonObject, "client_id");
				nickname = get(jsonObject, "nickname");
				avatar = get(jsonObject, "avatar");
				content = get(jsonObject, "content");
				img_count = get(jsonObject, "img_count");
				regdate = get(jsonObject, "regdate");
				// The JSONObject.isNull check short-circuits before getString, which would throw
				// on an absent key; the inherited isNull then tests the value's string form before
				// the array is read.
				if (!jsonObject.isNull("img_array")
						&& !isNull( jsonObject.getString("img_array"))) {
					img_array = jsonObject.getJSONArray("img_array");
					// Each element is cast to JSONObject and wrapped in a JudgeImg in array order;
					// a two-element array yields two entries.
					for (int i = 0; i < img_array.length(); i++) {
						JSONObject Jsonimg = (JSONObject) img_array.get(i);
						JudgeImg img = new JudgeImg(Jsonimg);
						Imgs.add(img);
					}
				}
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

	public String getClient_id() {
		return client_id;
	}

	public void setClient_id(String client_id) {
		this.client_id = client_id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImg_count() {
		return img_count;
	}

	public void setImg_count(String img_count) {
		this.img_count = img_count;
	}

	public String getRegdate() {
		return regdate;
	}

	public void setRegdate(String regdate) {
		this.regdate = regdate;
	}

	/**
	 * Returns the raw array kept alongside Imgs; setImg_array does not rebuild Imgs, so the two
	 * can differ after either setter is used.
	 */
	public JSONArray getImg_array() {
		return img_array;
	}

	public void setImg_array(JSONArray img_array) {
		this.img_array = img_array;
	}

	public ArrayList<JudgeImg> getImgs() {
		return Imgs;
	}

	public void setImgs(ArrayList<JudgeImg> imgs) {
		Imgs = imgs;
	}

	@Override
	public String toString() {
		return "Judge [id=" + id + ", food_id=" + food_id + ", client_id="
				+ client_id + ", nickname=" + nickname + ", avatar=" + avatar
				+ ", content=" + content + ", img_count=" + img_count
				+ ", regdate=" + regdate + ", img_array=" + img_array
				+ ", Imgs=" + Imgs + "]";
	}

	private static final long serialVersionUID = 1L;

}
