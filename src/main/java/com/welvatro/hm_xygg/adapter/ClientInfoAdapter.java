/*
 * Builds the list for another user's profile screen. Row 0 is a header with the user's avatar,
 * name, school details, friend status and navigation tiles, and each later row shows one entry
 * from the replies list. getView inflates one of two layouts by view type, keeps a holder under
 * TAG_VIEWHOLDER, and fills it through setDataUser or setDataReply, with avatars loaded by
 * AvatarImageTask. Every tap reaches the one onClick, which starts other activities or calls into
 * the hosting ClientInfoActivity, so the context passed in must be that activity. Adding or
 * removing a friend goes through a confirmation dialog whose right button calls friendAdd or
 * friendRemove.
 */
package com.welvatro.hm_xygg.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.hm_FrameWork.HemaUtil;
import com.welvatro.hm_FrameWork.dialog.HemaButtonDialog;
import com.welvatro.hm_xygg.R;
import com.welvatro.hm_xygg.XYGGApplication;
import com.welvatro.hm_xygg.activity.AddReplyActivity;
import com.welvatro.hm_xygg.activity.BlogReplyActivity;
import com.welvatro.hm_xygg.activity.ClientInfoActivity;
import com.welvatro.hm_xygg.activity.CollectedActivity;
import com.welvatro.hm_xygg.activity.MineBlogActivity;
import com.welvatro.hm_xygg.activity.MineDynamicActivity;
import com.welvatro.hm_xygg.activity.MineInfoActivity;
import com.welvatro.hm_xygg.activity.MyAlbumActivity;
import com.welvatro.hm_xygg.activity.MyOrderActivity;
import com.welvatro.hm_xygg.activity.RecentVisitActivity;
import com.welvatro.hm_xygg.activity.ShowLargeImageActivity;
import com.welvatro.hm_xygg.chat.ChatPrivateActivity;
import com.welvatro.hm_xygg.model.Image;
import com.welvatro.hm_xygg.model.Reply;
import com.welvatro.hm_xygg.model.User;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.util.XtomImageUtil;
import xtom.frame.view.XtomListView;

/**
 * @desc 用户详细资料
 */
public class ClientInfoAdapter extends HemaAdapter implements
		View.OnClickListener {

	private View rootView;
	private XtomListView listView;
	private User user;
	/**
	 * Entry i of this list is drawn at row i + 1, because row 0 is the user header.
	 */
	private ArrayList<Reply> replys;

	/**
	 * These two values must stay 0 and 1, because getViewTypeCount returns 2 and ListView needs
	 * types in the range 0 to count minus 1.
	 */
	private final static int TYPE_USER = 0;
	private final static int TYPE_POST = 1;

	public ClientInfoAdapter(Context mContext, View rootView,
			XtomListView listView, User user, ArrayList<Reply> replys) {
		super(mContext);
		this.rootView = rootView;
		this.listView = listView;
		this.user = user;
		this.replys = replys;
	}

	@Override
	public int getCount() {
		int size = replys == null ? 0 : replys.size();
		// The header row is always counted. Zero replies (or a null list) gives 1 row, and 3
		// replies gives 4 rows.
		return size == 0 ? 1 : size + 1;
	}

	@Override
	public int getItemViewType(int position) {
		return position == 0 ? TYPE_USER : TYPE_POST;
	}

	@Override
	public int getViewTypeCount() {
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
		// ListView only hands back a recycled convertView of the same type, so the cast of the
		// stored holder further down matches the layout that was inflated for it.
		int type = getItemViewType(position);
		if (convertView == null) {
			switch (type) {
			case TYPE_USER:
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.listitem_client_0, null);
				UserHolder uHolder = new UserHolder();
				findViewUser(convertView, uHolder);
				convertView.setTag(R.id.TAG_VIEWHOLDER, uHolder);
				break;
			case TYPE_POST:
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.listitem_clientinfo_reply, null);
				ReplyHolder rHolder = new ReplyHolder();
				findViewReply(convertView, rHolder);
				convertView.setTag(R.id.TAG_VIEWHOLDER, rHolder);
				break;
			default:
				break;
			}
		}

		switch (type) {
		case TYPE_USER:
			UserHolder uHolder = (UserHolder) convertView
					.getTag(R.id.TAG_VIEWHOLDER);
			setDataUser(position, uHolder);
			break;
		case TYPE_POST:
			ReplyHolder rHolder = (ReplyHolder) convertView
					.getTag(R.id.TAG_VIEWHOLDER);
			setDataReply(position, rHolder);
			break;
		default:
			break;
		}
		return convertView;
	}

	private void setDataUser(int position, UserHolder holder) {
		// Listeners are set again on every bind, because a recycled header may have been bound
		// before with an older friend state.
		holder.button_title_left.setOnClickListener(this);
		URL mURL;
		try {
			String path = user.getAvatar();
			// A path that is not a valid URL throws, and the catch shows the default avatar
			// instead of loading one.
			mURL = new URL(path);
			AvatarImageTask task = new AvatarImageTask(holder.user_avatar, mURL,
					mContext, null);
			// The download task goes to the list view together with the row position and index 0.
			listView.addTask(position, 0, task);
		} catch (MalformedURLException e) {
			holder.user_avatar
					.setImageResource(R.drawable.default_avatar);
		}
		// Only the exact value "女" selects the female icon, and any other sex value gets the male
		// icon. setBounds is needed because setCompoundDrawables draws nothing without bounds.
		if (user.getSex().equals("女")) {
			Drawable drawable = mContext.getResources().getDrawable(
					R.drawable.female);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			holder.username.setCompoundDrawables(null, null, drawable, null);
		} else {
			Drawable drawable = mContext.getResources().getDrawable(
					R.drawable.male);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			holder.username.setCompoundDrawables(null, null, drawable, null);
		}
		holder.username.setText(user.getNickname());
		// College and major are separated by a space, but major and class name are joined with no
		// separator.
		holder.detail_content.setText(user.getCollege() + " "
				+ user.getMajor() + user.getClassname());
		// The private-chat button in the title bar is shown and wired only for friends. Otherwise
		// it is GONE, so the button_title_right branch in onClick is reached only for friends.
		if (user.getFriendflag().equals("1")) {// 已是好友
			holder.iv_friend_flag.setImageResource(R.drawable.friend_remove);
			holder.tv_friend_flag.setText("解除好友");
			holder.button_title_right.setVisibility(View.VISIBLE);
			holder.button_title_right.setOnClickListener(this);
		} else {
			holder.iv_friend_flag.setImageResource(R.drawable.friend_add);
			holder.tv_friend_flag.setText("加为好友");
			holder.button_title_right.setVisibility(View.GONE);
		}
		holder.ll_friend.setOnClickListener(this);
		holder.rl_img.setOnClickListener(this);
		holder.rl_dyn.setOnClickListener(this);
		holder.rl_post.setOnClickListener(this);
		holder.rl_order.setOnClickListener(this);
		holder.rl_collected.setOnClickListener(this);
		holder.rl_visitor.setOnClickListener(this);
		holder.user_avatar.setOnClickListener(this);

		// This reads replys.size() directly. With at least one reply the "more" link is shown, and
		// with none the empty label is shown.
		if (replys.size() > 0) {
			holder.more.setVisibility(View.VISIBLE);
			holder.reply_empty.setVisibility(View.GONE);
		} else {
			holder.more.setVisibility(View.GONE);
			holder.reply_empty.setVisibility(View.VISIBLE);
		}
		holder.more.setOnClickListener(this);
		holder.message.setOnClickListener(this);
	}

	private void setDataReply(int position, ReplyHolder holder) {
		// Row 1 maps to reply 0, because row 0 is the header.
		Reply reply = replys.get(position - 1);
		URL mURL;
		try {
			String path = reply.getAvatar();
			mURL = new URL(path);
			AvatarImageTask task = new AvatarImageTask(holder.avatar, mURL,
					mContext, null);
			listView.addTask(position, 0, task);
		} catch (MalformedURLException e) {
			holder.avatar
					.setImageResource(R.drawable.default_avatar);
		}
		// The reply is stored on the avatar so onClick can read the reply of whichever row the
		// recycled view now shows.
		holder.avatar.setTag(R.id.TAG, reply);
		holder.avatar.setOnClickListener(this);

		holder.nickname.setText(reply.getNickname());
		holder.content.setText(reply.getContent());
		String regdate = reply.getRegdate();
		holder.regdate.setText(HemaUtil.transTime(regdate));

		// The reply is stored under the view's default tag here, while the avatar uses the
		// R.id.TAG key, so onClick reads each one back the matching way.
		holder.reply.setTag(reply);
		holder.reply.setOnClickListener(this);
	}

	private void findViewUser(View view, UserHolder holder) {
		holder.button_title_left = (ImageButton) view
				.findViewById(R.id.button_title_left);
		holder.button_title_right = (ImageButton) view
				.findViewById(R.id.button_title_right);
		holder.user_avatar = (ImageView) view
				.findViewById(R.id.user_avatar);
		holder.username = (TextView) view.findViewById(R.id.username);
		holder.detail_content = (TextView) view
				.findViewById(R.id.detail_content);
		holder.ll_friend = (LinearLayout) view.findViewById(R.id.ll_friend);
		holder.iv_friend_flag = (ImageView) view
				.findViewById(R.id.iv_friend_flag);
		holder.tv_friend_flag = (TextView) view
				.findViewById(R.id.tv_friend_flag);
		holder.rl_img = (RelativeLayout) view.findViewById(R.id.rl_img);
		holder.rl_dyn = (RelativeLayout) view.findViewById(R.id.rl_dyn);
		holder.rl_post = (RelativeLayout) view.findViewById(R.id.rl_post);
		holder.rl_order = (RelativeLayout) view.findViewById(R.id.rl_order);
		holder.rl_collected = (RelativeLayout) view
				.findViewById(R.id.rl_collected);
		holder.rl_visitor = (RelativeLayout) view
				.findViewById(R.id.rl_visitor);
		// The order and collected tiles are hidden in every header that is inflated. Their onClick
		// branches remain, but a GONE view takes no taps.
		holder.rl_order.setVisibility(View.GONE);
		holder.rl_collected.setVisibility(View.GONE);
		holder.message = (TextView) view.findViewById(R.id.message);
		holder.more = (TextView) view.findViewById(R.id.more);
		holder.reply_empty = (TextView) view.findViewById(R.id.reply_empty);
	}

	private void findViewReply(View view, ReplyHolder holder) {
		holder.allitem = view.findViewById(R.id.allitem);
		holder.avatar = (ImageView) view
				.findViewById(R.id.avatar_reply);
		holder.nickname = (TextView) view.findViewById(R.id.nickname);
		holder.content = (TextView) view.findViewById(R.id.content);
		holder.regdate = (TextView) view.findViewById(R.id.regdate);
		holder.reply = (TextView) view.findViewById(R.id.reply);
	}

	/**
	 * This holder caches the header's views so that rebinding a recycled header skips the
	 * findViewById calls.
	 */
	private static class UserHolder {
		ImageButton button_title_left;
		ImageButton button_title_right;
		ImageView user_avatar;
		TextView username;
		TextView detail_content;
		LinearLayout ll_friend;
		ImageView iv_friend_flag;
		TextView tv_friend_flag;
		RelativeLayout rl_img;
		RelativeLayout rl_dyn;
		RelativeLayout rl_post;
		RelativeLayout rl_order;
		RelativeLayout rl_collected;
		RelativeLayout rl_visitor;
		TextView message;
		TextView more;
		TextView reply_empty;
	}

	private static class ReplyHolder {
		View allitem;
		ImageView avatar;
		TextView nickname;
		TextView content;
		TextView regdate;
		TextView reply;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.more:// 查看更多
			Intent mIntent = new Intent(mContext, BlogReplyActivity.class);
			mIntent.putExtra("keytype", "3");
			mIntent.putExtra("id", user.getId());
			mContext.startActivity(mIntent);
			break;
		case R.id.button_title_left:// 返回按钮
			((ClientInfoActivity) mContext).finish();
			break;
		case R.id.button_title_right:// 私聊
			Intent intent = new Intent(mContext, ChatPrivateActivity.class);
			intent.putExtra("to_client_id", user.getId());
			intent.putExtra("to_nickname", user.getNickname());
			intent.putExtra("to_avatar", user.getAvatar());
			mContext.startActivity(intent);
			break;
		case R.id.avatar_reply:// 回复头像
			Reply reply = (Reply) v.getTag(R.id.TAG);
			Intent rIt;
			// If the avatar belongs to the logged-in user, this opens that user's own profile
			// screen. Any other user opens a ClientInfoActivity for that id.
			if (XYGGApplication.getInstance().getLoginUser().getId()
					.equals(reply.getClient_id())) {
				rIt = new Intent(mContext, MineInfoActivity.class);
			} else {
				rIt = new Intent(mContext, ClientInfoActivity.class);
			}
			rIt.putExtra("id", reply.getClient_id());
			mContext.startActivity(rIt);
			break;
		case R.id.reply:// 回复事件
			Reply aReply = (Reply) v.getTag();
			Intent it = new Intent(mContext, AddReplyActivity.class);
			it.putExtra("keytype", "3");
			it.putExtra("keyid", user.getId());
			// Unlike the plain message button, this sets parentid and parentname, so the new reply
			// is addressed to the author of the reply that was tapped.
			it.putExtra("parentid", aReply.getClient_id());
			it.putExtra("parentname", aReply.getNickname());
			((ClientInfoActivity) mContext).startActivityForResult(it, 1);
			break;
		case R.id.user_avatar:// 查看头像原图
			String path = user.getAvatarbig();
			ArrayList<Image> images = new ArrayList<Image>();
			// The large-image viewer gets a one-element list holding the big avatar, and position
			// "0" opens that single image.
			images.add(new Image("0", path));
			Intent uIntent = new Intent(mContext,
					ShowLargeImageActivity.class);
			uIntent.putExtra("position", "0");
			uIntent.putExtra("images", images);
			uIntent.putExtra("keytype", "1");
			mContext.startActivity(uIntent);
			break;
		case R.id.ll_friend:// 解除好友或加好友
			if ("1".endsWith(user.getFriendflag())) {
				showOperateDialog();
			} else {
				showOperateDialog();
			}
			break;
		case R.id.message:// 给他留言
			Intent eIntent = new Intent(mContext, AddReplyActivity.class);
			eIntent.putExtra("keytype", "3");
			eIntent.putExtra("keyid", user.getId());
			((ClientInfoActivity) mContext).startActivityForResult(eIntent, 1);
			break;
		case R.id.rl_img:// 查看相册
			Intent iIntent = new Intent(mContext, MyAlbumActivity.class);
			iIntent.putExtra("id", user.getId());
			mContext.startActivity(iIntent);
			break;
		case R.id.rl_dyn:// 动态
			Intent dIntent = new Intent(mContext, MineDynamicActivity.class);
			dIntent.putExtra("id", user.getId());
			dIntent.putExtra("rssflag", user.getRssflag());
			mContext.startActivity(dIntent); // 用户的动态
			break;
		case R.id.rl_post:// 帖子
			Intent pIntent = new Intent(mContext, MineBlogActivity.class);
			pIntent.putExtra("id", user.getId());
			mContext.startActivity(pIntent);
			break;
		case R.id.rl_order:// 订单
			Intent oIntent = new Intent(mContext, MyOrderActivity.class);
			mContext.startActivity(oIntent);
			break;
		case R.id.rl_collected:// 收藏
			Intent cIntent = new Intent(mContext, CollectedActivity.class);
			mContext.startActivity(cIntent);
			break;
		case R.id.rl_visitor:// 最近访客
			Intent vIntent = new Intent(mContext, RecentVisitActivity.class);
			vIntent.putExtra("id", user.getId());
			mContext.startActivity(vIntent);
			break;
		default:
			break;
		}
	}

	private HemaButtonDialog operateDialog;

	/**
	 * The dialog is built once and then reused. Its prompt is set again on every show, so the text
	 * follows the friend flag at the moment of the tap.
	 */
	private void showOperateDialog() {
		if (null == operateDialog) {
			operateDialog = new HemaButtonDialog(mContext);
			operateDialog.setRightButtonTextColor(mContext.getResources()
					.getColor(R.color.button_right));
			if ("1".endsWith(user.getFriendflag())) {
				operateDialog.setText("确定删除好友吗？");
			} else {
				operateDialog.setText("确定添加好友吗？");
			}
			operateDialog.setLeftButtonText("取消");
			operateDialog.setRightButtonText("确定");
			// The right button runs the add or remove action from ButtonLogoutListener, and the
			// left button only closes the dialog.
			operateDialog.setButtonListener(new ButtonLogoutListener());
		}
		if ("1".endsWith(user.getFriendflag())) {
			operateDialog.setText("确定删除好友吗？");
		} else {
			operateDialog.setText("确定添加好友吗？");
		}
		operateDialog.show();
	}

	private class ButtonLogoutListener implements
			HemaButtonDialog.OnButtonListener {
		@Override
		public void onLeftButtonClick(HemaButtonDialog dialog) {
			dialog.cancel();
		}

		@Override
		public void onRightButtonClick(HemaButtonDialog dialog) {
			dialog.cancel();
			// The friend flag is read again when the button is pressed, not when the dialog
			// opened, to choose between friendRemove and friendAdd on the hosting activity.
			if ("1".endsWith(user.getFriendflag())) {
				((ClientInfoActivity) mContext).friendRemove(user.getId());
			} else {
				((ClientInfoActivity) mContext).friendAdd(user.getId());
			}
		}
	}

	private class AvatarImageTask extends XtomImageTask {
		public AvatarImageTask(ImageView imageView, URL url, Object resext,
				Size size) {
			super(imageView, url, resext, size);
		}

		@Override
		public void setBitmap(Bitmap bitmap) {
			// Each downloaded bitmap is given rounded corners of radius 15 before it is handed to
			// the image view.
			super.setBitmap(XtomImageUtil.getRoundedCornerBitmap(bitmap, 15));
		}
	}
}
