/*
 * Renders the likes on a circle post as one styled line of text on a bound FavortListView, in the
 * manner of a list adapter but without extending one. Callers set the list with setDatas and bind
 * the view with bindListView, then call notifyDataSetChanged, which rebuilds the whole text from
 * the current list each time. The view must be bound before that call, or it fails on the null
 * view. getCount, getItem and getItemId only read the stored list.
 */
package cn.com.melvonex.lxx.module.school.circle.adapter;

import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;

import cn.com.melvonex.lxx.BaseApplication;
import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.module.school.circle.bean.CircleGreatBean;
import cn.com.melvonex.lxx.module.school.circle.widget.FavortListView;

import java.util.List;

public class FavortListAdapter {

    private FavortListView mListView;
    /**
     * Holds the caller's list by reference, so edits made to it outside show up on the next
     * notifyDataSetChanged.
     */
    private List<CircleGreatBean> datas;

    public FavortListAdapter() {
    }

    public List<CircleGreatBean> getDatas() {
        return datas;
    }

    public void setDatas(List<CircleGreatBean> datas) {
        this.datas = datas;
    }

    @NonNull
    public void bindListView(FavortListView listview) {
        mListView = listview;
    }

    public int getCount() {
        // A null or empty list counts as zero items.
        if (datas != null && datas.size() > 0) {
            return datas.size();
        }
        return 0;
    }

    public Object getItem(int position) {
        // Returns null when no list is set or the position is past the end.
        if (datas != null && datas.size() > position) {
            return datas.get(position);
        }
        return null;
    }

    public long getItemId(int position) {

        // The id is just the position, so ids change when items shift.
        return position;
    }

    public void notifyDataSetChanged() {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        String operatorText = "";
        String childrenNum = "";
        int size = 1;
        if (datas != null && datas.size() > 0) {
            // The text is laid out as two spaces, the like icon, one space, then the names joined
            // by ", ".
            spannableStringBuilder.append("  ");
            spannableStringBuilder.append(setImageSpan());
            spannableStringBuilder.append(" ");
            size = datas.size();
            // Up to ten likes, every non-null item's name is written.
            if (size <= 10) {
                for (int i = 0; i < datas.size(); i++) {
                    CircleGreatBean item = datas.get(i);
                    if (item != null) {
                        operatorText = item.getOperatorUserName();
                        spannableStringBuilder.append(setClickableSpan(operatorText));
                        // The comma is chosen by index, so it goes between entries and not after
                        // the last one.
                        if (i != datas.size() - 1) {
                            spannableStringBuilder.append(", ");
                        }
                    }
                }
            } else {
                // 只显示前10个点赞人，其余以总人数代替
                for (int i = 0; i < 10; i++) {
                    CircleGreatBean item = datas.get(i);
                    if (item != null) {
                        operatorText = item.getOperatorUserName();
                        spannableStringBuilder.append(setClickableSpan(operatorText));
                        // No comma follows the tenth name, so the count text joins it directly.
                        if (i != 9) {
                            spannableStringBuilder.append(", ");
                        }
                    }
                }
                // The count uses the full size, not the remainder: with 12 likes, ten names are
                // written and then 等12人.
                childrenNum = "等" + size + "人";
                spannableStringBuilder.append(setClickableSpan(childrenNum));
            }
            // The view is made visible again here, since an earlier empty list may have set it to
            // GONE.
            mListView.setVisibility(View.VISIBLE);
            mListView.setText(spannableStringBuilder);
        } else {
            // An empty or null list clears the text, hides the view and asks for a new layout so
            // the space it took is given back.
            mListView.setText("");
            mListView.setVisibility(View.GONE);
            mListView.requestLayout();
        }

    }

    /**
     * 生成文字片段
     */
    @NonNull
    private SpannableString setClickableSpan(String textStr) {
        // No span is attached, so the text stays plain.
        SpannableString subjectSpanText = new SpannableString(textStr);

        return subjectSpanText;
    }

    /**
     * 生成点赞图标片段
     */
    private SpannableString setImageSpan() {
        String text = " ";
        SpannableString imgSpanText = new SpannableString(text);
        // The icon image replaces the single space, from index 0 to 1, and sits on the text
        // baseline.
        imgSpanText.setSpan(new ImageSpan(BaseApplication.getContext(), R.mipmap.school_circle_love, ImageSpan.ALIGN_BASELINE),
                0,
                text.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return imgSpanText;
    }
}
