/*
 * Screen for adding a voice entry. It inflates its layout, looks up the three title-bar views,
 * sets the title text, makes the left button close the screen and removes the right button. Each
 * network callback casts the task's request descriptor to XYGGHttpInformation and then switches on
 * it, but the switches list no request types.
 */
package com.welvatro.hm_xygg.chat;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_xygg.R;
import com.welvatro.hm_xygg.XYGGActivity;
import com.welvatro.hm_xygg.XYGGHttpInformation;

/**
 * 添加语音界面<br/>
 * <p/>
 * 继承XYGGActivity
 */
public class VoiceActivity extends XYGGActivity {
    /**
     * Title-bar views, assigned in findView and used in setListener.
     */
    private TextView text_title;
    private ImageButton button_title_left;// 左侧按钮
    private Button button_title_right;// 右侧按钮

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate so the views exist before any lookup the base
        // class's creation steps may trigger.
        setContentView(R.layout.activity_voice);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void callBeforeDataBack(HemaNetTask netTask) {
        // The cast assumes every task this screen receives carries an XYGGHttpInformation; any
        // other type throws ClassCastException.
        XYGGHttpInformation information = (XYGGHttpInformation) netTask
                .getHttpInformation();
        switch (information) {
        }
    }

    @Override
    protected void callAfterDataBack(HemaNetTask netTask) {
        XYGGHttpInformation information = (XYGGHttpInformation) netTask
                .getHttpInformation();
        switch (information) {
        }
    }

    @Override
    protected void callBackForServerSuccess(HemaNetTask netTask, HemaBaseResult baseResult) {
        XYGGHttpInformation information = (XYGGHttpInformation) netTask
                .getHttpInformation();
        switch (information) {
        }
    }

    @Override
    protected void callBackForServerFailed(HemaNetTask netTask, HemaBaseResult baseResult) {
        XYGGHttpInformation information = (XYGGHttpInformation) netTask
                .getHttpInformation();
        switch (information) {
        }
    }

    @Override
    protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
        XYGGHttpInformation information = (XYGGHttpInformation) netTask
                .getHttpInformation();
        switch (information) {
        }
    }

    @Override
    protected void findView() {
        // findView must run before setListener, which dereferences these fields and would
        // otherwise throw NullPointerException.
        text_title = (TextView) findViewById(R.id.text_title);
        button_title_left = (ImageButton) findViewById(R.id.button_title_left);
        button_title_right = (Button) findViewById(R.id.button_title_right);
    }

    @Override
    protected void getExras() {

    }

    @Override
    protected void setListener() {
        // 头部区域信息---------------------------------------------
        text_title.setText("添加语音");

        // 控制头部左侧按钮
        button_title_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // finish closes this screen and returns to the previous one in the back stack.
                finish();
            }
        });

        // 隐藏头部右侧按钮
        button_title_right.setVisibility(View.GONE);
	}
}
