/*
 * Shows a read-only about page: the web view loads a page built from the server base address in
 * the app's system init info. The title bar's back button closes the screen, and its right button
 * is hidden. No network task is started here, so every request callback is left empty.
 */
package com.welvatro.hm_xygg.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_xygg.R;
import com.welvatro.hm_xygg.XYGGActivity;

/**
 * 关于我们
 */
public class AboutUsActivity extends XYGGActivity {
	private TextView titleText;
	private ImageButton titleLeft;
	private Button titleRight;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate so it is already in place for any setup hooks
		// the base class runs during creation.
		setContentView(R.layout.activity_aboutus);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void findView() {
		titleText = (TextView) findViewById(R.id.text_title);
		titleLeft = (ImageButton) findViewById(R.id.button_title_left);
		titleRight = (Button) findViewById(R.id.button_title_right);
		webView = (WebView) findViewById(R.id.webview);
		// The page path is appended directly to this base address with no separator, so the base
		// value must end in a slash for the path to form correctly.
		String sys_web_service = getApplicationContext().getSysInitInfo().getSys_web_service();
		String path = sys_web_service+"webview/parm/aboutus";
		webView.loadUrl(path);
	}

	@Override
	protected void getExras() {
	}

	@Override
	protected void setListener() {
		// The title text is set here, alongside the listeners, rather than in findView.
		titleText.setText("关于我们");
		titleLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		titleRight.setVisibility(View.GONE);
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
