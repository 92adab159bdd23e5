/*
 * Settings screen: each row opens a sub-screen, the update row compares the installed version with
 * the server's latest, and the logout button leads through a confirmation dialog to a
 * CLIENT_LOGINOUT request. The network callbacks show and hide a progress dialog around that
 * request and then, on server success, server failure or fetch failure alike, wipe the local login
 * state and go back to the login screen. Both dialogs are built on first use and kept in fields,
 * so later clicks reuse the same instance and listener.
 */
package com.welvatro.hm_xygg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.HemaUtil;
import com.welvatro.hm_FrameWork.dialog.HemaButtonDialog;
import com.welvatro.hm_FrameWork.dialog.HemaButtonDialog.OnButtonListener;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_xygg.R;
import com.welvatro.hm_xygg.XYGGActivity;
import com.welvatro.hm_xygg.XYGGApplication;
import com.welvatro.hm_xygg.XYGGHttpInformation;
import com.welvatro.hm_xygg.XYGGUpGrade;
import com.welvatro.hm_xygg.db.UserDBHelper;
import com.welvatro.hm_xygg.model.User;

import xtom.frame.XtomActivityManager;
import xtom.frame.util.XtomSharedPreferencesUtil;

//设置界面
public class SetActivity extends XYGGActivity {

    private ImageButton button_title_left;
    private TextView text_title;
    private Button button_title_right;

    private RelativeLayout rl_manage, rl_about_us, rl_developer, rl_update, rl_advice;
    private Button logout_submit;

    /**
     * Null until the first time showUpdateDialog runs; after that it holds the dialog and its
     * ButtonListener.
     */
    private HemaButtonDialog updateDialog;
    /**
     * Null until the first logout click; after that it holds the dialog and its
     * ButtonLogoutListener.
     */
    private HemaButtonDialog logoutDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_set);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void findView() {
        button_title_left = (ImageButton) findViewById(R.id.button_title_left);
        text_title = (TextView) findViewById(R.id.text_title);
        button_title_right = (Button) findViewById(R.id.button_title_right);

        rl_manage = (RelativeLayout) findViewById(R.id.rl_manage);
        rl_about_us = (RelativeLayout) findViewById(R.id.rl_about_us);
        rl_developer = (RelativeLayout) findViewById(R.id.rl_developer);
        rl_update = (RelativeLayout) findViewById(R.id.rl_update);
        rl_advice = (RelativeLayout) findViewById(R.id.rl_advice);

        logout_submit = (Button) findViewById(R.id.logout_submit);

        // The title is fixed text, and the right title button is hidden because this screen gives
        // it no action.
        text_title.setText("设置");
        button_title_right.setVisibility(View.GONE);
    }

    /**
     * This screen reads no intent extras.
     */
    @Override
    protected void getExras() {

    }

    @Override
    protected void setListener() {
        button_title_left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        rl_manage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(mContext, AccountManagementActivity.class);
                startActivity(intent);
            }
        });

        rl_about_us.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(mContext, AboutUsActivity.class);
                startActivity(intent);
            }
        });

        rl_developer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(mContext,
                        DeveloperActivity.class);
                startActivity(intent);
            }
        });

        rl_update.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                //检查版本更新
                String sysVersion = XYGGApplication.getInstance()
                        .getSysInitInfo().getSys_last_version();
                String version = HemaUtil.getAppVersion(mContext);
                // The installed version comes from the package and the latest from the
                // application's system init info, so that info must already be loaded or the call
                // chain above fails. A true result offers the upgrade; otherwise only a notice
                // text is shown.
                if (HemaUtil.isNeedUpDate(version, sysVersion)) {
                    showUpdateDialog();
                } else {
                    showTextDialog("当前已经是最新版本了哦！");
                }
            }
        });

        rl_advice.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(mContext, AdviceActivity.class);
                startActivity(intent);
            }
        });

        logout_submit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout is never sent straight from the button; the user must confirm in the
                // dialog first.
                showLogoutDialog();
            }
        });

    }

    private void showLogoutDialog() {
        // The dialog is configured once; the null check stops repeat clicks from stacking new
        // dialogs and listeners.
        if (logoutDialog == null) {
            logoutDialog = new HemaButtonDialog(mContext);
            logoutDialog.setRightButtonTextColor(getResources().getColor(
                    R.color.button_right));
            logoutDialog.setText("您确定要退出吗？");
            logoutDialog.setLeftButtonText("取消");
            logoutDialog.setRightButtonText("退出");
            // The right button ("退出") is the one that fires the logout request.
            logoutDialog.setButtonListener(new ButtonLogoutListener());
        }
        logoutDialog.show();
    }

    public void showUpdateDialog() {
        if (updateDialog == null) {
            updateDialog = new HemaButtonDialog(mContext);
            updateDialog.setRightButtonTextColor(getResources().getColor(
                    R.color.button_right));
            updateDialog.setText("有新的软件版本\n是否升级？");
            updateDialog.setLeftButtonText("取消");
            updateDialog.setRightButtonText("升级");
            // The right button ("升级") starts the upgrade through ButtonListener.
            updateDialog.setButtonListener(new ButtonListener());
        }
        updateDialog.show();
    }

    @Override
    protected void callBeforeDataBack(HemaNetTask netTask) {
        XYGGHttpInformation information = (XYGGHttpInformation) netTask.getHttpInformation();
        // Only the logout request is handled here; any other task type reaching this screen falls
        // to default and is ignored.
        switch (information) {
            case CLIENT_LOGINOUT:
                // Shown before the request goes out and cancelled in callAfterDataBack, so it is
                // dismissed whatever the outcome.
                showProgressDialog("正在退出");
                break;
            default:
                break;
        }
    }

    @Override
    protected void callAfterDataBack(HemaNetTask netTask) {
        XYGGHttpInformation information = (XYGGHttpInformation) netTask.getHttpInformation();
        switch (information) {
            case CLIENT_LOGINOUT:
                cancelProgressDialog();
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
            case CLIENT_LOGINOUT:
                // On success the local session is cleared and the user lands on the login screen.
                logoutSuccess();
                break;
            default:
                break;
        }
    }

    /**
     * Clears the user database and blanks the saved username and password, so no automatic login
     * can reuse them. It also drops the in-memory user.
     */
    private void logoutSuccess() {
        // 清除所属缓存

        UserDBHelper dbHelper = new UserDBHelper(mContext);
        dbHelper.clear();
        XtomSharedPreferencesUtil
                .save(mContext, "username", "");
        XtomSharedPreferencesUtil
                .save(mContext, "password", "");

        XYGGApplication.getInstance().setUser(null);

        // Every open activity is finished before LoginActivity starts, so the login screen is the
        // only one left and back cannot return to screens of the old session.
        XtomActivityManager.finishAll();
        Intent it = new Intent(mContext, LoginActivity.class);
        startActivity(it);
    }

    @Override
    protected void callBackForServerFailed(HemaNetTask netTask,
                                           HemaBaseResult baseResult) {
        XYGGHttpInformation information = (XYGGHttpInformation) netTask.getHttpInformation();
        switch (information) {
            case CLIENT_LOGINOUT:
                // A server-side failure is still treated as a logout: the local session is cleared
                // anyway, so the user is never stuck logged in.
                logoutSuccess();
                break;
            default:
                break;
        }
    }

    @Override
    protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
        XYGGHttpInformation information = (XYGGHttpInformation) netTask.getHttpInformation();
        switch (information) {
            case CLIENT_LOGINOUT:
                // The same holds when the request itself fails to get data; any outcome of
                // CLIENT_LOGINOUT ends in logoutSuccess.
                logoutSuccess();
                break;
            default:
                break;
        }
    }

    /**
     * Handles the logout confirmation dialog: left cancels, right sends the logout request with
     * the current user's token.
     */
    private class ButtonLogoutListener implements OnButtonListener {

        @Override
        public void onLeftButtonClick(HemaButtonDialog dialog) {
            dialog.cancel();
        }

        @Override
        public void onRightButtonClick(HemaButtonDialog dialog) {
            // The dialog is closed before the request starts, so the progress dialog from
            // callBeforeDataBack is not covered by it.
            dialog.cancel();
            XYGGApplication application = XYGGApplication.getInstance();
            User user = application.getLoginUser();
            // The logout request needs a logged-in user; getLoginUser() must return non-null here or
            // getToken() throws.
            getNetWorker().clientLoginout(user.getToken());
        }
    }

    /**
     * Handles the update dialog. Because updateDialog keeps this one listener, the XYGGUpGrade
     * below is created once and reused on every later upgrade click.
     */
    private class ButtonListener implements OnButtonListener {
        private XYGGUpGrade upGrade;

        @Override
        public void onLeftButtonClick(HemaButtonDialog dialog) {
            dialog.cancel();
        }

        @Override
        public void onRightButtonClick(HemaButtonDialog dialog) {
            dialog.cancel();
            if (upGrade == null) {
                // Created lazily on the first confirm, not when the listener is built.
                upGrade = new XYGGUpGrade(mContext);
            }
            // The same system init info that supplied the latest version number is handed to the
            // upgrader.
            upGrade.upGrade(XYGGApplication.getInstance()
                    .getSysInitInfo());
        }
    }
}
