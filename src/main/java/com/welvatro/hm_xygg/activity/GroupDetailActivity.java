/*
 * Shows a group's detail screen as three swipeable pages, each built by the pager adapter from a
 * Params holding a type code and the group id, with a three-button radio bar and a sliding
 * indicator image kept in step with the pager. The group comes from the "group" intent extra read
 * in getExras, which must run before findView because findView reads its name and admin flag.
 * Tapping a tab moves the indicator and the pager; swiping checks the matching tab, which goes
 * back through the same tab listener. The field i tracks the selected page so that onResume can
 * refresh that page's list.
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
import com.welvatro.hm_xygg.adapter.GroupDetailPagerAdapter;
import com.welvatro.hm_xygg.model.Group;
import com.welvatro.hm_xygg.model.User;

import java.util.ArrayList;

import xtom.frame.util.XtomWindowSize;

public class GroupDetailActivity extends XYGGActivity {
    /**
     * The first open instance is stored until it is destroyed.
     */
    public static GroupDetailActivity instance = null;

    private ImageButton button_title_left;
    private TextView text_title;
    private Button button_title_right;
    private RadioGroup typeRadioGroup;
    private ViewPager viewPager;

    private ImageView imageView;

    private GroupDetailPagerAdapter pagerAdapter;
    private ArrayList<GroupDetailPagerAdapter.Params> params;
    /**
     * Horizontal pixel offset where the indicator currently sits, used as the start point of the
     * next move.
     */
    private float current_position = 0;
    /**
     * Index of the selected page, kept equal to the checked tab (0, 1 or 2) by TypeListener.
     */
    private int i = 0;

    private View rootview;
    private Group group;
    private User user;
    private int width;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_my_college);
        // The login user is read here because blogSaveoperate later takes its token.
        user = XYGGApplication.getInstance().getLoginUser();
        super.onCreate(savedInstanceState);
        if (instance == null) {
            instance = this;
        }
        // Screen width in pixels; each tab and the indicator take a third of it.
        width = XtomWindowSize.getWidth(mContext);
        RelativeLayout.LayoutParams pa = (RelativeLayout.LayoutParams) imageView
                .getLayoutParams();
        RelativeLayout.LayoutParams pa2 = (RelativeLayout.LayoutParams) imageView
                .getLayoutParams();
        // the indicator spans one of the three tabs
        pa2.width = width / 3;
        imageView.setLayoutParams(pa2);
        initData();
    }

    private void initData() {
        // On a freshly inflated pager this is 0, so the first page is shown after the adapter is
        // set.
        int curr = viewPager.getCurrentItem();
        params = getPageParams();
        pagerAdapter = new GroupDetailPagerAdapter(mContext, params,
                rootview, group);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(curr);
    }

    public void blogSaveoperate(String form_id, String form_table_type) {
        // Sends the request through the shared network worker, authenticated with the logged-in
        // user's token.
        getNetWorker().blogSaveoperate(user.getToken(), form_id, form_table_type);
    }

    /**
     * Builds one Params per tab, in tab order, with type codes "1", "2" and "3" and the same group
     * id, so page index n matches radio button rbt n.
     */
    private ArrayList<GroupDetailPagerAdapter.Params> getPageParams() {
        ArrayList<GroupDetailPagerAdapter.Params> params = new ArrayList<GroupDetailPagerAdapter.Params>();
        params.add(new GroupDetailPagerAdapter.Params("1", group.getId()));
        params.add(new GroupDetailPagerAdapter.Params("2", group.getId()));
        params.add(new GroupDetailPagerAdapter.Params("3", group.getId()));
        return params;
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
        // Uses group, so it fails if getExras has not yet filled it.
        text_title.setText(group.getName());
        button_title_right.setText("管理");
        // An admin flag of "1" shows the manage button from the start; the ADMIN_VERIFY callbacks
        // below can also show or hide it later.
        if (group.getAdminflag().equals("1")) {
            button_title_right.setVisibility(View.VISIBLE);
        } else {
            button_title_right.setVisibility(View.GONE);
        }
    }

    @Override
    protected void getExras() {
        group = (Group) mIntent.getSerializableExtra("group");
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
                // The manage screen gets type "5" with the group id and name as its key.
                intent.putExtra("keytype", "5");
                intent.putExtra("keyid", group.getId());
                intent.putExtra("groupName", group.getName());
                startActivity(intent);
            }
        });
        typeRadioGroup.setOnCheckedChangeListener(new TypeListener());
        // With only three pages, this limit keeps every page alive, so onResume can find the
        // selected page by its tag.
        viewPager.setOffscreenPageLimit(100);
        viewPager.setOnPageChangeListener(new PageChangeListener());
    }

    @Override
    protected void onResume() {
        // refresh the list of the currently selected page
        if (viewPager != null && viewPager.findViewWithTag(params.get(i)) != null) {
            RefreshLoadmoreLayout rLayout = (RefreshLoadmoreLayout) viewPager
                    .findViewWithTag(params.get(i)).findViewById(R.id.refreshLoadmoreLayout);
            rLayout.getOnStartListener().onStartRefresh(rLayout);
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * Maps the checked tab to its left edge using integer division, e.g. width 1080 gives 0, 360
     * and 720; with no known tab checked it returns 0.
     */
    private float getCurrentCheckedRadioLeft() {
        int id = typeRadioGroup.getCheckedRadioButtonId();
        switch (id) {
            case R.id.rbt0:
                return 0;
            case R.id.rbt1:
                return width / 3;
            case R.id.rbt2:
                return width * 2 / 3;
        }
        return 0;
    }


    /**
     * Each case jumps the indicator from current_position to the checked tab's left edge with a
     * zero-length animation whose end state is kept by setFillAfter, then shows the matching page
     * and records its index. For example, going from tab 0 to tab 2 on a 1080-pixel screen
     * translates from 0 to 720.
     */
    private class TypeListener implements RadioGroup.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.rbt0:
                    Animation animation0 = new TranslateAnimation(current_position, getCurrentCheckedRadioLeft(), 0, 0);
                    animation0.setFillAfter(true);
                    animation0.setDuration(0);
                    imageView.startAnimation(animation0);
                    viewPager.setCurrentItem(0);
                    i = 0;
                    break;
                case R.id.rbt1:
                    Animation animation1 = new TranslateAnimation(current_position, getCurrentCheckedRadioLeft(), 0, 0);
                    animation1.setFillAfter(true);
                    animation1.setDuration(0);
                    imageView.startAnimation(animation1);
                    viewPager.setCurrentItem(1);
                    i = 1;
                    break;
                case R.id.rbt2:
                    Animation animation2 = new TranslateAnimation(current_position, getCurrentCheckedRadioLeft(), 0, 0);
                    animation2.setFillAfter(true);
                    animation2.setDuration(0);
                    imageView.startAnimation(animation2);
                    viewPager.setCurrentItem(2);
                    i = 2;
                    break;
            }
            // Saves the new offset so the next translation starts where the indicator now sits.
            current_position = getCurrentCheckedRadioLeft();
        }

    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        /**
         * Swiping only checks the matching radio button; the indicator move and index update
         * happen in TypeListener, which the check triggers.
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

    @Override
    protected void callBeforeDataBack(HemaNetTask netTask) {
        // 数据返回前
        XYGGHttpInformation info = (XYGGHttpInformation) netTask.getHttpInformation();
        switch (info) {
            case ADMIN_VERIFY:
                // A progress dialog covers the admin verification request until its data comes
                // back.
                showProgressDialog("正在获取数据");
                break;
        }
    }

    @Override
    protected void callAfterDataBack(HemaNetTask netTask) {
        // 数据返回后
        XYGGHttpInformation info = (XYGGHttpInformation) netTask.getHttpInformation();
        switch (info) {
            case ADMIN_VERIFY:
                cancelProgressDialog();
                break;
        }
    }

    @Override
    protected void callBackForServerSuccess(HemaNetTask netTask,
                                            HemaBaseResult baseResult) {
        // 返回数据成功时调用
        XYGGHttpInformation info = (XYGGHttpInformation) netTask
                .getHttpInformation();
        switch (info) {
            case ADMIN_VERIFY:
                // A successful admin verification shows the manage button.
                button_title_right.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    protected void callBackForServerFailed(HemaNetTask netTask,
                                           HemaBaseResult baseResult) {
        // 服务器返回错误

        XYGGHttpInformation info = (XYGGHttpInformation) netTask
                .getHttpInformation();
        switch (info) {
            case ADMIN_VERIFY:
                // A server error for admin verification hides the manage button.
                button_title_right.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
        // 取数据失败

        XYGGHttpInformation info = (XYGGHttpInformation) netTask
                .getHttpInformation();
        switch (info) {
            case ADMIN_VERIFY:
                // A failure to get data for admin verification also hides the manage button, the
                // same as a server error.
                button_title_right.setVisibility(View.GONE);
                break;
        }
    }
}
