/*
 * Add form for an "关于". The keytype and keyid extras go to ABOUT_ADD. The first element of its
 * answer becomes about_id, and then saved() continues into the image uploads. save() sends the
 * text only when resumeUploads returns false.
 */
package com.welvatro.hm_xygg.activity;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_xygg.R;

/**
 * 页面:添加学校、学院或班级的"关于"。extras keytype ("1"/"2"/"3") 和 keyid 交给 ABOUT_ADD，
 * 然后每张图片以 keytype "8"、新"关于"的 id 和序号逐张上传。
 */
public class AboutAddActivity extends AboutFormActivity {

	public AboutAddActivity() {
		// The default layout, with "3" as this page's SendImageAdapter type.
		this(R.layout.activity_about_add, "3");
	}

	/**
	 * @param imageType SendImageAdapter 的类型，即本页的类
	 */
	protected AboutAddActivity(int layout, String imageType) {
		super(layout, imageType);
	}

	@Override
	protected void getExras() {
		keytype = mIntent.getStringExtra("keytype");
		keyid = mIntent.getStringExtra("keyid");
	}

	@Override
	protected void save() {
		if (!resumeUploads()) {
			super.save();
		}
	}

	@Override
	protected void saveText() {
		getNetWorker().aboutAdd(token(), keytype, keyid, editText.getText().toString());
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		switch (information(netTask)) {
		case ABOUT_ADD:
			// Assumes ABOUT_ADD answers at least one element. The image uploads are tied to this
			// id.
			about_id = ((HemaArrayResult<String>) baseResult).getObjects().get(0);
			saved();
			break;
		default:
			super.callBackForServerSuccess(netTask, baseResult);
			break;
		}
	}
}
