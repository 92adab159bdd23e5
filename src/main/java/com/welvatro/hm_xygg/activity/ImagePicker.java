/*
 * Gets one image path for an activity from either the album or the camera through HemaImageWay.
 * The owner must forward onActivityResult and onSaveInstanceState. Album results are resolved from
 * the content URI to a file path through MediaStore. Camera results use the path restored from
 * saved state if there is one, or else the path HemaImageWay reports.
 */
package com.welvatro.hm_xygg.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

import com.welvatro.hm_FrameWork.HemaImageWay;

/**
 * 从相册或相机取一张图片：HemaImageWay 以请求码 1 (相册)、2 (相机) 打开，本页的 onActivityResult 交给
 * onActivityResult，取到的图片路径交给 OnPickListener。相机照片的路径随 onSaveInstanceState 保存。
 */
class ImagePicker {

	interface OnPickListener {
		void onPick(String path);
	}

	private final Activity activity;
	private final HemaImageWay imageWay;
	private final OnPickListener listener;
	/**
	 * This is the camera path restored after recreation. It is null otherwise, and it is cleared
	 * once delivered.
	 */
	private String imagePathCamera;

	ImagePicker(Activity activity, Bundle savedInstanceState, OnPickListener listener) {
		this.activity = activity;
		this.listener = listener;
		if (savedInstanceState != null) {
			imagePathCamera = savedInstanceState.getString("imagePathCamera");
		}
		imageWay = new HemaImageWay(activity, 1, 2);
	}

	void show() {
		imageWay.show();
	}

	void onSaveInstanceState(Bundle outState) {
		outState.putString("imagePathCamera", imageWay.getCameraImage());
	}

	void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed picks deliver nothing.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case 1:
			album(data);
			break;
		case 2:
			// The restored path is preferred, since it is the one saved before the activity was
			// recreated.
			if (imagePathCamera == null) {
				imagePathCamera = imageWay.getCameraImage();
			}
			String path = imagePathCamera;
			imagePathCamera = null;
			listener.onPick(path);
			break;
		default:
			break;
		}
	}

	private void album(Intent data) {
		if (data == null || data.getData() == null) {
			return;
		}
		String[] proj = { MediaStore.Images.Media.DATA };
		// Queries the DATA column to turn the returned URI into a file path. Nothing is delivered
		// when that column is missing or there is no row.
		Cursor cursor = activity.getContentResolver().query(data.getData(), proj, null, null, null);
		if (cursor == null) {
			return;
		}
		int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
		if (column_index >= 0 && cursor.moveToFirst()) {
			listener.onPick(cursor.getString(column_index));
		}
		cursor.close();
	}
}
