package com.welvatro.hm_xygg.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.welvatro.hm_xygg.R;
import com.welvatro.hm_xygg.model.ModuleAd;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.XtomActivity;
import xtom.frame.image.load.XtomImageTask;

/**
 * 商城广告轮播：每页一张 ModuleAd 图片，同时填好 v 里的指示点 (R.id.radiogroup，每页一个 RadioButton，id = 页号)。
 * context 须是 XtomActivity，用它的 imageWorker 加载图片。
 */
@SuppressWarnings("deprecation")
public class ViewPagerAdapter extends PagerAdapter {

	private RadioGroup mIndicator;
	private ArrayList<ModuleAd> adds;
	private View view;
	protected Context mContext;

	public ViewPagerAdapter(Context c, ArrayList<ModuleAd> adds, View v) {
		mContext = c;
		this.adds = adds;
		this.view = v;
		init();
	}

	private void init() {
		// 获取指示点的尺寸
		int size = ((BitmapDrawable) (mContext.getResources()
				.getDrawable(R.drawable.indicator_show_s))).getBitmap()
				.getWidth();
		mIndicator = (RadioGroup) view.findViewById(R.id.radiogroup);
		mIndicator.removeAllViews(); // 清空指示点
		if (getCount() > 1) {
			mIndicator.setVisibility(View.VISIBLE);
			for (int i = 0; i < getCount(); i++) {
				RadioButton rb = new RadioButton(mContext);
				rb.setButtonDrawable(R.drawable.indicator_show);
				rb.setId(i);
				rb.setClickable(false);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						i == getCount() - 1 ? size : size * 2, size);
				rb.setLayoutParams(params);
				if (i == 0) {
					rb.setChecked(true);
				}
				mIndicator.addView(rb);
			}
		} else {
			mIndicator.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View mView = LayoutInflater.from(mContext).inflate(
				R.layout.viewpager_imageview, null);
		ImageView imageView = (ImageView) mView.findViewById(R.id.imageview);
		try {
			URL url = new URL(adds.get(position).getImgurl());
			((XtomActivity) mContext).imageWorker.loadImage(new XtomImageTask(
					imageView, url, mContext));
		} catch (MalformedURLException e) {
			imageView.setImageBitmap(null);
		}
		container.addView(mView);
		return mView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return adds == null ? 0 : adds.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	public ViewGroup getIndicator() {
		return mIndicator;
	}
}
