/*
 * Feeds a list of food goods into a ListView, optionally topped by one banner row that hosts a
 * ViewPager of ads. getCount, getItemViewType and setData1 share one offset rule: when the ad list
 * has at least one entry, row 0 is the banner and goods shift down one row; otherwise goods start
 * at row 0. getView returns a sized empty view for the goods slot when there are no goods;
 * otherwise it inflates or reuses a row and binds it. A goods row opens a detail screen on tap,
 * reading its good back from the row's tag.
 */
package com.welvatro.hm_xygg.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.hm_xygg.R;
import com.welvatro.hm_xygg.XYGGUtil;
import com.welvatro.hm_xygg.activity.GoodsInforActivity;
import com.welvatro.hm_xygg.model.ModuleAd;
import com.welvatro.hm_xygg.model.SubModuleGood;
import com.welvatro.hm_xygg.view.XYGGViewPager;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.XtomActivity;
import xtom.frame.image.load.XtomImageTask;

/**
 * 美食
 *
 */
public class FoodsListAdapter extends HemaAdapter {
    /**
     * Rows are read from this list by index; the constructor keeps the caller's reference, so
     * changes to it show up on the next getView.
     */
    private ArrayList<SubModuleGood> goods;
    /**
     * Whether this is null or empty decides if the banner row exists, which shifts every goods
     * index by one.
     */
    private ArrayList<ModuleAd> adds;
    private ListView listView;
    private String emptyString = "列表为空";
    /**
     * Holder of the most recently bound banner row; setData overwrites it and setData0 sets the
     * pager adapter through it.
     */
    private ViewHolder0 holder0;
    /**
     * Latest pager adapter; the page-change listener reads this field when a page is selected, not
     * a copy.
     */
    private ViewPagerAdapter adapter;

    public FoodsListAdapter(Context mContext,
                            ArrayList<SubModuleGood> goods, ArrayList<ModuleAd> adds,ListView listview) {
        super(mContext);
        this.goods = goods;
        this.adds = adds;
        this.listView = listview;
    }

    @Override
    public int getCount() {
        // Examples: 3 goods, no ads gives 3; 3 goods with ads gives 4 (banner plus goods); no
        // goods with ads gives 2 (banner plus empty row); no goods, no ads gives 1 (empty row).
        if (adds == null || adds.size() < 1) {
            return goods == null || goods.size() == 0 ? 1 : goods.size();
        } else {
            return goods == null || goods.size() == 0 ? 2 : goods.size() + 1;
        }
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
    public int getViewTypeCount() {
        // A second view type exists only when there is a banner.
        return adds == null || adds.size() < 1 ? 1 : 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Only row 0 is a banner, and only when ads exist.
        return position == 0 && adds != null && adds.size() > 0 ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        // The empty view replaces only type-1 rows, so the banner is still built when ads exist
        // and goods do not; it carries no TAG_VIEWHOLDER, so it is never taken for a reusable row.
        if (isEmpty() && type == 1) {
            convertView = getEmptyView(parent);
        } else {
            // Reuse is keyed on TAG_VIEWHOLDER, which only setData1 sets, so a recycled goods row
            // is reused while a banner row is inflated again on each call.
            if (convertView == null || convertView.getTag(R.id.TAG_VIEWHOLDER) == null) {
                switch (type) {
                    case 0:
                        convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_viewpager1, null);
                        holder0 = new ViewHolder0();
                        findView0(holder0, convertView);
                        convertView.setTag(R.id.kind_0, holder0);
                        break;
                    case 1:
                        convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_foods, null);
                        ViewHolder1 holder = new ViewHolder1();
                        findView1(holder, convertView);
                        convertView.setTag(R.id.kind_1, holder);
                        break;
                }
            }
            // Binding runs for new and reused rows alike, so every field set below must be set on
            // each call.
            setData(type, convertView, position);
        }
        return convertView;
    }

    private void setData(int type, View convertView, int position) {
        switch (type) {
            case 0:
                holder0 = (ViewHolder0) convertView.getTag(R.id.kind_0);
                setData0(holder0, convertView, adds);
                break;
            case 1:
                ViewHolder1 holder1 = (ViewHolder1) convertView
                        .getTag(R.id.kind_1);
                setData1(holder1, convertView, position);
                break;
        }
    }

    private void setData0(ViewHolder0 mHolder, View mView,
                          ArrayList<ModuleAd> adds) {
        // 设置ViewPager
        mHolder.pager.setOffscreenPageLimit(100);
        // A new pager adapter is built on every bind of the banner row.
        adapter = new ViewPagerAdapter(mContext, adds, mView);
        holder0.pager.setAdapter(adapter);
        // Mirrors the selected page in the indicator by checking the RadioButton at the same index
        // as the page.
        holder0.pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				((RadioButton) adapter.getIndicator().getChildAt(arg0))
                .setChecked(true);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
       
    }

    private void setData1(ViewHolder1 holder, View view, int position) {
        // The top strip shows only above the first goods row: row 0 without ads, row 1 with ads.
        if (adds == null || adds.size() < 1) {
            if (position == 0) {
                holder.top.setVisibility(View.VISIBLE);
            } else {
                holder.top.setVisibility(View.GONE);
            }
        } else {
            if (position == 1) {
                holder.top.setVisibility(View.VISIBLE);
            } else {
                holder.top.setVisibility(View.GONE);
            }
        }
        // Example: with ads, row 1 reads goods[0]; without ads, row 1 reads goods[1].
        SubModuleGood infor = adds != null && adds.size() > 0 ? goods
                .get(position - 1) : goods.get(position);
        // 加载图片
        if (!isNull(infor.getImage_url())) {
            // The load goes through the hosting activity's imageWorker, so mContext must be an
            // XtomActivity or the cast throws; a malformed URL clears the image instead.
            try {
                URL url = new URL(infor.getImage_url());
                XtomImageTask task = new XtomImageTask(holder.imageView, url,
                        mContext, listView);
                ((XtomActivity) mContext).imageWorker.loadImage(task);
            } catch (MalformedURLException e) {
                holder.imageView.setImageDrawable(null);
            }
        }
        holder.text_title.setText(infor.getName());
        holder.text_desc.setText(infor.getBrief());
        // Example: old price 12 gives "12元/" followed by the unit, drawn struck through.
        holder.text_price_old.setText(infor.getOld_price() + "元/"
                + infor.getDanwei());
        // This adds strike-through to the existing paint flags.
        holder.text_price_old.setPaintFlags(holder.text_price_old.getPaintFlags()
                | Paint.STRIKE_THRU_TEXT_FLAG);
        SpannableString str = new SpannableString(infor.getPrice() + "元/"
                + infor.getDanwei());
        // The color span covers only the price text; for price "9.9" it spans characters 0 to 3,
        // and the "元/" plus unit keeps the default color.
        str.setSpan(new ForegroundColorSpan(0xFFFA546A), 0, infor.getPrice()
                .length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.text_price_new.setText(str);
        // This tag does two jobs: it marks the row as reusable for getView, and it gives the click
        // listener the good currently bound.
        view.setTag(R.id.TAG_VIEWHOLDER, infor);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The good is read from the tag at click time, so a recycled row opens the good it
                // shows now.
                SubModuleGood infor = (SubModuleGood) v
                        .getTag(R.id.TAG_VIEWHOLDER);
                Intent it = new Intent(mContext, GoodsInforActivity.class);
                it.putExtra("name", infor.getName());
                it.putExtra("id", infor.getId());
                mContext.startActivity(it);
            }
        });
    }

    private void findView0(ViewHolder0 mHolder, View mView) {
        mHolder.pager = (XYGGViewPager) mView.findViewById(R.id.viewpager);
    }

    private void findView1(ViewHolder1 holder, View view) {
        holder.top = view.findViewById(R.id.top);
        holder.imageView = (ImageView) view.findViewById(R.id.imageview);
        holder.text_title = (TextView) view.findViewById(R.id.textview_0);
        holder.text_desc = (TextView) view.findViewById(R.id.textview_1);
        holder.text_price_old = (TextView) view.findViewById(R.id.textview_2);
        holder.text_price_new = (TextView) view.findViewById(R.id.textview_3);
    }

    private static class ViewHolder0 {
        XYGGViewPager pager;
    }

    private static class ViewHolder1 {
        View top;
        ImageView imageView;
        TextView text_title, text_desc, text_price_old, text_price_new;
    }

    private TextView emptyTextView;

    @Override
    public View getEmptyView(ViewGroup parent) {
        int titleHeight = 0;
        // With a banner present, 150dp is taken off the empty view's height so the banner and the
        // empty row together fit the parent.
        if (adds != null && adds.size() >= 1) {
            titleHeight = XYGGUtil.dip2px(mContext, 150);
        }
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.listitem_empty, null);
        // Kept so setEmptyString can change the message already on screen.
        emptyTextView = (TextView) view.findViewById(R.id.textview);
        emptyTextView.setText(emptyString);
        int width = parent.getWidth();
        // Sized from the parent's current width and height.
        int height = parent.getHeight() - titleHeight;
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(width,
                height);
        view.setLayoutParams(params);
        return view;
    }

    @Override
    public void setEmptyString(String content) {
        if (emptyTextView != null) {
            emptyTextView.setText(content);
        }
        // Stored so empty views built later show the new text.
        emptyString = content;
    }

    @Override
    public boolean isEmpty() {
        // A null goods list counts as empty.
        return goods == null ? true : goods.size() == 0;
    }
}
