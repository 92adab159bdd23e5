/*
 * Shows a list of rating comments, one row per comment, with the avatar, nickname, date, a
 * five-star score and the text. When the list is null or empty, a single row holding HemaAdapter's
 * empty view is shown. getView reuses the holder stored under TAG_VIEWHOLDER, and setData fills
 * it. Avatars load through AvatarImageTask with rounded corners, and tapping one opens either the
 * viewer's own profile or the commenter's.
 */
package com.welvatro.hm_xygg.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.hm_xygg.R;
import com.welvatro.hm_xygg.ScoreUtil;
import com.welvatro.hm_xygg.XYGGApplication;
import com.welvatro.hm_xygg.activity.ClientInfoActivity;
import com.welvatro.hm_xygg.activity.MineInfoActivity;
import com.welvatro.hm_xygg.model.Comment;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.util.XtomImageUtil;
import xtom.frame.view.XtomListView;

/**
 * @des 更多评价Adapter
 */
public class CommentMoreListAdapter extends HemaAdapter {

	private XtomListView mListView;
	private ArrayList<Comment> comments;

	public CommentMoreListAdapter(Context context,
			ArrayList<Comment> comments, XtomListView mListView) {
		super(context);
		this.comments = comments;
		this.mListView = mListView;
	}

	@Override
	public int getCount() {
		// The count is 1 when there are no comments, so the list still asks for one row, and
		// getView returns the empty view for it.
		return comments == null || comments.size() == 0 ? 1 : comments.size();
	}

	@Override
	public boolean isEmpty() {
		// This override also decides which path getView takes. It returns true for both a null
		// list and an empty list.
		return comments == null || comments.size() == 0;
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
		if (isEmpty()) {
			return getEmptyView(parent);
		}
		ViewHolder holder = null;
		// A recycled view without a holder tag is inflated again rather than reused. An example is
		// a row that came from getEmptyView earlier.
		if (convertView == null
				|| convertView.getTag(R.id.TAG_VIEWHOLDER) == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_comment, null);
			holder = new ViewHolder();
			findView(holder, convertView);
			convertView.setTag(R.id.TAG_VIEWHOLDER, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(R.id.TAG_VIEWHOLDER);
		}

		Comment comment = comments.get(position);
		setData(holder, convertView, comment, position);
		return convertView;
	}

	private void setData(ViewHolder holder, View convertView, Comment comment,
			int position) {
		URL mURL;
		try {
			String path = comment.getImage_url();
			// A path that is null or not a valid URL skips the download and resets the avatar to the
			// default image.
			mURL = new URL(path);
			AvatarImageTask task = new AvatarImageTask(holder.avatar, mURL,
					mContext, null);
			// The task goes to the list view with the row position and index 0. A failed URL parse
			// leaves the previous load request unchanged.
			mListView.addTask(position, 0, task);
		} catch (MalformedURLException e) {
			holder.avatar.setImageResource(R.drawable.default_avatar);
		}

		// The current comment is stored on the avatar so the click handler reads this row's
		// comment even after the view has been recycled for another position.
		holder.avatar.setTag(R.id.TAG, comment);
		holder.avatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Comment comment = (Comment) v.getTag(R.id.TAG);
				Intent it;
				// If the comment's user id equals the logged-in user's id, the tap opens that
				// user's own profile. Otherwise it opens ClientInfoActivity for the commenter.
				if (XYGGApplication.getInstance().getLoginUser().getId()
						.equals(comment.getUser_id())) {
					it = new Intent(mContext, MineInfoActivity.class);
				} else {
					it = new Intent(mContext, ClientInfoActivity.class);
				}
				it.putExtra("id", comment.getUser_id());
				mContext.startActivity(it);
			}
		});
		holder.nickname.setText(comment.getNickname());
		holder.regdate.setText(comment.getRegdate());
		// All five star views and the comment's point value go to ScoreUtil, which sets the stars.
		ScoreUtil.transScore(holder.star_0, holder.star_1, holder.star_2,
				holder.star_3, holder.star_4, comment.getPoint());
		holder.content.setText(comment.getContent());
	}

	private void findView(ViewHolder holder, View convertView) {
		holder.avatar = (ImageView) convertView.findViewById(R.id.imageview);
		holder.nickname = (TextView) convertView.findViewById(R.id.textview_0);
		holder.regdate = (TextView) convertView.findViewById(R.id.textview_1);
		holder.star_0 = (ImageView) convertView.findViewById(R.id.imageview_0);
		holder.star_1 = (ImageView) convertView.findViewById(R.id.imageview_1);
		holder.star_2 = (ImageView) convertView.findViewById(R.id.imageview_2);
		holder.star_3 = (ImageView) convertView.findViewById(R.id.imageview_3);
		holder.star_4 = (ImageView) convertView.findViewById(R.id.imageview_4);
		holder.content = (TextView) convertView.findViewById(R.id.textview_2);
	}

	private static class ViewHolder {
		ImageView avatar;
		TextView nickname;
		TextView regdate;
		ImageView star_0;
		ImageView star_1;
		ImageView star_2;
		ImageView star_3;
		ImageView star_4;
		TextView content;
	}

	private class AvatarImageTask extends XtomImageTask {
		public AvatarImageTask(ImageView imageView, URL url, Object resext,
				Size size) {
			super(imageView, url, resext, size);
		}

		@Override
		public void setBitmap(Bitmap bitmap) {
			// Each downloaded avatar is given rounded corners of radius 15 before it is shown, in
			// the same way as the profile adapter's task.
			super.setBitmap(XtomImageUtil.getRoundedCornerBitmap(bitmap, 15));
		}
	}
}
