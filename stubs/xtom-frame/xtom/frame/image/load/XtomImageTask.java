// Part of the replacement of the xtom.frame library (stand-in; the original can't be had).
package xtom.frame.image.load;

import java.net.URL;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.ListView;

/**
 * One image to show in an ImageView: from a URL (through the disk cache) or a local file path, decoded
 * at natural size or scaled down to a Size. XtomImageWorker calls setBitmap or failed on the main thread.
 */
public class XtomImageTask {
	private ImageView imageView;
	private URL url;
	private String path;
	private Object context;
	private Size size;

	public XtomImageTask(ImageView imageView, URL url, Object context) {
		this(imageView, url, context, (Size) null);
	}

	public XtomImageTask(ImageView imageView, URL url, Object context, Size size) {
		this.imageView = imageView;
		this.url = url;
		this.context = context;
		this.size = size;
	}

	public XtomImageTask(ImageView imageView, String path, Object context, Size size) {
		this.imageView = imageView;
		this.path = path;
		this.context = context;
		this.size = size;
	}

	/** For a row of listView; loaded like the (ImageView, URL, Object) form. */
	public XtomImageTask(ImageView imageView, URL url, Object context, ListView listView) {
		this(imageView, url, context, (Size) null);
	}

	public ImageView getImageView() {
		return imageView;
	}

	public URL getUrl() {
		return url;
	}

	public String getPath() {
		return path;
	}

	public Object getContext() {
		return context;
	}

	public Size getSize() {
		return size;
	}

	/** Shows the loaded bitmap; subclasses transform it and call super. */
	public void setBitmap(Bitmap bitmap) {
		if (imageView != null)
			imageView.setImageBitmap(bitmap);
	}

	/** The image could not be loaded; the view keeps what it shows. */
	public void failed() {
	}

	/** Target size: the bitmap is scaled down to fit width x height. */
	public static class Size {
		private int width;
		private int height;

		public Size(int width, int height) {
			this.width = width;
			this.height = height;
		}

		public int getWidth() {
			return width;
		}

		public int getHeight() {
			return height;
		}
	}
}
