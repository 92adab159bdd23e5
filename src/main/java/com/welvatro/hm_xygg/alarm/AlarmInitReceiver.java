/*
 * Re-registers the weekly course alarms from the alarm database whenever this receiver gets a
 * broadcast. onReceive loads every stored row, skips rows without an id, label or valid hour, and
 * hands each remaining one to setAlarm. setAlarm schedules a repeating RTC_WAKEUP broadcast to
 * AlarmReceiver.
 */
package com.welvatro.hm_xygg.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welvatro.hm_xygg.XYGGUtil;
import com.welvatro.hm_xygg.db.AlarmDBHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class AlarmInitReceiver extends BroadcastReceiver {

	private AlarmDBHelper dbHelper;
	private ArrayList<AlarmParams> params = new ArrayList<AlarmParams>();

	@Override
	public void onReceive(Context context, Intent intent) {
		// 开机后闹钟都没了：把存着的课重新设一遍
		dbHelper = new AlarmDBHelper(context);
		params = dbHelper.selectAll();
		for (AlarmParams arp : params) {
			// 已删除的课（课名为空、时间 -1）不设
			if (arp.getId() == null || arp.getLabel() == null
					|| arp.getLabel().length() == 0 || arp.getHour() < 0) {
				continue;
			}
			setAlarm(context, arp);
		}
	}

	/**
	 * 与 ModifySyllabusActivity 设闹钟相同：每周重复，课前 15 分钟，请求码 = 课的 id。
	 */
	private void setAlarm(Context context, AlarmParams arp) {
		Intent intent = new Intent(context, AlarmReceiver.class);
		// The course id is the request code, so each course gets its own PendingIntent and
		// re-registering a course replaces its earlier alarm.
		PendingIntent pIntent = PendingIntent.getBroadcast(context,
				arp.getId(), intent, 0);
		AlarmManager alarm = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Calendar calendar = Calendar.getInstance(Locale.getDefault());
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.set(Calendar.HOUR_OF_DAY, arp.getHour());
		calendar.set(Calendar.MINUTE, arp.getMinute());
		calendar.set(Calendar.SECOND, 0);
		// Starts from today's date at the course time; milliseconds keep the current value because
		// only seconds are zeroed.
		long milliAlarm = calendar.getTimeInMillis();
		// Example: a course at 08:00 with getDays returning 2 fires at 07:45 two days after today,
		// then every 7 days.
		milliAlarm += 1000L * 24 * 60 * 60 * XYGGUtil.getDays(arp);
		milliAlarm -= 15 * 60 * 1000;
		long milliWeek = 7L * 24 * 60 * 60 * 1000;
		alarm.setRepeating(AlarmManager.RTC_WAKEUP, milliAlarm, milliWeek, pIntent);
	}

}
