// Stand-in for the Mp3Recorder library's audio player (can't be had here): plays a file through MediaPlayer.
package com.buihha.audiorecorder;

import android.media.MediaPlayer;

import java.io.IOException;

public class Media {
	public interface OnCompleteListener {
		void onComplete(MediaPlayer mp);
	}

	private final String path;
	private OnCompleteListener cListener;
	private MediaPlayer player;

	public Media(String path, OnCompleteListener listener) {
		this.path = path;
		this.cListener = listener;
	}

	public void setcListener(OnCompleteListener listener) {
		cListener = listener;
	}

	private MediaPlayer player() throws IOException {
		if (player == null) {
			player = new MediaPlayer();
			player.setDataSource(path);
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					if (cListener != null)
						cListener.onComplete(mp);
				}
			});
			player.prepare();
		}
		return player;
	}

	public int getDuration() throws IOException {
		return player().getDuration();
	}

	public void start() throws IOException {
		player().start();
	}

	public boolean isPlaying() {
		return player != null && player.isPlaying();
	}

	public void stop() {
		if (player != null) {
			player.release();
			player = null;
		}
	}
}
