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
	private final HemaScreen screen = new HemaScreen(this::initNetWorker, this::callBeforeDataBack,
			this::callAfterDataBack, this::callBackForServerSuccess, this::callBackForServerFailed,
			this::callBackForGetDataFailed, this::onAutoLoginFailed);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getExras();
		findView();
		setListener();
	}

	@Override
	protected void onDestroy() {
		screen.dismissAll();
		super.onDestroy();
	}

	protected abstract void getExras();

	protected abstract void findView();

	protected abstract void setListener();

	protected abstract HemaNetWorker initNetWorker();

	/** The same worker on every call, made on the first. */
	public HemaNetWorker getNetWorker() {
		return screen.getNetWorker(this);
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
		screen.showProgress(this, msg);
	}

	public void cancelProgressDialog() {
		screen.cancelProgress();
	}

	public void showTextDialog(String msg) {
		screen.showText(this, msg);
	}
}
