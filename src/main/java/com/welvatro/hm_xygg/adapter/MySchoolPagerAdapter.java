/*
 * Builds the pages of a pager for a school screen, one refreshable list per Params entry, where
 * keytype "1" shows a paged blog list, "2" a paged member list and "3" a single about record with
 * its images. When instantiateItem creates a page view, it wires an OnStartListener that sends
 * requests through its own XYGGNetWorker, and an OnTaskExecuteListener that gets the responses and
 * fills that page's list adapter. A page loads nothing until setPrimaryItem first makes it
 * primary, which starts its first refresh. The page counter lives in OnStartListener. The response
 * listener steps it back when a load-more fails.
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
import com.welvatro.hm_xygg.activity.MySchoolActivity;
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

/**我的学校适配器*/
public class MySchoolPagerAdapter extends PagerAdapter{

    /**
     * Used for inflating, toasts and network workers, and cast to MySchoolActivity for dialogs, so
     * the dialog paths need it to be that activity.
     */
    private Context context;
    /**
     * One entry per page. Each entry is also set as the tag of its page view, which is how
     * instantiateItem finds a view it already created.
     */
    private ArrayList<Params> paramsList;
    /**
     * Only handed on to AboutClassAdapter for the about page.
     */
    private View rootView;

    public MySchoolPagerAdapter(Context mContext, ArrayList<Params> paramsList,View rootView) {
        super();
        this.context = mContext;
        this.paramsList = paramsList;
        this.rootView = rootView;
    }

    @Override
    public int getCount() {
        // A null list gives a pager with no pages rather than an exception.
        return paramsList == null ? 0 : paramsList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so a plain reference comparison
        // is enough.
        return view == object;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // The pager calls this again and again for the current page. The flag in Params limits the
        // automatic refresh to the first time each Params becomes primary, so pages load only when
        // first shown.
        Params params = paramsList.get(position);
        if(params.isFirstSetPrimary){
            RefreshLoadmoreLayout layout = (RefreshLoadmoreLayout) ((View)object).findViewById(R.id.refreshLoadmoreLayout);
            // Goes through the listener set in instantiateItem, so the first load takes the same
            // path as a pull-to-refresh.
            layout.getOnStartListener().onStartRefresh(layout);
            params.isFirstSetPrimary = false;
        }
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A child already tagged with this page's Params is returned as is, so its listeners and
        // loaded rows are kept and nothing is inflated again.
        View view = container.findViewWithTag(paramsList.get(position));
        if(view == null){
            // Inflated without a parent, then added to the container below so the tag lookup above
            // can find it next time.
            view = LayoutInflater.from(context).inflate(R.layout.pageritem_rllistview_progress, null);
            view.setTag(paramsList.get(position));
            RefreshLoadmoreLayout layout = (RefreshLoadmoreLayout) view.findViewById(R.id.refreshLoadmoreLayout);
            Params params = paramsList.get(position);
            // A fresh worker per page, so each response reaches only the listener of the page that
            // sent the request.
            XYGGNetWorker netWorker = new XYGGNetWorker(context);
            netWorker.setOnTaskExecuteListener(new OnTaskExecuteListener(context, view,params));
            layout.setOnStartListener(new OnStartListener(params, netWorker, view));
            // The about page holds one record and has nothing to page through, so load-more is
            // switched off. A null keytype would throw here.
            if (params.keytype.equals("3")) {
                layout.setLoadmoreable(false);
            }
            container.addView(view);
        }
        return view;
    }

    /**
     * Turns refresh and load-more gestures into requests for the page's keytype and keeps the page
     * counter that those requests carry.
     */
    private class OnStartListener implements XtomRefreshLoadmoreLayout.OnStartListener{

        private Params params;
        private User user;
        private XYGGNetWorker netWorker;
        /**
         * Starts at 0, the refresh page. It is raised before each load-more request and lowered by
         * onLoadmoreFailed in the response listener.
         */
        private Integer current_page = 0;
        private XtomRefreshLoadmoreLayout layout;
        private ProgressBar progressBar;
        private XtomListView listView;

        public OnStartListener(Params params, XYGGNetWorker netWorker,View v) {
            super();
            this.params = params;
            this.netWorker = netWorker;
            layout = (XtomRefreshLoadmoreLayout) v.findViewById(R.id.refreshLoadmoreLayout);
            progressBar = (ProgressBar) v.findViewById(R.id.progressbar);
            listView = (XtomListView) layout.findViewById(R.id.listview);
            // The login user is read once here, so every later request uses this user's token and
            // school id, even if the login changes afterward.
            user = XYGGApplication.getInstance().getLoginUser();
            if (params.keytype.equals("2")){
                // The member list is drawn without dividers, while the other lists keep the
                // default.
                listView.setDividerHeight(0);
            }
        }

        @Override
        public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
            // A refresh always asks for page "0". A keytype other than "1", "2" or "3" sends
            // nothing.
            current_page = 0;
            if (params.keytype.equals("1")){
                blogList(current_page.toString());
            }else if (params.keytype.equals("2")){
                classMember(current_page.toString());
            }else if (params.keytype.equals("3")) {
                aboutGet();
            }
        }

        @Override
        public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
            // For example, after a refresh two load-mores ask for "1" and then "2". If "2" fails
            // the counter drops back to 1, so the next load-more asks for "2" again. For keytype
            // "3" the counter rises but no request is sent.
            current_page++;
            if (params.keytype.equals("1")){
                blogList(current_page.toString());
            }else if (params.keytype.equals("2")){
                classMember(current_page.toString());
            }
        }

        //学校动态
        public void blogList(String page){
            // The page string travels with the request, and the response handler reads it back as
            // "page" to choose between replacing the list and appending to it.
            netWorker.blogList(user.getToken(), "9", user.getSchool_id(), "1", page);
        }

        //学校成员列表
        public void classMember(String page){
            // Paged like blogList, and its response is told apart in the same way by the "page"
            // parameter.
            netWorker.clientList(user.getToken(),"11",user.getSchool_id(),"无",page);
        }

        //学校简介
        public void aboutGet() {
            // Not paged. A successful answer leads to an image-list request before anything is
            // drawn.
            netWorker.aboutGet(user.getToken(), "1", user.getSchool_id());
        }
    }

    /**
     * Receives every response for one page and keeps the lists behind its adapters. Each adapter
     * is made on its first use and shares its list, so later results change the list in place and
     * only notify.
     */
    private class OnTaskExecuteListener extends XYGGNetTaskExecuteListener{

        private BlogFirstPageAdapter blogAdapter;
        /**
         * Filled only through this.blogs. The BLOG_LIST handler has a local list of the same name
         * holding just the page it received.
         */
        private ArrayList<Blog> blogs = new ArrayList<Blog>();
        private AboutClassAdapter aboutClassAdapter;
        /**
         * Stays null until an ABOUT_GET success returns at least one object.
         */
        private About about;
        private ArrayList<Image> images = new ArrayList<Image>();
        private ArrayList<Client> clients = new ArrayList<Client>();
        private ClassMemberAdapter classMemberAdapter;

        private XtomRefreshLoadmoreLayout layout;
        private ProgressBar progressBar;
        private XtomListView listView;
        private Params params;

        private OnTaskExecuteListener(Context context,View v,Params params) {
            super(context);
            layout = (XtomRefreshLoadmoreLayout) v.findViewById(R.id.refreshLoadmoreLayout);
            progressBar = (ProgressBar) v.findViewById(R.id.progressbar);
            listView = (XtomListView) layout.findViewById(R.id.listview);
            this.params = params;
        }

        @Override
        public void onPreExecute(HemaNetWorker netWorker, HemaNetTask netTask){
            XYGGHttpInformation information = (XYGGHttpInformation) netTask.getHttpInformation();
            switch (information){
                default:
                    break;
            }
        }

        @Override
        public void onPostExecute(HemaNetWorker netWorker, HemaNetTask netTask) {
            XYGGHttpInformation information = (XYGGHttpInformation) netTask.getHttpInformation();
            switch (information){
                case BLOG_LIST:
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
        public void onServerSuccess(HemaNetWorker netWorker, HemaNetTask netTask, HemaBaseResult baseResult) {
            XYGGHttpInformation information = (XYGGHttpInformation) netTask.getHttpInformation();
            switch (information){
                // Takes the first record. If its id passes isNull, the images for that id are
                // requested and the drawing waits for IMG_LIST. Otherwise, or if the list is empty
                // and get(0) throws into the catch, the about page is drawn right away.
                case ABOUT_GET:{
                    layout.refreshSuccess();
                    HemaArrayResult<About> aResult = (HemaArrayResult<About>) baseResult;
                    try {
                        about = aResult.getObjects().get(0);
                        if (!isNull(about.getId())) {
                            ((XYGGNetWorker) netWorker)
                                    .ImageList(XYGGApplication.getInstance().getLoginUser().getToken(), "8", about.getId(), "0");

                        } else {
                            freshAboutData(netWorker);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        freshAboutData(netWorker);
                    }
                }break;
                case BLOG_LIST:{

                    // "0" means the answer to a refresh and any other value the answer to a
                    // load-more.
                    String page = (String) netTask.getParams().get("page");
                    HemaPageArrayResult<Blog> bResult = (HemaPageArrayResult<Blog>) baseResult;
                    ArrayList<Blog> blogs = bResult.getObjects();
                    if ("0".equals(page)){
                        layout.refreshSuccess();
                        this.blogs.clear();
                        this.blogs.addAll(blogs);
                        // For example, with a page size of 20, a first page of 12 rows turns
                        // load-more off and one of 20 rows turns it on. Later pages append, and
                        // only an empty one turns load-more off and shows the toast.
                        int sysPagesize = XYGGApplication.getInstance().getSysInitInfo()
                                .getSys_pagesize();
                        if (blogs.size() < sysPagesize) {
                            layout.setLoadmoreable(false);
                        }else{
                            layout.setLoadmoreable(true);
                        }
                    }else {
                        layout.loadmoreSuccess();
                        if (blogs.size()>0){
                            this.blogs.addAll(blogs);
                        }else{
                            layout.setLoadmoreable(false);
                            XtomToastUtil.showShortToast(MySchoolPagerAdapter.this.context, "已经到最后啦");
                        }
                    }
                    // Runs on both paths so the adapter exists after the first answer.
                    freshBlogData(netWorker);
                }break;
                // The keytype sent with the request picks the local update. "1" reloads the whole
                // list from page 0. "2", "6" and "9" set flags on blogAdapter.blog. "4" and "7"
                // change nothing here on success, but the failure handlers call counter methods
                // for them.
                case BLOG_SAVEOPERATE:{
                    String keytype = (String) netTask.getParams().get("keytype");
                    if ("1".equals(keytype)){
                        ((MySchoolActivity)MySchoolPagerAdapter.this.context).showTextDialog("删除成功");
                        layout.getOnStartListener().onStartRefresh(layout);
                    }else if ("2".equals(keytype)){
                        blogAdapter.blog.setViewflag("1");
                    }else if ("4".equals(keytype)){
                    }else if ("6".equals(keytype)){
                        blogAdapter.blog.setViewflag("2");
                    }else if ("7".equals(keytype)){
                    }else if ("9".equals(keytype)){
                        blogAdapter.blog.setSignflag("1");
                        ((MySchoolActivity)MySchoolPagerAdapter.this.context).showTextDialog("签到成功");
                    }
                    // Assumes blogAdapter was already made by an earlier blog-list result.
                    blogAdapter.notifyDataSetChanged();
                }break;
                // Same refresh and append rules as BLOG_LIST, applied to the member list.
                case CLIENT_LIST:{
                    String cPage = (String) netTask.getParams().get("page");
                    HemaPageArrayResult<Client> cResult = (HemaPageArrayResult<Client>) baseResult;
                    ArrayList<Client> clients = cResult.getObjects();
                    if ("0".equals(cPage)){
                        layout.refreshSuccess();
                        this.clients.clear();
                        this.clients.addAll(clients);
                        int sysPagesize = XYGGApplication.getInstance().getSysInitInfo()
                                .getSys_pagesize();
                        if (clients.size() < sysPagesize) {
                            layout.setLoadmoreable(false);
                        }else{
                            layout.setLoadmoreable(true);
                        }
                    }else {
                        layout.loadmoreSuccess();
                        if (clients.size()>0){
                            this.clients.addAll(clients);
                        }else{
                            layout.setLoadmoreable(false);
                            XtomToastUtil.showShortToast(MySchoolPagerAdapter.this.context, "已经到最后啦");
                        }
                    }
                    freshMemberData(netWorker);
                }break;
                case FRIEND_ADD:{
                    ((MySchoolActivity)MySchoolPagerAdapter.this.context).showTextDialog("请求发送成功，请等待对方同意。");
                }break;
                // The images are replaced rather than appended, then the about page is drawn with
                // the record already held.
                case IMG_LIST:{
                    images.clear();
                    HemaPageArrayResult<Image> iResult = (HemaPageArrayResult<Image>) baseResult;
                    images.addAll(iResult.getObjects());
                    freshAboutData(netWorker);
                }break;
            }
        }

        //学校动态
        private void freshBlogData(HemaNetWorker netWorker){
            // The first call binds the adapter to this.blogs and sets it on the list. Later calls
            // only notify, because the adapter reads the same list.
            if(blogAdapter == null){
                blogAdapter = new BlogFirstPageAdapter(MySchoolPagerAdapter.this.context,null,blogs,listView,"6",null,(XYGGNetWorker)netWorker);
                blogAdapter.setEmptyString("还没有人发布过学校动态");
                listView.setAdapter(blogAdapter);
            } else {
                blogAdapter.setEmptyString("还没有人发布过学校动态");
                blogAdapter.notifyDataSetChanged();}
        }

        //学校成员列表
        private void freshMemberData(HemaNetWorker netWorker){
            if(classMemberAdapter == null){
                // Gets the login user's id, read fresh here rather than from OnStartListener's
                // copy.
                classMemberAdapter = new ClassMemberAdapter(MySchoolPagerAdapter.this.context, clients, listView,(XYGGNetWorker)netWorker,"3",XYGGApplication.getInstance().getLoginUser().getId());
                classMemberAdapter.setEmptyString("学校还没有成员");
                listView.setAdapter(classMemberAdapter);
            }else{
                classMemberAdapter.setEmptyString("学校还没有成员");
                classMemberAdapter.notifyDataSetChanged();
            }
        }

        /**
         * Also reveals the list, because the about requests never reach the list branches in
         * onPostExecute.
         */
        private void freshAboutData(HemaNetWorker netWorker){
            progressBar.setVisibility(View.GONE);
            layout.setVisibility(View.VISIBLE);
            if(aboutClassAdapter == null){
                aboutClassAdapter = new AboutClassAdapter(MySchoolPagerAdapter.this.context,MySchoolPagerAdapter.this.rootView,about,images);
                aboutClassAdapter.setEmptyString("还没有设置学校信息");
                listView.setAdapter(aboutClassAdapter);
            }else{
                // A refresh replaces the about object, so the adapter must be handed the new
                // reference. The images list is shared and changed in place.
                aboutClassAdapter.setAbout(about);
                aboutClassAdapter.setEmptyString("还没有设置学校信息");
                aboutClassAdapter.notifyDataSetChanged();
            }
        }

        /**
         * Depends on the layout's listener being the OnStartListener set in instantiateItem.
         * Lowering its counter makes the next load-more ask for the same page again.
         */
        private void onLoadmoreFailed() {
            layout.loadmoreFailed();
            ((OnStartListener) layout.getOnStartListener()).current_page--;
        }

        @Override
        public void onServerFailed(HemaNetWorker netWorker, HemaNetTask netTask, HemaBaseResult baseResult) {
            XYGGHttpInformation information = (XYGGHttpInformation) netTask.getHttpInformation();
            switch (information){
                case ABOUT_GET:{
                    layout.refreshFailed();
                    freshAboutData(netWorker);
                }break;
                case BLOG_LIST:{
                    String page = (String) netTask.getParams().get("page");
                    // A failed first page still builds the adapter, so its empty text can show. A
                    // failed load-more ends the loading state, steps the page number back and
                    // keeps the rows already shown.
                    if ("0".equals(page)){
                        layout.refreshFailed();
                        freshBlogData(netWorker);
                    }else {
                        onLoadmoreFailed();
                    }
                    break;
                }
                case BLOG_SAVEOPERATE:{
                    String keytype = (String) netTask.getParams().get("keytype");
                    if ("1".equals(keytype)){
                        ((MySchoolActivity)MySchoolPagerAdapter.this.context).showTextDialog("删除失败");
                    }else if ("2".equals(keytype)){
                        blogAdapter.blog.goodJJ();
                    }else if ("4".equals(keytype)){
                        blogAdapter.blog.goodNumPlus();
                    }else if ("6".equals(keytype)){
                        blogAdapter.blog.badJJ();
                    }else if ("7".equals(keytype)){
                        blogAdapter.blog.badNumPlus();
                    }else if ("9".equals(keytype)){
                        ((MySchoolActivity)MySchoolPagerAdapter.this.context).showTextDialog("签到失败");
                    }
                    blogAdapter.notifyDataSetChanged();
                }break;
                case CLIENT_LIST:{
                    String cPage = (String) netTask.getParams().get("page");
                    if ("0".equals(cPage)){
                        layout.refreshFailed();
                        freshMemberData(netWorker);
                    }else {
                        onLoadmoreFailed();
                    }
                    break;

                }
                case FRIEND_ADD:{
                    XtomToastUtil.showShortToast(MySchoolPagerAdapter.this.context, baseResult.getMsg());
                }break;
                case IMG_LIST:{
                    freshAboutData(netWorker);
                }break;
            }
        }

        /**
         * Runs when the request did not complete. It is handled like onServerFailed except that
         * FRIEND_ADD shows fixed text. failedType is not used.
         */
        @Override
        public void onExecuteFailed(HemaNetWorker netWorker, HemaNetTask netTask,
                                    int failedType) {
            XYGGHttpInformation information = (XYGGHttpInformation) netTask.getHttpInformation();
            switch (information){
                case ABOUT_GET:{
                    layout.refreshFailed();
                    freshAboutData(netWorker);
                }break;
                case BLOG_LIST:{
                    String page = (String) netTask.getParams().get("page");
                    if ("0".equals(page)){
                        layout.refreshFailed();
                        freshBlogData(netWorker);
                    }else {
                        onLoadmoreFailed();
                    }
                    break;
                }
                case BLOG_SAVEOPERATE:{
                    String keytype = (String) netTask.getParams().get("keytype");
                    if ("1".equals(keytype)){
                        ((MySchoolActivity)MySchoolPagerAdapter.this.context).showTextDialog("删除失败");
                    }else if ("2".equals(keytype)){
                        blogAdapter.blog.goodJJ();
                    }else if ("4".equals(keytype)){
                        blogAdapter.blog.goodNumPlus();
                    }else if ("6".equals(keytype)){
                        blogAdapter.blog.badJJ();
                    }else if ("7".equals(keytype)){
                        blogAdapter.blog.badNumPlus();
                    }else if ("9".equals(keytype)){
                        ((MySchoolActivity)MySchoolPagerAdapter.this.context).showTextDialog("签到失败");
                    }
                    blogAdapter.notifyDataSetChanged();
                }break;
                case CLIENT_LIST:{
                    String cPage = (String) netTask.getParams().get("page");
                    if ("0".equals(cPage)){
                        layout.refreshFailed();
                        freshMemberData(netWorker);
                    }else {
                        onLoadmoreFailed();
                    }
                    break;

                }
                case FRIEND_ADD:{
                    XtomToastUtil.showShortToast(MySchoolPagerAdapter.this.context, "添加好友失败");
                }break;
                case IMG_LIST:{
                    freshAboutData(netWorker);
                }break;
            }
        }

    }

    /**
     * Describes one page. keytype picks its content, keyid is stored but not read in this file,
     * and isFirstSetPrimary is read and cleared by setPrimaryItem.
     */
    public static class Params extends XtomObject{
        boolean isFirstSetPrimary = true;
        String keytype,keyid;

        public Params(String keytype, String keyid) {
            super();
            this.keytype = keytype;
            this.keyid = keyid;
        }
    }

}
