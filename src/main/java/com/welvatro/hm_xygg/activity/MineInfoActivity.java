/*
 * Shows the logged-in user's profile together with their reply messages in a pull-to-refresh list.
 * On creation and on each pull refresh it first fetches the user record; on success or on either
 * kind of failure it then requests page "0" of the replies. All network results arrive through the
 * four callbacks, which switch on the request type to show or hide the progress dialog, update the
 * shared replys list and redraw through freshData. Deletion goes through replyRemove, and its
 * success handler drops the adapter's current reply from the list.
 */
package com.welvatro.hm_xygg.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.hm_FrameWork.view.RefreshLoadmoreLayout;
import com.welvatro.hm_xygg.R;
import com.welvatro.hm_xygg.XYGGActivity;
import com.welvatro.hm_xygg.XYGGApplication;
import com.welvatro.hm_xygg.XYGGHttpInformation;
import com.welvatro.hm_xygg.adapter.MineInfoAdapter;
import com.welvatro.hm_xygg.model.Reply;
import com.welvatro.hm_xygg.model.User;

import java.util.ArrayList;

import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class MineInfoActivity extends XYGGActivity {
	private View rootView;
	private RefreshLoadmoreLayout layout;
	private XtomListView listview;
	private MineInfoAdapter adapter;
	private User user;
	/**
	 * The adapter holds this same list instance, so it is cleared and refilled in place and the
	 * view is refreshed with notifyDataSetChanged.
	 */
	private ArrayList<Reply> replys = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_client_info);
		super.onCreate(savedInstanceState);
		user = XYGGApplication.getInstance().getLoginUser();
		clientGet();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 with RESULT_OK scrolls back to the top and reloads the first page of
		// replies; the user profile is not fetched again.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1:
				listview.setSelection(0);
				replyList("0");
				break;
			default:
				break;
			}
		}
	}

	public void clientGet() {
		getNetWorker().clientGet(user.getToken(), user.getId());
	}

	/**
	 * 获取消息列表
	 */
	public void replyList(String page) {
		// Every caller in this class asks for page "0" only.
		getNetWorker().replyList(user.getToken(), "3", user.getId(), page);
	}

	@Override
	protected void findView() {
		layout = (RefreshLoadmoreLayout) findViewById(R.id.layout);
		listview = (XtomListView) findViewById(R.id.listview);
		rootView = findViewById(R.id.rootView);
	}

	@Override
	protected void getExras() {

	}

	@Override
	protected void setListener() {
		layout.setOnStartListener(new StartListener());
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		XYGGHttpInformation information = (XYGGHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case REPLY_LIST:
			showProgressDialog("正在获取数据");
			break;
		case CLIENT_GET:
			showProgressDialog("正在获取数据");
			break;
		case REPLY_REMOVE:
			showProgressDialog("正在删除");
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
		case REPLY_LIST:
			cancelProgressDialog();
			break;
		case CLIENT_GET:
			cancelProgressDialog();
			break;
		case REPLY_REMOVE:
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
		case REPLY_LIST:
			layout.refreshSuccess();
			// Load-more is switched off after each load and onStartLoadmore does nothing, so the
			// list always holds just the first page, replaced rather than appended.
			layout.setLoadmoreable(false);

			HemaPageArrayResult<Reply> rResult = (HemaPageArrayResult<Reply>) baseResult;
			replys.clear();
			replys.addAll(rResult.getObjects());

			freshData();
			break;
		case CLIENT_GET:
			HemaArrayResult<User> uResult = (HemaArrayResult<User>) baseResult;
			// The first element of the array result becomes the current user and is also stored on
			// the application.
			user = uResult.getObjects().get(0);

			XYGGApplication.getInstance().setUser(user);
			// On the first load the adapter does not exist yet; freshData then creates it with
			// this new user instead.
			if (adapter != null)
				adapter.setUser(user);

			freshData();
			replyList("0");
			break;
		case REPLY_REMOVE:
			showTextDialog("删除成功");
			// Removes, by list equality, the reply held in the adapter's reply field, then
			// redraws.
			replys.remove(adapter.reply);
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
		case REPLY_LIST:
			layout.refreshFailed();
			showTextDialog(baseResult.getMsg());
			break;
		case CLIENT_GET:
			layout.refreshFailed();
			showTextDialog(baseResult.getMsg());
			// Replies are still requested after the profile fails, so they load with the user
			// already held.
			replyList("0");
			break;
		case REPLY_REMOVE:
			showTextDialog("删除失败");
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
		case CLIENT_GET:
			layout.refreshFailed();
			showTextDialog("获取用户资料失败");
			replyList("0");
			break;
		case REPLY_LIST:
			layout.refreshFailed();
			showTextDialog("获取留言信息失败");
			break;
		case REPLY_REMOVE:
			showTextDialog("删除失败");
			break;
		default:
			break;
		}
	}

	private class StartListener implements XtomRefreshLoadmoreLayout.OnStartListener {
		public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
			clientGet();
		}

		public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
		}
	}

	/**
	 * The first call builds the adapter around the current user and the shared replys list; later
	 * calls only reset the empty text and notify, so user changes must reach the adapter through
	 * setUser.
	 */
	private void freshData() {
		if (adapter == null) {
			adapter = new MineInfoAdapter(mContext, rootView,
					listview, user, replys,"2");
			adapter.setEmptyString("没有符合条件的数据");
			listview.setAdapter(adapter);
		} else {
			adapter.setEmptyString("没有符合条件的数据");
			adapter.notifyDataSetChanged();
		}
	}
	/**
	 * The outcome is handled in the callbacks under REPLY_REMOVE.
	 */
	public void replyRemove(String id) {
		getNetWorker().replyRemove(user.getToken(), id);
	}
}
