/*
 * Splash screen that fades in an advertisement image and then decides where to send the user. When
 * the fade-in ends, or the image URL cannot be parsed, checkLogin reads the saved credentials.
 * Without them it opens the login screen; with them it sends a client-login request. A successful
 * login stores the returned user and opens the tab screen, while a server error or failed request
 * opens the login screen.
 */
package com.welvatro.hm_xygg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_xygg.R;
import com.welvatro.hm_xygg.XYGGActivity;
import com.welvatro.hm_xygg.XYGGApplication;
import com.welvatro.hm_xygg.XYGGHttpInformation;
import com.welvatro.hm_xygg.XYGGNetWorker;
import com.welvatro.hm_xygg.model.User;

import java.net.MalformedURLException;
import java.net.URL;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.util.XtomSharedPreferencesUtil;

public class AdvertisementActivity extends XYGGActivity {
	private ImageView imageView;
	/**
	 * Set by the first checkLogin call so later calls return at once. Both the animation end and
	 * the bad-URL path call it, and only one login attempt should be made.
	 */
	private boolean loginChecked;
	
	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		XYGGHttpInformation info = (XYGGHttpInformation) netTask.getHttpInformation();
		switch (info) {
		case CLIENT_LOGIN:
			// Only the first user in the array result is kept as the application's current user.
			getApplicationContext().setUser(((HemaArrayResult<User>) baseResult).getObjects().get(0));
			toMain();
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		XYGGHttpInformation info = (XYGGHttpInformation) netTask.getHttpInformation();
		switch (info) {
		case CLIENT_LOGIN:
			// The server rejected the stored credentials, so the user must log in again.
			toLogin();
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask,
			int failedType) {
		XYGGHttpInformation info = (XYGGHttpInformation) netTask.getHttpInformation();
		switch (info) {
		case CLIENT_LOGIN:
			// A failed request is handled like a rejected login.
			toLogin();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_ggg_show);
		super.onCreate(savedInstanceState);
		init();
	}

	private void init(){
		Animation startAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		startAnimation.setAnimationListener(new StartAnimationListener());
		// init relies on findView having already assigned imageView.
		imageView.startAnimation(startAnimation);
	}
	
	// Checks the stored login once the fade-in animation has finished
	private class StartAnimationListener implements Animation.AnimationListener{

		@Override
		public void onAnimationEnd(Animation animation) {
			checkLogin();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
		
	}
	
	@Override
	protected void findView() {
		imageView = (ImageView) findViewById(R.id.imageview);
		try {
			imageWorker.loadImage(new XtomImageTask(imageView, new URL(XYGGApplication
					.getInstance().getSysInitInfo().getAd_imgurlbig()), mContext));
		} catch (MalformedURLException e) {
			// With a malformed ad URL no image loads, so login is checked right away. When the
			// animation ends later, its checkLogin call returns early because of the flag.
			checkLogin();
			e.printStackTrace();
		}
	}

	@Override
	protected void getExras() {
	}

	@Override
	protected void setListener() {
	}

	private void checkLogin(){
		if (loginChecked) {
			return;
		}
		loginChecked = true;
		String username = XtomSharedPreferencesUtil.get(this, "username");
		String password = XtomSharedPreferencesUtil.get(this, "password");
		// If either value is missing, the user goes straight to login without a network call.
		if(isNull(username) || isNull(password)){
			toLogin();
		}else{
			XYGGNetWorker netWorker = getNetWorker();
			netWorker.clientLogin(username, password);
		}
	}
	
	private void toLogin(){
		Intent intent  = new Intent(mContext, LoginActivity.class);
		startActivity(intent);
		// Finishing removes the splash from the back stack, so Back does not return to it.
		finish();
	}
	
	private void toMain(){
		Intent intent = new Intent(mContext, TabActivity.class);
		startActivity(intent);
		finish();
	}
}
