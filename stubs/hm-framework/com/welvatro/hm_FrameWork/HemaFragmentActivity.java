// Part of the replacement of the maker's hm_FrameWork library (stand-in; the original can't be had).
package com.welvatro.hm_FrameWork;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.welvatro.hm_FrameWork.result.HemaBaseResult;

import xtom.frame.XtomActivity;
import xtom.frame.XtomActivityManager;
import xtom.frame.image.load.XtomImageWorker;
import xtom.frame.util.XtomBaseUtil;
import xtom.frame.util.XtomLogger;

/**
 * HemaActivity on a support FragmentActivity: same fields, start order (setContentView before super.onCreate;
 * then getExras, findView, setListener), net worker hooks, dialogs and BACK/MENU hooks.
 */
public abstract class HemaFragmentActivity extends FragmentActivity {
	protected Activity mContext;
	protected Intent mIntent;
	public XtomImageWorker imageWorker;
	private final HemaScreen screen = new HemaScreen(this::initNetWorker, this::callBeforeDataBack,
			this::callAfterDataBack, this::callBackForServerSuccess, this::callBackForServerFailed,
			this::callBackForGetDataFailed, this::onAutoLoginFailed);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mIntent = getIntent();
		imageWorker = new XtomImageWorker(this);
		XtomActivityManager.add(this);
		getExras();
		findView();
		setListener();
	}

	@Override
	protected void onDestroy() {
		screen.dismissAll();
		XtomActivityManager.remove(this);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return XtomActivity.keyConsumed(keyCode, this::onKeyBack, this::onKeyMenu) || super.onKeyDown(keyCode, event);
	}

	/** BACK key; true = consumed. Default: finish. */
	protected boolean onKeyBack() {
		finish();
		return true;
	}

	/** MENU key; true = consumed. */
	protected boolean onKeyMenu() {
		return false;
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

	protected abstract void callAfterDataBack(HemaNetTask netTask);

	protected abstract void callBackForServerSuccess(HemaNetTask netTask, HemaBaseResult baseResult);

	protected abstract void callBackForServerFailed(HemaNetTask netTask, HemaBaseResult baseResult);

	protected abstract void callBackForGetDataFailed(HemaNetTask netTask, int failedType);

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

	protected boolean isNull(String s) {
		return XtomBaseUtil.isNull(s);
	}

	protected void log_i(String msg) {
		XtomLogger.i(getClass().getSimpleName(), msg);
	}

	protected void log_w(String msg) {
		XtomLogger.w(getClass().getSimpleName(), msg);
	}
}
