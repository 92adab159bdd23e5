/*
 * Runs the screen for writing a new post: the user picks a category tab, types text and attaches
 * pictures, then taps the right title button to send. Categories come from the "college" intent
 * extra when getExras can read it, otherwise from a network request, and only entries whose
 * postflag is "1" are kept before initNav builds the tab strip. Pictures from the album or camera
 * are compressed by CompressPicTask into the shared images list, which also backs the grid
 * adapter. Sending calls blogAdd first. Its success handler stores blog_id and uploads the
 * pictures one at a time, each upload's success starting the next, and the screen finishes with
 * RESULT_OK once the list is empty.
 */
package com.welvatro.hm_xygg.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaImageWay;
import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.hm_xygg.R;
import com.welvatro.hm_xygg.XYGGActivity;
import com.welvatro.hm_xygg.XYGGApplication;
import com.welvatro.hm_xygg.XYGGHttpInformation;
import com.welvatro.hm_xygg.adapter.SendImageAdapter;
import com.welvatro.hm_xygg.model.College;
import com.welvatro.hm_xygg.model.User;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import xtom.frame.util.XtomFileUtil;
import xtom.frame.util.XtomImageUtil;
import xtom.frame.util.XtomWindowSize;

public class SendCommunityBlogActivity extends XYGGActivity implements OnClickListener{

	private TextView titleText;
	private ImageButton titleLeft;
	private Button titleRight;

	private HorizontalScrollView mHorizontalScrollView;
	private LinearLayout mLinearLayout;
	private ImageView mImageView;

	/**
	 * Written on tab selection but not read anywhere in this class.
	 */
	private int beginPosition;
	private int endPosition;
	/**
	 * Width in pixels of one tab and of the indicator image; a quarter of the screen width, so
	 * four tabs fit across.
	 */
	private int item_width;
	private int mScreenWidth;
	/**
	 * Index of the highlighted tab, used to reset its colour when another tab is chosen.
	 */
	private int currentFragmentIndex;
	private HemaImageWay imageWay;

	private ArrayList<College> colleges;
	private String imagePathCamera;
	private boolean hasData;
	/**
	 * Id of the selected category, sent with blogAdd; set by initFirst and by tab clicks.
	 */
	private String keyid;
	private TextView[] textViews;
	/**
	 * Paths of compressed picture files waiting to be uploaded; fileUpload removes each path once
	 * its upload is sent.
	 */
	private ArrayList<String> images = new ArrayList<String>();
	private SendImageAdapter imageAdapter;
	private EditText editText;
	private TextView textView;
	private GridView gridView;
	private View rootView;
	/**
	 * Post id returned by BLOG_ADD; every picture upload is attached to it, so uploads can only
	 * start after that reply.
	 */
	private String blog_id;
	/**
	 * Sequence number sent with each upload, counting up from 0 in upload order.
	 */
	private Integer orderby = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate; mImageView and hasData are read right after
		// that call, so the views and extras must already be set up by then.
		setContentView(R.layout.activity_sendcommunityblog);
		super.onCreate(savedInstanceState);
		mScreenWidth = XtomWindowSize.getWidth(mContext);
		// Rounds to the nearest pixel, e.g. width 1080 gives 1080 / 4.0 + 0.5 = 270.5, truncated
		// to 270.
		item_width = (int) (mScreenWidth / 4.0 + 0.5);
		mImageView.getLayoutParams().width = item_width;
		if (hasData) {
			initNav();
		} else {
			// 从网络获取
			User user = XYGGApplication.getInstance().getLoginUser();
			String school_id;
			// A missing or "0" school id is replaced by a fixed placeholder string before the
			// category request.
			if (isNull(user.getSchool_id()) || "0".equals(user.getSchool_id())) {
				school_id = "无";
			} else {
				school_id = user.getSchool_id();
			}
			getNetWorker().otherTypeList("2", school_id);
		}
		// After a restart, the saved camera path is kept so the camera result can still find the
		// photo.
		if (savedInstanceState == null) {
			imageWay = new HemaImageWay(mContext, 1, 2);
		} else {
			imagePathCamera = savedInstanceState.getString("imagePathCamera");
			imageWay = new HemaImageWay(mContext, 1, 2);
		}
		imageAdapter = new SendImageAdapter(mContext, rootView,
				images, "2");
		gridView.setAdapter(imageAdapter);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (imageWay != null) {
			// Saves the pending camera file path so it survives the activity being recreated while
			// the camera app is open.
			outState.putString("imagePathCamera", imageWay.getCameraImage());
		}
		super.onSaveInstanceState(outState);
	}

	public void showImageWay(){
		imageWay.show();
	}

	@Override
	protected void onDestroy() {
		// Removes compressed temp files still in images when the screen closes.
		deleteCompressPics();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request code 1 is an album pick and 2 is a camera shot; cancelled results are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				album(data);
				break;
			case 2:
				camera();
				break;
			default:
				break;
			}

			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void camera() {
		// A path restored from saved state wins over the one imageWay reports; clearing it
		// afterwards makes the next shot read a fresh path.
		if (imagePathCamera == null) {
			imagePathCamera = imageWay.getCameraImage();
		}
		new CompressPicTask().execute(imagePathCamera);
		imagePathCamera = null;
	}

	/**
	 * Resolves the picked content Uri to a file path through a CursorLoader query on the DATA
	 * column, then compresses that file.
	 */
	private void album(Intent data) {
		if (data == null) {
			return;
		} else {
			Uri selectedImageUri = data.getData();
			String[] proj = { MediaStore.Images.Media.DATA };
			CursorLoader loader = new CursorLoader(mContext);
			loader.setUri(selectedImageUri);
			loader.setProjection(proj);
			loader.registerListener(0,
					new Loader.OnLoadCompleteListener<Cursor>() {
						@Override
						public void onLoadComplete(Loader<Cursor> completedLoader,
								Cursor cursor) {
							// A null cursor or a missing column gives -1, so the load is stopped
							// and the cursor closed without adding a picture.
							int column_index = cursor == null ? -1 : cursor
									.getColumnIndex(MediaStore.Images.Media.DATA);
							if (column_index < 0 || !cursor.moveToFirst()) {
								loader.stopLoading();
								if (cursor != null)
									cursor.close();
								return;
							}
							String imagepath = cursor.getString(column_index);
							new CompressPicTask().execute(imagepath);
							loader.stopLoading();
							cursor.close();
						}
					});
			loader.startLoading();
		}
	}

	private void initNav() {
		// One tab per category; each tab's tag holds its index, which onClick uses to find the
		// view and the category.
		textViews = new TextView[colleges.size()];
		for (int i = 0; i < colleges.size(); i++) {
			RelativeLayout layout = new RelativeLayout(mContext);
			textViews[i] = new TextView(mContext);
			textViews[i].setTextColor(getResources().getColor(R.color.t_n));
			textViews[i].setText(colleges.get(i).getName());
			RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			rp.addRule(RelativeLayout.CENTER_IN_PARENT);
			layout.addView(textViews[i], rp);
			// Each tab is item_width wide, the same width as the indicator and the offsets in
			// onClick.
			mLinearLayout.addView(layout, item_width, 50);
			layout.setOnClickListener(SendCommunityBlogActivity.this);
			layout.setTag(i);
		}
		// With no categories there is nothing to highlight and keyid stays unset.
		if (colleges.size() == 0) {
			return;
		}
		textViews[0].setTextColor(getResources().getColor(R.color.bg_login_title));
		initFirst();
	}


	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		XYGGHttpInformation information = (XYGGHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case FILE_UPLOAD:
			showProgressDialog("正在上传图片");
			break;
		case OTHERTYPE_LIST:
			showProgressDialog("正在获取数据");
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
			cancelProgressDialog();
			break;
		case OTHERTYPE_LIST:
			cancelProgressDialog();
			break;
		case BLOG_ADD:
			cancelProgressDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * Sends the first pending image with the current orderby, then drops it from the list. With
	 * three images the server gets orderby 0, 1 and 2 over three round trips.
	 */
	private void fileUpload() {
		String token = getApplicationContext().getLoginUser().getToken();
		String imagePath = images.get(0);
		getNetWorker().fileUpload(token, "2", blog_id, "0", orderby.toString(), imagePath);
		orderby++;
		images.remove(imagePath);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		XYGGHttpInformation information = (XYGGHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case FILE_UPLOAD:
			// Keeps the upload chain going until every picture is sent, then returns RESULT_OK and
			// closes.
			if (images.size() > 0) {
				fileUpload();
			} else {
				setResult(RESULT_OK);
				finish();
			}
			break;
		case OTHERTYPE_LIST:
			HemaPageArrayResult<College> cResult = (HemaPageArrayResult<College>) baseResult;
			// Replaces any categories from the intent with the server list, filtered on postflag
			// "1" as in getExras.
			colleges.clear();
			ArrayList<College> temps = cResult.getObjects();
			for(int i = 0 ; i < temps.size();i++){
				if(temps.get(i).getPostflag().equals("1")){
					colleges.add(temps.get(i));
				}
			}
			initNav();
			break;
		case BLOG_ADD:
			HemaArrayResult<String> sResult = (HemaArrayResult<String>) baseResult;
			// The first returned object is taken as the new post id.
			blog_id = sResult.getObjects().get(0);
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
			showTextDialog(baseResult.getMsg());
			break;
		case OTHERTYPE_LIST:
			showTextDialog(baseResult.getMsg());
			break;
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
		case OTHERTYPE_LIST:
			showTextDialog("获取类别失败");
			break;
		case BLOG_ADD:
			showTextDialog("帖子内容保存失败");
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
		mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.hsv_view);
		mLinearLayout = (LinearLayout) findViewById(R.id.hsv_content);
		mImageView = (ImageView) findViewById(R.id.img1);
		rootView = findViewById(R.id.father);
		editText = (EditText) findViewById(R.id.edittext);
		textView = (TextView) findViewById(R.id.textview);
		gridView = (GridView) findViewById(R.id.gridview);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void getExras() {
		// A missing extra leaves temps null, and any thrown exception, including a failed cast,
		// sets hasData false, so onCreate loads the categories from the network.
		colleges = new ArrayList<College>();
		try {
			ArrayList<College> temps = (ArrayList<College>) mIntent
					.getSerializableExtra("college");
			colleges.clear();
			for(int i = 0 ; i < temps.size();i++){
				if(temps.get(i).getPostflag().equals("1")){
					colleges.add(temps.get(i));
				}
			}
			hasData = true;
		} catch (Exception e) {
			hasData = false;
			e.printStackTrace();
		}
	}

	@Override
	protected void setListener() {
		titleText.setText("发布");
		titleRight.setText("完成");
		titleLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		titleRight.setOnClickListener(new SendListener());
		editText.addTextChangedListener(new TextChangeListener());
	}

	@Override
	public void onClick(View v) {
		// The tag set in initNav gives the clicked tab's index.
		int viewid = (Integer) v.getTag();
		// The zero-duration animation moves the indicator at once to the tab's left edge, e.g.
		// index 2 with width 270 gives x = 540; setFillAfter keeps it there.
		TranslateAnimation mTranslateAnimation = new TranslateAnimation(
				endPosition, item_width * viewid, 0.0f, 0.0f);
		beginPosition = item_width * viewid;
		textViews[currentFragmentIndex].setTextColor(getResources().getColor(R.color.t_n));
		textViews[viewid].setTextColor(getResources().getColor(R.color.bg_login_title));
		currentFragmentIndex = viewid;
		if (mTranslateAnimation != null) {
			mTranslateAnimation.setFillAfter(true);
			mTranslateAnimation.setDuration(0);
			mImageView.startAnimation(mTranslateAnimation);
			// Scrolls so the tab before the selected one sits at the left edge; index 3 with width
			// 270 targets 540.
			mHorizontalScrollView.smoothScrollTo(
					(currentFragmentIndex - 1) * item_width, 0);
		}
		keyid = colleges.get(viewid).getId();
	}

	/**
	 * Selects the first category and moves the indicator to x = 0 without animation.
	 */
	private void initFirst() {
		keyid = colleges.get(0).getId();
		TranslateAnimation mTranslateAnimation = new TranslateAnimation(
				endPosition, 0.0f, 0.0f, 0.0f);
		beginPosition = item_width;
		currentFragmentIndex = 0;
		if (mTranslateAnimation != null) {
			mTranslateAnimation.setFillAfter(true);
			mTranslateAnimation.setDuration(0);
			mImageView.startAnimation(mTranslateAnimation);
			mHorizontalScrollView.smoothScrollTo(
					(currentFragmentIndex - 1) * item_width, 0);
		}
	}

	private void deleteCompressPics() {
		String imagePath;
		File file;
		for (int i = 0; i < images.size(); i++) {
			imagePath = images.get(i);
			file = new File(imagePath);
			file.delete();
		}
	}

	private class TextChangeListener implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Only shows a live count, e.g. 12 characters gives "12/140".
			textView.setText(s.toString().length() + "/" + 140);
		}
	}

	private class SendListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			String content = editText.getText().toString();
			// Blank text stops the send with a prompt; no request is made.
			if (isNull(content)) {
				showTextDialog("请输入内容");
				return;
			}
			User user = getApplicationContext().getLoginUser();
			getNetWorker().blogAdd(user.getToken(), "5", keyid, content);
		}
	}

	/**
	 * Compresses one picture off the UI thread and adds the result path to images. It returns 0 on
	 * success and 1 on IOException.
	 */
	private class CompressPicTask extends AsyncTask<String, Void, Integer> {
		/**
		 * 压缩后图片的保存路径
		 */
		String compressPath;

		@Override
		protected Integer doInBackground(String... params) {
			try {
				String path = params[0];

				String savedir = XtomFileUtil.getTempFileDir(mContext);

				compressPath = XtomImageUtil.compressPictureWithSaveDir(path,
						3000 / 1, 640 / 1, 100, savedir, mContext);

				return 0;
			} catch (IOException e) {
				return 1;

			}

		}

		@Override
		protected void onPreExecute() {
			showProgressDialog("正在压缩图片");
		}

		@Override
		protected void onPostExecute(Integer result) {
			cancelProgressDialog();
			switch (result) {
			case 0:// 获取图片成功
				// The grid is refreshed so the new picture appears at once.
				images.add(compressPath);
				imageAdapter.notifyDataSetChanged();
				break;
			case 1:// 压缩失败
				showTextDialog("图片压缩失败");
				break;
			default:
				break;
			}
		}
	}

}
