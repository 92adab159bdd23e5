package com.welvatro.hm_xygg.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * 横向滚动的一排：setAdapter 把适配器的每一项依次放进一个横向 LinearLayout
 */
public class XYGGHorizontalScrollView extends HorizontalScrollView {
	private LinearLayout layout;

	public XYGGHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public XYGGHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XYGGHorizontalScrollView(Context context) {
		super(context);
	}

	public void setAdapter(BaseAdapter adapter) {
		if (layout == null) {
			removeAllViews();
			layout = new LinearLayout(getContext());
			layout.setOrientation(LinearLayout.HORIZONTAL);
			addView(layout, new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.MATCH_PARENT));
		}
		layout.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			layout.addView(adapter.getView(i, null, layout));
		}
	}
}
