package com.welvatro.hm_xygg.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welvatro.hm_xygg.db.AlarmDBHelper;

import java.util.ArrayList;

public class AlarmInitReceiver extends BroadcastReceiver {

	private AlarmDBHelper dbHelper;
	private ArrayList<AlarmParams> params = new ArrayList<AlarmParams>();

	/**
	 * Runs on the main thread, so any work added here must stay short.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
