package com.welvatro.hm_xygg.videoplayer;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_xygg.R;
import com.welvatro.hm_xygg.XYGGActivity;

import xtom.frame.util.XtomToastUtil;

/**
 * 页面:播放视频（extra url），播完或出错时关闭
 */
public class PlayActivity extends XYGGActivity {

	private TextView text_title;
	private ImageButton button_title_left;
	private VideoView videoView;
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_play);
		super.onCreate(savedInstanceState);
		if (isNull(url)) {
			XtomToastUtil.showShortToast(mContext, "没有视频");
			finish();
			return;
		}
		videoView.setMediaController(new MediaController(mContext));
		videoView.setVideoURI(Uri.parse(url));
		videoView.start();
	}

	@Override
	protected void onPause() {
		videoView.pause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		videoView.stopPlayback();
		super.onDestroy();
	}

	@Override
	protected void findView() {
		text_title = (TextView) findViewById(R.id.text_title);
		button_title_left = (ImageButton) findViewById(R.id.button_title_left);
		videoView = (VideoView) findViewById(R.id.videoview);
	}

	@Override
	protected void getExras() {
		url = mIntent.getStringExtra("url");
	}

	@Override
	protected void setListener() {
		text_title.setText("视频");
		button_title_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				finish();
			}
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				XtomToastUtil.showShortToast(mContext, "视频播放失败");
				finish();
				return true;
			}
		});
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
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
	}
}
