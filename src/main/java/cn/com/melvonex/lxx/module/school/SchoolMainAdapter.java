/*
 * Turns a list of SchoolMainItemBean entries into cells. Each cell has an icon, an optional label,
 * a click handler taken from the entry, and an optional unread marker that is either a red dot or
 * a count. A null entry renders as an empty placeholder cell that cannot be focused or clicked.
 * getView reuses recycled views through the ViewHolder stored as their tag. setRedMsg changes one
 * entry's marker and repaceAll swaps the whole list, and both refresh the view.
 */
package cn.com.melvonex.lxx.module.school;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.melvonex.lxx.R;

import java.util.ArrayList;

public class SchoolMainAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<SchoolMainItemBean> datas;

	public SchoolMainAdapter(Context context,
			ArrayList<SchoolMainItemBean> datas) {
		this.context = context;
		this.datas = datas;
	}

	@Override
	public int getCount() {
		// A null list counts as zero cells.
		return (datas==null)?0:datas.size();
	}

	@Override
	public Object getItem(int position) {
		return (datas==null)?null:datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids do not follow an entry when the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Inflates and caches the child views only when no recycled view is offered. Otherwise the
		// holder comes back from the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.school_main_fragment_item, null);
			viewHolder.school_item = (RelativeLayout) convertView
					.findViewById(R.id.school_item);
			viewHolder.school_function_item_icon = (ImageView) convertView
					.findViewById(R.id.school_function_item_icon);
			viewHolder.school_function_item_tv = (TextView) convertView
					.findViewById(R.id.school_function_item_tv);
			viewHolder.school_msg_tv = (TextView) convertView
					.findViewById(R.id.school_msg_tv);
			viewHolder.school_msg_red = (TextView) convertView
					.findViewById(R.id.school_msg_red);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// A non-null entry gets the active background, a visible icon and label, and its own
		// marker state.
		if (datas.get(position)!=null) {
			viewHolder.school_item
					.setBackgroundResource(R.drawable.school_main_fragment_gridview_selector);
			viewHolder.school_function_item_icon.setVisibility(View.VISIBLE);
			viewHolder.school_function_item_tv.setVisibility(View.VISIBLE);
			viewHolder.school_function_item_icon.setBackgroundResource(datas
					.get(position).getIcon());
			// icon_text is used as a string resource id through setText(int). A value of 0 means
			// no label, so setText is skipped.
			if (datas.get(position).getIcon_text()!=0) {
				viewHolder.school_function_item_tv.setText(datas.get(position)
						.getIcon_text());
			}
			convertView.setOnClickListener(datas.get(position).getListener());
			if (datas.get(position).isShowMsg()) {
				// Type 0 shows only the red dot. Any other type shows msg_num as text in place of
				// the dot.
				if (datas.get(position).getType() == 0) {
					viewHolder.school_msg_red.setVisibility(View.VISIBLE);
					viewHolder.school_msg_tv.setVisibility(View.GONE);
				} else {
					viewHolder.school_msg_red.setVisibility(View.GONE);
					viewHolder.school_msg_tv.setVisibility(View.VISIBLE);
					viewHolder.school_msg_tv.setText(datas.get(position)
							.getMsg_num());
				}
			} else {
				viewHolder.school_msg_tv.setVisibility(View.GONE);
				viewHolder.school_msg_red.setVisibility(View.GONE);
			}

		} else {
			viewHolder.school_item
					.setBackgroundResource(R.drawable.school_main_fragment_gridview_selector_n);
			viewHolder.school_function_item_icon.setVisibility(View.INVISIBLE);
			viewHolder.school_function_item_tv.setVisibility(View.INVISIBLE);
			viewHolder.school_msg_tv.setVisibility(View.GONE);
			viewHolder.school_msg_red.setVisibility(View.GONE);
			// The placeholder cell's layout is made not focusable and not clickable.
			viewHolder.school_item.setFocusable(false);
			viewHolder.school_item.setClickable(false);
		}

		return convertView;
	}

	class ViewHolder {
		RelativeLayout school_item;
		ImageView school_function_item_icon;
		TextView school_function_item_tv;
		TextView school_msg_tv;
		TextView school_msg_red;
	}
	
	public void setRedMsg(int positon,String num,boolean isShow,int type){
		// A position of -1, or one at or past the end of the list, is ignored without a refresh.
		if(positon!=-1&&positon<datas.size()){
			datas.get(positon).setType(type);
			datas.get(positon).setMsg_num(num);
			datas.get(positon).setShowMsg(isShow);
			this.notifyDataSetChanged();
		}
	}
	
	public void repaceAll(ArrayList<SchoolMainItemBean> ndatas){
		if(ndatas!=null){
			// Keeps the passed list itself rather than a copy. A null argument leaves the current
			// list in place.
			datas=ndatas;
			notifyDataSetChanged();
		}
	}

}
