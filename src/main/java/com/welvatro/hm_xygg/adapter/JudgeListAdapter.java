/*
 * Binds a list of Judge reviews to item_judge rows: each row shows a rounded avatar, nickname,
 * time, text and up to three picture thumbnails, and tapping a thumbnail opens
 * ShowLargeImageActivity with that picture's large URL. getView reuses recycled rows through a
 * ViewHolder stored under R.id.TAG_VIEWHOLDER, then setData fills the row and queues image
 * downloads on the XtomListView. The size field is written by getCount and read by setData to hide
 * the divider on the last row, so getCount must have run against the current list before rows are
 * bound. A null or empty list still yields one row, drawn by getEmptyView.
 */
package com.welvatro.hm_xygg.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.hm_xygg.R;
import com.welvatro.hm_xygg.activity.JudgeActivity;
import com.welvatro.hm_xygg.activity.ShowLargeImageActivity;
import com.welvatro.hm_xygg.model.Image;
import com.welvatro.hm_xygg.model.Judge;
import com.welvatro.hm_xygg.model.JudgeImg;
import com.welvatro.hm_xygg.view.CornerImageView;
import com.welvatro.hm_xygg.view.RoundImageView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.util.XtomImageUtil;
import xtom.frame.view.XtomListView;

/**
 * 
 * @see 点评列表adapter
 * 
 */
public class JudgeListAdapter extends HemaAdapter implements View.OnClickListener,
		View.OnLongClickListener {
	private JudgeActivity myContext;
	private ArrayList<Judge> judges;
	private XtomListView listView;
	/**
	 * Row count cached by the last getCount call; 0 for a null or empty list.
	 */
	private int size;
	private View rootView;

	public JudgeListAdapter(JudgeActivity mContext, XtomListView listView,
			ArrayList<Judge> judges, View rootView) {
		super(mContext);
		this.judges = judges;
		this.listView = listView;
		this.rootView = rootView;
		this.myContext = mContext;
	}

	@Override
	public int getCount() {
		size = judges == null ? 0 : judges.size();
		// Reports one row when there is no data so the empty view has a slot; e.g. 0 reviews gives
		// 1, 4 reviews gives 4.
		return size == 0 ? 1 : judges.size();
	}

	@Override
	public boolean isEmpty() {
		return (judges == null ? 0 : judges.size()) == 0;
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
		// With no data the single row is the empty view, so judges.get is never reached for an
		// empty list.
		if (isEmpty())
			return getEmptyView(parent);
		ViewHolder holder = null;
		// Rows without the holder tag are inflated fresh rather than cast.
		if (convertView == null || convertView.getTag(R.id.TAG_VIEWHOLDER) == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_judge, null);
			holder = new ViewHolder();
			findView(convertView, holder);
			convertView.setTag(R.id.TAG_VIEWHOLDER, holder);
		} else
			holder = (ViewHolder) convertView.getTag(R.id.TAG_VIEWHOLDER);
		Judge judge = judges.get(position);
		setData(position, holder, judge);
		return convertView;
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public boolean onLongClick(View v) {
		return false;
	}

	private void setData(int position, ViewHolder holder, final Judge judge) {
		
		// Recycled rows may still have thumbnails hidden for an earlier review, so all three start
		// visible before the image count decides.
		for(int i=0;i<3;i++){
			holder.img[i].setVisibility(View.VISIBLE);
		}
		
		// 头像
		try {
			String url = judge.getAvatar();
			// A null or malformed avatar URL throws MalformedURLException and falls back to the
			// default avatar drawable.
			URL u = new URL(url);
			XtomImageTask task = new AvatarImageTask(holder.judge_userimg, u,
					mContext, null);
			// Slot 0 of this row is the avatar; thumbnails use slots 1 to 3.
			listView.addTask(position, 0, task);
		} catch (MalformedURLException e) {
			holder.judge_userimg.setImageResource(R.drawable.default_avatar);
		}
		// 用户名
		holder.judge_usernick.setText(judge.getNickname());
		// 发布时间
		holder.judge_time.setText(judge.getRegdate());
		// 点评内容
		holder.judge_content.setText(judge.getContent());
		// 点评图片
		if (isNull(judge.getImg_count()) || judge.getImg_count().equals("0")) {
			// A null or "0" count hides the whole picture area, and the per-image loops below are
			// skipped.
			holder.judge_img_rl.setVisibility(View.GONE);
		} else {
			holder.judge_img_rl.setVisibility(View.VISIBLE);
			// The count string is parsed and clamped to the three image views; e.g. "5" shows 3,
			// "2" shows 2 and hides the third. A non-numeric count throws NumberFormatException
			// here.
			int img_count = Math.min(Integer.parseInt(judge.getImg_count()), holder.img.length);
			for(int i=0;i<3;i++){
				if(i<img_count){
					holder.img[i].setVisibility(View.VISIBLE);
				}else{
					holder.img[i].setVisibility(View.GONE);
				}
			}
			ArrayList<JudgeImg> imgs = judge.getImgs();
			for(int i=0;i<img_count;i++){
				try {
					// Requires getImgs to hold at least img_count entries.
					String url = imgs.get(i).getImgurl();
					URL u = new URL(url);
					XtomImageTask task_img = new AvatarImageTask(
							holder.img[i], u,mContext, null);
					// Slot i+1 keeps each thumbnail apart from the avatar's slot 0 in the same
					// row.
					listView.addTask(position, i+1, task_img);
				} catch (MalformedURLException e) {
					// A bad thumbnail URL clears the image so a recycled row does not keep another
					// review's picture.
					holder.img[i].setImageBitmap(null);
				}
				
			}
			for(int i=0;i<img_count;i++){
				String largeImgPath = imgs.get(i).getImgurlbig();
				// The large-image URL rides on the view's tag so one listener class serves every
				// thumbnail.
				holder.img[i].setTag(R.id.TAG, largeImgPath);
				holder.img[i].setOnClickListener(new LargeOnClickListener());
			}
			
		}
		
		// Uses size from getCount; the last review hides its divider, all others show it, since
		// recycled rows may carry either state.
		if(position == size -1){
			holder.lastline.setVisibility(View.GONE);
		}else{
			holder.lastline.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Rounds the downloaded bitmap's corners with radius 15 before it reaches the ImageView; used
	 * for the avatar and the thumbnails alike.
	 */
	private class AvatarImageTask extends XtomImageTask {

		public AvatarImageTask(ImageView imageView, URL url, Object tag,
				Size size) {
			super(imageView, url, tag, size);
		}

		@Override
		public void setBitmap(Bitmap bitmap) {
			super.setBitmap(XtomImageUtil.getRoundedCornerBitmap(bitmap, 15));
		}
	}

	/**
	 * Runs once per inflated row; the three thumbnails fill img in display order.
	 */
	private void findView(View view, ViewHolder holder) {
		holder.judge_userimg = (RoundImageView) view
				.findViewById(R.id.judge_userimg);
		holder.judge_usernick = (TextView) view
				.findViewById(R.id.judge_usernick);
		holder.judge_time = (TextView) view.findViewById(R.id.judge_time);
		holder.judge_content = (TextView) view.findViewById(R.id.judge_content);
		holder.judge_img_rl = (RelativeLayout) view
				.findViewById(R.id.judge_img_rl);
		holder.img[0] = (CornerImageView) view
				.findViewById(R.id.judge_img1);
		holder.img[1] = (CornerImageView) view
				.findViewById(R.id.judge_img2);
		holder.img[2] = (CornerImageView) view
				.findViewById(R.id.judge_img3);
		holder.lastline = (ImageView) view
				.findViewById(R.id.lastline);
	}

	private static class ViewHolder {
		RoundImageView judge_userimg;
		TextView judge_usernick, judge_time, judge_content;
		RelativeLayout judge_img_rl;
		CornerImageView[] img = new CornerImageView[3];
		ImageView lastline;
	}

	/**
	 * Opens the large-image viewer for one picture: the URL from the tag becomes a one-item Image
	 * list with id "0", position "0" selects that only entry, and keytype is passed as "1".
	 */
	public class LargeOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			String largeimg = (String) v.getTag(R.id.TAG);
			ArrayList<Image> images = new ArrayList<Image>();
			Image temp = new Image("0", largeimg);
			images.add(temp);
			Intent intent = new Intent(mContext, ShowLargeImageActivity.class);
			intent.putExtra("position", "0");
			intent.putExtra("images", images);
			intent.putExtra("keytype", "1");
			mContext.startActivity(intent);

		}
	}

}
