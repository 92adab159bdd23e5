/*
 * Shows community posts as rows of an XtomListView, with an optional sign-up row at the top when
 * applyflag is "1". getView inflates one of two layouts and caches a holder on the row.
 * setDataBlog then fills the row, queues the avatar and content image loads, and makes the adapter
 * the click handler for the avatar, row, like, dislike and video controls. Like and dislike update
 * the Blog in memory, then send the operation either through netWorker or through
 * MineBlogActivity, depending on keytype. For audio, a tap records the row in recodeplay_view and
 * asks the host screen to download the file; the host then calls recode_play with the local path,
 * and the completion listener clears recodeplay_view again.
 */
package com.welvatro.hm_xygg.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.hm_xygg.R;
import com.welvatro.hm_xygg.XYGGApplication;
import com.welvatro.hm_xygg.XYGGNetWorker;
import com.welvatro.hm_xygg.XYGGUtil;
import com.welvatro.hm_xygg.activity.BlogInfoActivity;
import com.welvatro.hm_xygg.activity.ClientInfoActivity;
import com.welvatro.hm_xygg.activity.CollectedActivity;
import com.welvatro.hm_xygg.activity.MineBlogActivity;
import com.welvatro.hm_xygg.activity.MineInfoActivity;
import com.welvatro.hm_xygg.activity.RegistrationActivity;
import com.welvatro.hm_xygg.fragment.CommunityFragment;
import com.welvatro.hm_xygg.model.Blog;
import com.welvatro.hm_xygg.model.User;
import com.welvatro.hm_xygg.videoplayer.PlayActivity;
import com.welvatro.hm_xygg.view.RecodePlayView2;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.util.XtomImageUtil;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;

public class CommunityBlogAdapter extends HemaAdapter 
	implements View.OnClickListener, View.OnLongClickListener{
	/**
	 * The owner's list is stored by reference, so changes the owner makes to it appear after
	 * notifyDataSetChanged.
	 */
	private ArrayList<Blog> blogs;
	private XtomListView listView;
	private XYGGNetWorker netWorker;
	/**
	 * "1" adds the sign-up row at position 0; it is compared with equals in several methods, so it
	 * must not be null.
	 */
	private String applyflag;
	private Fragment fragment;
	private AlertDialog.Builder builder;
	/**
	 * "0" means the host is CommunityFragment, "1" MineBlogActivity and "2" CollectedActivity, as
	 * the casts in the audio listener show; "2" also enables long-press delete.
	 */
	private String keytype;//操作判断
	/**
	 * Set from the tapped view's tag on every click or long press, and read later by the delete
	 * dialog.
	 */
	public Blog blog;
	private View clickView;//点击的录音view
	/**
	 * Root view of the row whose audio is being fetched or played, or null when no row is.
	 */
	private View recodeplay_view;//正在播放录音的view
	
	/**
	 * Both values must stay below the 2 returned by getViewTypeCount, because ListView uses them
	 * as indexes into its recycler.
	 */
	private static final int VIEWTYPE_BLOG = 1, VIEWYTPE_REGISTRATION = 0;
	
	public CommunityBlogAdapter(Context mContext, Fragment fragment, XYGGNetWorker netWorker,
			ArrayList<Blog> blogs, XtomListView listView,String applyflag,String keytype){
		super(mContext);
		this.fragment = fragment;
		this.netWorker = netWorker;
		this.blogs = blogs;
		this.listView = listView;
		this.applyflag = applyflag;
		this.keytype = keytype;
	}

	@Override
	public int getCount() {
		// For example, applyflag "1" with 3 blogs gives 4 rows, and with 0 blogs gives 1 row (the
		// sign-up row); any other flag with 0 blogs gives the single empty row.
		int datasize = blogs == null ? 0 : blogs.size();
		//没有数据时仍返回1，用于显示报名项或空视图
		if (applyflag.equals("1"))
		{
			return datasize == 0 ? 1 : blogs.size()+1;
		}
		else
		{
			return datasize == 0 ? 1 : blogs.size();
		}
	}
	

	/**
	 * Only with applyflag "1" is position 0 the sign-up row; otherwise every position is a blog.
	 */
	public int getItemViewType(int position) {
		if (applyflag.equals("1"))
		{
			if (position == 0)
				return VIEWYTPE_REGISTRATION;
			return VIEWTYPE_BLOG;
		}
		else
		{
			return VIEWTYPE_BLOG;
		}
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
    public boolean isEmpty() {
		// With applyflag "1" the sign-up row always exists, so the list is never empty and getView
		// never falls back to the empty view.
		int datasize = blogs == null ? 0 : blogs.size();
		if (applyflag.equals("1"))
		{
			return false;
		}
		else
		{
	        return datasize == 0;
		}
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Fills the single row that getCount reports when there is no data.
		if (isEmpty()) {
			return getEmptyView(parent);
		}
		int type = getItemViewType(position);
		// A recycled view without a holder tag, such as an earlier empty view, is inflated again
		// rather than cast.
		if (convertView == null || convertView.getTag(R.id.TAG_VIEWHOLDER) == null)
		{
			switch (type) 
			{
			case VIEWYTPE_REGISTRATION:
				convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_registratioin, null);
				RegistrationHolder regHolder = new RegistrationHolder();
				findViewRegistration(convertView, regHolder);
				convertView.setTag(R.id.TAG_VIEWHOLDER, regHolder);
				break;
			case VIEWTYPE_BLOG:
				convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_community_blog, null);
				BlogHolder blogHolder = new BlogHolder();
				findViewBlog(convertView, blogHolder);
				convertView.setTag(R.id.TAG_VIEWHOLDER, blogHolder);
				// The second tag lets the audio code reach the holder from the row root stored in
				// recodeplay_view.
				convertView.setTag(R.id.TAG, blogHolder);
				break;

			default:
				break;
			}
			
		}
		
		switch (type)
		{
		case VIEWYTPE_REGISTRATION:
			RegistrationHolder regHolder = (RegistrationHolder) convertView.getTag(R.id.TAG_VIEWHOLDER);
			setDataRegistration(regHolder);
			break;
		case VIEWTYPE_BLOG:
			BlogHolder blogHolder = (BlogHolder) convertView.getTag(R.id.TAG_VIEWHOLDER);
			// The index shifts past the sign-up row: with applyflag "1", position 3 reads
			// blogs.get(2).
			Blog blog = applyflag.equals("1") ? blogs.get(position-1) : blogs.get(position);
			setDataBlog(position, blogHolder, blog,convertView);
			break;

		default:
			break;
		}
		return convertView;
	}
	
	private void setDataRegistration(RegistrationHolder holder)
	{
		holder.ll_registration.setOnClickListener(this);
	}
	
	private void setDataBlog(int position, BlogHolder holder, Blog blog,View view)
	{
		// Must be computed before holder.mBlog is replaced. The check short-circuits, so
		// holder.mBlog is read only when this row is the playing row, which has already been bound
		// once.
		boolean keepVoice = recodeplay_view == view && blog.getId().equals(holder.mBlog.getId());
		holder.mBlog = blog;
		URL url;
		try {
			url = new URL(blog.getAvatar());
			XtomImageTask task = new AvatarImageTask(holder.avatar, url, mContext,
					null);
			// The avatar task uses 0 as its second key and the content image uses 1, so
			// both tasks of one row are queued separately.
			listView.addTask(position, 0, task);
		} catch (MalformedURLException e) {
			holder.avatar.setImageResource(R.drawable.default_avatar);
		}
		
		// Stored under R.id.TAG because onClick's avatar branch reads the blog from that key.
		holder.avatar.setTag(R.id.TAG, blog);
		holder.avatar.setOnClickListener(this);
		
		holder.nickname.setText(blog.getNickname());
		String regdate = blog.getRegdate();
		holder.regdate.setText(XYGGUtil.TransTime(regdate));
		holder.content.setText(blog.getContent());
		// The visibility is reset both ways because a recycled row may still carry the previous
		// blog's state.
		if(isNull(blog.getImgurl()))
			holder.image.setVisibility(View.GONE);
		else
		{
			holder.image.setVisibility(View.VISIBLE);
			try {
				url = new URL(blog.getImgurl());
				XtomImageTask task = new XtomImageTask(holder.image, url, mContext);
				listView.addTask(position, 1, task);
			} catch (MalformedURLException e) {
				// Clears any bitmap left from the row's previous blog.
				holder.image.setImageBitmap(null);
			}		
		}
		
		if(isNull(blog.getVideourl()))
		{
			holder.mvideo_play.setVisibility(View.GONE);
		}
		else
		{
			holder.mvideo_play.setVisibility(View.VISIBLE);
		}
		 
		// The tag is set even when the button is hidden, so the tag always matches the current
		// blog.
		holder.mvideo_play.setTag(blog);
		holder.mvideo_play.setOnClickListener(CommunityBlogAdapter.this);
		 
		if(isNull(blog.getAudiourl()))
		{
			holder.mrecodeplayrel.setVisibility(View.GONE);
		}
		else
		{
			holder.mrecodeplayrel.setVisibility(View.VISIBLE);
			// Rebinding resets the audio control to STATE_WAIT, except on the row still fetching or
			// playing this same blog's voice.
			if (!keepVoice)
			{
				holder.mrecodeplayview.initview(blog.getDuration()+"''",true);
				holder.mrecodeplayview.setstate(RecodePlayView2.STATE_WAIT);
			}
			// The plain tag gives the listener the holder, and R.id.TAG gives the row root, which
			// is compared against recodeplay_view.
			holder.mrecodeplayview.setTag(holder);
			holder.mrecodeplayview.setTag(R.id.TAG, view);
			holder.mrecodeplayview.setOnClickListener(recodeimgListener);
		}
		
		holder.goodcount.setText(blog.getGoodcount());
		holder.badcount.setText(blog.getBadcount());
		holder.replycount.setText(blog.getReplycount());
		holder.blog_type.setText(blog.getName());
		
		
		holder.dogood.setTag(blog);
		holder.dogood.setOnClickListener(this);
		
		holder.dobad.setTag(blog);
		holder.dobad.setOnClickListener(this);
		holder.allitem.setTag(blog);
		holder.allitem.setOnClickListener(this);
		
		// The onClick toasts show that viewflag "1" means already liked and "2" means already
		// disliked; the matching icon is disabled.
		if(blog.getViewflag().equals("1"))
		{
			holder.dogood.getChildAt(0).setEnabled(false);
		}
		else
		{
			holder.dogood.getChildAt(0).setEnabled(true);
		}
		if(blog.getViewflag().equals("2"))
		{
			holder.dobad.getChildAt(0).setEnabled(false);
		}
		else
		{
			holder.dobad.getChildAt(0).setEnabled(true);
		}
		
		// Every row from one adapter shares the same keytype, so the listener never has to be
		// removed on rebind.
		if("2".equals(keytype))
		{
			holder.allitem.setOnLongClickListener(this);
		}
		
	}
	
	private static class RegistrationHolder
	{
		LinearLayout ll_registration;
	}
	
	private static class BlogHolder
	{
		Blog mBlog;
		View allitem;
		ImageView avatar;
		TextView nickname, regdate, content;
		ImageView image;
		ViewGroup dogood;
		TextView goodcount;
		ViewGroup dobad;
		TextView badcount;
		ViewGroup ll_replycount;
		TextView replycount;
		TextView blog_type;//类型标签
		Button mvideo_play;//视频播放按钮
		RelativeLayout mrecodeplayrel;
		RecodePlayView2 mrecodeplayview;//录音播放按钮
	}
	
	private void findViewRegistration(View view, RegistrationHolder holder)
	{
		holder.ll_registration= (LinearLayout) view.findViewById(R.id.ll_registration);
	}
	
	private void findViewBlog(View view, BlogHolder holder)
	{
		holder.allitem = view.findViewById(R.id.allitem);
		holder.avatar = (ImageView) view.findViewById(R.id.avatar);
		holder.nickname = (TextView) view.findViewById(R.id.nickname);
		holder.blog_type = (TextView)view.findViewById(R.id.blog_type);
		holder.regdate = (TextView) view.findViewById(R.id.regdate);
		holder.content = (TextView) view.findViewById(R.id.content);
		holder.image = (ImageView) view.findViewById(R.id.image);
		holder.dogood = (ViewGroup) view.findViewById(R.id.dogood);
		holder.goodcount = (TextView) view.findViewById(R.id.goodcount);
		holder.dobad = (ViewGroup) view.findViewById(R.id.dobad);
		holder.badcount = (TextView) view.findViewById(R.id.badcount);
		holder.ll_replycount = (ViewGroup) view.findViewById(R.id.ll_replycount);
		holder.replycount = (TextView) view.findViewById(R.id.replycount);
		holder.mvideo_play = (Button)view.findViewById(R.id.video_play);
		holder.mrecodeplayrel = (RelativeLayout)view.findViewById(R.id.recodeplayrel);
		holder.mrecodeplayview = (RecodePlayView2)view.findViewById(R.id.recodeplayview);
	}

	@Override
	public void onClick(View v) {
		// The plain tag holds a Blog for the row, like, dislike and video views; the avatar and
		// sign-up views get no plain tag here.
		blog = (Blog) v.getTag();
		switch (v.getId()) {
		case R.id.avatar:
			Blog aBlog = (Blog) v.getTag(R.id.TAG);
			// 判断当前id是否为登录用户，如果是，跳转个人信息页面，否则跳转用户详情页面
			Intent aIt;
			// Opens the user's own profile screen when the post's client_id equals the logged-in
			// user's id.
			if(XYGGApplication.getInstance().getLoginUser().getId().equals(aBlog.getClient_id()))
			{
				aIt = new Intent(mContext, MineInfoActivity.class);
			}
			else
			{
				aIt = new Intent(mContext, ClientInfoActivity.class);
			}
			aIt.putExtra("id", aBlog.getClient_id());
			mContext.startActivity(aIt);
			break;
		case R.id.allitem:
			Intent bIt = new Intent(mContext, BlogInfoActivity.class);
			bIt.putExtra("id", blog.getId());
			mContext.startActivity(bIt);
			break;
		case R.id.dogood:
			// Either earlier vote blocks both actions, so each user casts at most one vote per
			// blog.
			if(blog.getViewflag().equals("1"))
			{
				XtomToastUtil.showShortToast(mContext, "你已赞过");
			}
			else if(blog.getViewflag().equals("2"))
			{
				XtomToastUtil.showShortToast(mContext, "你已踩过");
			}
			else
			{
				XYGGApplication application = XYGGApplication.getInstance();
				User user = application.getLoginUser();
				startAnimation((ViewGroup) v);
				//被赞数目加一
				blog.goodNumPlus();
				// Sends operation "2" for a like; keytype "1" routes it through MineBlogActivity,
				// and any other keytype sends nothing.
				blog.setAllow(false);
				//点赞
				if("0".equals(keytype)||"2".equals(keytype))
					netWorker.blogSaveoperate(user.getToken(), blog.getId(), "2");
				else if("1".equals(keytype))
					((MineBlogActivity)mContext).blogSaveoperate(blog.getId(), "2");
			}
			break;
		case R.id.dobad:
			if(blog.getViewflag().equals("1"))
			{
				XtomToastUtil.showShortToast(mContext, "你已赞过");
			}
			else if(blog.getViewflag().equals("2"))
			{
				XtomToastUtil.showShortToast(mContext, "你已踩过");
			}
			else
			{
				startAnimation((ViewGroup) v);
				//被踩数目加一
				blog.badNumPlus();
				blog.setAllowbad(false);
				//点踩
				if("0".equals(keytype)||"2".equals(keytype))
				netWorker.blogSaveoperate(XYGGApplication.getInstance().getLoginUser().getToken(), blog.getId(), "6");
				else if("1".equals(keytype))
					((MineBlogActivity)mContext).blogSaveoperate(blog.getId(), "6");
			}
			
			break;
		case R.id.video_play://视频播放
			Intent it = new Intent(mContext, PlayActivity.class);
			it.putExtra("url", blog.getVideourl());
			mContext.startActivity(it);
			break;
		case R.id.ll_registration://报名
			Intent intent = new Intent(mContext, RegistrationActivity.class);
			mContext.startActivity(intent);
			break;


		default:
			break;
		}
	}
	//点赞点踩的缩放动画，并切换赞踩状态图片
	private void startAnimation(ViewGroup v){
		View child = v.getChildAt(0);
		child.setEnabled(false);
		// Scales from 1.0 to 1.5 around the view's centre over 500 ms. The child is disabled first
		// so the icon shows its voted state.
		ScaleAnimation animation =new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(500);//设置动画持续时间
		child.startAnimation(animation);
		// The redraw reapplies the enabled states from viewflag.
		notifyDataSetChanged();
	}
	
	private class AvatarImageTask extends XtomImageTask{

		public AvatarImageTask(ImageView imageView, URL url, Object context,
				Size size) {
			super(imageView, url, context, size);
		}

		@Override
		public void setBitmap(Bitmap bitmap) {
			// Rounds the avatar with a corner radius of 15 before it is shown.
			super.setBitmap(XtomImageUtil.getRoundedCornerBitmap(
					bitmap, 15.0f));
		}
		
	}

	//长点按删除
	@Override
	public boolean onLongClick(View v) {
		// Returning true consumes the long press, so the row's click does not also open the detail
		// screen.
		blog = (Blog) v.getTag();
		switch (v.getId()) {
		case R.id.allitem:
			showLongDialog();
			break;

		default:
			break;
		}
		return true;
	}
	
	public void showLongDialog()
	{
		// The builder is created once. Its listener reads the blog field when an item is chosen,
		// so it always deletes the most recently long-pressed blog, and the title is reset before
		// each show.
		if(builder==null)
		{
			builder = new AlertDialog.Builder(mContext);
			builder.setTitle(blog.getName());
	        builder.setItems(R.array.delete,new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						//删除
						if("2".equals(keytype))
							netWorker.blogSaveoperate(XYGGApplication.getInstance().getLoginUser().getToken(), blog.getId(), "5");
						break;

					default:
						break;
					}
				}
	        	
			});
		}
        builder.setTitle(blog.getName());
        builder.show();
	}
	

	/**
	 * 开始录音播放
	 * @param blog_id 需要下载播放的录音id
	 * @param path 已经下载成功的录音路径
	 */
	public void recode_play(String blog_id,String path)
	{
		//只有在点击view播放后，没有释放view之前才播放下载回调回来的路径
		
		if(recodeplay_view!=null)
		{
			// The path arrives after the download; if another row was tapped in the meantime,
			// recodeplay_view already points to that row, and that row plays.
			BlogHolder rHolder = (BlogHolder)recodeplay_view.getTag(R.id.TAG);
			rHolder.mrecodeplayrel.setVisibility(View.VISIBLE);
			rHolder.mrecodeplayview.setpath(path);
			rHolder.mrecodeplayview.startplay();
			// When playback ends, this listener clears recodeplay_view.
			rHolder.mrecodeplayview.setcompltelisener(recodecompltelisener);
		}
		
	}
	/** 需要播放录音的view的listener*/
	private View.OnClickListener recodeimgListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			clickView = v;//点击的录音view
			
			// A second tap on the same row acts on the current state; STATE_WAIT means the
			// download is still pending, so the tap is ignored.
			if(recodeplay_view != null && recodeplay_view == (View)v.getTag(R.id.TAG))
			{//前后两次点击的是同一个view
				BlogHolder rHolder = (BlogHolder)recodeplay_view.getTag(R.id.TAG);
				int state = rHolder.mrecodeplayview.getstate();
				if(state == RecodePlayView2.STATE_WAIT)
				{
					log_w("state == RecodePlayView2.STATE_WAIT");
					return;
				}
				else if(state == RecodePlayView2.STATE_PLAY)
				{
					log_w("state == RecodePlayView2.STATE_PLAY");
					//取消播放
					rHolder.mrecodeplayview.stopplay();
					return;
				}
				else if(state == RecodePlayView2.STATE_PLAY_STOP)
				{
					//播放暂停,继续播放
					log_w("state == RecodePlayView2.STATE_PLAY_STOP");
					rHolder.mrecodeplayview.startplay();
					return;
				}
			}
			
			// A different row was tapped, so the previous row is stopped before the new one takes
			// over.
			if(recodeplay_view != null)
			{//前后两次点击的不是同一个view
				BlogHolder rHolder = (BlogHolder)recodeplay_view.getTag(R.id.TAG);
				rHolder.mrecodeplayview.stopplay();//控制释放前一个播放中的录音view
			}
			
			/**上一个播放录音停止播放后，播放当前点击的录音*/
			BlogHolder holder = (BlogHolder)v.getTag();
			recodeplay_view = (View)v.getTag(R.id.TAG);//自己控制播放录音的view
			// The row shows the waiting state until the host delivers the path through
			// recode_play.
			holder.mrecodeplayview.setstate(RecodePlayView2.STATE_WAIT);
			// The cast must match the host type that keytype stands for, or it throws
			// ClassCastException.
			if("0".equals(keytype))//社区页的录音点击下载
				((CommunityFragment)fragment).recode_down(holder.mBlog);
			else if("1".equals(keytype))//我的帖子页的录音点击下载
				((MineBlogActivity)mContext).recode_down(holder.mBlog);
			else if("2".equals(keytype))//收藏页的录音点击下载
				((CollectedActivity)mContext).recode_down(holder.mBlog);
		}
	};
	/** 当录音播放完成后，将录音view播放释放*/
	RecodePlayView2.OnCompletePlayListener recodecompltelisener = new RecodePlayView2.OnCompletePlayListener() {
		
		@Override
		public void onComplete() {
			// With the field cleared, the next tap on the same row starts a new download instead
			// of resuming.
			recodeplay_view = null;//自己控制播放录音的view
		}
	};
	/**暂停时停止录音播放*/
	public void onpause_recode_stop()
	{
		// Does nothing when no row is fetching or playing.
		if(recodeplay_view!=null)
		{
			// Reads the holder from the row root through R.id.TAG, which is only set on blog rows.
			final BlogHolder holder = (BlogHolder) recodeplay_view.getTag(R.id.TAG);
			if(holder!=null)
				holder.mrecodeplayview.onpause_stop();
		}
	}
}
