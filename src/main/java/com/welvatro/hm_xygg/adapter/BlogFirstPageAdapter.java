/*
 * Binds a list of blog posts, plus optional notice posts and a "post new" entry row, into an
 * XtomListView. The keytype string decides the layout: for "2", "3", "4", "6" and "7" an extra
 * release row sits at position 0, so every post index is shifted by one. getView picks one of
 * three row types, reuses each view through a holder stored under R.id.TAG_VIEWHOLDER, and hands
 * avatar and picture loading to the list view as image tasks. Taps on a row open a screen or send
 * a like, dislike or sign-in; keytype "1" sends these through FirstpageFragment and the release
 * keytypes send them through the shared XYGGNetWorker. When the list has no posts, a placeholder
 * view sized from the parent is returned instead of a post row.
 */
package com.welvatro.hm_xygg.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.hm_xygg.R;
import com.welvatro.hm_xygg.XYGGApplication;
import com.welvatro.hm_xygg.XYGGNetWorker;
import com.welvatro.hm_xygg.XYGGUtil;
import com.welvatro.hm_xygg.activity.BlogInfoActivity;
import com.welvatro.hm_xygg.activity.ClientInfoActivity;
import com.welvatro.hm_xygg.activity.MineInfoActivity;
import com.welvatro.hm_xygg.activity.SendBlogActivity;
import com.welvatro.hm_xygg.fragment.FirstpageFragment;
import com.welvatro.hm_xygg.model.Blog;
import com.welvatro.hm_xygg.model.User;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.util.XtomImageUtil;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;

/**
 * 说说页面的Adapter
 *
 */
public class BlogFirstPageAdapter extends HemaAdapter implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Row type ids used by getItemViewType; getViewTypeCount returns 3, so these must stay within
     * 0..2.
     */
    private static final int TYPE_BLOG = 0;
    private static final int TYPE_NOTICE = 1;
    private static final int TYPE_RELEASE = 2;
    /**
     * Text for the empty placeholder; setEmptyString replaces it.
     */
    private String emptyString = "列表为空";
    /**
     * Last post tapped or long-pressed, taken from the view tag before each handler runs; it is
     * public, so other code can read it.
     */
    public Blog blog;
    private ArrayList<Blog> blogs;
    private XtomListView listView;
    private TextView emptyTextView;
    /**
     * Selects both the release row (keytypes 2, 3, 4, 6, 7) and the route used to send operations
     * ("1" via the fragment, the release keytypes via the networker).
     */
    private String keytype;
    private Fragment fragment;
    private XYGGNetWorker networker;
    /**
     * Login user read once at construction; onClick uses it for the token, profile comparison and
     * the class, college or school id.
     */
    private User user;
    /**
     * Passed on to the send screen only for keytypes "3" and "7".
     */
    private String keyid;

    /**
     * Keeps the caller's list instance itself, so changes the caller makes to it show up after
     * notifyDataSetChanged.
     */
    public BlogFirstPageAdapter(Context mContext, Fragment fragment, ArrayList<Blog> blogs, XtomListView listView, String keytype, String keyid,
                                XYGGNetWorker networker) {
        super(mContext);
        this.fragment = fragment;
        this.blogs = blogs;
        this.listView = listView;
        this.keytype = keytype;
        this.networker = networker;
        this.keyid = keyid;
        user = XYGGApplication.getInstance().getLoginUser();
    }

    public int getCount() {
        int size = 0;
        if (blogs == null) {
            size = 0;
        } else {
            size = blogs.size();
        }
        // 这些类型在列表顶部多一个发布入口
        if ("2".equals(keytype) || "3".equals(keytype) || "4".equals(keytype) || "6".equals (keytype)|| "7".equals (keytype)) {
            // One extra row for the release entry. Example: keytype "3" with 0 posts gives 2 rows
            // (release + placeholder); with 5 posts it gives 6.
            return size == 0 ? 2 : blogs.size() + 1;
        }
        // Without a release row an empty list still reports 1 row, which getView turns into the
        // placeholder.
        return size == 0 ? 1 : blogs.size();
    }

    /**
     * Neither getItem nor getItemId carries data, so row handlers take the post from view tags
     * instead.
     */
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
        int type = TYPE_BLOG;
        // For release keytypes position 0 is always the release row, whatever the list holds.
        if ("2".equals(keytype) || "3".equals(keytype) || "4".equals(keytype) || "6".equals (keytype) || "7".equals (keytype)) {
            if (position==0) {
                return TYPE_RELEASE;
            } else if (blogs.size() > 0 && "1".equals(blogs.get(position - 1).getNoticeflag())) {
                type = TYPE_NOTICE;
            }
        } else if (blogs.size() > 0 && "1".equals(blogs.get(position).getNoticeflag())) {
            type = TYPE_NOTICE;
        }

        return type;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    /**
     * Counts only posts, so it is true even when getCount reports 2 for the release row plus
     * placeholder.
     */
    public boolean isEmpty() {
        return (blogs == null ? 0 : blogs.size()) == 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (isEmpty()) {
            // Keytype "1" has a single row when empty, and it gets a placeholder of full parent
            // height.
            if (keytype.equals("1")) {
                return getEmptyView(parent, "0");
            }
            // The release row is TYPE_RELEASE, so it skips this and is built normally; the entry
            // stays usable on an empty list.
            int type1 = getItemViewType(position);
            if (type1 == TYPE_BLOG || type1 == TYPE_NOTICE ) {
                return getEmptyView(parent, "1");
            }
        }
        int type = getItemViewType(position);
        // Placeholder views carry no holder tag, so a recycled placeholder is never reused as a
        // post row; a fresh layout is inflated instead.
        if (convertView == null || convertView.getTag(R.id.TAG_VIEWHOLDER) == null) {
            switch (type) {
                case TYPE_BLOG:
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_first_page_blog, null);
                    BlogHolder bHolder = new BlogHolder();
                    findViewBlog(convertView, bHolder);
                    convertView.setTag(R.id.TAG_VIEWHOLDER, bHolder);
                    break;
                case TYPE_NOTICE:
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_blog_notice, null);
                    NoticeHolder nHolder = new NoticeHolder();
                    findViewNotice(convertView, nHolder);
                    convertView.setTag(R.id.TAG_VIEWHOLDER, nHolder);
                    break;
                case TYPE_RELEASE:
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_release, null);
                    ReleaseHolder regHolder = new ReleaseHolder();
                    findViewRelease(convertView, regHolder);
                    convertView.setTag(R.id.TAG_VIEWHOLDER, regHolder);
                    break;

                default:
                    break;
            }
        }

        // Binding runs on every call, new or recycled view, so every visible field and listener
        // must be reset here.
        switch (type) {
            case TYPE_BLOG:
                BlogHolder bHolder = (BlogHolder) convertView.getTag(R.id.TAG_VIEWHOLDER);
                setBlogData(position, bHolder);
                break;
            case TYPE_NOTICE:
                NoticeHolder nHolder = (NoticeHolder) convertView.getTag(R.id.TAG_VIEWHOLDER);
                setNoticeData(position, nHolder);
                break;
            case TYPE_RELEASE:
                ReleaseHolder regHolder = (ReleaseHolder) convertView.getTag(R.id.TAG_VIEWHOLDER);
                setDataRelease(regHolder);
                break;

            default:
                break;
        }

        return convertView;
    }

    private void setBlogData(int position, BlogHolder holder) {
        //ui 解析
        Blog blog;
        // Same offset as getItemViewType: with a release row, position 1 maps to blogs[0].
        if ("2".equals(keytype) || "3".equals(keytype) || "4".equals(keytype) || "6".equals (keytype) || "7".equals (keytype)) {
            blog = blogs.get(position - 1);
        } else {
            blog = blogs.get(position);
        }
        //头像
        try {
            String path = blog.getAvatar();
            URL url = new URL(path);
            // Avatars go through AvatarImageTask to get rounded corners; the last argument is
            // passed as null.
            XtomImageTask task = new AvatarImageTask(holder.avatar, url,
                    mContext, null);

            // Tasks are queued on the list view with the row position and an index per image; post
            // rows use 0 and 1, notice rows use 2 and 3.
            listView.addTask(position, 0, task);

        } catch (MalformedURLException e) {
            // An avatar address that fails URL parsing shows the bundled default avatar.
            holder.avatar.setImageResource(R.drawable.default_avatar);
        }
        // Stored under the R.id.TAG key, not as the plain tag, so onClick reads the avatar's post
        // with that key.
        holder.avatar.setTag(R.id.TAG, blog);
        holder.avatar.setOnClickListener(this);
        //昵称
        holder.nickname.setText(blog.getNickname());
        //日期处理
        String regdate = blog.getRegdate();
        holder.regdate.setText(XYGGUtil.TransTime(regdate));
        //内容
        holder.content.setText(blog.getContent());

        // Without a picture address the image view is removed from the layout, not just left
        // blank.
        if (isNull(blog.getImgurl())) {
            holder.image.setVisibility(View.GONE);
        } else {
            holder.image.setVisibility(View.VISIBLE);
            //主图
            try {
                String path = blog.getImgurl();
                URL url = new URL(path);
                XtomImageTask task = new XtomImageTask(holder.image, url,
                        mContext);
                listView.addTask(position, 1, task);
            } catch (MalformedURLException e) {
                // Clears the bitmap so a recycled row does not keep showing the previous post's
                // picture.
                holder.image.setImageBitmap(null);
            }
        }
        // The more button shows only in keytype "1" and only on posts whose client_id differs from
        // the login user's id.
        if ("1".equals(keytype)) {
            User user = XYGGApplication.getInstance().getLoginUser();
            if(user.getId().equals(blog.getClient_id())){
                //自己的说说
                holder.ib_more.setVisibility(View.GONE);
            } else {
                //别人的说说
                holder.ib_more.setVisibility(View.VISIBLE);
            }
        } else {
            holder.ib_more.setVisibility(View.GONE);
        }

        holder.goodcount.setText(blog.getGoodcount());
        holder.badcount.setText(blog.getBadcount());
        holder.replycount.setText(blog.getReplycount());
        //点赞
        holder.dogood.setTag(blog);
        holder.dogood.setOnClickListener(this);
        //点踩
        holder.dobad.setTag(blog);
        holder.dobad.setOnClickListener(this);

        // Viewflag "1" disables the like icon and "2" the dislike icon; any other value enables
        // both. Both branches are needed because recycled rows may carry a disabled icon.
        if (blog.getViewflag().equals("1")) {
            holder.dogood.getChildAt(0).setEnabled(false);
        } else {
            holder.dogood.getChildAt(0).setEnabled(true);
        }
        if (blog.getViewflag().equals("2")) {
            holder.dobad.getChildAt(0).setEnabled(false);
        } else {
            holder.dobad.getChildAt(0).setEnabled(true);
        }

        // The whole row carries the post as its plain tag for the open-detail tap and the long
        // press.
        holder.allitem.setTag(blog);
        holder.allitem.setOnClickListener(this);
        holder.allitem.setOnLongClickListener(this);

        holder.ib_more.setTag(blog);
        holder.ib_more.setOnClickListener(this);
    }

    private void findViewRelease(View view, ReleaseHolder holder) {
        holder.ll_release = (LinearLayout) view.findViewById(R.id.ll_release);
    }

    private void setNoticeData(int position, NoticeHolder holder) {
        Blog blog;
        // Same position-to-index shift as setBlogData.
        if ("2".equals(keytype) || "3".equals(keytype) || "4".equals(keytype) || "6".equals (keytype) || "7".equals (keytype)) {
            blog = blogs.get(position - 1);
        } else {
            blog = blogs.get(position);
        }
        //头像
        try {
            String path = blog.getAvatar();
            URL url = new URL(path);
            XtomImageTask task = new AvatarImageTask(holder.avatar, url,
                    mContext, null);
            listView.addTask(position, 2, task);
        } catch (MalformedURLException e) {
            holder.avatar.setImageResource(R.drawable.default_avatar);
        }
        holder.avatar.setTag(R.id.TAG, blog);
        holder.avatar.setOnClickListener(this);
        //昵称
        holder.nickname.setText(blog.getNickname());
        //日期处理
        String regdate = blog.getRegdate();
        holder.regdate.setText(XYGGUtil.TransTime(regdate));
        //内容
        holder.content.setText(blog.getContent());

        if (isNull(blog.getImgurl())) {
            holder.image.setVisibility(View.GONE);
        } else {
            holder.image.setVisibility(View.VISIBLE);
            //主图
            try {
                String path = blog.getImgurl();
                URL url = new URL(path);
                XtomImageTask task = new XtomImageTask(holder.image, url,
                        mContext);
                listView.addTask(position, 3, task);
            } catch (MalformedURLException e) {
                holder.image.setImageBitmap(null);
            }
        }

        // Signflag "1" shows a disabled sign-in icon and the "已签到" label; any other value shows
        // the active icon and "签到", each followed by the count.
        if (blog.getSignflag().equals("1")) {
            //已签到
            holder.signin.getChildAt(0).setEnabled(false);
            holder.signcount.setText("已签到 " + blog.getSigncount());
        } else {
            //未签到
            holder.signin.getChildAt(0).setEnabled(true);
            holder.signcount.setText("签到 " + blog.getSigncount());
        }

        holder.replycount.setText(blog.getReplycount());
        //签到
        holder.signin.setTag(blog);
        holder.signin.setOnClickListener(this);

        holder.allitem.setTag(blog);
        holder.allitem.setOnClickListener(this);
        holder.allitem.setOnLongClickListener(this);
    }


    /**
     * Every id looked up here must exist in listitem_first_page_blog, or the binding steps receive
     * null views.
     */
    private void findViewBlog(View view, BlogHolder holder) {
        holder.allitem = view.findViewById(R.id.allitem);
        holder.avatar = (ImageView) view.findViewById(R.id.avatar);
        holder.nickname = (TextView) view.findViewById(R.id.nickname);
        holder.regdate = (TextView) view.findViewById(R.id.regdate);
        holder.content = (TextView) view.findViewById(R.id.content);
        holder.image = (ImageView) view.findViewById(R.id.image);
        holder.dogood = (ViewGroup) view.findViewById(R.id.dogood);
        holder.goodcount = (TextView) view.findViewById(R.id.goodcount);
        holder.dobad = (ViewGroup) view.findViewById(R.id.dobad);
        holder.badcount = (TextView) view.findViewById(R.id.badcount);
        holder.ll_replycount = (ViewGroup) view.findViewById(R.id.ll_replycount);
        holder.replycount = (TextView) view.findViewById(R.id.replycount);
        holder.ib_more = (ImageButton) view.findViewById(R.id.ib_more);
    }

    /**
     * Looks up the views of listitem_blog_notice; the notice layout has sign-in views and no like,
     * dislike or more buttons.
     */
    private void findViewNotice(View view, NoticeHolder holder) {
        holder.allitem = view.findViewById(R.id.allitem);
        holder.avatar = (ImageView) view.findViewById(R.id.avatar);
        holder.nickname = (TextView) view.findViewById(R.id.nickname);
        holder.regdate = (TextView) view.findViewById(R.id.regdate);
        holder.content = (TextView) view.findViewById(R.id.content);
        holder.image = (ImageView) view.findViewById(R.id.image);
        holder.signin = (ViewGroup) view.findViewById(R.id.signin);
        holder.signcount = (TextView) view.findViewById(R.id.signcount);
        holder.replycount = (TextView) view.findViewById(R.id.replycount);
    }


    /**
     * The release row has no data; it only needs the click handler.
     */
    private void setDataRelease(ReleaseHolder holder) {
        holder.ll_release.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Avatars keep their post under R.id.TAG, so for them this plain tag is not the post; the
        // avatar case reads its own.
        blog = (Blog) v.getTag();
        switch (v.getId()) {
            case R.id.avatar:
                Blog aBlog = (Blog) v.getTag(R.id.TAG);
                // A post with client_id "1" opens no profile. Otherwise the user's own posts open
                // MineInfoActivity and others open ClientInfoActivity, both given the client id.
                if (!aBlog.getClient_id().equals("1")) {
                    Intent aIt;
                    if (user.getId().equals(aBlog.getClient_id())) {
                        aIt = new Intent(mContext, MineInfoActivity.class);
                    } else {
                        aIt = new Intent(mContext, ClientInfoActivity.class);
                    }
                    aIt.putExtra("id", aBlog.getClient_id());
                    mContext.startActivity(aIt);
                }
                break;
            case R.id.allitem:
                Intent bIt = new Intent(mContext, BlogInfoActivity.class);
                bIt.putExtra("id", blog.getId());
                mContext.startActivity(bIt);
                break;
            case R.id.dogood:
                // A post that is already liked ("1") or disliked ("2") cannot be liked again; a
                // toast explains which and nothing is sent.
                if (blog.getViewflag().equals("1")) {
                    XtomToastUtil.showShortToast(mContext, "你已赞过");
                } else if (blog.getViewflag().equals("2")) {
                    XtomToastUtil.showShortToast(mContext, "你已踩过");
                } else {
                    startAnimation((ViewGroup) v);
                    // Counts and flags change locally before the request. The rebind queued by
                    // startAnimation runs after this handler returns, so the row shows the new
                    // count at once.
                    blog.goodNumPlus();
                    blog.setAllow(false);
                    // Operation "2" goes through the fragment for keytype "1" and through the
                    // networker with the user's token for the release keytypes; any other keytype
                    // changes only the local counts.
                    if ("1".equals(keytype)) {
                        ((FirstpageFragment) fragment).blogSaveoperate(blog.getId(), "2");
                    } else if ("2".equals(keytype) || "3".equals(keytype) || "4".equals(keytype) || "6".equals (keytype)|| "7".equals (keytype)) {
                        networker.blogSaveoperate(user.getToken(), blog.getId(), "2");
                    }
                }
                break;
            case R.id.dobad:
                // Same checks as a like: a post already liked or disliked shows a toast and sends
                // nothing.
                if (blog.getViewflag().equals("1")) {
                    XtomToastUtil.showShortToast(mContext, "你已赞过");
                } else if (blog.getViewflag().equals("2")) {
                    XtomToastUtil.showShortToast(mContext, "你已踩过");
                } else {
                    // The dislike path mirrors the like path, but with operation code "6".
                    startAnimation((ViewGroup) v);
                    blog.badNumPlus();
                    blog.setAllowbad(false);
                    if ("1".equals(keytype)) {
                        ((FirstpageFragment) fragment).blogSaveoperate(blog.getId(), "6");
                    } else if ("2".equals(keytype) || "3".equals(keytype) || "4".equals(keytype) || "6".equals (keytype)|| "7".equals (keytype)) {
                        networker.blogSaveoperate(user.getToken(), blog.getId(), "6");
                    }
                }
                break;
            case R.id.signin:
                // Sign-in proceeds only when signflag is exactly "0"; any other value shows the
                // already-signed toast. The operation code is "9", routed by keytype like the
                // others.
                if (blog.getSignflag().equals("0")) {
                    startAnimation((ViewGroup) v);
                    blog.signinPlus();
                    if ("1".equals(keytype)) {
                        ((FirstpageFragment) fragment).blogSaveoperate(blog.getId(), "9");
                    } else if ("2".equals(keytype) || "3".equals(keytype) || "4".equals(keytype) || "6".equals (keytype)|| "7".equals (keytype)) {
                        networker.blogSaveoperate(user.getToken(), blog.getId(), "9");
                    }
                } else {
                    XtomToastUtil.showShortToast(mContext, "你已签到");
                }
                break;
            case R.id.ib_more:
                ((FirstpageFragment) fragment).showPopMenu(blog);
                break;
            case R.id.ll_release:
                Intent intent = new Intent(mContext, SendBlogActivity.class);
                intent.putExtra("keytype", keytype);
                // The id sent to the compose screen depends on keytype: "2" the user's class id,
                // "3" and "7" the keyid from the constructor, "4" the college id, "6" the school
                // id. Any other keytype sends no keyid.
                if (keytype.equals("2")) {
                    intent.putExtra("keyid", user.getClass_id());
                } else if (keytype.equals("3") || keytype.equals("7")) {
                    intent.putExtra("keyid", keyid);
                } else if (keytype.equals("4")) {
                    intent.putExtra("keyid", user.getCollege_id());

                } else if (keytype.equals("6")) {
                    intent.putExtra("keyid", user.getSchool_id());
                }

                mContext.startActivity(intent);
                break;
            default:
                break;
        }
    }


    /**
     * Disables the button's first child, which is the icon that setBlogData toggles, so it looks
     * used at once. It then scales that icon.
     */
    private void startAnimation(ViewGroup v) {
        View v1 = v.getChildAt(0);
        v1.setEnabled(false);
        // Scales from 1x to 1.5x on both axes around the icon's centre (0.5, 0.5 relative to
        // itself) over 500 ms; no fill-after is set, so the icon returns to normal size.
        ScaleAnimation animation = new ScaleAnimation(1, 1.5f, 1, 1.5f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(500);
        v1.startAnimation(animation);
        // Asks the list to rebind rows so updated counts and flags appear; the bound row then sets
        // the icon state from the post's flags.
        notifyDataSetChanged();
    }

    /**
     * Every long press is consumed (true) after saving the row's post in blog; no other action
     * runs.
     */
    @Override
    public boolean onLongClick(View v) {
        blog = (Blog) v.getTag();
        switch (v.getId()) {
            default:
                return true;
        }
    }

    /**
     * Image task that rounds the corners of each loaded avatar with a 15-pixel radius before it is
     * shown.
     */
    private class AvatarImageTask extends XtomImageTask {

        public AvatarImageTask(ImageView imageView, URL url, Object context,
                               Size size) {
            super(imageView, url, context, size);
        }

        @Override
        public void setBitmap(Bitmap bitmap) {
            super.setBitmap(XtomImageUtil.getRoundedCornerBitmap(
                    bitmap, 15.0f));
        }

    }


    /**
     * Holds the views of a post row, looked up once by findViewBlog and reused while the view is
     * recycled.
     */
    private static class BlogHolder {

        View allitem;
        //头像
        ImageView avatar;
        //昵称
        TextView nickname;
        //发表日期
        TextView regdate;
        //内容
        TextView content;
        //图片
        ImageView image;
        //点赞
        ViewGroup dogood;
        TextView goodcount;
        //点踩
        ViewGroup dobad;
        TextView badcount;
        ViewGroup ll_replycount;
        TextView replycount;

        ImageButton ib_more;
    }

    /**
     * Holds the views of a notice row, which has sign-in views in place of the like, dislike and
     * more buttons.
     */
    private static class NoticeHolder {
        View allitem;
        ImageView avatar;
        TextView nickname;
        TextView regdate;

        TextView content;
        ImageView image;
        ViewGroup signin;
        TextView signcount;
        TextView replycount;
    }


    /**
     * Holds the single clickable container of the release row.
     */
    private static class ReleaseHolder {
        LinearLayout ll_release;
    }

    /**
     * Inflates a new placeholder on every call and keeps it in emptyTextView so setEmptyString can
     * update the visible text.
     */
    public View getEmptyView(final ViewGroup parent, String type) {
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.listitem_empty, null);
        emptyTextView = (TextView) view.findViewById(R.id.textview);
        emptyTextView.setText(emptyString);
        // Size comes from the parent's current size; before the first layout pass the parent
        // reports 0, and the placeholder gets that too.
        int width = parent.getWidth();
        int height;
        if (type.equals("1")) {
            // Type "1" is used for the non-"1" keytypes and comes out 50dp shorter than the
            // parent; type "0" (keytype "1") fills the full height.
            height = parent.getHeight() - XYGGUtil.dip2px(mContext, 50);
        } else {
            height = parent.getHeight();
        }
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(width,
                height);
        view.setLayoutParams(params);
        return view;
    }

    /**
     * Changes the visible placeholder, if one was built, and stores the text for placeholders
     * built later.
     */
    @Override
    public void setEmptyString(String emptyString) {
        if (emptyTextView != null) {
            emptyTextView.setText(emptyString);
        }
        this.emptyString = emptyString;
    }


}
