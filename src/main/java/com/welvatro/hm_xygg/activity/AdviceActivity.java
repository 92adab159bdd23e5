/*
 * Feedback form: a non-empty text is sent with ADVICE_ADD and the user's token. On success the
 * server's message is toasted and the page closes. Progress and failure texts are the same for
 * every request.
 */
package com.welvatro.hm_xygg.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_xygg.R;
import com.welvatro.hm_xygg.XYGGHttpInformation;

import xtom.frame.util.XtomToastUtil;

/**
 * 意见反馈
 */
public class AdviceActivity extends FormActivity {
	private EditText editText;
	private TextView textView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The content view is set before super.onCreate, so the view lookups done during the base
		// setup can find R.id.edittext and R.id.textview.
		setContentView(R.layout.activity_advice);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void findView() {
		super.findView();
		editText = (EditText) findViewById(R.id.edittext);
		textView = (TextView) findViewById(R.id.textview);
	}

	@Override
	protected void setListener() {
		super.setListener();
		titleText.setText("意见反馈");
		titleRight.setText("提交");
		titleRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = required(editText, "请输入内容");
				if (content != null) {
					getNetWorker().adviceAdd(token(), content);
				}
			}
		});
		// 最大长度由布局的 maxLength 限定
		showCount(editText, textView, 200);
	}

	@Override
	protected String progressText(XYGGHttpInformation information) {
		return "正在提交";
	}

	@Override
	protected String failedText(XYGGHttpInformation information) {
		return "提交失败";
	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		switch (information(netTask)) {
		case ADVICE_ADD:
			// Shows the server's own message instead of a fixed text.
			XtomToastUtil.showShortToast(mContext, baseResult.getMsg());
			finish();
			break;
		// Any other request is ignored on success.
		default:
			break;
		}
	}
}
