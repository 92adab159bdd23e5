/*
 * Sound indicator that uses the chat_sound images. Its handler maps what 1, 2 and 3 to the three
 * frames, with frame 3 as the still image set at construction. set runs from the base constructor
 * and again from each constructor here, and each run replaces both the handler and the runnable.
 */
package com.welvatro.hm_xygg.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

import com.welvatro.hm_xygg.R;

public class SoundProgressBarTa extends SoundProgressBar{

	public SoundProgressBarTa(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		set();
	}

	public SoundProgressBarTa(Context context, AttributeSet attrs) {
		super(context, attrs);
		set();
	}

	public SoundProgressBarTa(Context context) {
		super(context);
		set();
	}
	@Override
	void set(){
		setImageResource(R.drawable.chat_sound_3);
		// Bound to the constructing thread's looper, so frame changes posted by the worker thread
		// are applied on that thread.
		mHandler=new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					setImageResource(R.drawable.chat_sound_1);
					break;
				case 2:
					setImageResource(R.drawable.chat_sound_2);
					break;
				case 3:
					setImageResource(R.drawable.chat_sound_3);
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
		// Must come after mHandler is assigned, because the base runnable posts to it.
		super.set();
	}
}
