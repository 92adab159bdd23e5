/*
 * Binds a list of chat messages to list rows, choosing one of six row layouts by sender (the
 * logged-in id or anyone else) and packet type (voice, image or text), plus a placeholder row when
 * the list is empty. getView inflates a layout once per recycled row and caches its sub-views in a
 * holder stored as a view tag; setData then sends each row to a per-type binder, and all binders
 * share a common header binder for time, avatar, nickname and date. The time header flags are
 * recomputed over the whole list at construction and before every refresh. The adapter is also the
 * click and long-click listener for its rows: taps open profiles, enlarge images, resend failed
 * messages or toggle voice playback through one shared player, and long presses open a delete or
 * copy dialog that acts on the message saved in longMessage. The hosting context is cast to
 * ChatGroupActivity for resending and for progress dialogs.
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
import com.welvatro.hm_xygg.model.User;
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

public class ChatGroupAdapter extends HemaAdapter implements View.OnClickListener,
		View.OnLongClickListener {
	/**
	 * Row view type ids run from 0 to 6 and must stay below getViewTypeCount, because the list
	 * widget uses them as indexes into its recycling pools.
	 */
	private final static int EMPTY = 0;
	private final static int VIEWTYPE_TEXT_MY = 1;
	private final static int VIEWTYPE_TEXT = 2;
	private final static int VIEWTYPE_IMAGE_MY = 3;
	private final static int VIEWTYPE_IMAGE = 4;
	private final static int VIEWTYPE_VOICE_MY = 5;
	private final static int VIEWTYPE_VOICE = 6;
	private Activity activity;
	private View rootView;
	/**
	 * The list is held by reference, so removals made by the dialog listeners change the caller's
	 * list as well.
	 */
	private ArrayList<ChatMessage> messages;
	/**
	 * Only one player exists at a time; voicePlay releases it before making a new one for a
	 * different path.
	 */
	private XtomVoicePlayer voicePlayer;
	private XtomListView listView;
	private User user;

	/**
	 * Set by onLongClick and read later by the dialog listeners, so it always names the message
	 * from the most recent long press.
	 */
	private ChatMessage longMessage;
	/**
	 * Built on the first long press and reused afterwards; showLongDialog resets its title and
	 * items on every call.
	 */
	private AlertDialog.Builder builder;

	public ChatGroupAdapter(Activity activity, View rootView,

			ArrayList<ChatMessage> messages, XtomListView listView) {
		super(activity);
		this.activity = activity;
		this.rootView = rootView;
		this.messages = messages;
		this.listView = listView;
		// Flags must be set before the first draw, because setDataNormal only reads them.
		isTimeVisiable();
		user = XYGGApplication.getInstance().getLoginUser();
	}

	@Override
	public void notifyDataSetChanged() {
		// Recomputing first means a deletion or new message also moves the time headers before the
		// rows are rebound.
		isTimeVisiable();
		super.notifyDataSetChanged();
	}

	// Shows the time header only when more than five minutes passed since the last shown one
	private void isTimeVisiable() {
		if (messages != null) {
			String lastTime = null;
			for (ChatMessage message : messages) {
				if (lastTime == null) {
					lastTime = message.getRegdatedatetime();
					message.setTimeVisiable(true);
				} else {
					// Each message is compared with the last message whose time was shown, not
					// with the one just before it. Example: messages at 10:00:00, 10:03:00 and
					// 10:06:00 show, hide and show, because the third is 6 minutes after the shown
					// 10:00:00 one. A gap of exactly 5 minutes does not count, since the test is
					// strictly greater than 300000 ms.
					if (doCha(message.getRegdatedatetime(), lastTime) > 5 * 60 * 1000) {
						lastTime = message.getRegdatedatetime();
						message.setTimeVisiable(true);
					} else {
						message.setTimeVisiable(false);
					}
				}
			}
		}
	}

	/**
	 * Parses both stamps with the pattern below and returns time1 minus time2 in milliseconds; two
	 * stamps six minutes apart give 360000, and a negative result means time1 is the earlier one.
	 */
	private long doCha(String time1, String time2) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.getDefault());
		Date d1 = null;
		Date d2 = null;
		try {
			d1 = sdf.parse(time1);
			d2 = sdf.parse(time2);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return d1.getTime() - d2.getTime();
	}

	/**
	 * Views common to every message row; the subclasses add the send-status views for own messages
	 * and the content views for each packet type.
	 */
	private static class ViewHolderNormal {
		TextView time;
		ImageView avatar;
		TextView nickname;
		TextView worker;
		TextView regdate;

	}

	private static class ViewHolderNormalMy extends ViewHolderNormal {
		ProgressBar progressBar;
		ImageButton failed;
	}

	private static class ViewHolderText extends ViewHolderNormal {
		TextView content;
	}

	private static class ViewHolderTextMy extends ViewHolderNormalMy {
		TextView content;
	}

	private static class ViewHolderImage extends ViewHolderNormal {
		View content;
		ImageView imageview;
	}

	private static class ViewHolderImageMy extends ViewHolderNormalMy {
		View content;
		ImageView imageview;
	}

	private static class ViewHolderVoice extends ViewHolderNormal {
		View content;
		TextView duration;
		SoundProgressBar soundbar;
	}

	private static class ViewHolderVoiceMy extends ViewHolderNormalMy {
		View content;
		TextView duration;
		SoundProgressBar soundbar;
	}

	private static class ViewHolderVideo extends ViewHolderNormal {
		View content;
		TextView duration;
	}

	private static class ViewHolderVideoMy extends ViewHolderNormalMy {
		View content;
		TextView duration;
	}

	@Override
	public int getCount() {
		// An empty list still reports one row, so getView can show the placeholder returned by
		// getEmptyView.
		int count = getListSize();
		if (count == 0) {
			count = 1;
		}
		return count;
	}

	private int getListSize() {
		return messages == null ? 0 : messages.size();
	}

	@Override
	public boolean isEmpty() {
		// Counts the real messages, unlike getCount, which never falls below one.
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
		int viewType;
		// When empty, the single reported row is the placeholder, and messages is not indexed.
		if (isEmpty()) {
			viewType = EMPTY;
		} else {
			ChatMessage message = messages.get(position);
			String from = message.getFromjid();
			String packtype = message.getdxpacktype();
			// A row counts as the user's own when its sender id equals ChatConfig.LOGIN_CID;
			// packet type "3" is voice, "2" is image, and any other value, null included, falls
			// back to text.
			if (from.equals(ChatConfig.LOGIN_CID)) {
				if ("3".equals(packtype)) {
					viewType = VIEWTYPE_VOICE_MY;
				} else if ("2".equals(packtype)) {
					viewType = VIEWTYPE_IMAGE_MY;
				} else {
					viewType = VIEWTYPE_TEXT_MY;
				}
			} else {
				if ("3".equals(packtype)) {
					viewType = VIEWTYPE_VOICE;
				} else if ("2".equals(packtype)) {
					viewType = VIEWTYPE_IMAGE;
				} else {
					viewType = VIEWTYPE_TEXT;
				}
			}
		}
		return viewType;
	}

	@Override
	public int getViewTypeCount() {
		// Seven covers EMPTY plus the six message types, which keeps every id returned by
		// getItemViewType inside the recycler's range.
		return 7;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		View view;
		if (type == EMPTY) {
			view = getEmptyView(parent);
		} else {
			// A recycled convertView always has the same view type as this position, so the holder
			// cast later in setData matches the layout inflated here.
			if (convertView == null) {
				convertView = getView(type);
			}
			setData(position, type, convertView);
			view = convertView;
		}
		return view;
	}

	/**
	 * Inflates the layout for one message type and attaches a filled holder under
	 * R.id.TAG_VIEWHOLDER; EMPTY never reaches here, because getView handles it first.
	 */
	private View getView(int type) {
		View view;
		ViewHolderTextMy holderTextMy;
		ViewHolderText holderText;
		ViewHolderImageMy holderImageMy;
		ViewHolderImage holderImage;
		ViewHolderVoiceMy holderVoiceMy;
		ViewHolderVoice holderVoice;
		switch (type) {
		case VIEWTYPE_TEXT_MY:
			view = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_chat_text_my, null);
			holderTextMy = new ViewHolderTextMy();
			findViewTextMy(view, holderTextMy);
			view.setTag(R.id.TAG_VIEWHOLDER, holderTextMy);
			break;
		case VIEWTYPE_TEXT:
			view = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_chat_text, null);
			holderText = new ViewHolderText();
			findViewText(view, holderText);
			view.setTag(R.id.TAG_VIEWHOLDER, holderText);
			break;
		case VIEWTYPE_IMAGE_MY:
			view = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_chat_image_my, null);
			holderImageMy = new ViewHolderImageMy();
			findViewImageMy(view, holderImageMy);
			view.setTag(R.id.TAG_VIEWHOLDER, holderImageMy);
			break;
		case VIEWTYPE_IMAGE:
			view = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_chat_image, null);
			holderImage = new ViewHolderImage();
			findViewImage(view, holderImage);
			view.setTag(R.id.TAG_VIEWHOLDER, holderImage);
			break;
		case VIEWTYPE_VOICE_MY:
			view = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_chat_voice_my, null);
			holderVoiceMy = new ViewHolderVoiceMy();
			findViewVoiceMy(view, holderVoiceMy);
			view.setTag(R.id.TAG_VIEWHOLDER, holderVoiceMy);
			break;
		case VIEWTYPE_VOICE:
			view = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_chat_voice, null);
			holderVoice = new ViewHolderVoice();
			findViewVoice(view, holderVoice);
			view.setTag(R.id.TAG_VIEWHOLDER, holderVoice);
			break;
		default:
			view = null;
			break;
		}
		return view;
	}

	private void findViewVoiceMy(View view, ViewHolderVoiceMy holder) {
		findViewNormalMy(view, holder);
		holder.content = view.findViewById(R.id.voicecontent);
		holder.soundbar = (SoundProgressBar) view.findViewById(R.id.soundbar);
		holder.duration = (TextView) view.findViewById(R.id.duration);
	}

	private void findViewVoice(View view, ViewHolderVoice holder) {
		findViewNormal(view, holder);
		holder.content = view.findViewById(R.id.voicecontent);
		holder.soundbar = (SoundProgressBar) view.findViewById(R.id.soundbar);
		holder.duration = (TextView) view.findViewById(R.id.duration);
	}

	private void findViewImageMy(View view, ViewHolderImageMy holder) {
		findViewNormalMy(view, holder);
		holder.content = view.findViewById(R.id.imagecontent);
		holder.imageview = (ImageView) view.findViewById(R.id.imageview);
	}

	private void findViewImage(View view, ViewHolderImage holder) {
		findViewNormal(view, holder);
		holder.content = view.findViewById(R.id.imagecontent);
		holder.imageview = (ImageView) view.findViewById(R.id.imageview);
	}

	private void findViewTextMy(View view, ViewHolderTextMy holder) {
		findViewNormalMy(view, holder);
		holder.content = (TextView) view.findViewById(R.id.content);
	}

	private void findViewText(View view, ViewHolderText holder) {
		findViewNormal(view, holder);
		holder.content = (TextView) view.findViewById(R.id.content);
	}

	/**
	 * Fills the shared header views first, then the progress bar and the failed button that only
	 * own messages have.
	 */
	private void findViewNormalMy(View view, ViewHolderNormalMy holder) {
		findViewNormal(view, holder);
		holder.progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
		holder.failed = (ImageButton) view.findViewById(R.id.failed);
	}

	private void findViewNormal(View view, ViewHolderNormal holder) {
		holder.time = (TextView) view.findViewById(R.id.time);
		holder.avatar = (ImageView) view.findViewById(R.id.avatar);
		holder.nickname = (TextView) view.findViewById(R.id.nickname);
		holder.worker = (TextView) view.findViewById(R.id.worker);
		holder.regdate = (TextView) view.findViewById(R.id.regdate);

	}

	/**
	 * Reads the holder that getView(int) cached for this type and hands it to the matching binder.
	 */
	private void setData(int position, int type, View convertView) {
		ViewHolderTextMy holderTextMy;
		ViewHolderText holderText;
		ViewHolderImageMy holderImageMy;
		ViewHolderImage holderImage;
		ViewHolderVoiceMy holderVoiceMy;
		ViewHolderVoice holderVoice;
		switch (type) {
		case VIEWTYPE_TEXT_MY:
			holderTextMy = (ViewHolderTextMy) convertView
					.getTag(R.id.TAG_VIEWHOLDER);
			setDataTextMy(position, holderTextMy);
			break;
		case VIEWTYPE_TEXT:
			holderText = (ViewHolderText) convertView
					.getTag(R.id.TAG_VIEWHOLDER);
			setDataText(position, holderText);

			break;
		case VIEWTYPE_IMAGE_MY:
			holderImageMy = (ViewHolderImageMy) convertView
					.getTag(R.id.TAG_VIEWHOLDER);
			setDataImageMy(position, holderImageMy);
			break;
		case VIEWTYPE_IMAGE:
			holderImage = (ViewHolderImage) convertView
					.getTag(R.id.TAG_VIEWHOLDER);
			setDataImage(position, holderImage);
			break;
		case VIEWTYPE_VOICE_MY:
			holderVoiceMy = (ViewHolderVoiceMy) convertView
					.getTag(R.id.TAG_VIEWHOLDER);
			setDataVoiceMy(position, holderVoiceMy);
			break;
		case VIEWTYPE_VOICE:
			holderVoice = (ViewHolderVoice) convertView
					.getTag(R.id.TAG_VIEWHOLDER);
			setDataVoice(position, holderVoice);
			break;
		default:
			break;
		}
	}

	private void setDataVoiceMy(int position, ViewHolderVoiceMy holder) {
		ChatMessage message = messages.get(position);
		setDataNormalMy(position, message, holder);
		// The content view carries two tags: the message under R.id.TAG and the sound bar under
		// the default tag, and voicePlay reads both back.
		holder.content.setTag(R.id.TAG, message);
		holder.content.setTag(holder.soundbar);
		holder.content.setOnLongClickListener(this);
		holder.content.setOnClickListener(this);
		// The detail field holds the duration for voice packets and is shown with a '' suffix, so
		// 7 displays as 7''.
		holder.duration.setText(String.valueOf(message.getdxdetail()) + "''");
		// The playing flag lives on the message, so a recycled row restarts or stops its animation
		// to match the message it now shows.
		if (message.isVoicePlaying()) {
			holder.soundbar.start();
		} else {
			holder.soundbar.stop();
		}
	}

	private void setDataVoice(int position, ViewHolderVoice holder) {
		ChatMessage message = messages.get(position);
		setDataNormal(position, message, holder);
		holder.content.setTag(R.id.TAG, message);
		holder.content.setTag(holder.soundbar);
		holder.content.setOnLongClickListener(this);
		holder.content.setOnClickListener(this);
		holder.duration.setText(String.valueOf(message.getdxdetail()) + "''");
		if (message.isVoicePlaying()) {
			holder.soundbar.start();
		} else {
			holder.soundbar.stop();
		}
	}

	private void setDataImageMy(int position, ViewHolderImageMy holder) {
		ChatMessage message = messages.get(position);
		setDataNormalMy(position, message, holder);
		holder.content.setTag(R.id.TAG, message);
		holder.content.setOnLongClickListener(this);
		holder.content.setOnClickListener(this);
		try {
			// The stanza is used as the thumbnail URL; a value that does not parse as a URL clears
			// the image, so a recycled row does not keep another message's picture.
			String path = message.getStanza();
			URL url = new URL(path);
			XtomImageTask task = new XtomImageTask(holder.imageview, url,
					mContext);
			// Loads are registered on the list view by position, with slot 1 for the picture and
			// slot 0 for the avatar, so the two loads for one row are kept apart.
			listView.addTask(position, 1, task);
		} catch (MalformedURLException e) {
			holder.imageview.setImageBitmap(null);
		}
	}

	private void setDataImage(int position, ViewHolderImage holder) {
		ChatMessage message = messages.get(position);
		setDataNormal(position, message, holder);
		holder.content.setTag(R.id.TAG, message);
		holder.content.setOnLongClickListener(this);
		holder.content.setOnClickListener(this);
		try {
			String path = message.getStanza();
			URL url = new URL(path);
			XtomImageTask task = new XtomImageTask(holder.imageview, url,
					mContext);
			listView.addTask(position, 1, task);
		} catch (MalformedURLException e) {
			holder.imageview.setImageBitmap(null);
		}
	}

	private void setDataTextMy(int position, ViewHolderTextMy holder) {
		ChatMessage message = messages.get(position);
		setDataNormalMy(position, message, holder);
		holder.content.setTag(R.id.TAG, message);
		// Text rows only take long presses; no tap listener is set on their content.
		holder.content.setOnLongClickListener(this);
		holder.content.setText(message.getStanza());
	}

	private void setDataText(int position, ViewHolderText holder) {
		ChatMessage message = messages.get(position);
		setDataNormal(position, message, holder);
		holder.content.setTag(R.id.TAG, message);
		holder.content.setOnLongClickListener(this);
		holder.content.setText(message.getStanza());
	}

	private void setDataNormalMy(int position, ChatMessage message,
			ViewHolderNormalMy holder) {
		setDataNormal(position, message, holder);
		// Send status "1" hides both indicators, "2" shows the spinner, and any other value shows
		// the failed button, which carries the message under its default tag so onClick can resend
		// it.
		if ("1".equals(message.getIssend())) {
			holder.progressBar.setVisibility(View.GONE);
			holder.failed.setVisibility(View.GONE);
		} else if ("2".equals(message.getIssend())) {
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.failed.setVisibility(View.GONE);
		} else {
			holder.progressBar.setVisibility(View.GONE);
			holder.failed.setVisibility(View.VISIBLE);
			holder.failed.setTag(message);
			holder.failed.setOnClickListener(this);
		}

	}

	private void setDataNormal(int position, ChatMessage message,
			ViewHolderNormal holder) {
		// Uses the flag set by isTimeVisiable, so a header appears only on the first message of
		// each group spaced more than five minutes apart.
		if (message.isTimeVisiable()) {
			holder.time.setText(XYGGUtil.transTimeChat(message
					.getRegdatedatetime()));
			holder.time.setVisibility(View.VISIBLE);
		} else {
			holder.time.setVisibility(View.GONE);
		}
		try {
			String path = message.getdxavatar();
			URL url = new URL(path);
			// ImageTask rounds the bitmap's corners before it is shown, while picture thumbnails
			// use the plain task.
			XtomImageTask task = new ImageTask(holder.avatar, url, mContext,
					null);
			listView.addTask(position, 0, task);
		} catch (MalformedURLException e) {
			holder.avatar.setImageBitmap(null);
		}
		// The message tag lets onClick tell whether the avatar belongs to the user or to someone
		// else.
		holder.avatar.setTag(R.id.TAG, message);
		holder.avatar.setOnClickListener(this);

		String nickname = message.getdxnickname();
		// Names longer than four characters are cut to their first three plus "...", so
		// "Alexander" becomes "Ale..." and a four-character name is left unchanged.
		if (nickname.length() > 4) {
			nickname = nickname.substring(0, 3) + "...";
		}
		holder.nickname.setText(nickname);
		message.getdxextend();
		// The worker label is hidden on every row, whatever the message holds.
		holder.worker.setVisibility(View.GONE);
		String regdate = XtomTimeUtil.TransTime(
				message.getRegdatedatetime(), "M月d日 HH:mm");
		holder.regdate.setText(regdate);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.avatar:
			ChatMessage message = (ChatMessage) v.getTag(R.id.TAG);
			Intent it;
			// Compares the sender with the logged-in user's id, fetched once in the constructor,
			// to choose between the user's own profile screen and another member's profile screen.
			if (message.getFromjid().equals(user.getId())) {
				it = new Intent(mContext, MineInfoActivity.class);
			} else {
				it = new Intent(mContext, ClientInfoActivity.class);
			}
			it.putExtra("id", message.getFromjid());
			mContext.startActivity(it);
			break;
		case R.id.imagecontent:
			ChatMessage lMessage = (ChatMessage) v.getTag(R.id.TAG);
			// The enlarged view opens the detail field as a one-image list at position "0", while
			// the row itself shows the stanza URL as its thumbnail.
			String imgurlbig = lMessage.getdxdetail();
			ArrayList<Image> images = new ArrayList<Image>();
			images.add(new Image("0", imgurlbig));
			Intent intent = new Intent(mContext, ShowLargeImageActivity.class);
			intent.putExtra("position", "0");
			intent.putExtra("images", images);
			intent.putExtra("keytype", "1");
			mContext.startActivity(intent);
			break;
		case R.id.failed:
			// The failed button keeps its message under the default tag, unlike the other views,
			// which use R.id.TAG.
			ChatMessage failedMessage = (ChatMessage) v.getTag();
			((ChatGroupActivity) mContext).sendAgain(failedMessage);
			break;
		case R.id.voicecontent:
			voicePlay(v);
			break;
		default:
			break;
		}
	}

	/**
	 * Tapping the clip that is already loaded toggles between stop and start; tapping a different
	 * clip releases the old player and plays the new path with a listener bound to that row's
	 * sound bar and message. When isNull reports the path empty, nothing happens.
	 */
	private void voicePlay(View v) {
		ChatMessage voiceMessage = (ChatMessage) v.getTag(R.id.TAG);
		SoundProgressBar soundbar = (SoundProgressBar) v.getTag();
		String path = voiceMessage.getStanza();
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
					voicePlayer.release();
					voicePlayer = new XtomVoicePlayer(activity, path);
					voicePlayer
							.setXtomVoicePlayListener(new VoicePlayerListener(
									soundbar, voiceMessage));
					voicePlayer.start();
				}
			} else {
				voicePlayer = new XtomVoicePlayer(activity, path);
				voicePlayer.setXtomVoicePlayListener(new VoicePlayerListener(
						soundbar, voiceMessage));
				voicePlayer.start();
			}
		}
	}

	/**
	 * Keeps the message's playing flag and its sound bar in step with the player, and shows or
	 * hides a progress dialog on the hosting activity while the clip downloads.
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
			((ChatGroupActivity) mContext).showProgressDialog("请稍后");
		}

		@Override
		public void loading(XtomVoicePlayer player, XtomFileDownLoader loader) {
		}

		@Override
		public void loadSuccess(XtomVoicePlayer player,
				XtomFileDownLoader loader) {
			((ChatGroupActivity) mContext).cancelProgressDialog();
			// Playback starts only once the download has succeeded, which in turn fires onStart
			// and starts the animation.
			player.start();
		}

		@Override
		public void loadFailed(XtomVoicePlayer player, XtomFileDownLoader loader) {
			((ChatGroupActivity) mContext).cancelProgressDialog();
			XtomToastUtil.showLongToast(mContext, "语音文件缓冲失败");
		}

		@Override
		public void onStart(XtomVoicePlayer player) {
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
			// Stop, completion and error all clear the flag, so rebinding a row after any of them
			// shows the bar as idle.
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

	private class ImageTask extends XtomImageTask {

		public ImageTask(ImageView imageView, URL url, Object context,
				XtomImageTask.Size size) {
			super(imageView, url, context, size);
		}

		@Override
		public void setBitmap(Bitmap bitmap) {
			// Rounds the corners with a radius of 15 before the bitmap is passed on to the image
			// view.
			super.setBitmap(XtomImageUtil.getRoundedCornerBitmap(bitmap, 15));
		}
	}

	/**
	 * The long press is reported as consumed.
	 */
	@Override
	public boolean onLongClick(View v) {
		// Every view given this listener has its message under R.id.TAG, and it is kept in a field
		// because the dialog reports the choice later.
		longMessage = (ChatMessage) v.getTag(R.id.TAG);
		showLongDialog();
		return true;
	}

	public void showLongDialog() {
		String title = longMessage.getdxnickname();
		if (builder == null) {
			builder = new AlertDialog.Builder(mContext);
			builder.setTitle(title);
		}
		builder.setTitle(title);
		// Packet type "1" gets the two-item delete and copy list; every other type gets only
		// delete.
		if ("1".equals(longMessage.getdxpacktype())) {
			builder.setItems(R.array.deleteCopy, new TextDialogClickListener());
		} else {
			builder.setItems(R.array.delete, new DialogClickListener());
		}
		builder.show();
	}

	private class TextDialogClickListener implements DialogInterface.OnClickListener {

		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case 0:
				// Deletes the message from the chat database and from the in-memory list, then
				// refreshes, which also recomputes the time headers.
				ChatDBClient client = ChatDBClient.get(mContext);
				client.delete(longMessage);
				messages.remove(longMessage);
				ChatGroupAdapter.this.notifyDataSetChanged();
				break;
			case 1:
				// Newer platform levels use the content clipboard service, and older ones the text
				// clipboard; both copy the stanza, which is the message text.
				if (Build.VERSION.SDK_INT > 11) {
					ClipboardManager c = (ClipboardManager) mContext
							.getSystemService(Context.CLIPBOARD_SERVICE);
					c.setText(longMessage.getStanza());
				} else {
					android.text.ClipboardManager c = (android.text.ClipboardManager) mContext
							.getSystemService(Context.CLIPBOARD_SERVICE);
					c.setText(longMessage.getStanza());
				}
				XtomToastUtil.showShortToast(mContext, "复制成功");
				break;
			}
		}
	}

	private class DialogClickListener implements DialogInterface.OnClickListener {

		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			// Index 0 is the only item in the delete-only list, so other indexes are ignored.
			case 0:
				ChatDBClient client = ChatDBClient.get(mContext);
				client.delete(longMessage);
				messages.remove(longMessage);
				ChatGroupAdapter.this.notifyDataSetChanged();
				break;

			}
		}
	}

	/**
	 * Returns the player made by the most recent voice tap, or null if no clip has been played
	 * yet.
	 */
	public XtomVoicePlayer getVoicePlayer() {
		return voicePlayer;
	}
}
