/*
 * Holds one post parsed from JSON, with counts and flags kept as text. The setters and the count
 * helpers let a list change the post in place after a reply, sign-in, collect, like or dislike, so
 * the view can update without reloading. The two boolean fields are local only and never come from
 * JSON.
 */
package com.welvatro.hm_xygg.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * A post (blog) of the feed or the community.
 */
public class Blog extends XtomObject implements Serializable {
	private String id;// blog id
	private String client_id;// author id
	private String nickname;// author nickname
	private String avatar;// author avatar
	private String content;// text
	private String regdate;// post time
	private String imgurl;// first image
	private String imgurlbig;// first image, large
	private String audiourl;// voice
	private String duration;// voice length in seconds
	private String videourl;// video
	private String goodcount;// likes
	private String badcount;// dislikes
	private String replycount;// replies
	private String signcount;// sign-ins
	private String signflag;// 1 signed in by the user
	private String loveflag;// 1 collected by the user
	private String noticeflag;// 1 announcement
	private String name;// category name
	private String viewflag;// 1 liked, 2 disliked by the user, else neither
	/**
	 * Not parsed and not set by the constructor; starts true for every Blog.
	 */
	private boolean allow = true;// local: like button enabled
	private boolean allowbad = true;// local: dislike button enabled

	/**
	 * Null JSON leaves every text field null, while allow and allowbad stay true. A JSONException
	 * on any key is rethrown as DataParseException.
	 */
	public Blog(JSONObject jsonObject) throws DataParseException {
		if (jsonObject != null) {
			try {
				id = get(jsonObject, "id");
				client_id = get(jsonObject, "client_id");
				nickname = get(jsonObject, "nickname");
				avatar = get(jsonObject, "avatar");
				content = get(jsonObject, "content");
				regdate = get(jsonObject, "regdate");
				imgurl = get(jsonObject, "imgurl");
				imgurlbig = get(jsonObject, "imgurlbig");
				audiourl = get(jsonObject, "audiourl");
				duration = get(jsonObject, "duration");
				videourl = get(jsonObject, "videourl");
				goodcount = get(jsonObject, "goodcount");
				badcount = get(jsonObject, "badcount");
				replycount = get(jsonObject, "replycount");
				signcount = get(jsonObject, "signcount");
				signflag = get(jsonObject, "signflag");
				loveflag = get(jsonObject, "loveflag");
				noticeflag = get(jsonObject, "noticeflag");
				name = get(jsonObject, "name");
				viewflag = get(jsonObject, "viewflag");
				log_i(toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	@Override
	public String toString() {
		// Includes the local allow and allowbad values.
		return "Blog [id=" + id + ", client_id=" + client_id
				+ ", nickname=" + nickname + ", avatar=" + avatar
				+ ", content=" + content + ", regdate=" + regdate
				+ ", imgurl=" + imgurl + ", imgurlbig=" + imgurlbig
				+ ", audiourl=" + audiourl + ", duration=" + duration
				+ ", videourl=" + videourl + ", goodcount=" + goodcount
				+ ", badcount=" + badcount + ", replycount=" + replycount
				+ ", signcount=" + signcount + ", signflag=" + signflag
				+ ", loveflag=" + loveflag + ", noticeflag=" + noticeflag
				+ ", name=" + name + ", viewflag=" + viewflag
				+ ", allow=" + allow + ", allowbad=" + allowbad + "]";
	}

	public String getId() {
		return id;
	}

	public String getClient_id() {
		return client_id;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getContent() {
		return content;
	}

	public String getRegdate() {
		return regdate;
	}

	public String getImgurl() {
		return imgurl;
	}

	public String getImgurlbig() {
		return imgurlbig;
	}

	public String getAudiourl() {
		return audiourl;
	}

	public String getDuration() {
		return duration;
	}

	public String getVideourl() {
		return videourl;
	}

	public String getGoodcount() {
		return goodcount;
	}

	public String getBadcount() {
		return badcount;
	}

	public String getReplycount() {
		return replycount;
	}

	/**
	 * Replaced as a whole string, unlike the like and sign-in counts, which go through count.
	 */
	public void setReplycount(String replycount) {
		this.replycount = replycount;
	}

	public String getSigncount() {
		return signcount;
	}

	public String getSignflag() {
		return signflag;
	}

	/**
	 * Sets only the flag; the sign-in count is changed separately through signinPlus or signinJJ.
	 */
	public void setSignflag(String signflag) {
		this.signflag = signflag;
	}

	public String getLoveflag() {
		return loveflag;
	}

	public void setLoveflag(String loveflag) {
		this.loveflag = loveflag;
	}

	public String getNoticeflag() {
		return noticeflag;
	}

	public String getName() {
		return name;
	}

	public String getViewflag() {
		return viewflag;
	}

	/**
	 * Takes the same codes as the server field: "1", "2", or anything else for neither.
	 */
	public void setViewflag(String viewflag) {
		this.viewflag = viewflag;
	}

	/**
	 * Set by callers to switch the like button on or off locally.
	 */
	public void setAllow(boolean allow) {
		this.allow = allow;
	}

	public void setAllowbad(boolean allowbad) {
		this.allowbad = allowbad;
	}

	public void goodNumPlus() {
		// Raises the like count by one through count, e.g. "4" becomes "5".
		goodcount = count(goodcount, 1);
	}

	public void goodJJ() {
		// Undoes a like; at "0" the count stays "0".
		goodcount = count(goodcount, -1);
	}

	public void badNumPlus() {
		// Same rules as the like count, applied to badcount.
		badcount = count(badcount, 1);
	}

	public void badJJ() {
		badcount = count(badcount, -1);
	}

	public void signinPlus() {
		// Sign-in count, with the same floor of 0.
		signcount = count(signcount, 1);
	}

	public void signinJJ() {
		signcount = count(signcount, -1);
	}

	/**
	 * Adds step to a count kept as an integer string; a missing count is 0 and the result never
	 * goes below 0.
	 */
	private String count(String value, int step) {
		// When isNull(value) holds, counting starts from 0. Any other text must be an integer, or
		// parseInt throws NumberFormatException.
		int n = isNull(value) ? 0 : Integer.parseInt(value);
		// E.g. "0" with step -1 gives "0", and "2" with step 1 gives "3".
		return String.valueOf(Math.max(0, n + step));
	}

	private static final long serialVersionUID = 1L;

}
