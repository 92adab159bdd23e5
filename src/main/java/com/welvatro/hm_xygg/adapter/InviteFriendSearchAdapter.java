/*
 * Binds search results for the invite screen with the same two modes as the main invite list.
 * keytype "1" shows phone contacts; any other value shows user accounts. There is no header row,
 * so each position indexes the active list directly, and an empty or null list yields one
 * placeholder row. Clicks go through one onClick. The confirm dialog sends friendAdd through the
 * hosting context cast to FriendInviteSearchActivity, so this adapter only works inside that
 * activity.
 */
package com.welvatro.hm_xygg.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.welvatro.hm_xygg.activity.ClientInfoActivity;
import com.welvatro.hm_xygg.activity.FriendInviteSearchActivity;
import com.welvatro.hm_xygg.activity.MineInfoActivity;
import com.welvatro.hm_xygg.model.Client;
import com.welvatro.hm_xygg.model.MobileClient;
import com.welvatro.hm_xygg.model.User;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.util.XtomImageUtil;
import xtom.frame.view.XtomListView;

/**
 * 搜索结果列表适配器
 */
public class InviteFriendSearchAdapter extends HemaAdapter implements
		View.OnClickListener {
	private ArrayList<Client> clients;
	private ArrayList<MobileClient> mobileClients;
	/**
	 * Account picked by the last operate tap in user-list mode; the dialog listener reads it at
	 * confirm time.
	 */
	private Client client;
	/**
	 * Contact picked by the last operate tap in contact mode; it is read the same way.
	 */
	private MobileClient mobileClient;
	private XtomListView listView;
	private String invitemsg;
	private User user;
	private HemaButtonDialog operateDialog;
	/**
	 * Can change after construction through setKeytype; it must not be null, because getCount
	 * calls keytype.equals.
	 */
	private String keytype;
	private static final int TYPE_CLIENT = 0;
	private static final int TYPE_MEMBER = 1;

	/**
	 * @param keytype
	 *           1:手机通讯录 其他:用户列表
	 */
	public InviteFriendSearchAdapter(Context mContext,
                                     ArrayList<Client> clients,
                                     ArrayList<MobileClient> mobileClients,
                                     XtomListView listView,
                                     String keytype) {
		super(mContext);
		this.clients = clients;
		this.mobileClients = mobileClients;
		this.listView = listView;
		this.keytype = keytype;
		invitemsg = XYGGApplication.getInstance().getSysInitInfo()
				.getMsg_invite();
		user = XYGGApplication.getInstance().getLoginUser();
	}

	@Override
	public int getCount() {
		// 3 results give 3 rows; a null or empty list gives 1 row, which holds the placeholder.
		if (keytype.equals("1")) {
			return (mobileClients != null && mobileClients.size() != 0) ? mobileClients
					.size() : 1;
		} else {
			return (clients != null && clients.size() != 0) ? clients.size()
					: 1;
		}
	}

	@Override
	public boolean isEmpty() {
		// getView uses this to replace the single row with the placeholder.
		int count = 0;
		if ("1".equals(keytype)) {
			count = mobileClients == null ? 0 : mobileClients.size();
		} else {
			count = clients == null ? 0 : clients.size();
		}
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
	public int getItemViewType(int position) {
		// The position is ignored; every row in a mode shares one layout, so only types 0 and 1
		// occur.
		return (keytype.equals("1") ? TYPE_CLIENT : TYPE_MEMBER);

	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The placeholder comes from the inherited getEmptyView and carries no holder tag, so a
		// recycled placeholder is re-inflated below.
		if (isEmpty()) {
			return getEmptyView(parent);
		}
		int viewType = getItemViewType(position);
		if (convertView == null
				|| convertView.getTag(R.id.TAG_VIEWHOLDER) == null) {
			switch (viewType) {
			case TYPE_CLIENT:
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.listitem_adress_list, null);
				ViewHolder viewHolder = new ViewHolder();
				findView(convertView, viewHolder);
				convertView.setTag(R.id.TAG_VIEWHOLDER, viewHolder);
				break;
			case TYPE_MEMBER:
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.listitem_near_member, null);
				ViewHolder1 viewHolder1 = new ViewHolder1();
				findView1(convertView, viewHolder1);
				convertView.setTag(R.id.TAG_VIEWHOLDER, viewHolder1);
				break;
			}
		}

		switch (viewType) {
		case TYPE_CLIENT:
			ViewHolder holder = (ViewHolder) convertView
					.getTag(R.id.TAG_VIEWHOLDER);
			setData(position, holder);
			break;
		case TYPE_MEMBER:
			ViewHolder1 holder1 = (ViewHolder1) convertView
					.getTag(R.id.TAG_VIEWHOLDER);
			setData1(position, holder1);
			break;
		}
		return convertView;
	}

	private static class ViewHolder {
		TextView nickname;
		ImageView operate;
		TextView invite;
	}

	private static class ViewHolder1 {
		ImageView avatar;
		TextView nickname;
		ImageView operate;
		View allitem;
	}

	private void setData(int position, ViewHolder holder) {
		// Positions map one-to-one, so position 0 is mobileClients.get(0).
		MobileClient client = mobileClients.get(position);
		holder.nickname.setText(client.getName());
		// Flagged contacts get the add button; the others get the SMS invite link.
		if (client.isFlag()) {
			holder.operate.setVisibility(View.VISIBLE);
			holder.invite.setVisibility(View.GONE);
		} else {
			holder.operate.setVisibility(View.GONE);
			holder.invite.setVisibility(View.VISIBLE);
		}
		holder.operate.setOnClickListener(this);
		holder.operate.setTag(R.id.TAG, client);
		holder.invite.setOnClickListener(this);
		holder.invite.setTag(client);
	}

	private void setData1(int position, ViewHolder1 holder) {
		// Unlike setData, the avatar is not cleared here first, so a recycled row keeps its old
		// image until the new task sets one.
		Client client = clients.get(position);
		try {
			String path = client.getAvatar();
			URL url = new URL(path);
			ImageTask task = new ImageTask(holder.avatar, url, mContext, null);
			listView.addTask(position, 0, task);
		} catch (MalformedURLException e) {
			// An avatar string that cannot be parsed as a URL falls back to the bundled default
			// image.
			holder.avatar.setImageResource(R.drawable.default_avatar);
		}

		holder.nickname.setText(client.getNickname());
		holder.operate.setOnClickListener(this);
		holder.operate.setTag(R.id.TAG, client);
		holder.avatar.setOnClickListener(this);
		holder.avatar.setTag(R.id.TAG, client);

		// The whole-row view stores its Client under the plain tag, while operate and avatar use
		// R.id.TAG.
		holder.allitem.setOnClickListener(this);
		holder.allitem.setTag(client);
	}

	private class ImageTask extends XtomImageTask {
		public ImageTask(ImageView imageView, URL url, Object context, XtomImageTask.Size size) {
			super(imageView, url, context, size);
		}

		@Override
		public void setBitmap(Bitmap bitmap) {
			bitmap = XtomImageUtil.getRoundedCornerBitmap(bitmap, 15);
			super.setBitmap(bitmap);
		}
	}

	private void findView(View view, ViewHolder holder) {
		holder.nickname = (TextView) view.findViewById(R.id.nickname);
		holder.operate = (ImageView) view.findViewById(R.id.operate);
		holder.invite = (TextView) view.findViewById(R.id.invite);
	}

	private void findView1(View view, ViewHolder1 holder) {
		holder.avatar = (ImageView) view.findViewById(R.id.avatar);
		holder.nickname = (TextView) view.findViewById(R.id.nickname);
		holder.operate = (ImageView) view.findViewById(R.id.operate);
		holder.allitem = view.findViewById(R.id.allitem);
	}

	@Override
	public void onClick(View v) {
		Client client;
		Intent intent;
		Client aClient;
		Intent allIntent;
		// Avatar and whole-row clicks open MineInfoActivity for the logged-in user's own id and
		// ClientInfoActivity otherwise.
		switch (v.getId()) {
		case R.id.avatar:
			client = (Client) v.getTag(R.id.TAG);
			if (user.getId().equals(client.getClient_id())) {
				intent = new Intent(mContext, MineInfoActivity.class);
			} else {
				intent = new Intent(mContext, ClientInfoActivity.class);
			}
			intent.putExtra("id", client.getClient_id());
			mContext.startActivity(intent);
			break;
		case R.id.allitem:
			aClient = (Client) v.getTag();
			if (user.getId().equals(aClient.getClient_id())) {
				allIntent = new Intent(mContext, MineInfoActivity.class);
			} else {
				allIntent = new Intent(mContext, ClientInfoActivity.class);
			}
			allIntent.putExtra("id", aClient.getClient_id());
			mContext.startActivity(allIntent);
			break;
		case R.id.operate:
			if ("1".equals(keytype)) {
				mobileClient = (MobileClient) v.getTag(R.id.TAG);
			} else {
				// this.client is the field; the local named client in this method is separate.
				this.client = (Client) v.getTag(R.id.TAG);
			}
			showOperateDialog();
			break;
		case R.id.invite:
			MobileClient client1 = (MobileClient) v.getTag();
			// 调用系统发送短信
			Uri uri = Uri.fromParts("smsto", client1.getUsername(), null);
			Intent intent1 = new Intent(Intent.ACTION_SENDTO, uri);
			intent1.putExtra("sms_body", invitemsg);
			mContext.startActivity(intent1);
			break;
		}
	}

	/**
	 * Replaces only the reference; the rows change when the list view redraws.
	 */
	public void setClients(ArrayList<Client> clients) {
		this.clients = clients;
	}

	public void setMobileClients(ArrayList<MobileClient> mobileClients) {
		this.mobileClients = mobileClients;
	}

	/**
	 * Lazily built once; later calls reuse the same dialog and listener.
	 */
	private void showOperateDialog() {
		if (operateDialog == null) {
			operateDialog = new HemaButtonDialog(mContext);
			operateDialog
					.setRightButtonTextColor(mContext.getResources().getColor(
							R.color.button_right));
			operateDialog.setText("确定添加好友吗？");
			operateDialog.setLeftButtonText("取消");
			operateDialog.setRightButtonText("确定");
			operateDialog.setButtonListener(new ButtonLogoutListener());
		}
		operateDialog.show();
	}

	/**
	 * Switching mode changes getItemViewType for every row, so the matching list has to be set
	 * too.
	 */
	public void setKeytype(String keytype) {
		this.keytype = keytype;
	}

	private class ButtonLogoutListener implements HemaButtonDialog.OnButtonListener {
		@Override
		public void onLeftButtonClick(HemaButtonDialog dialog) {
			dialog.cancel();
		}

		@Override
		public void onRightButtonClick(HemaButtonDialog dialog) {
			// Closes the dialog first, then passes the contact id or the account's client_id to
			// the hosting activity's friendAdd.
			dialog.cancel();
			if ("1".equals(keytype)) {
				((FriendInviteSearchActivity) mContext).friendAdd(mobileClient
						.getId());
			} else {
				((FriendInviteSearchActivity) mContext).friendAdd(client
						.getClient_id());
			}

		}

	}

}
