package com.welvatro.hm_xygg.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 按一个形状裁剪的图片：背景和图片都只画在 shape 给出的轮廓里
 */
public abstract class ClipImageView extends ImageView {
	private final Path path = new Path();

	public ClipImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ClipImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ClipImageView(Context context) {
		super(context);
	}

	/** 把 w x h 大小时的轮廓加进 path */
	protected abstract void shape(Path path, int w, int h);

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		path.reset();
		shape(path, w, h);
	}

	@Override
	public void draw(Canvas canvas) {
		int save = canvas.save();
		canvas.clipPath(path);
		super.draw(canvas);
		canvas.restoreToCount(save);
	}
}
