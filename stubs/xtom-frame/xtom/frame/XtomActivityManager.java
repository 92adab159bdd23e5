// Part of the replacement of the xtom.frame library (stand-in; the original can't be had).
package xtom.frame;

import java.util.ArrayList;

import android.app.Activity;

/**
 * Stack of the live activities (XtomActivity and the FragmentActivity based ones), so all can be finished.
 */
public class XtomActivityManager {
	private static final ArrayList<Activity> activities = new ArrayList<Activity>();

	public static synchronized void add(Activity activity) {
		if (!activities.contains(activity))
			activities.add(activity);
	}

	public static synchronized void remove(Activity activity) {
		activities.remove(activity);
	}

	/** Finishes every live activity, the top one first. */
	public static void finishAll() {
		ArrayList<Activity> all;
		synchronized (XtomActivityManager.class) {
			all = new ArrayList<Activity>(activities);
			activities.clear();
		}
		for (int i = all.size() - 1; i >= 0; i--)
			if (!all.get(i).isFinishing())
				all.get(i).finish();
	}
}
