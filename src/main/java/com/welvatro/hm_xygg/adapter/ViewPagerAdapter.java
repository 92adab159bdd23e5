/*
 * Ad carousel pager: each ModuleAd becomes an image page from its imgurl, and the dot row found in
 * v is filled once with the first dot checked.
 */
package com.welvatro.hm_xygg.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.welvatro.hm_xygg.R;
import com.welvatro.hm_xygg.model.ModuleAd;

import java.util.ArrayList;

/**
 * 商城广告轮播：每页一张 ModuleAd 图片，同时填好 v 里的指示点 (R.id.radiogroup，每页一个 RadioButton，id = 页号)。
 * context 须是 XtomActivity，用它的 imageWorker 加载图片。
 */
public class ViewPagerAdapter extends ImagePagerAdapter<ModuleAd> {

	public ViewPagerAdapter(Context c, ArrayList<ModuleAd> adds, View v) {
		super(c, adds);
		// v must contain R.id.radiogroup, because fillIndicator uses it at once.
		mIndicator = (RadioGroup) v.findViewById(R.id.radiogroup);
		fillIndicator(0);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return addImagePage(container, items.get(position).getImgurl());
	}
}
