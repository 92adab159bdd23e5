// Part of the replacement of the maker's hm_FrameWork library (stand-in; the original can't be had).
package com.welvatro.hm_FrameWork;

/** One server interface (the app's XYGGHttpInformation enum implements it). */
public interface HemaHttpInfomation {
	int getId();

	/** The full URL of the interface; HemaNetWorker posts to it as is. */
	String getUrlPath();

	String getDescription();

	boolean isRootPath();
}
