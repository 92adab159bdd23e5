// Part of the replacement of the maker's hm_FrameWork library (stand-in; the original can't be had).
package com.welvatro.hm_FrameWork;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;

/** The progress dialog and the text dialog of one screen (HemaActivity, HemaFragmentActivity, HemaFragment). */
final class HemaDialogs {
	private ProgressDialog progress;
	private AlertDialog text;

	void showProgress(Activity activity, String msg) {
		if (activity == null || activity.isFinishing())
			return;
		if (progress == null) {
			progress = new ProgressDialog(activity);
			progress.setCanceledOnTouchOutside(false);
		}
		progress.setMessage(msg);
		progress.show();
	}

	void cancelProgress() {
		if (progress != null && progress.isShowing())
			progress.dismiss();
	}

	/** A short message; tapping outside or BACK closes it. */
	void showText(Activity activity, String msg) {
		if (activity == null || activity.isFinishing())
			return;
		cancelText();
		text = new AlertDialog.Builder(activity).setMessage(msg).create();
		text.setCanceledOnTouchOutside(true);
		text.show();
	}

	private void cancelText() {
		if (text != null && text.isShowing())
			text.dismiss();
	}

	void dismissAll() {
		cancelProgress();
		cancelText();
	}
}
