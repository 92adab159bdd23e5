/*
 * Drives an invite-friend list in one of two modes chosen by keytype. In mode "1" the rows are
 * phone contacts (MobileClient); in any other mode they are user accounts (Client). Position 0 is
 * always a search row, so data rows start at position 1 and read index position-1. When the active
 * list is null or empty, position 1 shows a full-height placeholder instead. Every row click goes
 * through the single onClick, which reads the bound item from view tags. The operate button stores
 * its item in a field and opens one shared confirm dialog, whose right button sends friendAdd
 * through the network worker for that stored item.
 */
package com.welvatro.hm_xygg.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.hm_FrameWork.dialog.HemaButtonDialog;
import com.welvatro.hm_xygg.R;
import com.welvatro.hm_xygg.XYGGApplication;
import com.welvatro.hm_xygg.XYGGNetWorker;
import com.welvatro.hm_xygg.XYGGUtil;
import com.welvatro.hm_xygg.activity.ClientInfoActivity;
import com.welvatro.hm_xygg.activity.FriendInviteSearchActivity;
import com.welvatro.hm_xygg.activity.MineInfoActivity;
import com.welvatro.hm_xygg.model.Client;
import com.welvatro.hm_xygg.model.MobileClient;
import com.welvatro.hm_xygg.model.User;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.util.XtomImageUtil;
import xtom.frame.view.XtomListView;

/**
 * 邀请好友列表适配器，首行为搜索入口
 */
public class InviteFriendAdapter extends HemaAdapter implements View.OnClickListener {
    private ArrayList<Client> clients;
    private ArrayList<MobileClient> mobileClients;
    /**
     * Account chosen by the last operate tap in user-list mode; ButtonLogoutListener reads it
     * later, so it has to be set before showOperateDialog.
     */
    private Client currentClient;
    /**
     * Contact chosen by the last operate tap in contact mode; it is read the same deferred way as
     * currentClient.
     */
    private MobileClient mobileClient;
    private XtomListView listView;
    private XYGGNetWorker netWorker;
    private String organizationType, organizationId,invitemsg;
    private User user;
    private HemaButtonDialog operateDialog;
    /**
     * Kept so that setEmptyString can retext a placeholder that is already on screen.
     */
    private TextView emptyTextView;
    private String emptyString = "列表为空";
    /**
     * Compared with "1" through keytype.equals in getCount and getItemViewType, so it must not be
     * null.
     */
    private String keytype;
    /**
     * These three view types must stay within 0..2, because getViewTypeCount reports 3.
     */
    private static final int TYPE_SEARCH = 0;
    private static final int TYPE_CLIENT = 1;
    private static final int TYPE_MEMBER = 2;

    /**
     * @param keytype       1:手机通讯录 其他:用户列表
     */
    public InviteFriendAdapter(Context mContext,
                               ArrayList<Client> clients,
                               ArrayList<MobileClient> mobileClients,
                               XtomListView listView,
                               XYGGNetWorker netWorker,
                               String keytype) {
        super(mContext);
        this.clients = clients;
        this.mobileClients = mobileClients;
        this.listView = listView;
        this.netWorker = netWorker;
        this.keytype = keytype;
        // The invite text is read once at construction; later changes to the init info do not
        // reach this adapter.
        invitemsg = XYGGApplication.getInstance().getSysInitInfo().getMsg_invite();
        user = XYGGApplication.getInstance().getLoginUser();
    }

    @Override
    public int getCount() {
        // Adds one row for the search header; with 3 contacts this gives 4 rows, and a null or
        // empty list gives 2 (search plus placeholder).
        if (keytype.equals("1")) {
            return (mobileClients != null && mobileClients.size() != 0) ? mobileClients.size() + 1 : 2;
        } else {
            return (clients != null && clients.size() != 0) ? clients.size() + 1 : 2;
        }

    }

    @Override
    public boolean isEmpty() {
        // Looks only at the active list, not at getCount, so it stays true while getCount still
        // reports 2 rows.
        int count = 0;
        if ("1".equals(keytype)) {
            count = mobileClients == null ? 0 : mobileClients.size();
        } else {
            count = clients == null ? 0 : clients.size();
        }
        return count == 0;
    }

    @Override
    public Object getItem(int position) {
        // No item lookup is supported; callers cannot rely on getItem or getItemId.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Only one data row type is used per mode, so the view type depends on position only to
        // tell apart the header at 0.
        return position == 0 ? TYPE_SEARCH : (keytype.equals("1") ? TYPE_CLIENT : TYPE_MEMBER);
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Checked before any holder work, so the placeholder is always freshly inflated and never
        // bound as a data row.
        if (isEmpty() && position == 1) {
            return getEmptyView(parent);
        }
        int viewType = getItemViewType(position);
        // A recycled view without a holder tag, such as an earlier placeholder, fails this test
        // and is inflated again rather than cast to a holder.
        if (convertView == null || convertView.getTag(R.id.TAG_VIEWHOLDER) == null) {
            switch (viewType) {
                case TYPE_SEARCH:
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_friend_0, null);
                    ViewHolder0 viewHolder0 = new ViewHolder0();
                    findView0(convertView, viewHolder0);
                    convertView.setTag(R.id.TAG_VIEWHOLDER, viewHolder0);
                    break;
                case TYPE_CLIENT:
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_adress_list, null);
                    ViewHolder viewHolder = new ViewHolder();
                    findView(convertView, viewHolder);
                    convertView.setTag(R.id.TAG_VIEWHOLDER, viewHolder);
                    break;
                case TYPE_MEMBER:
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_near_member, null);
                    ViewHolder1 viewHolder1 = new ViewHolder1();
                    findView1(convertView, viewHolder1);
                    convertView.setTag(R.id.TAG_VIEWHOLDER, viewHolder1);
                    break;
            }
        }
        // Runs for both new and recycled views, so every field a row shows must be reset in the
        // setData methods.
        switch (viewType) {
            case TYPE_SEARCH:
                ViewHolder0 holder0 = (ViewHolder0) convertView.getTag(R.id.TAG_VIEWHOLDER);
                setData0(position, holder0);
                break;
            case TYPE_CLIENT:
                ViewHolder holder = (ViewHolder) convertView.getTag(R.id.TAG_VIEWHOLDER);
                setData(position, holder);
                break;
            case TYPE_MEMBER:
                ViewHolder1 holder1 = (ViewHolder1) convertView.getTag(R.id.TAG_VIEWHOLDER);
                setData1(position, holder1);
                break;
        }
        return convertView;
    }
    private static class ViewHolder {
        TextView nickname;
        ImageView operate;
        TextView invite;
    }
    /**
     * Holder for the search header row; only search is bound.
     */
    private static class ViewHolder0 {
        View view;
        View search;
    }
    private static class ViewHolder1 {
        ImageView avatar;
        TextView nickname;
        ImageView operate;
        View allitem;
    }
    /**
     * Row 1 maps to mobileClients.get(0). A contact whose flag is true shows the add (operate)
     * button; otherwise it shows the SMS invite text.
     */
    private void setData(int position, ViewHolder holder) {
        MobileClient client = mobileClients.get(position - 1);
        holder.nickname.setText(client.getName());
        if (client.isFlag()) {
            holder.operate.setVisibility(View.VISIBLE);
            holder.invite.setVisibility(View.GONE);
        } else {
            holder.operate.setVisibility(View.GONE);
            holder.invite.setVisibility(View.VISIBLE);
        }
        holder.operate.setOnClickListener(this);
        // Operate stores its item under R.id.TAG while invite uses the plain tag; onClick reads
        // each with the matching key.
        holder.operate.setTag(R.id.TAG, client);
        holder.invite.setOnClickListener(this);
        holder.invite.setTag(client);
    }
    /**
     * The header has no data, so only the click listener is attached.
     */
    private void setData0(int position, ViewHolder0 holder) {
        holder.search.setOnClickListener(this);
    }
    private void setData1(int position, ViewHolder1 holder) {
        Client client = clients.get(position - 1);
        // Cleared first so a recycled row does not show the previous account's avatar while the
        // new one loads, or if the URL fails to parse.
        holder.avatar.setImageBitmap(null);
        try {
            String path = client.getAvatar();
            URL url = new URL(path);
            ImageTask task = new ImageTask(holder.avatar, url, mContext, null);
            // The load is queued on the list view under this row's position, and the avatar view
            // is filled when the task delivers.
            listView.addTask(position, 0, task);
        } catch (MalformedURLException e) {
        }

        holder.nickname.setText(client.getNickname());
        holder.operate.setOnClickListener(this);
        holder.operate.setTag(R.id.TAG, client);
        holder.avatar.setOnClickListener(this);
        holder.avatar.setTag(R.id.TAG, client);
        holder.allitem.setTag(client);
        holder.allitem.setOnClickListener(this);
    }
    /**
     * Rounds the fetched avatar with corner radius 15 before handing it to the base task.
     */
    private class ImageTask extends XtomImageTask {
        public ImageTask(ImageView imageView, URL url, Object context, XtomImageTask.Size size) {
            super(imageView, url, context, size);
        }
        @Override
        public void setBitmap(Bitmap bitmap) {
            bitmap = XtomImageUtil.getRoundedCornerBitmap(bitmap, 15);
            super.setBitmap(bitmap);
        }
    }
    private void findView(View view, ViewHolder holder) {
        holder.nickname = (TextView) view.findViewById(R.id.nickname);
        holder.operate = (ImageView) view.findViewById(R.id.operate);
        holder.invite = (TextView) view.findViewById(R.id.invite);
    }
    private void findView0(View view, ViewHolder0 holder) {
        holder.search = view.findViewById(R.id.search);
    }
    private void findView1(View view, ViewHolder1 holder) {
        holder.avatar = (ImageView) view.findViewById(R.id.avatar);
        holder.nickname = (TextView) view.findViewById(R.id.nickname);
        holder.operate = (ImageView) view.findViewById(R.id.operate);
        holder.allitem = view.findViewById(R.id.allitem);
    }
    /**
     * Dispatches on the clicked view's id. Avatar and whole-row clicks both open a profile:
     * MineInfoActivity when the id is the logged-in user's own, ClientInfoActivity otherwise,
     * passing client_id as "id".
     */
    @Override
    public void onClick(View v) {
        Intent sIntent;
        Client client;
        Intent intent;
        Client aClient;
        Intent allIntent;
        switch (v.getId()) {
            case R.id.avatar:
                client = (Client) v.getTag(R.id.TAG);
                if (user.getId().equals(client.getClient_id())) {
                    intent = new Intent(mContext, MineInfoActivity.class);
                } else {
                    intent = new Intent(mContext, ClientInfoActivity.class);
                }
                intent.putExtra("id", client.getClient_id());
                mContext.startActivity(intent);
                break;
            case R.id.search:
                // The search screen gets the mode and, in contact mode, the full contact list to
                // search in.
                sIntent = new Intent(mContext, FriendInviteSearchActivity.class);
                sIntent.putExtra("keytype", keytype);
                if ("1".equals(keytype)) {
                    sIntent.putExtra("mobileClients", mobileClients);
                }
                mContext.startActivity(sIntent);
                break;
            case R.id.allitem:
                // The whole-row view carries its Client under the plain tag, unlike avatar's
                // R.id.TAG.
                aClient = (Client) v.getTag();
                if (user.getId().equals(aClient.getClient_id())) {
                    allIntent = new Intent(mContext, MineInfoActivity.class);
                } else {
                    allIntent = new Intent(mContext, ClientInfoActivity.class);
                }
                allIntent.putExtra("id", aClient.getClient_id());
                mContext.startActivity(allIntent);
                break;
            case R.id.operate:
                if ("1".equals(keytype)) {
                    mobileClient = (MobileClient) v.getTag(R.id.TAG);
                } else {
                    currentClient = (Client) v.getTag(R.id.TAG);
                }
                // The selection field is written before the dialog opens, so a confirm always acts
                // on the row tapped last.
                showOperateDialog();
                break;
            case R.id.invite:
                MobileClient client1 = (MobileClient) v.getTag();
                // 调用系统发送短信
                Uri uri = Uri.fromParts("smsto", client1.getUsername(), null);
                Intent intent1 = new Intent(Intent.ACTION_SENDTO, uri);
                intent1.putExtra("sms_body", invitemsg);
                mContext.startActivity(intent1);
                break;

        }

    }

    /**
     * Sized to fill the list minus 50dp. For example, if 50dp converts to 100px inside a
     * 1200px-high parent, the placeholder is parent width by 1100px.
     */
    @Override
    public View getEmptyView(ViewGroup parent) {
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.listitem_empty, null);
        emptyTextView = (TextView) view.findViewById(R.id.textview);
        emptyTextView.setText(emptyString);
        int viewWidth = parent.getWidth();
        int viewHeight = parent.getHeight() - XYGGUtil.dip2px(mContext, 50);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(viewWidth, viewHeight);
        view.setLayoutParams(params);
        return view;
    }


    /**
     * Updates a placeholder already shown and also keeps the text for the next one that
     * getEmptyView inflates.
     */
    @Override
    public void setEmptyString(String emptyString) {
        if (emptyTextView != null) {
            emptyTextView.setText(emptyString);
        }
        this.emptyString = emptyString;
    }

    /**
     * Only the reference is swapped; the rows change only when the list view redraws.
     */
    public void setClients(ArrayList<Client> clients) {
        this.clients = clients;
    }

    public void setMobileClients(ArrayList<MobileClient> mobileClients) {
        this.mobileClients = mobileClients;
    }

    /**
     * The dialog is built once and reused. Its listener reads the selection fields at click time,
     * so it always uses the latest selection.
     */
    private void showOperateDialog() {
        if (operateDialog == null) {
            operateDialog = new HemaButtonDialog(mContext);
            operateDialog.setRightButtonTextColor(mContext.getResources().getColor(R.color.button_right));
            operateDialog.setText("确定添加好友吗？");
            operateDialog.setLeftButtonText("取消");
            operateDialog.setRightButtonText("确定");
            operateDialog.setButtonListener(new ButtonLogoutListener());
        }
        operateDialog.show();
    }


    private class ButtonLogoutListener implements HemaButtonDialog.OnButtonListener {
        @Override
        public void onLeftButtonClick(HemaButtonDialog dialog) {
            dialog.cancel();
        }
        @Override
        public void onRightButtonClick(HemaButtonDialog dialog) {
            // Sends the contact's id in contact mode and the account's client_id otherwise. Both
            // use the current login token.
            dialog.cancel();
            if ("1".equals(keytype)) {
                netWorker.friendAdd(XYGGApplication.getInstance().getLoginUser()
                        .getToken(), mobileClient.getId());
            } else {
                netWorker.friendAdd(XYGGApplication.getInstance().getLoginUser()
                        .getToken(), currentClient.getClient_id());
            }

        }

    }

}
