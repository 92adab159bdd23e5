// Part of the replacement of the maker's hm_FrameWork library (stand-in; the original can't be had).
package com.welvatro.hm_FrameWork;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.welvatro.hm_FrameWork.result.HemaBaseResult;

import xtom.frame.util.XtomBaseUtil;
import xtom.frame.util.XtomLogger;

/**
 * Base tab page. The subclass calls setContentView(layout) before super.onCreate; onCreate inflates it with
 * getActivity() and runs findView and setListener, so views and getNetWorker() are usable when it returns.
 * onCreateView returns that root.
 */
public abstract class HemaFragment extends Fragment {
	private final HemaScreen screen = new HemaScreen(this::initNetWorker, this::callBeforeDataBack,
			this::callAfterDataBack, this::callBackForServerSuccess, this::callBackForServerFailed,
			this::callBackForGetDataFailed, this::onAutoLoginFailed);
	private int layoutId;
	private View rootView;

	protected void setContentView(int layoutResID) {
		layoutId = layoutResID;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// a throw-away parent keeps the layout's own layout_width/height
		rootView = LayoutInflater.from(getActivity()).inflate(layoutId, new FrameLayout(getActivity()), false);
		findView();
		setListener();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView.getParent() instanceof ViewGroup)
			((ViewGroup) rootView.getParent()).removeView(rootView);
		return rootView;
	}

	@Override
	public void onDestroy() {
		screen.dismissAll();
		super.onDestroy();
	}

	public View findViewById(int id) {
		return rootView.findViewById(id);
	}

	protected abstract void findView();

	protected abstract void setListener();

	protected abstract HemaNetWorker initNetWorker();

	/** The same worker on every call, made on the first. */
	public HemaNetWorker getNetWorker() {
		return screen.getNetWorker(getActivity());
	}

	protected abstract void callBeforeDataBack(HemaNetTask netTask);

	protected abstract void callAfterDataBack(HemaNetTask netTask);

	protected abstract void callBackForServerSuccess(HemaNetTask netTask, HemaBaseResult baseResult);

	protected abstract void callBackForServerFailed(HemaNetTask netTask, HemaBaseResult baseResult);

	protected abstract void callBackForGetDataFailed(HemaNetTask netTask, int failedType);

	public abstract boolean onAutoLoginFailed(HemaNetWorker netWorker, HemaNetTask netTask, int failedType,
			HemaBaseResult baseResult);

	public void showProgressDialog(String msg) {
		screen.showProgress(getActivity(), msg);
	}

	public void cancelProgressDialog() {
		screen.cancelProgress();
	}

	public void showTextDialog(String msg) {
		screen.showText(getActivity(), msg);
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
