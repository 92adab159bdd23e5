/*
 * Shows pending join requests as rows with an avatar, a nickname and an "同意" button. Avatars load
 * through the list view's task queue and are drawn with rounded corners. A tap on the avatar or
 * the row opens either the user's own profile or the requester's profile. A tap on the button
 * opens a shared confirm dialog, and confirming calls back into the hosting RequestListActivity.
 * Every click is first stored in clickView, which getClickView hands back to callers.
 */
package com.welvatro.hm_xygg.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.hm_FrameWork.dialog.HemaButtonDialog;
import com.welvatro.hm_xygg.R;
import com.welvatro.hm_xygg.XYGGApplication;
import com.welvatro.hm_xygg.XYGGUtil;
import com.welvatro.hm_xygg.activity.ClientInfoActivity;
import com.welvatro.hm_xygg.activity.MineInfoActivity;
import com.welvatro.hm_xygg.activity.RequestListActivity;
import com.welvatro.hm_xygg.model.Request;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.util.XtomImageUtil;
import xtom.frame.view.XtomListView;

public class RequestListAdapter extends HemaAdapter implements View.OnClickListener {
	private ArrayList<Request> clients;
	private XtomListView listView;
	/**
	 * Last view passed to onClick, kept so callers can learn which row or button was tapped.
	 */
	private View clickView;
	private FrameLayout.LayoutParams params;
	private HemaButtonDialog operateDialog;

	public RequestListAdapter(Context mContext, ArrayList<Request> clients,
			XtomListView listView) {
		super(mContext);
		this.clients = clients;
		this.listView = listView;
	}

	@Override
	public int getCount() {
		int count = 0;
		count = clients == null ? 0 : clients.size();
		// A null or empty list still reports one row, so getView can return the framework's empty
		// view; for example, 0 requests gives a count of 1.
		return count == 0 ? 1 : clients.size();
	}

	@Override
	public boolean isEmpty() {
		int count = 0;
		count = clients == null ? 0 : clients.size();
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

	/**
	 * convertView is reused only when it carries a ViewHolder under TAG_VIEWHOLDER; any other
	 * recycled view, such as the empty view, causes a fresh inflate.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		View localView = convertView;
		if (isEmpty()) {
			localView = getEmptyView(arg2);
		} else {
			ViewHolder holder;
			localView = null;
			if (convertView == null || convertView.getTag(R.id.TAG_VIEWHOLDER) == null) {
				holder = new ViewHolder();
				localView = LayoutInflater.from(mContext).inflate(
						R.layout.listitem_member_manage, null);
				findView(localView, holder);
				localView.setTag(R.id.TAG_VIEWHOLDER, holder);
			} else {
				holder = (ViewHolder) convertView.getTag(R.id.TAG_VIEWHOLDER);
				localView = convertView;
			}
			Request client = clients.get(position);
			setData(position, holder, client);
		}
		return localView;
	}

	private void setData(int position, ViewHolder holder, Request client) {
		// 首尾
		params = (FrameLayout.LayoutParams) holder.bottom.getLayoutParams();
		// Recycled rows keep old visibility and margins, so both are reset before the position
		// rules are applied.
		holder.top.setVisibility(View.GONE);
		params.setMargins(0, 0, 0, 0);
		// The first row shows the top line, and the bottom line is indented 10dp except on the
		// last row; with 3 rows, rows 0 and 1 are indented and row 2 is not, and a single row gets
		// no indent.
		if (position == 0) {
			holder.top.setVisibility(View.VISIBLE);
			if (clients.size() > 1) {
				params.setMargins(XYGGUtil.dip2px(mContext, 10), 0, 0, 0);
			}
		} else {
			if (position != clients.size() - 1) {
				params.setMargins(XYGGUtil.dip2px(mContext, 10), 0, 0, 0);
			}
		}
		holder.bottom.setLayoutParams(params);

		
		
		// A path that cannot be parsed as a URL falls back to the default avatar instead of
		// starting a load.
		try {
			String path = client.getAvatar();
			URL url = new URL(path);
			XtomImageTask task = new ImageTask(holder.avatar, url, mContext,
					null);
			// The load task is handed to the list view keyed by row position rather than run
			// directly.
			listView.addTask(position, 0, task);
		} catch (MalformedURLException e) {
			holder.avatar.setImageResource(R.drawable.default_avatar);
		}
		
		holder.operate.setText("同意");
		holder.nickname.setText(client.getNickname());
		// The avatar stores the request under R.id.TAG while the button and row use the plain tag;
		// onClick reads each one with the matching key.
		holder.avatar.setTag(R.id.TAG, client);
		holder.avatar.setOnClickListener(this);
		holder.operate.setTag(client);
		holder.operate.setOnClickListener(this);
		holder.allitem.setTag(client);
		holder.allitem.setOnClickListener(this);
	}

	private void findView(View localView, ViewHolder holder) {
		holder.avatar = (ImageView) localView.findViewById(R.id.avatar);
		holder.nickname = (TextView) localView.findViewById(R.id.nickname);
		holder.operate = (TextView) localView.findViewById(R.id.operate);
		holder.top = localView.findViewById(R.id.top);
		holder.bottom = localView.findViewById(R.id.bottom);
		holder.allitem = localView.findViewById(R.id.allitem);
	}

	@Override
	public void onClick(View v) {
		clickView = v;
		switch (v.getId()) {
		case R.id.avatar:
			Request client = (Request) v.getTag(R.id.TAG);
			Intent it ;
			// When the logged-in user's id equals the requester's client id, the own-profile
			// screen opens; otherwise the client screen opens with that id as "id".
			if (XYGGApplication.getInstance().getLoginUser().getId()
					.equals(client.getClient_id())) {
				it = new Intent(mContext, MineInfoActivity.class);
			} else {
				it = new Intent(mContext, ClientInfoActivity.class);
			}
			it.putExtra("id", client.getClient_id());
			mContext.startActivity(it);
			break;
		case R.id.allitem:
			Request aClient = (Request) v.getTag();
			Intent aIt;
			if (XYGGApplication.getInstance().getLoginUser().getId()
					.equals(aClient.getClient_id())) {
				aIt = new Intent(mContext, MineInfoActivity.class);
			} else {
				aIt = new Intent(mContext, ClientInfoActivity.class);
			}
			aIt.putExtra("id", aClient.getClient_id());
			mContext.startActivity(aIt);
			break;
		case R.id.operate:
			showOperateDialog();
		default:
			break;
		}
	}

	/**
	 * The dialog is built once on first use and reused, so its text and listener are set only
	 * once.
	 */
	private void showOperateDialog() {
		if (operateDialog == null) {
			operateDialog = new HemaButtonDialog(mContext);
			operateDialog.setRightButtonTextColor(mContext.getResources()
					.getColor(R.color.button_right));
			operateDialog.setText("确定把他加入组织吗？");
			operateDialog.setLeftButtonText("取消");
			operateDialog.setRightButtonText("确定");
			operateDialog.setButtonListener(new ButtonLogoutListener());
		}
		operateDialog.show();
	}

	public View getClickView() {
		return clickView;
	}

	private static class ViewHolder {
		ImageView avatar;
		TextView nickname;
		TextView operate;
		View top;
		View bottom;
		View allitem;
	}

	private class ImageTask extends XtomImageTask {
		public ImageTask(ImageView imageView, URL url, Object tag, Size size) {
			super(imageView, url, tag, size);
		}

		@Override
		public void setBitmap(Bitmap bitmap) {
			// Each loaded bitmap is given corner radius 15 before it is set on the ImageView.
			super.setBitmap(XtomImageUtil.getRoundedCornerBitmap(bitmap, 15));
		}
	}

	 private class ButtonLogoutListener implements HemaButtonDialog.OnButtonListener {

		@Override
		public void onLeftButtonClick(HemaButtonDialog dialog) {
			dialog.cancel();
		}

		/**
		 * The dialog is cancelled before clientSaveOperate runs, and the cast requires the
		 * adapter's context to be a RequestListActivity.
		 */
		@Override
		public void onRightButtonClick(HemaButtonDialog dialog) {
			dialog.cancel();
			((RequestListActivity)mContext).clientSaveOperate();
		}
	 }

}
