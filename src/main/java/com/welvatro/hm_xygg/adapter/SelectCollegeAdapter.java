/*
 * Lists colleges as checkboxes whose checked state is stored on each College object. keytype "1"
 * allows a single choice and keytype "2" allows several. Each change updates the models and then
 * refreshes the list, so the boxes always redraw from the model.
 */
package com.welvatro.hm_xygg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.hm_xygg.R;
import com.welvatro.hm_xygg.model.College;

import java.util.ArrayList;

public class SelectCollegeAdapter extends HemaAdapter implements
		CompoundButton.OnCheckedChangeListener {
	private ArrayList<College> colleges;
	private Context context;
	private String keytype;

	public SelectCollegeAdapter(Context mContext,ArrayList<College> colleges,String keytype) {
		super(mContext);
		this.colleges = colleges;
		this.keytype = keytype;
	}

	@Override
	public int getCount() {
		int count = 0;
		count = colleges==null?0:colleges.size();
		// An empty or null list still reports one row, which getView fills with the empty view.
		return count == 0?1:colleges.size();
	}

	@Override
	public Object getItem(int position) {
		return colleges.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public boolean isEmpty() {
		int count = 0;
		count = colleges==null?0:colleges.size();
		return count == 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View localView = convertView;
		if (isEmpty()) {
			localView = getEmptyView(parent);
		}else {
			ViewHolder holder = null;
			localView = null;
			if (convertView == null || convertView.getTag(R.id.TAG_VIEWHOLDER) == null) {
				holder = new ViewHolder();
				localView = LayoutInflater.from(mContext).inflate(
						R.layout.listitem_select_college, null);
				findView(localView, holder);
				localView.setTag(R.id.TAG_VIEWHOLDER, holder);
			} else {
				holder = (ViewHolder) convertView.getTag(R.id.TAG_VIEWHOLDER);
				localView = convertView;
			}
			College college = colleges.get(position);
			setDate(position, holder, college);
		}

		return localView;
	}

	/**
	 * The listener is attached before setChecked, so restoring a recycled box's state can fire
	 * onCheckedChanged for this row's college, which writes the same value back and refreshes.
	 */
	private void setDate(int position, ViewHolder holder, College college) {
		holder.checkBox.setText(college.getName());
		holder.checkBox.setTag(college);
		holder.checkBox.setOnCheckedChangeListener(this);
		holder.checkBox.setChecked(college.isChecked());
	}

	private void findView(View localView, ViewHolder holder) {
		holder.checkBox = (CheckBox) localView.findViewById(R.id.checkbox);
	}

	private static class ViewHolder {
		CheckBox checkBox;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		College college = (College) buttonView.getTag();
		// In mode "1", checking B while A is checked sets B true and A false. Unchecking is not
		// written back, so the refresh redraws the box as checked.
		if ("1".equals(keytype)) {
			if (isChecked) {
				college.setChecked(true);
				for (College coll : colleges) {
					if (!coll.equals(college)) {
						coll.setChecked(false);
					}
				}
			}
		}else if ("2".equals(keytype)) {
			// For any keytype other than "1" or "2", the model is left unchanged and only the
			// refresh happens.
			college.setChecked(isChecked);
		}
		notifyDataSetChanged();
	}

}
