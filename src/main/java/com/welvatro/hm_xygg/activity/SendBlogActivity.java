package com.welvatro.hm_xygg.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaImageWay;
import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_xygg.R;
import com.welvatro.hm_xygg.XYGGActivity;
import com.welvatro.hm_xygg.XYGGHttpInformation;
import com.welvatro.hm_xygg.adapter.SendImageAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import xtom.frame.util.XtomFileUtil;
import xtom.frame.util.XtomImageUtil;

/**
 * 页面:发布动态（首页或班级、群组、学院、社团、学校）。extras keytype/keyid 原样交给 BLOG_ADD，
 * 然后每张图片以 keytype "2"、新帖子 id 和序号上传。
 */
public class SendBlogActivity extends XYGGActivity {

	private TextView titleText;
	private ImageButton titleLeft;
	private Button titleRight;
	private View rootView;
	private EditText editText;
	private TextView textView;
	private GridView gridView;

	private HemaImageWay imageWay;
	private String imagePathCamera;
	private ArrayList<String> images = new ArrayList<String>();
	private SendImageAdapter imageAdapter;
	private String keytype;
	private String keyid;
	private String blog_id;
	private Integer orderby = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_sendblog);
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			imagePathCamera = savedInstanceState.getString("imagePathCamera");
		}
		imageWay = new HemaImageWay(mContext, 1, 2);
		imageAdapter = new SendImageAdapter(mContext, rootView, images, "1");
		gridView.setAdapter(imageAdapter);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (imageWay != null) {
			outState.putString("imagePathCamera", imageWay.getCameraImage());
		}
		super.onSaveInstanceState(outState);
	}

	public void showImageWay() {
		imageWay.show();
	}

	@Override
	protected void onDestroy() {
		// 删除还没上传的压缩图片
		for (String path : images) {
			new File(path).delete();
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				album(data);
				break;
			case 2:
				if (imagePathCamera == null) {
					imagePathCamera = imageWay.getCameraImage();
				}
				new CompressPicTask().execute(imagePathCamera);
				imagePathCamera = null;
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void album(Intent data) {
		if (data == null || data.getData() == null) {
			return;
		}
		Uri uri = data.getData();
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
		if (cursor == null) {
			return;
		}
		if (cursor.moveToFirst()) {
			String imagepath = cursor.getString(cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			new CompressPicTask().execute(imagepath);
		}
		cursor.close();
	}

	private void fileUpload() {
		// 逐张上传：发出队首图片，成功回调里再发下一张
		String token = getApplicationContext().getUser_2().getToken();
		String imagePath = images.remove(0);
		getNetWorker().fileUpload(token, "2", blog_id, "0", orderby.toString(), imagePath);
		orderby++;
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		XYGGHttpInformation information = (XYGGHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case FILE_UPLOAD:
			showProgressDialog("正在上传图片");
			break;
		case BLOG_ADD:
			showProgressDialog("正在发布");
			break;
		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		XYGGHttpInformation information = (XYGGHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case FILE_UPLOAD:
		case BLOG_ADD:
			cancelProgressDialog();
			break;
		default:
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		XYGGHttpInformation information = (XYGGHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case BLOG_ADD:
			blog_id = ((HemaArrayResult<String>) baseResult).getObjects().get(0);
			// 帖子已保存：此后返回也要让调用方刷新
			setResult(RESULT_OK);
			// 接着上传图片（与 FILE_UPLOAD 成功相同）
		case FILE_UPLOAD:
			if (images.size() > 0) {
				fileUpload();
			} else {
				setResult(RESULT_OK);
				finish();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		XYGGHttpInformation information = (XYGGHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case FILE_UPLOAD:
		case BLOG_ADD:
			showTextDialog(baseResult.getMsg());
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		XYGGHttpInformation information = (XYGGHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case FILE_UPLOAD:
			showTextDialog("图片上传失败");
			break;
		case BLOG_ADD:
			showTextDialog("动态发布失败");
			break;
		default:
			break;
		}
	}

	@Override
	protected void findView() {
		titleText = (TextView) findViewById(R.id.text_title);
		titleLeft = (ImageButton) findViewById(R.id.button_title_left);
		titleRight = (Button) findViewById(R.id.button_title_right);
		rootView = findViewById(R.id.father);
		editText = (EditText) findViewById(R.id.edittext);
		textView = (TextView) findViewById(R.id.textview);
		gridView = (GridView) findViewById(R.id.gridview);
	}

	@Override
	protected void getExras() {
		keytype = mIntent.getStringExtra("keytype");
		keyid = mIntent.getStringExtra("keyid");
	}

	@Override
	protected void setListener() {
		titleText.setText("发布动态");
		titleRight.setText("完成");
		titleLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleRight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = editText.getText().toString();
				if (isNull(content)) {
					showTextDialog("请输入内容");
					return;
				}
				String token = getApplicationContext().getUser_2().getToken();
				getNetWorker().blogAdd(token, keytype, keyid, content);
			}
		});
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				textView.setText(s.length() + "/" + 140);
			}
		});
	}

	private class CompressPicTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			showProgressDialog("正在压缩图片");
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				return XtomImageUtil.compressPictureWithSaveDir(params[0], 3000, 640,
						100, XtomFileUtil.getTempFileDir(mContext), mContext);
			} catch (IOException e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(String compressPath) {
			cancelProgressDialog();
			if (compressPath == null) {
				showTextDialog("图片压缩失败");
			} else {
				images.add(compressPath);
				imageAdapter.notifyDataSetChanged();
			}
		}
	}
}
