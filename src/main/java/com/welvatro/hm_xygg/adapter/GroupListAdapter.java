/*
 * Renders a list of Group rows in one of several modes chosen by the keytype string. Modes "1" and
 * "3" put a header row at position 0, a create-group row or a search row, while "2" and "4" show
 * only groups. getItemViewType picks one of five layouts per row, getView inflates it once and
 * caches its holder under R.id.TAG_VIEWHOLDER, and a matching setData method binds it. Every
 * clickable view routes to this adapter's onClick, which opens activities or stores the tapped
 * group in nGroup for the join-confirmation dialog.
 */
package com.welvatro.hm_xygg.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.hm_FrameWork.dialog.HemaButtonDialog;
import com.welvatro.hm_xygg.R;
import com.welvatro.hm_xygg.XYGGApplication;
import com.welvatro.hm_xygg.XYGGNetWorker;
import com.welvatro.hm_xygg.activity.CreateGroupActivity;
import com.welvatro.hm_xygg.activity.GroupDetailActivity;
import com.welvatro.hm_xygg.activity.GroupSearchActivity;
import com.welvatro.hm_xygg.model.Group;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.util.XtomImageUtil;
import xtom.frame.view.XtomListView;

/** 
 * Use instructions: 群组列表adapter
 */
public class GroupListAdapter extends HemaAdapter implements View.OnClickListener{
	private ArrayList<Group> groups;
	private XtomListView listView;
	private String keytype;
	private XYGGNetWorker netWorker;

	private Group nGroup;
	private HemaButtonDialog operateDialog;


	private static final int TYPE_INVITE = 0;
	private static final int TYPE_GROUP = 1;
	private static final int TYPE_SEARCH = 2;
	private static final int TYPE_EMPTY_GROUP = 3;
	private static final int TYPE_GROUP_SEARCH = 4;

	public GroupListAdapter(Context mContext,
			ArrayList<Group> groups, XtomListView listView,String keytype,
			XYGGNetWorker netWorker) {
		super(mContext);
		this.groups = groups;
		this.listView = listView;
		this.keytype = keytype;
		this.netWorker = netWorker;
	}

	// 数量为0时返回1，用于显示空视图
	@Override
	public int getCount() {
		// A null list counts as zero groups. For example, with keytype "1" and 3 groups this
		// returns 4, because row 0 is the header. Any empty list still yields 1 row so getView can
		// draw an empty or header view.
		int count = groups == null ? 0 : groups.size();
		if ("2".equals(keytype)||"4".equals(keytype)) {// 搜索的情况
			return count == 0 ? 1 : groups.size();
		}
		return count == 0 ? 1 : groups.size() + 1;
	}

	@Override
	public boolean isEmpty() {
		// getItemViewType and getView read this to choose empty-state rendering, so a null list is
		// treated as empty.
		int count = groups == null ? 0 : groups.size();
		return count == 0;
	}

	@Override
	public Object getItem(int position) {
		// No caller needs items from here, because setData and setData2 index the groups list
		// directly by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getItemViewType(int position) {

		// The checks run in order, so the empty-group case in mode "1" wins over the header. For
		// example, in mode "3" position 0 gives TYPE_SEARCH and position 2 gives
		// TYPE_GROUP_SEARCH, bound to groups[1]. Mode "2" and any other keytype fall through to
		// TYPE_GROUP.
		return "1".equals(this.keytype)&& isEmpty() ? TYPE_EMPTY_GROUP
				: keytype.equals("1") && position == 0 ? TYPE_INVITE
				:keytype.equals("3") && position == 0 ? TYPE_SEARCH 
				:"3".equals(this.keytype) || "4".equals(keytype)? TYPE_GROUP_SEARCH
				: TYPE_GROUP;
	}

	@Override
	public int getViewTypeCount() {
		// This must cover all five type constants, 0 to 4, so the list only recycles a view into a
		// row of the same type.
		return 5;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		// Empty search modes return the inherited empty view before any holder lookup, so that
		// view carries no holder tag.
		if("2".equals(keytype)&& isEmpty()){
			convertView = getEmptyView(parent);
			return convertView;
		}
		if("4".equals(keytype)&& isEmpty()){
			convertView = getEmptyView(parent);
			return convertView;
		}
		// A recycled view without a holder tag, such as an earlier empty view, is replaced by a
		// freshly inflated one.
		if (convertView == null || convertView.getTag(R.id.TAG_VIEWHOLDER) == null) {
			switch (type) {
			case TYPE_INVITE:
				convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_invite_member, null);
				ReleaseHolder regHolder = new ReleaseHolder();
				findViewRelease(convertView, regHolder);
				convertView.setTag(R.id.TAG_VIEWHOLDER, regHolder);
				break;
			case TYPE_GROUP:
				convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_group_list, null);
				ViewHolder holder = new ViewHolder();
				findView(convertView, holder);
				convertView.setTag(R.id.TAG_VIEWHOLDER, holder);
				break;
			case TYPE_SEARCH:
				convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_friend_0, null);
				ViewHolder0 holder0 = new ViewHolder0();
				findView0(convertView, holder0);
				convertView.setTag(R.id.TAG_VIEWHOLDER, holder0);
				break;
			case TYPE_EMPTY_GROUP:
				convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_empty_group, null);
				ViewHolder1 holder1 = new ViewHolder1();
				findView1(convertView, holder1);
				convertView.setTag(R.id.TAG_VIEWHOLDER, holder1);
				break;
			case TYPE_GROUP_SEARCH:
				convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_group_list_search, null);
				ViewHolder2 holder2 = new ViewHolder2();
				findView2(convertView, holder2);
				convertView.setTag(R.id.TAG_VIEWHOLDER, holder2);
				break;
			}
		}

		// Binding runs for reused and new views alike, so every holder is refreshed with this
		// row's data.
		switch (type) {
		case TYPE_INVITE:
			ReleaseHolder rHolder = (ReleaseHolder) convertView.getTag(R.id.TAG_VIEWHOLDER);
			setDataRelease(rHolder);
			break;
		case TYPE_GROUP:
			ViewHolder holder = (ViewHolder) convertView.getTag(R.id.TAG_VIEWHOLDER);
			setData(position, holder);
			break;
		case TYPE_SEARCH:
			ViewHolder0 holder0 = (ViewHolder0) convertView.getTag(R.id.TAG_VIEWHOLDER);
			setData0(position, holder0);
			break;
		case TYPE_EMPTY_GROUP:
			ViewHolder1 holder1 = (ViewHolder1) convertView.getTag(R.id.TAG_VIEWHOLDER);
			setData1(position, holder1);
			break;
		case TYPE_GROUP_SEARCH:
			ViewHolder2 holder2 = (ViewHolder2) convertView.getTag(R.id.TAG_VIEWHOLDER);
			setData2(position, holder2);
			break;
		}
		return convertView;
	}

	private void setData(int position, ViewHolder holder) {
		Group group;
		// In modes without a header row, position maps straight to the list index; otherwise it is
		// shifted down by one.
		if ("2".equals(keytype)||"4".equals(keytype)) {//搜索时没有首行，不偏移
			group = groups.get(position);
		} else {
			group = groups.get(position - 1);
		} 
		// The top view shows only on the first group row: position 1 when a header precedes it,
		// position 0 in mode "2".
		if ("1".equals(keytype)){
			if(position == 1){
				holder.top.setVisibility(View.VISIBLE);
			}
			else holder.top.setVisibility(View.GONE);
		}
		else if ("2".equals(keytype)){
			if(position == 0){
				holder.top.setVisibility(View.VISIBLE);
			}
			else holder.top.setVisibility(View.GONE);
		}
		// If the logo string does not parse as a URL, the default group drawable is shown in place
		// of a loaded image.
		try {
			String path = group.getLogourl();
			URL url = new URL(path);
			XtomImageTask task = new ImageTask(holder.avatar,
					url, mContext, null);
			// The load is handed to the list view, keyed by row position, so that it runs the
			// image task for this row.
			listView.addTask(position, 0, task);
		} catch (MalformedURLException e) {
			holder.avatar.setImageResource(R.drawable.default_group);
		}
		holder.nickname.setText(group.getName());
		holder.allitem.setOnClickListener(this);
		// The tag carries the group so the shared onClick can retrieve it from the clicked view.
		holder.allitem.setTag(group);

	}

	private void setData2(int position, ViewHolder2 holder) {
		Group group;
		// Mode "3" has the search row at position 0, so group rows are offset by one. Mode "4" has
		// no header row.
		if("3".equals(keytype)){//整体偏移
			group = groups.get(position - 1);
			if(position == 1){
				holder.top.setVisibility(View.VISIBLE);
			}
			else holder.top.setVisibility(View.GONE);
		}
		else{
			group = groups.get(position);
			if(position == 0){
				holder.top.setVisibility(View.VISIBLE);
			}
			else holder.top.setVisibility(View.GONE);
		}
		try {
			String path = group.getLogourl();
			URL url = new URL(path);
			XtomImageTask task = new ImageTask(holder.avatar,
					url, mContext, null);
			listView.addTask(position, 0, task);
		} catch (MalformedURLException e) {
			holder.avatar.setImageResource(R.drawable.default_group);
		}
		holder.nickname.setText(group.getName());
		// Only these search-style rows make the name clickable, and tapping it leads to the join
		// dialog.
		holder.nickname.setOnClickListener(this);
		holder.nickname.setTag(group);
		holder.allitem.setOnClickListener(this);
		holder.allitem.setTag(group);

	}

	private void setDataRelease(ReleaseHolder holder){
		// The same listener as the empty-group submit button is reached through ll_release, and
		// both open CreateGroupActivity.
		holder.invite.setText("创建群组");
		holder.ll_release.setOnClickListener(this);
	}

	private void setData0(int position, ViewHolder0 holder) {
		holder.search.setOnClickListener(this);
	}

	private void setData1(int position, ViewHolder1 holder) {
		holder.submit.setOnClickListener(this);
	}

	private void findView(View view, ViewHolder holder) {
		holder.avatar = (ImageView) view.findViewById(R.id.avatar);
		holder.nickname = (TextView) view.findViewById(R.id.nickname);
		holder.allitem = view.findViewById(R.id.allitem);
		holder.top = view.findViewById(R.id.top);
	}

	private void findView2(View view, ViewHolder2 holder) {
		holder.avatar = (ImageView) view.findViewById(R.id.avatar);
		holder.nickname = (TextView) view.findViewById(R.id.nickname);
		holder.allitem = view.findViewById(R.id.allitem);
		holder.top = view.findViewById(R.id.top);
	}

	private void findViewRelease( View view, ReleaseHolder holder) {
		holder.ll_release = (LinearLayout) view.findViewById(R.id.ll_release);
		holder.invite = (TextView) view.findViewById(R.id.invite);
	}

	private void findView0(View view, ViewHolder0 holder) {
		holder.search = view.findViewById(R.id.search);
	}

	private void findView1(View view, ViewHolder1 holder) {
		holder.submit = (Button) view.findViewById(R.id.submit);
	}

	@Override
	public void onClick(View v) {
		// One listener serves every row, so it dispatches on view id and reads the Group from the
		// view's tag where needed.
		switch (v.getId()) {
		case R.id.submit:
			Intent intent = new Intent(mContext, CreateGroupActivity.class);
			mContext.startActivity(intent);
			break;
		case R.id.nickname:
			nGroup = (Group) v.getTag();
			showOperateDialog();
			break;
		case R.id.search:
			Intent sIntent = new Intent(mContext, GroupSearchActivity.class);
			mContext.startActivity(sIntent);
			break;
		case R.id.allitem:
			// In search modes a row tap does nothing, and only the name tap, which opens the join
			// dialog, reacts.
			if("3".equals(keytype)||"4".equals(keytype)){
				break;
			}
			Group group = (Group) v.getTag();
			Intent gIntent = new Intent(mContext, GroupDetailActivity.class);
			// The selected Group travels to the detail screen as an intent extra under the key
			// "group".
			gIntent.putExtra("group", group);
			mContext.startActivity(gIntent);
			break;
			//发布群组
		case R.id.ll_release:
			Intent lIntent = new Intent(mContext, CreateGroupActivity.class);
			mContext.startActivity(lIntent);
			break;
		default:
			break;
		}

	}

	/**
	 * The dialog is built lazily once and reused. nGroup is read only when the right button is
	 * pressed, so onClick sets it before showing the dialog.
	 */
	private void showOperateDialog() {
		if (operateDialog == null) {
			operateDialog = new HemaButtonDialog(mContext);
			operateDialog.setRightButtonTextColor(mContext.getResources().getColor(R.color.button_right));
			operateDialog.setText("确认加入吗？");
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
			dialog.cancel();
			// In mode "4" the context is cast to GroupSearchActivity, so the adapter must be
			// created with that activity in this mode. Other modes send the request through
			// netWorker using the logged-in user's token.
			if ("4".equals(keytype)) {
				((GroupSearchActivity)mContext).requestAdd("1", nGroup.getId());
			}
			else
				netWorker.requestAdd(XYGGApplication.getInstance().getLoginUser().getToken(), "1", nGroup.getId());
		}
	}

	/**
	 * Holds the views of listitem_group_list so that findViewById runs only when a row is
	 * inflated.
	 */
	private static class ViewHolder {
		ImageView avatar;
		TextView nickname;
		View allitem;
		View top;

	}
	private static class ReleaseHolder {
		TextView invite;
		LinearLayout ll_release;
	}
	private static class ViewHolder0 {
		View view;
		View search;
	}
	private static class ViewHolder1 {
		Button submit; 
	}

	/**
	 * Same fields as ViewHolder, filled from the listitem_group_list_search layout.
	 */
	private static class ViewHolder2 {
		ImageView avatar;
		TextView nickname;
		View allitem;
		View top;

	}

	/**
	 * Rounds the downloaded bitmap's corners with radius 15 before handing it to the base class
	 * for display.
	 */
	private class ImageTask extends XtomImageTask {

		public ImageTask(ImageView imageView, URL path, Object context,
				XtomImageTask.Size size) {
			super(imageView, path, context, size);
		}

		@Override
		public void setBitmap(Bitmap bitmap) {
			super.setBitmap(XtomImageUtil.getRoundedCornerBitmap(bitmap, 15));
		}

	}
}
