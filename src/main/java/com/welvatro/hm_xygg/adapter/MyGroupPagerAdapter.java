/*
 * Fills a ViewPager with one page per Params entry. Each page holds a pull-to-refresh list of
 * groups, loaded page by page from the server for that entry's keytype. instantiateItem inflates a
 * page, tags it with its Params and gives it its own XYGGNetWorker, with an OnTaskExecuteListener
 * that fills the list and an OnStartListener that sends requests. setPrimaryItem starts the first
 * refresh only when a page first becomes primary, and destroyItem re-arms that. Page numbers are
 * zero-based strings: the start listener counts them, and the task listener steps the count back
 * when a load-more fails.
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
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class MyGroupPagerAdapter extends PagerAdapter {

    private Context context;
    private View rootView;

    /**
     * One Params per page, in page order; each instance is also the tag that instantiateItem uses
     * to find an existing page view, and a null list yields zero pages.
     */
    private ArrayList<Params> paramsList;

    public MyGroupPagerAdapter(Context mContext, ArrayList<Params> paramsList, View rootView) {
        this.context = mContext;
        this.paramsList = paramsList;
        this.rootView = rootView;
    }

    @Override
    public int getCount() {
        return paramsList == null ? 0 : paramsList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's View is itself the key object returned by instantiateItem.
        return view == object;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Params params = paramsList.get(position);
        // Load the first page the first time this page becomes the primary item
        if (params.isFirstSetPrimary) {
            // The refresh is started by calling the start listener directly, which resets
            // current_page to 0 and requests page "0"; the flag keeps repeated setPrimaryItem
            // calls for the same page from re-requesting.
            RefreshLoadmoreLayout layout = (RefreshLoadmoreLayout) ((View) object).findViewById(R.id.refreshLoadmoreLayout);
            layout.getOnStartListener().onStartRefresh(layout);
            params.isFirstSetPrimary = false;
        }
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A view already tagged with this page's Params is returned as is. Inflation and wiring of
        // the listeners and network worker happen only when no such view is in the container.
        View view = container.findViewWithTag(paramsList.get(position));
        if (view == null) {
            // Inflated without a parent because container.addView below attaches it.
            view = LayoutInflater.from(context).inflate(R.layout.pageritem_rllistview_progress, null);
            RefreshLoadmoreLayout layout = (RefreshLoadmoreLayout) view.findViewById(R.id.refreshLoadmoreLayout);
            Params params = paramsList.get(position);
            // Tagging with the Params instance is what lets findViewWithTag locate this view again
            // for the same position.
            view.setTag(params);
            // A worker per page means each page's responses reach only that page's listener and
            // views.
            XYGGNetWorker netWorker = new XYGGNetWorker(context);
            netWorker.setOnTaskExecuteListener(new OnTaskExecuteListener(context, view, params));
            layout.setOnStartListener(new OnStartListener(params, netWorker, view));
            container.addView(view);
        }
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // A recreated page starts empty, so it loads again when it next becomes primary.
        paramsList.get(position).isFirstSetPrimary = true;
    }

    /**
     * Handles one page's responses, keeping the accumulated group list and creating the list
     * adapter lazily on the first GROUP_LIST outcome.
     */
    private class OnTaskExecuteListener extends XYGGNetTaskExecuteListener {
        private GroupListAdapter groupListAdapter;
        private XtomRefreshLoadmoreLayout layout;
        /**
         * Handed to GroupListAdapter, so it is changed in place with clear and addAll rather than
         * replaced; notifyDataSetChanged then shows the new contents.
         */
        private ArrayList<Group> groups = new ArrayList<Group>();
        private ProgressBar progressBar;
        private XtomListView listView;
        private Params params;

        private OnTaskExecuteListener(Context context, View v, Params params) {
            super(context);
            this.layout = (XtomRefreshLoadmoreLayout) v.findViewById(R.id.refreshLoadmoreLayout);
            progressBar = (ProgressBar) v.findViewById(R.id.progressbar);
            listView = (XtomListView) layout.findViewById(R.id.listview);
            this.params = params;
            listView.setDividerHeight(0);
        }

        @Override
        public void onPreExecute(HemaNetWorker netWorker, HemaNetTask netTask) {
            XYGGHttpInformation information = (XYGGHttpInformation) netTask.getHttpInformation();
            switch (information) {
                case GROUP_LIST:

                    break;
            }
        }

        @Override
        public void onPostExecute(HemaNetWorker netWorker, HemaNetTask netTask) {
            XYGGHttpInformation information = (XYGGHttpInformation) netTask.getHttpInformation();
            switch (information) {
                case GROUP_LIST:
                    // Swaps the loading spinner for the list layout once a GROUP_LIST task
                    // finishes.
                    progressBar.setVisibility(View.GONE);
                    layout.setVisibility(View.VISIBLE);
                    break;
            }
        }

        @Override
        public void onServerSuccess(HemaNetWorker netWorker, HemaNetTask netTask,
                                    HemaBaseResult baseResult) {
            XYGGHttpInformation information = (XYGGHttpInformation) netTask.getHttpInformation();
            switch (information) {
                case GROUP_LIST:

                    String page = netTask.getParams().get("page");
                    HemaPageArrayResult<Group> bResult = (HemaPageArrayResult<Group>) baseResult;
                    ArrayList<Group> groups = bResult.getObjects();
                    // Page "0" is a refresh and replaces the list; load-more stays on only for a
                    // full page, e.g. with sys_pagesize 20, 20 results enable it and 13 disable
                    // it.
                    if ("0".equals(page)) {
                        layout.refreshSuccess();
                        this.groups.clear();
                        this.groups.addAll(groups);
                        int sysPagesize = XYGGApplication.getInstance().getSysInitInfo()
                                .getSys_pagesize();
                        if (groups.size() < sysPagesize) {
                            layout.setLoadmoreable(false);
                        } else {
                            layout.setLoadmoreable(true);
                        }
                    } else {
                        // Later pages append; an empty page turns load-more off and shows a toast
                        // instead.
                        layout.loadmoreSuccess();
                        if (groups.size() > 0) {
                            this.groups.addAll(groups);
                        } else {
                            layout.setLoadmoreable(false);
                            XtomToastUtil.showShortToast(context, "已经到最后啦");
                        }
                    }
                    // The keytype from the request params only matters on the first call, when the
                    // adapter is built.
                    freshGroupData(netWorker, netTask.getParams().get("keytype"));
                    break;

                case REQUEST_ADD:
                    XtomToastUtil.showShortToast(context, "请求发送成功，请等待管理员同意");
                    break;
            }


        }

        /**
         * The first call builds the adapter with this keytype and worker; later calls keep those
         * and only refresh the empty text and the displayed data.
         */
        private void freshGroupData(HemaNetWorker netWorker, String keytype) {
            if (groupListAdapter == null) {
                groupListAdapter = new GroupListAdapter(context, groups, listView, keytype, (XYGGNetWorker) netWorker);
                groupListAdapter.setEmptyString("没有符合条件的群组");
                listView.setAdapter(groupListAdapter);
            } else {
                groupListAdapter.setEmptyString("没有符合条件的群组");
                groupListAdapter.notifyDataSetChanged();
            }
        }

        /**
         * Undoes the increment made by onStartLoadmore when the failed page is still the current
         * one. E.g. current_page 2 and page "2" fails, so it drops to 1 and the next load-more
         * asks for "2" again; if a refresh has since reset it to 0, nothing changes.
         */
        private void rollbackPage(String page) {
            OnStartListener starter = (OnStartListener) layout.getOnStartListener();
            if (starter.current_page.toString().equals(page)) {
                starter.current_page--;
            }
        }

        @Override
        public void onServerFailed(HemaNetWorker netWorker, HemaNetTask netTask,
                                   HemaBaseResult baseResult) {
            XYGGHttpInformation information = (XYGGHttpInformation) netTask.getHttpInformation();
            switch (information) {
                case GROUP_LIST:
                    String page = netTask.getParams().get("page");
                    // A failed refresh still calls freshGroupData so the list gets its adapter and
                    // empty text even with no data.
                    if ("0".equals(page)) {
                        layout.refreshFailed();
                        freshGroupData(netWorker, netTask.getParams().get("keytype"));
                    } else {
                        // A failed load-more keeps the already shown groups and only rolls the
                        // page counter back.
                        layout.loadmoreFailed();
                        rollbackPage(page);
                    }
                    break;
                case REQUEST_ADD:
                    XtomToastUtil.showShortToast(context, baseResult.getMsg());
                    break;
            }
        }

        @Override
        public void onExecuteFailed(HemaNetWorker netWorker, HemaNetTask netTask, int failedType) {
            XYGGHttpInformation information = (XYGGHttpInformation) netTask.getHttpInformation();
            switch (information) {
                case GROUP_LIST:
                    String page = netTask.getParams().get("page");
                    if ("0".equals(page)) {
                        layout.refreshFailed();
                        freshGroupData(netWorker, netTask.getParams().get("keytype"));
                    } else {
                        layout.loadmoreFailed();
                        rollbackPage(page);
                    }
                    break;
                case REQUEST_ADD:
                    XtomToastUtil.showShortToast(context, "请求发送失败");
                    break;
            }
        }
    }

    /**
     * Sends GROUP_LIST requests for one page's keytype and owns current_page, which the task
     * listener reads and decrements through rollbackPage.
     */
    private class OnStartListener implements XtomRefreshLoadmoreLayout.OnStartListener {
        /**
         * Zero-based page counter, kept as Integer so its toString can be compared with the "page"
         * request param.
         */
        private Integer current_page = 0;
        private User user;
        private XYGGNetWorker netWorker;
        private Params params;
        private XtomRefreshLoadmoreLayout layout;
        private ProgressBar progressBar;
        private XtomListView listView;

        public OnStartListener(Params params, XYGGNetWorker netWorker, View v) {
            this.params = params;
            this.netWorker = netWorker;
            layout = (XtomRefreshLoadmoreLayout) v.findViewById(R.id.refreshLoadmoreLayout);
            progressBar = (ProgressBar) v.findViewById(R.id.progressbar);
            listView = (XtomListView) layout.findViewById(R.id.listview);
            // The login user is read once here, and its token is reused for every request from
            // this page.
            user = XYGGApplication.getInstance().getLoginUser();
        }

        @Override
        public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
            current_page = 0;
            groupList(current_page.toString(), params.keytype);
        }

        @Override
        public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
            current_page++;
            groupList(current_page.toString(), params.keytype);
        }

        public void groupList(String page, String keytype) {
            // The response goes to this page's OnTaskExecuteListener, whose handlers read "page"
            // and "keytype" back from the task params.
            netWorker.groupList(user.getToken(), keytype, "无", page);
        }
    }

    /**
     * Per-page state: the keytype sent with each request and the first-primary flag; fields are
     * package-private so the adapter sets them directly.
     */
    public static class Params extends XtomObject {
        /**
         * True until the page's first automatic refresh; destroyItem sets it back to true.
         */
        boolean isFirstSetPrimary = true;
        String keytype;

        public Params(String keytype) {
            this.keytype = keytype;
        }
    }
}
