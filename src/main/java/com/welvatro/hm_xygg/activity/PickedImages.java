/*
 * Keeps the ordered list of compressed image paths for a picture form page and refreshes its grid
 * adapter after each add or removal.
 */
package com.welvatro.hm_xygg.activity;

import com.welvatro.hm_xygg.adapter.SendImageAdapter;

import java.io.File;
import java.util.ArrayList;

/**
 * 图片表单页选好的图片（压缩出的文件路径），显示在本页的图片格子里 (SendImageAdapter，type 即本页的类)。
 */
class PickedImages {

	final ArrayList<String> paths = new ArrayList<String>();
	private final SendImageAdapter adapter;

	PickedImages(PictureFormActivity activity, String type) {
		// Uses the activity's rootView and gridView, so it must be built after those views are
		// found.
		adapter = new SendImageAdapter(activity, activity.rootView, paths, type);
		activity.gridView.setAdapter(adapter);
	}

	void add(String path) {
		paths.add(path);
		adapter.notifyDataSetChanged();
	}

	/** 队首的图片，没有时 null */
	String first() {
		return paths.size() == 0 ? null : paths.get(0);
	}

	/** 去掉队首的图片并删除它的文件 */
	void removeFirst() {
		// Only valid when first() is non-null; remove(0) throws on an empty list.
		new File(paths.remove(0)).delete();
		adapter.notifyDataSetChanged();
	}
}
