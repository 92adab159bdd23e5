/*
 * Startup page: fetches system settings with INIT and stores the first SysInitInfo in the
 * application. It then opens AdvertisementActivity and finishes itself. On any error it only shows
 * a dialog and stays on this page.
 */
package com.welvatro.hm_xygg.activity;

import android.content.Intent;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_xygg.XYGGActivity;
import com.welvatro.hm_xygg.model.SysInitInfo;

/**
 * 启动：系统初始化（INIT），保存SysInitInfo后进入广告页
 */
public class InitActivity extends XYGGActivity {

	@Override
	protected void getExras() {
	}

	@Override
	protected void findView() {
		// The request starts from findView because this page has no views to look up.
		getNetWorker().init();
	}

	@Override
	protected void setListener() {
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		SysInitInfo info = ((HemaArrayResult<SysInitInfo>) baseResult).getObjects().get(0);
		// The settings are stored before the next page opens, because later pages read values such
		// as sys_web_service and sys_pagesize from them.
		getApplicationContext().setSysInitInfo(info);
		startActivity(new Intent(mContext, AdvertisementActivity.class));
		finish();
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		showTextDialog(baseResult.getMsg());
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		showTextDialog("网络连接失败");
	}
}
