/*
 * Searches groups by keyword and shows the results in a list with pull-to-refresh and load-more
 * paging. The title button, refresh and load-more each set currentPage and isShowProgress and then
 * call groupList, which sends the request with the login user's token. The network callbacks read
 * the "page" parameter back from the task to choose between replacing and appending to the shared
 * groups list, and freshData pushes that list to the adapter. A failed load-more rolls currentPage
 * back. requestAdd sends a join request, and its outcome is reported through the REQUEST_ADD
 * branches.
 */
package com.welvatro.hm_xygg.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.hm_xygg.R;
import com.welvatro.hm_xygg.XYGGActivity;
import com.welvatro.hm_xygg.XYGGHttpInformation;
import com.welvatro.hm_xygg.adapter.GroupListAdapter;
import com.welvatro.hm_xygg.model.Group;
import com.welvatro.hm_xygg.model.User;

import java.util.ArrayList;

import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * 功能:群组查找界面
 */
public class GroupSearchActivity extends XYGGActivity {
    /**
     * Both groupList and requestAdd send this user's token, so it must be set in onCreate before
     * any request goes out.
     */
    private User user;
    private EditText editText;
    private Button titleRight;
    private XtomRefreshLoadmoreLayout layout;
    private XtomListView listView;
    private ArrayList<Group> groups = new ArrayList<Group>();
    private GroupListAdapter clientAdapter;
    /**
     * This is only the keyword last submitted with the button, so refresh and load-more reuse it
     * even if the text field has been edited since.
     */
    private String keyword;
    /**
     * This is sent as text, and 0 means the first page. Load-more increments it before sending,
     * and loadFailed decrements it, so a retry asks for the same page again.
     */
    private Integer currentPage = 0;
    /**
     * This is true only for a button search. Pull gestures set it false, so callBeforeDataBack
     * shows the progress dialog only then.
     */
    private boolean isShowProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_friendsearch);
        user = getApplicationContext().getLoginUser();
        super.onCreate(savedInstanceState);
    }

    private void groupList() {
        String token = user.getToken();
        // The page sent here comes back through netTask.getParams() in the callbacks, which is how
        // a response is matched to refresh or load-more.
        getNetWorker().groupList(token, "3", keyword, currentPage.toString());
    }

    @Override
    protected void callBeforeDataBack(HemaNetTask netTask) {
        XYGGHttpInformation information = (XYGGHttpInformation) netTask
                .getHttpInformation();
        switch (information) {
            case GROUP_LIST:
                if (isShowProgress) {
                    showProgressDialog("请稍后");
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void callAfterDataBack(HemaNetTask netTask) {
        XYGGHttpInformation information = (XYGGHttpInformation) netTask
                .getHttpInformation();
        switch (information) {
            case GROUP_LIST:
                cancelProgressDialog();
                // The list layout is shown after the first GROUP_LIST response of any outcome,
                // since this runs after success and failure alike.
                layout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void callBackForServerSuccess(HemaNetTask netTask,
                                            HemaBaseResult baseResult) {
        XYGGHttpInformation information = (XYGGHttpInformation) netTask
                .getHttpInformation();
        switch (information) {
            case GROUP_LIST:
                String page = (String) netTask.getParams().get("page");
                HemaPageArrayResult<Group> cResult = (HemaPageArrayResult<Group>) baseResult;
                ArrayList<Group> clients = cResult.getObjects();
                // On page "0", the result replaces the list, and load-more stays on only for a
                // full page. For example, with sys_pagesize 20, a result of 20 groups enables it
                // and a result of 7 disables it.
                if ("0".equals(page)) {
                    layout.refreshSuccess();
                    groups.clear();
                    groups.addAll(clients);
                    int sysPagesize = getApplicationContext().getSysInitInfo()
                            .getSys_pagesize();
                    if (clients.size() < sysPagesize) {
                        layout.setLoadmoreable(false);
                    } else {
                        layout.setLoadmoreable(true);
                    }
                } else {
                    layout.loadmoreSuccess();
                    // A later page that is non-empty but short leaves load-more on, so the end is
                    // only detected by one more request that returns nothing.
                    if (clients.size() > 0) {
                        groups.addAll(clients);
                    } else {
                        layout.setLoadmoreable(false);
                        XtomToastUtil.showShortToast(mContext, "已经到最后啦");
                    }
                }
                freshData();
                break;
            case REQUEST_ADD:
                XtomToastUtil.showShortToast(mContext, "请求发送成功，正在等待管理员同意。");
                break;
            default:
                break;
        }
    }

    private void freshData() {
        // The adapter is built once around the same groups list object, so later changes to that
        // list only need notifyDataSetChanged.
        if (clientAdapter == null) {
            clientAdapter = new GroupListAdapter(mContext, groups, listView,
                    "4", null);
            clientAdapter.setEmptyString("没有符合条件的群组");
            listView.setAdapter(clientAdapter);
        } else {
            clientAdapter.setEmptyString("没有符合条件的群组");
            clientAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void callBackForServerFailed(HemaNetTask netTask,
                                           HemaBaseResult baseResult) {
        XYGGHttpInformation information = (XYGGHttpInformation) netTask
                .getHttpInformation();
        switch (information) {
            case GROUP_LIST:
                // The list is refreshed even on failure, so the adapter can show its empty text
                // when there are no groups.
                loadFailed(netTask);
                freshData();
                break;
            case REQUEST_ADD:
                showTextDialog(baseResult.getMsg());
                break;
            default:
                break;
        }
    }

    @Override
    protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
        XYGGHttpInformation information = (XYGGHttpInformation) netTask
                .getHttpInformation();
        switch (information) {
            case GROUP_LIST:
                loadFailed(netTask);
                freshData();
                break;
            case REQUEST_ADD:
                showTextDialog("请求发送失败");
                break;
            default:
                break;
        }
    }

    private void loadFailed(HemaNetTask netTask) {
        // For example, if a load-more from page 2 requested page 3 and failed, currentPage goes
        // back to 2. A failed page "0" only ends the refresh.
        String page = netTask.getParams().get("page");
        if ("0".equals(page)) {
            layout.refreshFailed();
        } else {
            layout.loadmoreFailed();
            currentPage--;
        }
    }

    @Override
    protected void findView() {
        editText = (EditText) findViewById(R.id.edittext);
        titleRight = (Button) findViewById(R.id.button_title_right);
        layout = (XtomRefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
        listView = (XtomListView) findViewById(R.id.listview);
    }

    @Override
    protected void getExras() {
    }

    @Override
    protected void setListener() {
        titleRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String kw = editText.getText().toString();
                // A blank keyword shows a dialog and sends nothing, leaving the keyword and page
                // unchanged.
                if (isNull(kw)) {
                    showTextDialog("请输入搜索条件");
                } else {
                    keyword = kw;
                    currentPage = 0;
                    isShowProgress = true;
                    groupList();
                }
            }
        });

        layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {

            @Override
            public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
                currentPage = 0;
                isShowProgress = false;
                groupList();
            }

            @Override
            public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
                // The page is advanced before sending, and loadFailed undoes this if the request
                // fails.
                currentPage++;
                isShowProgress = false;
                groupList();
            }
        });
    }

    /**
     * The result is shown by the REQUEST_ADD branches: a toast on success, the server message on a
     * server failure, or a generic dialog when no data came back.
     */
    public void requestAdd(String keytype, String keyid) {
        getNetWorker().requestAdd(user.getToken(), keytype, keyid);
    }
}
