package com.welvatro.hm_xygg.activity;

import android.os.Bundle;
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

import xtom.frame.util.XtomSharedPreferencesUtil;
import xtom.frame.util.XtomToastUtil;

/**
 * 修改用户名；成功后保存到 "username"，账户管理页在 onResume 重读
 */
public class ModifyUsernameActivity extends XYGGActivity {
	private ImageButton titleLeft;
	private TextView titleText;
	private EditText usernameEditText;
	private Button nextButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_modify_username);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void getExras() {
	}

	@Override
	protected void findView() {
		titleText = (TextView) findViewById(R.id.text_title);
		titleLeft = (ImageButton) findViewById(R.id.button_title_left);
		usernameEditText = (EditText) findViewById(R.id.username);
		nextButton = (Button) findViewById(R.id.next);
	}

	@Override
	protected void setListener() {
		titleText.setText("修改用户名");
		titleLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		usernameEditText.setText(XtomSharedPreferencesUtil.get(mContext, "username"));
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String username = usernameEditText.getText().toString().trim();
				if (isNull(username)) {
					showTextDialog("请输入用户名");
					return;
				}
				String token = getApplicationContext().getUser_2().getToken();
				getNetWorker().usernameSave(token, username);
			}
		});
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		showProgressDialog("正在保存");
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		cancelProgressDialog();
	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		switch ((XYGGHttpInformation) netTask.getHttpInformation()) {
		case USERNAME_SAVE:
			XtomSharedPreferencesUtil.save(mContext, "username",
					netTask.getParams().get("username"));
			XtomToastUtil.showShortToast(mContext, baseResult.getMsg());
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
		showTextDialog("修改用户名失败");
	}
}
