/*
 * Lists approvers as rows showing an avatar, a name and a selection mark. The rows come from an
 * internal list that starts empty and is refilled only through replaceAll. getView reuses recycled
 * rows through a tag-held ApproverViewHolder and rebinds every field each time, so the mark
 * follows each Approver's isSelected flag at draw time. A changed flag shows once
 * notifyDataSetChanged runs.
 */
package cn.com.melvonex.lxx.module.school.askforleave.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.common.glideimageloader.GlideLoader;
import cn.com.melvonex.lxx.module.school.askforleave.bean.Approver;

import java.util.ArrayList;

public class ChooseApproverAdapter extends BaseAdapter {
  private Context context;
  /**
   * Created here and never reassigned, so the same list instance lives as long as the adapter and
   * begins with zero rows.
   */
  private ArrayList<Approver> datas = new ArrayList<Approver>();

  public ChooseApproverAdapter(Context context) {
    this.context = context;
  }

  @Override public int getCount() {
    return datas.size();
  }

  @Override public Object getItem(int position) {
    // Returns the index itself, so getItemAtPosition hands back an Integer, not the Approver.
    return position;
  }

  @Override public long getItemId(int position) {
    return position;
  }

  @Override public View getView(int position, View convertView, ViewGroup parent) {
    ApproverViewHolder approverViewHolder = null;
    // Inflation and the findViewById lookups happen only for a fresh row; a recycled row takes its
    // holder back from the tag.
    if (convertView == null) {
      approverViewHolder =  new ApproverViewHolder();
      convertView = LayoutInflater.from(context).inflate(R.layout.school_askforleave_edit_choose_approver_item, null);
      approverViewHolder.iv_icon   = (ImageView) convertView.findViewById(R.id.askforleave_edit_approver_iv_usericon);
      approverViewHolder.tv_name   = (TextView)  convertView.findViewById(R.id.askforleave_edit_approver_tv_username);
      approverViewHolder.iv_selected = (ImageView) convertView.findViewById(R.id.askforleave_edit_approver_iv_selected);
      convertView.setTag(approverViewHolder);
    }else {
      approverViewHolder = (ApproverViewHolder) convertView.getTag();
    }
    GlideLoader.loadUrl(context,datas.get(position).getavatar(), approverViewHolder.iv_icon,
        R.mipmap.app_common_list_icon_man);
    approverViewHolder.tv_name.setText(datas.get(position).getUserName());

    // Both branches are needed because a recycled row may still show the mark from the approver it
    // displayed before.
    if (datas.get(position).isSelected()) {
      approverViewHolder.iv_selected.setVisibility(View.VISIBLE);
    } else {
      approverViewHolder.iv_selected.setVisibility(View.GONE);
    }
    return convertView;
  }

  /**
   * 替换当前的数据
   *
   * @param newDatas 要替换的数据，先清空原来数据，再添加新数据。
   */
  public void replaceAll(ArrayList<Approver> newDatas) {
    if (datas != null) {
      // Clearing in place keeps the same list the adapter reads, rather than swapping the
      // reference. Notifying afterwards makes the list view redraw with the new count.
      datas.clear();
      datas.addAll(newDatas);
      notifyDataSetChanged();
    }
  }

  public class ApproverViewHolder {
    private ImageView iv_icon;
    private TextView  tv_name;
    private ImageView iv_selected;
  }
}
