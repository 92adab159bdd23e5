/*
 * Shows product sub-modules as swipeable pages under a horizontal tab strip with a sliding
 * indicator image. onCreate makes each tab a third of the screen wide and requests the sub-module
 * list; the network callbacks show or hide a progress dialog and, on success, build the tabs and
 * the pager from the returned list. A tab click moves the pager, and the page-change listener
 * recolours the selected tab, moves the indicator with zero-length TranslateAnimations and scrolls
 * the strip. The listener keeps its position in beginPosition, endPosition, currentFragmentIndex
 * and isEnd, which are shared between its three callbacks.
 */
package com.welvatro.hm_xygg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_xygg.R;
import com.welvatro.hm_xygg.XYGGActivity;
import com.welvatro.hm_xygg.XYGGHttpInformation;
import com.welvatro.hm_xygg.adapter.FoodListPagerAdapter;
import com.welvatro.hm_xygg.adapter.FoodListPagerAdapter.Params;
import com.welvatro.hm_xygg.model.SubModule;

import java.util.ArrayList;

import xtom.frame.util.XtomWindowSize;

/**
 * 商品列表界面
 */
public class FoodListActivity extends XYGGActivity implements OnClickListener{
	private ImageButton button_title_left;
	private TextView text_title;
	private ImageView title_right;
	private HorizontalScrollView mHorizontalScrollView;// 上面的水平滚动控件
	private LinearLayout mLinearLayout;// 上面的水平滚动控件内部的线性布局
	private TextView[] textViews;// 上部标题数组

	private ViewPager pager;// 页卡内容,中间通用模块
	private ArrayList<SubModule> subModules = new ArrayList<SubModule>();
	private ImageView mImageView;// 动画图片

	private int beginPosition;// 动画图片偏移量
	private int currentFragmentIndex = 0;//当前显示的页卡索引
	private int endPosition;//动画图片的终点位置
	private int item_width;//每个选项卡的长度
	private int mScreenWidth;//屏幕宽度
	private boolean isEnd;//界面是否跳转完成
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate. mImageView is used two lines later, so findView
		// must have bound it by then.
		setContentView(R.layout.activity_food_list);
		super.onCreate(savedInstanceState);
		mScreenWidth = XtomWindowSize.getWidth(mContext);
		// Rounds a third of the screen width to the nearest pixel: 1080 gives 360, and 1082 gives
		// 360.67 + 0.5, which truncates to 361.
		item_width = (int) ((mScreenWidth / 3.0) + 0.5);
		mImageView.getLayoutParams().width = item_width;
		listSubModule();
	}
	private void listSubModule() {
		getNetWorker().listSubModule("12");
	}

	@Override
	protected void findView() {
		button_title_left = (ImageButton) findViewById(R.id.button_title_left);
		text_title = (TextView) findViewById(R.id.text_title);
		title_right = (ImageView) findViewById(R.id.title_right);
		mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.hsv_view);
		pager = (ViewPager) findViewById(R.id.viewpager);
		mLinearLayout = (LinearLayout) findViewById(R.id.hsv_content);
		mImageView = (ImageView) findViewById(R.id.img1);
		text_title.setText("呱呱商城");
	}

	@Override
	protected void getExras() {
	}
	/**
	 * Builds one Params per sub-module in list order, so page index i and tab index i refer to the
	 * same sub-module.
	 */
	private ArrayList<Params> getPageParams(){
		ArrayList<Params> array = new ArrayList<Params>();
		for (int i = 0; i < subModules.size(); i++) {
			array.add(new Params(subModules.get(i)));
		}
		return array;
	}
	/**
	 * 在此写设置监听<br/>
	 * 如：button1.setOnClickListener(this);响应见onClick(v)
	 */
	@Override
	protected void setListener() {
		button_title_left.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		title_right.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,GoodsSearchActivity.class);
				startActivity(intent);
			}
		});
		
	}
	

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		XYGGHttpInformation information = (XYGGHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case LIST_SUB_MODULE:
			showProgressDialog("正在获取数据");
			break;

		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		XYGGHttpInformation information = (XYGGHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case LIST_SUB_MODULE:
			cancelProgressDialog();
			break;

		default:
			break;
		}
	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		XYGGHttpInformation information = (XYGGHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case LIST_SUB_MODULE:
				@SuppressWarnings("unchecked")
				HemaArrayResult<SubModule> cResult = (HemaArrayResult<SubModule>) baseResult;
				// Replaces the list with the server result. An empty result builds neither tabs
				// nor pages, which leaves the strip and the pager empty.
				subModules.clear();
				subModules.addAll(cResult.getObjects());
				if(subModules.size() > 0){
					initNav();
					initViewPager();
				}
			break;

		default:
			break;
		}
	}

	private void initViewPager() {
		// A limit of 100 keeps every page alive while there are at most 101 sub-modules.
		pager.setOffscreenPageLimit(100);// 设置viewpager缓存其他100个页面，避免重新创建和销毁
		FoodListPagerAdapter pagerAdapter = new FoodListPagerAdapter(this, getPageParams());
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(new MyOnPageChangeListener());
		pager.setCurrentItem(0);
	}

	private void initNav() {
		// Sized to the sub-module count; the listener indexes it by page number, so tabs and pages
		// must stay the same length.
		textViews = new TextView[subModules.size()];

		for (int i = 0; i < subModules.size(); i++) {
			RelativeLayout layout = new RelativeLayout(mContext);

			textViews[i] = new TextView(mContext);
			textViews[i].setTextColor(mContext.getResources().getColor(R.color.t_n));
			textViews[i].setText(subModules.get(i).getName() + " ");
			LinearLayout ll = new LinearLayout(mContext);
			ll.setGravity(Gravity.CENTER);
			ll.addView(textViews[i]);
			LayoutParams layoutParams = new LayoutParams(
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			layout.addView(ll, layoutParams);
			// Each tab is item_width wide, the same width the indicator uses, and 50 px high.
			mLinearLayout.addView(layout, item_width, 50);
			layout.setOnClickListener(this);
			// The Integer index stored here is read back by onClick to select the matching page.
			layout.setTag(i);
		}
		// Highlights the first tab to match setCurrentItem(0) in initViewPager. This runs only
		// when the list is non-empty, so index 0 exists.
		textViews[0].setTextColor(mContext.getResources().getColor(R.color.bg_login_title));
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		XYGGHttpInformation information = (XYGGHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case LIST_SUB_MODULE:
			showTextDialog(baseResult.getMsg());
			break;

		default:
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask,
			int failedType) {
		XYGGHttpInformation information = (XYGGHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case LIST_SUB_MODULE:
			showTextDialog("获取数据失败");
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Unboxes the Integer tag set in initNav.
		int i = (Integer) v.getTag();
		pager.setCurrentItem(i);
	}

	public class MyOnPageChangeListener implements OnPageChangeListener {
		@Override
		public void onPageSelected(int i) {
			// Slides the indicator from wherever the drag left it (endPosition) to the selected
			// tab's left edge. With item_width 360 and i = 2, it ends at 720.
			Animation mAnimation = new TranslateAnimation(endPosition, item_width  * i , 0, 0);
			beginPosition = item_width  * i;
			// Removes the highlight from the previously selected tab before currentFragmentIndex
			// is moved to i.
			textViews[currentFragmentIndex].setTextColor(mContext.getResources().getColor(R.color.t_n));
			textViews[i].setTextColor(mContext.getResources().getColor(R.color.bg_login_title));
			currentFragmentIndex = i;
			if(mAnimation != null){
				mAnimation.setFillAfter(true);// True:图片停在动画结束位置
				mAnimation.setDuration(0);
				mImageView.startAnimation(mAnimation);
				// Scrolls the strip so the selected tab sits one tab-width from the left edge: i =
				// 2 scrolls to 360, and i = 0 gives -360.
				mHorizontalScrollView.smoothScrollTo((i -1 )* item_width, 0);
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			// Tracks the finger only while isEnd is false, that is, between a drag start and
			// settling.
			if(!isEnd){
				// arg0 is the left page and arg1 the fraction scrolled. Swiping forward from page
				// 1 at 0.25 gives 360 + 90 = 450.
				if(currentFragmentIndex == arg0){
					endPosition = item_width * currentFragmentIndex + (int)(item_width * arg1);
				}
				// Swiping back from page 2 shows page 1 at offset 0.75, so the indicator sits at
				// 720 - 90 = 630.
				if (currentFragmentIndex == arg0 + 1) {
					endPosition = item_width * currentFragmentIndex - (int) (item_width * (1 - arg1) );
				}
				Animation mAnimation = new TranslateAnimation(beginPosition, endPosition, 0, 0);
				mAnimation.setFillAfter(true);// True:图片停在动画结束位置
				mAnimation.setDuration(0);
				mImageView.startAnimation(mAnimation);
				mHorizontalScrollView.invalidate();
				// The next frame's animation starts where this one ended.
				beginPosition = endPosition;
			}
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
			// 1 and 2 are ViewPager's dragging and settling states. Settling stops drag tracking
			// and resets beginPosition to the current tab's edge.
			if (arg0 == 1) {
				isEnd = false;
			} else if (arg0 == 2) {
				isEnd = true;
				beginPosition =  currentFragmentIndex * item_width;
				// If the page did not change, the indicator snaps from endPosition back to the
				// current tab: a drag ending at 450 returns to 360.
				if(pager.getCurrentItem() == currentFragmentIndex){
					mImageView.clearAnimation();
					Animation mAnimation1 = new TranslateAnimation(endPosition , currentFragmentIndex * item_width, 0, 0);
					mAnimation1.setFillAfter(true);// True:图片停在动画结束位置
					mAnimation1.setDuration(1);
					mImageView.startAnimation(mAnimation1);
					mHorizontalScrollView.invalidate();
					endPosition = currentFragmentIndex * item_width;
				}
			}
		}
	}
}
