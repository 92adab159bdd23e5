/*
 * Shows the developer page in a WebView. findView loads a fixed path under the server address from
 * the saved SysInitInfo, and setListener sets the title and makes the back button close the page.
 * The page sends no requests through getNetWorker, so its network callbacks stay empty.
 */
package com.welvatro.hm_xygg.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_xygg.R;
import com.welvatro.hm_xygg.XYGGActivity;

/**
 * 开发者信息（网页）
 */
public class DeveloperActivity extends XYGGActivity {
	private TextView titleText;
	private ImageButton titleLeft;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_developer);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void findView() {
		titleText = (TextView) findViewById(R.id.text_title);
		titleLeft = (ImageButton) findViewById(R.id.button_title_left);
		webView = (WebView) findViewById(R.id.webview);
		// The base address comes from the SysInitInfo that InitActivity stored at startup.
		String sys_web_service = getApplicationContext().getSysInitInfo().getSys_web_service();
		// The path is appended exactly as written, with no separator added between the base
		// address and the path.
		webView.loadUrl(sys_web_service + "webview/parm/developer");
	}

	@Override
	protected void getExras() {
	}

	@Override
	protected void setListener() {
		titleText.setText("开发者");
		titleLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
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
	protected void callBackForGetDataFailed(HemaNetTask netTask,
			int failedType) {
	}
}
