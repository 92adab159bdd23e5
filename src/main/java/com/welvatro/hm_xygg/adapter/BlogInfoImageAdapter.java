/*
 * Pages through a blog's or profile's images on top of ImagePagerAdapter, keeping one indicator
 * dot per page. notifyDataSetChanged rebuilds the dots before the pages, and getItemPosition
 * forces every page to be rebuilt. Tapping a page opens ShowLargeImageActivity at that position
 * with the whole list and the type as "keytype".
 */
package com.welvatro.hm_xygg.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.welvatro.hm_xygg.activity.ShowLargeImageActivity;
import com.welvatro.hm_xygg.model.Image;

import java.util.ArrayList;

/**
 * 帖子（type "1"）或简介（type "2"）的图片分页，并在 indicator 里每页放一个指示点（id = 页号）。
 * 用调用方的列表：列表改动后调 notifyDataSetChanged，页面和指示点都会重建。点击一页打开查看大图。
 * 宿主必须是 XtomActivity（用它的 imageWorker）。
 */
public class BlogInfoImageAdapter extends ImagePagerAdapter<Image> {

	private String type;

	public BlogInfoImageAdapter(Context context, View rootView,
			ArrayList<Image> images, RadioGroup indicator, String type) {
		super(context, images);
		// Must be set before initIndicator, which reads it through fillIndicator.
		this.mIndicator = indicator;
		this.type = type;
		initIndicator();
	}

	private void initIndicator() {
		// 重建后仍选中原来的点（页号未越界时）
		int checked = mIndicator.getCheckedRadioButtonId();
		// Example: dot 3 was checked but the list shrank to 2 pages, so dot 0 is checked; with
		// nothing checked the id is -1, which also gives 0.
		fillIndicator(checked > 0 && checked < getCount() ? checked : 0);
	}

	@Override
	public void notifyDataSetChanged() {
		initIndicator();
		super.notifyDataSetChanged();
	}

	@Override
	public int getItemPosition(Object object) {
		// 列表可能已变，所有页重建
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		Image image = items.get(position);
		String imgurl = image.getImgurl();
		// Falls back to the large image when there is no normal one.
		if (imgurl == null || imgurl.length() == 0) {
			imgurl = image.getImgurlbig();
		}
		View mView = addImagePage(container, imgurl);
		mView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ShowLargeImageActivity.class);
				intent.putExtra("position", position);
				intent.putExtra("images", items);
				intent.putExtra("keytype", type);
				mContext.startActivity(intent);
			}
		});
		return mView;
	}
}
