/*
 * Shows the members of one group in an XtomListView. Unless keytype is "2", an invite row comes
 * first. getCount, getItemViewType, getView and setData all share one index offset: with an invite
 * row, position 0 is the invite and client i sits at position i + 1. With no clients, a full-size
 * placeholder row stands where the members would be. Member rows load rounded avatars through the
 * list view's image tasks and tag the tapped views with their Client, so onClick can open a
 * profile, open a private chat, or show a confirm dialog. The id field carries the chosen client
 * from onClick to that dialog's confirm button, which sends a friend request through netWorker.
 */
package com.welvatro.hm_xygg.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.hm_FrameWork.dialog.HemaButtonDialog;
import com.welvatro.hm_xygg.R;
import com.welvatro.hm_xygg.XYGGApplication;
import com.welvatro.hm_xygg.XYGGNetWorker;
import com.welvatro.hm_xygg.XYGGUtil;
import com.welvatro.hm_xygg.activity.ClientInfoActivity;
import com.welvatro.hm_xygg.activity.InviteMemberActivity;
import com.welvatro.hm_xygg.activity.MineInfoActivity;
import com.welvatro.hm_xygg.chat.ChatPrivateActivity;
import com.welvatro.hm_xygg.model.Client;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.util.XtomImageUtil;
import xtom.frame.view.XtomListView;

public class ClassMemberAdapter extends HemaAdapter implements OnClickListener {
	private ArrayList<Client> clients;
	private XtomListView listView;
	private TextView emptyTextView;
	private String emptyString = "列表为空";
	/**
	 * Client id of the last member whose add-friend button was tapped; it is set in onClick before
	 * showOperateDialog and read when the dialog's right button is pressed.
	 */
	private String id;
	private HemaButtonDialog operateDialog;
	private XYGGNetWorker netWorker;
	private static final int TYPE_INVITE = 0, TYPE_MEMBER = 1;
	/**
	 * A keytype of "2" removes the invite row; both values are passed on unchanged to
	 * InviteMemberActivity. keytype must be non-null because equals is called on it.
	 */
	private String keytype, keyid;

	public ClassMemberAdapter(Context mContext, ArrayList<Client> clients,
							  XtomListView listView, XYGGNetWorker netWorker, String type, String id) {
		super(mContext);
		this.clients = clients;
		this.listView = listView;
		this.netWorker = netWorker;
		this.keytype = type;
		this.keyid = id;
	}

	@Override
	public int getCount() {
		// Examples: with keytype "1" and 3 clients there are 4 rows (invite plus 3 members); with
		// no clients there are 2 rows (invite plus placeholder); with keytype "2" and no clients
		// there is 1 placeholder row.
		int size = clients == null ? 0 : clients.size();
		if (keytype.equals("2")) {
			return size == 0 ? 1 : clients.size();
		} else {
			return size == 0 ? 2 : clients.size() + 1;
		}

	}

	@Override
	public boolean isEmpty() {
		// Looks only at the client list, not at getCount, which never returns 0; getView relies on
		// this to choose the placeholder.
		return (clients == null ? 0 : clients.size()) == 0;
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
	public int getItemViewType(int position) {
		if (position == 0 && !keytype.equals("2")) {
			return TYPE_INVITE;
		} else {
			return TYPE_MEMBER;
		}
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 关联列表没有邀请行，空视图位于第一行
		if (isEmpty() && (position == 1 || "2".equals(keytype))) {
			if ("2".equals(keytype)) {
				return getEmptyAssociateView(parent);
			} else {
				return getEmptyView(parent);
			}

		} else {
			int type = getItemViewType(position);
			// A recycled view may be a placeholder, which carries no holder tag, so it is inflated
			// again instead of being cast.
			if (convertView == null
					|| convertView.getTag(R.id.TAG_VIEWHOLDER) == null) {
				switch (type) {
					case TYPE_INVITE:
						convertView = LayoutInflater.from(mContext).inflate(
								R.layout.listitem_invite_member, null);
						ReleaseHolder regHolder = new ReleaseHolder();
						findViewRelease(convertView, regHolder);
						convertView.setTag(R.id.TAG_VIEWHOLDER, regHolder);
						break;
					case TYPE_MEMBER:
						convertView = LayoutInflater.from(mContext).inflate(
								R.layout.listitem_class_member, null);
						ViewHolder holder = new ViewHolder();
						findView(convertView, holder);
						convertView.setTag(R.id.TAG_VIEWHOLDER, holder);
						break;
				}

			}
			switch (type) {
				case TYPE_INVITE:
					ReleaseHolder rHolder = (ReleaseHolder) convertView
							.getTag(R.id.TAG_VIEWHOLDER);
					setDataRelease(rHolder);
					break;
				case TYPE_MEMBER:
					ViewHolder holder = (ViewHolder) convertView
							.getTag(R.id.TAG_VIEWHOLDER);
					setData(position, holder);
					break;
			}
			return convertView;
		}

	}

	private class ImageTask extends XtomImageTask {

		public ImageTask(ImageView imageView, URL url, Object context,
						 Size size) {
			super(imageView, url, context, size);
		}

		@Override
		public void setBitmap(Bitmap bmp) {
			// Rounds the corners with radius 15 before the bitmap reaches the ImageView.
			super.setBitmap(XtomImageUtil.getRoundedCornerBitmap(bmp, 15));
		}

	}

	private void setData(int position, ViewHolder holder) {
		Client client;
		// Undoes the invite-row offset: with keytype "1", position 1 reads clients.get(0), and
		// that row is also the one that shows the top background.
		if (keytype.equals("2")) {
			client = clients.get(position);
		} else {
			client = clients.get(position - 1);
		}

		// 判断是否是第一个,显示顶部背景
		if (keytype.equals("2")) {
			if (position == 0) {
				holder.top.setVisibility(View.VISIBLE);
			} else {
				holder.top.setVisibility(View.GONE);
			}
		} else {
			if (position == 1) {
				holder.top.setVisibility(View.VISIBLE);
			} else {
				holder.top.setVisibility(View.GONE);
			}
		}

		try {
			String path = client.getAvatar();
			// An avatar string that URL rejects leaves the default avatar showing instead of
			// starting a download.
			URL url = new URL(path);
			XtomImageTask imageTask = new ImageTask(holder.avatar, url, mContext, null);
			// The task is keyed by position, so the list view ties the download to this row.
			listView.addTask(position, 0, imageTask);
		} catch (MalformedURLException e) {
			holder.avatar.setImageResource(R.drawable.default_avatar);
		}
		if (client.getAdminflag().equals("1")) {
			holder.nickname.setText(client.getNickname() + "(管理员)");
		} else {
			holder.nickname.setText(client.getNickname());
		}
		// The logged-in user's own row gets no add or chat button.
		if (client.getClient_id().equals(
				XYGGApplication.getInstance().getLoginUser().getId())) {
			holder.operate.setVisibility(View.GONE);
		} else {
			// 控制加好友或消息;
			// 1.已经是好友
			if (client.getFriendflag().equals("1")) {
				holder.operate.setVisibility(View.VISIBLE);
				holder.operate.setImageResource(R.drawable.member_chat);
			} else {
				holder.operate.setVisibility(View.VISIBLE);
				holder.operate.setImageResource(R.drawable.member_add);
			}

		}
		holder.avatar.setOnClickListener(this);
		// The avatar's Client is stored under the R.id.TAG key, while operate and allItem use the
		// plain tag; onClick reads each one with the matching key.
		holder.avatar.setTag(R.id.TAG, client);
		holder.operate.setOnClickListener(this);
		holder.operate.setTag(client);
		holder.allItem.setOnClickListener(this);
		holder.allItem.setTag(client);
	}

	private void setDataRelease(ReleaseHolder holder) {
		holder.ll_release.setOnClickListener(this);
	}

	private void findView(View view, ViewHolder holder) {
		holder.avatar = (ImageView) view.findViewById(R.id.avatar);
		holder.nickname = (TextView) view.findViewById(R.id.nickname);
		holder.operate = (ImageView) view.findViewById(R.id.operate);
		holder.top = view.findViewById(R.id.top);
		holder.allItem = view.findViewById(R.id.allitem);
	}

	private void findViewRelease(View view, ReleaseHolder holder) {
		holder.ll_release = (LinearLayout) view.findViewById(R.id.ll_release);
	}

	@Override
	public void onClick(View v) {
		Intent it;
		switch (v.getId()) {
			case R.id.avatar:
				Client client1 = (Client) v.getTag(R.id.TAG);
				if (XYGGApplication.getInstance().getLoginUser().getId()
						.equals(client1.getClient_id())) {
					it = new Intent(mContext, MineInfoActivity.class);
				} else {
					it = new Intent(mContext, ClientInfoActivity.class);
				}
				it.putExtra("id", client1.getClient_id());
				mContext.startActivity(it);
				break;
			case R.id.allitem:
				Client client2 = (Client) v.getTag();
				if (XYGGApplication.getInstance().getLoginUser().getId()
						.equals(client2.getClient_id())) {
					it = new Intent(mContext, MineInfoActivity.class);
				} else {
					it = new Intent(mContext, ClientInfoActivity.class);
				}
				it.putExtra("id", client2.getClient_id());
				mContext.startActivity(it);
				break;
			case R.id.operate:
				Client client = (Client) v.getTag();
				if (client.getFriendflag().equals("1")) { // 聊天
					it = new Intent(mContext, ChatPrivateActivity.class);
					it.putExtra("to_client_id", client.getClient_id());
					it.putExtra("to_nickname", client.getNickname());
					it.putExtra("to_avatar", client.getAvatar());
					mContext.startActivity(it);
				} else { // 加好友
					// Kept in a field because the dialog's listener runs later and reads it there.
					id = client.getClient_id();
					showOperateDialog();
				}
				break;
			case R.id.ll_release:
				Intent intent = new Intent(mContext, InviteMemberActivity.class);
				intent.putExtra("keytype", keytype);
				intent.putExtra("keyid", keyid);
				mContext.startActivity(intent);
				break;
		}
	}

	private static class ViewHolder {
		ImageView avatar;
		TextView nickname;
		ImageView operate;
		View top, allItem;
	}

	private static class ReleaseHolder {

		LinearLayout ll_release;
	}

	/**
	 * This placeholder is 60dp shorter than the one from getEmptyAssociateView, which is used when
	 * there is no invite row above it.
	 */
	public View getEmptyView(ViewGroup parent) {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.listitem_empty, null);
		emptyTextView = (TextView) view.findViewById(R.id.textview);
		emptyTextView.setText(emptyString);
		// Uses the parent's size at bind time; before the parent is laid out, both values are 0.
		int width = parent.getWidth();
		int height = parent.getHeight() - XYGGUtil.dip2px(mContext, 60);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(width,
				height);
		view.setLayoutParams(params);
		return view;
	}

	public View getEmptyAssociateView(ViewGroup parent) {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.listitem_empty, null);
		emptyTextView = (TextView) view.findViewById(R.id.textview);
		emptyTextView.setText(emptyString);
		int width = parent.getWidth();
		int height = parent.getHeight();
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(width,
				height);
		view.setLayoutParams(params);
		return view;
	}

	@Override
	public void setEmptyString(String emptyString) {
		if (emptyTextView != null) {
			emptyTextView.setText(emptyString);
		}
		this.emptyString = emptyString;
	}

	private void showOperateDialog() {
		// The dialog is built once and then reused; reuse works because the confirm handler reads
		// id only when it is clicked.
		if (operateDialog == null) {
			operateDialog = new HemaButtonDialog(mContext);
			operateDialog.setRightButtonTextColor(mContext.getResources()
					.getColor(R.color.button_right));
			operateDialog.setText("确定添加好友吗？");
			operateDialog.setLeftButtonText("取消");
			operateDialog.setRightButtonText("确定");
			operateDialog.setButtonListener(new ButtonLogoutListener());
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
			// Sends the request for whichever client id was stored by the most recent tap on an
			// add button.
			netWorker.friendAdd(XYGGApplication.getInstance().getLoginUser()
					.getToken(), id);
		}
	}
}
