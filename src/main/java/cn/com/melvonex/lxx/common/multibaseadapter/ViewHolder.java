/*
 * Inflates a row layout once, tags the row view with its holder, and caches child views by id so
 * later binds skip findViewById. Adapters call get with the recycled view, and get either reuses
 * that holder with an updated position or inflates a fresh row. Each setter looks up a child,
 * changes it and returns the holder, so calls can be chained.
 */
package cn.com.melvonex.lxx.common.multibaseadapter;

import android.content.Context;
import android.text.SpannableString;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.melvonex.lxx.ui.expandtextview.ExpandTextView;
import cn.com.melvonex.lxx.ui.imageview.CircleImageView;
import cn.com.melvonex.lxx.ui.imageview.MultiImageView;

/**
 * Holds a row's views by id, kept as the row view's tag.
 */
public class ViewHolder {

    /**
     * Child views by id, filled lazily by getView.
     */
    private final SparseArray<View> mViews = new SparseArray<View>();
    private final View mConvertView;
    protected Context mContext;
    protected int mPosition;
    protected int mLayoutId;

    public ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        this.mContext = context;
        this.mPosition = position;
        this.mLayoutId = layoutId;
        // attachToRoot is false: the parent supplies the layout params, but the list adds the row
        // itself.
        this.mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // The tag is how get finds this holder when the row view comes back recycled.
        mConvertView.setTag(this);
    }

    /**
     * Reuses convertView's holder when it was made for the same layout.
     */
    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        // The layout check stops a row made for one layout from being reused for another; for
        // example, a recycled layout-A row that is asked for layout B gets a new holder.
        if (convertView != null && convertView.getTag() instanceof ViewHolder
                && ((ViewHolder) convertView.getTag()).mLayoutId == layoutId) {
            ViewHolder holder = (ViewHolder) convertView.getTag();
            // The same holder serves different rows over time, so the position is refreshed on
            // every reuse.
            holder.mPosition = position;
            return holder;
        }
        return new ViewHolder(context, parent, layoutId, position);
    }

    public View getConvertView() {
        return mConvertView;
    }

    public int getPosition() {
        return mPosition;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        // An id that is not in the layout stores null, so it is looked up again on each call.
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // The cast is unchecked, so a wrong expected type fails with ClassCastException where the
        // result is assigned.
        return (T) view;
    }

    public TextView getTextView(int viewId) {
        return getView(viewId);
    }

    public ImageView getImageView(int viewId) {
        return getView(viewId);
    }

    public CircleImageView getCircleImageView(int viewId) {
        return getView(viewId);
    }

    public MultiImageView getMultiImageView(int viewId) {
        return getView(viewId);
    }

    public ViewHolder setText(int viewId, String text) {
        getTextView(viewId).setText(text);
        return this;
    }

    public ViewHolder setSpannableText(int viewId, SpannableString text) {
        getTextView(viewId).setText(text);
        return this;
    }

    public ViewHolder setTextColor(int viewId, int color) {
        getTextView(viewId).setTextColor(color);
        return this;
    }

    public ViewHolder setBackgroundRes(int viewId, int resId) {
        getView(viewId).setBackgroundResource(resId);
        return this;
    }

    public ViewHolder setImageResource(int viewId, int resId) {
        getImageView(viewId).setImageResource(resId);
        return this;
    }

    public ViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
        return this;
    }

    /**
     * The view must be a CompoundButton such as a CheckBox, or the cast throws ClassCastException;
     * the same holds for the listener setter below.
     */
    public ViewHolder setChecked(int viewId, boolean checked) {
        ((CompoundButton) getView(viewId)).setChecked(checked);
        return this;
    }

    public ViewHolder setOnCheckedChangeListener(int viewId, CompoundButton.OnCheckedChangeListener listener) {
        ((CompoundButton) getView(viewId)).setOnCheckedChangeListener(listener);
        return this;
    }

    /**
     * A notice's sign counter: "已签收（12）" for the signed count, "未签收（3）" for the unsigned one.
     */
    public ViewHolder setSignText(int viewId, String num, boolean isSign) {
        getTextView(viewId).setText((isSign ? "已签收（" : "未签收（") + num + "）");
        return this;
    }

    /**
     * Fills the row's ExpandTextView; its collapsed state is kept per position in collapsedStatus.
     */
    public ViewHolder setExpandTextView(int viewId, String text, SparseBooleanArray collapsedStatus, int position) {
        ((ExpandTextView) getView(viewId)).setText(text, collapsedStatus, position);
        return this;
    }
}
