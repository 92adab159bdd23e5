/*
 * Searches goods by keyword across all categories and shows them in a paged list with
 * pull-to-refresh and load-more. The search button resets to page 0 and shows a progress dialog.
 * Refresh and load-more move currentPage without a dialog. Each reply is handled by the page it
 * was sent with: page "0" replaces the list and later pages append to it. A failure steps the page
 * back, so the next load-more asks for the same page again. freshData builds the adapter once and
 * afterwards only notifies it.
 */
package com.welvatro.hm_xygg.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.hm_xygg.R;
import com.welvatro.hm_xygg.XYGGActivity;
import com.welvatro.hm_xygg.XYGGHttpInformation;
import com.welvatro.hm_xygg.adapter.GoodsAdapter;
import com.welvatro.hm_xygg.model.SubModuleGood;

import java.util.ArrayList;

import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * 功能:商品查找界面（LIST_SUBMODULE_GOODS，分类 "0" = 全部分类，按关键字）
 */
public class GoodsSearchActivity extends XYGGActivity {
	private EditText editText;
	private Button titleRight;
	private XtomRefreshLoadmoreLayout layout;
	private XtomListView listView;
	/**
	 * The adapter holds this list, so it is changed in place and never replaced.
	 */
	private ArrayList<SubModuleGood> goods = new ArrayList<SubModuleGood>();
	private GoodsAdapter goodsAdapter;
	private String keyword;
	/**
	 * This is the page of the last request sent. Load-more increments it before sending, and a
	 * failed load-more decrements it.
	 */
	private Integer currentPage = 0;
	/**
	 * Only the search button sets this to true. Refresh and load-more rely on the layout's own
	 * indicators instead of the dialog.
	 */
	private boolean isShowProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This page reuses the friend-search layout, so every id looked up in findView has to
		// exist there.
		setContentView(R.layout.activity_friendsearch);
		super.onCreate(savedInstanceState);
	}

	private void goodsList() {
		// Category "0" is sent with the current keyword and currentPage as a string, for example
		// "2" for the third page.
		getNetWorker().listSubModuleGoods("0", keyword, currentPage.toString());
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		XYGGHttpInformation information = (XYGGHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case LIST_SUBMODULE_GOODS:
			if (isShowProgress) {
				showProgressDialog("请稍后");
			}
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
		case LIST_SUBMODULE_GOODS:
			// The dialog is cancelled even when none was shown. The list becomes visible after the
			// first reply, whether it succeeded or failed.
			cancelProgressDialog();
			layout.setVisibility(View.VISIBLE);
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
		case LIST_SUBMODULE_GOODS:
			// The page is read from the task's own params rather than currentPage, so each reply
			// is handled for the page it was actually sent with.
			String page = netTask.getParams().get("page");
			ArrayList<SubModuleGood> result = ((HemaPageArrayResult<SubModuleGood>) baseResult)
					.getObjects();
			// 第 0 页是新搜索或下拉刷新：替换列表
			if ("0".equals(page)) {
				layout.refreshSuccess();
				goods.clear();
				goods.addAll(result);
				int sysPagesize = getApplicationContext().getSysInitInfo()
						.getSys_pagesize();
				// Load-more stays on only when a full page came back. With a page size of 20, 20
				// items keep it on and 7 items turn it off.
				layout.setLoadmoreable(result.size() >= sysPagesize);
			} else {
				layout.loadmoreSuccess();
				if (result.size() > 0) {
					goods.addAll(result);
				} else {
					// Only an empty later page ends load-more. A short but non-empty page leaves
					// it on, and the next load-more then comes back empty.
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

	private void freshData() {
		if (goodsAdapter == null) {
			goodsAdapter = new GoodsAdapter(mContext, getNetWorker(), goods, listView, "1");
			goodsAdapter.setEmptyString("没有符合条件的商品");
			listView.setAdapter(goodsAdapter);
		} else {
			goodsAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		XYGGHttpInformation information = (XYGGHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case LIST_SUBMODULE_GOODS:
			failed();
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
		switch (information) {
		case LIST_SUBMODULE_GOODS:
			failed();
			showTextDialog("获取商品失败");
			break;
		default:
			break;
		}
	}

	/** 结束刷新/加载动画，加载更多失败时页码退回 */
	private void failed() {
		// currentPage above 0 means a load-more failed, so its increment is undone. At 0 the
		// failed request was a search or a refresh.
		if (currentPage > 0) {
			currentPage--;
			layout.loadmoreFailed();
		} else {
			layout.refreshFailed();
		}
		freshData();
	}

	@Override
	protected void findView() {
		editText = (EditText) findViewById(R.id.edittext);
		titleRight = (Button) findViewById(R.id.button_title_right);
		layout = (XtomRefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		listView = (XtomListView) findViewById(R.id.listview);
	}

	@Override
	protected void getExras() {
	}

	@Override
	protected void setListener() {
		titleRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String kw = editText.getText().toString().trim();
				if (isNull(kw)) {
					showTextDialog("请输入搜索条件");
				} else {
					// The keyword is kept so refresh and load-more repeat the same search. Before
					// the first search it is null.
					keyword = kw;
					currentPage = 0;
					isShowProgress = true;
					goodsList();
				}
			}
		});

		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {

			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
				currentPage = 0;
				isShowProgress = false;
				goodsList();
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
				currentPage++;
				isShowProgress = false;
				goodsList();
			}
		});
	}
}
