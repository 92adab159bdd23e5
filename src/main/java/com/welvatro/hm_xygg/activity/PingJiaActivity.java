/*
 * Lets the logged-in user rate a transaction with one to five stars and a comment of up to 140
 * characters, then sends both to the server. onCreate sets the layout and reads the login user
 * before handing over to the base activity, whose hooks fill in the intent extras, views and
 * listeners. Star clicks store the score and repaint the stars. The submit button checks the text
 * and score, then calls pubComment. The network callbacks show and hide a progress dialog, then
 * either toast the server message and close the page after a second, or show an error dialog.
 */
package com.welvatro.hm_xygg.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_xygg.R;
import com.welvatro.hm_xygg.XYGGActivity;
import com.welvatro.hm_xygg.XYGGApplication;
import com.welvatro.hm_xygg.XYGGHttpInformation;
import com.welvatro.hm_xygg.model.User;

import java.util.ArrayList;

import xtom.frame.util.XtomToastUtil;

/**
 * 
 * 评论页面
 * 
 */
public class PingJiaActivity extends XYGGActivity {
	private TextView titleText;
	private ImageButton button_title_left;
	private Button button_title_right;
	private ImageView star_0, star_1, star_2, star_3, star_4;
	private EditText editText;
	private TextView textView;
	private ArrayList<ImageView> images = new ArrayList<ImageView>();
	/**
	 * "0" means no star has been chosen yet; the submit handler refuses to send while it stays
	 * "0".
	 */
	private String score = "0";
	private String id, bill_id, content;// bill_id 交易号 content 评论内容
	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout and login user are set before super.onCreate runs.
		setContentView(R.layout.activity_pingjia);
		user = XYGGApplication.getInstance().getLoginUser();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected boolean onKeyBack() {
		finish();
		return true;
	}

	@Override
	protected void getExras() {
		id = mIntent.getStringExtra("id");
		bill_id = mIntent.getStringExtra("bill_id");
	}

	@Override
	protected void findView() {
		titleText = (TextView) findViewById(R.id.text_title);
		button_title_left = (ImageButton) findViewById(R.id.button_title_left);
		button_title_right = (Button) findViewById(R.id.button_title_right);
		star_0 = (ImageView) findViewById(R.id.imageview_0);
		star_1 = (ImageView) findViewById(R.id.imageview_1);
		star_2 = (ImageView) findViewById(R.id.imageview_2);
		star_3 = (ImageView) findViewById(R.id.imageview_3);
		star_4 = (ImageView) findViewById(R.id.imageview_4);
		editText = (EditText) findViewById(R.id.edittext);
		textView = (TextView) findViewById(R.id.textview);
		titleText.setText("评价");
	}

	@Override
	protected void setListener() {
		button_title_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		button_title_right.setText("提交");
		button_title_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				content = editText.getText().toString();
				// The text is checked before the score, so if both are missing only the text
				// prompt shows.
				if (isNull(content)) {
					XtomToastUtil.showShortToast(mContext, "请输入您的评价");
					return;
				}

				if ("0".equals(score)) {
					XtomToastUtil.showShortToast(mContext, "请选择您的评分");
					return;
				}
				pubComment();
			}
		});

		// The list order matches the on-screen star order, so setBackGround can treat a list index
		// as a star position.
		images.add(0, star_0);
		images.add(1, star_1);
		images.add(2, star_2);
		images.add(3, star_3);
		images.add(4, star_4);
		setListener(star_0);
		setListener(star_1);
		setListener(star_2);
		setListener(star_3);
		setListener(star_4);

		// The 140 limit matches the denominator of the counter shown in afterTextChanged.
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				140) });
		editText.addTextChangedListener(new TextChangeListener());
	}

	private void setListener(ImageView imageview) {
		imageview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each star stores its index plus one as the score, so imageview_2 gives "3".
				switch (v.getId()) {
				case R.id.imageview_0:
					score = "1";
					setBackGround(0);
					break;
				case R.id.imageview_1:
					score = "2";
					setBackGround(1);
					break;
				case R.id.imageview_2:
					score = "3";
					setBackGround(2);
					break;
				case R.id.imageview_3:
					score = "4";
					setBackGround(3);
					break;
				case R.id.imageview_4:
					score = "5";
					setBackGround(4);
					break;

				default:
					break;
				}
			}
		});
	}

	/**
	 * Repaints the stars so those at position and before look selected and the rest look normal.
	 * For position 2, indices 0 and 1 are first set to normal, then all three of 0 to 2 are set to
	 * selected when i reaches 2, and indices 3 and 4 are set to normal.
	 */
	private void setBackGround(int position) {
		for (int i = 0; i < images.size(); i++) {
			if (i == position) {
				for (int j = 0; j <= i; j++) {
					images.get(j).setImageResource(R.drawable.image_star_big_s);
				}
			} else {
				images.get(i).setImageResource(R.drawable.image_star_big_n);
			}
		}
	}

	private void pubComment() {
		// Sends the user's token, the extras from the intent, the comment text and the score, all
		// as strings.
		getNetWorker().pubComment(user.getToken(), "1", id, bill_id, content,
				score);
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		XYGGHttpInformation information = (XYGGHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case PUB_COMMENT:
			// The progress dialog opened here for the comment request is closed in
			// callAfterDataBack.
			showProgressDialog("正在保存评论");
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
		case PUB_COMMENT:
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
		case PUB_COMMENT:
			XtomToastUtil.showShortToast(mContext, baseResult.getMsg());
			// Closing is delayed by 1000 ms so the server's toast is visible before the page
			// finishes.
			button_title_right.postDelayed(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			}, 1000);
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
		case PUB_COMMENT:
			// The server answered but rejected the comment, so its own message is shown.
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
		case PUB_COMMENT:
			// No usable response came back, so a fixed failure text is shown instead of a server
			// message.
			showTextDialog("评论失败");
			break;

		default:
			break;
		}

	}

	/**
	 * 
	 * 留言监听事件
	 * 
	 */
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
			// Updates the counter after each edit, for example 25 characters shows "25/140".
			textView.setText(s.toString().length() + "/" + 140);

		}
	}
}
