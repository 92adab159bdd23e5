/*
 * Static helpers for an Android app: convert dp, sp and dimension resources to pixels, turn a
 * "yyyy-MM-dd HH:mm:ss" timestamp into a relative Chinese label, map weekday and day-part numbers
 * to Chinese labels, zero-pad numbers, count days until a weekly alarm fires 15 minutes early, and
 * write a bitmap to a PNG file. The methods share no state. The two time formatters take the
 * current time from XtomTimeUtil and use it to reformat.
 */
package com.welvatro.hm_xygg;

import android.content.Context;
import android.graphics.Bitmap;

import com.welvatro.hm_xygg.alarm.AlarmParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import xtom.frame.XtomActivityManager;
import xtom.frame.util.XtomTimeUtil;

public class XYGGUtil {
	/**
	 * Converts dp to pixels; adding 0.5 before the int cast rounds to nearest for positive inputs,
	 * e.g. 3dp at density 1.5 gives 4.5 + 0.5 = 5.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Rounds the resource dimension up, so 10.2px becomes 11.
	 */
	public static int dimen2px(Context context, int id) {
		return (int) Math.ceil(context.getResources().getDimension(id));
	}

	/**
	 * Same rounding as dip2px, but scaledDensity also includes the user's font size setting.
	 */
	public static int sp2px(Context context, float spValue) {
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * fontScale + 0.5f);
	}

	// 返回多少前
	public static String TransTime(String time) {
		// Builds a label for a past time: "just now" within 5 minutes, "N minutes ago" under an
		// hour, "today HH:mm" if the time falls today, "MM-dd HH:mm" for this year, or "yyyy-MM-dd
		// HH:mm" for earlier years.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date now = null;
		Date date = null;
		Date date2 = null;
		Date date3 = null;             
		String a = XtomTimeUtil.getCurrentTime("yyyy-MM-dd HH:mm:ss");
		// SimpleDateFormat is lenient by default, so hour 24 parses to the midnight that starts
		// tomorrow, which is the end bound of today.
		String a2 = XtomTimeUtil.TransTime(a, "yyyy-MM-dd") + " 24:00:00";
		String a3 = XtomTimeUtil.TransTime(a, "yyyy-MM-dd") + " 00:00:00";
		try {
			now = sdf.parse(a);
			date = sdf.parse(time);
			date2 = sdf.parse(a2);
			date3 = sdf.parse(a3);
		} catch (ParseException e) {
			e.printStackTrace();
			// An unparseable input is returned unchanged.
			return time;
		}
		long l = now.getTime() - date.getTime();
		long min = l / (60 * 1000);
		// Future times give a negative difference and so also land in this "just now" case.
		if (min <= 5) {
			time = "刚刚";
		} else if (min < 60) {
			time = min + "分钟前";
		} else {
			// Checks for today: now is before tomorrow's midnight and the time is at or after
			// today's midnight, e.g. 09:00 today seen at 14:00 gives "今天09:00".
			if ((now.getTime() <= date2.getTime())
					&& (date.getTime() >= date3.getTime())) {
				time = "今天" + XtomTimeUtil.TransTime(time, "HH:mm");
			} else {
				int ss = Integer.valueOf(XtomTimeUtil
						.TransTime(time, "yyyy"));

				int st = Integer.valueOf(XtomTimeUtil
						.TransTime(a, "yyyy"));
				// An earlier year keeps the year in the label; the same or a later year drops it.
				if (ss < st) {
					time = XtomTimeUtil.TransTime(time,
							"yyyy-MM-dd HH:mm");
				} else {
					time = XtomTimeUtil.TransTime(time, "MM-dd HH:mm");
				}

			}
		}
		return time;

	}

	/** 仅仅关闭全部activity * */
	static public void exit(Context mContext) {
		XtomActivityManager.finishAll();
	}

	/**
	 * 聊天时间转换（刚刚，多少分钟前，今天，日期，时间）
	 */
	public static String transTimeChat(String time) {
		// Same steps as TransTime, but any failure is swallowed and null is returned instead of
		// the input. A parse error leaves a date null, and that null then throws on the next use.
		String str = null;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
					Locale.getDefault());
			Date now = null;
			Date date = null;
			Date date2 = null;
			Date date3 = null;
			String a = XtomTimeUtil.getCurrentTime("yyyy-MM-dd HH:mm:ss");
			String a2 = XtomTimeUtil.TransTime(a, "yyyy-MM-dd") + " 24:00:00";
			String a3 = XtomTimeUtil.TransTime(a, "yyyy-MM-dd") + " 00:00:00";
			try {
				now = sdf.parse(a);
				date = sdf.parse(time);
				date2 = sdf.parse(a2);
				date3 = sdf.parse(a3);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			long l = now.getTime() - date.getTime();
			long min = l / (60 * 1000);
			if (min <= 5) {
				str = "刚刚";
			} else if (min < 60) {
				str = min + "分钟前";
			} else {
				if ((now.getTime() <= date2.getTime())
						&& (date.getTime() >= date3.getTime())) {
					str = "今天" + XtomTimeUtil.TransTime(time, "HH:mm");
				} else {
					int ss = Integer.valueOf(XtomTimeUtil
							.TransTime(time, "yyyy"));
					int st = Integer.valueOf(XtomTimeUtil
							.TransTime(a, "yyyy"));
					if (ss < st) {
						str = XtomTimeUtil
								.TransTime(time, "yyyy-MM-dd HH:mm");
					} else {
						str = XtomTimeUtil.TransTime(time, "MM-dd HH:mm");
					}

				}
			}
		} catch (Exception ex) {

		}
		return str;
	}

	// 将星期数转换成中文
	public static String convertWeek(Integer week) {
		String str = "周一";
		// Maps 1 to Monday through 7 to Sunday, and any other value to Monday; a null argument
		// throws when it is unboxed for the switch.
		switch (week) {
		case 1:
			str = "周一";
			break;
		case 2:
			str = "周二";
			break;
		case 3:
			str = "周三";
			break;
		case 4:
			str = "周四";
			break;
		case 5:
			str = "周五";
			break;
		case 6:
			str = "周六";
			break;
		case 7:
			str = "周日";
			break;
		default:
			str = "周一";
			break;
		}
		return str;

	}

	// 将时间表时段转换成中文。（上午）
	public static String convertDay(Integer day) {
		String str_time = "上午";
		// Maps 1, 2 and 3 to morning, afternoon and evening; any other value gives morning.
		switch (day) {
		case 1:
			str_time = "上午";
			break;
		case 2:
			str_time = "下午";
			break;
		case 3:
			str_time = "晚上";
			break;
		default:
			str_time = "上午";
			break;
		}
		return str_time;
	}

	/**
	 * 时间补位
	 */
	public static String formatString(int value) {
		String valueString = String.valueOf(value);
		// Pads one-digit values with a leading zero, so 7 becomes "07" while 12 stays "12".
		if (valueString.length() < 2) {
			valueString = 0 + valueString;
		}
		return valueString;
	}
	
	
	/**
	 * 返回多少天后设置闹钟（提前15分钟）
	 * 返回值：0 表示今天的闹钟时间还没到，1~7 表示相差的天数
	 * */
	public static long getDays(AlarmParams param){
		
		Calendar instance = Calendar.getInstance(Locale.getDefault());
		instance.setTimeInMillis(System.currentTimeMillis());
		
		int curr_hour=instance.get(Calendar.HOUR_OF_DAY);
		int curr_minute=instance.get(Calendar.MINUTE);
		
		int hour = param.getHour();
		int minute = param.getMinute();
		// Moves the alarm 15 minutes earlier and borrows an hour when needed, so 08:10 becomes
		// 07:55.
		if(minute>=15){
			minute-=15;
		}
		else{
			minute+=45;
			hour-=1;
		}
		
		// The weekday is the hundreds digit of the alarm id, 1 for Monday through 7 for Sunday; id
		// 305 gives 3.
		int current_day = param.getId()/100;//1，2，3，4，5，6，7
		//闹钟时间比现在晚：有两种情况，第一种是今天是周日，另外一种是今天不是周日
		//获取当前是周几（周日为0）
		int current_week = instance.get(Calendar.DAY_OF_WEEK)-1;
		// Sunday is 7 in the id but 0 here, so it needs its own match. When the alarm day is today
		// and its shifted time is still ahead, 0 is returned.
		if(current_day == 7&&current_week==0){
			//hour 大于 当前的hour 就，不需要设置
			if(hour>curr_hour){
				return 0;
			} else if(hour==curr_hour&&minute>curr_minute){
				return 0;
			}
		} else if(current_day==current_week){
			if(hour>curr_hour){
				return 0;
			} else if(hour==curr_hour&&minute>curr_minute){
				return 0;
			}
		}
		
		long result = -1;
		//闹钟时间比现在早：默认为1，闹钟所在的那天为0
		int[] ws = new int[7];
		for(int i=0;i<ws.length;i++){
			ws[i]=1;
		}
		
		if(current_day==7){
			ws[0]=0;
		} else {
			ws[current_day]=0;
		}

		//从当前天数后面开始遍历 ws 有没有0
		for(int i=current_week+1;i<ws.length;i++){
			if(ws[i]==0){
				result = i-current_week;
				break;
			}
		}
		// Otherwise the search wraps into next week; for a Wednesday alarm when it is already past
		// the alarm time on Wednesday, i = 3 gives 3 + 7 - 3 = 7.
		if(result == -1){
			//从当前的天数，遍历ws
			for(int i=0;i<=current_week;i++){
				if(ws[i]==0){
					result = i+7-current_week;
					break;
				}
			}
		}
		
		if(result==-1){
			result=1;
		}
		return result;
	}

	/**
	 * Writes the bitmap to the file as PNG. If compressing or flushing fails, the file is deleted,
	 * so no empty or cut-off file is left behind, and the error is thrown.
	 */
	public static void writePng(Bitmap pic, File file) throws IOException {
		FileOutputStream fos = new FileOutputStream(file);
		try {
			// Quality 100 is ignored because PNG is lossless. A false return is turned into an
			// IOException so the catch below deletes the file.
			if (!pic.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
				throw new IOException("compress");
			}
			fos.flush();
		} catch (Throwable e) {
			file.delete();
			throw e;
		} finally {
			// The stream is closed on every path, after the delete on the failure path.
			fos.close();
		}
	}
}
