/*
 * A ViewPager adapter that builds one page per Params entry, each with a pull-to-refresh list, a
 * progress bar and its own network worker. Params.keytype picks the page content: "1" is the class
 * blog feed, "2" is the member list, and "3" is the about-class record with its images. The first
 * time a page becomes primary, its OnStartListener starts a refresh. Responses come back through
 * that page's OnTaskExecuteListener, which fills the page's lists and creates or refreshes the
 * matching list adapter. Load-more paging is tracked by OnStartListener.current_page, and the
 * failure handlers roll it back when a later page fails.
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
import com.welvatro.hm_xygg.activity.MyClassActivity;
import com.welvatro.hm_xygg.model.About;
import com.welvatro.hm_xygg.model.Blog;
import com.welvatro.hm_xygg.model.Client;
import com.welvatro.hm_xygg.model.Image;
import com.welvatro.hm_xygg.model.User;

import java.util.ArrayList;

import xtom.frame.XtomObject;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class MyClassPagerAdapter extends PagerAdapter {
	private Context context;
	private ArrayList<Params> paramsList;
	/**
	 * This is the outer view handed to AboutClassAdapter, not one of the page views.
	 */
	private View rootView;

	public MyClassPagerAdapter(Context context, ArrayList<Params> paramsList,
			View rootView) {
		this.context = context;
		this.paramsList = paramsList;
		this.rootView = rootView;
	}

	@Override
	public int getCount() {
		// A null list yields zero pages rather than an exception.
		return paramsList == null ? 0 : paramsList.size();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Pages stay in the container so instantiateItem can return them again.
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// instantiateItem returns the page View itself as its key, so matching here is by
		// identity.
		return arg0 == arg1;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		// The ViewPager calls this on every page change, so the per-Params flag makes only the
		// first showing of each page trigger a network load. Later swipes keep what was already
		// loaded.
		Params params = paramsList.get(position);
		if (params.isFirstSetPrimary) {
			// Casting the key to View relies on instantiateItem returning the inflated page.
			RefreshLoadmoreLayout layout = (RefreshLoadmoreLayout) ((View) object)
					.findViewById(R.id.refreshLoadmoreLayout);
			layout.getOnStartListener().onStartRefresh(layout);
			params.isFirstSetPrimary = false;
		}

		super.setPrimaryItem(container, position, object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A page is inflated only once and then returned again, found by its Params tag.
		View v = container.findViewWithTag(paramsList.get(position));
		if (v == null) {
			// The page is inflated without a parent and attached by the addView call at the end of
			// this branch.
			v = LayoutInflater.from(context).inflate(
					R.layout.pageritem_rllistview_progress, null);
			v.setTag(paramsList.get(position));
			RefreshLoadmoreLayout layout = (RefreshLoadmoreLayout) v
					.findViewById(R.id.refreshLoadmoreLayout);
			Params params = paramsList.get(position);
			// Each page gets its own worker and listener, so a response is handled by the page
			// whose listener issued the request.
			XYGGNetWorker netWorker = new XYGGNetWorker(context);
			OnTaskExecuteListener onTaskExecuteListener = new OnTaskExecuteListener(
					context, v, params);
			netWorker.setOnTaskExecuteListener(onTaskExecuteListener);
			OnStartListener onStartListener = new OnStartListener(params,
					netWorker, v);
			layout.setOnStartListener(onStartListener);
			// The about page loads a single record, and onStartLoadmore has no branch for keytype
			// "3", so load-more is switched off.
			if (params.keytype.equals("3")) {
				layout.setLoadmoreable(false);
			}
			container.addView(v);
		}
		return v;
	}

	/**
	 * Each instance is also set as the tag of its page view, and instantiateItem looks that tag up
	 * to reuse the page.
	 */
	public static class Params extends XtomObject {
		String keytype, keyid;
		boolean isFirstSetPrimary = true;

		public Params(String keytype, String keyid) {
			this.keytype = keytype;
			this.keyid = keyid;
		}
	}

	/**
	 * There is one instance per page. It owns that page's data lists and creates each list adapter
	 * lazily on the first result. Because the adapters hold the same list objects, later changes
	 * only need notifyDataSetChanged.
	 */
	private class OnTaskExecuteListener extends XYGGNetTaskExecuteListener {
		private XtomRefreshLoadmoreLayout layout;
		private ArrayList<Blog> blogs = new ArrayList<Blog>();
		private ArrayList<Client> clients = new ArrayList<Client>();
		private ProgressBar progressBar;
		private XtomListView listView;
		private ClassMemberAdapter classMemberAdapter;
		private BlogFirstPageAdapter blogAdapter;
		private Params params;
		private About about;
		private AboutClassAdapter aboutClassAdapter;
		private ArrayList<Image> images = new ArrayList<Image>();

		private OnTaskExecuteListener(Context context, View v, Params params) {
			super(context);
			layout = (XtomRefreshLoadmoreLayout) v
					.findViewById(R.id.refreshLoadmoreLayout);
			progressBar = (ProgressBar) v.findViewById(R.id.progressbar);
			listView = (XtomListView) layout.findViewById(R.id.listview);
			this.params = params;
			// Only the member list (keytype "2") is drawn without dividers.
			if (params.keytype.equals("2")) {
				listView.setDividerHeight(0);
			}
		}

		@Override
		public void onPreExecute(HemaNetWorker netWorker, HemaNetTask netTask) {
			XYGGHttpInformation information = (XYGGHttpInformation) netTask
					.getHttpInformation();
			switch (information) {

			}
		}

		@Override
		public void onPostExecute(HemaNetWorker netWorker, HemaNetTask netTask) {
			XYGGHttpInformation information = (XYGGHttpInformation) netTask
					.getHttpInformation();
			// For the list requests the spinner is swapped for the list once the request ends,
			// whatever the outcome. The about flow does this inside freshAboutData instead.
			switch (information) {
			case CLIENT_LIST:
			case BLOG_LIST:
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
			switch (information) {
			case IMG_LIST:
				// IMG_LIST is only requested as the follow-up to ABOUT_GET. Its result replaces
				// the image list and then shows the about page.
				images.clear();
				HemaPageArrayResult<Image> iResult = (HemaPageArrayResult<Image>) baseResult;
				images.addAll(iResult.getObjects());
				freshAboutData(netWorker);
				break;
			case ABOUT_GET:
				layout.refreshSuccess();
				HemaArrayResult<About> aResult = (HemaArrayResult<About>) baseResult;
				// If the returned about record has an id, the image list for it is requested, and
				// that response in any outcome ends in freshAboutData. With no id, or on any
				// exception such as get(0) on an empty list, the about page is shown straight away
				// with whatever is held.
				try {
					about = aResult.getObjects().get(0);
					if (isNull(about.getId())) {
						freshAboutData(netWorker);
					} else {
						((XYGGNetWorker) netWorker).ImageList(
								XYGGApplication.getInstance().getLoginUser()
										.getToken(), "8", about.getId(), "0");
					}
				} catch (Exception e) {
					e.printStackTrace();
					freshAboutData(netWorker);
				}
				break;
			// This case assumes freshBlogData has already created blogAdapter, because every
			// branch dereferences it. A successful delete reloads the feed from page 0.
			case BLOG_SAVEOPERATE:
				String keytype = (String) netTask.getParams().get("keytype");
				if ("1".equals(keytype)) {// 删除自己的动态
					((MyClassActivity) context).showTextDialog("删除成功");
					layout.getOnStartListener().onStartRefresh(layout);
				} else if ("2".equals(keytype)) {// 点赞
					blogAdapter.blog.setViewflag("1");
				} else if ("4".equals(keytype)) {// 点赞加
				} else if ("6".equals(keytype)) {// 点错
					blogAdapter.blog.setViewflag("2");
				} else if ("7".equals(keytype)) {// 点错加
				} else if ("9".equals(keytype)) {// 点名签到
					blogAdapter.blog.setSignflag("1");
					((MyClassActivity) context).showTextDialog("签到成功");
				}
				blogAdapter.notifyDataSetChanged();
				break;
			case BLOG_LIST:
				// The page parameter is a string, and "0" marks a refresh, as opposed to a
				// load-more.
				String page = (String) netTask.getParams().get("page");
				HemaPageArrayResult<Blog> bResult = (HemaPageArrayResult<Blog>) baseResult;
				// This local list shadows the field, which is why the field is written as
				// this.blogs below.
				ArrayList<Blog> blogs = bResult.getObjects();
				if ("0".equals(page)) {
					layout.refreshSuccess();
					this.blogs.clear();
					this.blogs.addAll(blogs);
					int sysPagesize = XYGGApplication.getInstance()
							.getSysInitInfo().getSys_pagesize();
					// For example, with a system page size of 20, a first page of 20 items keeps
					// load-more on and a page of 7 turns it off. After that, load-more is only
					// turned off when a later page comes back empty.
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
				// The adapter is built or refreshed for both refresh and load-more results.
				freshBlogData(netWorker);
				break;
			case FRIEND_ADD:
				((MyClassActivity) context)
						.showTextDialog("请求发送成功，请等待对方同意。");
				break;
			case CLIENT_LIST:
				String cPage = (String) netTask.getParams().get("page");
				HemaPageArrayResult<Client> cResult = (HemaPageArrayResult<Client>) baseResult;
				ArrayList<Client> clients = cResult.getObjects();
				// Member paging follows the same rules as the blog paging above.
				if ("0".equals(cPage)) {
					layout.refreshSuccess();
					this.clients.clear();
					this.clients.addAll(clients);
					int sysPagesize = XYGGApplication.getInstance()
							.getSysInitInfo().getSys_pagesize();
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
						XtomToastUtil.showShortToast(context, "已经到最后啦");
					}
				}
				freshMemberData(netWorker);
				break;
			}
		}

		/**
		 * The adapter wraps the field list by reference, so items added in onServerSuccess appear
		 * after notifyDataSetChanged without a new adapter.
		 */
		private void freshBlogData(HemaNetWorker netWorker) {
			if (blogAdapter == null) {
				blogAdapter = new BlogFirstPageAdapter(context, null, blogs,
						listView, "2", null, (XYGGNetWorker) netWorker);
				blogAdapter.setEmptyString("还没有人发布过班级动态");
				listView.setAdapter(blogAdapter);
			} else {
				blogAdapter.setEmptyString("还没有人发布过班级动态");
				blogAdapter.notifyDataSetChanged();
			}
		}

		/**
		 * The member adapter also gets the login user's id, read at the time the adapter is
		 * created.
		 */
		private void freshMemberData(HemaNetWorker netWorker) {
			if (classMemberAdapter == null) {
				classMemberAdapter = new ClassMemberAdapter(context, clients,
						listView, (XYGGNetWorker) netWorker, "5",
						XYGGApplication.getInstance().getLoginUser().getId());
				classMemberAdapter.setEmptyString("班级中还没有成员");
				listView.setAdapter(classMemberAdapter);
			} else {
				classMemberAdapter.setEmptyString("班级中还没有成员");
				classMemberAdapter.notifyDataSetChanged();
			}
		}

		/**
		 * The field about can still be null here if the about request failed, and the adapter is
		 * created with that value. On later calls, setAbout passes in the replaced record, while
		 * the image list is shared by reference.
		 */
		private void freshAboutData(HemaNetWorker netWorker) {
			progressBar.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
			// 关于班级
			if (aboutClassAdapter == null) {
				aboutClassAdapter = new AboutClassAdapter(context, rootView,
						about, images);
				aboutClassAdapter.setEmptyString("还没有设置班级信息");
				listView.setAdapter(aboutClassAdapter);
			} else {
				aboutClassAdapter.setAbout(about);
				aboutClassAdapter.setEmptyString("还没有设置班级信息");
				aboutClassAdapter.notifyDataSetChanged();
			}
		}

		/**
		 * Failures mirror the success paths: the about page is still shown, and a failed refresh
		 * still builds the list adapter so its empty text can appear.
		 */
		@Override
		public void onServerFailed(HemaNetWorker netWorker,
				HemaNetTask netTask, HemaBaseResult baseResult) {
			XYGGHttpInformation information = (XYGGHttpInformation) netTask
					.getHttpInformation();
			switch (information) {
			case IMG_LIST:
				freshAboutData(netWorker);
				break;
			case ABOUT_GET:
				layout.refreshFailed();
				freshAboutData(netWorker);
				break;
			case BLOG_SAVEOPERATE:
				String keytype = (String) netTask.getParams().get("keytype");
				if ("1".equals(keytype)) {// 删除自己的动态
					((MyClassActivity) context).showTextDialog("删除失败");
				} else if ("2".equals(keytype)) {// 点赞
					blogAdapter.blog.goodJJ();
				} else if ("4".equals(keytype)) {// 点赞加
					blogAdapter.blog.goodNumPlus();
				} else if ("6".equals(keytype)) {// 点错
					blogAdapter.blog.badJJ();
				} else if ("7".equals(keytype)) {// 点错加
					blogAdapter.blog.badNumPlus();
				} else if ("9".equals(keytype)) {// 点名签到
					((MyClassActivity) context).showTextDialog("签到失败");
				}
				blogAdapter.notifyDataSetChanged();
				break;
			case BLOG_LIST:
				String page = (String) netTask.getParams().get("page");
				if ("0".equals(page)) {
					layout.refreshFailed();
					freshBlogData(netWorker);
				} else {
					layout.loadmoreFailed();
					((OnStartListener) layout.getOnStartListener()).current_page--;
				}
				break;
			case FRIEND_ADD:
				XtomToastUtil.showShortToast(context, baseResult.getMsg());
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
			}
		}

		/**
		 * This mirrors onServerFailed, except that FRIEND_ADD shows a fixed message because no
		 * server result exists to take a message from.
		 */
		@Override
		public void onExecuteFailed(HemaNetWorker netWorker,
				HemaNetTask netTask, int failedType) {
			XYGGHttpInformation information = (XYGGHttpInformation) netTask
					.getHttpInformation();
			switch (information) {
			case IMG_LIST:
				freshAboutData(netWorker);
				break;
			case ABOUT_GET:
				layout.refreshFailed();
				freshAboutData(netWorker);
				break;
			case BLOG_SAVEOPERATE:
				String keytype = (String) netTask.getParams().get("keytype");
				if ("1".equals(keytype)) {// 删除自己的动态
					((MyClassActivity) context).showTextDialog("删除失败");
				} else if ("2".equals(keytype)) {// 点赞
					blogAdapter.blog.goodJJ();
				} else if ("4".equals(keytype)) {// 点赞加
					blogAdapter.blog.goodNumPlus();
				} else if ("6".equals(keytype)) {// 点错
					blogAdapter.blog.badJJ();
				} else if ("7".equals(keytype)) {// 点错加
					blogAdapter.blog.badNumPlus();
				} else if ("9".equals(keytype)) {// 点名签到
					((MyClassActivity) context).showTextDialog("签到失败");
				}
				blogAdapter.notifyDataSetChanged();
				break;
			case BLOG_LIST:
				String page = (String) netTask.getParams().get("page");
				if ("0".equals(page)) {
					layout.refreshFailed();
					freshBlogData(netWorker);
				} else {
					layout.loadmoreFailed();
					((OnStartListener) layout.getOnStartListener()).current_page--;
				}
				break;
			case FRIEND_ADD:
				XtomToastUtil.showShortToast(context, "添加好友失败");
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
			}
		}

	}

	/**
	 * There is one instance per page. It turns refresh and load-more gestures into requests chosen
	 * by keytype and keeps that page's paging counter.
	 */
	private class OnStartListener implements
			XtomRefreshLoadmoreLayout.OnStartListener {
		private User user;
		private Params params;
		private XYGGNetWorker netWorker;
		private XtomRefreshLoadmoreLayout layout;
		private ProgressBar progressBar;
		private XtomListView listView;
		/**
		 * This counter is shared with OnTaskExecuteListener, which decrements it when a load-more
		 * fails.
		 */
		private Integer current_page = 0;

		public OnStartListener(Params params, XYGGNetWorker netWorker,
				View rootView) {
			this.params = params;
			this.netWorker = netWorker;
			layout = (XtomRefreshLoadmoreLayout) rootView
					.findViewById(R.id.refreshLoadmoreLayout);
			progressBar = (ProgressBar) rootView
					.findViewById(R.id.progressbar);
			listView = (XtomListView) layout.findViewById(R.id.listview);
			// The login user is captured once at construction, so later requests from this page
			// reuse that user's token and class id.
			user = XYGGApplication.getInstance().getLoginUser();
		}

		@Override
		public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
			// The counter is reset before the request so that the response carries page "0" and
			// takes the refresh branch.
			current_page = 0;
			if (params.keytype.equals("1")) {
				blogList(current_page.toString());
			} else if (params.keytype.equals("2")) {
				classMember(current_page.toString());
			} else if (params.keytype.equals("3")) {
				aboutGet();
			}
		}

		@Override
		public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
			// The counter is incremented before the request is sent. The failure handlers undo
			// this if the page does not arrive.
			current_page++;
			if (params.keytype.equals("1")) {
				blogList(current_page.toString());
			} else if (params.keytype.equals("2")) {
				classMember(current_page.toString());
			}
		}

		public void blogList(String page) {
			netWorker.blogList(user.getToken(), "2", user.getClass_id(), "1",
					page);
		}

		public void classMember(String page) {
			netWorker.clientList(user.getToken(), "6", user.getClass_id(),
					"无", page);
		}

		public void aboutGet() {
			netWorker.aboutGet(user.getToken(), "3", user.getClass_id());
		}
	}
}
