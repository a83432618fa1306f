/*
 * Shows the approvals list, binding each MySponsorListItemBean to a row with an avatar, a title,
 * shortened content, a status label tinted by its numeric status, and a creation time. The list is
 * held by reference from the constructor, so the caller changes it and must call
 * notifyDataSetChanged for rows to redraw. Rows are recycled through a tag-held view holder, and
 * every field is rebound on each getView call.
 */
package cn.com.melvonex.lxx.module.school.askforleave.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.common.glideimageloader.GlideLoader;
import cn.com.melvonex.lxx.module.school.askforleave.bean.MySponsorListItemBean;

import java.util.ArrayList;

/**
 * 类描述：审核列表的adapter
 */

public class MyExamineListViewAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<MySponsorListItemBean> datas;

    public MyExamineListViewAdapter(Context context, ArrayList<MySponsorListItemBean> datas) {
        this.context = context;
        // Stores the caller's list, not a copy; getCount reads its current size on each call.
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MySponsorListViewAdapterViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new MySponsorListViewAdapterViewHolder();
            // Inflated with no parent, so the layout_width and layout_height set on the row's root
            // element are not applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.school_askforleave_list_teacher_item, null);
            viewHolder.iv_leaveType   = (ImageView) convertView.findViewById(R.id.askforleave_teacher_item_im);
            viewHolder.tv_title = (TextView) convertView.findViewById(R.id.askforleave_teacher_item_tv_title);
            viewHolder.tv_content = (TextView) convertView.findViewById(R.id.askforleave_teacher_item_tv_content);
            viewHolder.tv_status = (TextView) convertView.findViewById(R.id.askforleave_teacher_item_status);
            viewHolder.tv_time = (TextView) convertView.findViewById(R.id.askforleave_teacher_item_time);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MySponsorListViewAdapterViewHolder) convertView.getTag();
        }
        // The avatar goes into the view kept as iv_leaveType; the last argument is a default icon
        // resource handed to GlideLoader.
        GlideLoader.loadUrl(context,datas.get(position).getAvatar(), viewHolder.iv_leaveType,R.mipmap.app_common_list_icon_man);
        viewHolder.tv_title.setText(datas.get(position).getTitle());
        // Content longer than 15 characters is cut to its first 15 and given a trailing "...". A
        // 20-character text shows as 18 characters, while a text of exactly 15 shows unchanged.
        if(datas.get(position).getContent().length() > 15){
          viewHolder.tv_content.setText(datas.get(position).getContent().substring(0,15) +"...");
        } else{
          viewHolder.tv_content.setText(datas.get(position).getContent());
        }
        // Statuses 1 and 5 share a color. A status outside 0 to 5 matches no case and sets no
        // color, so a recycled row keeps the color it last had.
        switch (datas.get(position).getStatus()){
            case 0:
              viewHolder.tv_status.setTextColor(Color.parseColor("#5cb249"));
              break;
            case 1:
              viewHolder.tv_status.setTextColor(Color.parseColor("#e9a740"));
              break;
            case 2:
              viewHolder.tv_status.setTextColor(Color.parseColor("#aaaaaa"));
              break;
            case 3:
              viewHolder.tv_status.setTextColor(Color.parseColor("#333333"));
              break;
            case 4:
              viewHolder.tv_status.setTextColor(Color.parseColor("#5f78b3"));
              break;
            case 5:
              viewHolder.tv_status.setTextColor(Color.parseColor("#e9a740"));
              break;
        }
        // Label text comes from getStatusMean while its color comes from getStatus, so the two are
        // set independently.
        viewHolder.tv_status.setText(datas.get(position).getStatusMean());
        // The time color is fixed and does not depend on status.
        viewHolder.tv_time.setTextColor(Color.parseColor("#aaaaaa"));
        viewHolder.tv_time.setText(datas.get(position).getCreatedTime());
        return convertView;
    }


    class MySponsorListViewAdapterViewHolder {
        private ImageView iv_leaveType;
        private TextView  tv_title;
        private TextView  tv_content;
        private TextView  tv_status;
        private TextView  tv_time;
    }
}
