/*
 * Lists recent visitors; each row has a rounded avatar, a nickname and a formatted visit time.
 * Tapping a row opens either the user's own profile or the visitor's page. getView reuses rows
 * through a view holder stored under TAG_VIEWHOLDER and binds them in setData, which also tags the
 * row with its client for onClick.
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
import com.welvatro.hm_xygg.XYGGApplication;
import com.welvatro.hm_xygg.XYGGUtil;
import com.welvatro.hm_xygg.activity.ClientInfoActivity;
import com.welvatro.hm_xygg.activity.MineInfoActivity;
import com.welvatro.hm_xygg.model.Client;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.util.XtomImageUtil;
import xtom.frame.view.XtomListView;

public class RecentVisitAdapter extends HemaAdapter implements View.OnClickListener{
	private ArrayList<Client> clients;
	private XtomListView listView;
	
	public RecentVisitAdapter(Context mContext,ArrayList<Client> clients
			,XtomListView listView) {
		super(mContext);
		this.clients = clients;
		this.listView = listView;
	}
	
	public int getCount() {
		int size = clients == null ? 0 : clients.size();
		// A null or empty list still counts as one row, which getView fills with the empty view.
		return size == 0 ? 1 : clients.size();
	}
	
	public boolean isEmpty() {
		return (clients == null? 0 : clients.size())==0;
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
		if(isEmpty()){
			return getEmptyView(parent);
		}
		ViewHolder holder;
		// A recycled view with no holder stored under the tag is not reused; a fresh row is
		// inflated instead.
		if(convertView == null || convertView.getTag(R.id.TAG_VIEWHOLDER) == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_recent_visit, null);
			holder = new ViewHolder();
			findView(convertView, holder);
			convertView.setTag(R.id.TAG_VIEWHOLDER, holder);
		}else{
			holder = (ViewHolder) convertView.getTag(R.id.TAG_VIEWHOLDER);
		}
		Client client = clients.get(position);
        setData(position,holder,client);
		return convertView;
	}

	private void setData(int position, ViewHolder holder, Client client) {
		// Only the first row shows the top spacer.
		if(position == 0){
			holder.top.setVisibility(View.VISIBLE);
		}else{
			holder.top.setVisibility(View.GONE);
		}
		try {
			String path = client.getAvatar();
			URL url = new URL(path);
			XtomImageTask task = new ImageTask(holder.avatar, url, mContext, null);
			// The load is handed to the list view under this row's position; a path that is not a
			// valid URL shows the default avatar instead.
			listView.addTask(position, 0, task);
			
		} catch (MalformedURLException e) {
			holder.avatar.setImageResource(R.drawable.default_avatar);
		}
		holder.nickname.setText(client.getNickname());
		holder.datatime.setText(XYGGUtil.TransTime(client.getRegdate()));
		holder.view.setTag(client);
		holder.view.setOnClickListener(this);
	}

	private void findView(View view, ViewHolder holder) {
		holder.avatar = (ImageView) view.findViewById(R.id.avatar);
		holder.nickname = (TextView) view.findViewById(R.id.nickname);
		holder.datatime = (TextView) view.findViewById(R.id.datatime);
		holder.view = view.findViewById(R.id.allitem);
		holder.top = view.findViewById(R.id.top);
	}
	
	private class ImageTask extends XtomImageTask{

		public ImageTask(ImageView imageView, URL url, Object activity,
				Size size) {
			super(imageView, url, activity, size);
		}

		@Override
		public void setBitmap(Bitmap bitmap) {
			// Corners are rounded with radius 15 before the bitmap is set.
			super.setBitmap(XtomImageUtil.getRoundedCornerBitmap(bitmap, 15f));
		}
	}
	
	private static class ViewHolder {
		ImageView avatar;
		TextView nickname;
		View top;
		TextView datatime;
		View view;
	}
	
	@Override
	public void onClick(View v) {
		Client client = (Client) v.getTag();
		switch (v.getId()) {
		case R.id.allitem:
			Intent it;
			// If the logged-in user's id matches the visitor's id, the user's own entry goes to
			// MineInfoActivity; both targets receive the client id as the extra named id.
			if(XYGGApplication.getInstance().getLoginUser().getId().equals(client.getClient_id())){
				it = new Intent(mContext, MineInfoActivity.class);
			}else{
				it = new Intent(mContext, ClientInfoActivity.class);
			}
			it.putExtra("id", client.getClient_id());
			mContext.startActivity(it);
			break;
			
		default:
			break;
		}
	}

}
