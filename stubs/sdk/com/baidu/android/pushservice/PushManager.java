// Stand-in for Baidu's push service (can't be had here): binding answers a second later (as the service does once it
// has reached its server), to the app's receiver of the service's RECEIVE action, with ids made on this device; no
// push message ever arrives from outside.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class PushManager {
	public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";

	private static final long BIND_MILLIS = 1000;

	public static void startWork(Context context, int loginType, String apiKey) {
		android.content.SharedPreferences sp = context.getSharedPreferences("push_standin", 0);
		String userId = sp.getString("user_id", null);
		if (userId == null) {
			userId = UUID.randomUUID().toString().replace("-", "").substring(0, 18);
			sp.edit().putString("user_id", userId).commit();
		}
		Intent intent = new Intent(ACTION_RECEIVE);
		intent.setPackage(context.getPackageName());
		intent.putExtra("method", "method_bind");
		intent.putExtra("error_msg", apiKey == null ? 1 : 0);
		intent.putExtra("user_id", userId);
		intent.putExtra("channel_id", String.valueOf(Math.abs(userId.hashCode())));
		final Context app = context.getApplicationContext();
		new Handler(Looper.getMainLooper()).postDelayed(() -> app.sendBroadcast(intent), BIND_MILLIS);
	}
}
