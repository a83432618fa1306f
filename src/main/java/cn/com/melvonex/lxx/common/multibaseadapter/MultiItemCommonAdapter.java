/*
 * Lets one adapter show rows in several layouts. For each row, the MultiItemTypeSupport gives a
 * layout id, which is used to build or reuse the row's ViewHolder, and a view type that keeps
 * recycling within one layout.
 */
package cn.com.melvonex.lxx.common.multibaseadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * A CommonAdapter whose rows use different layouts; the MultiItemTypeSupport picks each row's
 * layout and view type.
 */
public abstract class MultiItemCommonAdapter<T> extends CommonAdapter<T> {

    protected MultiItemTypeSupport<T> mMultiItemTypeSupport;

    public MultiItemCommonAdapter(Context context, MultiItemTypeSupport<T> multiItemTypeSupport) {
        // -1 stands for no single layout; getView below supplies a layout for each row instead.
        super(context, -1);
        this.mMultiItemTypeSupport = multiItemTypeSupport;
    }

    @Override
    public int getViewTypeCount() {
        // ListView expects every getItemViewType result to lie between 0 and this count minus 1.
        return mMultiItemTypeSupport.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return mMultiItemTypeSupport.getItemViewType(position, getItem(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int layoutId = mMultiItemTypeSupport.getLayoutId(position, getItem(position));
        ViewHolder holder = ViewHolder.get(mContext, convertView, parent, layoutId, position);
        convert(holder, getItem(position), position);
        return holder.getConvertView();
    }
}
