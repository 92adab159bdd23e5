/*
 * Shows a list of Client avatars as fixed-size cells of 40 by 45 dp, and tapping an avatar opens
 * that member's profile. getView reuses rows through a ViewHolder tag; setData loads the avatar
 * through the hosting activity's imageWorker and stores the Client on the avatar, and onClick
 * reads it back. The logged-in user is read once in the constructor and compared with each tapped
 * client's id to choose between the user's own page and another member's page. A null or empty
 * list yields one row from getEmptyView.
 */
package com.welvatro.hm_xygg.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.hm_xygg.R;
import com.welvatro.hm_xygg.XYGGActivity;
import com.welvatro.hm_xygg.XYGGApplication;
import com.welvatro.hm_xygg.XYGGUtil;
import com.welvatro.hm_xygg.activity.ClientInfoActivity;
import com.welvatro.hm_xygg.activity.MineInfoActivity;
import com.welvatro.hm_xygg.model.Client;
import com.welvatro.hm_xygg.model.User;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.util.XtomImageUtil;

/**
 * 会员头像列表Adapter
 */
public class MemberAdapter extends HemaAdapter implements View.OnClickListener {
	private ArrayList<Client> clients;
	/**
	 * One LayoutParams instance shared by every inflated cell, sized in pixels converted from dp
	 * when the adapter is built.
	 */
	private LinearLayout.LayoutParams layoutParams;
	/**
	 * Login user as of construction; later changes to the login are not picked up by this adapter.
	 */
	private User user;

	public MemberAdapter(Context mContext, ArrayList<Client> clients) {
		super(mContext);
		this.clients = clients;
		layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
				XYGGUtil.dip2px(mContext, 40), XYGGUtil.dip2px(mContext, 45)));
		user = XYGGApplication.getInstance().getLoginUser();
	}

	@Override
	public int getCount() {
		int size = clients == null ? 0 : clients.size();
		// One row is reported for an empty list so the empty view has a place.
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
		if (isEmpty())
			return getEmptyView(parent);
		ViewHolder holder = null;
		if (convertView == null
				|| convertView.getTag(R.id.TAG_VIEWHOLDER) == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.hsv_member_item, null);
			holder = new ViewHolder();
			findView(convertView, holder);
			convertView.setTag(R.id.TAG_VIEWHOLDER, holder);
		} else
			holder = (ViewHolder) convertView.getTag(R.id.TAG_VIEWHOLDER);
		Client client = clients.get(position);
		setData(position, holder, client);
		return convertView;
	}

	private void setData(int position, ViewHolder holder, Client client) {
		// 头像
		try {
			String url = client.getAvatar();
			URL u = new URL(url);
			// The cast below requires mContext to be an XYGGActivity; a null or malformed avatar
			// URL skips loading and shows the default avatar.
			XtomImageTask task = new ImageTask(holder.avatar, u, mContext, null);
			((XYGGActivity) mContext).imageWorker.loadImage(task);
		} catch (MalformedURLException e) {
			holder.avatar.setImageResource(R.drawable.default_avatar);
		}
		holder.avatar.setOnClickListener(this);
		// Stored under R.id.TAG, the same key onClick reads.
		holder.avatar.setTag(R.id.TAG, client);
	}

	private void findView(View view, ViewHolder holder) {
		holder.avatar = (ImageView) view.findViewById(R.id.avatar);
		holder.view = view.findViewById(R.id.allitem);
		holder.view.setLayoutParams(layoutParams);
	}

	@Override
	public void onClick(View v) {
		Client client = (Client) v.getTag(R.id.TAG);
		switch (v.getId()) {
		// 头像
		case R.id.avatar:
			Intent it;
			// Tapping one's own avatar opens MineInfoActivity, any other client opens
			// ClientInfoActivity; both receive the client id as extra "id".
			if (client.getClient_id().equals(user.getId()))
				it = new Intent(mContext, MineInfoActivity.class);
			else {
				it = new Intent(mContext, ClientInfoActivity.class);
			}
			it.putExtra("id", client.getClient_id());
			mContext.startActivity(it);
			break;

		default:
			break;
		}
	}

	/**
	 * Rounds the loaded bitmap's corners with radius 15 before display.
	 */
	private class ImageTask extends XtomImageTask {

		public ImageTask(ImageView imageView, URL url, Object tag, Size size) {
			super(imageView, url, tag, size);
		}

		@Override
		public void setBitmap(Bitmap bitmap) {
			super.setBitmap(XtomImageUtil.getRoundedCornerBitmap(bitmap, 15));
		}
	}

	private static class ViewHolder {
		ImageView avatar;
		View view;
	}

}
