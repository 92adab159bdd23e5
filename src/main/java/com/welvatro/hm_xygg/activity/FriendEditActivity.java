/*
 * Shows the logged-in user's friend list in a pull-to-refresh, load-more list, and lets entries be
 * removed or replaced after editing. Requests go out through getNetWorker, and replies come back
 * through the callback methods, switched on the request type. CLIENT_LIST replies either replace
 * the shared clients list (page "0") or append to it. FRIEND_REMOVE replies drop the client the
 * adapter has marked. currentPage follows the last requested page and is stepped back when a
 * load-more fails, so the next load-more asks for that page again.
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
import com.welvatro.hm_xygg.adapter.FriendEditAdapter;
import com.welvatro.hm_xygg.model.Client;
import com.welvatro.hm_xygg.model.User;

import java.util.ArrayList;

import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * 我的好友（可删除）
 */
public class FriendEditActivity extends XYGGActivity {
	private XtomRefreshLoadmoreLayout layout;
	private ProgressBar progressBar;
	private XtomListView listView;
	private FriendEditAdapter friendAdapter;
	private ImageButton titleLeft;
	private TextView titleText;
	private Button titleRight;

	/**
	 * The adapter is built on this same list instance, so it is only changed in place (clear,
	 * addAll, set, remove); assigning a new list would leave the adapter showing stale data.
	 */
	private ArrayList<Client> clients = new ArrayList<Client>();
	private User user;
	/**
	 * Zero-based page index; 0 means a full refresh and any other value means load-more.
	 */
	private Integer currentPage = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_friend);
		// The user must be set before getList runs, because the request needs the user's token.
		user = getApplicationContext().getLoginUser();
		super.onCreate(savedInstanceState);
		getList(currentPage.toString());
	}

	/**
	 * 请求好友列表
	 * 
	 * @param page
	 */
	private void getList(String page) {
		// Fixed query values sent with every list request; only the page varies.
		String if_have_info = "5";
		String type = "0";
		String ffid = "无";
		String token = user.getToken();
		getNetWorker().clientList(token, if_have_info, type, ffid, page);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				Client client = (Client) data.getSerializableExtra("client");
				// Swaps the entry the adapter stored in friendAdapter.client for the edited copy
				// returned under "client". indexOf matches with equals, so that object must still
				// be in the list.
				clients.set(clients.indexOf(friendAdapter.client), client);
				friendAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		XYGGHttpInformation information = (XYGGHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case CLIENT_LIST:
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
		case CLIENT_LIST:
			// Runs after every list reply, whether it succeeded or failed, so the spinner never
			// stays up.
			progressBar.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
			break;
		case FRIEND_REMOVE:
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
		ArrayList<Client> clients;
		String page;
		HemaPageArrayResult<Client> aResult;
		switch (information) {
		case CLIENT_LIST:
			// The page is read back from the request parameters to tell a refresh reply from a
			// load-more reply.
			page = (String) netTask.getParams().get("page");
			aResult = (HemaPageArrayResult<Client>) baseResult;
			clients = (ArrayList<Client>) aResult.getObjects();
			if ("0".equals(page)) {
				layout.refreshSuccess();
				this.clients.clear();
				this.clients.addAll(clients);
				int sysPagesize = getApplicationContext().getSysInitInfo()
						.getSys_pagesize();
				// With a page size of 20, a first page of 12 turns load-more off and a page of 20
				// keeps it on. Later pages turn it off only when they come back empty.
				if (clients.size() < sysPagesize) {
					layout.setLoadmoreable(false);
				} else {
					layout.setLoadmoreable(true);
				}
			} else {
				layout.loadmoreSuccess();
				if (clients.size() > 0) {
					this.clients.addAll(clients);
				} else {
					layout.setLoadmoreable(false);
					XtomToastUtil.showShortToast(mContext, "已经到最后啦");
				}
			}
			freshData();
			break;
		case FRIEND_REMOVE:
			XtomToastUtil.showShortToast(mContext,
					baseResult.getMsg());
			// Removes by the adapter's marked client, not by the id that was sent, so that field
			// must still point at the removed friend.
			this.clients.remove(friendAdapter.client);
			friendAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	private void freshData() {
		// The adapter is created on the first reply, even a failed refresh, and is only refreshed
		// after that.
		if (friendAdapter == null) {
			friendAdapter = new FriendEditAdapter(mContext, clients, listView);
			listView.setAdapter(friendAdapter);
		} else {
			friendAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		XYGGHttpInformation information = (XYGGHttpInformation) netTask
				.getHttpInformation();
		String page;
		switch (information) {
		case CLIENT_LIST:
			page = (String) netTask.getParams().get("page");
			if ("0".equals(page)) {
				layout.refreshFailed();
				// Also called on failure, so an empty list still gets its adapter.
				freshData();
			} else {
				// Example: a load-more from page 2 asks for page 3; if that fails, currentPage
				// goes back to 2.
				currentPage--;
				layout.loadmoreFailed();
			}
			break;
		case FRIEND_REMOVE:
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
		String page;
		switch (information) {
		case CLIENT_LIST:
			page = (String) netTask.getParams().get("page");
			if ("0".equals(page)) {
				layout.refreshFailed();
				freshData();
			} else {
				currentPage--;
				layout.loadmoreFailed();
			}
			break;
		case FRIEND_REMOVE:
			showTextDialog("好友删除失败");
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
		titleRight.setVisibility(View.GONE);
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
		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {

			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
				// A pull-to-refresh always starts over at page 0. Its reply clears the list.
				currentPage = 0;
				getList(currentPage.toString());
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
				currentPage++;
				getList(currentPage.toString());
			}
		});
	}

	/**
	 * 删除好友
	 * 
	 * @param friendid
	 */
	public void friendRemove(String friendid) {
		// The reply arrives as FRIEND_REMOVE. On success the list drops friendAdapter.client, and
		// on failure a dialog shows the server message.
		getNetWorker().friendRemove(user.getToken(), friendid);
	}

}
