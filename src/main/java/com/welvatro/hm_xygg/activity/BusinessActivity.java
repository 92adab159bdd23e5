/*
 * Shows today's featured food for the shop and lets the user order it, read reviews, open the
 * food's detail panel or share it. On create and on each resume, getGoods requests the business
 * record. The BUSINESS_GET callback fills the date badge, and unless the food id is "0" it calls
 * food_get. The FOOD_GET callback stores the Food that the cart, review, detail and share handlers
 * read. The food and food_id fields are shared state between the network callbacks and the click
 * listeners, so those handlers rely on the two requests having finished in that order.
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
import com.welvatro.hm_xygg.adapter.MyViewPagerAdapter;
import com.welvatro.hm_xygg.model.Business;
import com.welvatro.hm_xygg.model.Food;
import com.welvatro.hm_xygg.model.GoodsImg;
import com.welvatro.hm_xygg.model.SysInitInfo;

import java.io.File;
import java.util.ArrayList;

import xtom.frame.image.cache.XtomImageCache;
import xtom.frame.util.XtomFileUtil;

public class BusinessActivity extends XYGGActivity {
	private ImageButton button_title_left,btn_shopcart,btn_share;		//views
	private Button button_title_right;
	private TextView titleText;
	private TextView firpage_day, firpage_month;
	private RelativeLayout bottom_date_rl;
	/**
	 * Filled from the business record; food_id "0" marks a day with no food on offer.
	 */
	private String date;
	private String food_id;
	/**
	 * Stays null until the first FOOD_GET response, which is why the cart and share handlers check
	 * it before use.
	 */
	private Food food;
	private ViewPager viewpager;
	private ImageView info_img,feiyingye;
	private ArrayList<GoodsImg> imgs;
	private GoodsImg img;
	private RelativeLayout detail_rl,detail_rl_down,detail_rl_up,yingye_rl;
	private TextView detail_food_name,detail_food_price,detail_food_content,forenotice_title,forenotice_food_name;
	/**
	 * Built lazily by showShare and then kept for the life of the activity.
	 */
	private OnekeyShare oks;
	private MyViewPagerAdapter viewAdapter;
	private Business business;
	private RadioGroup radiogroup;

	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_business);
		super.onCreate(savedInstanceState);
		// Because onResume always follows onCreate, a fresh launch sends business_get twice, and
		// each open-day response triggers its own food_get.
		getGoods();
	}
	@Override
	protected void findView() {
		titleText= (TextView) this.findViewById(R.id.text_title);
		button_title_left = (ImageButton) this
				.findViewById(R.id.button_title_left);
		button_title_right = (Button) this
				.findViewById(R.id.button_title_right);
		btn_shopcart=(ImageButton)findViewById(R.id.btn_shopcart);
		btn_share=(ImageButton)findViewById(R.id.btn_share);
		firpage_day = (TextView) findViewById(R.id.firpage_day);
		firpage_month = (TextView) findViewById(R.id.firpage_month);
		bottom_date_rl=(RelativeLayout)findViewById(R.id.bottom_date_rl);
		viewpager=(ViewPager)findViewById(R.id.viewpager);
		info_img=(ImageView)findViewById(R.id.info_img);
		detail_rl=(RelativeLayout)findViewById(R.id.detail_rl);
		detail_rl_down=(RelativeLayout)findViewById(R.id.detail_rl_down);
		detail_rl_up=(RelativeLayout)findViewById(R.id.detail_rl_up);
		detail_food_name=(TextView)findViewById(R.id.detail_food_name);
		detail_food_price=(TextView)findViewById(R.id.detail_food_price);
		detail_food_content=(TextView)findViewById(R.id.detail_food_content);
		forenotice_title=(TextView)findViewById(R.id.forenotice_title);
		forenotice_food_name=(TextView)findViewById(R.id.forenotice_food_name);
		radiogroup=(RadioGroup)findViewById(R.id.radiogroup);
		feiyingye=(ImageView)findViewById(R.id.feiyingye);
		yingye_rl=(RelativeLayout)findViewById(R.id.yingye_rl);
	}

	@Override
	protected void getExras() {
		
	}
	@Override
	protected void onResume() {
		// Refetching here refreshes the open or closed state, stock and review count whenever the
		// screen returns to view.
		getGoods();
		super.onResume();
	}

	@Override
	protected void setListener() {
		titleText.setText("呱呱购");
		button_title_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		btn_shopcart.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Taps do nothing until a food has loaded; the whole Food object travels to the
				// order screen with keytype "2".
				if(food != null){
					Intent intent = new Intent(mContext, SubmitOrderActivity.class);
					intent.putExtra("keytype", "2");
					intent.putExtra("food", food);
					startActivity(intent);
				}
			}
		});
		btn_share.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				showShare();
			}
		});
		bottom_date_rl.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(mContext,DelicaciesActivity.class);
				startActivity(intent);
			}
		});
	}

	private void getGoods(){
		getNetWorker().business_get();
	}
	private void food_get(){
		getNetWorker().food_get(food_id);
	}

	/**
	 * Swaps the image for the detail panel and fills it from the current food. It is reached only
	 * through the info_img listener, which is set after FOOD_GET, so food is non-null here. Each
	 * call replaces the panel's two listeners.
	 */
	private void showDetail() {
		info_img.setVisibility(View.GONE);
		detail_rl.setVisibility(View.VISIBLE);
		
		detail_rl_down.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String fore_food_id=food.getAdvance_food_id();
				// Opens the preview screen only when the food carries an advance id.
				if(!isNull(fore_food_id)){
					Intent it = new Intent(mContext, ForeNoticeActivity.class);
					it.putExtra("food_id", fore_food_id);
					startActivity(it);
				}
			}
		});
		detail_rl_up.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				info_img.setVisibility(View.VISIBLE);
				detail_rl.setVisibility(View.GONE);
			}
		});
		
		detail_food_name.setText(food.getFood_name());
		// Type "2" hides the price with INVISIBLE rather than GONE, so the price keeps its space
		// and the panel layout does not shift.
		if(!isNull(food.getFood_type())&&food.getFood_type().equals("2")){
			detail_food_price.setVisibility(View.INVISIBLE);
		}else {
			detail_food_price.setVisibility(View.VISIBLE);
			// For example, a price of "12" with unit "份" displays as "12元/份".
			detail_food_price.setText(food.getFood_price()+"元/"+food.getPrice_unit());
		}
		detail_food_content.setText(food.getFood_content());
		// An advance counts only when both its id and name are present and the id is not "0".
		if(!isNull(food.getAdvance_food_id()) && !isNull(food.getAdvance_food_name()) && !food.getAdvance_food_id().equals("0")){
			detail_rl_down.setVisibility(View.VISIBLE);
			detail_rl_down.setEnabled(true);
			forenotice_title.setVisibility(View.VISIBLE);
			forenotice_title.setText("明日("+ food.getAdvance_date() +") 预告");
			forenotice_food_name.setText(food.getAdvance_food_name());
		}else {
			// The row stays visible but disabled, so taps on it do not reach the listener above;
			// its title still shows the advance date, and the name reads "无".
			detail_rl_down.setVisibility(View.VISIBLE);
			detail_rl_down.setEnabled(false);
			forenotice_title.setText("明日("+ food.getAdvance_date() +") 预告");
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
		XYGGHttpInformation information = (XYGGHttpInformation) netTask
				.getHttpInformation();
		// Both requests share this callback, so the request type decides which response shape to
		// cast to.
		switch (information) {
		case BUSINESS_GET:
			HemaArrayResult<Business> bResult = (HemaArrayResult<Business>) baseResult;
			// Only the first record is used; an empty list would throw IndexOutOfBoundsException
			// here.
			business=bResult.getObjects().get(0);
			food_id = business.getFood_id();
			date = business.getNowDate();
			// Expects a yyyy-MM-dd style string: indices 5–6 give the month and index 8 onward the
			// day. A shorter string throws StringIndexOutOfBoundsException.
			String month=date.substring(5,7);
			String day=date.substring(8);
			firpage_day.setText(day);
			firpage_month.setText(month+"月");
			// food_id must be non-null here. A "0" id shows the closed image and hides the review
			// button, and no food is requested.
			if(!food_id.equals("0")){
				yingye_rl.setVisibility(View.VISIBLE);
				button_title_right.setVisibility(View.VISIBLE);
				feiyingye.setVisibility(View.GONE);
				food_get();
			}else {
				yingye_rl.setVisibility(View.GONE);
				feiyingye.setVisibility(View.VISIBLE);
				button_title_right.setVisibility(View.GONE);
			}
			break;
		case FOOD_GET:
			HemaArrayResult<Food> foodResult = (HemaArrayResult<Food>) baseResult;
			food = foodResult.getObjects().get(0);
			// The cart is enabled only for type "1" with a positive count. A type "1" food with
			// zero or no stock shows the sold-out icon, and any other type shows the closed icon.
			if(!isNull(food.getFood_type())&&food.getFood_type().equals("1")){
				// The count must be numeric text, or parseInt throws NumberFormatException.
				if(!isNull(food.getFood_count())&&Integer.parseInt(food.getFood_count())>0){
					btn_shopcart.setImageResource(R.drawable.shopcart);
					btn_shopcart.setEnabled(true);
				}else{
					btn_shopcart.setImageResource(R.drawable.soldout_small);
					btn_shopcart.setEnabled(false);
				}
			}else {
				btn_shopcart.setImageResource(R.drawable.feiyingye);
				btn_shopcart.setEnabled(false);
			}
			if(!isNull(food.getJudge_count())){
				button_title_right.setText(food.getJudge_count()+"评论");
			}
			// Set again on each response; the review screen receives the food's own id, not the
			// business food_id.
			button_title_right.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(mContext, JudgeActivity.class);
					intent.putExtra("food_id", food.getId());
					startActivity(intent);
				}
			});
			// A new adapter is built for every FOOD_GET response and replaces the previous one.
			imgs= food.getImgs();
			viewAdapter=new MyViewPagerAdapter(this, imgs, viewpager, radiogroup);
			viewpager.setAdapter(viewAdapter);
			// The detail panel can open only after this point, which keeps showDetail from running
			// with a null food.
			info_img.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
						showDetail();					
				}
			});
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
		// Server-side rejections show the message returned by the server.
		switch (information) {
		case BUSINESS_GET:
			showTextDialog(baseResult.getMsg());
			break;
		case FOOD_GET:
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
		// Transport or parse failures show a fixed message, whatever the failure type.
		switch (information) {
		case BUSINESS_GET:
			showTextDialog("获取数据失败");
			break;
		case FOOD_GET:
			showTextDialog("获取数据失败");
			break;
		default:
			break;
		}
	}
	
	public void showShare() {
		if (food == null) {
			return;
		}
		// The share panel is built only on the first call made once a food is loaded. Later calls
		// reuse the text, image and link of the food loaded at that time.
		if (oks == null) {
			oks = new OnekeyShare();
			// 关闭sso授权
			oks.disableSSOWhenAuthorize();
			oks.setTitle("分享商品");

		// Uses the business food_id rather than food.getId(); the custom share listener below also
		// captures it.
		String id=food_id;
		XYGGApplication application=XYGGApplication.getInstance();
		SysInitInfo initInfo=application.getSysInitInfo();
		String sys_plugins=initInfo.getSys_plugins();
			
			// For example, with food_id "15" and sys_plugins ending in a slash, the link ends in
			// "share/sdk.php?keytype=3&id=15".
			String path = sys_plugins + "share/sdk.php?keytype=3&" + "id="
					+ id;
			String text = food.getFood_content();
			oks.setText(text);
			oks.setTitleUrl(path);

			
			// Prefers the locally cached copy of the food's first image. If the food has no
			// images, or the first has no URL, it falls back to the app icon file.
			String imgUrl=food.getImgs().isEmpty() ? null : food.getImgs().get(0).getImgurl();
			if(!isNull(imgUrl)){
				String imagePath = XtomImageCache.getInstance(mContext)
						.getPathAtLoacal(imgUrl);
				oks.setImagePath(imagePath);
				oks.setFilePath(imagePath);
			}else {
				String logoImagePath = getLogoImagePath();
				oks.setImagePath(logoImagePath);
				oks.setFilePath(logoImagePath);
			}
			oks.setUrl(path);
			oks.setComment("给力，相当给力！");
			oks.setSite(getString(R.string.app_name));
			oks.setSiteUrl(path);
			oks.setTheme(OnekeyShareTheme.CLASSIC);
			oks.setDialogMode();
			Bitmap enableLogo = BitmapFactory.decodeResource(getResources(),
					R.drawable.logo_other);
			// The extra "其他" entry opens ShareActivity with the same id and keytype "3".
			OnClickListener listener = new OnClickListener() {
				public void onClick(View v) {
					Intent it = new Intent(mContext, ShareActivity.class);
					it.putExtra("id", id);
					it.putExtra("keytype", "3");
					startActivity(it);
				}
			};
			oks.setCustomerLogo(enableLogo, null, "其他", listener);// 设置自定义的外部分享方式
		}
		oks.show(mContext);
	}

	/**
	 * Returns the path of a PNG copy of the launcher icon in the app cache, creating the images
	 * directory and the file on first use.
	 */
	private String getLogoImagePath() {
		String imagePath = null;
		try {
			String cachePath_internal = XtomFileUtil.getCacheDir(mContext)
					+ "/images/";
			File dirFile = new File(cachePath_internal);
			if (!dirFile.exists()) {
				dirFile.mkdirs();
			}
			imagePath = cachePath_internal + "icon.png";
			File file = new File(imagePath);
			// The icon is written only when the file is missing, so an existing icon.png is reused
			// as is.
			if (!file.exists()) {
				file.createNewFile();
				Bitmap pic = BitmapFactory.decodeResource(
						mContext.getResources(), R.drawable.ic_launcher);
				XYGGUtil.writePng(pic, file);
			}
		} catch (Throwable t) {
			t.printStackTrace();
			imagePath = null;
		}
		log_i("imagePath=" + imagePath);
		return imagePath;
	}
}
