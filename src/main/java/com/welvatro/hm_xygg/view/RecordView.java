/*
 * A popup anchored at the bottom of the screen for recording a voice clip of up to 90 seconds with
 * Mp3Recorder and playing it back with XtomVoicePlayer. The recorder reports through
 * RecordHandler: what 0 carries elapsed milliseconds and drives the level image and seconds label,
 * and what 1 marks the end and switches the UI to playback mode. Tapping the central image starts
 * or stops recording while there is no file or a recording is running; otherwise it toggles
 * playback. Delete resets everything. Dismissing the popup, whether by finish, a tap on the outer
 * layout or dimiss, stops recording and playback and hands the path and length to the
 * RecordListener.
 */
package com.welvatro.hm_xygg.view;

import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.buihha.audiorecorder.Mp3Recorder;
import com.welvatro.hm_FrameWork.HemaActivity;
import com.welvatro.hm_xygg.R;

import java.io.IOException;

import xtom.frame.XtomObject;
import xtom.frame.fileload.XtomFileDownLoader;
import xtom.frame.media.XtomVoicePlayer;
import xtom.frame.media.XtomVoicePlayer.XtomVoicePlayListener;

public class RecordView extends XtomObject {
	/**
	 * Cap in seconds; recording() stops the recorder once the elapsed time reaches it.
	 */
	private static final int TOTALSECOND = 90;

	private PopupWindow mWindow;
	private ViewGroup mViewGroup;
	private HemaActivity mContext;
	private View rootView;
	private TextView totalsecond, second, mTextView;
	private ImageView mImageView;
	private ImageButton delete;
	private Button finishButton;
	private Mp3Recorder mRecorder;
	/**
	 * Initialised with the field so it already exists when the constructor passes it to
	 * Mp3Recorder; it binds to the constructing thread's looper.
	 */
	private RecordHandler recordHandler = new RecordHandler(this);
	private RecordListener recordListener;
	private XtomVoicePlayer voicePlayer;
	private String filepath;

	public RecordView(HemaActivity context) {
		mContext = context;
		mRecorder = new Mp3Recorder(mContext, recordHandler);
		// The popup is shown over this view, so the activity's layout must contain an element with
		// id rootView.
		rootView = context.findViewById(R.id.rootView);
		mWindow = new PopupWindow(mContext);
		mWindow.setWidth(LayoutParams.FILL_PARENT);
		mWindow.setHeight(LayoutParams.FILL_PARENT);
		mWindow.setBackgroundDrawable(new ColorDrawable(0x55000000));
		mWindow.setFocusable(true);
		mWindow.setAnimationStyle(R.style.PopupAnimation);
		mViewGroup = (ViewGroup) LayoutInflater.from(mContext).inflate(
				R.layout.recordview, null);
		findView();
		setListener();
		mWindow.setContentView(mViewGroup);
	}

	/**
	 * Static, so it reaches its RecordView only through the explicit field; it reads and writes
	 * that view's private fields directly.
	 */
	private static class RecordHandler extends Handler {

		RecordView recordView;

		public RecordHandler(RecordView recordView) {
			this.recordView = recordView;
		}

		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case 0: // recording in progress
				// The path is set from the first progress message on, so the image click checks
				// isRecording before filepath to stay in recording mode.
				recordView.filepath = recordView.mRecorder.getFilePath();
				recordView.recording(msg);
				break;
			case 1: // recording finished
				recordView.mTextView.setText("点击播放");
				recordView.mImageView.setImageResource(R.drawable.img_recordview_play);
				recordView.delete.setVisibility(View.VISIBLE);
				recordView.filepath = recordView.mRecorder.getFilePath();
				// arg1 is handled as milliseconds: 12500 shows as "(12'')".
				recordView.totalsecond.setText("(" + msg.arg1 / 1000 + "'')");
				recordView.second.setText(msg.arg1 / 1000 + "''");
				break;

			default:
				break;
			}
		}

	}

	private void recording(Message msg) {
		int second_ = msg.arg1 / 1000;
		// At 90000 ms or more the recorder is stopped instead of updating the display.
		if (second_ >= TOTALSECOND) {
			stopRecording();
		} else {
			mTextView.setText("正在录音");
			second.setText(second_ + "''");
			// number cycles 0 to 7 every 800 ms, and number / 2 selects one of four images for 200
			// ms each; for arg1 = 2350, 23 % 8 = 7 and 7 / 2 = 3, which gives image 3.
			int number = msg.arg1 / 100 % 8;
			switch (number / 2) {
			case 0:
				mImageView
						.setImageResource(R.drawable.img_recordview_recording_0);
				break;
			case 1:
				mImageView
						.setImageResource(R.drawable.img_recordview_recording_1);
				break;
			case 2:
				mImageView
						.setImageResource(R.drawable.img_recordview_recording_2);
				break;
			case 3:
				mImageView
						.setImageResource(R.drawable.img_recordview_recording_3);
				break;

			default:
				break;
			}

		}
	}

	private void findView() {
		second = (TextView) mViewGroup.findViewById(R.id.second);
		totalsecond = (TextView) mViewGroup.findViewById(R.id.totalsecond);
		mImageView = (ImageView) mViewGroup.findViewById(R.id.imageview);
		delete = (ImageButton) mViewGroup.findViewById(R.id.delete);
		mTextView = (TextView) mViewGroup.findViewById(R.id.textview);
		finishButton = (Button) mViewGroup.findViewById(R.id.finish);
	}

	private void setListener() {
		mWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				stopRecording();
				stopPlay(true);
				if (recordListener != null) {
					int second = getTime();
					// The length goes to the listener as a decimal string of whole seconds taken
					// from the recorder.
					String seconds = String.valueOf(second);
					recordListener.OnFinished(filepath, seconds);
				}
			}
		});

		// A tap on the outer layout closes the popup, which runs the dismiss handling above.
		mViewGroup.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mWindow.dismiss();
			}

		});

		mImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Recording mode applies while no file exists or a recording is running; playback
				// mode applies only once a file exists and recording has stopped.
				if (isNull(filepath) || mRecorder.isRecording()) {
					if (!mRecorder.isRecording()) {
						startRecording();
					} else {
						stopRecording();
					}
				} else {
					if (voicePlayer != null && voicePlayer.isPlaying()) {
						stopPlay(false);
					} else {
						startPlay();
					}
				}

			}
		});

		delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				resetAudio();
			}
		});

		finishButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mWindow.dismiss();
			}
		});
	}

	/**
	 * Each show starts from a cleared state, so the previous clip's path is forgotten.
	 */
	public void show() {
		resetAudio();
		mWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Nulling filepath returns the image click to recording mode, and releasing the player drops
	 * its binding to the old file.
	 */
	private void resetAudio() {
		stopPlay(true);
		filepath = null;
		second.setText("0''");
		delete.setVisibility(View.INVISIBLE);
		mTextView.setText("点击录音");
		mImageView.setImageResource(R.drawable.img_recordview_record);
		delete.setVisibility(View.INVISIBLE);
		totalsecond.setText("("+TOTALSECOND+"'')");
	}

	public void dimiss() {
		mWindow.dismiss();
	}

	private void stopRecording() {
		if (mRecorder != null && mRecorder.isRecording()) {
			try {
				mRecorder.stopRecording();
			} catch (IOException e) {
				e.printStackTrace();
				// Clearing the path makes the dismiss callback and the image click treat the clip
				// as absent.
				filepath = null;
			}
		}
	}

	private void startRecording() {
		if (mRecorder != null && !mRecorder.isRecording()) {

			try {
				mRecorder.startRecording();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void startPlay() {
		if (voicePlayer == null) {
			// The player is bound to the path when it is created; stopPlay(true) nulls it so a
			// later path gets a new player.
			voicePlayer = new XtomVoicePlayer(mContext, filepath);
			voicePlayer.setXtomVoicePlayListener(new VoicePlayListener());
		}
		if (!voicePlayer.isPlaying()) {
			voicePlayer.start();
		}
	}

	/**
	 * false keeps the player for the same file so the next tap replays it; true also releases it.
	 */
	private void stopPlay(boolean isRelease) {
		if (voicePlayer != null) {
			voicePlayer.stop();
			if (isRelease) {
				voicePlayer.release();
				voicePlayer = null;
			}
		}
	}

	public String getFilepath() {
		return filepath;
	}

	public int getTime() {
		int time = 0;
		if (mRecorder != null) {
			// Whole seconds, truncated: 4999 ms gives 4.
			time = mRecorder.getTime() / 1000;
		}
		return time;
	}

	/**
	 * Only the start, playing, stop and complete callbacks update the UI; the load and error
	 * callbacks are empty.
	 */
	private class VoicePlayListener implements XtomVoicePlayListener {

		@Override
		public void loadStart(XtomVoicePlayer voicePlayer,
				XtomFileDownLoader loader) {

		}

		@Override
		public void loading(XtomVoicePlayer voicePlayer, XtomFileDownLoader loader) {

		}

		@Override
		public void loadSuccess(XtomVoicePlayer voicePlayer,
				XtomFileDownLoader loader) {

		}

		@Override
		public void loadFailed(XtomVoicePlayer voicePlayer,
				XtomFileDownLoader loader) {

		}

		@Override
		public void onStart(XtomVoicePlayer voicePlayer) {
			mTextView.setText("正在播放");
			mImageView.setImageResource(R.drawable.img_recordview_stop);
			delete.setVisibility(View.INVISIBLE);
		}

		@Override
		public void onPause(XtomVoicePlayer voicePlayer) {

		}

		@Override
		public void onPlaying(XtomVoicePlayer voicePlayer) {
			// Shows the playback position truncated to whole seconds.
			int time = voicePlayer.getCurrentPosition();
			int second_ = time / 1000;
			second.setText(second_ + "''");
		}

		@Override
		public void onStop(XtomVoicePlayer voicePlayer) {
			mTextView.setText("点击播放");
			mImageView.setImageResource(R.drawable.img_recordview_play);
			delete.setVisibility(View.VISIBLE);
		}

		@Override
		public void onComplete(XtomVoicePlayer voicePlayer) {
			mTextView.setText("点击播放");
			mImageView.setImageResource(R.drawable.img_recordview_play);
			delete.setVisibility(View.VISIBLE);
		}

		@Override
		public void onError(XtomVoicePlayer voicePlayer) {

		}

	}

	public RecordListener getRecordListener() {
		return recordListener;
	}

	public void setRecordListener(RecordListener recordListener) {
		this.recordListener = recordListener;
	}

	public interface RecordListener {
		public void OnFinished(String filepath, String second);
	}
}
