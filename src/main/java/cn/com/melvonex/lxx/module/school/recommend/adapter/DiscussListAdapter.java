/*
 * Binds a list of discussion comments to rows. Each row shows the author's avatar, name, text and
 * time, a praise count with an icon picked by praise state, and a nested non-scrolling list of
 * sub-replies drawn as colored spannable text. Callers supply data through replaceAll or addAll,
 * which change the adapter's own list and call notifyDataSetChanged. getView then reads that list
 * by position. Taps on praise, more-replies and the avatar go to a PraiseClickCallback, which must
 * be set before any row is tapped because the listeners call it directly.
 */
package cn.com.melvonex.lxx.module.school.recommend.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.common.glideimageloader.GlideLoader;
import cn.com.melvonex.lxx.common.multibaseadapter.CommonAdapter;
import cn.com.melvonex.lxx.module.school.circle.widget.CircleNoScrollerListView;
import cn.com.melvonex.lxx.module.school.recommend.bean.DiscussItemBean;
import cn.com.melvonex.lxx.module.school.recommend.bean.SubReplyBean;
import cn.com.melvonex.lxx.ui.imageview.CircleImageView;

import java.util.ArrayList;

public class DiscussListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Backing list created in the constructor and owned by the adapter. replaceAll and addAll copy
     * element references into it, so later changes to the caller's list do not appear until that
     * list is passed in again.
     */
    private ArrayList<DiscussItemBean> datas;
    private PraiseClickCallback praiseClickCallback;

    public PraiseClickCallback getPraiseClickCallback() {
        return praiseClickCallback;
    }

    public void setPraiseClickCallback(PraiseClickCallback praiseClickCallback) {
        this.praiseClickCallback = praiseClickCallback;
    }

    public DiscussListAdapter(Context context) {
        this.context = context;
        datas = new ArrayList<>();
    }

    /**
     * Clears and refills from newData, then notifies once. newData must be non-null, since
     * ArrayList.addAll throws on null.
     */
    public void replaceAll(ArrayList<DiscussItemBean> newData) {
        if (datas != null) {
            datas.clear();
            datas.addAll(newData);
            notifyDataSetChanged();
        }
    }

    /**
     * Appends after the existing rows with one notify for the whole batch; for example, 20 rows
     * plus a page of 10 makes getCount return 30.
     */
    public void addAll(ArrayList<DiscussItemBean> newData) {
        if (datas != null) {
            datas.addAll(newData);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids do not stay tied to a comment across replaceAll.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A new row inflates the layout, caches its child views in a ViewHolder stored as the
        // view's tag, and gets its own reply adapter. A recycled row reuses all of these and is
        // only rebound below.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.school_recommend_discuss_list_item, null);
            holder.iv_avatar = (CircleImageView) convertView.findViewById(R.id.iv_user_avator);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_user_name);
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.rl_praise = (RelativeLayout) convertView.findViewById(R.id.rl_praise);
            holder.tv_praiseCount = (TextView) convertView.findViewById(R.id.tv_praiseCount);
            holder.iv_praise = (ImageView) convertView.findViewById(R.id.iv_praise);
            holder.view_divider = convertView.findViewById(R.id.view_divider);
            holder.replyListView = (CircleNoScrollerListView) convertView.findViewById(R.id.replyList);
            // Created once per inflated row and reused on every binding; its list is swapped for
            // each comment further down.
            holder.discussReplyAdapter = new CommonAdapter<SubReplyBean>(context, R.layout.school_recommend_discuss_reply_item) {
                @Override
                public void convert(cn.com.melvonex.lxx.common.multibaseadapter.ViewHolder holder, SubReplyBean subReplyBean, int position) {
                    // Names in blue, time in grey
                    if (subReplyBean.getReceiveUserName() != null) {
                        // Full text for a reply aimed at another user: author, separator,
                        // receiver, colon, content, two spaces, time. tmpStr2 ends before the gap
                        // and tmpStr3 ends just after the separator, so their lengths give the
                        // span offsets. For example, author "Ann", receiver "Bob", content "hi"
                        // and time "10:00" give tmpStr3 length 7, so the receiver span is 7–10.
                        // tmpStr2 has length 13, so the grey span is 13–20 and covers the two
                        // spaces and the time. Both names must be non-null here because length()
                        // is called on them.
                        String tmpStr = subReplyBean.getCreateUserName() + " 回复 " + subReplyBean.getReceiveUserName() + ":" + subReplyBean.getContent() + "  " + subReplyBean.getCreateTime();
                        String tmpStr2 = subReplyBean.getCreateUserName() + " 回复 " + subReplyBean.getReceiveUserName() + ":" + subReplyBean.getContent();
                        String tmpStr3 = subReplyBean.getCreateUserName() + " 回复 ";
                        SpannableString ss = new SpannableString(tmpStr);
                        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#2081c3")), 0, subReplyBean.getCreateUserName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#bbbbbb")), tmpStr2.length(), tmpStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#2081c3")), tmpStr3.length(), tmpStr3.length() + subReplyBean.getReceiveUserName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        holder.setSpannableText(R.id.tv_reply, ss);

                    } else {
                        // Reply with no receiver. Here tmpStr2 includes the two spaces, so the
                        // grey span covers only the time; for example, "Ann:hi  10:00" colors 0–3
                        // and 8–13.
                        String tmpStr = subReplyBean.getCreateUserName() + ":" + subReplyBean.getContent() + "  " + subReplyBean.getCreateTime();
                        String tmpStr2 = subReplyBean.getCreateUserName() + ":" + subReplyBean.getContent() + "  ";
                        SpannableString ss = new SpannableString(tmpStr);
                        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#2081c3")), 0, subReplyBean.getCreateUserName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#bbbbbb")), tmpStr2.length(), tmpStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        holder.setSpannableText(R.id.tv_reply, ss);
                    }
                }
            };
            holder.replyListView.setAdapter(holder.discussReplyAdapter);
            holder.btn_moreReply = (Button) convertView.findViewById(R.id.btn_moreReply);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // This code runs on every bind. Both branches below set the visibility of the divider,
        // reply list and more button, so no state carries over from the comment a recycled row
        // showed before.
        final DiscussItemBean bean = datas.get(position);
        GlideLoader.loadUrl(context, bean.getPhoto(), holder.iv_avatar, R.mipmap.app_common_list_icon_man);
        holder.tv_name.setText(bean.getCreateUserName());
        holder.tv_content.setText(bean.getContent());
        holder.tv_time.setText(bean.getCreateTime());
        holder.tv_praiseCount.setText("" + bean.getPraiseCount());
        // Only a flag of exactly 1 shows the liked icon; any other value shows the unliked one.
        if (bean.getPraiseFlag() == 1) {
            holder.iv_praise.setBackgroundResource(R.mipmap.school_recommend_like);
        } else {
            holder.iv_praise.setBackgroundResource(R.mipmap.school_recommend_like_n);
        }
        // A null or empty reply list hides the divider, reply list and more button together.
        if (bean.getReceiveComment() != null && bean.getReceiveComment().size() > 0) {
            holder.discussReplyAdapter.replaceAll(bean.getReceiveComment());
            int receiveNum = bean.getReceiveComment().size();
            int totalNum = bean.getTotalReceive();
            if (receiveNum > 0) {
                holder.view_divider.setVisibility(View.VISIBLE);
                holder.replyListView.setVisibility(View.VISIBLE);
                // The more button appears only when fewer replies are embedded than the total. For
                // example, 3 shown of 10 total shows the button with 10 in its label; an equal or
                // larger embedded count hides it.
                if (receiveNum < totalNum) {
                    holder.btn_moreReply.setVisibility(View.VISIBLE);
                    holder.btn_moreReply.setText(" 更多" + totalNum + "条回复 ");
                } else {
                    holder.btn_moreReply.setVisibility(View.GONE);
                }
            }
        } else {
            holder.view_divider.setVisibility(View.GONE);
            holder.replyListView.setVisibility(View.GONE);
            holder.btn_moreReply.setVisibility(View.GONE);
        }
        // Listeners are reassigned on every bind, so a recycled row reports its current position
        // rather than the one it was built for.
        holder.btn_moreReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looks up the list at click time using the captured position, whereas the praise
                // listener below uses the bean captured at bind time.
                praiseClickCallback.onMoreReplyClick(datas.get(position).getCommentId());
            }
        });
        holder.rl_praise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the praise count as it was when bound; the fourth argument is the comment
                // author's user id.
                praiseClickCallback.onPraiseClick(position, bean.getPraiseCount(), bean.getCommentId(), bean.getCreateUserId());
            }
        });
        holder.iv_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                praiseClickCallback.onAvatarClick(datas.get(position).getCreateUserId());
            }
        });
        return convertView;
    }

    /**
     * Receives row taps from the host. onPraiseClick also gets the row position and the count
     * shown at bind time.
     */
    public interface PraiseClickCallback {
        void onPraiseClick(int position, int praiseCount, String commentId, String replyUserId);
        void onMoreReplyClick(String commentId);
        void onAvatarClick(String userId);
    }

    /**
     * Per-row cache of child views plus that row's reply adapter, kept as the row view's tag.
     */
    class ViewHolder {
        private CircleImageView iv_avatar;
        private TextView tv_name, tv_content, tv_time, tv_praiseCount;
        private RelativeLayout rl_praise;
        private ImageView iv_praise;
        private View view_divider;
        private CircleNoScrollerListView replyListView;
        private CommonAdapter<SubReplyBean> discussReplyAdapter;
        private Button btn_moreReply;
    }
}
