package com.welvatro.hm_xygg.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片：背景和图片都按 5dp 圆角裁剪
 */
public class CornerImageView extends ImageView {
	private final Path path = new Path();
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
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		path.reset();
		path.addRoundRect(new RectF(0, 0, w, h), radius, radius, Path.Direction.CW);
	}

	@Override
	public void draw(Canvas canvas) {
		int save = canvas.save();
		canvas.clipPath(path);
		super.draw(canvas);
		canvas.restoreToCount(save);
	}
}
