/*
 * Shows the logged-in user's college as three swipeable pages under a three-button tab bar, with
 * an indicator bar under the checked tab, and shows a manage button only once the server confirms
 * admin rights. onCreate loads the user before the base setup runs, then sizes the indicator,
 * builds the pages and sends the admin check. The tab listener and the page listener each drive
 * the other, so a tap or a swipe leaves both on the same page. The field index records the current
 * page so that onResume can refresh it. The network callbacks act only on the admin-check request.
 */
package com.welvatro.hm_xygg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.view.RefreshLoadmoreLayout;
import com.welvatro.hm_xygg.R;
import com.welvatro.hm_xygg.XYGGActivity;
import com.welvatro.hm_xygg.XYGGApplication;
import com.welvatro.hm_xygg.XYGGHttpInformation;
import com.welvatro.hm_xygg.adapter.MyCollegePagerAdapter;
import com.welvatro.hm_xygg.model.User;

import java.util.ArrayList;

import xtom.frame.util.XtomWindowSize;

/**
 * "我的学院"页面
 */
public class MyCollegeActivity extends XYGGActivity {
    private User user;
    private ImageButton button_title_left;
    private TextView text_title;
    private Button button_title_right;
    private RadioGroup typeRadioGroup;
    private ViewPager viewPager;
    private MyCollegePagerAdapter pagerAdapter;
    /**
     * One entry per page, in tab order; onResume looks up the attached page view by using these
     * objects as view tags.
     */
    private ArrayList<MyCollegePagerAdapter.Params> params;
    private ImageView imageView;

    private float current_position = 0; // 当前按下前底部动画的x位移
    private int width; // 屏幕宽度
    private int index = 0; // 当前点击的第几个页面
    private View rootview;

    @Override
    protected void onCreate(Bundle arg0) {
        this.setContentView(R.layout.activity_my_college);
        user = XYGGApplication.getInstance().getLoginUser();
        // user must be set before this call, because findView reads user.getCollege() and
        // getPageParams reads user ids.
        super.onCreate(arg0);
        width = XtomWindowSize.getWidth(mContext);
        RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) imageView
                .getLayoutParams();// 取控件当前的布局参数
        imageParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();// 取控件当前的布局参数
        // Integer division, so with a 1080 px wide screen the indicator is 360 px wide, matching
        // the three tab positions.
        imageParams.width = width / 3;
        imageView.setLayoutParams(imageParams);// 控件的宽设成屏幕宽度的三分之一
        initData();
        adminVerify();
    }

    private void initData() {
        // The current item is read before the new adapter is set and restored afterwards, so a
        // rebuild keeps the user on the same page.
        int curr = viewPager.getCurrentItem();
        params = getPageParams();
        pagerAdapter = new MyCollegePagerAdapter(mContext, params ,rootview);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(curr);
    }

    /**
     * 验证当前学院的管理权限
     */
    private void adminVerify() {
        // Uses the same "2" key type that the manage screen is opened with; the result only
        // decides whether the manage button is shown, through the callbacks below.
        getNetWorker().adminVerify("2", user.getCollege_id());
    }

    /**
     * 文章操作
     */
    public void blogSaveoperate(String keyid, String operatetype) {
        // Sends the user's token with the article key and operation type; none of this activity's
        // callbacks handle ADMIN_VERIFY's counterpart for this request, so its result is not acted
        // on here.
        getNetWorker().blogSaveoperate(user.getToken(), keyid, operatetype);
    }

    private ArrayList<MyCollegePagerAdapter.Params> getPageParams() {
        ArrayList<MyCollegePagerAdapter.Params> paramses = new ArrayList<MyCollegePagerAdapter.Params>();
        // Page 0 is keyed by the user's class id and pages 1 and 2 by the user id; the order must
        // match rbt0 to rbt2 and the index values set by the tab listener.
        paramses.add(new MyCollegePagerAdapter.Params("1",user.getClass_id()));
        paramses.add(new MyCollegePagerAdapter.Params("2",user.getId()));
        paramses.add(new MyCollegePagerAdapter.Params("3",user.getId()));
        return paramses;
    }

    @Override
    protected void findView() {
        button_title_left = (ImageButton) findViewById(R.id.button_title_left);
        text_title = (TextView) findViewById(R.id.text_title);
        button_title_right = (Button) findViewById(R.id.button_title_right);
        typeRadioGroup = (RadioGroup) findViewById(R.id.type);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        imageView = (ImageView) findViewById(R.id.imageview);
        rootview = findViewById(R.id.rootview);
        text_title.setText(user.getCollege());
        button_title_right.setText("管理");
        // Hidden until the admin check succeeds, so a user without rights never sees it, even
        // briefly.
        button_title_right.setVisibility(View.GONE);
    }

    @Override
    protected void getExras() {

    }

    @Override
    protected void setListener() {
        button_title_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        button_title_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击右侧管理按钮
                Intent it = new Intent(mContext, OrganizationManageActivity.class);
                it.putExtra("keytype", "2");
                startActivity(it);
            }
        });
        typeRadioGroup.setOnCheckedChangeListener(new TypeListener());
        // A limit above the three pages keeps every page alive. findViewWithTag in onResume
        // relies on the pages being attached.
        viewPager.setOffscreenPageLimit(100);
        viewPager.setOnPageChangeListener(new PageChangeListener());
    }

    @Override
    protected void onResume() {
        // Runs before super.onResume. If the current page's view is not attached yet, for example
        // on the first resume before the pager lays out its pages, nothing is refreshed.
        if(null!=viewPager && null!=viewPager.findViewWithTag(params.get(index))){
            RefreshLoadmoreLayout rll = (RefreshLoadmoreLayout) viewPager.findViewWithTag(params.get(index)).findViewById(R.id.refreshLoadmoreLayout);
            // Starts a pull-to-refresh on the visible page each time the screen returns, so its
            // data is reloaded after coming back from another screen.
            rll.getOnStartListener().onStartRefresh(rll);
        }

        super.onResume();
    }

    /**
     * 获取当前选中按钮的左侧位置
     */
    private float getCurrentCheckedRadioLeft() {
        float position = 0;
        // Maps the checked tab to its left edge, e.g. for width 1080: rbt0 gives 0, rbt1 gives
        // 360, rbt2 gives 720; any other id, including none checked, gives 0.
        switch (typeRadioGroup.getCheckedRadioButtonId()) {
            case R.id.rbt0:// 点击了第1个
                position = 0;
                break;
            case R.id.rbt1:// 点击了第2个
                position = width / 3;
                break;
            case R.id.rbt2:// 点击了第3个
                position = width * 2 / 3;
                break;
        }
        return position;
    }

    /**
     * 类别按钮改变事件
     */
    private class TypeListener implements RadioGroup.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            Animation animation;
            switch (checkedId) {
                case R.id.rbt0:// 点击了第1个
                    // A zero-duration translation from the previous offset to the new tab's left
                    // edge moves the indicator at once; setFillAfter keeps it there because the
                    // view's real position never changes.
                    animation = new TranslateAnimation(current_position, getCurrentCheckedRadioLeft(), 0f, 0f);
                    animation.setFillAfter(true);// True:图片停在动画结束位置
                    animation.setDuration(0);
                    imageView.startAnimation(animation);
                    viewPager.setCurrentItem(0);
                    index  = 0;
                    break;
                case R.id.rbt1:// 点击了第2个
                    animation = new TranslateAnimation(current_position, getCurrentCheckedRadioLeft(), 0f, 0f);
                    animation.setFillAfter(true);// True:图片停在动画结束位置
                    animation.setDuration(0);
                    imageView.startAnimation(animation);
                    viewPager.setCurrentItem(1);
                    index  = 1;
                    break;
                case R.id.rbt2:// 点击了第3个
                    animation = new TranslateAnimation(current_position, getCurrentCheckedRadioLeft(), 0f, 0f);
                    animation.setFillAfter(true);// True:图片停在动画结束位置
                    animation.setDuration(0);
                    imageView.startAnimation(animation);
                    viewPager.setCurrentItem(2);
                    index  = 2;
                    break;
            }
            // Saved after the switch, so the next animation starts from where this one left the
            // indicator, e.g. moving from the second tab to the third translates from 360 to 720.
            current_position = getCurrentCheckedRadioLeft();
        }
    }

    /**
     * 页卡切换监听
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            // A swipe checks the matching tab, which calls the tab listener and makes it call
            // setCurrentItem with the page already shown. ViewPager does not report a selection
            // again for its current item, so the two listeners do not loop.
            switch (position) {
                case 0:
                    typeRadioGroup.check(R.id.rbt0);
                    break;
                case 1:
                    typeRadioGroup.check(R.id.rbt1);
                    break;
                case 2:
                    typeRadioGroup.check(R.id.rbt2);
                    break;
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

    }

    @Override
    protected void callBeforeDataBack(HemaNetTask netTask) {
        XYGGHttpInformation information = (XYGGHttpInformation) netTask
                .getHttpInformation();
        switch (information) {
            case ADMIN_VERIFY:
                // A progress dialog is shown only for the admin check; other requests from this
                // screen run without one.
                showProgressDialog("正在获取数据");
                break;
        }
    }

    @Override
    protected void callAfterDataBack(HemaNetTask netTask) {
        XYGGHttpInformation information = (XYGGHttpInformation) netTask
                .getHttpInformation();
        switch (information) {
            case ADMIN_VERIFY:
                // Closes the dialog opened in callBeforeDataBack, whatever the outcome of the
                // request.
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
            case ADMIN_VERIFY:
                // A successful admin check is the only path that makes the manage button visible.
                button_title_right.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    protected void callBackForServerFailed(HemaNetTask netTask,
                                           HemaBaseResult baseResult) {
        XYGGHttpInformation information = (XYGGHttpInformation) netTask
                .getHttpInformation();
        switch (information) {
            case ADMIN_VERIFY:
                // A server-side rejection keeps the manage button hidden.
                button_title_right.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected void callBackForGetDataFailed(HemaNetTask netTask,
                                            int failedType) {
        XYGGHttpInformation information = (XYGGHttpInformation) netTask
                .getHttpInformation();
        switch (information) {
            case ADMIN_VERIFY:
                // A failure to get data at all, for example a network error, also keeps the manage
                // button hidden, so there is no admin access without a confirmed success.
                button_title_right.setVisibility(View.GONE);
                break;
        }
    }

}
