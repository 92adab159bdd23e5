/*
 * Shows the logged-in user's class as three swipeable pages under a radio-button tab bar, with a
 * sliding indicator image under the checked tab. Swiping a page checks the matching tab through
 * PageChangeListener, and checking a tab moves the indicator, selects the page and records its
 * index in i through TypeListener, so the two stay in step. onResume uses i to refresh the visible
 * page. Two network requests drive the title bar and chat entry: adminVerify decides whether the
 * manage button shows, and groupIdGet, fired by rbt3, fetches the chat group id before
 * ChatGroupActivity opens.
 */
package com.welvatro.hm_xygg.activity;

import android.content.Intent;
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
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.view.RefreshLoadmoreLayout;
import com.welvatro.hm_xygg.R;
import com.welvatro.hm_xygg.XYGGActivity;
import com.welvatro.hm_xygg.XYGGApplication;
import com.welvatro.hm_xygg.XYGGHttpInformation;
import com.welvatro.hm_xygg.adapter.MyClassPagerAdapter;
import com.welvatro.hm_xygg.chat.ChatGroupActivity;
import com.welvatro.hm_xygg.model.User;

import java.util.ArrayList;

import xtom.frame.util.XtomWindowSize;

/**
 * 我的班级
 */
public class MyClassActivity extends XYGGActivity {
	/**
	 * Each page of this pager is looked up in onResume by its Params object used as the view tag.
	 */
	private ViewPager viewPager;
	private RadioGroup typeRadioGroup;
	private RadioButton rbt3;
	private ImageButton button_title_left;
	private TextView text_title;
	private Button button_title_right;
	private View rootview;
	private MyClassPagerAdapter pagerAdapter;
	private ArrayList<MyClassPagerAdapter.Params> params;
	/**
	 * X offset in pixels where the indicator was last moved to; the start point of the next
	 * translation.
	 */
	private float current_position = 0;
	private User user;
	private ImageView imageView;
	private int width;
	/**
	 * Index of the page last chosen by a tab, and the page onResume refreshes; only TypeListener
	 * sets it.
	 */
	private int i=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_my_class);
		// user is assigned before super.onCreate; findView and getPageParams both read it.
		user = XYGGApplication.getInstance().getLoginUser();
		super.onCreate(savedInstanceState);
		// imageView, viewPager and the other views are assigned only in findView, so the lines
		// below need it to have run already.
		width = XtomWindowSize.getWidth(mContext);
		RelativeLayout.LayoutParams l1 = (RelativeLayout.LayoutParams) imageView
				.getLayoutParams();
		RelativeLayout.LayoutParams l2 = (RelativeLayout.LayoutParams) imageView
				.getLayoutParams();
		// The indicator spans a quarter of the screen width; on a 1080-pixel screen it is 270
		// pixels wide.
		l2.width = width / 4;
		imageView.setLayoutParams(l2);
		initData();
		adminVerify();
	}

	private void initData() {
		// Keeps the current page index across the adapter swap.
		int curr = viewPager.getCurrentItem();
		params = getPageParams();
		pagerAdapter = new MyClassPagerAdapter(mContext, params,rootview);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(curr);

	}

	private void adminVerify() {
		// Reads the login user from the application again rather than the user field; a server
		// success reveals the manage button.
		getNetWorker().adminVerify("3",
				XYGGApplication.getInstance().getLoginUser().getClass_id());
	}
	/**
	 * 编辑开关
	 * @param id
	 * @param keytype
	 */
	public void blogSaveoperate( String id,
			String keytype) {
		// Sends the request with the logged-in user's token; its result is not handled by any
		// branch of the callbacks below.
		getNetWorker().blogSaveoperate(user.getToken(), id,
				keytype);
	}

	/**
	 * Builds one Params per page, in page order: page 0 takes "1" with the class id, pages 1 and 2
	 * take "2" and "3" with the user id.
	 */
	private ArrayList<MyClassPagerAdapter.Params> getPageParams() {
		ArrayList<MyClassPagerAdapter.Params> params = new ArrayList<MyClassPagerAdapter.Params>();

		MyClassPagerAdapter.Params param = new MyClassPagerAdapter.Params("1", user.getClass_id());
		params.add(param);

		MyClassPagerAdapter.Params param2 = new MyClassPagerAdapter.Params("2", user.getId());
		params.add(param2);

		MyClassPagerAdapter.Params param3 = new MyClassPagerAdapter.Params("3", user.getId());
		params.add(param3);

		return params;
	}

	@Override
	protected void findView() {
		button_title_left = (ImageButton) this
				.findViewById(R.id.button_title_left);
		text_title = (TextView) this.findViewById(R.id.text_title);
		button_title_right = (Button) this
				.findViewById(R.id.button_title_right);
		typeRadioGroup = (RadioGroup) findViewById(R.id.type);
		rbt3 = (RadioButton) this.findViewById(R.id.rbt3);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		imageView = (ImageView) findViewById(R.id.imageview);
		rootview = (View) findViewById(R.id.rootview);
		text_title.setText(user.getClassname());
		button_title_right.setText("管理");
		// Hidden until adminVerify succeeds.
		button_title_right.setVisibility(View.GONE);
	}

	@Override
	protected void getExras() {
	}

	@Override
	protected void setListener() {
		// 返回键
		button_title_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 管理钮
		button_title_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {


				Intent intent = new Intent(mContext,
						OrganizationManageActivity.class);
				// Passes the same keytype "3" that adminVerify sends.
				intent.putExtra("keytype", "3");
				startActivity(intent);

			}
		});

		typeRadioGroup.setOnCheckedChangeListener(new TypeListener());
		// A limit far above the three pages keeps every page alive, so findViewWithTag in onResume
		// can still find pages that are off screen.
		viewPager.setOffscreenPageLimit(100);
		viewPager.setOnPageChangeListener(new PageChangeListener());
		rbt3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				groupIdGet();
			}
		});

	}
	@Override
    protected void onResume() {
		if(null!=viewPager)
		{
			// The page may not have been created yet; the null check skips the refresh then.
			if(null!=viewPager.findViewWithTag(params.get(i)))
				{
				RefreshLoadmoreLayout content_expandlistview=(RefreshLoadmoreLayout) viewPager.findViewWithTag(params.get(i)).findViewById(R.id.refreshLoadmoreLayout);
				// Starts a pull-to-refresh on the chosen page by calling its own start listener
				// directly.
				content_expandlistview.getOnStartListener().onStartRefresh(content_expandlistview);
				}
		}
		
		super.onResume();
	}
	private void groupIdGet() {
		getNetWorker().groupIdGet(user.getToken(), "1", user.getClass_id());
	}

	private class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {

			// Checking a tab here fires TypeListener, which moves the indicator and sets i;
			// indexes above 2 are ignored.
			switch (arg0) {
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

	private class TypeListener implements RadioGroup.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Each case slides the indicator from current_position to the new tab's left edge.
			// With zero duration and fill-after, it jumps and stays there. For example, on a
			// 1080-pixel screen, moving from rbt0 to rbt2 translates from 0 to 540.
			switch (checkedId) {
			case R.id.rbt0:
				Animation animation0 = new TranslateAnimation(current_position,
						getCurrentCheckedRadioLeft(), 0, 0);
				animation0.setFillAfter(true);
				animation0.setDuration(0);
				imageView.startAnimation(animation0);
				viewPager.setCurrentItem(0);
				i=0;
				break;
			case R.id.rbt1:
				Animation animation1 = new TranslateAnimation(current_position,
						getCurrentCheckedRadioLeft(), 0, 0);
				animation1.setFillAfter(true);
				animation1.setDuration(0);
				imageView.startAnimation(animation1);
				viewPager.setCurrentItem(1);
				i=1;
				break;
			case R.id.rbt2:
				Animation animation2 = new TranslateAnimation(current_position,
						getCurrentCheckedRadioLeft(), 0, 0);
				animation2.setFillAfter(true);
				animation2.setDuration(0);
				imageView.startAnimation(animation2);
				viewPager.setCurrentItem(2);
				i=2;
				break;
			default:
				break;
			}
			// Saved after the animation so the next move starts from here.
			current_position = getCurrentCheckedRadioLeft();
		}
	}

	/**
	 * Maps the checked tab to its left edge: 0, a quarter or half of the screen width. Any other
	 * id gives 0. The division is integer, so width 1081 gives 270, not 270.25.
	 */
	private float getCurrentCheckedRadioLeft() {
		float left = 0;
		int checkId = typeRadioGroup.getCheckedRadioButtonId();
		switch (checkId) {
		case R.id.rbt0:
			break;
		case R.id.rbt1:
			left = width / 4;
			break;
		case R.id.rbt2:
			left = width / 2;
			break;
		}
		return left;
	}
	
	/*********************************************************************默认回调函数*******************************************************/
	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		XYGGHttpInformation information = (XYGGHttpInformation) netTask
				.getHttpInformation();
		String tip = null;
		switch (information) {
		// Only the admin check shows a progress dialog; the group id request runs without one.
		case ADMIN_VERIFY:
			tip = "正在获取数据";
			break;
		default:
			break;
		}
		if (tip != null)
			showProgressDialog(tip);
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		XYGGHttpInformation information = (XYGGHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case ADMIN_VERIFY:
			cancelProgressDialog();
			break;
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
		case ADMIN_VERIFY:
			// The user may manage the class, so the manage button appears.
			button_title_right.setVisibility(View.VISIBLE);
			break;
		case GROUP_ID_GET:
			HemaArrayResult<String> group_get_result=(HemaArrayResult<String>) baseResult;
			// The first returned string is taken as the chat group id; the chat screen is titled
			// with the class name and has an empty avatar.
			String group_id = group_get_result.getObjects().get(0);
			Intent t = new Intent(mContext, ChatGroupActivity.class);
			t.putExtra("topic_id", group_id);
			t.putExtra("topic_name", user.getClassname());
			t.putExtra("topic_avator", "");
			mContext.startActivity(t);
			break;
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
		case ADMIN_VERIFY:
			// A refused admin check leaves the manage button hidden.
			button_title_right.setVisibility(View.GONE);
			break;
		case GROUP_ID_GET:
			// Shows the server's own message when the group id is refused.
			showTextDialog(baseResult.getMsg());
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		XYGGHttpInformation information = (XYGGHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case ADMIN_VERIFY:
			// When the request itself fails, the button is hidden as on refusal, and the chat gets
			// a fixed message.
			button_title_right.setVisibility(View.GONE);
			break;
		case GROUP_ID_GET:
			showTextDialog("暂时无法加入群聊");
			break;
		default:
			break;
		}
	}
}
