package com.welvatro.hm_xygg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_xygg.R;
import com.welvatro.hm_xygg.XYGGActivity;
import com.welvatro.hm_xygg.XYGGHttpInformation;

import xtom.frame.util.XtomToastUtil;

/**
 * 注册第一步：手机号 → 是否可注册 → 获取验证码 → 校验验证码（得到临时token）→ 设置密码 → 完善资料
 */
public class RegisterActivity extends XYGGActivity {
	private ImageButton titleLeft;
	private TextView titleText;
	private EditText usernameEditText;
	private EditText codeEditText;
	private Button codeButton;
	private EditText passwordEditText;
	private EditText repeatEditText;
	private Button nextButton;

	private String username;
	private String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_register);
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
		codeEditText = (EditText) findViewById(R.id.code);
		codeButton = (Button) findViewById(R.id.getcode);
		passwordEditText = (EditText) findViewById(R.id.password);
		repeatEditText = (EditText) findViewById(R.id.repeat);
		nextButton = (Button) findViewById(R.id.next);
	}

	@Override
	protected void setListener() {
		titleText.setText("注册");
		titleLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		codeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = usernameEditText.getText().toString().trim();
				if (isNull(name)) {
					showTextDialog("请输入手机号");
					return;
				}
				// 先确认手机号未被注册，成功后再发验证码
				getNetWorker().clientVerify(name);
			}
		});
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = usernameEditText.getText().toString().trim();
				String code = codeEditText.getText().toString().trim();
				String pw = passwordEditText.getText().toString();
				if (isNull(name)) {
					showTextDialog("请输入手机号");
					return;
				}
				if (isNull(code)) {
					showTextDialog("请输入验证码");
					return;
				}
				if (isNull(pw)) {
					showTextDialog("请输入密码");
					return;
				}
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
	protected void callBeforeDataBack(HemaNetTask netTask) {
		switch ((XYGGHttpInformation) netTask.getHttpInformation()) {
		case CLIENT_VERIFY:
			showProgressDialog("正在验证手机号");
			break;
		case CODE_GET:
			showProgressDialog("正在获取验证码");
			break;
		case CODE_VERIFY:
			showProgressDialog("正在校验验证码");
			break;
		default:
			break;
		}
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
		case CLIENT_VERIFY:
			getNetWorker().codeGet(netTask.getParams().get("username"));
			break;
		case CODE_GET:
			XtomToastUtil.showShortToast(mContext, baseResult.getMsg());
			break;
		case CODE_VERIFY:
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

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		showTextDialog(baseResult.getMsg());
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		switch ((XYGGHttpInformation) netTask.getHttpInformation()) {
		case CODE_VERIFY:
			showTextDialog("校验验证码失败");
			break;
		default:
			showTextDialog("获取验证码失败");
			break;
		}
	}
}
