/*
 * Shows a three-page pager for the logged-in user's school, keeping a radio group, a sliding
 * indicator image and the pager's current page in step. The user is loaded before super.onCreate,
 * and the view fields used after it are filled in findView. A tab tap moves the pager and the
 * indicator and records the tab index; a swipe checks the matching radio button, which runs the
 * same path. An admin check decides whether the title-bar manage button is shown, and each resume
 * refreshes the current page.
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
import com.welvatro.hm_xygg.adapter.MySchoolPagerAdapter;
import com.welvatro.hm_xygg.model.User;

import java.util.ArrayList;

import xtom.frame.util.XtomWindowSize;

public class MySchoolActivity extends XYGGActivity {
    private ImageButton button_title_left;
    private TextView text_title;
    private Button button_title_right;
    private RadioGroup typeRadioGroup;
    private ImageView imageView;
    /**
     * Pixel x offset where the indicator last ended; the next TranslateAnimation starts from here.
     */
    private float current_position = 0;
    private ViewPager viewPager;
    /**
     * Screen width in pixels; each tab and the indicator take a third of it.
     */
    private int width;
    private MySchoolPagerAdapter pagerAdapter;
    /**
     * One entry per page, in pager order; each entry also serves as the tag used to find its page
     * view in onResume.
     */
    private ArrayList<MySchoolPagerAdapter.Params> params;
    private View rootview;
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_my_college);
        // Read before super.onCreate so that user is set for setup code such as findView, which
        // reads user.getSchool().
        user = XYGGApplication.getInstance().getLoginUser();
        super.onCreate(savedInstanceState);
        width = XtomWindowSize.getWidth(mContext);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView
                .getLayoutParams();
        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) imageView
                .getLayoutParams();
        // Indicator spans one tab, e.g. a 1080 px screen gives 360 px.
        layoutParams2.width = width / 3;
        imageView.setLayoutParams(layoutParams2);
        initData();
        adminVerify();
    }

    private void initData() {
        // Keeps the shown page when the adapter is rebuilt; on the first call this is 0.
        int curr = viewPager.getCurrentItem();
        params = getPageParams();
        pagerAdapter = new MySchoolPagerAdapter(mContext, params, rootview);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(curr);
    }

    /**
     * 判断权限
     */
    private void adminVerify() {
        // The reply is handled in the callbacks below: success shows the manage button, a server
        // rejection or fetch failure hides it.
        getNetWorker().adminVerify("1", user.getSchool_id());
    }

    public void blogSaveoperate(String id, String keytype) {
        // No callback below handles this request, so its reply falls to their empty default
        // branches.
        getNetWorker().blogSaveoperate(user.getToken(), id, keytype);
    }

    private ArrayList<MySchoolPagerAdapter.Params> getPageParams() {
        // Three pages whose order matches positions 0 to 2 and buttons rbt0 to rbt2; the first is
        // keyed by class id, the other two by user id.
        ArrayList<MySchoolPagerAdapter.Params> list = new ArrayList<MySchoolPagerAdapter.Params>();
        list.add(new MySchoolPagerAdapter.Params("1", user.getClass_id()));
        list.add(new MySchoolPagerAdapter.Params("2", user.getId()));
        list.add(new MySchoolPagerAdapter.Params("3", user.getId()));
        return list;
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
        text_title.setText(user.getSchool());
        // The manage button stays hidden until ADMIN_VERIFY succeeds.
        button_title_right.setText("管理");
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
                Intent intent = new Intent(mContext, OrganizationManageActivity.class);
                // Opens organization management with keytype "1".
                intent.putExtra("keytype", "1");
                startActivity(intent);
            }
        });
        typeRadioGroup.setOnCheckedChangeListener(new TypeListener());

        // A limit far above the page count keeps all three pages alive, so onResume can find any
        // of them by tag.
        viewPager.setOffscreenPageLimit(100);
        viewPager.setOnPageChangeListener(new PageChangeListener());
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        /**
         * Mirrors a swipe into the radio group; check() fires TypeListener, which moves the
         * indicator and updates i. Positions other than 0 to 2 are ignored.
         */
        @Override
        public void onPageSelected(int position) {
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

    }

    /**
     * Index of the current tab, set by TypeListener and used in onResume to pick the tag from
     * params.
     */
    private int i = 0;
    @Override
    protected void onResume() {
        // The page view may not be found yet, for example before the pager has built its pages, so
        // the refresh is skipped rather than failing.
        if (viewPager != null && viewPager.findViewWithTag(params.get(i)) != null) {
            RefreshLoadmoreLayout refreshLayout = (RefreshLoadmoreLayout) viewPager.findViewWithTag(params.get(i)).findViewById(
                    R.id.refreshLoadmoreLayout);
            // Starts a pull-to-refresh on the current page each time the activity comes back to
            // the front.
            refreshLayout.getOnStartListener().onStartRefresh(refreshLayout);//显示下拉刷新
        }
        super.onResume();
    }

    private class TypeListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
            Animation animation;
            // Each case slides from current_position to the checked tab's left edge with zero
            // duration, so the indicator jumps; with width 1080, going from rbt0 to rbt2 moves it
            // from 0 to 720.
            switch (checkedId) {

                case R.id.rbt0:
                    animation = new TranslateAnimation(current_position,
                            getCurrentCheckedRadioLeft(), 0, 0);
                    // Without fillAfter the image would snap back to its layout position once the
                    // animation ends.
                    animation.setFillAfter(true);// True:图片停在动画结束位置
                    animation.setDuration(0);
                    imageView.startAnimation(animation);
                    viewPager.setCurrentItem(0);
                    i = 0;
                    break;
                case R.id.rbt1:
                    animation = new TranslateAnimation(current_position,
                            getCurrentCheckedRadioLeft(), 0, 0);
                    animation.setFillAfter(true);
                    animation.setDuration(0);
                    imageView.startAnimation(animation);
                    viewPager.setCurrentItem(1);
                    i = 1;
                    break;
                case R.id.rbt2:
                    animation = new TranslateAnimation(current_position,
                            getCurrentCheckedRadioLeft(), 0, 0);
                    animation.setFillAfter(true);
                    animation.setDuration(0);
                    imageView.startAnimation(animation);
                    viewPager.setCurrentItem(2);
                    i = 2;
                    break;
            }
            // Stored so the next animation starts where this one ended.
            current_position = getCurrentCheckedRadioLeft();
        }
    }

    /**
     * Left edge of the checked tab: 0, width/3 or width*2/3, using integer division, so width 1000
     * gives 333 and 666. With no button checked it returns 0.
     */
    private float getCurrentCheckedRadioLeft() {
        float pos = 0F;

        switch (typeRadioGroup.getCheckedRadioButtonId()) {
            case R.id.rbt0:
                pos = 0;
                break;
            case R.id.rbt1:
                pos = width / 3;
                break;
            case R.id.rbt2:
                pos = width * 2 / 3;
                break;
        }
        return pos;

    }

    @Override
    protected void callBeforeDataBack(HemaNetTask netTask) {
        // Only the admin check shows a progress dialog.
        XYGGHttpInformation information = (XYGGHttpInformation) netTask
                .getHttpInformation();
        switch (information) {
            case ADMIN_VERIFY:
                showProgressDialog("正在获取数据");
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
            case ADMIN_VERIFY:
                // Closes the dialog opened in callBeforeDataBack.
                cancelProgressDialog();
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
            case ADMIN_VERIFY:
                // The server accepted the check, so the manage button is shown.
                button_title_right.setVisibility(View.VISIBLE);
                break;

            default:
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
                // A rejected check keeps the manage button hidden.
                button_title_right.setVisibility(View.GONE);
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
            case ADMIN_VERIFY:
                // If the data could not be fetched, the button is hidden as for a rejection.
                button_title_right.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }
}
