/*
 * Fills a three-column grid of album images, each cell a square one third of the screen width less
 * a small gap. Each row's download is handed to the hosting MyAlbumActivity's imageWorker, so the
 * context must be that activity. A null or empty image list makes getView return the empty view
 * instead.
 */
package com.welvatro.hm_xygg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.hm_xygg.R;
import com.welvatro.hm_xygg.XYGGUtil;
import com.welvatro.hm_xygg.activity.MyAlbumActivity;
import com.welvatro.hm_xygg.model.Image;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.util.XtomWindowSize;

/**
 * 我的相册
 *
 */
public class MyAlbumAdapter extends HemaAdapter{
	private View rootView;
	private ArrayList<Image> images;
	private int width;
	public MyAlbumAdapter(Context mContext,View rootView,ArrayList<Image> images) {
		super(mContext);
		this.rootView = rootView;
		this.images = images;
		// Cell side is (screen width − 6dp) / 3; on a 1080px screen where 6dp is 18px, that is
		// (1080 − 18) / 3 = 354px.
		width = (XtomWindowSize.getWidth(mContext)-XYGGUtil.dip2px(mContext, 6))/3;
	}
	@Override
	public int getCount() {
		// A null list still reports one row, so the grid can show the empty view; an empty list
		// reports none.
		return null==images?1:images.size();
	}
	@Override
	public Object getItem(int position) {
		return null;
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}
	@Override
	public boolean isEmpty() {
		int size = null==images?0:images.size();
		return size == 0;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(isEmpty()){
			return getEmptyView(parent);
		}
		ViewHolder holder;
		// A recycled view without a holder, such as the empty view, cannot be reused, so a new
		// cell is inflated.
		if((null == convertView) || (null == convertView.getTag(R.id.TAG_VIEWHOLDER))){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.griditem_image, null);
			holder = new ViewHolder();
			holder.imageview = (ImageView) convertView.findViewById(R.id.imageview);
			holder.imageview.setLayoutParams(new RelativeLayout.LayoutParams(width, width));
			convertView.setTag(R.id.TAG_VIEWHOLDER, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(R.id.TAG_VIEWHOLDER);
		}
		
		//end createView

		String path = images.get(position).getImgurl();
		try {
			// The download is sized to the cell, so each image is loaded at width × width.
			XtomImageTask imageTask = new XtomImageTask(holder.imageview, new URL(path), mContext, new XtomImageTask.Size(width, width));
			MyAlbumActivity activity = (MyAlbumActivity) mContext;
			activity.imageWorker.loadImage(imageTask);
		} catch (MalformedURLException e) {
			// A bad URL is logged and the cell's previous image is cleared.
			holder.imageview.setImageBitmap(null);
			e.printStackTrace();
		}
		// Stores the Image on the view under R.id.TAG so click handlers can read which image was
		// chosen.
		holder.imageview.setTag(R.id.TAG, images.get(position));
		return convertView;
	}

	private static class ViewHolder {
		ImageView imageview;
	}
	
	

}
