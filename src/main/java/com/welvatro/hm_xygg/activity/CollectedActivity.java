/*
 * Shows the logged-in user's collected items on a three-page ViewPager that stays in step with a
 * three-button RadioGroup and a sliding indicator image, and downloads audio files for the pager
 * adapter to play. Switching tabs moves the pager, and swiping the pager checks the matching
 * button. A download started by recode_down reports progress through mHandler, which plays the
 * saved file through the adapter on success. Playback stops on pause and stop.
 */
package com.welvatro.hm_xygg.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.welvatro.hm_xygg.R;
import com.welvatro.hm_xygg.XYGGActivity;
import com.welvatro.hm_xygg.XYGGApplication;
import com.welvatro.hm_xygg.XtomFileTask;
import com.welvatro.hm_xygg.XtomFileWorker;
import com.welvatro.hm_xygg.adapter.CollectedPagerAdapter;
import com.welvatro.hm_xygg.model.Blog;
import com.welvatro.hm_xygg.model.User;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.util.XtomToastUtil;
import xtom.frame.util.XtomWindowSize;

/**
 * 收藏 Activity
 * 
 */
public class CollectedActivity extends XYGGActivity{
	private User user;
	private ImageButton button_title_left;
	private TextView text_title;
	private Button button_title_right;
	private RadioGroup typeRadioGroup;
	private ViewPager viewPager;
	private ImageView imageView;

	private int width;// 屏幕宽度
	/**
	 * Left offset in pixels the indicator was last moved to; each translation starts here.
	 */
	private float current_position = 0.0f;//imageview的当前位置

	private CollectedPagerAdapter pagerAdapter;

	private Handler mHandler;
	private XtomFileTask mfiletask;
	public XtomFileWorker fileWorker;
	private boolean mloadrecode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_collected);
		// The user is read before anything else, because getPageParams and blogSaveoperate
		// dereference it.
		user = XYGGApplication.getInstance().getLoginUser();
		super.onCreate(savedInstanceState);

		width = XtomWindowSize.getWidth(mContext);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
		layoutParams.width = width / 3;
		layoutParams = (RelativeLayout.LayoutParams) imageView
				.getLayoutParams();
		layoutParams.width = width / 3;
		// The indicator is one third of the screen width, so it covers exactly one of the three
		// tabs.
		imageView.setLayoutParams(layoutParams);
		current_position = width / 3;

		initData();
		
		fileWorker=new XtomFileWorker(mContext);
		// 录音播放异步请求handler
		mHandler = new Handler() {

			public void handleMessage(Message msg) {
				// What 0, 1, 3 and -1 mean comes from the file task; this handler only shows or
				// hides progress, plays the file on 1 and shows a failure toast on -1.
				switch (msg.what) {

				case 0:
					showProgressDialog("正在获取");
					break;
				case 1:
					cancelProgressDialog();
					// The flag is cleared on the first completion, so a second 1 for the same task
					// cannot play the file again.
					if (mloadrecode) {
						mloadrecode = false;
						if (pagerAdapter != null) {
							pagerAdapter
									.recode_play(mfiletask.getBlogid(),mfiletask.getsavepath());
						}
					}
					break;
				case 3:
					cancelProgressDialog();
					if (mloadrecode) {
						mloadrecode = false;
					}
					break;
				case -1:
					cancelProgressDialog();
					if (mloadrecode) {
						mloadrecode = false;
					}
					XtomToastUtil.showShortToast(mContext, "文件下载失败");
					break;
				}
			};
		};

	};

	@Override
	public void onPause() {
		super.onPause();
		// Stops any playing recording so audio does not continue while the screen is not visible.
		if (pagerAdapter != null) {
			pagerAdapter.onpause_recode_stop();
		}
	};

	@Override
	protected void onStop() {
		super.onStop();
		if (pagerAdapter != null) {
			pagerAdapter.onpause_recode_stop();
		}
	}

	/**
	 * 录音文件下载 展示
	 * 
	 * @param mBlog
	 */
	public void recode_down(Blog mBlog) {
		// A one-element array lets the anonymous handler compare against a task that only exists
		// after loadfile returns.
		final XtomFileTask[] ownTask = new XtomFileTask[1];
		ownTask[0] = loadfile(mBlog.getAudiourl(), new Handler() {
			public void handleMessage(Message msg) {
				// Messages of an older download are ignored once a newer one has started.
				if (ownTask[0] == mfiletask) {
					mHandler.handleMessage(msg);
				}
			}
		});
		// If the URL is malformed, loadfile returns null and mfiletask becomes null, so messages
		// from earlier tasks no longer match and the play flag stays unset.
		mfiletask = ownTask[0];
		if (mfiletask != null) {
			mloadrecode = true;
		}
	}
	
	public XtomFileTask loadfile(String path,Handler mHandler){
		URL url = null;
		try {
			url = new URL(path);
		} catch (MalformedURLException e) {
			log_w("loadfile error");
			return null;
		}
		// The local file name is the text after the last slash, so "a/b/c.amr" gives "c.amr". With
		// no slash, lastIndexOf returns -1 and the whole string is used.
		String path2 = path.substring(path.lastIndexOf("/") + 1);
		XtomFileTask task = new XtomFileTask(url, path2, this,mHandler);
		fileWorker.downloadfile(task);
		return task;
	}

	private void initData() {
		// The page index is read before the adapter is replaced and then restored, so building the
		// adapter again keeps the same page.
		int curr = viewPager.getCurrentItem();
		pagerAdapter = new CollectedPagerAdapter(mContext, getPageParams());
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(curr);
	}

	/**
	 * 收藏,取消收藏
	 * 
	 * @param id
	 * @param keytype
	 */
	public void blogSaveoperate(String id, String keytype) {
		getNetWorker().blogSaveoperate(user.getToken(), id, keytype);
	}

	private ArrayList<CollectedPagerAdapter.Params> getPageParams() {
		ArrayList<CollectedPagerAdapter.Params> list = new ArrayList<CollectedPagerAdapter.Params>();
		// The order of the list fixes the page order, with pages 0 and 1 keyed by the user id and
		// page 2 by the token.
		list.add(new CollectedPagerAdapter.Params("8", user.getId()));
		list.add(new CollectedPagerAdapter.Params("11", user.getId()));
		list.add(new CollectedPagerAdapter.Params("2", user.getToken()));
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
		text_title.setText("已收藏");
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
		// A limit of 100 is far above the three pages, so none of them is ever destroyed while
		// swiping.
		viewPager.setOffscreenPageLimit(100);
		viewPager.setOnPageChangeListener(new PageChangeListener());
	}

	/**
	 * Integer division sets the slots, so a width of 1000 gives 0, 333 and 666. The result is 0
	 * for rbt0 and also when no button is checked.
	 */
	private float getCurrentCheckedRadioLeft() {
		int checkedId = typeRadioGroup.getCheckedRadioButtonId();
		float left = 0;
		if (checkedId == R.id.rbt1) {
			left = width / 3;
		} else if (checkedId == R.id.rbt2) {
			left = width * 2 / 3;
		}
		return left;
	}

	private class TypeListener implements RadioGroup.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.rbt0:
				Animation mAnimation = new TranslateAnimation(current_position,
						getCurrentCheckedRadioLeft(), 0, 0);
				mAnimation.setFillAfter(true);
				// A duration of 0 makes the move instant, and fill-after keeps the image at its
				// new offset, because the layout position itself never changes.
				mAnimation.setDuration(0);
				imageView.startAnimation(mAnimation);
				viewPager.setCurrentItem(0);
				break;
			case R.id.rbt1:
				Animation animation = new TranslateAnimation(current_position,
						getCurrentCheckedRadioLeft(), 0, 0);
				animation.setFillAfter(true);// True:图片停在动画结束位置
				animation.setDuration(0);
				imageView.startAnimation(animation);
				viewPager.setCurrentItem(1);
				break;
			case R.id.rbt2:
				Animation rAnimation = new TranslateAnimation(current_position,
						getCurrentCheckedRadioLeft(), 0, 0);
				rAnimation.setFillAfter(true);// True:图片停在动画结束位置
				rAnimation.setDuration(0);
				imageView.startAnimation(rAnimation);
				viewPager.setCurrentItem(2);
				break;
			}
			// Saving the new offset makes the next translation start where this one ended.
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
			// Checking a button fires TypeListener, which calls setCurrentItem on the page that is
			// already selected, so the indicator moves with the swipe.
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
			}
		}
	}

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
