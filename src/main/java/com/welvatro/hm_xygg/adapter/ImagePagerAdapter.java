/*
 * Base pager adapter for image lists: each item becomes one page whose view is also its key
 * object, so isViewFromObject compares identity and destroyItem removes that view. Subclasses
 * build pages with addImagePage or their own views and load images through the host activity's
 * imageWorker. fillIndicator rebuilds the optional dot row to match getCount.
 */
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

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.XtomActivity;
import xtom.frame.image.load.XtomImageTask;

/**
 * 图片分页的共同部分：items 每项一页，页面视图就是 instantiateItem 返回的对象；可选的指示点 (mIndicator)。
 * 图片经宿主 XtomActivity 的 imageWorker 加载，所以 context 须是 XtomActivity。
 */
@SuppressWarnings("deprecation")
public abstract class ImagePagerAdapter<T> extends PagerAdapter {

	protected Context mContext;
	protected ArrayList<T> items;
	protected RadioGroup mIndicator;

	protected ImagePagerAdapter(Context context, ArrayList<T> items) {
		this.mContext = context;
		this.items = items;
	}

	/**
	 * 在 mIndicator 里每页放一个不可点的指示点 (id = 页号) 并选中第 checked 个；不到两页时隐藏指示点
	 */
	protected void fillIndicator(int checked) {
		// 指示点的尺寸
		int size = ((BitmapDrawable) mContext.getResources().getDrawable(
				R.drawable.indicator_show_s)).getBitmap().getWidth();
		mIndicator.clearCheck();
		mIndicator.removeAllViews();
		int count = getCount();
		// With two or more pages, checked must be below count, or getChildAt returns null.
		if (count > 1) {
			mIndicator.setVisibility(View.VISIBLE);
			for (int i = 0; i < count; i++) {
				RadioButton rb = new RadioButton(mContext);
				rb.setButtonDrawable(R.drawable.indicator_show);
				// The id is the page number, so getCheckedRadioButtonId gives the page of the
				// checked dot.
				rb.setId(i);
				rb.setClickable(false);
				// Every dot but the last is twice the bitmap width, which leaves a gap: 3 pages
				// and a 10-pixel bitmap give widths 20, 20 and 10.
				rb.setLayoutParams(new LinearLayout.LayoutParams(
						i == count - 1 ? size : size * 2, size));
				mIndicator.addView(rb);
			}
			((RadioButton) mIndicator.getChildAt(checked)).setChecked(true);
		} else {
			// INVISIBLE keeps the row's space, so the layout does not shift when the page count
			// changes.
			mIndicator.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 一页 viewpager_imageview，显示网址 imgurl 的图片（不是网址时不显示图片），已加进 container
	 */
	protected View addImagePage(ViewGroup container, String imgurl) {
		View mView = LayoutInflater.from(mContext).inflate(
				R.layout.viewpager_imageview, null);
		ImageView imageView = (ImageView) mView.findViewById(R.id.imageview);
		try {
			// A string that is not a URL leaves the page without an image.
			loadImage(new XtomImageTask(imageView, new URL(imgurl), mContext));
		} catch (MalformedURLException e) {
			imageView.setImageBitmap(null);
		}
		container.addView(mView);
		return mView;
	}

	protected void loadImage(XtomImageTask task) {
		((XtomActivity) mContext).imageWorker.loadImage(task);
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	public RadioGroup getIndicator() {
		return mIndicator;
	}
}
