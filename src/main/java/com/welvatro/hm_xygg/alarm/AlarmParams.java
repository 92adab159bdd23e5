package com.welvatro.hm_xygg.alarm;

/**
 * 课程表里的一节课 = 一个闹钟（表 alarm 的一行）。id 三位：星期 (1-7)、时段 (1 上午 / 2 下午 / 3 晚上)、
 * 课程序号 (1/2)，例如 351。已删除的课保留这一行：label 为空、hour 和 minute 为 -1、state 0。
 */
public class AlarmParams {
	private Integer id;
	private int hour;
	private int minute;
	private String label;
	private int state;

	public AlarmParams() {
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public int getHour() {
		return hour;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public int getMinute() {
		return minute;
	}

	public void setMinute(int minute) {
		this.minute = minute;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
