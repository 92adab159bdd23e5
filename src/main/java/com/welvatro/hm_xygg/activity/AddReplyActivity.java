/*
 * Screen for writing a comment, message or reply to a target chosen by intent extras. The extras
 * name the target type, the target id, and optionally a parent id and parent name. Keytype "2"
 * labels the screen as a comment and "3" as a message. Submitting checks the text, adds a reply
 * prefix when there is a parent name, and sends a REPLY_ADD request with the login token. The
 * request callbacks show and hide a progress dialog. On success the screen sets RESULT_OK and
 * closes; on failure it shows an error dialog.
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
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_xygg.R;
import com.welvatro.hm_xygg.XYGGActivity;
import com.welvatro.hm_xygg.XYGGHttpInformation;

/**
 * 添加回复评论留言的界面
 */
public class AddReplyActivity extends XYGGActivity {
	private String keytypeExra;
	private String keyidExra;
	private String parentidExra;
	private String parentnameExra;

	private TextView titleText;
	private ImageButton titleLeft;
	private Button titleRight;
	private EditText editText;
	private TextView textView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_addreply);
		super.onCreate(savedInstanceState);
	}

	/**
	 * 提交回复
	 */
	private void replyAdd() {
		String token = getApplicationContext().getLoginUser().getToken();
		String content = editText.getText().toString();
		if (isNull(content)) {
			showTextDialog("请输入内容");
			return;
		}
		// The prefix is added after the 140-character input limit, so the sent content can be
		// longer than 140. For example, parent name "A" and text "hi" give "回复 A：hi".
		if (!isNull(parentnameExra))
			content = "回复 "+parentnameExra+"："+content;
		// A missing parent id is sent as "0". Because the field itself is overwritten, any later
		// submit from this screen also uses "0".
		if (isNull(parentidExra)) {
			parentidExra = "0";
		}
		getNetWorker().replyAdd(token, keytypeExra, keyidExra, content,
				parentidExra);
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		// Each callback checks the request type and reacts only to REPLY_ADD, ignoring any other
		// request.
		XYGGHttpInformation information = (XYGGHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case REPLY_ADD:
			showProgressDialog("正在提交");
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
		case REPLY_ADD:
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
		case REPLY_ADD:
			// RESULT_OK tells a caller that started this screen for a result that a reply was
			// added, so it can reload.
			setResult(RESULT_OK);
			finish();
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
		case REPLY_ADD:
			// The server's message is shown as is. A network-level failure is handled separately
			// below with a fixed text.
			showTextDialog(baseResult.getMsg());
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask,
			int failedType) {
		XYGGHttpInformation information = (XYGGHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case REPLY_ADD:
			showTextDialog("提交失败");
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
		editText = (EditText) findViewById(R.id.edittext);
		textView = (TextView) findViewById(R.id.textview);
		// Any other keytype keeps the hint from the layout.
		if ("2".equals(keytypeExra)) {
			editText.setHint("请填写评论内容");
		} else if ("3".equals(keytypeExra)) {
			editText.setHint("请填写留言内容");
		}
	}

	@Override
	protected void getExras() {
		// findView and setListener both read keytypeExra, so these extras must be loaded before
		// either runs.
		keytypeExra = mIntent.getStringExtra("keytype");
		keyidExra = mIntent.getStringExtra("keyid");
		parentidExra = mIntent.getStringExtra("parentid");
		parentnameExra = mIntent.getStringExtra("parentname");
		log_i("keytypeExra=" + keytypeExra);
		log_i("keyidExra=" + keyidExra);
		log_i("parentidExra=" + parentidExra);
		log_i("parentnameExra=" + parentnameExra);
	}

	@Override
	protected void setListener() {
		// As with the hint, any keytype other than "2" or "3" leaves the title text unset.
		if ("2".equals(keytypeExra)) {
			titleText.setText("评论");
		} else if ("3".equals(keytypeExra)) {
			titleText.setText("留言");
		}
		titleLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		titleRight.setText("提交");
		titleRight.setOnClickListener(new SendListener());
		// This filter caps only what can be typed. The 140 in the counter below must be kept equal
		// to it.
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				140) });
		editText.addTextChangedListener(new TextChangeListener());
	}

	private class SendListener implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			replyAdd();
		}
	}

	private class TextChangeListener implements TextWatcher {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The counter updates only after an edit, so typing 25 characters shows "25/140".
			// Until the first change, the view shows whatever text the layout gives it.
			textView.setText(s.toString().length() + "/" + 140);
		}

	}
}
