// Part of the replacement of the maker's hm_FrameWork library (stand-in; the original can't be had).
package com.welvatro.hm_FrameWork;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

import com.welvatro.hm_FrameWork.result.HemaBaseResult;

/**
 * What HemaActivity, HemaFragmentActivity and HemaFragment share (they extend different Android classes): the
 * screen's progress and text dialogs, and its net worker, made on first use, whose callbacks go to the screen's
 * callBack... hooks. The screen hands its (protected) hooks over as method references.
 */
final class HemaScreen {
	interface WorkerHook {
		HemaNetWorker call();
	}

	interface TaskHook {
		void call(HemaNetTask netTask);
	}

	interface ResultHook {
		void call(HemaNetTask netTask, HemaBaseResult baseResult);
	}

	interface FailedHook {
		void call(HemaNetTask netTask, int failedType);
	}

	interface AutoLoginHook {
		boolean call(HemaNetWorker netWorker, HemaNetTask netTask, int failedType, HemaBaseResult baseResult);
	}

	private final WorkerHook initNetWorker;
	private final TaskHook before;
	private final TaskHook after;
	private final ResultHook serverSuccess;
	private final ResultHook serverFailed;
	private final FailedHook getDataFailed;
	private final AutoLoginHook autoLoginFailed;
	private HemaNetWorker netWorker;
	private ProgressDialog progress;
	private AlertDialog text;

	HemaScreen(WorkerHook initNetWorker, TaskHook before, TaskHook after, ResultHook serverSuccess,
			ResultHook serverFailed, FailedHook getDataFailed, AutoLoginHook autoLoginFailed) {
		this.initNetWorker = initNetWorker;
		this.before = before;
		this.after = after;
		this.serverSuccess = serverSuccess;
		this.serverFailed = serverFailed;
		this.getDataFailed = getDataFailed;
		this.autoLoginFailed = autoLoginFailed;
	}

	/** The same worker on every call, made on the first (its listener keeps context). */
	HemaNetWorker getNetWorker(Context context) {
		if (netWorker == null) {
			netWorker = initNetWorker.call();
			netWorker.setOnTaskExecuteListener(new NetListener(context));
		}
		return netWorker;
	}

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

	private class NetListener extends HemaNetTaskExecuteListener {
		NetListener(Context context) {
			super(context);
		}

		public void onPreExecute(HemaNetWorker w, HemaNetTask t) {
			before.call(t);
		}

		public void onPostExecute(HemaNetWorker w, HemaNetTask t) {
			after.call(t);
		}

		public void onServerSuccess(HemaNetWorker w, HemaNetTask t, HemaBaseResult r) {
			serverSuccess.call(t, r);
		}

		public void onServerFailed(HemaNetWorker w, HemaNetTask t, HemaBaseResult r) {
			serverFailed.call(t, r);
		}

		public void onExecuteFailed(HemaNetWorker w, HemaNetTask t, int failedType) {
			getDataFailed.call(t, failedType);
		}

		public boolean onAutoLoginFailed(HemaNetWorker w, HemaNetTask t, int failedType, HemaBaseResult r) {
			return autoLoginFailed.call(w, t, failedType, r);
		}
	}
}
