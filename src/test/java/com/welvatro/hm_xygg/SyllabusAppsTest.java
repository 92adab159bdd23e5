/*
 * Robolectric tests for the class syllabus and the recommended-apps list, both reached from the
 * campus-services tab after logging in. A class saved in a weekday's morning slot must set a
 * weekly RTC_WAKEUP alarm 15 minutes before it starts. The tests read these alarms from the alarm
 * manager's shadow, fire one to check the notification, then cancel all of them and send
 * BOOT_COMPLETED to see them set again. XYGGUtil.getDays is checked against a day count worked out
 * in the test. Helpers fill a slot's time picker and name field and compute each alarm's expected
 * ring time to the minute.
 */
package com.welvatro.hm_xygg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.welvatro.hm_xygg.activity.AppsActivity;
import com.welvatro.hm_xygg.activity.ModifySyllabusActivity;
import com.welvatro.hm_xygg.activity.SyllabusActivity;
import com.welvatro.hm_xygg.activity.TabActivity;
import com.welvatro.hm_xygg.alarm.AlarmParams;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The syllabus with class alarms (re-armed on boot) and the recommended apps, from the campus-services tab. */
public class SyllabusAppsTest extends AppTestBase {
	/**
	 * The application context whose alarm and notification services the shadows inspect.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

	@Test
	public void classAlarmsAreSetFireAndComeBackAfterBoot() {
		TabActivity tab = campusServices();
		click(tab, R.id.syllabus);
		SyllabusActivity syllabus = next(SyllabusActivity.class);
		// class 1 starts in 20 minutes (its alarm, 15 minutes before, is about due); class 2 the same day at HH:05
		LocalDateTime c1 = LocalDateTime.now().plusMinutes(20).truncatedTo(ChronoUnit.MINUTES);
		// Class 2 is placed 12 hours away at minute 05. For example, c1 at 14:37 gives c2 at 02:05
		// on the same date, already past, so expected() pushes its ring time a week ahead.
		LocalDateTime c2 = c1.withHour((c1.getHour() + 12) % 24).withMinute(5);
		// ISO weekday value: 1 is Monday and 7 is Sunday, the same numbering openSlot and dayView
		// use.
		int week = c1.getDayOfWeek().getValue();
		ModifySyllabusActivity modify = openSlot(syllabus, week);
		assertEquals(XYGGUtil.convertWeek(week) + "上午课程1", text(modify, R.id.title_1));
		setClass(modify, R.id.ll_time_1, R.id.chapter_name_1, c1, "高等数学");
		setClass(modify, R.id.ll_time_2, R.id.chapter_name_2, c2, "大学英语");
		click(modify, R.id.button_title_right);
		assertTrue(modify.isFinishing());

		List<ScheduledAlarm> set = shadowOf(alarms).getScheduledAlarms();
		assertEquals(2, set.size());
		assertAlarms(set, c1, c2);
		// The earlier alarm is class 1's, due within minutes, while class 2's is hours or a week
		// away. That is why the notification must name 高等数学.
		ScheduledAlarm first = set.get(0).triggerAtTime < set.get(1).triggerAtTime ? set.get(0) : set.get(1);
		shadowOf(alarms).fireAlarm(first);
		waitUntil("the class notification", () -> shadowOf(notifications()).size() == 1);
		Notification n = shadowOf(notifications()).getAllNotifications().get(0);
		assertTrue(String.valueOf(shadowOf(n).getContentText()).contains("高等数学"));
		// The notification must use the app's raw noticering sound, addressed by an
		// android.resource URI built from the package name and resource id.
		assertEquals("android.resource://" + app.getPackageName() + "/" + R.raw.noticering, n.sound.toString());

		// a reboot drops every alarm; BOOT_COMPLETED sets the stored ones again
		for (ScheduledAlarm a : shadowOf(alarms).getScheduledAlarms())
			alarms.cancel(a.operation);
		// BOOT_COMPLETED must make the app set the same two alarms again from what it stored,
		// since none are left after the cancel loop.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		waitUntil("the alarms set again", () -> shadowOf(alarms).getScheduledAlarms().size() == 2);
		assertAlarms(shadowOf(alarms).getScheduledAlarms(), c1, c2);

		// the grid shows both classes; deleting class 1 clears it and cancels its alarm only
		click(tab, R.id.syllabus);
		syllabus = next(SyllabusActivity.class);
		// The day's morning column lists each class as HH:mm followed by its name; class 1 is its
		// first child.
		LinearLayout morning = (LinearLayout) syllabus.findViewById(dayView(week)).findViewById(R.id.morning);
		assertEquals(hm(c1) + "高等数学", ((TextView) morning.getChildAt(0)).getText().toString());
		modify = openSlot(syllabus, week);
		assertEquals(hm(c2), text(modify, R.id.chapter_time_2));
		click(modify, R.id.delete_1);
		assertEquals("", text(modify, R.id.chapter_name_1));
		set = shadowOf(alarms).getScheduledAlarms();
		assertEquals(1, set.size());
		// After delete_1, only class 2's alarm is left scheduled.
		assertEquals(minutes(expected(c2)), minutes(set.get(0).triggerAtTime));
		// with class 1 deleted, class 2 can still be changed and saved
		LocalDateTime c3 = c2.withMinute(10);
		setClass(modify, R.id.ll_time_2, R.id.chapter_name_2, c3, "大学物理");
		click(modify, R.id.button_title_right);
		// The toast text is the assertion message, so a refused save shows why.
		assertTrue(ShadowToast.getTextOfLatestToast(), modify.isFinishing());
		set = shadowOf(alarms).getScheduledAlarms();
		assertEquals(1, set.size());
		assertEquals(minutes(expected(c3)), minutes(set.get(0).triggerAtTime));
	}

	@Test
	public void classNeedsNameAndTime() {
		TabActivity tab = campusServices();
		click(tab, R.id.syllabus);
		SyllabusActivity syllabus = next(SyllabusActivity.class);
		ModifySyllabusActivity modify = openSlot(syllabus, 3);
		// Today at 08:00; the slot is Wednesday's, and the date part does not matter for the
		// picker.
		LocalDateTime at = LocalDateTime.now().withHour(8).withMinute(0);
		setClass(modify, R.id.ll_time_1, R.id.chapter_name_1, at, "");
		click(modify, R.id.button_title_right);
		assertEquals("请输入课程1名称", ShadowToast.getTextOfLatestToast());
		// deleting it leaves the slot empty; a name alone is then not enough
		click(modify, R.id.delete_1);
		assertEquals("", text(modify, R.id.chapter_time_1));
		((EditText) modify.findViewById(R.id.chapter_name_1)).setText("线性代数");
		click(modify, R.id.button_title_right);
		assertEquals("请输入课程1时间", ShadowToast.getTextOfLatestToast());
		// with course 1 complete, course 2 is checked as well
		setClass(modify, R.id.ll_time_1, R.id.chapter_name_1, at, "线性代数");
		// Class 2 at 10:00 with no name, after class 1 has been completed.
		setClass(modify, R.id.ll_time_2, R.id.chapter_name_2, at.withHour(10), "");
		click(modify, R.id.button_title_right);
		assertEquals("请输入课程2名称", ShadowToast.getTextOfLatestToast());
		assertTrue(!modify.isFinishing());
		// No save got through, so no alarm was set.
		assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
	}

	@Test
	public void dayOffsetIsDaysUntilTheNextAlarm() {
		LocalDateTime now = LocalDateTime.now();
		int today = now.getDayOfWeek().getValue();
		for (int week = 1; week <= 7; week++)
			for (int shift : new int[] { -60, 60 }) {
				LocalDateTime at = now.plusMinutes(shift);
				// Only shifts that stay on today's date are used, so "today" and the expected
				// count below refer to the same day near midnight.
				if (at.toLocalDate().equals(now.toLocalDate())) {
					AlarmParams p = new AlarmParams();
					// The id is the only place the weekday is given: week 3 gives 311.
					p.setId(week * 100 + 11);
					p.setHour(at.getHour());
					p.setMinute(at.getMinute());
					// Days until that weekday. For example, today 5 and week 2 give (2 - 5 + 7) %
					// 7 = 4. For today itself, a time already passed (shift -60) counts as 7 and a
					// coming one as 0.
					int days = (week - today + 7) % 7;
					assertEquals("week " + week + " " + shift, days == 0 && shift < 0 ? 7 : days, XYGGUtil.getDays(p));
				}
			}
	}

	@Test
	public void recommendedAppsOpenTheirDownloadInTheBrowser() {
		TabActivity tab = campusServices();
		click(tab, R.id.apps);
		AppsActivity apps = next(AppsActivity.class);
		ListView list = (ListView) apps.findViewById(R.id.listview);
		// Waits until all three app rows are laid out, since the rows are read through getChildAt.
		waitUntil("the apps", () -> list.getAdapter() != null && list.getChildCount() == 3);
		assertEquals("校园地图", text(list.getChildAt(0), R.id.title));
		assertEquals("图书馆助手", text(list.getChildAt(1), R.id.title));
		list.getChildAt(0).findViewById(R.id.download).performClick();
		Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://app.campus-service.example/download/android", browser.getDataString());
		// an app without a download address ignores the tap
		list.getChildAt(2).findViewById(R.id.download).performClick();
		// The third app has no download address, so the tap must start nothing.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	private TabActivity campusServices() {
		TabActivity tab = loginAs("13800000001");
		((RadioButton) tab.findViewById(R.id.radiobutton2)).setChecked(true);
		waitUntil("the campus services", () -> tab.findViewById(R.id.syllabus) != null);
		return tab;
	}

	private int dayView(int week) {
		// Maps weekday 1..7 to its grid column; week 1 is index 0.
		return new int[] { R.id.syllabus_1, R.id.syllabus_2, R.id.syllabus_3, R.id.syllabus_4, R.id.syllabus_5,
				R.id.syllabus_6, R.id.syllabus_7 }[week - 1];
	}

	/** Taps the morning of a weekday (1 = Monday) in the grid. */
	private ModifySyllabusActivity openSlot(SyllabusActivity syllabus, int week) {
		syllabus.findViewById(dayView(week)).findViewById(R.id.morning).performClick();
		return next(ModifySyllabusActivity.class);
	}

	private void setClass(ModifySyllabusActivity modify, int timeRow, int nameField, LocalDateTime at, String name) {
		click(modify, timeRow);
		// Tapping the time row opens a dialog holding the time picker; it is taken as the latest
		// dialog shown.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		TimePicker picker = (TimePicker) dialog.findViewById(R.id.time_picker);
		picker.setHour(at.getHour());
		picker.setMinute(at.getMinute());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Running the main looper delivers the chosen time to the form before the name is set and
		// any save is tried.
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) modify.findViewById(nameField)).setText(name);
	}

	/** Both classes ring weekly, 15 minutes before they start, at their next start after now. */
	private void assertAlarms(List<ScheduledAlarm> set, LocalDateTime c1, LocalDateTime c2) {
		// The two alarms are compared as minimum and maximum, so their order in the list does not
		// matter.
		long a = minutes(set.get(0).triggerAtTime), b = minutes(set.get(1).triggerAtTime);
		assertEquals(minutes(expected(c1)), Math.min(a, b));
		assertEquals(minutes(expected(c2)), Math.max(a, b));
		for (ScheduledAlarm s : set) {
			assertEquals(AlarmManager.RTC_WAKEUP, s.type);
			// Weekly repeat: 7 × 24 × 60 × 60 × 1000 = 604800000 ms.
			assertEquals(7L * 24 * 60 * 60 * 1000, s.interval);
		}
	}

	private long expected(LocalDateTime start) {
		LocalDateTime ring = start.minusMinutes(15);
		// The ring time moves forward a week at a time until it is after the current minute. For
		// example, a start of 02:05 when it is 14:17 gives 01:50 today, which is past, so the
		// result is 01:50 seven days later.
		while (!ring.isAfter(LocalDateTime.now().truncatedTo(ChronoUnit.MINUTES)))
			ring = ring.plusDays(7);
		return ring.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	private static long minutes(long millis) {
		// Times are compared in whole minutes so that seconds between scheduling and checking do
		// not matter.
		return millis / 60000;
	}

	private static String hm(LocalDateTime t) {
		return String.format("%02d:%02d", t.getHour(), t.getMinute());
	}

	private static String text(Object parent, int id) {
		// Looks the view up in either an activity or a view, as the callers pass both.
		android.view.View v = parent instanceof android.app.Activity ? ((android.app.Activity) parent).findViewById(id)
				: ((android.view.View) parent).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	private NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
