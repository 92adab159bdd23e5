/*
 * Shows the replies to one blog post as list rows, each with nickname, content, a converted time
 * and a rounded avatar queued on the list view. getView reuses rows through a holder kept under
 * TAG_VIEWHOLDER. setDataReply tags the avatar, reply button and row with their Reply so the
 * shared click handlers can read it back. The reply button starts AddReplyActivity for result, and
 * the avatar opens MineInfoActivity or ClientInfoActivity depending on whether the reply's client
 * id matches the logged-in user. Long-press deletion is wired only when keytype is "3" and blog_id
 * equals the login user's id, and it calls BlogReplyActivity.replyRemove, so the context must be
 * that activity.
 */
package com.welvatro.hm_xygg.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.hm_FrameWork.HemaUtil;
import com.welvatro.hm_xygg.R;
import com.welvatro.hm_xygg.XYGGApplication;
import com.welvatro.hm_xygg.activity.AddReplyActivity;
import com.welvatro.hm_xygg.activity.BlogReplyActivity;
import com.welvatro.hm_xygg.activity.ClientInfoActivity;
import com.welvatro.hm_xygg.activity.MineInfoActivity;
import com.welvatro.hm_xygg.model.Reply;
import com.welvatro.hm_xygg.model.User;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.util.XtomImageUtil;
import xtom.frame.view.XtomListView;

/**
 * 动态评论适配器
 * 
 */
public class BlogReplyAdapter extends HemaAdapter implements View.OnClickListener,
		View.OnLongClickListener {
	private XtomListView listView;
	private ArrayList<Reply> replies;
	/**
	 * Forwarded unchanged as the "keytype" extra when replying, and compared with "3" to allow
	 * deletion.
	 */
	private String keytype;
	private String blog_id;
	/**
	 * Read once in the constructor and dereferenced in setDataReply, so a login user must exist
	 * before the adapter is built.
	 */
	private User user;

	/**
	 * Built on the first long press and reused, so its item listener is created only once.
	 */
	private AlertDialog.Builder builder;
	/**
	 * Set by onLongClick and read by the dialog listener when an item is tapped, so deletion acts
	 * on the most recently long-pressed reply.
	 */
	public Reply reply;

	public BlogReplyAdapter(Context context, String blog_id,
			ArrayList<Reply> replies, XtomListView listView, String keytype) {
		super(context);
		this.blog_id = blog_id;
		this.replies = replies;
		this.listView = listView;
		this.keytype = keytype;
		user = XYGGApplication.getInstance().getLoginUser();
	}

	@Override
	public int getCount() {
		int count = replies == null ? 0 : replies.size();
		// Reports one row when there are no replies, so the list can show an empty-state view; 0
		// replies gives 1, 3 replies gives 3.
		return count == 0 ? 1 : count;
	}

	@Override
	public boolean isEmpty() {
		int count = replies == null ? 0 : replies.size();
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
		// isEmpty checks the real size, so the placeholder position never indexes the empty list.
		if (isEmpty())
			return getEmptyView(parent);
		ViewHolder holder = null;
		// Only views carrying a holder are reused; anything else, such as the empty view, is
		// inflated again.
		if (convertView != null && convertView.getTag(R.id.TAG_VIEWHOLDER) != null)
			holder = (ViewHolder) convertView.getTag(R.id.TAG_VIEWHOLDER);
		else {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_reply, null);
			holder = new ViewHolder();
			findView(convertView, holder);
			convertView.setTag(R.id.TAG_VIEWHOLDER, holder);
		}
		Reply reply = replies.get(position);
		setDataReply(position, holder, reply);
		return convertView;
	}

	private void setDataReply(int position, ViewHolder holder, Reply reply) {
		holder.nickname.setText(reply.getNickname()); // 设置昵称
		holder.content.setText(reply.getContent()); // 设置评论内容
		holder.regdate.setText(HemaUtil.transTime(reply.getRegdate())); // 设置时间

		try {
			String path = reply.getAvatar();
			URL url = new URL(path);
			XtomImageTask task = new ImageTask(holder.avatar, url, mContext,
					null);
			// The avatar is queued on the list view keyed by row position instead of loading here;
			// a malformed avatar path falls back to the default image.
			listView.addTask(position, 0, task);
		} catch (MalformedURLException e) {
			holder.avatar.setImageResource(R.drawable.default_avatar);
		}

		// The avatar uses the R.id.TAG key while the button and row use the plain tag, matching
		// how onClick reads each one back.
		holder.avatar.setTag(R.id.TAG, reply); // 设置发表用户头像
		holder.avatar.setOnClickListener(this);
		holder.button.setTag(reply); // 设置回复按钮
		holder.button.setOnClickListener(this);
		holder.view.setTag(reply);
		holder.view.setOnClickListener(this);
		// A null keytype or blog_id would throw here.
		if (keytype.equals("3") && blog_id.equals(user.getId())) { // keytype为3且blog_id与当前用户id相同时可长按删除
			holder.view.setOnLongClickListener(this);
		}
	}

	private class ImageTask extends XtomImageTask {

		public ImageTask(ImageView imageView, URL url, Object viewtag,
				Size size) {
			super(imageView, url, viewtag, size);
		}

		@Override
		public void setBitmap(Bitmap bitmap) {
			// Rounds the corners with radius 15 before the base class applies the bitmap.
			super.setBitmap(XtomImageUtil.getRoundedCornerBitmap(bitmap, 15.0f));
		}
	}

	private void findView(View view, ViewHolder holder) {
		holder.view = view.findViewById(R.id.allitem);
		holder.avatar = (ImageView) view.findViewById(R.id.avatar);
		holder.nickname = (TextView) view.findViewById(R.id.nickname);
		holder.regdate = (TextView) view.findViewById(R.id.regdate);
		holder.content = (TextView) view.findViewById(R.id.content);
		holder.button = (ImageButton) view.findViewById(R.id.button);
	}

	private static class ViewHolder {
		View view;
		ImageView avatar;
		TextView nickname;
		TextView regdate;
		TextView content;
		ImageButton button;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 回复按钮,跳转到评论界面
		case R.id.button:
			Reply reply = (Reply) v.getTag();
			// The result-based start with request code 1 needs mContext to be an Activity.
			Intent it = new Intent(mContext, AddReplyActivity.class);
			it.putExtra("keytype", keytype); // 回复时需要传到界面[keytype]
			it.putExtra("keyid", blog_id); // 回复时需要传到界面[blog_id]
			it.putExtra("parentid", reply.getClient_id()); // 回复时需要传到界面[回复人的id]
			it.putExtra("parentname", reply.getNickname()); // 回复时需要传到界面[回复人的昵称]
			((Activity) mContext).startActivityForResult(it, 1);
			break;
		case R.id.avatar:
			Reply rr = (Reply) v.getTag(R.id.TAG);
			Intent it2;
			// 跳转到个人主页
			if (XYGGApplication.getInstance().getLoginUser().getId().equals(rr.getClient_id())) {
				it2 = new Intent(mContext, MineInfoActivity.class);
			} else {
				// 跳转到客户资料
				it2 = new Intent(mContext, ClientInfoActivity.class);
			}
			it2.putExtra("id", rr.getClient_id());
			mContext.startActivity(it2);
			break;
		}
	}

	@Override
	public boolean onLongClick(View v) {
		reply = (Reply) v.getTag();
		switch (v.getId()) {
		case R.id.allitem: // 长按删除评论
			showLongDialog();
			break;
		}
		// Returns false, so the row's click listener may also run afterwards; onClick has no case
		// for allitem.
		return false;
	}

	/**
	 * 弹出对话框：删除评论
	 */
	public void showLongDialog() {
		if (builder == null) {
			builder = new AlertDialog.Builder(mContext);
			builder.setTitle(reply.getContent());
			builder.setItems(R.array.delete, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					// Item 0 of R.array.delete removes the reply by id; any other item just closes
					// the dialog.
					case 0: // 删除
						((BlogReplyActivity) mContext).replyRemove(reply
								.getId());
						break;
					case 1: // 取消dialog
						break;
					}
				}
			});
		}
		// Reset on every call because the builder is reused, so the title matches the reply that
		// was just long-pressed.
		builder.setTitle(reply.getContent());
		builder.show();
	}
}
