package com.welvatro.hm_xygg.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welvatro.hm_xygg.model.Image;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.XtomActivity;
import xtom.frame.image.load.XtomImageTask;

/**
 * 大图分页：每页一张图片，按屏幕大小显示。图片取 localpath，没有时取 imgurlbig（网址或本地路径）。
 * 网址经宿主 XtomActivity 的 imageWorker 缓存，所以查看大图页面的保存按钮能在 XtomImageCache 找到它。
 */
public class PhotoPagerAdapter extends PagerAdapter {

	private Context mContext;
	private ArrayList<Image> images;

	public PhotoPagerAdapter(Context context, ArrayList<Image> images) {
		this.mContext = context;
		this.images = images;
	}

	@Override
	public int getCount() {
		return images == null ? 0 : images.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(mContext);
		imageView.setBackgroundColor(Color.BLACK);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		Image image = images.get(position);
		String path = image.getLocalpath();
		if (path == null || path.length() == 0) {
			path = image.getImgurlbig();
		}
		if (path != null && path.length() > 0) {
			DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
			XtomImageTask.Size size = new XtomImageTask.Size(dm.widthPixels, dm.heightPixels);
			XtomImageTask task;
			try {
				task = new XtomImageTask(imageView, new URL(path), mContext, size);
			} catch (MalformedURLException e) {
				// 不是网址：本地文件
				task = new XtomImageTask(imageView, path, mContext, size);
			}
			((XtomActivity) mContext).imageWorker.loadImage(task);
		}
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}
}
