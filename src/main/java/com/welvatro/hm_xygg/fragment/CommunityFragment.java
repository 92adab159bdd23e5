/*
 * Shows a community screen with one tab and one ViewPager page per category that the server
 * returns for the logged-in user's school. A fixed entry is always put first. A successful
 * OTHERTYPE_LIST response fills colleges, and initNav then initViewPager build the tab strip and
 * the pages from that list. Tapping a tab flips that category's sort type between 1 and 2 and
 * restarts the page's refresh. The page listener slides the indicator image under the tabs as the
 * user swipes. recode_down downloads a blog's audio file, and mHandler passes the saved path to
 * adapter.recode_play.
 */
package com.welvatro.hm_xygg.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.hm_FrameWork.view.RefreshLoadmoreLayout;
import com.welvatro.hm_xygg.R;
import com.welvatro.hm_xygg.XYGGApplication;
import com.welvatro.hm_xygg.XYGGFragment;
import com.welvatro.hm_xygg.XYGGHttpInformation;
import com.welvatro.hm_xygg.XtomFileTask;
import com.welvatro.hm_xygg.XtomFileWorker;
import com.welvatro.hm_xygg.activity.SendCommunityBlogActivity;
import com.welvatro.hm_xygg.adapter.CommunityCategoryAdapter;
import com.welvatro.hm_xygg.adapter.CommunityCategoryAdapter.Params;
import com.welvatro.hm_xygg.model.Blog;
import com.welvatro.hm_xygg.model.College;
import com.welvatro.hm_xygg.model.User;
import com.welvatro.hm_xygg.view.ChoiceToast;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.util.XtomToastUtil;
import xtom.frame.util.XtomWindowSize;

public class CommunityFragment extends XYGGFragment implements View.OnClickListener {
	/**
	 * Index 0 is the entry prepended on load, and the rest follow in server order. Index i is also
	 * tab i, imageViews[i], textViews[i] and pager page i.
	 */
	private ArrayList<College> colleges = new ArrayList<College>();
    private TextView text_title,title_left;
    private ImageView title_right;
    private HorizontalScrollView mHorizontalScrollView;
	private ViewPager pager;
	private LinearLayout mLinearLayout;
	private ImageView mImageView;
	/**
	 * Both widths are in pixels, and item_width is a quarter of the screen rounded to the nearest
	 * pixel.
	 */
	private int mScreenWidth;
	private int item_width;
	/**
	 * Set true once a swipe starts settling and false while dragging. While it is true,
	 * onPageScrolled leaves the indicator alone.
	 */
	private boolean isEnd;
	private int currentFragmentIndex;
	
	/**
	 * beginPosition and endPosition are the indicator's x offsets at the start and end of its last
	 * translation, shared by all three page callbacks.
	 */
	private int beginPosition;
	private int endPosition;
    private CommunityCategoryAdapter adapter;
	private Handler mHandler;
	public XtomFileWorker fileWorker;
	/**
	 * mfiletask is the newest download; earlier tasks' messages are dropped by the check in
	 * recode_down. mloadrecode stays true until that download reports back.
	 */
	private XtomFileTask mfiletask;
	private boolean mloadrecode;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.fragment_community);
		super.onCreate(savedInstanceState);
		// Sends the category request now; the list comes back later through
		// callBackForServerSuccess.
		otherTypeList();
		mScreenWidth = XtomWindowSize.getWidth(getActivity());
		// For example, a 1083 px screen gives 270.75 + 0.5, which truncates to 271.
		item_width = (int) (mScreenWidth / 4.0 + 0.5);
		// mImageView is assigned only in findView, so findView must have run by this point.
		mImageView.getLayoutParams().width = item_width;

		fileWorker = new XtomFileWorker(getActivity());
		// Handles download message codes 0, 1, 3 and -1. Codes 3 and -1 both clear the pending
		// flag, and only -1 shows an error toast.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					showProgressDialog("正在获取");
					break;
				case 1: // 文件下载成功
					cancelProgressDialog();
					// Playback starts once per recode_down, and only if the flag is still set,
					// because the flag is cleared here.
					if (mloadrecode) {
						mloadrecode = false;
                        if(adapter!=null)
						adapter.recode_play(mfiletask.getBlogid(),mfiletask.getsavepath());
					}
					break;
				case 3:
					cancelProgressDialog();
					if (mloadrecode)
						mloadrecode = false;
					break;
				case -1: // 文件下载失败
					cancelProgressDialog();
					if (mloadrecode)
						mloadrecode = false;
					XtomToastUtil.showShortToast(getActivity(), "文件下载失败");
					break;
				}
			}
		};
	}
	/**
	 * 其他类型
	 */
	private void otherTypeList(){
		// A missing school id or "0" is sent as the placeholder text instead of an id.
		User user = XYGGApplication.getInstance().getLoginUser();
		String xuexiao;
		if(isNull(user.getSchool_id()) || "0".equals(user.getSchool_id())){
			xuexiao = "无";
		}else{
			xuexiao = user.getSchool_id();
		}
		getNetWorker().otherTypeList("2", xuexiao);
	}
	@Override
		public void onPause() {
		super.onPause();
		// adapter is null until the first category list has loaded.
		if(adapter!=null){
		adapter.onpause_recode_stop();
		}
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		if (!hidden) {
			// Together these tests reload only when colleges is empty. Size 1 means only the
			// prepended entry came back, and size 2 or more means data is already loaded.
			if(colleges!=null&&colleges.size()<2){
			if(colleges.size()!=1){
			otherTypeList();//其他类型
			}}
		}if(hidden){
			if(adapter!=null){
			adapter.onpause_recode_stop();
			}
		}
		super.onHiddenChanged(hidden);
	}
	public void recode_down(Blog mBlog) {
		// A one-element array lets the anonymous handler compare against the task that loadfile
		// returns, which exists only after the handler is created.
		final XtomFileTask[] ownTask = new XtomFileTask[1];
		ownTask[0] = loadfile(mBlog.getAudiourl(), new Handler() {
			public void handleMessage(Message msg) {
				// Messages of an older download are ignored once a newer one has started.
				if (ownTask[0] == mfiletask) {
					mHandler.handleMessage(msg);
				}
			}
		});
		mfiletask = ownTask[0];
		 // loadfile returns null for a malformed URL, and then no download is pending so the flag
		 // is not raised.
		 if(mfiletask!=null)
		mloadrecode = true;
	}
	
	public XtomFileTask loadfile(String filepath,Handler mHandler) {
		URL url = null;
		try {
			url = new URL(filepath);
		} catch (MalformedURLException e) {
			log_w("loadfile error");
			return null;
		}
		// The saved name is the text after the last slash, so ".../a/b.mp3" becomes "b.mp3".
		String wholename = filepath.substring(filepath.lastIndexOf("/") + 1);
		XtomFileTask task = new XtomFileTask(url, wholename, this, mHandler);
		fileWorker.downloadfile(task);
		return task;
	}
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode==Activity.RESULT_OK){
			// Request code 2 is the one used when the send screen is opened, and on RESULT_OK the
			// pager returns to the current tab.
			if(requestCode==2){
		
				pager.setCurrentItem(currentFragmentIndex);
			}
		}
	};
	
	private ArrayList<Params> getParams() {
		ArrayList<Params> list = new ArrayList<Params>();
		for (int i = 0; i < colleges.size(); i++) {
			Params params = new Params(colleges.get(i));
			list.add(params);
		}
		return list;
	}
	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		XYGGHttpInformation information = (XYGGHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case OTHERTYPE_LIST:
			showProgressDialog("正在获取数据");
			break;
		default:
			break;
		}
		
	}
	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		XYGGHttpInformation information = (XYGGHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case OTHERTYPE_LIST:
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
		case OTHERTYPE_LIST:
			HemaPageArrayResult<College> cResult = (HemaPageArrayResult<College>) baseResult;
			// Clearing first keeps a repeated load from appending duplicates. The fixed entry is
			// then inserted at index 0, so every server index shifts up by one.
			colleges.clear();
			colleges.addAll(cResult.getObjects());
			colleges.add(0,new College("0", "0", "最热", "0", "0"));
			// initNav has to run first, because the page listener installed next reads imageViews
			// and textViews.
			initNav();
			initViewPager();
			break;
		default:
			break;
		}
	}
	private void initViewPager() {
		// The high limit keeps pages attached to the pager, so findViewWithTag can locate the
		// current page's view.
		pager.setOffscreenPageLimit(100);
		adapter = new CommunityCategoryAdapter(this,getParams());
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(new MyOnPageChangeListener());
		pager.setCurrentItem(0);
	}
	private ImageView[] imageViews;
    private TextView[] textViews;
	private void initNav() {
		textViews = new TextView[colleges.size()];
		imageViews = new ImageView[colleges.size()];

		for (int i = 0; i < colleges.size(); i++) {
			RelativeLayout layout = new RelativeLayout(getActivity());
			textViews[i] = new TextView(getActivity());
			textViews[i].setTextColor(getActivity().getResources().getColor(R.color.t_n));
			textViews[i].setText(colleges.get(i).getName()+" ");
			imageViews[i] = new ImageView(getActivity());
			imageViews[i].setImageResource(R.drawable.c_arrow_up);
			imageViews[i].setVisibility(View.INVISIBLE);
			LinearLayout ll = new LinearLayout(getActivity());
			ll.setGravity(Gravity.CENTER);
			ll.addView(textViews[i]);
			ll.addView(imageViews[i]);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			layout.addView(ll, params);
			// Each tab is item_width wide: a 1082 px screen gives 271 per tab. Each tab is 50 high.
			mLinearLayout.addView(layout, item_width, 50);
			layout.setOnClickListener(this);
			// The tag is read back in onClick as the index into colleges and the view arrays.
			layout.setTag(i);
		}
		// Tab 0 starts highlighted, matching currentFragmentIndex's default of 0.
		imageViews[0].setVisibility(View.VISIBLE);
		textViews[0].setTextColor(getActivity().getResources().getColor(R.color.bg_login_title));
	}
	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		XYGGHttpInformation failedType = (XYGGHttpInformation) netTask.getHttpInformation();
		 switch(failedType){
		  case OTHERTYPE_LIST:
		   showTextDialog(baseResult.getMsg());
		   break;
		  default:
		   break;
		 }
	}
	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		XYGGHttpInformation informaiton = (XYGGHttpInformation) netTask.getHttpInformation();
		switch (informaiton) {
		case OTHERTYPE_LIST:
			showTextDialog("获取类别失败");
			break;
		default:
			break;
		}
		
	}

	@Override
	protected void findView() {
		title_left = (TextView) findViewById(R.id.title_left);
		text_title = (TextView) findViewById(R.id.text_title);
		title_right = (ImageView) findViewById(R.id.title_right);
		mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.hsv_view);
		pager = (ViewPager) findViewById(R.id.viewpager);
		mLinearLayout = (LinearLayout) findViewById(R.id.hsv_content);
		mImageView = (ImageView) findViewById(R.id.img1);
		title_left.setVisibility(View.GONE);
	}

	@Override
	protected void setListener() {
		text_title.setText("社区");
		title_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
              // A size of 1 means only the prepended entry exists, so there is no real category to
              // post into. Otherwise the whole list goes to the send screen with request code 2.
              if(colleges.size()==1){
            	  XtomToastUtil.showShortToast(getActivity(), "该学校下没有分类,请联系学校管理员!");
              }else{
				Intent intent = new Intent(getActivity(),SendCommunityBlogActivity.class);
				intent.putExtra("college", colleges);
				startActivityForResult(intent,2);}
			}
		});
	}

	/**
	 * Set when a tab is tapped and cleared by a runnable 300 ms later, so taps within that window
	 * are ignored.
	 */
	private boolean isLoading = false;

	@Override
	public void onClick(View v) {
		if (!isLoading) {
			isLoading = true;
			int index = (Integer) v.getTag();
			College college = colleges.get(index);
			// Type 1 switches to 2 and shows the down arrow, and any other type switches to 1 and
			// shows the up arrow. Only tab 0 also swaps its label.
			if(college.getType()==1){
				setAllDisabled(imageViews);
				ChoiceToast.showToast(getActivity(), "按热度最新排序", 300);
				imageViews[index].setImageResource(R.drawable.c_arrow_down);
				college.setType(2);
				if(index==0){
					textViews[index].setText("最热");
				}
			
			 mLinearLayout.postDelayed(new Runnable() {
				    @Override
				    public void run() {
				    	setAllEnabled(imageViews);
						isLoading=false;
				    }
			   }, 300);
			}else{
				setAllDisabled(imageViews);
				ChoiceToast.showToast(getActivity(), "按时间最新排序", 300);
				imageViews[index].setImageResource(R.drawable.c_arrow_up);
				if(index==0){
				textViews[index].setText("最新");
				}
				college.setType(1);
				 mLinearLayout.postDelayed(new Runnable() {
					    @Override
					    public void run() {
					    	setAllEnabled(imageViews);
						    isLoading=false;
					    }
				   }, 300);
			}
			// If the index differs from the current page this fires onPageSelected. The refresh
			// below then reloads the page with the new type.
			pager.setCurrentItem(index);//触发选项切换
			
			View view = pager.findViewWithTag(index);
			RefreshLoadmoreLayout refreshLoadmoreLayout = (RefreshLoadmoreLayout) view.findViewById(R.id.refreshLoadmoreLayout);
			refreshLoadmoreLayout.getOnStartListener().onStartRefresh(refreshLoadmoreLayout);
			
		}
	}

	
	
	@Override
	public void onResume() {
		if(pager!=null){
			// Before the adapter is set, no view carries this tag, so nothing is refreshed.
			View view =	pager.findViewWithTag(currentFragmentIndex);
			if(view!=null){
				RefreshLoadmoreLayout refreshLoadmoreLayout = (RefreshLoadmoreLayout) view.findViewById(R.id.refreshLoadmoreLayout);
				refreshLoadmoreLayout.getOnStartListener().onStartRefresh(refreshLoadmoreLayout);
			}
		}
		super.onResume();
	}
	/**
	 * 启用所有按钮
	 */
	private void setAllEnabled(ImageView[] views) {
		for (int i = 0; i < imageViews.length; i++) {
			imageViews[i].setClickable(true);
		}
	}

	/**
	 * 禁用所有按钮
	 */
	private void setAllDisabled(ImageView[] views) {
		for (int i = 0; i < imageViews.length; i++) {
			imageViews[i].setClickable(false);
		}
	}
    
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int i) {
			// The zero-duration animation with fill-after makes the indicator jump from where the
			// last scroll left it to tab i.
			Animation animation = new TranslateAnimation(endPosition, item_width * i, 0, 0);
			beginPosition = item_width * i;
			imageViews[currentFragmentIndex].setVisibility(View.INVISIBLE);
			textViews[currentFragmentIndex].setTextColor(getActivity().getResources().getColor(R.color.t_n));
			imageViews[i].setVisibility(View.VISIBLE);
			textViews[i].setTextColor(getActivity().getResources().getColor(R.color.bg_login_title));
			currentFragmentIndex = i;
			if (animation != null) {
				animation.setFillAfter(true); // 图片停在动画结束位置
				animation.setDuration(0); // 动画时间
				mImageView.startAnimation(animation);
				// This scrolls so the tab before the selected one sits at the left edge. With i =
				// 3 and a width of 271, it scrolls to 542, and i = 0 asks for -271, which the
				// scroll view clamps to 0.
				mHorizontalScrollView.smoothScrollTo((currentFragmentIndex - 1) * item_width, 0);
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			if (!isEnd) {
				// With current = 1, position 1, offset 0.5 and width 271, endPosition = 271 + 135
				// = 406.
				if (currentFragmentIndex == position) { // tab页向左移动
					endPosition = item_width * currentFragmentIndex + (int) (item_width * positionOffset);
				}
				// With current = 1, position 0 and offset 0.25, endPosition = 271 − (int)(271 ×
				// 0.75) = 271 − 203 = 68.
				if (currentFragmentIndex == position + 1) { // tab页向右移动
					endPosition = item_width * currentFragmentIndex - (int) (item_width * (1 - positionOffset));
				}
				Animation mAnimation = new TranslateAnimation(beginPosition, endPosition, 0, 0);
				mAnimation.setFillAfter(true);
				mAnimation.setDuration(0);
				mImageView.startAnimation(mAnimation);
				mHorizontalScrollView.invalidate();
				// The next scroll frame starts from where this one ended.
				beginPosition = endPosition;
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// State 1 is dragging and state 2 is settling. If settling leaves the pager on the
			// same page, the indicator is snapped back to that tab and endPosition is reset to it.
			if (state == 1) {
				isEnd = false;
			} else if (state == 2) {
				isEnd = true;
				beginPosition = currentFragmentIndex * item_width;
				if (pager.getCurrentItem() == currentFragmentIndex) {
					mImageView.clearAnimation();
					Animation mAnimation = new TranslateAnimation(endPosition, currentFragmentIndex * item_width, 0, 0);
					mAnimation.setFillAfter(true);
					mAnimation.setDuration(1);
					mImageView.startAnimation(mAnimation);
					mHorizontalScrollView.invalidate();
					endPosition = currentFragmentIndex * item_width;
				}
			}
		}
	}
}
