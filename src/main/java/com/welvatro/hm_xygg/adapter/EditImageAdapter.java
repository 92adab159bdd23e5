/*
 * Drives a photo grid on an edit screen that shows up to four images, plus an add cell while fewer
 * than four are present. Cells come in two kinds, chosen by position, each with its own layout.
 * Images load from a local path when one is set and otherwise from a URL, through the image worker
 * of whichever host activity keytype names. Clicks on the add and delete buttons go back to that
 * activity, except that a locally picked image is dropped straight from the list; the last clicked
 * view is kept for getClickView.
 */
package com.welvatro.hm_xygg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.hm_xygg.R;
import com.welvatro.hm_xygg.activity.AboutEditActivity;
import com.welvatro.hm_xygg.activity.GroupAboutEditActivity;
import com.welvatro.hm_xygg.model.Image;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;

/**
 * 编辑界面PhotoAdapter
 * 
 */
public class EditImageAdapter extends HemaAdapter implements View.OnClickListener {
	private static final int TYPE_ADD = 0;
	private static final int TYPE_IMAGE = 1;
	/**
	 * Kept by reference to the caller's list, so the removals in onClick change the caller's list
	 * too.
	 */
	private ArrayList<Image> images;
	private View rootView;
	private View clickView;// 记录点击的控件
	//"1"：AboutEditActivity，"2"：GroupAboutEditActivity
	private String keytype;
	public EditImageAdapter(Context context, View rootView,
			ArrayList<Image> images, String keytype) {
		super(context);
		this.rootView = rootView;
		this.images = images;
		this.keytype = keytype;
	}

	@Override
	public int getCount() {
		// One cell per image plus the add cell while under four, capped at four: for example, 2
		// images give 3 cells, and 4 or more give 4 cells with no add cell.
		int count = images == null ? 0 : images.size();
		if (count < 4) {
			count = count + 1;
		} else {
			count = 4;
		}
		return count;
	}

	@Override
	public boolean isEmpty() {
		// Reports no images even though getCount still returns 1 for the add cell.
		int count = images == null ? 0 : images.size();
		return count == 0;
	}

	@Override
	public int getItemViewType(int position) {
		int count = images == null ? 0 : images.size();
		int size = getCount();
		int TYPE = 0;
		if (count < 4) {
			// Only the final cell is the add cell, and only while there is room for another image;
			// with 2 images, position 2 is TYPE_ADD and positions 0–1 are TYPE_IMAGE.
			TYPE = position == size - 1 ? TYPE_ADD : TYPE_IMAGE;
		} else {
			TYPE = TYPE_IMAGE;
		}
		return TYPE;
	}

	@Override
	public int getViewTypeCount() {
		// Two types let the list hand back a recycled view of the matching kind, so the holder
		// stored in it always fits the layout TYPE expects.
		return 2;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		int TYPE = getItemViewType(position);
		ViewHolder holder = null;
		if (convertView == null) {
			switch (TYPE) {
			case TYPE_ADD:
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.griditem_sendblog_add, null);
				holder = new ViewHolder();
				findView(convertView, holder);
				convertView.setTag(R.id.TAG_VIEWHOLDER, holder);
				break;
			case TYPE_IMAGE:
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.griditem_sendblog_image, null);
				holder = new ViewHolder();
				findView(convertView, holder);
				convertView.setTag(R.id.TAG_VIEWHOLDER, holder);
				break;
			}
		} else {
			holder = (ViewHolder) convertView.getTag(R.id.TAG_VIEWHOLDER);
		}
		switch (TYPE) {
		case TYPE_ADD:
			setDataAdd(position, holder);
			break;
		case TYPE_IMAGE:
			setDataImage(position, holder);
			break;
		}
		return convertView;
	}

	/**
	 * 添加图片的逻辑
	 */
	private void setDataAdd(int position, ViewHolder holder) {
		holder.addButton.setOnClickListener(this);
	}

	/**
	 * 显示图片的逻辑
	 */
	private void setDataImage(int position, ViewHolder holder) {
		// Positions line up with list indexes because the add cell, when present, always comes
		// after the last image.
		Image image = images.get(position);
		holder.deleteButton.setTag(image);
		holder.deleteButton.setOnClickListener(this);
		XtomImageTask imageTask;
		try {
			// A local path means the image was picked on the device; without one, the image is
			// fetched by URL; both are requested at 70x70.
			if (isNull(image.getLocalpath())) {
				imageTask = new XtomImageTask(holder.imageView, new URL(
						image.getImgurl()), mContext, new XtomImageTask.Size(70, 70));
			} else {
				imageTask = new XtomImageTask(holder.imageView,
						image.getLocalpath(), mContext, new XtomImageTask.Size(70, 70));
			}
			// mContext is cast to the host activity that keytype names; any other keytype builds
			// the task but loads nothing.
			if("1".equals(keytype)){
				((AboutEditActivity)mContext).imageWorker.loadImage(imageTask);
			}else if("2".equals(keytype)){
				((GroupAboutEditActivity)mContext).imageWorker.loadImage(imageTask);
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		//跳转大图
		holder.imageView.setTag(R.id.TAG, image);
		holder.imageView.setOnClickListener(this);
	}

	private static class ViewHolder {
		// ==============type_image===================
		ImageView imageView;
		ImageButton deleteButton;
		// ==============type_add===================
		Button addButton;
	}

	private void findView(View view, ViewHolder holder) {
		// The same lookups run on both layouts; an id missing from the inflated layout leaves that
		// field null, and each cell type touches only its own fields.
		holder.addButton = (Button) view.findViewById(R.id.button);
		holder.imageView = (ImageView) view.findViewById(R.id.imageview);
		holder.deleteButton = (ImageButton) view.findViewById(R.id.delete);
	}

	@Override
	public void onClick(View v) {
		// Recorded before dispatch so the host activity can later ask, through getClickView, which
		// view was tapped.
		clickView = v;
		switch (v.getId()) {
		case R.id.button:
			if("1".equals(keytype)){
				((AboutEditActivity)mContext).showImageWay();
			}else if("2".equals(keytype)){
				((GroupAboutEditActivity)mContext).showImageWay();
			}

			break;
		case R.id.imageview:
			Image iImage = (Image) v.getTag(R.id.TAG);
			ArrayList<Image> images = new ArrayList<>();
			if (isNull(iImage.getLocalpath())) {
				images.add(new Image("0", iImage.getImgurl()));
			} else {
				images.add(new Image("0", iImage.getLocalpath()));
			}
			break;
		case R.id.delete:
			Image image = (Image) v.getTag();
			// Local images exist only in this list and are removed at once; images without a local
			// path are passed by id to the host activity's deleteImg.
			if (!isNull(image.getLocalpath())) {
				this.images.remove(image);
				notifyDataSetChanged();
			} else {
				if("1".equals(keytype)){
					((AboutEditActivity)mContext).deleteImg(image.getId());
				}else if("2".equals(keytype)){
					((GroupAboutEditActivity)mContext).deleteImg(image.getId());
				}
			}
			break;
		}
	}

	public View getClickView() {
		return clickView;
	}

}
