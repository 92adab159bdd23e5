/*
 * Shows one goods item's detail screen: it loads the goods record, then its first page of
 * comments, and only then fills the pager, price, rating, contact and up to five comment rows.
 * Control moves through the network callbacks: a SHOW_GOODS success stores detailGood and sends
 * LIST_COMMENT, and a LIST_COMMENT success replaces the comments list and calls initPage. The
 * title bar collect button, buy, call, more-comments and share actions all read the shared
 * detailGood and do nothing while it is still null. Pull-to-refresh reruns the same two-request
 * chain.
 */
package com.welvatro.hm_xygg.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.hm_FrameWork.view.RefreshLoadmoreLayout;
import com.welvatro.hm_xygg.R;
import com.welvatro.hm_xygg.ScoreUtil;
import com.welvatro.hm_xygg.XYGGActivity;
import com.welvatro.hm_xygg.XYGGApplication;
import com.welvatro.hm_xygg.XYGGHttpInformation;
import com.welvatro.hm_xygg.XYGGUtil;
import com.welvatro.hm_xygg.adapter.GoodViewPagerAdapter;
import com.welvatro.hm_xygg.model.Comment;
import com.welvatro.hm_xygg.model.Good;
import com.welvatro.hm_xygg.model.SysInitInfo;
import com.welvatro.hm_xygg.model.User;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.cache.XtomImageCache;
import xtom.frame.image.load.XtomImageTask;
import xtom.frame.image.load.XtomImageTask.Size;
import xtom.frame.util.XtomFileUtil;
import xtom.frame.util.XtomImageUtil;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomRefreshLoadmoreLayout;
import xtom.frame.view.XtomRefreshLoadmoreLayout.OnStartListener;

/**
 * Detail screen for one goods item, keyed by the "id" extra; most views are looked up once in
 * findView and reused on every refresh.
 */
public class GoodsInforActivity extends XYGGActivity{
	private ImageButton titleLeft,shoucang,share;
	private TextView titleText;
	private ViewPager viewpager;
	private RelativeLayout rl_layout,layout_comment0,layout_comment1,layout_comment2,layout_comment3,layout_comment4;
	/**
	 * Null until the first SHOW_GOODS success that returns at least one object; every click
	 * handler checks it before use.
	 */
	private Good detailGood;
	/**
	 * Scratch field overwritten by setCommentData for each row, so after a refresh it holds the
	 * last row's comment.
	 */
	private Comment comment;
	private View rootView;
	private GoodViewPagerAdapter adapter;
	/**
	 * Both come from the launching intent; id is the key for the goods, comment and collect
	 * requests.
	 */
	private String name,id;
	private ProgressBar progressBar;
	private RefreshLoadmoreLayout layout;
	private TextView brief,old_price,new_price,danwei,num,buy,point,position,tel,content,rl_comment,more,empty;
	private ImageView imageview_0,imageview_1,imageview_2,imageview_3,imageview_4,call_tel;
	/**
	 * The five comment row layouts in display order; index i shows comments.get(i).
	 */
	private ArrayList<RelativeLayout> layouts = new ArrayList<RelativeLayout>();
	/**
	 * Holds only the comments from the latest LIST_COMMENT success; each success clears and
	 * refills it.
	 */
	private ArrayList<Comment> comments = new ArrayList<Comment>();
	/**
	 * Logged-in user read once in onCreate; its token signs collect requests and its id decides
	 * which profile an avatar opens.
	 */
	private User user;
	/**
	 * Share dialog built on the first showShare call and reused after that.
	 */
	private OnekeyShare oks;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_goods_info);
		user = XYGGApplication.getInstance().getLoginUser();
		super.onCreate(savedInstanceState);
		// Starts the load chain with the id that getExras assigned; the reply is handled in the
		// SHOW_GOODS branch of callBackForServerSuccess.
		showGoods(id);
	}
	
	@Override
	protected void findView() {
		titleText = (TextView) findViewById(R.id.text_title);
		titleLeft = (ImageButton) findViewById(R.id.button_title_left);
		shoucang = (ImageButton) findViewById(R.id.shoucang);
		share = (ImageButton) findViewById(R.id.share);
		rootView = findViewById(R.id.rootView);
		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		rl_layout = (RelativeLayout) findViewById(R.id.rl_layout);
		brief = (TextView) findViewById(R.id.brief);
		buy = (TextView) findViewById(R.id.buy);
		old_price = (TextView) findViewById(R.id.old_price);
		new_price = (TextView) findViewById(R.id.new_price);
		danwei = (TextView) findViewById(R.id.danwei);
		num = (TextView) findViewById(R.id.num);
		imageview_0 = (ImageView) findViewById(R.id.imageview_0);
		imageview_1 = (ImageView) findViewById(R.id.imageview_1);
		imageview_2 = (ImageView) findViewById(R.id.imageview_2);
		imageview_3 = (ImageView) findViewById(R.id.imageview_3);
		imageview_4 = (ImageView) findViewById(R.id.imageview_4);
		point = (TextView) findViewById(R.id.point);
		position = (TextView) findViewById(R.id.position);
		tel = (TextView) findViewById(R.id.tel);
		call_tel = (ImageView) findViewById(R.id.call_tel);
		content = (TextView) findViewById(R.id.content);
		rl_comment = (TextView) findViewById(R.id.comment);
		more = (TextView) findViewById(R.id.more);
		layout_comment0 = (RelativeLayout) findViewById(R.id.layout_6);
		layout_comment1 = (RelativeLayout) findViewById(R.id.layout_7);
		layout_comment2 = (RelativeLayout) findViewById(R.id.layout_8);
		layout_comment3 = (RelativeLayout) findViewById(R.id.layout_9);
		layout_comment4 = (RelativeLayout) findViewById(R.id.layout_10);
		empty = (TextView) findViewById(R.id.empty);
		// The title shows the name passed by the caller, so it is visible before any network data
		// arrives.
		titleText.setText(name);
	}

	@Override
	protected void getExras() {
		// Both extras are cast to String, so an extra of another type would throw
		// ClassCastException here.
		id = (String) mIntent.getSerializableExtra("id");
		name = (String) mIntent.getSerializableExtra("name");
	}

	/**
	 * Only the value "1" counts as collected; any other flag shows the unchecked icon. Callers
	 * must set detailGood first, because the flag is read from it.
	 */
	private void initTitle() {
		if(detailGood.getLoveflag().equals("1")){
			shoucang.setImageResource(R.drawable.title_collected_checked);
		}else{
			shoucang.setImageResource(R.drawable.title_collected_n);
		}
	}
	
	@Override
	protected void setListener() {
		titleLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		shoucang.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Before the details load there is no current flag to toggle, so the tap is
				// ignored.
				if (detailGood == null) return;
				// Sends "2" to cancel an existing collect and "1" to add one; the result handlers
				// read this keytype back from the task params to choose the toast and the new
				// flag.
				if (detailGood.getLoveflag().equals("1")) {
					goodsSaveoperate(id, "2");
				} else {
					goodsSaveoperate(id, "1");
				}
			}
		});
		
		share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showShare();
			}
		});
		
		buy.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(detailGood!=null){
					Intent intent = new Intent(mContext,SubmitOrderActivity.class);
					intent.putExtra("keytype", "1");
					intent.putExtra("good", detailGood);
					startActivity(intent);
				}
			}
		});
		
		more.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(detailGood!=null){
					Intent intent = new Intent(mContext,CommentMoreListActivity.class);
					intent.putExtra("id", detailGood.getId());
					startActivity(intent);
				}
			}
		});
		
		call_tel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(detailGood!=null){
					Intent intent = new Intent();  
					// The dial action opens the dialer with the number filled in but does not
					// place the call itself.
					intent.setAction("android.intent.action.DIAL");  
					intent.setData(Uri.parse("tel:"+detailGood.getLxr_telphone()));  
					startActivity(intent);
				}
			}
		});
		
		// A pull-to-refresh repeats the whole goods-then-comments chain; refreshSuccess is only
		// reported after the comments arrive.
		layout.setOnStartListener(new OnStartListener() {
			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
				showGoods(id);
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
			}
		});
		// Load-more stays off because this screen shows only the first page; further comments are
		// opened through the more button.
		layout.setLoadmoreable(false);
	}
	
	private void showGoods(String goods_id){
		getNetWorker().showGoods(goods_id);
	}
	
	private void goodsSaveoperate(String id,String keytype){
		getNetWorker().goodsSaveOperate(user.getToken(), id, keytype);
	}
	
	/**
	 * keytype "1" with the goods id, and page "0" for the first page, is the only call made from
	 * this screen.
	 */
	private void listComment(String keytype,String keyid,String page){
		getNetWorker().listComment(keytype, keyid, page);
	}
	
	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		XYGGHttpInformation information = (XYGGHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case SHOW_GOODS:
			break;
		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		XYGGHttpInformation information = (XYGGHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case SHOW_GOODS:
			break;
		case LIST_COMMENT:
			// The content is revealed and the spinner hidden once the comment request has come
			// back, so the screen stays hidden while the goods request alone is in flight.
			layout.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask, HemaBaseResult baseResult) {
		XYGGHttpInformation information = (XYGGHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case SHOW_GOODS:
			@SuppressWarnings("unchecked")
			HemaArrayResult<Good> gResult = (HemaArrayResult<Good>) baseResult;
			// An empty result leaves detailGood as it was (null on the first load); the comment
			// request is still sent, but initPage is then skipped.
			if (gResult.getObjects().size() > 0) {
				detailGood = gResult.getObjects().get(0);
				initTitle();
			}
			// Comments are requested only after the goods reply, so the two requests run one after
			// the other and never in parallel.
			listComment("1", id, "0");
			break;
		case LIST_COMMENT:
			@SuppressWarnings("unchecked")
			HemaPageArrayResult<Comment> cResult = (HemaPageArrayResult<Comment>)baseResult;
			// The refresh is ended here rather than in SHOW_GOODS because this is the last request
			// of the chain.
			layout.refreshSuccess();
			// Clearing before adding means a refresh replaces the shown comments instead of
			// appending duplicates.
			comments.clear();
			if(cResult.getObjects().size()>0){
				comments.addAll(cResult.getObjects());
			}
			if (detailGood != null) {
				initPage();
			}
			break;
		case GOODS_SAVEOPERATE:
			// The result carries no flag, so the local flag is set from the keytype that was sent:
			// "1" marks the item collected, anything else marks it not collected.
			String keytype = (String) netTask.getParams().get("keytype");
			if ("1".equals(keytype)) {
				XtomToastUtil.showShortToast(mContext, "收藏成功");
				detailGood.setLoveflag("1");
			} else {
				XtomToastUtil.showShortToast(mContext, "取消成功");
				detailGood.setLoveflag("0");
			}
			initTitle();
			break;
		default:
			break;
		}
	}

	private void initPage() {
		// Keeping up to 100 pages on each side retained means the adapter's image pages are kept
		// rather than destroyed as the user swipes.
		viewpager.setOffscreenPageLimit(100);
		// A fresh adapter is built on each call, so a refresh picks up the new goods record and
		// its images.
		adapter = new GoodViewPagerAdapter(mContext, detailGood,rl_layout,rootView);
		viewpager.setAdapter(adapter);	
		viewpager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			// Relies on the adapter's indicator having one RadioButton child per page, in page
			// order, so the page index selects the matching dot.
			@Override
			public void onPageSelected(int position) {
				((RadioButton)adapter.getIndicator().getChildAt(position)).setChecked(true);
			}
		});
		if (!isNull(detailGood.getBrief())) {
			brief.setText(detailGood.getBrief());
		}
		if(!isNull(detailGood.getOld_price())){
			// The old price line also carries the unit and the label for the new price that
			// follows it, for example price "20" with unit "kg" gives "原价:20元/kg  现价: ".
			old_price.setText("原价:" + detailGood.getOld_price() + "元/" + detailGood.getDanwei() +"  现价: ");
		}
		if(!isNull(detailGood.getPrice())){
			new_price.setText(detailGood.getPrice());
		}
		danwei.setText("元/" + detailGood.getDanwei());
		// The sold and remaining counts are shown only when both are present; if either is
		// missing, the view keeps its previous text.
		if (!isNull(detailGood.getSellcount()) && !isNull(detailGood.getLeftcount())) {
			num.setText("已售:" + detailGood.getSellcount() + "  剩余:" + detailGood.getLeftcount());
		}
		// The same point string drives both the five star images and the numeric text beside them.
		ScoreUtil.transScore(imageview_0, imageview_1, imageview_2, imageview_3, imageview_4, detailGood.getPoint());
		point.setText(detailGood.getPoint());
		if (!isNull((detailGood.getPosition()))) {
			position.setText(detailGood.getPosition());
		}
		
		if(!isNull(detailGood.getLxr_telphone())){
			tel.setText("电话: "+detailGood.getLxr_telphone());
		}
		
		if (!isNull(detailGood.getContent())) {
			content.setText(detailGood.getContent());
		}
		
		// initPage runs again on every refresh, so rebuild the list instead of appending
		layouts.clear();
		layouts.add(0, layout_comment0);
		layouts.add(1, layout_comment1);
		layouts.add(2, layout_comment2);
		layouts.add(3, layout_comment3);
		layouts.add(4, layout_comment4);
		// With no comments, all five rows and the more link are hidden and the empty notice is
		// shown; returning here skips setCommentLayout.
		if(comments==null||comments.size() == 0){
			more.setVisibility(View.INVISIBLE);
			empty.setVisibility(View.VISIBLE);
			layout_comment0.setVisibility(View.GONE);
			layout_comment1.setVisibility(View.GONE);
			layout_comment2.setVisibility(View.GONE);
			layout_comment3.setVisibility(View.GONE);
			layout_comment4.setVisibility(View.GONE);
			return;
		}else{
			more.setVisibility(View.VISIBLE);
			empty.setVisibility(View.GONE);
		}
		
		int comment_size = comments.size();
		// Sizes 1 to 5 map to themselves and anything larger is capped at five rows; for example 8
		// comments fill rows 0 to 4, and the rest are reached through more.
		switch (comment_size) {
		case 1:
			setCommentLayout(1);
			break;
		case 2:
			setCommentLayout(2);
			break;
		case 3:
			setCommentLayout(3);
			break;
		case 4:
			setCommentLayout(4);
			break;
		case 5:
			setCommentLayout(5);
			break;
		default:
			setCommentLayout(5);
			break;
		}
	}
	
	/**
	 * Shows the first count rows and fills each from comments, then hides the rest; count must not
	 * exceed comments.size(), because setCommentData indexes the list directly.
	 */
	private void setCommentLayout(int count) {
		for (int i = 0; i < layouts.size(); i++) {
			if (i < count) {
				layouts.get(i).setVisibility(View.VISIBLE);
				setCommentData(i);
			} else {
				layouts.get(i).setVisibility(View.GONE);
			}
		}
	}

	private void setCommentData(int position) {
		RelativeLayout layout = layouts.get(position);
		comment = comments.get(position);

		ImageView avatar = (ImageView) layout
				.findViewById(R.id.imageview);
		// The avatar is decoded at 30dp square, converted to pixels for the current screen
		// density.
		Size size = new Size(XYGGUtil.dip2px(mContext, 30),
				XYGGUtil.dip2px(mContext, 30));
		try {
			// A malformed image URL only skips the avatar load; the rest of the row is still
			// filled.
			URL url = new URL(comment.getImage_url());
			imageWorker.loadImage(new AvatarImageTask(avatar, url,
					mContext, size));
		} catch (MalformedURLException e) {
		}

		// each avatar keeps the user of its own comment
		final String commentUserId = comment.getUser_id();
		avatar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it;
				// A tap on your own avatar opens MineInfoActivity, and a tap on any other user's
				// avatar opens ClientInfoActivity; both receive the commenter id.
				if (user.getId().equals(commentUserId)) {
					it = new Intent(mContext, MineInfoActivity.class);
				} else {
					it = new Intent(mContext, ClientInfoActivity.class);
				}
				it.putExtra("id", commentUserId);
				startActivity(it);
			}
		});

		TextView nickname = (TextView) layout.findViewById(R.id.textview_0);
		nickname.setText(comment.getNickname());

		TextView regdate = (TextView) layout.findViewById(R.id.textview_1);
		regdate.setText(comment.getRegdate());

		// These lookups are scoped to the row layout, so the shared ids resolve to this row's
		// stars and not to the goods rating stars found in findView.
		ImageView star_0 = (ImageView) layout.findViewById(R.id.imageview_0);
		ImageView star_1 = (ImageView) layout.findViewById(R.id.imageview_1);
		ImageView star_2 = (ImageView) layout.findViewById(R.id.imageview_2);
		ImageView star_3 = (ImageView) layout.findViewById(R.id.imageview_3);
		ImageView star_4 = (ImageView) layout.findViewById(R.id.imageview_4);
		ScoreUtil.transScore(star_0, star_1, star_2, star_3, star_4,
				comment.getPoint());

		TextView content = (TextView) layout.findViewById(R.id.textview_2);
		content.setText(comment.getContent());
	}

	/**
	 * Both load failures end the refresh. A comment failure also hides the content, so a goods
	 * record without its comments is never shown.
	 */
	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,HemaBaseResult baseResult) {
		XYGGHttpInformation information = (XYGGHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case SHOW_GOODS:
			layout.refreshFailed();
			showTextDialog(baseResult.getMsg());
			break;
		case LIST_COMMENT:
			layout.refreshFailed();
			layout.setVisibility(View.GONE);
			showTextDialog(baseResult.getMsg());
			break;
		case GOODS_SAVEOPERATE:
			// Chooses the failure message from the keytype that was sent; the local flag and icon
			// are left unchanged.
			String keytype = (String) netTask.getParams().get("keytype");
			if ("1".equals(keytype)) {
				showTextDialog("收藏失败");
			} else {
				showTextDialog("取消失败");
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		XYGGHttpInformation information = (XYGGHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case SHOW_GOODS:
			layout.refreshFailed();
			showTextDialog("获取商品详情失败");
			break;
		case LIST_COMMENT:
			layout.refreshFailed();
			layout.setVisibility(View.GONE);
			showTextDialog("获取评论信息失败");
			break;
		case GOODS_SAVEOPERATE:
			String keytype = (String) netTask.getParams().get("keytype");
			if ("1".equals(keytype)) {
				showTextDialog("收藏失败");
			} else {
				showTextDialog("取消失败");
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * The dialog is configured only on the first call, so its text, link and image reflect
	 * detailGood as it was at that moment; later calls only show it again.
	 */
	public void showShare() {
		if(detailGood!=null){
			if (oks == null) {
				oks = new OnekeyShare();
				oks.disableSSOWhenAuthorize();
				oks.setTitle("分享商品");
				final String id = detailGood.getId();
				SysInitInfo initInfo = getApplicationContext().getSysInitInfo();
				String sys_plugins = initInfo.getSys_plugins();
				// The share link is the server-supplied plugin base path plus keytype=2 and the
				// goods id; the same link is used as the title, content and site URL.
				final String path = sys_plugins+"share/sdk.php?keytype=2&id=" + id;
				oks.setTitleUrl(path);
				String text = detailGood.getBrief();
				oks.setText(text);
				String imgUrl = detailGood.getImage_url();
				// Shares the locally cached copy of the goods image when the record has one,
				// otherwise the app icon that getLogoImagePath writes to disk.
				if (!isNull(imgUrl)) {
					String imagePath = XtomImageCache.getInstance(mContext).getPathAtLoacal(imgUrl);
					oks.setImagePath(imagePath);
					oks.setFilePath(imagePath);
				} else {
					imgUrl = getLogoImagePath();
					oks.setImagePath(imgUrl);
					oks.setFilePath(imgUrl);
				}
				oks.setUrl(path);
				oks.setComment("给力，相当给力！");
				oks.setSite(getString(R.string.app_name));
				oks.setSiteUrl(path);
				oks.setTheme(OnekeyShareTheme.CLASSIC);
				oks.setDialogMode();
				Bitmap enableLogo = BitmapFactory.decodeResource(getResources(),R.drawable.logo_other);   
				// The extra "other" entry leaves the share dialog and opens ShareActivity with the
				// same goods id and keytype "2".
				OnClickListener listener = new OnClickListener() {  
				         public void onClick(View v) {  
				        	Intent it = new Intent(mContext,ShareActivity.class);
							it.putExtra("id", id);
							it.putExtra("keytype", "2");
							startActivity(it);	 
				         }  
				};  
				oks.setCustomerLogo(enableLogo, null, "其他", listener);
			}
			oks.show(mContext);	
		}		
	}
	
	/**
	 * Writes the launcher icon once to images/icon.png under the cache directory and returns that
	 * path; later calls reuse the existing file, and any failure returns null.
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
			if (!file.exists()) {
				file.createNewFile();
				Bitmap pic = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_launcher);
				XYGGUtil.writePng(pic, file);
			}
		} catch (Throwable t) {
			t.printStackTrace();
			imagePath = null;
		}
		log_i("imagePath=" + imagePath);
		return imagePath;
	}

	/**
	 * Image task used for comment avatars; it rounds the loaded bitmap's corners with radius 15
	 * before handing it to the base task.
	 */
	private class AvatarImageTask extends XtomImageTask {

		public AvatarImageTask(ImageView imageView, URL url, Object context,
				Size size) {
			super(imageView, url, context, size);
		}

		@Override
		public void setBitmap(Bitmap bitmap) {
			super.setBitmap(XtomImageUtil.getRoundedCornerBitmap(bitmap, 15));
		}

	}

}
