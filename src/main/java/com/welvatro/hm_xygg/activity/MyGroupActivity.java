/*
 * Shows three tabbed pages in a ViewPager under a row of three radio buttons, with an indicator
 * image one third of the screen wide that jumps under the checked button. Paging and the radio
 * group keep each other in step: a page swipe checks the matching button, and checking a button
 * moves the indicator, switches the page and records its index in i. onResume uses that index to
 * find the shown page's layout by its Params tag and start a refresh. The network callbacks handle
 * no request type.
 */
package com.welvatro.hm_xygg.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.view.RefreshLoadmoreLayout;
import com.welvatro.hm_xygg.R;
import com.welvatro.hm_xygg.XYGGActivity;
import com.welvatro.hm_xygg.XYGGApplication;
import com.welvatro.hm_xygg.XYGGHttpInformation;
import com.welvatro.hm_xygg.adapter.MyGroupPagerAdapter;
import com.welvatro.hm_xygg.adapter.MyGroupPagerAdapter.Params;
import com.welvatro.hm_xygg.model.User;

import java.util.ArrayList;

import xtom.frame.util.XtomWindowSize;

public class MyGroupActivity extends XYGGActivity {

	private ImageButton button_title_left;
	private TextView text_title;
	private Button button_title_right;
	private RadioGroup typeRadioGroup;
	/**
	 * Lets other code reach the live activity; onDestroy clears it only when it still points at
	 * this one.
	 */
	public static MyGroupActivity instance = null;

	private ViewPager viewPager;
	private ImageView imageView;
	private int width;
	/**
	 * Indicator's current left offset in pixels, used as the start point of its next move.
	 */
	private float current_position = 0;
	/**
	 * Index of the last checked tab, 0 to 2, which picks the Params tag that onResume refreshes.
	 */
	private int i = 0;

	private MyGroupPagerAdapter pagerAdapter;
	private ArrayList<Params> params;

	private User user;

	private View rootview;
	
	@Override
	protected void onCreate(Bundle arg0) {
		setContentView(R.layout.activity_my_college);
		user = XYGGApplication.getInstance().getLoginUser();
		// imageView is used right after this call, so the views must be bound by the time it
		// returns.
		super.onCreate(arg0);
		// The latest created MyGroupActivity is kept in instance until it is destroyed.
		instance = this;
		// 获得当前屏幕的长度宽度
		width = XtomWindowSize.getWidth(mContext);
		RelativeLayout.LayoutParams lp = (LayoutParams) imageView
				.getLayoutParams();
		RelativeLayout.LayoutParams lp1 = (LayoutParams) imageView
				.getLayoutParams();
		// The indicator spans one tab, e.g. a 1080-pixel screen gives 360.
		lp1.width = width / 3;
		imageView.setLayoutParams(lp1);

		initData();
	}

	private void initData() {
		// 记录当前ViewPager的选中项
		int curr = viewPager.getCurrentItem();
		params = getPageParams();
		pagerAdapter = new MyGroupPagerAdapter(mContext, params,rootview);
		viewPager.setAdapter(pagerAdapter);
		// Restores the page that was shown before the adapter was replaced; on first creation this
		// is page 0.
		viewPager.setCurrentItem(curr);
	}

	/**
	 * One Params per tab, in the same order as rbt0 to rbt2 and page positions 0 to 2; onResume
	 * finds each page's view by its Params tag.
	 */
	private ArrayList<Params> getPageParams() {
		ArrayList<Params> params = new ArrayList<Params>();
		Params param = new Params("1");
		params.add(param);
		param = new Params("2");
		params.add(param);
		param = new Params("3");
		params.add(param);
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
		rootview = (View) findViewById(R.id.rootview);

		text_title.setText("群");
		button_title_right.setVisibility(View.GONE);
		RadioButton rb0 = (RadioButton) typeRadioGroup
				.findViewById(R.id.rbt0);
		rb0.setText("我建的");
		RadioButton rb1 = (RadioButton) typeRadioGroup
				.findViewById(R.id.rbt1);
		rb1.setText("加入的");
		RadioButton rb2 = (RadioButton) typeRadioGroup
				.findViewById(R.id.rbt2);
		rb2.setText("搜索群");
	}

	@Override
	protected void getExras() {
	}

	@Override
	protected void setListener() {
		button_title_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			finish();
				
			}
		});
		
		typeRadioGroup.setOnCheckedChangeListener(new TypeListener());
		// This keeps all three pages alive, so onResume can still find a page's layout by its tag.
		viewPager.setOffscreenPageLimit(100);
		viewPager.setOnPageChangeListener(new PageChangeListener());
	}
	@Override
	protected void onResume() {
		// If the page at i has no view attached yet, nothing is refreshed.
		if(viewPager!=null&&viewPager.findViewWithTag(params.get(i))!=null){
			RefreshLoadmoreLayout layout = (RefreshLoadmoreLayout) viewPager.findViewWithTag(params.get(i)).findViewById(R.id.refreshLoadmoreLayout);
			// Calls the layout's own start listener directly, so the page reloads as if the user
			// had pulled to refresh.
			layout.getOnStartListener().onStartRefresh(layout);
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
	
	/**
	 * Maps the checked button to the indicator's left edge with integer division, e.g. for width
	 * 1080: rbt0 gives 0, rbt1 gives 360 and rbt2 gives 720; with nothing checked it gives 0.
	 */
	private float getCurrentCheckedRadioLeft() {
		switch (typeRadioGroup.getCheckedRadioButtonId()) {
		case R.id.rbt0:
			return 0;
		case R.id.rbt1:
			return width / 3;
		case R.id.rbt2:
			return width * 2 / 3;
		default:
			return 0;
		}
	}

	private class PageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// Checking a button here fires TypeListener, which moves the indicator and sets the
			// same page again.
			switch (position) {
			case 0:
				typeRadioGroup.check(R.id.rbt0);
				break;
			case 1:
				typeRadioGroup.check(R.id.rbt1);
				break;
			case 2:
				typeRadioGroup.check(R.id.rbt2);
				break;
			default:
				break;
			}

		}
	}

	private class TypeListener implements OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup arg0, int arg1) {
			switch (arg1) {

			case R.id.rbt0:
				// With duration 0 the indicator jumps straight from current_position to the
				// checked tab's left edge, e.g. 0 to 720 when going from rbt0 to rbt2 on a
				// 1080-pixel screen.
				Animation animation0 = new TranslateAnimation(current_position,
						getCurrentCheckedRadioLeft(), 0f, 0f);
				animation0.setFillAfter(true);// True:图片停在动画结束位置
				animation0.setDuration(0);
				imageView.startAnimation(animation0);
				viewPager.setCurrentItem(0);
				i=0;
				break;

			case R.id.rbt1:
				Animation animation1 = new TranslateAnimation(current_position,
						getCurrentCheckedRadioLeft(), 0f, 0f);
				animation1.setFillAfter(true);// True:图片停在动画结束位置
				animation1.setDuration(0);
				imageView.startAnimation(animation1);
				viewPager.setCurrentItem(1);
				i=1;
				break;

			case R.id.rbt2:
				Animation animation2 = new TranslateAnimation(current_position,
						getCurrentCheckedRadioLeft(), 0f, 0f);
				animation2.setFillAfter(true);// True:图片停在动画结束位置
				animation2.setDuration(0);
				imageView.startAnimation(animation2);
				viewPager.setCurrentItem(2);
				i=2;
				break;
			}

			// The checked id already equals arg1 here, so this stores the new offset as the start
			// of the next move.
			current_position = getCurrentCheckedRadioLeft();

		}

	}

	/**
	 * This and the other network callbacks below cast the task's request type and switch on it
	 * with only a default branch, so every response is ignored.
	 */
	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		XYGGHttpInformation information = (XYGGHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		XYGGHttpInformation information = (XYGGHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		default:
			break;
		}
	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		XYGGHttpInformation information = (XYGGHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		default:
			break;
		}
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		XYGGHttpInformation information = (XYGGHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		default:
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		XYGGHttpInformation information = (XYGGHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		default:
			break;
		}
	}

}
