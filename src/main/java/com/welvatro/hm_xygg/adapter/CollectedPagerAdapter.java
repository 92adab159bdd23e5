/*
 * Supplies the pages of a ViewPager, each a pull-to-refresh list that loads the logged-in user's
 * collected blogs or goods one page at a time. Each Params gets one page view, tagged with that
 * Params. The page has its own net worker, an OnStartListener that sends requests with a page
 * counter, and an OnTaskExecuteListener that turns results into list contents. Nothing loads until
 * a page first becomes primary, when setPrimaryItem starts a refresh. Params.keytype chooses
 * between blog and goods requests and picks the list adapter. The last community blog adapter
 * created is kept so the host can forward onpause_recode_stop and recode_play to it.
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
import com.welvatro.hm_xygg.activity.CollectedActivity;
import com.welvatro.hm_xygg.model.Blog;
import com.welvatro.hm_xygg.model.SubModuleGood;
import com.welvatro.hm_xygg.model.User;

import java.util.ArrayList;

import xtom.frame.XtomObject;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class CollectedPagerAdapter extends PagerAdapter {
	private Context context;
	private ArrayList<Params> paramsList;
	/**
	 * Read once, at construction. Every request sends this user's token, so a user must be logged
	 * in before any page refreshes.
	 */
	private User user;
	/**
	 * Null until a page with a blog keytype other than "8" gets its first result. Until then the
	 * two forwarding methods at the bottom do nothing.
	 */
	private CommunityBlogAdapter  cAdapter;

	public CollectedPagerAdapter(Context mContext,
			ArrayList<Params> paramsList) {
		this.context = mContext;
		this.paramsList = paramsList;
		user = XYGGApplication.getInstance().getLoginUser();
	}

	@Override
	public int getCount() {
		// A null list gives an empty pager rather than an exception.
		return paramsList == null ? 0 : paramsList.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// instantiateItem returns the page view itself as the key object, so identity comparison
		// is enough.
		return arg0 == arg1;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Pages stay attached, so instantiateItem finds them again by their tag.
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		// ViewPager calls this again whenever the current page settles. The flag limits the
		// automatic refresh to the first visit, so swiping back to a loaded page does not reload
		// it.
		Params params = paramsList.get(position);
		if (params.isFirstSetPrimary) {
			RefreshLoadmoreLayout layout = (RefreshLoadmoreLayout) ((View) object)
					.findViewById(R.id.refreshLoadmoreLayout);
			// Calls the page's own OnStartListener directly, which resets its counter to page 0,
			// just as a pull-down would.
			layout.getOnStartListener().onStartRefresh(layout);
			params.isFirstSetPrimary = false;
		}
		super.setPrimaryItem(container, position, object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Views are looked up by their Params tag and added only here, so a page is found again
		// whatever order the pages were added in.
		Params params = paramsList.get(position);
		// destroyItem never removes views, so a page created earlier is still a child of the
		// container. It is found here and returned without being inflated or added a second time.
		View view = container.findViewWithTag(params);
		if (null == view) {
			view = LayoutInflater.from(context).inflate(
					R.layout.pageritem_rllistview_progress, null);
			view.setTag(params);
			RefreshLoadmoreLayout layout = (RefreshLoadmoreLayout) view
					.findViewById(R.id.refreshLoadmoreLayout);
			// A net worker per page means each task's callbacks reach only that page's listener,
			// lists and adapters.
			XYGGNetWorker netWorker = new XYGGNetWorker(context);
			netWorker
					.setOnTaskExecuteListener(new OnTaskExecuteListener(
							context, view, params));
			layout.setOnStartListener(new OnStartListener(params, netWorker,
					view));
			container.addView(view);
		}
		return view;
	}

	private class OnStartListener implements XtomRefreshLoadmoreLayout.OnStartListener {
		private XYGGNetWorker netWorker;
		private Params params;
		private XtomRefreshLoadmoreLayout layout;
		private ProgressBar progressBar;
		private XtomListView listView;
		/**
		 * Refresh resets this to 0 and loadmore increments it before sending. Example: a refresh
		 * sends "0" and two loadmores send "1" and "2". If "2" fails, rollbackPage sets it back to
		 * 1, so the next loadmore asks for "2" again.
		 */
		private Integer current_page = 0;

		public OnStartListener(Params params, XYGGNetWorker netWorker,
				View v) {
			this.params = params;
			this.netWorker = netWorker;
			layout = (XtomRefreshLoadmoreLayout) v
					.findViewById(R.id.refreshLoadmoreLayout);
			progressBar = (ProgressBar) v.findViewById(R.id.progressbar);
			listView = (XtomListView) layout
					.findViewById(R.id.listview);
		}

		@Override
		public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
			current_page = 0;
			// Keytypes "8" and "11" request blogs; any other keytype requests goods.
			if (params.keytype.equals("8")||params.keytype.equals("11")) {
				blogList(current_page.toString());
			} else {
				goodsList(current_page.toString());
			}
		}

		@Override
		public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
			current_page++;
			if (params.keytype.equals("8")||params.keytype.equals("11")) {
				blogList(current_page.toString());
			} else {
				goodsList(current_page.toString());
			}
		}

		private void blogList(String page) {
			// The keytype sent here comes back in the task params. onServerSuccess reads it there
			// to choose between the two blog adapters.
			netWorker.blogList(user.getToken(), params.keytype, params.keyid, "1", page);
		}

		private void goodsList(String page) {
			// No keytype or keyid is sent, so every goods page asks for the same list and differs
			// only by page number.
			netWorker.goodsList(user.getToken(), page);
		}
	}

	private class OnTaskExecuteListener extends XYGGNetTaskExecuteListener {
		private XtomRefreshLoadmoreLayout layout;
		private ProgressBar progressBar;
		private XtomListView listView;
		/**
		 * These lists are handed to the adapters and changed in place afterwards. Replacing them
		 * would leave the adapters showing the old objects.
		 */
		private ArrayList<Blog> blogs = new ArrayList<Blog>();
		private ArrayList<SubModuleGood> goods = new ArrayList<SubModuleGood>();
		private BlogAdapter blogAdapter;
		private CommunityBlogAdapter adapter;
		private Params params;
		private GoodsAdapter goodsAdapter;

		private OnTaskExecuteListener(Context context, View v, Params params) {
			super(context);
			layout = (XtomRefreshLoadmoreLayout) v
					.findViewById(R.id.refreshLoadmoreLayout);
			progressBar = (ProgressBar) v.findViewById(R.id.progressbar);
			listView = (XtomListView) layout
					.findViewById(R.id.listview);
			this.params = params;
			// Pages with keytype "2" draw their list with no dividers.
			if (params.keytype.equals("2")) {
				listView.setDividerHeight(0);
			}
		}

		@Override
		public void onPreExecute(HemaNetWorker netWorker, HemaNetTask netTask) {
			XYGGHttpInformation information = (XYGGHttpInformation) netTask
					.getHttpInformation();
			switch (information) {
			case BLOG_LIST:
				break;
			default:
				break;
			}
		}

		@Override
		public void onPostExecute(HemaNetWorker netWorker, HemaNetTask netTask) {
			XYGGHttpInformation information = (XYGGHttpInformation) netTask
					.getHttpInformation();
			switch (information) {
			case BLOG_LIST:
				// Once a list request ends, the full-page progress bar gives way to the list.
				// Later refreshes show only the layout's own indicators.
				progressBar.setVisibility(View.GONE);
				layout.setVisibility(View.VISIBLE);
				break;
			case GOODS_LIST:
				progressBar.setVisibility(View.GONE);
				layout.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onServerSuccess(HemaNetWorker netWorker,
				HemaNetTask netTask, HemaBaseResult baseResult) {
			XYGGHttpInformation information = (XYGGHttpInformation) netTask
					.getHttpInformation();
			switch (information) {
			case BLOG_LIST:
				String page = (String) netTask.getParams().get("page");
				String keytype = (String) netTask.getParams().get("keytype");
				HemaPageArrayResult<Blog> bResult = (HemaPageArrayResult<Blog>) baseResult;
				ArrayList<Blog> blogs = bResult.getObjects();
				// Page "0" replaces the whole list; any other page is appended. Example: with a
				// system page size of 10, a first page of 7 items turns loadmore off and a first
				// page of 10 leaves it on. An empty later page turns loadmore off and shows an
				// end-of-list toast.
				if ("0".equals(page)) {
					layout.refreshSuccess();
					this.blogs.clear();
					this.blogs.addAll(blogs);
					int sysPagesize = XYGGApplication.getInstance()
							.getSysInitInfo().getSys_pagesize();
					if (blogs.size() < sysPagesize) {
						layout.setLoadmoreable(false);
					} else {
						layout.setLoadmoreable(true);
					}
				} else {
					layout.loadmoreSuccess();
					if (blogs.size() > 0) {
						this.blogs.addAll(blogs);
					} else {
						layout.setLoadmoreable(false);
						XtomToastUtil.showShortToast(context, "已经到最后啦");
					}
				}
				// Only keytype "8" uses BlogAdapter. Other blog keytypes, such as "11", use
				// CommunityBlogAdapter, which also becomes cAdapter.
				if ("8".equals(keytype)) {
					freshBlogData(netWorker);
				} else {
					freshCommunityBlogData(netWorker);
				}
				break;
			// Results of an operation that an adapter started on its current blog, sent through
			// this page's shared net worker. Keytype "1" shows the server message and reloads from
			// page 0. Keytype "5" removes the blog from the shared list, and "2" and "6" set its
			// view flag.
			case BLOG_SAVEOPERATE:
				String blogType = (String) netTask.getParams().get("keytype");
				if ("1".equals(blogType)) {
					((CollectedActivity) context)
							.showTextDialog(baseResult.getMsg());
					layout.getOnStartListener().onStartRefresh(layout);
				}
				if ("8".equals(params.keytype)) {
					if (((String) netTask.getParams().get("keytype"))
							.equals("5")) {
						this.blogs.remove(blogAdapter.blog);
					} else if ("2".equals(blogType)) {
						blogAdapter.blog.setViewflag("1");
					} else if ("6".equals(blogType)) {
						blogAdapter.blog.setViewflag("2");
					}
					blogAdapter.notifyDataSetChanged();
				} else {
					if (((String) netTask.getParams().get("keytype"))
							.equals("5")) {
						this.blogs.remove(adapter.blog);
					} else if ("2".equals(blogType)) {
						adapter.blog.setViewflag("1");
					} else if ("6".equals(blogType)) {
						adapter.blog.setViewflag("2");
					}
					adapter.notifyDataSetChanged();
				}
				break;
			// Only operation type "2" removes the adapter's current good from the list; any other
			// type just redraws.
			case GOODS_SAVEOPERATE:
				String type = (String) netTask.getParams().get("keytype");
				if ("2".equals(type)) {
					this.goods.remove(goodsAdapter.good);
				}
				goodsAdapter.notifyDataSetChanged();
				break;
			case GOODS_LIST:
				String gPage = (String) netTask.getParams().get("page");
				HemaPageArrayResult<SubModuleGood> sResult = (HemaPageArrayResult<SubModuleGood>) baseResult;
				ArrayList<SubModuleGood> goods = sResult.getObjects();
				if ("0".equals(gPage)) {
					layout.refreshSuccess();
					this.goods.clear();
					this.goods.addAll(goods);
					int sysPagesize = XYGGApplication.getInstance()
							.getSysInitInfo().getSys_pagesize();
					if (goods.size() < sysPagesize) {
						layout.setLoadmoreable(false);
					} else {
						layout.setLoadmoreable(true);
					}
				} else {
					layout.loadmoreSuccess();
					if (goods.size() > 0) {
						this.goods.addAll(goods);
					} else {
						layout.setLoadmoreable(false);
						XtomToastUtil.showShortToast(context, "已经到最后啦");
					}
				}
				freshGoodsData(netWorker);
				break;
			default:
				break;
			}
		}

		/**
		 * The adapter is created on the first result, whether it succeeded or failed, and is bound
		 * to the shared blogs list and this page's list view. Later results only redraw the list.
		 * The empty-list text is set each time, so it shows whenever the list is empty.
		 */
		private void freshBlogData(HemaNetWorker netWorker) {
			if (null == blogAdapter) {
				blogAdapter = new BlogAdapter(context,
						(XYGGNetWorker) netWorker, blogs, listView,
						"2");
				blogAdapter.setEmptyString("您还没有收藏过动态");
				listView.setAdapter(blogAdapter);
			} else {
				blogAdapter.setEmptyString("您还没有收藏过动态");
				blogAdapter.notifyDataSetChanged();
			}
		}

		private void freshCommunityBlogData(HemaNetWorker netWorker) {
			if (null == adapter) {
				adapter = new CommunityBlogAdapter(context, null,
						(XYGGNetWorker) netWorker, blogs, listView,
						"0", "2");
				adapter.setEmptyString("您还没有收藏过帖子");
				// Each new community adapter overwrites this field. With several such pages, only
				// the most recently created adapter receives the forwarded calls.
				cAdapter=adapter;
				listView.setAdapter(adapter);
			} else {
				adapter.setEmptyString("您还没有收藏过帖子");
				adapter.notifyDataSetChanged();
			}
		}

		/**
		 * Undoes a loadmore's increment only if the failed page is still the counter's value. A
		 * late failure that arrives after a refresh has reset the counter therefore leaves it
		 * alone. Example: counter 3 and page "3" fails → 2; counter 0 and page "3" fails → stays
		 * 0.
		 */
		private void rollbackPage(String page) {
			// The cast holds because instantiateItem installs an OnStartListener on every page
			// before any request is sent.
			OnStartListener starter = (OnStartListener) layout.getOnStartListener();
			if (page.equals(starter.current_page.toString())) {
				starter.current_page--;
			}
		}

		private void freshGoodsData(HemaNetWorker netWorker) {
			if (null == goodsAdapter) {
				goodsAdapter = new GoodsAdapter(context, (XYGGNetWorker)netWorker, goods, listView, "2");
				goodsAdapter.setEmptyString("您还没有收藏过商品");
				listView.setAdapter(goodsAdapter);
			} else {
				goodsAdapter.setEmptyString("您还没有收藏过商品");
				goodsAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onServerFailed(HemaNetWorker netWorker,
				HemaNetTask netTask, HemaBaseResult baseResult) {
			XYGGHttpInformation information = (XYGGHttpInformation) netTask
					.getHttpInformation();
			switch (information) {
			case BLOG_LIST:
				String page = (String) netTask.getParams().get("page");
				// A failed first page still builds the adapter, so the empty-list text appears
				// instead of a blank page.
				if ("0".equals(page)) {
					layout.refreshFailed();
					if ("8".equals(params.keytype)) {
						freshBlogData(netWorker);
					} else {
						freshCommunityBlogData(netWorker);
					}
				} else {
					layout.loadmoreFailed();
					rollbackPage(page);
				}
				break;
			case BLOG_SAVEOPERATE:
				String keytype = (String) netTask.getParams().get("keytype");
				if ("1".equals(keytype)) {
					((CollectedActivity) context)
							.showTextDialog("删除失败");
				}
				// On a failed operation, the blog's own methods are called on the adapter's
				// current blog according to the keytype, and the list is redrawn. Keytype "5"
				// shows the server message.
				if ("8".equals(params.keytype)) {
					if ("2".equals(keytype)) {
						blogAdapter.blog.goodJJ();
					} else if ("4".equals(keytype)) {
						blogAdapter.blog.goodNumPlus();
					} else if ("6".equals(keytype)) {
						blogAdapter.blog.badJJ();
					} else if ("7".equals(keytype)) {
						blogAdapter.blog.badNumPlus();
					} else if ("5".equals(keytype)) {
						((CollectedActivity) context).showTextDialog(baseResult
								.getMsg());
					}
					blogAdapter.notifyDataSetChanged();
				} else {
					if ("2".equals(keytype)) {
						adapter.blog.goodJJ();
					} else if ("4".equals(keytype)) {
						adapter.blog.goodNumPlus();
					} else if ("6".equals(keytype)) {
						adapter.blog.badJJ();
					} else if ("7".equals(keytype)) {
						adapter.blog.badNumPlus();
					} else if ("5".equals(keytype)) {
						((CollectedActivity) context).showTextDialog(baseResult
								.getMsg());
					}
					adapter.notifyDataSetChanged();
				}
				break;
			// Goods operations change no local state here, so a failure only shows the server's
			// message.
			case GOODS_SAVEOPERATE:
				((CollectedActivity) context).showTextDialog(baseResult
						.getMsg());
				break;
			case GOODS_LIST:
				String gPage = (String) netTask.getParams().get("page");
				if ("0".equals(gPage)) {
					layout.refreshFailed();
					freshGoodsData(netWorker);
				} else {
					layout.loadmoreFailed();
					rollbackPage(gPage);
				}
				break;
			default:
				break;
			}
		}

		/**
		 * Handles requests that got no usable server result. It follows the onServerFailed
		 * branches, but shows fixed texts instead of a server message.
		 */
		@Override
		public void onExecuteFailed(HemaNetWorker netWorker,
				HemaNetTask netTask, int failedType) {
			XYGGHttpInformation information = (XYGGHttpInformation) netTask
					.getHttpInformation();
			switch (information) {
			case BLOG_LIST:
				String page = (String) netTask.getParams().get("page");
				if ("0".equals(page)) {
					layout.refreshFailed();
					if ("8".equals(params.keytype)) {
						freshBlogData(netWorker);
					} else {
						freshCommunityBlogData(netWorker);
					}
				} else {
					layout.loadmoreFailed();
					rollbackPage(page);
				}
				break;
			case BLOG_SAVEOPERATE:
				String keytype = (String) netTask.getParams().get("keytype");
				if ("1".equals(keytype)) {
					((CollectedActivity) context)
							.showTextDialog("删除失败");
				}
				if ("8".equals(params.keytype)) {
					if ("2".equals(keytype)) {
						blogAdapter.blog.goodJJ();
					} else if ("4".equals(keytype)) {
						blogAdapter.blog.goodNumPlus();
					} else if ("6".equals(keytype)) {
						blogAdapter.blog.badJJ();
					} else if ("7".equals(keytype)) {
						blogAdapter.blog.badNumPlus();
					} else if ("5".equals(keytype)) {
						((CollectedActivity) context).showTextDialog("操作失败");
					}
					blogAdapter.notifyDataSetChanged();
				} else {
					if ("2".equals(keytype)) {
						adapter.blog.goodJJ();
					} else if ("4".equals(keytype)) {
						adapter.blog.goodNumPlus();
					} else if ("6".equals(keytype)) {
						adapter.blog.badJJ();
					} else if ("7".equals(keytype)) {
						adapter.blog.badNumPlus();
					} else if ("5".equals(keytype)) {
						((CollectedActivity) context).showTextDialog("操作失败");
					}
					adapter.notifyDataSetChanged();
				}
				break;
			case GOODS_SAVEOPERATE:
				((CollectedActivity) context).showTextDialog("操作失败");
				break;
			case GOODS_LIST:
				String gPage = (String) netTask.getParams().get("page");
				if ("0".equals(gPage)) {
					layout.refreshFailed();
					freshGoodsData(netWorker);
				} else {
					layout.loadmoreFailed();
					rollbackPage(gPage);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Identifies one pager page and serves as its view's tag. keytype chooses the request and the
	 * adapter, and keyid is sent only with blog requests. isFirstSetPrimary starts true and is
	 * cleared after the first automatic refresh.
	 */
	public static class Params extends XtomObject {
		String keytype;
		String keyid;
		boolean isFirstSetPrimary = true;

		public Params(String keytype, String keyid) {
			super();
			this.keytype = keytype;
			this.keyid = keyid;
		}
	}
	/**
	 * Forwards only if a community blog page has loaded a result; otherwise it does nothing.
	 */
	public void onpause_recode_stop() {
		if(cAdapter!=null)
			cAdapter.onpause_recode_stop();
		
	}

	/**
	 * Forwards the blog id and path to the community adapter held in cAdapter, if any, and does
	 * nothing otherwise.
	 */
	public void recode_play(String blog_id, String path) {
	
		if(cAdapter!=null)
			cAdapter.recode_play(blog_id, path);
		
	}
}
