/*
 * Shows the requester's own leave list. Each row pairs an icon chosen by the request's applyType
 * with a title, shortened content and a status label whose color follows the numeric status. The
 * three icons are decoded once in the constructor and the same Bitmap objects are set on every
 * row, so getView does no decoding. Rows are recycled through a tag-held view holder. The data
 * list is the caller's, held by reference, so updates need notifyDataSetChanged from the caller.
 */
package cn.com.melvonex.lxx.module.school.askforleave.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.module.school.askforleave.bean.MySponsorListItemBean;

import java.util.ArrayList;

/**
 * 类描述：请假列表的adapter
 */

public class MySponsorListViewAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<MySponsorListItemBean> datas;
    /**
     * Decoded bitmaps shared by all rows, each holding the image of the like-named mipmap
     * resource.
     */
    private Bitmap school_askforleave_pic_leave_01;
    private Bitmap school_askforleavepic_leave_03;
    private Bitmap school_askforleave_pic_leave_02;

    public MySponsorListViewAdapter(Context context, ArrayList<MySponsorListItemBean> datas) {
        this.context = context;
        this.datas = datas;
        // Decoding happens once per adapter rather than once per row, and all three bitmaps stay
        // in memory for the adapter's lifetime.
        school_askforleave_pic_leave_01 = BitmapFactory.decodeResource(context.getResources(), R.mipmap.school_askforleave_pic_leave_01);
        school_askforleavepic_leave_03 = BitmapFactory.decodeResource(context.getResources(), R.mipmap.school_askforleavepic_leave_03);
        school_askforleave_pic_leave_02 = BitmapFactory.decodeResource(context.getResources(), R.mipmap.school_askforleave_pic_leave_02);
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
        // The bean is fetched once here for applyType and status; other fields still call
        // datas.get(position), which yields the same object.
        MySponsorListItemBean item = datas.get(position);
        MySponsorListViewAdapterViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new MySponsorListViewAdapterViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.school_askforleave_list_stu_item, null);
            viewHolder.iv_leaveType   = (ImageView) convertView.findViewById(R.id.askforleave_stu_item_im);
            viewHolder.tv_title = (TextView) convertView.findViewById(R.id.askforleave_stu_item_tv_title);
            viewHolder.tv_content = (TextView) convertView.findViewById(R.id.askforleave_stu_item_tv_content);
            viewHolder.tv_status = (TextView) convertView.findViewById(R.id.askforleave_stu_item_tv_status);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MySponsorListViewAdapterViewHolder) convertView.getTag();
        }
        // Values "0", "1" and "2" each pick their own icon, with "1" mapped to the bitmap named
        // ..._03 and "2" to ..._02. Any other value, including null, falls back to the "0" icon,
        // because the constant is the receiver of equals.
        String applyType = item.getApplyType();
        if ("0".equals(applyType)) {
            viewHolder.iv_leaveType.setImageBitmap(school_askforleave_pic_leave_01);
        } else if ("1".equals(applyType)) {
            viewHolder.iv_leaveType.setImageBitmap(school_askforleavepic_leave_03);
        } else if ("2".equals(applyType)) {
            viewHolder.iv_leaveType.setImageBitmap(school_askforleave_pic_leave_02);
        } else {
            viewHolder.iv_leaveType.setImageBitmap(school_askforleave_pic_leave_01);
        }
        viewHolder.tv_title.setText(datas.get(position).getTitle());
        // Longer content is cut to 15 characters plus "...": a 16-character text shows its first
        // 15 followed by "...", while 15 or fewer show unchanged.
        if(datas.get(position).getContent().length() > 15){
          viewHolder.tv_content.setText(datas.get(position).getContent().substring(0,15) +"...");
        } else{
          viewHolder.tv_content.setText(datas.get(position).getContent());
        }
        // Statuses 1 and 5 share a color. Any status outside 0 to 5 sets no color, so a recycled
        // row keeps the color it showed before.
        switch (item.getStatus()){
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
        viewHolder.tv_status.setText(datas.get(position).getStatusMean());
        return convertView;
    }

    class MySponsorListViewAdapterViewHolder {
        private ImageView iv_leaveType;
        private TextView  tv_title;
        private TextView  tv_content;
        private TextView  tv_status;
    }
}
