/*
 * Shows the logged-in user's profile together with their list of messages, and lets them delete
 * messages. onCreate takes the user from the application and calls clientGet. When CLIENT_GET
 * returns, successfully or not, replyList("0") runs next, so the profile is always loaded before
 * the list. The list response replaces the contents of replys, and freshData shows it through one
 * shared adapter. Pull-to-refresh starts the same chain again.
 */
package com.welvatro.hm_xygg.fragment;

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
import com.welvatro.hm_xygg.XYGGApplication;
import com.welvatro.hm_xygg.XYGGFragment;
import com.welvatro.hm_xygg.XYGGHttpInformation;
import com.welvatro.hm_xygg.adapter.MineInfoAdapter;
import com.welvatro.hm_xygg.model.Reply;
import com.welvatro.hm_xygg.model.User;

import java.util.ArrayList;

import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * 
 *  我的  fragment
 */
public class MineFragment extends XYGGFragment{
	
	private RefreshLoadmoreLayout layout;
	private View rootView;
	private XtomListView listview;
	private User user;
	private MineInfoAdapter mineInfoAdapter;
	private ArrayList<Reply> replys=new ArrayList<Reply>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.fragment_mine);
		super.onCreate(savedInstanceState);
		
		// clientGet and the other requests dereference user without a check, so a logged-in user
		// must exist when this fragment is created.
		user = XYGGApplication.getInstance().getLoginUser();
		clientGet();
	}
	/** client_get 获取用户消息*/
	public void clientGet() {
		this.getNetWorker().clientGet(user.getToken(), user.getId());
	}
	
	/** reply_list      获取我的留言列表*/
	public void replyList(String page) {
		// The constant "3" is passed through as it stands; callers pass page "0" for the first
		// page.
		this.getNetWorker().replyList(user.getToken(),"3", user.getId(), page);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1 with RESULT_OK scrolls back to the top and reloads the first page.
		if(resultCode==Activity.RESULT_OK&&requestCode==1){
			listview.setSelection(0);
			replyList("0");
		}
	}
	
	@Override
	protected void findView() {
		layout = (RefreshLoadmoreLayout) findViewById(R.id.layout);
		listview = (XtomListView) findViewById(R.id.listview);
		rootView = findViewById(R.id.rootView);
	}

	@Override
	protected void setListener() {
		layout.setOnStartListener(new StartListener());
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		XYGGHttpInformation information = (XYGGHttpInformation) netTask
				.getHttpInformation();
		// Each of the three request types opens a progress dialog, and callAfterDataBack closes
		// it.
		switch (information) {
		case REPLY_LIST:
			this.showProgressDialog("正在获取数据");
			break;
		case CLIENT_GET:
			this.showProgressDialog("正在获取数据");
			break;
		case REPLY_REMOVE:
			this.showProgressDialog("正在删除");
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
			this.cancelProgressDialog();
			break;
		case CLIENT_GET:
			this.cancelProgressDialog();
			break;
		case REPLY_REMOVE:
			this.cancelProgressDialog();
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
			// Only page "0" is ever requested, so load-more stays off. Clearing before addAll
			// replaces the list rather than appending to it.
			layout.setLoadmoreable(false);
			HemaPageArrayResult<Reply> rResult = (HemaPageArrayResult<Reply>) baseResult;
			replys.clear();
			replys.addAll(rResult.getObjects());
			freshData();
			break;
		case REPLY_REMOVE:
			showTextDialog("删除成功");
			// Removes the item stored in the adapter's reply field. List.remove(Object) matches it
			// by equals and does nothing if the item is absent.
			replys.remove(mineInfoAdapter.reply);
			freshData();
			break;
		case CLIENT_GET:
			HemaArrayResult<User> uResult = (HemaArrayResult<User>) baseResult;
			// The first element is taken, so the response must contain at least one user.
			user = uResult.getObjects().get(0);
			XYGGApplication.getInstance().setUser(user);
			// On the first load the adapter does not exist yet; freshData then creates it with the
			// new user.
			if(mineInfoAdapter!=null){
				mineInfoAdapter.setUser(user);
			}
			freshData();
			replyList("0");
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
		case REPLY_REMOVE:
			showTextDialog("删除失败");
			break;
		case CLIENT_GET:
			layout.refreshFailed();
			showTextDialog(baseResult.getMsg());
			// The message list is still requested when the profile request fails, so the list can
			// load anyway.
			replyList("0");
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
		case REPLY_LIST:
			layout.refreshFailed();
			showTextDialog("获取留言信息失败");
			break;
		case REPLY_REMOVE:
			showTextDialog("删除失败");
			break;
		case CLIENT_GET:
			layout.refreshFailed();
			showTextDialog("获取用户资料失败");
			replyList("0");
			break;
		default:
			break;
		}
	}
	/**刷新*/
	private void freshData() {
		// The adapter is created once with replys. Later calls only notify it, which relies on
		// replys being changed in place and never reassigned.
		if (mineInfoAdapter == null) {
			mineInfoAdapter = new MineInfoAdapter(this, rootView, listview, user, replys, "1");
			mineInfoAdapter.setEmptyString("没有符合条件的数据");
			listview.setAdapter(mineInfoAdapter);
		} else {
			mineInfoAdapter.setEmptyString("没有符合条件的数据");	
			mineInfoAdapter.notifyDataSetChanged();
		}
	}
	/** reply_remove 删除留言*/
	public void replyRemove(String id) {
		// The id passed here is the message's id, not the user's.
		this.getNetWorker().replyRemove(user.getToken(), id);
	}
	/**
	 * A refresh restarts the whole clientGet then replyList chain. Load-more does nothing, and the
	 * list response turns it off anyway.
	 */
	private class StartListener implements XtomRefreshLoadmoreLayout.OnStartListener{

		@Override
		public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
			clientGet();
		}

		@Override
		public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
		}
		
	}
}
