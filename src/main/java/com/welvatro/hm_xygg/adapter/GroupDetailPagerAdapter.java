/*
 * Drives a ViewPager of group-detail pages, each page a pull-to-refresh list with its own net
 * worker. instantiateItem inflates a page once per Params and tags the view with it so later calls
 * find it again. It wires an OnStartListener that sends requests and an OnTaskExecuteListener that
 * takes the responses and fills the list. setPrimaryItem starts the first refresh the first time a
 * page is shown. The Params keytype picks the request and adapter: "1" loads blogs, "2" loads
 * clients, "3" loads an About plus its images.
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
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.hm_FrameWork.view.RefreshLoadmoreLayout;
import com.welvatro.hm_xygg.R;
import com.welvatro.hm_xygg.XYGGApplication;
import com.welvatro.hm_xygg.XYGGHttpInformation;
import com.welvatro.hm_xygg.XYGGNetTaskExecuteListener;
import com.welvatro.hm_xygg.XYGGNetWorker;
import com.welvatro.hm_xygg.activity.GroupDetailActivity;
import com.welvatro.hm_xygg.activity.MyGroupActivity;
import com.welvatro.hm_xygg.model.About;
import com.welvatro.hm_xygg.model.Blog;
import com.welvatro.hm_xygg.model.Client;
import com.welvatro.hm_xygg.model.Group;
import com.welvatro.hm_xygg.model.Image;
import com.welvatro.hm_xygg.model.User;

import java.util.ArrayList;

import xtom.frame.XtomObject;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class GroupDetailPagerAdapter extends PagerAdapter {
	private Context context;
	/**
	 * One Params per page position; the same object is the view tag used to find that page again,
	 * and getCount follows its size.
	 */
	private ArrayList<Params> paramsList;
	/**
	 * Read only when the info page's AboutGroupAdapter is built.
	 */
	private View rootView;
	/**
	 * Only its id is read, when the blog page's adapter is built.
	 */
	private Group group;

	public GroupDetailPagerAdapter(Context mContext, ArrayList<Params> paramsList, View rootView, Group group) {
		this.context = mContext;
		this.paramsList = paramsList;
		this.rootView = rootView;
		this.group = group;
	}

	@Override
	public int getCount() {
		return paramsList == null ? 0 : paramsList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page View itself as the key object, so identity comparison
		// is enough.
		return view == object;
	}

	// The first time a page becomes the primary item, start loading its data
	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		Params params = paramsList.get(position);
		if (params.isFirstSetPrimary) {
			RefreshLoadmoreLayout layout = (RefreshLoadmoreLayout) ((View) object).findViewById(R.id.refreshLoadmoreLayout);
			// The start listener is called directly, so this relies on instantiateItem having set
			// it first. Clearing the flag afterwards stops the repeated setPrimaryItem calls
			// ViewPager makes from reloading the page.
			layout.getOnStartListener().onStartRefresh(layout);
			params.isFirstSetPrimary = false;
		}
		super.setPrimaryItem(container, position, object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A child already tagged with this page's Params is returned as is, so the net worker and
		// listeners are set up only once per page, whatever order the pages are added in.
		View view = container.findViewWithTag(paramsList.get(position));
		if (view == null) {
			// Inflated without a parent; it joins the container only at addView below, and only on
			// this first-creation path.
			view = LayoutInflater.from(context).inflate(R.layout.pageritem_rllistview_progress, null);
			view.setTag(paramsList.get(position));

			final RefreshLoadmoreLayout layout = (RefreshLoadmoreLayout) view.findViewById(R.id.refreshLoadmoreLayout);

			Params params = paramsList.get(position);
			// Each page gets its own worker, so responses to this worker's requests reach only
			// this page's result listener.
			XYGGNetWorker netWorker = new XYGGNetWorker(context);
			netWorker.setOnTaskExecuteListener(new OnTaskExecuteListener(context, view, params));
			// Both listeners share the view and Params; the result listener later reaches this
			// start listener through layout.getOnStartListener() to roll back paging.
			layout.setOnStartListener(new OnStartListener(params, netWorker, view));

			// The info page loads one result per refresh, so it never offers load-more.
			if (params.keytype.equals("3")) {
				layout.setLoadmoreable(false);
			}

			container.addView(view);
		}
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Pages stay in the container so instantiateItem can reuse them by their tag.
	}

	/**
	 * Turns refresh and load-more gestures into page-numbered requests for one page's keytype.
	 * current_page is the index of the last page asked for and is read and changed by the result
	 * listener after failures.
	 */
	private class OnStartListener implements XtomRefreshLoadmoreLayout.OnStartListener {
		private XYGGNetWorker netWorker;
		private XtomRefreshLoadmoreLayout layout;
		/**
		 * Refresh sets this to 0 and load-more increments it before sending. For example, refresh
		 * then two load-mores send pages "0", "1", "2"; if "2" fails the result listener drops it
		 * back to 1, so the next load-more asks for "2" again.
		 */
		private Integer current_page = 0;
		private User user;
		private XtomListView listView;
		private ProgressBar progressBar;
		private Params params;

		public OnStartListener(Params params, XYGGNetWorker netWorker, View view) {
			this.params = params;
			this.netWorker = netWorker;
			this.layout = (XtomRefreshLoadmoreLayout) view.findViewById(R.id.refreshLoadmoreLayout);
			progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
			this.listView = (XtomListView) layout.findViewById(R.id.listview);
			// The login user is read once here; its token is reused for every request from this
			// page.
			this.user = XYGGApplication.getInstance().getLoginUser();
		}

		@Override
		public void onStartRefresh(XtomRefreshLoadmoreLayout view) {
			current_page = 0;
			if (params.keytype.equals("1")) {//动态
				blogList(current_page.toString(), params.keyid);
			} else if (params.keytype.equals("2")) {//群成员
				classMember(current_page.toString(), params.keyid);
			} else if (params.keytype.equals("3")) {//群信息
				aboutGet(params.keyid);
			}

		}

		@Override
		public void onStartLoadmore(XtomRefreshLoadmoreLayout view) {
			// The info keytype has no branch here, matching load-more being turned off for it in
			// instantiateItem.
			current_page++;
			if (params.keytype.equals("1")) {//动态
				blogList(current_page.toString(), params.keyid);
			} else if (params.keytype.equals("2")) {//群成员
				classMember(current_page.toString(), params.keyid);
			}
		}

		/**
		 * The result handlers read the task's "page" param back and treat "0" as a refresh and any
		 * other value as an appended page.
		 */
		public void blogList(String page, String keyid) {
			netWorker.blogList(user.getToken(), "3", keyid, "1", page);
		}

		public void classMember(String page, String keyid) {
			netWorker.clientList(user.getToken(), "9", keyid, "无", page);
		}

		public void aboutGet(String keyid) {
			netWorker.aboutGet(user.getToken(), "5", keyid);
		}
	}

	/**
	 * Receives every response for one page's worker, including save and friend requests made by
	 * the list adapters, which are given the same worker. It keeps the accumulated rows, the
	 * lazily built adapters and the About data for that page.
	 */
	private class OnTaskExecuteListener extends XYGGNetTaskExecuteListener {

		private XtomRefreshLoadmoreLayout layout;
		private XtomListView listView;
		private ProgressBar progressBar;
		private BlogFirstPageAdapter blogAdapter;
		/**
		 * This list object is handed to the blog adapter and is cleared and refilled in place,
		 * never replaced.
		 */
		private ArrayList<Blog> blogs = new ArrayList<Blog>();
		private ArrayList<Client> clients = new ArrayList<Client>();
		private ClassMemberAdapter classMemberAdapter;
		private Params params;

		private OnTaskExecuteListener(Context context, View view, Params params) {
			super(context);
			this.layout = (XtomRefreshLoadmoreLayout) view.findViewById(R.id.refreshLoadmoreLayout);
			progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
			this.listView = (XtomListView) layout.findViewById(R.id.listview);

			this.params = params;
			if (params.keytype.equals("2")) {
				// Only the member list is drawn without row dividers.
				listView.setDividerHeight(0);
			}
		}

		@Override
		public void onPreExecute(HemaNetWorker netWorker, HemaNetTask netTask) {
			XYGGHttpInformation information = (XYGGHttpInformation) netTask
					.getHttpInformation();
			switch (information) {
				case CLIENT_SAVEOPERATE:
					((GroupDetailActivity) GroupDetailPagerAdapter.this.context).showProgressDialog("正在发送数据");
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
				case CLIENT_LIST:
					// The info page's requests are not handled here; freshAboutData swaps the
					// progress bar for the list itself.
					progressBar.setVisibility(View.GONE);
					layout.setVisibility(View.VISIBLE);
					break;

				case CLIENT_SAVEOPERATE:
					((GroupDetailActivity) GroupDetailPagerAdapter.this.context).cancelProgressDialog();
					break;
				default:
					break;
			}
		}

		@Override
		public void onServerSuccess(HemaNetWorker netWorker, HemaNetTask netTask,
									HemaBaseResult baseResult) {
			XYGGHttpInformation information = (XYGGHttpInformation) netTask
					.getHttpInformation();
			switch (information) {
				case BLOG_LIST:
					String page = (String) netTask.getParams().get("page");
					HemaPageArrayResult<Blog> bResult = (HemaPageArrayResult<Blog>) baseResult;
					ArrayList<Blog> blogs = bResult.getObjects();
					// Page "0" replaces the rows; any other page appends them.
					if ("0".equals(page)) {
						layout.refreshSuccess();
						this.blogs.clear();
						this.blogs.addAll(blogs);
						// A short first page means nothing more to load. With a page size of 10, 7
						// rows turn load-more off and 10 rows leave it on.
						int sysPagesize = XYGGApplication.getInstance().getSysInitInfo().getSys_pagesize();
						if (blogs.size() < sysPagesize) {
							layout.setLoadmoreable(false);
						} else {
							layout.setLoadmoreable(true);
						}
					} else {
						layout.loadmoreSuccess();
						// A later page with no rows ends paging and shows a toast instead of
						// appending.
						if (blogs.size() > 0) {
							this.blogs.addAll(blogs);
						} else {
							layout.setLoadmoreable(false);
							XtomToastUtil.showShortToast(GroupDetailPagerAdapter.this.context, "已经到最后啦");
						}
					}
					freshBlogData(netWorker);
					break;
				case FRIEND_ADD:
					((GroupDetailActivity) GroupDetailPagerAdapter.this.context).showTextDialog("请求发送成功，请等待对方同意。");
					break;
				case BLOG_SAVEOPERATE:
					// The save result's keytype picks the flag set on the adapter's blog field;
					// codes "4" and "7" change nothing on success, and the adapter is notified in
					// every case.
					String keytype = (String) netTask.getParams().get("keytype");
					if ("1".equals(keytype))//删除
					{
						((GroupDetailActivity) GroupDetailPagerAdapter.this.context).showTextDialog("删除成功");
						// A successful delete reloads from page 0 through the same path as a
						// pull-to-refresh.
						layout.getOnStartListener().onStartRefresh(layout);
					} else if ("2".equals(keytype))//点赞加加
					{
						blogAdapter.blog.setViewflag("1");
					} else if ("4".equals(keytype))//点赞减减
					{
					} else if ("6".equals(keytype))//点灭加加
					{
						blogAdapter.blog.setViewflag("2");
					} else if ("7".equals(keytype))//点灭减减
					{
					} else if ("9".equals(keytype))//签到
					{
						blogAdapter.blog.setSignflag("1");
						((GroupDetailActivity) GroupDetailPagerAdapter.this.context).showTextDialog("签到成功");
					}
					blogAdapter.notifyDataSetChanged();
					break;
				case IMG_LIST:
					// Images are replaced, not appended, and then the About list is rebuilt with
					// them.
					images.clear();
					HemaPageArrayResult<Image> iResult = (HemaPageArrayResult<Image>) baseResult;
					images.addAll(iResult.getObjects());
					freshAboutData(netWorker);
					break;

				case CLIENT_LIST:
					String cPage = (String) netTask.getParams().get("page");
					HemaPageArrayResult<Client> cResult = (HemaPageArrayResult<Client>) baseResult;
					ArrayList<Client> clients = cResult.getObjects();
					if ("0".equals(cPage)) {
						layout.refreshSuccess();
						this.clients.clear();
						this.clients.addAll(clients);
						int sysPagesize = XYGGApplication.getInstance().getSysInitInfo().getSys_pagesize();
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
							XtomToastUtil.showShortToast(GroupDetailPagerAdapter.this.context, "已经到最后啦");
						}
					}
					freshMemberData(netWorker);
					break;

				case ABOUT_GET:
					layout.refreshSuccess();
					HemaArrayResult<About> aResult = (HemaArrayResult<About>) baseResult;
					try {
						// An About with an id first fetches its images; their success or failure
						// then calls freshAboutData. An empty result or a bad cast lands in the
						// catch, which shows the list with about unchanged, null if no earlier
						// fetch succeeded.
						about = (About) aResult.getObjects().get(0);
						if (!isNull(about.getId())) {
							((XYGGNetWorker) netWorker).ImageList(XYGGApplication.getInstance().getLoginUser().getToken(), "8", about.getId(), "0");
						} else {
							freshAboutData(netWorker);
						}
					} catch (Exception e) {
						e.printStackTrace();
						freshAboutData(netWorker);
					}
					break;

				case CLIENT_SAVEOPERATE:
					XtomToastUtil.showShortToast(GroupDetailPagerAdapter.this.context, baseResult.getMsg());
					// After one second, any open MyGroupActivity is finished and a new one started
					// before this activity closes.
					layout.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (MyGroupActivity.instance != null)
								MyGroupActivity.instance.finish();
							Intent intent = new Intent(GroupDetailPagerAdapter.this.context, MyGroupActivity.class);
							GroupDetailPagerAdapter.this.context.startActivity(intent);
							((GroupDetailActivity) GroupDetailPagerAdapter.this.context).finish();
						}
					}, 1000);
					break;

				default:
					break;
			}
		}

		private void freshBlogData(HemaNetWorker netWorker) {
			if (blogAdapter == null) {
				// The adapter is built once, on the first blog response; later responses only
				// notify it, since the blogs list is refilled in place.
				blogAdapter = new BlogFirstPageAdapter(GroupDetailPagerAdapter.this.context, null, blogs, listView, "3", group.getId(), (XYGGNetWorker) netWorker);
				blogAdapter.setEmptyString("还没有人发布过群组动态");
				listView.setAdapter(blogAdapter);
			} else {
				blogAdapter.setEmptyString("还没有人发布过群组动态");
				blogAdapter.notifyDataSetChanged();
			}
		}

		private void freshMemberData(HemaNetWorker netWorker) {
			if (classMemberAdapter == null) {
				// Built on the first member response and then only notified, like the blog
				// adapter.
				classMemberAdapter = new ClassMemberAdapter(GroupDetailPagerAdapter.this.context, clients, listView, (XYGGNetWorker) netWorker, "1", params.keyid);
				classMemberAdapter.setEmptyString("群组中还没有成员");
				listView.setAdapter(classMemberAdapter);
			} else {
				classMemberAdapter.setEmptyString("群组中还没有成员");
				classMemberAdapter.notifyDataSetChanged();
			}
		}

		private About about;
		private AboutGroupAdapter aboutAdapter;
		private ArrayList<Image> images = new ArrayList<Image>();

		private void freshAboutData(HemaNetWorker netWorker) {
			// Done here and not in onPostExecute, because the About and image requests reach this
			// method from several paths.
			progressBar.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
			if (aboutAdapter == null) {
				aboutAdapter = new AboutGroupAdapter(GroupDetailPagerAdapter.this.context, rootView, about, images, (XYGGNetWorker) netWorker, params.keyid);
				aboutAdapter.setEmptyString("还没有设置群组信息");
				listView.setAdapter(aboutAdapter);
			} else {
				// Later refreshes can bring a new About object, so it is pushed into the existing
				// adapter before notifying.
				aboutAdapter.setAbout(about);
				aboutAdapter.setEmptyString("还没有设置群组信息");
				aboutAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onServerFailed(HemaNetWorker netWorker, HemaNetTask netTask,
								   HemaBaseResult baseResult) {
			XYGGHttpInformation information = (XYGGHttpInformation) netTask
					.getHttpInformation();
			// A failed first page still builds or notifies the adapter so its empty text shows. A
			// failed later page rolls back current_page so the next load-more asks for the same
			// page again.
			switch (information) {
				case BLOG_LIST:
					String page = (String) netTask.getParams().get("page");
					if ("0".equals(page)) {
						layout.refreshFailed();
						freshBlogData(netWorker);
					} else {
						// Decrementing the shared counter keeps it equal to the last page that
						// actually arrived.
						layout.loadmoreFailed();
						((OnStartListener) layout.getOnStartListener()).current_page--;
					}
					break;
				case BLOG_SAVEOPERATE:
					String keytype = (String) netTask.getParams().get("keytype");
					if ("1".equals(keytype))//删除
					{
						((GroupDetailActivity) GroupDetailPagerAdapter.this.context).showTextDialog("删除失败");
					} else if ("2".equals(keytype))//点赞加加
					{
						blogAdapter.blog.goodJJ();
					} else if ("4".equals(keytype))//点赞减减
					{
						blogAdapter.blog.goodNumPlus();
					} else if ("6".equals(keytype))//点灭加加
					{
						blogAdapter.blog.badJJ();
					} else if ("7".equals(keytype))//点灭减减
					{
						blogAdapter.blog.badNumPlus();
					} else if ("9".equals(keytype))//签到
					{
						((GroupDetailActivity) GroupDetailPagerAdapter.this.context).showTextDialog("签到失败");
					}
					blogAdapter.notifyDataSetChanged();
					break;

				case FRIEND_ADD:
					XtomToastUtil.showShortToast(GroupDetailPagerAdapter.this.context, baseResult.getMsg());
					break;
				case IMG_LIST:
					// A failed image fetch still shows the About that was already loaded, without
					// images.
					freshAboutData(netWorker);
					break;

				case CLIENT_LIST:
					String cPage = (String) netTask.getParams().get("page");
					if ("0".equals(cPage)) {
						layout.refreshFailed();
						freshMemberData(netWorker);
					} else {
						layout.loadmoreFailed();
						((OnStartListener) layout.getOnStartListener()).current_page--;
					}
					break;

				case ABOUT_GET:
					// Ends the refresh spinner and shows whatever About is held, or the adapter's
					// empty text.
					layout.refreshFailed();
					freshAboutData(netWorker);
					break;

				case CLIENT_SAVEOPERATE:
					((GroupDetailActivity) GroupDetailPagerAdapter.this.context).showTextDialog(baseResult.getMsg());
					break;
				default:
					break;
			}
		}

		/**
		 * Same handling as onServerFailed, except that friend and save operations show fixed
		 * messages because there is no server message to show.
		 */
		@Override
		public void onExecuteFailed(HemaNetWorker netWorker, HemaNetTask netTask,
									int failedType) {
			XYGGHttpInformation information = (XYGGHttpInformation) netTask
					.getHttpInformation();
			switch (information) {
				case BLOG_LIST:
					String page = (String) netTask.getParams().get("page");
					if ("0".equals(page)) {
						layout.refreshFailed();
						freshBlogData(netWorker);
					} else {
						// Same page rollback as in onServerFailed, so a network failure on page 3
						// leaves current_page at 2.
						layout.loadmoreFailed();
						((OnStartListener) layout.getOnStartListener()).current_page--;
					}
					break;
				case BLOG_SAVEOPERATE:
					String keytype = (String) netTask.getParams().get("keytype");
					if ("1".equals(keytype))//删除
					{
						((GroupDetailActivity) GroupDetailPagerAdapter.this.context).showTextDialog("删除失败");
					} else if ("2".equals(keytype))//点赞加加
					{
						blogAdapter.blog.goodJJ();
					} else if ("4".equals(keytype))//点赞减减
					{
						blogAdapter.blog.goodNumPlus();
					} else if ("6".equals(keytype))//点灭加加
					{
						blogAdapter.blog.badJJ();
					} else if ("7".equals(keytype))//点灭减减
					{
						blogAdapter.blog.badNumPlus();
					} else if ("9".equals(keytype))//签到
					{
						((GroupDetailActivity) GroupDetailPagerAdapter.this.context).showTextDialog("签到失败");
					}
					blogAdapter.notifyDataSetChanged();
					break;
				case FRIEND_ADD:
					XtomToastUtil.showShortToast(GroupDetailPagerAdapter.this.context, "添加好友失败");
					break;
				case IMG_LIST:
					freshAboutData(netWorker);
					break;

				case CLIENT_LIST:
					String cPage = (String) netTask.getParams().get("page");
					if ("0".equals(cPage)) {
						layout.refreshFailed();
						freshMemberData(netWorker);
					} else {
						layout.loadmoreFailed();
						((OnStartListener) layout.getOnStartListener()).current_page--;
					}
					break;

				case ABOUT_GET:
					layout.refreshFailed();
					freshAboutData(netWorker);
					break;

				case CLIENT_SAVEOPERATE:
					((GroupDetailActivity) GroupDetailPagerAdapter.this.context).showTextDialog("操作失败");
					break;
				default:
					break;
			}
		}

	}

	/**
	 * Describes one pager page and is also that page's view tag. isFirstSetPrimary is cleared by
	 * setPrimaryItem after the first load; keytype and keyid are sent with the page's requests.
	 */
	public static class Params extends XtomObject {
		boolean isFirstSetPrimary = true;
		String keytype;
		String keyid;

		public Params(String keytype, String keyid) {
			super();
			this.keytype = keytype;
			this.keyid = keyid;
		}

	}
}
