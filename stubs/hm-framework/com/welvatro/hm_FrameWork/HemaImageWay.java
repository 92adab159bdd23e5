// Part of the replacement of the maker's hm_FrameWork library (stand-in; the original can't be had).
package com.welvatro.hm_FrameWork;

import java.io.File;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import xtom.frame.util.XtomBaseUtil;
import xtom.frame.util.XtomFileUtil;

/**
 * Asks for a picture's source. Album: ACTION_PICK of image/* with albumRequestCode (the result's data is a content
 * Uri). Camera: ACTION_IMAGE_CAPTURE into one file in the temp dir (the same for each shot), cameraRequestCode; getCameraImage() is its path.
 */
public class HemaImageWay {
	private final Activity activity;
	private final int albumRequestCode;
	private final int cameraRequestCode;
	private String cameraImage;

	public HemaImageWay(Activity activity, int albumRequestCode, int cameraRequestCode) {
		this.activity = activity;
		this.albumRequestCode = albumRequestCode;
		this.cameraRequestCode = cameraRequestCode;
	}

	public void show() {
		new AlertDialog.Builder(activity).setItems(new String[] { "拍照", "从相册选择" }, (dialog, which) -> {
			if (which == 0)
				camera();
			else
				album();
		}).show();
	}

	private void album() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		activity.startActivityForResult(intent, albumRequestCode);
	}

	private void camera() {
		if (cameraImage == null) // one camera file for this object's life; the screens keep its first path
			cameraImage = XtomFileUtil.getTempFileDir(activity) + XtomBaseUtil.getFileName() + ".jpg";
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		Uri output = Uri.fromFile(new File(cameraImage));
		intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		if (Build.VERSION.SDK_INT >= 16) { // grant the camera app access; stops the platform re-writing the file:// Uri
			intent.setClipData(ClipData.newRawUri("", output));
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		activity.startActivityForResult(intent, cameraRequestCode);
	}

	/** Path of the camera's output file (null before the camera was chosen). */
	public String getCameraImage() {
		return cameraImage;
	}
}
