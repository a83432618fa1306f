/*
 * Renders a flat list of TreeNode rows in an AdapterView and lets the user tick them. The caller
 * hands over the visible rows through setTreeNodes and must refresh afterwards. getView styles
 * each row by its place in the tree, setting indent, background, avatar, a selected/total counter
 * and an expand arrow. A checkbox click flips the node's selection, redraws every row, then calls
 * the callback given at construction.
 */
package cn.com.melvonex.lxx.module.im.chooseperson.treewidget;

import android.content.Context;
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
import cn.com.melvonex.lxx.module.im.chooseperson.IMChoosePersonsActivity;
import cn.com.melvonex.lxx.module.im.chooseperson.bean.UserBean;
import cn.com.melvonex.lxx.ui.imageview.CircleImageView;

import java.util.ArrayList;

public class TreeViewAdapter extends BaseAdapter {

    /**
     * Visible rows in display order; null until setTreeNodes is called, which getCount and getItem
     * treat as an empty list.
     */
    private ArrayList<TreeNode> treeNodes;
    private Context context;
    /**
     * Optional callback run after every checkbox toggle; null is allowed and skipped.
     */
    private IMChoosePersonsActivity.chooseInterface chooseInterface;

    public TreeViewAdapter(Context context, IMChoosePersonsActivity.chooseInterface chooseInterface) {
        this.context = context;
        this.chooseInterface = chooseInterface;
    }

    /**
     * Stores the given list itself and does not call notifyDataSetChanged, so the caller must do
     * that after replacing or changing it.
     */
    public void setTreeNodes(ArrayList<TreeNode> treeNodes) {
        this.treeNodes = treeNodes;
    }

    public ArrayList<TreeNode> getTreeNodes()
    {
        return treeNodes;
    }

    @Override
    public int getCount() {
        return treeNodes == null ? 0 : treeNodes.size();

    }

    @Override
    public Object getItem(int position) {
        // A position outside the list throws IndexOutOfBoundsException from ArrayList.get rather
        // than returning null.
        return treeNodes == null ? null : treeNodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A row is inflated only when no convertView is given. A reused row keeps the margins,
        // visibility and clickability left by its previous node, which is why each branch below
        // sets them again.
        ViewHolder holder = null;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.im_choosechatperson_item, null);
            holder.chooseperson_ly =  view.findViewById(R.id.chooseperson_ly);
            holder.item_checkbox =  view.findViewById(R.id.item_checkbox);
            holder.item_head_img = view.findViewById(R.id.item_head_img);
            holder.item_name =  view.findViewById(R.id.item_name);
            holder.item_num =  view.findViewById(R.id.item_num);
            holder.item_arrow =  view.findViewById(R.id.item_arrow);
            holder.item_buttom_divier =  view.findViewById(R.id.item_buttom_divier);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final TreeNode treeNode = treeNodes.get(i);
        // 拿到JavaBean，里面有该层的数据

        final UserBean bean = treeNode.getData();

        if (treeNode.getParent() != null) { //子分支
            holder.chooseperson_ly.setBackgroundResource(R.drawable.notice_choose_item_background_selector);
            // A child whose children list is null is drawn as a leaf person row, indented 36dp
            // with an avatar and the default icon as fallback. A child with an empty, non-null
            // list takes the 24dp branch instead.
            if (treeNode.getChildrens() == null) { //说明是叉口，展开时应该向右缩后
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.item_checkbox.getLayoutParams();
                lp.setMargins(UIUtils.dip2px(context, 36f), 0, 0, 0);
                holder.item_checkbox.setLayoutParams(lp);

                RelativeLayout.LayoutParams dlp = (RelativeLayout.LayoutParams) holder.item_buttom_divier.getLayoutParams();
                dlp.setMargins(UIUtils.dip2px(context, 36f), 0, 0, 0);
                holder.item_buttom_divier.setLayoutParams(dlp);
                holder.item_head_img.setVisibility(View.VISIBLE);
                GlideLoader.loadUrl(context,bean.getAvatar(),holder.item_head_img,R.mipmap.app_common_list_icon_man);
            } else { //不是叉口
                holder.item_head_img.setVisibility(View.GONE);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.item_checkbox.getLayoutParams();
                lp.setMargins(UIUtils.dip2px(context, 24f), 0, 0, 0);
                holder.item_checkbox.setLayoutParams(lp);

                RelativeLayout.LayoutParams dlp = (RelativeLayout.LayoutParams) holder.item_buttom_divier.getLayoutParams();
                dlp.setMargins(UIUtils.dip2px(context, 24f), 0, 0, 0);
                holder.item_buttom_divier.setLayoutParams(dlp);
            }
        } else {

            // Root rows get a 12dp checkbox indent, a full-width divider and no avatar.
            holder.chooseperson_ly.setBackgroundResource(R.drawable.app_common_item_background_selector);
            holder.item_head_img.setVisibility(View.GONE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.item_checkbox.getLayoutParams();
            lp.setMargins(UIUtils.dip2px(context, 12f), 0, 0, 0);
            holder.item_checkbox.setLayoutParams(lp);

            RelativeLayout.LayoutParams dlp = (RelativeLayout.LayoutParams) holder.item_buttom_divier.getLayoutParams();
            dlp.setMargins( 0, 0, 0, 0);
            holder.item_buttom_divier.setLayoutParams(dlp);        }

        holder.item_name.setText(bean.getUserName());

        holder.item_checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Sets both selection flags of the node to the same flipped value, so a ticked row
               // becomes false for both.
               if(treeNode.isSelect()){
                    treeNode.setSelect(false);
                    treeNode.setTreeNodeSelect(false);
                }else {
                    treeNode.setSelect(true);
                    treeNode.setTreeNodeSelect(true);
                }

                // Redraws all rows, not only this one, so the counters and checkboxes of other
                // visible nodes pick up the change before the callback runs.
                TreeViewAdapter.this.notifyDataSetChanged();
                if(chooseInterface!=null){
                    chooseInterface.choose();
                }
            }
        });

            if(!treeNode.isTreeNodeCanSelect()){ //不可选择
                holder.item_checkbox.setClickable(false);
            }
        // The checked state is always set from the node, so a recycled checkbox never shows the
        // previous node's tick.
        holder.item_checkbox.setChecked(treeNode.isSelect());

        int selectNum = treeNode.getSelectNum();
        int totalNum = treeNode.getTotalNum();

        // Last-level rows hide the counter with INVISIBLE, which keeps its space. Other rows show
        // selected over total, so 2 of 5 chosen gives "2/5".
        if (treeNode.isLastLevel()) {
            holder.item_num.setVisibility(View.INVISIBLE);
        } else {
            holder.item_num.setVisibility(View.VISIBLE);
            holder.item_num.setText(selectNum + "/" + totalNum );
        }

        // The arrow points down for a collapsed node with children and up for an expanded one. A
        // null or empty children list keeps the down image but hides it.
        if (treeNode.getChildrens()!=null && treeNode.getChildrens().size() > 0 && !treeNode.isExpanded()) {
            holder.item_arrow.setImageResource(R.mipmap.app_common_arrow_down);
            holder.item_arrow.setVisibility(View.VISIBLE);
        } else if (treeNode.getChildrens()!=null && treeNode.getChildrens().size() > 0 && treeNode.isExpanded()) {
            holder.item_arrow.setImageResource(R.mipmap.app_common_arrow_up);
            holder.item_arrow.setVisibility(View.VISIBLE);
        } else if (treeNode.getChildrens()==null ||(treeNode.getChildrens() != null && treeNode.getChildrens().size() == 0)) {
            holder.item_arrow.setImageResource(R.mipmap.app_common_arrow_down);
            holder.item_arrow.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    static class ViewHolder {
        CircleImageView item_head_img;
        TextView item_name;
        TextView item_num;
        ImageView item_arrow;
        CheckBox item_checkbox;
        RelativeLayout chooseperson_ly;
        View item_buttom_divier;

    }

}
