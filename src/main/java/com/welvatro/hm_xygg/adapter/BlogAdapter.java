/*
 * Binds Blog entries to listitem_blog rows, loading the avatar and the shared image asynchronously
 * through the XtomListView, and shows the framework's empty view when the list is empty. Each
 * clickable view carries its Blog as a tag, and onClick and onLongClick read it into the public
 * blog field, which the vote paths and the delete dialog then use. Avatar taps open either the
 * user's own profile or another client's, and row taps open BlogInfoActivity with the blog id.
 * Vote taps animate the button and raise the local count before sending the operation.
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
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.hm_xygg.R;
import com.welvatro.hm_xygg.XYGGApplication;
import com.welvatro.hm_xygg.XYGGNetWorker;
import com.welvatro.hm_xygg.XYGGUtil;
import com.welvatro.hm_xygg.activity.BlogInfoActivity;
import com.welvatro.hm_xygg.activity.ClientInfoActivity;
import com.welvatro.hm_xygg.activity.MineBlogActivity;
import com.welvatro.hm_xygg.activity.MineInfoActivity;
import com.welvatro.hm_xygg.model.Blog;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.util.XtomImageUtil;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;

/**
 * Blog rows with like/dislike buttons. Keytype "1" routes votes through the hosting
 * MineBlogActivity and "2" through the page's worker, and only "2" wires the long-press delete menu.
 */
public class BlogAdapter extends HemaAdapter implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Created on the first long press and kept; later presses only retitle it and show it again.
     */
    private AlertDialog.Builder builder;
    private XtomListView listView;
    private ArrayList<Blog> blogs;
    /**
     * Blog of the last clicked or long-pressed view; the delete dialog's listener reads it when an
     * item is chosen, not when the dialog is built.
     */
    public Blog blog;
    private String keytype;
    private XYGGNetWorker netWorker;

    public BlogAdapter(Context context, XYGGNetWorker netWorker, ArrayList<Blog> blogs, XtomListView listView, String keytype) {
        super(context);
        this.netWorker = netWorker;
        this.blogs = blogs;
        this.listView = listView;
        this.keytype = keytype;
    }

    /**
     * Reports one row for an empty list so getView can return the empty view in it.
     */
    @Override
    public int getCount() {
        int size = blogs == null ? 0 : blogs.size();
        return size == 0 ? 1 : blogs.size();
    }

    /**
     * Kept separate from getCount, which never returns 0.
     */
    @Override
    public boolean isEmpty() {
        int size = blogs == null ? 0 : blogs.size();
        return size == 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * A recycled view is reused only if it carries a holder under TAG_VIEWHOLDER; an empty view
     * from an earlier call has none and is replaced by a fresh inflate.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (isEmpty()) {
            return getEmptyView(parent);
        }
        ViewHolder holder = null;
        if (convertView != null && convertView.getTag(R.id.TAG_VIEWHOLDER) != null) {
            holder = (ViewHolder) convertView.getTag(R.id.TAG_VIEWHOLDER);
        } else {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_blog, null);
            holder = new ViewHolder();
            findView(convertView, holder);
            convertView.setTag(R.id.TAG_VIEWHOLDER, holder);
        }
        Blog blog = blogs.get(position);
        setData(position, holder, blog);
        return convertView;
    }

    /**
     * The avatar and the shared image both queue on the same position with task indexes 0 and 1,
     * so each row can hold two pending loads.
     */
    private void setData(final int position, ViewHolder holder, Blog blog) {
        try {
            String path = blog.getAvatar();
            URL url = new URL(path);
            XtomImageTask task = new AvatarImageTask(holder.avatar, url, mContext, null);
            listView.addTask(position, 0, task);
        } catch (MalformedURLException e) {
            holder.avatar.setImageResource(R.drawable.default_avatar);
        }
        // The avatar stores its Blog under the keyed R.id.TAG rather than the plain tag, and
        // onClick reads it from there.
        holder.avatar.setTag(R.id.TAG, blog);
        holder.avatar.setOnClickListener(this);
        // 用户昵称
        holder.nickname.setText(blog.getNickname());
        // 发表时间
        String regdate = blog.getRegdate();
        // regdate is converted by XYGGUtil.TransTime before it is shown.
        holder.regdate.setText(XYGGUtil.TransTime(regdate));
        // 内容
        holder.content.setText(blog.getContent());
        // 所分享的图片
        if (isNull(blog.getImgurl())) {
            // With no image URL the image view is hidden; otherwise it is shown, and a URL that
            // fails to parse clears its bitmap.
            holder.image.setVisibility(View.GONE);
        } else {
            holder.image.setVisibility(View.VISIBLE);
            try {
                String path = blog.getImgurl();
                URL url = new URL(path);
                XtomImageTask task = new XtomImageTask(holder.image, url, mContext);
                listView.addTask(position, 1, task);
            } catch (MalformedURLException e) {
                holder.image.setImageBitmap(null);
            }
        }
        // 点赞数
        holder.goodcount.setText(blog.getGoodcount());
        // 点踩数
        holder.badcount.setText(blog.getBadcount());
        // 评论数
        holder.replycount.setText(blog.getReplycount());
        // dogood, dobad and allitem share the Blog as their plain tag, which onClick stores in the
        // blog field.
        holder.dogood.setTag(blog);
        holder.dogood.setOnClickListener(this);
        holder.dobad.setTag(blog);
        holder.dobad.setOnClickListener(this);
        holder.allitem.setTag(blog);
        holder.allitem.setOnClickListener(this);
        // viewflag "1" marks a like and "2" a dislike, and the matching icon (child 0 of its
        // group) is disabled; the else branches re-enable it so a recycled row does not keep a
        // stale state.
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
        // Only keytype "2" attaches the long press; keytype is fixed per adapter, so a reused row
        // never needs the listener removed.
        if ("2".equals(keytype)) {
            holder.allitem.setOnLongClickListener(this);
        }
    }

    /**
     * Rounds the avatar's corners with radius 15 before the bitmap reaches the view.
     */
    private class AvatarImageTask extends XtomImageTask {

        public AvatarImageTask(ImageView imageView, URL url, Object object, Size targetSize) {
            super(imageView, url, object, targetSize);
        }

        @Override
        public void setBitmap(Bitmap bitmap) {
            super.setBitmap(XtomImageUtil.getRoundedCornerBitmap(bitmap, 15));
        }

    }

    /**
     * Looks up every row view once per inflate; dogood and dobad are groups whose first child is
     * the icon that gets disabled and animated.
     */
    private void findView(View view, ViewHolder holder)

    {
        holder.allitem = view.findViewById(R.id.allitem);
        holder.avatar = (ImageView) view.findViewById(R.id.avatar);
        holder.nickname = (TextView) view.findViewById(R.id.nickname);
        holder.regdate = (TextView) view.findViewById(R.id.regdate);
        holder.content = (TextView) view.findViewById(R.id.content);
        holder.image = (ImageView) view.findViewById(R.id.image);
        // 点赞
        holder.dogood = (ViewGroup) view.findViewById(R.id.dogood);
        holder.goodcount = (TextView) view.findViewById(R.id.goodcount);
        // 点踩
        holder.dobad = (ViewGroup) view.findViewById(R.id.dobad);
        holder.badcount = (TextView) view.findViewById(R.id.badcount);
        // 评论数
        holder.ll_replycount = (ViewGroup) view.findViewById(R.id.ll_replycount);
        holder.replycount = (TextView) view.findViewById(R.id.replycount);
    }

    private static class ViewHolder {
        View allitem;
        ImageView avatar;
        TextView nickname;
        TextView regdate;
        TextView content;
        ImageView image;
        ViewGroup dogood;
        TextView goodcount;
        ViewGroup dobad;
        TextView badcount;
        ViewGroup ll_replycount;
        TextView replycount;
    }

    @Override
    public void onClick(View v) {
        // The plain tag is read first for every id; for the avatar the Blog comes from R.id.TAG
        // instead.
        blog = (Blog) v.getTag();
        switch (v.getId()) {
            case R.id.avatar: {
                Blog aBlog = (Blog) v.getTag(R.id.TAG);
                Intent aIt;
                // Compares the blog's client id with the logged-in user's id to choose between the
                // own-profile screen and the other-client screen, and both receive the id as "id".
                if (aBlog.getClient_id().equals(XYGGApplication.getInstance().getLoginUser().getId())) {
                    aIt = new Intent(mContext, MineInfoActivity.class);
                } else {
                    aIt = new Intent(mContext, ClientInfoActivity.class);
                }
                aIt.putExtra("id", aBlog.getClient_id());
                mContext.startActivity(aIt);
                break;
            }
            case R.id.allitem: {
                Intent bIt = new Intent(mContext, BlogInfoActivity.class);
                bIt.putExtra("id", blog.getId());
                mContext.startActivity(bIt);
                break;
            }
            case R.id.dogood: {
                // A blog that is already liked or disliked only gets a toast; either flag blocks
                // both votes, so a user cannot switch sides here.
                if (blog.getViewflag().equals("1")) {
                    XtomToastUtil.showShortToast(mContext, "你已赞过");
                    break;
                }
                if (blog.getViewflag().equals("2")) {
                    XtomToastUtil.showShortToast(mContext, "你已踩过");
                    break;
                }
                // Animates the icon, then raises the count and clears the allow flag locally, so
                // the row shows the new total right away.
                startAnimation((ViewGroup) v);
                blog.goodNumPlus();
                blog.setAllow(false);
                // For "1" the context must be a MineBlogActivity or the cast fails; "2" sends on the
                // page's worker, whose answer sets the viewflag. Other keytypes change only the local
                // count and send nothing. Liking sends operation "2" and disliking "6".
                if ("1".equals(keytype)) {
                    MineBlogActivity mBlogActivity = (MineBlogActivity) mContext;
                    mBlogActivity.blogSaveoperate(blog.getId(), "2");
                } else if ("2".equals(keytype)) {
                    netWorker.blogSaveoperate(XYGGApplication.getInstance().getLoginUser().getToken(), blog.getId(), "2");
                }

                break;
            }
            case R.id.dobad: {
                if (blog.getViewflag().equals("1")) {
                    XtomToastUtil.showShortToast(mContext, "你已赞过");
                    break;
                }
                if (blog.getViewflag().equals("2")) {
                    XtomToastUtil.showShortToast(mContext, "你已踩过");
                    break;
                }
                // Follows the same flow as liking, but raises the dislike count and clears the
                // allowbad flag.
                startAnimation((ViewGroup) v);
                blog.badNumPlus();
                blog.setAllowbad(false);
                if ("1".equals(keytype)) {
                    MineBlogActivity mBlogActivity = (MineBlogActivity) mContext;
                    mBlogActivity.blogSaveoperate(blog.getId(), "6");
                } else if ("2".equals(keytype)) {
                    netWorker.blogSaveoperate(XYGGApplication.getInstance().getLoginUser().getToken(), blog.getId(), "6");
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Disables the icon and scales it from 1.0 to 1.5 around its centre over 500 ms.
     * notifyDataSetChanged then rebinds the rows, so the raised count appears and setData sets the
     * icon's enabled state again from viewflag.
     */
    private void startAnimation(ViewGroup group) {
        View v = group.getChildAt(0);
        v.setEnabled(false);
        ScaleAnimation animation = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(500);
        v.startAnimation(animation);
        notifyDataSetChanged();
    }

    /**
     * Returning true consumes the long press, so the row's click listener does not also fire.
     */
    @Override
    public boolean onLongClick(View v) {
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

    /**
     * Choosing the first item of R.array.delete sends operation "5" for the current blog, and only
     * under keytype "2"; any other item just closes the list.
     */
    public void showLongDialog() {
        if (builder == null) {
            builder = new AlertDialog.Builder(mContext);
            builder.setTitle(blog.getName());
            builder.setItems(R.array.delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            if ("2".equals(keytype)) {
                                netWorker.blogSaveoperate(XYGGApplication.getInstance().getLoginUser().getToken(), blog.getId(), "5");
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
        }
        // Retitled on every show because the same builder is reused across different blogs.
        builder.setTitle(blog.getName());
        builder.show();
    }

}
