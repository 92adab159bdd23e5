/*
 * Shows a paged list of client records for the id passed in the intent, requested with the
 * logged-in user's token. Each request goes through getNetWorker().clientList, and the framework
 * replies through callAfterDataBack and then either the success or a failure callback. Page 0
 * replaces the shared clients list and decides whether load-more stays on by comparing its size
 * with the system page size, while later pages append to it. current_page holds the last requested
 * page and is rolled back when a load-more fails.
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
import com.welvatro.hm_xygg.adapter.RecentVisitAdapter;
import com.welvatro.hm_xygg.model.Client;
import com.welvatro.hm_xygg.model.User;

import java.util.ArrayList;

import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class RecentVisitActivity extends XYGGActivity {

	private String id;
	private User user;
	
	private TextView text_title;
	private Button button_title_right;
	private ImageButton button_title_left;
	
	private XtomListView listView;
	private XtomRefreshLoadmoreLayout layout;
	private ArrayList<Client> clients = new ArrayList<Client>();
	private RecentVisitAdapter adapter;
	/**
	 * Last requested page index, where 0 means a refresh. After two load-mores it is 2; if page 2
	 * fails it drops to 1, so the next load-more asks for page 2 again.
	 */
	private Integer current_page = 0;
	private ProgressBar progressBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_recent_visit);
		// clientList reads the user's token, so user must be set before the first request below.
		user = XYGGApplication.getInstance().getLoginUser();
		super.onCreate(savedInstanceState);
		clientList(current_page.toString());
	}

	@Override
	protected void findView() {
		button_title_left = (ImageButton) findViewById(R.id.button_title_left);
		text_title = (TextView) findViewById(R.id.text_title);
		button_title_right = (Button) findViewById(R.id.button_title_right);
		
		layout = (XtomRefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		listView = (XtomListView) findViewById(R.id.listview);
		
		text_title.setText("最近来访");
		button_title_right.setVisibility(View.GONE);
	}

	@Override
	protected void getExras() {
		id = mIntent.getStringExtra("id");
	}

	@Override
	protected void setListener() {
		button_title_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		layout.setOnStartListener(new StartListener());
	}
	
	private void clientList(String page) {
		// The page goes out as a string and comes back in the task params under "page", which
		// every callback compares against "0".
		getNetWorker().clientList(user.getToken(), "10", id, "无", page);
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		XYGGHttpInformation information = (XYGGHttpInformation) netTask
				.getHttpInformation();
		// Runs for each CLIENT_LIST reply, whatever its outcome, so the progress bar is hidden and
		// the list is shown after success or failure.
		switch (information) {
		case CLIENT_LIST:
			progressBar.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		XYGGHttpInformation information = (XYGGHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case CLIENT_LIST:
			String page = (String) netTask.getParams().get("page");
			@SuppressWarnings("rawtypes")
			HemaPageArrayResult bResult = (HemaPageArrayResult) baseResult;
			ArrayList<Client> clients = (ArrayList<Client>) bResult
					.getObjects();
			if ("0".equals(page)) {
				layout.refreshSuccess();
				this.clients.clear();
				this.clients.addAll(clients);
				XYGGApplication application = XYGGApplication
						.getInstance();
				int sysPagesize = application.getSysInitInfo()
						.getSys_pagesize();
				// With a system page size of 10, a first page of 7 rows turns load-more off, while
				// a first page of 10 leaves it on.
				if (clients.size() < sysPagesize) {
					layout.setLoadmoreable(false);
				} else {
					layout.setLoadmoreable(true);
				}
			} else {
				layout.loadmoreSuccess();
				// A later page that is short but not empty leaves load-more on, so the end is only
				// detected by one more request that returns no rows.
				if (clients.size() > 0) {
					this.clients.addAll(clients);
				} else {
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
	
	/**
	 * Builds the adapter on first use over the clients field, so later in-place changes to that
	 * list need only notifyDataSetChanged. The empty text depends on whether the viewed id is the
	 * logged-in user's own id.
	 */
	private void freshData() {
		if (adapter == null) {
			adapter = new RecentVisitAdapter(mContext, clients, listView);
			if(id.equals(user.getId())){
				adapter.setEmptyString("还没有人访问过您的主页");
			}else{
				adapter.setEmptyString("还没有人访问过他/她的主页");
			}
			listView.setAdapter(adapter);
		} else {
			if(id.equals(user.getId())){
				adapter.setEmptyString("还没有人访问过您的主页");
			}else{
				adapter.setEmptyString("还没有人访问过他/她的主页");
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		XYGGHttpInformation information = (XYGGHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case CLIENT_LIST:
			String page = (String) netTask.getParams().get("page");
			// A failed refresh still calls freshData so the adapter exists and can show its empty
			// text, and since clients is not cleared, earlier rows stay visible.
			if ("0".equals(page)) {
				layout.refreshFailed();
				freshData();
			} else {
				layout.loadmoreFailed();
				// Rolls back to the page before the failed one, so the next load-more retries the
				// same page.
				current_page = Integer.valueOf(page) - 1;
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask,
			int failedType) {
		XYGGHttpInformation information = (XYGGHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case CLIENT_LIST:
			String page = (String) netTask.getParams().get("page");
			// Handles a request that got no usable reply the same way as a server failure.
			if ("0".equals(page)) {
				layout.refreshFailed();
				freshData();
			} else {
				layout.loadmoreFailed();
				current_page = Integer.valueOf(page) - 1;
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * A pull-to-refresh restarts at page 0, while a load-more increments current_page before
	 * requesting, so current_page always names the page in flight.
	 */
	private class StartListener implements XtomRefreshLoadmoreLayout.OnStartListener {

		@Override
		public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
			current_page = 0;
			clientList(current_page.toString());
		}

		@Override
		public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
			current_page++;
			clientList(current_page.toString());
		}
	}
}
