/*
 * Shows up to four picked image paths in a grid, followed by an "add" cell while fewer than four
 * are present. The type string chooses the host activity whose imageWorker loads the 70x70
 * thumbnails and whose showImageWay the add cell calls. Deleting a cell removes the file from disk
 * and the path from the shared list before the grid refreshes. Tapping a thumbnail opens the
 * large-image screen with just that one image.
 */
package com.welvatro.hm_xygg.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.hm_xygg.R;
import com.welvatro.hm_xygg.activity.AboutAddActivity;
import com.welvatro.hm_xygg.activity.DoJudgeActivity;
import com.welvatro.hm_xygg.activity.GroupAboutActivity;
import com.welvatro.hm_xygg.activity.GroupAboutEditActivity;
import com.welvatro.hm_xygg.activity.SendBlogActivity;
import com.welvatro.hm_xygg.activity.SendCommunityBlogActivity;
import com.welvatro.hm_xygg.activity.ShowLargeImageActivity;
import com.welvatro.hm_xygg.model.Image;

import java.io.File;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;

public class SendImageAdapter extends HemaAdapter implements View.OnClickListener {

	private View rootView;
	private static final int TYPE_ADD = 0;
	private static final int TYPE_IMAGE = 1;
	private ArrayList<String> images;
	private String type;
	public SendImageAdapter(Context mContext,View rootView,
			ArrayList<String> images,String type) {
		super(mContext);
		this.rootView = rootView;
		this.images = images;
		this.type = type;
	}

	@Override
	public int getCount() {
		int count = images == null ? 0 : images.size();
		// One extra cell is added for the add button below four images; for example, 2 images give
		// 3 cells, and 4 or more images are capped at 4 with no add cell.
		if (count < 4) {
			count++;
		} else {
			count = 4;
		}
		return count;
	}

	@Override
	public boolean isEmpty() {
		return (images == null ? 0 : images.size()) == 0;
	}

	@Override
	public int getItemViewType(int position) {
		int count = images == null ? 0 : images.size();
		int extent = getCount();
		if (count < 4) {
			// Only the last cell can be the add cell; with 0 images the single cell at position 0
			// is TYPE_ADD.
			if (position == extent - 1) {
				return TYPE_ADD;
			}
			return TYPE_IMAGE;
		} else {
			return TYPE_IMAGE;
		}
	}

	@Override
	public int getViewTypeCount() {
		// With two view types, the framework recycles views per type, so a convertView here always
		// comes from the same layout and already carries its holder.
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
	public View getView(final int position, View convertView,
			ViewGroup arg2) {
		// This local type is the view type and hides the field type, which names the host screen.
		int type = getItemViewType(position);
		View v = convertView;
		ViewHolder viewHolder = null;
		if (v == null) {
			viewHolder = null;
			switch (type) {
			case TYPE_ADD:
				v = LayoutInflater.from(mContext).inflate(
						R.layout.griditem_sendblog_add, null);
				viewHolder = new ViewHolder();
				findView(v, viewHolder);
				v.setTag(R.id.TAG_VIEWHOLDER, viewHolder);
				break;
			case TYPE_IMAGE:
				v = LayoutInflater.from(mContext).inflate(
						R.layout.griditem_sendblog_image, null);
				viewHolder = new ViewHolder();
				findView(v, viewHolder);
				v.setTag(R.id.TAG_VIEWHOLDER, viewHolder);
				break;
			default:
				break;
			}
		} else {
			viewHolder = (ViewHolder) v.getTag(R.id.TAG_VIEWHOLDER);
		}
		
		switch (type) {
		case TYPE_ADD:
			setDataAdd(position, viewHolder);
			break;
		case TYPE_IMAGE:
			setDataImage(position, viewHolder);
			break;

		default:
			break;
		}
		return v;
	}

	private void setDataAdd(int position, ViewHolder viewHolder) {
		viewHolder.addButton.setOnClickListener(this);
	}

	private void setDataImage(int position, ViewHolder viewHolder) {
		String path = images.get(position);
		viewHolder.deleteButton.setTag(path);
		viewHolder.deleteButton.setOnClickListener(this);
		XtomImageTask imageTask = new XtomImageTask(viewHolder.imageView, path, mContext, new XtomImageTask.Size(70, 70));
		//1为发布微博图片类型，2为发布社区微博图片
		if (type.equals("1")) {
			SendBlogActivity activity = (SendBlogActivity) mContext;
			activity.imageWorker.loadImage(imageTask);
		}else if (type.equals("2")) {
			SendCommunityBlogActivity activity = (SendCommunityBlogActivity) mContext;
			activity.imageWorker.loadImage(imageTask);
		}else if (type.equals("3")) {
			AboutAddActivity activity = (AboutAddActivity) mContext;
			activity.imageWorker.loadImage(imageTask);
		}else if (type.equals("4")) {
			GroupAboutActivity activity = (GroupAboutActivity) mContext;
			activity.imageWorker.loadImage(imageTask);
		}else if ("5".equals(type)) {
			GroupAboutEditActivity activity = (GroupAboutEditActivity) mContext;
			activity.imageWorker.loadImage(imageTask);
		}else if ("6".equals(type)) {
			DoJudgeActivity activity = (DoJudgeActivity) mContext;
			activity.imageWorker.loadImage(imageTask);
		}
		viewHolder.imageView.setTag(R.id.TAG, path);
		viewHolder.imageView.setOnClickListener(this);
	}

	private void findView(View v, ViewHolder viewHolder) {
		viewHolder.addButton = (Button) v.findViewById(R.id.button);
		viewHolder.imageView = (ImageView) v.findViewById(R.id.imageview);
		viewHolder.deleteButton = (ImageButton) v.findViewById(R.id.delete);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageview:
			String iPath = (String) v.getTag(R.id.TAG);
			ArrayList<Image> images = new ArrayList<Image>();
			// The large-image screen gets a one-item list starting at position "0" with keytype
			// "1".
			images.add(new Image("0", iPath));
			Intent intent = new Intent(mContext,ShowLargeImageActivity.class);
			intent.putExtra("position", "0");
			intent.putExtra("images", images);
			intent.putExtra("keytype", "1");
			mContext.startActivity(intent);
			break;
		case R.id.button:
			if (type.equals("1")) {
				SendBlogActivity activity = (SendBlogActivity) mContext;
				activity.showImageWay();
			}else if (type.equals("2")) {
				SendCommunityBlogActivity activity = (SendCommunityBlogActivity) mContext;
				activity.showImageWay();
			}else if (type.equals("3")) {
				AboutAddActivity activity = (AboutAddActivity) mContext;
				activity.showImageWay();
			}else if (type.equals("4")) {
				GroupAboutActivity activity = (GroupAboutActivity) mContext;
				activity.showImageWay();
			}else if (type.equals("5")) {
				GroupAboutEditActivity activity = (GroupAboutEditActivity) mContext;
				activity.showImageWay();
			}else if (type.equals("6")) {
				DoJudgeActivity activity = (DoJudgeActivity) mContext;
				activity.showImageWay();
			}
			break;
		case R.id.delete:
			String dPath = (String) v.getTag();
			// The file is deleted from storage first, then the first matching path is removed from
			// the list the caller passed in, then the grid redraws, which brings the add cell back
			// if the count drops below four.
			File file = new File(dPath);
			file.delete();
			this.images.remove(dPath);
			notifyDataSetChanged();
			break;

		default:
			break;
		}
	}

	private static class ViewHolder {
		Button addButton;
		ImageView imageView;
		ImageButton deleteButton;
	}
}
