/*
 * Shows a group's About page as one list row, with a leave-group button whether or not an About
 * record exists. getItemViewType uses isEmpty to choose between an empty layout and the About
 * layout. getView inflates or reuses a row of that type, tags it with a holder, and binds it. Both
 * layouts send their submit button to onClick, which opens a confirm dialog. Confirming sends an
 * operate request through netWorker with the logged-in user's token and id and this group's id.
 * The pager adapter and the dialog are each built once and then reused.
 */
package com.welvatro.hm_xygg.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.hm_FrameWork.dialog.HemaButtonDialog;
import com.welvatro.hm_xygg.R;
import com.welvatro.hm_xygg.XYGGApplication;
import com.welvatro.hm_xygg.XYGGNetWorker;
import com.welvatro.hm_xygg.model.About;
import com.welvatro.hm_xygg.model.Image;
import com.welvatro.hm_xygg.model.User;

import java.util.ArrayList;

public class AboutGroupAdapter extends HemaAdapter implements
		ViewPager.OnPageChangeListener, View.OnClickListener {
	private String groupId;
	private View rootView;
	private BlogInfoImageAdapter imageAdapter;
	public About about;
	private ArrayList<Image> images;
	private XYGGNetWorker netWorker;
	private User user;
	private HemaButtonDialog updateDialog;

	/**
	 * Type ids must run from 0 to getViewTypeCount() - 1, so the two constants start at zero.
	 */
	private final static int TYPE_EMPTY = 0;
	private final static int TYPE_ABOUT = 1;

	public AboutGroupAdapter(Context mContext, View rootView, About about,
			ArrayList<Image> images, XYGGNetWorker netWorker, String groupId) {
		super(mContext);
		this.about = about;
		this.rootView = rootView;
		this.images = images;
		this.netWorker = netWorker;
		this.groupId = groupId;
		// The logged-in user is read only once, and the token and id sent when leaving come from
		// this snapshot.
		this.user = XYGGApplication.getInstance().getLoginUser();
	}

	@Override
	public int getCount() {
		return 1;
	}

	@Override
	public boolean isEmpty() {
		// Defaults to empty so that a null about, which makes getId throw, takes the empty layout.
		boolean empty = true;
		try {
			empty = isNull(about.getId());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return empty;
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
		return isEmpty() ? TYPE_EMPTY : TYPE_ABOUT;
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of type constants so that the list keeps separate recycle pools
		// and never passes an empty-layout row back for the About layout.
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		// Recycled views come from the pool of the same type, so the holder cast in the second
		// switch matches the layout inflated here.
		if (convertView == null || convertView.getTag(R.id.TAG_VIEWHOLDER) == null) {
			switch (type) {
			case TYPE_EMPTY:
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.listitem_empty_group, null);
				EmptyHolder eHolder = new EmptyHolder();
				findViewEmpty(convertView, eHolder);
				convertView.setTag(R.id.TAG_VIEWHOLDER, eHolder);
				break;
			case TYPE_ABOUT:
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.listitem_about_class, null);
				BlogHolder bHolder = new BlogHolder();
				findViewBlog(convertView, bHolder);
				convertView.setTag(R.id.TAG_VIEWHOLDER, bHolder);
				break;
			}
		}
		switch (type) {
		case TYPE_EMPTY:
			EmptyHolder eHolder = (EmptyHolder) convertView.getTag(R.id.TAG_VIEWHOLDER);
			setEmptyData(eHolder);
			break;
		case TYPE_ABOUT:
			BlogHolder bHolder = (BlogHolder) convertView
					.getTag(R.id.TAG_VIEWHOLDER);
			setDataBlog(position, bHolder);
			break;
		}
		return convertView;
	}

	private void setDataBlog(int position, BlogHolder holder) {
		// No images hides the pager frame, one image hides only the mask, and two or more show
		// both.
		if (images.size() < 1) {
			holder.fl_viewpager.setVisibility(View.GONE);
		} else {
			holder.fl_viewpager.setVisibility(View.VISIBLE);
			if (images.size() == 1) {
				holder.fl_mask.setVisibility(View.GONE);
			} else {
				holder.fl_mask.setVisibility(View.VISIBLE);
			}
			// Created on the first bind with images; later binds only refresh it.
			if (imageAdapter == null) {
				imageAdapter = new BlogInfoImageAdapter(mContext, rootView,
						images, holder.radioGroup, "2");
				holder.viewPager.setAdapter(imageAdapter);
			} else {
				imageAdapter.notifyDataSetChanged();
			}

			holder.viewPager.setOnPageChangeListener(this);
		}

		holder.content.setText(about.getContent());
		// One listener handles every submit; onClick dispatches on the view id, so both layouts'
		// buttons must use R.id.submit.
		holder.submit.setOnClickListener(this);
	}

	private static class BlogHolder {
		FrameLayout fl_viewpager;
		TextView content;
		ViewPager viewPager;
		RadioGroup radioGroup;
		FrameLayout fl_mask;
		Button submit;
	}

	private void setEmptyData(EmptyHolder holder) {
		holder.submit.setOnClickListener(this);
	}

	private static class EmptyHolder {
		TextView empty_text;
		Button submit;
	}

	private void findViewBlog(View view, BlogHolder holder) {
		holder.fl_viewpager = (FrameLayout) view
				.findViewById(R.id.fl_viewpager);
		holder.content = (TextView) view.findViewById(R.id.content);
		holder.viewPager = (ViewPager) view.findViewById(R.id.viewpager);
		holder.radioGroup = (RadioGroup) view.findViewById(R.id.radiogroup);
		holder.fl_mask = (FrameLayout) view.findViewById(R.id.fl_mask);
		holder.submit = (Button) view.findViewById(R.id.submit);
		// The About layout's button is made visible here; AboutClassAdapter inflates the same
		// layout but never looks this button up.
		holder.submit.setVisibility(View.VISIBLE);
	}

	private void findViewEmpty(View view, EmptyHolder holder) {
		holder.empty_text = (TextView) view.findViewById(R.id.empty_text);
		holder.submit = (Button) view.findViewById(R.id.submit);
		// The empty layout gets a note saying no group information is set yet, and its button is
		// labelled to leave the group.
		holder.empty_text.setText("还没有设置群组信息");
		holder.submit.setText("退出群");
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		((RadioButton) imageAdapter.getIndicator().getChildAt(position))
				.setChecked(true);
	}

	@Override
	public void notifyDataSetChanged() {
		if (imageAdapter != null) {
			imageAdapter.notifyDataSetChanged();
		}
		super.notifyDataSetChanged();
	}

	public void setAbout(About about) {
		this.about = about;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:
			showUpdateDialog();
			break;
		}

	}

	public void showUpdateDialog() {
		// The dialog is built once, so its message is fixed at the first call: a generic question
		// when isEmpty holds, otherwise one naming the group through about.getName().
		if (updateDialog == null) {
			updateDialog = new HemaButtonDialog(mContext);
			updateDialog.setRightButtonTextColor(mContext.getResources()
					.getColor(R.color.button_right));
			if(isEmpty())
				updateDialog.setText("确认退出群组？");
			else
				updateDialog.setText("确认退出" + about.getName() + "？");
			updateDialog.setLeftButtonText("取消");
			updateDialog.setRightButtonText("确定");
			updateDialog.setButtonListener(new ButtonListener());
		}
		updateDialog.show();
	}

	private class ButtonListener implements HemaButtonDialog.OnButtonListener {

		@Override
		public void onLeftButtonClick(HemaButtonDialog dialog) {
			dialog.cancel();
		}

		@Override
		public void onRightButtonClick(HemaButtonDialog dialog) {
			// Closes the dialog before the request is sent; this adapter does not handle the
			// network result.
			dialog.cancel();
			// 操作类型 "4"：退出群组
			netWorker.clientSaveoperate(user.getToken(), "4", groupId,
					user.getId());
		}

	}
}
