/*
 * Edits the logged-in user's profile. A picked avatar goes through the system crop intent into a
 * 640x640 JPEG temp file, or stays the raw file when no crop app exists. It is shown with rounded
 * corners and uploaded only on save. Saving chains CLIENT_SAVE (nickname, sex, age), then
 * FILE_UPLOAD of tempPath if an avatar was chosen, then CLIENT_GET. The User from CLIENT_GET
 * replaces the application's copy before the page closes. An avatar upload failure only shows a
 * toast and still runs CLIENT_GET. Temp files are deleted in onDestroy.
 */
package com.welvatro.hm_xygg.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.ImageView;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_xygg.R;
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
public class ModifyDataActivity extends FormActivity {
	private ImageView avatarImageView;// 头像
	private EditText et_nickname;// 昵称
	private TextView tv_sex;// 性别
	private EditText et_age;// 年龄
	private Button nextButton;

	private ImagePicker picker;
	/**
	 * Set when the crop intent is prepared and kept across recreation, because the crop result is
	 * not read for a path.
	 */
	private String cropPath;// 裁剪输出
	/**
	 * Null until an avatar is picked. The CLIENT_SAVE reply checks it to decide whether to upload.
	 */
	private String tempPath;// 要上传的头像

	private AlertDialog.Builder sexBuilder;
	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_modify_data);
		super.onCreate(savedInstanceState);
		// Restores the crop path in case the activity was recreated while the crop app was open.
		if (savedInstanceState != null) {
			cropPath = savedInstanceState.getString("cropPath");
		}
		picker = new ImagePicker(this, savedInstanceState, new ImagePicker.OnPickListener() {
			@Override
			public void onPick(String path) {
				startPhotoZoom(path);
			}
		});
	}

	protected void onSaveInstanceState(Bundle outState) {
		if (picker != null)
			picker.onSaveInstanceState(outState);
		outState.putString("cropPath", cropPath);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 1 相册、2 相机：取到的图片去裁剪
		picker.onActivityResult(requestCode, resultCode, data);
		// Request code 3 is the crop started in startPhotoZoom. Only a successful crop makes
		// cropPath the avatar.
		if (resultCode == RESULT_OK && requestCode == 3) {// 裁剪
			tempPath = cropPath;
			showAvatar();
		}
	}

	/** 裁剪为 640x640 存到临时文件；没有裁剪程序时直接用原图 */
	private void startPhotoZoom(String path) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		// getTempFile also sets cropPath, which onActivityResult reads when the crop returns.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getTempFile()));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", false);
		intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
		intent.putExtra("crop", "true");
		// An aspect of 640:640 keeps the crop square, and outputX/outputY ask for 640 pixels on
		// each side.
		intent.putExtra("aspectX", 640);
		intent.putExtra("aspectY", 640);
		intent.putExtra("outputX", 640);
		intent.putExtra("outputY", 640);
		// With return-data false, the cropped image goes to the output file instead of the result
		// intent.
		intent.putExtra("return-data", false);
		try {
			startActivityForResult(intent, 3);
		} catch (ActivityNotFoundException e) {
			// Without a crop app, the picked file is used as the avatar uncropped.
			tempPath = path;
			showAvatar();
		}
	}

	private File getTempFile() {
		String savedir = XtomFileUtil.getTempFileDir(mContext);
		cropPath = savedir + XtomBaseUtil.getFileName() + ".jpg";
		File file = new File(cropPath);
		try {
			// The file is created empty in advance. An IOException is swallowed and the path is
			// returned anyway.
			file.createNewFile();
		} catch (IOException e) {
		}
		return file;
	}

	private void showAvatar() {
		// Loads the local file at 180x180, with corners rounded by ImageTask.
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
					// Index 1 sets 女 and every other index sets 男, whatever strings R.array.sex
					// holds.
					tv_sex.setText(which == 1 ? "女" : "男");
				}
			});
		}
		sexBuilder.show();
	}

	@Override
	protected String progressText(XYGGHttpInformation information) {
		switch (information) {
		case CLIENT_SAVE:
			return "正在保存";
		case FILE_UPLOAD:
			return "正在上传头像";
		case CLIENT_GET:
			return "正在获取数据";
		default:
			// Any other request gets no progress dialog.
			return null;
		}
	}

	@Override
	protected String failedText(XYGGHttpInformation information) {
		switch (information) {
		case CLIENT_SAVE:
			return "保存资料失败";
		default:
			// Every request except CLIENT_SAVE uses this text. FILE_UPLOAD failures never reach
			// it, because they are handled separately below.
			return "获取数据失败";
		}
	}

	/** 重新获取用户信息 */
	private void clientGet() {
		getNetWorker().clientGet(user.getToken(), user.getId());
	}

	/** 资料已保存，头像失败时仍然刷新用户信息 */
	private void avatarFailed() {
		XtomToastUtil.showShortToast(mContext, "头像上传失败");
		clientGet();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		switch (information(netTask)) {
		case CLIENT_SAVE:
			// With no avatar chosen, go straight to refreshing the user. Otherwise upload the
			// avatar first with keytype "1".
			if (isNull(tempPath))
				clientGet();
			else
				getNetWorker().fileUpload(user.getToken(), "1", "0", "0", "0", tempPath);
			break;
		case FILE_UPLOAD:
			clientGet();
			break;
		case CLIENT_GET:
			User newUser = ((HemaArrayResult<User>) baseResult).getObjects().get(0);
			// The fresh User replaces the stored one, so other pages see the new profile.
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
		switch (information(netTask)) {
		case FILE_UPLOAD:
			avatarFailed();
			break;
		default:
			super.callBackForServerFailed(netTask, baseResult);
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		switch (information(netTask)) {
		case FILE_UPLOAD:
			avatarFailed();
			break;
		default:
			super.callBackForGetDataFailed(netTask, failedType);
			break;
		}
	}

	@Override
	protected void findView() {
		super.findView();
		avatarImageView = (ImageView) findViewById(R.id.avatar);
		et_nickname = (EditText) findViewById(R.id.nickname);
		tv_sex = (TextView) findViewById(R.id.sex);
		et_age = (EditText) findViewById(R.id.age);
		nextButton = (Button) findViewById(R.id.next);
	}

	@Override
	protected void getExras() {
		// The application's current user; its token and id are used by every request on this page.
		user = getApplicationContext().getLoginUser();
	}

	@Override
	protected void setListener() {
		super.setListener();
		titleText.setText("修改资料");
		// Nickname input is limited to 8 characters.
		et_nickname.setFilters(new InputFilter[] { new LengthFilter(8) });
		et_nickname.setText(user.getNickname());
		tv_sex.setText(user.getSex());
		et_age.setText(user.getAge());
		try {
			imageWorker.loadImage(new ImageTask(avatarImageView, new URL(user.getAvatar()),
					mContext));
		} catch (MalformedURLException e) {
			// An avatar value that is not a valid URL shows the default image instead.
			avatarImageView.setImageResource(R.drawable.default_avatar);
		}
		avatarImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				picker.show();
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
				String nickname = required(et_nickname, "请输入昵称");
				if (nickname == null) {
					return;
				}
				String age = required(et_age, "请输入年龄");
				if (age == null) {
					return;
				}
				// Rejects more than three characters or values above 120. For example, "130" and
				// "0120" are both refused, while "99" passes.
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

		public ImageTask(ImageView imageView, URL url, Object context) {
			super(imageView, url, context);
		}

		public ImageTask(ImageView imageView, String path, Object context,
				Size size) {
			super(imageView, path, context, size);
		}

		@Override
		public void setBitmap(Bitmap bitmap) {
			// Every bitmap loaded through this task gets rounded corners with a radius of 15
			// before it is shown.
			super.setBitmap(XtomImageUtil.getRoundedCornerBitmap(bitmap, 15f));
		}
	}

	@Override
	protected void onDestroy() {
		// Clears the temp files used for cropping once the page is destroyed.
		XtomFileUtil.deleteTempFile(mContext);
		super.onDestroy();
	}
}
