/*
 * Full-screen photo pager: each page is a black, fit-centre ImageView added to the container and
 * returned as its key. The path is the local path, else the large image; it is loaded at screen
 * size through the host's imageWorker, as a URL when it parses as one and as a file path
 * otherwise.
 */
package com.welvatro.hm_xygg.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welvatro.hm_xygg.model.Image;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;

/**
 * 大图分页：每页一张图片，按屏幕大小显示。图片取 localpath，没有时取 imgurlbig（网址或本地路径）。
 * 网址经宿主 XtomActivity 的 imageWorker 缓存，所以查看大图页面的保存按钮能在 XtomImageCache 找到它。
 */
public class PhotoPagerAdapter extends ImagePagerAdapter<Image> {

	public PhotoPagerAdapter(Context context, ArrayList<Image> images) {
		super(context, images);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(mContext);
		imageView.setBackgroundColor(Color.BLACK);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		Image image = items.get(position);
		String path = image.getLocalpath();
		if (path == null || path.length() == 0) {
			path = image.getImgurlbig();
		}
		// With neither path the page stays plain black.
		if (path != null && path.length() > 0) {
			DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
			XtomImageTask.Size size = new XtomImageTask.Size(dm.widthPixels, dm.heightPixels);
			XtomImageTask task;
			try {
				// A plain file path has no protocol, so new URL throws and the file-path task is
				// used instead.
				task = new XtomImageTask(imageView, new URL(path), mContext, size);
			} catch (MalformedURLException e) {
				// 不是网址：本地文件
				task = new XtomImageTask(imageView, path, mContext, size);
			}
			loadImage(task);
		}
		return imageView;
	}
}
