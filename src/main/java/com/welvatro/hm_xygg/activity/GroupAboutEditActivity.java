/*
 * Edits an existing About of a club or group. It loads the stored images, lets the user add local
 * pictures or delete stored ones, and saves the text with ABOUT_SAVE. The images list backs the
 * grid, with stored images first and new local ones after them. After ABOUT_SAVE, every entry with
 * a local path is queued in uploads. nextUpload gives the head of that queue and uploaded drops it
 * from both lists.
 */
package com.welvatro.hm_xygg.activity;

import android.os.Bundle;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.hm_xygg.R;
import com.welvatro.hm_xygg.XYGGHttpInformation;
import com.welvatro.hm_xygg.adapter.EditImageAdapter;
import com.welvatro.hm_xygg.model.About;
import com.welvatro.hm_xygg.model.Image;

import java.util.ArrayList;

/**
 * 页面:修改社团或群组的名称和"关于"。extras logotype ("9" 社团 / "10" 群组)、keyid (组织 id)、about：
 * 名称改过时先 NAME_SAVE，再 ABOUT_SAVE，然后新图片以 keytype "8" 逐张上传；已有图片用 IMG_SAVEOPERATE 删除。
 */
public class GroupAboutEditActivity extends AboutFormActivity {

	private About about;
	private ArrayList<Image> images = new ArrayList<Image>();
	/** 待上传的新图片 */
	private ArrayList<Image> uploads = new ArrayList<Image>();
	private EditImageAdapter imageAdapter;

	public GroupAboutEditActivity() {
		super(R.layout.activity_group_about, null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter holds the images list, so each change to that list below is followed by
		// notifyDataSetChanged.
		imageAdapter = new EditImageAdapter(mContext, rootView, images, "2");
		gridView.setAdapter(imageAdapter);
		// Lists the images already stored under about_id. The reply arrives in the IMG_LIST case
		// below.
		getNetWorker().ImageList(token(), "8", about_id, "0");
	}

	public void deleteImg(String img_id) {
		// Deletes a stored image by id. The grid entry is removed only when the server confirms,
		// in the IMG_SAVEOPERATE case.
		getNetWorker().imgSaveOperate(token(), img_id, "3");
	}

	@Override
	protected void getExras() {
		about = (About) mIntent.getSerializableExtra("about");
		keyid = mIntent.getStringExtra("keyid");
		// logotype "9" = 社团 (关于 keytype 4)，"10" = 群组 (关于 keytype 5)
		keytype = "9".equals(mIntent.getStringExtra("logotype")) ? "4" : "5";
		name = about.getName();
		about_id = about.getId();
	}

	@Override
	protected void setListener() {
		super.setListener();
		editText.setText(about.getContent());
	}

	@Override
	protected void saveText() {
		getNetWorker().aboutSave(token(), about_id, editText.getText().toString());
	}

	@Override
	protected String nextUpload() {
		// Returns the local path of the queue head, or null once every new picture has been sent.
		return uploads.size() == 0 ? null : uploads.get(0).getLocalpath();
	}

	@Override
	protected void uploaded() {
		// Removes the sent picture from both the queue and the grid, so the next nextUpload call
		// gives the following picture.
		images.remove(uploads.remove(0));
		imageAdapter.notifyDataSetChanged();
	}

	@Override
	protected void addPicture(String compressPath) {
		// New pictures carry only a local path. That path is how ABOUT_SAVE later tells them apart
		// from stored images.
		images.add(new Image(compressPath));
		imageAdapter.notifyDataSetChanged();
	}

	@Override
	protected String progressText(XYGGHttpInformation information) {
		switch (information) {
		case IMG_SAVEOPERATE:
			return "正在删除";
		default:
			return super.progressText(information);
		}
	}

	@Override
	protected String failedText(XYGGHttpInformation information) {
		switch (information) {
		case IMG_LIST:
			return "获取图片列表失败";
		case IMG_SAVEOPERATE:
			return "图片删除失败";
		default:
			return super.failedText(information);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		switch (information(netTask)) {
		case IMG_LIST:
			ArrayList<Image> served = ((HemaPageArrayResult<Image>) baseResult).getObjects();
			// 已选的新图片排在已有图片后面，新上传的序号接着已有图片
			images.addAll(0, served);
			// For example, 3 stored images make orderby 3.
			orderby = served.size();
			imageAdapter.notifyDataSetChanged();
			break;
		case NAME_SAVE:
			// RESULT_OK is set for the caller before the base class handles the rest of the reply.
			setResult(RESULT_OK);
			super.callBackForServerSuccess(netTask, baseResult);
			break;
		case ABOUT_SAVE:
			// The queue is rebuilt from the grid on every save, so pictures added or removed since
			// the last save are taken into account.
			uploads.clear();
			for (Image image : images) {
				if (!isNull(image.getLocalpath())) {
					uploads.add(image);
				}
			}
			saved();
			break;
		case IMG_SAVEOPERATE:
			// 被点的删除按钮带着要去掉的图片
			images.remove(imageAdapter.getClickView().getTag());
			imageAdapter.notifyDataSetChanged();
			break;
		default:
			super.callBackForServerSuccess(netTask, baseResult);
			break;
		}
	}
}
