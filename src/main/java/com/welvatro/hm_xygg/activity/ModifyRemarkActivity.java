/*
 * Screen for editing the remark on a client passed in through the intent. The client comes from
 * the "client" extra and the login user from the application context. Tapping the right title
 * button sends the trimmed text to the server as a memo save for that client, using the user's
 * token. On server success the text is copied into the client, a toast shows, and after one second
 * the updated client is returned with RESULT_OK. Server or network failure shows a dialog and
 * keeps the screen open.
 */
package com.welvatro.hm_xygg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_xygg.R;
import com.welvatro.hm_xygg.XYGGActivity;
import com.welvatro.hm_xygg.XYGGHttpInformation;
import com.welvatro.hm_xygg.model.Client;
import com.welvatro.hm_xygg.model.User;

import xtom.frame.util.XtomToastUtil;

public class ModifyRemarkActivity extends XYGGActivity {
	private TextView titleText;
	private Button button_title_right;
	private EditText remark;
	private User user;

	private Client client;
	private ImageButton button_title_left;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout and login user are set before super.onCreate runs, so they are ready for
		// whatever the base class does during creation.
		setContentView(R.layout.activity_modify_remark);
		user = getApplicationContext().getLoginUser();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		XYGGHttpInformation information = (XYGGHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		XYGGHttpInformation information = (XYGGHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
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
		case MEMO_SAVE:
			// The memo field holds the text captured at the last click, so the client only takes
			// the new remark once the server confirms it.
			client.setMemo(memo);
			XtomToastUtil.showShortToast(mContext, baseResult.getMsg());
			// The one-second delay keeps the toast visible before the activity finishes and hands
			// the updated client back to the caller.
			remark.postDelayed(new Runnable() {
				@Override
				public void run() {
					Intent it = new Intent();
					it.putExtra("client", client);
					setResult(RESULT_OK, it);
					finish();
				}
			}, 1000);
			break;
		default:
			break;
		}

	}

	/**
	 * Shared between SendListener, which fills it, and the MEMO_SAVE success callback, which reads
	 * it.
	 */
	private String memo;

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		XYGGHttpInformation information = (XYGGHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case MEMO_SAVE:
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
		case MEMO_SAVE:
			showTextDialog("保存备注失败");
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
		remark = (EditText) findViewById(R.id.remark);
		// client must already be set by getExras here, or getMemo throws a NullPointerException.
		if (!isNull(client.getMemo())) {
			remark.setText(client.getMemo());
		}
	}

	@Override
	protected void getExras() {
		client = (Client) mIntent.getSerializableExtra("client");
	}

	@Override
	protected void setListener() {
		titleText.setText("修改备注");
		button_title_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		button_title_right.setText("确定");
		button_title_right.setOnClickListener(new SendListener());
		remark.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// This fires only when the length is exactly 8, for example on typing the eighth
				// character. The listener does not block longer input.
				if (s.length() == 8) {
					XtomToastUtil.showShortToast(mContext, "备注最多可以输入8个字啊");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	private class SendListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			memo = remark.getText().toString().trim();
			// Whenever isNull accepts the trimmed text, an explicit empty string is sent in its
			// place.
			if (isNull(memo)) {
				getNetWorker().memoSave(user.getToken(),
						client.getClient_id(), "");
			} else {
				getNetWorker().memoSave(user.getToken(),
						client.getClient_id(), memo);
			}
		}
	}
}
