/*
 * Shows the signed-in user's home feed of blogs in a refreshable, pageable list, a drop-down of
 * social sections, and a per-blog menu to unsubscribe, save or share. Paging state lives in
 * currentPage and the blogs list, which the adapter shares, so callbacks change the list and then
 * call freshData to redraw. Every request goes through getNetWorker(), and its result comes back
 * through the callBefore/callAfter/ServerSuccess/ServerFailed/GetDataFailed hooks, which switch on
 * the request type. Page "0" always means a full refresh, and any other page number means load
 * more.
 */
package com.welvatro.hm_xygg.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.hm_xygg.R;
import com.welvatro.hm_xygg.XYGGApplication;
import com.welvatro.hm_xygg.XYGGFragment;
import com.welvatro.hm_xygg.XYGGHttpInformation;
import com.welvatro.hm_xygg.XYGGUtil;
import com.welvatro.hm_xygg.activity.FriendActivity;
import com.welvatro.hm_xygg.activity.MyAssociationActivity;
import com.welvatro.hm_xygg.activity.MyClassActivity;
import com.welvatro.hm_xygg.activity.MyCollegeActivity;
import com.welvatro.hm_xygg.activity.MyGroupActivity;
import com.welvatro.hm_xygg.activity.MySchoolActivity;
import com.welvatro.hm_xygg.activity.SendBlogActivity;
import com.welvatro.hm_xygg.activity.ShareActivity;
import com.welvatro.hm_xygg.activity.TabActivity;
import com.welvatro.hm_xygg.adapter.BlogFirstPageAdapter;
import com.welvatro.hm_xygg.model.Blog;
import com.welvatro.hm_xygg.model.SysInitInfo;
import com.welvatro.hm_xygg.model.User;
import com.welvatro.hm_xygg.push.PushUtils;
import com.welvatro.hm_xygg.view.XYGGPopMenu;

import java.io.File;
import java.util.ArrayList;

import xtom.frame.image.cache.XtomImageCache;
import xtom.frame.util.XtomFileUtil;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;
import xtom.frame.view.XtomRefreshLoadmoreLayout.OnStartListener;

public class FirstpageFragment extends XYGGFragment{
	private PopupWindow socialWindow;
	private View mSocialWindow;
	private RelativeLayout rl_friend,rl_grade,rl_group,rl_school,rl_college,rl_associate; 
	private TextView text_title,title_left;
	private ImageView title_right;
	private XtomListView listView;
	private BlogFirstPageAdapter blogAdapter;
	private ProgressBar progressBar;
	private XtomRefreshLoadmoreLayout layout;
	/**
	 * Backing list for the adapter; the adapter is built on this same list, so clear/addAll on it
	 * are what the list view shows after notifyDataSetChanged.
	 */
	private ArrayList<Blog> blogs = new ArrayList<Blog>();
	private OnekeyShare oks;
	private User user;
	/**
	 * Highest page loaded so far, where 0 is the first page; it only moves forward once a
	 * load-more page returns at least one blog.
	 */
	private Integer currentPage = 0;
	private TextView tv_attention,tv_shoucang,tv_share;
	/**
	 * Blog the pop menu's buttons act on; it is replaced on each showPopMenu call because the menu
	 * and its listeners are built only once.
	 */
	private Blog saveBlog;
	private XYGGPopMenu menu;
	/**
	 * The login user is read before blogList runs because the request needs user.getToken();
	 * currentPage is reset so the first request fetches page "0", which the success callback
	 * treats as a refresh.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.fragment_firstpage);
		user = XYGGApplication.getInstance().getLoginUser();
		super.onCreate(savedInstanceState);
		currentPage = 0;
		blogList(currentPage.toString());
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Builds the social drop-down once per view creation; its click handlers read the user
		// field captured in onCreate.
		mSocialWindow = inflater.inflate(R.layout.popupwindow, null);
		socialWindow = new PopupWindow(mSocialWindow,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		socialWindow.setBackgroundDrawable(new ColorDrawable(Color
				.parseColor("#E9E9E9")));
		socialWindow.setAnimationStyle(R.style.popwin_anim_style);
		socialWindow.setFocusable(true);
		socialWindow.setOutsideTouchable(true);

		rl_friend = (RelativeLayout) mSocialWindow.findViewById(R.id.rl_friend);
		rl_grade = (RelativeLayout) mSocialWindow.findViewById(R.id.rl_grade);
		rl_group = (RelativeLayout) mSocialWindow.findViewById(R.id.rl_group);
		rl_school = (RelativeLayout) mSocialWindow
				.findViewById(R.id.rl_school);
		rl_college = (RelativeLayout) mSocialWindow
				.findViewById(R.id.rl_college);
		rl_associate = (RelativeLayout) mSocialWindow
				.findViewById(R.id.rl_associate);

		// Swaps the title arrow back to down whenever the popup closes, whether by an item click
		// or an outside touch; setListener switches it to up on open.
		socialWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				Drawable drawable = getActivity().getResources().getDrawable(
						R.drawable.arrow_down);
				title_left.setCompoundDrawablesWithIntrinsicBounds(null,null,null,drawable);
			}
		});
		rl_friend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				socialWindow.dismiss();
				Intent fIntent = new Intent(getActivity(),
						FriendActivity.class);
				startActivity(fIntent);
			}
		});
		rl_grade.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				socialWindow.dismiss();
				// Class, school and college entries are blocked when the user's id is null/empty
				// or "0", showing a text dialog instead of opening the activity.
				if (isNull(user.getClass_id())
						|| user.getClass_id().equals("0")) {
					showTextDialog("您还为加入班级");
					return;
				}
				Intent gIntent = new Intent(getActivity(),
						MyClassActivity.class);
				startActivity(gIntent);
			}
		});
		rl_group.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				socialWindow.dismiss();
				Intent gIntent = new Intent(getActivity(),
						MyGroupActivity.class);
				startActivity(gIntent);
			}
		});
		rl_school.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				socialWindow.dismiss();
				if (isNull(user.getSchool_id())
						|| user.getSchool_id().equals("0")) {
					showTextDialog("您还为加入学校");
					return;
				}
				Intent sIntent = new Intent(getActivity(),
						MySchoolActivity.class);
				startActivity(sIntent);
			}
		});
		rl_college.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				socialWindow.dismiss();
				if (isNull(user.getCollege_id())
						|| user.getCollege_id().equals("0")) {
					showTextDialog("您还未加入学院");
					return;
				}
				Intent gIntent = new Intent(getActivity(),
						MyCollegeActivity.class);
				startActivity(gIntent);
			}
		});
		rl_associate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				socialWindow.dismiss();
				Intent aIntent = new Intent(getActivity(),
						MyAssociationActivity.class);
				startActivity(aIntent);
			}
		});
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	@Override
	public void onActivityResult(int requestCode,int resultCode,Intent data)
	{
		// Request code 1 matches the startActivityForResult call in the title_right listener; on
		// RESULT_OK the list scrolls to the top and page "0" is reloaded so the new post appears.
		if(Activity.RESULT_OK==resultCode&&requestCode==1)
		{
			listView.setSelection(0);
			currentPage = 0;
			blogList(currentPage.toString());
		}
	}
	/**
	 * The page number travels as a string parameter, and the callbacks read it back from
	 * netTask.getParams() to tell a refresh from a load more.
	 */
	private void blogList(String page) {
		getNetWorker().blogList(user.getToken(), "1", "0", "1",page);
	}
	/**
	 * Called from outside this class (the adapter gets this fragment), and the keytype chooses
	 * which branch runs in the success and failure callbacks below.
	 */
	public void blogSaveoperate(String id, String keytype) {
		getNetWorker().blogSaveoperate(user.getToken(), id, keytype);
	}
	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		XYGGHttpInformation information = (XYGGHttpInformation) netTask
				.getHttpInformation();
		// Only unsubscribing shows a blocking progress dialog; callAfterDataBack closes it for the
		// same request type.
		switch (information) {
		case RSS_REMOVE:
			showProgressDialog("正在取消");
			break;
		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		XYGGHttpInformation information = (XYGGHttpInformation) netTask.getHttpInformation();
		switch (information)
		{
			case BLOG_LIST:
				// The first feed response, whether it succeeds or fails, swaps the spinner for the
				// refresh layout.
				progressBar.setVisibility(View.GONE);
				layout.setVisibility(View.VISIBLE);
				break;
			case RSS_REMOVE:
				cancelProgressDialog();
				break;
			default:
				break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,HemaBaseResult baseResult) {
		XYGGHttpInformation information = (XYGGHttpInformation) netTask.getHttpInformation();
		switch (information)
		{
			case BLOG_LIST:
				String page =(String) netTask.getParams().get("page");
				HemaPageArrayResult<Blog> bResult = (HemaPageArrayResult<Blog>) baseResult;
				// This local list shadows the blogs field; this.blogs is the adapter's list.
				ArrayList<Blog> blogs = bResult.getObjects();
				if ("0".equals(page)) { // 刷新
					PushUtils.savemsgreadflag(getActivity(), false, "3");
					layout.refreshSuccess();
					this.blogs.clear();
					this.blogs.addAll(blogs);
					XYGGApplication application = XYGGApplication.getInstance();
					// Load more stays on only if a full page came back; for example with a page
					// size of 10, a refresh returning 7 blogs turns load more off and one
					// returning 10 leaves it on.
					int sysPagesize = application.getSysInitInfo().getSys_pagesize();
					if (blogs.size() < sysPagesize) {
						layout.setLoadmoreable(false);
					} else {
						layout.setLoadmoreable(true);
					}
				} else { // 加载更多
					layout.loadmoreSuccess();
					// With currentPage at 2, a load more asks for "3"; 10 blogs set currentPage to
					// 3 and append, while 0 blogs leave currentPage at 2, turn load more off and
					// show a toast.
					if (blogs.size() > 0) {
						currentPage = Integer.valueOf(page);
						this.blogs.addAll(blogs);
					} else {
						layout.setLoadmoreable(false);
						XtomToastUtil.showShortToast(getActivity(), "已经到最后啦");
					}
				}
				freshData();
				break;
			case BLOG_SAVEOPERATE:
				String keytype = (String) netTask.getParams().get("keytype");
				// After a delete succeeds, the feed is reloaded from page "0" and is not edited in
				// place.
				if ("1".equals(keytype)) {
					showTextDialog("删除成功");
					currentPage = 0;
					blogList(currentPage.toString());
				} else if ("2".equals(keytype)) {
					// Keytypes 2, 6, 3, 5 and 9 update flags on blogAdapter.blog, the blog the
					// adapter currently tracks, so that field must be set before these requests
					// return.
					blogAdapter.blog.setViewflag("1");
				} else if ("4".equals(keytype)) {

				} else if ("6".equals(keytype)) {
					blogAdapter.blog.setViewflag("2");
				} else if ("7".equals(keytype)) {

				} else if ("3".equals(keytype)) {
					blogAdapter.blog.setLoveflag("1");
					XtomToastUtil.showShortToast(getActivity(),
							baseResult.getMsg());
				} else if ("5".equals(keytype)) {
					blogAdapter.blog.setLoveflag("0");
					XtomToastUtil.showShortToast(getActivity(),
							baseResult.getMsg());
				} else if ("9".equals(keytype)) {
					blogAdapter.blog.setSignflag("1");
					showTextDialog("签到成功");
				}
				freshData();
				break;
			case RSS_REMOVE:
				// A successful unsubscribe reloads the feed from page "0".
				XtomToastUtil.showShortToast(getActivity(),baseResult.getMsg());
				currentPage = 0;
				blogList(currentPage.toString());
				break;
			default:
				break;
		}
	}
	/**
	 * Creates the adapter lazily on the first data callback, so blogAdapter stays null until then;
	 * later calls only set the empty text again and notify.
	 */
	private void freshData(){
		if (blogAdapter==null)
		{
			blogAdapter = new BlogFirstPageAdapter(getActivity(), this, blogs,listView,
					"1",null,null);
			blogAdapter.setEmptyString("没有动态和通知信息");
			listView.setAdapter(blogAdapter);
		}
		else
		{
			blogAdapter.setEmptyString("没有动态和通知信息");
			blogAdapter.notifyDataSetChanged();
		}
	}
	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,HemaBaseResult baseResult) {
		XYGGHttpInformation information = (XYGGHttpInformation) netTask.getHttpInformation();
		switch(information)
		{
			case BLOG_LIST:
				String page = (String) netTask.getParams().get("page");
				// A failed refresh still calls freshData so the adapter exists and can show its
				// empty text; a failed load more only resets the footer.
				if ("0".equals(page)) {
					layout.refreshFailed();
					freshData();
				} else {
					layout.loadmoreFailed();
				}
				break;
			case BLOG_SAVEOPERATE:
				String keytype = (String) netTask.getParams().get("keytype");
				if ("1".equals(keytype)) {
					showTextDialog("删除失败");
				} else if ("2".equals(keytype)) {
					// For failed keytypes 2, 4, 6, 7 and 9, a matching method is called on
					// blogAdapter.blog before the notify below; this needs blogAdapter to be
					// non-null.
					blogAdapter.blog.goodJJ();

				} else if ("4".equals(keytype)) {
					blogAdapter.blog.goodNumPlus();
				} else if ("6".equals(keytype)) {
					blogAdapter.blog.badJJ();
				} else if ("7".equals(keytype)) {
					blogAdapter.blog.badNumPlus();
				} else if ("3".equals(keytype)) {
					showTextDialog(baseResult.getMsg());
				} else if ("5".equals(keytype)) {
					showTextDialog(baseResult.getMsg());
				} else if ("9".equals(keytype)) {
					blogAdapter.blog.signinJJ();
				}
				blogAdapter.notifyDataSetChanged();
				break;
			case RSS_REMOVE:
				showTextDialog(baseResult.getMsg());
				break;
			default:
				break;
		}
	}
	
	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType)
	{
		XYGGHttpInformation information = (XYGGHttpInformation) netTask.getHttpInformation();
		switch(information)
		{
			case BLOG_LIST:
				String page = (String) netTask.getParams().get("page");
				if ("0".equals(page)) {
					layout.refreshFailed();
					freshData();
				} else {
					layout.loadmoreFailed();
				}
				break;
			case BLOG_SAVEOPERATE:
				String keytype = (String) netTask.getParams().get("keytype");
				if ("1".equals(keytype)) {
					showTextDialog("删除失败");
				} else if ("2".equals(keytype)) {
					blogAdapter.blog.goodJJ();

				} else if ("4".equals(keytype)) {
					blogAdapter.blog.goodNumPlus();
				} else if ("6".equals(keytype)) {
					blogAdapter.blog.badJJ();
				} else if ("7".equals(keytype)) {
					blogAdapter.blog.badNumPlus();
				} else if ("3".equals(keytype)) {
					showTextDialog("收藏失败");
				} else if ("5".equals(keytype)) {
					showTextDialog("取消收藏失败");
				} else if ("9".equals(keytype)) {
					blogAdapter.blog.signinJJ();
				}
				blogAdapter.notifyDataSetChanged();
				break;
			case RSS_REMOVE:
				showTextDialog("取消订阅失败");
				break;
			default:
				break;
		}
	}
	
	@Override
	protected void findView() {
		// Resolves the title bar and list views from the content view set in onCreate; setListener
		// and the callbacks use these fields.
		title_left = (TextView) findViewById(R.id.title_left);
		text_title = (TextView) findViewById(R.id.text_title);
		title_right = (ImageView) findViewById(R.id.title_right);

		layout = (XtomRefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		listView = (XtomListView) findViewById(R.id.listview);
	}
	
	@Override
	protected void setListener() {
		title_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the social popup under the title and flips the arrow to up; the dismiss
				// listener flips it back.
				socialWindow.showAsDropDown(v);
				Drawable drawable = getActivity().getResources().getDrawable(
						R.drawable.arrow_up);
				title_left.setCompoundDrawablesWithIntrinsicBounds(null,null,null,drawable);;
			}
		});
		text_title.setText("校园时光");
		title_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SendBlogActivity.class);
				intent.putExtra("keytype", "1");
				intent.putExtra("keyid", "0");
				// Request code 1 is the one onActivityResult checks to reload the feed after
				// posting.
				startActivityForResult(intent, 1);
			}
		});
		layout.setOnStartListener(new StartListener());
	}
	/**
	 * Pull to refresh always restarts at page "0"; load more asks for the page after currentPage.
	 */
	private class StartListener implements OnStartListener {
		@Override
		public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
			// Also clears the new-feed dot on the host tab, which requires the host activity to be
			// a TabActivity.
			currentPage = 0;
			blogList(currentPage.toString());
			((TabActivity) getActivity()).hideDynPoint();
		}

		@Override
		public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
			// The request carries the next page; the page number is raised only when that page
			// arrives.
			blogList(String.valueOf(currentPage + 1));
		}

	}
	/**
	 * Keeps the given blog in saveBlog so the listeners, wired only when the menu is first built,
	 * act on whichever blog opened the menu last.
	 */
	public void showPopMenu(Blog blog)
	{
		saveBlog = blog;
		if (menu == null) {
			menu = new XYGGPopMenu(getActivity(), R.layout.blog_more_view);
			tv_attention = (TextView) menu.findViewById(R.id.tv_attention);
			tv_shoucang = (TextView) menu.findViewById(R.id.tv_shoucang);
			tv_share = (TextView) menu.findViewById(R.id.tv_share);
			// The save label follows loveflag: "1" offers removing the save and anything else
			// offers saving, and the same check runs again on each later call.
			if (blog.getLoveflag().equals("1")) {
				tv_shoucang.setText("取消收藏");
			} else {
				tv_shoucang.setText("收藏这条信息");
			}

			tv_attention.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Unsubscribes from the blog's client_id; success reloads the feed through the
					// RSS_REMOVE branch.
					getNetWorker().rssRemove(XYGGApplication.getInstance().getLoginUser().getToken(), saveBlog.getClient_id());
					menu.dimiss();
				}
			});
			tv_shoucang.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Sends keytype "3" when loveflag is "0" and "5" otherwise, which matches the
					// success branches that set loveflag to "1" and "0".
					if (saveBlog.getLoveflag().equals("0")) {
						getNetWorker().blogSaveoperate(XYGGApplication.getInstance().getLoginUser().getToken(), saveBlog.getId(), "3");
					} else {
						getNetWorker().blogSaveoperate(XYGGApplication.getInstance().getLoginUser().getToken(), saveBlog.getId(), "5");
					}
					menu.dimiss();
				}
			});
			tv_share.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showShare(saveBlog);
					menu.dimiss();
				}
			});
		} else {
			if (blog.getLoveflag().equals("1")) {
				tv_shoucang.setText("取消收藏");
			} else {
				tv_shoucang.setText("收藏这条信息");
			}
			menu.show();
		}
	}
	/**
	 * 分享
	 */
	public void showShare(Blog blog) {
		// Builds a new share dialog on every call, with title URL, text, image and site all taken
		// from the blog.
		oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		oks.setTitle("分享帖子");
		final String id = blog.getId();
		SysInitInfo initInfo = XYGGApplication.getInstance().getSysInitInfo();
		String sys_plugins = initInfo.getSys_plugins();
		// For a blog id of "42" the link is sys_plugins followed by
		// "share/sdk.php?keytype=1&id=42"; the same link is used as title URL, URL and site URL.
		String path = sys_plugins + "share/sdk.php?keytype=" + "1"
				+ "&id=" + id;
		oks.setTitleUrl(path);
		String text = blog.getContent();
		oks.setText(text);
		String imgUrl = blog.getImgurlbig();
		// Uses the local cache path of the large image when the blog has one, otherwise the app
		// icon file from getLogoImagePath, which may be null if writing it failed.
		if (!isNull(imgUrl)) {
			final String imagePath = XtomImageCache.getInstance(getActivity())
					.getPathAtLoacal(imgUrl);
			oks.setImagePath(imagePath);
			oks.setFilePath(imagePath);
		} else {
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
		Bitmap enableLogo = BitmapFactory.decodeResource(getResources(),
				R.drawable.logo_other);
		OnClickListener listener = new OnClickListener() {
			public void onClick(View v) {
				Intent it = new Intent(getActivity(), ShareActivity.class);
				it.putExtra("id", id);
				it.putExtra("keytype", "1");
				startActivity(it);
			}
		};
		// Adds an extra entry to the share dialog that opens ShareActivity with the same id and
		// keytype "1".
		oks.setCustomerLogo(enableLogo, null, "其他", listener);
		oks.show(getActivity());
	}
	/**
	 * 获取logo图片路径
	 */
	private String getLogoImagePath(){
		// Writes the launcher icon as a PNG into the cache's images folder the first time and
		// reuses that file afterwards; any Throwable is logged and the result is null.
		String imagePath = null;
    	try {
    		String cachePath_internal = XtomFileUtil.getCacheDir(getActivity())+"/images/";
    		File dirFile = new File(cachePath_internal);  
    		if(!dirFile.exists()){
    			dirFile.mkdirs();  
    		}
    		imagePath = cachePath_internal+"icon.png";
    		File file  = new File(imagePath);
    		// The icon is written only when the file does not yet exist, so later calls skip
    		// decoding the image.
    		if(!file.exists()){
    			file.createNewFile();
    			Bitmap pic = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.ic_launcher);
    			XYGGUtil.writePng(pic, file);
    		}
		} catch (Throwable t) {
			t.printStackTrace();
			imagePath = null;
		}
    	log_i("imagePath="+imagePath);
    	return imagePath;
	}
	@Override
	public void onHiddenChanged(boolean hidden)
	{
		// Each time the fragment becomes visible again, the new-feed dot on the host TabActivity
		// is cleared.
		if (!hidden)
		{
			((TabActivity) getActivity()).hideDynPoint();
		}
		super.onHiddenChanged(hidden);
	}
}
