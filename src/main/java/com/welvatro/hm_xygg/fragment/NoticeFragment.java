/*
 * Shows three notice pages in a ViewPager tied to a RadioGroup tab bar: chat sessions, replies and
 * other notices, keyed by KEYTYPES. The chat list is counts, which is shared with
 * NoticePagerAdapter and refilled in place by freshCounts. After a confirm dialog, the title
 * button clears the current page's server list; when that succeeds, the page is reloaded through
 * its RefreshLoadmoreLayout. The reply and notice points follow PushUtils read flags.
 */
package com.welvatro.hm_xygg.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.chat.ChatFresh;
import com.welvatro.hm_FrameWork.chat.FirPagCount;
import com.welvatro.hm_FrameWork.chat.FirPagDBClient;
import com.welvatro.hm_FrameWork.dialog.HemaButtonDialog;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.view.RefreshLoadmoreLayout;
import com.welvatro.hm_xygg.R;
import com.welvatro.hm_xygg.XYGGApplication;
import com.welvatro.hm_xygg.XYGGFragment;
import com.welvatro.hm_xygg.XYGGHttpInformation;
import com.welvatro.hm_xygg.adapter.NoticePagerAdapter;
import com.welvatro.hm_xygg.adapter.NoticePagerAdapter.Params;
import com.welvatro.hm_xygg.push.PushUtils;

import java.util.ArrayList;

import xtom.frame.util.XtomWindowSize;

/**
 * 通知 fragment：聊天、回复、通知三页（NoticePagerAdapter），回复/通知页可清空
 */
public class NoticeFragment extends XYGGFragment implements ChatFresh.ChatFreshListener {
	/** 每页的 NOTICE_LIST keytype："1" 聊天（本地会话）、"2" 回复、"3" 其他通知 */
	private static final String[] KEYTYPES = { "1", "2", "3" };

	private Button titleRight;
	private RadioGroup typeRadioGroup;
	private ViewPager viewPager;
	private ImageView imageView;
	private View replyPoint;
	private View noticePoint;
	private View rootView;
	private int width;

	private NoticePagerAdapter pagerAdapter;
	private ArrayList<Params> params;
	private ArrayList<FirPagCount> counts = new ArrayList<FirPagCount>();
	private HemaButtonDialog clearDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, and imageView and the other fields filled by
		// findView are used straight after it.
		setContentView(R.layout.fragment_notice);
		super.onCreate(savedInstanceState);
		width = XtomWindowSize.getWidth(getActivity());
		// The tab indicator spans one of three tabs, e.g. 360 px on a 1080 px wide screen.
		imageView.getLayoutParams().width = width / 3;
		// pagerAdapter is still null here, so counts is only filled; the adapter gets the same
		// list through its constructor.
		freshCounts();
		params = new ArrayList<Params>();
		for (String keytype : KEYTYPES)
			params.add(new Params(keytype, keytype));
		pagerAdapter = new NoticePagerAdapter(getActivity(), params, rootView, counts, this);
		viewPager.setAdapter(pagerAdapter);
		showPoints();
	}

	@Override
	public void onResume() {
		super.onResume();
		freshCounts();
		showPoints();
		// Registered on every resume and removed in onStop, so chat updates refresh counts only
		// while the fragment is started.
		ChatFresh.addChatFreshListener(this);
	}

	@Override
	public void onStop() {
		ChatFresh.removeChatFreshListener(this);
		super.onStop();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		if (!hidden) {
			freshCounts();
			showPoints();
			// 回到本页时刷新当前的回复/通知列表（首次显示由 NoticePagerAdapter 自己加载）
			if (viewPager.getCurrentItem() != 0)
				refreshPage(viewPager.getCurrentItem());
		}
		super.onHiddenChanged(hidden);
	}

	@Override
	public void chatFresh() {
		freshCounts();
	}

	/** 重读本地会话列表；同一个 list 交给 adapter，聊天页随之刷新 */
	private void freshCounts() {
		ArrayList<FirPagCount> list = FirPagDBClient.get(getActivity()).select();
		// Cleared and refilled instead of replaced, because the adapter holds this very list; a
		// null select leaves it empty.
		counts.clear();
		if (list != null)
			counts.addAll(list);
		if (pagerAdapter != null)
			pagerAdapter.setCounts(counts);
	}

	private void refreshPage(int position) {
		View page = viewPager.findViewWithTag(params.get(position));
		if (page == null)
			return;
		RefreshLoadmoreLayout layout = (RefreshLoadmoreLayout) page.findViewById(R.id.refreshLoadmoreLayout);
		// Starts the page's reload through the listener set on its layout; without one, nothing
		// happens.
		if (layout.getOnStartListener() != null)
			layout.getOnStartListener().onStartRefresh(layout);
	}

	private void showPoints() {
		// Read flag "1" drives the reply point and "2" the notice point. A false flag hides the
		// point but keeps its space (INVISIBLE).
		replyPoint.setVisibility(PushUtils.getmsgreadflag(getActivity(), "1") ? View.VISIBLE : View.INVISIBLE);
		noticePoint.setVisibility(PushUtils.getmsgreadflag(getActivity(), "2") ? View.VISIBLE : View.INVISIBLE);
	}

	/** 回复页刷新时调用（NoticePagerAdapter） */
	public void hideReplyView() {
		replyPoint.setVisibility(View.INVISIBLE);
	}

	/** 通知页刷新时调用（NoticePagerAdapter） */
	public void hideNoticeView() {
		noticePoint.setVisibility(View.INVISIBLE);
	}

	private void showClearDialog() {
		// Built on first use and then reused; the listener reads the current page on each click,
		// so one dialog serves both clearable pages.
		if (clearDialog == null) {
			clearDialog = new HemaButtonDialog(getActivity());
			clearDialog.setText("确定要清空吗？");
			clearDialog.setLeftButtonText("取消");
			clearDialog.setRightButtonText("清空");
			clearDialog.setButtonListener(new HemaButtonDialog.OnButtonListener() {
				@Override
				public void onLeftButtonClick(HemaButtonDialog dialog) {
					dialog.cancel();
				}

				@Override
				public void onRightButtonClick(HemaButtonDialog dialog) {
					dialog.cancel();
					String token = XYGGApplication.getInstance().getLoginUser().getToken();
					// Taken at click time from the shown page, e.g. page 2 gives "3". Page 0 never
					// gets here because the button is hidden there.
					String keytype = KEYTYPES[viewPager.getCurrentItem()];
					getNetWorker().noticeSaveOperate(token, "0", keytype, "0", "4");
				}
			});
		}
		clearDialog.show();
	}

	@Override
	protected void findView() {
		titleRight = (Button) findViewById(R.id.button_title_right);
		typeRadioGroup = (RadioGroup) findViewById(R.id.type);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		imageView = (ImageView) findViewById(R.id.imageview);
		replyPoint = findViewById(R.id.reply_point);
		noticePoint = findViewById(R.id.notice_point);
		rootView = findViewById(R.id.rootview);
	}

	@Override
	protected void setListener() {
		titleRight.setText("清空");
		titleRight.setVisibility(View.GONE);
		titleRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showClearDialog();
			}
		});
		// 不销毁页面：NoticePagerAdapter 没有 destroyItem，并按 Params 标签找回已建的页
		viewPager.setOffscreenPageLimit(KEYTYPES.length);
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// check() fires the radio listener below, which moves the indicator and shows or
				// hides the title button; its setCurrentItem then names the page already shown.
				typeRadioGroup.check(typeRadioGroup.getChildAt(position).getId());
			}
		});
		typeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int position = group.indexOfChild(group.findViewById(checkedId));
				// position * width is computed before the integer division, e.g. position 2 on
				// 1080 px gives 720.
				imageView.setTranslationX(position * width / 3);
				// 聊天页没有服务器上的列表可清空
				titleRight.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
				viewPager.setCurrentItem(position);
			}
		});
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		switch ((XYGGHttpInformation) netTask.getHttpInformation()) {
		case NOTICE_SAVEOPERATE:
			// Only the clear request shows a progress dialog; callAfterDataBack cancels it for
			// every task.
			showProgressDialog("正在清空");
			break;
		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		cancelProgressDialog();
	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		switch ((XYGGHttpInformation) netTask.getHttpInformation()) {
		case NOTICE_SAVEOPERATE:
			// 重新加载被清空的那一页（keytype "2"/"3" 即第 2/3 页）
			refreshPage(Integer.parseInt(netTask.getParams().get("keytype")) - 1);
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		showTextDialog(baseResult.getMsg());
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		// Any failed fetch on this fragment's worker is reported with the clearing message.
		showTextDialog("清空失败");
	}
}
