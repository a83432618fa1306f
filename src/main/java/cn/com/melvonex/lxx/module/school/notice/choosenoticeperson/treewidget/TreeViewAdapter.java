/*
 * Feeds a list widget from a flat list of TreeNode rows, where each node's data is a
 * NoticeUserBean. getView indents each row by its position in the tree: top-level nodes, inner
 * nodes with children, and leaf nodes that show an avatar. Tapping a row's checkbox flips the
 * node's selection, redraws every row and then calls the activity's choose callback. The node list
 * must be supplied through setTreeNodes or replaceAll; while it is null, getCount reports no rows.
 */
package cn.com.melvonex.lxx.module.school.notice.choosenoticeperson.treewidget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.common.glideimageloader.GlideLoader;
import cn.com.melvonex.lxx.common.utils.UIUtils;
import cn.com.melvonex.lxx.module.school.notice.choosenoticeperson.NoticeChoosePersonsActivity;
import cn.com.melvonex.lxx.module.school.notice.choosenoticeperson.bean.NoticeUserBean;
import cn.com.melvonex.lxx.ui.imageview.CircleImageView;

import java.util.ArrayList;

public class TreeViewAdapter extends BaseAdapter {

    /**
     * This list is shared with callers: getTreeNodes returns it as is, and replaceAll may clear
     * and refill it in place.
     */
    private ArrayList<TreeNode> treeNodes;
    private Context context;
    /**
     * May be null; the click handler checks it before calling.
     */
    private NoticeChoosePersonsActivity.chooseInterface chooseInterface;

    public TreeViewAdapter(Context context, NoticeChoosePersonsActivity.chooseInterface chooseInterface) {
        this.context = context;
        this.chooseInterface = chooseInterface;
    }

    /**
     * Stores the reference without calling notifyDataSetChanged, so rows already on screen are not
     * refreshed by this call alone.
     */
    public void setTreeNodes(ArrayList<TreeNode> treeNodes) {
        this.treeNodes = treeNodes;
    }

    /**
     * If either list is null, the reference is swapped and the view is redrawn. Otherwise the
     * new items are copied into the held list, which is then redrawn.
     */
    public void replaceAll(ArrayList<TreeNode> mtreeNodes) {
        if (mtreeNodes == null || treeNodes == null) {
            treeNodes = mtreeNodes;
            notifyDataSetChanged();
        } else {
            treeNodes.clear();
            treeNodes.addAll(mtreeNodes);
            notifyDataSetChanged();
        }

    }

    public ArrayList<TreeNode> getTreeNodes() {
        return treeNodes;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the widget never asks getView for a position.
        return treeNodes == null ? 0 : treeNodes.size();
    }

    @Override
    public Object getItem(int position) {
        return treeNodes == null ? null : treeNodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than the nodes
        // themselves.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The first inflation looks up each child view once and caches them in the tag; recycled
        // views reuse that holder.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.im_choosechatperson_item, null);
            holder.chooseperson_ly = (RelativeLayout) convertView.findViewById(R.id.chooseperson_ly);
            holder.item_checkbox = (CheckBox) convertView.findViewById(R.id.item_checkbox);
            holder.item_head_img = (CircleImageView) convertView.findViewById(R.id.item_head_img);
            holder.item_name = (TextView) convertView.findViewById(R.id.item_name);
            holder.item_type = (TextView) convertView.findViewById(R.id.item_type);
            holder.item_num = (TextView) convertView.findViewById(R.id.item_num);
            holder.item_arrow = (ImageView) convertView.findViewById(R.id.item_arrow);
            holder.item_buttom_divier = (View) convertView.findViewById(R.id.item_buttom_divier);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final TreeNode treeNode = treeNodes.get(position);

        // The cast assumes every node carries a NoticeUserBean; any other data type throws
        // ClassCastException here.
        NoticeUserBean bean = (NoticeUserBean) treeNode.getData();

        // Every branch sets the background, avatar visibility and both margins, so a recycled row
        // does not keep the previous row's layout. Top-level rows get a 12dp checkbox indent and a
        // full-width divider.
        if (treeNode.getParent() == null) {
            holder.chooseperson_ly.setBackgroundResource(R.drawable.app_common_item_background_selector);

            holder.item_head_img.setVisibility(View.GONE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.item_checkbox.getLayoutParams();
            lp.setMargins(UIUtils.dip2px(context, 12), 0, 0, 0);
            holder.item_checkbox.setLayoutParams(lp);

            RelativeLayout.LayoutParams dlp = (RelativeLayout.LayoutParams) holder.item_buttom_divier.getLayoutParams();
            dlp.setMargins(0, 0, 0, 0);
            holder.item_buttom_divier.setLayoutParams(dlp);
        } else {
            holder.chooseperson_ly.setBackgroundResource(R.drawable.notice_choose_item_background_selector);

            // A node whose children list is null counts as a leaf: it gets a 36dp indent and an
            // avatar, with the default icon passed to the loader. A node with an empty but
            // non-null list takes the 24dp branch instead.
            if (treeNode.getChildrens() == null) {//展开后的最后一项
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.item_checkbox.getLayoutParams();
                lp.setMargins(UIUtils.dip2px(context, 36), 0, 0, 0);
                holder.item_checkbox.setLayoutParams(lp);

                RelativeLayout.LayoutParams dlp = (RelativeLayout.LayoutParams) holder.item_buttom_divier.getLayoutParams();
                dlp.setMargins(UIUtils.dip2px(context, 36), 0, 0, 0);
                holder.item_buttom_divier.setLayoutParams(dlp);

                holder.item_head_img.setVisibility(View.VISIBLE);
                GlideLoader.loadUrl(context, bean.getAvatar(), holder.item_head_img, R.mipmap.app_common_list_icon_man);
            } else {
                holder.item_head_img.setVisibility(View.GONE);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.item_checkbox.getLayoutParams();
                lp.setMargins(UIUtils.dip2px(context, 24), 0, 0, 0);
                holder.item_checkbox.setLayoutParams(lp);

                RelativeLayout.LayoutParams dlp = (RelativeLayout.LayoutParams) holder.item_buttom_divier.getLayoutParams();
                dlp.setMargins(UIUtils.dip2px(context, 24), 0, 0, 0);
                holder.item_buttom_divier.setLayoutParams(dlp);
            }

        }

        holder.item_name.setText(bean.getUserName());

        // The type appears in parentheses only when it is non-empty, so "X" shows as "(X)". It is
        // hidden otherwise, so recycled rows do not keep old text.
        if (!TextUtils.isEmpty(bean.getParentType())) {
            holder.item_type.setVisibility(View.VISIBLE);
            holder.item_type.setText("(" + bean.getParentType() + ")");
        } else {
            holder.item_type.setVisibility(View.GONE);
        }

        // A new listener is attached on each bind so it captures this row's node. It sets both
        // selection flags to the same value, then redraws every row so other rows re-read their
        // state before the activity is told.
        holder.item_checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (treeNode.isSelect()) {
                    treeNode.setSelect(false);
                    treeNode.setTreeNodeSelect(false);
                } else {
                    treeNode.setSelect(true);
                    treeNode.setTreeNodeSelect(true);
                }
                notifyDataSetChanged();
                if (chooseInterface != null) {
                    chooseInterface.choose();
                }
            }
        });
        // Rows whose node cannot be selected get a checkbox that does not respond to clicks.
        if (!treeNode.isTreeNodeCanSelect()) {
            holder.item_checkbox.setClickable(false);
        }
        // The checked state is copied from the node on each bind. setChecked does not trigger the
        // OnClickListener above.
        holder.item_checkbox.setChecked(treeNode.isSelect());

        int selectNum = treeNode.getSelectNum();
        int totalNum = treeNode.getTotalNum();

        // Non-last-level rows show a selected/total count, such as "3/10" when 3 of 10 are
        // selected. Last-level rows use INVISIBLE, which keeps the space the count takes.
        if (treeNode.isLastLevel()) {
            holder.item_num.setVisibility(View.INVISIBLE);
        } else {
            holder.item_num.setVisibility(View.VISIBLE);
            holder.item_num.setText(selectNum + "/" + totalNum);
        }

        // The three conditions cover every case. A collapsed node with children shows a down
        // arrow, an expanded one shows an up arrow, and a node with no children hides the arrow
        // while keeping its space.
        if (treeNode.getChildrens() != null && treeNode.getChildrens().size() > 0 && !treeNode.isExpanded()) {
            holder.item_arrow.setImageResource(R.mipmap.app_common_arrow_down);
            holder.item_arrow.setVisibility(View.VISIBLE);
        } else if (treeNode.getChildrens() != null && treeNode.getChildrens().size() > 0 && treeNode.isExpanded()) {
            holder.item_arrow.setImageResource(R.mipmap.app_common_arrow_up);
            holder.item_arrow.setVisibility(View.VISIBLE);
        } else if (treeNode.getChildrens() == null || (treeNode.getChildrens() != null && treeNode.getChildrens().size() == 0)) {
            holder.item_arrow.setImageResource(R.mipmap.app_common_arrow_down);
            holder.item_arrow.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }


    /**
     * Caches each row's child views so getView skips repeated findViewById calls on recycled rows.
     */
    static class ViewHolder {
        RelativeLayout chooseperson_ly;
        CheckBox item_checkbox;
        CircleImageView item_head_img;
        TextView item_name;
        TextView item_type;
        TextView item_num;
        ImageView item_arrow;
        View item_buttom_divier;
    }

}
