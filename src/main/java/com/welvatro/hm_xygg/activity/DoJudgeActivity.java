/*
 * Posts a review of an ordered dish, or a contribution when both ids are "0", and then hands off
 * to PictureFormActivity for the pictures. getExras turns missing ids into "0". For a review,
 * onCreate asks JUDGE_FLAG_GET whether one already exists and blocks publishing if so. Publishing
 * sends JUDGE_ADD, whose reply supplies judge_id before saved() is called. uploadKeyid serves that
 * id for the uploads, and uploadsDone shows the success toast.
 */
package com.welvatro.hm_xygg.activity;

import android.os.Bundle;
import android.view.View;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_xygg.R;
import com.welvatro.hm_xygg.XYGGHttpInformation;
import com.welvatro.hm_xygg.model.JudgeAdd;
import com.welvatro.hm_xygg.model.JudgeFlag;

import xtom.frame.util.XtomToastUtil;

/**
 * 页面:评价订过的菜（extras food_id = 菜品 id、trade_id = 订单 id，先 JUDGE_FLAG_GET 查是否评价过）或投稿
 * （food_id、trade_id 都是 "0"）。JUDGE_ADD 之后每张图片以 keytype "9"、新评价的 id 和序号逐张上传。
 */
public class DoJudgeActivity extends PictureFormActivity {

	private String food_id;
	private String trade_id;
	private String judge_id;

	public DoJudgeActivity() {
		super(R.layout.activity_do_judge, "9", "6");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 投稿不用查
		if (!"0".equals(food_id)) {
			getNetWorker().judgeFlagGet(token(), food_id);
		}
	}

	@Override
	protected String uploadKeyid() {
		// This is null until JUDGE_ADD succeeds, because judge_id is only assigned in that reply.
		return judge_id;
	}

	@Override
	protected void uploadsDone() {
		XtomToastUtil.showShortToast(mContext, "0".equals(food_id) ? "投稿成功" : "评价成功");
		super.uploadsDone();
	}

	@Override
	protected String progressText(XYGGHttpInformation information) {
		switch (information) {
		case JUDGE_FLAG_GET:
			return "请稍后";
		case JUDGE_ADD:
			return "正在发布";
		default:
			return super.progressText(information);
		}
	}

	@Override
	protected String failedText(XYGGHttpInformation information) {
		switch (information) {
		case JUDGE_FLAG_GET:
			return "获取评价状态失败";
		case JUDGE_ADD:
			return "发布失败";
		default:
			return super.failedText(information);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		switch (information(netTask)) {
		case JUDGE_FLAG_GET:
			// Only the first object of the reply is read.
			JudgeFlag flag = ((HemaArrayResult<JudgeFlag>) baseResult).getObjects().get(0);
			// judge_flag "1" = 已评价
			if ("1".equals(flag.getJudge_flag())) {
				// Disabling the publish button stops a second review, and the dialog tells the
				// user why.
				titleRight.setEnabled(false);
				showTextDialog("您已经评价过了");
			}
			break;
		case JUDGE_ADD:
			// judge_id must be stored before saved() runs, because uploadKeyid is read from it.
			judge_id = ((HemaArrayResult<JudgeAdd>) baseResult).getObjects().get(0).getJudge_id();
			saved();
			break;
		default:
			super.callBackForServerSuccess(netTask, baseResult);
			break;
		}
	}

	@Override
	protected void getExras() {
		food_id = mIntent.getStringExtra("food_id");
		trade_id = mIntent.getStringExtra("trade_id");
		// A missing food_id becomes "0", which the rest of the class treats as a contribution and
		// sends as is to JUDGE_ADD.
		if (food_id == null) {
			food_id = "0";
		}
		if (trade_id == null) {
			trade_id = "0";
		}
	}

	@Override
	protected void setListener() {
		super.setListener();
		titleText.setText("0".equals(food_id) ? "投稿" : "评价");
		titleRight.setText("发布");
		titleRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null content stops publishing at this point.
				String content = content();
				// 已发布、只是图片没传完时，只续传图片
				if (content == null || resumeUploads()) {
					return;
				}
				getNetWorker().judgeAdd(token(), food_id, trade_id, content);
			}
		});
	}
}
