/*
 * Builds one swipeable page per sub-category, where each page holds its own pull-to-refresh list
 * of goods with an ad row. instantiateItem inflates a page once and tags it with its Params. It
 * then gives the page its own network worker, wired to an OnStartListener that sends requests and
 * an OnTaskExecuteListener that handles the replies. setPrimaryItem starts the first refresh only
 * when a page first becomes the visible one, so pages load lazily. The page counter lives in
 * OnStartListener, and the result listener steps it back when a load-more request fails.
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
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.hm_FrameWork.view.RefreshLoadmoreLayout;
import com.welvatro.hm_xygg.R;
import com.welvatro.hm_xygg.XYGGApplication;
import com.welvatro.hm_xygg.XYGGHttpInformation;
import com.welvatro.hm_xygg.XYGGNetTaskExecuteListener;
import com.welvatro.hm_xygg.XYGGNetWorker;
import com.welvatro.hm_xygg.activity.FoodListActivity;
import com.welvatro.hm_xygg.model.ModuleAd;
import com.welvatro.hm_xygg.model.SubModule;
import com.welvatro.hm_xygg.model.SubModuleGood;
import com.welvatro.hm_xygg.model.User;

import java.util.ArrayList;

import xtom.frame.XtomObject;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class FoodListPagerAdapter extends PagerAdapter {
	private Context context;
	private ArrayList<Params> paramsList;// 存放所有的小类
	private User user;

	public FoodListPagerAdapter(Context context,
			ArrayList<Params> paramsList) {
		this.context = context;
		this.paramsList = paramsList;
		user = XYGGApplication.getInstance().getLoginUser();
	}

	@Override
	public int getCount() {
		// A null list gives a pager with no pages rather than an exception.
		return paramsList == null ? 0 : paramsList.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// The key object for each page is the page view itself, because instantiateItem returns
		// the view.
		return arg0 == arg1;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		Params params = paramsList.get(position);
		// The refresh fires only the first time a page becomes primary; the flag lives on the
		// shared Params, so swiping back to the page does not reload it.
		if (params.isFirstSetPrimary) {
			RefreshLoadmoreLayout layout = (RefreshLoadmoreLayout) ((View) object)
					.findViewById(R.id.refreshLoadmoreLayout);
			// This relies on instantiateItem having already installed the start listener on this
			// layout.
			layout.getOnStartListener().onStartRefresh(layout);
			params.isFirstSetPrimary = false;
		}
		super.setPrimaryItem(container, position, object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view;
		// If the container already holds the view tagged with this page's Params, that view is
		// returned as it is, so a page is inflated and wired only once.
		Params params = paramsList.get(position);
		// Params works as the tag key, so the lookup finds the page by identity of its Params
		// object.
		view = container.findViewWithTag(params);
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.pageritem_rllistview_progress, null);
			view.setTag(params);
			RefreshLoadmoreLayout layout = (RefreshLoadmoreLayout) view
					.findViewById(R.id.refreshLoadmoreLayout);
			// Each page gets its own worker, so replies reach only that page's listener and list.
			XYGGNetWorker netWorker = new XYGGNetWorker(context);

			netWorker.setOnTaskExecuteListener(new OnTaskExecuteListener(
					context, view, params));
			layout.setOnStartListener(new OnStartListener(params, netWorker));

			container.addView(view);
		} else {
			// For a page that is reused, the parent is allowed to intercept touches again, so
			// horizontal swipes keep reaching the pager.
			view.getParent().requestDisallowInterceptTouchEvent(false);
		}

		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Pages stay attached once created, so nothing is removed here.
	}

	public class OnStartListener implements
			XtomRefreshLoadmoreLayout.OnStartListener {

		private Params params;
		private XYGGNetWorker netWorker;
		/**
		 * This is a zero-based page index sent to the server. Refresh resets it to 0 and load-more
		 * raises it before the request, so the first load-more asks for page 1.
		 */
		private Integer current_page = 0;

		public OnStartListener(Params params, XYGGNetWorker netWorker) {
			super();
			this.params = params;
			this.netWorker = netWorker;
		}

		@Override
		public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
			current_page = 0;
			// A refresh reloads both the ads and page 0 of the goods; load-more below fetches only
			// goods.
			listModuleAd(params.subModule.getId());
			listSubModuleGoods(params.subModule.getId(), current_page.toString());
		}

		@Override
		public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
			current_page += 1;
			listSubModuleGoods(params.subModule.getId(), current_page.toString());
		}

		private void listModuleAd(String sub_id) {
			netWorker.listModuleAd(sub_id);
		}

		private void listSubModuleGoods(String sub_module_id, String page) {
			netWorker.listSubModuleGoods(sub_module_id, "无", page);
		}
	}

	public class OnTaskExecuteListener extends XYGGNetTaskExecuteListener {

		private XtomRefreshLoadmoreLayout layout;
		private ProgressBar progressBar;
		private Params params;
		private XtomListView listView;
		/**
		 * Both lists are handed by reference to FoodsListAdapter, so they are changed in place
		 * instead of being replaced.
		 */
		private ArrayList<SubModuleGood> goods = new ArrayList<SubModuleGood>();
		private ArrayList<ModuleAd> adds = new ArrayList<ModuleAd>();
		private FoodsListAdapter adapter;

		public OnTaskExecuteListener(Context context, View v, Params params) {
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
			case LIST_SUBMODULE_GOODS:
				// The spinner is hidden and the list shown once a goods request finishes; ad
				// requests leave them as they are.
				progressBar.setVisibility(View.GONE);
				layout.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}

		@Override
		public void onServerSuccess(HemaNetWorker netWorker,
				HemaNetTask netTask, HemaBaseResult baseResult) {
			XYGGHttpInformation information = (XYGGHttpInformation) netTask
					.getHttpInformation();
			HemaPageArrayResult<SubModuleGood> gResult;
			switch (information) {
			case LIST_MODULE_AD:
				HemaArrayResult<ModuleAd> bResult = (HemaArrayResult<ModuleAd>) baseResult;
				ArrayList<ModuleAd> moduleAds = bResult.getObjects();
				// The list is updated in place because the goods adapter holds this same list;
				// when the goods came first, the adapter is set again, since the ad row adds a
				// view type that the list reads only then.
				adds.clear();
				adds.addAll(moduleAds);
				if (adapter != null)
					listView.setAdapter(adapter);
				break;
			case LIST_SUBMODULE_GOODS:
				// The page value sent with the request tells a refresh ("0") apart from a
				// load-more.
				String page = (String) netTask.getParams().get("page");
				gResult = (HemaPageArrayResult<SubModuleGood>) baseResult;
				ArrayList<SubModuleGood> goods = gResult.getObjects();
				if ("0".equals(page)) {// 刷新成功
					layout.refreshSuccess();
					this.goods.clear();
					this.goods.addAll(goods);
					int sysPagesize = XYGGApplication.getInstance()
							.getSysInitInfo().getSys_pagesize();
					// A short first page ends paging. For example, with a system page size of 20,
					// 12 results turn load-more off, while 20 results leave it on.
					if (goods.size() < sysPagesize) {
						layout.setLoadmoreable(false);
					} else {
						layout.setLoadmoreable(true);
					}
				} else {// 加载更多成功
					layout.loadmoreSuccess();
					// An empty load-more page is taken as the end of the data.
					if (goods.size() > 0) {// 加载到更多数单
						this.goods.addAll(goods);
					} else {
						layout.setLoadmoreable(false);
						XtomToastUtil.showShortToast(FoodListPagerAdapter.this.context,
								"已经到最后啦");
					}
				}
				// Both refresh and load-more fall through to the same redraw, so the adapter is
				// built on whichever success comes first.
				freshData(netWorker);
				break;
			default:
				break;
			}
		}

		private void freshData(HemaNetWorker netWorker) {
			// The adapter is created lazily on the first goods result; after that, the lists are
			// already shared, so a notify is enough.
			if (adapter == null) {
				adapter = new FoodsListAdapter(FoodListPagerAdapter.this.context, goods,
						adds, listView);
				adapter.setEmptyString("敬请等待发布商品");
				listView.setAdapter(adapter);
			} else {
				adapter.setEmptyString("敬请等待发布商品");
				adapter.notifyDataSetChanged();
			}
		}

		private void rollbackPage(String page) {
			OnStartListener listener = (OnStartListener) layout
					.getOnStartListener();
			// The counter is decremented only if the failed page is still the current one. For
			// example, if current_page is 3 and page "3" fails, it becomes 2, so the next
			// load-more retries page 3.
			if (listener.current_page.toString().equals(page))
				listener.current_page -= 1;
		}

		@Override
		public void onServerFailed(HemaNetWorker netWorker, HemaNetTask netTask,
				HemaBaseResult baseResult) {
			XYGGHttpInformation information = (XYGGHttpInformation) netTask
					.getHttpInformation();
			switch (information) {
			case LIST_MODULE_AD:
				// Ad errors are shown as a dialog through the hosting activity with the server's
				// message, and the goods list is left untouched.
				FoodListActivity activity = (FoodListActivity) FoodListPagerAdapter.this.context;
				activity.showTextDialog(baseResult.getMsg());
				break;
			case LIST_SUBMODULE_GOODS:
				String page = (String) netTask.getParams().get("page");
				// A failed refresh still redraws, so the list shows its empty text or the data it
				// already had instead of staying blank.
				if ("0".equals(page)) {
					layout.refreshFailed();
					freshData(netWorker);
				} else {
					layout.loadmoreFailed();
					// A failed load-more keeps the items it already has and only steps the counter
					// back.
					rollbackPage(page);
				}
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
			switch (information) {
			case LIST_MODULE_AD:
				FoodListActivity activity = (FoodListActivity) FoodListPagerAdapter.this.context;
				activity.showTextDialog("获取数据失败");
				break;
			case LIST_SUBMODULE_GOODS:
				String page = (String) netTask.getParams().get("page");
				if ("0".equals(page)) {
					layout.refreshFailed();
					freshData(netWorker);
				} else {
					layout.loadmoreFailed();
					rollbackPage(page);
				}
				break;
			default:
				break;
			}
		}

	}

	public static class Params extends XtomObject {
		SubModule subModule;
		/**
		 * This starts true, so the first time the page is shown it triggers its initial load.
		 */
		boolean isFirstSetPrimary = true;

		public Params(SubModule subModule) {
			super();
			this.subModule = subModule;
		}

		/**
		 * Setting this back to true makes the next time the page becomes primary trigger a fresh
		 * refresh.
		 */
		public void setFirstSetPrimary(boolean isFirstSetPrimary) {
			this.isFirstSetPrimary = isFirstSetPrimary;
		}
	}
}
