/*
 * Shows the current user's profile page as one list: row 0 is a header with the avatar, nickname,
 * school details, shortcut tiles and title buttons, and each later row shows one reply from the
 * list held by the adapter. getView picks the row type, inflates and caches a holder for new
 * views, then fills it through setDataUser or setDataReply. The adapter listens for clicks on
 * every row and launches the matching screen. A long press on a reply row stores it in the public
 * reply field and opens a delete dialog. The keytype string decides whether the hosting
 * MineFragment or MineInfoActivity starts result activities and removes replies.
 */
package com.welvatro.hm_xygg.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.hm_FrameWork.HemaUtil;
import com.welvatro.hm_xygg.R;
import com.welvatro.hm_xygg.activity.AddReplyActivity;
import com.welvatro.hm_xygg.activity.BlogReplyActivity;
import com.welvatro.hm_xygg.activity.ClientInfoActivity;
import com.welvatro.hm_xygg.activity.CollectedActivity;
import com.welvatro.hm_xygg.activity.MineBlogActivity;
import com.welvatro.hm_xygg.activity.MineDynamicActivity;
import com.welvatro.hm_xygg.activity.MineInfoActivity;
import com.welvatro.hm_xygg.activity.ModifyDataActivity;
import com.welvatro.hm_xygg.activity.MyAlbumActivity;
import com.welvatro.hm_xygg.activity.MyOrderActivity;
import com.welvatro.hm_xygg.activity.RecentVisitActivity;
import com.welvatro.hm_xygg.activity.SetActivity;
import com.welvatro.hm_xygg.activity.ShowLargeImageActivity;
import com.welvatro.hm_xygg.fragment.MineFragment;
import com.welvatro.hm_xygg.model.Blog;
import com.welvatro.hm_xygg.model.Image;
import com.welvatro.hm_xygg.model.Reply;
import com.welvatro.hm_xygg.model.User;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.util.XtomImageUtil;
import xtom.frame.view.XtomListView;

public class MineInfoAdapter extends HemaAdapter implements View.OnClickListener,View.OnLongClickListener{
    /**
     * Created on the first long press and reused afterwards; its item listener reads the reply
     * field when tapped, so it always acts on the last row pressed.
     */
    private AlertDialog.Builder builder;
	private View rootView;
	private XtomListView listView;
	private User user;
	private ArrayList<Reply> replys;
	private final static int TYPE_USER = 0;
	private final static int TYPE_POST = 1;
	/**
	 * "1" means the host is the fragment (the fragment field must be set), "2" means the context
	 * is a MineInfoActivity.
	 */
	private String keytype;
	private MineFragment fragment;
	/**
	 * Set by onLongClick before showLongDialog runs; the dialog's title and delete action both
	 * read it.
	 */
	public Reply reply;
	public MineInfoAdapter(MineFragment fragment, View rootView,
			XtomListView listView, User user, ArrayList<Reply> replys, String keytype) {
		super(fragment.getActivity());
		this.rootView = rootView;
		this.listView = listView;
		this.user = user;
		this.replys = replys;
		this.keytype = keytype;
		this.fragment = fragment;
	}

	/**
	 * This constructor leaves fragment null, so keytype must not be "1" when it is used.
	 */
	public MineInfoAdapter(Context context, View rootView,
			XtomListView listView, User user, ArrayList<Reply> replys, String keytype) {
		super(context);
		this.rootView = rootView;
		this.listView = listView;
		this.user = user;
		this.replys = replys;
		this.keytype = keytype;
	}

	/**
	 * The header is always counted, so there is one row even with no replies; for example 3
	 * replies give 4 rows.
	 */
	@Override
	public int getCount() {
		int size = null == replys ? 0 : replys.size();
		return size == 0 ? 1 : size + 1;
	}

	@Override
	public int getItemViewType(int position) {
		return position == 0 ? TYPE_USER : TYPE_POST;
	}

	/**
	 * Two types keep recycled header and reply views apart, so the holder read from a convertView
	 * always matches its row type.
	 */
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

		int type = getItemViewType(position);
		// New views get their holder under R.id.TAG_VIEWHOLDER; recycled views already carry one
		// of the same type.
		if (null == convertView) {
			switch (type) {
			case TYPE_USER:  // UiUserStart
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.listitem_mine_0, null);
				UserHolder uHolder = new UserHolder();
				findViewUser(convertView, uHolder);
				convertView.setTag(R.id.TAG_VIEWHOLDER, uHolder);
				break;
			case TYPE_POST:  // UiPostStart
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.listitem_bloginfo_reply, null);
				ReplyHolder rHolder = new ReplyHolder();
				findViewReply(convertView, rHolder);
				convertView.setTag(R.id.TAG_VIEWHOLDER, rHolder);
				break;
			default:
				break;
			}
		}// createViewFinish

		switch (type) {
		case TYPE_USER:  // setDataUserStart
			UserHolder uHolder = (UserHolder) convertView
					.getTag(R.id.TAG_VIEWHOLDER);
			setDataUser(position, uHolder);
			break;
		case TYPE_POST:  // setDataPostStart
			ReplyHolder rHolder = (ReplyHolder) convertView
					.getTag(R.id.TAG_VIEWHOLDER);
			setDataReply(position, rHolder);
			break;
		default:
			break;
		}
		return convertView;
	}

	/**
	 * Rounds each downloaded avatar with a corner radius of 15 before it is shown.
	 */
	private class AvatarImageTask extends XtomImageTask {

		public AvatarImageTask(ImageView imageView, URL url,
				Object context, Size size) {
			super(imageView, url, context, size);
		}

		@Override
		public void setBitmap(Bitmap bitmap) {
			super.setBitmap(XtomImageUtil.getRoundedCornerBitmap(bitmap, 15));
		}
	}

	private void setDataUser(int position, UserHolder holder) {
		holder.button_title_left.setOnClickListener(this);
		holder.button_title_back.setOnClickListener(this);
		holder.title_right.setOnClickListener(this);
		// A null or unparsable avatar path falls into the catch, which shows the default avatar
		// instead of starting a download.
		try {
			String path = user.getAvatar();
			URL url = new URL(path);
			XtomImageTask task = new AvatarImageTask(holder.user_avatar, url, mContext, null);
			// The load is queued on the list view under this row's position, with index 0 for the
			// only image in the row.
			listView.addTask(position, 0, task);
		} catch (MalformedURLException e) {
			holder.user_avatar.setBackgroundResource(R.drawable.default_avatar);
		}
		Drawable drawable;
		// Only the exact value "女" selects the female icon; any other value shows the male icon.
		if (user.getSex().equals("女")) {
			drawable = mContext.getResources()
					.getDrawable(R.drawable.female);
			// Compound drawables set with setCompoundDrawables need explicit bounds; here they use
			// the drawable's minimum size.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		} else {
			drawable = mContext.getResources()
					.getDrawable(R.drawable.male);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		}
		holder.username.setCompoundDrawables(null, null, drawable, null);
		holder.username.setText(user.getNickname());
		// College and major are split by a space, but major and class name are joined directly.
		holder.detail_content.setText(user.getCollege() + " " + user.getMajor()
				+ user.getClassname());
		holder.rl_img.setOnClickListener(this);
		holder.rl_dyn.setOnClickListener(this);
		holder.rl_post.setOnClickListener(this);
		holder.rl_order.setOnClickListener(this);
		holder.rl_collected.setOnClickListener(this);
		holder.rl_visitor.setOnClickListener(this);
		holder.user_avatar.setOnClickListener(this);
		// With replies, the "more" link is shown and the empty notice hidden; with none, the
		// reverse.
		if (null != replys && replys.size() > 0) {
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
		// Row positions are shifted by one past the header, so position 1 shows replys.get(0).
		Reply reply = replys.get(position - 1);
		try {
			String path = reply.getAvatar();
			URL url = new URL(path);
			XtomImageTask task = new AvatarImageTask(holder.avatar, url,
					mContext, null);
			listView.addTask(position, 0, task);
		} catch (MalformedURLException e) {
			holder.avatar.setBackgroundResource(R.drawable.default_avatar);
		}
		// The avatar stores the reply under R.id.TAG, while the reply button and whole row use the
		// default tag; onClick and onLongClick read the same slots.
		holder.avatar.setTag(R.id.TAG, reply);
		holder.avatar.setOnClickListener(this);
		holder.nickname.setText(reply.getNickname());
		holder.content.setText(reply.getContent());
		String regdate = reply.getRegdate();
		holder.regdate.setText(HemaUtil
				.transTime(regdate));
		holder.reply.setTag(reply);
		holder.reply.setOnClickListener(this);
		holder.allitem.setOnLongClickListener(this);
		holder.allitem.setTag(reply);
	}

	private void findViewUser(View view, UserHolder holder) {
		holder.button_title_left = (ImageButton) view
				.findViewById(R.id.button_title_left);
		holder.button_title_back = (ImageButton) view
				.findViewById(R.id.button_title_back);
		holder.title_right = (TextView) view.findViewById(R.id.title_right);
		holder.user_avatar = (ImageView) view.findViewById(R.id.user_avatar);
		holder.username = (TextView) view.findViewById(R.id.username);
		holder.detail_content = (TextView) view.findViewById(R.id.detail_content);
		holder.rl_img = (RelativeLayout) view.findViewById(R.id.rl_img);
		holder.rl_dyn = (RelativeLayout) view.findViewById(R.id.rl_dyn);
		holder.rl_post = (RelativeLayout) view.findViewById(R.id.rl_post);
		holder.rl_order = (RelativeLayout) view.findViewById(R.id.rl_order);
		holder.rl_collected = (RelativeLayout) view
				.findViewById(R.id.rl_collected);
		holder.rl_visitor = (RelativeLayout) view.findViewById(R.id.rl_visitor);
		holder.message = (TextView) view.findViewById(R.id.message);
		holder.more = (TextView) view.findViewById(R.id.more);
		holder.reply_empty = (TextView) view.findViewById(R.id.reply_empty);
		// keytype "1" shows the left title button, which opens settings; any other value shows the
		// back button, which finishes the MineInfoActivity.
		if("1".equals(keytype)){
			holder.button_title_left.setVisibility(View.VISIBLE);
			holder.button_title_back.setVisibility(View.GONE);
		} else {
			holder.button_title_back.setVisibility(View.VISIBLE);
			holder.button_title_left.setVisibility(View.GONE);
		}
	}

	private void findViewReply(View view, ReplyHolder holder) {
		holder.allitem = view.findViewById(R.id.allitem);
		holder.avatar = (ImageView) view.findViewById(R.id.avatar_reply);
		holder.nickname = (TextView) view.findViewById(R.id.nickname);
		holder.content = (TextView) view.findViewById(R.id.content);
		holder.regdate = (TextView) view.findViewById(R.id.regdate);
		holder.reply = (TextView) view.findViewById(R.id.reply);
	}

	private static class UserHolder {
		ImageButton button_title_left;
		ImageButton button_title_back;
		TextView title_right;
		ImageView user_avatar;
		TextView username;
		TextView detail_content;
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

	/**
	 * Handles clicks by view id, because the header's controls and every reply row share this one
	 * listener.
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.button_title_left:
			intent = new Intent(mContext, SetActivity.class);
			mContext.startActivity(intent);
			break;
		case R.id.title_right:
			intent = new Intent(mContext ,ModifyDataActivity.class);
			mContext.startActivity(intent);
			break;
		// Passes the large avatar as a one-image list, opened at position "0".
		case R.id.user_avatar:
			String path = user.getAvatarbig();
			ArrayList<Image> images = new ArrayList<Image>();
			images.add(new Image("0", path));
			Intent uIntent = new Intent(mContext, ShowLargeImageActivity.class);
			uIntent.putExtra("position", "0");
			uIntent.putExtra("images", images);
			uIntent.putExtra("keytype", "1");
			mContext.startActivity(uIntent);
			break;
		// Opens the user's own info screen when the id matches the signed-in user, else the other
		// client's page, passing the client id in both cases.
		case R.id.avatar:
			Blog blog = (Blog)v.getTag(R.id.TAG);
			Intent aIt;
			if(user.getId().equals(blog.getClient_id())){
				aIt = new Intent(mContext, MineInfoActivity.class);
			} else {
				aIt = new Intent(mContext, ClientInfoActivity.class);
			}
			aIt.putExtra("id", blog.getClient_id());
			mContext.startActivity(aIt);
			break;
		case R.id.avatar_reply:
			Reply rReply = (Reply) v.getTag(R.id.TAG);
			Intent rIt;
			if(user.getId().equals(rReply.getClient_id())){
				rIt = new Intent(mContext, MineInfoActivity.class);
			} else {
				rIt = new Intent(mContext, ClientInfoActivity.class);
			}
			rIt.putExtra("id", rReply.getClient_id());
			mContext.startActivity(rIt);
			break;
		// Opens the reply editor with keytype "3" and the profile user's id, using request code 1
		// so the result returns to whichever host started it.
		case R.id.message:
			Intent bIt = new Intent(mContext, AddReplyActivity.class);
			bIt.putExtra("keytype", "3");
			bIt.putExtra("keyid", user.getId());
			if("1".equals(keytype)){
				fragment.startActivityForResult(bIt, 1);
			} else if ("2".equals(keytype)) {
				((MineInfoActivity) mContext).startActivityForResult(bIt, 1);
			}
			break;
		// Same as the message case, but also sends the tapped reply's client id and nickname as
		// the parent of the new reply.
		case R.id.reply:
			Reply aReply = (Reply) v.getTag();
			Intent it = new Intent(mContext, AddReplyActivity.class);
			it.putExtra("keytype", "3");
			it.putExtra("keyid", user.getId());
			it.putExtra("parentid", aReply.getClient_id());
			it.putExtra("parentname", aReply.getNickname());
			if("1".equals(keytype)){
				fragment.startActivityForResult(it, 1);
			} else if ("2".equals(keytype)) {
				((MineInfoActivity) mContext).startActivityForResult(it, 1);
			}
			break;
		case R.id.rl_img:
			Intent iIntent = new Intent(mContext, MyAlbumActivity.class);
			iIntent.putExtra("id", user.getId());
			mContext.startActivity(iIntent);
			break;
		case R.id.rl_dyn:
			Intent dIntent = new Intent(mContext, MineDynamicActivity.class);
			dIntent.putExtra("id", user.getId());
			dIntent.putExtra("rssflag", "0");
			mContext.startActivity(dIntent);
			break;
		case R.id.rl_post:
			Intent pIntent = new Intent(mContext, MineBlogActivity.class);
			pIntent.putExtra("id", user.getId());
			mContext.startActivity(pIntent);
			break;
		case R.id.rl_order:
			Intent oIntent = new Intent(mContext, MyOrderActivity.class);
			mContext.startActivity(oIntent);
			break;
		case R.id.rl_collected:
			Intent cIntent = new Intent(mContext, CollectedActivity.class);
			mContext.startActivity(cIntent);
			break;
		case R.id.rl_visitor:
			Intent vIntent = new Intent(mContext, RecentVisitActivity.class);
			vIntent.putExtra("id", user.getId());
			mContext.startActivity(vIntent);
			break;
		case R.id.more:
			Intent mIntent = new Intent(mContext, BlogReplyActivity.class);
			mIntent.putExtra("keytype", "3");
			mIntent.putExtra("id", user.getId());
			mContext.startActivity(mIntent);
			break;
		case R.id.button_title_back:
			((MineInfoActivity) mContext).finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Item 0 of R.array.delete removes the stored reply by id, through the fragment when keytype
	 * is "1", otherwise through MineInfoActivity.
	 */
	public void showLongDialog() {
		if (null == builder) {
			builder = new AlertDialog.Builder(mContext);
			builder.setTitle(reply.getContent());
			builder.setItems(R.array.delete, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						if("1".equals(keytype)){
							fragment.replyRemove(reply.getId());
						} else {
							((MineInfoActivity)mContext).replyRemove(reply.getId());
						}
						break;
					default:
						break;
					}
				}
			});
		}
		// Resets the title on every call, because the builder is reused across replies.
		builder.setTitle(reply.getContent());
		builder.show();
	}

	/**
	 * Replace the data only; the caller must still refresh the list to show the change.
	 */
	public void setUser(User user) {
		this.user = user;
	}

	public void setReplys(ArrayList<Reply> replys) {
		this.replys = replys;
	}

	/**
	 * Returning false reports the long press as not consumed.
	 */
	@Override
	public boolean onLongClick(View v) {
		reply = (Reply) v.getTag();
		switch (v.getId()) {
		case R.id.allitem:
			showLongDialog();
			break;
		default:
			break;
		}
		return false;
	}
}
