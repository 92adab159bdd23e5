/*
 * Parses the raw payment result string into an integer status and a memo, and turns them into a
 * message for the user.
 */
package com.welvatro.hm_xygg.alipay;

/**
 * 支付宝支付结果：解析 AliPay.pay 返回的 "resultStatus={9000};memo={...};result={...}"。
 * resultStatus 9000 = 支付成功。
 */
public class Result {
	private int resultStatus = -1;
	private String memo;

	public Result(String rawResult) {
		if (rawResult == null) {
			return;
		}
		try {
			// A missing or non-numeric status, such as value() returning "", ends up as -1.
			resultStatus = Integer.parseInt(value(rawResult, "resultStatus").trim());
		} catch (NumberFormatException e) {
			resultStatus = -1;
		}
		memo = value(rawResult, "memo");
	}

	/** key={...} 里的内容，没有时为 "" */
	private static String value(String raw, String key) {
		String prefix = key + "={";
		int start = raw.indexOf(prefix);
		if (start < 0) {
			return "";
		}
		start += prefix.length();
		int end = raw.indexOf("};", start);
		if (end < 0) {
			// The last field has no "};", so its value ends at the final "}".
			end = raw.lastIndexOf("}");
		}
		return end < start ? "" : raw.substring(start, end);
	}

	public int getResultStatus() {
		return resultStatus;
	}

	/**
	 * 给用户看的结果：支付宝给的说明 (memo)，没有时按状态码说明。
	 */
	public String getResult() {
		// An empty memo, as in "resultStatus={9000};memo={}", falls through to the status text,
		// here 支付成功.
		if (memo != null && memo.length() > 0) {
			return memo;
		}
		switch (resultStatus) {
		case 9000:
			return "支付成功";
		case 8000:
			return "正在处理中";
		case 4000:
			return "订单支付失败";
		case 6001:
			return "支付已取消";
		case 6002:
			return "网络连接出错";
		default:
			return "支付失败";
		}
	}
}
