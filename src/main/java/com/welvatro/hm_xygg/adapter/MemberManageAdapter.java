/*
 * Lists the members of an organization as rows with avatar, nickname (marked as admin when
 * adminflag is "1") and a kick-out button. Avatar and row taps open the member's profile, choosing
 * MineInfoActivity for the logged-in user; the kick-out button opens a confirm dialog whose
 * confirm button calls clientSaveOperate on the hosting MemberManageActivity. Every click is
 * remembered in clickView and exposed through getClickView, and the kick-out button carries its
 * Client as its plain tag. Rows are recycled through a ViewHolder, avatars load through the
 * XtomListView, and a null or empty list yields one empty-view row.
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
import com.welvatro.hm_xygg.activity.MemberManageActivity;
import com.welvatro.hm_xygg.activity.MineInfoActivity;
import com.welvatro.hm_xygg.model.Client;
import com.welvatro.hm_xygg.model.User;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.util.XtomImageUtil;
import xtom.frame.view.XtomListView;

/**
 * @see 会员管理adapter
 */
public class MemberManageAdapter extends HemaAdapter implements View.OnClickListener {
	private ArrayList<Client> clients;
	/**
	 * Scratch reference to the bottom view's LayoutParams, reassigned on every setData call;
	 * nothing per row is kept here.
	 */
	private FrameLayout.LayoutParams params;

	/**
	 * Built on the first kick-out tap and reused afterwards; its listener holds no member of its
	 * own.
	 */
	private HemaButtonDialog operateDialog;
	/**
	 * Holds the last view passed to onClick on this adapter.
	 */
	private View clickView;
	private XtomListView listView;
	private User user;
	public MemberManageAdapter(Context mContext, ArrayList<Client> clients,
			XtomListView listView) {
		super(mContext);
		this.clients = clients;
		this.listView = listView;
		user = XYGGApplication.getInstance().getLoginUser();
	}

	@Override
	public int getCount() {
		int size = clients == null ? 0 : clients.size();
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
					R.layout.listitem_member_manage, null);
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
		params = (FrameLayout.LayoutParams) holder.bottom
				.getLayoutParams();
		// Recycled rows start from the defaults, top hidden and no margin, before the position
		// rules apply.
		holder.top.setVisibility(View.GONE);
		params.setMargins(0, 0, 0, 0);
		// Worked cases: with three members, rows 0 and 1 get a 10 dp left margin and row 2 none,
		// and only row 0 shows top; with a single member, row 0 shows top with no margin.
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
		// 头像
		try {
			String url = client.getAvatar();
			URL u = new URL(url);
			XtomImageTask task = new ImageTask(holder.avatar, u, mContext, null);
			// Slot 0 of this row's tasks is the avatar; a null or malformed URL shows the default
			// avatar instead.
			listView.addTask(position, 0, task);
		} catch (MalformedURLException e) {
			holder.avatar.setImageResource(R.drawable.default_avatar);
		}
		holder.operate.setText("踢出组织");
		// Only the exact string "1" marks an admin; null or any other value shows the plain
		// nickname.
		if ("1".equals(client.getAdminflag())) {
			holder.nickname.setText(client.getNickname() + "(管理员)");
		} else {
			holder.nickname.setText(client.getNickname());
		}
		// The avatar uses the keyed tag R.id.TAG while operate and allitem use the plain tag;
		// onClick reads each the same way, so both sides must change together.
		holder.avatar.setTag(R.id.TAG, client);
		holder.avatar.setOnClickListener(this);
		holder.operate.setTag(client);
		holder.operate.setOnClickListener(this);
		holder.allitem.setOnClickListener(this);
		holder.allitem.setTag(client);
	}

	private void findView(View view, ViewHolder holder) {
		holder.avatar = (ImageView) view.findViewById(R.id.avatar);
		holder.nickname = (TextView) view.findViewById(R.id.nickname);
		holder.operate = (TextView) view.findViewById(R.id.operate);
		holder.top = view.findViewById(R.id.top);
		holder.bottom = view.findViewById(R.id.bottom);
		holder.allitem = view.findViewById(R.id.allitem);
	}

	@Override
	public void onClick(View v) {
		// Recorded before the switch so getClickView returns the tapped view for every id,
		// including the kick-out button.
		clickView = v;
		switch (v.getId()) {
		case R.id.avatar:
			Client client = (Client) v.getTag(R.id.TAG);
			Intent it;
			// Equal ids of login user and client open MineInfoActivity, otherwise
			// ClientInfoActivity, with the client id as extra "id".
			if (user.getId().equals(client.getClient_id()))
				it = new Intent(mContext, MineInfoActivity.class);
			else {
				it = new Intent(mContext, ClientInfoActivity.class);
			}
			it.putExtra("id", client.getClient_id());
			mContext.startActivity(it);
			break;
		// A tap anywhere on the row follows the same profile rule, reading the Client from the
		// plain tag.
		case R.id.allitem:
			Client aClient = (Client) v.getTag();
			Intent aIt;
			if (user.getId().equals(aClient.getClient_id()))
				aIt = new Intent(mContext, MineInfoActivity.class);
			else {
				aIt = new Intent(mContext, ClientInfoActivity.class);
			}
			aIt.putExtra("id", aClient.getClient_id());
			mContext.startActivity(aIt);
			break;
		case R.id.operate:
			showOperateDialog();
			break;
		}
	}

	/**
	 * Builds the confirm dialog once, cancel on the left and confirm on the right, then shows it
	 * on every call.
	 */
	private void showOperateDialog() {
		if (operateDialog == null) {
			operateDialog = new HemaButtonDialog(mContext);
			operateDialog.setRightButtonTextColor(mContext.getResources()
					.getColor(R.color.button_right));
			operateDialog.setText("确定把他踢出组织吗？");
			operateDialog.setLeftButtonText("取消");
			operateDialog.setRightButtonText("确定");
			operateDialog.setButtonListener(new ButtonLogoutListener());
		}
		operateDialog.show();
	}

	private class ButtonLogoutListener implements HemaButtonDialog.OnButtonListener {
		@Override
		public void onLeftButtonClick(HemaButtonDialog dialog) {
			dialog.cancel();
		}

		@Override
		public void onRightButtonClick(HemaButtonDialog dialog) {
			// The dialog is dismissed first, then the cast, which requires mContext to be a
			// MemberManageActivity, hands the operation to the activity.
			dialog.cancel();
			((MemberManageActivity) mContext).clientSaveOperate();
		}
	}

	private static class ViewHolder {
		ImageView avatar;
		TextView nickname;
		TextView operate;
		View top;
		View bottom;
		View allitem;
	}

	/**
	 * Rounds loaded avatars' corners with radius 15 before display.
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

	/**
	 * Returns the view from the latest onClick, or null before any click; for the kick-out button
	 * its plain tag is the member's Client.
	 */
	public View getClickView() {
		return clickView;
	}

}
