/*
 * Shows a user's order bills in a list view, one row per Bill, or a single placeholder row when
 * there are none. getView reuses rows through a ViewHolder stored as a tag, and setData fills the
 * image, name, total price and a status-specific action button. setData also tags each clickable
 * view with its Bill so the shared click handlers can recover it. Clicks dial a phone number, open
 * a goods or food detail screen, start payment, send an operation through the network worker, or
 * open a review screen. A long press shows a reused dialog, and both handlers store the pressed
 * Bill in the public bill field that the dialog callback reads later.
 */
package com.welvatro.hm_xygg.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.hm_xygg.R;
import com.welvatro.hm_xygg.XYGGApplication;
import com.welvatro.hm_xygg.XYGGNetWorker;
import com.welvatro.hm_xygg.activity.DetailActivity;
import com.welvatro.hm_xygg.activity.DoJudgeActivity;
import com.welvatro.hm_xygg.activity.GoodsInforActivity;
import com.welvatro.hm_xygg.activity.PayOrderActivity;
import com.welvatro.hm_xygg.activity.PingJiaActivity;
import com.welvatro.hm_xygg.model.Bill;
import com.welvatro.hm_xygg.model.SaveBill;
import com.welvatro.hm_xygg.model.User;

import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.util.XtomTimeUtil;
import xtom.frame.view.XtomListView;

public class MyOrderAdapter extends HemaAdapter implements View.OnClickListener, View.OnLongClickListener {
	private ArrayList<Bill> bills;
	/**
	 * Read once at construction; its token authenticates every network operation sent from this
	 * adapter.
	 */
	private User user;
	private XtomListView listView;
	private XYGGNetWorker netWorker;
	/**
	 * Overwritten on each click and long click from the view's tag, so it always refers to the
	 * most recently pressed row.
	 */
	public Bill bill;// 订单
	private AlertDialog.Builder builder;

	public MyOrderAdapter(Context mContext, ArrayList<Bill> bills, XtomListView listView, XYGGNetWorker netWorker) {
		super(mContext);
		this.bills = bills;
		this.listView = listView;
		this.netWorker = netWorker;
		this.user = XYGGApplication.getInstance().getLoginUser();
	}

	@Override
	public int getCount() {
		// Reports one row when there are no bills, so the list still draws the placeholder from
		// getEmptyView; isEmpty reports the real emptiness. Example: bills null gives count 1 and
		// isEmpty true.
		int count = bills == null ? 0 : bills.size();
		return count == 0 ? 1 : bills.size();
	}

	@Override
	public boolean isEmpty() {
		int count = bills == null ? 0 : bills.size();
		return count == 0 ? true : false;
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
		View view = null;
		if (isEmpty()) {
			view = getEmptyView(parent);
			return view;
		}
		ViewHolder holder;
		// A recycled view without the holder tag is inflated afresh rather than cast, so a
		// placeholder row is never reused as an order row.
		if (convertView != null && convertView.getTag(R.id.TAG_VIEWHOLDER) != null) {
			view = convertView;
			holder = (ViewHolder) view.getTag(R.id.TAG_VIEWHOLDER);
		} else {
			view = LayoutInflater.from(mContext).inflate(R.layout.listitem_my_order, null);
			holder = new ViewHolder();
			findView(view, holder);
			view.setTag(R.id.TAG_VIEWHOLDER, holder);
		}
		Bill bll = bills.get(position);
		setData(position, holder, bll);
		return view;
	}

	private static class ViewHolder {
		View allitem;
		ImageView imageview;
		TextView textview_0;
		TextView price;
		TextView count;
		TextView operate;
		ImageView call_tel;
		View top;
		View bottom;
	}

	private void setData(int position, ViewHolder holder, Bill bll) {
		// The top view is visible only on the first row.
		if (position == 0) {
			holder.top.setVisibility(View.VISIBLE);
		} else {
			holder.top.setVisibility(View.GONE);
		}
		// Image loading is queued on the list view by position; if the URL cannot be parsed, the
		// image is cleared so a recycled row does not keep the previous bill's picture.
		try {
			String path = bll.getImgurl();
			URL url = new URL(path);
			XtomImageTask task = new XtomImageTask(holder.imageview, url, mContext);
			listView.addTask(position, 0, task);
		} catch (MalformedURLException e) {
			holder.imageview.setImageDrawable(null);
		}
		holder.textview_0.setText(bll.getName());
		// The total is the unit price times the quantity, using BigDecimal for exact decimals.
		// Example: price " 12.50" and num "3" give 37.50. A non-numeric price or num throws
		// NumberFormatException.
		BigDecimal totalCost = new BigDecimal(bll.getPrice().trim()).multiply(BigDecimal.valueOf(Integer.valueOf(bll.getNum())));
		holder.price.setText(totalCost.toPlainString());
		holder.count.setText(bll.getNum());
		// Status codes "0" to "4" select the button's label and background; any other status
		// leaves both as the recycled view had them.
		if ("0".equals(bll.getStatus())) {
			holder.operate.setBackgroundResource(R.drawable.bg_button_order_1);
			holder.operate.setText("付款");
		} else if ("1".equals(bll.getStatus())) {
			holder.operate.setBackgroundResource(R.drawable.bg_button_order_2);
			holder.operate.setText("待发货");
		} else if ("2".equals(bll.getStatus())) {
			holder.operate.setBackgroundResource(R.drawable.bg_button_order_2);
			holder.operate.setText("确认收货");
		} else if ("3".equals(bll.getStatus())) {
			holder.operate.setBackgroundResource(R.drawable.bg_button_order_3);
			holder.operate.setText("评价");
		} else if ("4".equals(bll.getStatus())) {
			holder.operate.setBackgroundResource(R.drawable.bg_button_order_4);
			holder.operate.setText("交易成功");
		}
		holder.operate.setTag(bll);
		holder.operate.setOnClickListener(this);
		// The phone icon carries its Bill under the keyed tag R.id.TAG rather than the default
		// tag, so onClick reads that tag separately for this view.
		holder.call_tel.setTag(R.id.TAG, bll);
		holder.call_tel.setOnClickListener(this);
		holder.allitem.setTag(bll);
		holder.allitem.setOnClickListener(this);
		holder.allitem.setOnLongClickListener(this);
	}

	private void findView(View view, ViewHolder holder) {
		holder.allitem = view.findViewById(R.id.allitem);
		holder.imageview = (ImageView) view.findViewById(R.id.imageview);
		holder.textview_0 = (TextView) view.findViewById(R.id.textview_0);
		holder.price = (TextView) view.findViewById(R.id.price);
		holder.count = (TextView) view.findViewById(R.id.count);
		holder.operate = (TextView) view.findViewById(R.id.operate);
		holder.call_tel = (ImageView) view.findViewById(R.id.call_tel);
		holder.top = view.findViewById(R.id.top);
		holder.bottom = view.findViewById(R.id.bottom);
	}

	@Override
	public void onClick(View v) {
		// For the phone icon the default tag is unset, so bill becomes null here and only cBill is
		// used in that case.
		bill = (Bill) v.getTag();
		switch (v.getId()) {
		case R.id.call_tel:
			Bill cBill = (Bill) v.getTag(R.id.TAG);
			Intent intent = new Intent();
			intent.setAction("android.intent.action.DIAL");
			intent.setData(Uri.parse("tel:" + cBill.getTel()));
			mContext.startActivity(intent);
			break;
		case R.id.allitem:
			// Keytype "1" opens the goods screen by id and name. Keytype "2" opens the food detail
			// with the registration date reduced to yyyy-MM-dd. Other keytypes do nothing.
			if ("1".equals(bill.getKeytype())) {
				Intent aIntent = new Intent(mContext, GoodsInforActivity.class);
				aIntent.putExtra("id", bill.getKeyid());
				aIntent.putExtra("name", bill.getName());
				mContext.startActivity(aIntent);
			} else if ("2".equals(bill.getKeytype())) {
				Intent it = new Intent(mContext, DetailActivity.class);
				it.putExtra("food_id", bill.getKeyid());
				it.putExtra("date", XtomTimeUtil.TransTime(bill.getRegdate(), "yyyy-MM-dd"));
				mContext.startActivity(it);
			}

			break;
		case R.id.operate:
			if ("0".equals(bill.getStatus())) {
				// Recomputes the same total as setData, because the row holds only the Bill and
				// not the displayed price.
				String total_fee = new BigDecimal(bill.getPrice().trim()).multiply(BigDecimal.valueOf(Integer.valueOf(bill.getNum()))).toPlainString();
				Intent oIntent = new Intent(mContext, PayOrderActivity.class);
				oIntent.putExtra("saveBill", new SaveBill(bill.getId(), bill.getOrder_no(), total_fee));
				oIntent.putExtra("keytype", bill.getPaytype());

				mContext.startActivity(oIntent);
			}
			if ("2".equals(bill.getStatus())) {
				// Status "2" sends operation code "1" for this bill; the row itself is not
				// refreshed here.
				netWorker.billSaveoperate(user.getToken(), bill.getId(), "1");
			} else if ("3".equals(bill.getStatus())) {// 评价
				// Both review screens get the bill id and the item id, but under different extra
				// names depending on keytype.
				if ("1".equals(bill.getKeytype())) {
					Intent oIntent = new Intent(mContext, PingJiaActivity.class);
					oIntent.putExtra("bill_id", bill.getId());
					oIntent.putExtra("id", bill.getKeyid());
					mContext.startActivity(oIntent);
				} else if ("2".equals(bill.getKeytype())) {
					Intent oIntent = new Intent(mContext, DoJudgeActivity.class);
					oIntent.putExtra("trade_id", bill.getId());
					oIntent.putExtra("food_id", bill.getKeyid());
					mContext.startActivity(oIntent);
				}

			}
			break;
		}
	}

	@Override
	public boolean onLongClick(View v) {
		bill = (Bill) v.getTag();
		switch (v.getId()) {
		case R.id.allitem:
			showLongDialog();
			break;
		}
		// Returning true consumes the long press, so the row's click handler does not also run.
		return true;
	}

	public void showLongDialog() {
		// The builder and its listener are created once; the title is reset below on every call
		// because the first title belonged to the first long-pressed bill.
		if (builder == null) {
			builder = new AlertDialog.Builder(mContext);
			builder.setTitle(bill.getName());
			builder.setItems(R.array.delete, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The listener reads the bill field when an item is chosen, so it acts on the
					// latest long-pressed bill.
					switch (which) {
					case 0:
						// Only the first item of R.array.delete acts; it sends operation code "2"
						// for the current bill.
						netWorker.billSaveoperate(user.getToken(), bill.getId(), "2");
						break;
					}
				}
			});
		}
		builder.setTitle(bill.getName());
		builder.show();
	}

}
