/*
 * Shows a list of clients in an XtomListView with one row per client, or a single placeholder row
 * when the list is null or empty. getView reuses views through a holder tag, and setData fills
 * each row with a rounded avatar loaded by a list view image task, the nickname, the memo and a
 * chat button. setData stores the Client as a tag on each tapped view, so onClick can open the
 * user's own profile, another client's profile, or a private chat.
 */
package com.welvatro.hm_xygg.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.hm_xygg.R;
import com.welvatro.hm_xygg.XYGGApplication;
import com.welvatro.hm_xygg.activity.ClientInfoActivity;
import com.welvatro.hm_xygg.activity.MineInfoActivity;
import com.welvatro.hm_xygg.chat.ChatPrivateActivity;
import com.welvatro.hm_xygg.model.Client;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.util.XtomImageUtil;
import xtom.frame.view.XtomListView;

public class ClientAdapter extends HemaAdapter implements OnClickListener {
	private ArrayList<Client> clients;
	private XtomListView listView;

	public ClientAdapter(Context mContext, ArrayList<Client> clients,
			XtomListView listView) {
		super(mContext);
		this.clients = clients;
		this.listView = listView;
	}

	@Override
	public int getCount() {
		int size = clients == null ? 0 : clients.size();
		// Returns 1 for an empty list so the placeholder row gets drawn, while isEmpty still
		// reports true.
		return size == 0 ? 1 : clients.size();
	}

	@Override
	public boolean isEmpty() {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// The decision rests on the client list, not on position, so the single row of an empty
		// list is always the placeholder.
		if (isEmpty()) {
			return getEmptyView(parent);
		} else {
			ViewHolder holder;
			// A recycled placeholder has no holder tag, so it is replaced by a freshly inflated
			// row.
			if (convertView == null
					|| convertView.getTag(R.id.TAG_VIEWHOLDER) == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.listitem_friend_1, null);
				holder = new ViewHolder();
				findView(convertView, holder);
				convertView.setTag(R.id.TAG_VIEWHOLDER, holder);
			} else {
				holder = (ViewHolder) convertView.getTag(R.id.TAG_VIEWHOLDER);
			}
			Client client = clients.get(position);
			setData(position, holder, client);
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
			// Rounds the corners with radius 15 before the bitmap is shown.
			super.setBitmap(XtomImageUtil.getRoundedCornerBitmap(bmp, 15));
		}
	}

	private void setData(int position, ViewHolder holder, Client client) {
		// Only the first row shows the top background; every other recycled row has it hidden
		// again.
		if (position == 0) {
			holder.top.setVisibility(View.VISIBLE);
		} else {
			holder.top.setVisibility(View.GONE);
		}
		try {
			String path = client.getAvatar();
			// An avatar string that URL rejects leaves the default avatar in place.
			URL url = new URL(path);
			XtomImageTask imageTask = new ImageTask(holder.avatar, url,
					mContext, null);
			listView.addTask(position, 0, imageTask);
		} catch (MalformedURLException e) {
			holder.avatar.setImageResource(R.drawable.default_avatar);
		}
		holder.nickname.setText(client.getNickname());
		holder.remark.setText(client.getMemo());
		holder.operate.setImageResource(R.drawable.member_chat);
		holder.avatar.setOnClickListener(this);
		// The avatar's Client is stored under R.id.TAG, while operate and allitem use the plain
		// tag; onClick reads each one with the same key.
		holder.avatar.setTag(R.id.TAG, client);
		holder.operate.setOnClickListener(this);
		holder.operate.setTag(client);
		holder.allitem.setOnClickListener(this);
		holder.allitem.setTag(client);
	}

	private void findView(View view, ViewHolder holder) {
		holder.avatar = (ImageView) view.findViewById(R.id.avatar);
		holder.nickname = (TextView) view.findViewById(R.id.nickname);
		holder.remark = (TextView) view.findViewById(R.id.remark);
		holder.operate = (ImageView) view.findViewById(R.id.operate);
		holder.top = view.findViewById(R.id.top);
		holder.bottom = view.findViewById(R.id.bottom);
		holder.allitem = view.findViewById(R.id.allitem);
	}

	@Override
	public void onClick(View v) {
		Intent it;
		// Each branch reads the Client that setData attached to the tapped view.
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
			// Unlike ClassMemberAdapter, this button always opens a private chat, with no friend
			// check and no add-friend dialog.
			Client client = (Client) v.getTag();
				it = new Intent(mContext, ChatPrivateActivity.class);
				it.putExtra("to_client_id", client.getClient_id());
				it.putExtra("to_nickname", client.getNickname());
				it.putExtra("to_avatar", client.getAvatar());
				mContext.startActivity(it);
			break;
		}
	}

	private static class ViewHolder {
		ImageView avatar;
		TextView nickname;
		TextView remark;
		ImageView operate;
		View top;
		View bottom;
		View allitem;
	}

}
