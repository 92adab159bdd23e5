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
import com.welvatro.hm_xygg.model.Image;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.XtomActivity;
import xtom.frame.image.load.XtomImageTask;

/**
 * 帖子（type "1"）或简介（type "2"）的图片分页，并在 indicator 里每页放一个指示点（id = 页号）。
 * 用调用方的列表：列表改动后调 notifyDataSetChanged，页面和指示点都会重建。点击一页打开查看大图。
 * 宿主必须是 XtomActivity（用它的 imageWorker）。
 */
public class BlogInfoImageAdapter extends PagerAdapter {

	private Context mContext;
	private ArrayList<Image> images;
	private RadioGroup mIndicator;
	private int size;

	public BlogInfoImageAdapter(Context context, View rootView,
			ArrayList<Image> images, RadioGroup indicator, String type) {
		this.mContext = context;
		this.images = images;
		this.mIndicator = indicator;
		// 指示点的尺寸
		size = ((BitmapDrawable) mContext.getResources().getDrawable(
				R.drawable.indicator_show_s)).getBitmap().getWidth();
		initIndicator();
	}

	private void initIndicator() {
		// 重建后仍选中原来的点（页号未越界时）
		int checked = mIndicator.getCheckedRadioButtonId();
		mIndicator.clearCheck();
		mIndicator.removeAllViews();
		int count = getCount();
		if (count > 1) {
			mIndicator.setVisibility(View.VISIBLE);
			for (int i = 0; i < count; i++) {
				RadioButton rb = new RadioButton(mContext);
				rb.setButtonDrawable(R.drawable.indicator_show);
				rb.setId(i);
				rb.setClickable(false);
				rb.setLayoutParams(new LinearLayout.LayoutParams(
						i == count - 1 ? size : size * 2, size));
				mIndicator.addView(rb);
			}
			((RadioButton) mIndicator.getChildAt(checked > 0 && checked < count ? checked : 0))
					.setChecked(true);
		} else {
			mIndicator.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void notifyDataSetChanged() {
		initIndicator();
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return images == null ? 0 : images.size();
	}

	@Override
	public int getItemPosition(Object object) {
		// 列表可能已变，所有页重建
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		View mView = LayoutInflater.from(mContext).inflate(
				R.layout.viewpager_imageview, null);
		ImageView imageView = (ImageView) mView.findViewById(R.id.imageview);
		Image image = images.get(position);
		String imgurl = image.getImgurl();
		if (imgurl == null || imgurl.length() == 0) {
			imgurl = image.getImgurlbig();
		}
		try {
			((XtomActivity) mContext).imageWorker.loadImage(new XtomImageTask(
					imageView, new URL(imgurl), mContext));
		} catch (MalformedURLException e) {
			imageView.setImageBitmap(null);
		}
		mView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ShowLargeImageActivity.class);
				intent.putExtra("position", position);
				intent.putExtra("images", images);
				intent.putExtra("keytype", "1");
				mContext.startActivity(intent);
			}
		});
		container.addView(mView);
		return mView;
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
