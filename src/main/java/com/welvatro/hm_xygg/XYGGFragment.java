/*
 * Abstract fragment base that gives every subclass an XYGGNetWorker and the same automatic-login
 * recovery as the activity base. On failure type 0 with error code 102 it clears the local user
 * database, saved username and password and the in-memory user, unbinds push, finishes managed
 * activities and starts the login screen.
 */
package com.welvatro.hm_xygg;

import android.content.Intent;

import com.welvatro.hm_FrameWork.HemaFragment;
import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.HemaNetWorker;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_xygg.activity.LoginActivity;
import com.welvatro.hm_xygg.db.UserDBHelper;
import com.welvatro.hm_xygg.push.PushUtils;

import xtom.frame.XtomActivityManager;
import xtom.frame.util.XtomSharedPreferencesUtil;

/**
 * 底层基类——网络请求及自动登录失败处理
 */
public abstract class XYGGFragment extends HemaFragment {
	@Override
	protected HemaNetWorker initNetWorker() {
		// getActivity() supplies the context, so the worker must be created while the fragment is
		// attached.
		return new XYGGNetWorker(getActivity());
	}

	@Override
	public XYGGNetWorker getNetWorker() {
		return (XYGGNetWorker) super.getNetWorker();
	}

	@Override
	public boolean onAutoLoginFailed(HemaNetWorker netWorker,
			HemaNetTask netTask, int failedType, HemaBaseResult baseResult) {
		// Stays false for any other failure type or error code, leaving handling to the caller.
		boolean msgSolved = false;
		switch (failedType) {
		case 0:
			int error_code = baseResult.getError_code();
			switch (error_code) {
			case 102:
				// 清除本地登录信息并跳转到登录页
				UserDBHelper dbHelper = new UserDBHelper(getActivity());
				dbHelper.clear();
				XtomSharedPreferencesUtil.save(getActivity(), "username", "");
				XtomSharedPreferencesUtil.save(getActivity(), "password", "");
				XYGGApplication.getInstance().setUser(null);
				PushUtils.setBind(getActivity(), false);
				XtomActivityManager.finishAll();
				Intent it = new Intent(getActivity(), LoginActivity.class);
				startActivity(it);
				msgSolved = true;
				break;
			}
			break;
		}
		return msgSolved;
	}
}
