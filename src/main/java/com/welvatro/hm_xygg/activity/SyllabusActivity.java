/*
 * Shows a weekly timetable of seven day columns, each with morning, afternoon and night blocks,
 * filled from the rows that AlarmDBHelper.selectAll returns. Each row's numeric id places it: the
 * first digit picks the column, the second picks the block, and the third picks the line within
 * the block, where setItem writes the row's time and label. findView and onResume both run
 * initPage, so the grid is rebuilt from the database each time the screen comes back to the
 * foreground. Tapping a block opens ModifySyllabusActivity with the column and block numbers that
 * match the first two id digits.
 */
package com.welvatro.hm_xygg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_xygg.R;
import com.welvatro.hm_xygg.XYGGActivity;
import com.welvatro.hm_xygg.XYGGUtil;
import com.welvatro.hm_xygg.alarm.AlarmParams;
import com.welvatro.hm_xygg.db.AlarmDBHelper;

import java.util.ArrayList;

public class SyllabusActivity extends XYGGActivity {

	private View syllabus_1;
	private View syllabus_2;
	private View syllabus_3;
	private View syllabus_4;
	private View syllabus_5;
	private View syllabus_6;
	private View syllabus_7;
	private TextView titleText;
	private ImageButton titleLeft;
	private Button titleRight;
	/**
	 * Columns in weekday order, Monday first, so views[k] is the column for id first digit k + 1.
	 */
	private View[] views = new View[7];
	private AlarmDBHelper dbHelper;
	private ArrayList<AlarmParams> alarmParams;
	/**
	 * Column index that the setListener loop hands to each click listener; initPage uses locals of
	 * the same names instead.
	 */
	private int x,y;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_syllabbus);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void findView() {
		titleText = (TextView) findViewById(R.id.text_title);
		titleLeft = (ImageButton) findViewById(R.id.button_title_left);
		titleRight = (Button) findViewById(R.id.button_title_right);

		syllabus_1 = (View) findViewById(R.id.syllabus_1);
		syllabus_2 = (View) findViewById(R.id.syllabus_2);
		syllabus_3 = (View) findViewById(R.id.syllabus_3);
		syllabus_4 = (View) findViewById(R.id.syllabus_4);
		syllabus_5 = (View) findViewById(R.id.syllabus_5);
		syllabus_6 = (View) findViewById(R.id.syllabus_6);
		syllabus_7 = (View) findViewById(R.id.syllabus_7);
		views[0] = syllabus_1;
		views[1] = syllabus_2;
		views[2] = syllabus_3;
		views[3] = syllabus_4;
		views[4] = syllabus_5;
		views[5] = syllabus_6;
		views[6] = syllabus_7;
		((TextView) syllabus_1.findViewById(R.id.week)).setText("周一");
		((TextView) syllabus_2.findViewById(R.id.week)).setText("周二");
		((TextView) syllabus_3.findViewById(R.id.week)).setText("周三");
		((TextView) syllabus_4.findViewById(R.id.week)).setText("周四");
		((TextView) syllabus_5.findViewById(R.id.week)).setText("周五");
		((TextView) syllabus_6.findViewById(R.id.week)).setText("周六");
		((TextView) syllabus_7.findViewById(R.id.week)).setText("周日");

		titleText.setText("课程表");
		titleRight.setVisibility(View.GONE);
		// Runs only after views is filled, because initPage indexes into it.
		initPage();
	}

	private void initPage() {
		dbHelper = new AlarmDBHelper(mContext);
		alarmParams = dbHelper.selectAll();
		// With no rows the grid is left exactly as it is.
		if (alarmParams == null || alarmParams.size() <= 0)
			return;
		// These locals shadow the fields x and y.
		int y;
		int x;
		for (int i = 0; i < alarmParams.size(); i++) {
			if (alarmParams.get(i) == null)
				continue;
			if (alarmParams.get(i).getId() == null)
				continue;
			// id digits: weekday, period of the day, slot within the period
			y = Integer.valueOf(
					String.valueOf(alarmParams.get(i).getId()).substring(2, 3))
					.intValue() - 1;
			x = Integer.valueOf(String.valueOf(alarmParams.get(i).getId())
					.substring(0, 1));
			// Worked example: id 512 gives y = 2 - 1 = 1 and x = 5, so the row goes to views[4],
			// the Friday column, on its second line. Each id needs at least three digits and a
			// first digit from 1 to 7, otherwise substring or the array index throws.
			setItem(views[x - 1], alarmParams.get(i), y);
		}

	}

	/**
	 * Picks the block from the id's second digit: 1 is morning, 2 is afternoon, and any other
	 * digit is night. It then writes the zero-padded hour, a colon, the minute and the label into
	 * child y, which must be 0 or 1.
	 */
	private void setItem(View view, AlarmParams alarmParams, int y) {
		LinearLayout linearlayout;
		if (String.valueOf(alarmParams.getId()).substring(1, 2).equals("1")) {
			linearlayout = (LinearLayout) view.findViewById(R.id.morning);
		} else if (String.valueOf(alarmParams.getId()).substring(1, 2).equals(
				"2")) {
			linearlayout = (LinearLayout) view.findViewById(R.id.afternoon);
		} else {
			linearlayout = (LinearLayout) view.findViewById(R.id.night);
		}

		linearlayout.setPadding(XYGGUtil.dip2px(mContext, 5), 0, 0, 0);

		TextView[] textViews = new TextView[2];
		// The two text lines are created only on the first call for a block. Later calls,
		// including every reload from onResume, reuse them, so index y stays valid and no extra
		// lines pile up.
		if (linearlayout.getChildCount() == 0) {
			for (int i = 0; i < 2; i++) {
				textViews[i] = new TextView(mContext);
				textViews[i].setTextColor(mContext.getResources().getColor(
						R.color.c_3fba9b));
				textViews[i].setTextSize(TypedValue.COMPLEX_UNIT_PX,
						XYGGUtil.dimen2px(mContext, R.dimen.textsize_3));
				linearlayout.addView(textViews[i]);
			}
		}
		// When isNull reports an empty label, the line is blanked instead of showing a bare time.
		if (isNull(alarmParams.getLabel())) {
			((TextView) linearlayout.getChildAt(y)).setText("");
		} else {
			((TextView) linearlayout.getChildAt(y)).setText(XYGGUtil
					.formatString(alarmParams.getHour())
					+ ":"
					+ XYGGUtil.formatString(alarmParams.getMinute())
					+ alarmParams.getLabel());
		}

	}

	@Override
	protected void getExras() {

	}

	@Override
	protected void setListener() {
		titleLeft.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// x + 1 turns the zero-based index into weekday 1 to 7, and 1, 2 and 3 are the block
		// numbers, matching the first two id digits that initPage reads.
		for (int i = 0; i < views.length; i++) {
			x=i;
			views[i].findViewById(R.id.morning).setOnClickListener(
					new OnViewClickListener(x+1,1));
			views[i].findViewById(R.id.afternoon).setOnClickListener(
					new OnViewClickListener(x+1,2));
			views[i].findViewById(R.id.night).setOnClickListener(
					new OnViewClickListener(x+1,3));

		}

	}

	@Override
	protected void onResume() {
		// Reloading here makes changes saved in ModifySyllabusActivity appear when the user
		// returns.
		initPage();
		super.onResume();
	}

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
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {

	}

	/**
	 * Carries one block's weekday number and block number to ModifySyllabusActivity.
	 */
	class OnViewClickListener implements OnClickListener {
		private int x, y;

		private OnViewClickListener(int x, int y) {
			super();
			this.x = x;
			this.y = y;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext, ModifySyllabusActivity.class);
			// Both values are sent as strings; the "day" extra holds the block number 1 to 3, not
			// a weekday.
			intent.putExtra("week", String.valueOf(x));
			intent.putExtra("day", String.valueOf(y));
			startActivity(intent);
			
		}

	}

}
