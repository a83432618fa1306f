/*
 * Lays out one square image view per picture in a three-column grid with a fixed gap, loading each
 * picture through GlideLoader. It prefers the thumbnail URL and falls back to the file URL when
 * the thumbnail is empty. setList rebuilds all children. onMeasure sizes each cell from the
 * available width, or from a dimension resource when the width is unspecified. onLayout then
 * places the children row by row from that measured size. A lone picture gets a cell as wide as
 * two columns plus one gap.
 */
package cn.com.melvonex.lxx.ui.imageview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.common.glideimageloader.GlideLoader;
import cn.com.melvonex.lxx.module.commonbean.ImageBean;

/**
 * The pictures of a post as a grid of square thumbnails, three to a row (one picture is shown
 * larger). Tapping a thumbnail reports its index in the list to the OnItemClickListener.
 */
public class MultiImageView extends ViewGroup {

    private static final int COLUMNS = 3;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Never null: a null list passed to setList is replaced by an empty one.
     */
    private List<ImageBean> imagesList = new ArrayList<ImageBean>();
    private OnItemClickListener onItemClickListener;
    private final int gap;
    private final int defaultCellSize;

    public MultiImageView(Context context) {
        this(context, null);
    }

    public MultiImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gap = getResources().getDimensionPixelSize(R.dimen.multi_image_gap);
        defaultCellSize = getResources().getDimensionPixelSize(R.dimen.multi_image_cell);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setList(List<ImageBean> lists) {
        imagesList = lists == null ? new ArrayList<ImageBean>() : lists;
        // Old children are removed first, so each call replaces the whole grid; the index reported
        // on click is the index in this list.
        removeAllViews();
        for (int i = 0; i < imagesList.size(); i++) {
            // Copied into a final local so each click listener reports its own index.
            final int position = i;
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(v, position);
                    }
                }
            });
            addView(imageView);
            ImageBean image = imagesList.get(i);
            String url = TextUtils.isEmpty(image.getThumbUrl()) ? image.getFileUrl() : image.getThumbUrl();
            GlideLoader.loadUrl(getContext(), url, imageView, R.drawable.multi_image_placeholder);
        }
        requestLayout();
    }

    private int cellSize(int width) {
        // Example: width 300 and gap 6 give (300 - 12) / 3 = 96 per cell. With one child the cell
        // becomes 96 * 2 + 6 = 198, the span of two columns.
        int cell = width > 0 ? (width - gap * (COLUMNS - 1)) / COLUMNS : defaultCellSize;
        return getChildCount() == 1 ? cell * 2 + gap : cell;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An unspecified width counts as 0, so cellSize falls back to the default cell size and
        // the width is then computed from the columns in use.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? 0 : MeasureSpec.getSize(widthMeasureSpec);
        int count = getChildCount();
        int cell = cellSize(width);
        int rows = (count + COLUMNS - 1) / COLUMNS;
        int cellSpec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
        for (int i = 0; i < count; i++) {
            getChildAt(i).measure(cellSpec, cellSpec);
        }
        if (width == 0) {
            // Example: two pictures with cell 96 and gap 6 give 2 * 102 - 6 = 198.
            width = count == 0 ? 0 : Math.min(count, COLUMNS) * (cell + gap) - gap;
        }
        // Rows round up: seven pictures give (7 + 2) / 3 = 3 rows, so with cell 96 and gap 6 the
        // height is 3 * 102 - 6 = 300.
        int height = rows == 0 ? 0 : rows * (cell + gap) - gap;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Each child's measured width is its cell size, so a single enlarged picture is placed
            // at the origin at its larger size.
            int cell = child.getMeasuredWidth();
            int left = (i % COLUMNS) * (cell + gap);
            int top = (i / COLUMNS) * (cell + gap);
            child.layout(left, top, left + cell, top + cell);
        }
    }
}
