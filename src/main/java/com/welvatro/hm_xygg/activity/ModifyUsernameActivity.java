/*
 * Lets the user change the username: the field starts with the stored "username" preference and
 * the button sends USERNAME_SAVE with the login token. On server success the sent name is written
 * back to that preference, the server message is toasted and the page closes.
 */
package com.welvatro.hm_xygg.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_xygg.R;
import com.welvatro.hm_xygg.XYGGHttpInformation;

import xtom.frame.util.XtomSharedPreferencesUtil;
import xtom.frame.util.XtomToastUtil;

/**
 * 修改用户名；成功后保存到 "username"，账户管理页在 onResume 重读
 */
public class ModifyUsernameActivity extends FormActivity {
	private EditText usernameEditText;
	private Button nextButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_modify_username);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void findView() {
		super.findView();
		usernameEditText = (EditText) findViewById(R.id.username);
		nextButton = (Button) findViewById(R.id.next);
	}

	@Override
	protected void setListener() {
		super.setListener();
		titleText.setText("修改用户名");
		// Prefilled from the same preference key that the success callback writes.
		usernameEditText.setText(XtomSharedPreferencesUtil.get(mContext, "username"));
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String username = required(usernameEditText, "请输入用户名");
				// A null from required means the field was rejected, so nothing is sent.
				if (username != null) {
					getNetWorker().usernameSave(token(), username);
				}
			}
		});
	}

	@Override
	protected String progressText(XYGGHttpInformation information) {
		return "正在保存";
	}

	@Override
	protected String failedText(XYGGHttpInformation information) {
		return "修改用户名失败";
	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		switch (information(netTask)) {
		case USERNAME_SAVE:
			// The saved name is read from the finished request's params, not from the field, so it
			// is exactly the name that was sent even if the field was edited meanwhile.
			XtomSharedPreferencesUtil.save(mContext, "username",
					netTask.getParams().get("username"));
			XtomToastUtil.showShortToast(mContext, baseResult.getMsg());
			finish();
			break;
		default:
			break;
		}
	}
}
