/*
 * A ViewPager adapter in which each page shows a paged list of blog posts for one College, loaded
 * over the network. instantiateItem builds a page view and gives it its own XYGGNetWorker, whose
 * OnStartListener sends list requests and whose OnTaskExecuteListener handles the replies and
 * fills the list. A page loads the first time setPrimaryItem selects it. destroyItem resets that
 * page's Params so the page reloads when its view is rebuilt. The adapter field follows the list
 * adapter of the primary page, and onpause_recode_stop and recode_play are passed on to it.
 */
package com.welvatro.hm_xygg.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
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
import com.welvatro.hm_xygg.activity.TabActivity;
import com.welvatro.hm_xygg.model.Blog;
import com.welvatro.hm_xygg.model.College;
import com.welvatro.hm_xygg.model.User;

import java.util.ArrayList;

import xtom.frame.XtomObject;
import xtom.frame.util.XtomLogger;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * 社区
 */
public class CommunityCategoryAdapter extends PagerAdapter {
    /**
     * Used as the fragment handed to every CommunityBlogAdapter built in freshData.
     */
    private Fragment fragment;
    private Context context;
    private ArrayList<Params> paramsList;

    public CommunityCategoryAdapter(Fragment fragment,
                                    ArrayList<Params> paramsList) {
        this.fragment = fragment;
        // The context is read once here, so the fragment must already be attached to its activity
        // when this adapter is built.
        this.context = fragment.getActivity();
        this.paramsList = paramsList;
    }

    @Override
    public int getCount() {
        // A null list gives a pager with zero pages.
        return paramsList == null ? 0 : paramsList.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // A page's key object is its own root view, because instantiateItem returns the view.
        return arg0 == arg1;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // These two fields are updated on every call, not only the first, so recode calls always
        // reach the page now shown.
        Params params = paramsList.get(position);
        primaryParams = params;
        adapter = params.blogAdapter;
        // Auto-loads a page only the first time it becomes primary, so pages that are never swiped
        // to send no request; the flag lives in Params, so returning to a page whose view was kept
        // does not reload it.
        if (params.isFirstSetPrimary) {
            // The object is the root view returned by instantiateItem for this position.
            RefreshLoadmoreLayout layout = (RefreshLoadmoreLayout) ((View) object)
                    .findViewById(R.id.refreshLoadmoreLayout);
            // Starts the load through the same listener a pull-to-refresh would use, so
            // current_page is reset to 0 and page "0" is requested.
            layout.getOnStartListener().onStartRefresh(layout);
            params.setFirstSetPrimary(false);
        }
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Reuses a view already in the container for this position; otherwise inflates without a
        // parent and adds it here, because the returned view itself is the key matched by
        // isViewFromObject.
        View view = null;
        // The loop does not break, so if two children carry the same tag, the last one is used.
        for (int i = 0; i < container.getChildCount(); i++) {
            if (Integer.valueOf(position).equals(container.getChildAt(i).getTag())) {
                view = container.getChildAt(i);
            }
        }
        if (view == null) {
            view = LayoutInflater.from(context).inflate(
                    R.layout.pageritem_rllistview_progress, null);
            RefreshLoadmoreLayout layout = (RefreshLoadmoreLayout) view
                    .findViewById(R.id.refreshLoadmoreLayout);
            Params params = paramsList.get(position);
            // Each page view gets its own network worker and listener pair, so replies from one
            // page never update another page's list.
            XYGGNetWorker netWorker = new XYGGNetWorker(context);
            netWorker.setOnTaskExecuteListener(new OnTaskExecuteListener(
                    context, view, params));
            layout.setOnStartListener(new OnStartListener(params, netWorker,
                    view));
            // This tag is what the reuse loop above matches against the position.
            view.setTag(position);
            container.addView(view);
        }
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Clearing blogAdapter and the flag means a rebuilt view starts with a new list adapter
        // and reloads from page 0. The old listener and its blog list are dropped together with
        // the view.
        container.removeView((View) object);
        paramsList.get(position).blogAdapter = null;
        paramsList.get(position).setFirstSetPrimary(true);
    }

    /**
     * Handles the network replies for one page view. It owns the blog list shown in that page's
     * list view.
     */
    public class OnTaskExecuteListener extends XYGGNetTaskExecuteListener {
        /**
         * This same list instance is handed to CommunityBlogAdapter, so changing it and then
         * calling notifyDataSetChanged updates the list on screen.
         */
        private ArrayList<Blog> blogs = new ArrayList<Blog>();
        /**
         * Created lazily by freshData on the first list result or the first refresh failure.
         */
        private CommunityBlogAdapter blogAdapter;
        private XtomRefreshLoadmoreLayout layout;
        private ProgressBar progressBar;
        private XtomListView listView;
        private Params params;

        public OnTaskExecuteListener(Context context, View v, Params params) {
            super(context);
            layout = (XtomRefreshLoadmoreLayout) v
                    .findViewById(R.id.refreshLoadmoreLayout);
            progressBar = (ProgressBar) v.findViewById(R.id.progressbar);
            listView = (XtomListView) layout.findViewById(R.id.listview);
            this.params = params;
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
                case BLOG_LIST:
                    // Any finished list request, whether it succeeds or fails, swaps the initial
                    // progress bar for the list layout.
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
                case BLOG_LIST:
                    XtomLogger.i("Blog", "BLOG_LIST");
                    // This is the page number as a string, exactly as OnStartListener sent it.
                    String page = (String) netTask.getParams().get("page");
                    @SuppressWarnings("unchecked")
                    HemaPageArrayResult<Blog> bResult = (HemaPageArrayResult<Blog>) baseResult;
                    ArrayList<Blog> blogs = bResult.getObjects();
                    // Page "0" is a refresh, so the list is replaced rather than appended to.
                    if ("0".equals(page)) {
                        layout.refreshSuccess();
                        this.blogs.clear();
                        this.blogs.addAll(blogs);
                        // For example, with a system page size of 20, a first page of 20 posts
                        // keeps load-more on, while 12 posts turns it off.
                        int sysPagesize = XYGGApplication.getInstance().getSysInitInfo()
                                .getSys_pagesize();
                        if (blogs.size() < sysPagesize)
                            layout.setLoadmoreable(false);
                        else
                            layout.setLoadmoreable(true);
                    } else {
                        // Later pages are appended. An empty page turns load-more off and shows a
                        // toast.
                        layout.loadmoreSuccess();
                        if (blogs.size() > 0)
                            this.blogs.addAll(blogs);
                        else {
                            layout.setLoadmoreable(false);
                            XtomToastUtil.showShortToast(context, "已经到最后啦");
                        }
                    }
                    freshData(netWorker);
                    break;
                case BLOG_SAVEOPERATE:
                    // These replies come from operations sent through the worker that was passed
                    // to CommunityBlogAdapter. Keytype "1" refreshes the whole list from page 0;
                    // "2" and "6" set the view flag on the blog held by blogAdapter.
                    String keytype = (String) netTask.getParams().get("keytype");
                    if ("1".equals(keytype)) {// 删除
                        ((TabActivity) mContext).showTextDialog("删除成功");
                        layout.getOnStartListener().onStartRefresh(layout);
                    } else if ("2".equals(keytype)) {
                        blogAdapter.blog.setViewflag("1");
                    } else if ("4".equals(keytype)) {
                    } else if ("6".equals(keytype)) {
                        blogAdapter.blog.setViewflag("2");
                    } else if ("7".equals(keytype)) {
                    }
                    blogAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }

        /**
         * Builds the list adapter on the first call and only redraws it on later calls.
         */
        private void freshData(HemaNetWorker netWorker) {
            if (blogAdapter == null) {
                blogAdapter = new CommunityBlogAdapter(context, fragment,
                        (XYGGNetWorker) netWorker, blogs, listView,
                        params.college.getApplyflag(), "0");
                // Each page keeps its own adapter in its Params; the outer field follows the
                // primary page, and the voice methods below act on that one.
                params.blogAdapter = blogAdapter;
                // setPrimaryItem may already have run while this page had no adapter and recorded
                // null, so the primary page's adapter is patched in here.
                if (params == primaryParams)
                    adapter = blogAdapter;
                blogAdapter.setEmptyString("还没有人发布过帖子");
                listView.setAdapter(blogAdapter);
            } else {
                blogAdapter.setEmptyString("还没有人发布过帖子");
                blogAdapter.notifyDataSetChanged();
            }
            XtomLogger.i("Blog", "freshData");
        }

        /**
         * Only steps the counter back when the failed page is still the current one. For example,
         * if loading page 3 fails while current_page is 3, the counter returns to 2 and the next
         * load-more asks for 3 again. If a refresh has already reset the counter to 0, "3" does
         * not match and nothing changes.
         */
        private void rollbackPage(String page) {
            OnStartListener starter = (OnStartListener) layout.getOnStartListener();
            if (page.equals(starter.current_page.toString())) {
                starter.current_page--;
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
                    if ("0".equals(page)) {
                        layout.refreshFailed();
                        // Called even on failure, so the list adapter exists and can show its
                        // empty text.
                        freshData(netWorker);
                    } else {
                        rollbackPage(page);
                        layout.loadmoreFailed();
                    }
                    break;
                case BLOG_SAVEOPERATE:
                    String keytype = (String) netTask.getParams().get("keytype");
                    // On failure, keytype "1" only shows a dialog. The other keytypes call the
                    // matching counter method on the blog held by blogAdapter, then redraw the
                    // list.
                    if ("1".equals(keytype)) {// 删除
                        ((TabActivity) mContext).showTextDialog("删除失败");
                    } else if ("2".equals(keytype)) {
                        blogAdapter.blog.goodJJ();
                    } else if ("4".equals(keytype)) {
                        blogAdapter.blog.goodNumPlus();
                    } else if ("6".equals(keytype)) {
                        blogAdapter.blog.badJJ();
                    } else if ("7".equals(keytype)) {
                        blogAdapter.blog.badNumPlus();
                    }
                    blogAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }

        /**
         * Failures to run the request at all are handled the same way as the server-side failures
         * in onServerFailed.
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
                        freshData(netWorker);
                    } else {
                        rollbackPage(page);
                        layout.loadmoreFailed();
                    }
                    break;
                case BLOG_SAVEOPERATE:
                    String keytype = (String) netTask.getParams().get("keytype");
                    if ("1".equals(keytype)) {// 删除
                        ((TabActivity) mContext).showTextDialog("删除失败");
                    } else if ("2".equals(keytype)) {
                        blogAdapter.blog.goodJJ();
                    } else if ("4".equals(keytype)) {
                        blogAdapter.blog.goodNumPlus();
                    } else if ("6".equals(keytype)) {
                        blogAdapter.blog.badJJ();
                    } else if ("7".equals(keytype)) {
                        blogAdapter.blog.badNumPlus();
                    }
                    blogAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }

        public Params getParams() {
            return params;
        }

    }

    /**
     * Sends the list requests for one page view. It keeps the page counter that rollbackPage
     * reads.
     */
    public class OnStartListener implements
            XtomRefreshLoadmoreLayout.OnStartListener {
        private XYGGNetWorker netWorker;
        private XtomRefreshLoadmoreLayout layout;
        private ProgressBar progressBar;
        private XtomListView listView;
        private Params params;
        /**
         * The number of the last page requested. It starts at 0 and is reset by every refresh.
         */
        private Integer current_page = 0;

        public OnStartListener(Params params, XYGGNetWorker netWorker, View v) {
            this.params = params;
            this.netWorker = netWorker;
            layout = (XtomRefreshLoadmoreLayout) v
                    .findViewById(R.id.refreshLoadmoreLayout);
            progressBar = (ProgressBar) v.findViewById(R.id.progressbar);
            listView = (XtomListView) layout.findViewById(R.id.listview);
        }

        @Override
        public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
            current_page = 0;
            User user = XYGGApplication.getInstance().getLoginUser();
            // Sends the logged-in user's token, the constant "5", the college's id and type, and
            // the page number.
            netWorker.blogList(user.getToken(), "5", params.college.getId(),
                    String.valueOf(params.college.getType()),
                    current_page.toString());
        }

        @Override
        public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
            // The counter moves forward before the request is sent, and rollbackPage moves it back
            // if that page fails.
            current_page = current_page + 1;
            User user = XYGGApplication.getInstance().getLoginUser();
            netWorker.blogList(user.getToken(), "5", params.college.getId(),
                    String.valueOf(params.college.getType()),
                    current_page.toString());
        }
    }

    /**
     * The list adapter of the primary page; stays null until that page has received its first
     * list result or refresh failure.
     */
    private CommunityBlogAdapter adapter;
    /**
     * Set by setPrimaryItem and read by freshData to decide whether a newly built list adapter
     * belongs to the page now shown.
     */
    private Params primaryParams;

    /**
     * Does nothing until the primary page has a list adapter.
     */
    public void onpause_recode_stop() {
        if (adapter != null) {
            adapter.onpause_recode_stop();
        }
    }

    /**
     * Passes the call to the primary page's list adapter, or does nothing when that adapter is
     * still null.
     */
    public void recode_play(String blog_id, String path) {
        if (adapter != null) {
            adapter.recode_play(blog_id, path);
        }
    }

    /**
     * Per-page state kept in the adapter's list, so it outlives the page's view, which may be
     * destroyed and rebuilt.
     */
    public static class Params extends XtomObject {
        College college;
        CommunityBlogAdapter blogAdapter;
        /**
         * Starts true so the first selection loads the page. destroyItem sets it back to true.
         */
        boolean isFirstSetPrimary = true;

        public Params(College college) {
            this.college = college;
        }

        public void setFirstSetPrimary(boolean isFirstSetPrimary) {
            this.isFirstSetPrimary = isFirstSetPrimary;
        }
    }
}
