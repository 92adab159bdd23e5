/*
 * Shows a paged list of food items from the server with pull-to-refresh and load-more. A request
 * for page "0" replaces the list and decides from the system page size whether more pages can
 * load, while later pages are appended and an empty page turns load-more off. The page counter
 * inside StartListener is shared by refresh, load-more, onResume and the failure handler. Results
 * come back through the framework callbacks, which update the shared list and then create or
 * notify the adapter.
 */
package com.welvatro.hm_xygg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.view.RefreshLoadmoreLayout;
import com.welvatro.hm_xygg.R;
import com.welvatro.hm_xygg.XYGGActivity;
import com.welvatro.hm_xygg.XYGGApplication;
import com.welvatro.hm_xygg.XYGGHttpInformation;
import com.welvatro.hm_xygg.XYGGPageArrayResult;
import com.welvatro.hm_xygg.adapter.DelicaciesListAdapter;
import com.welvatro.hm_xygg.model.FoodItem;

import java.util.ArrayList;

import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class DelicaciesActivity extends XYGGActivity {
	private TextView titleText;
	private ImageButton button_title_left;
	private Button button_title_right;
	
	private RefreshLoadmoreLayout refreshLoadmoreLayout;
	private XtomListView delicacies_listview;
	private DelicaciesListAdapter delicaciesAdapter;
	private ProgressBar progressbar;
	private ArrayList<FoodItem> foods = new ArrayList<FoodItem>();
	private StartListener startListener;

	private String nowDate;
	private String preDate;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_delicacies);
		super.onCreate(savedInstanceState);
		// On first start onResume runs right after this, so page "0" is requested twice.
		getDelicaciesList("1", "0");
	}

	@Override
	protected void findView() {
		titleText = (TextView) findViewById(R.id.text_title);
		button_title_left = (ImageButton) findViewById(R.id.button_title_left);
		button_title_right = (Button) findViewById(R.id.button_title_right);
		refreshLoadmoreLayout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		delicacies_listview = (XtomListView) findViewById(R.id.delicacies_listview);
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
		titleText.setText("呱呱年鉴");
		button_title_right.setText("投稿");
		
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
		/**
		 * 投稿
		 */
		button_title_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext,DoJudgeActivity.class);
				it.putExtra("food_id", "0");
				it.putExtra("trade_id", "0");
				startActivity(it);
			}
		});
		startListener = new StartListener();
		refreshLoadmoreLayout.setOnStartListener(startListener);
	}

	/**
	 * Pages are counted from 0: refresh resets the counter and requests "0", and load-more
	 * increments before requesting, so the first load-more after a refresh asks for "1".
	 */
	public class StartListener implements XtomRefreshLoadmoreLayout.OnStartListener {
		private Integer currentPage = 0;

		@Override
		public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
			currentPage = 0;
			getDelicaciesList("1", String.valueOf(currentPage));
		}

		@Override
		public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
			currentPage++;
			getDelicaciesList("1", String.valueOf(currentPage));

		}
	}
	
	@Override
	protected void onResume() {
		// Resetting the counter alongside the page-0 reload keeps the next load-more asking for
		// page "1" rather than continuing from a stale count.
		startListener.currentPage = 0;
		getDelicaciesList("1", "0");
		super.onResume();
	}

	/**
	 * 获取年鉴列表 keytype 默认1
	 */
	private void getDelicaciesList(String keytype, String page) {
		// The page string sent here is read back from the task's "page" param in the callbacks to
		// tell a refresh from a load-more.
		getNetWorker().foodList(keytype, page);
	}
	
	
	/**
	 * The adapter is built once around the shared foods list, so later calls only need to notify
	 * it; nowDate and preDate reach it only at creation.
	 */
	private void freshData() {
		if (delicaciesAdapter == null) {
			delicaciesAdapter = new DelicaciesListAdapter(DelicaciesActivity.this , delicacies_listview,
					foods,nowDate,preDate);
			delicaciesAdapter.setEmptyString("呱呱年鉴列表为空");
			delicacies_listview.setAdapter(delicaciesAdapter);
		} else {
			delicaciesAdapter.setEmptyString("呱呱年鉴列表为空");
			delicaciesAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {

	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		XYGGHttpInformation information = (XYGGHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case FOOD_LIST:
			// Runs after every food-list response, success or failure, swapping the progress bar
			// for the list.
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
		case FOOD_LIST:
			String page = (String) netTask.getParams().get("page");
			XYGGPageArrayResult<FoodItem> bResult = (XYGGPageArrayResult<FoodItem>) baseResult;
			nowDate = bResult.getNowDate();
			preDate = bResult.getPreDate();
			// This local list shadows the field; this.foods is the list the adapter shows.
			ArrayList<FoodItem> foods = bResult.getObjects();
			if ("0".equals(page)) {
				refreshLoadmoreLayout.refreshSuccess();
				this.foods.clear();
				this.foods.addAll(foods);
				XYGGApplication application = XYGGApplication.getInstance();
				int sysPagesize = application.getSysInitInfo().getSys_pagesize();
				// With a system page size of 10, a first page of 7 items disables load-more, while
				// 10 items keep it on even if nothing follows.
				if (foods.size() < sysPagesize) {
					refreshLoadmoreLayout.setLoadmoreable(false);
				}else {
					refreshLoadmoreLayout.setLoadmoreable(true);
				}
			} else {
				refreshLoadmoreLayout.loadmoreSuccess();
				// An empty page means the end was reached; the counter stays advanced, and
				// load-more is switched off so it is not asked for again until a refresh.
				if (foods.size() > 0) {
					this.foods.addAll(foods);
				} else {
					refreshLoadmoreLayout.setLoadmoreable(false);
					XtomToastUtil.showShortToast(mContext, "已经到最后啦");
				}
			}
			freshData();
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
		case FOOD_LIST:
			// Shows the server's own message before restoring the refresh or load-more state.
			showTextDialog(baseResult.getMsg());
			foodListFailed(netTask);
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
		case FOOD_LIST:
			showTextDialog("获取数据失败");
			foodListFailed(netTask);
			break;

		default:
			break;
		}

	}

	private void foodListFailed(HemaNetTask netTask) {
		String page = (String) netTask.getParams().get("page");
		if ("0".equals(page)) {
			refreshLoadmoreLayout.refreshFailed();
		} else {
			// Undoes the increment from onStartLoadmore so a retry asks for the same page: a
			// failed page 2 sets the counter back to 1, and the next load-more requests 2 again.
			startListener.currentPage--;
			refreshLoadmoreLayout.loadmoreFailed();
		}
	}

}
