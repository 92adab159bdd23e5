/*
 * Shows a swipeable strip of goods images, each page with an image and two text lines, plus a row
 * of radio-button dots that tracks the current page. The constructor registers the adapter as the
 * pager's page listener, then builds the dots and the large-image URL array from the same list.
 * Pages are inflated once and then kept in the container. Tapping a page's image opens the album
 * with every large image.
 */
package com.welvatro.hm_xygg.adapter;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.welvatro.hm_xygg.R;
import com.welvatro.hm_xygg.activity.AlbumActivity;
import com.welvatro.hm_xygg.activity.BusinessActivity;
import com.welvatro.hm_xygg.model.GoodsImg;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;

public class MyViewPagerAdapter extends PagerAdapter implements
		View.OnClickListener, ViewPager.OnPageChangeListener {
	/**
	 * Also supplies the image loader used in setData, and serves as the context for new views and
	 * intents.
	 */
	private BusinessActivity mContext;
	/**
	 * Holds the views of the page inflated most recently; it is replaced for each new page.
	 */
	private ViewHolder holder;
	private ArrayList<GoodsImg> imgs;
	private String[] largeImgs;
	private ViewPager viewpager;
	private RadioGroup mIndicator;
	/**
	 * Indicator dot height in pixels: 15 dp scaled by the screen density.
	 */
	private int size;

	public MyViewPagerAdapter(BusinessActivity context,
			ArrayList<GoodsImg> imgs, ViewPager viewpager,
			RadioGroup mIndicator) {
		this.mContext = context;
		this.imgs = imgs;
		this.viewpager = viewpager;
		this.mIndicator = mIndicator;
		viewpager.setOnPageChangeListener(this);
		initIndicator();
		initLargeImgArray();
	}

	private void initLargeImgArray() {
		// One large-image URL per page, in page order, so the album receives the images in the
		// same order as the pager.
		largeImgs = new String[getCount()];
		for (int i = 0; i < getCount(); i++) {
			largeImgs[i] = imgs.get(i).getImgurlbig();
		}
	}

	private void initIndicator() {
		float density = mContext.getResources().getDisplayMetrics().density;
		size = (int) (15 * density);
		mIndicator.removeAllViews();
		// With zero or one image no dots are built and the whole indicator is hidden.
		if (getCount() > 1) {
			for (int i = 0; i < getCount(); i++) {
				RadioButton button = new RadioButton(mContext);
				button.setButtonDrawable(R.drawable.indicator_show);
				button.setChecked(false);
				// The index doubles as the view id, giving each dot a distinct id that the
				// RadioGroup uses to keep only one checked.
				button.setId(i);
				button.setClickable(false);
				// Every dot but the last is 1.5 times as wide as it is tall, which leaves a gap;
				// at density 2 the size is 30 px, so dots are 45 px wide and the last is 30 px.
				int width = (int) (i == getCount() - 1 ? size : size * 1.5);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, size);
				button.setLayoutParams(params);
				if (i == 0) {
					button.setChecked(true);
				}
				mIndicator.addView(button);
			}
		} else {
			mIndicator.setVisibility(View.GONE);
		}
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View mView;
		// A child already at this index is returned as is, so each page is inflated and bound only
		// once.
		if (container.getChildAt(position) == null) {
			mView = LayoutInflater.from(mContext).inflate(
					R.layout.item_viewpager, null);
			holder = new ViewHolder();
			GoodsImg goods = imgs.get(position);
			findView(mView, holder);
	         setData(goods,holder);
			mView.setOnClickListener(this);
			// Inserted at the page index, which keeps the child order matching the positions for
			// the check above.
			container.addView(mView, position);
		} else {
			mView = container.getChildAt(position);
		}
		return mView;
	}

	@Override
	public int getCount() {
		return imgs.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void onClick(View view) {
	}

	private void setData(GoodsImg goods, ViewHolder viewHolder) {
		viewHolder.content1.setText(goods.getFirst_line());
		viewHolder.content2.setText(goods.getSecond_line());
		goods.getImgurlbig();
		String imgurl = goods.getImgurl();
		// An image URL that does not parse leaves the image view unloaded, while the text lines
		// are still bound.
		try {
			URL url = new URL(imgurl);
			XtomImageTask imageTask = new XtomImageTask(viewHolder.food_img,
					url, mContext);
			mContext.imageWorker.loadImage(imageTask);
		} catch (MalformedURLException e) {
		}
		viewHolder.food_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, AlbumActivity.class);
				// Passes the whole array of large images, not just this page's URL.
				it.putExtra("imgs", largeImgs);
				mContext.startActivity(it);
			}
		});
	}

	private void findView(View mView, ViewHolder vHolder) {
		vHolder.food_img = (ImageView) mView.findViewById(R.id.food_img);
		vHolder.content1 = (TextView) mView.findViewById(R.id.content1);
		vHolder.content2 = (TextView) mView.findViewById(R.id.content2);

	}

	private static class ViewHolder {
		ImageView food_img;
		TextView content1;
		TextView content2;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		// Checking the dot at the new position makes the RadioGroup clear the previously checked
		// one.
		RadioButton button = (RadioButton) mIndicator.getChildAt(position);
		button.setChecked(true);
	}
}
