/*
 * Shows one user's blog timeline with pull-to-refresh and load-more paging, and lets the viewer
 * either publish a post (on their own page) or subscribe to and unsubscribe from another user.
 * Every request goes through getNetWorker, and each reply comes back in one of the callback
 * methods, which switch on the request's XYGGHttpInformation. BLOG_LIST replies fill the shared
 * blogs list and freshData pushes it to the adapter. BLOG_SAVEOPERATE replies update the adapter's
 * blog. RSS replies set rssflag and the title button's text. currentPage is shared between the
 * paging listener, the publish result and the failure rollbacks.
 */
package com.welvatro.hm_xygg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.dialog.HemaButtonDialog;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.hm_xygg.R;
import com.welvatro.hm_xygg.XYGGActivity;
import com.welvatro.hm_xygg.XYGGApplication;
import com.welvatro.hm_xygg.XYGGHttpInformation;
import com.welvatro.hm_xygg.adapter.BlogTimeAdapter;
import com.welvatro.hm_xygg.model.Blog;
import com.welvatro.hm_xygg.model.User;

import java.util.ArrayList;

import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * 我的动态界面
 */
public class MineDynamicActivity extends XYGGActivity {
	private TextView text_title;// 标题
	private ImageButton button_title_left;// 左上角按钮
	private ImageView title_right;
	private Button button_title_right;
	private XtomRefreshLoadmoreLayout layout;
	private XtomListView listView;
	private ProgressBar progressBar;
	/**
	 * This single list instance is handed to the adapter, so a refresh clears and refills it in
	 * place and a load-more appends to it.
	 */
	private ArrayList<Blog> blogs = new ArrayList<Blog>();
	private BlogTimeAdapter blogAdapter;
	/**
	 * id is the timeline owner's id, taken from the intent. rssflag is "1" when subscribed and any
	 * other value otherwise, and stays null until an RSS reply arrives.
	 */
	private String id, rssflag;
	private User user;
	private HemaButtonDialog updateDialog;
	/**
	 * Zero-based page index, sent as a string. Page "0" is what the callbacks treat as a refresh.
	 */
	private Integer currentPage = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_mine_dynamic);
		// user is loaded before super.onCreate runs, and findView and every request method
		// dereference it.
		user = XYGGApplication.getInstance().getLoginUser();
		super.onCreate(savedInstanceState);
		blogList(currentPage.toString());
	}

	@Override
	protected void findView() {
		button_title_left = (ImageButton) findViewById(R.id.button_title_left);
		text_title = (TextView) findViewById(R.id.text_title);
		title_right = (ImageView) findViewById(R.id.title_right);
		button_title_right = (Button) findViewById(R.id.button_title_right);
		layout = (XtomRefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		listView = (XtomListView) findViewById(R.id.listview);
		text_title.setText("动态");

		// Only the owner of the timeline gets the publish icon. Any other viewer gets the
		// subscribe button and triggers a subscription check.
		if (id.equals(user.getId())) {
			title_right.setVisibility(View.VISIBLE);
			button_title_right.setVisibility(View.GONE);
		} else {
			title_right.setVisibility(View.GONE);
			button_title_right.setVisibility(View.VISIBLE);
			rssVerify();// 查看登陆者对该用户的订阅情况
		}
	}

	private void initTitleRight() {
		// This runs only from the RSS_VERIFY callbacks, which assign rssflag first, so it is not
		// null here.
		if (rssflag.equals("1"))// 已经订阅
			button_title_right.setText("取消订阅");
		else
			button_title_right.setText("订阅动态");
	}

	private void rssVerify() {
		getNetWorker().rssVerify(user.getToken(), id);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:// 发布文章结果
				// Request code 1 matches the publish screen started from title_right, so a
				// successful post scrolls to the top and reloads page 0.
				listView.setSelection(0);
				currentPage = 0;
				blogList(currentPage.toString());
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void getExras() {
		id = mIntent.getStringExtra("id");// 用户id
	}

	@Override
	protected void setListener() {
		// 返回
		button_title_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//发布
		title_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, SendBlogActivity.class);
				intent.putExtra("keytype", "1");
				intent.putExtra("keyid", "0");
				startActivityForResult(intent, 1);
			}
		});
		//订阅动态
		button_title_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showUpdateDialog();
			}
		});
		layout.setOnStartListener(new StartListener());
	}

	private void blogList(String page) {
		// page is the only argument that varies, and the callbacks read it back from the request
		// params to tell a refresh from a load-more.
		getNetWorker().blogList(user.getToken(), "6", id, "1", page);
	}
	
	public void blogSaveoperate(String id, String keytype) {
		// keytype is echoed back in the request params, and the callbacks use it to choose what to
		// update or report.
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
			// The spinner is swapped for the list after the first list reply, whatever its
			// outcome.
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
			// The page is taken from the request itself, not from currentPage, so each reply is
			// classified by the page it actually asked for.
			String page = (String) netTask.getParams().get("page");
			HemaPageArrayResult<Blog> bResult = (HemaPageArrayResult<Blog>) baseResult;
			ArrayList<Blog> blogs = bResult.getObjects();
			if ("0".equals(page)) {// 刷新
				layout.refreshSuccess();
				this.blogs.clear();
				this.blogs.addAll(blogs);
				XYGGApplication application = XYGGApplication.getInstance();
				int sysPagesize = application.getSysInitInfo()
						.getSys_pagesize();
				// A short page means the server has no more data, e.g. with a page size of 20 and
				// 12 items returned, load-more is switched off.
				if (blogs.size() < sysPagesize)// 服务器没有更多数据
					layout.setLoadmoreable(false);
				else
					layout.setLoadmoreable(true);
			} else {// 加载
				layout.loadmoreSuccess();
				// An empty later page disables load-more and shows a toast. currentPage is left at
				// the empty page's index.
				if (blogs.size() > 0)
					this.blogs.addAll(blogs);
				else {
					layout.setLoadmoreable(false);
					XtomToastUtil.showShortToast(mContext, "已经到最后啦");
				}
			}
			freshData();
			break;
		case BLOG_SAVEOPERATE:
			String keytype = (String) netTask.getParams().get("keytype");
			// A delete reloads from page 0 instead of removing the item locally.
			if ("1".equals(keytype)) {// 删除
				showTextDialog("删除成功");
				currentPage = 0;
				blogList(currentPage.toString());
			} else if ("2".equals(keytype)) {// 好评
				blogAdapter.blog.setViewflag("1");
			} else if ("4".equals(keytype)) {

			} else if ("6".equals(keytype)) {// 差评
				blogAdapter.blog.setViewflag("2");
			} else if ("7".equals(keytype)) {

			}
			blogAdapter.notifyDataSetChanged();
			break;
		case RSS_REMOVE:// 解除订阅
			rssflag = "0";
			button_title_right.setText("订阅动态");
			showTextDialog(baseResult.getMsg());
			break;
		case RSS_ADD:// 订阅
			rssflag = "1";
			button_title_right.setText("取消订阅");
			showTextDialog(baseResult.getMsg());
			break;
		case RSS_VERIFY:// 查看登陆者对该用户的订阅情况
			// A successful verify means the viewer is subscribed. Both failure callbacks set
			// rssflag to "0" instead.
			rssflag = "1";
			initTitleRight();
			break;
		default:
			break;
		}
	}

	private void freshData() {
		// The adapter is created on the first call and reused afterwards. Both branches set the
		// empty-list text by whether the viewer owns the timeline.
		if (blogAdapter == null) {
			blogAdapter = new BlogTimeAdapter(MineDynamicActivity.this,
					blogs, listView);
			if (id.equals(user.getId())) {
				blogAdapter.setEmptyString("您还未发布动态");
			} else {
				blogAdapter.setEmptyString("他/她 还未发布动态");
			}
			listView.setAdapter(blogAdapter);
		} else {
			if (id.equals(user.getId())) {
				blogAdapter.setEmptyString("您还未发布动态");
			} else {
				blogAdapter.setEmptyString("他/她 还未发布动态");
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
			if ("0".equals(page)) {// 刷新
				// A failed refresh still calls freshData, so the adapter exists and can show its
				// empty text.
				layout.refreshFailed();
				freshData();
			} else {// 加载
				layout.loadmoreFailed();
				// This rolls back the increment made by onStartLoadmore, but only if the failed
				// page is still the latest. E.g. with currentPage at 3, a failed "3" drops it to
				// 2, so the next load-more retries page 3; after an intervening refresh to 0, a
				// late failure for "3" leaves currentPage alone.
				if (currentPage.toString().equals(page))
					currentPage--;
			}
			break;
		case BLOG_SAVEOPERATE:
			String keytype = (String) netTask.getParams().get("keytype");
			if ("1".equals(keytype)) {// 删除
				showTextDialog("删除失败");
			} else if ("2".equals(keytype)) {// 好评
				// On failure, each keytype calls its own method on the adapter's blog before the
				// list is redrawn.
				blogAdapter.blog.goodJJ();
			} else if ("4".equals(keytype)) {
				blogAdapter.blog.goodNumPlus();
			} else if ("6".equals(keytype)) {// 差评
				blogAdapter.blog.badJJ();
			} else if ("7".equals(keytype)) {
				blogAdapter.blog.badNumPlus();
			}
			blogAdapter.notifyDataSetChanged();
			break;
		case RSS_REMOVE:// 解除订阅
			showTextDialog(baseResult.getMsg());
			break;
		case RSS_ADD:// 订阅
			showTextDialog(baseResult.getMsg());
			break;
		case RSS_VERIFY:// 查看登陆者对该用户的订阅情况
			rssflag = "0";
			initTitleRight();
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		// This mirrors callBackForServerFailed, but uses fixed messages for the subscription
		// requests because there is no server result to read.
		XYGGHttpInformation information = (XYGGHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case BLOG_LIST:
			String page = (String) netTask.getParams().get("page");
			if ("0".equals(page)) {// 刷新
				layout.refreshFailed();
				freshData();
			} else {// 加载
				layout.loadmoreFailed();
				if (currentPage.toString().equals(page))
					currentPage--;
			}
			break;
		case BLOG_SAVEOPERATE:
			String keytype = (String) netTask.getParams().get("keytype");
			if ("1".equals(keytype)) {// 删除
				showTextDialog("删除失败");
			} else if ("2".equals(keytype)) {// 好评
				blogAdapter.blog.goodJJ();
			} else if ("4".equals(keytype)) {
				blogAdapter.blog.goodNumPlus();
			} else if ("6".equals(keytype)) {// 差评
				blogAdapter.blog.badJJ();
			} else if ("7".equals(keytype)) {
				blogAdapter.blog.badNumPlus();
			}
			blogAdapter.notifyDataSetChanged();
			break;
		case RSS_REMOVE:// 解除订阅
			showTextDialog("取消订阅失败");
			break;
		case RSS_ADD:// 订阅
			showTextDialog("订阅失败");
			break;
		case RSS_VERIFY:// 查看登陆者对该用户的订阅情况
			rssflag = "0";
			initTitleRight();
			break;
		default:
			break;
		}
	}

	private class StartListener implements
			XtomRefreshLoadmoreLayout.OnStartListener {

		@Override
		public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
			// A refresh restarts paging at page 0, and the reply then replaces the whole list.
			currentPage = 0;
			blogList(currentPage.toString());
		}

		@Override
		public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
			// The page is advanced before the request is sent, and the failure callbacks undo the
			// step.
			currentPage++;
			blogList(currentPage.toString());
		}
	}
	
	public void showUpdateDialog() {
		// The dialog is built once. Its prompt is set again on every show because rssflag can
		// change between shows.
		if (updateDialog == null) {
			updateDialog = new HemaButtonDialog(mContext);
			updateDialog.setRightButtonTextColor(getResources().getColor(
					R.color.button_right));
			if ("1".equals(rssflag))// 已经订阅
				updateDialog.setText("取消订阅他的动态？");
			else
				updateDialog.setText("订阅他的动态？");
			updateDialog.setLeftButtonText("取消");
			updateDialog.setRightButtonText("确定");
			updateDialog.setButtonListener(new ButtonListener());
		}
		if ("1".equals(rssflag))// 已经订阅
			updateDialog.setText("取消订阅他的动态？");
		else
			updateDialog.setText("订阅他的动态？");
		updateDialog.show();
	}

	private class ButtonListener implements HemaButtonDialog.OnButtonListener {
		@Override
		public void onLeftButtonClick(HemaButtonDialog dialog) {
			dialog.cancel();
		}

		@Override
		public void onRightButtonClick(HemaButtonDialog dialog) {
			// The action is chosen from rssflag at click time. The RSS_ADD and RSS_REMOVE success
			// handlers then flip rssflag and the button text.
			if ("1".equals(rssflag)) {// 取消订阅
				getNetWorker().rssRemove(user.getToken(), id);
			} else {// 订阅
				getNetWorker().rssAdd(user.getToken(), id);
			}
			dialog.cancel();
		}
	}
}
