package com.welvatro.hm_xygg.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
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
 * 页面:添加社团或群组的"关于"，并可修改其名称。extras keytype ("4" 社团 / "5" 群组)、keyid 和 groupName：
 * 名称改过时先 NAME_SAVE，再 ABOUT_ADD，然后每张图片以 keytype "8"、新"关于"的 id 和序号逐张上传。
 */
public class GroupAboutActivity extends XYGGActivity {

	private TextView titleText;
	private ImageButton titleLeft;
	private Button titleRight;
	private View rootView;
	private EditText nameText;
	private EditText editText;
	private TextView textView;
	private GridView gridView;

	private HemaImageWay imageWay;
	private String imagePathCamera;
	private ArrayList<String> images = new ArrayList<String>();
	private SendImageAdapter imageAdapter;
	private String keytype;
	private String keyid;
	private String groupName;
	private String about_id;
	private Integer orderby = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_group_about);
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			imagePathCamera = savedInstanceState.getString("imagePathCamera");
		}
		imageWay = new HemaImageWay(mContext, 1, 2);
		imageAdapter = new SendImageAdapter(mContext, rootView, images, "4");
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
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(data.getData(), proj, null, null, null);
		if (cursor == null) {
			return;
		}
		if (cursor.moveToFirst()) {
			new CompressPicTask().execute(cursor.getString(cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)));
		}
		cursor.close();
	}

	/**
	 * 逐张上传：发出队首图片，成功回调里去掉它再发下一张；全部传完后关闭。
	 */
	private void uploadNext() {
		if (images.size() == 0) {
			finish();
			return;
		}
		String token = getApplicationContext().getUser_2().getToken();
		getNetWorker().fileUpload(token, "8", about_id, "0", orderby.toString(), images.get(0));
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		XYGGHttpInformation information = (XYGGHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case FILE_UPLOAD:
			showProgressDialog("正在上传图片");
			break;
		case NAME_SAVE:
			showProgressDialog("正在保存名称");
			break;
		case ABOUT_ADD:
			showProgressDialog("正在保存关于内容");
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
		case NAME_SAVE:
		case ABOUT_ADD:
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
		case NAME_SAVE:
			groupName = netTask.getParams().get("name");
			aboutAdd();
			break;
		case ABOUT_ADD:
			about_id = ((HemaArrayResult<String>) baseResult).getObjects().get(0);
			setResult(RESULT_OK);
			uploadNext();
			break;
		case FILE_UPLOAD:
			new File(images.remove(0)).delete();
			orderby++;
			imageAdapter.notifyDataSetChanged();
			uploadNext();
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
		case NAME_SAVE:
		case ABOUT_ADD:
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
		case NAME_SAVE:
			showTextDialog("名称保存失败");
			break;
		case ABOUT_ADD:
			showTextDialog("关于内容保存失败");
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
		nameText = (EditText) findViewById(R.id.name);
		editText = (EditText) findViewById(R.id.edittext);
		textView = (TextView) findViewById(R.id.textview);
		gridView = (GridView) findViewById(R.id.gridview);
	}

	@Override
	protected void getExras() {
		keytype = mIntent.getStringExtra("keytype");
		keyid = mIntent.getStringExtra("keyid");
		groupName = mIntent.getStringExtra("groupName");
	}

	@Override
	protected void setListener() {
		titleText.setText("关于");
		titleRight.setText("确定");
		nameText.setText(groupName);
		titleLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = nameText.getText().toString().trim();
				if (isNull(name)) {
					showTextDialog("请输入名称");
					return;
				}
				if (isNull(editText.getText().toString())) {
					showTextDialog("请输入内容");
					return;
				}
				// 内容已保存、只是图片没传完时，只续传图片
				if (about_id != null) {
					uploadNext();
				} else if (!name.equals(groupName)) {
					String token = getApplicationContext().getUser_2().getToken();
					getNetWorker().nameSave(token, keytype, keyid, name);
				} else {
					aboutAdd();
				}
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

	private void aboutAdd() {
		String token = getApplicationContext().getUser_2().getToken();
		getNetWorker().aboutAdd(token, keytype, keyid, editText.getText().toString());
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
