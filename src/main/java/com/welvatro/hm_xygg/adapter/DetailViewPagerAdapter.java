/*
 * Feeds a detail screen's image carousel: each GoodsImg becomes a page showing its picture and two
 * lines of text, and a radio group acts as the page indicator. The constructor registers the
 * adapter as the pager's page-change listener, then builds the indicator and copies every image
 * URL into largeImgs; both read imgs, so imgs is assigned first. Pages, once added to the
 * container, stay there and are reused because destroyItem removes nothing. Tapping a page's
 * picture opens the album screen with the full URL array.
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
import com.welvatro.hm_xygg.activity.DetailActivity;
import com.welvatro.hm_xygg.model.GoodsImg;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;

/**
 * 详情轮播图adapter
 * 
 */
public class DetailViewPagerAdapter extends PagerAdapter implements
		View.OnClickListener, ViewPager.OnPageChangeListener {

	private ViewPager viewpager;
	private RadioGroup mIndicator; // 轮播图指示器
	private ArrayList<GoodsImg> imgs; // 商品的详情图
	/**
	 * Indicator dot height in pixels, 15dp scaled by screen density, set by initIndicator.
	 */
	private int size;
	private DetailActivity mContext;
	/**
	 * Overwritten for each new page; a page's state lives only in the views this holder captured.
	 */
	private ViewHolder holder;
	//大图链接数据
	private String[] largeImgs;

	public DetailViewPagerAdapter(DetailActivity context,
			ArrayList<GoodsImg> imgs, ViewPager viewPager, RadioGroup mIndicator) {
		mContext = context;
		this.imgs = imgs;

		this.viewpager = viewPager;
		viewpager.setOnPageChangeListener(this);

		this.mIndicator = mIndicator;
		initIndicator(); // 初始化轮播图指示器
		initLargeImgArray();
	}

	private void initLargeImgArray() {
		// Holds one URL per page, in page order, sized by getCount.
		largeImgs = new String[getCount()];
		for (int i = 0; i < getCount(); i++) {
			largeImgs[i] = imgs.get(i).getImgurl();
		}
	}

	/*
	 * 初始化轮播图指示器
	 */
	private void initIndicator() {
		float density = mContext.getResources().getDisplayMetrics().density;
		// At density 2.0, for example, size is 30 px, so every dot but the last is 45 px wide and
		// the last is 30 px, leaving a gap after each dot except the final one.
		size = (int) (15 * density);
		mIndicator.removeAllViews();
		// A single image gets no indicator at all; the group is emptied first so that rebuilding
		// never duplicates dots.
		if (getCount() > 1) {
			for (int i = 0; i < getCount(); i++) {
				RadioButton button = new RadioButton(mContext);
				button.setButtonDrawable(R.drawable.indicator_show);
				button.setChecked(false);
				// The index becomes the id and matches the child order, which lets onPageSelected
				// find a dot by page position.
				button.setId(i);
				button.setClickable(false);
				int width = (int) (i == getCount() - 1 ? size : (size * 1.5));
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, size);
				button.setLayoutParams(params);
				if (i == 0) {
					button.setChecked(true);
				}
				mIndicator.addView(button);
			}
		}
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {

	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// 图片集
		View mView = null;
		// A page is built only when the container has no child at this position; since destroyItem
		// never removes pages, earlier pages are returned as they are.
		if (container.getChildAt(position) == null) {
			mView = LayoutInflater.from(mContext).inflate(
					R.layout.item_viewpager, null);
			holder = new ViewHolder();
			GoodsImg goods = imgs.get(position);
			findView(mView, holder);
			setData(goods, holder);
			mView.setOnClickListener(this);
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
	public void onClick(View v) {

	}

	/*
	 * 设置数据
	 */
	private void setData(GoodsImg goods, ViewHolder viewHolder) {
		viewHolder.content1.setText(goods.getFirst_line());
		viewHolder.content2.setText(goods.getSecond_line());
		//加载图片
		String imgurl = goods.getImgurl();
		// An image URL that cannot be parsed leaves the picture unloaded while the two text lines
		// still show.
		try {
			URL url = new URL(imgurl);
			XtomImageTask imageTask = new XtomImageTask(viewHolder.food_img, url,
					mContext);
			mContext.imageWorker.loadImage(imageTask);
		} catch (MalformedURLException e) {
		
		}
		//点击大图
		viewHolder.food_img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext,AlbumActivity.class);
				// The album receives every image URL, not just the URL of this page.
				it.putExtra("imgs", largeImgs);
				mContext.startActivity(it);
			}
		});

	}

	private static class ViewHolder {

		ImageView food_img;
		TextView content1, content2;

	}

	private void findView(View mView, ViewHolder vHolder) {
		vHolder.food_img = (ImageView) mView.findViewById(R.id.food_img);
		vHolder.content1 = (TextView) mView.findViewById(R.id.content1);
		vHolder.content2 = (TextView) mView.findViewById(R.id.content2);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	/**
	 * Checking the dot at the new position relies on the radio group to uncheck the previous one;
	 * dots exist only when there is more than one page.
	 */
	@Override
	public void onPageSelected(int position) {
		((RadioButton) mIndicator.getChildAt(position)).setChecked(true);

	}

}
