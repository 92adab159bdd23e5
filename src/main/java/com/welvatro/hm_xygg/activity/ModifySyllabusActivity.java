/*
 * Edits the two course slots for one week and day, keeping each slot's record in AlarmDBHelper in
 * step with a weekly AlarmManager alarm. The week and day extras form each slot's integer key,
 * which is both the database row id and the PendingIntent request code, so the alarm set on save
 * and the one cancelled on delete match. initPage loads stored rows into the name and time fields,
 * and the time picker fills params1 or params2 as times are chosen. The done button validates the
 * fields, then saveAlarm writes rows, schedules alarms and closes the page. Deleting a slot blanks
 * its row and cancels its alarm at once, without waiting for the done button.
 */
package com.welvatro.hm_xygg.activity;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_xygg.R;
import com.welvatro.hm_xygg.XYGGActivity;
import com.welvatro.hm_xygg.XYGGUtil;
import com.welvatro.hm_xygg.alarm.AlarmParams;
import com.welvatro.hm_xygg.alarm.AlarmReceiver;
import com.welvatro.hm_xygg.db.AlarmDBHelper;

import java.util.Calendar;
import java.util.Locale;

import xtom.frame.util.XtomToastUtil;

/**
 * 课程表修改页
 * 
 */
public class ModifySyllabusActivity extends XYGGActivity {

	private ImageButton titleLeft;
	private TextView titleText;
	private Button titleRight;
	private TextView title_1;
	private EditText chapter_name_1;
	private TextView chapter_time_1;
	private TextView title_2;
	private EditText chapter_name_2;
	private TextView chapter_time_2;
	/**
	 * Both default to "1", but getExras replaces them with the intent extras.
	 */
	private String week = "1";
	private String day = "1";
	private String label1;
	private String label2;
	private String time1;
	private String time2;
	private String id1;// 记录id,防止重复insert
	private String id2;
	/**
	 * Holds the loaded or picked data for a slot; null means no row was loaded and no time picked
	 * yet, and both save and delete then skip that slot.
	 */
	private AlarmParams params1;
	private AlarmParams params2;
	private AlarmDBHelper dbHelper;

	/**
	 * Selects which slot the picker dialog reads and writes, "1" or "2"; each time row sets it
	 * just before calling showTimePicker.
	 */
	private String type = "1";
	private LinearLayout ll_time_1;
	private LinearLayout ll_time_2;
	private TimePicker timePicker;
	private TextView delete_1;
	private TextView delete_2;
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_modify_syllabbus);
		super.onCreate(savedInstanceState);
		// initPage parses id1 and id2 and writes to the title and field views, so it depends on
		// the extras and views being in place by this point.
		initPage();

	}

	@Override
	protected void findView() {
		titleText = (TextView) findViewById(R.id.text_title);
		titleLeft = (ImageButton) findViewById(R.id.button_title_left);
		titleRight = (Button) findViewById(R.id.button_title_right);
		title_1 = (TextView) findViewById(R.id.title_1);
		chapter_name_1 = (EditText) findViewById(R.id.chapter_name_1);
		chapter_time_1 = (TextView) findViewById(R.id.chapter_time_1);
		title_2 = (TextView) findViewById(R.id.title_2);
		chapter_name_2 = (EditText) findViewById(R.id.chapter_name_2);
		chapter_time_2 = (TextView) findViewById(R.id.chapter_time_2);
		ll_time_1 = (LinearLayout) findViewById(R.id.ll_time_1);
		ll_time_2 = (LinearLayout) findViewById(R.id.ll_time_2);
		delete_1=(TextView) findViewById(R.id.delete_1);
		delete_2=(TextView) findViewById(R.id.delete_2);
		
		
		titleText.setText("课程表修改");
		titleRight.setText("完成");

	}

	private void initPage() {
		dbHelper = new AlarmDBHelper(mContext);
		// Title prefix built from the converted week and day numbers, followed by 课程1 or 课程2 for
		// each slot.
		String noramlTitle = new StringBuilder().append(
				XYGGUtil.convertWeek(Integer.valueOf(week))).append(
				XYGGUtil.convertDay(Integer.valueOf(day))).toString();
		title_1.setText(new StringBuilder().append(noramlTitle).append("课程1")
				.toString());
		title_2.setText(new StringBuilder().append(noramlTitle).append("课程2")
				.toString());
		// When select gives null for a key, params1 stays null and slot 1's fields are left as the
		// layout has them.
		params1 = dbHelper.select(Integer.valueOf(id1));
		if (params1 != null) {
			chapter_name_1.setText(params1.getLabel());
			// A row whose label isNull reports empty, such as one written by delete, shows no time
			// instead of its stored hour and minute.
			if (isNull(params1.getLabel())) {
				chapter_time_1.setText("");
			} else {
				chapter_time_1.setText(new StringBuilder().append(
						XYGGUtil.formatString(params1.getHour())).append(":")
						.append(XYGGUtil.formatString(params1.getMinute()))
						.toString());
			}
		}
		params2 = dbHelper.select(Integer.valueOf(id2));
		if (params2 != null) {
			chapter_name_2.setText(params2.getLabel());
			if (isNull(params2.getLabel())) {
				chapter_time_2.setText("");
			} else {
				chapter_time_2.setText(new StringBuilder().append(
						XYGGUtil.formatString(params2.getHour())).append(":")
						.append(XYGGUtil.formatString(params2.getMinute())).toString());
			}
		}

	}

	@Override
	protected void getExras() {
		week = mIntent.getStringExtra("week");
		day = mIntent.getStringExtra("day");
		// Slot keys are week, day and slot number joined as text: week "3" and day "5" give "351"
		// and "352", later parsed to 351 and 352.
		id1 = new StringBuilder().append(week).append(day).append("1")
				.toString();
		id2 = new StringBuilder().append(week).append(day).append("2")
				.toString();

	}

	@Override
	protected void setListener() {
		titleLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ModifySyllabusActivity.this.finish();
			}
		});
		titleRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				label1 = chapter_name_1.getText().toString().trim();
				label2 = chapter_name_2.getText().toString().trim();
				// The time text is only ever filled by the picker dialog, as HH:mm, or blanked by
				// delete.
				time1 = chapter_time_1.getText().toString().trim();
				time2 = chapter_time_2.getText().toString().trim();
				if (params1 != null && (label1.length() > 0 || time1.length() > 0)) {
					// A slot that has params and a name or a time needs both before saving. A deleted slot,
					// left blank, is skipped.
					if (label1.length() < 1) {
						XtomToastUtil.showShortToast(mContext, "请输入课程1名称");
						return;
					}
					if (time1.length() < 1) {
						XtomToastUtil.showShortToast(mContext, "请输入课程1时间");
						return;
					}
				}
				if (params2 != null && (label2.length() > 0 || time2.length() > 0)) {
					if (label2.length() < 1) {
						XtomToastUtil.showShortToast(mContext, "请输入课程2名称");
						return;
					}
					if (time2.length() < 1) {
						XtomToastUtil.showShortToast(mContext, "请输入课程2时间");
						return;
					}
				}
				// Validation passed; a slot without params, or with neither name nor time, is left
				// for saveAlarm to skip.
				saveAlarm();
			}
		});

		ll_time_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				type = "1";
				showTimePicker();
			}
		});

		ll_time_2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				type = "2";
				showTimePicker();
			}
		});
		
		//点击删除
		delete_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(params1!=null){
					chapter_time_1.setText("");
					chapter_name_1.setText("");
					// A deleted slot keeps its database row but is marked empty: blank label, hour
					// and minute -1, state 0. The row is written before its alarm is cancelled.
					// A slot only just made by the time picker has no id yet: it gets its slot key here.
					params1.setId(Integer.valueOf(id1));
					params1.setLabel("");
					params1.setHour(-1);
					params1.setMinute(-1);
					params1.setState(0);
					dbHelper.insertOrUpdate(params1);
					cancelAlarm(params1);
				}
				
			}
		});
		
		
		delete_2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(params2!=null){
					chapter_time_2.setText("");
					chapter_name_2.setText("");
					params2.setId(Integer.valueOf(id2));
					params2.setLabel("");
					params2.setHour(-1);
					params2.setMinute(-1);
					params2.setState(0);
					dbHelper.insertOrUpdate(params2);
					cancelAlarm(params2);
				}
				
			}
		});

	}

	/**
	 * 保存闹钟数据
	 */
	private void saveAlarm() {

		// Only slots with params and a name are written; their hour and minute come from the
		// loaded row or the picker, and validation has ensured a named slot also has a time.
		// Setting the key here gives a picker-made AlarmParams its id before setAlarm uses it as
		// request code.
		if (params1 != null && label1.length() > 0) {
			params1.setId(Integer.valueOf(id1));
			params1.setLabel(label1);
			dbHelper.insertOrUpdate(params1);
			setAlarm(params1);
			params1 = null;
		}
		if (params2 != null && label2.length() > 0) {
			params2.setId(Integer.valueOf(id2));
			params2.setLabel(label2);
			dbHelper.insertOrUpdate(params2);
			setAlarm(params2);
			params2 = null;
		}
		// The page closes even when neither slot was written.
		finish();
	}

	/**
	 * These network callbacks have empty bodies; nothing in this activity starts a HemaNetTask.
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
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {

	}

	/**
	 * 显示时间选择器
	 */
	@SuppressWarnings("deprecation")
	private void showTimePicker() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = View.inflate(this, R.layout.time_picker, null);
		timePicker = (TimePicker) view.findViewById(R.id.time_picker);
		builder.setView(view);
		final Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		Integer hour;
		Integer minute;
		// The picker opens at the slot's stored hour and minute when it has params, otherwise at
		// the current time.
		if (type.equals("1") && (params1 != null)) {
			hour = params1.getHour();
			minute = params1.getMinute();
		} else if (type.equals("2") && (params2 != null)) {
			hour = params2.getHour();
			minute = params2.getMinute();
		} else {
			Calendar calendar = Calendar.getInstance(Locale.getDefault());
			calendar.setTimeInMillis(System.currentTimeMillis());
			hour = calendar.get(Calendar.HOUR_OF_DAY);
			minute = calendar.get(Calendar.MINUTE);
		}
		// The 24-hour view keeps the picked hour in 0 to 23, the same range as the HOUR_OF_DAY
		// field setAlarm writes it into.
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(hour);
		timePicker.setCurrentMinute(minute);

		builder.setTitle("选择时间");
		builder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String hour, minute;

				if ("1".equals(type)) {
					if (params1 == null) {
						params1 = new AlarmParams();
					}
					// The picked time goes into params right away but reaches the database only
					// when done is pressed.
					params1.setHour(timePicker.getCurrentHour());
					params1.setMinute(timePicker.getCurrentMinute());
					// Values shorter than two digits get a leading zero, so 9 and 5 display as
					// "09:05".
					if (timePicker.getCurrentHour().toString().length() < 2) {
						hour = "0" + timePicker.getCurrentHour();
					} else {
						hour = timePicker.getCurrentHour().toString();
					}
					if (timePicker.getCurrentMinute().toString().length() < 2) {
						minute = "0" + timePicker.getCurrentMinute();
					} else {
						minute = timePicker.getCurrentMinute().toString();
					}
					chapter_time_1.setText(new StringBuilder().append(hour)
							.append(":").append(minute).toString());
				} else {
					if (params2 == null) {
						params2 = new AlarmParams();
					}
					if (timePicker.getCurrentHour().toString().length() < 2) {
						hour = "0" + timePicker.getCurrentHour();
					} else {
						hour = timePicker.getCurrentHour().toString();
					}
					if (timePicker.getCurrentMinute().toString().length() < 2) {
						minute = "0" + timePicker.getCurrentMinute();
					} else {
						minute = timePicker.getCurrentMinute().toString();
					}
					params2.setHour(timePicker.getCurrentHour());
					params2.setMinute(timePicker.getCurrentMinute());
					chapter_time_2.setText(new StringBuilder().append(hour)
							.append(":").append(minute).toString());
				}
			}
		});
		builder.setNegativeButton("取  消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		Dialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * 启动一个新的定时器闹铃
	 * 
	 * @param arp
	 *            数据
	 */
	private void setAlarm(AlarmParams arp) {
		Intent intent = new Intent(mContext, AlarmReceiver.class);
		// The request code is the slot key, giving each slot its own PendingIntent; cancelAlarm
		// rebuilds the same intent and code to find it.
		PendingIntent pIntent = PendingIntent.getBroadcast(mContext,
				arp.getId(), intent, 0);
		AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
		Calendar calendar = Calendar.getInstance(Locale.getDefault());
		calendar.setTimeInMillis(System.currentTimeMillis());
		log_i("calendar.getTimeInMillis()" + calendar.getTimeInMillis());
		// 设置使用calendar对象设置好的时间
		// 时
		calendar.set(Calendar.HOUR_OF_DAY, arp.getHour());
		// 分
		calendar.set(Calendar.MINUTE, arp.getMinute());
		// Starts from today at the slot's hour and minute with seconds zeroed.
		calendar.set(Calendar.SECOND, 0);
		long milliAlarm = calendar.getTimeInMillis();
		log_i("getTimeInMillis" + calendar.getTimeInMillis());
		// Whatever day count getDays returns for the slot is added as whole days.
		long days = XYGGUtil.getDays(arp);
		log_i("days=" + days);
		milliAlarm += (1000 * 24 * 60 * 60 * days);
		// The alarm fires 15 minutes early: hour 8, minute 0 and a getDays result of 2 give 07:45
		// two days from today, then every seven days.
		milliAlarm -= 15 * 60 * 1000;
		// One week is 604,800,000 ms, which still fits in an int before being widened to long.
		long milliWeek = 7 * 24 * 60 * 60 * 1000;
		// RTC_WAKEUP uses wall-clock time and wakes the device; setting an alarm for a matching
		// PendingIntent replaces the earlier one, so saving a slot again moves its alarm instead
		// of adding a second.
		alarm.setRepeating(AlarmManager.RTC_WAKEUP, milliAlarm, milliWeek, // 闹钟触发的间隔时长
				pIntent);
	}
	
	
	/**
	 * 取消一个定时器闹铃
	 * @param arp
	 */
	private void cancelAlarm(AlarmParams arp){
		Intent intent = new Intent(mContext, AlarmReceiver.class);
		PendingIntent pIntent = PendingIntent.getBroadcast(mContext,
				arp.getId(), intent, 0);
		AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
		// Cancels the alarm whose PendingIntent matches this slot's intent and request code.
		alarm.cancel(pIntent);
	}

}
