/*
 * Logs a user in with CLIENT_LOGIN. The button requires both fields. A successful reply stores the
 * User in the application and saves the username and password to shared preferences. It then
 * clears every open activity and opens TabActivity. The username field is prefilled from
 * preferences. The page sends no other request, so every callback treats its task as the login.
 */
package com.welvatro.hm_xygg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_xygg.R;
import com.welvatro.hm_xygg.XYGGActivity;
import com.welvatro.hm_xygg.XYGGHttpInformation;
import com.welvatro.hm_xygg.model.User;

import xtom.frame.XtomActivityManager;
import xtom.frame.util.XtomSharedPreferencesUtil;

/**
 * 登录
 */
public class LoginActivity extends XYGGActivity {
	/** 页面标题 */
	private TextView titleText;
	/** 用户名 */
	private EditText usernameEditText;
	/** 密码 */
	private EditText passwordEditText;
	/** 登录按钮 */
	private Button loginButton;

	/**
	 * These are kept from the click, so the success callback saves exactly the values that were
	 * sent.
	 */
	private String username;
	private String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_login);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void getExras() {
	}

	@Override
	protected void findView() {
		titleText = (TextView) findViewById(R.id.text_title);
		usernameEditText = (EditText) findViewById(R.id.username);
		passwordEditText = (EditText) findViewById(R.id.password);
		loginButton = (Button) findViewById(R.id.login);
	}

	@Override
	protected void setListener() {
		titleText.setText("登录");
		// Prefills the field with the username saved by the last successful login.
		usernameEditText.setText(XtomSharedPreferencesUtil.get(mContext, "username"));
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				username = usernameEditText.getText().toString().trim();
				// The password is not trimmed, so leading and trailing spaces count as part of it.
				// The username is trimmed.
				password = passwordEditText.getText().toString();
				if (isNull(username) || isNull(password)) {
					showTextDialog("请输入用户名和密码");
					return;
				}
				getNetWorker().clientLogin(username, password);
			}
		});
		findViewById(R.id.register).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, RegisterActivity.class));
			}
		});
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		showProgressDialog("正在登录");
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		cancelProgressDialog();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		switch ((XYGGHttpInformation) netTask.getHttpInformation()) {
		case CLIENT_LOGIN:
			User user = ((HemaArrayResult<User>) baseResult).getObjects().get(0);
			getApplicationContext().setUser(user);
			XtomSharedPreferencesUtil.save(mContext, "username", username);
			XtomSharedPreferencesUtil.save(mContext, "password", password);
			// Clears the activity stack before opening TabActivity, so pressing back from the tabs
			// does not return to login or to earlier pages.
			XtomActivityManager.finishAll();
			startActivity(new Intent(mContext, TabActivity.class));
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		showTextDialog(baseResult.getMsg());
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		showTextDialog("登录失败");
	}
}
