/*
 * Searches groups by keyword and shows the results in a paged list with pull-to-refresh and
 * load-more. A search starts from the title-right button, which stores the keyword, resets the
 * page and shows a progress dialog; refresh and load-more reuse that keyword and adjust
 * currentPage before calling groupList. The network callbacks read the page back from the request
 * to decide whether to replace or append to the shared groups list, then redraw through freshData.
 * Failed load-more requests roll currentPage back. requestAdd sends a join request whose outcome
 * is reported by the REQUEST_ADD branches.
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
import com.welvatro.hm_xygg.adapter.AssociationListAdapter;
import com.welvatro.hm_xygg.model.Group;
import com.welvatro.hm_xygg.model.User;

import java.util.ArrayList;

import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class AssociationSearchActivity extends XYGGActivity {
    private EditText editText;
    private Button titleRight;
    private XtomRefreshLoadmoreLayout layout;
    private XtomListView listView;
    private ArrayList<Group> groups = new ArrayList<Group>();
    /**
     * Page number sent with each group-list request, where 0 is the first page. It is raised
     * before a load-more and lowered again if that request fails, so a retry asks for the same
     * page.
     */
    private Integer currentPage = 0;
    private AssociationListAdapter clientAdapter;
    /**
     * True only for searches started from the button, so pull-to-refresh and load-more run without
     * the blocking dialog.
     */
    private boolean isShowProgress;
    private User user;
    /**
     * Set only by a successful button click; refresh and load-more resend the last keyword, which
     * is null before the first search.
     */
    private String keyword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The user must be set before groupList or requestAdd run, since both call getToken on it.
        setContentView(R.layout.activity_friendsearch);
        user = getApplicationContext().getLoginUser();
        super.onCreate(savedInstanceState);
    }

    private void groupList() {
        String token = user.getToken();
        // The page travels as a string; the callbacks read it back from the task's page parameter
        // to tell a first-page load from a load-more.
        getNetWorker().groupList(token, "5", keyword, currentPage.toString());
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
                // The list layout is made visible after any group-list response, success or
                // failure.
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
                // A first page replaces the whole list; for example 7 results against a system
                // page size of 10 means no further page exists, so load-more is switched off.
                if ("0".equals(page)) {
                    layout.refreshSuccess();
                    groups.clear();
                    groups.addAll(clients);
                    // 没有更多数据
                    int sysPagesize = getApplicationContext().getSysInitInfo()
                            .getSys_pagesize();
                    if (clients.size() < sysPagesize) {
                        layout.setLoadmoreable(false);
                    } else {
                        layout.setLoadmoreable(true);
                    }
                } else {
                    layout.loadmoreSuccess();
                    // A load-more appends; an empty page switches load-more off and tells the user
                    // the end is reached.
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
                XtomToastUtil.showShortToast(
                        mContext, "请求发送成功，正在等待管理员同意。");
                break;
            default:
                break;
        }
    }

    private void freshData() {
        // The adapter is created once on the first result and shares the groups list, so later
        // clears and appends only need notifyDataSetChanged.
        if (clientAdapter == null) {
            clientAdapter = new AssociationListAdapter(mContext, groups,
                    listView, "3", null);
            clientAdapter.setEmptyString("没有符合条件的社团");
            listView.setAdapter(clientAdapter);
        } else {
            clientAdapter.setEmptyString("没有符合条件的社团");
            clientAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void callBackForServerFailed(HemaNetTask netTask,
                                           HemaBaseResult baseResult) {
        XYGGHttpInformation information = (XYGGHttpInformation) netTask.getHttpInformation();
        switch (information) {
            case GROUP_LIST:
                // A failed first page only ends the refresh and leaves the current list as it was.
                if ("0".equals(netTask.getParams().get("page"))) {
                    layout.refreshFailed();
                } else {
                    layout.loadmoreFailed();
                    // Undoes the increment from onStartLoadmore: if loading page 2 fails,
                    // currentPage returns to 1 and the next load-more asks for page 2 again.
                    currentPage--;
                }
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
    protected void callBackForGetDataFailed(HemaNetTask netTask,
                                            int failedType) {
        XYGGHttpInformation information = (XYGGHttpInformation) netTask.getHttpInformation();
        switch (information) {
            case GROUP_LIST:
                if ("0".equals(netTask.getParams().get("page"))) {
                    layout.refreshFailed();
                } else {
                    layout.loadmoreFailed();
                    // Same rollback as for a server failure, here for a request that got no usable
                    // data back.
                    currentPage--;
                }
                freshData();
                break;
            case REQUEST_ADD:
                showTextDialog("请求发送失败");
                break;
            default:
                break;
        }
    }

    @Override
    protected void getExras() {
    }

    @Override
    protected void findView() {
        editText = (EditText) findViewById(R.id.edittext);
        titleRight = (Button) findViewById(R.id.button_title_right);
        layout = (XtomRefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
        listView = (XtomListView) findViewById(R.id.listview);
    }

    @Override
    protected void setListener() {
        titleRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String kw = editText.getText().toString();
                // An empty keyword shows a prompt and keeps the previous keyword and page
                // unchanged.
                if (isNull(kw)) {
                    showTextDialog("请输入搜索条件");
                    return;
                }
                keyword = kw;
                currentPage = 0;
                isShowProgress = true;
                groupList();
            }
        });
        layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {

            @Override
            public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
                // Refresh restarts at the first page with the stored keyword and no progress
                // dialog.
                currentPage = 0;
                isShowProgress = false;
                groupList();
            }

            @Override
            public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
                // The page is raised before the request; both failure callbacks lower it again.
                currentPage++;
                isShowProgress = false;
                groupList();
            }
        });

    }

    /**
     * Public so the join request can be sent from outside this class; success shows a toast and
     * failure shows a dialog.
     */
    public void requestAdd(String keytype, String keyid) {
        getNetWorker().requestAdd(user.getToken(),
                keytype, keyid);
    }
}
