// Part of the replacement of the maker's hm_FrameWork library (stand-in; the original can't be had).
package com.welvatro.hm_FrameWork;

import android.os.Bundle;

import com.welvatro.hm_FrameWork.result.HemaBaseResult;

import xtom.frame.XtomActivity;

/**
 * Base screen. The subclass calls setContentView before super.onCreate; once XtomActivity has set mContext,
 * mIntent and imageWorker, onCreate runs getExras, findView and setListener. getNetWorker() makes the worker
 * lazily (initNetWorker) and forwards its callbacks to the callBack... hooks, on the main thread.
 */
public abstract class HemaActivity extends XtomActivity {
	private final HemaDialogs dialogs = new HemaDialogs();
	private HemaNetWorker netWorker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getExras();
		findView();
		setListener();
	}

	@Override
	protected void onDestroy() {
		dialogs.dismissAll();
		super.onDestroy();
	}

	protected abstract void getExras();

	protected abstract void findView();

	protected abstract void setListener();

	protected abstract HemaNetWorker initNetWorker();

	/** The same worker on every call, made on the first. */
	public HemaNetWorker getNetWorker() {
		if (netWorker == null) {
			netWorker = initNetWorker();
			netWorker.setOnTaskExecuteListener(new NetListener());
		}
		return netWorker;
	}

	protected abstract void callBeforeDataBack(HemaNetTask netTask);

	/** Runs before whichever outcome callback follows. */
	protected abstract void callAfterDataBack(HemaNetTask netTask);

	protected abstract void callBackForServerSuccess(HemaNetTask netTask, HemaBaseResult baseResult);

	protected abstract void callBackForServerFailed(HemaNetTask netTask, HemaBaseResult baseResult);

	/** No usable reply: failedType 1 = none (IO error), 2 = not parseable. */
	protected abstract void callBackForGetDataFailed(HemaNetTask netTask, int failedType);

	/** See HemaNetTaskExecuteListener.onAutoLoginFailed. */
	public abstract boolean onAutoLoginFailed(HemaNetWorker netWorker, HemaNetTask netTask, int failedType,
			HemaBaseResult baseResult);

	public void showProgressDialog(String msg) {
		dialogs.showProgress(this, msg);
	}

	public void cancelProgressDialog() {
		dialogs.cancelProgress();
	}

	public void showTextDialog(String msg) {
		dialogs.showText(this, msg);
	}

	private class NetListener extends HemaNetTaskExecuteListener {
		NetListener() {
			super(HemaActivity.this);
		}

		public void onPreExecute(HemaNetWorker w, HemaNetTask t) {
			callBeforeDataBack(t);
		}

		public void onPostExecute(HemaNetWorker w, HemaNetTask t) {
			callAfterDataBack(t);
		}

		public void onServerSuccess(HemaNetWorker w, HemaNetTask t, HemaBaseResult r) {
			callBackForServerSuccess(t, r);
		}

		public void onServerFailed(HemaNetWorker w, HemaNetTask t, HemaBaseResult r) {
			callBackForServerFailed(t, r);
		}

		public void onExecuteFailed(HemaNetWorker w, HemaNetTask t, int failedType) {
			callBackForGetDataFailed(t, failedType);
		}

		public boolean onAutoLoginFailed(HemaNetWorker w, HemaNetTask t, int failedType, HemaBaseResult r) {
			return HemaActivity.this.onAutoLoginFailed(w, t, failedType, r);
		}
	}
}
