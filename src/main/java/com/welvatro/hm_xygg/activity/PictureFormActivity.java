/*
 * Shared base for form pages that post text with pictures. Picked images come from ImagePicker,
 * are compressed on a background task, recorded for deletion in onDestroy and handed to
 * addPicture. After the subclass saves the content and calls saved(), uploadNext sends one
 * FILE_UPLOAD at a time; each server success calls uploaded(), increments orderby and sends the
 * next, until nextUpload() returns null and uploadsDone() runs. The three image hooks default to
 * picked, which exists only when imageType is non-null.
 */
package com.welvatro.hm_xygg.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_xygg.R;
import com.welvatro.hm_xygg.XYGGHttpInformation;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import xtom.frame.util.XtomFileUtil;
import xtom.frame.util.XtomImageUtil;

/**
 * 带图片的表单页的共同部分：内容 (R.id.edittext，R.id.textview 显示字数/140) 和图片格子 (R.id.gridview)。
 * 图片从相册或相机取 (ImagePicker)，压缩后交给 addPicture，压缩出的文件在本页关闭时删除。
 * 内容保存后 saved()：uploadNext 以 uploadKeytype、uploadKeyid() 和序号逐张上传 nextUpload() 给出的图片，
 * 每张传完调 uploaded()，全部传完调 uploadsDone()。给了 imageType 时图片存在 picked 里
 * （addPicture、nextUpload、uploaded 默认用它），否则子类自己存放图片并重写这三个方法。
 */
public abstract class PictureFormActivity extends FormActivity {

	protected View rootView;
	protected EditText editText;
	protected TextView textView;
	protected GridView gridView;

	private final int layout;
	private final String uploadKeytype;
	private final String imageType;
	/** 选好的图片；imageType 为 null 时为 null */
	protected PickedImages picked;
	private ImagePicker picker;
	/** 本页压缩出的全部文件 */
	private ArrayList<String> compressed = new ArrayList<String>();
	/**
	 * Sequence number sent with each upload; it starts at 0 and grows by one after every
	 * successful upload, so images are numbered 0, 1, 2 in sending order.
	 */
	protected Integer orderby = 0;

	/**
	 * @param uploadKeytype 上传图片的 keytype
	 * @param imageType picked 的 SendImageAdapter 类型，即本页的类；null 表示本页自己存放图片
	 */
	protected PictureFormActivity(int layout, String uploadKeytype, String imageType) {
		this.layout = layout;
		this.uploadKeytype = uploadKeytype;
		this.imageType = imageType;
	}

	/** 图片上传到的对象（帖子、评价、"关于"）的 id，还没保存时 null */
	protected abstract String uploadKeyid();

	/** 图片全部传完：关闭本页 */
	protected void uploadsDone() {
		finish();
	}

	/** 待上传的队首图片的路径，没有时 null */
	protected String nextUpload() {
		// picked is null when imageType was null, so such subclasses must override this, uploaded
		// and addPicture.
		return picked.first();
	}

	/** 队首图片已上传：去掉它并删除文件 */
	protected void uploaded() {
		picked.removeFirst();
	}

	/** 压缩好的图片加入本页 */
	protected void addPicture(String compressPath) {
		picked.add(compressPath);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(layout);
		super.onCreate(savedInstanceState);
		picker = new ImagePicker(this, savedInstanceState, new ImagePicker.OnPickListener() {
			@Override
			public void onPick(String path) {
				// Each picked path is compressed off the main thread before it reaches addPicture.
				new CompressPicTask().execute(path);
			}
		});
		if (imageType != null) {
			picked = new PickedImages(this, imageType);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (picker != null) {
			picker.onSaveInstanceState(outState);
		}
		super.onSaveInstanceState(outState);
	}

	public void showImageWay() {
		picker.show();
	}

	@Override
	protected void onDestroy() {
		// 删除压缩出的图片
		for (String path : compressed) {
			new File(path).delete();
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		picker.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 输入的内容；为空时提示"请输入内容"并返回 null
	 */
	protected String content() {
		String content = editText.getText().toString();
		if (isNull(content)) {
			showTextDialog("请输入内容");
			return null;
		}
		return content;
	}

	/**
	 * 内容已保存：此后返回也要让调用方刷新；接着上传图片
	 */
	protected void saved() {
		// RESULT_OK is set before uploading, so the caller refreshes even if an image upload later
		// fails and the user backs out.
		setResult(RESULT_OK);
		uploadNext();
	}

	/**
	 * 内容已保存、只是图片没传完时，续传图片并返回 true
	 */
	protected boolean resumeUploads() {
		// A null id means the content has not been saved yet, so the caller must save it first
		// instead of uploading.
		if (uploadKeyid() == null) {
			return false;
		}
		uploadNext();
		return true;
	}

	/**
	 * 逐张上传：发出队首图片，成功回调里去掉它再发下一张；全部传完后 uploadsDone。
	 */
	protected void uploadNext() {
		String path = nextUpload();
		if (path == null) {
			uploadsDone();
			return;
		}
		getNetWorker().fileUpload(token(), uploadKeytype, uploadKeyid(), "0", orderby.toString(), path);
	}

	@Override
	protected String progressText(XYGGHttpInformation information) {
		// Other requests get null here, left for subclasses that override this.
		return information == XYGGHttpInformation.FILE_UPLOAD ? "正在上传图片" : null;
	}

	@Override
	protected String failedText(XYGGHttpInformation information) {
		return information == XYGGHttpInformation.FILE_UPLOAD ? "图片上传失败" : null;
	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		if (information(netTask) == XYGGHttpInformation.FILE_UPLOAD) {
			// Example with two images: the first goes out with orderby "0"; its success removes it
			// and sends the second with "1"; then nextUpload returns null and uploadsDone closes
			// the page.
			uploaded();
			orderby++;
			uploadNext();
		}
	}

	@Override
	protected void findView() {
		super.findView();
		rootView = findViewById(R.id.father);
		editText = (EditText) findViewById(R.id.edittext);
		textView = (TextView) findViewById(R.id.textview);
		gridView = (GridView) findViewById(R.id.gridview);
	}

	@Override
	protected void setListener() {
		super.setListener();
		showCount(editText, textView, 140);
	}

	private class CompressPicTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			showProgressDialog("正在压缩图片");
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				// The result is the path of the compressed copy in the app's temp file directory.
				return XtomImageUtil.compressPictureWithSaveDir(params[0], 3000, 640,
						100, XtomFileUtil.getTempFileDir(mContext), mContext);
			} catch (IOException e) {
				// A failed compression yields null, which onPostExecute reports instead of adding
				// an image.
				return null;
			}
		}

		@Override
		protected void onPostExecute(String compressPath) {
			cancelProgressDialog();
			if (compressPath == null) {
				showTextDialog("图片压缩失败");
			} else {
				// Recorded before addPicture so onDestroy deletes the file whatever the subclass
				// does with the path.
				compressed.add(compressPath);
				addPicture(compressPath);
			}
		}
	}
}
