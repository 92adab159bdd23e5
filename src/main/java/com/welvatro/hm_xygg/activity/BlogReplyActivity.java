/*
 * Shows a paged list of replies for the item named by the "id" extra and lets the user add or
 * delete them; keytype "2" titles it as comments and "3" as messages. Each list request sends the
 * page counter as a string, and the callbacks read that "page" parameter back to choose between
 * replacing the list (page "0") and appending to it. Both failure callbacks share replyListFailed,
 * which undoes a load-more page step. A successful delete removes the adapter's current reply from
 * the shared list.
 */
package com.welvatro.hm_xygg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.hm_FrameWork.view.RefreshLoadmoreLayout;
import com.welvatro.hm_xygg.R;
import com.welvatro.hm_xygg.XYGGActivity;
import com.welvatro.hm_xygg.XYGGApplication;
import com.welvatro.hm_xygg.XYGGHttpInformation;
import com.welvatro.hm_xygg.adapter.BlogReplyAdapter;
import com.welvatro.hm_xygg.model.Reply;
import com.welvatro.hm_xygg.model.User;

import java.util.ArrayList;

import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**评论留言列表*/
public class BlogReplyActivity extends XYGGActivity {
	private BlogReplyAdapter adapter;
	private TextView titleText;
	private ImageButton button_title_left;
	private Button button_title_right;
	private String keytype, id;
	private RefreshLoadmoreLayout layout;
	private XtomListView listView;
	/**
	 * Zero-based page counter; it becomes the "page" request parameter, and "0" marks a refresh.
	 */
	private Integer page = 0;
	private User user;
	/**
	 * Backing list handed to every adapter; it is cleared and appended in place so the adapter
	 * sees changes.
	 */
	private ArrayList<Reply> replies = new ArrayList<Reply>();
	private ProgressBar progressBar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_blogreply);
		// The user must be set before replyList runs, because it dereferences user.getToken().
		user = XYGGApplication.getInstance().getLoginUser();
		super.onCreate(savedInstanceState);
		replyList(page.toString());
	}
	
	private void replyList(String page) {
		getNetWorker().replyList(user.getToken(), keytype, id, page);
	}

	@Override
	protected void findView() {
		titleText = (TextView) findViewById(R.id.text_title);
		button_title_left = (ImageButton) findViewById(R.id.button_title_left);
		button_title_right = (Button) findViewById(R.id.button_title_right);
		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		listView = (XtomListView) findViewById(R.id.listview);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
	}

	@Override
	protected void getExras() {
		keytype = mIntent.getStringExtra("keytype");
		id = mIntent.getStringExtra("id");
	}

	@Override
	protected void setListener() {
		// Any other keytype leaves the title and right button text as the layout defines them.
		if ("2".equals(keytype)) {
			titleText.setText("评论");
			button_title_right.setText("添加评论");
		} else if ("3".equals(keytype)) {
			titleText.setText("留言");
			button_title_right.setText("添加留言");
		}
		button_title_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		button_title_right.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent it = new Intent(mContext, AddReplyActivity.class);
				it.putExtra("keytype", keytype);
				it.putExtra("keyid", id);
				// Request code 1 is matched in onActivityResult to reload from page 0.
				startActivityForResult(it, 1);
			}
		});
		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {
			
			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
				// 刷新
				page = 0;
				replyList(page.toString());
			}

			// The counter rises before the request; if the request fails, replyListFailed
			// decrements it, so the next load-more asks for the same page again.
			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
				// 加载更多
				page++;
				replyList(page.toString());
			}
		});
	}
	
	// 从添加评论界面返回自动刷新
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// super.onActivityResult is reached only when the result is RESULT_OK.
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				page = 0;
				replyList(page.toString());
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		// Only removals get a progress dialog, which callAfterDataBack cancels when the task ends.
		XYGGHttpInformation information = (XYGGHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case REPLY_REMOVE:
			showProgressDialog("正在删除");
			break;

		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		XYGGHttpInformation information = (XYGGHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case REPLY_REMOVE:
			cancelProgressDialog();
			break;

		default:
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		XYGGHttpInformation information = (XYGGHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case REPLY_LIST:
			layout.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			// This local shadows the page field and holds the page the server answered, not the
			// current counter.
			String page = (String) netTask.getParams().get("page");
			HemaPageArrayResult<Reply> bResult = (HemaPageArrayResult<Reply>) baseResult;
			 ArrayList<Reply> replies = bResult.getObjects();
			 if ("0".equals(page)) {
				 layout.refreshSuccess();
				 this.replies.clear();
				 this.replies.addAll(replies);
				 int sysPagesize = getApplicationContext().getSysInitInfo()
							.getSys_pagesize();
				 // With a system page size of 10, a first page of 7 replies means no more pages,
				 // so load-more is switched off; exactly 10 leaves it on.
				 if (replies.size() < sysPagesize) {
					 layout.setLoadmoreable(false);
				 } else {
					 layout.setLoadmoreable(true);
				 }
				 // A new adapter is built on every refresh, while the load-more branch only
				 // notifies the existing one.
				 adapter = new BlogReplyAdapter(mContext, id, this.replies, listView,keytype);
				 listView.setAdapter(adapter);
			 } else {
				 layout.loadmoreSuccess();
				 if (replies.size() > 0) {
					 this.replies.addAll(replies);
				 } else {
					 // An empty extra page does not roll the counter back, so it keeps pointing at
					 // that empty page.
					 layout.setLoadmoreable(false);
					 XtomToastUtil.showShortToast(this, "已经到最后啦");
				 }
				 if (adapter != null) {
					 adapter.notifyDataSetChanged();
				 }
			 }
			break;
		case REPLY_REMOVE:
			showTextDialog("删除成功");
			// ArrayList.remove(Object) drops the first element equal to the reply the adapter
			// holds.
			this.replies.remove(adapter.reply);
			adapter.notifyDataSetChanged();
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
		switch (information) {
		case REPLY_LIST:
			showTextDialog(baseResult.getMsg());
			// A failed load hides the list only when nothing has been loaded yet.
			replyListFailed(netTask);
			break;
		case REPLY_REMOVE:
			showTextDialog("删除失败");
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
		case REPLY_LIST:
			showTextDialog("获取数据失败");
			replyListFailed(netTask);
			break;
		case REPLY_REMOVE:
			showTextDialog("删除失败");
			break;

		default:
			break;
		}
	}
	
	private void replyListFailed(HemaNetTask netTask) {
		progressBar.setVisibility(View.GONE);
		// The page parameter tells a failed refresh from a failed load-more.
		String failedPage = netTask.getParams().get("page");
		if ("0".equals(failedPage)) {
			layout.refreshFailed();
			// The list is hidden only when a refresh fails and nothing has been loaded yet, so
			// earlier results stay visible.
			if (replies.isEmpty()) {
				layout.setVisibility(View.GONE);
			}
		} else {
			layout.loadmoreFailed();
			// Undoes the increment from onStartLoadmore: if loading page 2 fails, page returns to
			// 1.
			page--;
		}
	}

	/**
	 * The parameter shadows the id field and names the reply to delete. The result comes back
	 * through the REPLY_REMOVE branches.
	 */
	public void replyRemove(String id) {
		getNetWorker().replyRemove(user.getToken(), id);
	}
}
