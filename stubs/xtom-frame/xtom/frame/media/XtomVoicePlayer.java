// Part of the replacement of the xtom.frame library (stand-in; the original can't be had).
package xtom.frame.media;

import java.io.File;

import xtom.frame.fileload.XtomFileDownLoader;
import xtom.frame.image.cache.XtomImageCache;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Plays a voice clip through MediaPlayer: a local file directly; a URL is first downloaded into the cache
 * (load* callbacks; start() again after loadSuccess plays it). Listener calls come on the main thread.
 */
public class XtomVoicePlayer {
	private static final int TICK = 200;
	private final Context context;
	private final String path;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private XtomVoicePlayListener listener;
	private MediaPlayer player;
	private XtomFileDownLoader loader;
	private final Runnable ticker = new Runnable() {
		@Override
		public void run() {
			if (isPlaying()) {
				if (listener != null)
					listener.onPlaying(XtomVoicePlayer.this);
				handler.postDelayed(this, TICK);
			}
		}
	};

	public XtomVoicePlayer(Context context, String path) {
		this.context = context;
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	public void setXtomVoicePlayListener(XtomVoicePlayListener listener) {
		this.listener = listener;
	}

	private boolean isRemote() {
		return path.startsWith("http://") || path.startsWith("https://");
	}

	private String localPath() {
		// Voice files share the downloaded-files cache with the images, named after their URL.
		return isRemote() ? XtomImageCache.getInstance(context).getPathAtLoacal(path) : path;
	}

	/** Plays from the start; a URL not yet downloaded is downloaded instead (nothing when already loading). */
	public void start() {
		String local = localPath();
		if (isRemote() && !new File(local).exists()) {
			if (loader == null)
				download(local);
			return;
		}
		release();
		try {
			player = new MediaPlayer();
			player.setDataSource(local);
			player.setOnCompletionListener(mp -> {
				handler.removeCallbacks(ticker);
				if (listener != null)
					listener.onComplete(this);
			});
			player.setOnErrorListener((mp, what, extra) -> {
				fail("error " + what + "/" + extra);
				return true;
			});
			player.prepare();
			player.start();
		} catch (Exception e) {
			fail(String.valueOf(e));
			return;
		}
		if (listener != null)
			listener.onStart(this);
		handler.postDelayed(ticker, TICK);
	}

	private void fail(String why) {
		Log.w("XtomVoicePlayer", path + ": " + why);
		release();
		if (listener != null)
			listener.onError(this);
	}

	private void download(String local) {
		loader = new XtomFileDownLoader(path, local);
		loader.setXtomDownLoadListener(new XtomFileDownLoader.XtomDownLoadListener() {
			@Override
			public void onStart(XtomFileDownLoader l) {
				if (listener != null)
					listener.loadStart(XtomVoicePlayer.this, l);
			}

			@Override
			public void onLoading(XtomFileDownLoader l) {
				if (listener != null)
					listener.loading(XtomVoicePlayer.this, l);
			}

			@Override
			public void onSuccess(XtomFileDownLoader l) {
				loader = null;
				if (listener != null)
					listener.loadSuccess(XtomVoicePlayer.this, l);
			}

			@Override
			public void onFailed(XtomFileDownLoader l) {
				loader = null;
				if (listener != null)
					listener.loadFailed(XtomVoicePlayer.this, l);
			}
		});
		loader.start();
	}

	/** Stops playing (onStop); the next start() plays from the start. */
	public void stop() {
		if (player == null)
			return;
		handler.removeCallbacks(ticker);
		try {
			player.stop();
		} catch (IllegalStateException e) {
			// not started
		}
		player.release();
		player = null;
		if (listener != null)
			listener.onStop(this);
	}

	/** Frees the MediaPlayer and cancels a running download; no callback. */
	public void release() {
		handler.removeCallbacks(ticker);
		if (loader != null) {
			loader.cancel();
			loader = null;
		}
		if (player != null) {
			player.release();
			player = null;
		}
	}

	public boolean isPlaying() {
		try {
			return player != null && player.isPlaying();
		} catch (IllegalStateException e) {
			return false;
		}
	}

	/** Position in ms. */
	public int getCurrentPosition() {
		try {
			return player == null ? 0 : player.getCurrentPosition();
		} catch (IllegalStateException e) {
			return 0;
		}
	}

	public interface XtomVoicePlayListener {
		void loadStart(XtomVoicePlayer player, XtomFileDownLoader loader);

		void loading(XtomVoicePlayer player, XtomFileDownLoader loader);

		void loadSuccess(XtomVoicePlayer player, XtomFileDownLoader loader);

		void loadFailed(XtomVoicePlayer player, XtomFileDownLoader loader);

		void onStart(XtomVoicePlayer player);

		void onPause(XtomVoicePlayer player);

		void onPlaying(XtomVoicePlayer player);

		void onStop(XtomVoicePlayer player);

		void onComplete(XtomVoicePlayer player);

		void onError(XtomVoicePlayer player);
	}
}
