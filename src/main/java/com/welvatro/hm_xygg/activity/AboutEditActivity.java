/*
 * Lets a user edit an About entry's text and attach pictures, then saves the text and uploads new
 * pictures to the server. Picked or captured pictures are compressed off the UI thread, queued in
 * tempImages and shown in the grid through images. On start, pictures already on the server load
 * into the same images list. On confirm the text is saved first, and only its success starts
 * uploading queued files one at a time, each success sending the next, until the queue is empty
 * and the activity finishes with RESULT_OK.
 */
package com.welvatro.hm_xygg.activity;

import android.app.Activity;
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
import com.welvatro.hm_xygg.XYGGApplication;
import com.welvatro.hm_xygg.XYGGHttpInformation;
import com.welvatro.hm_xygg.adapter.EditImageAdapter;
import com.welvatro.hm_xygg.model.About;
import com.welvatro.hm_xygg.model.Image;
import com.welvatro.hm_xygg.model.User;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import xtom.frame.util.XtomFileUtil;
import xtom.frame.util.XtomImageUtil;

public class AboutEditActivity extends XYGGActivity {

	/**
	 * Camera file path restored after recreation; camera() prefers it over imageWay's own path,
	 * then clears it.
	 */
	private String imagePathCamera;
	private HemaImageWay imageWay;
	private TextView titleText;
	private ImageButton button_title_left;
	private Button button_title_right;
	private View rootView;
	private EditText editText;
	private TextView textView;
	private GridView gridView;
	private EditImageAdapter imageAdapter;
	private About about;
	/**
	 * Everything the grid shows: server pictures from IMG_LIST plus newly compressed ones. The
	 * same list object is handed to imageAdapter.
	 */
	private ArrayList<Image> images = new ArrayList<Image>();
	/**
	 * Compressed local files not yet uploaded, in upload order; fileUpload always sends the head,
	 * and onDestroy deletes whatever remains.
	 */
	private ArrayList<String> tempImages = new ArrayList<String>();
	private User user;
	/**
	 * Sort position sent with each upload: set to the count of server images, then raised once per
	 * finished upload, so with 3 existing and 2 new pictures the uploads carry "3" then "4".
	 */
	private Integer orderby = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_about_add);
		// findView reads both user and about (token, id, content), so both must be set before it
		// runs.
		user = XYGGApplication.getInstance().getLoginUser();
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			imageWay = new HemaImageWay(mContext, 1, 2);
		} else {  
			// the activity was recreated; restore the pending camera image path
			imagePathCamera = savedInstanceState.getString("imagePathCamera");
			imageWay = new HemaImageWay(mContext, 1, 2);
		}
		// Built after super.onCreate because gridView, rootView and images must be ready; the
		// adapter keeps the same images list, so changes to it appear after notifyDataSetChanged.
		imageAdapter = new EditImageAdapter(mContext, rootView, images, "1");
		gridView.setAdapter(imageAdapter);	
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (imageWay != null) {
			// Keeps the camera target path in the saved state so camera() can still find the photo
			// if the activity is recreated before the result arrives.
			outState.putString("imagePathCamera", imageWay.getCameraImage());
		}
		super.onSaveInstanceState(outState);
	}

	public void showImageWay(){
		imageWay.show();
	}

	@Override
	protected void onDestroy() {
		// Deletes only compressed files still listed in tempImages; the list shrinks as uploads
		// succeed.
		deleteCompressPics();
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled picks or captures do nothing. Request code 1 goes to album, 2 to camera.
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
		}
	}

	private void camera() {
		if (imagePathCamera == null) {
			imagePathCamera = imageWay.getCameraImage();
		}
		// Compression runs asynchronously; the path is cleared right away so a later capture reads
		// a fresh path from imageWay.
		new CompressPicTask().execute(imagePathCamera);
		imagePathCamera = null;
	}

	private void album(Intent data) {
		if (data != null) {
			Uri selectedImageUri = data.getData();
			String[] proj = { MediaStore.Images.Media.DATA };
			// Queries the picked content Uri for its file path column asynchronously; the listener
			// stops the loader and closes the cursor on both the failure and success paths.
			final CursorLoader loader = new CursorLoader(mContext);
			loader.setUri(selectedImageUri);
			loader.setProjection(proj);
			loader.registerListener(0, new Loader.OnLoadCompleteListener<Cursor>() {
				@Override
				public void onLoadComplete(Loader<Cursor> completedLoader,
										   Cursor cursor) {
					// read the file path of the picked image
					int column_index = cursor == null ? -1 : cursor
							.getColumnIndex(MediaStore.Images.Media.DATA);
					// A null cursor gives index -1, so the short-circuit never calls moveToFirst
					// on null; an empty result also adds nothing.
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
	
	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		XYGGHttpInformation information = (XYGGHttpInformation) netTask
				.getHttpInformation();
		// Only the save and upload requests show a progress dialog; list and delete requests run
		// without one.
		switch (information) {
			case FILE_UPLOAD:
				showProgressDialog("\u6b63\u5728\u4e0a\u4f20\u56fe\u7247");
				break;
			case ABOUT_SAVE:
				showProgressDialog("\u6b63\u5728\u4fdd\u5b58\u5173\u4e8e\u5185\u5bb9");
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
			case ABOUT_SAVE:
				cancelProgressDialog();
				break;
			default:
				break;
		}
	}

	private void fileUpload() {
		String token = user.getToken();
		// Always the head of the queue; every caller checks that tempImages is non-empty first.
		String imagePath = tempImages.get(0);
		getNetWorker().fileUpload(token, "8",about.getId(), "0", orderby.toString(), imagePath);
	}
	
	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
											HemaBaseResult baseResult) {
		XYGGHttpInformation information = (XYGGHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
			// Upload chain: drop the finished head, advance the order, then either send the next
			// file or finish once all are sent. A failure stops the chain with the unsent files
			// left in tempImages.
			case FILE_UPLOAD:
				orderby++;
				tempImages.remove(0);
				if(tempImages.size()>0){
					fileUpload();
				}else{
					setResult(Activity.RESULT_OK);
					finish();
				}
				break;
			case IMG_LIST:
				@SuppressWarnings("unchecked")
				HemaPageArrayResult<Image> iResult = (HemaPageArrayResult<Image>) baseResult;
				images.clear();
				images.addAll(iResult.getObjects());
				imageAdapter.notifyDataSetChanged();
				// Makes later uploads sort after the pictures already on the server.
				orderby = images.size();
				break;
			case ABOUT_SAVE:
				// Text saved; uploads begin only now, and with nothing queued the activity ends at
				// once.
				if(tempImages.size()>0){
					fileUpload();
				}else{
					setResult(Activity.RESULT_OK);
					finish();
				}
				break;
			case IMG_SAVEOPERATE:
				// getTag returns Object, so this removes the clicked Image by equality rather than
				// by index.
				images.remove(imageAdapter.getClickView().getTag());
				imageAdapter.notifyDataSetChanged();
				break;
			default:
				break;
		}
	}
	
	@Override
	protected void callBackForServerFailed(HemaNetTask netTask, HemaBaseResult baseResult) {
		XYGGHttpInformation information = (XYGGHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
			case FILE_UPLOAD:
				showTextDialog(baseResult.getMsg());
				break;
			case IMG_LIST:
				showTextDialog(baseResult.getMsg());
				break;
			case ABOUT_SAVE:
				showTextDialog(baseResult.getMsg());
				break;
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
		// Transport failures show a fixed message per request type instead of a server message.
		switch (information) {
			case FILE_UPLOAD:
				showTextDialog("\u56fe\u7247\u4e0a\u4f20\u5931\u8d25");
				break;
			case IMG_LIST:
				showTextDialog("\u83b7\u53d6\u56fe\u7247\u5217\u8868\u5931\u8d25");
				break;
			case ABOUT_SAVE:
				showTextDialog("\u5173\u4e8e\u5185\u5bb9\u4fdd\u5b58\u5931\u8d25");
				break;
			case IMG_SAVEOPERATE:
				showTextDialog("\u56fe\u7247\u5220\u9664\u5931\u8d25");
				break;
			default:
				break;
		}
	}

	@Override
	protected void findView() {
		titleText = (TextView) findViewById(R.id.text_title);
		button_title_left = (ImageButton) findViewById(R.id.button_title_left);
		button_title_right = (Button) findViewById(R.id.button_title_right);
		rootView = findViewById(R.id.father);
		editText = (EditText) findViewById(R.id.edittext);
		textView = (TextView) findViewById(R.id.textview);
		gridView = (GridView) findViewById(R.id.gridview);
		editText.setText(about.getContent());
		// Loads the entry's existing pictures; the IMG_LIST branch of callBackForServerSuccess
		// fills images with the result.
		getNetWorker().ImageList(user.getToken(), "8",about.getId(),"0");
	}

	@Override
	protected void getExras() {
		about = (About) mIntent.getSerializableExtra("about");
	}

	@Override
	protected void setListener() {
		titleText.setText("\u5173\u4e8e");
		button_title_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		button_title_right.setText("\u786e\u5b9a");
		button_title_right.setOnClickListener(new SendListener());
		editText.addTextChangedListener(new TextChangeListener());
	}

	private class SendListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			String content = editText.getText().toString();
			// Empty content stops the save and shows a prompt.
			if(isNull(content)){
				showTextDialog("\u8bf7\u8f93\u5165\u5185\u5bb9");
				return;
			}
			// Only the pictures still in the grid go up; its delete button drops a picked one from images alone.
			ArrayList<String> shown = new ArrayList<String>();
			for (Image image : images)
				shown.add(image.getLocalpath());
			// retainAll keeps the remaining order of tempImages, so uploads follow pick order.
			tempImages.retainAll(shown);
			// The ABOUT_SAVE branch of callBackForServerSuccess continues with the uploads.
			getNetWorker().aboutSave(user.getToken(), about.getId(), content);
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
			// Shows the character count against 140, for example "12/140" after 12 characters;
			// nothing here limits the length.
			textView.setText(s.toString().length() + "/" + 140);
		}

	}

	private class CompressPicTask extends AsyncTask<String, Void, Integer> {

		/**
		 * Written on the background thread and read in onPostExecute, which runs only after
		 * doInBackground returns.
		 */
		String compressPath;

		@Override
		protected Integer doInBackground(String... params) {
			int result = 0;
			try {
				String path = params[0];

				String savedir = XtomFileUtil
						.getTempFileDir(AboutEditActivity.this.mContext);
				// Writes a compressed copy into the temp dir and returns its path; an IOException
				// reports result 1 instead.
				compressPath = XtomImageUtil.compressPictureWithSaveDir(path,
						3000, 640, 100, savedir, AboutEditActivity.this.mContext);
				result = 0;
			} catch (IOException e) {
				result = 1;
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			AboutEditActivity.this.showProgressDialog("\u6b63\u5728\u538b\u7f29\u56fe\u7247");
		}

		@Override
		protected void onPostExecute(Integer result) {
			AboutEditActivity.this.cancelProgressDialog();
			switch (result) {
				case 0:
					// Queued for upload and shown in the grid under the same path, which lets
					// SendListener match the two lists.
					tempImages.add(compressPath);
					images.add(new Image(compressPath));
					imageAdapter.notifyDataSetChanged();
					break;
				case 1:
					AboutEditActivity.this.showTextDialog("\u56fe\u7247\u538b\u7f29\u5931\u8d25");
					break;
				default:
					break;
			}
		}
	}
	
	private void deleteCompressPics() {
		for (String string : tempImages) {
			File file = new File(string);
			// The return value is ignored, so a file that is already gone is skipped silently.
			file.delete();
		}
	}
	
	public void deleteImg(String img_id){
		// On success the IMG_SAVEOPERATE branch drops the clicked image from the grid.
		getNetWorker().imgSaveOperate(user.getToken(), img_id, "3");
	}
}
