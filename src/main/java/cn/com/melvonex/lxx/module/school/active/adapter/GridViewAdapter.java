package cn.com.melvonex.lxx.module.school.active.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.common.glideimageloader.GlideLoader;
import cn.com.melvonex.lxx.module.school.active.bean.ActiveApplyUserBean;
import cn.com.melvonex.lxx.ui.imageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The users of an activity's sign-up tab, one cell each: round photo and name.
 */
public class GridViewAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<ActiveApplyUserBean> datas = new ArrayList<>();

    public GridViewAdapter(Context context) {
        this.context = context;
    }

    /**
     * Shows these users instead of the ones shown so far.
     */
    public void replaceAll(List<ActiveApplyUserBean> list) {
        datas.clear();
        if (list != null) {
            datas.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public ActiveApplyUserBean getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.school_active_signup_grid_item, parent, false);
            holder = new ViewHolder();
            holder.avatar = (CircleImageView) convertView.findViewById(R.id.school_active_user_avatar);
            holder.name = (TextView) convertView.findViewById(R.id.school_active_user_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ActiveApplyUserBean user = datas.get(position);
        if (!TextUtils.isEmpty(user.getPhoto())) {
            GlideLoader.loadUrl(context, user.getPhoto(), holder.avatar, R.mipmap.app_common_list_icon_man);
        } else {
            holder.avatar.setImageResource(R.mipmap.app_common_list_icon_man);
        }
        holder.name.setText(user.getUserName() != null ? user.getUserName() : "");
        return convertView;
    }

    class ViewHolder {
        CircleImageView avatar;
        TextView name;
    }
}
