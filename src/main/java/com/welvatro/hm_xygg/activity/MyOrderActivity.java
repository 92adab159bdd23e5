/*
 * Screen that shows the logged-in user's orders as two pages in a ViewPager, switched either by
 * swiping or by a two-button RadioGroup, with an ImageView indicator slid under the checked
 * button. onCreate reads the user and sizes the indicator, then initData builds one adapter page
 * per Params entry from getPageParams. The two listeners keep the tabs and pages in step: a page
 * swipe checks the matching button, and a button check moves the indicator, records the selected
 * index in i and turns the pager. onResume uses i to find the visible page by its tag and start a
 * refresh on it.
 */
package com.welvatro.hm_xygg.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.view.RefreshLoadmoreLayout;
import com.welvatro.hm_xygg.R;
import com.welvatro.hm_xygg.XYGGActivity;
import com.welvatro.hm_xygg.XYGGApplication;
import com.welvatro.hm_xygg.adapter.MyOrderPagerAdapter;
import com.welvatro.hm_xygg.model.User;

import java.util.ArrayList;

import xtom.frame.util.XtomWindowSize;

/**
 * 我的订单
 */
public class MyOrderActivity extends XYGGActivity {
	private TextView text_title;// 标题
	private ImageButton button_title_left;// 返回键
	private Button button_title_right;// 不可见
	private User user;
	private RadioGroup typeRadioGroup;
	private ImageView imageView;
	private ViewPager viewPager;
	private MyOrderPagerAdapter pagerAdapter;
	private ArrayList<MyOrderPagerAdapter.Params> params;
	/**
	 * X offset the indicator was last moved to; each new TranslateAnimation starts here so the
	 * move is relative to where it rests.
	 */
	private float current_position = 0;
	/**
	 * 屏幕宽度
	 */
	private int width;
	/**
	 * Index of the selected page, set only by TypeListener; it must stay 0 or 1 because onResume
	 * uses it to index params.
	 */
	private int i = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before findView binds views, and the user is read before
		// super.onCreate, since getPageParams needs it; imageView below is only assigned in
		// findView.
		setContentView(R.layout.activity_my_order);
		user = XYGGApplication.getInstance().getLoginUser();
		super.onCreate(savedInstanceState);
		width = XtomWindowSize.getWidth(mContext);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
		RelativeLayout.LayoutParams imageparams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
		// The indicator is one third of the screen wide; on a 1080 px screen it is 360 px wide and
		// is shifted 1080/3/2 = 180 px.
		imageparams.width = width / 3;
		imageView.setLayoutParams(imageparams);
		Animation mAnimation = new TranslateAnimation(0, (width / 3 / 2), 0, 0);
		mAnimation.setFillAfter(true);
		mAnimation.setDuration(0);
		imageView.startAnimation(mAnimation);
		current_position = width / 3 / 2;

		initData();
	}

	/**
	 * Reads the current item before setting the adapter and restores it afterwards, so the pager
	 * keeps its page.
	 */
	private void initData() {
		int i = viewPager.getCurrentItem();
		params = getPageParams();
		pagerAdapter = new MyOrderPagerAdapter(mContext, params);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(i);

	}

	/**
	 * List order is page order: page 0 is built with "2" and page 1 with "1", both carrying the
	 * login token, so user must be non-null here.
	 */
	private ArrayList<MyOrderPagerAdapter.Params> getPageParams() {
		ArrayList<MyOrderPagerAdapter.Params> list = new ArrayList<MyOrderPagerAdapter.Params>();
		MyOrderPagerAdapter.Params firstParams = new MyOrderPagerAdapter.Params("2", user.getToken());
		MyOrderPagerAdapter.Params secondParams = new MyOrderPagerAdapter.Params("1", user.getToken());
		list.add(firstParams);
		list.add(secondParams);
		return list;
	}

	@Override
	protected void findView() {
		button_title_left = (ImageButton) findViewById(R.id.button_title_left);
		text_title = (TextView) findViewById(R.id.text_title);
		button_title_right = (Button) findViewById(R.id.button_title_right);
		typeRadioGroup = (RadioGroup) findViewById(R.id.type);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		imageView = (ImageView) findViewById(R.id.imageview);
		text_title.setText("订单");
		button_title_right.setVisibility(View.GONE);

	}

	@Override
	protected void getExras() {

	}

	@Override
	protected void setListener() {
		button_title_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		typeRadioGroup.setOnCheckedChangeListener(new TypeListener());
		// A limit far above the page count keeps both pages built, so onResume's findViewWithTag
		// can still reach a page that is not visible.
		viewPager.setOffscreenPageLimit(100);
		viewPager.setOnPageChangeListener(new PageChangeListener());
	}

	@Override
	protected void onResume() {
		// Finds the selected page's view through the Params object used as its tag, then triggers
		// that page's refresh listener as if the user had pulled to refresh.
		if (viewPager != null && viewPager.findViewWithTag(params.get(i)) != null) {
			RefreshLoadmoreLayout refreshLoadmoreLayout = (RefreshLoadmoreLayout) viewPager
					.findViewWithTag(params.get(i)).findViewById(R.id.refreshLoadmoreLayout);
			refreshLoadmoreLayout.getOnStartListener().onStartRefresh(
					refreshLoadmoreLayout);
		}
		super.onResume();
	}

	private class TypeListener implements RadioGroup.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.rbt1:
				i = 0;
				// The zero duration and fillAfter together make the indicator jump at once and
				// stay at its new offset.
				Animation mAnimation = new TranslateAnimation(
						current_position, getCurrentCheckedRadioLeft(), 0, 0);
				mAnimation.setFillAfter(true);
				mAnimation.setDuration(0);
				imageView.startAnimation(mAnimation);
				viewPager.setCurrentItem(0);

				break;
			case R.id.rbt2:
				i = 1;
				Animation mAnimation1 = new TranslateAnimation(
						current_position, getCurrentCheckedRadioLeft(), 0, 0);
				mAnimation1.setFillAfter(true);
				mAnimation1.setDuration(0);
				imageView.startAnimation(mAnimation1);
				viewPager.setCurrentItem(1);
				break;
			default:
				break;
			}
			// Runs for every checked id, so the next animation starts from the button now checked.
			current_position = getCurrentCheckedRadioLeft();
		}
	}

	/**
	 * Integer division: on 1080 px, rbt1 gives 180 and rbt2 gives 540; an unknown id gives 0.
	 */
	private float getCurrentCheckedRadioLeft() {
		int id = typeRadioGroup.getCheckedRadioButtonId();
		float f = 0;
		switch (id) {
		case R.id.rbt1:
			f = width / 3 / 2;
			break;
		case R.id.rbt2:
			f = width / 2;
			break;
		default:
			break;
		}
		return f;
	}

	private class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Checking the button fires TypeListener, which calls setCurrentItem on the page that
			// is already shown and moves the indicator.
			switch (position) {
			case 0:
				typeRadioGroup.check(R.id.rbt1);
				break;
			case 1:
				typeRadioGroup.check(R.id.rbt2);
				break;
			default:
				break;
			}

		}

	}

	/**
	 * The network callbacks are left empty because this activity handles no task results itself.
	 */
	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {

	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {

	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {

	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {

	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {

	}
}
