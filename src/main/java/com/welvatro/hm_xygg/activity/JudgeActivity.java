/*
 * Shows a paged list of reviews for the item whose id comes from the "food_id" intent extra.
 * Opening or resuming the screen and pulling to refresh both request page "0". Load-more requests
 * the next page number held by StartListener. On success, a page-0 response replaces the shared
 * judges list and any other page is appended, then freshData pushes the list to the adapter. On
 * failure, a load-more page number is rolled back so the same page can be requested again.
 */
package com.welvatro.hm_xygg.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.hm_FrameWork.view.RefreshLoadmoreLayout;
import com.welvatro.hm_xygg.R;
import com.welvatro.hm_xygg.XYGGActivity;
import com.welvatro.hm_xygg.XYGGApplication;
import com.welvatro.hm_xygg.XYGGHttpInformation;
import com.welvatro.hm_xygg.adapter.JudgeListAdapter;
import com.welvatro.hm_xygg.model.Judge;

import java.util.ArrayList;

import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * 评价列表页面
 */
public class JudgeActivity extends XYGGActivity {
	private ImageButton button_title_left;
	private Button button_title_right;

	private TextView titleText;

	private XtomListView judge_listview;
	private String food_id;
	/**
	 * The list the adapter displays, shared with it rather than copied. It is cleared on refresh
	 * and appended to on load-more.
	 */
	private ArrayList<Judge> judges = new ArrayList<Judge>();
	private JudgeListAdapter listAdapter;
	private View rootView;
	private ProgressBar progressbar;
	private RefreshLoadmoreLayout refreshLoadmoreLayout;
	/**
	 * Created in setListener. It must exist before onResume runs, because onResume resets its page
	 * counter.
	 */
	private StartListener startListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so it is in place before the base class's own
		// creation steps run.
		setContentView(R.layout.activity_judge);
		super.onCreate(savedInstanceState);
	}

	private void getJudgeList(String food_id, String page) {
		getNetWorker().judgeList(food_id, page);
	}

	/**
	 * The adapter is built the first time a page arrives and only notified afterwards. Because it
	 * holds the same judges list, the list changes made in callBackForServerSuccess appear only
	 * after this call.
	 */
	private void freshData() {
		if (listAdapter == null) {
			listAdapter = new JudgeListAdapter(JudgeActivity.this, judge_listview, judges, rootView);
			listAdapter.setEmptyString("评论列表为空");
			judge_listview.setAdapter(listAdapter);
		} else {
			listAdapter.setEmptyString("评论列表为空");
			listAdapter.notifyDataSetChanged();
		}
	}
	@Override
	protected void onResume() {
		// Each return to the screen reloads from the first page and resets the counter, so the
		// next load-more asks for page 1.
		startListener.currentPage = 0;
		getJudgeList(food_id,"0");
		super.onResume();
	}
	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {

	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		XYGGHttpInformation information = (XYGGHttpInformation) netTask
				.getHttpInformation();
		// The progress bar is swapped for the list layout once a review-list request comes back.
		switch (information) {
			case JUDGE_LIST:
				progressbar.setVisibility(View.GONE);
				refreshLoadmoreLayout.setVisibility(View.VISIBLE);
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
			case JUDGE_LIST: {
				// The page that was requested, read back from the task's parameters, decides
				// whether this reply is a refresh or a load-more.
				String page = (String) netTask.getParams().get("page");
				HemaPageArrayResult<Judge> bResult = (HemaPageArrayResult<Judge>) baseResult;
				ArrayList<Judge> objects = bResult.getObjects();
				if ("0".equals(page)) {
					//刷新
					refreshLoadmoreLayout.refreshSuccess();
					judges.clear();
					judges.addAll(objects);
					XYGGApplication mApplication = XYGGApplication
							.getInstance();
					int pageSize = mApplication.getSysInitInfo().getSys_pagesize();
					// A short page means there is nothing more to load. For example, with a page
					// size of 10, 7 results turn load-more off, while exactly 10 leave it on.
					if (objects.size() < pageSize) {
						refreshLoadmoreLayout.setLoadmoreable(false);
					} else {
						refreshLoadmoreLayout.setLoadmoreable(true);
					}
				} else {
					//加载
					refreshLoadmoreLayout.loadmoreSuccess();
					// An empty load-more page marks the end of the list. Load-more is turned off
					// and an "already at the end" toast is shown.
					if (objects.size() > 0) {
						judges.addAll(objects);
					} else {
						refreshLoadmoreLayout.setLoadmoreable(false);
						XtomToastUtil.showShortToast(mContext, "已经到最后啦");
					}
				}
				freshData();
				break;
			}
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
			case JUDGE_LIST:
				showTextDialog(baseResult.getMsg());
				judgeListFailed(netTask);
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
			case JUDGE_LIST:
				showTextDialog("获取数据失败");
				judgeListFailed(netTask);
				break;
			default:
				break;
		}
	}

	private void judgeListFailed(HemaNetTask netTask) {
		// A failed page 0 ends the refresh. Any other page decrements the counter; for example, if
		// page 3 fails the counter drops back to 2, so the next load-more asks for 3 again.
		String page = netTask.getParams().get("page");
		if ("0".equals(page)) {
			refreshLoadmoreLayout.refreshFailed();
		} else {
			startListener.currentPage--;
			refreshLoadmoreLayout.loadmoreFailed();
		}
	}

	@Override
	protected void findView() {
		rootView = findViewById(R.id.father);
		titleText = (TextView) findViewById(R.id.text_title);
		button_title_left = (ImageButton) findViewById(R.id.button_title_left);
		button_title_right = (Button) findViewById(R.id.button_title_right);
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
		judge_listview = (XtomListView) findViewById(R.id.judge_listview);
		refreshLoadmoreLayout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
	}

	@Override
	protected void getExras() {
		food_id = getIntent().getStringExtra("food_id");
	}

	@Override
	protected void setListener() {

		titleText.setText("评价");
		button_title_right.setVisibility(View.GONE);
		button_title_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		startListener = new StartListener();
		refreshLoadmoreLayout.setOnStartListener(startListener);
	}
	public class StartListener implements
			XtomRefreshLoadmoreLayout.OnStartListener {
		/**
		 * Tracks the last page requested. It is incremented before each load-more request and set
		 * to 0 before each refresh.
		 */
		private Integer currentPage = 0;

		@Override
		public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
			currentPage = 0;
			getJudgeList(food_id, String.valueOf(currentPage));
		}

		@Override
		public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
			currentPage++;
			getJudgeList(food_id, String.valueOf(currentPage));
		}
	}
}
