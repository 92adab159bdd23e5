/*
 * Searches the logged-in user's client list by keyword and shows the results as pages in a
 * pull-to-refresh, load-more list. Pressing the title button or pulling to refresh asks for page
 * 0, and the answer replaces the list. Loading more raises currentPage, and the answer is
 * appended. Each response reads back its own task's "page" parameter, not currentPage, to choose
 * between replacing and appending. A failed later page steps currentPage back so the same page is
 * asked for again, and the blocking progress dialog shows only for searches started by the button.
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
import com.welvatro.hm_xygg.adapter.ClientAdapter;
import com.welvatro.hm_xygg.model.Client;
import com.welvatro.hm_xygg.model.User;

import java.util.ArrayList;

import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class FriendSearchActivity extends XYGGActivity {
    private EditText editText;
    private Button titleRight;
    /**
     * 列表布局
     */
    private XtomListView listView;
    /**
     * Created lazily by freshData and bound to the clients field, so changes made to that list
     * show after notifyDataSetChanged.
     */
    private ClientAdapter clientAdapter;
    /**
     * 数据集合
     */
    private ArrayList<Client> clients = new ArrayList<>();
    /**
     * 刷新加载更多的布局
     */
    private XtomRefreshLoadmoreLayout layout;
    /**
     * Page number sent with the next request; the load-more listener raises it before asking, and
     * loadFailed lowers it again if that request fails.
     */
    private Integer currentPage = 0; // 将要获取的页
    /**
     * Last keyword accepted by the search button; refresh and load more reuse it rather than the
     * edit box's current text.
     */
    private String keyword;
    /**
     * True only for button searches, so callBeforeDataBack shows the dialog then and not during
     * the layout's own refresh or load-more animations.
     */
    private boolean isShowProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_friendsearch);
        super.onCreate(savedInstanceState);

    }

    /**
     * Needs a logged-in user. The current page is sent as a string, and the success and failure
     * callbacks later read it back through the task's "page" parameter.
     */
    private void clientList() {
        User user = getApplicationContext().getLoginUser();
        String token = user.getToken();
        getNetWorker().clientList(token, "5", "0", keyword, currentPage.toString());
    }

    @Override
    protected void callBeforeDataBack(HemaNetTask netTask) {
        XYGGHttpInformation information = (XYGGHttpInformation) netTask.getHttpInformation();
        switch (information) {
            case CLIENT_LIST:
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
        XYGGHttpInformation information = (XYGGHttpInformation) netTask.getHttpInformation();
        switch (information) {
            case CLIENT_LIST:
                // Runs after every client-list request finishes, so the dialog opened in
                // callBeforeDataBack is closed whether or not the request succeeded.
                cancelProgressDialog();
                layout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void callBackForServerSuccess(HemaNetTask netTask,
                                            HemaBaseResult baseResult) {
        XYGGHttpInformation information = (XYGGHttpInformation) netTask.getHttpInformation();
        switch (information) {
            case CLIENT_LIST:
                String page = (String) netTask.getParams().get("page");
                @SuppressWarnings("unchecked")
                HemaPageArrayResult<Client> cResult = (HemaPageArrayResult<Client>) baseResult;
                // This local list hides the field of the same name, so the field is written
                // through this.clients.
                ArrayList<Client> clients = cResult.getObjects();

                // Page "0" means a new search or refresh, so old rows are dropped. Example: with a
                // system page size of 10, a reply of 7 rows turns load-more off, and a reply of 10
                // leaves it on.
                if ("0".equals(page)) {
                    layout.refreshSuccess();
                    this.clients.clear();
                    this.clients.addAll(clients);
                    int sysPagesize = getApplicationContext().getSysInitInfo().getSys_pagesize();
                    if (clients.size() < sysPagesize)
                        layout.setLoadmoreable(false);
                    else layout.setLoadmoreable(true);
                } else {
                    layout.loadmoreSuccess();
                    // An empty later page is taken as the end of the data: load-more is switched
                    // off and the user is told nothing more remains.
                    if (clients.size() > 0) {
                        this.clients.addAll(clients);
                    } else {
                        layout.setLoadmoreable(false);
                        XtomToastUtil.showShortToast(mContext, "已经到最后啦");
                    }
                }
                freshData();
                break;
            default:
                break;
        }
    }

    /**
     * Rebuilds the list view in both the success and failure paths, so an empty result shows the
     * adapter's empty message.
     */
    private void freshData() {
        if (clientAdapter == null) {
            clientAdapter = new ClientAdapter(mContext, clients, listView);
            clientAdapter.setEmptyString("没有符合条件的好友");
            listView.setAdapter(clientAdapter);
        } else {
            clientAdapter.setEmptyString("没有符合条件的好友");
            clientAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void callBackForServerFailed(HemaNetTask netTask,
                                           HemaBaseResult baseResult) {
        XYGGHttpInformation information = (XYGGHttpInformation) netTask.getHttpInformation();
        switch (information) {
            case CLIENT_LIST:
                loadFailed(netTask);
                freshData();
                break;
            default:
                break;
        }
    }

    @Override
    protected void callBackForGetDataFailed(HemaNetTask netTask,
                                            final int failedType) {
        XYGGHttpInformation information = (XYGGHttpInformation) netTask.getHttpInformation();
        switch (information) {
            case CLIENT_LIST:
                loadFailed(netTask);
                freshData();
                break;
            default:
                break;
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

    /**
     * Ends the layout's refresh or load-more animation to match the failed page. Example: a load
     * more raises currentPage from 1 to 2; if it fails, it drops back to 1, so the next load more
     * asks for page 2 again.
     */
    private void loadFailed(HemaNetTask netTask) {
        String page = netTask.getParams().get("page");
        if ("0".equals(page)) {
            layout.refreshFailed();
        } else {
            currentPage--;
            layout.loadmoreFailed();
        }
    }

    @Override
    protected void setListener() {
        titleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String kw = editText.getText().toString();
                // An empty entry is rejected before keyword or currentPage change, so a later
                // refresh still uses the previous search.
                if (isNull(kw)) {
                    showTextDialog("请输入搜索条件");
                } else {
                    keyword = kw;
                    currentPage = 0;
                    isShowProgress = true;
                    clientList();
                }
            }
        });
        layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {

            @Override
            public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
                // Refresh keeps the stored keyword and restarts at page 0, and the success
                // callback then replaces the whole list.
                currentPage = 0;
                isShowProgress = false;
                clientList();
            }

            @Override
            public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
                currentPage++;
                isShowProgress = false;
                clientList();
            }
        });
    }

}
