/*
 * Binds a list of food entries to list rows, one row per entry, and shows the framework's empty
 * view when there are none. getView inflates or reuses a row, fills it through setData, and
 * attaches a listener that opens the detail screen for the row's food and date unless the food is
 * sold out. Images load through a task queued on the list view under the row position, and each
 * bitmap passes through a zero-radius rounded-corner step before display. nowDate and preDate,
 * fixed at construction, decide whether a row's date is labelled today, yesterday or by its year.
 */
package com.welvatro.hm_xygg.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.hm_xygg.R;
import com.welvatro.hm_xygg.activity.DelicaciesActivity;
import com.welvatro.hm_xygg.activity.DetailActivity;
import com.welvatro.hm_xygg.model.FoodItem;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.util.XtomImageUtil;
import xtom.frame.view.XtomListView;

/**
 * 美食界面adapter
 * 
 */
public class DelicaciesListAdapter extends HemaAdapter implements View.OnClickListener, View.OnLongClickListener {
	/**
	 * Kept by reference to the caller's list, so later changes to that list are what the rows show
	 * after a refresh.
	 */
	private ArrayList<FoodItem> foods; // 美食数据列表
	private XtomListView listView;
	/**
	 * Compared with each food's regdate by exact string equality, so it must use the same format
	 * as regdate.
	 */
	private String nowDate; // 今日
	private String preDate; // 昨天
	private DelicaciesActivity mContext;

	public DelicaciesListAdapter(DelicaciesActivity context,
			XtomListView listView, ArrayList<FoodItem> users, String nowDate, String preDate) {
		super(context);
		foods = users;
		this.listView = listView;
		this.nowDate = nowDate;
		this.preDate = preDate;
		mContext = context;
	}

	@Override
	public int getCount() {
		// With no foods the count is still 1, so the single slot can hold the empty view; isEmpty
		// reports the real emptiness, and getView checks it first.
		int count = foods == null ? 0 : foods.size();
		return count == 0 ? 1 : foods.size();
	}

	@Override
	public boolean isEmpty() {
		int count = foods == null ? 0 : foods.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (isEmpty())
			return getEmptyView(parent);
		ViewHolder holder = null;
		// A recycled view that carries no holder is not a row built here, so a fresh row is
		// inflated instead of casting its tag.
		if (convertView == null || convertView.getTag(R.id.TAG_VIEWHOLDER) == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_delicacies, null);
			holder = new ViewHolder();
			findView(convertView, holder);
			convertView.setTag(R.id.TAG_VIEWHOLDER, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(R.id.TAG_VIEWHOLDER);
		}
		// 设置数据
		FoodItem food = foods.get(position);
		setData(position, holder, food);
		// The food goes in the plain tag, which is separate from the keyed holder tag, so
		// GotoDetailListener can read it back from the clicked row.
		convertView.setTag(food);
		convertView.setOnClickListener(new GotoDetailListener());
		return convertView;
	}
	
	public class GotoDetailListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			FoodItem food = (FoodItem) v.getTag();
			// A missing or zero stock count means sold out: the click is ignored and the detail
			// screen is not opened.
			if(isNull(food.getFood_count()) || Integer.parseInt(food.getFood_count()) == 0)
				return;
			String food_id = food.getFood_id();
			String date = food.getRegdate();
			Intent it = new Intent(mContext,DetailActivity.class);
			it.putExtra("food_id", food_id);
			it.putExtra("date", date);
			mContext.startActivity(it);
		}
	}

	private void setData(int position, ViewHolder holder, FoodItem food) {
		try {
			String path = food.getImgurl();
			// A URL that cannot be parsed clears the image, so a recycled row does not keep an
			// earlier picture.
			URL url = new URL(path);
			XtomImageTask task = new AvatarImageTask(holder.food_img, url, mContext, null);
			listView.addTask(position, 0, task);
		} catch (MalformedURLException e) {
			holder.food_img.setImageBitmap(null);
		}
		holder.price.setText(food.getFood_price());
		holder.introduction.setText(food.getFood_name());
		holder.judge_count.setText(food.getJudge_count());
		String date = food.getRegdate();
		// regdate is cut by fixed positions, with separators at index 4 and 7: characters 0–3 give
		// the year, 5–6 the month, and everything from 8 the day.
		String year = date.substring(0,4);
		String month = date.substring(5,7);
		String day = date.substring(8);
		holder.day.setText(day);
		holder.month.setText(month+"月");
		holder.price_unit.setText("元/"+food.getPrice_unit());
		if (food.getRegdate().equals(nowDate)) {
			holder.week_day.setText("今天");
		}else if (food.getRegdate().equals(preDate)) {
			holder.week_day.setText("昨天");
		}else{
			holder.week_day.setText(year);
		}
		// Reset to hidden first because a recycled row may still show the overlay from an earlier
		// sold-out food.
		holder.soldout_rl.setVisibility(View.GONE);
		if (isNull(food.getFood_count()) || Integer.parseInt(food.getFood_count()) == 0) {
			holder.soldout_rl.setVisibility(View.VISIBLE);
		}
		
	}
	
	private static class ViewHolder {
		ImageView food_img;
		TextView price,  introduction, judge_count, price_unit;
		TextView day, month, week_day;
		RelativeLayout soldout_rl;

	}

	private void findView(View view, ViewHolder holder) {
		holder.food_img = (ImageView) view.findViewById(R.id.food_img);
		holder.price = (TextView) view.findViewById(R.id.price);
		holder.introduction = (TextView) view.findViewById(R.id.introduction);
		holder.judge_count = (TextView) view.findViewById(R.id.judge_count);
		holder.day = (TextView) view.findViewById(R.id.day);
		holder.month = (TextView) view.findViewById(R.id.month);
		holder.price_unit = (TextView) view.findViewById(R.id.price_unit);
		holder.week_day = (TextView) view.findViewById(R.id.week_day);
		holder.soldout_rl = (RelativeLayout) view.findViewById(R.id.soldout_rl);
		

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public boolean onLongClick(View v) {
		return false;
	}

	/**
	 * 图片圆角化
	 */
	private class AvatarImageTask extends XtomImageTask {

		public AvatarImageTask(ImageView imageView, URL url, Object context, Size size) {
			super(imageView, url, context, size);
		}

		/* 
		 * 重写图片圆角效果
		 */
		@Override
		public void setBitmap(Bitmap bitmap) {
			// Every loaded bitmap goes through the rounded-corner helper with a radius of 0 before
			// it is set on the view.
			super.setBitmap(XtomImageUtil.getRoundedCornerBitmap(bitmap, 0));
		}
	}//	end class AvatarImageTask

}
