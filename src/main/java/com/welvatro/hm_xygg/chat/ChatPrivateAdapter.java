/*
 * Feeds a private chat list: each ChatMessage is rendered as one of six row layouts, chosen by
 * whether the sender id equals ChatConfig.LOGIN_CID and by its pack type (text, image or voice).
 * Before every refresh, isTimeVisiable marks which rows show a time header, and then getView
 * inflates or reuses a row and fills it through the matching setData method. The adapter listens
 * for clicks and long clicks on its own rows and routes them by view id. Those actions open
 * profile or large-image screens, resend failed messages, play voice clips through one shared
 * XtomVoicePlayer, and delete or copy messages from a long-press dialog.
 */
package com.welvatro.hm_xygg.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.hm_FrameWork.chat.ChatConfig;
import com.welvatro.hm_FrameWork.chat.ChatDBClient;
import com.welvatro.hm_FrameWork.chat.ChatMessage;
import com.welvatro.hm_xygg.R;
import com.welvatro.hm_xygg.XYGGApplication;
import com.welvatro.hm_xygg.XYGGUtil;
import com.welvatro.hm_xygg.activity.ClientInfoActivity;
import com.welvatro.hm_xygg.activity.MineInfoActivity;
import com.welvatro.hm_xygg.activity.ShowLargeImageActivity;
import com.welvatro.hm_xygg.model.Image;
import com.welvatro.hm_xygg.view.SoundProgressBar;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import xtom.frame.fileload.XtomFileDownLoader;
import xtom.frame.image.load.XtomImageTask;
import xtom.frame.media.XtomVoicePlayer;
import xtom.frame.util.XtomImageUtil;
import xtom.frame.util.XtomTimeUtil;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;

/** 私聊数据适配器 */
public class ChatPrivateAdapter extends HemaAdapter implements View.OnClickListener,
		View.OnLongClickListener {
	/**
	 * View type values run from 0 to 6, with EMPTY standing for the placeholder row shown when
	 * there are no messages; getViewTypeCount must stay at 7 to cover them all.
	 */
	private static final int EMPTY = 0;
	private static final int VIEWTYPE_TEXT_MY = 1, VIEWTYPE_TEXT = 2;
	private static final int VIEWTYPE_IMAGE_MY = 3, VIEWTYPE_IMAGE = 4;
	private static final int VIEWTYPE_VOICE_MY = 5, VIEWTYPE_VOICE = 6;
	private ArrayList<ChatMessage> messages;
	/**
	 * Message of the row last long-pressed; the dialog listeners act on it after the dialog
	 * closes.
	 */
	private ChatMessage longMessage;
	private Activity activity;
	private View rootView;
	private AlertDialog.Builder builder;
	private XtomVoicePlayer voicePlayer;
	/**
	 * Row image loads are queued through this list view so it can manage the tasks per position.
	 */
	private XtomListView listView;

	/**
	 * The passed activity also becomes mContext via the super constructor; the resend and
	 * progress-dialog calls cast that context to ChatPrivateActivity, so it must be one.
	 */
	public ChatPrivateAdapter(Activity activity, View rootView,
			ArrayList<ChatMessage> messages, XtomListView listView) {
		super(activity);
		this.activity = activity;
		this.rootView = rootView;
		this.messages = messages;
		this.listView = listView;
		// Time headers are computed up front so the first layout already has them.
		isTimeVisiable();
	}

	@Override
	public void notifyDataSetChanged() {
		// Recomputed on every refresh because inserts or deletes change which message starts a new
		// five-minute group.
		isTimeVisiable();
		super.notifyDataSetChanged();
	}

	/** 相隔超过5分钟的消息才显示时间 */
	private void isTimeVisiable() {
		// The first message always gets a header and becomes the anchor; a later message gets one
		// only if it is more than 300000 ms after the current anchor, and then becomes the new
		// anchor. For example, 10:00:00, 10:03:00 and 10:06:00 show, hide and show, because the
		// third is measured against 10:00, not 10:03.
		if (messages != null) {
			String s = null;
			for (ChatMessage message : messages) {
				if (s == null) {
					s = message.getRegdatedatetime();
					message.setTimeVisiable(true);
					continue;
				}
				if (doCha(message.getRegdatedatetime(), s) > 60 * 5 * 1000) {
					s = message.getRegdatedatetime();
					message.setTimeVisiable(true);
				} else {
					message.setTimeVisiable(false);
				}
			}
		}
	}

	/**
	 * Returns s1 minus s2 in milliseconds, parsing both as "yyyy-MM-dd HH:mm:ss"; a positive
	 * result means s1 is later.
	 */
	private long doCha(String s1, String s2) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.getDefault());
		Date d1 = null;
		Date d2 = null;
		try {
			d1 = sdf.parse(s1);
			d2 = sdf.parse(s2);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return d1.getTime() - d2.getTime();
	}

	@Override
	public int getCount() {
		// An empty list still reports one row so the list can show the placeholder from
		// getEmptyView.
		int count = getListSize();
		if (count == 0)
			count = 1;
		return count;
	}

	private int getListSize() {
		return messages == null ? 0 : messages.size();
	}

	@Override
	public boolean isEmpty() {
		// Counts real messages, unlike getCount, which never returns less than one.
		return getListSize() == 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getItemViewType(int position) {
		// Checked first, because with no messages position 0 has no message to read.
		if (isEmpty())
			return EMPTY;
		ChatMessage message = messages.get(position);
		String from = message.getFromjid();
		String packtype = message.getdxpacktype();
		// Pack type "3" is voice, "2" is image and anything else, including null, falls back to
		// text; the mine/other split compares the sender with ChatConfig.LOGIN_CID.
		return from.equals(ChatConfig.LOGIN_CID) ? "3".equals(packtype) ? VIEWTYPE_VOICE_MY
				: "2".equals(packtype) ? VIEWTYPE_IMAGE_MY : VIEWTYPE_TEXT_MY
				: "3".equals(packtype) ? VIEWTYPE_VOICE : "2".equals(packtype) ? VIEWTYPE_IMAGE : VIEWTYPE_TEXT;
	}

	@Override
	public int getViewTypeCount() {
		return 7;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		// The placeholder row is built fresh and never goes through setData.
		if (type == EMPTY)
			return getEmptyView(parent);
		// Reused views come only from the same view type, so the holder stored under
		// TAG_VIEWHOLDER always matches the cast in setData.
		if (convertView == null)
			convertView = getView(type);
		setData(position, type, convertView);
		return convertView;
	}

	/**
	 * 获取单项视图
	 * 
	 * @param type
	 *            视图样式类型
	 * @return convertView
	 */
	private View getView(int type) {
		// Each case inflates the layout, fills a holder of the matching class and stores it on the
		// view, so lookups run once per inflated row.
		View convertView = null;
		switch (type) {
		case VIEWTYPE_TEXT_MY: // 文本消息 自己的
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_chat_text_my, null);
			ViewHolderTextMy holderTextMy = new ViewHolderTextMy();
			findViewTextMy(convertView, holderTextMy);
			convertView.setTag(R.id.TAG_VIEWHOLDER, holderTextMy);
			break;
		case VIEWTYPE_TEXT: // 文本消息
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_chat_text, null);
			ViewHolderText holderText = new ViewHolderText();
			findViewText(convertView, holderText);
			convertView.setTag(R.id.TAG_VIEWHOLDER, holderText);
			break;
		case VIEWTYPE_IMAGE_MY: // 图片消息 自己的
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_chat_image_my, null);
			ViewHolderImageMy holderImageMy = new ViewHolderImageMy();
			findViewImageMy(convertView, holderImageMy);
			convertView.setTag(R.id.TAG_VIEWHOLDER, holderImageMy);
			break;
		case VIEWTYPE_IMAGE: // 图片消息
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_chat_image, null);
			ViewHolderImage holderImage = new ViewHolderImage();
			findViewImage(convertView, holderImage);
			convertView.setTag(R.id.TAG_VIEWHOLDER, holderImage);
			break;
		case VIEWTYPE_VOICE_MY: // 语音消息 自己的
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_chat_voice_my, null);
			ViewHolderVoiceMy holderVoiceMy = new ViewHolderVoiceMy();
			findViewVoiceMy(convertView, holderVoiceMy);
			convertView.setTag(R.id.TAG_VIEWHOLDER, holderVoiceMy);
			break;
		case VIEWTYPE_VOICE: // 语音消息
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_chat_voice, null);
			ViewHolderVoice holderVoice = new ViewHolderVoice();
			findViewVoice(convertView, holderVoice);
			convertView.setTag(R.id.TAG_VIEWHOLDER, holderVoice);
			break;
		case EMPTY: // Empty
		default:
			break;
		}
		return convertView;
	}

	/**
	 * 发送的语音样式
	 * 
	 * @param convertView
	 * @param holder
	 */
	private void findViewVoiceMy(View convertView, ViewHolderVoiceMy holder) {
		findViewNormalMy(convertView, holder);
		holder.content = convertView.findViewById(R.id.voicecontent);
		holder.soundbar = (SoundProgressBar) convertView
				.findViewById(R.id.soundbar);
		holder.duration = (TextView) convertView.findViewById(R.id.duration);
	}

	/**
	 * 接收的语音样式
	 * 
	 * @param convertView
	 * @param holder
	 */
	private void findViewVoice(View convertView, ViewHolderVoice holder) {
		findViewNormal(convertView, holder);
		holder.content = convertView.findViewById(R.id.voicecontent);
		holder.soundbar = (SoundProgressBar) convertView
				.findViewById(R.id.soundbar);
		holder.duration = (TextView) convertView.findViewById(R.id.duration);
	}

	/**
	 * 发送的图片样式
	 * 
	 * @param convertView
	 * @param holder
	 */
	private void findViewImageMy(View convertView, ViewHolderImageMy holder) {
		findViewNormalMy(convertView, holder);
		holder.content = convertView.findViewById(R.id.imagecontent);
		holder.imageview = (ImageView) convertView.findViewById(R.id.imageview);
	}

	/**
	 * 接收的图片样式
	 * 
	 * @param convertView
	 * @param holder
	 */
	private void findViewImage(View convertView, ViewHolderImage holder) {
		findViewNormal(convertView, holder);
		holder.content = convertView.findViewById(R.id.imagecontent);
		holder.imageview = (ImageView) convertView.findViewById(R.id.imageview);
	}

	/**
	 * 发送的文本消息样式
	 * 
	 * @param convertView
	 * @param holder
	 */
	private void findViewTextMy(View convertView, ViewHolderTextMy holder) {
		findViewNormalMy(convertView, holder);
		holder.content = (TextView) convertView.findViewById(R.id.content);
	}

	/**
	 * 接收的文本消息样式
	 * 
	 * @param convertView
	 * @param holder
	 */
	private void findViewText(View convertView, ViewHolderText holder) {
		findViewNormal(convertView, holder);
		holder.content = (TextView) convertView.findViewById(R.id.content);
	}

	/**
	 * Rows of the sender's own messages add a sending spinner and a failed button to the common
	 * fields.
	 */
	private void findViewNormalMy(View convertView, ViewHolderNormalMy holder) {
		findViewNormal(convertView, holder);
		holder.progressBar = (ProgressBar) convertView
				.findViewById(R.id.progressbar);
		holder.failed = (ImageButton) convertView.findViewById(R.id.failed);
	}

	/**
	 * The ids are shared by all six layouts, so each holder class reuses this lookup.
	 */
	private void findViewNormal(View convertView, ViewHolderNormal holder) {
		holder.time = (TextView) convertView.findViewById(R.id.time);
		holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
		holder.nickname = (TextView) convertView.findViewById(R.id.nickname);
		holder.worker = (TextView) convertView.findViewById(R.id.worker);
		holder.regdate = (TextView) convertView.findViewById(R.id.regdate);
	}

	/**
	 * 为子项设置数据
	 * 
	 * @param position
	 * @param type
	 *            视图类型
	 * @param convertView
	 */
	private void setData(int position, int type, View convertView) {
		// Dispatches on the same type getView used, which ensures the tag holds the holder class
		// cast here.
		switch (type) {
		case VIEWTYPE_TEXT_MY: // 文本消息 自己的
			ViewHolderTextMy holderTextMy = (ViewHolderTextMy) convertView
					.getTag(R.id.TAG_VIEWHOLDER);
			setDataTextMy(position, holderTextMy);
			break;
		case VIEWTYPE_TEXT: // 文本消息
			ViewHolderText holderText = (ViewHolderText) convertView
					.getTag(R.id.TAG_VIEWHOLDER);
			setDataText(position, holderText);
			break;
		case VIEWTYPE_IMAGE_MY: // 图片消息 自己的
			ViewHolderImageMy holderImageMy = (ViewHolderImageMy) convertView
					.getTag(R.id.TAG_VIEWHOLDER);
			setDataImageMy(position, holderImageMy);
			break;
		case VIEWTYPE_IMAGE: // 图片消息
			ViewHolderImage holderImage = (ViewHolderImage) convertView
					.getTag(R.id.TAG_VIEWHOLDER);
			setDataImage(position, holderImage);
			break;
		case VIEWTYPE_VOICE_MY: // 语音消息 自己的
			ViewHolderVoiceMy holderVoiceMy = (ViewHolderVoiceMy) convertView
					.getTag(R.id.TAG_VIEWHOLDER);
			setDataVoiceMy(position, holderVoiceMy);
			break;
		case VIEWTYPE_VOICE: // 语音消息
			ViewHolderVoice holderVoice = (ViewHolderVoice) convertView
					.getTag(R.id.TAG_VIEWHOLDER);
			setDataVoice(position, holderVoice);
			break;
		case EMPTY: // Empty
		default:
			break;
		}
	}

	/**
	 * 设置自己发送的语音消息的数据
	 * 
	 * @param position
	 * @param holder
	 */
	private void setDataVoiceMy(int position, ViewHolderVoiceMy holder) {
		ChatMessage message = messages.get(position);
		setDataNormalMy(position, message, holder);
		// The content view carries two tags: the message under R.id.TAG and the sound bar as the
		// plain tag, and voicePlay reads both.
		holder.content.setTag(R.id.TAG, message);
		holder.content.setTag(holder.soundbar);
		holder.content.setOnLongClickListener(this);
		holder.content.setOnClickListener(this);
		// The detail field is shown as the clip length followed by two apostrophes.
		holder.duration.setText(message.getdxdetail() + "''");
		// The bar state comes from the message, not the view, so a recycled row stops any
		// animation left over from the message it showed before.
		if (message.isVoicePlaying())
			holder.soundbar.start();
		else
			holder.soundbar.stop();
	}

	/**
	 * 设置别人发送的语音消息的数据
	 * 
	 * @param position
	 * @param holder
	 */
	private void setDataVoice(int position, ViewHolderVoice holder) {
		ChatMessage message = messages.get(position);
		setDataNormal(position, message, holder);
		holder.content.setTag(R.id.TAG, message);
		holder.content.setTag(holder.soundbar);
		holder.content.setOnLongClickListener(this);
		holder.content.setOnClickListener(this);
		holder.duration.setText(message.getdxdetail() + "''");
		if (message.isVoicePlaying())
			holder.soundbar.start();
		else
			holder.soundbar.stop();
	}

	/**
	 * 设置自己发送的图片消息的数据
	 * 
	 * @param position
	 * @param holder
	 */
	private void setDataImageMy(int position, ViewHolderImageMy holder) {
		ChatMessage message = messages.get(position);
		setDataNormalMy(position, message, holder);
		holder.content.setTag(R.id.TAG, message);
		holder.content.setOnLongClickListener(this);
		holder.content.setOnClickListener(this);
		// The stanza holds the thumbnail URL; the full-size URL comes from the detail field when
		// the row is tapped.
		URL url;
		try {
			String path = message.getStanza();
			url = new URL(path);
			XtomImageTask task = new XtomImageTask(holder.imageview, url,
					mContext);
			// The picture is queued at index 1 for this position, and the avatar uses index 0, so
			// each row can hold both loads.
			listView.addTask(position, 1, task);
		} catch (MalformedURLException e) {
			// A bad URL clears the image so a recycled row does not keep another message's
			// picture.
			holder.imageview.setImageBitmap(null);
		}

	}

	/**
	 * 设置别人发送的图片消息的数据
	 * 
	 * @param position
	 * @param holder
	 */
	private void setDataImage(int position, ViewHolderImage holder) {
		ChatMessage message = messages.get(position);
		setDataNormal(position, message, holder);
		holder.content.setTag(R.id.TAG, message);
		holder.content.setOnLongClickListener(this);
		holder.content.setOnClickListener(this);
		URL url;
		try {
			String path = message.getStanza();
			url = new URL(path);
			XtomImageTask task = new XtomImageTask(holder.imageview, url,
					mContext);
			listView.addTask(position, 1, task);
		} catch (MalformedURLException e) {
			holder.imageview.setImageBitmap(null);
		}
		
	}

	/**
	 * 设置自己发送的文本消息的数据
	 * 
	 * @param position
	 * @param holder
	 */
	private void setDataTextMy(int position, ViewHolderTextMy holder) {
		ChatMessage message = messages.get(position);
		setDataNormalMy(position, message, holder);
		holder.content.setTag(R.id.TAG, message);
		// Text rows get no click listener; they respond only to the long press, which opens the
		// delete and copy dialog.
		holder.content.setOnLongClickListener(this);
		holder.content.setText(message.getStanza());
	}

	/**
	 * 设置别人发送的文本消息的数据
	 * 
	 * @param position
	 * @param holder
	 */
	private void setDataText(int position, ViewHolderText holder) {
		ChatMessage message = messages.get(position);
		setDataNormal(position, message, holder);
		holder.content.setTag(R.id.TAG, message);
		holder.content.setOnLongClickListener(this);
		holder.content.setText(message.getStanza());
	}

	/**
	 * 设置自己发送的消息的数据
	 * 
	 * @param position
	 * @param message
	 * @param holder
	 */
	private void setDataNormalMy(int position, ChatMessage message,
			ViewHolderNormalMy holder) {
		setDataNormal(position, message, holder);
		// Send state: "1" hides both markers, "2" shows the spinner, and any other value,
		// including null, counts as failed and shows the retry button.
		if ("1".equals(message.getIssend())) { // 已发送
			holder.progressBar.setVisibility(View.GONE);
			holder.failed.setVisibility(View.GONE);
		} else if ("2".equals(message.getIssend())) { // 发送中
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.failed.setVisibility(View.GONE);
		} else { // 发送失败
			holder.progressBar.setVisibility(View.GONE);
			holder.failed.setVisibility(View.VISIBLE);
			// The failed button uses its plain tag for the message, so onClick reads it with
			// getTag() rather than R.id.TAG.
			holder.failed.setTag(message);
			holder.failed.setOnClickListener(this);
		}
	}

	/**
	 * 设置消息的数据
	 * 
	 * @param position
	 * @param message
	 * @param holder
	 */
	private void setDataNormal(int position, ChatMessage message,
			ViewHolderNormal holder) {
		// The header is hidden instead of left blank so that rows inside the same five-minute
		// group sit closer together.
		if (message.isTimeVisiable()) {
			holder.time.setText(XYGGUtil.transTimeChat(message
					.getRegdatedatetime()));
			holder.time.setVisibility(View.VISIBLE);
		} else
			holder.time.setVisibility(View.GONE);
		URL url;
		try {
			// The avatar goes through ImageTask, which rounds the corners of the bitmap before it
			// is set.
			String path = message.getdxavatar();
			url = new URL(path);
			//圆角
			ImageTask task = new ImageTask(holder.avatar, url,
					mContext, null);
			listView.addTask(position, 0,  task);
		} catch (MalformedURLException e) {
			// A bad avatar URL clears the image so a recycled row shows no stale face.
			holder.avatar.setImageBitmap(null);
		}
		holder.avatar.setTag(R.id.TAG, message);
		holder.avatar.setOnClickListener(this);
		String nickname = message.getdxnickname();
		// Names longer than four characters keep three characters plus "..."; "abcde" becomes
		// "abc...", while "abcd" stays whole.
		if (nickname.length() > 4)
			nickname = nickname.substring(0, 3) + "...";
		holder.nickname.setText(nickname);
		String worker = message.getdxextend();
		// The extend value is read, but the worker label is always hidden.
		holder.worker.setVisibility(View.GONE);
		String s = "M月d日 HH:mm";
		String regdate = XtomTimeUtil.TransTime(
				message.getRegdatedatetime(), s);
		holder.regdate.setText(regdate);
	}

	@Override
	public void onClick(View v) {
		// All row clicks come here and are routed by the id of the clicked view, so every listener
		// view must keep its layout id.
		switch (v.getId()) {
		case R.id.avatar:
			ChatMessage message = (ChatMessage) v.getTag(R.id.TAG);
			Intent it;
			// The sender is compared with the logged-in user from the application here, not with
			// ChatConfig.LOGIN_CID, to choose between the own-profile screen and the other-user
			// screen.
			if (message.getFromjid().equals(XYGGApplication.getInstance().getLoginUser().getId())) {
				it = new Intent(mContext, MineInfoActivity.class);
			} else {
				it = new Intent(mContext, ClientInfoActivity.class);
			}
			it.putExtra("id", message.getFromjid());
			mContext.startActivity(it);
			break;
		case R.id.imagecontent:
			ChatMessage lMessage = (ChatMessage) v.getTag(R.id.TAG);
			String imgurlbig = lMessage.getdxdetail();
			ArrayList<Image> images = new ArrayList<Image>();
			// Builds a one-item gallery from the full-size URL so the viewer opens straight on it
			// at position "0".
			images.add(new Image("0", imgurlbig));
			Intent intent = new Intent(mContext, ShowLargeImageActivity.class);
			intent.putExtra("position", "0");
			intent.putExtra("images", images);
			intent.putExtra("keytype", "1");
			mContext.startActivity(intent);
			break;
		case R.id.failed:
			ChatMessage failedMessage = (ChatMessage) v.getTag();
			((ChatPrivateActivity) mContext).sendAgain(failedMessage);
			break;
		case R.id.voicecontent:
			voicePlay(v);
			break;
		default:
			break;
		}
	}

	/**
	 * One shared player serves every row. Tapping the clip already loaded toggles between stop and
	 * start, and tapping a different clip releases the old player and builds a new one with a
	 * listener tied to the new row's sound bar and message.
	 */
	private void voicePlay(View v) {
		ChatMessage voiceMessage = (ChatMessage) v
				.getTag(R.id.TAG);
		final SoundProgressBar soundbar = (SoundProgressBar) v.getTag();
		String path = voiceMessage.getStanza();
		// Messages with no audio path are ignored.
		if (!isNull(path)) {
			if (voicePlayer != null) {
				String oldPath = voicePlayer.getPath();
				if (path.equals(oldPath)) {
					if (voicePlayer.isPlaying()) {
						voicePlayer.stop();
					} else {
						voicePlayer.start();
					}
				} else {
					// Released before it is replaced so only one clip plays at a time.
					voicePlayer.release();
					voicePlayer = new XtomVoicePlayer(activity, path);
					voicePlayer
							.setXtomVoicePlayListener(new VoicePlayerListener(
									soundbar, voiceMessage));
					voicePlayer.start();
				}
			} else {
				voicePlayer = new XtomVoicePlayer(activity, path);
				voicePlayer
						.setXtomVoicePlayListener(new VoicePlayerListener(
								soundbar, voiceMessage));
				voicePlayer.start();
			}
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// Every long-press listener view carries its message under R.id.TAG, so this works for
		// text, image and voice rows alike.
		longMessage = (ChatMessage) v
				.getTag(R.id.TAG);
		showLongDialog();
		// Returning true consumes the long press, so the view's click listener does not run when
		// the finger lifts.
		return true;
	}

	/**
	 * One builder is kept and reused, and the title and items are reset on each call so they match
	 * the message just pressed.
	 */
	public void showLongDialog() {
		String title = longMessage.getdxnickname();
		if (builder == null) {
			builder = new AlertDialog.Builder(mContext);
			builder.setTitle(title);
		}
		builder.setTitle(title);
		// Only pack type "1" gets the delete-and-copy list; every other type gets delete only, and
		// each list has its own listener.
		if ("1".equals(longMessage.getdxpacktype()))
			builder.setItems(R.array.deleteCopy, new TextDialogClickListener());
		else
			builder.setItems(R.array.delete, new DialogClickListener());
		builder.show();
	}

	private class TextDialogClickListener implements
			DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			// Delete removes the row from the local chat database and the in-memory list, then
			// refreshes so the time headers are recomputed.
			case 0:
				ChatDBClient client = ChatDBClient.get(mContext);
				client.delete(longMessage);
				messages.remove(longMessage);
				notifyDataSetChanged();
				break;
			case 1:
				// Versions above 11 use the content ClipboardManager and older ones the text one;
				// both copy the message text.
				if (Build.VERSION.SDK_INT > 11) {
					ClipboardManager c = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);   
					c.setText(longMessage.getStanza());
				} else {
					android.text.ClipboardManager c = (android.text.ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);   
					c.setText(longMessage.getStanza());
				}
				XtomToastUtil.showShortToast(mContext, "复制成功");
				break;
			default:
				break;
			}
		}
	}

	private class DialogClickListener implements
			DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Item 0 is the only entry in the delete-only list.
			switch (which) {
			case 0:
				ChatDBClient client = ChatDBClient.get(mContext);
				client.delete(longMessage);
				messages.remove(longMessage);
				notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The holder classes mirror the layouts: every row has the common fields, rows of one's own
	 * messages add the send markers, and each kind adds its own content views.
	 */
	private static class ViewHolderNormalMy extends ViewHolderNormal {
		ProgressBar progressBar;
		ImageButton failed;
	}

	private static class ViewHolderTextMy extends ViewHolderNormalMy {
		TextView content;
	}

	private static class ViewHolderText extends ViewHolderNormal {
		TextView content;
	}

	private static class ViewHolderImageMy extends ViewHolderNormalMy {
		View content;
		ImageView imageview;
	}

	private static class ViewHolderImage extends ViewHolderNormal {
		View content;
		ImageView imageview;
	}

	private static class ViewHolderVoiceMy extends ViewHolderNormalMy {
		View content;
		SoundProgressBar soundbar;
		TextView duration;
	}

	private static class ViewHolderVoice extends ViewHolderNormal {
		View content;
		SoundProgressBar soundbar;
		TextView duration;
	}

	private static class ViewHolderNormal {
		TextView time;
		ImageView avatar;
		TextView nickname;
		TextView worker;
		TextView regdate;
	}

	/**
	 * Rounds the corners of each loaded bitmap with a radius of 15 before handing it to the normal
	 * setter.
	 */
	private class ImageTask extends XtomImageTask {

		public ImageTask(ImageView imageView, URL url, Object context,
				XtomImageTask.Size size) {
			super(imageView, url, context, size);
		}

		@Override
		public void setBitmap(final Bitmap bitmap) {
			super.setBitmap(XtomImageUtil.getRoundedCornerBitmap(bitmap, 15.0F));
		}

	}

	/**
	 * Connects one player to one row. Download callbacks show and hide the activity's progress
	 * dialog, and play, stop, complete and error events keep the message's playing flag and the
	 * sound bar in step.
	 */
	private class VoicePlayerListener implements XtomVoicePlayer.XtomVoicePlayListener {
		SoundProgressBar soundbar;
		ChatMessage message;

		public VoicePlayerListener(SoundProgressBar soundbar,
				ChatMessage message) {
			this.soundbar = soundbar;
			this.message = message;
		}

		@Override
		public void loadStart(XtomVoicePlayer player, XtomFileDownLoader loader) {
			((ChatPrivateActivity) mContext).showProgressDialog("请稍后");
		}

		@Override
		public void loading(XtomVoicePlayer player, XtomFileDownLoader loader) {

		}

		@Override
		public void loadSuccess(XtomVoicePlayer player, XtomFileDownLoader loader) {
			((ChatPrivateActivity) mContext).cancelProgressDialog();
			// Playback starts only after the clip has downloaded.
			player.start();
		}

		@Override
		public void loadFailed(XtomVoicePlayer player, XtomFileDownLoader loader) {
			((ChatPrivateActivity) mContext).cancelProgressDialog();
			XtomToastUtil.showLongToast(mContext, "语音文件缓冲失败");
		}

		@Override
		public void onStart(XtomVoicePlayer player) {
			// The flag is saved on the message so that setDataVoice can restore the animation when
			// the row is redrawn.
			message.setVoicePlaying(true);
			soundbar.start();
		}

		@Override
		public void onPause(XtomVoicePlayer player) {
		}

		@Override
		public void onPlaying(XtomVoicePlayer player) {

		}

		@Override
		public void onStop(XtomVoicePlayer player) {
			// Stop, complete and error all clear the flag and the bar, so the row never stays
			// animated after playback ends.
			message.setVoicePlaying(false);
			soundbar.stop();
		}

		@Override
		public void onComplete(XtomVoicePlayer player) {
			message.setVoicePlaying(false);
			soundbar.stop();
		}

		@Override
		public void onError(XtomVoicePlayer player) {
			message.setVoicePlaying(false);
			soundbar.stop();
			XtomToastUtil.showLongToast(mContext, "语音文件播放失败");
		}

	}

	/**
	 * Returns the shared player, which may be null until a voice row has been tapped.
	 */
	public XtomVoicePlayer getVoicePlayer() {
		return voicePlayer;
	}

}
