/*
 * Pages a good's images in a ViewPager, one inflated ImageView page per image URL, and builds a
 * row of indicator dots in the supplied view's radio group when the adapter is constructed. With
 * no images it still reports one page, shown without an image or click handling. Tapping an image
 * page opens ShowLargeImageActivity with every big-image URL and the tapped position. The context
 * must be an XtomActivity, whose imageWorker loads the pictures.
 */
package com.welvatro.hm_xygg.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.welvatro.hm_xygg.activity.ShowLargeImageActivity;
import com.welvatro.hm_xygg.model.Good;
import com.welvatro.hm_xygg.model.GoodImage;
import com.welvatro.hm_xygg.model.Image;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.XtomActivity;
import xtom.frame.image.load.XtomImageTask;

@SuppressWarnings("deprecation")
public class GoodViewPagerAdapter extends PagerAdapter {

	private RadioGroup mIndicator;
	
	/**
	 * Width of the indicator bitmap, used as the dot height and to space the dots.
	 */
	private int size;
	
	private Good good;
	private View view;
	private View rootView;
	protected Context mContext;

	public GoodViewPagerAdapter(Context c, Good good,View v, View rootView) {
		mContext = c;
		this.good = good;
		this.view = v;
		this.rootView = rootView;
		init();
	}

	private void init() {
		// 获取指示点的尺寸
		size = ((BitmapDrawable) (mContext.getResources()
				.getDrawable(R.drawable.indicator_show_s))).getBitmap()
				.getWidth();
		mIndicator = (RadioGroup) view.findViewById(R.id.radiogroup);
		mIndicator.removeAllViews(); // 清空指示点
		// Dots appear only for several pages; a single page hides the group as INVISIBLE, which
		// keeps its space in the layout.
		if (getCount() > 1) {
			for (int i = 0; i <getCount(); i++) {
				RadioButton rb = new RadioButton(mContext);
				rb.setButtonDrawable(R.drawable.indicator_show);
				// Button ids equal page indices, so a page position maps to its dot; the dots are
				// not clickable, so only paging can change them.
				rb.setId(i);
				rb.setClickable(false);
				// Every dot except the last is twice the bitmap width, leaving a gap: with 3 pages
				// and a 10px bitmap the widths are 20, 20 and 10.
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
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {

		View mView = LayoutInflater.from(mContext).inflate(
				R.layout.viewpager_imageview, null);
		ImageView imageView = (ImageView) mView.findViewById(R.id.imageview);
		// The placeholder page for a good with no images gets neither an image nor a listener.
		if(!isEmpty()){
			try {
				URL url = new URL(good.getGoods_images().get(position).getImage_url());
				((XtomActivity) mContext).imageWorker.loadImage(new XtomImageTask(
						imageView, url, mContext));
			} catch (IOException e) {
				imageView.setImageBitmap(null);
			}
			mView.setTag(R.id.TAG, good.getGoods_images().get(position));
			mView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GoodImage goodImage = (GoodImage) v.getTag(R.id.TAG);
					ArrayList<Image> imgs = new ArrayList<Image>();
					imgs.clear();
					// The full list of big URLs is rebuilt at each tap; each Image gets its index
					// as its id, for example "0", "1", "2".
					for(int i=0;i<good.getGoods_images().size();i++){
						imgs.add(new Image(String.valueOf(i),good.getGoods_images().get(i).getImage_big_url()));
					}
					Intent intent = new Intent(mContext,
							ShowLargeImageActivity.class);
					intent.putExtra("position", position);
					intent.putExtra("images", imgs);
					intent.putExtra("keytype", "1");
					mContext.startActivity(intent);
				}
			});
		}
		container.addView(mView);
		return mView;
	}

	@Override
	public int getCount() {
		// Never returns 0, because no images still yields one placeholder page.
		int size = (good.getGoods_images()==null||good.getGoods_images().size() == 0) ? 1 : good.getGoods_images().size();
		return size;
	}

	private boolean isEmpty(){
		return good.getGoods_images()==null||good.getGoods_images().size()==0;
	}
	
	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// instantiateItem returns the page view itself as the key.
		return arg0 == arg1;
	}
	/**
	 * Exposes the radio group; this adapter only checks the first dot, at construction.
	 */
	public ViewGroup getIndicator(){
		return mIndicator;
	}
	
}
