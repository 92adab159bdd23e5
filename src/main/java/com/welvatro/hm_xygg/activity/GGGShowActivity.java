/*
 * Splash screen that plays a logo animation on a single image and, when the animation ends, opens
 * BusinessActivity and closes itself. The network callbacks required by the base activity have no
 * behaviour here.
 */
package com.welvatro.hm_xygg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_xygg.R;
import com.welvatro.hm_xygg.XYGGActivity;
import com.welvatro.hm_xygg.XYGGHttpInformation;

/**
 * 功能:启动页
 */
public class GGGShowActivity extends XYGGActivity {
	private ImageView imageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before the base onCreate, so the image view can be looked up from it
		// during that call.
		setContentView(R.layout.activity_ggg_show);
		super.onCreate(savedInstanceState);
		// imageView is assigned only in findView, which this class never calls itself, so init
		// depends on it being set once super.onCreate returns.
		init();
	}

	private void init() {
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.logo);
		anim.setAnimationListener(new StartAnimationListener());
		imageView.startAnimation(anim);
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
		XYGGHttpInformation information = (XYGGHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		}
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		XYGGHttpInformation information = (XYGGHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		}
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		XYGGHttpInformation information = (XYGGHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		}
	}

	@Override
	protected void findView() {
		// Must run before init, or startAnimation would be called on a null view.
		imageView = (ImageView) findViewById(com.welvatro.hm_xygg.R.id.imageview);
	}

	@Override
	protected void getExras() {
	}

	@Override
	protected void setListener() {
	}

	/**
	 * Only the end of the animation matters; start and repeat are ignored.
	 */
	private class StartAnimationListener implements Animation.AnimationListener {

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			Intent intent = new Intent(mContext, BusinessActivity.class);
			startActivity(intent);
			// Finishing the splash removes it from the back stack, so Back from BusinessActivity
			// does not return here.
			finish();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}
}
