/*
 * Wraps a full-screen, focusable PopupWindow whose content is the popupmenu layout. Callers add
 * buttons into its inner content group, show it centred, and close it with dimiss. The window and
 * its container are built once in the constructor, so every addButton call lands in the same group
 * whether it comes before or after show.
 */
package com.welvatro.hm_xygg.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.welvatro.hm_xygg.R;

import xtom.frame.XtomObject;

public class PopupMenu extends XtomObject {
	
	private PopupWindow window;
	private ViewGroup viewGroup;
	private ViewGroup content;
	private Context context;
	
	public PopupMenu(Context context) {
		this.context=context;
		window=new PopupWindow(context);
		window.setWidth(LayoutParams.FILL_PARENT);
		window.setHeight(LayoutParams.FILL_PARENT);
		window.setBackgroundDrawable(new BitmapDrawable());
		window.setFocusable(true);
		window.setAnimationStyle(R.style.PopupAnimation);
		viewGroup=(ViewGroup) LayoutInflater.from(context).inflate(R.layout.popupmenu, null);
		content=(ViewGroup) viewGroup.findViewById(R.id.content);
		window.setContentView(viewGroup);
	}
	
	/**
	 * Buttons are appended in call order, so the order of addButton calls sets their order on
	 * screen.
	 */
	public void addButton(Button button){
		content.addView(button);
	}
	
	public void show(){
		window.showAtLocation(viewGroup, Gravity.CENTER, 0, 0);
	}
	
	public void dimiss(){
		window.dismiss();
	}
}
