/*
 * Feeds a list whose first row is a fixed menu and whose remaining rows each summarise one
 * conversation entry from the counts list, either private or group. Position 0 is the menu and
 * position n shows counts[n-1]. When there are no entries, a placeholder row sized to the parent
 * is shown below the menu. The adapter handles every click itself: entry rows open a chat, and
 * menu cells open the matching activity. Group rows first make a network request, and a server
 * failure deletes that entry. A long press offers deletion from the local database and from the
 * list.
 */
package com.welvatro.hm_xygg.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.hm_FrameWork.HemaFragmentActivity;
import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.HemaNetWorker;
import com.welvatro.hm_FrameWork.chat.FirPagCount;
import com.welvatro.hm_FrameWork.chat.FirPagDBClient;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_xygg.R;
import com.welvatro.hm_xygg.XYGGApplication;
import com.welvatro.hm_xygg.XYGGHttpInformation;
import com.welvatro.hm_xygg.XYGGNetTaskExecuteListener;
import com.welvatro.hm_xygg.XYGGNetWorker;
import com.welvatro.hm_xygg.XYGGUtil;
import com.welvatro.hm_xygg.activity.FriendActivity;
import com.welvatro.hm_xygg.activity.MyAssociationActivity;
import com.welvatro.hm_xygg.activity.MyClassActivity;
import com.welvatro.hm_xygg.activity.MyCollegeActivity;
import com.welvatro.hm_xygg.activity.MyGroupActivity;
import com.welvatro.hm_xygg.activity.MySchoolActivity;
import com.welvatro.hm_xygg.chat.ChatGroupActivity;
import com.welvatro.hm_xygg.chat.ChatPrivateActivity;
import com.welvatro.hm_xygg.model.User;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.util.XtomImageUtil;
import xtom.frame.util.XtomTimeUtil;
import xtom.frame.view.XtomListView;

/**
 * Serves as both the click and long-click listener for all rows, and tells actions apart by the
 * clicked view's id.
 */
public class FriendNoticeAdapter extends HemaAdapter
							implements View.OnClickListener,View.OnLongClickListener {
	/**
	 * Kept so that a text set through setEmptyString before any placeholder exists is still used
	 * when one is inflated.
	 */
	private String emptyString = "列表为空";
	/**
	 * Null until getEmptyView runs, and then points to the most recently inflated placeholder.
	 */
	private TextView emptyTextView;
	private Context context;
	/**
	 * Held by reference and not copied, so removals made here also change the caller's list.
	 */
	private ArrayList<FirPagCount> counts;
	private User user;
	/**
	 * Set on each long press and read by the dialog callback only when an item is tapped, so a
	 * reused dialog always deletes the latest target.
	 */
	private FirPagCount deleteCount;
	private XtomListView listView;
	/**
	 * Created lazily on the first long press and reused after that.
	 */
	private AlertDialog.Builder builder;

	public FriendNoticeAdapter(Context context,
			ArrayList<FirPagCount> counts,XtomListView listView) {
		super(context);
		this.context = context;
		this.counts = counts;
		this.listView = listView;
		// Read once here, so later changes to the logged-in user are not seen by the menu checks
		// or requests.
		user = XYGGApplication.getInstance().getLoginUser();
	}

	@Override
	public int getCount() {
		// One extra row for the menu, and two rows when empty (menu plus placeholder). For
		// example, 3 entries give 4 rows and 0 entries give 2.
		int count = counts == null ? 0 : counts.size();
		count = count == 0 ? 2 : counts.size() + 1;
		return count;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Only the menu row is type 0; entry rows and the placeholder row are all type 1.
		int type;
		switch (position) {
		case 0:
			type = 0;
			break;
		default:
			type = 1;
			break;
		}
		return type;
	}
	
	@Override
	public boolean isEmpty() {
		int count = counts == null ? 0 : counts.size();
		return count == 0;
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@SuppressWarnings("incomplete-switch")
	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		// The placeholder is inflated fresh each time and never goes through the holder path
		// below.
		if (isEmpty() &&position == 1) {
			return getEmptyView(arg2);
		}
				int type = getItemViewType(position);
				View view = convertView;
				// A recycled view is reused only if it carries a holder tag; the untagged
				// placeholder can come back as a type-1 view, and it is inflated again here.
				if (convertView == null
						|| convertView.getTag(R.id.TAG_VIEWHOLDER) == null) {
					ViewHolder0 holder0 = null;
					ViewHolder1 holder1 = null;
					switch (type) {
					case 0:
						view = LayoutInflater.from(context).inflate(
								R.layout.popupwindow, null);
						holder0 = new ViewHolder0();
						findView0(view, holder0);
						view.setTag(R.id.TAG_VIEWHOLDER, holder0);
						break;
					case 1:
						view = LayoutInflater.from(context).inflate(
								R.layout.listitem_friendfragment, null);
						holder1 = new ViewHolder1();
						findView1(view, holder1);
						view.setTag(R.id.TAG_VIEWHOLDER, holder1);
						
						break;
					}
				}
				
				// Binding runs for both new and recycled views, so every field must be set for
				// every row.
				switch (type) {
				case 0:
					ViewHolder0 holder0 = (ViewHolder0)view.getTag(R.id.TAG_VIEWHOLDER);
					setData0(position, holder0);
					break;
				case 1:
					ViewHolder1 holder1 = (ViewHolder1)view.getTag(R.id.TAG_VIEWHOLDER);
					setData1(position, holder1);
					break;
				}
				return view;
	}
	
	private void setData1(int position, ViewHolder1 holder) {

		// Shifted by one for the menu row, so position 1 reads counts[0].
		FirPagCount count = counts.get(position - 1);
		// The top view is shown only above the first entry and hidden on the others, because
		// recycled views keep their old visibility.
		if (position ==1) {
			holder.top.setVisibility(View.VISIBLE);
		}else{
			holder.top.setVisibility(View.GONE);
		}
		
		String isgroup = count.getdxgroupid();//获取群的标识
		
		URL url;
		String content = count.getcontent();
		String dxpacktype = count.getdxpacktype();
		
		// Packet types 4, 3 and 2 replace the text with a bracketed label; any other type keeps
		// the original content.
		if("4".equals(dxpacktype)){
			content = "[视频]";
		}else if("3".equals(dxpacktype)){
			content = "[语音]";
		}else if("2".equals(dxpacktype)){
			content = "[图片]";
		}
		// A null or "0" group id marks a private conversation, the same rule used in onClick and
		// showLongDialog.
		if (isNull(isgroup) || "0".equals(isgroup)) {// 群标识不存在
			try {
				String path = count.getdxclientavatar();
				url = new URL(path);
				XtomImageTask task = new ImageTask(
						holder.avatar, url, context,null);
				// The avatar loads asynchronously through the list view's task queue, keyed by
				// position; a path that cannot be parsed as a URL shows the default avatar
				// instead.
				listView.addTask(position, 0, task);
			} catch (MalformedURLException e) {
				holder.avatar.setImageResource(R.drawable.default_avatar);
			}
			holder.nickname.setText(count.getdxclientname());
			holder.content.setText(content);
			
		}else {//存在群标识
			holder.avatar.setImageResource(R.drawable.default_group);
			// Group names longer than 8 characters are cut, so "ABCDEFGHIJ" becomes "ABCDEFGH...".
			if (count.getdxgroupname().length() > 8) {
				holder.nickname.setText(count.getdxgroupname().substring(0, 8) + "...");
			} else {
				holder.nickname.setText(count.getdxgroupname());
			}
			
			// In group rows the sender's name comes before the message, separated by a full-width
			// colon.
			String groupContent = count.getdxclientname() + "：" + ""+content;
			holder.content.setText(groupContent);
		}

		String time = count.gettime();
		// Reformats the stored time string with the pattern MM-dd HH:mm.
		String regdate = XtomTimeUtil.TransTime(time, "MM-dd HH:mm");
		holder.regdate.setText(regdate);

		String c = count.getcount();
		// The badge is hidden only for the exact string "0"; any other value is shown as text.
		if ("0".equals(c)) {
			holder.count.setVisibility(View.GONE);
		} else {
			holder.count.setVisibility(View.VISIBLE);
			holder.count.setText(c);
		}

		// The entry is stored on the row so that onClick and onLongClick can recover it from the
		// view.
		holder.view.setTag(count);
		holder.view.setOnClickListener(this);
		holder.view.setOnLongClickListener(this);
	}

	

	private void setData0(int position, ViewHolder0 holder) {
		// The menu has no data to bind; binding only wires its six cells to this adapter's
		// onClick.
		holder.rl_friend.setOnClickListener(this);
		holder.rl_grade.setOnClickListener(this);
		holder.rl_group.setOnClickListener(this);
		holder.rl_school.setOnClickListener(this);
		holder.rl_college.setOnClickListener(this);
		holder.rl_associate.setOnClickListener(this);
	}

	/**
	 * Rounds the downloaded bitmap's corners with radius 15 before handing it to the base task.
	 */
	private class ImageTask extends XtomImageTask {

		public ImageTask(ImageView imageView, URL url,
				Object context, Size size) {
			super(imageView, url, context, size);
		}

		@Override
		public void setBitmap(Bitmap bitmap) {
			super.setBitmap(XtomImageUtil.getRoundedCornerBitmap(bitmap, 15f));
		}
	}

	private void findView1(View view, ViewHolder1 holder) {
		holder.avatar = (ImageView) view.findViewById(R.id.avatar);
		holder.nickname = (TextView) view.findViewById(R.id.nickname);
		holder.count = (TextView) view.findViewById(R.id.count);
		holder.content = (TextView) view.findViewById(R.id.content);
		holder.regdate = (TextView) view.findViewById(R.id.regdate);
		holder.view = (View) view.findViewById(R.id.allitem);
		holder.top = (View) view.findViewById(R.id.top);
	}


	/**
	 * Caches the entry row's child views so recycled rows skip findViewById.
	 */
	private static class ViewHolder1 {
		View top;
		View view;
		ImageView avatar;
		TextView nickname, count, content, regdate;
	}

	private void findView0(View view, ViewHolder0 holder) {
		holder.rl_friend = (RelativeLayout) view.findViewById(R.id.rl_friend);
		holder.rl_grade = (RelativeLayout) view.findViewById(R.id.rl_grade);
		holder.rl_group = (RelativeLayout) view.findViewById(R.id.rl_group);
		holder.rl_school = (RelativeLayout) view.findViewById(R.id.rl_school);
		holder.rl_college = (RelativeLayout) view.findViewById(R.id.rl_college);
		holder.rl_associate = (RelativeLayout) view.findViewById(R.id.rl_associate);
	}


	/**
	 * Caches the six menu cells of the row inflated from R.layout.popupwindow.
	 */
	private static class ViewHolder0 {
		RelativeLayout rl_friend, rl_grade, rl_group,
				rl_school, rl_college, rl_associate;
	}

	@Override
	public void onClick(View v) {
		Intent it;
		switch (v.getId()) {
		case R.id.allitem:
			FirPagCount count = (FirPagCount) v.getTag();
			String dxgroupid = count.getdxgroupid();
			// Private chats open straight away, passing the other client's id, name and avatar as
			// extras.
			if (isNull(dxgroupid) || "0".equals(dxgroupid)) {// 私信
				it = new Intent(context, ChatPrivateActivity.class);
				it.putExtra("to_client_id", count.getdxclientid());
				it.putExtra("to_nickname", count.getdxclientname());
				it.putExtra("to_avatar", count.getdxclientavatar());
				context.startActivity(it);
			} else {// 群聊
				// Group chats wait for the network result, which is handled in
				// OnTaskExecuteListener.
				groudIdGet(count.getdxgroupid(),count.getdxgroupname(),count);
			}
			break;
		case R.id.rl_friend:
			it = new Intent(context, FriendActivity.class);
			context.startActivity(it);
			break;
		case R.id.rl_grade:
			// The class screen needs a class id that is neither null nor "0"; otherwise a dialog
			// is shown, which requires the context to be a HemaFragmentActivity.
			if (!isNull(user.getClass_id())&&!user.getClass_id().equals("0")) {
				it = new Intent(context, MyClassActivity.class);
				context.startActivity(it);
			}else {
				((HemaFragmentActivity) context)
				.showTextDialog("您还为加入班级");
			}
			
			break;
		case R.id.rl_group:
			it = new Intent(context, MyGroupActivity.class);
			context.startActivity(it);
			break;
		case R.id.rl_school:
			// Same rule as the class check, applied to the school id.
			if (!isNull(user.getSchool_id())&&!user.getSchool_id().equals("0")) {
				it = new Intent(context, MySchoolActivity.class);
				context.startActivity(it);
			}else {
				((HemaFragmentActivity) context)
				.showTextDialog("您还为加入学校");
			}
			
			break;
		case R.id.rl_college:
			// Same rule as the class check, applied to the college id.
			if (!isNull(user.getCollege_id())&&!user.getCollege_id().equals("0")) {
				it = new Intent(context, MyCollegeActivity.class);
				context.startActivity(it);
			}else {
				((HemaFragmentActivity) context)
				.showTextDialog("您还未加入学院");
			}
			
			break;
		case R.id.rl_associate:
			it = new Intent(context, MyAssociationActivity.class);
			context.startActivity(it);
			break;
		}
	}
	
	/**
	 * Carries the topic id, the topic name and the tapped entry, so the callbacks know which
	 * conversation the request belongs to.
	 */
	private class OnTaskExecuteListener extends XYGGNetTaskExecuteListener {
		private String topic_id,topic_name;
		private FirPagCount count;

		private OnTaskExecuteListener(Context context,String topic_id,String topic_name,FirPagCount count) {
			super(context);
			this.topic_id = topic_id;
			this.topic_name=topic_name;
			this.count = count;
		}

		@Override
		public void onPreExecute(HemaNetWorker netWorker, HemaNetTask netTask) {
			XYGGHttpInformation information = (XYGGHttpInformation) netTask
					.getHttpInformation();
			// No request type needs work before or after execution.
			switch (information) {
			
			default:
				break;
			}
		}

		@Override
		public void onPostExecute(HemaNetWorker netWorker, HemaNetTask netTask) {
			XYGGHttpInformation information = (XYGGHttpInformation) netTask
					.getHttpInformation();
			switch (information) {
			
			default:
				break;
			}
		}

		@Override
		public void onServerSuccess(HemaNetWorker netWorker,
				HemaNetTask netTask, HemaBaseResult baseResult) {
			XYGGHttpInformation information = (XYGGHttpInformation) netTask
					.getHttpInformation();
			switch (information) {
			// On success, opens the group chat using the stored topic id and name, with an empty
			// avatar.
			case GROUP_ID_GET:
				Intent it = new Intent(context, ChatGroupActivity.class);
				it.putExtra("topic_id", topic_id);
				it.putExtra("topic_name", topic_name);
				it.putExtra("topic_avator", "");
				context.startActivity(it);
				break;
			default:
				break;
			}
		}

		@Override
		public void onServerFailed(HemaNetWorker netWorker,
				HemaNetTask netTask, HemaBaseResult baseResult) {
			XYGGHttpInformation information = (XYGGHttpInformation) netTask.getHttpInformation();
			switch (information) {
			case GROUP_ID_GET:
				((HemaFragmentActivity) context)
				.showTextDialog(baseResult.getMsg());
				// After the server's message is shown, the entry is removed from the database and
				// the list 1000 ms later, and the rows are refreshed.
				listView.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						FirPagDBClient client = FirPagDBClient.get(context); 
						client.delete(count);
						counts.remove(count);
						notifyDataSetChanged();
					}
				}, 1000);
				
				break;
			default:
				break;
			}
		}

		@Override
		public void onExecuteFailed(HemaNetWorker netWorker,
				HemaNetTask netTask, int failedType) {
			XYGGHttpInformation information = (XYGGHttpInformation) netTask.getHttpInformation();
			switch (information) {
			// A transport failure only shows a message and keeps the entry.
			case GROUP_ID_GET:
				((HemaFragmentActivity) context).showTextDialog("获取数据失败!");
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Sends the user's token, the literal "1" and the user's class id; topic_id and topic_name are
	 * only forwarded to the chat screen on success.
	 */
	private void groudIdGet(String topic_id,String topic_name,FirPagCount count){
		XYGGNetWorker netWorker = new XYGGNetWorker(context);
		netWorker.setOnTaskExecuteListener(new OnTaskExecuteListener(context,topic_id,topic_name,count));
		netWorker.groupIdGet(user.getToken(), "1",
				user.getClass_id());
	}

	@Override
	public boolean onLongClick(View v) {
		// Returning true consumes the long press, so no click is delivered for it.
		deleteCount = (FirPagCount)v.getTag();
		showLongDialog();
		return true;
	}

	public void showLongDialog() {

		// Chooses the title with the same private-or-group rule used for the row names.
		String dxgroupid = deleteCount.getdxgroupid();
		String title;
		if (isNull(dxgroupid) || "0".equals(dxgroupid)) {
			title = deleteCount.getdxclientname();
		} else {
			title = deleteCount.getdxgroupname();
		}

		// The item listener is attached only once and reads deleteCount when an item is tapped,
		// not when the dialog is built.
		if (builder == null) {
			builder = new AlertDialog.Builder(context);

			builder.setTitle(title);
			builder.setItems(R.array.delete,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							// Item 0 deletes the entry from the database and the list; any other
							// item does nothing.
							case 0:
								FirPagDBClient client = FirPagDBClient.get(context); 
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

		// The title is set again on every call because the builder is reused between long presses.
		builder.setTitle(title);
		builder.show();
	}
	@Override
	public View getEmptyView(ViewGroup parent) {
		View emptyView = LayoutInflater.from(context).inflate(R.layout.listitem_empty, null);
		emptyTextView = (TextView) emptyView.findViewById(R.id.textview);
		emptyTextView.setText(emptyString);
		// 获得宽度
		int width = parent.getWidth();
		int height = parent.getHeight();
		// Leaves room for the menu row. For example, if dip2px(context, 75) returns 150 on an
		// 800-pixel parent, the placeholder is 650 pixels tall.
		height = height - XYGGUtil.dip2px(context, 75);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(width,
				height);
		emptyView.setLayoutParams(params);
		return emptyView;
	}

	@Override
	public void setEmptyString(String emptystring) {
		// Updates a placeholder that is already shown and also stores the text for placeholders
		// inflated later.
		if(emptyTextView != null)
			emptyTextView.setText(emptystring);
		this.emptyString = emptystring;
	}


	
}
