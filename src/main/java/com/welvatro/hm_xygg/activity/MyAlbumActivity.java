/*
 * Shows a user's album as a grid, loading every page from the server, and lets the album's owner
 * add photos by camera or gallery and delete them. The "id" extra picks the album; when it equals
 * the logged-in user's id, the upload button and the per-image action menu are enabled. An added
 * photo goes from onActivityResult through camera or album into CompressPicTask, which compresses
 * it off the main thread and then calls fileUpload. Server replies arrive through the callBack
 * methods, which chain page requests until the total count is reached and then refresh the
 * adapter.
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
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
import com.welvatro.hm_xygg.adapter.MyAlbumAdapter;
import com.welvatro.hm_xygg.model.Image;
import com.welvatro.hm_xygg.model.User;
import com.welvatro.hm_xygg.view.PopupMenu;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import xtom.frame.util.XtomFileUtil;
import xtom.frame.util.XtomImageUtil;

public class MyAlbumActivity extends XYGGActivity {
	private HemaImageWay imageWay;// 拍照
	private String imagePathCamera;// 拍照图片路径
	/**
	 * Most recent compressed file, the one fileUpload sends.
	 */
	private String tempPath;
	/**
	 * Every compressed file made while this activity lives, so onDestroy can remove them all.
	 */
	private ArrayList<String> tempPaths = new ArrayList<String>();
	/**
	 * Owner of the album being shown, compared with the logged-in user's id to decide ownership.
	 */
	private String id;
	private User user;
	private View rootView;
	private ImageButton button_title_left;
	private TextView text_title;
	private Button button_title_right;
	private GridView gv_image;
	private ArrayList<Image> images = new ArrayList<Image>();
	/**
	 * Page index of the last list request; reset to 0 after an upload.
	 */
	private Integer current_page = 0;
	private MyAlbumAdapter adapter;
	/**
	 * Order value sent with the next upload; set to the image count after each complete list load.
	 */
	private Integer orderby = 0;

	private TextView textview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_my_album);
		user = XYGGApplication.getInstance().getLoginUser();
		super.onCreate(savedInstanceState);
		// On recreation the camera output path saved in onSaveInstanceState is restored, so
		// camera() can still find the photo taken while the activity was gone; 1 and 2 are the
		// same values onActivityResult switches on.
		if (savedInstanceState == null) {
			imageWay = new HemaImageWay(mContext, 1, 2);
		} else {
			imagePathCamera = savedInstanceState.getString("imagePathCamera");
			imageWay = new HemaImageWay(mContext, 1, 2);
		}

		// 获取相册图片列表
		imageList("0");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (imageWay != null) {
			// Keeps the camera output path across recreation while the camera app is in front.
			outState.putString("imagePathCamera", imageWay.getCameraImage());
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		// Removes the compressed temporary files when the activity is torn down.
		deleteCompressPics();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results are handled, so a cancelled pick or capture does nothing, and
		// super sees only RESULT_OK results.
		if (resultCode == Activity.RESULT_OK) {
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

	// 拍照
	private void camera() {
		// A path restored in onCreate takes priority over imageWay's. Clearing it afterwards makes
		// the next capture ask imageWay again.
		if (imagePathCamera == null) {
			imagePathCamera = imageWay.getCameraImage();
		}
		new CompressPicTask().execute(new String[] { imagePathCamera });
		imagePathCamera = null;
	}

	// 相册选取
	private void album(Intent data) {
		if (data != null) {
			Uri selectedImageUri = data.getData();
			// Resolves the picked content Uri to a file path by querying its DATA column
			// asynchronously.
			String[] proj = { MediaStore.Images.Media.DATA };
			@SuppressWarnings("deprecation")
			final CursorLoader loader = new CursorLoader(mContext);
			loader.setUri(selectedImageUri);
			loader.setProjection(proj);
			loader.registerListener(0, new Loader.OnLoadCompleteListener<Cursor>() {
				@Override
				public void onLoadComplete(Loader<Cursor> arg0, Cursor cursor) {
					// A null cursor, a missing DATA column or an empty result ends the load
					// without compressing anything.
					int column_index = cursor == null ? -1 : cursor.getColumnIndex(MediaStore.Images.Media.DATA);
					if (column_index < 0 || !cursor.moveToFirst()) {
						loader.stopLoading();
						if (cursor != null)
							cursor.close();
						return;
					}
					String imagepath = cursor.getString(column_index);
					new CompressPicTask().execute(new String[] { imagepath });
					// The loader is stopped and the cursor closed once the single row has been
					// read.
					loader.stopLoading();
					cursor.close();
				}
			});
			loader.startLoading();
		}
	}

	/**
	 * 删除压缩图片
	 */
	private void deleteCompressPics() {
		// Every compressed file made in this session is tracked and deleted.
		for (String path : tempPaths) {
			new File(path).delete();
		}
		if (tempPath != null) {
			File file = new File(tempPath);
			file.delete();
		}
	}

	// 获取图片列表
	private void imageList(String page) {
		// "7" is the same type value sent with uploads and passed to ShowLargeImageActivity.
		getNetWorker().ImageList(user.getToken(), "7", id, page);
	}

	@Override
	protected void findView() {
		button_title_left = (ImageButton) findViewById(R.id.button_title_left);
		text_title = (TextView) findViewById(R.id.text_title);
		button_title_right = (Button) findViewById(R.id.button_title_right);
		gv_image = (GridView) findViewById(R.id.gv_image);
		rootView = findViewById(R.id.rootView);
		textview = (TextView) findViewById(R.id.textview);

		text_title.setText("相册");
		// Needs id from getExras. Viewing one's own album shows the upload button and sets isMine
		// so taps open the action menu.
		if (id.equals(user.getId())) {
			button_title_right.setVisibility(View.VISIBLE);
			button_title_right.setText("上传");
			isMine = "1";
		} else {
			button_title_right.setVisibility(View.GONE);
		}
	}

	@Override
	protected void getExras() {
		id = mIntent.getStringExtra("id");
	}

	@Override
	protected void setListener() {
		button_title_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		button_title_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				imageWay.show();
			}
		});

		gv_image.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Stores the tapped position and image in fields so the menu's later view and
				// delete actions act on this item. The guard ignores taps while the list is empty.
				if (images.size() > 0) {
					MyAlbumActivity.this.position = position;
					selectedImage = images.get(position);
					if ("1".equals(isMine)) {// 自己
						showMenu();
					} else {// 别人
						Intent it = new Intent(mContext, ShowLargeImageActivity.class);
						it.putExtra("images", images);
						it.putExtra("position", position);
						it.putExtra("keytype", "7");
						startActivity(it);
					}
				}
			}
		});
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		XYGGHttpInformation information = (XYGGHttpInformation) netTask.getHttpInformation();
		// Each of the three request types shows its own progress text, which callAfterDataBack
		// closes.
		switch (information) {
		case FILE_UPLOAD:
			showProgressDialog("正在上传图片");
			break;
		case IMG_LIST:
			showProgressDialog("正在获取图片列表");
			break;
		case IMG_SAVEOPERATE:
			showProgressDialog("正在删除图片");
			break;
		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		XYGGHttpInformation information = (XYGGHttpInformation) netTask.getHttpInformation();
		switch (information) {
		// FILE_UPLOAD has no break and runs on into IMG_SAVEOPERATE, so all three types end by
		// closing the progress dialog.
		case FILE_UPLOAD:
			cancelProgressDialog();
		case IMG_SAVEOPERATE:
			cancelProgressDialog();
			break;
		case IMG_LIST:
			cancelProgressDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * Returns 0 when compression succeeds and 1 on IOException. compressPath is set on the
	 * background thread and read only in onPostExecute, which AsyncTask runs after doInBackground
	 * completes.
	 */
	private class CompressPicTask extends AsyncTask<String, Void, Integer> {// 压缩图片

		String compressPath;

		@Override
		protected Integer doInBackground(String... params) {
			Integer code;
			try {
				String path = params[0];
				String savedir = XtomFileUtil.getTempFileDir(mContext);
				compressPath = XtomImageUtil.compressPictureWithSaveDir(path, 3000,
						640, 100, savedir, mContext);
				code = 0;
			} catch (IOException e) {
				code = 1;
			}
			return code;
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog("正在压缩图片");
		}

		@Override
		protected void onPostExecute(Integer result) {
			cancelProgressDialog();
			switch (result) {
			case 0:
				// The new file becomes tempPath for fileUpload and is also added to tempPaths so
				// onDestroy removes it.
				tempPath = compressPath;
				tempPaths.add(compressPath);
				fileUpload();
				break;
			case 1:
				showTextDialog("图片压缩失败");
				break;
			}
		}

	}

	// 上传图片
	private void fileUpload() {
		// orderby is sent before it is incremented, so successive uploads get rising values; after
		// a full load of 5 images this sends "5" and leaves orderby at 6.
		getNetWorker().fileUpload(user.getToken(), "7", id, "0", orderby.toString(), tempPath);
		orderby++;
	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask, HemaBaseResult baseResult) {
		XYGGHttpInformation information = (XYGGHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case FILE_UPLOAD:
			// A successful upload reloads the whole list from page 0 so the new image appears.
			current_page = 0;
			imageList(current_page.toString());
			showTextDialog(baseResult.getMsg());
			break;
		case IMG_LIST:
			// The page is read back from the request's own params, since replies for every page
			// arrive through this one callback.
			String page = (String) netTask.getParams().get("page");
			HemaPageArrayResult<Image> iResult = (HemaPageArrayResult<Image>) baseResult;
			// Only the first page clears the list and chooses between the empty-state text and the
			// grid.
			if ("0".equals(page)) {// 第1页
				images.clear();
				if (iResult.getObjects().size() < 1) {// 没有图片
					textview.setVisibility(View.VISIBLE);
					gv_image.setVisibility(View.GONE);
				} else {
					textview.setVisibility(View.GONE);
					gv_image.setVisibility(View.VISIBLE);
				}
			}
			if (iResult.getObjects().size() > 0) {
				images.addAll(iResult.getObjects());
			}
			// Pages are requested one after another until the loaded count reaches totalCount:
			// with totalCount 25 and 10 per page, pages 1 and 2 follow page 0, then the list stops
			// at 25 and orderby becomes 25.
			if (images.size() < iResult.getTotalCount()) {// 没加载完
				current_page++;
				imageList(current_page.toString());
			} else {// 加载完了
				orderby = images.size();
				freshData();
			}
			break;
		case IMG_SAVEOPERATE:
			// Removes the image stored by the last tap; only the local list changes and no reload
			// is made.
			images.remove(selectedImage);
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	/**
	 * Creates and attaches the adapter on the first complete load; later loads reuse it and only
	 * refresh. The empty text depends on whether the album is the logged-in user's.
	 */
	private void freshData() {
		if (adapter == null) {
			adapter = new MyAlbumAdapter(mContext, rootView, images);
			if (id.equals(user.getId())) {
				adapter.setEmptyString("您还未上传照片");
			} else {
				adapter.setEmptyString("他/她 还未上传照片");
			}
			gv_image.setAdapter(adapter);
		} else {
			if (id.equals(user.getId())) {
				adapter.setEmptyString("您还未上传照片");
			} else {
				adapter.setEmptyString("他/她 还未上传照片");
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask, HemaBaseResult baseResult) {
		XYGGHttpInformation information = (XYGGHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case FILE_UPLOAD:
			showTextDialog(baseResult.getMsg());
			break;
		case IMG_LIST:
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
		XYGGHttpInformation information = (XYGGHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case FILE_UPLOAD:
			showTextDialog("图片上传失败");
			break;
		case IMG_LIST:
			showTextDialog("获取图片列表失败");
			break;
		case IMG_SAVEOPERATE:
			showTextDialog("图片删除失败");
			break;
		default:
			break;
		}
	}

	private PopupMenu menu;
	/**
	 * Set on each grid tap and read by the menu's view-large action.
	 */
	public int position = 0;
	private Image selectedImage;
	/**
	 * "1" once findView finds the album is the user's own, otherwise "0"; decides whether a tap
	 * opens the menu or the large-image view.
	 */
	private String isMine = "0";

	private void showMenu() {
		// The menu is built once and reused. Its handlers read position and selectedImage at click
		// time, so they follow the latest tap.
		if (menu == null) {
			menu = new PopupMenu(mContext);
			for (int i = 0; i < 3; i++) {
				android.widget.Button b = (android.widget.Button) getLayoutInflater().inflate(
						R.layout.popupmenu_button, null);
				switch (i) {
				case 0:
					b.setText("删除");
					b.setTextColor(getResources().getColor(R.color.button_right));
					b.setBackgroundResource(R.drawable.bg_button_popmenu_top);
					b.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Only sends the request; the item leaves the grid when
							// IMG_SAVEOPERATE succeeds.
							delete();
							menu.dimiss();
						}
					});
					break;
				case 1:
					b.setText("查看大图");
					b.setTextColor(getResources().getColor(R.color.button_right));
					b.setBackgroundResource(R.drawable.bg_button_popmenu_middle);
					b.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							menu.dimiss();
							Intent it = new Intent(mContext, ShowLargeImageActivity.class);
							it.putExtra("images", images);
							it.putExtra("position", position);
							it.putExtra("keytype", "7");
							startActivity(it);
						}
					});
					break;
				case 2:
					b.setText(R.string.cancel);
					b.setTextColor(getResources().getColor(R.color.c_bebebe));
					b.setBackgroundResource(R.drawable.bg_button_popmenu_bottom);
					b.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							menu.dimiss();
						}
					});
					break;
				}
				menu.addButton(b);
			}
		}
		menu.show();
	}

	private void delete() {
		// Sends selectedImage's id with operation "3"; on success callBackForServerSuccess removes
		// that image from the list.
		getNetWorker().imgSaveOperate(user.getToken(), selectedImage.getId(), "3");
	}

}
