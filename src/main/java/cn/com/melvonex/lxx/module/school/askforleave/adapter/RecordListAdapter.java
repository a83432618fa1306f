/*
 * Shows the approval record of one leave request as a trail of rows. Each row binds a
 * RecordListBean to an avatar, a user name, the approval outcome with an optional remark in a
 * second color, and the operation date. Tapping an avatar passes that row's user id as a String to
 * the AvatarClickCallback given through setAvatarClickCallback, which is expected to be set before
 * any avatar is tapped. The connector view is hidden on the last row only, and the list is the
 * caller's, held by reference.
 */
package cn.com.melvonex.lxx.module.school.askforleave.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.common.glideimageloader.GlideLoader;
import cn.com.melvonex.lxx.module.school.askforleave.bean.RecordListBean;

import java.util.ArrayList;

/**
 * 类描述：请假记录列表adapter
 */
public class RecordListAdapter extends BaseAdapter {
  private Context context;
  private ArrayList<RecordListBean> datas;

  /**
   * 用户头像点击
   */
  public interface AvatarClickCallback {
    /**
     * Receives the bean's user id turned into a String by concatenation with "".
     */
    void onAvatarClicked(String userId);
  }

  /**
   * Null until setAvatarClickCallback is called. The click listener reads this field at click
   * time, so a callback set after rows are drawn still applies.
   */
  private AvatarClickCallback avatarClickCallback;

  public AvatarClickCallback getAvatarClickCallback() {
    return avatarClickCallback;
  }

  public void setAvatarClickCallback(AvatarClickCallback avatarClickCallback) {
    this.avatarClickCallback = avatarClickCallback;
  }

  public RecordListAdapter(Context context, ArrayList<RecordListBean> datas) {
    this.context = context;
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
  public View getView(final int position, View convertView, ViewGroup parent) {
    // Shares its name with the holder in the sponsor adapter but is a separate inner class with
    // its own fields.
    MySponsorListViewAdapterViewHolder viewHolder = null;
    if (convertView == null) {
      viewHolder = new MySponsorListViewAdapterViewHolder();
      convertView = LayoutInflater.from(context).inflate(R.layout.school_askforleave_list_details, null);
      viewHolder.ll_details_next = (LinearLayout) convertView.findViewById(R.id.askforleave_list_ll_details_next);
      viewHolder.iv_avatar = (ImageView) convertView.findViewById(R.id.askforleave_stu_item_im);
      viewHolder.tv_userName = (TextView) convertView.findViewById(R.id.askforleave_stu_item_tv_title);
      viewHolder.tv_approvalTypeMean = (TextView) convertView.findViewById(R.id.askforleave_stu_item_tv_content);
      viewHolder.tv_operatorDate = (TextView) convertView.findViewById(R.id.askforleave_stu_item_tv_status);
      convertView.setTag(viewHolder);
    } else {
      viewHolder = (MySponsorListViewAdapterViewHolder) convertView.getTag();
    }
    GlideLoader.loadUrl(context, datas.get(position).getAvatar(), viewHolder.iv_avatar, R.mipmap.app_common_list_icon_man);
    // A new listener is attached on every bind, replacing the one left from the row's previous
    // position. The final position is captured so the click resolves to this row's bean.
    viewHolder.iv_avatar.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        String userId = datas.get(position).getUserId() + "";
        avatarClickCallback.onAvatarClicked(userId);
      }
    });
    // Type 0 gets its own color; 1 and every other value share one color.
    switch (datas.get(position).getApprovalType()) {
      case 0:
        viewHolder.tv_approvalTypeMean.setTextColor(Color.parseColor("#5cb249"));
        break;
      case 1:
        viewHolder.tv_approvalTypeMean.setTextColor(Color.parseColor("#e9a740"));
        break;
      default:
        viewHolder.tv_approvalTypeMean.setTextColor(Color.parseColor("#e9a740"));
        break;
    }

    // The connector to the next entry shows on every row but the last. With 3 records, position 2
    // hides it while positions 0 and 1 show it. Both branches are set because rows are recycled.
    if (position == (datas.size() - 1)) {
      viewHolder.ll_details_next.setVisibility(View.GONE);
    } else {
      viewHolder.ll_details_next.setVisibility(View.VISIBLE);
    }
    viewHolder.tv_userName.setText(datas.get(position).getUserName());

    //不为空
    if (!TextUtils.isEmpty(datas.get(position).getRemark())) {
      SpannableString ss = new SpannableString(datas.get(position).getApprovalTypeMean() + "(" + datas.get(position).getRemark() + ")");
      ForegroundColorSpan color = new ForegroundColorSpan(Color.parseColor("#aaaaaa"));
      ss.setSpan(color, datas.get(position).getApprovalTypeMean().length(), ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      viewHolder.tv_approvalTypeMean.setText(ss);
    } else {
      viewHolder.tv_approvalTypeMean.setText(datas.get(position).getApprovalTypeMean());

    }
    // The date color is fixed for every row, whatever the approval type.
    viewHolder.tv_operatorDate.setTextColor(Color.parseColor("#666666"));
    viewHolder.tv_operatorDate.setText(datas.get(position).getOperatorDate());
    return convertView;
  }


  class MySponsorListViewAdapterViewHolder {
    private ImageView iv_avatar;
    private TextView tv_userName;
    private TextView tv_approvalTypeMean;
    private TextView tv_operatorDate;
    private LinearLayout ll_details_next;
  }
}
