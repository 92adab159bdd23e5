package com.welvatro.hm_xygg.activity;

import android.os.Bundle;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_xygg.R;
import com.welvatro.hm_xygg.adapter.SendImageAdapter;

import java.io.File;
import java.util.ArrayList;

/**
 * 页面:添加学校、学院或班级的"关于"。extras keytype ("1"/"2"/"3") 和 keyid 交给 ABOUT_ADD，
 * 然后每张图片以 keytype "8"、新"关于"的 id 和序号逐张上传。
 */
public class AboutAddActivity extends AboutFormActivity {

	private final String imageType;
	private ArrayList<String> images = new ArrayList<String>();
	private SendImageAdapter imageAdapter;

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
		imageAdapter = new SendImageAdapter(mContext, rootView, images, imageType);
		gridView.setAdapter(imageAdapter);
	}

	@Override
	protected void getExras() {
		keytype = mIntent.getStringExtra("keytype");
		keyid = mIntent.getStringExtra("keyid");
	}

	@Override
	protected void save() {
		// 内容已保存、只是图片没传完时，只续传图片
		if (about_id != null) {
			uploadNext();
		} else {
			super.save();
		}
	}

	@Override
	protected void saveText() {
		getNetWorker().aboutAdd(token(), keytype, keyid, editText.getText().toString());
	}

	@Override
	protected String nextUpload() {
		return images.size() == 0 ? null : images.get(0);
	}

	@Override
	protected void uploaded() {
		new File(images.remove(0)).delete();
		imageAdapter.notifyDataSetChanged();
	}

	@Override
	protected void addPicture(String compressPath) {
		images.add(compressPath);
		imageAdapter.notifyDataSetChanged();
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
