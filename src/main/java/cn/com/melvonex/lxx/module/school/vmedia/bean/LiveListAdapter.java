/*
 * Binds a list of LiveItemBean to the rows of a ListView-style widget. Each row shows a cover
 * image loaded through GlideLoader with a default placeholder, a status badge, the item name and a
 * trimmed start–end time. Row views are inflated only when no recycled view is offered, and their
 * children are cached in a holder kept as the view's tag. The list is held by reference, so the
 * caller's changes show up once the adapter is notified.
 */
package cn.com.melvonex.lxx.module.school.vmedia.bean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.common.glideimageloader.GlideLoader;

import java.util.ArrayList;

public class LiveListAdapter extends BaseAdapter {

    private ArrayList<LiveItemBean> datas;
    private Context context;


    public LiveListAdapter(Context context, ArrayList<LiveItemBean> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    /**
     * The id is just the position, so ids are not stable when items are inserted or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Any view passed in was built by this adapter, so its tag is always a LiveListViewHolder.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LiveListViewHolder holder;
        // A null convertView means there is no recycled row: inflate and look up the children
        // once, then store the holder in the tag so later reuse skips findViewById.
        if (convertView == null) {
            holder = new LiveListViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.school_vmedia_main_list_item, null);
            holder.iv = (ImageView) convertView.findViewById(R.id.school_vmedia_video_img);
            holder.tv_name = (TextView) convertView.findViewById(R.id.school_vmedia_title);
            holder.tv_time = (TextView) convertView.findViewById(R.id.school_vmedia_time);
            holder.iv_small = (ImageView) convertView.findViewById(R.id.school_vmedia_small);
            convertView.setTag(holder);
        } else holder = (LiveListViewHolder) convertView.getTag();
        GlideLoader.loadUrl(context, datas.get(position).getCoverImg(),
                holder.iv, R.mipmap.school_vmedia_default);
        // Only statuses 1, 2 and 3 set a badge; any other value leaves whatever badge the recycled
        // row last showed.
        int status = datas.get(position).getLiveStatus();
        if (status == 1) {
            holder.iv_small.setImageResource(R.mipmap.school_vmedia_notice);
        } else if (status == 2) {
            holder.iv_small.setImageResource(R.mipmap.school_vmedia_live);
        } else if (status == 3) {
            holder.iv_small.setImageResource(R.mipmap.school_vmedia_over);
        }
        holder.tv_name.setText(datas.get(position).getName());
        // Each time string loses its first five characters, so a 16-character value shows its last
        // 11. A string shorter than five characters makes substring throw.
        holder.tv_time.setText(datas.get(position).getStartTime().substring(5, datas.get(position).getStartTime().length())
                + "～" + datas.get(position).getEndTime().substring(5, datas.get(position).getEndTime().length()));
        return convertView;
    }

    class LiveListViewHolder {
        private ImageView iv;
        private TextView tv_name;
        private TextView tv_time;
        private ImageView iv_small;
    }
}
