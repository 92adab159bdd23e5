package com.welvatro.hm_xygg.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaImageWay;
import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_xygg.R;
import com.welvatro.hm_xygg.XYGGActivity;
import com.welvatro.hm_xygg.XYGGHttpInformation;
import com.welvatro.hm_xygg.model.User;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.util.XtomBaseUtil;
import xtom.frame.util.XtomFileUtil;
import xtom.frame.util.XtomImageUtil;
import xtom.frame.util.XtomToastUtil;

/**
 * 修改个人资料：头像、昵称、性别、年龄（CLIENT_SAVE，头像 FILE_UPLOAD keytype 1），
 * 保存后重新获取用户信息并存入 XYGGApplication
 */
public class ModifyDataActivity extends XYGGActivity {
	private ImageButton titleLeft;
	private TextView titleText;
	private ImageView avatarImageView;// 头像
	private EditText et_nickname;// 昵称
	private TextView tv_sex;// 性别
	private EditText et_age;// 年龄
	private Button nextButton;

	private HemaImageWay imageWay;
	private String imagePathCamera;// 相机照片 path
	private String cropPath;// 裁剪输出
	private String tempPath;// 要上传的头像

	private AlertDialog.Builder sexBuilder;
	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_modify_data);
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			imagePathCamera = savedInstanceState.getString("imagePathCamera");
			cropPath = savedInstanceState.getString("cropPath");
		}
		imageWay = new HemaImageWay(mContext, 1, 2);
	}

	protected void onSaveInstanceState(Bundle outState) {
		if (imageWay != null)
			outState.putString("imagePathCamera", imageWay.getCameraImage());
		outState.putString("cropPath", cropPath);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:// 相册
				album(data);
				break;
			case 2:// 相机
				if (imagePathCamera == null)
					imagePathCamera = imageWay.getCameraImage();
				startPhotoZoom(imagePathCamera);
				imagePathCamera = null;
				break;
			case 3:// 裁剪
				tempPath = cropPath;
				showAvatar();
				break;
			default:
				break;
			}
		}
	}

	private void album(Intent data) {
		if (data == null || data.getData() == null)
			return;
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(data.getData(), proj, null, null, null);
		if (cursor == null)
			return;
		if (cursor.moveToFirst())
			startPhotoZoom(cursor.getString(cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)));
		cursor.close();
	}

	/** 裁剪为 640x640 存到临时文件；没有裁剪程序时直接用原图 */
	private void startPhotoZoom(String path) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getTempFile()));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", false);
		intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 640);
		intent.putExtra("aspectY", 640);
		intent.putExtra("outputX", 640);
		intent.putExtra("outputY", 640);
		intent.putExtra("return-data", false);
		try {
			startActivityForResult(intent, 3);
		} catch (ActivityNotFoundException e) {
			tempPath = path;
			showAvatar();
		}
	}

	private File getTempFile() {
		String savedir = XtomFileUtil.getTempFileDir(mContext);
		cropPath = savedir + XtomBaseUtil.getFileName() + ".jpg";
		File file = new File(cropPath);
		try {
			file.createNewFile();
		} catch (IOException e) {
		}
		return file;
	}

	private void showAvatar() {
		imageWorker.loadImage(new ImageTask(avatarImageView, tempPath, mContext,
				new XtomImageTask.Size(180, 180)));
	}

	/**
	 * 选择性别的窗口
	 */
	private void showSexDialog() {
		if (sexBuilder == null) {
			sexBuilder = new AlertDialog.Builder(mContext);
			sexBuilder.setTitle("请选择性别");
			sexBuilder.setItems(R.array.sex, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					tv_sex.setText(which == 1 ? "女" : "男");
				}
			});
		}
		sexBuilder.show();
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		switch ((XYGGHttpInformation) netTask.getHttpInformation()) {
		case CLIENT_SAVE:
			showProgressDialog("正在保存");
			break;
		case FILE_UPLOAD:
			showProgressDialog("正在上传头像");
			break;
		case CLIENT_GET:
			showProgressDialog("正在获取数据");
			break;
		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		cancelProgressDialog();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		switch ((XYGGHttpInformation) netTask.getHttpInformation()) {
		case CLIENT_SAVE:
			if (isNull(tempPath))
				getNetWorker().clientGet(user.getToken(), user.getId());
			else
				getNetWorker().fileUpload(user.getToken(), "1", "0", "0", "0", tempPath);
			break;
		case FILE_UPLOAD:
			getNetWorker().clientGet(user.getToken(), user.getId());
			break;
		case CLIENT_GET:
			User newUser = ((HemaArrayResult<User>) baseResult).getObjects().get(0);
			getApplicationContext().setUser(newUser);
			XtomToastUtil.showShortToast(mContext, "修改成功");
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		switch ((XYGGHttpInformation) netTask.getHttpInformation()) {
		case FILE_UPLOAD:
			// 资料已保存，头像失败时仍然刷新用户信息
			XtomToastUtil.showShortToast(mContext, "头像上传失败");
			getNetWorker().clientGet(user.getToken(), user.getId());
			break;
		default:
			showTextDialog(baseResult.getMsg());
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		switch ((XYGGHttpInformation) netTask.getHttpInformation()) {
		case CLIENT_SAVE:
			showTextDialog("保存资料失败");
			break;
		case FILE_UPLOAD:
			XtomToastUtil.showShortToast(mContext, "头像上传失败");
			getNetWorker().clientGet(user.getToken(), user.getId());
			break;
		default:
			showTextDialog("获取数据失败");
			break;
		}
	}

	@Override
	protected void findView() {
		titleText = (TextView) findViewById(R.id.text_title);
		titleLeft = (ImageButton) findViewById(R.id.button_title_left);
		avatarImageView = (ImageView) findViewById(R.id.avatar);
		et_nickname = (EditText) findViewById(R.id.nickname);
		tv_sex = (TextView) findViewById(R.id.sex);
		et_age = (EditText) findViewById(R.id.age);
		nextButton = (Button) findViewById(R.id.next);
	}

	@Override
	protected void getExras() {
		user = getApplicationContext().getUser_2();
	}

	@Override
	protected void setListener() {
		titleText.setText("修改资料");
		titleLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		et_nickname.setFilters(new InputFilter[] { new LengthFilter(8) });
		et_nickname.setText(user.getNickname());
		tv_sex.setText(user.getSex());
		et_age.setText(user.getAge());
		try {
			imageWorker.loadImage(new XtomImageTask(avatarImageView, new URL(user.getAvatar()),
					mContext) {
				@Override
				public void setBitmap(Bitmap bitmap) {
					super.setBitmap(XtomImageUtil.getRoundedCornerBitmap(bitmap, 15f));
				}
			});
		} catch (MalformedURLException e) {
			avatarImageView.setImageResource(R.drawable.default_avatar);
		}
		avatarImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				imageWay.show();
			}
		});
		tv_sex.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showSexDialog();
			}
		});
		nextButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String nickname = et_nickname.getText().toString().trim();
				if (isNull(nickname)) {
					showTextDialog("请输入昵称");
					return;
				}
				String age = et_age.getText().toString().trim();
				if (isNull(age)) {
					showTextDialog("请输入年龄");
					return;
				}
				if (age.length() > 3 || Integer.valueOf(age) > 120) {
					showTextDialog("年龄段0~120");
					return;
				}
				getNetWorker().clientSave(user.getToken(), nickname,
						tv_sex.getText().toString(), age);
			}
		});
	}

	/**
	 * 图片剪切圆角
	 */
	private class ImageTask extends XtomImageTask {

		public ImageTask(ImageView imageView, String path, Object context,
				Size size) {
			super(imageView, path, context, size);
		}

		@Override
		public void setBitmap(Bitmap bitmap) {
			super.setBitmap(XtomImageUtil.getRoundedCornerBitmap(bitmap, 15f));
		}
	}

	@Override
	protected void onDestroy() {
		XtomFileUtil.deleteTempFile(mContext);
		super.onDestroy();
	}
}
