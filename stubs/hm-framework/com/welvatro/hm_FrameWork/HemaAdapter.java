// Part of the replacement of the maker's hm_FrameWork library (stand-in; the original can't be had).
package com.welvatro.hm_FrameWork;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import xtom.frame.XtomAdapter;

/** Base list adapter with the single "empty" row that getView returns while the list is empty. */
public abstract class HemaAdapter extends XtomAdapter {
	private String emptyString = "列表为空";
	private TextView emptyView;

	public HemaAdapter(Context context) {
		super(context);
	}

	/** A row showing the empty string, as wide and high as parent (wrapping while parent is not laid out). */
	public View getEmptyView(ViewGroup parent) {
		emptyView = new TextView(mContext);
		emptyView.setGravity(Gravity.CENTER);
		emptyView.setTextColor(Color.GRAY);
		emptyView.setText(emptyString);
		emptyView.setLayoutParams(new AbsListView.LayoutParams(
				parent.getWidth() > 0 ? parent.getWidth() : AbsListView.LayoutParams.MATCH_PARENT,
				parent.getHeight() > 0 ? parent.getHeight() : AbsListView.LayoutParams.WRAP_CONTENT));
		return emptyView;
	}

	/** Sets the empty text, also on an empty row already shown. */
	public void setEmptyString(String emptyString) {
		this.emptyString = emptyString;
		if (emptyView != null)
			emptyView.setText(emptyString);
	}
}
