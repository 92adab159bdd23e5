/*
 * A compound layout that plays one recorded audio file through Media and shows a looping frame
 * animation while it plays. onFinishInflate looks up the icon and seconds views, so initview,
 * which styles them for one of two themes, has to run after inflation. setpath supplies the file,
 * and startplay toggles: it starts playback when idle and stops it when already playing. state
 * becomes STATE_PLAY on start and STATE_PLAY_STOP on completion or stop. The listener hears about
 * completion and about stops made through startplay or onpause_stop, but not about a direct
 * stopplay call.
 */
package com.welvatro.hm_xygg.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.buihha.audiorecorder.Media;
import com.welvatro.hm_xygg.R;

import java.io.IOException;

public class RecodePlayView2 extends LinearLayout {
	/**
	 * STATE_WAIT and STATE_INIT both hold 1, so they compare equal in any state check.
	 */
	public static final int STATE_WAIT = 1;
	public static final int STATE_INIT = 1;
	public static final int STATE_PLAY = 2;
	public static final int STATE_PLAY_PAUSE = 3;
	public static final int STATE_PLAY_STOP = 4;

	private int timercount = 0;
	private int mTotalDuration;
	private ImageView mrecode_img;
	private TextView mseconds;
	/**
	 * Created on the first startplay and reused afterwards, so it keeps the path it was built
	 * with.
	 */
	private Media media;
	private int state = STATE_WAIT;
	private boolean usertype2;
	private String filepath;
	private AnimationDrawable animationdrawable;
	private OnCompletePlayListener listener;
	private Context mcontext;

	public interface OnCompletePlayListener {
		public void onComplete();

	}

	public RecodePlayView2(Context context) {
		super(context);
		init(context, null);
	}

	public RecodePlayView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	@SuppressLint("NewApi")
	public RecodePlayView2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		mcontext = context;
	}

	/**
	 * Needs onFinishInflate to have run, since the two child views are null before it. true
	 * selects white text (-0x1 is opaque white) and a white icon on a transparent background;
	 * false selects dark grey 0xff464646 text and a blue icon.
	 */
	public void initview(String length, boolean usetype2) {
		mseconds.setText(length);
		this.usertype2 = usetype2;
		if (usetype2) {
			setBackgroundResource(R.drawable.bg_recode_transparent);
			mseconds.setTextColor(-0x1);
			mrecode_img.setBackgroundResource(R.drawable.recode_white_3);
		} else {
			setBackgroundResource(R.drawable.bg_recode_white);
			mseconds.setTextColor(0xff464646);
			mrecode_img.setBackgroundResource(R.drawable.recode_blue_3);
		}
	}

	public void setpath(String path) {
		this.filepath = path;
	}

	public void setcompltelisener(OnCompletePlayListener l) {
		this.listener = l;
	}

	public void setstate(int s) {
		state = s;
	}

	public int getstate() {
		return state;
	}
	
	/**
	 * Stops the media and the animation and restores the still icon for the current theme; it does
	 * not notify the listener.
	 */
	public void stopplay(){
		state = STATE_PLAY_STOP;
		if (media != null) {
			media.stop();
		}
		if (animationdrawable != null) {
			animationdrawable.stop();
		}
		if (usertype2) {
			mrecode_img.setBackgroundResource(R.drawable.recode_white_3);
		} else {
			mrecode_img.setBackgroundResource(R.drawable.recode_blue_3);
		}
	}

	// 当状态为播放状态的时候，设置状态
	public void onpause_stop() {
		// Only acts while playing, so calling it in any other state neither stops anything nor
		// fires the listener.
		if (state == STATE_PLAY) {
			stopplay();
			if (listener != null) {
				listener.onComplete();
			}
		}
	}

	public void startplay() {
		if (isNull(filepath)) {
			return;
		}
		// When media already exists, the completion callback is installed again on every call,
		// replacing the earlier one.
		if (media == null) {
			media = new Media(filepath, new Media.OnCompleteListener() {

				@Override
				public void onComplete(MediaPlayer m) {
					RecodePlayView2.this.state = STATE_PLAY_STOP;
					if (animationdrawable != null) {
						animationdrawable.stop();
					}
					if (RecodePlayView2.this.usertype2) {
						mrecode_img
								.setBackgroundResource(R.drawable.recode_white_3);
					} else {
						mrecode_img
								.setBackgroundResource(R.drawable.recode_blue_3);
					}
					Log.w("mlp", "Media onComplete");
					if (listener != null) {
						listener.onComplete();
					}
				}
			});
		} else {
			media.setcListener(new Media.OnCompleteListener() {

				@Override
				public void onComplete(MediaPlayer mp) {
					RecodePlayView2.this.state = STATE_PLAY_STOP;
					if (animationdrawable != null) {
						animationdrawable.stop();
					}
					if (RecodePlayView2.this.usertype2) {
						mrecode_img
								.setBackgroundResource(R.drawable.recode_white_3);
					} else {
						mrecode_img
								.setBackgroundResource(R.drawable.recode_blue_3);
					}
					Log.w("mlp", "Media onComplete");
					if (listener != null) {
						listener.onComplete();
					}
				}
			});
		}

		// Toggle: a call made during playback stops it and reports completion instead of
		// restarting.
		if (!media.isPlaying()) {
			try {
				mTotalDuration = media.getDuration();
				media.start();
				state = STATE_PLAY;
				timercount = 0;
				refreshviews();

				if(usertype2){
					mrecode_img.setBackgroundResource(R.anim.recode_ani_a2);
				}else{
					mrecode_img.setBackgroundResource(R.anim.recode_ani_a1);
				}
				// The background was just set to an animation resource, so getBackground yields an
				// AnimationDrawable; stopping before starting restarts it from its first frame.
				animationdrawable = (AnimationDrawable) mrecode_img
						.getBackground();
				animationdrawable.setOneShot(false);
				animationdrawable.stop();
				animationdrawable.start();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			stopplay();
			if (listener != null) {
				listener.onComplete();
			}
		}
	}

	private void refreshviews() {
		switch (state) {
		case STATE_WAIT:

			break;
		}

	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The child views are resolved here; initview, stopplay and startplay all depend on them.
		mrecode_img = (ImageView) findViewById(R.id.recode_img);
		mseconds = (TextView) findViewById(R.id.seconds);
		Log.w("mlp", "onFinishInflate ");

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

	}

	/**
	 * Returns true for null or empty; whitespace-only strings count as non-empty.
	 */
	protected boolean isNull(String string) {
		if (string == null || "".equals(string)) {
			return true;
		} else {
			return false;
		}
	}

}
