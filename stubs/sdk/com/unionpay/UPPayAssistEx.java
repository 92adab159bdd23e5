// Stand-in for the UnionPay payment plug-in (billing service, can't be had here): it opens the plug-in's
// screen, which can take no payment and answers "fail".
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {
	public static final int REQUEST_CODE = 10;

	public static int startPayByJAR(Activity activity, Class<?> payActivity, String spId,
			String sysProvider, String tn, String mode) {
		activity.startActivityForResult(new Intent(activity, payActivity).putExtra("tn", tn)
				.putExtra("mode", mode), REQUEST_CODE);
		return 0;
	}
}
