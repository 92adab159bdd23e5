/*
 * First registration page. The code button validates the phone field and sends CLIENT_VERIFY; its
 * success triggers CODE_GET for the same number, whose success toasts the server message. The next
 * button checks phone, code, a non-empty password and a matching repeat, keeps phone and password
 * in fields and sends CODE_VERIFY. On that success the first returned object is taken as a
 * temporary token and Register2Activity is started with the phone, password and token.
 */
package com.welvatro.hm_xygg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_xygg.R;
import com.welvatro.hm_xygg.XYGGHttpInformation;

import xtom.frame.util.XtomToastUtil;

/**
 * 注册第一步：手机号 → 是否可注册 → 获取验证码 → 校验验证码（得到临时token）→ 设置密码 → 完善资料
 */
public class RegisterActivity extends FormActivity {
	private EditText usernameEditText;
	private EditText codeEditText;
	private Button codeButton;
	private EditText passwordEditText;
	private EditText repeatEditText;
	private Button nextButton;

	/**
	 * Copied only after every check passes, just before CODE_VERIFY, and read in that request's
	 * success callback.
	 */
	private String username;
	private String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_register);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void findView() {
		super.findView();
		usernameEditText = (EditText) findViewById(R.id.username);
		codeEditText = (EditText) findViewById(R.id.code);
		codeButton = (Button) findViewById(R.id.getcode);
		passwordEditText = (EditText) findViewById(R.id.password);
		repeatEditText = (EditText) findViewById(R.id.repeat);
		nextButton = (Button) findViewById(R.id.next);
	}

	@Override
	protected void setListener() {
		super.setListener();
		titleText.setText("注册");
		codeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = required(usernameEditText, "请输入手机号");
				if (name == null) {
					return;
				}
				// 先确认手机号未被注册，成功后再发验证码
				getNetWorker().clientVerify(name);
			}
		});
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = required(usernameEditText, "请输入手机号");
				if (name == null) {
					return;
				}
				String code = required(codeEditText, "请输入验证码");
				if (code == null) {
					return;
				}
				String pw = passwordEditText.getText().toString();
				if (isNull(pw)) {
					showTextDialog("请输入密码");
					return;
				}
				// Compared exactly, so a trailing space counts as a mismatch.
				if (!pw.equals(repeatEditText.getText().toString())) {
					showTextDialog("两次输入的密码不一致");
					return;
				}
				username = name;
				password = pw;
				getNetWorker().codeVerify(name, code);
			}
		});
	}

	@Override
	protected String progressText(XYGGHttpInformation information) {
		switch (information) {
		case CLIENT_VERIFY:
			return "正在验证手机号";
		case CODE_GET:
			return "正在获取验证码";
		case CODE_VERIFY:
			return "正在校验验证码";
		default:
			return null;
		}
	}

	@Override
	protected String failedText(XYGGHttpInformation information) {
		switch (information) {
		case CODE_VERIFY:
			return "校验验证码失败";
		default:
			// Every failure except the code check, the phone check included, is reported as
			// failing to get the code.
			return "获取验证码失败";
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		switch (information(netTask)) {
		case CLIENT_VERIFY:
			// Uses the number from the finished request rather than the field, so editing the
			// field afterwards does not change where the code is sent.
			getNetWorker().codeGet(netTask.getParams().get("username"));
			break;
		case CODE_GET:
			XtomToastUtil.showShortToast(mContext, baseResult.getMsg());
			break;
		case CODE_VERIFY:
			// Relies on an array result with at least one object; the cast or get(0) throws
			// otherwise.
			String tempToken = ((HemaArrayResult<String>) baseResult).getObjects().get(0);
			Intent it = new Intent(mContext, Register2Activity.class);
			it.putExtra("username", username);
			it.putExtra("password", password);
			it.putExtra("tempToken", tempToken);
			startActivity(it);
			break;
		default:
			break;
		}
	}
}
