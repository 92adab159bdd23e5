/*
 * Lets the logged-in user change their password. Three input fields share one TextWatcher that
 * re-runs checkNextable after every edit, so the submit button is enabled only while the old and
 * new passwords are filled in and the new one matches its repeat. Tapping the button sends
 * passwordSave with the user's token. The network callbacks show a progress dialog while
 * PASSWORD_SAVE runs, save the new password in shared preferences on success, and otherwise show
 * the server's message or a fixed failure text.
 */
package com.welvatro.hm_xygg.activity;

import android.os.Bundle;
import android.text.Editable;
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
import com.welvatro.hm_xygg.model.User;

import xtom.frame.util.XtomSharedPreferencesUtil;

/**
 * 重设密码
 */
public class ResetPWActivity extends XYGGActivity{
	/** 标题栏左按钮 */
	private ImageButton titleLeft;
	/** 页面标题 */
	private TextView titleText;

	/** 旧密码 */
	private EditText oldEditText;
	/** 重复新密码 */
	private EditText usernameEditText;
	/** 新密码 */
	private EditText passwordEditText;
	/** 下一步按钮 */
	private Button nextButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_resetpw);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void getExras() {
	}

	@Override
	protected void findView() {
		titleText = (TextView) findViewById(R.id.text_title);
		titleLeft = (ImageButton) findViewById(R.id.button_title_left);
		oldEditText = (EditText) findViewById(R.id.old);
		usernameEditText = (EditText) findViewById(R.id.repeat);
		passwordEditText = (EditText) findViewById(R.id.password);
		nextButton = (Button) findViewById(R.id.next);
		
	}

	@Override
	protected void setListener() {
		titleText.setText("修改密码");

		titleLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// One watcher instance serves all three fields, since checkNextable reads every field
		// whichever one changed.
		OnTextChangeListener listener = new OnTextChangeListener();
		oldEditText.addTextChangedListener(listener);
		usernameEditText.addTextChangedListener(listener);
		passwordEditText.addTextChangedListener(listener);

		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The local names are swapped relative to their content: username holds the new
				// password and password the old one, so passwordSave receives the token, "1", the
				// old password and then the new password.
				String username = passwordEditText.getText().toString();
				String password = oldEditText.getText().toString();
				User user = getApplicationContext().getLoginUser() ;			
				getNetWorker().passwordSave(user.getToken(), "1", password, username);
			}
		});
	}

	/**
	 * 检查是否可以点击下一步
	 */
	private void checkNextable() {
		String usernameString = oldEditText.getText().toString();
		String repeatString = usernameEditText.getText().toString();
		String passwordString = passwordEditText.getText().toString();

		// Example: old "abc", new "123", repeat "12" gives false and disables the button; changing
		// repeat to "123" gives true. The repeat field needs no emptiness test of its own because
		// it must equal a non-empty new password.
		boolean nextable = (!isNull(usernameString)) && (!isNull(passwordString))
				&& passwordString.equals(repeatString)
				;
		if (nextable) {
			nextButton.setEnabled(true);
		} else {
			nextButton.setEnabled(false);
		}
	}

	private class OnTextChangeListener implements TextWatcher {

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
			checkNextable();
		}

	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		XYGGHttpInformation information = (XYGGHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case PASSWORD_SAVE:
			// Paired with cancelProgressDialog in callAfterDataBack for the same request type.
			showProgressDialog("正在修改密码");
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
		case PASSWORD_SAVE:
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
		case PASSWORD_SAVE:
			// Takes the value stored in the request's parameters under "new_password", not the
			// current field contents, and keeps it under the key "password".
			String password = (String) netTask.getParams().get("new_password");
			XtomSharedPreferencesUtil.save(mContext, "password", password);
			showTextDialog(baseResult.getMsg());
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
		case PASSWORD_SAVE:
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
		case PASSWORD_SAVE:
			// Used when no server result came back, so a fixed message replaces baseResult's text.
			showTextDialog("重置密码失败");
			break;

		default:
			break;
		}

	}

}
