/*
 * Parses a user record from a server JSON object into thirty-five strings, each read under a key
 * equal to the field name. These cover login data, profile, device and push ids, school placement
 * with names and ids, and the viewer's friend and follow flags. A null object leaves every field
 * null, and a JSONException is rethrown as DataParseException. toString prints every field except
 * token and password, which it replaces with a mask. Only friendflag has a setter.
 */
package com.welvatro.hm_xygg.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * The logged-in user, or a user's profile; kept in the user table.
 */
public class User extends XtomObject implements Serializable {
	private String id;// user id
	private String token;// login token
	private String username;// login name (mobile)
	private String email;// email
	private String nickname;// nickname
	private String mobile;// mobile
	private String password;// password
	private String charindex;// index letter
	private String sex;// 男 or 女
	private String age;// age
	private String score;// score
	/**
	 * Kept as the server's text; nothing here parses it as an amount.
	 */
	private String feeaccount;// balance
	private String avatar;// avatar
	private String avatarbig;// avatar, large
	private String backimg;// background image
	private String district_name;// district
	private String onlineflag;// 1 online
	private String validflag;// 1 valid
	private String devicetype;// 2 Android
	private String deviceid;// push user id
	private String chanelid;// push channel id
	private String lastlogintime;// last login
	private String lastloginversion;// app version of last login
	private String regdate;// registration time
	private String college;// college name
	private String major;// grade name
	private String classname;// class name
	private String club;// clubs
	private String friendflag;// 1 friend of the viewer
	private String rssflag;// 1 followed by the viewer
	private String school;// school name
	private String school_id;// school id
	private String college_id;// college id
	private String major_id;// grade id
	private String class_id;// class id

	/**
	 * Copies all thirty-five keys in declaration order; a missing key is handled by the inherited
	 * get, not here.
	 */
	public User(JSONObject jsonObject) throws DataParseException {
		if (jsonObject != null) {
			try {
				id = get(jsonObject, "id");
				token = get(jsonObject, "token");
				username = get(jsonObject, "username");
				email = get(jsonObject, "email");
				nickname = get(jsonObject, "nickname");
				mobile = get(jsonObject, "mobile");
				password = get(jsonObject, "password");
				charindex = get(jsonObject, "charindex");
				sex = get(jsonObject, "sex");
				age = get(jsonObject, "age");
				score = get(jsonObject, "score");
				feeaccount = get(jsonObject, "feeaccount");
				avatar = get(jsonObject, "avatar");
				avatarbig = get(jsonObject, "avatarbig");
				backimg = get(jsonObject, "backimg");
				district_name = get(jsonObject, "district_name");
				onlineflag = get(jsonObject, "onlineflag");
				validflag = get(jsonObject, "validflag");
				devicetype = get(jsonObject, "devicetype");
				deviceid = get(jsonObject, "deviceid");
				chanelid = get(jsonObject, "chanelid");
				lastlogintime = get(jsonObject, "lastlogintime");
				lastloginversion = get(jsonObject, "lastloginversion");
				regdate = get(jsonObject, "regdate");
				college = get(jsonObject, "college");
				major = get(jsonObject, "major");
				classname = get(jsonObject, "classname");
				club = get(jsonObject, "club");
				friendflag = get(jsonObject, "friendflag");
				rssflag = get(jsonObject, "rssflag");
				school = get(jsonObject, "school");
				school_id = get(jsonObject, "school_id");
				college_id = get(jsonObject, "college_id");
				major_id = get(jsonObject, "major_id");
				class_id = get(jsonObject, "class_id");
				// Runs after every assignment and goes through the masking toString, so the text
				// given to log_i never holds the raw token or password.
				log_i(toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	@Override
	public String toString() {
		// token and password show as "***" when set and as null when null, e.g. token "abc" prints
		// token=***. Every other field, including email, mobile and deviceid, prints in full, and
		// a newly added field prints as it is unless given the same treatment.
		return "User [id=" + id + ", token=" + (token == null ? null : "***") + ", username=" + username
				+ ", email=" + email + ", nickname=" + nickname
				+ ", mobile=" + mobile + ", password=" + (password == null ? null : "***")
				+ ", charindex=" + charindex + ", sex=" + sex + ", age=" + age
				+ ", score=" + score + ", feeaccount=" + feeaccount
				+ ", avatar=" + avatar + ", avatarbig=" + avatarbig
				+ ", backimg=" + backimg + ", district_name=" + district_name
				+ ", onlineflag=" + onlineflag + ", validflag=" + validflag
				+ ", devicetype=" + devicetype + ", deviceid=" + deviceid
				+ ", chanelid=" + chanelid + ", lastlogintime=" + lastlogintime
				+ ", lastloginversion=" + lastloginversion
				+ ", regdate=" + regdate + ", college=" + college
				+ ", major=" + major + ", classname=" + classname
				+ ", club=" + club + ", friendflag=" + friendflag
				+ ", rssflag=" + rssflag + ", school=" + school
				+ ", school_id=" + school_id + ", college_id=" + college_id
				+ ", major_id=" + major_id + ", class_id=" + class_id + "]";
	}

	public String getId() {
		return id;
	}

	/**
	 * Returns the raw token; the masking applies only inside toString.
	 */
	public String getToken() {
		return token;
	}

	public String getUsername() {
		return username;
	}

	public String getEmail() {
		return email;
	}

	public String getNickname() {
		return nickname;
	}

	public String getMobile() {
		return mobile;
	}

	/**
	 * Returns the raw password as parsed; only toString hides it.
	 */
	public String getPassword() {
		return password;
	}

	public String getCharindex() {
		return charindex;
	}

	public String getSex() {
		return sex;
	}

	public String getAge() {
		return age;
	}

	public String getScore() {
		return score;
	}

	public String getFeeaccount() {
		return feeaccount;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getAvatarbig() {
		return avatarbig;
	}

	public String getBackimg() {
		return backimg;
	}

	public String getDistrict_name() {
		return district_name;
	}

	public String getOnlineflag() {
		return onlineflag;
	}

	public String getValidflag() {
		return validflag;
	}

	public String getDevicetype() {
		return devicetype;
	}

	public String getDeviceid() {
		return deviceid;
	}

	public String getChanelid() {
		return chanelid;
	}

	public String getLastlogintime() {
		return lastlogintime;
	}

	public String getLastloginversion() {
		return lastloginversion;
	}

	public String getRegdate() {
		return regdate;
	}

	public String getCollege() {
		return college;
	}

	public String getMajor() {
		return major;
	}

	public String getClassname() {
		return classname;
	}

	public String getClub() {
		return club;
	}

	public String getFriendflag() {
		return friendflag;
	}

	/**
	 * The only setter, so the friend state can change locally while rssflag and every other field
	 * keep their parsed values.
	 */
	public void setFriendflag(String friendflag) {
		this.friendflag = friendflag;
	}

	public String getRssflag() {
		return rssflag;
	}

	public String getSchool() {
		return school;
	}

	public String getSchool_id() {
		return school_id;
	}

	public String getCollege_id() {
		return college_id;
	}

	public String getMajor_id() {
		return major_id;
	}

	public String getClass_id() {
		return class_id;
	}

	private static final long serialVersionUID = 1L;

}
