/*
 * Shows the logged-in user's friend list, fetched one page at a time and backed by a
 * refresh/load-more layout. currentPage holds the page index that is sent as the "page" parameter,
 * and each response reads that parameter back to decide whether to replace the list (page "0") or
 * append to it. The clients list is shared by reference with the lazily built FriendAdapter, so
 * the server callbacks mutate it in place and then call freshData to redraw.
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
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.hm_xygg.R;
import com.welvatro.hm_xygg.XYGGActivity;
import com.welvatro.hm_xygg.XYGGHttpInformation;
import com.welvatro.hm_xygg.adapter.FriendAdapter;
import com.welvatro.hm_xygg.model.Client;
import com.welvatro.hm_xygg.model.User;

import java.util.ArrayList;

import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class FriendActivity extends XYGGActivity {
	private TextView titleText;
	private ImageButton titleLeft;
	private Button titleRight;
	private ProgressBar progressBar;
	private FriendAdapter friendAdapter;
	/**
	 * Passed by reference to FriendAdapter, so it is cleared and filled in place and never
	 * reassigned.
	 */
	private ArrayList<Client> clients = new ArrayList<Client>();
	private XtomRefreshLoadmoreLayout layout;
	private XtomListView listView;
	/**
	 * Index of the page most recently requested; 0 means a full refresh.
	 */
	private Integer currentPage = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_friend);
		super.onCreate(savedInstanceState);
		getList(currentPage.toString());
	}

	// 得到用户好友列表
	private void getList(String page) {
		// Every request needs the token from the logged-in user.
		User user = getApplicationContext().getLoginUser();
		String token = user.getToken();
		getNetWorker().clientList(token, "5", "0", "无", page);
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
		case CLIENT_LIST:
			// Runs after any CLIENT_LIST response, whether it succeeded or failed, so the spinner
			// is always replaced by the list layout.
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
		case CLIENT_LIST:
			String page = (String) netTask.getParams().get("page");
			HemaPageArrayResult<Client> aResult = (HemaPageArrayResult<Client>) baseResult;
			// This local list shadows the field; this.clients is the list the adapter shows.
			ArrayList<Client> clients = aResult.getObjects();
			if ("0".equals(page)) {
				layout.refreshSuccess();
				this.clients.clear();
				this.clients.addAll(clients);
				int sysPagesize = getApplicationContext().getSysInitInfo()
						.getSys_pagesize();
				// A short first page means nothing more is left to load; with a page size of 10, 7
				// results turn load-more off and 10 leave it on.
				if (clients.size() < sysPagesize) {
					layout.setLoadmoreable(false);
				} else {
					layout.setLoadmoreable(true);
				}
			} else {
				layout.loadmoreSuccess();
				// An empty later page ends paging and shows a toast instead of appending.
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
	 * Builds the adapter on the first call and afterwards only notifies it, since it already holds
	 * the clients list.
	 */
	private void freshData() {
		if (friendAdapter == null) {
			friendAdapter = new FriendAdapter(mContext, clients, listView);
			listView.setAdapter(friendAdapter);
			friendAdapter.setEmptyString("您还没有添加好友");
		} else {
			friendAdapter.setEmptyString("您还没有添加好友");
			friendAdapter.notifyDataSetChanged();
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
			if ("0".equals(page)) {
				layout.refreshFailed();
				// Runs even on a failed refresh so that the adapter exists and its empty-list text
				// can appear.
				freshData();
			} else {
				layout.loadmoreFailed();
				// Steps the counter back only if the failed page is still the current one, so the
				// next load-more asks for that page again. For example, if page "2" fails while
				// currentPage is 2, currentPage drops to 1 and the next load-more requests 2. A
				// stale failure for an older page leaves the counter unchanged.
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
		case CLIENT_LIST:
			String page = (String) netTask.getParams().get("page");
			if ("0".equals(page)) {
				layout.refreshFailed();
				freshData();
			} else {
				layout.loadmoreFailed();
				// Same rollback as for a server failure, here for a request that returned no
				// usable data.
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
		titleText = (TextView) findViewById(R.id.text_title);
		titleLeft = (ImageButton) findViewById(R.id.button_title_left);
		titleRight = (Button) findViewById(R.id.button_title_right);
		layout = (XtomRefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		listView = (XtomListView) findViewById(R.id.listview);

		titleText.setText("我的好友");
		titleRight.setText("编辑");

	}

	@Override
	protected void getExras() {

	}

	@Override
	protected void setListener() {
		titleLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The edit screen opens only when at least one friend is loaded; otherwise a
				// dialog is shown instead.
				if (clients.size() < 1) {
					showTextDialog("您还没有添加好友");
				} else {
					Intent intent = new Intent(mContext, FriendEditActivity.class);
					startActivity(intent);
				}
			}
		});
		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {

			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
				// A refresh restarts at page 0, and the success handler then replaces the list.
				currentPage = 0;
				getList(currentPage.toString());
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
				// The counter is advanced before the request is sent; the failure handlers undo
				// this if that page fails.
				currentPage++;
				getList(currentPage.toString());
			}
		});
	}
}
