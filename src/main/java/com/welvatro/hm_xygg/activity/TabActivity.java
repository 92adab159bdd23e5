/*
 * Hosts the app's five main tabs and, for a logged-in user, its chat connection and push messages.
 * onCreate shows the first tab, creates the upgrade checker that onResume runs, configures and
 * starts chat, initialises ShareSDK, and binds push. Push broadcasts flow through PushReceiver: a
 * connect action registers the device with the server, and a message action switches the two
 * unread markers from stored read flags. Chat callbacks either post a notification for a new
 * message or react to the account being logged in elsewhere. onDestroy undoes the ShareSDK,
 * receiver and chat setup.
 */
package com.welvatro.hm_xygg.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RadioGroup;

import cn.sharesdk.framework.ShareSDK;

import com.baidu.android.pushservice.PushManager;
import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.chat.ChatConfig;
import com.welvatro.hm_FrameWork.chat.ChatConnectionListener;
import com.welvatro.hm_FrameWork.chat.ChatReceiver;
import com.welvatro.hm_FrameWork.chat.HemaChat;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_xygg.R;
import com.welvatro.hm_xygg.XYGGFragmentActivity;
import com.welvatro.hm_xygg.XYGGUpGrade;
import com.welvatro.hm_xygg.XYGGUtil;
import com.welvatro.hm_xygg.fragment.CommunityFragment;
import com.welvatro.hm_xygg.fragment.FirstpageFragment;
import com.welvatro.hm_xygg.fragment.MineFragment;
import com.welvatro.hm_xygg.fragment.NoticeFragment;
import com.welvatro.hm_xygg.fragment.XYFWFragment;
import com.welvatro.hm_xygg.model.SysInitInfo;
import com.welvatro.hm_xygg.model.User;
import com.welvatro.hm_xygg.push.PushUtils;

import java.util.List;

import org.jivesoftware.smack.packet.Message;

import xtom.frame.XtomActivityManager;
import xtom.frame.util.XtomSharedPreferencesUtil;

public class TabActivity extends XYGGFragmentActivity {

	/**
	 * Null until onCreate assigns it, which is why onResume checks it first.
	 */
	private XYGGUpGrade upGrade;// 升級
	private RadioGroup radioGroup;
	
	/**
	 * Visible while push read flag "1" or "2" is set.
	 */
	private View pointView;//未读推送 标志 
	
	/**
	 * Visible while push read flag "3" is set.
	 */
	private View point_1;//动态未读标志
	
	/**
	 * Stays null until first registration; registerPushReceiver relies on that to register only
	 * once.
	 */
	private PushReceiver pushReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_tab);
		super.onCreate(savedInstanceState);
		toogleFragment(FirstpageFragment.class);
		// 升级初始化
		upGrade = new XYGGUpGrade(mContext);
		initChat();
		ShareSDK.initSDK(this);
		startPush();
	}
	
	/**
	 * 初始化聊天
	 */
	private void initChat() {
		// Chat setup happens only with a logged-in user. Server address and port come from the
		// system init info and the password from shared preferences, and Integer.parseInt throws
		// if the stored port is not a number.
		User user = getApplicationContext().getLoginUser();
		if (user != null) {
			SysInitInfo sysInitInfo = getApplicationContext().getSysInitInfo();
			ChatConfig.SERVER_IP = sysInitInfo.getSys_chat_ip();
			ChatConfig.SERVER_PORT = Integer.parseInt(sysInitInfo.getSys_chat_port());
			ChatConfig.LOGIN_CID = user.getId();

			ChatConfig.LOGIN_PWD = XtomSharedPreferencesUtil.get(mContext,
					"password");
			ChatConfig.noticeringid = R.raw.noticering;
			// These static listeners route other-login events and new messages back into this
			// activity.
			ChatConnectionListener.setOnOtherLoginListener(new OtherLoginListener());
			ChatReceiver.setOnNewMessageListener(new NewMessageListener());
			HemaChat hemaChat = HemaChat.getInstance(mContext);
			hemaChat.init();
		} else {
			log_i("未登录，无需启动聊天服务");
		}
	}

	@Override
	protected void onDestroy() {
		// ShareSDK and the push receiver are torn down before super.onDestroy, and the chat
		// connection after it.
		ShareSDK.stopSDK(this);
		unregisterPushReceiver();
		super.onDestroy();
		releaseChat();
	}

	/**
	 * 释放聊天相关资源
	 */
	private void releaseChat() {
		HemaChat hemaChat = HemaChat.getInstance(mContext);
		hemaChat.release();
	}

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
		radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
		pointView = (View) findViewById(R.id.point);
		point_1 = findViewById(R.id.point_1);
	}

	@Override
	protected void getExras() {

	}

	@Override
	protected void setListener() {
		radioGroup.setOnCheckedChangeListener(new OnTabListener());
	}
	
	/**
	 * Keeps one instance per fragment class, tagged with the class name. The first request creates
	 * and adds it, later requests find it by tag, so each tab keeps its state across switches.
	 * Every other fragment the manager holds is hidden and the chosen one is shown in a single
	 * transaction.
	 */
	public void toogleFragment(Class<? extends Fragment> fragmentClass){
		FragmentManager fm = getSupportFragmentManager();
		String tag = fragmentClass.getName();
		FragmentTransaction ft = fm.beginTransaction();
		Fragment fragment = fm.findFragmentByTag(tag);
		if(fragment==null){
			try {
				fragment = fragmentClass.newInstance();
				ft.add(R.id.content_frame, fragment, tag);
			} catch (Exception e) {
			}
		}
		
		List<Fragment> frms = fm.getFragments();
		if (frms!=null) {
			for (Fragment frm:frms) {
				if(!frm.equals(fragment))ft.hide(frm);
			}
		}
		
		ft.show(fragment);
		ft.commit();
	}
	/**
	 * 发送通知
	 */
	public void sendNotice(Message message){
		NotificationManager nm = (NotificationManager) getSystemService(
				Context.NOTIFICATION_SERVICE);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				getApplicationContext());

		// Tapping the notification opens TabActivity.
		Intent it = new Intent(getApplicationContext(), TabActivity.class);
		String content = message.getBody();
		builder.setSmallIcon(R.drawable.ic_launcher)
				.setWhen(System.currentTimeMillis())
				.setContentTitle("校园时光");
		// The sender name is read from the message's "dxclientname" property.
		String nickname=get(message, "dxclientname");
		builder.setContentText(nickname+ "：" + content);
		// FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0.
		PendingIntent pi = PendingIntent.getActivity(getApplicationContext(),
				0, it, PendingIntent.FLAG_CANCEL_CURRENT);
		builder.setContentIntent(pi);
		Notification notification = builder.build();
		// The notification dismisses itself once tapped.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		// A fixed id of 0 means each new message notification replaces the previous one instead of
		// stacking.
		nm.notify(0, notification);
	}
	private String get(Message message, String key) {
		// Returns the property as a string, or null when the message does not carry it.
		Object object = message.getProperty(key);
		return object == null ? null : object.toString();
	}
	/**
	 * 启动推送
	 */
	private void startPush(){
		User user = getApplicationContext().getLoginUser();
		if (user != null) {
			// When not yet bound, startWork begins binding and saving waits for the connect
			// broadcast handled in PushReceiver. When already bound, the device is saved at once.
			if (!PushUtils.hasBind(getApplicationContext())) {
				PushManager.startWork(getApplicationContext(),
						0,
						PushUtils.getMetaValue(this, "api_key"));
				
			}else{
				saveDevice();
			}
			registerPushReceiver();
		}else {
			log_i("未登录，无需启动推动服务");
		}
	}
	/**
	 * 注册推送消息监听器
	 */
	private void registerPushReceiver(){
		// Registers only once, even if startPush runs again.
		if(pushReceiver == null){
			pushReceiver = new PushReceiver();
			IntentFilter mFilter = new IntentFilter(
					"com.welvatro.xysg.push.connect");
			mFilter.addAction("com.welvatro.xysg.push.msg");
			registerReceiver(pushReceiver, mFilter);
		}
		
	}
	/**
	 * 注销推送消息监听器
	 */
	private void unregisterPushReceiver(){
		// Only unregisters a receiver that was registered, which happens only for a logged-in
		// user.
		if(pushReceiver!=null){
			unregisterReceiver(pushReceiver);
		}
	}
	private class PushReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			handleEvent(intent);
		}
		private void handleEvent(Intent intent){
			String action = intent.getAction();
			if ("com.welvatro.xysg.push.connect".equals(action)) {
				saveDevice();
			} else if ("com.welvatro.xysg.push.msg".equals(action)) {
				// Flags "1" and "2" together drive the notice point, while flag "3" alone drives
				// the dynamic point.
				boolean isreflag = PushUtils.getmsgreadflag(getApplicationContext(),"1");
				boolean ifnflag = PushUtils.getmsgreadflag(getApplicationContext(),"2");
				if(isreflag||ifnflag){
					showNoticePoint();
					log_i("有未读推送");
				}else{
					log_i("无未读推送");
					hideNoticePoint();
				}
				
				boolean isDynflag = PushUtils.getmsgreadflag(getApplicationContext(),"3");
				if(isDynflag){
					showDynPoint();
				}else{
					hideDynPoint();
				}
			}
		}
		
	}
	private class OtherLoginListener implements ChatConnectionListener.OnOtherLoginListener{

		@Override
		public void onCancel() {
			// Declining exits the app; relogging finishes every activity and opens the login
			// screen.
			XYGGUtil.exit(mContext);
		}

		@Override
		public void onRelogin() {
			XtomActivityManager.finishAll();
			Intent it = new Intent(mContext, LoginActivity.class);
			startActivity(it);
		}
		
	}
	private class NewMessageListener implements ChatReceiver.OnNewMessageListener{

		@Override
		public void notice(Message message) {
			// Each new chat message becomes a system notification.
			sendNotice(message);
		}
		
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	private class OnTabListener implements RadioGroup.OnCheckedChangeListener{

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Radio buttons 0 to 4 map in order to the five tab fragments; an unknown id changes
			// nothing.
			switch (checkedId) {
			case R.id.radiobutton0:
				toogleFragment(FirstpageFragment.class);
				break;
			case R.id.radiobutton1:
				toogleFragment(CommunityFragment.class);
				break;
			case R.id.radiobutton2:
				toogleFragment(XYFWFragment.class);
				break;
			case R.id.radiobutton3:
				toogleFragment(NoticeFragment.class);
				break;
			case R.id.radiobutton4:
				toogleFragment(MineFragment.class);
				break;

			default:
				break;
			}
		}
	}
	
	/**
	 * 保存设备信息
	 */
	public void saveDevice(){
		User user = getApplicationContext().getLoginUser();
		// Expects a logged-in user. In this class it is reached only from startPush's logged-in
		// branch or from the receiver, which is registered only in that branch. The push user id
		// and channel id come from PushUtils.
		getNetWorker().deviceSave(user.getToken(),PushUtils.getUserId(mContext), "2", PushUtils.getChannelId(mContext));
	}
	public void showNoticePoint(){
		pointView.setVisibility(View.VISIBLE);
	}
	public void hideNoticePoint(){
		// Re-reads both flags, so the point is hidden only when both are clear. INVISIBLE keeps
		// the point's layout space.
		boolean isreflag = PushUtils.getmsgreadflag(getApplicationContext(),"1");
		boolean ifnflag = PushUtils.getmsgreadflag(getApplicationContext(),"2");
		if(!isreflag&&!ifnflag){
			pointView.setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * 显示动态未读标志
	 */
	public void showDynPoint(){
		point_1.setVisibility(View.VISIBLE);
	}
	/**
	 * 隐藏动态未读标志
	 */
	public void hideDynPoint(){
		// GONE removes the point from the layout, unlike the notice point, which only turns
		// INVISIBLE.
		point_1.setVisibility(View.GONE);
	}
	public RadioGroup getRadioGroup() {
		return radioGroup;
	}

	@Override
	protected boolean onKeyBack() {
		// The back key sends the task to the background instead of finishing, so this activity and
		// its chat connection stay alive.
		moveTaskToBack(false);
		return true;
	}

	@Override
	protected void onResume() {
		// Runs the upgrade check on every resume once onCreate has created the checker.
		if(upGrade!=null){
			upGrade.check();
		}
		super.onResume();
	}
}
