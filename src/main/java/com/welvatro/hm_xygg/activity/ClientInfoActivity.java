/*
 * Shows one user's profile and their replies, for the user id taken from the launching intent.
 * Loading runs in two steps: a profile request, then a request for reply page "0". The reply
 * request is made whether the profile request succeeds or fails. The callback methods switch on
 * the request type to show and dismiss progress dialogs, apply results and report errors.
 * freshData builds the adapter when the field is null and otherwise only notifies it.
 */
package com.welvatro.hm_xygg.activity;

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
import com.welvatro.hm_xygg.adapter.ClientInfoAdapter;
import com.welvatro.hm_xygg.model.Reply;
import com.welvatro.hm_xygg.model.User;

import java.util.ArrayList;

import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class ClientInfoActivity extends XYGGActivity {

	private ClientInfoAdapter adapter;
	private User currentUser;
	private String id;
	private View rootView;
	private XtomListView listview;
	private RefreshLoadmoreLayout layout;
	private User user;
	private ArrayList<Reply> replys = new ArrayList<Reply>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.activity_client_info);
		super.onCreate(savedInstanceState);
		// Every request below sends this login user's token, so it is read before clientGet runs.
		currentUser = XYGGApplication.getInstance().getLoginUser();
		clientGet();
	}

	/**
	 * The profile result is handled under CLIENT_GET, which then requests the reply list.
	 */
	public void clientGet() {
		getNetWorker().clientGet(currentUser.getToken(), id);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful return for request code 1 reloads. The list scrolls to the top first
		// so the reloaded first page is in view.
		if (resultCode == RESULT_OK && requestCode == 1) {
			listview.setSelection(0);
			replyList("0");
		}
	}

	/**
	 * Callers here always pass "0", and load-more is disabled, so only the first page is ever
	 * shown. The "3" is passed through unchanged.
	 */
	public void replyList(String page) {
		getNetWorker().replyList(currentUser.getToken(), "3", id, page);
	}

	public void friendAdd(String friendid) {
		getNetWorker().friendAdd(currentUser.getToken(), friendid);
	}

	public void friendRemove(String friendid) {
		getNetWorker().friendRemove(currentUser.getToken(), friendid);
	}

	@Override
	protected void findView() {
		layout = (RefreshLoadmoreLayout) findViewById(R.id.layout);
		listview = (XtomListView) findViewById(R.id.listview);
		rootView = findViewById(R.id.rootView);
	}

	@Override
	protected void getExras() {
		id = mIntent.getStringExtra("id");
	}

	@Override
	protected void setListener() {
		layout.setOnStartListener(new StartListener());
	}

	private class StartListener implements XtomRefreshLoadmoreLayout.OnStartListener {

		@Override
		public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
			// Pull-to-refresh restarts the whole chain: profile, then replies, then a new adapter.
			clientGet();
		}

		@Override
		public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
		}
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
		case FRIEND_ADD:
			showProgressDialog("正在添加好友");
			break;
		case FRIEND_REMOVE:
			showProgressDialog("正在删除好友");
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
		case FRIEND_ADD:
			cancelProgressDialog();
			break;
		case FRIEND_REMOVE:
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
			layout.setLoadmoreable(false);
			HemaPageArrayResult<Reply> rResult = (HemaPageArrayResult<Reply>) baseResult;
			// The list is cleared before filling so each reload replaces the contents rather than
			// appending. The adapter holds this same list instance, so notifyDataSetChanged sees
			// the change.
			replys.clear();
			replys.addAll(rResult.getObjects());
			freshData();
			break;
		case CLIENT_GET:
			HemaArrayResult<User> uResult = (HemaArrayResult<User>) baseResult;
			// Only the first object of the array result is kept.
			user = uResult.getObjects().get(0);
			// The old adapter was built with the previous user object. Nulling it makes freshData
			// construct a new adapter for this user.
			adapter = null;
			replyList("0");
			break;
		case FRIEND_ADD:
			showTextDialog("请求发送成功，请等待对方同意。");
			// friendflag is left unchanged because the request still waits for the other side's
			// approval; the view is only redrawn.
			freshData();
			break;
		case FRIEND_REMOVE:
			// The flag is updated locally instead of refetching the profile.
			user.setFriendflag("0");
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
			// Replies are still requested when the profile request fails.
			replyList("0");
			break;
		case FRIEND_ADD:
			showTextDialog(baseResult.getMsg());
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
		case FRIEND_ADD:
			showTextDialog("添加好友失败");
			break;
		case FRIEND_REMOVE:
			showTextDialog("删除好友失败");
			break;
		default:
			break;
		}
	}

	/**
	 * The first call, and the first call after a profile fetch, creates and attaches the adapter.
	 * Later calls only reset the empty text and notify the existing adapter.
	 */
	private void freshData() {
		if (adapter == null) {
			adapter = new ClientInfoAdapter(mContext, rootView, listview, user,
					replys);
			adapter.setEmptyString("用户信息为空");
			listview.setAdapter(adapter);
		} else {
			adapter.setEmptyString("用户信息为空");
			adapter.notifyDataSetChanged();
		}
	}
}
