/*
 * Shows one shared custom toast built from the choice_toast layout, stretched to the display width
 * and pinned near the top of the screen. showToast either swaps the text on the existing static
 * toast or builds one with makeText, and then schedules a delayed cancel on a shared Handler.
 * While that cancel is pending, the isdelay flag makes further showToast calls do nothing. Once
 * the cancel runs, the toast is dropped, so the next call builds a fresh one. All state is static,
 * so every caller shares the same toast.
 */
package com.welvatro.hm_xygg.view;

import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.welvatro.hm_xygg.R;

public class ChoiceToast extends Toast {

	private static Toast mToast;
	private static Handler mHandler;
	/**
	 * True from the moment a cancel is scheduled until it runs; while it is true, new messages are
	 * ignored.
	 */
	private static boolean isdelay = false;

	public ChoiceToast(Context context) {
		super(context);
	}

	/**
	 * Showing must come before scheduling, because cancel sets isdelay, and showToast would then
	 * skip this very message.
	 */
	public static  void showToast(Context context, String msg, long delayMillis) {
		showToast(context, msg);
		cancel(delayMillis, context);
	}

	private static synchronized void showToast(Context context, String msg) {
		if (msg == null) {
			msg="提示信息不能为空";
		}
		if (!isdelay) {
			if (mToast != null) {
				((TextView) mToast.getView().findViewById(R.id.choice_toast_message)).setText(msg);
			} else {
				mToast = makeText(context, msg);
			}
			mToast.show();
		}
	}

	private static void cancel(long delayMillis, final Context context) {
		if (mHandler==null) {
			// A Handler built without a Looper argument binds to the calling thread's looper, so
			// the first call must come from a thread that has one, such as the main thread.
			mHandler=new Handler();
		}
		if (isdelay) {
			return;
		}
		isdelay=true;
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (mToast != null) {
					Animation animation = AnimationUtils.loadAnimation(context,
							R.anim.toast_out);
					mToast.getView().setAnimation(animation);
					mToast.cancel();
					// Clearing the reference makes the next showToast inflate a new toast instead
					// of reusing the cancelled one.
					mToast = null;
				}
				isdelay=false;
			}
		}, delayMillis);
	}

	public static ChoiceToast makeText(Context context, CharSequence text) {
		ChoiceToast result = new ChoiceToast(context);
		 LayoutInflater inflater = (LayoutInflater) context
				  .getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		 DisplayMetrics dm=context.getResources().getDisplayMetrics();
		View v = inflater.inflate(R.layout.choice_toast, null);
		v.setMinimumWidth(dm.widthPixels);
		Animation animation = AnimationUtils.loadAnimation(context,
				R.anim.toast_enter);
		v.setAnimation(animation);
		TextView tv = (TextView) v.findViewById(R.id.choice_toast_message);
		tv.setText(text);
		result.setView(v);
		result.setDuration(200);
		// The offset is 55 density-independent pixels: at density 2.0 the toast sits 110 px below
		// the top edge.
		result.setGravity(Gravity.TOP, 0, (int) (dm.density*55));
		return result;
	}

}
