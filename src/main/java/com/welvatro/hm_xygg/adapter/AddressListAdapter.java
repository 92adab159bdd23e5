/*
 * Lists phone contacts and lets the user either invite each one or act on them in the app. Each
 * row shows the contact's name and, depending on the client's flag, either an operate icon or an
 * invite link, and both go to the single onClick. The invite link opens the device's SMS app
 * addressed to the contact's username, prefilled with the invitation text read at construction.
 * The operate icon records the contact in oClient and opens a confirm dialog. When keytype is "1"
 * or "2", confirming calls inviteAdd; for any other keytype it calls friendAdd. That confirm step
 * requires mContext to be an InviteMemberActivity.
 */
package com.welvatro.hm_xygg.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.hm_FrameWork.dialog.HemaButtonDialog;
import com.welvatro.hm_xygg.R;
import com.welvatro.hm_xygg.XYGGApplication;
import com.welvatro.hm_xygg.activity.InviteMemberActivity;
import com.welvatro.hm_xygg.model.MobileClient;
import com.welvatro.hm_xygg.model.SysInitInfo;

import java.util.ArrayList;

/**
 * 通讯录联系人列表适配器
 */
public class AddressListAdapter extends HemaAdapter implements View.OnClickListener {
	private ArrayList<MobileClient> clients;
	private String invitemsg;
	private HemaButtonDialog operateDialog;
	/**
	 * Set on every operate click just before the dialog opens; the confirm listener reads it
	 * later, so it is the last row tapped.
	 */
	private MobileClient oClient; // 当前操作的对象
	private String keytype;

	public AddressListAdapter(Context mContext,
			ArrayList<MobileClient> clients, String keytype) {
		super(mContext);
		this.clients = clients;
		SysInitInfo info = XYGGApplication.getInstance().getSysInitInfo();
		// Read only at construction, so later changes to the init info do not reach the SMS body.
		this.invitemsg = info.getMsg_invite();
		this.keytype = keytype;
	}

	/**
	 * Only swaps the reference; the list redraws only after notifyDataSetChanged.
	 */
	public void setListData(ArrayList<MobileClient> clients) {
		this.clients = clients;
	}

	@Override
	public int getCount() {
		// A null or empty list still reports one row for the empty view: 0 clients gives 1, and 5
		// clients gives 5.
		int count = clients == null ? 0 : clients.size();
		return count == 0 ? 1 : clients.size();
	}

	@Override
	public boolean isEmpty() {
		int count = clients == null ? 0 : clients.size();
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
		if (convertView == null
				|| convertView.getTag(R.id.TAG_VIEWHOLDER) == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_adress_list, null);
			ViewHolder holder = new ViewHolder();
			findView(convertView, holder);
			convertView.setTag(R.id.TAG_VIEWHOLDER, holder);
		}
		ViewHolder holder = (ViewHolder) convertView
				.getTag(R.id.TAG_VIEWHOLDER);
		setData(position, holder);
		return convertView;
	}

	private void setData(int position, ViewHolder holder) {
		MobileClient client = clients.get(position);
		// Only the first row shows the top view; every other row hides it, which also resets
		// recycled rows.
		if (position == 0)
			holder.top.setVisibility(View.VISIBLE);
		else
			holder.top.setVisibility(View.GONE);
		holder.nickname.setText(client.getName());
		boolean flag = client.isFlag();
		if (flag) {
			holder.operate.setVisibility(View.VISIBLE);
			holder.invite.setVisibility(View.GONE);
		} else {
			holder.operate.setVisibility(View.GONE);
			holder.invite.setVisibility(View.VISIBLE);
		}
		// The operate icon stores its client under R.id.TAG while the invite link uses the plain
		// tag; onClick reads each one the same way, so the two must change together.
		holder.operate.setOnClickListener(this);
		holder.operate.setTag(R.id.TAG, client);
		holder.invite.setOnClickListener(this);
		holder.invite.setTag(client);
	}

	private static class ViewHolder {
		TextView nickname;
		ImageView operate;
		TextView invite;
		View top;
	}

	private void findView(View view, ViewHolder holder) {
		holder.nickname = (TextView) view.findViewById(R.id.nickname);
		holder.operate = (ImageView) view.findViewById(R.id.operate);
		holder.invite = (TextView) view.findViewById(R.id.invite);
		holder.top = view.findViewById(R.id.top);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.operate:
			oClient = (MobileClient) v.getTag(R.id.TAG);
			showOperateDialog();
			break;
		case R.id.invite:
			// The username is used as the phone number in an smsto URI, and sms_body prefills the
			// message.
			Uri smsToUri = Uri.fromParts("smsto",
					((MobileClient) v.getTag()).getUsername(), null);
			Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
			intent.putExtra("sms_body", invitemsg);
			mContext.startActivity(intent);
			break;
		}
	}

	private void showOperateDialog() {
		if (operateDialog == null) {
			operateDialog = new HemaButtonDialog(mContext);
			operateDialog.setRightButtonTextColor(mContext.getResources()
					.getColor(R.color.button_right));

			if (keytype.equals("1") || keytype.equals("2"))
				operateDialog.setText("确定邀请他/她加入？");
			else
				operateDialog.setText("确定添加好友吗？");
			operateDialog.setLeftButtonText("取消");
			operateDialog.setRightButtonText("确定");
			operateDialog.setButtonListener(new ButtonLogoutListener());
		}
		// The message is set again on every call so that the reused dialog always matches keytype.
		if (keytype.equals("1") || keytype.equals("2"))
			operateDialog.setText("确定邀请他/她加入？");
		else
			operateDialog.setText("确定添加好友吗？");
		operateDialog.show();
	}

	private class ButtonLogoutListener implements HemaButtonDialog.OnButtonListener {

		@Override
		public void onLeftButtonClick(HemaButtonDialog dialog) {
			dialog.cancel();
		}

		@Override
		public void onRightButtonClick(HemaButtonDialog dialog) {
			dialog.cancel();
			// Mirrors the dialog text: keytype "1" or "2" invites oClient, and any other value
			// adds oClient as a friend.
			if (!keytype.equals("1") && !keytype.equals("2")) {
				((InviteMemberActivity) mContext).friendAdd(oClient.getId());
			} else {
				((InviteMemberActivity) mContext).inviteAdd(oClient.getId());
			}
		}
	}
}
