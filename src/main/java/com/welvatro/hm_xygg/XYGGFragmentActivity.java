/*
 * Abstract fragment-activity base that wires an XYGGNetWorker into HemaFragmentActivity and
 * narrows the worker and application getters to this app's types. Its automatic-login handler
 * treats failure type 0 with error code 102 as a lost session: it clears the user database, saved
 * credentials and current user, unbinds push, finishes managed activities and launches the login
 * page.
 */
package com.welvatro.hm_xygg;

import android.content.Intent;

import com.welvatro.hm_FrameWork.HemaFragmentActivity;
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
public abstract class XYGGFragmentActivity extends HemaFragmentActivity {
	@Override
	protected HemaNetWorker initNetWorker() {
		return new XYGGNetWorker(mContext);
	}

	@Override
	public XYGGNetWorker getNetWorker() {
		// The cast holds only while the worker is the one created by initNetWorker.
		return (XYGGNetWorker) super.getNetWorker();
	}

	@Override
	public XYGGApplication getApplicationContext() {
		// Throws ClassCastException unless the application class is XYGGApplication.
		return (XYGGApplication) super.getApplicationContext();
	}

	@Override
	public boolean onAutoLoginFailed(HemaNetWorker netWorker,
			HemaNetTask netTask, int failedType, HemaBaseResult baseResult) {
		// Returns true only after the code-102 reset; other failures report false.
		boolean msgSolved = false;
		switch (failedType) {
		case 0:
			int error_code = baseResult.getError_code();
			switch (error_code) {
			case 102:
				// 清除本地登录信息并跳转到登录页
				UserDBHelper dbHelper = new UserDBHelper(mContext);
				dbHelper.clear();
				XtomSharedPreferencesUtil.save(mContext, "username", "");
				XtomSharedPreferencesUtil.save(mContext, "password", "");
				XYGGApplication.getInstance().setUser(null);
				PushUtils.setBind(mContext, false);
				XtomActivityManager.finishAll();
				Intent it = new Intent(mContext, LoginActivity.class);
				startActivity(it);
				msgSolved = true;
				break;
			}
			break;
		}
		return msgSolved;
	}
}
