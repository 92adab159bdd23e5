/*
 * Lists apps, each with an icon, a name and a download link, or shows the base empty view when
 * there are none. getView reuses a row that carries a holder tag, and setData binds it. setData
 * sets the separator margins from the row's position, queues the icon load on the list view, and
 * tags the download link with its App. onClick reads that App and opens its download URL with an
 * ACTION_VIEW intent.
 */
package com.welvatro.hm_xygg.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.hm_xygg.R;
import com.welvatro.hm_xygg.XYGGUtil;
import com.welvatro.hm_xygg.model.App;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.view.XtomListView;

/**
 * 应用列表适配器
 */
public class AppAdapter extends HemaAdapter implements View.OnClickListener {
	private ArrayList<App> apps;
	/**
	 * A scratch field shared by every bind; it holds the layout params of the last row bound.
	 */
	private FrameLayout.LayoutParams params;
	private XtomListView listView;

	public AppAdapter(Context mContext, ArrayList<App> apps,
			XtomListView listView) {
		super(mContext);
		this.apps = apps;
		this.listView = listView;
	}

	@Override
	public int getCount() {
		// A null or empty list still yields one row so that the empty view can show.
		int count = apps == null ? 0 : apps.size();
		return count == 0 ? 1 : apps.size();
	}

	@Override
	public boolean isEmpty() {
		int count = apps == null ? 0 : apps.size();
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
		if (isEmpty())
			return getEmptyView(parent);
		ViewHolder holder;
		if (convertView == null
				|| convertView.getTag(R.id.TAG_VIEWHOLDER) == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_app, null);
			holder = new ViewHolder();
			findView(convertView, holder);
			convertView.setTag(R.id.TAG_VIEWHOLDER, holder);
		} else
			holder = (ViewHolder) convertView.getTag(R.id.TAG_VIEWHOLDER);
		App app = apps.get(position);
		setData(position, holder, app);
		return convertView;
	}

	private void setData(int position, ViewHolder holder, App app) {
		// 首项与末项之间的分隔线左缩进 10dp
		params = (FrameLayout.LayoutParams) holder.bottom.getLayoutParams();
		// Top and margins are reset first because a recycled row may still carry another
		// position's settings.
		holder.top.setVisibility(View.GONE);
		params.setMargins(0, 0, 0, 0);
		if (position == 0) {
			holder.top.setVisibility(View.VISIBLE);
			if (apps.size() > 1) {
				params.setMargins(XYGGUtil.dip2px(mContext, 10), 0, 0, 0);
			}
		} else if (position != apps.size() - 1) {
			params.setMargins(XYGGUtil.dip2px(mContext, 10), 0, 0, 0);
		}
		holder.bottom.setLayoutParams(params);
		try {
			String path = app.getIconurl();
			// A malformed icon URL clears the image, so a recycled row does not keep its previous
			// icon.
			URL url = new URL(path);
			XtomImageTask task = new XtomImageTask(holder.avatar, url, mContext);
			// Loading is handed to the list view, keyed by row position and slot 0, rather than
			// done in this method.
			listView.addTask(position, 0, task);
		} catch (MalformedURLException e) {
			holder.avatar.setImageDrawable(null);
		}

		holder.title.setText(app.getName());


		// The App rides on the view's tag so that the single shared click listener knows which row
		// was tapped.
		holder.download.setTag(app);
		holder.download.setOnClickListener(this);
	}

	private static class ViewHolder {
		ImageView avatar;
		TextView title;
		TextView download;
		View view;
		View top;
		View bottom;
	}

	private void findView(View view, ViewHolder holder) {
		holder.avatar = (ImageView) view.findViewById(R.id.avatar);
		holder.title = (TextView) view.findViewById(R.id.title);
		holder.download = (TextView) view.findViewById(R.id.download);
		holder.view = view.findViewById(R.id.allitem);
		holder.top = view.findViewById(R.id.top);
		holder.bottom = view.findViewById(R.id.bottom);
	}

	@Override
	public void onClick(View v) {
		App app = (App) v.getTag();
		switch (v.getId()) {
		case R.id.download:
			String urlpath = app.getDownloadurl();
			// An app without a download URL makes the tap do nothing.
			if (isNull(urlpath)) return;
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlpath));
			mContext.startActivity(intent);
			break;
		}
	}
}
