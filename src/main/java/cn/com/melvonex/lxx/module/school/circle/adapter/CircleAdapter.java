/*
 * Binds the school circle feed. Each row shows a post's author, class, time, text, photo grid,
 * praise list and comment list. Taps on praise, comment and delete go to a
 * CirclePublicCommentContral, and the share button opens the share screen. getView registers this
 * adapter with that controller as its ICircleViewUpdate, and the update methods near the end
 * change the post at a given position in datas and call notifyDataSetChanged. Avatar taps and long
 * presses on text go to callbacks the host sets through the setters; praise and comment taps do
 * nothing while no controller is set.
 */
package cn.com.melvonex.lxx.module.school.circle.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.melvonex.lxx.BaseApplication;
import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.common.glideimageloader.GlideLoader;
import cn.com.melvonex.lxx.common.previewphoto.ImageShowActivity;
import cn.com.melvonex.lxx.common.social.share.Entry;
import cn.com.melvonex.lxx.common.social.share.Share;
import cn.com.melvonex.lxx.common.social.share.ShareCallback;
import cn.com.melvonex.lxx.module.account.Account;
import cn.com.melvonex.lxx.module.account.AccountUtils;
import cn.com.melvonex.lxx.module.commonbean.ImageBean;
import cn.com.melvonex.lxx.module.school.circle.bean.CircleDiscussBean;
import cn.com.melvonex.lxx.module.school.circle.bean.CircleGreatBean;
import cn.com.melvonex.lxx.module.school.circle.bean.CircleListItemBean;
import cn.com.melvonex.lxx.module.school.circle.circlehelp.CirclePublicCommentContral;
import cn.com.melvonex.lxx.module.school.circle.circlehelp.ICircleViewUpdate;
import cn.com.melvonex.lxx.module.school.circle.widget.CircleNoScrollerListView;
import cn.com.melvonex.lxx.module.school.circle.widget.FavortListView;
import cn.com.melvonex.lxx.module.school.circle.widget.ListViewLoadMore;
import cn.com.melvonex.lxx.ui.imageview.MultiImageView;
import cn.com.melvonex.lxx.ui.imageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 微校圈 主页 ListView  Adapter
 */
public class CircleAdapter extends BaseAdapter implements ICircleViewUpdate {

    /**
     * Backing list of posts. getView, the update callbacks and getDatas all read and change this
     * one list, so positions passed to the controller index into it.
     */
    private List<CircleListItemBean> datas;
    private Activity mActivity;
    /**
     * Logged-in account, read once at construction and possibly null. Row binding and
     * removePariseListener compare against this snapshot.
     */
    private Account account;
    private ListViewLoadMore listView;
    private AvatarClickCallback avatarClickCallback;
    private ContentLongClickCallback contentLongClickCallback;
    private CirclePublicCommentContral mCirclePublicCommentContral;

    /**
     * Time of the last accepted praise tap. It is shared by every row, so a tap on any row within
     * 700 ms of the previous accepted one is ignored.
     */
    private long mLasttime = 0;

    private listNoDataListener listNoDataListener;
      public CircleAdapter(Activity activity, ListViewLoadMore lv) {
        datas = new ArrayList<>();
        mActivity = activity;
        this.listView = lv;
        account = AccountUtils.getLoginAccount(mActivity);
    }

    public void setmCirclePublicCommentContral(CirclePublicCommentContral mCirclePublicCommentContral) {
        this.mCirclePublicCommentContral = mCirclePublicCommentContral;
    }

    public AvatarClickCallback getAvatarClickCallback() {
        return avatarClickCallback;
    }

    public void setAvatarClickCallback(AvatarClickCallback avatarClickCallback) {
        this.avatarClickCallback = avatarClickCallback;
    }

    public ContentLongClickCallback getContentLongClickCallback() {
        return contentLongClickCallback;
    }

    public void setContentLongClickCallback(ContentLongClickCallback contentLongClickCallback) {
        this.contentLongClickCallback = contentLongClickCallback;
    }


    public List<CircleListItemBean> getDatas() {
        return datas;
    }

    /**
     * Swaps in the caller's list object without notifying the view, so the caller refreshes the
     * rows itself. The null check is on the current list, not on the argument.
     */
    public void setDatas(List<CircleListItemBean> datass) {
        if (this.datas != null) {
            this.datas = datass;
        }
    }

    /**
     * Keeps the same list object and copies the new items into it, so a list obtained earlier from
     * getDatas sees the change; then the rows are refreshed.
     */
    public void replaceAll(List<CircleListItemBean> datass) {
        if (this.datas != null) {
            this.datas.clear();
            this.datas.addAll(datass);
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
        // Ids are plain positions, so they shift when a post is removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Each row is inflated once and keeps its own nested praise and comment adapters in the
        // ViewHolder. A recycled row reuses them and only gets new data and listeners below.
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mActivity, R.layout.school_circle_main_list_item, null);
            holder.circle_user_avator = (CircleImageView) convertView.findViewById(R.id.circle_user_avator);
            holder.circle_user_name = (TextView) convertView.findViewById(R.id.circle_user_name);
            holder.circle_class = (TextView) convertView.findViewById(R.id.circle_class);
            holder.circle_time = (TextView) convertView.findViewById(R.id.circle_time);
            holder.circle_content = (TextView) convertView.findViewById(R.id.circle_content);
            holder.circle_multimageview = (MultiImageView) convertView.findViewById(R.id.circle_multimageview);
            holder.circle_parise = (FrameLayout) convertView.findViewById(R.id.circle_parise);
            holder.circle_parise_img = (ImageView) convertView.findViewById(R.id.circle_parise_img);
            holder.circle_share = (FrameLayout) convertView.findViewById(R.id.circle_share);
            holder.circle_discuss = (FrameLayout) convertView.findViewById(R.id.circle_discuss);
            holder.circle_delete = (FrameLayout) convertView.findViewById(R.id.circle_delete);
            holder.favortListTv = (FavortListView) convertView.findViewById(R.id.favortListTv);
            holder.commentList = (CircleNoScrollerListView) convertView.findViewById(R.id.commentList);
            holder.bbsAdapter = new CommentAdapter(mActivity, listView);
            holder.favortListAdapter = new FavortListAdapter();
            holder.favortListTv.setAdapter(holder.favortListAdapter);
            holder.commentList.setAdapter(holder.bbsAdapter);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every listener set below captures this position and item. Each listener is set again on
        // every bind, so a recycled row never keeps the previous post's handlers.
        final CircleListItemBean circleItem = datas.get(position);
        final long circleId = circleItem.getCircleId();
        String userName = circleItem.getCreaterName();
        String className = circleItem.getClassName();
        String userAvator = circleItem.getAvatar();
        final String content = circleItem.getContent();
        String createTime = circleItem.getCreatedTime();
        int contentType = circleItem.getContentType();
        int hasRmove = circleItem.getHasRemove();
        final boolean hasPraise = circleItem.isHasPraise();
        // 点赞
        final ArrayList<CircleGreatBean> favortDatas = (ArrayList<CircleGreatBean>) circleItem.getPraise().getData();
        // 评论
        final ArrayList<CircleDiscussBean> commentsDatas = circleItem.getDiscuss().getData();

        /**
         * 判断是否有删除权限。
         */
        if (hasRmove == 1) {
            // The delete button shows only when the flag equals 1; any other value hides it.
            holder.circle_delete.setVisibility(View.VISIBLE);
        } else {
            holder.circle_delete.setVisibility(View.GONE);
        }

        // 内容类型（0文本、1图片、2图文混合）
        switch (contentType) {
            // Type 0 shows text only, 1 images only, 2 both. Any other value leaves the two views
            // as the recycled row last had them. For types 1 and 2 the grid is still hidden when
            // the image list is null or empty.
            case 0:
                //文本有内容
                holder.circle_content.setVisibility(View.VISIBLE);
                //图片没有内容 GONE掉
                holder.circle_multimageview.setVisibility(View.GONE);
                break;
            case 1:
                //文本没有内容 GONE掉
                holder.circle_content.setVisibility(View.GONE);
                final List<ImageBean> photos = circleItem.getImages();
                if (photos != null && photos.size() > 0) {
                    holder.circle_multimageview.setVisibility(View.VISIBLE);
                    holder.circle_multimageview.setList(photos);
                    holder.circle_multimageview.setOnItemClickListener(new MultiImageView.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            // Opens the full-screen viewer at the tapped photo and passes the
                            // whole list, so the user can page through it.
                            ImageShowActivity.startActivity(mActivity, (ArrayList<ImageBean>) photos, position);
                        }
                    });
                } else {
                    holder.circle_multimageview.setVisibility(View.GONE);
                }
                break;
            case 2:
                //文本有内容
                holder.circle_content.setVisibility(View.VISIBLE);
                //图片有内容
                holder.circle_multimageview.setVisibility(View.VISIBLE);
                final List<ImageBean> photos1 = circleItem.getImages();
                if (photos1 != null && photos1.size() > 0) {
                    holder.circle_multimageview.setVisibility(View.VISIBLE);
                    holder.circle_multimageview.setList(photos1);
                    holder.circle_multimageview.setOnItemClickListener(new MultiImageView.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            ImageShowActivity.startActivity(mActivity, (ArrayList<ImageBean>) photos1, position);
                        }
                    });
                } else {
                    holder.circle_multimageview.setVisibility(View.GONE);
                }
                break;
        }

        holder.circle_user_name.setText(userName);
        holder.circle_class.setText(className);
        holder.circle_time.setText(createTime);
        //加载图片。
        GlideLoader.loadUrl(BaseApplication.getContext(), userAvator, holder.circle_user_avator, R.mipmap.app_common_list_icon_man);

        holder.circle_user_avator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the author id from datas at tap time and hands it to the callback set
                // through setAvatarClickCallback.
                avatarClickCallback.onAvatarClick(datas.get(position).getCreaterId());
            }
        });

        holder.circle_content.setText(content);
        /**
         * 文本长按回调。
         */
        holder.circle_content.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long press unconsumed, so the view's own handling
                // still runs afterwards.
                contentLongClickCallback.onContentLongClick(content);
                return false;
            }
        });

        // The icon reflects hasPraise as it was at bind time. addPariseListener and
        // removePariseListener change that flag and rebind the rows.
        if (hasPraise) {
            holder.circle_parise_img.setBackgroundResource(R.mipmap.school_circle_haspraise);
        } else {
            holder.circle_parise_img.setBackgroundResource(R.mipmap.school_circle_nopraise);
        }

        //根据用户类型限制评论
        if (account == null || account.getUserType() != 1) {
            // The comment button is hidden only for a logged-in account whose user type is 1; with
            // no account it stays visible.
            holder.circle_discuss.setVisibility(View.VISIBLE);
        } else {
            holder.circle_discuss.setVisibility(View.GONE);
        }

        holder.circle_parise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: an accepted tap at 1000 ms sets mLasttime to 1000. A tap at 1500 gives
                // 500 < 700 and is dropped, while one at 1800 gives 800 and goes through.
                if (System.currentTimeMillis()-mLasttime<700) {
                    return;
                }
                mLasttime = System.currentTimeMillis();

                if (mCirclePublicCommentContral != null) {
                    // The first argument is 1 when this post was already praised at bind time and
                    // 0 otherwise.
                    if (hasPraise) {
                        mCirclePublicCommentContral.pariseToService(1, position, circleId);
                    } else {
                        mCirclePublicCommentContral.pariseToService(0, position, circleId);
                    }
                }
            }
        });

        holder.circle_discuss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCirclePublicCommentContral != null) {
                    // Opens the input box for a new comment on the post itself, with no target
                    // comment (null, type 0) and the post author's id.
                    mCirclePublicCommentContral.editTextBodyVisible(0, position, 0, 0, null, circleItem.getCreaterId(), circleId, account);
                }
            }
        });

        // The praise list is hidden when its data is null or empty. Otherwise the row's own
        // FavortListAdapter gets the list and redraws.
        if (favortDatas != null) {
            holder.favortListAdapter.setDatas(favortDatas);
            holder.favortListAdapter.notifyDataSetChanged();
            if (favortDatas.size() == 0) {
                holder.favortListTv.setVisibility(View.GONE);
            } else {
                holder.favortListTv.setVisibility(View.VISIBLE);
            }
        } else {
            holder.favortListTv.setVisibility(View.GONE);
        }

        // The nested CommentAdapter receives this post's own discussion list object, so its
        // deleteComment removes from the same list the post holds.
        if (commentsDatas != null && commentsDatas.size() > 0) {
            holder.bbsAdapter.setDatasource(commentsDatas);
            holder.bbsAdapter.setCommentClickListener(new CommentAdapter.ICommentItemClickListener() {
                @Override
                public void onItemClick(int pos, CircleDiscussBean discussBean) {
                    if (mCirclePublicCommentContral != null) {
                        // Tapping one's own comment opens the plain comment box on the post, as
                        // the comment button does. Tapping someone else's opens a reply to that
                        // comment, passing its index, type 1, the bean and -1 in place of an
                        // author id. The match compares the login id string with the operator id
                        // made a string, e.g. "42" equals String.valueOf(42L).
                        if (account != null && account.getUserId().equals(String.valueOf(discussBean.getOperatorUserId()))) {
                            mCirclePublicCommentContral.editTextBodyVisible(0, position, 0, 0, null, circleItem.getCreaterId(), circleId, account);
                        } else {
                            mCirclePublicCommentContral.editTextBodyVisible(0, position, pos, 1, discussBean, -1, circleId, account);
                        }
                    }
                }
            });
            holder.bbsAdapter.notifyDataSetChanged();
            holder.commentList.setVisibility(View.VISIBLE);
            // Taps are handled by the comment text views through the listener above, so any
            // row-level click listener on the nested list is cleared.
            holder.commentList.setOnItemClickListener(null);
        } else {
            holder.commentList.setVisibility(View.GONE);
        }
        holder.circle_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCirclePublicCommentContral.deleteCircle(position, circleId);
            }
        });

        //更新回调结果
        if (mCirclePublicCommentContral != null) {
            // Registered on every bind, so the controller's result callbacks come back to this
            // adapter.
            mCirclePublicCommentContral.setiCircleViewUpdateListener(this);
        }

        holder.circle_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 分享这条动态: its text, its page and its first photo
                Entry entry = new Entry().setTitle(circleItem.getCreaterName() + "的动态")
                        .setContent(content)
                        .setAppname("微校园").setUrl(circleItem.getShareUrl());
                // Only the first photo is attached; posts without images share only their text and
                // link.
                if (circleItem.getImages() != null && circleItem.getImages().size() > 0) {
                    entry.addImage(circleItem.getImages().get(0).getFileUrl());
                }
                Share share = Share.getInstance(mActivity);
                // A fresh Callback is set on each tap. All three of its methods are empty, so
                // share results are ignored.
                share.setCallback(new Callback());
                share.openShareActivity(entry);
            }
        });

        return convertView;
    }
    class Callback implements ShareCallback {
        @Override
        public void onSuccess(int platform) {
        }

        @Override
        public void onFailure(int platform, String msg) {
        }

        @Override
        public void onCancelled(int platform) {

        }
    }

    @Override
    public void updateCommentListListener(int circlePosition, CircleDiscussBean circleDiscussBean) {
        // Appends the new comment to the end of the post's discussion list and rebinds, which
        // hands that list to the row's CommentAdapter again.
        getDatas().get(circlePosition).getDiscuss().getData().add(circleDiscussBean);
        notifyDataSetChanged();
    }

    @Override
    public void addPariseListener(int circlePosition, long operatorUserId, String operatorUserName) {
        getDatas().get(circlePosition).setHasPraise(true);
        CircleGreatBean item = new CircleGreatBean();
        item.setOperatorUserId(operatorUserId);
        item.setOperatorUserName(operatorUserName);
        // The new praise goes to the front, so the latest name is listed first.
        getDatas().get(circlePosition).getPraise().getData().add(0, item);
        notifyDataSetChanged();
    }

    @Override
    public void removePariseListener(int circlePositon) {
        getDatas().get(circlePositon).setHasPraise(false);
        List<CircleGreatBean> items = getDatas().get(circlePositon).getPraise().getData();
        // Removes only the first praise whose operator id matches the logged-in account, then
        // rebinds. If none matches, hasPraise is still cleared but no refresh is requested.
        for (int i = 0; i < items.size(); i++) {
            if (Long.valueOf(account.getUserId()) == items.get(i).getOperatorUserId()) {
                getDatas().get(circlePositon).getPraise().getData().remove(i);
                notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public void removeCircleListener(int circlePosition) {
        // After the removal, the listener gets true when the list has just become empty and false
        // when posts remain.
        getDatas().remove(circlePosition);
        notifyDataSetChanged();
        if (listNoDataListener != null) {
            if (getDatas().size() == 0) {
                listNoDataListener.isListHasData(true);
            } else {
                listNoDataListener.isListHasData(false);
            }
        }
    }

    @Override
    public void onCircleHasDeleted(int circlePosition) {
        // Same removal as removeCircleListener, but listNoDataListener is not told.
        getDatas().remove(circlePosition);
        notifyDataSetChanged();
    }

    class ViewHolder {
        public CircleImageView circle_user_avator;
        public TextView circle_user_name;
        public TextView circle_class;
        public TextView circle_time;
        public TextView circle_content;

        public MultiImageView circle_multimageview;
        public FrameLayout circle_parise;
        public ImageView circle_parise_img;
        public FrameLayout circle_share;
        public FrameLayout circle_discuss;
        public FrameLayout circle_delete;

        public FavortListView favortListTv;
        public CircleNoScrollerListView commentList;

        public CommentAdapter bbsAdapter;
        public FavortListAdapter favortListAdapter;
    }

    public interface LastItemHasNoPariseListener {
        void onLastItemHasNoPariseListener();
    }


    /**
     * Told after removeCircleListener whether the list is now empty; true means no posts are left.
     */
    public interface listNoDataListener {
        void isListHasData(boolean isHasData);
    }
    public void setListNoDataListener(listNoDataListener listNoDataListener) {
        this.listNoDataListener = listNoDataListener;
    }
    //点击用户头像的回调
    public interface AvatarClickCallback{
        void onAvatarClick(long userId);
    }
    //微校圈内容长按的回调
    public interface ContentLongClickCallback{
        void onContentLongClick (String content);
    }
}
