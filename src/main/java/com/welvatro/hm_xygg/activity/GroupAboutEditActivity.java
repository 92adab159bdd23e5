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
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.hm_xygg.R;
import com.welvatro.hm_xygg.XYGGActivity;
import com.welvatro.hm_xygg.XYGGHttpInformation;
import com.welvatro.hm_xygg.adapter.EditImageAdapter;
import com.welvatro.hm_xygg.model.About;
import com.welvatro.hm_xygg.model.Image;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import xtom.frame.util.XtomFileUtil;
import xtom.frame.util.XtomImageUtil;

/**
 * 页面:修改社团或群组的名称和"关于"。extras logotype ("9" 社团 / "10" 群组)、keyid (组织 id)、about：
 * 名称改过时先 NAME_SAVE，再 ABOUT_SAVE，然后新图片以 keytype "8" 逐张上传；已有图片用 IMG_SAVEOPERATE 删除。
 */
public class GroupAboutEditActivity extends XYGGActivity {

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
	private About about;
	private String keytype;
	private String keyid;
	private String name;
	private ArrayList<Image> images = new ArrayList<Image>();
	/** 本页压缩出的全部文件，关闭时删除 */
	private ArrayList<String> tempImages = new ArrayList<String>();
	/** 待上传的新图片 */
	private ArrayList<Image> uploads = new ArrayList<Image>();
	private EditImageAdapter imageAdapter;
	private Integer orderby = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_group_about);
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			imagePathCamera = savedInstanceState.getString("imagePathCamera");
		}
		imageWay = new HemaImageWay(mContext, 1, 2);
		imageAdapter = new EditImageAdapter(mContext, rootView, images, "2");
		gridView.setAdapter(imageAdapter);
		getNetWorker().ImageList(getApplicationContext().getUser_2().getToken(), "8", about.getId(), "0");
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

	public void deleteImg(String img_id) {
		getNetWorker().imgSaveOperate(getApplicationContext().getUser_2().getToken(), img_id, "3");
	}

	@Override
	protected void onDestroy() {
		for (String path : tempImages) {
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

	private void aboutSave() {
		String token = getApplicationContext().getUser_2().getToken();
		getNetWorker().aboutSave(token, about.getId(), editText.getText().toString());
	}

	/**
	 * 逐张上传：发出队首图片，成功回调里去掉它再发下一张；全部传完后关闭。
	 */
	private void uploadNext() {
		if (uploads.size() == 0) {
			finish();
			return;
		}
		String token = getApplicationContext().getUser_2().getToken();
		getNetWorker().fileUpload(token, "8", about.getId(), "0", orderby.toString(),
				uploads.get(0).getLocalpath());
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
		case ABOUT_SAVE:
			showProgressDialog("正在保存关于内容");
			break;
		case IMG_SAVEOPERATE:
			showProgressDialog("正在删除");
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
		case ABOUT_SAVE:
		case IMG_SAVEOPERATE:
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
		case IMG_LIST:
			ArrayList<Image> served = ((HemaPageArrayResult<Image>) baseResult).getObjects();
			// 已选的新图片排在已有图片后面，新上传的序号接着已有图片
			images.addAll(0, served);
			orderby = served.size();
			imageAdapter.notifyDataSetChanged();
			break;
		case NAME_SAVE:
			name = netTask.getParams().get("name");
			setResult(RESULT_OK);
			aboutSave();
			break;
		case ABOUT_SAVE:
			setResult(RESULT_OK);
			uploads.clear();
			for (Image image : images) {
				if (!isNull(image.getLocalpath())) {
					uploads.add(image);
				}
			}
			uploadNext();
			break;
		case FILE_UPLOAD:
			images.remove(uploads.remove(0));
			orderby++;
			imageAdapter.notifyDataSetChanged();
			uploadNext();
			break;
		case IMG_SAVEOPERATE:
			// 被点的删除按钮带着要去掉的图片
			images.remove(imageAdapter.getClickView().getTag());
			imageAdapter.notifyDataSetChanged();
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
		case IMG_LIST:
		case NAME_SAVE:
		case ABOUT_SAVE:
		case FILE_UPLOAD:
		case IMG_SAVEOPERATE:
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
		case IMG_LIST:
			showTextDialog("获取图片列表失败");
			break;
		case NAME_SAVE:
			showTextDialog("名称保存失败");
			break;
		case ABOUT_SAVE:
			showTextDialog("关于内容保存失败");
			break;
		case FILE_UPLOAD:
			showTextDialog("图片上传失败");
			break;
		case IMG_SAVEOPERATE:
			showTextDialog("图片删除失败");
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
		about = (About) mIntent.getSerializableExtra("about");
		keyid = mIntent.getStringExtra("keyid");
		// logotype "9" = 社团 (关于 keytype 4)，"10" = 群组 (关于 keytype 5)
		keytype = "9".equals(mIntent.getStringExtra("logotype")) ? "4" : "5";
		name = about.getName();
	}

	@Override
	protected void setListener() {
		titleText.setText("关于");
		titleRight.setText("确定");
		nameText.setText(name);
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
		editText.setText(about.getContent());
		titleLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String newName = nameText.getText().toString().trim();
				if (isNull(newName)) {
					showTextDialog("请输入名称");
					return;
				}
				if (isNull(editText.getText().toString())) {
					showTextDialog("请输入内容");
					return;
				}
				if (newName.equals(name)) {
					aboutSave();
				} else {
					String token = getApplicationContext().getUser_2().getToken();
					getNetWorker().nameSave(token, keytype, keyid, newName);
				}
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
				tempImages.add(compressPath);
				images.add(new Image(compressPath));
				imageAdapter.notifyDataSetChanged();
			}
		}
	}
}
