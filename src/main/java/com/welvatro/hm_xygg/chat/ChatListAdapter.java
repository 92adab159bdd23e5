/*
 * Binds FirPagCount rows to conversation rows showing an avatar, a name, a preview of the latest
 * message, a time and an unread count. A row whose group id is isNull or "0" is a private chat and
 * loads a rounded avatar through the list view; other rows are group chats with a fixed icon and
 * the sender name before the preview. Tapping a row opens the private or group chat screen. A long
 * press opens a dialog whose first item deletes the row from FirPagDBClient and from the list.
 */
package com.welvatro.hm_xygg.chat;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.hm_FrameWork.chat.FirPagCount;
import com.welvatro.hm_FrameWork.chat.FirPagDBClient;
import com.welvatro.hm_xygg.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.util.XtomImageUtil;
import xtom.frame.util.XtomTimeUtil;
import xtom.frame.view.XtomListView;

public class ChatListAdapter extends HemaAdapter implements View.OnClickListener,
		View.OnLongClickListener {

	private ArrayList<FirPagCount> counts;
	private XtomListView listView;

	public ChatListAdapter(Context mContext, ArrayList<FirPagCount> counts,
			XtomListView listView) {
		super(mContext);
		this.counts = counts;
		this.listView = listView;
	}

	@Override
	public int getCount() {
		int i = (counts == null ? 0 : counts.size());
		// Reports one item when there is no data, so the list still draws a single empty-state
		// row; isEmpty reports the real state.
		return i == 0 ? 1 : i;
	}

	@Override
	public boolean isEmpty() {
		return (counts == null ? 0 : counts.size()) == 0;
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
		// With no data, the only position, 0, is rendered as the empty view.
		if (isEmpty()) {
			return getEmptyView(parent);
		}
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_chatlist, null);
			ViewHolder1 holder = new ViewHolder1();
			findView1(view, holder);
			// The holder goes under a keyed tag because setData1 puts the row's FirPagCount in the
			// plain tag of the allitem view.
			view.setTag(R.id.TAG_VIEWHOLDER, holder);
		}
		ViewHolder1 holder = (ViewHolder1) view
				.getTag(R.id.TAG_VIEWHOLDER);
		setData1(position, holder);
		return view;
	}

	private void setData1(int position, ViewHolder1 holder) {
		FirPagCount count = counts.get(position);
		String dxgroupid = count.getdxgroupid();
		String dxpacktype = count.getdxpacktype();
		String content = count.getcontent();
		// Video, voice and image pack types ("4", "3", "2") show a placeholder; any other type
		// shows the stored content as it is.
		if ("4".equals(dxpacktype)) {
			content = "[视频]";
		} else if ("3".equals(dxpacktype)) {
			content = "[语音]";
		} else if ("2".equals(dxpacktype)) {
			content = "[图片]";
		} 
		if (isNull(dxgroupid) || "0".equals(dxgroupid)) {
			// 私聊
			try {
				String path = count.getdxclientavatar();
				// A path that is not a valid URL clears the avatar instead of loading it.
				URL avatarURL = new URL(path);
				ImageTask it = new ImageTask(holder.avatar, avatarURL,
						mContext, null);
				// The image load is queued on the list view and keyed by this row's position.
				listView.addTask(position, 0, it);
			} catch (MalformedURLException e) {
				holder.avatar.setImageBitmap(null);
			}
			holder.nickname.setText(count.getdxclientname());
			holder.content.setText(content);
		} else {
			//群聊
			holder.avatar
					.setImageResource(R.drawable.default_group);
			holder.nickname.setText(count.getdxgroupname());
			// A group preview reads "sender：content".
			content = count.getdxclientname() + "：" + content;
			holder.content.setText(content);
		}
		String regdate = XtomTimeUtil.TransTime(count.gettime(), "MM-dd HH:mm");
		holder.regdate.setText(regdate);
		
		String countText = count.getcount();
		// The badge is hidden only for the exact string "0"; any other value is shown as text.
		if ("0".equals(countText)) {
			holder.count.setVisibility(View.GONE);
		} else {
			holder.count.setVisibility(View.VISIBLE);
			holder.count.setText(countText);
		}
		
		// The adapter handles taps and long presses for every row and finds the row's data through
		// this tag.
		holder.view.setTag(count);
		holder.view.setOnClickListener(this);
		holder.view.setOnLongClickListener(this);
	}

	private class ImageTask extends XtomImageTask {

		public ImageTask(ImageView imageView, URL url, Object context, Size size) {
			super(imageView, url, context, size);
		}

		@Override
		public void setBitmap(Bitmap bitmap) {
			// 头像显示为圆角
			super.setBitmap(XtomImageUtil.getRoundedCornerBitmap(bitmap, 15));
		}

	}

	private void findView1(View view, ViewHolder1 holder) {
		holder.avatar = (ImageView) view.findViewById(R.id.avatar);
		holder.nickname = (TextView) view.findViewById(R.id.nickname);
		holder.count = (TextView) view.findViewById(R.id.count);
		holder.content = (TextView) view.findViewById(R.id.content);
		holder.regdate = (TextView) view.findViewById(R.id.regdate);
		holder.view = view.findViewById(R.id.allitem);
	}

	private static class ViewHolder1 {
		ImageView avatar; // 头像
		TextView nickname; // 昵称或群名称
		TextView content; // 最新的消息
		TextView regdate; // 消息的创建时间
		TextView count; // 未读数量
		View view;
	}

	@Override
	public void onClick(View v) {
		Intent it;
		switch (v.getId()) {
		// Only the allitem view is handled; any other view id does nothing.
		case R.id.allitem:
			FirPagCount count = (FirPagCount) v.getTag();
			String dxgroupid = count.getdxgroupid();
			if (isNull(dxgroupid) || "0".equals(dxgroupid)) {
				//私聊
				it = new Intent(mContext, ChatPrivateActivity.class);
				it.putExtra("to_client_id", count.getdxclientid());
				it.putExtra("to_nickname", count.getdxclientname());
				it.putExtra("to_avatar", count.getdxclientavatar());
				mContext.startActivity(it);
			} else {
				//群聊
				it = new Intent(mContext, ChatGroupActivity.class);
				it.putExtra("topic_id", count.getdxgroupid());
				it.putExtra("topic_name", count.getdxgroupname());
				it.putExtra("topic_avator", "");
				mContext.startActivity(it);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Row selected for deletion; set on each long press and read when the dialog item is chosen,
	 * so the latest long press decides what is deleted.
	 */
	private FirPagCount deleteCount;
	
	@Override
	public boolean onLongClick(View v) {
		deleteCount = (FirPagCount) v.getTag();
		showLongDialog();
		// Returning true consumes the long press, so no click is delivered as well.
		return true;
	}
	
	private AlertDialog.Builder builder;
	public void showLongDialog() {
		String dxgroupid = deleteCount.getdxgroupid();
		String title;
		if (isNull(dxgroupid) || "0".equals(dxgroupid)) {
			title = deleteCount.getdxclientname();
		} else {
			title = deleteCount.getdxgroupname();
		}
		// The builder is created once and reused; its item listener reads deleteCount when an item
		// is clicked, and the title is reset before each show.
		if (builder == null) {
			builder = new AlertDialog.Builder(mContext);
			builder.setTitle(title);
			builder.setItems(R.array.delete, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0: // 删除
						FirPagDBClient client = FirPagDBClient.get(mContext);
						// The row is removed from the database first, then the same instance is
						// removed from the adapter's list and the list is redrawn.
						client.delete(deleteCount);
						counts.remove(deleteCount);
						notifyDataSetChanged();
						break;

					default:
						break;
					}
				}
			});
		}
		builder.setTitle(title);
		builder.show();
	}
}
