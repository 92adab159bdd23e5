/*
 * Shows the paged comment list for the item whose id arrives in the launching intent, loading page
 * "0" on open. Pull-to-refresh resets the page counter to 0 and load-more advances it, and each
 * request goes through the shared network worker. The data callbacks then decide from the page
 * parameter recorded on the finished task whether to replace or extend the one comment list that
 * the adapter displays. A failed load-more request moves the counter back.
 */
package com.welvatro.hm_xygg.activity;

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
import com.welvatro.hm_xygg.adapter.CommentMoreListAdapter;
import com.welvatro.hm_xygg.model.Comment;

import java.util.ArrayList;

import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * 更多评论
 */
public class CommentMoreListActivity extends XYGGActivity {
	private ProgressBar progressBar;
	private RefreshLoadmoreLayout layout;
	private ImageButton button_title_left;
	private TextView titleText;
	private Button button_title_right;
	private XtomListView mListView;
	private CommentMoreListAdapter adapter;
	/**
	 * The list the adapter keeps. It is cleared and refilled in place rather than replaced, so the
	 * adapter always shows the current contents.
	 */
	private ArrayList<Comment> comments = new ArrayList<Comment>();
	private String id;
	/**
	 * Index of the page last requested, starting at 0 for the first page.
	 */
	private Integer page = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_commentmorelist);
		super.onCreate(savedInstanceState);
		listComment("0");
	}

	/**
	 * Pages are sent as strings, and "0" marks a first-page load that the callbacks treat as a
	 * refresh.
	 */
	private void listComment(String page){
		getNetWorker().listComment("1", id, page);
	}
	@Override
	protected boolean onKeyBack() {
		finish();
		return true;
	}

	@Override
	protected void getExras() {
		id = mIntent.getStringExtra("id");
	}

	@Override
	protected void findView() {
		titleText = (TextView) findViewById(R.id.text_title);
		button_title_left = (ImageButton) findViewById(R.id.button_title_left);
		button_title_right = (Button) findViewById(R.id.button_title_right);
		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		mListView = (XtomListView) findViewById(R.id.listview);
		titleText.setText("更多评论");
		button_title_right.setVisibility(View.GONE);
	}

	@Override
	protected void setListener() {
		button_title_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {

			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
				page = 0;
				listComment(page.toString());
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
				// The counter moves forward before the request is sent. If the request fails to
				// get data, the counter is moved back afterwards.
				page++;
				listComment(page.toString());
			}

		});
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		XYGGHttpInformation information = (XYGGHttpInformation) netTask.getHttpInformation();
		switch (information) {
		
		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		XYGGHttpInformation information = (XYGGHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case LIST_COMMENT:
			// Runs whatever the outcome, so the spinner is removed and the list shown after any
			// comment request.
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
		XYGGHttpInformation information = (XYGGHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case LIST_COMMENT:
			// Uses the page recorded on the task rather than the field, so a reply is handled by
			// what it actually asked for.
			String page = (String) netTask.getParams().get("page");
			HemaPageArrayResult<Comment> bResult = (HemaPageArrayResult<Comment>) baseResult;
			
			// This local list shadows the field. The field is written only through this.comments.
			ArrayList<Comment> comments = bResult.getObjects();
			if("0".equals(page)){
				layout.refreshSuccess();
				this.comments.clear();
				this.comments.addAll(comments);
				XYGGApplication application = XYGGApplication.getInstance();
				int sysPagesize = application.getSysInitInfo().getSys_pagesize();
				// With a page size of 10, a first page of 7 disables load-more. A full page of 10
				// keeps it on, even if nothing follows.
				if(comments.size()<sysPagesize){
					layout.setLoadmoreable(false);
				}else {
					layout.setLoadmoreable(true);
				}
			}else {
				layout.loadmoreSuccess();
				// An empty later page is how the end is found after a full first page: load-more
				// is turned off and a toast is shown.
				if(comments.size()>0){
					this.comments.addAll(comments);
				}else {
					layout.setLoadmoreable(false);
					XtomToastUtil.showShortToast(mContext, "已经到最后啦");
				}
			}
			freshData();
			break;

		default:
			break;
		}
	}
	
	private void freshData(){
		// The adapter is built once around the shared list. Later calls only tell it that the
		// contents changed.
		if(adapter == null){
			adapter  = new CommentMoreListAdapter(mContext, comments, mListView);
			adapter.setEmptyString("评论列表为空");
			mListView.setAdapter(adapter);
		}else{
			adapter.setEmptyString("评论列表为空");
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		XYGGHttpInformation information = (XYGGHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case LIST_COMMENT:
			showTextDialog(baseResult.getMsg());
			layout.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		XYGGHttpInformation information = (XYGGHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case LIST_COMMENT:
			String requestPage = netTask.getParams().get("page");
			// A failed first page hides the list. A failed later page restores the counter, so
			// after page 2 fails it goes back to 1, and the next load-more asks for 2 again.
			if ("0".equals(requestPage)) {
				layout.setVisibility(View.GONE);
			} else {
				layout.loadmoreFailed();
				page--;
			}
			showTextDialog("获取评论列表失败");
			break;

		default:
			break;
		}
	}

}
