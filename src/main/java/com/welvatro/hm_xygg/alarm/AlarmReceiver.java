/*
 * On each alarm broadcast, reads every course row, picks the one whose next start is closest to
 * fifteen minutes away and posts a class reminder that opens SyllabusActivity; with no match a
 * generic text is shown.
 */
package com.welvatro.hm_xygg.alarm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.welvatro.hm_xygg.R;
import com.welvatro.hm_xygg.XYGGUtil;
import com.welvatro.hm_xygg.activity.SyllabusActivity;
import com.welvatro.hm_xygg.db.AlarmDBHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * 课程闹钟响了（课前 15 分钟，ModifySyllabusActivity / AlarmInitReceiver 设的每周重复闹钟）：发一条上课提醒，
 * 铃声 raw/noticering。Intent 不带参数，课名从表 alarm 里找：下一次上课离现在最接近 15 分钟后的那节课。
 */
public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		AlarmParams course = findCourse(new AlarmDBHelper(context).selectAll());
		String text;
		if (course == null) {
			text = "马上就要上课了";
		} else {
			text = XYGGUtil.formatString(course.getHour()) + ":"
					+ XYGGUtil.formatString(course.getMinute()) + " " + course.getLabel();
		}
		Intent it = new Intent(context, SyllabusActivity.class);
		// Needed because the activity is started from a receiver's context, which has no task of
		// its own.
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pi = PendingIntent.getActivity(context, 0, it,
				PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.ic_launcher)
				.setWhen(System.currentTimeMillis())
				.setContentTitle("上课提醒")
				.setContentText(text)
				.setTicker("上课提醒：" + text)
				.setSound(Uri.parse("android.resource://" + context.getPackageName()
						+ "/" + R.raw.noticering))
				.setContentIntent(pi)
				.setAutoCancel(true)
				.build();
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The course id is the notification id, so a new reminder for the same course replaces the
		// old one; unmatched alarms share id 0.
		nm.notify(course == null ? 0 : course.getId(), notification);
	}

	/**
	 * 有课名的课里，下一次上课离"现在 + 15 分钟"最近（不超过 30 分钟）的那节；没有时为 null。
	 * 按一周里的分钟算，所以 0 点前响的 0 点后的课、晚送到几分钟的闹钟也找得到。
	 */
	private AlarmParams findCourse(ArrayList<AlarmParams> params) {
		Calendar now = Calendar.getInstance(Locale.getDefault());
		// Calendar 周日为 1，课程表的星期 7 是周日
		int week = now.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? 7
				: now.get(Calendar.DAY_OF_WEEK) - 1;
		// Minutes since Monday 00:00; Wednesday 07:45 gives 2*1440+465 = 3345.
		int minutes = (week - 1) * 24 * 60 + now.get(Calendar.HOUR_OF_DAY) * 60
				+ now.get(Calendar.MINUTE);
		int weekMinutes = 7 * 24 * 60;
		AlarmParams best = null;
		// Starting at 31 accepts only differences of 30 minutes or less; ties keep the earlier
		// row.
		int bestDiff = 31;
		for (AlarmParams p : params) {
			// Skips deleted courses, which keep their row with an empty label and hour -1.
			if (p.getId() == null || p.getLabel() == null
					|| p.getLabel().length() == 0 || p.getHour() < 0) {
				continue;
			}
			// The hundreds digit is the weekday: 311 at 08:00 gives 3360, so with now at 3345
			// until is 15 and diff 0.
			int start = (p.getId() / 100 - 1) * 24 * 60 + p.getHour() * 60 + p.getMinute();
			// 离下一次上课还有多少分钟 (0 ~ 一周)
			int until = ((start - minutes) % weekMinutes + weekMinutes) % weekMinutes;
			// The second term covers a course that started moments ago: until 10078 means 2
			// minutes ago, giving diff 17.
			int diff = Math.min(Math.abs(until - 15), Math.abs(until - weekMinutes - 15));
			if (diff < bestDiff) {
				best = p;
				bestDiff = diff;
			}
		}
		return best;
	}
}
