package com.welvatro.hm_xygg;

import android.app.Application;

import com.welvatro.hm_xygg.db.SysInfoDBHelper;
import com.welvatro.hm_xygg.db.UserDBHelper;
import com.welvatro.hm_xygg.model.SysInitInfo;
import com.welvatro.hm_xygg.model.User;

/**
 * The app: holds the logged-in user and the system settings, each also kept in the database so a
 * restarted app still has them.
 */
public class XYGGApplication extends Application {
	private static XYGGApplication application;
	private User user;
	private SysInitInfo sysInitInfo;

	@Override
	public void onCreate() {
		application = this;
		super.onCreate();
	}

	public static XYGGApplication getInstance() {
		return application;
	}

	/**
	 * The logged-in user, read from the database when none is in memory; null when nobody is
	 * logged in. Not named getUser because Context (android-all) already has getUser() returning a
	 * UserHandle.
	 */
	public User getLoginUser() {
		if (user == null) {
			user = new UserDBHelper(this).select();
		}
		return user;
	}

	/**
	 * Keeps the user in memory and in the database; null logs out (clears both).
	 */
	public void setUser(User user) {
		this.user = user;
		UserDBHelper helper = new UserDBHelper(this);
		if (user == null) {
			helper.clear();
		} else {
			helper.insertOrUpdate(user);
		}
	}

	/**
	 * The settings of the last INIT, read from the database when none are in memory.
	 */
	public SysInitInfo getSysInitInfo() {
		if (sysInitInfo == null) {
			sysInitInfo = new SysInfoDBHelper(this).select();
		}
		return sysInitInfo;
	}

	public void setSysInitInfo(SysInitInfo sysInitInfo) {
		this.sysInitInfo = sysInitInfo;
		if (sysInitInfo != null) {
			new SysInfoDBHelper(this).insertOrUpdate(sysInitInfo);
		}
	}
}
