/*
 * Single-field form. A non-empty name is sent with GROUP_ADD and the user's token. On success the
 * page toasts, sets RESULT_OK and finishes. Only GROUP_ADD gets progress and failure texts.
 */
package com.welvatro.hm_xygg.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_xygg.R;
import com.welvatro.hm_xygg.XYGGHttpInformation;

import xtom.frame.util.XtomToastUtil;

/**
 * 页面:创建群组（GROUP_ADD，只填群名称）。我的群组页在 onResume 里重新加载列表。
 */
public class CreateGroupActivity extends FormActivity {

	private EditText editText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so findView can look up R.id.edittext.
		setContentView(R.layout.activity_create_group);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected String progressText(XYGGHttpInformation information) {
		switch (information) {
		case GROUP_ADD:
			return "正在创建群组";
		default:
			// Other requests get no progress text; this page sends none.
			return null;
		}
	}

	@Override
	protected String failedText(XYGGHttpInformation information) {
		switch (information) {
		case GROUP_ADD:
			return "创建群组失败";
		default:
			return null;
		}
	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		switch (information(netTask)) {
		case GROUP_ADD:
			XtomToastUtil.showShortToast(mContext, "创建成功");
			// Lets the caller that started this page for a result know that a group was created.
			setResult(RESULT_OK);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void findView() {
		super.findView();
		editText = (EditText) findViewById(R.id.edittext);
	}

	@Override
	protected void setListener() {
		super.setListener();
		titleText.setText("创建群组");
		titleRight.setText("完成");
		titleRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// required returns null for an empty name, and then nothing is sent.
				String name = required(editText, "请输入群组名称");
				if (name != null) {
					getNetWorker().groupAdd(token(), name);
				}
			}
		});
	}
}
