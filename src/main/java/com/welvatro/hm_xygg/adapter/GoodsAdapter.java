/*
 * Shows a list of SubModuleGood items with image, name, brief, a struck-through old price and a
 * highlighted new price, and falls back to the framework's empty view when the list is null or
 * empty. Tapping a row opens GoodsInforActivity for that good. When keytype is "2", a long press
 * stores the good in the public good field and offers a delete choice. That choice calls the
 * network worker's goodsSaveOperate with operation "2", using the login user's token read at
 * construction.
 */
package com.welvatro.hm_xygg.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.hm_xygg.R;
import com.welvatro.hm_xygg.XYGGApplication;
import com.welvatro.hm_xygg.XYGGNetWorker;
import com.welvatro.hm_xygg.activity.GoodsInforActivity;
import com.welvatro.hm_xygg.model.SubModuleGood;
import com.welvatro.hm_xygg.model.User;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.view.XtomListView;

public class GoodsAdapter extends HemaAdapter implements View.OnLongClickListener {
	private ArrayList<SubModuleGood> goods;
	private XtomListView listView;
	private AlertDialog.Builder builder;
	/**
	 * Good under the last long press; the dialog's title and delete action read it.
	 */
	public SubModuleGood good;
    private String keytype;
	private XYGGNetWorker netWorker;
	private User user;
	public GoodsAdapter(Context context, XYGGNetWorker netWorker,ArrayList<SubModuleGood> goods, XtomListView listView,String keytype) {
		super(context);
		this.netWorker = netWorker;
		this.goods = goods;
		this.listView = listView;
		this.keytype = keytype;
		user = XYGGApplication.getInstance().getLoginUser();
	}
	@Override
	public int getCount() {
		int size = goods == null ? 0 : goods.size();
		// An empty list still yields one row so the empty view can be displayed.
		return size == 0 ? 1 : goods.size();
	}
	
	@Override
	public boolean isEmpty() {
		int size = goods == null ? 0 : goods.size();
		return size == 0;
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
		// A recycled view that has no holder tag is inflated again rather than cast.
		if (convertView == null || convertView.getTag(R.id.TAG_VIEWHOLDER) == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_foods, null);
			holder = new ViewHolder();
			findView(convertView, holder);
			convertView.setTag(R.id.TAG_VIEWHOLDER, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(R.id.TAG_VIEWHOLDER);
		}
		SubModuleGood good = goods.get(position);
		setData(position, holder, good, convertView);
		return convertView;
	}
	
	private void setData(int position, ViewHolder holder, SubModuleGood good, View view) {
		if (position == 0) {
			holder.top.setVisibility(View.VISIBLE);
		} else {
			holder.top.setVisibility(View.GONE);
		}
		try {
			String path = good.getImage_url();
			URL url = new URL(path);
			XtomImageTask task = new ImageTask(holder.imageView, url, mContext, null);
			listView.addTask(position, 0, task);
		} catch (MalformedURLException e) {
			holder.imageView.setImageBitmap(null);
		}
		holder.text_title.setText(good.getName());
		holder.text_desc.setText(good.getBrief());
		// The old price text is price + "元/" + unit; the strikethrough flag is ORed in so that the
		// existing paint flags are kept.
		holder.text_price_old.setText(good.getOld_price()+"元/"+good.getDanwei());
		//给原价加删除线
		holder.text_price_old.setPaintFlags(holder.text_price_old.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

		String str = good.getPrice()+"元/"+good.getDanwei();
		//创建一个 SpannableString对象  
		SpannableString sp = new SpannableString(str);  
		// Only the price characters are coloured, with an opaque ARGB colour: for price "12.5" and
		// unit "kg", "12.5元/kg" colours its first 4 characters.
		sp.setSpan(new ForegroundColorSpan(0xfffa546a), 0, good.getPrice().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置指定位置文字的颜色
		holder.text_price_new.setText(sp);
		// The good is stored on the row under the kind_1 key, and the click listener reads it
		// back, so a recycled row opens the good it currently shows.
		view.setTag(R.id.kind_1, good);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SubModuleGood infor = (SubModuleGood) v.getTag(R.id.kind_1);
				Intent it = new Intent(mContext, GoodsInforActivity.class);
                it.putExtra("name", infor.getName());
                it.putExtra("id", infor.getId());
				mContext.startActivity(it);
			}
		});
		// Long press is enabled only for keytype "2".
		if("2".equals(keytype)){
			holder.allitem.setTag(good);
			holder.allitem.setOnLongClickListener(this);
			
		}
	}
	
	private void findView(View view, ViewHolder holder) {
		holder.top = view.findViewById(R.id.top);
		holder.imageView = (ImageView) view.findViewById(R.id.imageview);
		holder.text_title = (TextView) view.findViewById(R.id.textview_0);
		holder.text_desc = (TextView) view.findViewById(R.id.textview_1);
		holder.text_price_old = (TextView) view.findViewById(R.id.textview_2);
		holder.text_price_new = (TextView) view.findViewById(R.id.textview_3);
		holder.allitem = view.findViewById(R.id.allitem);
	}
	

	private static class ViewHolder {
		View top;
		ImageView imageView;
		TextView text_title, text_desc, text_price_old, text_price_new;
		View allitem;
	}

	/**
	 * Plain pass-through subclass; images are shown as loaded, with no extra processing.
	 */
	private class ImageTask extends XtomImageTask {
		public ImageTask(ImageView iv, URL u, Object c, Size s) {
			super(iv, u, c, s);
		}
	}
	@Override
	public boolean onLongClick(View v) {
        // This is the tag set on allitem in setData.
        good = (SubModuleGood) v.getTag();
		switch (v.getId()) {
		case R.id.allitem:
			showLongDialog();
			break;
		default:
			break;
		}
		// Returning true consumes the long press, so the row's click listener does not also fire.
		return true;
	}

	/**
	 * 给商品添加删除设置
	 */
	public void showLongDialog() {
		// The builder is created once; its item listener reads the good field when an item is
		// chosen, so it acts on the good long-pressed last.
		if (builder == null) {
			builder = new AlertDialog.Builder(mContext);
			builder.setTitle(good.getName());
			builder.setItems(R.array.delete, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
	                switch (which) {
					case 0:
						// Deletion is sent only when keytype is "2", as operation "2" with the
						// token and the good's id.
						if("2".equals(keytype)){
							netWorker.goodsSaveOperate(user.getToken(), good.getId(), "2");
						}
						break;

					default:
						break;
					}
				}
			});
		}
		// The title is reset on each show because the cached builder would otherwise keep the
		// first good's name.
		builder.setTitle(good.getName());
		builder.show();
	}
}
