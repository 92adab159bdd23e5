// Part of the replacement of the xtom.frame library (stand-in; the original can't be had).
package xtom.frame;

import xtom.frame.image.load.XtomImageWorker;
import xtom.frame.util.XtomBaseUtil;
import xtom.frame.util.XtomLogger;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import java.util.function.BooleanSupplier;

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
		return keyConsumed(keyCode, this::onKeyBack, this::onKeyMenu) || super.onKeyDown(keyCode, event);
	}

	/**
	 * BACK goes to onBack, MENU to onMenu; true = consumed. Also for activities that cannot extend this class
	 * (HemaFragmentActivity).
	 */
	public static boolean keyConsumed(int keyCode, BooleanSupplier onBack, BooleanSupplier onMenu) {
		if (keyCode == KeyEvent.KEYCODE_BACK)
			return onBack.getAsBoolean();
		return keyCode == KeyEvent.KEYCODE_MENU && onMenu.getAsBoolean();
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
		return XtomBaseUtil.isNull(s);
	}

	protected void log_i(String msg) {
		XtomLogger.i(getClass().getSimpleName(), msg);
	}

	protected void log_d(String msg) {
		XtomLogger.d(getClass().getSimpleName(), msg);
	}

	protected void log_w(String msg) {
		XtomLogger.w(getClass().getSimpleName(), msg);
	}

	protected void log_e(String msg) {
		XtomLogger.e(getClass().getSimpleName(), msg);
	}
}
