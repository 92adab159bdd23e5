/*
 * Shows a paged list of join requests picked by the intent's keytype and keyid, and sends an
 * operation for a request chosen in the list. onCreate asks for page 0. The refresh/load-more
 * layout then resets or advances current_page and asks again. Each network callback branches on
 * the task's XYGGHttpInformation. Page "0" replaces the list, while later pages append to it, and
 * a failed later page rolls current_page back. A successful operation removes that request
 * locally, and freshData builds the adapter on the first result and afterwards only notifies it.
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
import com.welvatro.hm_xygg.adapter.RequestListAdapter;
import com.welvatro.hm_xygg.model.Request;
import com.welvatro.hm_xygg.model.User;

import java.util.ArrayList;

import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class RequestListActivity extends XYGGActivity {
	public static RequestListActivity instance = null;

	private String keytype;
	private String keyid;

	private ImageButton button_title_left;
	private TextView text_title;
	private Button button_title_right;
	private XtomRefreshLoadmoreLayout layout;
	private ProgressBar progressBar;
	private XtomListView listView;

	private RequestListAdapter adapter;
	private ArrayList<Request> clients = new ArrayList<Request>();

	/**
	 * Number of the page most recently requested; 0 marks a refresh, and the failure handlers keep
	 * it in step by undoing a failed increment.
	 */
	private Integer current_page = 0;// 加载更多时使用
	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_recent_visit);
		user = XYGGApplication.getInstance().getLoginUser();
		super.onCreate(savedInstanceState);
		// The newest instance is kept here and cleared again when it is destroyed.
		instance = this;
		// Page 0 goes through the refresh branch of the success handler, which fills the list and
		// decides whether load-more is allowed.
		clientList(current_page.toString());
	}

	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	@Override
	protected void findView() {
		button_title_left = (ImageButton) findViewById(R.id.button_title_left);
		text_title = (TextView) findViewById(R.id.text_title);
		button_title_right = (Button) findViewById(R.id.button_title_right);
		layout = (XtomRefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		listView = (XtomListView) findViewById(R.id.listview);

		text_title.setText("请求加入");
		button_title_right.setVisibility(View.GONE);
	}

	@Override
	protected void getExras() {
		keytype = mIntent.getStringExtra("keytype");
		keyid = mIntent.getStringExtra("keyid");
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
		// The callbacks read the "page" parameter back from the task and compare it to "0" to tell
		// a refresh from a load-more.
		getNetWorker().requestList(user.getToken(), keytype,keyid, page);
	}

	public void clientSaveOperate() {
		// Uses the Request tagged on the adapter's last clicked view, so it only works after the
		// adapter has recorded a click.
		Request client = (Request) adapter.getClickView().getTag();
		getNetWorker().requestSaveoperate(user.getToken(), keytype, client.getId());
	}

	private class StartListener implements XtomRefreshLoadmoreLayout.OnStartListener {

		@Override
		public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
			// Resetting to 0 makes the response replace the whole list instead of appending.
			current_page = 0;
			clientList(current_page.toString());
		}

		@Override
		public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
			// Incremented before the request; if it fails, the failure callbacks decrement it so
			// the same page is asked for again.
			current_page++;
			clientList(current_page.toString());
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
			case REQUEST_LIST:
				// Runs after every list response, success or not, so the spinner is replaced by
				// the list even when loading fails.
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
		case REQUEST_LIST:
			String page = (String) netTask.getParams().get("page");
			HemaPageArrayResult<Request> ddListResult = (HemaPageArrayResult<Request>) baseResult;
			// This local list shadows the field; this.clients is the list the adapter shows.
			ArrayList<Request> clients = ddListResult.getObjects();
			if ("0".equals(page)) {
				layout.refreshSuccess();
				this.clients.clear();
				this.clients.addAll(clients);
				XYGGApplication application = XYGGApplication.getInstance();
				int pagesize = application.getSysInitInfo().getSys_pagesize();
				// For example, with a page size of 10, a first page of 7 items turns load-more off
				// and one of 10 items leaves it on.
				if (clients.size() < pagesize) {
					layout.setLoadmoreable(false);
				} else {
					layout.setLoadmoreable(true);
				}
			} else {
				layout.loadmoreSuccess();
				// An empty later page ends paging and tells the user the end was reached.
				if (clients.size() > 0) {
					this.clients.addAll(clients);
				} else {
					layout.setLoadmoreable(false);
					XtomToastUtil.showShortToast(mContext,"已经到最后啦");
				}
			}
			freshData();
			break;
		case REQUEST_SAVEOPERATE:
			XtomToastUtil.showShortToast(mContext,baseResult.getMsg());
			// Drops the request whose id this task sent, so the handled request leaves
			// the list without a reload.
			String id = (String) netTask.getParams().get("id");
			// Only the first match is removed, and the break stops the loop right after removing
			// so iteration never continues over the changed list.
			for (Request request : this.clients) {
				if (request.getId().equals(id)) {
					this.clients.remove(request);
					break;
				}
			}
			freshData();
			break;
			default:
				break;
		}
	}

	private void freshData() {
		// The adapter is bound once to the same clients list, so later changes only need
		// notifyDataSetChanged.
		if(adapter == null){
			adapter = new RequestListAdapter(mContext, clients, listView);
			adapter.setEmptyString("还没有人申请加入");
			listView.setAdapter(adapter);
		}else {
			adapter.setEmptyString("还没有人申请加入");
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		XYGGHttpInformation information = (XYGGHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
			case REQUEST_LIST:
				String page = (String) netTask.getParams().get("page");
				if ("0".equals(page)) {
					// freshData still runs on a failed refresh so the adapter, with its empty-list
					// text, is shown even with no data.
					layout.refreshFailed();
					freshData();
				} else {
					// For example, if page 2 fails, current_page goes back to 1 and the next
					// load-more asks for page 2 again.
					current_page--;
					layout.loadmoreFailed();
				}
				break;
			case REQUEST_SAVEOPERATE:
				// This inner switch reads the same value as the outer one, so it always shows the
				// server's message here.
				XYGGHttpInformation task = (XYGGHttpInformation)netTask.getHttpInformation();
				switch (task){

					case REQUEST_SAVEOPERATE:
						showTextDialog(baseResult.getMsg());
						break;
					default:
						break;
				}
			default:
				break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(final HemaNetTask netTask,
											int failedType) {
		XYGGHttpInformation information = (XYGGHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
			case REQUEST_LIST:
				String page = (String) netTask.getParams().get("page");
				if ("0".equals(page)) {
					layout.refreshFailed();
					freshData();
				} else {
					current_page--;
					layout.loadmoreFailed();
				}
				break;
			case REQUEST_SAVEOPERATE:
				// When the operation's request itself fails, a fixed message is shown and the list
				// is left unchanged.
				showTextDialog("同意请求失败");
				break;
			default:
				break;
		}

	}
}
