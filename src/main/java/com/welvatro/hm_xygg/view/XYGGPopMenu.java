package com.welvatro.hm_xygg.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.welvatro.hm_xygg.R;

import xtom.frame.XtomObject;

/**
 * 底部弹出菜单，内容来自给定的布局。构造后即显示；点菜单外关闭。
 */
public class XYGGPopMenu extends XtomObject {

	private PopupWindow window;
	private View content;
	private Context context;

	public XYGGPopMenu(Context context, int layoutRes) {
		this.context = context;
		content = LayoutInflater.from(context).inflate(layoutRes, null);
		window = new PopupWindow(content, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		window.setBackgroundDrawable(new ColorDrawable(0));
		window.setOutsideTouchable(true);
		window.setAnimationStyle(R.style.PopupAnimation);
		show();
	}

	public View findViewById(int id) {
		return content.findViewById(id);
	}

	public void show() {
		View parent = ((Activity) context).getWindow().getDecorView();
		window.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	public void dimiss() {
		window.dismiss();
	}
}
