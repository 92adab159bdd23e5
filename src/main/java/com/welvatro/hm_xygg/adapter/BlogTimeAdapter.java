/*
 * Shows a list of blog posts as rows with a converted time, content, an optional image, and good,
 * bad and reply counts, rebinding recycled rows through a holder stored under TAG_VIEWHOLDER. With
 * no posts it reports one row and returns the empty view for it. Clicking a row opens
 * BlogInfoActivity with the blog id. Clicking the good or bad block does something only when the
 * blog's viewflag is neither "1" nor "2": it plays a scale animation, bumps the Blog's local count
 * and calls MineDynamicActivity.blogSaveoperate with "2" or "6", so the context must be that
 * activity. viewflag also decides, on each bind, which block's first child is enabled.
 */
package com.welvatro.hm_xygg.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.hm_FrameWork.HemaUtil;
import com.welvatro.hm_xygg.R;
import com.welvatro.hm_xygg.activity.BlogInfoActivity;
import com.welvatro.hm_xygg.activity.MineDynamicActivity;
import com.welvatro.hm_xygg.model.Blog;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.util.XtomImageUtil;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;

/**
 * 动态适配器
 */
public class BlogTimeAdapter extends HemaAdapter implements View.OnClickListener,
		View.OnLongClickListener {
	/**
	 * Read directly by getCount and getView, so the owner's changes to this list appear after
	 * notifyDataSetChanged.
	 */
	private ArrayList<Blog> blogs;
	private XtomListView listView;
	
	/**
	 * Overwritten by every click and long click with the Blog tagged on the touched view.
	 */
	public Blog blog;

	public BlogTimeAdapter(Context context, ArrayList<Blog> blogs,
			XtomListView listView) {
		super(context);
		this.blogs = blogs;
		this.listView = listView;
	}

	@Override
	public int getCount() {
		int count = blogs == null ? 0 : blogs.size();
		// 0 posts gives 1 placeholder row; otherwise the real size, for example 4 gives 4.
		return count == 0 ? 1 : blogs.size();
	}

	@Override
	public boolean isEmpty() {
		int count = blogs == null ? 0 : blogs.size();
		return count == 0;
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
		// Uses the real size, so the placeholder position returns the empty view instead of
		// reading the list.
		if (isEmpty())
			return getEmptyView(parent);
		ViewHolder holder = null;
		if (convertView != null && convertView.getTag(R.id.TAG_VIEWHOLDER) != null)
			holder = (ViewHolder) convertView.getTag(R.id.TAG_VIEWHOLDER);
		else {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_blogtime, null);
			holder = new ViewHolder();
			findView(convertView, holder);
			convertView.setTag(R.id.TAG_VIEWHOLDER, holder);
		}
		Blog blog = blogs.get(position);
		setData(position, holder, blog);
		return convertView;
	}

	private void setData(int position, ViewHolder holder, Blog blog) {
		// ==========发布时间==========
		String regdate = blog.getRegdate(); // 获取发布时间
		holder.time.setText(HemaUtil.transTime(regdate)); // 显示时间
		// ==========标题内容==========
		holder.content.setText(blog.getContent());
		// ==========图片==========
		if (isNull(blog.getImgurl())) { // 是否有图片
			// Hidden when isNull reports no image url; otherwise made visible again, since
			// recycled rows may have been hidden.
			holder.image.setVisibility(View.GONE); // 隐藏图片
		} else {
			holder.image.setVisibility(View.VISIBLE); // 显示图片
			try {
				String path = blog.getImgurl();
				URL url = new URL(path);
				XtomImageTask task = new XtomImageTask(holder.image, url,
						mContext);
				// Queued on the list view keyed by row position instead of loading inline.
				listView.addTask(position, 1, task);
			} catch (MalformedURLException e) {
				// Clears the previous post's picture from a recycled row when the url cannot be
				// parsed.
				holder.image.setImageBitmap(null);
			}
		}
		// ==========点赞数==========
		holder.goodcount.setText(blog.getGoodcount());
		// ==========点踩数==========
		holder.badcount.setText(blog.getBadcount());
		// ==========评论数==========
		holder.replycount.setText(blog.getReplycount());
		// The good block, bad block and row all carry the same Blog, because onClick reads the tag
		// before it switches on the view id.
		holder.dogood.setTag(blog);
		holder.dogood.setOnClickListener(this);
		holder.dobad.setTag(blog);
		holder.dobad.setOnClickListener(this);
		holder.allitem.setTag(blog);
		holder.allitem.setOnClickListener(this);
		holder.allitem.setOnLongClickListener(this);
		// Recomputed on every bind because rows are recycled: viewflag "1" disables the good
		// block's first child, "2" disables the bad block's, and any other value enables both.
		if (blog.getViewflag().equals("1")){
			holder.dogood.getChildAt(0).setEnabled(false);
		}else{
			holder.dogood.getChildAt(0).setEnabled(true);
		}
		if (blog.getViewflag().equals("2")){
			holder.dobad.getChildAt(0).setEnabled(false);
		}else{
			holder.dobad.getChildAt(0).setEnabled(true);
		}

	}

	private class AvatarImageTask extends XtomImageTask {

		public AvatarImageTask(ImageView imageView, URL url, Object viewtag,
				Size size) {
			super(imageView, url, viewtag, size);
		}

		@Override
		public void setBitmap(Bitmap bitmap) {
			// Rounds the corners with radius 15 before the base class sets the bitmap.
			super.setBitmap(XtomImageUtil.getRoundedCornerBitmap(bitmap, 15.0f));
		}
	}

	private void findView(View view, ViewHolder holder) {
		holder.allitem = view.findViewById(R.id.allitem); // 动态界面内容布局
		holder.time = (TextView) view.findViewById(R.id.time); // 动态界面内容时间
		holder.content = (TextView) view.findViewById(R.id.content); // 动态界面内容
		holder.image = (ImageView) view.findViewById(R.id.image); // 动态界面图片
		holder.dogood = (ViewGroup) view.findViewById(R.id.dogood); // dogood块
		holder.goodcount = (TextView) view.findViewById(R.id.goodcount); // 动态界面点赞数
		holder.dobad = (ViewGroup) view.findViewById(R.id.dobad); //dobad块 
		holder.badcount = (TextView) view.findViewById(R.id.badcount); // 动态界面点踩数
		holder.replycount = (TextView) view.findViewById(R.id
				.replycount); // 动态界面评论数
		holder.ll_replycount = (ViewGroup) view
				.findViewById(R.id.ll_replycount);
	}

	private static class ViewHolder {
		View allitem;
		TextView time;
		TextView content;
		ImageView image;
		ViewGroup dogood;
		TextView goodcount;
		ViewGroup dobad;
		TextView badcount;
		TextView replycount;
		ViewGroup ll_replycount;
	}

	@Override
	public void onClick(View v) {
		// A null viewflag would throw at the equals checks in both block cases.
		blog = (Blog) v.getTag();
		switch (v.getId()) {
		case R.id.allitem: // 动态内容 点击进入
			Intent bIt = new Intent(mContext, BlogInfoActivity.class);
			bIt.putExtra("id", blog.getId());
			mContext.startActivity(bIt);
			break;
		case R.id.dogood:
			// Checked in this order, so a post already marked good or bad shows a toast and sends
			// no request.
			if (blog.getViewflag().equals("1")){
				XtomToastUtil.showShortToast(mContext, "你已赞过");
			}else if (blog.getViewflag().equals("2")){
				XtomToastUtil.showShortToast(mContext, "你已踩过");
			}else{
				startAnimation((ViewGroup) v);
				// The local Blog changes before the request is sent, so the row can show the new
				// value as soon as it is rebound.
				blog.goodNumPlus();
				blog.setAllow(false);
				((MineDynamicActivity)mContext).blogSaveoperate(blog.getId(), "2");
			}
			break;
		case R.id.dobad:
			if (blog.getViewflag().equals("1")){
				XtomToastUtil.showShortToast(mContext, "你已赞过");
			}else if (blog.getViewflag().equals("2")){
				XtomToastUtil.showShortToast(mContext, "你已踩过");
			}else{
				startAnimation((ViewGroup) v);
				// Same flow as the good block but sends op code "6" instead of "2".
				blog.badNumPlus();
				blog.setAllowbad(false);
				((MineDynamicActivity)mContext).blogSaveoperate(blog.getId(), "6");
			}
			break;
		}
	}

	/**
	 * 在执行点赞，踩动画的时候，设置该按钮不可点击，并播放500毫秒的放大动画
	 * @param v
	 */
    private void startAnimation(ViewGroup v){
    	View child = v.getChildAt(0);
    	// Disabled before animating so the first child is not enabled during the 500 ms animation.
    	child.setEnabled(false);
    	// Scales from 1 to 1.5 on both axes about the view's own centre (0.5, 0.5).
    	ScaleAnimation sa = new ScaleAnimation(1,1.5f,1,1.5f,
    			ScaleAnimation.RELATIVE_TO_SELF,0.5f
    	        ,ScaleAnimation.RELATIVE_TO_SELF,0.5f);
    	sa.setDuration(500);
    	child.startAnimation(sa);
    	// Rebinds the visible rows so they show the values now held in each Blog, and their
    	// enabled state again follows viewflag.
    	notifyDataSetChanged();
    }
	@Override
	public boolean onLongClick(View v) {
		blog = (Blog) v.getTag();
		switch (v.getId()) {
		case R.id.allitem:
			break;
		}
		// Returns true, consuming the long press so no click follows; the tapped Blog is still
		// stored in the public field.
		return true;
	}

}
