/*
 * Shows a share text for one item and hands it to another app. onCreate builds a link from the
 * system plugins base, keytype and id, labels it by kind and shows it; the button sends that text
 * through an ACTION_SEND chooser with the app name as subject and closes the page. The page starts
 * no network task, so its callbacks are empty.
 */
package com.welvatro.hm_xygg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_xygg.R;
import com.welvatro.hm_xygg.XYGGActivity;
import com.welvatro.hm_xygg.XYGGApplication;

/**
 * 页面:分享到其他应用（一键分享的"其他"）。extras id、keytype（1帖子 2商品 3美食），
 * 链接与一键分享相同，经系统 ACTION_SEND 选择器发出。
 */
public class ShareActivity extends XYGGActivity {

	private TextView text_title;
	private ImageButton button_title_left;
	private TextView textview;
	private Button button;

	private String id;
	private String keytype;
	private String text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_share);
		super.onCreate(savedInstanceState);
		// Reads keytype, id and textview after super.onCreate, so they must already be set by
		// then.
		String sys_plugins = XYGGApplication.getInstance().getSysInitInfo().getSys_plugins();
		// Example: keytype "3" and id "42" give "<sys_plugins>share/sdk.php?keytype=3&id=42" and
		// the text "分享美食：" followed by that link.
		String path = sys_plugins + "share/sdk.php?keytype=" + keytype + "&id=" + id;
		String kind;
		if ("2".equals(keytype)) {
			kind = "商品";
		} else if ("3".equals(keytype)) {
			kind = "美食";
		} else {
			// Any other keytype, null included, counts as 帖子.
			kind = "帖子";
		}
		text = "分享" + kind + "：" + path;
		textview.setText(text);
	}

	@Override
	protected void findView() {
		text_title = (TextView) findViewById(R.id.text_title);
		button_title_left = (ImageButton) findViewById(R.id.button_title_left);
		textview = (TextView) findViewById(R.id.textview);
		button = (Button) findViewById(R.id.button);
	}

	@Override
	protected void getExras() {
		id = mIntent.getStringExtra("id");
		keytype = mIntent.getStringExtra("keytype");
	}

	@Override
	protected void setListener() {
		text_title.setText("分享");
		button_title_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(Intent.ACTION_SEND);
				it.setType("text/plain");
				it.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
				it.putExtra(Intent.EXTRA_TEXT, text);
				startActivity(Intent.createChooser(it, "分享到"));
				// Closing right after launching the chooser means returning from the target app
				// does not land back on this page.
				finish();
			}
		});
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
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
	}
}
