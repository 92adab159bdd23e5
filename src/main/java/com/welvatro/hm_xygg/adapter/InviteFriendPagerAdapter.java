/*
 * A ViewPager adapter whose pages each show a refreshable list of people to invite, with one page
 * per Params entry. A page whose keytype is "1" reads the phone's contacts, sends their normalized
 * numbers to the server through mobileList and splits them into matched server users and plain
 * contacts; any other keytype pages through the server's client list with pull-to-refresh and
 * load-more. instantiateItem builds each page once, giving it its own XYGGNetWorker, an
 * OnTaskExecuteListener that updates the page's views from responses, and an OnStartListener that
 * sends the requests. setPrimaryItem starts a page's first refresh the first time it becomes
 * current. The contact lists and result lists are fields of the adapter, so the listeners of every
 * page read and overwrite the same data.
 */
package com.welvatro.hm_xygg.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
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
import com.welvatro.hm_xygg.activity.InviteFriendActivity;
import com.welvatro.hm_xygg.model.Client;
import com.welvatro.hm_xygg.model.MobileClient;
import com.welvatro.hm_xygg.model.User;

import java.util.ArrayList;

import xtom.frame.XtomObject;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class InviteFriendPagerAdapter extends PagerAdapter {
    /**
     * One Params per page: its size is the page count, and each item is also the tag that
     * identifies the page's view.
     */
    private ArrayList<Params> paramsList;
    private View rootView;
    private Context context;
    /**
     * Parallel to mContactsNumber: entry a here is the display name for number a there.
     * getPhoneContacts fills both lists together and skips contacts without a number, so the two
     * lists always keep the same length.
     */
    private ArrayList<String> mContactsName = new ArrayList<>();
    private ArrayList<String> mContactsNumber = new ArrayList<>();
    //查询结果中联系人名称、号码的列索引
    private static final int PHONES_DISPLAY_NAME_INDEX = 0;
    private static final int PHONES_NUMBER_INDEX = 1;
    /**
     * Rebuilt on each MOBILE_LIST success: contacts matched to server users come first, followed
     * by the unmatched contacts copied from noclients.
     */
    ArrayList<MobileClient> newclients = new ArrayList<MobileClient>();
    /**
     * Staging list for unmatched contacts during one MOBILE_LIST response, appended to newclients
     * at the end.
     */
    ArrayList<MobileClient> noclients = new ArrayList<MobileClient>();
    /**
     * Client-list results accumulated across pages; cleared only when page "0" succeeds.
     */
    private ArrayList<Client> clients = new ArrayList<Client>();
    //联系人
    private ArrayList<MobileClient> mobileClients = new ArrayList<>();

    /**
     * The context must be an InviteFriendActivity, because the task listener casts it to show and
     * cancel progress dialogs and to show text dialogs.
     */
    public InviteFriendPagerAdapter(Context mContext, ArrayList<Params> paramsList, View rootView) {
        this.context = mContext;
        this.paramsList = paramsList;
        this.rootView = rootView;
    }

    @Override
    public int getCount() {
        // A null page list counts as zero pages.
        return paramsList == null ? 0 : paramsList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page's root view itself as the key object, so identity
        // comparison is enough.
        return view == object;
    }
    /**
     * 页面首次成为当前页时触发刷新
     */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Params params = this.paramsList.get(position);
        // The flag is cleared right after the first refresh, so swiping back to an already shown
        // page does not reload it. The refresh is started by calling the OnStartListener that
        // instantiateItem installed on the layout.
        if(params.isFirstSetPrimary) {
            RefreshLoadmoreLayout layout = (RefreshLoadmoreLayout) ((View)object).findViewById(R.id.refreshLoadmoreLayout);
            layout.getOnStartListener().onStartRefresh(layout);
            params.isFirstSetPrimary = false;
        }
        super.setPrimaryItem(container, position, object);
    }
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Reuses the container's child tagged with this page's Params, whatever order pages are
        // added in; a new page is inflated and wired up only when no such child exists.
        View view = container.findViewWithTag(this.paramsList.get(position));
        if (view == null) {
            // Inflated without a parent and added to the container only after its listeners are
            // wired.
            view = LayoutInflater.from(context).inflate(R.layout.pageritem_rllistview_progress,null);
            view.setTag(this.paramsList.get(position));
            RefreshLoadmoreLayout layout = (RefreshLoadmoreLayout) view.findViewById(R.id.refreshLoadmoreLayout);
            Params params = this.paramsList.get(position);
            // Each page gets its own worker and listener pair, so a response only updates the
            // views of the page that sent the request.
            XYGGNetWorker netWorker = new XYGGNetWorker(context);
            OnTaskExecuteListener onTaskExecuteListener = new OnTaskExecuteListener(context,view,params);
            netWorker.setOnTaskExecuteListener(onTaskExecuteListener);
            //给layout设置刷新、加载实现方法监听器
            layout.setOnStartListener(new OnStartListener(params, netWorker, view));
            // The contacts page is loaded in one request, so load-more is turned off for it.
            if (params.keytype.equals("1")){
                layout.setLoadmoreable(false);
            }
            container.addView(view);
        }
        return view;
    }

    /**
     * keytype chooses the page mode ("1" means phone contacts, anything else means client list);
     * isFirstSetPrimary stays true until the page is first shown.
     */
    public static class Params extends XtomObject {
        String keytype;
        boolean isFirstSetPrimary = true;

        public Params(String keytype){
            this.keytype = keytype;
        }

    }
    /**
     * Receives the callbacks of one page's worker and switches on the request type to update that
     * page's progress bar, layout and list adapter.
     */
    private class OnTaskExecuteListener extends XYGGNetTaskExecuteListener{
        private XtomRefreshLoadmoreLayout layout;
        private XtomListView listView;
        private ProgressBar progressBar;
        private InviteFriendAdapter inviteFriendAdapter;
        private Params params;

        private OnTaskExecuteListener(Context context, View v, Params params) {
            super(context);
            this.layout = (XtomRefreshLoadmoreLayout) v.findViewById(R.id.refreshLoadmoreLayout);
            this.progressBar = (ProgressBar) v.findViewById(R.id.progressbar);
            this.listView = (XtomListView) layout.findViewById(R.id.listview);
            this.listView.setDividerHeight(0);
            this.params = params;
        }

        @Override
        public void onPreExecute(HemaNetWorker netWorker, HemaNetTask netTask) {
            // Only MOBILE_LIST and INVITE_ADD get a blocking progress dialog; a client-list
            // request relies on the page's inline progress bar instead.
            XYGGHttpInformation information = (XYGGHttpInformation) netTask.getHttpInformation();
            switch (information){
                case MOBILE_LIST:
                    ((InviteFriendActivity)context).showProgressDialog("正在获取通讯录信息");
                    break;
                case INVITE_ADD:
                    ((InviteFriendActivity)context).showProgressDialog("正在发送邀请信息");
                    break;
            }
        }

        @Override
        public void onPostExecute(HemaNetWorker netWorker, HemaNetTask netTask) {
            XYGGHttpInformation information = (XYGGHttpInformation) netTask.getHttpInformation();
            switch (information){
                // The first response, whether it succeeded or failed, swaps the inline progress
                // bar for the list; later responses just repeat this.
                case CLIENT_LIST:
                    this.progressBar.setVisibility(View.GONE);
                    this.layout.setVisibility(View.VISIBLE);
                    break;
                case MOBILE_LIST:
                    ((InviteFriendActivity)context).cancelProgressDialog();
                    this.progressBar.setVisibility(View.GONE);
                    this.layout.setVisibility(View.VISIBLE);
                    break;
                case INVITE_ADD:
                    ((InviteFriendActivity)context).cancelProgressDialog();
                    break;
            }
        }

        @Override
        public void onServerSuccess(HemaNetWorker netWorker, HemaNetTask netTask, HemaBaseResult baseResult) {
            XYGGHttpInformation information = (XYGGHttpInformation) netTask.getHttpInformation();
            switch (information){
                case CLIENT_LIST:
                    // Page "0" is a refresh: it replaces clients and turns load-more on only if a
                    // full page came back. For example, with a system page size of 10, 7 results
                    // turn load-more off and 10 turn it on. A later page that returns nothing
                    // turns load-more off and shows a toast.
                    String page = (String) netTask.getParams().get("page");
                    HemaPageArrayResult<Client> bResult = (HemaPageArrayResult<Client>) baseResult;
                    ArrayList<Client> client = bResult.getObjects();
                    if("0".equals(page)){
                        this.layout.refreshSuccess();
                        clients.clear();
                        clients.addAll(client);
                        int sysPagesize = XYGGApplication.getInstance().getSysInitInfo().getSys_pagesize();
                        if(client.size() < sysPagesize){
                            this.layout.setLoadmoreable(false);
                        }else{
                            this.layout.setLoadmoreable(true);
                        }
                    }else{
                        this.layout.loadmoreSuccess();
                        if(client.size() > 0){
                            clients.addAll(client);
                        }else{
                            this.layout.setLoadmoreable(false);
                            XtomToastUtil.showShortToast(context,"已经到最后啦");
                        }
                    }
                    // Rebinds the list in mode "2" from the updated clients.
                    freshNearData(netWorker);
                    break;
                case MOBILE_LIST:
                    // For each contact index a, the first reply whose username equals the
                    // normalized number and whose serverflag is not "1" becomes a flag-true entry
                    // that takes id and nickname from the server and the name from the phone.
                    // Contacts with no such reply become flag-false entries that hold only the
                    // number and name. For example, contacts A "123" and B "456", with one reply
                    // "456" whose serverflag is "0", give newclients [B true, A false]. A number
                    // that appears twice in the contacts yields two entries.
                    this.layout.refreshSuccess();
                    HemaArrayResult<MobileClient> result = (HemaArrayResult<MobileClient>) baseResult;
                    ArrayList<MobileClient> replies = result.getObjects();
                    newclients.clear();
                    noclients.clear();
                    boolean flag = true;
                    for (int a = 0; a<mContactsNumber.size(); a++){
                        flag = true;
                        for (MobileClient mobileclientitem : replies){
                            //号码不匹配或serverflag为"1"的记录跳过
                            if (!mobileclientitem.getUsername().equals(mContactsNumber.get(a))
                                    || mobileclientitem.getServerflag().equals("1")){
                                continue;
                            }
                            MobileClient mobileClient = new MobileClient();
                            mobileClient.setId(mobileclientitem.getId());
                            mobileClient.setNickname(mobileclientitem.getNickname());
                            mobileClient.setUsername(mobileclientitem.getUsername());
                            mobileClient.setName(mContactsName.get(a));
                            mobileClient.setFlag(true);
                            newclients.add(mobileClient);
                            flag = false;
                            break;
                        }
                        if (flag){
                            MobileClient mobileClient = new MobileClient();
                            mobileClient.setUsername(mContactsNumber.get(a));
                            mobileClient.setName(mContactsName.get(a));
                            mobileClient.setFlag(false);
                            noclients.add(mobileClient);
                        }
                    }
                    // Unmatched contacts go after all matched ones, which sets the display order.
                    newclients.addAll(noclients);
                    freshClientData(netWorker);
                    break;
                case FRIEND_ADD:
                    XtomToastUtil.showShortToast(context,"请求发送成功，请等待对方同意");
                    break;
            }
        }

        /**
         * Differs from freshNearData only in the mode ("1" or "2") passed when the adapter is
         * first created. After that, both methods only swap the lists, so the mode of a page's
         * adapter is fixed by whichever kind of response reached it first.
         */
        private void freshClientData(HemaNetWorker netWorker){
            if (this.inviteFriendAdapter == null){
                this.inviteFriendAdapter = new InviteFriendAdapter(context,clients ,newclients, listView, (XYGGNetWorker)netWorker,"1");
                this.inviteFriendAdapter.setEmptyString("成员列表为空");
                this.listView.setAdapter(this.inviteFriendAdapter);
            }else{
                this.inviteFriendAdapter.setClients(clients);
                this.inviteFriendAdapter.setMobileClients(newclients);
                this.inviteFriendAdapter.setEmptyString("成员列表为空");
                this.inviteFriendAdapter.notifyDataSetChanged();
            }
        }

        private void freshNearData(HemaNetWorker netWorker) {
            if (this.inviteFriendAdapter == null) {
                this.inviteFriendAdapter = new InviteFriendAdapter(context,clients, newclients, listView, (XYGGNetWorker)netWorker,"2");
                this.inviteFriendAdapter.setEmptyString("成员列表为空");
                this.listView.setAdapter(this.inviteFriendAdapter);
            } else {
                this.inviteFriendAdapter.setClients(clients);
                this.inviteFriendAdapter.setMobileClients(newclients);
                this.inviteFriendAdapter.setEmptyString("成员列表为空");
                this.inviteFriendAdapter.notifyDataSetChanged();
            }
        }

        /**
         * After a failed load-more, moves current_page back one so the next load-more asks for the
         * same page again. For example, if page "3" fails, current_page becomes 2, and the next
         * onStartLoadmore requests "3". This relies on the layout's start listener being the
         * OnStartListener set in instantiateItem.
         */
        private void restoreLoadmorePage(String page) {
            OnStartListener starter = (OnStartListener) layout.getOnStartListener();
            starter.current_page = Integer.parseInt(page) - 1;
        }

        @Override
        public void onServerFailed(HemaNetWorker netWorker, HemaNetTask netTask, HemaBaseResult baseResult) {
            XYGGHttpInformation information = (XYGGHttpInformation) netTask.getHttpInformation();
            switch (information){
                case CLIENT_LIST:
                    String page = (String) netTask.getParams().get("page");
                    if("0".equals(page)){
                        this.layout.refreshFailed();
                        freshNearData(netWorker);
                    }else{
                        this.layout.loadmoreFailed();
                        restoreLoadmorePage(page);
                    }
                    break;
                case MOBILE_LIST:
                    this.layout.refreshFailed();
                    ((InviteFriendActivity)context).showTextDialog(baseResult.getMsg());
                    break;
                case FRIEND_ADD:
                    XtomToastUtil.showShortToast(context, baseResult.getMsg());
                    break;
            }
        }

        @Override
        public void onExecuteFailed(HemaNetWorker netWorker, HemaNetTask netTask, int failedType) {
            XYGGHttpInformation information = (XYGGHttpInformation) netTask.getHttpInformation();
            switch (information){
                case CLIENT_LIST:
                    String page = (String) netTask.getParams().get("page");
                    if("0".equals(page)){
                        this.layout.refreshFailed();
                        freshNearData(netWorker);
                    }else{
                        this.layout.loadmoreFailed();
                        restoreLoadmorePage(page);
                    }
                    break;
                case MOBILE_LIST:
                    this.layout.refreshFailed();
                    ((InviteFriendActivity)context).showTextDialog("通讯录获取失败");
                    break;
                case FRIEND_ADD:
                    XtomToastUtil.showShortToast(context, "请求发送失败");
                    break;
            }
        }
    }

    /**
     * 下拉刷新、上拉加载监听
     */
    private class OnStartListener implements XtomRefreshLoadmoreLayout.OnStartListener{
        private XYGGNetWorker netWorker;
        private XtomRefreshLoadmoreLayout layout;
        private XtomListView listView;
        private ProgressBar progressBar;
        private Params params;
        private User user;
        /**
         * The last requested page of the client list: reset to 0 on refresh, increased before each
         * load-more, and rolled back by restoreLoadmorePage on failure.
         */
        private Integer current_page = 0;


        public OnStartListener(Params params, XYGGNetWorker netWorker, View v) {
            this.params = params;
            this.netWorker = netWorker;
            this.layout = (XtomRefreshLoadmoreLayout) v.findViewById(R.id.refreshLoadmoreLayout);
            this.progressBar = (ProgressBar) v.findViewById(R.id.progressbar);
            this.listView = (XtomListView) layout.findViewById(R.id.listview);
            this.listView.setDividerHeight(0);
            // The login user is read once, when the page is built; its token and school id are
            // used for every request this page sends.
            this.user = XYGGApplication.getInstance().getLoginUser();
        }
        /**
         * 刷新监听回调方法
         */
        @Override
        public void onStartRefresh(XtomRefreshLoadmoreLayout layout) {
            // The contacts page reads the phone's contacts again on every refresh, before asking
            // the server which numbers are registered.
            if(params.keytype.equals("1")){
                //获取通讯录数据
                getPhoneContacts();
                getmobilelistdata(netWorker);
            }else {
                current_page = 0;
                clientList(current_page.toString());
            }
        }
        /**
         * 加载监听回调方法
         */
        @Override
        public void onStartLoadmore(XtomRefreshLoadmoreLayout layout) {
            // Increased before the request is sent, so the first load-more after a refresh asks
            // for page "1".
            current_page++;
            clientList(current_page.toString());
        }
        /**
         * 得到手机通讯录联系人信息
         */
        private void getPhoneContacts() {
            // Cleared first so that a repeated refresh does not duplicate entries.
            mContactsNumber.clear();
            mContactsName.clear();
            ContentResolver resolver = context.getContentResolver();
            // 获取手机联系人
            Cursor phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,new String[]{ContactsContract.Contacts.Photo.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},null,null,null);
            if (phoneCursor != null) {
                while (phoneCursor.moveToNext()) {
                    //得到手机号码
                    String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
                    //当手机号码为空的或者为空字段 跳过当前循环
                    if (TextUtils.isEmpty(phoneNumber)){
                        continue;
                    }
                    //得到联系人名称
                    String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);
                    mContactsName.add(contactName);
                    // Removes every character except digits and '+', so a number such as "(010)
                    // 555-12" becomes "01055512" before it is matched against server usernames.
                    String regex = "[^0-9+]";
                    String phone = phoneNumber.replaceAll(regex, "");
                    mContactsNumber.add(phone);
                }
                phoneCursor.close();
            }
        }

        /**
         * 通讯录查询
         */
        private void getmobilelistdata(XYGGNetWorker netWorker){
            // With no contacts, no request is sent and onPostExecute never runs, so this branch
            // hides the progress bar and ends the refresh itself.
            if (mContactsNumber.size()== 0){
                XtomToastUtil.showShortToast(context,"通讯录为空!");
                progressBar.setVisibility(View.GONE);
                layout.setVisibility(View.VISIBLE);
                layout.refreshSuccess();
            }else{
                // The server receives all normalized numbers in one comma-separated string.
                String mobilenumber = listToString(mContactsNumber);
                netWorker.mobileList(user.getToken(),"2","0",mobilenumber);
            }
        }

        /**
         * Joins the items with commas and no trailing separator, so ["1","2","3"] gives "1,2,3".
         * An empty list gives "" and a null list gives null.
         */
        public String listToString(ArrayList<String> stringList) {
            if (stringList != null) {
                StringBuilder result = new StringBuilder();
                boolean flag = false;
                for (String string : stringList) {
                    if (flag) {
                        result.append(",");   // 分隔符
                    } else {
                        flag = true;
                    }
                    result.append(string);
                }
                return result.toString();
            } else {
                return null;
            }
        }
        /**
         * 获取成员列表数据
         * @param page 页码
         */
        public void clientList(String page){
            String keyid;
            // A user without a school id sends "0" as the key id.
            if(user.getSchool_id() == null){
                keyid="0";
            }else{
                keyid=user.getSchool_id();
            }
            netWorker.clientList(
                    user.getToken(),
                    "4",
                    keyid,
                    "无",
                    page
            );
        }

    }
}
