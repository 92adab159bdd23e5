// Part of the replacement of the maker's hm_FrameWork library (stand-in; the original can't be had).
package com.welvatro.hm_FrameWork.view;

import android.content.Context;
import android.util.AttributeSet;

import xtom.frame.view.XtomRefreshLoadmoreLayout;

/** The refresh/load-more layout the app's XML layouts name; all behaviour is XtomRefreshLoadmoreLayout's. */
public class RefreshLoadmoreLayout extends XtomRefreshLoadmoreLayout {
	public RefreshLoadmoreLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
