/*
 * Shows one group's detail screen: a three-tab ViewPager whose pages are described by Params "1",
 * "2" and "3" for the group passed in the "group" extra. A radio group and a sliding indicator
 * image are kept in step with the pager. The radio listener moves the indicator and sets the pager
 * page, and the page listener checks the matching radio button, so a swipe and a tap end in the
 * same state, which pageIndex and current_position record. onResume refreshes the visible page's
 * list, and blogSaveoperate sends a request through the network worker whose results reach the
 * callback methods at the end.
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
import com.welvatro.hm_xygg.adapter.AssociationDetailPagerAdapter;
import com.welvatro.hm_xygg.model.Group;
import com.welvatro.hm_xygg.model.User;

import java.util.ArrayList;

import xtom.frame.util.XtomWindowSize;

public class AssociationDetailActivity extends XYGGActivity {
    private ImageButton button_title_left;
    private TextView text_title;
    private Button button_title_right;
    private RadioGroup typeRadioGroup;
    private ViewPager viewPager;
    private ImageView imageView;
    private View rootview;
    /**
     * Screen width in pixels, read in onCreate; each tab and the indicator take a third of it.
     */
    private int width;
    private float current_position = 0.0f;// 当前标题的偏移量
    private AssociationDetailPagerAdapter pagerAdapter;
    private ArrayList<AssociationDetailPagerAdapter.Params> params;
    /**
     * Group from the intent extra; getExras must set it before findView, getPageParams or the
     * manage button use it, or those calls throw NullPointerException.
     */
    private Group group;
    /**
     * Logged-in user whose token blogSaveoperate sends.
     */
    private User user;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_my_college);
        user = XYGGApplication.getInstance().getLoginUser();
        super.onCreate(savedInstanceState);
        width = XtomWindowSize.getWidth(mContext);

        RelativeLayout.LayoutParams linearParams;// 获取当前控件的布局对象
        linearParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();// 获取当前控件的布局对象
        RelativeLayout.LayoutParams wxParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        // The indicator spans one tab: on a 1080-pixel-wide screen it becomes 360 pixels.
        // imageView must already be bound by findView at this point.
        wxParams.width = width / 3;
        imageView.setLayoutParams(wxParams);
        initData();
    }

    /**
     * Index of the tab last chosen through the radio group; swipes reach it too, since
     * onPageSelected checks a radio button and TypeListener then sets it. onResume uses it to pick
     * the page to refresh.
     */
    private int pageIndex = 0;// 当前页索引

    private void initData() {
        // Reading the current item before replacing the adapter and setting it back afterwards
        // keeps the same tab showing if initData runs again; on the first call it is 0.
        int curr = viewPager.getCurrentItem();
        params = getPageParams();
        pagerAdapter =
                new AssociationDetailPagerAdapter(mContext, params, rootview, group);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(curr);
    }

    public void blogSaveoperate(String id, String keytype) {
        // The response comes back through the callback methods below under BLOG_SAVEOPERATE; user
        // must not be null here.
        getNetWorker().blogSaveoperate(user.getToken(), id, keytype);
    }

    private ArrayList<AssociationDetailPagerAdapter.Params> getPageParams() {
        ArrayList<AssociationDetailPagerAdapter.Params> list = new ArrayList<AssociationDetailPagerAdapter.Params>();
        // Three pages, one per tab, all tied to the same group id; the list order must match rbt0,
        // rbt1, rbt2 and the indexes used in both listeners.
        list.add(new AssociationDetailPagerAdapter.Params("1", group.getId()));
        list.add(new AssociationDetailPagerAdapter.Params("2", group.getId()));
        list.add(new AssociationDetailPagerAdapter.Params("3", group.getId()));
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

        text_title.setText(group.getName());
        button_title_right.setText("管理");
        // Only an admin flag of exactly "1" shows the manage button; a null flag throws here.
        if(group.getAdminflag().equals("1")){
            button_title_right.setVisibility(View.VISIBLE);
        }else{
            button_title_right.setVisibility(View.GONE);
        }
    }

    @Override
    protected void getExras() {
        // If the extra is missing, group stays null and findView fails on group.getName().
        group = (Group) mIntent.getSerializableExtra("group");
    }

    @Override
    protected void setListener() {
        button_title_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        button_title_right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(mContext, OrganizationManageActivity.class);
                // The manage screen receives keytype "4" together with the group's id and name.
                intent.putExtra("keytype", "4");
                intent.putExtra("keyid", group.getId());
                intent.putExtra("groupName", group.getName());
                startActivity(intent);
            }
        });
        typeRadioGroup.setOnCheckedChangeListener(new TypeListener());
        // A limit of 100 is far above the three pages, so every page stays built; this lets
        // onResume find the visible page by its tag.
        viewPager.setOffscreenPageLimit(100);
        viewPager.setOnPageChangeListener(new PageChangeListener());
    }

    private class TypeListener implements RadioGroup.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.rbt0:
                    // The indicator jumps from its last offset to the checked button's left edge:
                    // with width 1080, going from rbt0 to rbt2 moves it from 0 to 720. Zero
                    // duration with fill-after makes the move instant and leaves the image there.
                    Animation animation = new TranslateAnimation(current_position,
                            getCurrentCheckedRadioLeft(), 0, 0);
                    animation.setFillAfter(true);// True:图片停在动画结束位置
                    animation.setDuration(0);
                    imageView.startAnimation(animation);
                    viewPager.setCurrentItem(0);
                    pageIndex = 0;
                    break;
                case R.id.rbt1:
                    animation = new TranslateAnimation(current_position,
                            getCurrentCheckedRadioLeft(), 0, 0);
                    animation.setFillAfter(true);// True:图片停在动画结束位置
                    animation.setDuration(0);
                    imageView.startAnimation(animation);
                    viewPager.setCurrentItem(1);
                    pageIndex = 1;
                    break;
                case R.id.rbt2:
                    animation = new TranslateAnimation(current_position,
                            getCurrentCheckedRadioLeft(), 0, 0);
                    animation.setFillAfter(true);// True:图片停在动画结束位置
                    animation.setDuration(0);
                    imageView.startAnimation(animation);
                    viewPager.setCurrentItem(2);
                    pageIndex = 2;
                    break;
            }
            // Saving the new offset lets the next animation start where the indicator now sits;
            // without it every jump would start from 0.
            current_position = getCurrentCheckedRadioLeft();
        }
    }

    /**
     * Left edge in pixels of the checked tab. Integer division happens before the value becomes a
     * float, so a width of 1000 gives 333 and 666. With no button checked it returns 0.
     */
    private float getCurrentCheckedRadioLeft() {
        float left = 0;
        switch (typeRadioGroup.getCheckedRadioButtonId()) {
            case R.id.rbt0:
                left = 0;
                break;
            case R.id.rbt1:
                left = width / 3;
                break;
            case R.id.rbt2:
                left = width * 2 / 3;
                break;
        }
        return left;

    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            // Checking the radio button triggers TypeListener, which moves the indicator and
            // updates pageIndex; a page index above 2 changes nothing.
            switch (arg0) {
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
    protected void onResume() {
        // Each time the screen comes back, the visible tab's list is refreshed. findViewWithTag
        // returns null until that page exists, and in that case nothing is refreshed.
        if(viewPager != null){
            // Looks for the page view whose tag equals the Params object at pageIndex.
            if(viewPager.findViewWithTag(params.get(pageIndex)) != null){
                RefreshLoadmoreLayout refreshLoadmoreLayout = (RefreshLoadmoreLayout) viewPager.findViewWithTag(params.get(pageIndex)).findViewById(R.id.refreshLoadmoreLayout);
                // Calls the layout's registered start listener directly, running its refresh
                // handler on the current page.
                refreshLoadmoreLayout.getOnStartListener().onStartRefresh(refreshLoadmoreLayout);
            }
        }
        super.onResume();
    }

    @Override
    protected void callBeforeDataBack(HemaNetTask netTask) {
        HemaNetTask mHemaNetTask = netTask;
        // Every callback casts the task's HTTP information to XYGGHttpInformation, so a task
        // carrying another information type would throw ClassCastException; BLOG_SAVEOPERATE is
        // the only case matched.
        XYGGHttpInformation information = (XYGGHttpInformation) mHemaNetTask.getHttpInformation();
        switch(information) {
            case BLOG_SAVEOPERATE:
                break;
        }
    }

    @Override
    protected void callAfterDataBack(HemaNetTask netTask) {
        XYGGHttpInformation information = (XYGGHttpInformation) netTask.getHttpInformation();
        switch(information) {
            case BLOG_SAVEOPERATE:
                break;
        }
    }

    @Override
    protected void callBackForServerSuccess(HemaNetTask netTask, HemaBaseResult baseResult) {
        XYGGHttpInformation information = (XYGGHttpInformation) netTask.getHttpInformation();
        switch(information) {
            case BLOG_SAVEOPERATE:
                break;
        }
    }

    @Override
    protected void callBackForServerFailed(HemaNetTask netTask, HemaBaseResult baseResult) {
        // Same dispatch as the success path; the server result is passed in, but the switch keys
        // only on the request type.
        XYGGHttpInformation information = (XYGGHttpInformation) netTask.getHttpInformation();
        switch(information) {
            case BLOG_SAVEOPERATE:
                break;
        }
    }

    @Override
    protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
        XYGGHttpInformation information = (XYGGHttpInformation) netTask.getHttpInformation();
        switch(information) {
            case BLOG_SAVEOPERATE:
                break;
        }
    }
}
