/*
 * Shows one food item's detail screen: the id and a date string come from the launching intent,
 * and the date's month and day are shown at the bottom. Each resume asks the server for the item.
 * The success callback stores it in `food`, sets the cart button from type and stock, and builds
 * the image pager. Tapping the info image swaps in a text panel with price and the next day's
 * preview, and the share button builds an OnekeyShare dialog once and reuses it. Most click
 * handlers read `food`, so they depend on a successful fetch.
 */
package com.welvatro.hm_xygg.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_xygg.R;
import com.welvatro.hm_xygg.XYGGActivity;
import com.welvatro.hm_xygg.XYGGApplication;
import com.welvatro.hm_xygg.XYGGHttpInformation;
import com.welvatro.hm_xygg.XYGGUtil;
import com.welvatro.hm_xygg.adapter.DetailViewPagerAdapter;
import com.welvatro.hm_xygg.model.Food;
import com.welvatro.hm_xygg.model.GoodsImg;
import com.welvatro.hm_xygg.model.SysInitInfo;

import java.io.File;
import java.util.ArrayList;

import xtom.frame.image.cache.XtomImageCache;
import xtom.frame.util.XtomFileUtil;

public class DetailActivity extends XYGGActivity {
	private ImageButton button_title_left,btn_shopcart;//返回按钮
	private Button button_title_right;
	private TextView titleText,firpage_day,firpage_month,detail_food_name,detail_food_price,detail_food_content,
	forenotice_title,forenotice_food_name;
	private ViewPager viewpager;
	private DetailViewPagerAdapter viewAdapter;
	private ArrayList<GoodsImg> imgs;
	private Food food;
	private String food_id;
	private String date;
	private RadioGroup radiogroup;
	private ImageView info_img;
	private RelativeLayout detail_rl,detail_rl_down,detail_rl_up,bottom_date_rl;
	private ImageButton btn_share;
	private OnekeyShare oks;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_detail);
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void onResume() {
		// Fetching on every resume, not only on create, refreshes stock and comment count after
		// returning from ordering or comments.
		food_get();
		super.onResume();
	}
	private void food_get() {
		getNetWorker().food_get(food_id);
	}
	/**
	 * Only reached through the info image listener set after a successful fetch, so `food` is
	 * non-null here.
	 */
	private void showDetail(){
		info_img.setVisibility(View.GONE);
		detail_rl.setVisibility(View.VISIBLE);
		detail_rl_down.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String fore_food_id = food.getAdvance_food_id();
				if(!isNull(fore_food_id)){
					Intent it = new Intent(mContext, ForeNoticeActivity.class);
					it.putExtra("food_id", fore_food_id);
					startActivity(it);
				}
			}
		});
		detail_rl_up.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				info_img.setVisibility(View.VISIBLE);
				detail_rl.setVisibility(View.GONE);
			}
		});		
		detail_food_name.setText(food.getFood_name());
		//food_type为2时隐藏价格
		if (!isNull(food.getFood_type())&&food.getFood_type().equals("2")) {
			detail_food_price.setVisibility(View.INVISIBLE);
		} else {
			detail_food_price.setVisibility(View.VISIBLE);
			// For example a price of "12" with unit "份" shows "12元/份".
			detail_food_price.setText(food.getFood_price()+"元/"+food.getPrice_unit());
		}
		
		detail_food_content.setText(food.getFood_content());
		//设置预告
		if (!isNull(food.getAdvance_food_id()) && !isNull(food.getAdvance_food_name()) && !food.getAdvance_food_id().equals("0")) {
			detail_rl_down.setVisibility(View.VISIBLE);
			detail_rl_down.setEnabled(true);
			forenotice_title.setVisibility(View.VISIBLE);
			forenotice_title.setText("明日("+food.getAdvance_date()+") 预告");
			forenotice_food_name.setText(food.getAdvance_food_name());
		} else {
			detail_rl_down.setVisibility(View.VISIBLE);
			detail_rl_down.setEnabled(false);
			forenotice_title.setText("明日("+food.getAdvance_date()+") 预告");
			forenotice_food_name.setText("无");
		}
	}
	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		
	}
	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
	}
	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		XYGGHttpInformation information = (XYGGHttpInformation) netTask.getHttpInformation();
		switch(information){
		case FOOD_GET:
			HemaArrayResult<Food> bResult1=(HemaArrayResult<Food>) baseResult;
			// Only the first object of the array result is used, so an empty array would throw
			// here.
			food = bResult1.getObjects().get(0);
			// Only type "1" is sold from this screen: a count of "0", or an empty one, shows the
			// sold-out icon and disables the cart. Any other type shows the closed icon. A
			// non-numeric count makes parseInt throw.
			if (!isNull(food.getFood_type())&&food.getFood_type().equals("1")) {//food_type为1时判断库存
				if(!isNull(food.getFood_count()) && Integer.parseInt(food.getFood_count())>0){
					btn_shopcart.setImageResource(R.drawable.shopcart);
					btn_shopcart.setEnabled(true);
				}else{//没有库存
					btn_shopcart.setImageResource(R.drawable.soldout_small);
					btn_shopcart.setEnabled(false);
				}
			}else{
				btn_shopcart.setImageResource(R.drawable.feiyingye);
				btn_shopcart.setEnabled(false);
			}
			// Without a judge count the button keeps the text from the layout, but its listener is
			// still set below.
			if (!isNull(food.getJudge_count())) {
				button_title_right.setText(food.getJudge_count()+"评论");
			}
			button_title_right.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, JudgeActivity.class);
					intent.putExtra("food_id", food.getId());
					intent.putExtra("food_type",food.getFood_type());
					startActivity(intent);
				}
			});
			imgs = food.getImgs();
			// The radio dots act as a page indicator, so they are shown only when there is more
			// than one image.
			if(imgs!=null && imgs.size()>1){
				radiogroup.setVisibility(View.VISIBLE);
			}else{
				radiogroup.setVisibility(View.INVISIBLE);
			}
			// A new adapter is built on each success, replacing the previous one when the screen
			// resumes.
			viewAdapter = new DetailViewPagerAdapter(this,imgs,viewpager,radiogroup);
			viewpager.setAdapter(viewAdapter);
			info_img.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showDetail();
				}
			});
			break;
		}
	}
	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		XYGGHttpInformation information = (XYGGHttpInformation) netTask.getHttpInformation();
		switch(information){
		case FOOD_GET:
			// The server's own message is shown to the user as a dialog.
			showTextDialog(baseResult.getMsg());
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
		btn_shopcart = (ImageButton) findViewById(R.id.btn_shopcart);
		btn_share = (ImageButton)findViewById(R.id.btn_share);
		firpage_day=(TextView) findViewById(R.id.firpage_day);
		firpage_month=(TextView) findViewById(R.id.firpage_month);
		bottom_date_rl=(RelativeLayout) findViewById(R.id.bottom_date_rl);
		viewpager=(ViewPager) findViewById(R.id.viewpager);
		info_img = (ImageView) findViewById(R.id.info_img);
		detail_rl=(RelativeLayout) findViewById(R.id.detail_rl);
		detail_rl_down=(RelativeLayout) findViewById(R.id.detail_rl_down);
		detail_rl_up=(RelativeLayout) findViewById(R.id.detail_rl_up);
		detail_food_name=(TextView) findViewById(R.id.detail_food_name);
		detail_food_price=(TextView) findViewById(R.id.detail_food_price);
		detail_food_content=(TextView) findViewById(R.id.detail_food_content);
		forenotice_title=(TextView) findViewById(R.id.forenotice_title);
		forenotice_food_name=(TextView) findViewById(R.id.forenotice_food_name);
		radiogroup=(RadioGroup) findViewById(R.id.radiogroup);
		// Requires getExras to have run first. The date must hold the month at indexes 5–6 and the
		// day from index 8 on, as in a "yyyy-MM-dd" string. A null or shorter string throws here.
		String month = date.substring(5, 7);
		String day = date.substring(8);
		firpage_day.setText(day);
		firpage_month.setText(month+"月");
	}
	@Override
	protected void getExras() {
		food_id=getIntent().getStringExtra("food_id");
		date=getIntent().getStringExtra("date");
	}
	@Override
	protected void setListener() {
		titleText.setText("呱呱购");
		button_title_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v){
				finish();
			}
		});
		btn_shopcart.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, SubmitOrderActivity.class);
				intent.putExtra("keytype", "2");
				// The cart button is enabled only for stocked type "1" items, so the `food` passed
				// here comes from a successful fetch.
				intent.putExtra("food", food);
				startActivity(intent);
			}
		});
		btn_share.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showShare();
			}
		});
		// Tapping the date panel closes the screen, like the back button.
		bottom_date_rl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	public void showShare() {
		// The share dialog is built once and cached in `oks`. Before the first fetch succeeds,
		// `food` is null and the method returns without showing anything.
		if (oks == null) {
			if (food == null) {
				return;
			}
			oks = new OnekeyShare();
			//关闭sso授权
			oks.disableSSOWhenAuthorize();
			oks.setTitle("分享商品");
			// The link uses the id from the intent, not `food.getId()`. It is the server's plugin
			// base URL plus "share/sdk.php?keytype=3&id=" and that id.
			final String id = food_id;
			XYGGApplication application = XYGGApplication.getInstance();
			 SysInitInfo sysInitInfo = application.getSysInitInfo();
			 String plugins = sysInitInfo.getSys_plugins();
			 final String path = plugins+"share/sdk.php?keytype=3&id="+id;
			 log_e("path = "+path);
			 oks.setTitleUrl(path);
			String text = food.getFood_name();
			oks.setText(text);
			String imgUrl = null;
			if (food.getImgs() != null && food.getImgs().size() > 0) {
				imgUrl = food.getImgs().get(0).getImgurl();
			}
			// Uses the locally cached copy of the first image; with no image URL it falls back to
			// the app icon written by getLogoImagePath.
			if(!isNull(imgUrl)){
				String imagePath = XtomImageCache.getInstance(
						mContext).getPathAtLoacal(imgUrl);
				oks.setImagePath(imagePath);
				oks.setFilePath(imagePath);
			}else{
				String imgUrl1 = getLogoImagePath();
				oks.setImagePath(imgUrl1);
				oks.setFilePath(imgUrl1);
			}
			oks.setUrl(path);
			oks.setComment("给力，相当给力！");
			oks.setSite(getString(R.string.app_name));
			oks.setSiteUrl(path);
			oks.setTheme(OnekeyShareTheme.CLASSIC);
			oks.setDialogMode();
			Bitmap enableLogo = BitmapFactory.decodeResource(getResources(), R.drawable.logo_other);
			// The extra "其他" entry bypasses the share SDK and opens ShareActivity with the same id
			// and keytype "3" as the share link.
			OnClickListener listener = new OnClickListener() {
				public void onClick(View v) {
					Intent it = new Intent(mContext, ShareActivity.class);
					it.putExtra("id", id);
					it.putExtra("keytype", "3");
					startActivity(it);
				}
			};
			oks.setCustomerLogo(enableLogo, null, "其他", listener);
		}
		oks.show(mContext);
	}
	/**
	 * Decodes the launcher icon and writes it once to images/icon.png under the cache dir, so
	 * later calls reuse the file. Any error during that yields null.
	 */
	private String getLogoImagePath() {
		String imgpath = null;
		try {
			String catchpath = XtomFileUtil.getCacheDir(mContext)
					+ "/images/";
			File imgdir = new File(catchpath);
			if (!imgdir.exists()) {
				imgdir.mkdirs();
			}
			imgpath = catchpath + "icon.png";
			File imgfile = new File(imgpath);
			if (!imgfile.exists()) {
				imgfile.createNewFile();
				Bitmap pic = BitmapFactory.decodeResource(
						mContext.getResources(), R.drawable.ic_launcher);
				XYGGUtil.writePng(pic, imgfile);
			}
		} catch (Throwable t) {
			t.printStackTrace();
			imgpath = null;
		}
		log_i("imagePath=" + imgpath);
		return imgpath;
	}
}
