/*
 * An ImageView that steps through a three-frame sound indicator while running. start launches a
 * thread that posts what values 1, 2, 3, 1, ... to mHandler once a second. After stop, the loop
 * ends and a final what 3 is posted. Subclasses must assign mHandler in their set override before
 * calling super.set.
 */
package com.welvatro.hm_xygg.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SoundProgressBar extends ImageView{
	private volatile boolean isRun;
	private Runnable mRunnable;
	private volatile Thread mThread;
	Handler mHandler;
	public SoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		set();
	}

	public SoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		set();
	}

	public SoundProgressBar(Context context) {
		super(context);
		set();
	}
	
	void set(){
		this.mRunnable = new Runnable() {
			private int i = 1;
			@Override
			public void run() {
				// The thread check lets a newer start supersede an older thread: the old loop
				// exits and skips the final message, because mThread already points to the new
				// thread.
				while (isRun && mThread == Thread.currentThread()) {
					Message mess=mHandler.obtainMessage();
					mess.what=i;
					mHandler.sendMessage(mess);
					if (i < 3) {
						i++;
					} else{
						i = 1;
					}
					try {
						Thread.sleep(1000);
						
					} catch (InterruptedException e) {
					}
				}
				if (mThread == Thread.currentThread()) {
					i=1;
					Message mess=mHandler.obtainMessage();
					mess.what=3;
					mHandler.sendMessage(mess);
				}
			}
		};
	}
	public void start(){
		isRun=true;
		this.mThread=new Thread(mRunnable);
		mThread.start();
	}
	public void stop(){
		// Takes effect only when the thread wakes from its one-second sleep, so the final frame
		// can arrive up to a second later.
		this.isRun=false;
	}
	
}
