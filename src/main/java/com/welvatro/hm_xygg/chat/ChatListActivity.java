/*
 * Shows recent conversations from the local chat database and keeps the chat service running while
 * this screen exists. initChat, called from onCreate, configures the static ChatConfig from the
 * logged-in user and the system init info, registers listeners for new messages and for being
 * logged in elsewhere, and starts HemaChat; onDestroy releases it. While the screen is resumed it
 * is registered with ChatFresh, so each chatFresh call reloads the list through refreshData. Each
 * new message becomes a system notification that reopens this screen.
 */
package com.welvatro.hm_xygg.chat;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.chat.ChatConfig;
import com.welvatro.hm_FrameWork.chat.ChatConnectionListener;
import com.welvatro.hm_FrameWork.chat.ChatFresh;
import com.welvatro.hm_FrameWork.chat.ChatReceiver;
import com.welvatro.hm_FrameWork.chat.FirPagCount;
import com.welvatro.hm_FrameWork.chat.FirPagDBClient;
import com.welvatro.hm_FrameWork.chat.HemaChat;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_xygg.R;
import com.welvatro.hm_xygg.XYGGActivity;
import com.welvatro.hm_xygg.XYGGUtil;
import com.welvatro.hm_xygg.activity.LoginActivity;
import com.welvatro.hm_xygg.model.SysInitInfo;
import com.welvatro.hm_xygg.model.User;

import java.util.ArrayList;

import org.jivesoftware.smack.packet.Message;

import xtom.frame.XtomActivityManager;
import xtom.frame.util.XtomSharedPreferencesUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class ChatListActivity extends XYGGActivity implements
		ChatFresh.ChatFreshListener {

	private TextView titleText;// 标题
	private ImageButton titleLeft;
	private Button titleRight;

	private XtomRefreshLoadmoreLayout layout;
	private ProgressBar progressBar;
	private XtomListView listView;

	private ChatListAdapter adapter;

	private FirPagDBClient firPagDBClient;
	private ArrayList<FirPagCount> counts = new ArrayList<FirPagCount>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_chatlist);
		super.onCreate(savedInstanceState);
		initChat();
	}
	
	private void initChat(){
		// A null user means nobody is logged in, and the chat service is not started.
		User user = getApplicationContext().getLoginUser();
		if (user != null) {
			SysInitInfo initInfo = getApplicationContext().getSysInitInfo();
			// ChatConfig fields are static, so these values hold for the whole process and must be
			// set before chat.init.
			ChatConfig.SERVER_IP = initInfo.getSys_chat_ip();
			String sys_chat_port = initInfo.getSys_chat_port();
			// parseInt throws NumberFormatException if the stored port is not a number, and the
			// exception leaves onCreate.
			int port = Integer.parseInt(sys_chat_port);
			ChatConfig.SERVER_PORT = port;
			ChatConfig.LOGIN_CID = user.getId();
			// The chat password is read from shared preferences under the key "password".
			String password = XtomSharedPreferencesUtil.get(mContext,
					"password");
			ChatConfig.LOGIN_PWD = password;
			ChatConfig.noticeringid = R.raw.noticering;// 通知铃声

			// Both listeners are set through static setters before init, so connection events
			// reach this activity's inner classes.
			ChatConnectionListener
					.setOnOtherLoginListener(new OtherLoginListener());
			ChatReceiver.setOnNewMessageListener(new NewMessageListener());

			// 启动聊天服务
			HemaChat chat = HemaChat.getInstance(mContext);
			chat.init();
		} else {
			log_i("未登录，无需启动聊天服务");
		}
	}

	@Override
	public void onResume() {
		// The list is reloaded every time the screen returns, before the base class's onResume
		// runs.
		refreshData();
		ChatFresh.addChatFreshListener(this);
		super.onResume();
	}

	@Override
	public void onStop() {
		// Unregistered on stop, so database refreshes only run while the screen is shown; onResume
		// registers it again.
		ChatFresh.removeChatFreshListener(this);
		super.onStop();
	}

	@Override
	public void onDestroy() {
		ChatFresh.removeChatFreshListener(this);
		// The database client is created lazily in refreshData, so it can still be null here.
		if (firPagDBClient != null) {
			firPagDBClient.close();
		}
		super.onDestroy();
		// The chat service is released here, so it lives exactly as long as this activity.
		releaseChat();
	}
	
	private void releaseChat(){
		// 退出聊天服务
		HemaChat chat = HemaChat.getInstance(mContext);
		chat.release();
	}

	/**
	 * The network callbacks required by the base class are empty because this list comes from the
	 * local database.
	 */
	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
	}

	@Override
	protected void findView() {
		titleText = (TextView) findViewById(R.id.text_title);
		titleLeft = (ImageButton) findViewById(R.id.button_title_left);
		titleRight = (Button) findViewById(R.id.button_title_right);

		layout = (XtomRefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		listView = (XtomListView) findViewById(R.id.listview);
	}

	@Override
	protected void getExras() {
	}

	@Override
	protected void setListener() {
		titleText.setText("聊天列表");
		titleLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		titleRight.setText("好友");
		titleRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		// Pull-to-refresh and load-more are off; the list is refreshed only through onResume and
		// chatFresh.
		layout.setRefreshable(false);
		layout.setLoadmoreable(false);
	}

	@Override
	public void chatFresh() {
		refreshData();
	}

	/**
	 * Gets the database client on first use, shows the list instead of the progress bar, reloads
	 * all rows and installs a new adapter.
	 */
	private void refreshData() {
		if (firPagDBClient == null) {
			firPagDBClient = FirPagDBClient.get(this);
		}
		layout.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		// This local list shadows the field: the field receives a copy, while the adapter gets
		// this list, which may be null and is treated as empty.
		ArrayList<FirPagCount> counts = firPagDBClient.select();
		this.counts.clear();
		if (counts != null) {
			this.counts.addAll(counts);
		}
		adapter = new ChatListAdapter(this, counts, listView);
		adapter.setEmptyString("没有聊天记录");
		listView.setAdapter(adapter);
	}
	
	private class NewMessageListener implements ChatReceiver.OnNewMessageListener {

		@Override
		public void notice(Message message) {
			sendNotice(message);
		}

	}

	/**
	 * The notification text is "nickname：body", and tapping it opens this activity.
	 */
	public void sendNotice(Message message) {
		// 1.获取通知服务
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// 2.构建一个通知
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				getApplicationContext());
		Intent it = new Intent(getApplicationContext(), ChatListActivity.class);
		String content = message.getBody();
		// 构建通知对象的各属性
		builder.setSmallIcon(R.drawable.ic_launcher).setWhen(
				System.currentTimeMillis()).setContentTitle("校园时光");
		// The sender's name comes from the message property dxclientname.
		String nickname = get(message, "dxclientname");
		builder.setContentText(nickname + "：" + content);
		// 意图
		PendingIntent pi = PendingIntent.getActivity(getApplicationContext(),
				0, it, PendingIntent.FLAG_CANCEL_CURRENT);
		builder.setContentIntent(pi);
		// 3.发送通知
		Notification notification = builder.build();
		// Assigning FLAG_AUTO_CANCEL dismisses the notification when it is tapped.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		// Id 0 is fixed, so each new message replaces the previous notification instead of adding
		// another.
		nm.notify(0,notification);
	}

	/**
	 * Returns the property's string form, or null when the message lacks it.
	 */
	private String get(Message message, String name) {
		Object object = message.getProperty(name);
		if (object == null) {
			return null;
		}

		return object.toString();
	}
	
	/**
	 * onCancel exits the app through XYGGUtil.exit; onRelogin finishes every tracked activity and
	 * opens the login screen.
	 */
	private class OtherLoginListener implements ChatConnectionListener.OnOtherLoginListener {

		@Override
		public void onCancel() {
			XYGGUtil.exit(mContext);
		}

		@Override
		public void onRelogin() {
			XtomActivityManager.finishAll();
			Intent it = new Intent(mContext, LoginActivity.class);
			startActivity(it);
		}

	}
}
