/*
 * Lists notices for the logged-in user; each row has a rounded avatar, nickname, time, text, an
 * unread marker and, for some notice types, an accept button. Tapping a row marks an unread notice
 * read and opens a screen chosen by its keytype. Button taps and the long-press delete menu send
 * an operate request through the network worker, with a code picked from the keytype. The clicked
 * notice is stored in the public notice field, which saveRead and the delete dialog then read, so
 * a handler must set it before calling them.
 */
package com.welvatro.hm_xygg.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.hm_xygg.R;
import com.welvatro.hm_xygg.XYGGApplication;
import com.welvatro.hm_xygg.XYGGNetWorker;
import com.welvatro.hm_xygg.activity.BlogInfoActivity;
import com.welvatro.hm_xygg.activity.ClientInfoActivity;
import com.welvatro.hm_xygg.activity.MineInfoActivity;
import com.welvatro.hm_xygg.activity.NoticeInfoActivity;
import com.welvatro.hm_xygg.activity.TabActivity;
import com.welvatro.hm_xygg.model.Notice;
import com.welvatro.hm_xygg.model.User;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.util.XtomImageUtil;
import xtom.frame.util.XtomTimeUtil;
import xtom.frame.view.XtomListView;

public class NoticeAdapter extends HemaAdapter implements View.OnClickListener,
		View.OnLongClickListener {
	private ArrayList<Notice> notices;
	private XtomListView listView;
	private XYGGNetWorker netWorker;
	/**
	 * Captured once at construction; the button and delete requests use its token, and the keytype
	 * 5 row tap compares its id.
	 */
	private User user;
	public Notice notice;
	/**
	 * Built on the first long press and reused on later ones.
	 */
	private AlertDialog.Builder builder;

	public NoticeAdapter(Context mContext, ArrayList<Notice> notices,
			XtomListView listView, XYGGNetWorker netWorker) {
		super(mContext);
		this.notices = notices;
		this.listView = listView;
		this.netWorker = netWorker;
		user = XYGGApplication.getInstance().getLoginUser();
	}

	public int getCount() {
		int size = notices == null ? 0 : notices.size();
		// An empty or null list still reports one row, so getView can return the empty view.
		return size == 0 ? 1 : notices.size();
	}

	public boolean isEmpty() {
		return (notices == null ? 0 : notices.size()) == 0;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (isEmpty()) {
			return getEmptyView(parent);
		}
		ViewHolder holder;
		if (convertView == null
				|| convertView.getTag(R.id.TAG_VIEWHOLDER) == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_notice, null);
			holder = new ViewHolder();
			findView(convertView, holder);
			convertView.setTag(R.id.TAG_VIEWHOLDER, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(R.id.TAG_VIEWHOLDER);
		}
		Notice notice = notices.get(position);
		setData(position, holder, notice);
		return convertView;
	}

	private void setData(int position, ViewHolder holder, Notice notice) {
		// The top spacer shows on the first row only.
		if (position == 0) {
			holder.top.setVisibility(View.VISIBLE);
		} else {
			holder.top.setVisibility(View.GONE);
		}
		try {
			String path = notice.getAvatar();
			URL url = new URL(path);
			XtomImageTask task = new ImageTask(holder.avatar, url, mContext,
					null);
			listView.addTask(position, 0, task);

		} catch (MalformedURLException e) {
			// A path that does not parse as a URL falls back to the default avatar immediately.
			holder.avatar.setImageResource(R.drawable.default_avatar);
		}
		holder.nickname.setText(notice.getNickname());
		holder.content.setText(notice.getContent());
		String regdate = notice.getRegdate();
		holder.regdate.setText(XtomTimeUtil.TransTime(regdate, "yyyy.MM.dd HH:mm"));
		String keytype = notice.getKeytype();
		// For keytypes 5, 7, 8 and 9 the button is disabled with the agreed label when looktype is
		// 3, and active otherwise; every other keytype hides the button here.
		if ("5".equals(keytype) || "7".equals(keytype) || "8".equals(keytype)
				|| "9".equals(keytype)) {
			String looktype = notice.getLooktype();
			holder.button.setVisibility(View.VISIBLE);
			if ("3".equals(looktype)) {
				holder.button.setEnabled(false);
				holder.button.setText("已同意");
			} else {
				holder.button.setEnabled(true);
				holder.button.setText("同意");
				holder.button.setTag(notice);
				holder.button.setOnClickListener(this);
			}
		} else {
			holder.button.setVisibility(View.GONE);
		}
		// Keytype 10 was hidden by the block above and is shown again here: looktype 1 or 2 gives
		// an active button, 3 gives the agreed label, and 4 gives a disabled button that keeps the
		// agree label.
		if ("10".equals(keytype)) {
			String looktype = notice.getLooktype();
			holder.button.setVisibility(View.VISIBLE);
			if ("1".equals(looktype) || "2".equals(looktype)) {
				holder.button.setEnabled(true);
				holder.button.setText("同意");
				holder.button.setTag(notice);
				holder.button.setOnClickListener(this);
			} else if ("3".equals(looktype)) {
				holder.button.setEnabled(false);
				holder.button.setText("已同意");
			} else if ("4".equals(looktype)) {
				holder.button.setEnabled(false);
				holder.button.setText("同意");
			}
		}
		String looktype = notice.getLooktype();
		// The marker shows only for looktype 1, which saveRead changes to 2.
		if ("1".equals(looktype)) {
			holder.looktype.setVisibility(View.VISIBLE);
		} else {
			holder.looktype.setVisibility(View.INVISIBLE);
		}

		// The row's tag carries the notice, so the click and long-click handlers know which one
		// was touched.
		holder.allitem.setTag(notice);
		holder.allitem.setOnClickListener(this);
		holder.allitem.setOnLongClickListener(this);
	}

	private void findView(View view, ViewHolder holder) {
		holder.allitem = view.findViewById(R.id.allitem);
		holder.avatar = (ImageView) view.findViewById(R.id.avatar);
		holder.nickname = (TextView) view.findViewById(R.id.nickname);
		holder.regdate = (TextView) view.findViewById(R.id.regdate);
		holder.content = (TextView) view.findViewById(R.id.content);
		holder.button = (Button) view.findViewById(R.id.button);
		holder.top = view.findViewById(R.id.top);
		holder.looktype = view.findViewById(R.id.looktype);
	}

	private class ImageTask extends XtomImageTask {

		public ImageTask(ImageView imageView, URL url, Object activity,
				Size size) {
			super(imageView, url, activity, size);
		}

		@Override
		public void setBitmap(Bitmap bitmap) {
			// Rounds the loaded bitmap's corners with radius 15 before it reaches the image view.
			super.setBitmap(XtomImageUtil.getRoundedCornerBitmap(bitmap, 15f));
		}
	}

	@Override
	public void onClick(View v) {
		// Both the row and the active button carry the notice as their tag, so this field takes
		// the notice of whichever view was touched.
		notice = (Notice) v.getTag();
		switch (v.getId()) {
		case R.id.button:
			// The operate code sent depends on the keytype: 5 sends 5, 7 sends 6, 8 sends 7, 9
			// sends 9, and 10 sends 10.
			if(notice.getKeytype().equals("5")){
				netWorker.noticeSaveOperate(user.getToken(), notice.getId(),
						notice.getKeytype(), notice.getKeyid(), "5");
			}else if (notice.getKeytype().equals("7")) {
				netWorker.noticeSaveOperate(user.getToken(), notice.getId(),
						notice.getKeytype(), notice.getKeyid(), "6");
			} else if (notice.getKeytype().equals("8")) {
				netWorker.noticeSaveOperate(user.getToken(), notice.getId(),
						notice.getKeytype(), notice.getKeyid(), "7");
			} else if (notice.getKeytype().equals("9")) {
				netWorker.noticeSaveOperate(user.getToken(), notice.getId(),
						notice.getKeytype(), notice.getKeyid(), "9");
			} else if (notice.getKeytype().equals("10")) {
				netWorker.noticeSaveOperate(user.getToken(), notice.getId(),
						notice.getKeytype(), notice.getKeyid(), "10");
			}
			break;
		case R.id.allitem:
			// Runs before any screen is opened, so an unread notice is marked read even for
			// keytypes that open nothing.
			saveRead();
			if ("1".equals(notice.getKeytype())) {
				Intent it = new Intent(mContext, NoticeInfoActivity.class);
				it.putExtra("notice", notice);
				mContext.startActivity(it);
			} else if ("2".equals(notice.getKeytype())
					|| "4".equals(notice.getKeytype())) {
				Intent it = new Intent(mContext, BlogInfoActivity.class);
				it.putExtra("id", notice.getKeyid());
				mContext.startActivity(it);
			} else if ("3".equals(notice.getKeytype())) {
				Intent intent = new Intent(mContext,
						MineInfoActivity.class);
				mContext.startActivity(intent);
			} else if ("5".equals(notice.getKeytype())) {
				// A from_id of 1 opens nothing; otherwise, the user's own id opens their profile
				// and any other id opens that client's page.
				if (!notice.getFrom_id().equals("1")) {
					Intent it;
                    if (user.getId().equals(notice.getFrom_id())) {
						it = new Intent(mContext, MineInfoActivity.class);
					} else {
						it = new Intent(mContext, ClientInfoActivity.class);
					}
					it.putExtra("id", notice.getFrom_id());
					mContext.startActivity(it);
				}
			}
			else if("6".equals(notice.getKeytype())){
				Intent it = new Intent(mContext, NoticeInfoActivity.class);
				it.putExtra("notice", notice);
				mContext.startActivity(it);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onLongClick(View v) {
		notice = (Notice) v.getTag();
		switch (v.getId()) {
		case R.id.allitem:
			showLongDialog();
			break;
		default:
			break;
		}
		// Returning true consumes the long press, so the row's click does not fire as well.
		return true;
	}

	private void saveRead() {
		// Only an unread notice (looktype 1) changes: it is set to 2 and the list is redrawn
		// before the request with code 1 goes out, so the marker disappears without waiting for
		// the server.
		String looktype = notice.getLooktype();
		if ("1".equals(looktype)) {
			// Requires the adapter's context to be a TabActivity; any other context makes this
			// cast throw.
			TabActivity instance = (TabActivity) mContext;
			notice.setLooktype("2");
			notifyDataSetChanged();
			XYGGNetWorker netWorker = instance.getNetWorker();
			XYGGApplication application = XYGGApplication.getInstance();
			User user = application.getLoginUser();
			netWorker.noticeSaveOperate(user.getToken(), notice.getId(),
					notice.getKeytype(), notice.getKeyid(), "1");
		}
	}
	
	public void showLongDialog() {
		if (builder == null) {
			builder = new AlertDialog.Builder(mContext);
			builder.setTitle(notice.getNickname());
			builder.setItems(R.array.delete,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Only the first menu item acts: it sends code 3 for the notice held
							// in the field when the item is tapped, which is the last long-pressed
							// one.
							switch (which) {
							case 0:
								netWorker.noticeSaveOperate(user.getToken(), notice.getId(),
										notice.getKeytype(), notice.getKeyid(), "3");
								break;
							default:
								break;
							}
						}
					});
		}
		// The title is reset on every show because the builder is reused and its first title came
		// from an earlier notice.
		builder.setTitle(notice.getNickname());
		builder.show();
	}

	private static class ViewHolder {
		View allitem ;
		ImageView avatar;
		TextView nickname;
		TextView regdate;
		Button button;
		TextView content;
		View top;
		View looktype;
	}
}
