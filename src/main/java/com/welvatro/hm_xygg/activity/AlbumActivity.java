/*
 * Full-screen photo pager. getExras turns the URL array into Image items, and the pager adapter
 * shows them. The title tracks the current page as "n/total", or "相册" when the array is missing or
 * empty. The page sends no requests, so the network callbacks are empty.
 */
package com.welvatro.hm_xygg.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.view.photoview.HackyViewPager;
import com.welvatro.hm_xygg.R;
import com.welvatro.hm_xygg.XYGGActivity;
import com.welvatro.hm_xygg.adapter.PhotoPagerAdapter;
import com.welvatro.hm_xygg.model.Image;

import java.util.ArrayList;

/**
 * 页面:相册大图（extra imgs = 图片网址 String[]，从第一张开始）
 */
public class AlbumActivity extends XYGGActivity {

	private HackyViewPager viewPager;
	private ImageButton button_title_left;
	private TextView text_title;
	private ArrayList<Image> images = new ArrayList<Image>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_album);
		super.onCreate(savedInstanceState);
		// By this point super.onCreate has run findView and getExras, so viewPager exists and
		// images is filled.
		viewPager.setAdapter(new PhotoPagerAdapter(mContext, images));
		// Sets the title for the first page, because onPageSelected is not called for it.
		showPage(0);
	}

	private void showPage(int position) {
		if (images.size() == 0) {
			text_title.setText("相册");
		} else {
			// The position is zero-based, so the second of five pictures shows "2/5".
			text_title.setText((position + 1) + "/" + images.size());
		}
	}

	@Override
	protected void findView() {
		viewPager = (HackyViewPager) findViewById(R.id.hvp_image_show);
		button_title_left = (ImageButton) findViewById(R.id.button_title_left);
		text_title = (TextView) findViewById(R.id.text_title);
	}

	@Override
	protected void getExras() {
		String[] imgs = mIntent.getStringArrayExtra("imgs");
		if (imgs != null) {
			for (int i = 0; i < imgs.length; i++) {
				// The array index, as a string, becomes each Image's id.
				images.add(new Image(String.valueOf(i), imgs[i]));
			}
		}
	}

	@Override
	protected void setListener() {
		button_title_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPage(position);
			}
		});
	}

	/**
	 * No network call is made here, so all five callbacks are left empty.
	 */
	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
	}
}
