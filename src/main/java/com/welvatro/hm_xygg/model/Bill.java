/*
 * Holds one goods or food order parsed from JSON, with every value kept as the server's text. Only
 * status can change after construction, through setStatus.
 */
package com.welvatro.hm_xygg.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * An order of goods or food.
 */
public class Bill extends XtomObject implements Serializable {
	private String id;// bill id
	private String keytype;// 1 goods, 2 food
	private String keyid;// goods or food id
	private String name;// item name
	private String imgurl;// item image
	/**
	 * Text, not a number; any arithmetic on it needs parsing first.
	 */
	private String price;// unit price in yuan
	private String num;// count
	private String status;// 0 unpaid, 1 to ship, 2 shipped, 3 to review, 4 done
	private String tel;// seller phone
	private String order_no;// order number
	private String paytype;// 1 Alipay, 2 UnionPay
	private String regdate;// order time

	/**
	 * Fields are read one key at a time, and a JSONException on any key stops parsing and is
	 * rethrown as DataParseException. Null JSON yields a Bill with every field null.
	 */
	public Bill(JSONObject jsonObject) throws DataParseException {
		if (jsonObject != null) {
			try {
				id = get(jsonObject, "id");
				keytype = get(jsonObject, "keytype");
				keyid = get(jsonObject, "keyid");
				name = get(jsonObject, "name");
				imgurl = get(jsonObject, "imgurl");
				price = get(jsonObject, "price");
				num = get(jsonObject, "num");
				status = get(jsonObject, "status");
				tel = get(jsonObject, "tel");
				order_no = get(jsonObject, "order_no");
				paytype = get(jsonObject, "paytype");
				regdate = get(jsonObject, "regdate");
				log_i(toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	@Override
	public String toString() {
		// Lists every field; used for the constructor's log line.
		return "Bill [id=" + id + ", keytype=" + keytype + ", keyid=" + keyid
				+ ", name=" + name + ", imgurl=" + imgurl + ", price=" + price
				+ ", num=" + num + ", status=" + status + ", tel=" + tel
				+ ", order_no=" + order_no + ", paytype=" + paytype
				+ ", regdate=" + regdate + "]";
	}

	public String getId() {
		return id;
	}

	public String getKeytype() {
		return keytype;
	}

	public String getKeyid() {
		return keyid;
	}

	public String getName() {
		return name;
	}

	public String getImgurl() {
		return imgurl;
	}

	public String getPrice() {
		return price;
	}

	public String getNum() {
		return num;
	}

	public String getStatus() {
		return status;
	}

	/**
	 * The only setter, so an order shown in a list can change status in place, e.g. "0" to "1",
	 * without building a new Bill.
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	public String getTel() {
		return tel;
	}

	public String getOrder_no() {
		return order_no;
	}

	public String getPaytype() {
		return paytype;
	}

	public String getRegdate() {
		return regdate;
	}

	private static final long serialVersionUID = 1L;

}
