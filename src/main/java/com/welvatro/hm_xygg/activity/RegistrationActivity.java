/*
 * Registration screen: the user fills in a name, contact details and a description, and the
 * title-bar confirm button checks that each one is non-blank before sending them, with the
 * logged-in user's token, through the network worker's applyAdd call. The base activity routes
 * each network task back through the callBefore, callAfter and callBack hooks, and each hook
 * switches on the task's XYGGHttpInformation and reacts only to APPLY_ADD. A progress dialog spans
 * the request. Success shows the server message and closes the screen after one second, while
 * either kind of failure only shows a message.
 */
package com.welvatro.hm_xygg.activity;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_xygg.R;
import com.welvatro.hm_xygg.XYGGActivity;
import com.welvatro.hm_xygg.XYGGHttpInformation;
import com.welvatro.hm_xygg.model.User;

import xtom.frame.util.XtomToastUtil;

/**
 * 报名界面
 */
public class RegistrationActivity extends XYGGActivity {

    private ImageButton titleLeft;// 标题左控件
    private TextView titleText;// 标题控件
    private Button titleRight;// 标题右控件

    private EditText name;// 姓名
    private EditText tel;// 联系方式
    private EditText description;// 描述

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the views that findView looks up are already
        // in the content view.
        setContentView(R.layout.activity_registration);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void findView() {
        titleText = (TextView) findViewById(R.id.text_title);
        titleLeft = (ImageButton) findViewById(R.id.button_title_left);
        titleRight = (Button) findViewById(R.id.button_title_right);

        name = (EditText) findViewById(R.id.name);
        tel = (EditText) findViewById(R.id.tel);
        description = (EditText) findViewById(R.id.description);

        // Caps the name at 8 characters. setFilters replaces any filters the layout set on this
        // field rather than adding to them.
        InputFilter[] filters = {new InputFilter.LengthFilter(8)};
        name.setFilters(filters);
    }

    @Override
    protected void getExras() {

    }

    @Override
    protected void setListener() {
        // Title bar text and listeners are set here, not in findView, so this hook runs after the
        // views are found.
        titleText.setText("报名");
        titleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleRight.setText("确定");
        titleRight.setOnClickListener(new RegistrationListener());
    }

    @Override
    protected void callBeforeDataBack(HemaNetTask netTask) {
        XYGGHttpInformation information = (XYGGHttpInformation) netTask
                .getHttpInformation();
        // Other task types reaching this hook are ignored because no other case is listed.
        switch (information) {
            case APPLY_ADD:
                showProgressDialog("正在报名");
                break;
        }
    }

    @Override
    protected void callAfterDataBack(HemaNetTask netTask) {
        XYGGHttpInformation information = (XYGGHttpInformation) netTask
                .getHttpInformation();
        switch (information) {
            case APPLY_ADD:
                // Always dismisses the dialog opened in callBeforeDataBack, whatever the outcome.
                cancelProgressDialog();
                break;
        }
    }

    @Override
    protected void callBackForServerSuccess(HemaNetTask netTask,
                                            HemaBaseResult baseResult) {
        XYGGHttpInformation information = (XYGGHttpInformation) netTask
                .getHttpInformation();
        switch (information) {
            case APPLY_ADD:
                showTextDialog(baseResult.getMsg());
                // The description view only provides a handler. Closing after 1000 ms leaves the
                // server message on screen briefly before the activity finishes.
                description.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        RegistrationActivity.this.finish();
                    }
                }, 1000);
                break;
        }
    }

    @Override
    protected void callBackForServerFailed(HemaNetTask netTask,
                                           HemaBaseResult baseResult) {
        XYGGHttpInformation information = (XYGGHttpInformation) netTask
                .getHttpInformation();
        switch (information) {
            case APPLY_ADD:
                showTextDialog(baseResult.getMsg());
                break;
        }
    }

    /**
     * failedType is not checked. Every APPLY_ADD transport failure shows the same fixed message.
     */
    @Override
    protected void callBackForGetDataFailed(HemaNetTask netTask,
                                            int failedType) {
        XYGGHttpInformation information = (XYGGHttpInformation) netTask
                .getHttpInformation();
        switch (information) {
            case APPLY_ADD:
                showTextDialog("报名失败");
                break;
        }
    }

    // 确定点击
    private class RegistrationListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Fields are checked in order: name, contact, description. The first blank one shows a
            // toast and stops the submit. Trimming makes whitespace-only input such as "  " count
            // as empty, because it becomes "" with length 0.
            String s1 = name.getText().toString().trim();
            if (s1.length() < 1) {
                XtomToastUtil.showShortToast(mContext, "请输入姓名");
                return;
            }
            String s2 = tel.getText().toString().trim();
            if (s2.length() < 1) {
                XtomToastUtil.showShortToast(mContext, "请输入联系方式");
                return;
            }
            String s3 = description.getText().toString().trim();
            if (s3.length() < 1) {
                XtomToastUtil.showShortToast(mContext, "请输入描述");
                return;
            }

            // The request sends the trimmed values, not the raw text of the fields.
            User user = getApplicationContext().getLoginUser();
            getNetWorker().applyAdd(user.getToken(), s1, s2, s3);
        }
    }

}
