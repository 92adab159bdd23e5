// Stand-in for the Alipay SDK (billing service, can't be had here): it can take no payment, so every pay()
// answers "not paid" (resultStatus 6001, as a payment the user left) in the SDK's reply form.
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

public class AliPay {
	public AliPay(Activity activity, Handler handler) {
	}

	/** Blocks like the SDK (callers run it on a worker thread) and answers unpaid. */
	public String pay(String orderInfo) {
		return "resultStatus={6001};memo={支付服务不可用，未支付};result={" + orderInfo + "}";
	}
}
