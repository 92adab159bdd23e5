/*
 * Builds one ViewPager page per Params entry, each page a pull-to-refresh list of groups loaded
 * from the server for that entry's keytype. instantiateItem inflates a page once, tags it with its
 * Params and gives it its own net worker, which an OnStartListener uses to send requests and an
 * OnTaskExecuteListener uses to report results back to that page's views. setPrimaryItem starts
 * the first refresh when a page first becomes current. The two listeners share the page counter:
 * the start listener advances it, and the result listener rolls it back through the layout when a
 * load-more fails. Results for page "0" replace the list, and later pages append to it.
 */
package com.welvatro.hm_xygg.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.HemaNetWorker;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.hm_FrameWork.view.RefreshLoadmoreLayout;
import com.welvatro.hm_xygg.R;
import com.welvatro.hm_xygg.XYGGApplication;
import com.welvatro.hm_xygg.XYGGHttpInformation;
import com.welvatro.hm_xygg.XYGGNetTaskExecuteListener;
import com.welvatro.hm_xygg.XYGGNetWorker;
import com.welvatro.hm_xygg.model.Group;
import com.welvatro.hm_xygg.model.User;

import java.util.ArrayList;

import xtom.frame.XtomObject;
import xtom.frame.util.XtomLogger;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class MyAssociationPagerAdapter extends PagerAdapter {
	private Context context;
	/**
	 * Pager position indexes this list, and each element is also the tag that identifies its page
	 * view; getCount treats null as zero pages.
	 */
	private ArrayList<Params> paramsList;

	public MyAssociationPagerAdapter(Context mContext,
			ArrayList<Params> paramsList2) {
		this.context = mContext;
		this.paramsList = paramsList2;
	}

	/**
	 * keytype is sent with every group list request for its page; isFirstSetPrimary starts true
	 * and is cleared after that page's first automatic refresh.
	 */
	public static class Params extends XtomObject {
		String keytype;
		boolean isFirstSetPrimary = true;

		public Params(String keytype) {
			this.keytype = keytype;
		}
	}

	@Override
	public int getCount() {
		return paramsList == null ? 0 : paramsList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		return view == obj;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Pages stay in the container, because instantiateItem finds them again by their tag.
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		Params params = paramsList.get(position);
		// Only the first time a page becomes primary is a refresh started, by calling the start
		// listener that instantiateItem set on the layout; returning to the page later keeps its
		// loaded list.
		if (params.isFirstSetPrimary) {
			View v = (View) object;
			RefreshLoadmoreLayout layout = (RefreshLoadmoreLayout) v
					.findViewById(R.id.refreshLoadmoreLayout);
			layout.getOnStartListener().onStartRefresh(layout);
			params.isFirstSetPrimary = false;
		}
		super.setPrimaryItem(container, position, object);
	}

	@Override
	public Object instantiateItem(ViewGroup containerContainer, int position) {
		// Reuses the child view tagged with this page's Params, whatever order pages are added in.
		View pageritem = containerContainer.findViewWithTag(paramsList.get(position));
		// A page is built only when no child carries this Params tag; its worker's results go to a
		// listener bound to this page's views, so responses update only this page.
		if (pageritem == null) {
			pageritem = LayoutInflater.from(context).inflate(
					R.layout.pageritem_rllistview_progress, null);
			pageritem.setTag(paramsList.get(position));
			RefreshLoadmoreLayout layout = (RefreshLoadmoreLayout) pageritem
					.findViewById(R.id.refreshLoadmoreLayout);
			Params params = paramsList.get(position);

			XYGGNetWorker netWorker = new XYGGNetWorker(context);
			netWorker.setOnTaskExecuteListener(new OnTaskExecuteListener(
					context, pageritem, params));
			layout.setOnStartListener(new OnStartListener(params, netWorker,
					pageritem));
			containerContainer.addView(pageritem);
		}
		return pageritem;

	}

	private class OnStartListener implements XtomRefreshLoadmoreLayout.OnStartListener {
		private User user;
		private Params params;
		private XtomRefreshLoadmoreLayout layout;
		private ProgressBar progressBar;
		private XtomListView listView;
		private XYGGNetWorker netWorker;

		public OnStartListener(Params params, XYGGNetWorker netWorker, View v) {
			this.params = params;
			this.netWorker = netWorker;
			layout = (XtomRefreshLoadmoreLayout) v
					.findViewById(R.id.refreshLoadmoreLayout);
			progressBar = (ProgressBar) v.findViewById(R.id.progressbar);
			listView = (XtomListView) layout.findViewById(R.id.listview);
			user = XYGGApplication.getInstance()
					.getLoginUser();
		}

		/**
		 * Zero-based number of the latest requested page: refresh resets it to 0 and load-more
		 * increments it before requesting, so after a refresh and two load-mores it is 2.
		 */
		private Integer current_page = 0;

		@Override
		public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
			current_page = 0;
			associationList(current_page.toString(), params.keytype);
		}

		@Override
		public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
			current_page = current_page + 1;
			associationList(current_page.toString(), params.keytype);
		}

		/**
		 * 社团 获取社团列表GROUP_LIST
		 */
		public void associationList(String page, String keytype) {
			// Passes the login token, this page's keytype, a fixed third argument and the page
			// number as text; the reply reaches this page's OnTaskExecuteListener.
			netWorker.groupList(user.getToken(), keytype, "无", page);
		}

	}

	private class OnTaskExecuteListener extends XYGGNetTaskExecuteListener {
		private ProgressBar progressBar;
		private XtomRefreshLoadmoreLayout layout;
		private XtomListView listView;
		/**
		 * Holds groups gathered across pages; the list adapter is built over this same list, so
		 * changing it and notifying the adapter updates the view.
		 */
		private ArrayList<Group> groups = new ArrayList<Group>();
		private AssociationListAdapter associationListAdapter;
		private Params params;

		private OnTaskExecuteListener(Context context, View v, Params params) {
			super(context);
			layout = (XtomRefreshLoadmoreLayout) v
					.findViewById(R.id.refreshLoadmoreLayout);
			progressBar = (ProgressBar) v.findViewById(R.id.progressbar);
			listView = (XtomListView) layout.findViewById(R.id.listview);
			this.params = params;
			listView.setDividerHeight(0);
		}

		@Override
		public void onPreExecute(HemaNetWorker netWorker, HemaNetTask netTask) {
			XYGGHttpInformation information = (XYGGHttpInformation) netTask
					.getHttpInformation();
			switch (information) {
			default:
				break;
			}
		}

		@Override
		public void onPostExecute(HemaNetWorker netWorker, HemaNetTask netTask) {
			XYGGHttpInformation information = (XYGGHttpInformation) netTask
					.getHttpInformation();
			switch (information) {
			case GROUP_LIST:
				// A finished group list request, whatever its outcome, swaps the progress bar for
				// the refresh layout.
				progressBar.setVisibility(View.GONE);
				layout.setVisibility(View.VISIBLE);
				break;
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onServerSuccess(HemaNetWorker netWorker, HemaNetTask netTask,
				HemaBaseResult baseResult) {
			XYGGHttpInformation information = (XYGGHttpInformation) netTask
					.getHttpInformation();
			HemaPageArrayResult<Group> bResult;
			switch (information) {
			case GROUP_LIST:
				XtomLogger.i("Blog", "BLOG_LIST");
				// The page parameter echoed from the request picks the mode: "0" is a refresh that
				// replaces the list, any other value is a load-more that appends.
				String page = (String) netTask.getParams().get("page");
				bResult = (HemaPageArrayResult<Group>) baseResult;
				ArrayList<Group> groups = bResult.getObjects();
				if ("0".equals(page)) {
					layout.refreshSuccess();
					this.groups.clear();
					this.groups.addAll(groups);
					int sysPagesize = XYGGApplication.getInstance()
							.getSysInitInfo().getSys_pagesize();
					// A first page shorter than the system page size means nothing more to load;
					// with a page size of 10, 7 groups turn load-more off and 10 turn it on.
					if (groups.size() < sysPagesize) {
						layout.setLoadmoreable(false);
					} else {
						layout.setLoadmoreable(true);
					}
				} else {
					layout.loadmoreSuccess();
					// An empty later page ends loading with a toast, while a non-empty one is
					// appended and leaves load-more as it was.
					if (groups.size() > 0) {
						this.groups.addAll(groups);
					} else {
						layout.setLoadmoreable(false);
						XtomToastUtil.showShortToast(MyAssociationPagerAdapter.this.context, "已经到最后啦");
					}
				}
				// Runs in both modes so the list adapter is created on the first result and only
				// notified after that.
				freshAssociationData(netWorker, (String) netTask.getParams()
						.get("keytype"));
				break;
			case REQUEST_ADD:// 添加申请请求
				XtomToastUtil.showShortToast(MyAssociationPagerAdapter.this.context, "请求发送成功，请等待管理员同意");
				break;

			default:
				break;
			}
		}

		/**
		 * 刷新社团列表数据
		 */
		private void freshAssociationData(HemaNetWorker netWorker, String keytype) {
			// The adapter is made lazily with the worker that delivered the result and the keytype
			// from the request, then reused; both branches set the empty-list text.
			if (associationListAdapter == null) {
				associationListAdapter = new AssociationListAdapter(MyAssociationPagerAdapter.this.context,
						groups, listView, keytype, (XYGGNetWorker) netWorker);
				associationListAdapter.setEmptyString("社团列表为空");
				listView.setAdapter(associationListAdapter);
			} else {
				associationListAdapter.setEmptyString("社团列表为空");
				associationListAdapter.notifyDataSetChanged();
			}
		}

		/**
		 * Undoes the increment from onStartLoadmore so the next load-more asks for the same page
		 * again: if page 3 fails, the counter returns to 2 and the next load-more requests 3. The
		 * cast relies on instantiateItem having set an OnStartListener on this layout.
		 */
		private void rollbackPage() {
			MyAssociationPagerAdapter.OnStartListener listener = (MyAssociationPagerAdapter.OnStartListener) layout
					.getOnStartListener();
			listener.current_page = listener.current_page - 1;
		}

		@Override
		public void onServerFailed(HemaNetWorker netWorker, HemaNetTask netTask,
				HemaBaseResult baseResult) {
			XYGGHttpInformation information = (XYGGHttpInformation) netTask
					.getHttpInformation();
			String page;
			switch (information) {
			case GROUP_LIST:

				page = (String) netTask.getParams().get("page");
				// A failed refresh keeps the current groups but still calls freshAssociationData,
				// so the list adapter exists and can show its empty text; a failed load-more only
				// rolls the page counter back.
				if ("0".equals(page)) {
					layout.refreshFailed();
					freshAssociationData(netWorker, (String) netTask.getParams()
							.get("keytype"));
				} else {
					layout.loadmoreFailed();
					rollbackPage();
				}
				break;
			case REQUEST_ADD:// 添加申请请求
				XtomToastUtil.showShortToast(MyAssociationPagerAdapter.this.context, baseResult.getMsg());
				break;
			default:
				break;
			}
		}

		@Override
		public void onExecuteFailed(HemaNetWorker netWorker, HemaNetTask netTask,
				int failedType) {
			XYGGHttpInformation information = (XYGGHttpInformation) netTask
					.getHttpInformation();
			String page;
			switch (information) {
			// Group list failures are handled the same way as in onServerFailed, but join requests
			// get a fixed failure toast instead of the server's message.
			case GROUP_LIST:

				page = (String) netTask.getParams().get("page");
				if ("0".equals(page)) {
					layout.refreshFailed();
					freshAssociationData(netWorker, (String) netTask.getParams()
							.get("keytype"));
				} else {
					layout.loadmoreFailed();
					rollbackPage();
				}
				break;
			case REQUEST_ADD:// 添加申请请求
				XtomToastUtil.showShortToast(MyAssociationPagerAdapter.this.context, "请求发送失败");
				break;
			default:
				break;
			}
		}
	}
}
