/*
 * Shows one notice handed over as the serializable extra "notice": getExras reads it, findView
 * looks up the title bar and three text views, and setListener fills them with the notice's
 * nickname, time and content. The page starts no network task, so the network callbacks stay
 * empty.
 */
package com.welvatro.hm_xygg.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_xygg.R;
import com.welvatro.hm_xygg.XYGGActivity;
import com.welvatro.hm_xygg.model.Notice;

import xtom.frame.util.XtomTimeUtil;

/**
 * 通知详情（extra "notice"，已由列表标为已读）
 */
public class NoticeInfoActivity extends XYGGActivity {
	private TextView titleText;
	private ImageButton titleLeft;
	private TextView nicknameText;
	private TextView regdateText;
	private TextView contentText;

	private Notice notice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_notice_info);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void getExras() {
		// Null when the intent carries no "notice" extra; setListener checks for that before
		// filling the fields.
		notice = (Notice) mIntent.getSerializableExtra("notice");
	}

	@Override
	protected void findView() {
		titleText = (TextView) findViewById(R.id.text_title);
		titleLeft = (ImageButton) findViewById(R.id.button_title_left);
		nicknameText = (TextView) findViewById(R.id.nickname);
		regdateText = (TextView) findViewById(R.id.regdate);
		contentText = (TextView) findViewById(R.id.content);
	}

	@Override
	protected void setListener() {
		titleText.setText("通知详情");
		titleLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Without a notice the three fields keep whatever the layout shows.
		if (notice != null) {
			nicknameText.setText(notice.getNickname());
			// The registration time is reformatted as year.month.day hour:minute.
			regdateText.setText(XtomTimeUtil.TransTime(notice.getRegdate(), "yyyy.MM.dd HH:mm"));
			contentText.setText(notice.getContent());
		}
	}

	/**
	 * Empty because this page starts no network task, so no result ever arrives here.
	 */
	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask,
			int failedType) {
	}
}
