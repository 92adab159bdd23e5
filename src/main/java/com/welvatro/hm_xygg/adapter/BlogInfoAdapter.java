/*
 * Backs a list with one post detail row at position 0 followed by one row per reply. getView picks
 * the layout by position, caches view lookups in holder objects and binds post or reply data.
 * Clicks, long presses, pager changes and dialog buttons all come back to this adapter, which
 * either opens another screen or passes an operation code to the host, so mContext must be
 * castable to XYGGActivity or BlogInfoActivity. Audio playback is tracked through recodeplay_view:
 * a tap records the row and requests a download, recode_play starts it with the local path, and
 * the completion listener clears the field.
 */
package com.welvatro.hm_xygg.adapter;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.hm_FrameWork.HemaUtil;
import com.welvatro.hm_FrameWork.dialog.HemaButtonDialog;
import com.welvatro.hm_xygg.R;
import com.welvatro.hm_xygg.XYGGActivity;
import com.welvatro.hm_xygg.XYGGApplication;
import com.welvatro.hm_xygg.XYGGUtil;
import com.welvatro.hm_xygg.activity.AddReplyActivity;
import com.welvatro.hm_xygg.activity.BlogInfoActivity;
import com.welvatro.hm_xygg.activity.BlogReplyActivity;
import com.welvatro.hm_xygg.activity.ClientInfoActivity;
import com.welvatro.hm_xygg.activity.MineInfoActivity;
import com.welvatro.hm_xygg.model.Blog;
import com.welvatro.hm_xygg.model.Client;
import com.welvatro.hm_xygg.model.Image;
import com.welvatro.hm_xygg.model.Reply;
import com.welvatro.hm_xygg.model.User;
import com.welvatro.hm_xygg.videoplayer.PlayActivity;
import com.welvatro.hm_xygg.view.RecodePlayView2;
import com.welvatro.hm_xygg.view.XYGGHorizontalScrollView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.util.XtomImageUtil;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;

/**
 * Handles clicks, long clicks and pager callbacks for every row itself, telling views apart by
 * their id and reading the bound model from each view's tag.
 */
public class BlogInfoAdapter extends HemaAdapter implements View.OnClickListener,
		ViewPager.OnPageChangeListener, View.OnLongClickListener
{
	/**
	 * Row types: position 0 is always the post, every later position is a reply.
	 */
	private static final int TYPE_BLOG = 0;
	private static final int TYPE_REPLY = 1;
	/**
	 * Passed on to BlogInfoImageAdapter when the image pager is first built.
	 */
	private View rootView;
	/**
	 * Queues avatar image tasks keyed by row position.
	 */
	private XtomListView listView;
	public Blog blog;
	private ArrayList<Image> images;
	private ArrayList<Reply> replies;
	private ArrayList<Client> clients;
	private BlogInfoImageAdapter imageAdapter;
	private User user;
	/**
	 * The one post-row holder. getView rebinds through this field rather than the view tag, and it
	 * is set only when the post row is first inflated.
	 */
	private BlogHolder bHolder;
	/**
	 * Post chosen by the delete button, read later when the confirm button of the delete dialog is
	 * pressed.
	 */
	private Blog deleteBlog;

	/**
	 * Image task that rounds the loaded bitmap's corners with a radius of 15 before handing it to
	 * the base task.
	 */
	private class AvatarImageTask extends XtomImageTask
	{
		public AvatarImageTask(ImageView imageView, URL url, Object context,
				XtomImageTask.Size size)
		{
			super(imageView, url, context, size);
		}

		@Override
		public void setBitmap(Bitmap bitmap)
		{
			super.setBitmap(XtomImageUtil.getRoundedCornerBitmap(bitmap, 15));
		}
	}

	/**
	 * Keeps the lists by reference, so the caller can change them and call notifyDataSetChanged.
	 * Reads the logged-in user once; later ownership checks call getId on it, so a login is needed
	 * first.
	 */
	public BlogInfoAdapter(Context mContext, View rootView,
			XtomListView listView, Blog blog, ArrayList<Image> images,
			ArrayList<Reply> replies, ArrayList<Client> clients)
	{
		super(mContext);
		this.rootView = rootView;
		this.listView = listView;
		this.blog = blog;
		this.images = images;
		this.replies = replies;
		this.clients = clients;
		user = XYGGApplication.getInstance().getLoginUser();
	}

	/**
	 * One post row plus one row per reply; a null or empty list still yields 1, e.g. 3 replies
	 * give 4 rows.
	 */
	@Override
	public int getCount()
	{
		int num = replies == null ? 0 : replies.size();
		return num == 0 ? 1 : (1 + num);
	}

	@Override
	public int getItemViewType(int position)
	{
		return position == 0 ? TYPE_BLOG : TYPE_REPLY;
	}

	@Override
	public int getViewTypeCount()
	{
		return 2;
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		int type = getItemViewType(position);
		// Each layout is inflated only when no recycled view exists. The post holder goes under
		// R.id.TAG, which recode_play and the audio listener read back; reply holders go under
		// R.id.TAG_VIEWHOLDER.
		if (convertView == null)
		{
			switch (type)
			{
			case TYPE_BLOG:
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.listitem_bloginfo_blog, null);
				bHolder = new BlogHolder();
				findViewBlog(convertView, bHolder);
				convertView.setTag(R.id.TAG, bHolder);
				break;
			case TYPE_REPLY:
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.listitem_bloginfo_reply, null);
				ReplyHolder rHolder = new ReplyHolder();
				findViewReply(convertView, rHolder);
				convertView.setTag(R.id.TAG_VIEWHOLDER, rHolder);
				break;
			default:
				break;
			}
		}
		switch (type)
		{
		case TYPE_BLOG:
			setDataBlog(position, bHolder, convertView);
			break;
		case TYPE_REPLY:
			ReplyHolder rHolder = (ReplyHolder) convertView
					.getTag(R.id.TAG_VIEWHOLDER);
			setDataReply(position, rHolder);
			break;
		default:
			break;
		}
		return convertView;
	}

	private void setDataBlog(int position, BlogHolder holder, View view)
	{
		// Stored so the audio listener can pass the shown post to the download request.
		holder.mBlog = blog; 
		// 头像
		try
		{
			String path = blog.getAvatar();
			URL url = new URL(path);
			XtomImageTask task = new AvatarImageTask(holder.avatar, url,
					mContext, null);
			// A malformed avatar URL is ignored here, leaving whatever image the view already
			// shows.
			listView.addTask(position, 0, task);
		}
		catch (MalformedURLException e)
		{
		}
		// 公告与普通帖子显示不同的操作布局
		if(blog.getNoticeflag().equals("1")){
			holder.ll_blog_operate.setVisibility(View.GONE);
			holder.rl_notice_operate.setVisibility(View.VISIBLE);
		}else{
			holder.ll_blog_operate.setVisibility(View.VISIBLE);
			holder.rl_notice_operate.setVisibility(View.GONE);
		}
		
		// 会员Id
		holder.avatar.setTag(R.id.TAG, blog);
		holder.avatar.setOnClickListener(this);
		// 昵称
		holder.nickname.setText(blog.getNickname());
		// 发表时间
		String regdate = blog.getRegdate();
		// The delete icon only shows when the logged-in user's id equals the post's author id. It
		// stays INVISIBLE rather than GONE, so it keeps its space.
		if(user.getId().equals(blog.getClient_id())){
			holder.delete.setVisibility(View.VISIBLE);
			holder.delete.setOnClickListener(this);
			holder.delete.setTag(R.id.TAG,blog);
		}else{
			holder.delete.setVisibility(View.INVISIBLE);
		}
		holder.regdate.setText(XYGGUtil.TransTime(regdate));
		// 内容
		holder.content.setText(blog.getContent());
		// 轮播图片
		if (images.size() < 1)
		{
			holder.fl_viewpager.setVisibility(View.GONE);
			
			if(blog.getVideourl()!=null || blog.getAudiourl()!=null){
				holder.fl_viewpager.getLayoutParams().height = XYGGUtil.dip2px(mContext, 60);
				holder.fl_viewpager.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			holder.fl_viewpager.setVisibility(View.VISIBLE);
			// The mask over the pager is hidden for a single image and shown for two or more.
			if (images.size() == 1)
			{
				holder.fl_mask.setVisibility(View.GONE);
			}
			else
			{
				holder.fl_mask.setVisibility(View.VISIBLE);
			}
			// The image adapter is built once and kept; later binds only refresh it, so the images
			// list and radio group given at creation stay in use.
			if (imageAdapter == null)
			{
				imageAdapter = new BlogInfoImageAdapter(mContext, rootView,
						images, holder.radioGroup, "1");
				holder.viewPager.setAdapter(imageAdapter);
			}
			else
			{
				imageAdapter.notifyDataSetChanged();
			}
			holder.viewPager.setOnPageChangeListener(this);
		}

		/** 添加视频播放功能 */
		if (isNull(blog.getVideourl())) {
			holder.mvideo_play.setVisibility(View.GONE);
		} else {
			holder.mvideo_play.setVisibility(View.VISIBLE);
		}
		holder.mvideo_play.setTag(blog);
		holder.mvideo_play.setOnClickListener(this);
		
		/** 添加录音播放功能 */
		if(isNull(blog.getAudiourl())){
			holder.mrecodeplayrel.setVisibility(View.GONE);
		}else{
			holder.mrecodeplayrel.setVisibility(View.VISIBLE);
			// The player is reset to its waiting state unless this row view is the one now tracked
			// as playing. Rebinds during playback, such as those set off by startAnimation,
			// therefore don't interrupt it.
			if (recodeplay_view != view) {
				holder.mrecodeplayview.initview(blog.getDuration() + "''",true);
				holder.mrecodeplayview.setstate(RecodePlayView2.STATE_WAIT);
			}
			// The plain tag carries the holder and R.id.TAG carries the row view;
			// recodeimgListener needs both.
			holder.mrecodeplayview.setTag(holder);
			holder.mrecodeplayview.setTag(R.id.TAG, view);
			holder.mrecodeplayview.setOnClickListener(recodeimgListener);
		}
		

		// 好
		holder.goodcount.setText(blog.getGoodcount());
		// 评论
		holder.replycount.setText(blog.getReplycount());
		// 差
		holder.badcount.setText(blog.getBadcount());

		// 评论
		holder.replycount_n.setText(blog.getReplycount());
		holder.ll_replycount.setOnClickListener(this);
		holder.rl_replycount.setOnClickListener(this);
		// 好
		holder.dogood.setTag(blog);
		holder.dogood.setOnClickListener(this);
		// 差
		holder.dobad.setTag(blog);
		holder.dobad.setOnClickListener(this);
		// 签到
		holder.signin.setTag(blog);
		holder.signin.setOnClickListener(this);

		// Viewflag "1" disables the like icon and "2" the dislike icon, so at most one of them is
		// disabled.
		if (blog.getViewflag().equals("1"))
		{
			holder.dogood.getChildAt(0).setEnabled(false);
		}
		else
		{
			holder.dogood.getChildAt(0).setEnabled(true);
		}

		if (blog.getViewflag().equals("2"))
		{
			holder.dobad.getChildAt(0).setEnabled(false);
		}
		else
		{
			holder.dobad.getChildAt(0).setEnabled(true);
		}

		// Sign flag "1" disables the sign-in icon and switches the label prefix; the count follows
		// in both cases.
		if (blog.getSignflag().equals("1"))
		{
			holder.signin.getChildAt(0).setEnabled(false);
			holder.signcount.setText("已签到 " + blog.getSigncount());
		}
		else
		{
			holder.signin.getChildAt(0).setEnabled(true);
			holder.signcount.setText("签到 " + blog.getSigncount());
		}

		// 会员头像列表
		if (clients.size() > 0)
		{
			holder.hsv.setVisibility(View.VISIBLE);
			holder.tv_empty.setVisibility(View.GONE);
			holder.driver.setVisibility(View.VISIBLE);
			MemberAdapter memberAdapter = new MemberAdapter(mContext, clients);
			holder.hsv.setAdapter(memberAdapter);
		}
		else
		{
			holder.hsv.setVisibility(View.GONE);
			holder.driver.setVisibility(View.GONE);
			holder.tv_empty.setVisibility(View.VISIBLE);
		}
		holder.allitem.setTag(blog);
		holder.allitem.setOnClickListener(this);

		// The "more" link only shows when there is at least one reply; otherwise the no-replies
		// text takes its place.
		if (replies != null && replies.size() > 0)
		{
			holder.more.setVisibility(View.VISIBLE);
			holder.reply_empty.setVisibility(View.GONE);
		}
		else
		{
			holder.more.setVisibility(View.GONE);
			holder.reply_empty.setVisibility(View.VISIBLE);
		}
		holder.more.setTag(blog);
		holder.more.setOnClickListener(this);
		// 复制
		holder.content.setOnLongClickListener(this);
		holder.content.setTag(blog);
	}

	private void setDataReply(int position, ReplyHolder holder)
	{
		// Reply rows start at position 1, so position 1 maps to replies.get(0).
		Reply reply = replies.get(position - 1);
		// 头像
		try
		{
			String path = reply.getAvatar();
			URL url = new URL(path);
			XtomImageTask task = new AvatarImageTask(holder.avatar, url,
					mContext, null);
			listView.addTask(position, 0, task);
		}
		catch (MalformedURLException e)
		{
			// Unlike the post row, a malformed reply avatar URL falls back to the default avatar.
			holder.avatar.setImageResource(R.drawable.default_avatar);
		}
		// 会员Id
		holder.avatar.setTag(R.id.TAG, reply);
		holder.avatar.setOnClickListener(this);
		// 昵称
		holder.nickname.setText(reply.getNickname());
		// 内容
		holder.content.setText(reply.getContent());
		// 时间
		String regdate = reply.getRegdate();
		// Replies format their time with HemaUtil.transTime while the post uses
		// XYGGUtil.TransTime.
		holder.regdate.setText(HemaUtil.transTime(regdate));
		// 回复
		holder.reply.setTag(reply);
		holder.reply.setOnClickListener(this);
	}

	/**
	 * Looks up every post-row view once per inflated row so binds don't repeat findViewById.
	 */
	private void findViewBlog(View view, BlogHolder holder)
	{
		holder.fl_viewpager = (FrameLayout) view.findViewById(R.id.fl_viewpager);
		holder.allitem = view.findViewById(R.id.allitem);
		holder.avatar = (ImageView) view.findViewById(R.id.avatar);
		holder.nickname = (TextView) view.findViewById(R.id.nickname);
		holder.regdate = (TextView) view.findViewById(R.id.regdate);
		holder.content = (TextView) view.findViewById(R.id.content);
		holder.viewPager = (ViewPager) view.findViewById(R.id.viewpager);
		holder.radioGroup = (RadioGroup) view.findViewById(R.id.radiogroup);
		holder.dogood = (ViewGroup) view.findViewById(R.id.dogood);
		holder.goodcount = (TextView) view.findViewById(R.id.goodcount);
		holder.dobad = (ViewGroup) view.findViewById(R.id.dobad);
		holder.badcount = (TextView) view.findViewById(R.id.badcount);
		holder.replycount = (TextView) view.findViewById(R.id.replycount);
		holder.ll_replycount = (LinearLayout) view
				.findViewById(R.id.ll_replycount);
		holder.hsv = (XYGGHorizontalScrollView) view.findViewById(R.id.hsv);
		holder.driver = view.findViewById(R.id.driver);
		holder.tv_empty = (TextView) view.findViewById(R.id.tv_empty);
		holder.more = (TextView) view.findViewById(R.id.more);
		holder.fl_mask = view.findViewById(R.id.fl_mask);
		holder.reply_empty = (TextView) view.findViewById(R.id.reply_empty);
		holder.signin = (ViewGroup) view.findViewById(R.id.signin);
		holder.signcount = (TextView) view.findViewById(R.id.signcount);

		holder.rl_replycount = (LinearLayout) view
				.findViewById(R.id.rl_replycount);
		holder.replycount_n = (TextView) view.findViewById(R.id.replycount_n);
		
		/***
		 * 普通帖子与公告的操作布局
		 ***/
		holder.ll_blog_operate = view.findViewById(R.id.ll_blog_operate);
		holder.rl_notice_operate = view.findViewById(R.id.rl_notice_operate);
		
		/** 播放 **/
		holder.mvideo_play = (Button)view.findViewById(R.id.video_play);
		
		/** 录音 **/
		
		holder.mrecodeplayrel = (RelativeLayout)view.findViewById(R.id.recodeplayrel);
		holder.mrecodeplayview = (RecodePlayView2)view.findViewById(R.id.recodeplayview);
		holder.delete = (ImageView)view.findViewById(R.id.delete);
		
	}

	/**
	 * View cache for the post row, plus the post it was last bound to.
	 */
	private static class BlogHolder
	{
		FrameLayout fl_viewpager;
		/**普通帖子操作布局*/
		View ll_blog_operate;
		/**公告操作布局*/
		View rl_notice_operate;
		LinearLayout rl_replycount;
		TextView replycount_n;
		LinearLayout ll_replycount;
		View fl_mask;
		View allitem;
		View driver;
		ImageView avatar;
		ImageView delete;
		TextView nickname;
		TextView regdate;
		TextView content;
		ViewPager viewPager;
		RadioGroup radioGroup;
		// 点赞
		ViewGroup dogood;
		TextView goodcount;
		// 踩
		ViewGroup dobad;
		TextView badcount;
		// 评论
		TextView replycount;
		// 签到
		ViewGroup signin;
		TextView signcount;

		XYGGHorizontalScrollView hsv;
		TextView more;
		TextView tv_empty;
		TextView reply_empty;
		
		/** 存放视频 **/
		Button mvideo_play;
		/** 存放音频 **/
		RelativeLayout mrecodeplayrel;
		RecodePlayView2 mrecodeplayview;
		
		/***当前显示的帖子，下载录音时使用***/
		Blog mBlog;
	}

	/**
	 * The reply avatar uses the id avatar_reply, which is how onClick tells it apart from the post
	 * avatar.
	 */
	private void findViewReply(View view, ReplyHolder holder)
	{
		holder.allitem = view.findViewById(R.id.allitem);
		holder.avatar = (ImageView) view.findViewById(R.id.avatar_reply);
		holder.nickname = (TextView) view.findViewById(R.id.nickname);
		holder.content = (TextView) view.findViewById(R.id.content);
		holder.regdate = (TextView) view.findViewById(R.id.regdate);
		holder.reply = (TextView) view.findViewById(R.id.reply);
	}

	/**
	 * View cache for one reply row.
	 */
	private static class ReplyHolder
	{
		View allitem;
		ImageView avatar;
		TextView nickname;
		TextView content;
		TextView regdate;
		TextView reply;
	}

	/**
	 * Dispatches by view id. Except inside the braced "more" case, blog here is the adapter's
	 * field, so the post-row actions act on the post given to the constructor.
	 */
	@Override
	public void onClick(View v)
	{
		Intent it;
		switch (v.getId())
		{
		// 更多
		case R.id.more:
		{
			Blog blog = (Blog) v.getTag();
			it = new Intent(mContext, BlogReplyActivity.class);
			it.putExtra("id", blog.getId());
			it.putExtra("keytype", "2");
			((XYGGActivity) mContext).startActivity(it);
			break;
		}
		// 头像
		case R.id.avatar:
			// Author id "1" returns before any screen opens.
			if (blog.getClient_id().equals("1"))
			{// 管理员不可点击
				return;
			}
			Intent it1;
			// Opens the user's own profile when the post author is the logged-in user, and another
			// user's profile otherwise.
			if (user.getId().equals(this.blog.getClient_id()))
			{
				it1 = new Intent(mContext, MineInfoActivity.class);
			}
			else
			{
				it1 = new Intent(mContext, ClientInfoActivity.class);
			}
			it1.putExtra("id", blog.getClient_id());
			mContext.startActivity(it1);
			break;
		// 删除
		case R.id.delete:
			// The dialog only shows here; deleteBlog is set right after, before any button on it
			// can be pressed.
			showOperateDialog();
			deleteBlog = (Blog)v.getTag(R.id.TAG);
			break;
		// 点赞
		case R.id.dogood:
			// Like and dislike share one check: once either is recorded on the post, both buttons
			// just show a toast.
			if (blog.getViewflag().equals("1"))
			{
				XtomToastUtil.showShortToast(mContext, "你已赞过");
				return;
			}
			else if (blog.getViewflag().equals("2"))
			{
				XtomToastUtil.showShortToast(mContext, "你已踩过");
				return;
			}
			// Animates and disables the icon, updates the local count and asks the activity to
			// save operation "2"; dislike does the same with "6".
			startAnimation((ViewGroup) v);
			blog.goodNumPlus();
			blog.setAllow(false);
			((BlogInfoActivity) mContext).blogSaveoperate(blog.getId(), "2");
			break;
		// 差
		case R.id.dobad:
			if (blog.getViewflag().equals("1"))
			{
				XtomToastUtil.showShortToast(mContext, "你已赞过");
				return;
			}
			else if (blog.getViewflag().equals("2"))
			{
				XtomToastUtil.showShortToast(mContext, "你已踩过");
				return;
			}
			startAnimation((ViewGroup) v);
			blog.badNumPlus();
			blog.setAllowbad(false);
			((BlogInfoActivity) mContext).blogSaveoperate(blog.getId(), "6");
			break;
		// 评论
		case R.id.ll_replycount:
			Intent bIt = new Intent(mContext, AddReplyActivity.class);
			bIt.putExtra("keytype", "2");
			bIt.putExtra("keyid", blog.getId());
			((XYGGActivity) mContext).startActivityForResult(bIt, 1);
			break;

		case R.id.rl_replycount:
			Intent intent = new Intent(mContext, AddReplyActivity.class);
			intent.putExtra("keytype", "2");
			intent.putExtra("keyid", blog.getId());
			((XYGGActivity) mContext).startActivityForResult(intent, 1);
			break;

		// 签到
		case R.id.signin:
			// Only a sign flag of exactly "0" counts as not yet signed; any other value shows the
			// toast.
			if (blog.getSignflag().equals("0"))
			{
				startAnimation((ViewGroup) v);
				blog.signinPlus();
				((BlogInfoActivity) mContext).blogSaveoperate(blog.getId(), "9");
			}
			else
			{
				XtomToastUtil.showShortToast(mContext, "你已签到");
			}
			break;
		// 评论头像
		case R.id.avatar_reply:
			Reply reply = (Reply) v.getTag(R.id.TAG);
			Intent rIt;
			if (user.getId().equals(reply.getClient_id()))
			{
				rIt = new Intent(mContext, MineInfoActivity.class);
			}
			else
			{
				rIt = new Intent(mContext, ClientInfoActivity.class);
			}
			rIt.putExtra("id", reply.getClient_id());
			mContext.startActivity(rIt);
			break;
		// 回复
		case R.id.reply:
			Reply aReply = (Reply) v.getTag();
			Intent it2 = new Intent(mContext, AddReplyActivity.class);
			it2.putExtra("keytype", "2");
			it2.putExtra("keyid", blog.getId());
			// Reply-to-reply carries the replied author's client id and nickname as parent extras.
			it2.putExtra("parentid", aReply.getClient_id());
			it2.putExtra("parentname", aReply.getNickname());
			((XYGGActivity) mContext).startActivityForResult(it2, 1);
			break;
		// 播放视频
		case R.id.video_play:
			// Passes the post's video URL straight to the player screen.
			Blog vBlog = (Blog)v.getTag();
			Intent vIntent  = new Intent(mContext, PlayActivity.class);
			vIntent.putExtra("url", vBlog.getVideourl());
			mContext.startActivity(vIntent);
			break;
		default:
			break;
		}
	}

	/**
	 * Disables the group's first child (the icon), scales it from 1.0 to 1.5 about its centre over
	 * 500 ms, then refreshes the list so every row rebinds.
	 */
	private void startAnimation(ViewGroup group)
	{
		View img = group.getChildAt(0);
		img.setEnabled(false);
		ScaleAnimation animation = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f,
				Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF,
				0.5F);
		animation.setDuration(500);
		img.startAnimation(animation);
		notifyDataSetChanged();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels)
	{}

	/**
	 * Checks the indicator radio button whose index matches the new page, e.g. page 2 checks the
	 * third button; this assumes one button per image.
	 */
	@Override
	public void onPageSelected(int position)
	{
		RadioButton rb = (RadioButton) imageAdapter.getIndicator().getChildAt(
				position);
		rb.setChecked(true);
		
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{}
	
	
	
	/**
	 * Post-row view whose audio is downloading, playing or paused; null when nothing is tracked.
	 */
	private View recodeplay_view;

	/**
	 * Called with a local file path once the audio is ready. It reads the holder from
	 * recodeplay_view, so a tap must have set that field first.
	 */
	public void recode_play(String blog_id, String localURL) {

		BlogHolder rHolder = (BlogHolder) recodeplay_view.getTag(R.id.TAG);

		rHolder.mrecodeplayrel.setVisibility(View.VISIBLE);
		rHolder.mrecodeplayview.setpath(localURL);
		rHolder.mrecodeplayview.startplay();
		rHolder.mrecodeplayview.setcompltelisener(recodecompltelisener);
		
	}
	
	/**
	 * 录音播放完成的回调
	 */
	RecodePlayView2.OnCompletePlayListener recodecompltelisener = new RecodePlayView2.OnCompletePlayListener() {

		@Override
		public void onComplete() {
			// Clearing the tracked row after playback makes the next tap start a fresh download.
			recodeplay_view = null;
		}

	};
	
	/***
	 * 停止当前播放的录音，供 Activity 暂停时调用
	 ***/
	public void onpause_recode_stop(){
		if(recodeplay_view!=null){
			BlogHolder holder = (BlogHolder) recodeplay_view.getTag(R.id.TAG);
			if(holder!=null){
				holder.mrecodeplayview.onpause_stop();
			}
		}
	} 

	/**
	 * Decides what a tap on the audio player does, based on whether this row is the tracked one
	 * and on the player's state.
	 */
	private View.OnClickListener recodeimgListener = new View.OnClickListener() {

		public void onClick(View v) {

			// Same row: while waiting nothing happens, while playing it stops and forgets the row,
			// and while stopped it resumes.
			if (recodeplay_view != null
					&& recodeplay_view == (View) v.getTag(R.id.TAG)) {

				BlogHolder rHolder = (BlogHolder) recodeplay_view
						.getTag(R.id.TAG);

				int state = rHolder.mrecodeplayview.getstate();

				if (state == RecodePlayView2.STATE_WAIT) {
					// 录音没有下载完成 不做任何的操作
					log_w("state == RecodePlayView2.STATE_WAIT");
					return;

				} else if (state == RecodePlayView2.STATE_PLAY) {
					// 正在播放录音，暂停
					log_w("state == RecodePlayView2.STATE_PLAY");
					rHolder.mrecodeplayview.stopplay();
					recodeplay_view = null;
					return;

				} else if (state == RecodePlayView2.STATE_PLAY_STOP) {
					// 录音暂停，开始播放
					log_w("state == RecodePlayView2.STATE_PLAY_STOP");
					rHolder.mrecodeplayview.startplay();
					return;
				}

			}

			// A tap on a different row first stops the tracked player, so only one plays at a
			// time.
			if (recodeplay_view != null) {

				BlogHolder rHolder = (BlogHolder) recodeplay_view
						.getTag(R.id.TAG);

				rHolder.mrecodeplayview.stopplay();
			}


			BlogHolder holder = (BlogHolder) v
					.getTag();
			// Tracks this row, puts it in waiting state and asks the activity to download the
			// post's audio; recode_play finishes the hand-off.
			recodeplay_view = (View) v.getTag(R.id.TAG);
			holder.mrecodeplayview.setstate(RecodePlayView2.STATE_WAIT);
			((BlogInfoActivity) mContext).recode_down(holder.mBlog);
			
		}
		
	
		
	};
	private Blog longBlog;

	private HemaButtonDialog operateDialog;
	/**
	 * The confirm dialog is built on first use and reused afterwards.
	 */
	private void showOperateDialog()
	{
		if (operateDialog == null)
		{
			operateDialog = new HemaButtonDialog(mContext);
			operateDialog.setRightButtonTextColor(mContext.getResources().getColor(R.color.button_right));
			operateDialog.setText("确定删除吗？");
			operateDialog.setLeftButtonText("取消");
			operateDialog.setRightButtonText("确定");
			operateDialog.setButtonListener(new ButtonLogoutListener());
		}
		operateDialog.show();
	}

	/**
	 * Cancel only closes the dialog; confirm closes it and sends operation "1" for deleteBlog to
	 * the activity.
	 */
	private class ButtonLogoutListener implements HemaButtonDialog.OnButtonListener
	{

		@Override
		public void onLeftButtonClick(HemaButtonDialog dialog)
		{
			dialog.cancel();
		}

		@Override
		public void onRightButtonClick(HemaButtonDialog dialog)
		{
			//删除
			dialog.cancel();
			((BlogInfoActivity) mContext).blogSaveoperate(deleteBlog.getId(), "1");
		}
	}

	/**
	 * Stores the pressed view's tagged post and, for the content text, shows the copy menu.
	 * Returns false, so the long press is reported as not consumed.
	 */
	@Override
	public boolean onLongClick(View v)
	{
		longBlog = (Blog) v.getTag();
		switch (v.getId())
		{
		case R.id.content:
			showLongDialog();
			break;

		default:
			break;
		}
		return false;
	}

	private AlertDialog.Builder builder;

	/**
	 * The builder is created once and reused; each call resets the title to the pressed post's
	 * author nickname.
	 */
	public void showLongDialog()
	{
		String title = longBlog.getNickname();
		if (builder == null)
		{
			builder = new AlertDialog.Builder(mContext);
		}
		builder.setTitle(title);
		builder.setItems(R.array.longCopy, new DialogClickListener());
		builder.show();
	}

	private class DialogClickListener implements
			android.content.DialogInterface.OnClickListener
	{
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			switch (which)
			{
			// Item 0 copies the post text. Above API 11 the content ClipboardManager is used; on
			// API 11 and below the older text ClipboardManager is.
			case 0:// 复制
				if (Build.VERSION.SDK_INT > 11)
				{
					ClipboardManager c = (ClipboardManager) mContext
							.getSystemService(Context.CLIPBOARD_SERVICE);
					c.setText(longBlog.getContent());
				}
				else
				{
					android.text.ClipboardManager c = (android.text.ClipboardManager) mContext
							.getSystemService(Context.CLIPBOARD_SERVICE);
					c.setText(longBlog.getContent());
				}
				XtomToastUtil.showShortToast(mContext, "复制成功");
				break;
			default:
				break;
			}
		}
	}
}
