/*
 * Has no layout or views. onActivityResult hands the recorder's result code and data straight back
 * to the caller and then finishes. If no app can record video, a toast is shown and the page
 * closes.
 */
package com.welvatro.hm_xygg.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_xygg.XYGGActivity;

import xtom.frame.util.XtomToastUtil;

/**
 * 页面:录制视频。交给系统录像（MediaStore.ACTION_VIDEO_CAPTURE），把它的结果原样返回：
 * RESULT_OK 时 data.getData() 是录好的视频的 MediaStore Uri。没有界面。
 */
public class CameraActivity extends XYGGActivity {

	/**
	 * Only this request code is answered here; any other goes to the base class.
	 */
	private static final int REQUEST_VIDEO = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 重建时录像已在进行，不再启动
		if (savedInstanceState == null) {
			try {
				startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), REQUEST_VIDEO);
			} catch (ActivityNotFoundException e) {
				// Closes right away because there is no result to wait for.
				XtomToastUtil.showShortToast(mContext, "无法录制视频");
				finish();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_VIDEO) {
			// The result is passed through unchanged, including a cancel, in which case data may
			// be null.
			setResult(resultCode, data);
			finish();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * No layout is set, so there is nothing to find or wire up.
	 */
	@Override
	protected void findView() {
	}

	@Override
	protected void getExras() {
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

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
	}
}
