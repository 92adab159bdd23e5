// Part of the replacement of the xtom.frame library (stand-in; the original can't be had).
package xtom.frame.image.load;

import java.io.File;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import xtom.frame.fileload.XtomFileDownLoader;
import xtom.frame.image.cache.XtomImageCache;
import xtom.frame.util.XtomImageUtil;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

/**
 * Loads XtomImageTasks on background threads: a URL is downloaded (HttpURLConnection) into XtomImageCache
 * unless already there, then decoded; the result goes to the task on the main looper. Only the latest task
 * of an ImageView is delivered, so recycled list rows show their own image.
 */
public class XtomImageWorker {
	private static final ExecutorService POOL = Executors.newFixedThreadPool(3, r -> {
		Thread t = new Thread(r, "XtomImageWorker");
		t.setDaemon(true);
		return t;
	});
	private static final LruCache<String, Bitmap> MEMORY = new LruCache<String, Bitmap>(
			(int) Math.min(Runtime.getRuntime().maxMemory() / 8, 32 << 20)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	// ImageView -> its latest task; touched on the main thread only.
	private static final WeakHashMap<ImageView, XtomImageTask> CURRENT = new WeakHashMap<ImageView, XtomImageTask>();

	private final Context context;

	public XtomImageWorker(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public void loadImage(final XtomImageTask task) {
		ImageView iv = task.getImageView();
		if (iv != null)
			CURRENT.put(iv, task);
		XtomImageTask.Size size = task.getSize();
		final String key = task.getUrl() == null ? null
				: task.getUrl() + (size == null ? "" : "#" + size.getWidth() + "x" + size.getHeight());
		Bitmap cached = key == null ? null : MEMORY.get(key);
		if (cached != null) {
			deliver(task, cached);
			return;
		}
		POOL.execute(() -> {
			Bitmap bitmap = null;
			try {
				String file = task.getPath();
				if (task.getUrl() != null) {
					String url = task.getUrl().toString();
					file = XtomImageCache.getInstance(context).getPathAtLoacal(url);
					if (!new File(file).exists() && !new XtomFileDownLoader(url, file).download())
						file = null;
				}
				if (file != null)
					bitmap = XtomImageUtil.decode(file, size == null ? 0 : size.getWidth(),
							size == null ? 0 : size.getHeight());
			} catch (Throwable e) {
				Log.w("XtomImageWorker", "load failed: " + e);
			}
			if (bitmap != null && key != null)
				MEMORY.put(key, bitmap);
			final Bitmap result = bitmap;
			new Handler(Looper.getMainLooper()).post(() -> deliver(task, result));
		});
	}

	private static void deliver(XtomImageTask task, Bitmap bitmap) {
		ImageView iv = task.getImageView();
		if (iv != null) {
			if (CURRENT.get(iv) != task)
				return; // the view was given a newer task
			CURRENT.remove(iv);
		}
		Object c = task.getContext();
		if (c instanceof Activity && ((Activity) c).isFinishing())
			return;
		if (bitmap != null)
			task.setBitmap(bitmap);
		else
			task.failed();
	}
}
