// Part of the replacement of the xtom.frame library (stand-in; the original can't be had).
package xtom.frame;

import xtom.frame.image.load.XtomImageWorker;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

/**
 * Base activity: onCreate sets mContext, mIntent and imageWorker and registers with XtomActivityManager
 * (onDestroy unregisters); BACK and MENU keys go to onKeyBack/onKeyMenu.
 */
public abstract class XtomActivity extends Activity {
	protected Activity mContext;
	protected Intent mIntent;
	public XtomImageWorker imageWorker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mIntent = getIntent();
		imageWorker = new XtomImageWorker(this);
		XtomActivityManager.add(this);
	}

	@Override
	protected void onDestroy() {
		XtomActivityManager.remove(this);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && onKeyBack())
			return true;
		if (keyCode == KeyEvent.KEYCODE_MENU && onKeyMenu())
			return true;
		return super.onKeyDown(keyCode, event);
	}

	/** BACK key; true = consumed. Default: finish. */
	protected boolean onKeyBack() {
		finish();
		return true;
	}

	/** MENU key; true = consumed. */
	protected boolean onKeyMenu() {
		return false;
	}

	protected boolean isNull(String s) {
		return s == null || s.length() == 0;
	}

	protected void log_i(String msg) {
		Log.i(getClass().getSimpleName(), String.valueOf(msg));
	}

	protected void log_d(String msg) {
		Log.d(getClass().getSimpleName(), String.valueOf(msg));
	}

	protected void log_w(String msg) {
		Log.w(getClass().getSimpleName(), String.valueOf(msg));
	}

	protected void log_e(String msg) {
		Log.e(getClass().getSimpleName(), String.valueOf(msg));
	}
}
