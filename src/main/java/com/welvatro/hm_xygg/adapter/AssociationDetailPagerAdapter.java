/*
 * Builds one swipeable page per Params entry for a group's detail screen. Each page is a
 * refresh/load-more list that shows the group's posts (keytype "1"), its members ("2") or its
 * about info with images ("3"). instantiateItem inflates a page once, tags it with its Params and
 * wires it to its own net worker, an OnStartListener that sends requests and an
 * OnTaskExecuteListener that receives the results. Loading is lazy: the first time a page becomes
 * primary, setPrimaryItem starts its refresh. The two listeners share the page counter, which the
 * result listener rolls back when a load-more request fails.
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
import com.welvatro.hm_xygg.activity.AssociationDetailActivity;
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

public class AssociationDetailPagerAdapter extends PagerAdapter {

    /**
     * Passed to the inner classes and cast to AssociationDetailActivity for dialogs, so it must be
     * that activity whenever a delete, sign-in or friend-add result arrives.
     */
    private Context context;
    private ArrayList<Params> paramsList;
    /**
     * Not used by the pager itself; it is handed to AboutClassAdapter when the about page is
     * built.
     */
    private View rootView;
    /**
     * Its id is passed to BlogFirstPageAdapter for the posts page.
     */
    private Group group;

    public AssociationDetailPagerAdapter(Context mContext,
                                         ArrayList<Params> paramsList, View rootView, Group group) {
        super();
        this.context = mContext;
        // The list order is the page order, and each Params object serves as that page's identity.
        this.paramsList = paramsList;
        this.rootView = rootView;
        this.group = group;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // instantiateItem returns the page view itself as the key object, so an identity check is
        // enough.
        return arg0 == arg1;
    }

    @Override
    public int getCount() {
        // A null list yields zero pages instead of throwing.
        return paramsList == null ? 0 : paramsList.size();
    }

    /**
     * 设置主导item
     */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // ViewPager can call this many times for the same page. The flag is kept on Params rather
        // than on the view, so the automatic first load runs once per page.
        Params params = paramsList.get(position);
        if (params.isFirstSetPrimary) {
            RefreshLoadmoreLayout layout = (RefreshLoadmoreLayout) ((View) object)
                    .findViewById(R.id.refreshLoadmoreLayout);
            // Calls the page's start listener directly, so the first load takes the same path as a
            // user pull-to-refresh, including resetting the page counter to 0.
            layout.getOnStartListener().onStartRefresh(layout);
            params.isFirstSetPrimary = false;
        }
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // If a child already carries this page's Params as its tag, it is returned as-is with its
        // listeners and data, so each page is inflated and wired only once, in whatever order.
        Params params = paramsList.get(position);
        View view = container.findViewWithTag(params);
        if (view == null) {
            view = LayoutInflater.from(context).inflate(
                    R.layout.pageritem_rllistview_progress, null);
            view.setTag(params);
            RefreshLoadmoreLayout layout = (RefreshLoadmoreLayout) view
                    .findViewById(R.id.refreshLoadmoreLayout);
            // Each page gets its own worker and listener pair, so a response updates only the page
            // that sent its request.
            XYGGNetWorker netWorker = new XYGGNetWorker(context);
            netWorker
                    .setOnTaskExecuteListener(new OnTaskExecuteListener(context,
                            view, params));
            layout.setOnStartListener(new OnStartListener(params, netWorker,
                    view));
            // The about page shows a single record, so load-more is turned off and onStartLoadmore
            // has no branch for it.
            if (params.keytype.equals("3")) {
                layout.setLoadmoreable(false);
            }
            container.addView(view);
        }
        return view;
    }

    /**
     * Receives the network callbacks for one page and owns its data. Only the adapter matching the
     * requests that page sends is ever created. The list view's adapter is set once, on the first
     * fresh* call, and later calls only notify it.
     */
    private class OnTaskExecuteListener extends XYGGNetTaskExecuteListener {

        private XtomRefreshLoadmoreLayout layout;
        private ProgressBar progressBar;
        private XtomListView listView;
        private BlogFirstPageAdapter blogAdapter;
        private ClassMemberAdapter classMemberAdapter;
        private AboutClassAdapter aboutClassAdapter;
        private Params params;

        /**
         * These lists are given to the adapters when they are first built. Later responses clear
         * and refill these same list objects rather than replacing them, then notify the adapter.
         */
        private ArrayList<Blog> blogs = new ArrayList<>();
        private ArrayList<Client> clients = new ArrayList<>();
        private ArrayList<Image> images = new ArrayList<>();
        /**
         * Stays null until ABOUT_GET succeeds with at least one record, so freshAboutData may pass
         * null to AboutClassAdapter.
         */
        private About about;

        /**
         * Handles a task that failed at the transport level. For list requests, page "0" means a
         * refresh: the failure is reported and the adapter is still built, so its empty-state text
         * appears. Any other page was a load-more, so the page counter is rolled back.
         */
        @Override
        public void onExecuteFailed(HemaNetWorker netWorker,
                                    HemaNetTask netTask, int failedType) {
            XYGGHttpInformation information = (XYGGHttpInformation)
                    netTask.getHttpInformation();
            switch (information) {
                case BLOG_LIST: {
                    String page = (String) netTask.getParams().get("page");
                    if ("0".equals(page)) {
                        layout.refreshFailed();
                        freshBlogData(netWorker);
                    } else {
                        layout.loadmoreFailed();
                        rollbackPage(page);
                    }
                }
                break;
                case BLOG_SAVEOPERATE: {
                    // For keytypes 2, 4, 6 and 7 it calls the matching method on the blog held by
                    // blogAdapter, then redraws. It assumes blogAdapter exists, which is true once
                    // the posts list has been built.
                    String keytype = (String) netTask.getParams().get("keytype");
                    if ("1".equals(keytype)) {
                        ((AssociationDetailActivity) context)
                                .showTextDialog("删除失败");
                    } else if ("2".equals(keytype)) {
                        blogAdapter.blog.goodJJ();
                    } else if ("4".equals(keytype)) {
                        blogAdapter.blog.goodNumPlus();
                    } else if ("6".equals(keytype)) {
                        blogAdapter.blog.badJJ();
                    } else if ("7".equals(keytype)) {
                        blogAdapter.blog.badNumPlus();
                    } else if ("9".equals(keytype)) {
                        ((AssociationDetailActivity) context).showTextDialog("签到失败");
                    }
                    blogAdapter.notifyDataSetChanged();
                }
                break;
                case IMG_LIST:
                    // The about page is shown even when the image request fails, using whatever
                    // the images list already holds.
                    freshAboutData(netWorker);
                    break;
                case CLIENT_LIST: {
                    String page = (String) netTask.getParams().get("page");
                    if ("0".equals(page)) {
                        layout.refreshFailed();
                        freshMemberData(netWorker);
                    } else {
                        layout.loadmoreFailed();
                        rollbackPage(page);
                    }
                }
                break;
                case FRIEND_ADD:
                    XtomToastUtil.showShortToast(context, "添加好友失败");
                    break;
                case ABOUT_GET:
                    layout.refreshFailed();
                    freshAboutData(netWorker);
                    break;
            }
        }

        private OnTaskExecuteListener(Context context, View v, Params params) {
            super(context);
            layout = (XtomRefreshLoadmoreLayout) v
                    .findViewById(R.id.refreshLoadmoreLayout);
            progressBar = (ProgressBar) v.findViewById(R.id.progressbar);
            listView = (XtomListView) layout.findViewById(R.id.listview);
            this.params = params;
            // Member lists (keytype "2") are drawn without row dividers.
            if (params.keytype.equals("2")) {
                listView.setDividerHeight(0);
            }
        }

        @Override
        public void onPreExecute(HemaNetWorker netWorker, HemaNetTask netTask) {
            XYGGHttpInformation information = (XYGGHttpInformation)
                    netTask.getHttpInformation();
            // No request needs any setup before it runs, so every case falls through to the
            // default.
            switch (information) {
                default:
                    break;
            }
        }

        @Override
        public void onPostExecute(HemaNetWorker netWorker, HemaNetTask netTask) {
            XYGGHttpInformation information = (XYGGHttpInformation)
                    netTask.getHttpInformation();
            switch (information) {
                case BLOG_LIST:
                    // For the two paged list requests, the spinner is swapped for the list here.
                    // The about page does the same inside freshAboutData instead.
                    progressBar.setVisibility(View.GONE);
                    layout.setVisibility(View.VISIBLE);
                    break;
                case CLIENT_LIST:
                    progressBar.setVisibility(View.GONE);
                    layout.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onServerSuccess(HemaNetWorker netWorker, HemaNetTask
                netTask, HemaBaseResult baseResult) {
            XYGGHttpInformation information = (XYGGHttpInformation)
                    netTask.getHttpInformation();
            switch (information) {
                case BLOG_LIST: {
                    // The page string comes back from the request's own params. The local blogs
                    // list hides the field of the same name, hence the this. prefix below.
                    String page = (String) netTask.getParams().get("page");
                    HemaPageArrayResult<Blog> bResult = (HemaPageArrayResult<Blog>) baseResult;
                    ArrayList<Blog> blogs = bResult.getObjects();

                    if ("0".equals(page)) {
                        layout.refreshSuccess();
                        this.blogs.clear();
                        this.blogs.addAll(blogs);
                        // 如果返回的数据小于分页最大值,设置为不可加载更多
                        int sysPagesize = XYGGApplication.getInstance()
                                .getSysInitInfo().getSys_pagesize();
                        // Example: with a system page size of 10, a first page of 7 posts turns
                        // load-more off and a full page of 10 leaves it on.
                        if (blogs.size() < sysPagesize) {
                            layout.setLoadmoreable(false);
                        } else {
                            layout.setLoadmoreable(true);
                        }
                    } else {
                        layout.loadmoreSuccess();
                        // An empty load-more page marks the end of the list. The counter keeps the
                        // empty page's number, but load-more is now off.
                        if (blogs.size() > 0) {
                            this.blogs.addAll(blogs);
                        } else {
                            layout.setLoadmoreable(false);
                            XtomToastUtil.showShortToast(context, "已经到最后啦");
                        }
                    }
                    freshBlogData(netWorker);
                }
                break;
                case BLOG_SAVEOPERATE: {
                    String keytype = (String) netTask.getParams().get("keytype");
                    if ("1".equals(keytype)) {
                        ((AssociationDetailActivity) context)
                                .showTextDialog("删除成功");
                        // After a successful delete the whole list is reloaded from page 0, so the
                        // removed post disappears.
                        layout.getOnStartListener().onStartRefresh(layout);
                    } else if ("2".equals(keytype)) {
                        // Keytypes 2 and 6 set the view flag to "1" and "2". Keytypes 4 and 7
                        // change nothing on success.
                        blogAdapter.blog.setViewflag("1");
                    } else if ("4".equals(keytype)) {
                    } else if ("6".equals(keytype)) {
                        blogAdapter.blog.setViewflag("2");
                    } else if ("7".equals(keytype)) {
                    } else if ("9".equals(keytype)) {
                        blogAdapter.blog.setSignflag("1");
                        ((AssociationDetailActivity) context)
                                .showTextDialog("签到成功");
                    }
                    blogAdapter.notifyDataSetChanged();
                }
                break;
                case IMG_LIST: {
                    // Images are replaced, not appended, because this request always asks for page
                    // "0".
                    images.clear();
                    HemaPageArrayResult<Image> iResult = (HemaPageArrayResult<Image>) baseResult;
                    images.addAll(iResult.getObjects());
                    freshAboutData(netWorker);
                }
                break;
                case CLIENT_LIST: {
                    String page = (String) netTask.getParams().get("page");
                    HemaPageArrayResult<Client> cResult = (HemaPageArrayResult<Client>) baseResult;
                    ArrayList<Client> clients = cResult.getObjects();

                    if ("0".equals(page)) {
                        layout.refreshSuccess();
                        this.clients.clear();
                        this.clients.addAll(clients);
                        // Same page-size rule as the posts list: a short first page disables
                        // load-more.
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
                }
                break;
                case FRIEND_ADD:
                    ((AssociationDetailActivity) context)
                            .showTextDialog("请求发送成功，请等待对方同意。");
                    break;
                case ABOUT_GET:
                    layout.refreshSuccess();
                    HemaArrayResult<About> aResult = (HemaArrayResult<About>) baseResult;
                    try {
                        // An empty or null result makes the lines below throw inside this try, and
                        // the catch then still shows the about page.
                        about = aResult.getObjects().get(0);
                        // With no about id there are no images to fetch, so the page is shown
                        // straight away. Otherwise a second request fetches the images, and the
                        // page is shown from the IMG_LIST callback.
                        if (isNull(about.getId())) {
                            freshAboutData(netWorker);
                        } else {
                            ((XYGGNetWorker) netWorker).ImageList(
                                    XYGGApplication.getInstance().getLoginUser().getToken(),
                                    "8", about.getId(), "0");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        freshAboutData(netWorker);
                    }
                    break;
            }
        }

        /**
         * Creates the posts adapter on first use with the group's id and the fixed argument "7".
         * Later calls reuse it, since this.blogs has already been refilled in place.
         */
        private void freshBlogData(HemaNetWorker netWorker) {
            if (blogAdapter == null) {
                blogAdapter = new BlogFirstPageAdapter(context, null, blogs,
                        listView, "7", group.getId(), (XYGGNetWorker) netWorker);
                blogAdapter.setEmptyString("还没有人发布过社团动态");
                listView.setAdapter(blogAdapter);
            } else {
                blogAdapter.setEmptyString("还没有人发布过社团动态");
                blogAdapter.notifyDataSetChanged();
            }
        }

        /**
         * Creates the member adapter on first use with the page's keyid and the fixed argument
         * "2". Later calls only notify it.
         */
        private void freshMemberData(HemaNetWorker netWorker) {
            if (classMemberAdapter == null) {
                classMemberAdapter = new ClassMemberAdapter(context,
                        clients, listView, (XYGGNetWorker) netWorker, "2", params.keyid);
                classMemberAdapter.setEmptyString("社团还没有成员");
                listView.setAdapter(classMemberAdapter);
            } else {
                classMemberAdapter.setEmptyString("社团还没有成员");
                classMemberAdapter.notifyDataSetChanged();
            }
        }

        /**
         * The cast holds because the start listener set on this page's layout in instantiateItem
         * is always an OnStartListener.
         */
        private void rollbackPage(String page) {
            OnStartListener starter = (OnStartListener) layout.getOnStartListener();
            // The counter is lowered only if it still matches the failed page. Example: the
            // counter is 3 and page "3" fails, so it drops to 2 and the next load-more asks for 3
            // again. If a refresh has already reset it to 0, a late failure for "3" leaves it at
            // 0.
            if (page.equals(starter.currentPage.toString())) {
                starter.currentPage--;
            }
        }

        private void freshAboutData(HemaNetWorker netWorker) {
            // About requests are not handled in onPostExecute, so this method hides the spinner
            // and shows the list itself.
            progressBar.setVisibility(View.GONE);
            layout.setVisibility(View.VISIBLE);
            if (aboutClassAdapter == null) {
                aboutClassAdapter = new AboutClassAdapter(context, rootView, about, images);
                aboutClassAdapter.setEmptyString("还没有设置社团信息");
                listView.setAdapter(aboutClassAdapter);
            } else {
                // about can change between calls (for example after a refresh), so it is handed to
                // the existing adapter before redrawing.
                aboutClassAdapter.setAbout(about);
                aboutClassAdapter.setEmptyString("还没有设置社团信息");
                aboutClassAdapter.notifyDataSetChanged();
            }
        }

        /**
         * Handles a request the server answered with a failure. It mirrors onExecuteFailed, except
         * that a failed friend add shows the server's own message.
         */
        @Override
        public void onServerFailed(HemaNetWorker netWorker,
                                   HemaNetTask netTask, HemaBaseResult baseResult) {
            XYGGHttpInformation information = (XYGGHttpInformation)
                    netTask.getHttpInformation();
            switch (information) {
                case BLOG_LIST: {
                    String page = (String) netTask.getParams().get("page");
                    if ("0".equals(page)) {
                        layout.refreshFailed();
                        freshBlogData(netWorker);
                    } else {
                        layout.loadmoreFailed();
                        rollbackPage(page);
                    }
                }
                break;
                case BLOG_SAVEOPERATE: {
                    String keytype = (String) netTask.getParams().get("keytype");
                    if ("1".equals(keytype)) {
                        ((AssociationDetailActivity) context)
                                .showTextDialog("删除失败");
                    } else if ("2".equals(keytype)) {
                        blogAdapter.blog.goodJJ();
                    } else if ("4".equals(keytype)) {
                        blogAdapter.blog.goodNumPlus();
                    } else if ("6".equals(keytype)) {
                        blogAdapter.blog.badJJ();
                    } else if ("7".equals(keytype)) {
                        blogAdapter.blog.badNumPlus();
                    } else if ("9".equals(keytype)) {
                        ((AssociationDetailActivity) context).showTextDialog("签到失败");
                    }
                    blogAdapter.notifyDataSetChanged();
                }
                break;
                case IMG_LIST:
                    freshAboutData(netWorker);
                    break;
                case CLIENT_LIST: {
                    String page = (String) netTask.getParams().get("page");
                    if ("0".equals(page)) {
                        layout.refreshFailed();
                        freshMemberData(netWorker);
                    } else {
                        layout.loadmoreFailed();
                        rollbackPage(page);
                    }
                }
                break;
                case FRIEND_ADD:
                    XtomToastUtil.showShortToast(context, baseResult.getMsg());
                    break;
                case ABOUT_GET:
                    layout.refreshFailed();
                    freshAboutData(netWorker);
                    break;
            }
        }

    }

    /**
     * Turns refresh and load-more gestures into requests for this page's keytype and keyid. It
     * keeps the page counter that rollbackPage adjusts.
     */
    private class OnStartListener implements
            XtomRefreshLoadmoreLayout.OnStartListener {

        private XtomRefreshLoadmoreLayout layout;
        private XYGGNetWorker netWorker;
        private User user;
        /**
         * The page number sent with each list request, starting at 0. It is sent as a decimal
         * string, which the result callbacks compare with "0" to tell a refresh from a load-more.
         */
        private Integer currentPage = 0;

        private Params params;
        private ProgressBar progressBar;
        private XtomListView listView;

        public OnStartListener(Params params, XYGGNetWorker netWorker, View v) {
            this.params = params;
            this.netWorker = netWorker;
            layout = (XtomRefreshLoadmoreLayout) v
                    .findViewById(R.id.refreshLoadmoreLayout);
            progressBar = (ProgressBar) v.findViewById(R.id.progressbar);
            listView = (XtomListView) layout.findViewById(R.id.listview);
            // The logged-in user is captured once when the page is built, and each request reads
            // the token from that object.
            user = XYGGApplication.getInstance().getLoginUser();
        }

        @Override
        public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
            // A refresh always restarts at page 0, so a later load-more asks for page 1.
            currentPage = 0;
            if (params.keytype.equals("1")) {
                blogList(currentPage.toString(), params.keyid);
            } else if (params.keytype.equals("2")) {
                classMember(currentPage.toString(), params.keyid);
            } else if (params.keytype.equals("3")) {
                aboutGet(params.keyid);
            }
        }

        @Override
        public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
            // Incremented before the request is sent. If that page fails, rollbackPage lowers it
            // again.
            currentPage++;
            if (params.keytype.equals("1")) {
                blogList(currentPage.toString(), params.keyid);
            } else if (params.keytype.equals("2")) {
                classMember(currentPage.toString(), params.keyid);
            }
        }

        public void blogList(String page, String keyid) {
            // The page number travels as a string together with fixed arguments, passed exactly as
            // given.
            netWorker.blogList(user.getToken(), "10",
                    keyid, "1",
                    page);
        }

        public void classMember(String page, String keyid) {
            netWorker.clientList(user.getToken(), "8", keyid, "无",
                    page);
        }

        /**
         * 获取社团信息
         */
        public void aboutGet(String keyid) {
            // Has no page argument: the about info arrives in one response.
            netWorker.aboutGet(user.getToken(), "4", keyid);
        }

    }

    /**
     * Describes one page: keytype picks the content, keyid is passed to that content's request,
     * and the object itself is the page view's tag. isFirstSetPrimary starts true and is cleared
     * after the first automatic refresh.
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
}
