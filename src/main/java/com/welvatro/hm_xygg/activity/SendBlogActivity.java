/*
 * Posts a new blog entry: the done button validates the content and sends BLOG_ADD with the
 * keytype and keyid extras. Its success stores the new id and calls saved(), after which the base
 * class uploads the images with keytype "2" and that id. nextUpload takes each path out of the
 * list as it is sent, so uploaded() has nothing left to remove.
 */
package com.welvatro.hm_xygg.activity;

import android.view.View;
import android.view.View.OnClickListener;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_xygg.R;
import com.welvatro.hm_xygg.XYGGHttpInformation;

/**
 * 页面:发布动态（首页或班级、群组、学院、社团、学校）。extras keytype/keyid 原样交给 BLOG_ADD，
 * 然后每张图片以 keytype "2"、新帖子 id 和序号上传。
 */
public class SendBlogActivity extends PictureFormActivity {

	private String keytype;
	private String keyid;
	private String blog_id;

	public SendBlogActivity() {
		// "2" is the upload keytype and "1" the picked-image type, so picked is created.
		super(R.layout.activity_sendblog, "2", "1");
	}

	@Override
	protected String uploadKeyid() {
		// Null until BLOG_ADD succeeds.
		return blog_id;
	}

	@Override
	protected String nextUpload() {
		// 图片发出时就离开列表：上传失败后再点"完成"是发一条新动态，不再带它
		return picked.first() == null ? null : picked.paths.remove(0);
	}

	@Override
	protected void uploaded() {
		// 发出时已离开列表
	}

	@Override
	protected String progressText(XYGGHttpInformation information) {
		return information == XYGGHttpInformation.BLOG_ADD ? "正在发布" : super.progressText(information);
	}

	@Override
	protected String failedText(XYGGHttpInformation information) {
		return information == XYGGHttpInformation.BLOG_ADD ? "动态发布失败" : super.failedText(information);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		switch (information(netTask)) {
		case BLOG_ADD:
			blog_id = ((HemaArrayResult<String>) baseResult).getObjects().get(0);
			saved();
			break;
		default:
			// FILE_UPLOAD successes go to the base class, which sends the next image.
			super.callBackForServerSuccess(netTask, baseResult);
			break;
		}
	}

	@Override
	protected void getExras() {
		keytype = mIntent.getStringExtra("keytype");
		keyid = mIntent.getStringExtra("keyid");
	}

	@Override
	protected void setListener() {
		super.setListener();
		titleText.setText("发布动态");
		titleRight.setText("完成");
		titleRight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = content();
				if (content != null) {
					// Both extras are forwarded unchanged, null when absent.
					getNetWorker().blogAdd(token(), keytype, keyid, content);
				}
			}
		});
	}
}
