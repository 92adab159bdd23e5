/*
 * Shows a paged, pull-to-refresh list of members for the group or organisation named by the intent
 * extras keytype and keyid, and sends a member operation for the row the adapter last recorded as
 * clicked. clientList issues the list request for the page held in current_page.
 * callBackForServerSuccess merges each reply into the shared clients list, and freshData pushes
 * that list to the adapter. Page 0 replaces the list and later pages append to it. A failed
 * load-more rolls current_page back so the next load-more asks for the same page again.
 */
package com.welvatro.hm_xygg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.hm_xygg.R;
import com.welvatro.hm_xygg.XYGGActivity;
import com.welvatro.hm_xygg.XYGGApplication;
import com.welvatro.hm_xygg.XYGGHttpInformation;
import com.welvatro.hm_xygg.adapter.MemberManageAdapter;
import com.welvatro.hm_xygg.model.Client;
import com.welvatro.hm_xygg.model.User;

import java.util.ArrayList;

import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * 组织管理成员
 */
public class MemberManageActivity extends XYGGActivity {
    private ImageButton button_title_left;
    private TextView text_title;
    private Button button_title_right;
    private XtomRefreshLoadmoreLayout layout;
    private ProgressBar progressBar;
    private XtomListView listView;
    private MemberManageAdapter adapter;
    /**
     * Owned by this activity and handed to the adapter by reference, so later clear/addAll/remove
     * calls show up after notifyDataSetChanged without passing the list again.
     */
    private ArrayList<Client> clients = new ArrayList<Client>();
    /**
     * Page counter sent as a string ("0", "1", …); 0 means a fresh load, and callbacks tell fresh
     * from appended results by comparing the sent page with "0".
     */
    private Integer current_page = 0;
    private User user;
    private String keytype;
    private String keyid;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_recent_visit);
        // The logged-in user is read before super.onCreate, and the first list request is sent
        // only after it, because clientList needs user's token.
        user = XYGGApplication.getInstance().getLoginUser();
        super.onCreate(savedInstanceState);
        clientList(current_page.toString());

    }

    @Override
    protected void findView() {
        button_title_left = (ImageButton) findViewById(R.id.button_title_left);
        text_title = (TextView) findViewById(R.id.text_title);
        button_title_right = (Button) findViewById(R.id.button_title_right);
        layout = (XtomRefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        listView = (XtomListView) findViewById(R.id.listview);
        text_title.setText("成员管理");
        button_title_right.setVisibility(View.GONE);

    }

    @Override
    protected void getExras() {

        keytype = mIntent.getStringExtra("keytype");
        keyid = mIntent.getStringExtra("keyid");

    }

    @Override
    protected void setListener() {
        button_title_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        layout.setOnStartListener(new StartListener());
    }

    /**
     * 获取成员列表
     *
     * @param page
     */
    private void clientList(String page) {
        // Each supported keytype "1" to "5" maps to a fixed type code sent to the server
        // ("1"→"11", "2"→"7", "3"→"6", "4"→"8", "5"→"9"). A null or any other keytype sends no
        // request at all.
        if ("1".equals(keytype)) {
            getNetWorker().clientList(user.getToken(), "11", keyid, "无",
						            page);
        } else if ("2".equals(keytype)) {
            getNetWorker().clientList(user.getToken(), "7", keyid, "无",
						            page);
        } else if ("3".equals(keytype)) {
            getNetWorker().clientList(user.getToken(), "6", keyid, "无",
						            page);
        } else if ("4".equals(keytype)) {
            getNetWorker().clientList(user.getToken(), "8", keyid, "无",
						            page);
        } else if ("5".equals(keytype)) {
            getNetWorker().clientList(user.getToken(), "9", keyid, "无",
						            page);

        }

    }

    /**
     * Sends the operation for the member stored as the tag of the adapter's last clicked view, so
     * it must only run after the adapter has recorded a click on a row tagged with a Client.
     * keytype "4" and "5" are swapped to "5" and "4"; every other keytype is sent unchanged.
     */
    public void clientSaveOperate() {
        if ("4".equals(keytype)) {
            getNetWorker().clientSaveoperate(user.getToken(), "5", keyid,
											((Client) adapter.getClickView().getTag()).getClient_id());
        } else if ("5".equals(keytype)) {
            getNetWorker().clientSaveoperate(user.getToken(), "4", keyid,
											((Client) adapter.getClickView().getTag()).getClient_id());
        } else {
            getNetWorker().clientSaveoperate(user.getToken(), keytype, keyid,
											((Client) adapter.getClickView().getTag()).getClient_id());

        }
    }

    @Override
    protected void callBeforeDataBack(HemaNetTask netTask) {
    }

    @Override
    protected void callAfterDataBack(HemaNetTask netTask) {
        XYGGHttpInformation information = (XYGGHttpInformation) netTask
								            .getHttpInformation();
        switch (information) {

            case CLIENT_LIST:
                // The progress bar is hidden and the list shown after the list request completes,
                // whether it succeeded or failed.
                progressBar.setVisibility(View.GONE);
                layout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void callBackForServerSuccess(HemaNetTask netTask,
									        HemaBaseResult baseResult) {
        XYGGHttpInformation information = (XYGGHttpInformation) netTask
								            .getHttpInformation();
        switch (information) {
            case CLIENT_LIST:
                String page = (String) netTask.getParams().get("page");
                HemaPageArrayResult<Client> bResult = (HemaPageArrayResult<Client>) baseResult;
                // This local list shadows the field; the field is reached through this.clients
                // below.
                ArrayList<Client> clients = bResult.getObjects();
                if ("0".equals(page)) {
                    layout.refreshSuccess();
                    this.clients.clear();
                    this.clients.addAll(clients);
                    XYGGApplication application = XYGGApplication.getInstance();
                    // For a fresh load, load-more stays enabled only when a full page came back.
                    // For example, with a page size of 10, a reply of 7 members turns load-more
                    // off and a reply of 10 keeps it on.
                    int maxnum = application.getSysInitInfo().getSys_pagesize();
                    if (clients.size() < maxnum) {
                        layout.setLoadmoreable(false);
                    } else {
                        layout.setLoadmoreable(true);
                    }
                } else {
                    layout.loadmoreSuccess();
                    // A later page with any members is appended, and load-more stays on even if
                    // that page is short; only an empty page turns it off and shows the
                    // end-of-list toast.
                    if (clients.size() > 0) {
                        this.clients.addAll(clients);
                    } else {
                        layout.setLoadmoreable(false);
                        XtomToastUtil.showShortToast(mContext, "已经到最后啦");
                    }
                }
                freshData();
                break;
            case CLIENT_SAVEOPERATE:
                XtomToastUtil.showShortToast(mContext, baseResult.getMsg());
                // The removed member is the Client whose client_id this task sent.
                Client removed = null;
                // Finds the local member whose client_id equals the one this request sent; with
                // duplicates the last match wins. If none matches, removed stays null, so the
                // remove below does nothing and the admin check is skipped.
                for (Client client : this.clients) {
                    if (client.getClient_id().equals(netTask.getParams().get("client_id"))) {
                        removed = client;
                    }
                }
                this.clients.remove(removed);
                // When the removed member had adminflag "1", every related screen still open is
                // finished through its static instance and MyGroupActivity is started anew, so
                // this screen closes instead of refreshing its list.
                if (removed != null && removed.getAdminflag().equals("1")) {
                    if (OrganizationManageActivity.instance != null) {
                        OrganizationManageActivity.instance.finish();
                    }
                    if (GroupDetailActivity.instance != null) {
                        GroupDetailActivity.instance.finish();
                    }
                    if (MyGroupActivity.instance != null) {
                        MyGroupActivity.instance.finish();
                    }
                    if (RequestListActivity.instance != null) {
                        RequestListActivity.instance.finish();
                    }
                    Intent intent = new Intent(mContext, MyGroupActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                } else {
                    freshData();
                    break;
                }
            default:
                break;
        }
    }

    private void freshData() {
        // The adapter is built lazily on the first data callback, which includes a failed fresh
        // load, so the empty-list text can appear even when nothing was fetched.
        if (adapter == null) {
            adapter = new MemberManageAdapter(mContext, clients, listView);
            adapter.setEmptyString("成员列表为空");
            listView.setAdapter(adapter);
        } else {
            adapter.setEmptyString("成员列表为空");
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void callBackForServerFailed(HemaNetTask netTask,
									       HemaBaseResult baseResult) {
        XYGGHttpInformation information = (XYGGHttpInformation) netTask
								            .getHttpInformation();
        switch (information) {
            case CLIENT_LIST:
                // Server-side rejections of the list are handled the same way as transport
                // failures below.
                String page = (String) netTask.getParams().get("page");
                if ("0".equals(page)) {
                    layout.refreshFailed();
                    freshData();
                } else {
                    layout.loadmoreFailed();
                    // Undoes the increment made in onStartLoadmore; for example, a failed request
                    // for page 2 sets the counter back to 1, so the next load-more asks for page 2
                    // again.
                    current_page--;
                }
                break;
            case CLIENT_SAVEOPERATE:
                // A rejected member operation shows the server's message in a dialog and leaves
                // the list unchanged.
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
            case CLIENT_LIST:
                String page = (String) netTask.getParams().get("page");
                if ("0".equals(page)) {
                    layout.refreshFailed();
                    freshData();
                } else {
                    layout.loadmoreFailed();
                    current_page--;
                }
                break;
            case CLIENT_SAVEOPERATE:
                // When the member operation does not reach the server, a fixed failure message is
                // shown instead.
                showTextDialog("踢出成员失败");
                break;
            default:
                break;
        }
    }

    private class StartListener implements XtomRefreshLoadmoreLayout.OnStartListener {

        @Override
        public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
            // A refresh always restarts from page 0, so the success callback clears the list and
            // replaces it with the new results.
            current_page = 0;
            clientList(current_page.toString());
        }

        @Override
        public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
            // The counter is advanced before the request is sent; the failure callbacks decrement
            // it again if the request does not succeed.
            current_page++;
            clientList(current_page.toString());
        }


    }
}
