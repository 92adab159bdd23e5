// Part of the replacement of the xtom.frame library (stand-in; the original can't be had).
package xtom.frame.fileload;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Downloads a URL into a local file over HttpURLConnection (through a .tmp file, so a partial download is
 * never taken for the file): download() in the calling thread, or start() in the background with the
 * listener called on the main looper.
 */
public class XtomFileDownLoader {
	private final String url;
	private final String savePath;
	private XtomDownLoadListener listener;
	private volatile boolean cancelled;
	private volatile long totalSize = -1;
	private volatile long currentSize;
	private long lastProgress;

	public XtomFileDownLoader(String url, String savePath) {
		this.url = url;
		this.savePath = savePath;
	}

	public String getUrl() {
		return url;
	}

	public String getSavePath() {
		return savePath;
	}

	/** Bytes expected (-1 when the server does not say) and bytes loaded so far. */
	public long getTotalSize() {
		return totalSize;
	}

	public long getCurrentSize() {
		return currentSize;
	}

	public void setXtomDownLoadListener(XtomDownLoadListener listener) {
		this.listener = listener;
	}

	public void cancel() {
		cancelled = true;
	}

	/** Loads in a background thread: onStart, onLoading (per chunk), then onSuccess or onFailed. */
	public void start() {
		final Handler main = new Handler(Looper.getMainLooper());
		post(main, 0);
		new Thread(() -> post(main, download() ? 2 : 3), "XtomFileDownLoader").start();
	}

	private void post(Handler main, final int what) {
		main.post(() -> {
			XtomDownLoadListener l = listener;
			if (l == null || (cancelled && what > 0))
				return;
			if (what == 0)
				l.onStart(this);
			else if (what == 1)
				l.onLoading(this);
			else if (what == 2)
				l.onSuccess(this);
			else
				l.onFailed(this);
		});
	}

	/** Loads in the calling thread; true when the file is complete at getSavePath(). */
	public boolean download() {
		File dest = new File(savePath);
		File tmp = new File(savePath + ".tmp");
		HttpURLConnection conn = null;
		try {
			if (dest.getParentFile() != null)
				dest.getParentFile().mkdirs();
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			if (conn.getResponseCode() / 100 != 2)
				return false;
			totalSize = conn.getContentLength();
			Handler main = listener == null ? null : new Handler(Looper.getMainLooper());
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) != -1;) {
					if (cancelled)
						return false;
					out.write(buf, 0, n);
					currentSize += n;
					if (main != null && System.currentTimeMillis() - lastProgress > 200) {
						lastProgress = System.currentTimeMillis();
						post(main, 1);
					}
				}
			}
			return tmp.renameTo(dest) || dest.exists();
		} catch (Exception e) {
			Log.w("XtomFileDownLoader", url + ": " + e);
			return false;
		} finally {
			tmp.delete();
			if (conn != null)
				conn.disconnect();
		}
	}

	/** Progress of start(), called on the main thread. */
	public interface XtomDownLoadListener {
		void onStart(XtomFileDownLoader loader);

		void onLoading(XtomFileDownLoader loader);

		void onSuccess(XtomFileDownLoader loader);

		void onFailed(XtomFileDownLoader loader);
	}
}
