/*
 * Builds a friend list with two fixed header rows, a search entry and an invite entry, followed by
 * one row per client, or an empty-message row when there are none. getCount, getItemViewType and
 * setData share an offset of two: client i sits at row i + 2. getView inflates a row only when the
 * recycled view has no holder under TAG_VIEWHOLDER, then binds it on every call. All row clicks go
 * to this adapter's onClick, which dispatches on view id; member rows carry their Client in view
 * tags. Avatars load through the list view with corners rounded by ImageTask.
 */
package com.welvatro.hm_xygg.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.hm_xygg.R;
import com.welvatro.hm_xygg.XYGGApplication;
import com.welvatro.hm_xygg.XYGGUtil;
import com.welvatro.hm_xygg.activity.ClientInfoActivity;
import com.welvatro.hm_xygg.activity.FriendSearchActivity;
import com.welvatro.hm_xygg.activity.InviteFriendActivity;
import com.welvatro.hm_xygg.activity.MineInfoActivity;
import com.welvatro.hm_xygg.chat.ChatPrivateActivity;
import com.welvatro.hm_xygg.model.Client;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.util.XtomImageUtil;
import xtom.frame.view.XtomListView;

/**
 * 好友列表
 *
 */
public class FriendAdapter extends HemaAdapter implements View.OnClickListener {
    /**
     * Row types match positions: 0 is search, 1 is invite, 2 and above are members.
     */
    private static final int TYPE_SEARCH = 0;
    private static final int TYPE_INVITE = 1;
    private static final int TYPE_MEMBER = 2;
    /**
     * Clients shown from row 2 on; a null list counts as empty.
     */
    private ArrayList<Client> clients;
    private String emptyString = "列表为空";
    /**
     * Avatar loads are queued through this list view rather than an activity's image worker.
     */
    private XtomListView listView;

    public FriendAdapter(Context context, ArrayList<Client> clients,
                         XtomListView listView) {
        super(context);
        this.clients = clients;
        this.listView = listView;
    }

    @Override
    public int getCount() {
        // Examples: 0 clients gives 3 rows (search, invite, empty); 5 clients gives 7.
        int originCount = clients == null ? 0 : clients.size();
        return originCount == 0 ? 3 : clients.size() + 2;
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_SEARCH : position == 1 ? TYPE_INVITE
                : TYPE_MEMBER;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public boolean isEmpty() {
        return clients == null ? true : clients.size() == 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The empty view takes the first member slot and carries no TAG_VIEWHOLDER, so it is never
        // reused as a member row.
        if (isEmpty() && position == 2) {
            convertView = getEmptyView(parent);
        } else {
            int type = getItemViewType(position);
            if (convertView == null
                    || convertView.getTag(R.id.TAG_VIEWHOLDER) == null) {
                switch (type) {
                    case TYPE_SEARCH:
                        convertView = LayoutInflater.from(mContext).inflate(
                                R.layout.listitem_friend_0, null);
                        ViewHolder0 holder0 = new ViewHolder0();
                        findView0(convertView, holder0);
                        convertView.setTag(R.id.TAG_VIEWHOLDER, holder0);
                        break;
                    case TYPE_INVITE:
                        convertView = LayoutInflater.from(mContext).inflate(
                                R.layout.listitem_invite_member, null);
                        ReleaseHolder regHolder = new ReleaseHolder();
                        findViewRelease(convertView, regHolder);
                        convertView.setTag(R.id.TAG_VIEWHOLDER, regHolder);
                        break;
                    case TYPE_MEMBER:
                        if (isEmpty()) {
                            convertView = getEmptyView(parent);
                            return convertView;
                        }
                        convertView = LayoutInflater.from(mContext).inflate(
                                R.layout.listitem_friend_1, null);
                        ViewHolder holder = new ViewHolder();
                        findView(convertView, holder);
                        convertView.setTag(R.id.TAG_VIEWHOLDER, holder);
                        break;
                }
            }
            // Binding runs for both new and reused rows.
            switch (type) {
                case TYPE_SEARCH:
                    ViewHolder0 holder0 = (ViewHolder0) convertView
                            .getTag(R.id.TAG_VIEWHOLDER);
                    setData0(position, holder0);
                    break;
                case TYPE_INVITE:
                    ReleaseHolder rHolder = (ReleaseHolder) convertView
                            .getTag(R.id.TAG_VIEWHOLDER);
                    setDataRelease(rHolder);
                    break;
                case TYPE_MEMBER:
                    ViewHolder holder = (ViewHolder) convertView
                            .getTag(R.id.TAG_VIEWHOLDER);
                    setData(position, holder);
                    break;
            }
        }
        return convertView;
    }

    private void setData(int position, ViewHolder holder) {
        // Position 2 reads clients[0], position 3 reads clients[1], and so on.
        Client client = clients.get(position - 2);
        // The top strip shows only above the first member row.
        if (position == 2) {
            holder.top.setVisibility(View.VISIBLE);
        } else {
            holder.top.setVisibility(View.GONE);
        }
        // 加载图片
        try {
            String path = client.getAvatar();
            URL url = new URL(path);
            ImageTask task = new ImageTask(holder.avatar, url, mContext, null);
            // ImageTask rounds the avatar before it is shown; the catch below clears the avatar so
            // a recycled row does not keep the previous client's picture.
            listView.addTask(position, 0, task);
        } catch (MalformedURLException e) {
            holder.avatar.setImageDrawable(null);
        }
        // 设置数据
        holder.nickname.setText(client.getNickname());
        holder.remark.setText(client.getMemo());
        holder.operate.setImageResource(R.drawable.member_chat);
        // The avatar keeps its client under R.id.TAG while operate and allitem use the plain tag;
        // onClick reads each the same way, so both must change together.
        holder.avatar.setOnClickListener(this);
        holder.avatar.setTag(R.id.TAG, client);
        holder.operate.setOnClickListener(this);
        holder.operate.setTag(client);
        holder.allitem.setOnClickListener(this);
        holder.allitem.setTag(client);
    }

    private void setDataRelease(ReleaseHolder holder) {
        // The invite row needs no data, only its click listener.
        holder.ll_release.setOnClickListener(this);
    }

    private void setData0(int position, ViewHolder0 holder) {
        holder.search.setOnClickListener(this);
    }

    private void findView0(View view, ViewHolder0 holder) {
        holder.search = view.findViewById(R.id.search);
    }

    private void findView(View view, ViewHolder holder) {
        holder.avatar = (ImageView) view.findViewById(R.id.avatar);
        holder.nickname = (TextView) view.findViewById(R.id.nickname);
        holder.remark = (TextView) view.findViewById(R.id.remark);
        holder.operate = (ImageView) view.findViewById(R.id.operate);
        holder.top = view.findViewById(R.id.top);
        holder.bottom = view.findViewById(R.id.bottom);
        holder.allitem = view.findViewById(R.id.allitem);
    }

    private void findViewRelease(View view, ReleaseHolder holder) {
        holder.ll_release = (LinearLayout) view.findViewById(R.id.ll_release);
        holder.invite = (TextView) view.findViewById(R.id.invite);
        // The invite label is set once, when the row is created.
        holder.invite.setText("好友");
    }

    private static class ViewHolder {
        View top;
        ImageView avatar;
        TextView nickname, remark;
        ImageView operate;
        View bottom;
        View allitem;

    }

    private static class ViewHolder0 {
        View view;
        View search;
    }

    private static class ReleaseHolder {
        LinearLayout ll_release;
        TextView invite;
    }

    /**
     * Views are told apart by id. Both avatar and allitem open a profile, and it is the user's own
     * profile when the ids match. This requires getLoginUser() to be non-null.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.avatar:// 查看用户详情
                Client client = (Client) v.getTag(R.id.TAG);
                Intent it;
                // The logged-in user's id must be non-null as well, since equals is called on it.
                if (XYGGApplication.getInstance().getLoginUser().getId()
                        .equals(client.getClient_id())) {
                    it = new Intent(mContext, MineInfoActivity.class);
                } else {
                    it = new Intent(mContext, ClientInfoActivity.class);
                }
                it.putExtra("id", client.getClient_id());
                mContext.startActivity(it);
                break;
            case R.id.search:// 跳转到搜索好友
                Intent sIntent = new Intent(mContext,
                        FriendSearchActivity.class);
                mContext.startActivity(sIntent);
                break;
            case R.id.allitem:
                Client client1 = (Client) v.getTag();
                Intent ite = null;
                if (XYGGApplication.getInstance().getLoginUser().getId()
                        .equals(client1.getClient_id())) {
                    ite = new Intent(mContext, MineInfoActivity.class);
                } else {
                    ite = new Intent(mContext, ClientInfoActivity.class);
                }
                ite.putExtra("id", client1.getClient_id());
                mContext.startActivity(ite);

                break;
            // The chat screen receives the client's id, nickname and avatar as its target.
            case R.id.operate:// 开启聊天界面
                Client oClient = (Client) v.getTag();
                Intent oIntent = new Intent(mContext, ChatPrivateActivity.class);
                oIntent.putExtra("to_client_id", oClient.getClient_id());
                oIntent.putExtra("to_nickname", oClient.getNickname());
                oIntent.putExtra("to_avatar", oClient.getAvatar());
                mContext.startActivity(oIntent);
                break;
            // Any view whose id matches none of these cases falls through to default and does
            // nothing.
            case R.id.ll_release:
                Intent intent = new Intent(mContext, InviteFriendActivity.class);
                mContext.startActivity(intent);
                break;
            default:
                break;
        }

    }

    @Override
    public View getEmptyView(ViewGroup parent) {
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.listitem_empty, null);
        emptyTextView = (TextView) view.findViewById(R.id.textview);
        emptyTextView.setText(emptyString);
        int width = parent.getWidth();
        // Example: a 800px parent at density 2 gives 800 - 220 = 580px, leaving room for the two
        // header rows.
        int height = parent.getHeight() - XYGGUtil.dip2px(mContext, 110);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(width,
                height);
        view.setLayoutParams(params);
        return view;
    }

    /**
     * Last empty-message view built, kept so setEmptyString can update it in place.
     */
    private TextView emptyTextView;

    @Override
    public void setEmptyString(String content) {
        if (emptyTextView != null) {
            emptyTextView.setText(content);
        }
        // Stored so empty views built later use the new text.
        emptyString = content;
    }

    /**
     * Rounds each loaded bitmap's corners with radius 15 before handing it to the base task.
     */
    private class ImageTask extends XtomImageTask {

        public ImageTask(ImageView fileView, URL imgurl, Object context,
                         XtomImageTask.Size size) {
            super(fileView, imgurl, context, size);
        }

        @Override
        public void setBitmap(Bitmap bitmap) {
            super.setBitmap(XtomImageUtil.getRoundedCornerBitmap(bitmap,
                    15f));
        }
    }
}
