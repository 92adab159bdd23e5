/*
 * Shows one post's detail screen and handles its server actions: collecting, deleting, the actions
 * the adapter triggers, and sharing. Loading is a chain of requests driven by the success
 * callbacks: blogGet, then imageList, then clientList, then replyList for page "0". Each reply
 * page then goes to freshData, which builds or redraws the BlogInfoAdapter from the shared blog,
 * images, replies and clients. Pull-to-refresh restarts the chain at clientList, and load-more
 * moves currentPage forward. Audio files are fetched through recode_down, and their progress
 * messages pass through mHandler back into the adapter for playback.
 */
package com.welvatro.hm_xygg.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.hm_xygg.R;
import com.welvatro.hm_xygg.XYGGActivity;
import com.welvatro.hm_xygg.XYGGApplication;
import com.welvatro.hm_xygg.XYGGHttpInformation;
import com.welvatro.hm_xygg.XtomFileTask;
import com.welvatro.hm_xygg.XtomFileWorker;
import com.welvatro.hm_xygg.XYGGUtil;
import com.welvatro.hm_xygg.adapter.BlogInfoAdapter;
import com.welvatro.hm_xygg.model.Blog;
import com.welvatro.hm_xygg.model.Client;
import com.welvatro.hm_xygg.model.Image;
import com.welvatro.hm_xygg.model.Reply;
import com.welvatro.hm_xygg.model.SysInitInfo;
import com.welvatro.hm_xygg.model.User;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.cache.XtomImageCache;
import xtom.frame.util.XtomFileUtil;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;
import xtom.frame.view.XtomRefreshLoadmoreLayout.OnStartListener;

/**
 * Many methods read the blog field, so they can only run after the BLOG_GET success has set it:
 * clientList, initTitle, showShare and the collect button's handler.
 */
public class BlogInfoActivity extends XYGGActivity{
	private ImageButton titleLeft;
	private TextView titleText;
	private ImageButton shoucang;
	private ImageButton share;
	private XtomRefreshLoadmoreLayout layout;
	private ProgressBar progressBar;
	private BlogInfoAdapter infoAdapter;
	/**
	 * These lists are cleared and refilled in place, never replaced, and freshData then notifies
	 * the adapter built from them.
	 */
	private ArrayList<Image> images = new ArrayList<Image>();
	private ArrayList<Reply> replies = new ArrayList<Reply>();
	private ArrayList<Client> clients = new ArrayList<Client>();
	private XtomListView listView;
	private View rootView;
	private String idExra;
	private Blog blog;
	/**
	 * Index of the last reply page requested. Load-more adds one before sending, and replyFailed
	 * takes one back for pages other than "0".
	 */
	private Integer currentPage = 0;
	private OnekeyShare oks;
	private Handler mHandler; 
	/**
	 * Set only when recode_down actually started a download, so that mHandler plays the file only
	 * for a download that was asked for.
	 */
	private boolean mloadrecode;
	/**
	 * The most recent download. recode_down's per-task handler compares against it so that only
	 * the latest download reaches mHandler.
	 */
	private XtomFileTask mfiletask;
	public XtomFileWorker fileWorker;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The request below reads idExra, which getExras fills from the intent's "id" extra.
		setContentView(R.layout.activity_bloginfo);
		super.onCreate(savedInstanceState);
		ShareSDK.initSDK(this);
		blogGet();
        fileWorker = new XtomFileWorker(mContext);
        // Maps download states from msg.what. A value of -1 reports failure with a toast, 0 shows
        // a progress dialog, 1 hands the task's blog id and save path to the adapter for playback,
        // and 3 just closes the dialog. Except for 0, every state clears mloadrecode, so a single
        // request plays at most once.
        mHandler = new Handler(){
			@Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case -1:
                	cancelProgressDialog();
					if(mloadrecode){
						mloadrecode = false;
					}
					XtomToastUtil.showShortToast(mContext,"文件下载失败");
                    break;
                case 0:
					showProgressDialog("正在获取");
                    break;
                case 1:
					cancelProgressDialog();
					if(mloadrecode){
						mloadrecode = false;
						if(infoAdapter != null){
							infoAdapter.recode_play(mfiletask.getBlogid(),mfiletask.getsavepath());
						}
					}
                    break;
                case 3:
                	cancelProgressDialog();
					if(mloadrecode){
						mloadrecode = false;
					}
                    break;
                default:
                    break;

                }
            }
        };

	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops any recording playback the adapter may be running when the screen leaves the
		// foreground; onStop does the same.
		if(infoAdapter != null){
			infoAdapter.onpause_recode_stop();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (infoAdapter != null) {
			infoAdapter.onpause_recode_stop();
		}
	}

    /**
     * The one-slot array lets the anonymous handler refer to the task that loadfile creates for
     * it. If the URL is malformed, loadfile returns null, mfiletask becomes null and mloadrecode
     * stays unset.
     */
    public void recode_down(Blog mBlog){
		final XtomFileTask[] ownTask = new XtomFileTask[1];
		ownTask[0] = loadfile(mBlog.getAudiourl(), new Handler() {
			public void handleMessage(Message msg) {
				// Messages of an older download are ignored once a newer one has started.
				if (ownTask[0] == mfiletask) {
					mHandler.handleMessage(msg);
				}
			}
		});
		mfiletask = ownTask[0];
		if (mfiletask != null) {
			mloadrecode = true;
		}
    }
	/**
	 * The parameter named mHandler shadows the field, so each task reports to the handler it was
	 * given. The local file name is the text after the last "/", for example a path ending in
	 * "/audio/x.amr" gives "x.amr".
	 */
	public XtomFileTask loadfile(String path,Handler mHandler){
		URL url = null;
		try {
			url = new URL(path);
		} catch (MalformedURLException e) {
			log_w("loadfile error");
			return null;
		}
		String fileName = path.substring(path.lastIndexOf("/")+1, path.length());
		XtomFileTask task = new XtomFileTask(url, fileName,this,mHandler);
		fileWorker.downloadfile(task);
		return task;
	}
	private void blogGet(){
		XYGGApplication mApplication = getApplicationContext();
		User user = mApplication.getLoginUser();
		String token = user.getToken();	
		getNetWorker().blogGet(token, idExra);
	}
	private void imageList(){
		XYGGApplication  mApplication = getApplicationContext();
		User user = mApplication.getLoginUser();
		String token = user.getToken();
		// Requests images with the fixed arguments "2" and "0" for the current post; a successful
		// result moves the chain on to clientList.
		getNetWorker().ImageList(token, "2", idExra, "0");
	}
	@Override
	protected void onDestroy() {
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}
	private void clientList(){
		String type = null;
		//公告
		if(blog.getNoticeflag().equals("1")){
			type = "3";
		}else{
			type = "2";
		}
		XYGGApplication  mApplication = getApplicationContext();
		User user = mApplication.getLoginUser();
		String token = user.getToken();
		getNetWorker().clientList(token, type,idExra,"无",  "0");
	}
	
	/**
	 * A page of "0" is treated as a refresh by the success and failure handlers; any other page is
	 * a load-more.
	 */
	private void replyList(String page){
		XYGGApplication  mApplication = getApplicationContext();
		User user = mApplication.getLoginUser();
		String token = user.getToken();	
		getNetWorker().replyList(token,"2", idExra, page);
	}
	
	public void blogSaveoperate(String id,String keytype){
		XYGGApplication  mApplication = XYGGApplication.getInstance();
		
		User user = mApplication.getLoginUser();
		String token = user.getToken();	
		getNetWorker().blogSaveoperate(token, id, keytype);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 with RESULT_OK reloads the client list, which also reloads the replies
		// from page "0", and raises the local reply count by one, for example "5" becomes "6". The
		// count must be a numeric string, or Integer.valueOf throws.
		if(resultCode == Activity.RESULT_OK){
			if(requestCode == 1){
				clientList();
				int count = Integer.valueOf(blog.getReplycount())+1;
				blog.setReplycount(String.valueOf(count));
			}
		}
	}
	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		XYGGHttpInformation information = (XYGGHttpInformation) netTask.getHttpInformation();
		switch (information) {
		
		}
		
	}
	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		XYGGHttpInformation information = (XYGGHttpInformation) netTask.getHttpInformation();
		switch (information) {
		// Hides the progress bar and shows the list once a reply-list request returns.
		case REPLY_LIST:
			progressBar.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
			break;
		}
		
	}



	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask, HemaBaseResult baseResult) {
		XYGGHttpInformation information = (XYGGHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case REPLY_LIST:
			String page = (String) netTask.getParams().get("page");
			HemaPageArrayResult<Reply> rResult = (HemaPageArrayResult<Reply>) baseResult;
			ArrayList<Reply> replies = rResult.getObjects();
			// On a refresh, a page shorter than the server's sys_pagesize turns load-more off. For
			// example, with a page size of 10 and 7 replies returned, nothing more is offered. An
			// empty load-more page also turns it off.
			if("0".equals(page)){
				layout.refreshSuccess();
				this.replies.clear();
				this.replies.addAll(replies);
				XYGGApplication mApplication = XYGGApplication.getInstance();
				SysInitInfo sysInitInfo = mApplication.getSysInitInfo();
				int pagesize = sysInitInfo.getSys_pagesize();
				if(replies.size() < pagesize){
					layout.setLoadmoreable(false);
				}else{
					layout.setLoadmoreable(true);
				}
			}else{
				layout.loadmoreSuccess();
				if(replies.size() > 0){
					this.replies.addAll(replies);
				}else{
					layout.setLoadmoreable(false);
					XtomToastUtil.showShortToast(mContext,"已经到最后啦");
				}
			}
			freshData();
			break;
		case CLIENT_LIST:
			HemaPageArrayResult<Client> cResult = (HemaPageArrayResult<Client>) baseResult;
			clients.clear();
			clients.addAll(cResult.getObjects());
			log_d("clients.size"+clients.size());
			// Resetting to page 0 keeps later load-more requests counting from the start of the
			// freshly loaded replies.
			currentPage = 0;
			replyList(currentPage+"");
			break;
		case IMG_LIST:
			HemaPageArrayResult<Image> iResult = (HemaPageArrayResult<Image>) baseResult;
			images.clear();
			images.addAll(iResult.getObjects());
			clientList();
			break;
			
		case BLOG_GET:
			HemaArrayResult<Blog> bResult = (HemaArrayResult<Blog>) baseResult;
			// Only the first object of the result is used. Notices hide the collect button, and
			// the share button is shown in both cases after findView hid them.
			blog = bResult.getObjects().get(0);
			//公告
			if(blog.getNoticeflag().equals("1")){
				shoucang.setVisibility(View.GONE);
				share.setVisibility(View.VISIBLE);
			}else{
				shoucang.setVisibility(View.VISIBLE);
				share.setVisibility(View.VISIBLE);
				}
			initTitle();
			imageList();
			break;
		case BLOG_SAVEOPERATE:
			String keytype = (String) netTask.getParams().get("keytype");
			if("1".equals(keytype)){
				XtomToastUtil.showShortToast(mContext,"删除成功");
				// After a successful delete (keytype "1"), the screen closes one second later so
				// the toast can be seen; the title button only serves as a view to post the delay
				// on.
				titleLeft.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						finish();
					}
				}, 1000);
			}else if("2".equals(keytype)){
             blog.setViewflag("1");
			}else if("4".equals(keytype)){
				
			}else if("6".equals(keytype)){
				blog.setViewflag("2");	
			}else if("7".equals(keytype)){
			}else if("3".equals(keytype)){//收藏
				blog.setLoveflag("1");
				initTitle();
				XtomToastUtil.showShortToast(mContext,"收藏成功");
			}else if("5".equals(keytype)){//取消
				blog.setLoveflag("0");
				initTitle();
				XtomToastUtil.showShortToast(mContext,"取消成功");
			}else if("9".equals(keytype)){//签到
				blog.setSignflag("1");
				showTextDialog("签到成功");
			}
			freshData();
			break;
		}
	}
	
	private void initTitle(){
		// The icon is chosen by comparing loveflag with "1", so loveflag must not be null.
		if(blog.getLoveflag().equals("1")){
			shoucang.setImageResource(R.drawable.title_collected_checked);
		}else{
			shoucang.setImageResource(R.drawable.title_collected_n);
		}
		
	}
	/**
	 * The adapter is created on the first call and reused afterwards, receiving the same lists and
	 * blog.
	 */
	private void freshData(){
		if(infoAdapter == null){
			infoAdapter = new BlogInfoAdapter(mContext, rootView, listView,blog, images, replies,clients);
			infoAdapter.setEmptyString("该条信息为空");
			listView.setAdapter(infoAdapter);
		}else{
			infoAdapter.setEmptyString("该条信息为空");
			infoAdapter.notifyDataSetChanged();
		}
	}

	private void replyFailed(HemaNetTask netTask){
		String page = netTask.getParams().get("page");
		// For a failed load-more, currentPage goes back one step, so the next load-more asks for
		// the same page again. For example, a failed page 2 leaves currentPage at 1.
		if("0".equals(page)){
			layout.refreshFailed();
		}else{
			currentPage--;
			layout.loadmoreFailed();
		}
	}
	
	@Override
	protected void callBackForServerFailed(HemaNetTask netTask, HemaBaseResult baseResult) {
		XYGGHttpInformation information = (XYGGHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case REPLY_LIST:
			showTextDialog(baseResult.getMsg());
			replyFailed(netTask);
			break;
		case IMG_LIST:
			showTextDialog(baseResult.getMsg());
			break;
		case CLIENT_LIST:
			showTextDialog(baseResult.getMsg());
			layout.refreshFailed();
			break;
		case BLOG_GET:
			showTextDialog(baseResult.getMsg());
			// An error_code of 404 closes the screen one second after the message is shown.
			if(baseResult.getError_code() == 404){
				titleLeft.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						finish();
					}
				}, 1000);
			};
			break;
		case BLOG_SAVEOPERATE:
			String keytype = (String) netTask.getParams().get("keytype");
			// Keytypes "2", "4", "6", "7", "9" and "10" call the matching methods on the adapter's
			// blog, and the list is then redrawn.
			if("1".equals(keytype)){
				showTextDialog(baseResult.getMsg());
			}else if("2".equals(keytype)){
				infoAdapter.blog.goodJJ();
			}else if("4".equals(keytype)){
				infoAdapter.blog.goodNumPlus();
				
			}else if("6".equals(keytype)){
				infoAdapter.blog.badJJ();
			}else if("7".equals(keytype)){
				infoAdapter.blog.badNumPlus();
			}else if("3".equals(keytype)){//收藏
				XtomToastUtil.showShortToast(mContext,"收藏失败");
			}else if("5".equals(keytype)){//取消
				XtomToastUtil.showShortToast(mContext,"取消失败");
			}else if("9".equals(keytype)){//签到
				infoAdapter.blog.signinJJ();
				showTextDialog("签到失败");
			}else if("10".equals(keytype)){//取消
				infoAdapter.blog.signinPlus();
			}
			if(infoAdapter != null){
				infoAdapter.notifyDataSetChanged();
			}
			break;
		}
		
	}
	

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask,
			int failedType) {
		XYGGHttpInformation information = (XYGGHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case REPLY_LIST:
			showTextDialog("回复列表获取失败");
			replyFailed(netTask);
			break;
		case IMG_LIST:
			showTextDialog("图片列表获取失败");
			break;
		case CLIENT_LIST:
			showTextDialog("用户列表获取失败");
			layout.refreshFailed();
			break;
		case BLOG_GET:
			showTextDialog("帖子详情获取失败");
			break;
		case BLOG_SAVEOPERATE:
			// Handles keytypes the same way as the server-failure branch, but with local messages,
			// because no server message is available here.
			String keytype = (String) netTask.getParams().get("keytype");
			if("1".equals(keytype)){
				showTextDialog("删除失败");
			}else if("2".equals(keytype)){
				infoAdapter.blog.goodJJ();
			}else if("4".equals(keytype)){
				infoAdapter.blog.goodNumPlus();
				
			}else if("6".equals(keytype)){
				infoAdapter.blog.badJJ();
			}else if("7".equals(keytype)){
				infoAdapter.blog.badNumPlus();
			}else if("3".equals(keytype)){//收藏
				XtomToastUtil.showShortToast(mContext,"收藏失败");
			}else if("5".equals(keytype)){//取消
				XtomToastUtil.showShortToast(mContext,"取消失败");
			}else if("9".equals(keytype)){//签到
				infoAdapter.blog.signinJJ();
			}else if("10".equals(keytype)){//取消
				infoAdapter.blog.signinPlus();
			}
			if(infoAdapter != null){
				infoAdapter.notifyDataSetChanged();
			}
			break;
		}
	}

	@Override
	protected void findView() {
		titleText = (TextView) findViewById(R.id.text_title);
		titleLeft = (ImageButton) findViewById(R.id.button_title_left);
		shoucang = (ImageButton) findViewById(R.id.shoucang);
		share = (ImageButton)findViewById(R.id.share);
		rootView = findViewById(R.id.father);
		layout = (XtomRefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		listView = (XtomListView) findViewById(R.id.listview);
		
		// Both title buttons stay hidden until the BLOG_GET success decides which of them to show.
		shoucang.setVisibility(View.GONE);
		share.setVisibility(View.GONE);
	}

	@Override
	protected void getExras() {
		idExra = mIntent.getStringExtra("id");
		log_i("id = "+idExra);
	}

	@Override
	protected void setListener() {
		titleText.setText("详情");
		titleLeft.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		layout.setOnStartListener(new StartListener());
		shoucang.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Sends keytype "5" when the post is already collected and "3" otherwise, so the
				// button toggles between the two. The icon changes only after the server confirms.
				if(blog.getLoveflag().equals("1")){
					XYGGApplication  mApplication = getApplicationContext();
					User user = mApplication.getLoginUser();
					String token = user.getToken();	
					getNetWorker().blogSaveoperate(token, idExra, "5");
				}else{
					XYGGApplication  mApplication = getApplicationContext();
					User user = mApplication.getLoginUser();
					String token = user.getToken();		
					getNetWorker().blogSaveoperate(token, idExra, "3");
				}
			}
		});
		share.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				showShare();
			}
		});
	}
	// 分享
		public void showShare() {
			// The share panel is configured on the first call from the blog of that moment and
			// then reused unchanged for later calls.
			if (oks == null) {
				oks = new OnekeyShare();
				// 关闭sso授权
				oks.disableSSOWhenAuthorize();

				oks.setTitle("分享帖子");

				String id = blog.getId();
				SysInitInfo mSysInitInfo = getApplicationContext().getSysInitInfo();
				String sys_plugins = mSysInitInfo.getSys_plugins();
				// The link is the server's sys_plugins base followed by the share page, with
				// keytype 1 and the post id.
				String path = sys_plugins+"share/sdk.php?keytype="+"1"+"&id="+id;
				oks.setTitleUrl(path);
				// text是分享文本，所有平台都需要这个字段
				String text = blog.getContent();
				oks.setText(text);
				// imagePath是图片的本地路径，确保SDcard下面存在此张图片
				String imgUrl = blog.getImgurlbig();
				// Shares the locally cached copy of the post's large image when one exists, and
				// otherwise the launcher icon written out by getLogoImagePath.
				if(!isNull(imgUrl)){
					String imagePath = XtomImageCache.getInstance(mContext).getPathAtLoacal(imgUrl);
					oks.setImagePath(imagePath);//确保SDcard下面存在此张图片
					oks.setFilePath(imagePath);
				}else{//默认图片
					String imgUrl1 = getLogoImagePath();
					oks.setImagePath(imgUrl1);//确保SDcard下面存在此张图片
					oks.setFilePath(imgUrl1);
				}
				// url仅在微信（包括好友和朋友圈）中使用
				oks.setUrl(path);
				// comment是我对这条分享的评论，仅在人人网和QQ空间使用
				oks.setComment("给力，相当给力！");
				// site是分享此内容的网站名称，仅在QQ空间使用
				oks.setSite(getString(R.string.app_name));
				// siteUrl是分享此内容的网站地址，仅在QQ空间使用
				oks.setSiteUrl(path);

				oks.setTheme(OnekeyShareTheme.CLASSIC);

				// 令编辑页面显示为Dialog模式
				oks.setDialogMode();

				Bitmap enableLogo = BitmapFactory.decodeResource(getResources(),
						R.drawable.logo_other);
				// The extra "其他" entry opens ShareActivity with the same id and keytype "1" that
				// are used in the share link.
				OnClickListener listener = new OnClickListener() {
					public void onClick(View v) {
						Intent it = new Intent(mContext,ShareActivity.class);
						it.putExtra("id", id);
						it.putExtra("keytype", "1");
						startActivity(it);
					}
				};
				oks.setCustomerLogo(enableLogo, null, "其他", listener);
			}
			oks.show(mContext);
		}
		/**
		 * Writes the launcher icon as icon.png into the images folder under the cache directory
		 * the first time only, then returns its path. If any step throws, the method returns null.
		 */
		private String getLogoImagePath() {
			String imagePath;
			try {
				String cachePath = XtomFileUtil.getCacheDir(mContext)+"/images/";
				File cacheDir = new File(cachePath);
				if (!cacheDir.exists()) {
					cacheDir.mkdirs();
				}
				imagePath = cachePath + "icon.png";
				File imageFile = new File(imagePath);
				if (!imageFile.exists()) {
					imageFile.createNewFile();
					Bitmap bitmap = BitmapFactory.decodeResource(
							mContext.getResources(), R.drawable.ic_launcher);
					XYGGUtil.writePng(bitmap, imageFile);
				}
			} catch (Throwable t) {
				t.printStackTrace();
				imagePath = null;
			}
			log_i("imagePath="+imagePath);
			return imagePath;
		}
	private class StartListener implements OnStartListener {

		@Override
		public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
			clientList();
		}

		@Override
		public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
			// The page is raised before the request is sent, and replyFailed lowers it again if
			// that page fails.
			currentPage++;
			replyList(currentPage+"");
		}
	}
}
