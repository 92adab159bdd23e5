/*
 * Builds a ViewPager whose pages each show one refreshable notice list, one page per Params entry.
 * A page with keytype "1" lists the shared counts through a FriendNoticeAdapter and cannot be
 * refreshed or extended. Every other page gets its own XYGGNetWorker, an OnStartListener that
 * sends list requests with the page's keyid, and an OnTaskExecuteListener that merges the
 * responses into that page's notice list. The first time a page becomes primary it starts a
 * refresh, which also clears a push read flag, hides an indicator on the fragment and sends a
 * broadcast. A failed load-more steps the page counter back so that the same page is asked for
 * again.
 */
package com.welvatro.hm_xygg.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.HemaNetWorker;
import com.welvatro.hm_FrameWork.chat.FirPagCount;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.hm_FrameWork.view.RefreshLoadmoreLayout;
import com.welvatro.hm_xygg.R;
import com.welvatro.hm_xygg.XYGGApplication;
import com.welvatro.hm_xygg.XYGGHttpInformation;
import com.welvatro.hm_xygg.XYGGNetTaskExecuteListener;
import com.welvatro.hm_xygg.XYGGNetWorker;
import com.welvatro.hm_xygg.activity.TabActivity;
import com.welvatro.hm_xygg.fragment.NoticeFragment;
import com.welvatro.hm_xygg.model.Notice;
import com.welvatro.hm_xygg.model.User;
import com.welvatro.hm_xygg.push.PushUtils;

import java.util.ArrayList;

import xtom.frame.XtomObject;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class NoticePagerAdapter extends PagerAdapter {
	private Context context;
	private User user;
	private ArrayList<Params> paramsList;
	private View rootView;
	/**
	 * The list handed to the FriendNoticeAdapter when the keytype "1" page is inflated.
	 */
	private ArrayList<FirPagCount> counts = new ArrayList<FirPagCount>();
	private NoticeFragment fragment;
	/**
	 * Stays null until the keytype "1" page is inflated, so setCounts can only refresh that page
	 * once it exists.
	 */
	private FriendNoticeAdapter friendNoticeAdapter;

	public NoticePagerAdapter(Context mContext,
			ArrayList<Params> paramsList, View rootView,ArrayList<FirPagCount> counts, NoticeFragment fragment){
		context = mContext;
		this.paramsList = paramsList;
		this.rootView = rootView;
		this.counts = counts;
		this.fragment = fragment;
		user = XYGGApplication.getInstance().getLoginUser();
	}
	
	@Override
	public int getCount() {
		// A null list yields no pages rather than an exception.
		return paramsList == null ? 0:paramsList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		Params params = paramsList.get(position);
		// setPrimaryItem runs on every page change, so this flag limits the automatic first
		// refresh to once per Params. Keytype "1" pages are skipped because instantiateItem never
		// gives their layout a start listener.
		if(params.isFirstSetPrimary){
			View v = (View)object;
			RefreshLoadmoreLayout layout = (RefreshLoadmoreLayout) v
					.findViewById(R.id.refreshLoadmoreLayout);
			if(!params.keytype.equals("1")){
				layout.getOnStartListener().onStartRefresh(layout);
			}
			params.isFirstSetPrimary = false;
		}
		super.setPrimaryItem(container, position, object);
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A child already tagged with this page's Params is returned as is, so each page is
		// inflated and wired only once, whatever order the pages are added in.
		Params params = paramsList.get(position);
		View view = container.findViewWithTag(params);
		if(view == null){
			view = LayoutInflater.from(context).inflate(
					R.layout.pageritem_rllistview_progress, null);
			view.setTag(params);
			RefreshLoadmoreLayout layout = (RefreshLoadmoreLayout) view
					.findViewById(R.id.refreshLoadmoreLayout);
			// Keytype "1" shows local data only, so the progress bar is hidden at once and both
			// pull gestures are turned off.
			if(params.keytype.equals("1")){
				XtomListView listView = (XtomListView) view
						.findViewById(R.id.listview);
				friendNoticeAdapter = new FriendNoticeAdapter(context,counts,listView);
				friendNoticeAdapter.setEmptyString("没有聊天信息");
				listView.setAdapter(friendNoticeAdapter);
				listView.setDividerHeight(0);
				layout.setVisibility(View.VISIBLE);
				view.findViewById(R.id.progressbar).setVisibility(View.GONE);
				layout.setRefreshable(false);
				layout.setLoadmoreable(false);
			}else{
				// A separate worker and listener for each network page keep one page's responses
				// from landing in another page's list.
				XYGGNetWorker netWorker = new XYGGNetWorker(context);
				netWorker.setOnTaskExecuteListener(new OnTaskExecuteListener(context,view,params));
				OnStartListener startListener = new OnStartListener(params,netWorker,view);
				layout.setOnStartListener(startListener);
			}
			container.addView(view);
		}
		return view;
	}
	
	/**
	 * Tracks a zero-based page counter and turns refresh and load-more gestures into list requests
	 * for this page's keyid.
	 */
	private class OnStartListener implements
			XtomRefreshLoadmoreLayout.OnStartListener {

		private Integer current_page = 0;
		private XYGGNetWorker netWorker;
		private User user;
		private Params params;
		private XtomRefreshLoadmoreLayout layout;
		private XtomListView listView;
		private ProgressBar progressBar;

		public OnStartListener(Params params,XYGGNetWorker netWorker,View v) {
			this.params = params;
			this.netWorker = netWorker;
			layout = (XtomRefreshLoadmoreLayout) v
					.findViewById(R.id.refreshLoadmoreLayout);
			progressBar = (ProgressBar) v.findViewById(R.id.progressbar);
			listView = (XtomListView) layout.findViewById(R.id.listview);
			user = XYGGApplication.getInstance().getLoginUser();
		}

		@Override
		public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
			// A refresh always restarts from page 0. For example, after two load-mores
			// current_page is 2, and a refresh resets it and requests "0".
			current_page = 0;
			noticeList(current_page.toString(), params.keyid);
			// Keytype "2" clears read flag "1" and hides the reply view; any other keytype clears
			// flag "2" and hides the notice view. The broadcast then lets receivers of that action
			// react to the changed flags.
			if (params.keytype.equals("2")) {
				PushUtils.savemsgreadflag(context, false, "1");
				fragment.hideReplyView();
			}else{
				fragment.hideNoticeView();
				PushUtils.savemsgreadflag(context, false, "2");
			}
			Intent intent = new Intent();
			intent.setAction("com.welvatro.xysg.push.msg");
			context.sendBroadcast(intent);
		}

		@Override
		public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
			// The counter is advanced before the request; stepBackPage undoes this if the request
			// fails.
			current_page = current_page + 1;
			noticeList(current_page.toString(), params.keyid);
		}

		private void noticeList(final String page,final String keytype) {
			// The token comes from the login user captured when this listener was built, and the
			// keyid is passed in the keytype argument position.
			netWorker.noticeList(user.getToken(), keytype,page);
		}
	}
	
	/**
	 * Holds this page's notice list and its adapter. It updates the list from responses and drives
	 * the layout's refresh and load-more end states.
	 */
	private class OnTaskExecuteListener extends
	XYGGNetTaskExecuteListener {

		private Params params;
		private XtomRefreshLoadmoreLayout layout;
		private XtomListView listView;
		private ProgressBar progressBar;
		private ArrayList<Notice> notices = new ArrayList<Notice>();
		private NoticeAdapter noticeAdapter;
		private OnTaskExecuteListener(Context context,View v,Params params) {
			super(context);
			this.layout = (XtomRefreshLoadmoreLayout) v.findViewById(R.id.refreshLoadmoreLayout);
			progressBar = (ProgressBar) v.findViewById(R.id.progressbar);
			listView = (XtomListView) layout.findViewById(R.id.listview);
			this.params = params;
			listView.setDividerHeight(0);
		}

		@Override
		public void onPreExecute(HemaNetWorker netWorker,HemaNetTask netTask) {
			XYGGHttpInformation information = (XYGGHttpInformation) netTask
					.getHttpInformation();
			switch (information) {
			case NOTICE_SAVEOPERATE:
				String operatetype = (String) netTask.getParams().get(
						"operatetype");
				if ("1".equals(operatetype) || "2".equals(operatetype)) {

				} else if ("3".equals(operatetype)) {//"删除"
					((TabActivity) context)
							.showProgressDialog("正在删除");
				} else if ("4".equals(operatetype)) {//"清空"
					((TabActivity) context)
							.showProgressDialog("正在清空");
				} else if ("5".equals(operatetype)) {//同意好友请求
					((TabActivity) context)
							.showProgressDialog("正在同意好友请求");
				} else if ("6".equals(operatetype)) {//同意加入群请求
					((TabActivity) context)
							.showProgressDialog("正在同意加入群请求");
				} else if ("7".equals(operatetype)) {//同意加入社团请求
					((TabActivity) context)
							.showProgressDialog("正在同意加入社团请求");
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void onPostExecute(HemaNetWorker netWorker,HemaNetTask netTask) {
			XYGGHttpInformation information = (XYGGHttpInformation) netTask
					.getHttpInformation();
			switch (information) {
			case NOTICE_LIST:
				progressBar.setVisibility(View.GONE);
				layout.setVisibility(View.VISIBLE);
				break;
			case NOTICE_SAVEOPERATE:
				String operatetype = (String) netTask.getParams().get(
						"operatetype");
				if ("1".equals(operatetype) || "2".equals(operatetype)) {

				} else if ("3".equals(operatetype)) {//"删除"
					((TabActivity) context).cancelProgressDialog();
				} else if ("4".equals(operatetype)) {//"清空"
					((TabActivity) context).cancelProgressDialog();
				} else if ("5".equals(operatetype)) {//同意好友请求
					((TabActivity) context).cancelProgressDialog();
				} else if ("6".equals(operatetype)) {//同意加入群请求
					((TabActivity) context).cancelProgressDialog();
				} else if ("7".equals(operatetype)) {//同意加入社团请求
					((TabActivity) context).cancelProgressDialog();
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void onServerSuccess(HemaNetWorker netWorker,HemaNetTask netTask, HemaBaseResult baseResult) {
			XYGGHttpInformation information = (XYGGHttpInformation) netTask
					.getHttpInformation();
			switch (information) {
			case NOTICE_LIST:
				// The page value sent with the request tells a refresh ("0") apart from a
				// load-more.
				String page = (String) netTask.getParams().get("page");
				@SuppressWarnings("unchecked")
				HemaPageArrayResult<Notice> bResult = (HemaPageArrayResult<Notice>) baseResult;
				ArrayList<Notice> notices = bResult.getObjects();
				if ("0".equals(page)) { // 下拉
					layout.refreshSuccess();
					this.notices.clear();
					this.notices.addAll(notices);
					// Load-more stays on only for a full page. With a page size of 10, a result of
					// 7 turns it off, while a result of 10 keeps it on. The next load-more may
					// then return nothing, which turns it off and shows the toast below.
					int sysPagesize = XYGGApplication.getInstance().getSysInitInfo().getSys_pagesize();
					if (notices.size() < sysPagesize) {
						layout.setLoadmoreable(false);
					}else{
						layout.setLoadmoreable(true);
					}
				} else {// 上拉
					layout.loadmoreSuccess();
					if (notices.size()>0) {
						this.notices.addAll(notices);
					} else {
						layout.setLoadmoreable(false);
						XtomToastUtil.showShortToast(context, "已经到最后啦");
					}
				}
				freshNoticeData(netWorker);
				break;
			case NOTICE_SAVEOPERATE:
				String operatetype = (String) netTask.getParams().get(
						"operatetype");
				// Each save result updates the adapter's notice field in place: type 1 sets
				// looktype "2"; types 5, 6, 7 and 9 set "3"; type 10 sets "4". Type 3 removes that
				// notice, type 4 clears the whole list, and type 2 changes nothing.
				if ("1".equals(operatetype)) {
					noticeAdapter.notice.setLooktype("2");
					freshNoticeData(netWorker);
				} else if ("2".equals(operatetype)) {

				} else if ("3".equals(operatetype)) {//删除
					this.notices.remove(noticeAdapter.notice);
					freshNoticeData(netWorker);
				} else if ("4".equals(operatetype)) {//清空
					this.notices.clear();
					freshNoticeData(netWorker);
				} else if ("5".equals(operatetype)) {//同意
					noticeAdapter.notice.setLooktype("3");
					freshNoticeData(netWorker);
				} else if ("6".equals(operatetype)) {//同意加入群
					noticeAdapter.notice.setLooktype("3");
					freshNoticeData(netWorker);
				} else if ("7".equals(operatetype)) {//同意加入社团
					noticeAdapter.notice.setLooktype("3");
					freshNoticeData(netWorker);
				} else if ("9".equals(operatetype)) {
					noticeAdapter.notice.setLooktype("3");
					freshNoticeData(netWorker);
				} else if ("10".equals(operatetype)) {
					noticeAdapter.notice.setLooktype("4");
					freshNoticeData(netWorker);
				}
				break;
			default:
				break;
			}
		}
		
		/**
		 * The adapter is built once over this.notices. Because of that, the list is cleared and
		 * refilled in place rather than reassigned, and later calls only need
		 * notifyDataSetChanged.
		 */
		private void freshNoticeData(HemaNetWorker netWorker){
			if (noticeAdapter == null) {
				noticeAdapter = new NoticeAdapter(context,notices,listView,(XYGGNetWorker)netWorker);
				noticeAdapter.setEmptyString("没有通知信息");
				listView.setAdapter(noticeAdapter);
			} else {
				noticeAdapter.setEmptyString("没有通知信息");
				noticeAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onServerFailed(HemaNetWorker netWorker,HemaNetTask netTask, HemaBaseResult baseResult) {
			XYGGHttpInformation information = (XYGGHttpInformation) netTask
					.getHttpInformation();
			switch (information) {
			case NOTICE_LIST:
				String page = (String) netTask.getParams().get("page");
				if ("0".equals(page)) {// 下拉

					layout.refreshFailed();
					// The adapter is still created on a failed refresh, so the page shows its
					// empty text instead of a blank list.
					freshNoticeData(netWorker);
				} else {// 上拉

					layout.loadmoreFailed();
					stepBackPage(page);
				}
				break;
			case NOTICE_SAVEOPERATE:
				String operatetype = (String) netTask.getParams().get(
						"operatetype");
				if ("1".equals(operatetype) || "2".equals(operatetype)) {

				} else if ("3".equals(operatetype)) {//"删除"
					((TabActivity) context).showTextDialog(
							baseResult.getMsg());
				} else if ("4".equals(operatetype)) {//"清空"
					((TabActivity) context).showTextDialog(
							baseResult.getMsg());
				} else if ("5".equals(operatetype)) {//同意好友请求
					((TabActivity) context).showTextDialog(
							baseResult.getMsg());
				} else if ("6".equals(operatetype)) {//同意加入群请求
					((TabActivity) context).showTextDialog(
							baseResult.getMsg());
				}else if ("7".equals(operatetype)) {//同意加入社团请求
					((TabActivity) context).showTextDialog(
							baseResult.getMsg());
				}
				break;
			default:
				break;
			}
		}

		/**
		 * Example: a load-more asks for page "3" and fails, so current_page drops from 3 to 2 and
		 * the next load-more asks for "3" again. If a refresh has reset the counter to 0 in the
		 * meantime, "0" does not match "3" and the counter is left alone.
		 */
		private void stepBackPage(String page) {
			OnStartListener l = (OnStartListener) layout.getOnStartListener();
			if (l != null && l.current_page.toString().equals(page)) {
				l.current_page = l.current_page - 1;
			}
		}

		@Override
		public void onExecuteFailed(HemaNetWorker netWorker,HemaNetTask netTask, int failedType) {
			XYGGHttpInformation information = (XYGGHttpInformation) netTask
					.getHttpInformation();
			switch (information) {
			case NOTICE_LIST:
				String page = (String) netTask.getParams().get("page");
				if ("0".equals(page)) {// 下拉

					layout.refreshFailed();
					freshNoticeData(netWorker);
				} else {// 上拉

					layout.loadmoreFailed();
					stepBackPage(page);
				}
				break;
			case NOTICE_SAVEOPERATE:
				String operatetype = (String) netTask.getParams().get(
						"operatetype");
				if ("1".equals(operatetype) || "2".equals(operatetype)) {

				} else if ("3".equals(operatetype)) {//"删除"
					((TabActivity) context).showTextDialog(
							"删除失败");
				} else if ("4".equals(operatetype)) {//"清空"
					((TabActivity) context).showTextDialog(
							"清空失败");
				} else if ("5".equals(operatetype)) {//同意好友请求
					((TabActivity) context).showTextDialog(
							"同意失败");
				} else if ("6".equals(operatetype)) {//同意加入群请求
					((TabActivity) context).showTextDialog(
							"同意失败");
				}else if ("7".equals(operatetype)) {//同意加入社团请求
					((TabActivity) context).showTextDialog(
							"同意失败");
				}
				break;
			default:
				break;
			}
		}
	}
	
	public ArrayList<FirPagCount> getCounts() {
		return counts;
	}

	/**
	 * Replaces the stored list and, only when both the new list and the friend adapter exist, sets
	 * new empty text and redraws that adapter.
	 */
	public void setCounts(ArrayList<FirPagCount> counts) {
		this.counts = counts;
		if(counts != null && friendNoticeAdapter != null){
			friendNoticeAdapter.setEmptyString("没有符合条件的数据");
			friendNoticeAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Serves as the view tag that instantiateItem looks up. keytype chooses the page kind, keyid
	 * is sent with list requests, and isFirstSetPrimary marks whether the first automatic refresh
	 * has happened.
	 */
	public static class Params extends XtomObject{
		String keytype;
		String keyid;
		boolean isFirstSetPrimary = true;
		
		public Params(String keytype,String keyid){
			this.keytype = keytype;
			this.keyid = keyid;
		}
	}
}
