package com.welvatro.hm_xygg.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 百度推送的接收者：绑定成功后保存推送 id 并通知 TabActivity 保存设备 (DEVICE_SAVE)；
 * 收到推送消息后记下未读标志并通知 TabActivity 显示未读标志。
 * A push message is a JSON object whose "keytype" names the unread flag: "1" reply, "2" notice, "3" dynamic.
 */
public class PushMessageReceiver extends BroadcastReceiver {
	public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
	public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
	public static final String ACTION_CONNECT = "com.welvatro.xysg.push.connect";
	public static final String ACTION_MSG = "com.welvatro.xysg.push.msg";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (ACTION_RECEIVE.equals(action)) {
			// error_msg 0: bound
			if ("method_bind".equals(intent.getStringExtra("method"))
					&& intent.getIntExtra("error_msg", -1) == 0) {
				PushUtils.saveIds(context, intent.getStringExtra("user_id"),
						intent.getStringExtra("channel_id"));
				PushUtils.setBind(context, true);
				send(context, ACTION_CONNECT);
			}
		} else if (ACTION_MESSAGE.equals(action)) {
			String keytype;
			try {
				keytype = new JSONObject(String.valueOf(intent
						.getStringExtra("message_string"))).optString("keytype");
			} catch (JSONException e) {
				return;
			}
			if ("1".equals(keytype) || "2".equals(keytype) || "3".equals(keytype)) {
				PushUtils.savemsgreadflag(context, true, keytype);
				send(context, ACTION_MSG);
			}
		}
	}

	private void send(Context context, String action) {
		Intent it = new Intent(action);
		it.setPackage(context.getPackageName());
		context.sendBroadcast(it);
	}
}
