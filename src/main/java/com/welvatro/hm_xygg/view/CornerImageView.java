package com.welvatro.hm_xygg.view;

import android.content.Context;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * 圆角图片：背景和图片都按 5dp 圆角裁剪
 */
public class CornerImageView extends ClipImageView {
	private float radius;

	public CornerImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		set();
	}

	public CornerImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		set();
	}

	public CornerImageView(Context context) {
		super(context);
		set();
	}

	private void set() {
		radius = 5 * getResources().getDisplayMetrics().density;
	}

	@Override
	protected void shape(Path path, int w, int h) {
		path.addRoundRect(new RectF(0, 0, w, h), radius, radius, Path.Direction.CW);
	}
}
