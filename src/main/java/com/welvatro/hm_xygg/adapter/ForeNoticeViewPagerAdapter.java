/*
 * Shows a ViewPager of goods images, each page with two caption lines, plus a RadioGroup of page
 * dots. The constructor registers this adapter as the pager's page-change listener, builds the
 * dots, then collects the large-image URLs, all sized by getCount, which is the size of imgs. Each
 * page is created once and stored as the container child at its own position; destroyItem removes
 * nothing, so created pages stay attached. Tapping any image opens the album screen with every
 * large-image URL.
 */
package com.welvatro.hm_xygg.adapter;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.welvatro.hm_xygg.R;
import com.welvatro.hm_xygg.activity.AlbumActivity;
import com.welvatro.hm_xygg.activity.ForeNoticeActivity;
import com.welvatro.hm_xygg.model.GoodsImg;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;

public class ForeNoticeViewPagerAdapter extends PagerAdapter implements
        View.OnClickListener, ViewPager.OnPageChangeListener {
    /**
     * The concrete activity type is needed for its imageWorker, used to load page images.
     */
    private ForeNoticeActivity mContext;
    private ArrayList<GoodsImg> imgs;
    private RadioGroup mIndicator;
    /**
     * Dot height in pixels, 15dp converted by screen density.
     */
    private int size;
    /**
     * Parallel to imgs: entry i is the large URL of image i.
     */
    private String[] largeImgs;
    private ViewPager viewpager;

    public ForeNoticeViewPagerAdapter(ForeNoticeActivity context, ArrayList<GoodsImg> imgs,
            ViewPager viewPager, RadioGroup radiogroup) {
        this.mContext = context;
        this.imgs = imgs;
        this.viewpager = viewPager;
        this.viewpager.setOnPageChangeListener(this);
        this.mIndicator = radiogroup;
        initIndicator();
        initLargeImgArray();
    }

    private void initLargeImgArray() {
        largeImgs = new String[getCount()];
        for (int i = 0; i < getCount(); i++) {
            largeImgs[i] = imgs.get(i).getImgurlbig();
        }
    }

    private void initIndicator() {
        // 设置标记图片
        float density = mContext.getResources().getDisplayMetrics().density;
        // Example: density 2 gives a 30px dot.
        size = (int) (15 * density);
        mIndicator.removeAllViews();
        // With one image or none, no dots are shown.
        if (getCount() > 1) {
            for (int i = 0; i < getCount(); i++) {
                RadioButton button = new RadioButton(mContext);
                button.setButtonDrawable(R.drawable.indicator_show);
                button.setChecked(false);
                // Ids equal page indices, and onPageSelected finds a dot by the same index.
                button.setId(i);
                // Dots only follow the pager; tapping them does nothing.
                button.setClickable(false);
                // Every dot but the last is 1.5 times wider, leaving a gap; at 30px that is 45px
                // wide.
                int width = (int) (i == getCount() - 1 ? size : size * 1.5);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, size);
                button.setLayoutParams(params);
                // The first dot starts checked to match page 0.
                if (i == 0) {
                    button.setChecked(true);
                }
                mIndicator.addView(button);
            }
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }

    private ViewHolder holder;

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View mView;
        // A page is built only if the container has no child at this index; otherwise the existing
        // child is returned as the page.
        if (container.getChildAt(position) == null) {
            mView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_viewpager, null);
            holder = new ViewHolder();
            GoodsImg goods = imgs.get(position);
            findView(mView, holder);
            setData(goods, holder);
            // Inserted at its own index so a later getChildAt(position) finds it.
            container.addView(mView, position);
        } else {
            mView = container.getChildAt(position);
        }
        return mView;
    }

    @Override
    public int getCount() {
        return imgs.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // The page object is the page view itself.
        return arg0 == arg1;
    }

    private static class ViewHolder {
        ImageView food_img;
        TextView content1;
        TextView content2;
        RadioGroup radiogroup;
    }

    @Override
    public void onClick(View v) {
    }

    private void setData(GoodsImg goods, ViewHolder viewHolder) {
        viewHolder.content1.setText(goods.getFirst_line());
        viewHolder.content2.setText(goods.getSecond_line());
        // 加载图片
        String imgurl = goods.getImgurl();
        // A malformed URL is ignored and the image stays unset.
        try {
            URL url = new URL(imgurl);
            XtomImageTask imageTask = new XtomImageTask(viewHolder.food_img,
                    url, mContext);
            mContext.imageWorker.loadImage(imageTask);
        } catch (MalformedURLException e) {
        }
        // Every page's listener passes the same full array, so the album gets all large images
        // whichever page was tapped.
        viewHolder.food_img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent it=new Intent(mContext,AlbumActivity.class);
                it.putExtra("imgs", largeImgs);
                mContext.startActivity(it);
            }
        });

    }

    private void findView(View mView, ViewHolder holder) {
        holder.food_img = (ImageView) mView.findViewById(R.id.food_img);
        holder.content1 = (TextView) mView.findViewById(R.id.content1);
        holder.content2 = (TextView) mView.findViewById(R.id.content2);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    /**
     * Checks the dot at the selected index; since the dots sit in a RadioGroup, the previously
     * checked one is unchecked.
     */
    @Override
    public void onPageSelected(int arg0) {
        ((RadioButton) mIndicator.getChildAt(arg0)).setChecked(true);
    }

}
