/*
 * Account screen that shows the username and password kept in shared preferences under the keys
 * "username" and "password". Tapping the username row opens ModifyUsernameActivity, and tapping
 * the password row opens ResetPWActivity. Both values are read when the views are found and again
 * on every resume, so an edit made in either screen shows here on return. None of the request
 * callbacks does anything.
 */
package com.welvatro.hm_xygg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_xygg.R;
import com.welvatro.hm_xygg.XYGGActivity;

import xtom.frame.util.XtomSharedPreferencesUtil;

/**
 * 账户管理
 */
public class AccountManagementActivity extends XYGGActivity {

	private ImageButton button_title_left;
	private TextView text_title;
	private Button button_title_right;
	private RelativeLayout rl_username;
	private RelativeLayout rl_password;
	private TextView username;
	private TextView password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate so the views looked up in findView exist by
		// then.
		setContentView(R.layout.activity_account_management);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {

	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask,
			int failedType) {

	}

	@Override
	protected void findView() {
		button_title_left = (ImageButton) findViewById(R.id.button_title_left);
		text_title = (TextView) findViewById(R.id.text_title);
		button_title_right = (Button) findViewById(R.id.button_title_right);
		rl_username = (RelativeLayout) findViewById(R.id.rl_username);
		rl_password = (RelativeLayout) findViewById(R.id.rl_password);
		username = (TextView) findViewById(R.id.username);
		password = (TextView) findViewById(R.id.password);
		text_title.setText("账户管理");
		button_title_right.setVisibility(View.GONE);
		// This first fill shows the stored values as soon as the views are bound; onResume later
		// writes the same values again.
		username.setText(XtomSharedPreferencesUtil.get(mContext, "username"));
		password.setText(XtomSharedPreferencesUtil.get(mContext, "password"));
	}

	@Override
	protected void getExras() {
	}

	@Override
	protected void onResume() {
		// The values are reread each time the screen comes back to the front. This is what lets a
		// change saved by the username or password screen appear here without recreating the
		// activity.
		username.setText(XtomSharedPreferencesUtil.get(mContext, "username"));
		password.setText(XtomSharedPreferencesUtil.get(mContext, "password"));
		super.onResume();
	}
	
	@Override
	protected void setListener() {
		button_title_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Both rows only start the edit screens and do not wait for a result; the refresh relies
		// on onResume instead.
		rl_username.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mContext, ModifyUsernameActivity.class);
				startActivity(intent);
			}
		});
		rl_password.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mContext, ResetPWActivity.class);
				startActivity(intent);
			}
		});

	}

}
