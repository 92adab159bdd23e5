/*
 * Supplies a single-row list whose only view is one horizontal, centred RadioGroup built in the
 * constructor, with five fixed category labels kept in names.
 */
package com.welvatro.hm_xygg.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.welvatro.hm_xygg.XYGGUtil;

import java.util.ArrayList;

import xtom.frame.XtomAdapter;

public class PopupAdapter extends XtomAdapter {
	private ArrayList<String> names;
	private RadioButton[] radioButtons;
	private RadioGroup radioGroup;
	private ArrayList<Integer> images;
	private LinearLayout.LayoutParams layoutParams;

	public PopupAdapter(Context mContext) {
		super(mContext);
		names = new ArrayList<String>();
		names.add("我的好友");
		names.add("班级");
		names.add("群组");
		names.add("学校");
		names.add("学院");
		radioGroup = new RadioGroup(mContext);
		// Sized to match the five labels.
		radioButtons = new RadioButton[names.size()];
		radioGroup
				.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		radioGroup.setGravity(Gravity.CENTER);
		// Sets 3 dp of padding on each side, converted to pixels.
		radioGroup.setPadding(XYGGUtil.dip2px(mContext, 3),
				XYGGUtil.dip2px(mContext, 3), XYGGUtil.dip2px(mContext, 3),
				XYGGUtil.dip2px(mContext, 3));
		radioGroup.setOrientation(RadioGroup.HORIZONTAL);
		layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
				XYGGUtil.dip2px(mContext, 100), ViewGroup.LayoutParams.MATCH_PARENT));

	}

	@Override
	public int getCount() {
		// Always reports one row, so getItem is only asked for position 0, the first label.
		return 1;
	}

	@Override
	public String getItem(int position) {
		return names.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Returns the same RadioGroup on every call and ignores convertView, so the group is built
		// only once.
		return radioGroup;
	}
	
}
