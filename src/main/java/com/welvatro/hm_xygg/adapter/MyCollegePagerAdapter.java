/*
 * Serves one pager page per Params section, each holding a pull-to-refresh list whose content
 * depends on keytype: "1" loads blogs, "2" loads members and "3" loads a single about record plus
 * its images. Pages are built once and found again by their tag, and a section's first load starts
 * only when its page first becomes the primary item. OnStartListener keeps the zero-based page
 * counter and sends requests through the page's own XYGGNetWorker. The matching
 * OnTaskExecuteListener gets the replies, fills its lists and binds or refreshes the list adapter.
 * The two share state through layout.getOnStartListener(), which is how a failed load-more rolls
 * the counter back.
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
import com.welvatro.hm_xygg.activity.MyCollegeActivity;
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

/**
 * Viewpage适配器
 *
 */
public class MyCollegePagerAdapter extends PagerAdapter {
	/**
	 * Only passed on to AboutClassAdapter; the other page types do not use rootView.
	 */
	private Context context;
	private ArrayList<Params> sections;
	private View rootView;

	public MyCollegePagerAdapter(Context mContext,
			ArrayList<Params> sections, View rootView){
		super();
		this.context = mContext;
		this.sections = sections;
		this.rootView = rootView;
	}

	@Override
	public int getCount() {
		// A null section list gives a pager with no pages instead of an exception.
		return sections == null ? 0 : sections.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// Each page key is the page View itself, as returned by instantiateItem.
		return arg0 == arg1;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		// isFirstSetPrimary makes loading lazy, so pages the pager builds ahead of time send
		// nothing until shown. This calls the start listener directly and relies on
		// instantiateItem having set it for this view.
		Params section = sections.get(position);
		if(section.isFirstSetPrimary){
			RefreshLoadmoreLayout layout = (RefreshLoadmoreLayout) ((View)object)
					.findViewById(R.id.refreshLoadmoreLayout);
			layout.getOnStartListener().onStartRefresh(layout);
			section.isFirstSetPrimary = false;
		}
		super.setPrimaryItem(container, position, object);
	}

	/**
	 * A child already tagged with this section is returned as is. Only a missing child is inflated
	 * and wired up. Each page gets its own network worker and callback listener, so replies from
	 * the server update only that page's views.
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Pages are never removed from the container here, so returning to a section finds the
		// same view with its data and adapter intact.
		View view = container.findViewWithTag(sections.get(position));
		if(view==null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.pageritem_rllistview_progress, null);
			view.setTag(sections.get(position));
			RefreshLoadmoreLayout layout = (RefreshLoadmoreLayout) view
					.findViewById(R.id.refreshLoadmoreLayout);
			Params section = sections.get(position);
			// Each page's worker calls back only that page's listener, so several pages can have
			// requests in flight without mixing results.
			XYGGNetWorker netWorker = new XYGGNetWorker(context);
			netWorker.setOnTaskExecuteListener(new OnTaskExecuteListener(
					context, view, section));
			layout.setOnStartListener(new OnStartListener(section, netWorker,
					view));
			// The about page is a single fetch and is never paged.
			if (section.keytype.equals("3"))
				layout.setLoadmoreable(false);
			container.addView(view);
		}
		return view;
	}
        
	/**
	 * isFirstSetPrimary starts true and is cleared after the first primary call, so the automatic
	 * refresh happens once per section.
	 */
	public static class Params extends XtomObject{
		String keytype, keyid;
		boolean isFirstSetPrimary = true;

		public Params(String keytype, String keyid) {
			this.keytype = keytype;
			this.keyid = keyid;
		}
	}
	
	/**
	 * current_page is read and decremented from outside by rollbackPage, so the request and
	 * failure sides must agree on its zero-based meaning.
	 */
	private class OnStartListener implements XtomRefreshLoadmoreLayout.OnStartListener {
		private Params params;
		private XYGGNetWorker netWorker;
		private XtomRefreshLoadmoreLayout layout;
		private ProgressBar progressBar;
		private XtomListView listView;
		/**
		 * Captured once when the page is created, so every later request from this page uses that
		 * user's token and college id.
		 */
		private User user;
		private Integer current_page = 0;

		public OnStartListener(Params params, XYGGNetWorker netWorker,
				View view) {
			super();
			this.params = params;
			this.netWorker = netWorker;
			layout = (XtomRefreshLoadmoreLayout) view
					.findViewById(R.id.refreshLoadmoreLayout);
			progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
			listView = (XtomListView) layout.findViewById(R.id.listview);
			user = ((XYGGApplication) XYGGApplication.getInstance())
					.getLoginUser();
		}

		@Override
		public void onStartRefresh(XtomRefreshLoadmoreLayout layout) {
			// A refresh always restarts at page 0, and the result handler treats page "0" as a
			// replace rather than an append.
			current_page = 0;
			if (params.keytype.equals("1")) // 动态
				blogList(current_page.toString());
			else if (params.keytype.equals("2")) // 成员
				classMember(current_page.toString());
			else if (params.keytype.equals("3")) // 关于
				aboutGet();
		}

		@Override
		public void onStartLoadmore(XtomRefreshLoadmoreLayout layout) {
			// The counter moves ahead before the request is sent. On failure rollbackPage moves it
			// back, so if page 2 fails the counter returns to 1 and the next load-more asks for 2
			// again.
			current_page += 1;
			if (params.keytype.equals("1"))
				blogList(current_page.toString());
			else if (params.keytype.equals("2"))
				classMember(current_page.toString());
		}

		public void blogList(String page) {
			// The page string sent here comes back as the "page" task parameter, which the result
			// handler uses to tell refresh from load-more.
			netWorker.blogList(user.getToken(), "4", user.getCollege_id(), "1",
					page);
		}

		public void classMember(String page) {
			netWorker.clientList(user.getToken(), "7", user.getCollege_id(),
					"无", page);
		}

		public void aboutGet() {
			netWorker.aboutGet(user.getToken(), "2", user.getCollege_id());
		}

	};
		
	/**
	 * One instance per page. Its lists are bound to the adapters by reference, so they are cleared
	 * and refilled, never reassigned, for notifyDataSetChanged to show new data.
	 */
	private class OnTaskExecuteListener extends XYGGNetTaskExecuteListener {
		private Params params;
		private XtomRefreshLoadmoreLayout layout;
		private ProgressBar progressBar;
		private XtomListView listView;
		private ArrayList<Blog> blogs = new ArrayList<Blog>();
		private ArrayList<Client> clients = new ArrayList<Client>();
		private ArrayList<Image> images = new ArrayList<Image>();
		/**
		 * Stays null until an about reply is parsed, and keeps the earlier value if a later parse
		 * throws.
		 */
		private About about;

		private AboutClassAdapter aboutClassAdapter;
		private BlogFirstPageAdapter blogAdapter;
		private ClassMemberAdapter classMemberAdapter;

		private OnTaskExecuteListener(Context context, View view,
				Params params) {
			super(context);
			layout = (XtomRefreshLoadmoreLayout) view
					.findViewById(R.id.refreshLoadmoreLayout);
			progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
			listView = (XtomListView) layout.findViewById(R.id.listview);
			this.params = params;
			// Member rows are shown without list dividers.
			if (params.keytype.equals("2"))
				listView.setDividerHeight(0);

		}

		@Override
		public void onPreExecute(HemaNetWorker netWorker, HemaNetTask netTask) {
			// No request type does anything before it runs.
			XYGGHttpInformation information = (XYGGHttpInformation) netTask
					.getHttpInformation();
			switch (information) {
		 
			case BLOG_LIST:
				break;
			case BLOG_SAVEOPERATE:
				break;

			case FRIEND_ADD:
				break;
			case IMG_LIST:
				break;
			case CLIENT_LIST:
				break;
			default:
				break;
			}
		}

		@Override
		public void onPostExecute(HemaNetWorker netWorker, HemaNetTask netTask) {
			XYGGHttpInformation information = (XYGGHttpInformation) netTask
					.getHttpInformation();
			// Only the blog and member lists leave the loading state here; the about page does it
			// in freshAboutData, because its reply may still chain an image request.
			switch (information) {
			case BLOG_LIST:
				progressBar.setVisibility(View.GONE);
				layout.setVisibility(View.VISIBLE);
				break;
			case ABOUT_GET:
				break;
			case CLIENT_LIST:
				progressBar.setVisibility(View.GONE);
				layout.setVisibility(View.VISIBLE);
				break;
			case FRIEND_ADD:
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
			String page, keytype;
			switch (information) {
			case BLOG_LIST:
				page = (String) netTask.getParams().get("page");
				HemaPageArrayResult<Blog> bResult = (HemaPageArrayResult) baseResult;
				ArrayList<Blog> blogs = bResult.getObjects();
				if ("0".equals(page)) {
					layout.refreshSuccess();
					this.blogs.clear();
					this.blogs.addAll(blogs);
					
                	// A short first page means there is nothing more to load. With a page size of
                	// 20, 15 results turn load-more off and 20 turn it on.
                	int sysPagesize = ((XYGGApplication)XYGGApplication.getInstance()).getSysInitInfo().getSys_pagesize();
					if (blogs.size() < sysPagesize) {
						layout.setLoadmoreable(false);
					} else {
						layout.setLoadmoreable(true);
					}
				} else {
					layout.loadmoreSuccess();
					// An empty load-more page turns load-more off and shows an end-of-list toast.
					if (blogs.size() > 0) {
						this.blogs.addAll(blogs);
					} else {
						layout.setLoadmoreable(false);
						XtomToastUtil.showShortToast(context, "已经到最后啦");
					}
				}
				freshBlogData(netWorker);
				break;
			case BLOG_SAVEOPERATE:
				// Operation results change blogAdapter.blog, so they assume freshBlogData has
				// already made the adapter. Keytype "1" reloads the whole list from page 0, while
				// "2", "6" and "9" set flags on that blog in place.
				keytype = (String) netTask.getParams().get("keytype");
				if ("1".equals(keytype)) {
					((MyCollegeActivity) context).showTextDialog("删除成功");
					layout.getOnStartListener().onStartRefresh(layout);
				}else if ("2".equals(keytype)) {
					blogAdapter.blog.setViewflag("1");
				} else if ("4".equals(keytype)) {
				} else if ("6".equals(keytype)) {
					blogAdapter.blog.setViewflag("2");
				} else if ("7".equals(keytype)) {
				} else if ("9".equals(keytype)) {
					blogAdapter.blog.setSignflag("1");
					((MyCollegeActivity) context).showTextDialog("签到成功");
				}
				blogAdapter.notifyDataSetChanged();
				break;

			case FRIEND_ADD:
				((MyCollegeActivity) context).showTextDialog("请求发送成功，请等待对方同意。");
				break;

			// The image list is replaced in place and the about adapter rebuilt, which ends the
			// chained load started from ABOUT_GET.
			case IMG_LIST:
				images.clear();
				HemaPageArrayResult<Image> iResult = (HemaPageArrayResult) baseResult;
				images.addAll(iResult.getObjects());
				freshAboutData(netWorker);
				break;

			// If the first record has an id, its images are requested on this same worker so the
			// reply comes back to this listener. Otherwise, or on any exception such as an empty
			// result, the page is shown with what it already has.
			case ABOUT_GET:
				layout.refreshSuccess();
				HemaArrayResult<About> aResult = (HemaArrayResult) baseResult;
				try {
					about = aResult.getObjects().get(0);	
					if(!isNull(about.getId())){
						XYGGNetWorker pictureNetWorker = (XYGGNetWorker) netWorker;
						pictureNetWorker.ImageList(
								((XYGGApplication)XYGGApplication.getInstance()).getLoginUser().getToken(),
								"8", about.getId(), "0");
					}else{
						freshAboutData(netWorker);
					}
				} catch (Exception e) {
					e.printStackTrace();
					freshAboutData(netWorker);
				}
				break;

			case CLIENT_LIST:
				page = (String) netTask.getParams().get("page");
				HemaPageArrayResult<Client> cResult = (HemaPageArrayResult) baseResult;
				ArrayList<Client> clients = cResult.getObjects();
				if ("0".equals(page)) {
					layout.refreshSuccess();
					this.clients.clear();
					this.clients.addAll(clients);
					
                	// Same page-size rule as the blog list. For example, 15 members on a 20-item
                	// page turns load-more off.
                	int sysPagesize = ((XYGGApplication)XYGGApplication.getInstance()).getSysInitInfo().getSys_pagesize();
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
			default:
				break;
			}

		}

		/**
		 * The adapter is made once over this.blogs. Later calls only refresh it, and it also runs
		 * after a failed refresh so the empty message appears instead of a blank list.
		 */
		private void freshBlogData(HemaNetWorker netWorker) {
			if (blogAdapter == null) {
				blogAdapter = new BlogFirstPageAdapter(context, null, blogs,
						listView, "4", null, (XYGGNetWorker) netWorker);
				blogAdapter.setEmptyString("还没有人发布过学院动态");
				listView.setAdapter(blogAdapter);
			} else {
				blogAdapter.setEmptyString("还没有人发布过学院动态");
				blogAdapter.notifyDataSetChanged();
			}
		}

		/**
		 * Same create-once, then notify pattern as freshBlogData, over this.clients.
		 */
		private void freshMemberData(HemaNetWorker netWorker) {
			if (classMemberAdapter == null) {
				classMemberAdapter = new ClassMemberAdapter(context,
						clients, listView, (XYGGNetWorker) netWorker,
						"4", ((XYGGApplication) XYGGApplication.getInstance()).getLoginUser()
								.getId());
				classMemberAdapter.setEmptyString("学院还没有成员");
				listView.setAdapter(classMemberAdapter);
			} else {
				classMemberAdapter.setEmptyString("学院还没有成员");
				classMemberAdapter.notifyDataSetChanged();
			}

		}

		/**
		 * Every success and failure path of ABOUT_GET and IMG_LIST ends here, so the about page
		 * always leaves its loading state. setAbout is needed because the about field may have
		 * been reassigned, while images is the same list object.
		 */
		private void freshAboutData(HemaNetWorker netWorker) {
			progressBar.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
			if (aboutClassAdapter == null) {
				aboutClassAdapter = new AboutClassAdapter(context,
						rootView, about, images);
				aboutClassAdapter.setEmptyString("还没有设置学院信息");
				listView.setAdapter(aboutClassAdapter);
			} else {
				aboutClassAdapter.setAbout(about);
				aboutClassAdapter.setEmptyString("还没有设置学院信息");
				aboutClassAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onServerFailed(HemaNetWorker netWorker,
				HemaNetTask netTask, HemaBaseResult baseResult) {
			XYGGHttpInformation information = (XYGGHttpInformation) netTask
					.getHttpInformation();
			String page, keytype;
			switch (information) {
			case BLOG_LIST:
				page = (String) netTask.getParams().get("page");
				if ("0".equals(page)) {
					// A failed refresh leaves current_page alone because onStartRefresh has
					// already reset it to 0.
					layout.refreshFailed();
					freshBlogData(netWorker);
				} else {
					layout.loadmoreFailed();
					rollbackPage(page);
				}
				break;
			case BLOG_SAVEOPERATE:
				keytype = (String) netTask.getParams().get("keytype");
				if ("1".equals(keytype)) {
					((MyCollegeActivity) context).showTextDialog("删除失败");
				}else if ("2".equals(keytype)) {
					// The failure branches call the blog's own update methods to change its state
					// back after a failed operation.
					blogAdapter.blog.goodJJ();
				} else if ("4".equals(keytype)) {
					blogAdapter.blog.goodNumPlus();
				} else if ("6".equals(keytype)) {
					blogAdapter.blog.badJJ();
				} else if ("7".equals(keytype)) {
					blogAdapter.blog.badNumPlus();
				} else if ("9".equals(keytype)) {
					((MyCollegeActivity) context).showTextDialog("签到失败");
				}
				blogAdapter.notifyDataSetChanged();
				break;

			case FRIEND_ADD:
				// Shows the server's own message, unlike onExecuteFailed, which uses a fixed text.
				XtomToastUtil.showShortToast(context, baseResult.getMsg());
				break;

			case IMG_LIST:
				freshAboutData(netWorker);

				break;

			case ABOUT_GET:
				layout.refreshFailed();
				freshAboutData(netWorker);
				break;

			case CLIENT_LIST:
				page = (String) netTask.getParams().get("page");
				if ("0".equals(page)) {
					layout.refreshFailed();
					freshMemberData(netWorker);
				} else {
					layout.loadmoreFailed();
					rollbackPage(page);
				}
				break;
			default:
				break;
			}

		}

		/**
		 * Rolls back only if the counter is still on the failed page. At 3 with page "3" failing
		 * it drops to 2; if a refresh or a later load-more has already moved it, it is left
		 * unchanged.
		 */
		private void rollbackPage(String page) {
			MyCollegePagerAdapter.OnStartListener listener = (MyCollegePagerAdapter.OnStartListener) layout
					.getOnStartListener();
			if (listener.current_page == Integer.parseInt(page))
				listener.current_page -= 1;
		}

		/**
		 * Handles requests that got no usable reply in the same way as onServerFailed, except that
		 * the friend request shows a fixed failure toast.
		 */
		@Override
		public void onExecuteFailed(HemaNetWorker netWorker,
				HemaNetTask netTask, int failedType) {

			XYGGHttpInformation information = (XYGGHttpInformation) netTask
					.getHttpInformation();
			String page, keytype;
			switch (information) {
			case BLOG_LIST:
				page = (String) netTask.getParams().get("page");
				if ("0".equals(page)) {
					layout.refreshFailed();
					freshBlogData(netWorker);
				} else {
					layout.loadmoreFailed();
					rollbackPage(page);
				}
				break;
			case BLOG_SAVEOPERATE:
				keytype = (String) netTask.getParams().get("keytype");
				if ("1".equals(keytype)) {
					((MyCollegeActivity) context).showTextDialog("删除失败");
				}else if ("2".equals(keytype)) {
					blogAdapter.blog.goodJJ();
				} else if ("4".equals(keytype)) {
					blogAdapter.blog.goodNumPlus();
				} else if ("6".equals(keytype)) {
					blogAdapter.blog.badJJ();
				} else if ("7".equals(keytype)) {
					blogAdapter.blog.badNumPlus();
				} else if ("9".equals(keytype)) {
					((MyCollegeActivity) context).showTextDialog("签到失败");
				}
				blogAdapter.notifyDataSetChanged();
				break;

			case FRIEND_ADD:
				XtomToastUtil.showShortToast(context, "添加好友失败");
				break;

			case IMG_LIST:
				freshAboutData(netWorker);

				break;

			case ABOUT_GET:
				layout.refreshFailed();
				freshAboutData(netWorker);
				break;

			case CLIENT_LIST:
				page = (String) netTask.getParams().get("page");
				if ("0".equals(page)) {
					layout.refreshFailed();
					freshMemberData(netWorker);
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

}
