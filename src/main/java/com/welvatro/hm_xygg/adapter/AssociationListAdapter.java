/*
 * Shows a list of association groups whose rows depend on keytype. Keytypes "3" and "4" map each
 * position straight to a group, while other keytypes reserve position 0 as an extra leading row;
 * for "5" that row is a search entry that opens AssociationSearchActivity. Rows load their logos
 * asynchronously through the XtomListView and carry their Group as a view tag, which onClick reads
 * back. Tapping the name in a search-style row stores that Group in nGroup and shows a join
 * confirmation. Its confirm button sends the join request, through the hosting
 * AssociationSearchActivity for "3" or through the network worker otherwise.
 */
package com.welvatro.hm_xygg.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.hm_FrameWork.dialog.HemaButtonDialog;
import com.welvatro.hm_xygg.R;
import com.welvatro.hm_xygg.XYGGApplication;
import com.welvatro.hm_xygg.XYGGNetWorker;
import com.welvatro.hm_xygg.activity.AssociationDetailActivity;
import com.welvatro.hm_xygg.activity.AssociationSearchActivity;
import com.welvatro.hm_xygg.model.Group;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.util.XtomImageUtil;
import xtom.frame.view.XtomListView;

/**
 * 社团列表
 */
public class AssociationListAdapter extends HemaAdapter implements
        View.OnClickListener {

    /**
     * Queues the asynchronous logo loads, keyed by row position.
     */
    private XtomListView listView;
    private ArrayList<Group> groups;
    /**
     * Selects the row count, the row types and the click behaviour; the code compares it only with
     * "3", "4" and "5".
     */
    private String keytype;
    private XYGGNetWorker netWorker;

    /**
     * Row type ids returned by getItemViewType; they must stay within 0..2 because
     * getViewTypeCount reports 3.
     */
    private static final int TYPE_GROUP = 0;
    private static final int TYPE_SEARCH = 1;
    private static final int TYPE_GROUP_SEARCH = 2;

    private HemaButtonDialog operateDialog;
    /**
     * Group whose name was tapped last; onClick sets it before the dialog appears and the confirm
     * button reads it, so it refers to the most recent tap.
     */
    private Group nGroup;

    public AssociationListAdapter(Context mContext,
                                  ArrayList<Group> groups, XtomListView listView, String keytype, XYGGNetWorker netWorker) {
        super(mContext);
        this.groups = groups;
        this.listView = listView;
        this.keytype = keytype;
        this.netWorker = netWorker;
    }

    /**
     * Keytypes "3" and "4" show one row per group, and the others add one leading row, so 4 groups
     * give 5 rows. An empty list still reports 1 row, so the empty view or the search row has a
     * position.
     */
    @Override
    public int getCount() {
        int size = groups == null ? 0 : groups.size();
        if ("4".equals(keytype) || "3".equals(keytype)) {
            return size == 0 ? 1 : groups.size();
        } else {
            return size == 0 ? 1 : groups.size() + 1;
        }
    }

    /**
     * Reports emptiness from the data rather than from getCount, which never returns 0; getView
     * uses it to choose the empty view.
     */
    @Override
    public boolean isEmpty() {
        int size = groups == null ? 0 : groups.size();
        return size == 0;
    }

    /**
     * Rows are bound from the groups list and view tags, so no item or id is provided here.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Keytype "5" puts the search row at position 0 and search-style group rows after it, "3" uses
     * search-style rows everywhere, and every other keytype uses plain group rows. For example,
     * keytype "5" with 2 groups yields types 1, 2, 2.
     */
    @Override
    public int getItemViewType(int position) {
        return keytype.equals("5") && position == 0 ? TYPE_SEARCH : "5".equals(keytype) || "3".equals(keytype) ? TYPE_GROUP_SEARCH : TYPE_GROUP;
    }

    /**
     * Must match the three row types, so the list only hands back a recycled view of the same
     * type.
     */
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        // Empty lists under "4" and "3" show the framework's empty view instead of a row; other
        // keytypes fall through to their leading row.
        if ("4".equals(keytype) && isEmpty()) {
            return getEmptyView(parent);
        }
        if ("3".equals(keytype) && isEmpty()) {
            return getEmptyView(parent);
        }
        // A recycled view without a holder tag, such as an earlier empty view, is not reused; a
        // new layout for the row type is inflated and its holder is cached under TAG_VIEWHOLDER.
        if (convertView == null || convertView.getTag(R.id.TAG_VIEWHOLDER) == null) {
            switch (type) {
                case TYPE_GROUP: {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_group_list, null);
                    ViewHolder holder = new ViewHolder();
                    findView(convertView, holder);
                    convertView.setTag(R.id.TAG_VIEWHOLDER, holder);
                    break;
                }
                case TYPE_SEARCH: {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_friend_0, null);
                    ViewHolder0 holder = new ViewHolder0();
                    findView0(convertView, holder);
                    convertView.setTag(R.id.TAG_VIEWHOLDER, holder);
                    break;
                }
                case TYPE_GROUP_SEARCH: {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_group_list_search, null);
                    ViewHolder2 holder = new ViewHolder2();
                    findView2(convertView, holder);
                    convertView.setTag(R.id.TAG_VIEWHOLDER, holder);
                    break;
                }
            }
        }
        // Binding is kept apart from inflation, so reused views get fresh data on every call.
        switch (type) {
            case TYPE_GROUP: {
                ViewHolder holder = (ViewHolder) convertView.getTag(R.id.TAG_VIEWHOLDER);
                setData(position, holder);
                break;
            }
            case TYPE_SEARCH: {
                ViewHolder0 holder = (ViewHolder0) convertView.getTag(R.id.TAG_VIEWHOLDER);
                setData0(position, holder);
                break;
            }
            case TYPE_GROUP_SEARCH: {
                ViewHolder2 holder = (ViewHolder2) convertView.getTag(R.id.TAG_VIEWHOLDER);
                setData2(position, holder);
                break;
            }
        }
        return convertView;
    }

    /**
     * Under "4" and "3" the position indexes groups directly and only the first row shows its top
     * view; other keytypes subtract one to skip the leading row.
     */
    private void setData(final int position, ViewHolder holder) {
        Group group = null;
        if ("4".equals(keytype) || "3".equals(keytype)) {
            group = groups.get(position);
            if (position == 0) {
                holder.top.setVisibility(View.VISIBLE);
            } else {
                holder.top.setVisibility(View.GONE);
            }
        } else {
            group = groups.get(position - 1);
        }
        // 社团图标
        try {
            // A logo URL that fails to parse leaves the default association icon; otherwise the
            // image loads later in slot 0 for this position.
            String path = group.getLogourl();
            URL url = new URL(path);
            XtomImageTask task = new ImageTask(holder.avatar, url, mContext, null);
            listView.addTask(position, 0, task);
        } catch (MalformedURLException e) {
            holder.avatar.setImageResource(R.drawable.default_association);
        }
        holder.nickname.setText(group.getName());
        // The row's Group rides on the view tag so the shared onClick can open its detail.
        holder.allitem.setOnClickListener(this);
        holder.allitem.setTag(group);
    }

    /**
     * Under "5" position 0 is the search row, so position 1 maps to groups[0] and is the row that
     * shows the top view; under "3" the mapping is direct and position 0 shows it.
     */
    private void setData2(final int position, ViewHolder2 holder) {
        Group group = null;
        if ("5".equals(keytype)) {
            group = groups.get(position - 1);
            if (position == 1) {
                holder.top.setVisibility(View.VISIBLE);
            } else {
                holder.top.setVisibility(View.GONE);
            }
        } else {
            group = groups.get(position);
            holder.top.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        }
        try {
            String path = group.getLogourl();
            URL url = new URL(path);
            XtomImageTask task = new ImageTask(holder.avatar, url, mContext, null);
            listView.addTask(position, 0, task);
        } catch (MalformedURLException e) {
            holder.avatar.setImageResource(R.drawable.default_association);
        }
        holder.nickname.setText(group.getName());
        // Only search-style rows make the name clickable; its tag leads onClick to the join
        // dialog.
        holder.nickname.setOnClickListener(this);
        holder.nickname.setTag(group);
        holder.allitem.setOnClickListener(this);
        holder.allitem.setTag(group);

    }

    /**
     * The search row holds no data and only needs the click listener.
     */
    private void setData0(final int position, ViewHolder0 holder) {
        holder.search.setOnClickListener(this);
    }

    /**
     * Sets the default icon at inflate time, so a row shows it until its logo load completes.
     */
    private void findView(View view, ViewHolder holder) {
        holder.avatar = (ImageView) view.findViewById(R.id.avatar);
        holder.nickname = (TextView) view.findViewById(R.id.nickname);
        holder.allitem = view.findViewById(R.id.allitem);
        holder.avatar.setImageResource(R.drawable.default_association);
        holder.top = view.findViewById(R.id.top);
    }

    private void findView2(View view, ViewHolder2 holder) {
        holder.avatar = (ImageView) view.findViewById(R.id.avatar);
        holder.nickname = (TextView) view.findViewById(R.id.nickname);
        holder.allitem = view.findViewById(R.id.allitem);
        holder.avatar.setImageResource(R.drawable.default_association);
        holder.top = view.findViewById(R.id.top);
    }

    private void findView0(View view, ViewHolder0 holder) {
        holder.search = (View) view.findViewById(R.id.search);
    }

    private static class ViewHolder {
        ImageView avatar;
        TextView nickname;
        View allitem;
        View top;
    }

    private static class ViewHolder2 {
        ImageView avatar;
        TextView nickname;
        View allitem;
        View top;
    }

    private static class ViewHolder0 {
        View search;
        View view;
    }

    /**
     * Rounds the loaded bitmap's corners with radius 15 before handing it to the view.
     */
    private class ImageTask extends XtomImageTask {

        public ImageTask(ImageView imageView, URL url, Object object,
                         Size targetSize) {
            super(imageView, url, object, targetSize);
        }

        @Override
        public void setBitmap(Bitmap bitmap) {
            super.setBitmap(XtomImageUtil.getRoundedCornerBitmap(bitmap, 15));
        }

    }

    /**
     * Dispatches on the view id, so each clickable view must carry one of these ids and, for group
     * rows, a Group tag.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search: {
                Intent sIntent = new Intent(mContext, AssociationSearchActivity.class);
                mContext.startActivity(sIntent);
                break;
            }
            case R.id.allitem: {
                // Under "5" and "3", tapping the row does not open details; there only the name
                // tap acts.
                if ("5".equals(keytype) || "3".equals(keytype)) {
                    return;
                }
                Group group = (Group) v.getTag();
                Intent gIntent = new Intent(mContext, AssociationDetailActivity.class);
                gIntent.putExtra("group", group);
                mContext.startActivity(gIntent);
                break;
            }
            case R.id.nickname: {
                nGroup = (Group) v.getTag();
                showOperateDialog();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Built once on first use and then reused; the listener reads nGroup at click time, so the
     * reused dialog acts on the group tapped last.
     */
    private void showOperateDialog() {
        if (operateDialog == null) {
            operateDialog = new HemaButtonDialog(mContext);
            operateDialog.setRightButtonTextColor(mContext.getResources().getColor(R.color.button_right));
            operateDialog.setText("确定加入社团？");
            operateDialog.setLeftButtonText("取消");
            operateDialog.setRightButtonText("确定");
            operateDialog.setButtonListener(new ButtonLogoutListener());
        }
        operateDialog.show();
    }

    /**
     * The left button only dismisses the dialog; the right button dismisses it and then sends the
     * join request with type "2".
     */
    private class ButtonLogoutListener implements
            HemaButtonDialog.OnButtonListener {

        @Override
        public void onLeftButtonClick(HemaButtonDialog dialog) {
            dialog.cancel();
        }

        @Override
        public void onRightButtonClick(HemaButtonDialog dialog) {
            dialog.cancel();
            if ("3".equals(keytype)) {
                // Under "3" the context must be the AssociationSearchActivity, which performs the
                // request itself; other keytypes call the worker with the logged-in user's token.
                AssociationSearchActivity asActivity = (AssociationSearchActivity) mContext;
                asActivity.requestAdd("2", nGroup.getId());
            } else {
                netWorker.requestAdd(XYGGApplication.getInstance().getLoginUser().getToken(), "2", nGroup.getId());
            }

        }

    }
}
