/*
 * Base for form pages that maps each request to an optional progress text and an optional failure
 * text. Every network callback resolves the task's XYGGHttpInformation and asks the subclass for
 * the matching text. A non-null progressText opens a dialog before the reply and closes it after.
 * A non-null failedText turns a server refusal into a dialog with the server's msg, and any other
 * failure into a dialog with that text. Helpers supply the login token, read required fields and
 * show live character counts.
 */
package com.welvatro.hm_xygg.activity;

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

/**
 * 表单页的共同部分：标题栏（返回键关闭本页），请求进行时的进度框，请求失败时的提示框。
 * 子类的 findView、setListener 先调 super；各请求的文字由 progressText、failedText 给出。
 */
public abstract class FormActivity extends XYGGActivity {
	protected TextView titleText;
	protected ImageButton titleLeft;
	/** 标题栏右边的按钮；布局里没有时为 null */
	protected Button titleRight;

	/**
	 * 请求进行时进度框的文字，请求结束时关掉；null 表示这个请求不显示进度框
	 */
	protected abstract String progressText(XYGGHttpInformation information);

	/**
	 * 取不到数据时提示的文字（服务器拒绝时提示服务器的 msg）；null 表示本页不提示这个请求的失败
	 */
	protected abstract String failedText(XYGGHttpInformation information);

	@Override
	protected void getExras() {
	}

	@Override
	protected void findView() {
		titleText = (TextView) findViewById(R.id.text_title);
		titleLeft = (ImageButton) findViewById(R.id.button_title_left);
		titleRight = (Button) findViewById(R.id.button_title_right);
	}

	@Override
	protected void setListener() {
		titleLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		String text = progressText(information(netTask));
		if (text != null) {
			showProgressDialog(text);
		}
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		// progressText is asked again here rather than remembered. It must give the same answer
		// both times for a request, so the dialog is opened and closed in pairs.
		if (progressText(information(netTask)) != null) {
			cancelProgressDialog();
		}
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		// failedText only decides whether to show anything here. The dialog shows the server's
		// msg, not the returned text.
		if (failedText(information(netTask)) != null) {
			showTextDialog(baseResult.getMsg());
		}
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		String text = failedText(information(netTask));
		if (text != null) {
			showTextDialog(text);
		}
	}

	protected XYGGHttpInformation information(HemaNetTask netTask) {
		// This cast assumes the task was created with an XYGGHttpInformation value.
		return (XYGGHttpInformation) netTask.getHttpInformation();
	}

	/** 当前用户的 token */
	protected String token() {
		return getApplicationContext().getLoginUser().getToken();
	}

	/**
	 * 去掉首尾空格后的输入；为空时提示 emptyText 并返回 null
	 */
	protected String required(EditText editText, String emptyText) {
		// The text is trimmed, so input of only spaces counts as empty. For example, "  ab "
		// returns "ab".
		String text = editText.getText().toString().trim();
		if (isNull(text)) {
			showTextDialog(emptyText);
			return null;
		}
		return text;
	}

	/**
	 * 输入时在 countView 上显示 "已输入字数/max"
	 */
	protected void showCount(EditText editText, final TextView countView, final int max) {
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The count is s.length() and is not capped by max. For example, 12 characters
				// with max 140 show "12/140". Nothing is shown until the first edit.
				countView.setText(s.length() + "/" + max);
			}
		});
	}
}
