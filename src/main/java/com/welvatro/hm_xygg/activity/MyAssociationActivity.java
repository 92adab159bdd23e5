/*
 * Keeps a two-page ViewPager and a pair of radio buttons in step on a "社团" screen, with an
 * indicator image sliding under the checked button. onCreate sets the layout and reads the login
 * user before super.onCreate, and the code after that call relies on the view fields from findView
 * already being set. Checking a button moves the indicator and the pager. Swiping a page checks
 * the matching button, which runs the same path. pageIndex remembers the shown page so onResume
 * can restart that page's refresh.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.view.RefreshLoadmoreLayout;
import com.welvatro.hm_xygg.R;
import com.welvatro.hm_xygg.XYGGActivity;
import com.welvatro.hm_xygg.XYGGApplication;
import com.welvatro.hm_xygg.adapter.MyAssociationPagerAdapter;
import com.welvatro.hm_xygg.model.User;

import java.util.ArrayList;

import xtom.frame.util.XtomWindowSize;

/** 社团
 */
public class MyAssociationActivity extends XYGGActivity{

	private ImageButton button_title_left;
	private TextView text_title;
	private Button button_title_right;

	private RadioGroup typeRadioGroup;


	private ViewPager viewPager;
	private MyAssociationPagerAdapter pagerAdapter;
	private ArrayList<MyAssociationPagerAdapter.Params> params;

	private ImageView imageView;
	/**
	 * Indicator's x offset in pixels after the last translation; each new animation starts here so
	 * the bar moves from where it currently sits.
	 */
	private float current_position = 0;
	private int width;
	private User user;

	/**
	 * Only 0 or 1, set by TypeListener; selects the params entry that onResume uses as the page's
	 * view tag.
	 */
	private int pageIndex = 0;
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_my_association);
		user = XYGGApplication.getInstance().getLoginUser();
		super.onCreate(savedInstanceState);
		width = XtomWindowSize.getWidth(mContext);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView
				.getLayoutParams();
		RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
		// Indicator spans a third of the screen, e.g. 360 px on a 1080 px wide screen.
		params1.width = (int)width / 3;// 获取屏幕宽度后设置  current_item选项卡的长度为屏幕的三分之一
		imageView.setLayoutParams(params1);
		// A zero-duration translation with fillAfter places the bar at width/6 (180 px for 1080)
		// at once, and current_position records that offset for the next move.
		Animation mAnimation = new TranslateAnimation(0, width/6, 0, 0);
		mAnimation.setFillAfter(true);
		mAnimation.setDuration(0);
		imageView.startAnimation(mAnimation);
		current_position = width/6;
		((RadioButton)typeRadioGroup.findViewById(R.id.rbt1)).setText("加入的社团");
		((RadioButton)typeRadioGroup.findViewById(R.id.rbt2)).setText("搜索社团");
		initData();
	}

	/**
	 * 初始化界面
	 */
	private void initData()
	{
		// Saves the current item before replacing the adapter and restores it afterwards; on the
		// first call from onCreate it is 0.
		int curr =viewPager.getCurrentItem();
		params = getPageParams();
		pagerAdapter = new MyAssociationPagerAdapter(mContext, params);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(curr);
	}


	/**
	 * One Params per page, in page order, so list index equals page position and pageIndex.
	 */
	private ArrayList<MyAssociationPagerAdapter.Params> getPageParams() {
		ArrayList<MyAssociationPagerAdapter.Params> params = new ArrayList<>();
		params.add(new MyAssociationPagerAdapter.Params("4"));
		params.add(new MyAssociationPagerAdapter.Params("5"));
		return params;
	}
	@Override
	protected void findView() {

		button_title_left = (ImageButton) findViewById(R.id.button_title_left);
		text_title = (TextView) findViewById(R.id.text_title);
		button_title_right = (Button) findViewById(R.id.button_title_right);
		typeRadioGroup = (RadioGroup) findViewById(R.id.type);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		imageView = (ImageView) findViewById(R.id.imageview);
		text_title.setText("社团");
		typeRadioGroup.findViewById(R.id.rbt1);
		button_title_right.setVisibility(View.GONE);

	}

	@Override
	protected void getExras() {

	}
	protected void setListener() {
		button_title_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		typeRadioGroup.setOnCheckedChangeListener(new TypeListener());
		// A limit this high keeps both pages attached, so findViewWithTag in onResume can still
		// find a page that is not on screen.
		viewPager.setOffscreenPageLimit(100);
		viewPager.setOnPageChangeListener(new PageChangeListener());
	}

	private class PageChangeListener implements ViewPager.OnPageChangeListener
	{

		@Override
		public void onPageScrollStateChanged(int position) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
								   int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Checking a button fires TypeListener, which then sets the pager to the page already
			// selected and updates pageIndex.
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

	@Override
	protected void onResume() {
		// Pages are looked up by their Params tag; if that page's view is not built yet, the
		// refresh is skipped. Otherwise the page's RefreshLoadmoreLayout start listener is called
		// directly to reload it on each resume.
		if (viewPager != null && viewPager.findViewWithTag(params.get(pageIndex)) != null) {
			RefreshLoadmoreLayout loadmoreLayout = (RefreshLoadmoreLayout) viewPager
					.findViewWithTag(params.get(pageIndex))
					.findViewById(R.id.refreshLoadmoreLayout);
			loadmoreLayout.getOnStartListener()
					.onStartRefresh(loadmoreLayout);
		}
		super.onResume();
	}

	/**
	 * Target indicator offset for the checked button: rbt1 gives width/6, rbt2 gives width/2, and
	 * no checked button gives 0. On a 1080 px screen these are 180 and 540.
	 */
	private float getCurrentCheckedRadioLeft() {
		int id = typeRadioGroup.getCheckedRadioButtonId();
		if (id == R.id.rbt1) {
			return width/6;
		} else if (id == R.id.rbt2) {
			return width/2;
		} else {
			return 0;
		}
	}

	private class TypeListener implements RadioGroup.OnCheckedChangeListener
	{

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Both cases animate from the stored offset to the new target, e.g. 180 to 540 when
			// moving to rbt2. The target is then saved at the end.
			switch (checkedId) {
				case R.id.rbt1:
					TranslateAnimation mAnimation = new TranslateAnimation(
							current_position, getCurrentCheckedRadioLeft(), 0, 0);
					mAnimation.setFillAfter(true);
					mAnimation.setDuration(0);
					imageView.startAnimation(mAnimation);
					viewPager.setCurrentItem(0);
					pageIndex =0;
					break;
				case R.id.rbt2:
					TranslateAnimation mAnimation1 = new TranslateAnimation(
							current_position, getCurrentCheckedRadioLeft(), 0, 0);
					mAnimation1.setFillAfter(true);
					mAnimation1.setDuration(0);
					imageView.startAnimation(mAnimation1);
					viewPager.setCurrentItem(1);
					pageIndex =1;
					break;

				default:
					break;
			}
			current_position = getCurrentCheckedRadioLeft();
		}

	}


	/**
	 * None of the shown code starts a network task, so these callbacks have nothing to handle.
	 */
	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {

	}
	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {

	}
	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask, HemaBaseResult baseResult) {

	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask, HemaBaseResult baseResult) {

	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {

	}
}
