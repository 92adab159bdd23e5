/*
 * Shows a pager of full-size images passed in through the intent, with a "current/total" title, a
 * button that copies the current image into the system gallery, and, when keytype is "7", a like
 * counter. The page listener keeps the position and currentImage fields in step with the visible
 * page; both copy() and the like click read them. A like goes out as an IMG_SAVEOPERATE request,
 * and the callback methods then show or hide progress, update the image's count and flag, and
 * redraw the counter.
 */
package com.welvatro.hm_xygg.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.view.photoview.HackyViewPager;
import com.welvatro.hm_xygg.R;
import com.welvatro.hm_xygg.XYGGActivity;
import com.welvatro.hm_xygg.XYGGApplication;
import com.welvatro.hm_xygg.XYGGHttpInformation;
import com.welvatro.hm_xygg.adapter.PhotoPagerAdapter;
import com.welvatro.hm_xygg.model.Image;
import com.welvatro.hm_xygg.model.User;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import xtom.frame.image.cache.XtomImageCache;
import xtom.frame.util.XtomToastUtil;

/**
 * 页面:查看大图画面
 */
public class ShowLargeImageActivity extends XYGGActivity {

	private HackyViewPager viewPager;
	private ArrayList<Image> images;
	private int position;

	private ImageButton button_title_left;
	private TextView text_title;
	private ImageButton button_title_right;

	private MediaScannerConnection msc;
	private User user;
	private String keytype;

	private TextView good;
	private Image currentImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set first because findView looks its views up by id. The logged-in user is
		// read here because imgSaveOperate later needs its token.
		setContentView(R.layout.show_large_image_activity);
		user = XYGGApplication.getInstance().getLoginUser();
		super.onCreate(savedInstanceState);
		// With a null or empty list, no adapter is attached and the title and like counter are
		// left untouched. The intent's position is used as given, and defaults to 0.
		if (null != images && images.size() > 0) {
			viewPager.setAdapter(new PhotoPagerAdapter(ShowLargeImageActivity.this, images));
			viewPager.setCurrentItem(position);
			currentImage = images.get(position);
			text_title.setText((position + 1) + "/" + images.size());
			// The like counter is shown only when keytype is "7". In every other case it stays
			// hidden and is never redrawn.
			if ("7".equals(keytype)) {
				good.setVisibility(View.VISIBLE);
				initPage(good, currentImage);
			} else {
				good.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void findView() {
		viewPager = (HackyViewPager) findViewById(R.id.hvp_image_show);
		button_title_left = (ImageButton) findViewById(R.id.button_title_left);
		text_title = (TextView) findViewById(R.id.text_title);
		button_title_right = (ImageButton) findViewById(R.id.button_title_right);
		good = (TextView) findViewById(R.id.good);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void getExras() {
		images = (ArrayList<Image>) mIntent.getSerializableExtra("images");
		position = mIntent.getIntExtra("position", 0);
		keytype = mIntent.getStringExtra("keytype");
	}

	@Override
	protected void setListener() {
		// 返回
		button_title_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 改标题
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// The outer position must follow the visible page, since copy() saves the image at
				// that index. For example, swiping to index 2 of 5 shows "3/5".
				ShowLargeImageActivity.this.position = position;
				currentImage = images.get(position);
				text_title.setText((position + 1) + "/" + images.size());
				if ("7".equals(keytype)) {
					initPage(good, currentImage);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		// 保存
		button_title_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// copy() runs synchronously on this thread, so the dialog is opened and then
				// closed within one click handler.
				showProgressDialog("正在保存图片");
				if (copy()) {
					XtomToastUtil.showLongToast(mContext, "图片已成功保存至相册");
				} else {
					XtomToastUtil.showLongToast(mContext, "保存失败");
				}
				cancelProgressDialog();
			}
		});

		good.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// A flag of "1" on the current image blocks a second request and shows a dialog
				// instead.
				if (currentImage.getGoodflag().equals("1")) {
					showTextDialog("这张图片您已经赞过了");
				} else {
					imgSaveOperate(currentImage.getId());
				}
			}
		});
	}

	private void imgSaveOperate(String id) {
		getNetWorker()
				.imgSaveOperate(user.getToken(), id, "1");
	}

	/**
	 * 将当前图片保存到系统相册。
	 * 
	 * @return 保存成功返回true
	 */
	private boolean copy() {
		File file;
		// A non-empty local path is preferred. Otherwise the file is looked up in the image cache
		// under the big-image URL, so an image that was never cached leads to a missing file and a
		// false result.
		String localPath = images.get(position).getLocalpath();
		if (null != localPath && localPath.length() > 0) {
			file = new File(localPath);
		}else {
			XtomImageCache xtomImageCahe = XtomImageCache.getInstance(mContext);
			String pathString = xtomImageCahe.getPathAtLoacal(images.get(position).getImgurlbig());
			file = new File(pathString);
		}

		if (!file.exists()) {
			return false;
		}
		log_d("file.getAbsolutePath()" + file.getAbsolutePath());
		log_d("file.getPath()" + file.getPath());
		log_d("file.getParent()" + file.getParent());
		// Failure to resolve the canonical path only affects this log line and does not stop the
		// save.
		try {
			log_d("file.getCanonicalPath()" + file.getCanonicalPath());
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		try {
			// Inserting into MediaStore gives the gallery its own copy of the image. A null return
			// or a FileNotFoundException counts as failure.
			String inserted = MediaStore.Images.Media.insertImage(getContentResolver(),
					file.getPath(), "", "");
			if (null == inserted) {
				return false;
			}
			updateGallery();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	// 刷新相册
	private void updateGallery() {
		// The scan broadcast names the DCIM/Camera directory, not the file that was just inserted.
		Intent localIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		String path = Environment.getExternalStorageDirectory()
				+ "/DCIM/Camera";
		Uri localUri = Uri.fromFile(new File(path));
		localIntent.setData(localUri);
		sendBroadcast(localIntent);

	}

	@Override
	protected boolean onKeyBack() {
		// The activity is finished here, and false is passed back to the caller.
		finish();
		return false;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		// Only IMG_SAVEOPERATE shows progress. callAfterDataBack closes that dialog for the same
		// request whether it succeeded or failed.
		XYGGHttpInformation information = (XYGGHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case IMG_SAVEOPERATE:
			showProgressDialog("正在保存");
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
		case IMG_SAVEOPERATE:
			cancelProgressDialog();
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		XYGGHttpInformation information = (XYGGHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case IMG_SAVEOPERATE:
			// The count is held as a string and updated locally without reloading, for example
			// "12" becomes "13". Setting the flag to "1" makes a later tap on the counter show the
			// already-liked dialog.
			int newcount = Integer.valueOf(currentImage.getGoodcount()) + 1;
			currentImage.setGoodcount(String.valueOf(newcount));
			currentImage.setGoodflag("1");
			initPage(good, currentImage);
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
		case IMG_SAVEOPERATE:
			// The server and network failure callbacks give the same message and leave the image's
			// count and flag unchanged.
			showTextDialog("点赞失败");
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
		case IMG_SAVEOPERATE:
			showTextDialog("点赞失败");
			break;
		default:
			break;
		}
	}
	
	/** 初始化点赞 */
	private void initPage(TextView praise, Image image) {
		Drawable drawableRight;
		// Only a flag of exactly "0" gets the unliked icon. Any other value gets the liked one.
		if (image.getGoodflag().equals("0")) {
			drawableRight = mContext.getResources().getDrawable(
					R.drawable.praise_image);
			// setCompoundDrawables draws using the bounds the drawable already has, so they are
			// set to its minimum size here. The icon goes in the first (left) slot, and the text
			// shows the raw count string.
			drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
		} else {
			drawableRight = mContext.getResources().getDrawable(
					R.drawable.praise_image_s);
			drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
		}
		praise.setCompoundDrawables(drawableRight, null, null, null);
		praise.setText(image.getGoodcount());
	}

}
