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
import com.welvatro.hm_xygg.model.JudgeAdd;
import com.welvatro.hm_xygg.model.JudgeFlag;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import xtom.frame.util.XtomFileUtil;
import xtom.frame.util.XtomImageUtil;
import xtom.frame.util.XtomToastUtil;

/**
 * 页面:评价订过的菜（extras food_id = 菜品 id、trade_id = 订单 id，先 JUDGE_FLAG_GET 查是否评价过）或投稿
 * （food_id、trade_id 都是 "0"）。JUDGE_ADD 之后每张图片以 keytype "9"、新评价的 id 和序号逐张上传。
 */
public class DoJudgeActivity extends XYGGActivity {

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
	private String food_id;
	private String trade_id;
	private String judge_id;
	private Integer orderby = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_do_judge);
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			imagePathCamera = savedInstanceState.getString("imagePathCamera");
		}
		imageWay = new HemaImageWay(mContext, 1, 2);
		imageAdapter = new SendImageAdapter(mContext, rootView, images, "6");
		gridView.setAdapter(imageAdapter);
		// 投稿不用查
		if (!"0".equals(food_id)) {
			getNetWorker().judgeFlagGet(getApplicationContext().getUser_2().getToken(), food_id);
		}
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
			XtomToastUtil.showShortToast(mContext, "0".equals(food_id) ? "投稿成功" : "评价成功");
			finish();
			return;
		}
		String token = getApplicationContext().getUser_2().getToken();
		getNetWorker().fileUpload(token, "9", judge_id, "0", orderby.toString(), images.get(0));
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		XYGGHttpInformation information = (XYGGHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case FILE_UPLOAD:
			showProgressDialog("正在上传图片");
			break;
		case JUDGE_FLAG_GET:
			showProgressDialog("请稍后");
			break;
		case JUDGE_ADD:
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
		case JUDGE_FLAG_GET:
		case JUDGE_ADD:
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
		case JUDGE_FLAG_GET:
			JudgeFlag flag = ((HemaArrayResult<JudgeFlag>) baseResult).getObjects().get(0);
			// judge_flag "1" = 已评价
			if ("1".equals(flag.getJudge_flag())) {
				titleRight.setEnabled(false);
				showTextDialog("您已经评价过了");
			}
			break;
		case JUDGE_ADD:
			judge_id = ((HemaArrayResult<JudgeAdd>) baseResult).getObjects().get(0).getJudge_id();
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
		case JUDGE_FLAG_GET:
		case JUDGE_ADD:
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
		case JUDGE_FLAG_GET:
			showTextDialog("获取评价状态失败");
			break;
		case JUDGE_ADD:
			showTextDialog("发布失败");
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
		food_id = mIntent.getStringExtra("food_id");
		trade_id = mIntent.getStringExtra("trade_id");
		if (food_id == null) {
			food_id = "0";
		}
		if (trade_id == null) {
			trade_id = "0";
		}
	}

	@Override
	protected void setListener() {
		titleText.setText("0".equals(food_id) ? "投稿" : "评价");
		titleRight.setText("发布");
		titleLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = editText.getText().toString();
				if (isNull(content)) {
					showTextDialog("请输入内容");
					return;
				}
				// 已发布、只是图片没传完时，只续传图片
				if (judge_id != null) {
					uploadNext();
					return;
				}
				String token = getApplicationContext().getUser_2().getToken();
				getNetWorker().judgeAdd(token, food_id, trade_id, content);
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
