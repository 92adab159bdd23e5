/*
 * Shows a pageable list of apps fetched from the server for the logged-in user's token, with
 * pull-to-refresh and load-more. A request for page 0 replaces the list, and any other page
 * appends to it. The shared currentPage counter is advanced before a load-more request and stepped
 * back if that request fails, so the next load-more retries the same page. Every response path
 * ends by handing the shared apps list to the adapter through freshData.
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
import com.welvatro.hm_xygg.R;
import com.welvatro.hm_xygg.XYGGActivity;
import com.welvatro.hm_xygg.XYGGApplication;
import com.welvatro.hm_xygg.XYGGHttpInformation;
import com.welvatro.hm_xygg.adapter.AppAdapter;
import com.welvatro.hm_xygg.model.App;
import com.welvatro.hm_xygg.model.User;

import java.util.ArrayList;

import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class AppsActivity extends XYGGActivity {
	private ImageButton button_title_left;
	private TextView text_title;
	private Button button_title_right;
	private XtomRefreshLoadmoreLayout layout;
	private ProgressBar progressBar;
	private XtomListView listView;

	private User user;
	private ArrayList<App> apps = new ArrayList<App>();
	private AppAdapter appAdapter;
	/**
	 * Zero-based page index. Page 0 means a full refresh.
	 */
	private Integer currentPage = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_apps);
		super.onCreate(savedInstanceState);
		user = XYGGApplication.getInstance().getLoginUser();
		getList(currentPage.toString());
	}

	/**
	 * Pages are sent as strings, and the callbacks compare the echoed "page" parameter with "0"
	 * and with currentPage.toString().
	 */
	private void getList(String page) {
		getNetWorker().appsList(user.getToken(), page);
	}

	@Override
	protected void getExras() {

	}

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
		// Runs for success and failure alike, so the initial spinner is replaced by the list
		// layout on the first response.
		case APPS_LIST:
			progressBar.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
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
		case APPS_LIST:
			// The page is read back from the task's own parameters rather than from currentPage,
			// so a late response is classified by the page it actually asked for.
			String page = (String) netTask.getParams().get("page");
			HemaPageArrayResult<App> aResult = (HemaPageArrayResult<App>) baseResult;
			// This local list shadows the field; this.apps is the list the adapter shows.
			ArrayList<App> apps = aResult.getObjects();
			if ("0".equals(page)) {
				layout.refreshSuccess();
				this.apps.clear();
				this.apps.addAll(apps);
				int sysPagesize = getApplicationContext().getSysInitInfo()
						.getSys_pagesize();
				// With a system page size of 20, a first page of 15 items disables load-more,
				// while exactly 20 keeps it enabled.
				if (apps.size() < sysPagesize)
					layout.setLoadmoreable(false);
				else
					layout.setLoadmoreable(true);
			} else {
				layout.loadmoreSuccess();
				// An empty later page disables load-more and shows a toast instead of appending.
				if (apps.size() > 0)
					this.apps.addAll(apps);
				else {
					layout.setLoadmoreable(false);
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
		case APPS_LIST:
			String page = (String) netTask.getParams().get("page");
			// A failed refresh still calls freshData so the adapter exists and can show its empty
			// text.
			if ("0".equals(page)) {
				layout.refreshFailed();
				freshData();
			} else {
				layout.loadmoreFailed();
				// Decrements only when the failed page is still the latest one requested. A
				// failure for an older page leaves a newer counter untouched.
				if (currentPage.toString().equals(page))
					currentPage--;
			}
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
		case APPS_LIST:
			String page = (String) netTask.getParams().get("page");
			if ("0".equals(page)) {
				layout.refreshFailed();
				freshData();
			} else {
				layout.loadmoreFailed();
				if (currentPage.toString().equals(page))
					currentPage--;
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void findView() {
		button_title_left = (ImageButton) findViewById(R.id.button_title_left);
		text_title = (TextView) findViewById(R.id.text_title);
		button_title_right = (Button) findViewById(R.id.button_title_right);
		layout = (XtomRefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		listView = (XtomListView) findViewById(R.id.listview);

		text_title.setText("最火软件下载");
		button_title_right.setVisibility(View.GONE);

	}

	@Override
	protected void setListener() {
		button_title_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {

			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
				// Resetting to 0 makes the success callback clear and reload the list instead of
				// appending.
				currentPage = 0;
				getList(currentPage.toString());
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
				// Incremented before the request. The failure callbacks undo this so pages are not
				// skipped.
				currentPage++;
				getList(currentPage.toString());
			}
		});

	}
	
	/**
	 * Creates the adapter on first use, bound to the field list. Later calls only notify it,
	 * because it shares that same list object, which is mutated in place.
	 */
	private void freshData(){
		if (appAdapter == null) {
			appAdapter = new AppAdapter(mContext, apps, listView);
			appAdapter.setEmptyString("最火软件列表为空");
			listView.setAdapter(appAdapter);
		} else {
			appAdapter.setEmptyString("最火软件列表为空");
			appAdapter.notifyDataSetChanged();
		}
	}
}
