/*
 * Runs an invite-friends screen with a two-page ViewPager, a radio group kept in step with it, and
 * an indicator image that jumps to the checked radio's third of the screen. Checking a radio moves
 * the indicator and switches the page. Selecting a page checks the matching radio, which runs the
 * same listener again. current_position is shared between the two and holds the indicator's offset
 * for the next jump. A separate share button builds a OnekeyShare dialog once and reuses it.
 */
package com.welvatro.hm_xygg.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_xygg.R;
import com.welvatro.hm_xygg.XYGGActivity;
import com.welvatro.hm_xygg.XYGGApplication;
import com.welvatro.hm_xygg.XYGGHttpInformation;
import com.welvatro.hm_xygg.XYGGUtil;
import com.welvatro.hm_xygg.adapter.InviteFriendPagerAdapter;
import com.welvatro.hm_xygg.model.SysInitInfo;
import com.welvatro.hm_xygg.model.User;

import java.io.File;
import java.util.ArrayList;

import xtom.frame.util.XtomFileUtil;
import xtom.frame.util.XtomWindowSize;

public class InviteFriendActivity extends XYGGActivity {

	private User user;
	private ImageButton button_title_left;
	private TextView text_title;
	private Button button_title_right;
	private RadioGroup typeRadioGroup;
	private RadioButton rbt0;

	private ViewPager viewPager;
	private InviteFriendPagerAdapter pagerAdapter;
	/**
	 * Pixel x-offset where the indicator image currently sits; each new TranslateAnimation starts
	 * from here, so it must be updated after every move.
	 */
	private float current_position = 0;

	private ImageView imageView;
	/**
	 * Screen width in pixels; the indicator is one third of it and moves in thirds.
	 */
	private int width;
	private View rootview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, and imageView is read only after it, so the
		// views must already be bound at that point.
		setContentView(R.layout.activity_invite_friend);
		user = XYGGApplication.getInstance().getLoginUser();
		super.onCreate(savedInstanceState);
		width = XtomWindowSize.getWidth(mContext);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView
				.getLayoutParams();
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
		// Integer division: a 1080 px screen gives a 360 px indicator, and 1000 px gives 333.
		params.width = width / 3;
		imageView.setLayoutParams(params);
		current_position = width / 3;
		// A zero-length animation with fillAfter places the indicator at once at width / 3, the
		// same offset getCurrentCheckedRadioLeft gives for rbt1.
		Animation animation = new TranslateAnimation(0, current_position, 0, 0);
		animation.setFillAfter(true);
		animation.setDuration(0);
		imageView.startAnimation(animation);
		initData();
	}

	private void initData() {
		// Keeps the current page when the adapter is replaced; on the first call this is page 0.
		int curr = viewPager.getCurrentItem();
		pagerAdapter = new InviteFriendPagerAdapter(mContext, getPageParams(),rootview);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(curr);
	}

	private ArrayList<InviteFriendPagerAdapter.Params> getPageParams() {
		ArrayList<InviteFriendPagerAdapter.Params> params = new ArrayList<InviteFriendPagerAdapter.Params>();
		// Two pages, labelled "1" and "2", which map to pages 0 and 1 and to radios rbt1 and rbt2.
		params.add(new InviteFriendPagerAdapter.Params("1"));
		params.add(new InviteFriendPagerAdapter.Params("2"));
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
		rootview = findViewById(R.id.rootview);
		rbt0 = (RadioButton) findViewById(R.id.rbt);
		text_title.setText("邀请好友");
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
		// A limit far above the page count keeps both pages alive instead of recreating them on
		// swipe.
		viewPager.setOffscreenPageLimit(100);
		viewPager.setOnPageChangeListener(new PageChangeListener());

		// rbt0 is not a page tab; clicking it only opens the share dialog.
		rbt0.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showShare();
			}
		});
	}

	private class TypeListener implements RadioGroup.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.rbt1:
				// Moves from the last stored offset to the checked radio's offset; with width 1080
				// and rbt1 checked this is 360.
				Animation animation = new TranslateAnimation(current_position,
						getCurrentCheckedRadioLeft(), 0, 0);
				animation.setFillAfter(true);
				animation.setDuration(0);
				imageView.startAnimation(animation);
				viewPager.setCurrentItem(0);
				break;
			case R.id.rbt2:
				Animation animation1 = new TranslateAnimation(current_position,
						getCurrentCheckedRadioLeft(), 0, 0);
				animation1.setFillAfter(true);
				animation1.setDuration(0);
				imageView.startAnimation(animation1);
				viewPager.setCurrentItem(1);
				break;
			}
			// Runs after any check change, including ids not in the switch, so the next animation
			// starts where this one ended.
			current_position = getCurrentCheckedRadioLeft();
		}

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
			switch (position) {
			case 0:
				// Checking the radio fires TypeListener, which calls setCurrentItem for the page
				// already shown and moves the indicator.
				typeRadioGroup.check(R.id.rbt1);
				break;
			case 1:
				typeRadioGroup.check(R.id.rbt2);
				break;

			}

		}

	}

	/**
	 * Maps the checked radio to a left offset in thirds of the width: rbt0 gives 0, rbt1 width /
	 * 3, rbt2 width * 2 / 3; any other id, or none checked, gives 0.
	 */
	private float getCurrentCheckedRadioLeft() {
		float result = 0;
		int id = typeRadioGroup.getCheckedRadioButtonId();
		switch (id) {
		case R.id.rbt0:
			result = 0;
			break;
		case R.id.rbt1:
			result = width / 3;
			break;
		case R.id.rbt2:
			result = width * 2 / 3;
			break;
		default:
			break;
		}
		return result;
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		// The cast requires every task reaching this activity to carry an XYGGHttpInformation; the
		// switch handles no request types.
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

	private OnekeyShare oks;

	// 显示分享界面
	public void showShare() {
		// The share object is built and configured only once; later calls show the same title,
		// text, image and URL.
		if (oks == null) {
			oks = new OnekeyShare();
			// 关闭sso授权
			oks.disableSSOWhenAuthorize();
			// 标题
			oks.setTitle("分享软件");
			SysInitInfo sysInitInfo = getApplicationContext()
					.getSysInitInfo();
			String sys_plugins = sysInitInfo.getSys_plugins();
			String id_content = "0";
			// The share link is sys_plugins followed by "share/sdk.php?id=0", so sys_plugins is
			// expected to end with a path separator.
			String path = sys_plugins + "share/sdk.php?" + "id="
					+ id_content ;
			oks.setTitleUrl(path);
			// 分享文本
			String text = getApplicationContext().getSysInitInfo()
					.getMsg_invite();
			oks.setText(text);
			oks.setText(text);
			// 图片的本地路径
			oks.setImagePath(initImagePath());
			// initImagePath runs a second time here, but the icon file already exists by then, so
			// only the path is returned.
			oks.setFilePath(initImagePath());
			oks.setUrl(path);
			// 评论
			oks.setComment("给力，相当给力！");
			// 分享此内容的网站名称
			oks.setSite(getString(R.string.app_name));
			// 分享此内容的网站地址
			oks.setSiteUrl(path);
		}
		// 启动分享GUI
		oks.show(mContext);
	}

	/**
	 * Writes the launcher icon as cache/images/icon.png the first time and returns its path
	 * afterwards; any Throwable makes it return null.
	 */
	private String initImagePath() {
		String imagePath;
		try {
			String cache_dir = XtomFileUtil.getCacheDir(this);
			String path = cache_dir + "/images/";
			File file = new File(path);
			if (!file.exists())
				file.mkdirs();
			imagePath = path + "icon.png";
			File file_image = new File(imagePath);
			// The PNG is only written when the file is missing, so a file already present is
			// returned without being rewritten.
			if (!file_image.exists()) {
				file_image.createNewFile();
				Bitmap pic = BitmapFactory.decodeResource(this.getResources(),
						R.drawable.ic_launcher);
				XYGGUtil.writePng(pic, file_image);
			}
		} catch (Throwable e) {
			e.printStackTrace();
			imagePath = null;
		}
		log_i("imagePath=" + imagePath);
		return imagePath;

	}
}
