/*
 * Shows one About record as a single list row holding an image pager and a text body, or the base
 * class's empty view when the record has no id. getView inflates a row or reuses one that carries
 * a holder tag, and setDataBlog then fills it. The pager adapter is created on the first bind that
 * has images and is reused afterwards, so later binds only refresh it. The class also listens for
 * page changes to keep the radio indicator in step. Callers swap the record with setAbout and then
 * call notifyDataSetChanged, which refreshes the pager before the list.
 */
package com.welvatro.hm_xygg.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.hm_xygg.R;
import com.welvatro.hm_xygg.model.About;
import com.welvatro.hm_xygg.model.Image;

import java.util.ArrayList;

public class AboutClassAdapter extends HemaAdapter implements
		ViewPager.OnPageChangeListener {
	/**
	 * Passed unchanged to the image pager adapter; this class never reads it itself.
	 */
	private View rootView;
	/**
	 * Stays null until a bind sees at least one image, then is kept for the adapter's life;
	 * onPageSelected reads it without checking.
	 */
	private BlogInfoImageAdapter imageAdapter;
	public About about;
	private ArrayList<Image> images;

	public AboutClassAdapter(Context mContext, View rootView, About about,
			ArrayList<Image> images) {
		super(mContext);
		this.about = about;
		this.rootView = rootView;
		this.images = images;
	}

	@Override
	public int getCount() {
		// Always exactly one row: the About content or, when isEmpty holds, the placeholder.
		return 1;
	}

	@Override
	public boolean isEmpty() {
		// Starts as true so that a null about, whose getId call throws and is caught below, counts
		// as empty.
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (isEmpty())
			return getEmptyView(parent);
		// A recycled view is reused only if it carries a holder under TAG_VIEWHOLDER, because the
		// empty view has none.
		if (convertView == null || convertView.getTag(R.id.TAG_VIEWHOLDER) == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_about_class, null);
			BlogHolder bHolder = new BlogHolder();
			findViewBlog(convertView, bHolder);
			convertView.setTag(R.id.TAG_VIEWHOLDER, bHolder);
		}
		BlogHolder bHolder = (BlogHolder) convertView.getTag(R.id.TAG_VIEWHOLDER);
		setDataBlog(position, bHolder);
		return convertView;
	}

	private void setDataBlog(int position, BlogHolder holder) {
		// With no images the whole pager frame is hidden, with one image the pager shows but the
		// mask is hidden, and with two or more both show.
		if(images.size() < 1){
			holder.fl_viewpager.setVisibility(View.GONE);
		}else{
			holder.fl_viewpager.setVisibility(View.VISIBLE);
			if(images.size() == 1){
				holder.fl_mask.setVisibility(View.GONE);
			}else{
				holder.fl_mask.setVisibility(View.VISIBLE);
			}
			if(imageAdapter == null){
				imageAdapter = new BlogInfoImageAdapter(mContext, rootView, images,
						holder.radioGroup, "2");
				holder.viewPager.setAdapter(imageAdapter);
			}else{
				imageAdapter.notifyDataSetChanged();
			}

			holder.viewPager.setOnPageChangeListener(this);
		}

		holder.content.setText(about.getContent());
	}

	private static class BlogHolder {
		FrameLayout fl_viewpager;
		TextView content;
		ViewPager viewPager;
		RadioGroup radioGroup;
		FrameLayout fl_mask;
	}

	private void findViewBlog(View view, BlogHolder holder) {
		holder.fl_viewpager = (FrameLayout) view.findViewById(R.id.fl_viewpager);
		holder.content = (TextView) view.findViewById(R.id.content);
		holder.viewPager = (ViewPager) view.findViewById(R.id.viewpager);
		holder.radioGroup = (RadioGroup) view.findViewById(R.id.radiogroup);
		holder.fl_mask = (FrameLayout) view.findViewById(R.id.fl_mask);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	/**
	 * Checks the radio button whose index matches the selected page, so the indicator group must
	 * hold one RadioButton per image, in pager order.
	 */
	@Override
	public void onPageSelected(int position) {
		((RadioButton) imageAdapter.getIndicator().getChildAt(position))
				.setChecked(true);
	}
	
	
	/**
	 * Refreshes the shared pager adapter first, so the rebound row shows the current image list.
	 */
	@Override
	public void notifyDataSetChanged() {
		if(imageAdapter != null){
			imageAdapter.notifyDataSetChanged();
		}
		super.notifyDataSetChanged();
	}
	public void setAbout(About about){
		this.about = about;
	}
}
