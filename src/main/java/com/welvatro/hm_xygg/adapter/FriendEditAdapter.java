/*
 * Backs a friend-editing list whose first row is a fixed invite entry and whose other rows each
 * show one Client from the shared list, with avatar, nickname, remark and a delete button. getView
 * picks a layout by row type, caches the child views in a holder tag, and then binds either the
 * invite click or the client data. All clicks go to onClick, which stores the tapped client in the
 * public client field. The reused delete dialog reads that field when confirmed, so a confirm acts
 * on the row tapped last. Remark editing and deletion cast the context to FriendEditActivity, so
 * the adapter must be created by that activity.
 */
package com.welvatro.hm_xygg.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.hm_FrameWork.dialog.HemaButtonDialog;
import com.welvatro.hm_xygg.R;
import com.welvatro.hm_xygg.XYGGApplication;
import com.welvatro.hm_xygg.activity.ClientInfoActivity;
import com.welvatro.hm_xygg.activity.FriendEditActivity;
import com.welvatro.hm_xygg.activity.InviteFriendActivity;
import com.welvatro.hm_xygg.activity.MineInfoActivity;
import com.welvatro.hm_xygg.activity.ModifyRemarkActivity;
import com.welvatro.hm_xygg.model.Client;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.util.XtomImageUtil;
import xtom.frame.view.XtomListView;

public class FriendEditAdapter extends HemaAdapter implements View.OnClickListener {

    /**
     * Row 0 always uses TYPE_INVITE and every other row uses TYPE_MEMBER; getViewTypeCount reports
     * both so that recycled views are only reused for rows of the same layout.
     */
    private static final int TYPE_INVITE = 0;
    private static final int TYPE_MEMBER = 1;

    private FrameLayout.LayoutParams params;
    private ArrayList<Client> clients;
    private XtomListView listView;

    /**
     * Client of the row tapped most recently; set in onClick and read by the delete dialog's
     * confirm button.
     */
    public Client client;
    /**
     * Built on the first delete tap and reused afterwards.
     */
    private HemaButtonDialog deleteDialog;

    public FriendEditAdapter(Context mContext, ArrayList<Client> clients,
                             XtomListView listView) {
        super(mContext);
        this.clients = clients;
        this.listView = listView;
    }

    @Override
    public int getCount() {
        // One extra row for the invite entry: 3 clients give 4 rows, and a null or empty list
        // gives 1, the invite row alone.
        int size = clients == null ? 0 : clients.size();
        return size == 0 ? 1 : clients.size() + 1;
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
        return position == 0 ? TYPE_INVITE : TYPE_MEMBER;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public boolean isEmpty() {
        // Counts only clients and ignores the invite row, so getView can tell when member rows
        // have no data.
        int size = clients == null ? 0 : clients.size();
        return size == 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        // Inflate and attach a holder only for a fresh view; a recycled view already carries the
        // holder for its type because getItemViewType keeps the two layouts apart.
        if (convertView == null) {
            switch (type) {
                case TYPE_INVITE:
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_invite_member, null);
                    ReleaseHolder regHolder = new ReleaseHolder();
                    findViewRelease(convertView, regHolder);
                    convertView.setTag(R.id.TAG_VIEWHOLDER, regHolder);
                    break;
                case TYPE_MEMBER:
                    // With no clients, a member row returns the framework's empty view instead of
                    // a friend row.
                    if (isEmpty())
                        return getEmptyView(parent);
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_friend_edit, null);
                    ViewHolder holder = new ViewHolder();
                    findView(convertView, holder);
                    convertView.setTag(R.id.TAG_VIEWHOLDER, holder);
                    break;
            }
        }
        // Binding runs for fresh and recycled views alike.
        switch (type) {
            case TYPE_INVITE:
                ReleaseHolder rHolder = (ReleaseHolder) convertView.getTag(R.id.TAG_VIEWHOLDER);
                setDataRelease(rHolder);
                break;
            case TYPE_MEMBER:
                ViewHolder holder = (ViewHolder) convertView.getTag(R.id.TAG_VIEWHOLDER);
                setData(position, holder);
                break;
        }
        return convertView;
    }

    @SuppressWarnings("WeakerAccess")
    private void setData(int position, final ViewHolder holder) {
        if (position == 0) {
            holder.top.setVisibility(View.VISIBLE);
        } else {
            holder.top.setVisibility(View.GONE);
        }

        // Positions are shifted by one for the invite row: position 1 shows clients[0], and
        // position 3 shows clients[2].
        Client client = clients.get(position - 1);

        //异步加载图片
        try {
            // The avatar loads asynchronously through the list view's task queue, keyed by row
            // position; a malformed avatar string clears the image so a recycled row does not keep
            // another client's picture.
            String path = client.getAvatar();
            URL url = new URL(path);
            XtomImageTask task = new ImageTask(holder.avatar, url, mContext, null);
            listView.addTask(position, 0, task);
        } catch (MalformedURLException e) {
            holder.avatar.setImageBitmap(null);
        }

        //设置用户昵称
        holder.nickname.setText(client.getNickname());

        //设置用户备注
        holder.remark.setText(client.getMemo());

        // In this list the operate button always shows the delete icon.
        holder.operate.setImageResource(R.drawable.friend_delete);

        holder.avatar.setOnClickListener(this);
        // The avatar's tag is stored under the R.id.TAG key, and onClick reads that key for avatar
        // taps, while operate and modify_remark use the plain tag.
        holder.avatar.setTag(R.id.TAG, client);
        holder.operate.setOnClickListener(this);
        holder.operate.setTag(client);
        holder.modify_remark.setOnClickListener(this);
        holder.modify_remark.setTag(client);

    }

    private void setDataRelease(ReleaseHolder holder) {
        // The invite row carries no data; it only forwards clicks to onClick.
        holder.ll_release.setOnClickListener(this);
    }

    @SuppressWarnings("WeakerAccess")
    private class ImageTask extends XtomImageTask {

        public ImageTask(ImageView iv, URL u, Object c, Size s) {
            super(iv, u, c, s);
        }

        @Override
        public void setBitmap(Bitmap b) {
            // Each downloaded avatar goes through getRoundedCornerBitmap with 15 before it is
            // displayed.
            super.setBitmap(XtomImageUtil.getRoundedCornerBitmap(b, 15));
        }
    }

    /**
     * Cached on each member row under R.id.TAG_VIEWHOLDER so that findViewById runs once per
     * inflated view.
     */
    private static class ViewHolder {
        @SuppressWarnings("unused")
        View top;
        @SuppressWarnings("unused")
        View bottom;
        ImageView avatar;
        TextView nickname;
        TextView remark;
        ImageView operate;
        TextView modify_remark;
    }

    private static class ReleaseHolder {
        @SuppressWarnings("unused")
        LinearLayout ll_release;
        TextView invite;
    }

    private void findView(View view, ViewHolder holder) {
        holder.avatar = (ImageView) view.findViewById(R.id.avatar);
        holder.nickname = (TextView) view.findViewById(R.id.nickname);
        holder.remark = (TextView) view.findViewById(R.id.remark);
        holder.operate = (ImageView) view.findViewById(R.id.operate);
        holder.top = view.findViewById(R.id.top);
        holder.bottom = view.findViewById(R.id.bottom);
        holder.modify_remark = (TextView) view.findViewById(R.id.modify_remark);
    }

    private void findViewRelease(View view, ReleaseHolder holder) {
        holder.ll_release = (LinearLayout) view.findViewById(R.id.ll_release);
        holder.invite = (TextView) view.findViewById(R.id.invite);
        // The invite label is fixed once, when the row is inflated.
        holder.invite.setText("好友");
    }


    @Override
    public void onClick(View v) {

        // Reads the plain tag; for operate and modify_remark this is the row's client, and the
        // avatar case replaces it with the keyed tag below.
        client = (Client) v.getTag();

        Intent it = null;
        switch (v.getId()) {
            case R.id.avatar:
                client = (Client) v.getTag(R.id.TAG);
                // Tapping your own avatar opens MineInfoActivity and anyone else's opens
                // ClientInfoActivity; both receive the client id as "id".
                if (XYGGApplication.getInstance().getLoginUser().getId().equals(client.getClient_id())) {
                    it = new Intent(mContext, MineInfoActivity.class);
                } else {
                    it = new Intent(mContext, ClientInfoActivity.class);
                }
                it.putExtra("id", client.getClient_id());
                mContext.startActivity(it);
                break;
            case R.id.operate:
                // The row's client was saved to the field above, and the dialog acts on it when
                // confirmed.
                showDeleteDialog();
                break;
            case R.id.modify_remark:
                Intent mIntent = new Intent(mContext, ModifyRemarkActivity.class);
                mIntent.putExtra("client", client);
                ((FriendEditActivity) mContext).startActivityForResult(mIntent, 1);
                break;
            case R.id.ll_release:
                Intent intent = new Intent(mContext, InviteFriendActivity.class);
                mContext.startActivity(intent);
                break;
            default:
                break;
        }

    }

    private void showDeleteDialog() {
        // The dialog is built once; its listener is not tied to a row because it reads the client
        // field at click time.
        if (deleteDialog == null) {
            deleteDialog = new HemaButtonDialog(mContext);
            deleteDialog.setRightButtonTextColor(mContext.getResources().getColor(
                    R.color.button_right));
            deleteDialog.setText("确定把该好友删除吗？");
            deleteDialog.setLeftButtonText("取消");
            deleteDialog.setRightButtonText("确定");
            deleteDialog.setButtonListener(new ButtonLogoutListener());
        }
        deleteDialog.show();
    }

    @SuppressWarnings("WeakerAccess")
    private class ButtonLogoutListener implements HemaButtonDialog.OnButtonListener {

        @Override
        public void onLeftButtonClick(HemaButtonDialog dialog) {
            dialog.cancel();
        }

        @Override
        public void onRightButtonClick(HemaButtonDialog dialog) {
            // Removal is handed to the hosting FriendEditActivity by client id.
            dialog.cancel();
            ((FriendEditActivity) mContext).friendRemove(client.getClient_id());
        }
    }
}
