// Part of the replacement of the xtom.frame library (stand-in; the original can't be had).
package xtom.frame.view;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.image.load.XtomImageWorker;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView that loads its rows' images (addTask) and reports size changes (e.g. the keyboard opening).
 */
public class XtomListView extends ListView {
	private XtomImageWorker imageWorker;
	private XtomSizeChangedListener sizeChangedListener;

	public XtomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Loads the image of slot index of row position; a newer task for the same ImageView (a recycled row)
	 * replaces the older one.
	 */
	public void addTask(int position, int index, XtomImageTask task) {
		if (imageWorker == null)
			imageWorker = new XtomImageWorker(getContext());
		imageWorker.loadImage(task);
	}

	public void setXtomSizeChangedListener(XtomSizeChangedListener listener) {
		sizeChangedListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (sizeChangedListener != null)
			sizeChangedListener.onSizeChanged(this, w, h, oldw, oldh);
	}

	public interface XtomSizeChangedListener {
		void onSizeChanged(XtomListView view, int w, int h, int oldw, int oldh);
	}
}
