/*
 * Backs a list of friend, class-join and child-link applications, showing each applicant's avatar,
 * name, kind of application, message and whether it was accepted. The owner fills the list with
 * replaceAll and toggles checkboxes with setEditMode. Accept clicks and changes to the
 * all-selected state reach the owner through ApplyOptListener. The selection lives in each item's
 * select flag, which setAllSelect, isAllSelect and getDeleteSelectIds write or read.
 */
package cn.com.melvonex.lxx.module.address.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.common.glideimageloader.GlideLoader;
import cn.com.melvonex.lxx.module.address.bean.AddApplyItemBean;
import cn.com.melvonex.lxx.ui.imageview.CircleImageView;

import java.util.ArrayList;

public class ApplyListAdapter extends BaseAdapter {
    /**
     * Null until the first replaceAll; getCount then reports 0 and getItem returns null.
     */
    private ArrayList<AddApplyItemBean> datas;
    private Context context;
    private boolean isEditMode = false;
    private ApplyOptListener applyOptListener;

    public ApplyListAdapter(Context context) {
        this.context = context;
    }

    public void setApplyOptListener(ApplyOptListener applyOptListener) {
        this.applyOptListener = applyOptListener;
    }

    /**
     * Clears and refills the adapter's own list, so later changes to the caller's list object do
     * not reach the adapter, though the items themselves are shared. The list is then redrawn.
     */
    public void replaceAll(ArrayList<AddApplyItemBean> mdatas) {
        if (datas != null) {
            datas.clear();
        } else {
            datas = new ArrayList<>();
        }
        datas.addAll(mdatas);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas != null ? datas.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return datas != null ? datas.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids shift whenever the list is replaced.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Rows are inflated once and their child views cached in a ViewHolder tag, so recycled
        // rows skip the lookups.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.address_add_apply_list_item, null);
            viewHolder.apply_user_cb = (CheckBox) convertView.findViewById(R.id.apply_user_cb);
            viewHolder.apply_user_head = (CircleImageView) convertView.findViewById(R.id.apply_user_head);
            viewHolder.apply_user_name = (TextView) convertView.findViewById(R.id.apply_user_name);
            viewHolder.apply_user_name_from = (TextView) convertView.findViewById(R.id.apply_user_name_from);
            viewHolder.apply_user_content = (TextView) convertView.findViewById(R.id.apply_user_content);
            viewHolder.apply_user_accept = (TextView) convertView.findViewById(R.id.apply_user_accept);
            viewHolder.apply_user_status = (TextView) convertView.findViewById(R.id.apply_user_status);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        //单选按钮
        if (isEditMode) {
            viewHolder.apply_user_cb.setVisibility(View.VISIBLE);
        } else {
            viewHolder.apply_user_cb.setVisibility(View.GONE);
        }

        //加载头像
        GlideLoader.loadUrl(context.getApplicationContext(), datas.get(position).getAvatar(),
                viewHolder.apply_user_head, R.mipmap.app_common_list_icon_man);
        //加载用户名
        viewHolder.apply_user_name.setText(datas.get(position).getUserName() == null ? "" : datas.get(position).getUserName());
        //加载申请类型
        if (datas.get(position).getApplyType() == 1) {
            // Type 1 is a friend request showing the applicant's own message. Types 0 and 3 are
            // class-join applications, and types 2 and 4 are child-link applications.
            viewHolder.apply_user_name_from.setText("(添加好友申请)");
            viewHolder.apply_user_content.setText(datas.get(position).getContent() == null ? "" : datas.get(position).getContent());
        } else if (datas.get(position).getApplyType() == 3 || datas.get(position).getApplyType() == 0) {
            viewHolder.apply_user_name_from.setText("(加入班级申请)");
            // A class-join from role "1" that has a child name gets a generated parent line
            // instead of the message; for example, child name X gives 我是X的家长,请通过。. Without a child
            // name it falls back to the message.
            if (!TextUtils.isEmpty(datas.get(position).getRoleType()) && datas.get(position).getRoleType().equals("1")) {
                String childName = datas.get(position).getChildrenName();
                if (!TextUtils.isEmpty(childName)) {
                    viewHolder.apply_user_content.setText("我是" + childName + "的家长,请通过。");
                } else {
                    viewHolder.apply_user_content.setText(datas.get(position).getContent() == null ? "" : datas.get(position).getContent());
                }
            } else {
                viewHolder.apply_user_content.setText(datas.get(position).getContent() == null ? "" : datas.get(position).getContent());
            }
        } else if (datas.get(position).getApplyType() == 4 || datas.get(position).getApplyType() == 2) {
            viewHolder.apply_user_name_from.setText("(关联小孩申请)");
            viewHolder.apply_user_content.setText(datas.get(position).getContent() == null ? "" : datas.get(position).getContent());
        }

        //设置同意或者已同意按钮
        if (datas.get(position).getDealResult() == 0) {//未同意
            // Only unhandled rows (dealResult 0) get the accept button, whose listener reports the
            // item's id and row position. Handled rows show the status label instead.
            viewHolder.apply_user_accept.setVisibility(View.VISIBLE);
            viewHolder.apply_user_status.setVisibility(View.GONE);
            viewHolder.apply_user_accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (applyOptListener != null) {
                        applyOptListener.accept(datas.get(position).getId(), position);
                    }
                }
            });
        } else {
            viewHolder.apply_user_accept.setVisibility(View.GONE);
            viewHolder.apply_user_status.setVisibility(View.VISIBLE);
        }

        // The listener is attached before the setChecked below, so restoring this row's state on a
        // recycled view fires the listener bound to this position. If the old listener were still
        // attached, it would copy this row's checked state into the previous item. Each restore
        // also reports the all-selected state to the listener.
        viewHolder.apply_user_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                datas.get(position).setSelect(isChecked);
                if (applyOptListener != null) {
                    applyOptListener.changeSelect(isAllSelect());
                }
            }

        });
        viewHolder.apply_user_cb.setChecked(datas.get(position).isSelect());
        return convertView;
    }

    public void setEditMode(boolean editMode) {
        isEditMode = editMode;
        notifyDataSetChanged();
    }

    /**
     * Marks every item selected or unselected and redraws; with no list yet it does nothing.
     */
    public void setAllSelect(boolean isSelectAll) {
        if (datas != null) {
            for (AddApplyItemBean addApplyItemBean : datas) {
                addApplyItemBean.setSelect(isSelectAll);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * No list counts as not all selected, but an empty list counts as all selected, since the loop
     * finds no unselected item.
     */
    public boolean isAllSelect() {
        if (datas != null) {
            for (AddApplyItemBean addApplyItemBean : datas) {
                if (!addApplyItemBean.isSelect()) {
                    return false;
                }
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Collects the ids of selected items in list order.
     */
    public ArrayList<String> getDeleteSelectIds() {
        ArrayList<String> selectIds = new ArrayList<>();
        selectIds.clear();
        for (AddApplyItemBean addApplyItemBean : datas) {
            if (addApplyItemBean.isSelect()) {
                selectIds.add(addApplyItemBean.getId());
            }
        }
        return selectIds;
    }

    private static class ViewHolder {
        CheckBox apply_user_cb;//单选按钮
        CircleImageView apply_user_head;//用户头像
        TextView apply_user_name;//用户名
        TextView apply_user_name_from;//申请来自
        TextView apply_user_content;//申请说明
        TextView apply_user_accept;//同意按钮
        TextView apply_user_status;//同意状态
    }

    /**
     * Callbacks for the list's owner: accept gets the application id and row position of a clicked
     * accept button, and changeSelect gets whether every item is now selected.
     */
    public interface ApplyOptListener {
        void accept(String id, int position);

        void changeSelect(boolean isAllSelect);
    }
}
