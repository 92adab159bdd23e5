package com.welvatro.hm_xygg.activity;

import android.os.Bundle;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_xygg.R;

/**
 * 页面:添加学校、学院或班级的"关于"。extras keytype ("1"/"2"/"3") 和 keyid 交给 ABOUT_ADD，
 * 然后每张图片以 keytype "8"、新"关于"的 id 和序号逐张上传。
 */
public class AboutAddActivity extends AboutFormActivity {

	private final String imageType;
	private PickedImages images;

	public AboutAddActivity() {
		this(R.layout.activity_about_add, "3");
	}

	/**
	 * @param imageType SendImageAdapter 的类型，即本页的类
	 */
	protected AboutAddActivity(int layout, String imageType) {
		super(layout);
		this.imageType = imageType;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		images = new PickedImages(this, imageType);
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

	@Override
	protected String nextUpload() {
		return images.first();
	}

	@Override
	protected void uploaded() {
		images.removeFirst();
	}

	@Override
	protected void addPicture(String compressPath) {
		images.add(compressPath);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		switch (information(netTask)) {
		case ABOUT_ADD:
			about_id = ((HemaArrayResult<String>) baseResult).getObjects().get(0);
			setResult(RESULT_OK);
			uploadNext();
			break;
		default:
			super.callBackForServerSuccess(netTask, baseResult);
			break;
		}
	}
}
