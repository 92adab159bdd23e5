/*
 * Shows a paged list of posts for the profile whose id comes in the launching intent, and plays
 * their audio clips. blogList sends a page request and the server callbacks consume the response:
 * page "0" replaces the shared blogs list and later pages append to it, and freshData then pushes
 * that list into one lazily created CommunityBlogAdapter. currentPage is the page counter that the
 * refresh and load-more listener and the failure handlers move together. Audio downloads go
 * through loadfile, and their progress messages are forwarded to mHandler, which drives the
 * progress dialog and the adapter's playback.
 */
package com.welvatro.hm_xygg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.hm_xygg.R;
import com.welvatro.hm_xygg.XYGGActivity;
import com.welvatro.hm_xygg.XYGGApplication;
import com.welvatro.hm_xygg.XYGGHttpInformation;
import com.welvatro.hm_xygg.XtomFileTask;
import com.welvatro.hm_xygg.XtomFileWorker;
import com.welvatro.hm_xygg.adapter.CommunityBlogAdapter;
import com.welvatro.hm_xygg.model.Blog;
import com.welvatro.hm_xygg.model.User;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class MineBlogActivity extends XYGGActivity {
	private ImageButton button_title_left;
	private TextView text_title;
	private ImageView title_right;
	private XtomListView listView;
	private XtomRefreshLoadmoreLayout layout;
	private CommunityBlogAdapter blogAdapter;
	private ProgressBar progressBar;
	private String id;
	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_mine_blog);
		user = XYGGApplication.getInstance().getLoginUser();
		super.onCreate(savedInstanceState);
		blogList(currentPage.toString());
		fileWorker = new XtomFileWorker(mContext);
		// Reacts to the state of an audio file download
		mHandler=new Handler() {


			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 0:
						showProgressDialog("正在获取");
						break;
					case 1:
						cancelProgressDialog();
						if(mloadrecode){
							mloadrecode=false;
							if(blogAdapter!=null){
								blogAdapter.recode_play(mfiletask.getBlogid(),mfiletask.getsavepath());
							}
						}
						break;
					case 3:
						cancelProgressDialog();
						if(mloadrecode){
							mloadrecode=false;
						}
						break;
					case -1:
						cancelProgressDialog();
						if(mloadrecode){
							mloadrecode=false;
						}
						XtomToastUtil.showShortToast(mContext, "文件下载失败");
						break;
				}
			}

		};
	}

	@Override
	public void onPause(){
		super.onPause();
		// Playback is stopped on both pause and stop, so audio does not keep playing once the
		// screen is left.
		if(blogAdapter!=null){
			blogAdapter.onpause_recode_stop();
		}

	}
	@Override
	protected void onStop() {
		super.onStop();
		if(blogAdapter!=null){
			blogAdapter.onpause_recode_stop();
		}
	}
	private Handler mHandler;
	private XtomFileTask mfiletask;
	/**
	 * Set only when a download actually started, and cleared by mHandler when that download ends.
	 */
	private boolean mloadrecode;
	/**
	 * Starts a download of the blog's audio and makes it the current one; only the most recently
	 * started task can reach mHandler.
	 */
	public void recode_down(Blog mBlog) {
		// A one-slot array lets the anonymous handler read the task, which is assigned only after
		// the handler has been built.
		final XtomFileTask[] ownTask = new XtomFileTask[1];
		ownTask[0] = loadfile(mBlog.getAudiourl(), new Handler() {
			public void handleMessage(Message msg) {
				// Messages of an older download are ignored once a newer one has started.
				if (ownTask[0] == mfiletask) {
					mHandler.handleMessage(msg);
				}
			}
		});
		// If loadfile returned null because the URL was malformed, mfiletask becomes null and the
		// flag below is left untouched.
		mfiletask = ownTask[0];
		if (mfiletask != null) {
			mloadrecode=true;
		}
	}
	public XtomFileWorker fileWorker;
	/**
	 * Returns null without downloading when the path is not a valid URL; otherwise it queues the
	 * task on fileWorker and returns it at once.
	 */
	public XtomFileTask loadfile(String path,Handler mHandler) {
		URL url;
		try {
			url = new URL(path);
		} catch (MalformedURLException e) {
			log_w("loadfile error");
			return null;
		}
		// The file is named after the text following the last slash, so a path ending in
		// /voice/12.amr saves as 12.amr.
		String fileName = path.substring(path.lastIndexOf("/") + 1);
		XtomFileTask task = new XtomFileTask(url, fileName, MineBlogActivity.this, mHandler);
		fileWorker.downloadfile(task);
		return task;
	}

	@Override
	protected void findView() {
		button_title_left = (ImageButton) this
				.findViewById(R.id.button_title_left);
		text_title = (TextView) this.findViewById(R.id.text_title);
		title_right = (ImageView) this.findViewById(R.id.title_right);
		layout = (XtomRefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		listView = (XtomListView) findViewById(R.id.listview);
		text_title.setText("帖子");
		// The compose button is shown only when the profile being viewed belongs to the logged-in
		// user.
		if (user.getId().equals(id)) {
			title_right.setVisibility(View.VISIBLE);
		} else {
			title_right.setVisibility(View.GONE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// Request code 1 is the compose screen started from title_right; after a successful
			// post the list scrolls to the top and reloads from page 0.
			if (requestCode == 1) {
				listView.setSelection(0);
				currentPage = 0;
				blogList(currentPage.toString());
			}
		}
	}

	@Override
	protected void getExras() {
		id = mIntent.getStringExtra("id");
	}

	@Override
	protected void setListener() {
		button_title_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		title_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext,
						SendCommunityBlogActivity.class);
				startActivityForResult(intent, 1);
			}
		});
		layout.setOnStartListener(new StartListener());
	}

	private void blogList(String page) {
		// Every list request carries the login token, the profile id and a page number as a
		// string.
		getNetWorker().blogList(user.getToken(), "7", id, "1", page);
	}

	/**
	 * The keytype selects the operation and is read back from the task params when the result
	 * arrives.
	 */
	public void blogSaveoperate(String id, String keytype) {
		getNetWorker().blogSaveoperate(user.getToken(), id, keytype);
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {

	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		XYGGHttpInformation information = (XYGGHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
			case BLOG_LIST:
				// The spinner is swapped for the list once a list response has been handled.
				progressBar.setVisibility(View.GONE);
				layout.setVisibility(View.VISIBLE);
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
			case BLOG_LIST:
				String page = (String) netTask.getParams().get("page");
				@SuppressWarnings("unchecked")
				HemaPageArrayResult<Blog> bResult = (HemaPageArrayResult<Blog>) baseResult;
				ArrayList<Blog> blogs = bResult.getObjects();
				// Page "0" is a refresh. It replaces the list, and load-more stays on only if a
				// full page came back: with a system page size of 20, 12 results turn it off.
				if ("0".equals(page)) {
					layout.refreshSuccess();
					this.blogs.clear();
					this.blogs.addAll(blogs);
					XYGGApplication application = XYGGApplication
							.getInstance();
					int sysPagesize = application.getSysInitInfo()
							.getSys_pagesize();
					if (blogs.size() < sysPagesize) {
						layout.setLoadmoreable(false);
					} else {
						layout.setLoadmoreable(true);
					}
				} else {
					layout.loadmoreSuccess();
					// An empty later page means the end was reached, so load-more is disabled and
					// a toast is shown instead of appending.
					if (blogs.size() > 0) {
						this.blogs.addAll(blogs);
					} else {
						layout.setLoadmoreable(false);
						XtomToastUtil.showShortToast(mContext, "已经到最后啦");
					}
				}
				freshData();
				break;
			case BLOG_SAVEOPERATE:
				String keytype = (String) netTask.getParams().get("keytype");
				// Keytype "1" is the delete shown by the dialog, so the list reloads from page 0
				// to drop the removed post.
				if ("1".equals(keytype)) {
					showTextDialog("删除成功");
					listView.setSelection(0);
					currentPage = 0;
					blogList(currentPage.toString());
				} else if ("2".equals(keytype)) {
					// The other keytypes act on blogAdapter.blog, the post the adapter last worked
					// with.
					blogAdapter.blog.setViewflag("1");
				} else if ("4".equals(keytype)) {

				} else if ("6".equals(keytype)) {
					blogAdapter.blog.setViewflag("2");
				} else if ("7".equals(keytype)) {

				}
				blogAdapter.notifyDataSetChanged();
				break;

			default:
				break;
		}
	}

	/**
	 * Shared with the adapter, which receives this same list object, so it is changed in place
	 * rather than replaced.
	 */
	private ArrayList<Blog> blogs = new ArrayList<>();
	private Integer currentPage = 0;

	private void freshData() {
		// The adapter is built once on the first result; later calls only refresh its empty-list
		// text and redraw.
		if (blogAdapter == null) {
			blogAdapter = new CommunityBlogAdapter(mContext, null, null,
					blogs, listView, "0", "1");
			if (user.getId().equals(id)) {
				blogAdapter.setEmptyString("您还未发布帖子");
			} else {
				blogAdapter.setEmptyString("他/她 还未发布帖子");
			}
			listView.setAdapter(blogAdapter);
		} else {
			if (user.getId().equals(id)) {
				blogAdapter.setEmptyString("您还未发布帖子");
			} else {
				blogAdapter.setEmptyString("他/她 还未发布帖子");
			}
			blogAdapter.notifyDataSetChanged();
		}

	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
										   HemaBaseResult baseResult) {
		XYGGHttpInformation information = (XYGGHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
			case BLOG_LIST:
				String page = (String) netTask.getParams().get("page");
				// A failed refresh still calls freshData, so the adapter exists and the empty-list
				// text can be shown.
				if ("0".equals(page)) {
					layout.refreshFailed();
					freshData();
				} else {
					layout.loadmoreFailed();
					// Rolls back the increment made by onStartLoadmore, so the next load-more asks
					// for the same page again. If page 2 fails while currentPage is 2, it becomes
					// 1 and the next attempt requests 2. A failure for any other page leaves the
					// counter alone.
					if (currentPage.toString().equals(page)) {
						currentPage--;
					}
				}
				break;
			case BLOG_SAVEOPERATE:
				// Each keytype other than "1" calls a matching adjustment on the adapter's current
				// blog before the list is redrawn.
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
				}
				blogAdapter.notifyDataSetChanged();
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
			case BLOG_LIST:
				String page = (String) netTask.getParams().get("page");
				if ("0".equals(page)) {
					layout.refreshFailed();
					freshData();
				} else {
					layout.loadmoreFailed();
					if (currentPage.toString().equals(page)) {
						currentPage--;
					}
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
				}
				blogAdapter.notifyDataSetChanged();
				break;

			default:
				break;
		}
	}

	private class StartListener implements
			XtomRefreshLoadmoreLayout.OnStartListener {

		@Override
		public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
			currentPage = 0;
			blogList(currentPage.toString());
		}

		@Override
		public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
			// The counter is advanced before the request is sent; the failure handlers step it
			// back if this page fails.
			currentPage++;
			blogList(currentPage.toString());
		}

	}
}
