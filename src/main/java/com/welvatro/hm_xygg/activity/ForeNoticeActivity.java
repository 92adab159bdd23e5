/*
 * Shows one food item fetched by id. The id comes from the launching intent, and a food_get
 * request is sent on every resume. The success callback fills the name and price views and builds
 * the image pager. Tapping the info image opens a detail panel that freezes paging until its top
 * area is tapped. A failed request shows the server's message in a dialog.
 */
package com.welvatro.hm_xygg.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_xygg.R;
import com.welvatro.hm_xygg.XYGGActivity;
import com.welvatro.hm_xygg.XYGGHttpInformation;
import com.welvatro.hm_xygg.adapter.ForeNoticeViewPagerAdapter;
import com.welvatro.hm_xygg.model.Business;
import com.welvatro.hm_xygg.model.Food;
import com.welvatro.hm_xygg.model.GoodsImg;
import com.welvatro.hm_xygg.view.MyViewPager;

import java.util.ArrayList;

/**
 * 明日预告
 */
public class ForeNoticeActivity extends XYGGActivity {
    private TextView food_price, food_name;
    private RelativeLayout detail_rl, detail_rl_up, viewpager_rl;
    private TextView detail_food_name, detail_food_price, detail_food_content;
    private ImageView info_img;
    private ImageButton button_title_left;
    private Button button_title_right;
    private TextView titleText;
    private MyViewPager viewpager;
    private ForeNoticeViewPagerAdapter viewAdapter;
    private RadioGroup radiogroup;
    /**
     * Holds the last item returned by FOOD_GET. showDetail reads it, so it stays null until the
     * first successful fetch.
     */
    private Food food;
    /**
     * Image list of the current food, passed to the pager adapter and used to decide whether the
     * indicator group is shown.
     */
    private ArrayList<GoodsImg> imgs;
    private GoodsImg img;
    private Business business;
    /**
     * food_id is read from the "food_id" intent extra and sent as the request parameter.
     */
    private String date, food_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_forenotice);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        // The request is issued on each resume, so returning to the screen refetches the item and
        // rebuilds the pager.
        food_get();
        super.onResume();
    }

    /**
     * food_get(获取食材信息详情)
     */
    private void food_get() {
        // The reply arrives later through callBackForServerSuccess or callBackForServerFailed,
        // matched by the FOOD_GET information value.
        getNetWorker().food_get(food_id);
    }

    /**
     * Reached only through the info image listener, which is attached after a successful fetch, so
     * food is already set here.
     */
    private void showDetail() {
        info_img.setVisibility(View.GONE);
        detail_rl.setVisibility(View.VISIBLE);
        // Paging stays off while the panel covers the pager; the listener on detail_rl_up reverses
        // all three visibility and paging changes.
        viewpager.setPagingEnabled(false);
        detail_rl_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                info_img.setVisibility(View.VISIBLE);
                detail_rl.setVisibility(View.GONE);
                viewpager.setPagingEnabled(true);
            }
        });
        detail_food_name.setText(food.getFood_name());
        food_name.setText(food.getFood_name());

        // Type "2" hides the price in both views. Any other type, including null, shows price plus
        // "元/" plus unit; for example, 12 and 斤 give "12元/斤".
        if (!isNull(food.getFood_type()) && food.getFood_type().equals("2")) {
            detail_food_price.setVisibility(View.INVISIBLE);
            food_price.setVisibility(View.INVISIBLE);
        } else {
            detail_food_price.setVisibility(View.VISIBLE);
            detail_food_price.setText(food.getFood_price() + "元/" + food.getPrice_unit());
            food_price.setText(food.getFood_price() + "元/" + food.getPrice_unit());
        }

        detail_food_content.setText(food.getFood_content());
    }

    @Override
    protected void callBeforeDataBack(HemaNetTask netTask) {
    }

    @Override
    protected void callAfterDataBack(HemaNetTask netTask) {
    }

    @Override
    protected void callBackForServerSuccess(HemaNetTask netTask, HemaBaseResult baseResult) {
        XYGGHttpInformation information = (XYGGHttpInformation) netTask
                .getHttpInformation();
        switch (information) {

            case FOOD_GET:
                HemaArrayResult<Food> result = (HemaArrayResult<Food>) baseResult;
                // Only the first returned object is used; any further objects are ignored.
                food = result.getObjects().get(0);
                imgs = food.getImgs();
                food_name.setText(food.getFood_name());
                // Uses the same type "2" rule as showDetail, but only for the summary price view.
                if (!isNull(food.getFood_type()) && food.getFood_type().equals("2")) {
                    food_price.setVisibility(View.INVISIBLE);
                } else {
                    food_price.setVisibility(View.VISIBLE);
                    food_price.setText(food.getFood_price() + "元/" + food.getPrice_unit());
                }
                log_e("viewpager = " + viewpager);
                // Indicator buttons are shown only for two or more images. With one image, or a
                // null list, the group is hidden but still takes up space.
                if (imgs != null && imgs.size() > 1) {
                    radiogroup.setVisibility(View.VISIBLE);
                } else {
                    radiogroup.setVisibility(View.INVISIBLE);
                }
                // A new adapter is built on every successful fetch and replaces the previous one.
                // It receives the pager and radio group along with the images.
                viewAdapter = new ForeNoticeViewPagerAdapter(this, imgs, viewpager, radiogroup);
                viewpager.setAdapter(viewAdapter);
                // Attaching this listener only after data arrives keeps showDetail from running
                // before food is loaded.
                info_img.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showDetail();
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    protected void callBackForServerFailed(HemaNetTask netTask, HemaBaseResult baseResult) {
        XYGGHttpInformation information = (XYGGHttpInformation) netTask
                .getHttpInformation();
        switch (information) {
            case FOOD_GET:
                // Only FOOD_GET failures are reported. Other request types, and transport failures
                // handled in callBackForGetDataFailed, produce no message.
                showTextDialog(baseResult.getMsg());
                break;
            default:
                break;
        }
    }

    @Override
    protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
    }

    @Override
    protected void findView() {
        titleText = (TextView) findViewById(R.id.text_title);
        button_title_left = (ImageButton) findViewById(R.id.button_title_left);
        button_title_right = (Button) findViewById(R.id.button_title_right);

        viewpager = (MyViewPager) findViewById(R.id.viewpager);
        info_img = (ImageView) findViewById(R.id.info_img);
        detail_rl = (RelativeLayout) findViewById(R.id.detail_rl);
        detail_rl_up = (RelativeLayout) findViewById(R.id.detail_rl_up);
        detail_food_name = (TextView) findViewById(R.id.detail_food_name);
        detail_food_price = (TextView) findViewById(R.id.detail_food_price);
        detail_food_content = (TextView) findViewById(R.id.detail_food_content);

        food_price = (TextView) findViewById(R.id.food_price);
        food_name = (TextView) findViewById(R.id.food_name);
        radiogroup = (RadioGroup) findViewById(R.id.radiogroup);

        viewpager_rl = (RelativeLayout) findViewById(R.id.viewpager_rl);

    }

    @Override
    protected void getExras() {
        // Null if the extra is absent. The value is passed unchanged to the request.
        food_id = getIntent().getStringExtra("food_id");
    }

    @Override
    protected void setListener() {
        // Besides wiring the back button to finish, this sets the fixed title text and hides the
        // right title button.
        titleText.setText("明日预告");
        button_title_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        button_title_right.setVisibility(View.GONE);
    }
}
