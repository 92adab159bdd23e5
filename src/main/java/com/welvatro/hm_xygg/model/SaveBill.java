/*
 * Holds a bill id, an order number and a total fee as strings, built either from a JSON object or
 * directly from three given values.
 */
package com.welvatro.hm_xygg.model;

import java.io.Serializable;

import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

public class SaveBill extends XtomObject implements Serializable{
	private String bill_id;//账单id
	private String order_no;//订单号
	private String total_fee;//订单费用，以元为单位
	
	/**
	 * Wraps every exception, not only JSONException, in DataParseException; a null JSON object
	 * leaves all three fields null.
	 */
	public SaveBill(JSONObject jsonObject) throws DataParseException {
		if (jsonObject != null) {
			try {
				bill_id = get(jsonObject, "bill_id");
				order_no = get(jsonObject,"order_no");
				total_fee = get(jsonObject,"total_fee");
				log_d(toString());
			} catch (Exception e) {
				throw new DataParseException(e);
			}
		}
	}
	/**
	 * Assigns the values exactly as given, with no parsing or logging, so a bill can be built
	 * without any JSON input.
	 */
	public SaveBill(String bill_id,String order_no,String total_fee){
		this.bill_id=bill_id;
		this.order_no=order_no;
		this.total_fee=total_fee;
	}
	@Override
	public String toString() {
		return "SaveBill [bill_id=" + bill_id + ", order_no=" + order_no
				+ ", total_fee=" + total_fee + "]";
	}
	public String getBill_id() {
		return bill_id;
	}
	public void setBill_id(String bill_id) {
		this.bill_id = bill_id;
	}
	public String getOrder_no() {
		return order_no;
	}
	public void setOrder_no(String order_no) {
		this.order_no = order_no;
	}
	public String getTotal_fee() {
		return total_fee;
	}
	public void setTotal_fee(String total_fee) {
		this.total_fee = total_fee;
	}
	
	private static final long serialVersionUID = 1L;

}
