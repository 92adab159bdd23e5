/*
 * Group chat screen for one topic: text goes straight out through ChatClient, while images, voice
 * clips and videos are first uploaded with keytype "13", "14" or "15" and, once the server
 * answers, sent as group messages built from the returned item1 and item2. Messages come from a
 * per-topic ChatMessageHelper: onResume asks it for new messages, pull-down refresh asks for an
 * older page, and its listener merges each batch into chatMessages by dxpackid before refreshing
 * the adapter. Send-state callbacks from ChatClient hand messages back to the helper. ChatFresh
 * push notices are received from onResume until onStop.
 */
package com.welvatro.hm_xygg.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.chat.ChatClient;
import com.welvatro.hm_FrameWork.chat.ChatFresh;
import com.welvatro.hm_FrameWork.chat.ChatMessage;
import com.welvatro.hm_FrameWork.chat.ChatMessageHelper;
import com.welvatro.hm_FrameWork.chat.ChatSendListener;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_xygg.R;
import com.welvatro.hm_xygg.XYGGActivity;
import com.welvatro.hm_xygg.XYGGHttpInformation;
import com.welvatro.hm_xygg.model.FileUploadResult;
import com.welvatro.hm_xygg.model.User;
import com.welvatro.hm_xygg.view.RecordView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import xtom.frame.media.XtomVoicePlayer;
import xtom.frame.util.XtomBaseUtil;
import xtom.frame.util.XtomFileUtil;
import xtom.frame.util.XtomImageUtil;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * 群聊界面
 * 
 */
public class ChatGroupActivity extends XYGGActivity implements
		ChatSendListener, ChatFresh.ChatFreshListener {

	private XtomRefreshLoadmoreLayout layout;
	private XtomListView listView;
	private EditText editText;
	private Button sendButton;
	private ImageButton addButton; // 点击添加列表的button
	private ImageButton voiceButton; // 语音
	private ImageButton albumButton; // 图片
	private ImageButton cameraButton; // 摄像
	private TextView titleText;
	private ImageButton titleLeft;
	private Button titleRight;

	private View rootView;
	private View addView;
	private RecordView recordView; // 录音布局
	private String voicePath; // 录音文件的本地保存路径
	private String voiceDuration; // 录音文件的长度
	private String cameraPath; // 照片拍照的本地保存路径
	private ArrayList<ChatMessage> chatMessages = new ArrayList<ChatMessage>();
	private ChatMessageHelper messageHelper;
	private ChatGroupAdapter mAdapter;
	private ChatClient mClient;
	private String topic_id, topic_name, topic_avator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setContentView comes before super.onCreate so the views that findView looks up already
		// exist whenever it runs.
		setContentView(R.layout.activity_chat);
		super.onCreate(savedInstanceState);
		User user = getApplicationContext().getLoginUser();
		// topic_id is read here, after super.onCreate, so the intent extras must already be loaded
		// by then. This activity is the send listener, so noStart, noConnect, sucess and failed
		// come back to it.
		mClient = new ChatClient(this.topic_id, "1", user.getNickname(),
				user.getAvatar(), this, getApplicationContext());
		// The helper is keyed by topic_id, and its listener receives older pages, new messages and
		// single updates.
		messageHelper = ChatMessageHelper.getGroupInstance(
				getApplicationContext(), topic_id);
		messageHelper.setHelperListener(new MessageHelperListener());
	}

	@Override
	protected boolean onKeyBack() {
		// Back first collapses the attachment panel and only closes the screen when the panel is
		// hidden. Returning true consumes the key in both cases.
		if (addView.getVisibility() == View.VISIBLE) {
			addView.setVisibility(View.GONE);
		} else {
			finish();
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			// Codes 0 and 1 are the ones started by AlbumListener and CameraListener below.
			// Nothing runs unless the result is RESULT_OK.
			switch (requestCode) {
			case 0: // 从相册返回
				album(data);
				break;
			case 1: // 拍照返回
				// The camera wrote its photo to cameraPath through EXTRA_OUTPUT, so the returned
				// intent is not read and the stored path is compressed instead.
				new CompressPicTask().execute(cameraPath);
				break;
			case 2: // 从媒体库获取视频
				albumVideo(data);
				break;
			case 3: // 录制视频返回
				recordVideo(data);
				break;
			default:
				break;
			}
		}
	}

	private void recordVideo(Intent data) {
		Uri uri = data.getData();
		// The returned content Uri is resolved to a file path through the DATA column. The cursor
		// is closed on both branches.
		Cursor cursor = getContentResolver().query(uri, null, null, null, null);
		if (cursor != null && cursor.moveToNext()) {
			String videoPath = cursor.getString(cursor
					.getColumnIndex(MediaStore.Images.Media.DATA));
			cursor.close();
			log_i("videoPath=" + videoPath);
			sendVideo(videoPath);
		} else if (cursor != null) {
			cursor.close();
		}
	}

	private void albumVideo(Intent data) {
		if (data != null) {
			final Uri selectedImageUri = data.getData();
			String[] proj = { MediaStore.Images.Media.DATA };
			// The CursorLoader is driven by hand, without a LoaderManager, so the callback must
			// stop the loader and close the cursor itself.
			final CursorLoader loader = new CursorLoader(mContext);
			loader.setUri(selectedImageUri);
			loader.setProjection(proj);
			loader.registerListener(0,
					new Loader.OnLoadCompleteListener<Cursor>() {

						@Override
						public void onLoadComplete(Loader<Cursor> loader,
								Cursor cursor) {
							// A null cursor becomes index -1, so the guard below also covers a
							// missing cursor before moveToFirst is reached.
							int column_index = cursor == null ? -1 : cursor
									.getColumnIndex(MediaStore.Images.Media.DATA);
							if (column_index < 0 || !cursor.moveToFirst()) {
								loader.stopLoading();
								if (cursor != null)
									cursor.close();
								return;
							}
							final String videoPath = cursor
									.getString(column_index);
							log_i("videoPath=" + videoPath);
							sendVideo(videoPath);
							loader.stopLoading();
							cursor.close();
						}
					});
			loader.startLoading();
		}
	}

	private void sendVideo(final String videoPath) {
		File file = new File(videoPath);
		if (!file.exists()) {
			XtomToastUtil.showShortToast(mContext, "视频文件不存在");
			return;
		}
		// Bytes are truncated to whole KB before converting to MB. For example, 5,300,000 bytes
		// gives 5175 KB and about 5.05 MB, which is rejected. Exactly 5120 KB gives 5.0, which
		// passes because the test is strictly greater.
		long sizeKb = file.length() / 1024;
		double sizeM = (double) sizeKb / 1024;
		if (sizeM > 5.0) {
			XtomToastUtil.showShortToast(mContext, "您选择的视频太大了哦，亲");
			return;
		}
		// The player is only used to read the duration. It is prepared asynchronously and released
		// in the prepared callback, the error callback and the IOException path.
		final MediaPlayer mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDataSource(videoPath);
			mediaPlayer
					.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mp) {
							User user = getApplicationContext().getLoginUser();
							// Duration is rounded up to whole seconds. For example, 61500 ms gives
							// 61, and the 500 ms remainder makes it 62.
							Integer s = mp.getDuration() / 1000;
							// 不足一秒的部分向上取整
							if (mp.getDuration() % 1000 != 0) {
								s = s + 1;
							}
							// Keytype "15" is what callBackForServerSuccess later uses to send
							// this upload as a video message.
							getNetWorker().fileUpload(user.getToken(),
									"15", "0",
									s.toString(), "0", videoPath);
							mp.release();
						}
					});
			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					mp.release();
					XtomToastUtil.showShortToast(mContext, "视频文件无法读取");
					return true;
				}
			});
			mediaPlayer.prepareAsync();
		} catch (IOException e) {
			mediaPlayer.release();
			XtomToastUtil.showShortToast(mContext, "视频文件无法读取");
		}
	}

	private void album(Intent data) {
		if (data != null) {
			final Uri selectedImageUri = data.getData();
			String[] proj = { MediaStore.Images.Media.DATA };
			final CursorLoader loader = new CursorLoader(mContext);
			loader.setUri(selectedImageUri);
			loader.setProjection(proj);
			loader.registerListener(0,
					new Loader.OnLoadCompleteListener<Cursor>() {

						@Override
						public void onLoadComplete(Loader<Cursor> loader,
								Cursor cursor) {
							int column_index = cursor == null ? -1 : cursor
									.getColumnIndex(MediaStore.Images.Media.DATA);
							if (column_index < 0 || !cursor.moveToFirst()) {
								loader.stopLoading();
								if (cursor != null)
									cursor.close();
								return;
							}
							// The chosen image is compressed first, and CompressPicTask uploads it
							// when compression succeeds.
							String imagepath = cursor.getString(column_index);
							new CompressPicTask().execute(imagepath);
							loader.stopLoading();
							cursor.close();
						}
					});
			loader.startLoading();
		}

	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		XYGGHttpInformation information = (XYGGHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case FILE_UPLOAD:
			// Every FILE_UPLOAD request shows this dialog, and callAfterDataBack dismisses it
			// whatever the outcome.
			showProgressDialog("正在发送发件");
			break;
		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		XYGGHttpInformation information = (XYGGHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case FILE_UPLOAD:
			cancelProgressDialog();
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		XYGGHttpInformation information = (XYGGHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case FILE_UPLOAD:
			// Only the first returned object is used. Its item1 and item2 go into different
			// argument positions depending on the media type.
			HemaArrayResult<FileUploadResult> fResult = (HemaArrayResult<FileUploadResult>) baseResult;
			FileUploadResult f = fResult.getObjects().get(0);
			String item1 = f.getItem1();
			String item2 = f.getItem2();
			// The keytype sent with the request tells which kind of message to send: "13" for
			// image, "14" for voice, "15" for video.
			String keytype = (String) netTask.getParams().get("keytype");
			getApplicationContext().getLoginUser();
			// Unlike sendText, media messages always send an empty dept_name.
			String dept_name = "";
			if ("13".equals(keytype)) {
				mClient.sendImage_qun(item1, item2, "", topic_name,
						topic_avator, topic_id, dept_name);
			} else if ("14".equals(keytype)) {
				mClient.sendVoice_qun(item1, "", item2, topic_name,
						topic_avator, topic_id, dept_name);
			} else if ("15".equals(keytype)) {
				mClient.sendVedio_qun(item1, "", item2, topic_name,
						topic_avator, topic_id, dept_name);
			}
			break;
		default:
			break;
		}

	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		XYGGHttpInformation information = (XYGGHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case FILE_UPLOAD:
			// Both the server-failure and the request-failure paths show the same toast for
			// uploads.
			XtomToastUtil.showShortToast(mContext, "文件发送失败");
			break;
		default:
			break;
		}

	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		XYGGHttpInformation information = (XYGGHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case FILE_UPLOAD:
			XtomToastUtil.showShortToast(mContext, "文件发送失败");
			break;
		default:
			break;
		}

	}

	@Override
	protected void findView() {
		rootView = findViewById(R.id.rootView);
		titleText = (TextView) findViewById(R.id.text_title);
		titleLeft = (ImageButton) findViewById(R.id.button_title_left);
		titleRight = (Button) findViewById(R.id.button_title_right);
		layout = (XtomRefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		listView = (XtomListView) findViewById(R.id.listview);
		editText = (EditText) findViewById(R.id.edittext);
		sendButton = (Button) findViewById(R.id.button);
		addButton = (ImageButton) findViewById(R.id.addbutton);
		addView = findViewById(R.id.add);
		voiceButton = (ImageButton) findViewById(R.id.voice);
		albumButton = (ImageButton) findViewById(R.id.album);
		cameraButton = (ImageButton) findViewById(R.id.camera);
	}

	@Override
	protected void getExras() {
		// These extras feed onCreate, the title and every outgoing group message.
		this.topic_id = mIntent.getStringExtra("topic_id");
		this.topic_name = mIntent.getStringExtra("topic_name");
		this.topic_avator = mIntent.getStringExtra("topic_avator");
	}

	@Override
	protected void setListener() {
		// The title uses topic_name, so the extras must be read before this runs.
		titleText.setText(topic_name);
		titleLeft.setOnClickListener(new BackListener());
		titleRight.setVisibility(View.INVISIBLE);
		editText.addTextChangedListener(new OnTextChangeListener());
		editText.setOnClickListener(new EditClickListener());
		sendButton.setOnClickListener(new SendListener());
		addButton.setOnClickListener(new AddListener());
		voiceButton.setOnClickListener(new VoiceListener());
		albumButton.setOnClickListener(new AlbumListener());
		cameraButton.setOnClickListener(new CameraListener());
		listView.setXtomSizeChangedListener(new SizeChangedListener());
		layout.setOnStartListener(new StartListener());
		// Only pull-down refresh is used, to fetch older history, so load-more stays off.
		layout.setLoadmoreable(false);
	}

	public void sendText(String str) {
		User user = getApplicationContext().getLoginUser();
		// The user's classname is sent as dept_name, and an empty value is normalised to "".
		String dept_name = user.getClassname();
		if (isNull(dept_name)) {
			dept_name = "";
		}
		mClient.sendText_qun(str, topic_name, topic_avator, topic_id, dept_name);
	}

	public void sendAgain(ChatMessage cMessage) {
		// Resends an existing message object rather than building a new one.
		mClient.sendMsg(cMessage);
	}

	private void checkSendable() {
		String content = editText.getText().toString();
		// The send button is enabled only while isNull says the field has content. It is called
		// after every edit.
		boolean sendable = !isNull(content);
		if (sendable) {
			sendButton.setEnabled(true);
		} else {
			sendButton.setEnabled(false);
		}
	}

	@Override
	public void noStart(ChatMessage cMessage) {
		// All four send callbacks pass the message to showSendState. noConnect also shows a toast.
		showSendState(cMessage);
	}

	@Override
	public void noConnect(ChatMessage cMessage) {
		XtomToastUtil.showShortToast(mContext, "发送失败，无法连接服务器");
		showSendState(cMessage);
	}

	@Override
	public void sucess(ChatMessage cMessage) {
		showSendState(cMessage);
	}

	@Override
	public void failed(ChatMessage cMessage) {
		showSendState(cMessage);
	}

	private void showSendState(ChatMessage cMessage) {
		// The helper receives the new send state of the message. Its onUpdate callback replaces
		// the matching entry in chatMessages by dxpackid.
		messageHelper.updateMessage(cMessage);
	}

	@Override
	public void onResume() {
		// Pending messages are fetched first, then the screen registers for push notices until
		// onStop.
		chatFresh();
		ChatFresh.addChatFreshListener(this);
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		ChatFresh.removeChatFreshListener(this);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		ChatFresh.removeChatFreshListener(this);
		super.onDestroy();
		// The voice player belongs to the adapter, so it can only be released if the adapter was
		// ever created.
		releaseVoicePlayer();
	}

	private void releaseVoicePlayer() {
		if (mAdapter != null) {
			XtomVoicePlayer voicePlayer = mAdapter.getVoicePlayer();
			if (voicePlayer != null) {
				voicePlayer.release();
			}
		}
	}

	@Override
	public void finish() {
		// clearcount runs on every exit that goes through finish, including the title back button
		// and the back key.
		messageHelper.clearcount();
		super.finish();
	}

	@Override
	public void chatFresh() {
		log_w("chatFresh --");
		messageHelper.getNewMessages();
	}

	private void freshUI() {
		// The adapter is created lazily on the first batch and then jumps to the end. Later
		// batches only notify.
		if (mAdapter == null) {
			mAdapter = new ChatGroupAdapter(this, rootView, chatMessages,
					listView);
			mAdapter.setEmptyString("没有聊天记录");
			listView.setAdapter(mAdapter);
			// setSelection with the item count, one past the last index, lands on the final row.
			listView.setSelection(mAdapter.getCount()); // 默认跳到最底部
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}

	private class MessageHelperListener implements ChatMessageHelper.HelperListener {

		@Override
		public void onNextPage(ArrayList<ChatMessage> messages) {
			// Older messages are prepended. A null page disables refresh, since there is nothing
			// further back.
			layout.stopRefresh();
			addAll(messages, true);
			freshUI();
			if (messages == null) {
				layout.setRefreshable(false);
			} else {
				int size = messages.size();
				// This keeps the message that used to be first in view. For example, 20 older
				// messages fill positions 0 to 19, so position 20 is the previous top message.
				listView.setSelection(size);
			}
		}

		@Override
		public void onNewMessages(ArrayList<ChatMessage> messages) {
			// The check happens before adding, because afterwards the last visible row would no
			// longer equal the new count. The list only auto-scrolls if the user was already at
			// the end.
			boolean isBottom = isNeedToBottom();
			addAll(messages, false);
			freshUI();
			if (isBottom) {
				toBottom();
			}
		}

		@Override
		public void onUpdate(ChatMessage message) {
			boolean isBottom = isNeedToBottom();
			addOrUpdate(message, false);
			freshUI();
			if (isBottom) {
				// Any pending scroll is cancelled before a new one is posted, so a burst of
				// updates scrolls once, 300 ms after the last.
				listView.removeCallbacks(bottomRunable);
				listView.postDelayed(bottomRunable, 300);
			}
		}

		private boolean isNeedToBottom() {
			boolean needed = true;
			// It is true before the adapter exists. For example, with 10 items and last visible
			// position 9, it returns true.
			if (mAdapter != null) {
				int last = listView.getLastVisiblePosition();
				int count = mAdapter.getCount() - 1;
				needed = last == count;
			}
			return needed;
		}

		private Runnable bottomRunable = new Runnable() {

			@Override
			public void run() {
				toBottom();
			}
		};

		private void toBottom() {

			listView.setSelection(mAdapter.getCount()); // 默认跳到最底部

		}

		private void addAll(ArrayList<ChatMessage> messages, boolean isTop) {
			if (messages != null) {
				int size = messages.size();
				if (isTop) {
					// Iterating backwards keeps the batch order when each item goes to index 0.
					// For example, [a,b,c] inserts c, then b, then a, leaving a,b,c at the front.
					for (int i = size - 1; i >= 0; i--) {
						ChatMessage cm = messages.get(i);
						addOrUpdate(cm, isTop);
					}
				} else {
					for (ChatMessage cm : messages) {
						addOrUpdate(cm, isTop);
					}
				}
			}
		}

		/**
		 * 添加或更新一条消息
		 */
		private void addOrUpdate(ChatMessage message, boolean isTop) {
			if (message != null) {
				ChatMessage cm = contains(message);
				if (cm == null) {
					if (isTop) {
						chatMessages.add(0, message);
					} else {
						chatMessages.add(message);
					}
				} else {
					// A known dxpackid is replaced in place rather than appended, so duplicates
					// never appear. The voice-playing flag is carried over so a playing clip keeps
					// its indicator.
					int index = chatMessages.indexOf(cm);
					chatMessages.remove(index);
					message.setVoicePlaying(cm.isVoicePlaying());
					chatMessages.add(index, message);
				}
			}
		}

		private ChatMessage contains(ChatMessage message) {
			ChatMessage cm = null;
			for (ChatMessage chatMessage : chatMessages) {
				// This is a linear scan per message, so merging m messages into n entries costs
				// about n times m comparisons.
				String packid = message.getdxpackid();
				if (chatMessage.getdxpackid().equals(packid)) {
					cm = chatMessage;
					break;
				}
			}
			return cm;
		}
	}

	private class BackListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			finish();
		}
	}

	private class OnTextChangeListener implements TextWatcher {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			checkSendable();
		}

	}

	private class AddListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// The keyboard is hidden before toggling, so the keyboard and the attachment panel are
			// not shown together.
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // 强制隐藏键盘
			if (addView.getVisibility() == View.VISIBLE) {
				addView.setVisibility(View.GONE);
			} else {
				addView.setVisibility(View.VISIBLE);
			}
		}

	}

	private class EditClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Tapping the text field hides the panel, making room for the keyboard.
			addView.setVisibility(View.GONE);
		}

	}

	private class SendListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			String content = editText.getText().toString();
			// The text is sent as typed, without trimming. Clearing the field fires
			// afterTextChanged, which disables the button again.
			sendText(content);
			editText.setText(null);
		}
	}

	private class VoiceListener implements View.OnClickListener {
		public VoiceListener() {
			// The RecordView is built when the listener is constructed in setListener, so it
			// exists before any click. All clicks share this one instance.
			recordView = new RecordView(ChatGroupActivity.this);
			recordView.setRecordListener(new VoiceRecordListener());
		}

		@Override
		public void onClick(View v) {
			recordView.show();
		}
	}

	private class AlbumListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, 0);
		}
	}

	private class CameraListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			String imageName = XtomBaseUtil.getFileName() + ".jpg";
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			String imageDir = XtomFileUtil.getTempFileDir(mContext);
			// cameraPath is kept in a field because onActivityResult case 1 reads it to find the
			// photo.
			cameraPath = imageDir + imageName;
			File dir = new File(imageDir);
			if (!dir.exists()) {
				dir.mkdir();
			}
			File out = new File(dir, imageName);
			Uri uri = Uri.fromFile(out);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(intent, 1);
		}

	}

	private class SizeChangedListener implements XtomListView.XtomSizeChangedListener {

		@Override
		public void onSizeChanged(XtomListView v, int w, int h, int oldw,
				int oldh) {
			ListAdapter adapter = v.getAdapter();
			if (adapter != null) {
				// When the list shrinks in height, such as when the keyboard opens, it jumps to
				// the newest message.
				if (oldh > h) {
					v.setSelection(adapter.getCount());
				}
			}
		}
	}

	private class CompressPicTask extends AsyncTask<String, Void, Integer> {

		/**
		 * Written in doInBackground and read in onPostExecute, which AsyncTask runs on the UI
		 * thread afterwards.
		 */
		String compressPath;

		@Override
		protected Integer doInBackground(String... params) {
			try {
				String path = params[0];
				String savedir = XtomFileUtil
						.getTempFileDir(ChatGroupActivity.this.mContext);
				compressPath = XtomImageUtil
						.compressPictureWithSaveDir(path, 3000, 640, 100,
								savedir, ChatGroupActivity.this.mContext);
				return 0;
			} catch (IOException e) {
				return 1;
			}
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog("正在压缩图片");
		}

		@Override
		protected void onPostExecute(Integer result) {
			cancelProgressDialog();
			// A result of 0 uploads the compressed file as keytype "13". A result of 1 means
			// compression threw an IOException.
			switch (result) {
			case 0:
				User user = getApplicationContext().getLoginUser();
				getNetWorker().fileUpload(user.getToken(),
						"13", "0", "0", "0", compressPath);
				break;
			case 1:
				showTextDialog("图片压缩失败");
				break;
			}
		}
	}

	/**
	 * 实现录音的回调
	 * 
	 * 
	 */
	private class VoiceRecordListener implements RecordView.RecordListener {

		@Override
		public void OnFinished(String path, String time) {
			voicePath = path;
			voiceDuration = time;
			// An empty path from the recorder means nothing is sent. Otherwise the clip is
			// uploaded as keytype "14" with the recorded duration string.
			if (isNull(voicePath)) {
				log_i("不用发送录音");
			} else { // 真正进行录音文件发送
				User user = getApplicationContext().getLoginUser();
				getNetWorker().fileUpload(user.getToken(),
						"14", "0", voiceDuration, "0",
						voicePath);
			}
		}

	}

	private class StartListener implements XtomRefreshLoadmoreLayout.OnStartListener {

		@Override
		public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
			// Pull-down requests an older page, which arrives in MessageHelperListener.onNextPage.
			messageHelper.getNextPage();
		}

		@Override
		public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
		}
	}
}
