/*
 * Renders one post's comments as single text lines of the form "name: content" or "name 回复 target:
 * content", with the names drawn as blue, non-underlined clickable spans. Taps on a line go to the
 * ICommentItemClickListener set by the owner. A long press on the logged-in user's own comment
 * asks for confirmation and then posts to the delete endpoint. On success the comment is removed
 * from the list this adapter was given, and the outer list redraws.
 */
package cn.com.melvonex.lxx.module.school.circle.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.config.API;
import cn.com.melvonex.lxx.config.callback.JsonCallback;
import cn.com.melvonex.lxx.module.account.AccountUtils;
import cn.com.melvonex.lxx.module.im.ui.EaseAlertDialog;
import cn.com.melvonex.lxx.module.school.circle.bean.CircleDiscussBean;
import cn.com.melvonex.lxx.module.school.circle.circlehelp.CircleMovementMethod;
import cn.com.melvonex.lxx.module.school.circle.widget.ListViewLoadMore;

import com.lzy.okhttputils.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class CommentAdapter extends BaseAdapter {
    private ICommentItemClickListener commentItemClickListener;
    private Context mContext;
    private List<CircleDiscussBean> datasource;
    /**
     * Outer feed list, redrawn after a successful delete; it is null when the second constructor
     * is used.
     */
    private ListViewLoadMore listView;
    public void setCommentClickListener(ICommentItemClickListener commentItemClickListener) {
        this.commentItemClickListener = commentItemClickListener;
    }

    public CommentAdapter(Context context,ListViewLoadMore lv) {
        this.mContext = context;
        this.listView = lv;
        datasource = new ArrayList<>();
    }

    /**
     * Uses the caller's list directly rather than a copy, and leaves listView null.
     */
    public CommentAdapter(Activity context, List<CircleDiscussBean> data) {
        this.mContext = context;
        datasource = data;
        new ArrayList<>();
    }

    /**
     * Stores the reference without copying or notifying; the caller calls notifyDataSetChanged
     * after setting it.
     */
    public void setDatasource(List<CircleDiscussBean> datasource) {
        this.datasource = datasource;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.school_circle_main_list_item_comment, null);
            holder.commentTv = (TextView) convertView.findViewById(R.id.commentTv);
            // Each row keeps its own CircleMovementMethod, so the isPassToTv state read in the
            // click handler belongs to that row's text view.
            holder.circleMovementMethod = new CircleMovementMethod(R.color.name_selector_color, R.color.name_selector_color);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final CircleDiscussBean bean = datasource.get(position);
        String name = bean.getOperatorUserName();
        String toReplyName = "";

        // A null target name becomes empty, so both null and empty give the plain "name: content"
        // form.
        if (bean.getBeDiscussUserName() != null) {
            toReplyName = bean.getBeDiscussUserName();
        }
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // 回复他人的评论
        if (!TextUtils.isEmpty(toReplyName)) {
            builder.append(setClickableSpan(name));
            builder.append(" 回复 ");
            builder.append(setClickableSpan(toReplyName));
        } else {
            // 正常评论
            builder.append(setClickableSpan(name));
        }
        builder.append(": ");
        String contentBodyStr = bean.getContent();
        builder.append(contentBodyStr);
        holder.commentTv.setText(builder);
        final CircleMovementMethod circleMovementMethod = holder.circleMovementMethod;
        holder.commentTv.setMovementMethod(circleMovementMethod);
        holder.commentTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item callback fires only when this row's movement method reports
                // isPassToTv() as true. The listener is the one set through
                // setCommentClickListener.
                if (circleMovementMethod.isPassToTv()) {
                    commentItemClickListener.onItemClick(position,bean);
                }
            }
        });
        holder.commentTv.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Only the comment's author gets the delete dialog. The login user id string is
                // parsed to a number and compared with the operator id. Returning false leaves the
                // long press unconsumed.
                if(bean != null && bean.getOperatorUserId() == Long.valueOf(AccountUtils.getLoginAccount(mContext).getUserId())){
                    new EaseAlertDialog(mContext, "确定删除该评论?", null, null, new EaseAlertDialog.AlertDialogUser() {

                        @Override
                        public void onResult(boolean confirmed, Bundle bundle) {
                            if (confirmed) {
                                deleteComment(bean);
                            }
                        }
                    }, true).show();
                }
                return false;
            }
        });
        return convertView;
    }

    @NonNull
    private SpannableString setClickableSpan(String textStr) {
        SpannableString subjectSpanText = new SpannableString(textStr);
        // The span covers the whole name, from 0 to its length.
        subjectSpanText.setSpan(new NameClickable(), 0, subjectSpanText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return subjectSpanText;
    }

    @Override
    public int getCount() {
        return datasource.size();
    }

    @Override
    public Object getItem(int position) {
        return datasource.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class NameClickable extends ClickableSpan implements View.OnClickListener {
        public NameClickable() {
        }

        /**
         * Does nothing; taps are handled through the movement method and the row click listener.
         */
        @Override
        public void onClick(View widget) {
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Draws every name in the same blue, without underline or shadow, whatever the text
            // view's own colour.
            int colorValue = Color.parseColor("#3279aa");
            ds.setColor(colorValue);
            ds.setUnderlineText(false);//去除下划线
            ds.clearShadowLayer();
        }
    }

    public List<CircleDiscussBean> getDatasource() {
        return datasource;
    }


    class ViewHolder {
        TextView commentTv;
        CircleMovementMethod circleMovementMethod;
    }

    public interface ICommentItemClickListener {
        void onItemClick(int pos, CircleDiscussBean discussBean);
    }


    /**
     * 删除评论
     */
    private void deleteComment(final CircleDiscussBean comment) {
        // Sends the post id and the comment id as form params, tagged with this adapter.
        OkHttpUtils.post(API.Circle_Delete_Comment)
                .tag(this)
                .params("circleId", String.valueOf(comment.getCircleId()))
                .params("discussId", String.valueOf(comment.getId()))
                .execute(new JsonCallback<Integer>(Integer.class, mContext) {

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        Toast.makeText(mContext, "删除评论失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(Integer data, Call call, Response response) {
                        // A response value of 0 means success. Any other value, or an error
                        // reported through onError, only shows the failure toast and leaves the
                        // list unchanged.
                        if (data.equals(0)) {
                            // Removes by object equality from the list CircleAdapter passed in
                            // from the post, so the post's own discussion data loses the comment
                            // too.
                            datasource.remove(comment);
                            CommentAdapter.this.notifyDataSetChanged();
                            Toast.makeText(mContext, "删除评论成功！", Toast.LENGTH_SHORT).show();
                            if (listView != null) {
                                // Asks the outer feed list to redraw from any thread, so the feed
                                // also shows the shortened comment list.
                                listView.postInvalidate();
                            }
                        } else {
                            Toast.makeText(mContext, "删除评论失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

    }


}
