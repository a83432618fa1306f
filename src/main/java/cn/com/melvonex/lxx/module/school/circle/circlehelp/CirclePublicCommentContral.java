/*
 * Drives the circle list's praise, comment and delete actions. Each action posts one request
 * through OkHttpUtils tagged with the activity, then on the server's answer calls
 * ICircleViewUpdate so that only the affected row changes. The comment bar keeps state between
 * calls: editTextBodyVisible records which post, comment and reply target the bar answers, and the
 * send button later reads that state in discussToService. setmListView and
 * setiCircleViewUpdateListener must be called first; without a listener, praise and delete answers
 * are dropped and a sent comment only closes the bar.
 */
package cn.com.melvonex.lxx.module.school.circle.circlehelp;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.config.API;
import cn.com.melvonex.lxx.config.callback.JsonCallback;
import cn.com.melvonex.lxx.common.utils.SoftInputUtils;
import cn.com.melvonex.lxx.module.account.Account;
import cn.com.melvonex.lxx.module.account.AccountUtils;
import cn.com.melvonex.lxx.module.im.ui.EaseAlertDialog;
import cn.com.melvonex.lxx.module.school.circle.bean.CircleDiscussBean;
import cn.com.melvonex.lxx.module.school.circle.widget.ListViewLoadMore;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.request.PostRequest;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 微校圈评论控制器: praise, comment/reply and delete for the posts of one circle list. It owns the
 * list screen's comment bar (editTextBody with editText and sendTv), sends each action to the
 * server and, once the server has taken it, tells the list adapter (ICircleViewUpdate) to change
 * the post in place.
 */
public class CirclePublicCommentContral {

    /** The server's answer when the post no longer exists. */
    private static final int STATUS_CIRCLE_DELETED = 101;

    /**
     * Supplies the toasts, the soft keyboard, the logged-in account and the tag of every request.
     */
    private Activity mActivity;
    private LinearLayout mEditTextBody;
    private EditText mEditText;
    private TextView mSendTv;
    private ListViewLoadMore mListView;
    private ICircleViewUpdate mICircleViewUpdate;

    // 评论框当前对应的动态和评论
    private int mCirclePosition;
    /**
     * Index of a child view in the post's comment ListView; only handleListViewScroll reads it,
     * and only in reply mode.
     */
    private int mCommentPosition;
    private int mCommentType;
    /**
     * The comment being answered. Its author's id goes out as beDiscussUserId, and it is null for
     * a plain comment.
     */
    private CircleDiscussBean mReplyTo;
    /**
     * Sent as the post id with the comment, so it must match the post the bar was last opened for.
     */
    private long mCircleId;

    public CirclePublicCommentContral(Activity activity, LinearLayout editTextBody, EditText editText, TextView sendTv) {
        mActivity = activity;
        mEditTextBody = editTextBody;
        mEditText = editText;
        mSendTv = sendTv;
        // A send tap goes straight to discussToService, which uses the target last stored by
        // editTextBodyVisible.
        mSendTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                discussToService();
            }
        });
    }

    public void setmListView(ListViewLoadMore listView) {
        mListView = listView;
    }

    public void setiCircleViewUpdateListener(ICircleViewUpdate iCircleViewUpdate) {
        mICircleViewUpdate = iCircleViewUpdate;
    }

    /**
     * Shows (View.VISIBLE) or hides the comment bar. commentType TYPE_PUBLIC_COMMENT comments on
     * the post; TYPE_REPLY_COMMENT answers replyTo, the comment at commentPosition.
     * createrId is the post's creator (-1 for a reply).
     */
    public void editTextBodyVisible(int visibility, int circlePosition, int commentPosition, int commentType,
                                    CircleDiscussBean replyTo, long createrId, long circleId, Account account) {
        // Stored whether the bar is shown or hidden, so the values passed with a hide call also
        // become the bar's target.
        mCirclePosition = circlePosition;
        mCommentPosition = commentPosition;
        mCommentType = commentType;
        mReplyTo = replyTo;
        mCircleId = circleId;
        mEditTextBody.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            if (commentType == ICircleViewUpdate.TYPE_REPLY_COMMENT && replyTo != null) {
                mEditText.setHint("回复" + replyTo.getOperatorUserName() + ":");
            } else {
                mEditText.setHint("评论");
            }
            // Focus comes first so the soft keyboard opens for this field.
            mEditText.requestFocus();
            SoftInputUtils.openSoftInput(mActivity);
        } else {
            SoftInputUtils.hideSoftInput(mActivity, mEditText);
        }
    }

    /**
     * Scrolls the list so that the post (or the comment) the bar answers ends just above the bar
     * once the keyboard is up.
     */
    public void handleListViewScroll(int editTextBodyHeight, int screenHeight, int keyBoardHeight) {
        // Does nothing until a list is set, the keyboard height is known (above 0) and the bar is
        // open.
        if (mListView == null || keyBoardHeight <= 0 || mEditTextBody.getVisibility() != View.VISIBLE) {
            return;
        }
        // List positions count header views but mCirclePosition does not. For example, with one
        // header, post 3 is list position 4.
        int position = mCirclePosition + mListView.getHeaderViewsCount();
        // getChildAt indexes only the visible children, hence the subtraction. For example,
        // position 4 with first visible 2 gives child 2. An off-screen row gives null and the
        // method stops.
        View item = mListView.getChildAt(position - mListView.getFirstVisiblePosition());
        if (item == null) {
            return;
        }
        // By default the target bottom is the row's whole height, measured from the row's top.
        int itemBottom = item.getHeight();
        if (mCommentType == ICircleViewUpdate.TYPE_REPLY_COMMENT) {
            View comments = item.findViewById(R.id.commentList);
            if (comments instanceof ListView) {
                // Uses the comment position as a child index, which matches only while the inner
                // list lays out every row starting from the first.
                View comment = ((ListView) comments).getChildAt(mCommentPosition);
                if (comment != null) {
                    int[] itemLoc = new int[2];
                    int[] commentLoc = new int[2];
                    item.getLocationOnScreen(itemLoc);
                    comment.getLocationOnScreen(commentLoc);
                    // The target becomes the comment's bottom measured from the row's top. For
                    // example, a row at screen y 300 and a comment at 500 with height 40 gives
                    // 240.
                    itemBottom = commentLoc[1] - itemLoc[1] + comment.getHeight();
                }
            }
        }
        int[] listLoc = new int[2];
        mListView.getLocationOnScreen(listLoc);
        // The bar's top in list coordinates. For example, 1920 screen − 800 keyboard − 120 bar −
        // 200 list top gives 800.
        int barTop = screenHeight - keyBoardHeight - editTextBodyHeight - listLoc[1];
        // Places the row's top at barTop − itemBottom so the target's bottom meets the bar. For
        // example, 800 − 240 puts the row top at 560.
        mListView.setSelectionFromTop(position, barTop - itemBottom);
    }

    /**
     * type 0 praises the post, 1 takes the praise back.
     */
    public void pariseToService(final int type, final int circlePosition, long circleId) {
        // The server answers with an Integer status: 0 for done and 101 for a post that is gone.
        // Any other status changes nothing and shows nothing.
        OkHttpUtils.post(API.Circle_Praise_Circle)
                .tag(mActivity)
                .params("circleId", String.valueOf(circleId))
                .params("type", String.valueOf(type))
                .execute(new JsonCallback<Integer>(Integer.class, mActivity) {
                    @Override
                    public void onSuccess(Integer status, Call call, Response response) {
                        if (status == null || mICircleViewUpdate == null) {
                            return;
                        }
                        if (status == 0) {
                            // The local praise is added under the logged-in account, and its
                            // userId goes through Long.parseLong, so it must be a numeric string.
                            Account me = AccountUtils.getLoginAccount(mActivity);
                            // Type 0 adds the praise in the row, and any other type removes it.
                            if (type == 0) {
                                mICircleViewUpdate.addPariseListener(circlePosition, Long.parseLong(me.getUserId()), me.getUserName());
                            } else {
                                mICircleViewUpdate.removePariseListener(circlePosition);
                            }
                        } else if (status == STATUS_CIRCLE_DELETED) {
                            circleHasDeleted(circlePosition);
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        // Runs after the base handler; the row is left unchanged.
                        Toast.makeText(mActivity, "网络异常，请检查网络设置。", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * 发送评论: the text of the bar to the post it answers; the server gives back the stored comment.
     */
    private void discussToService() {
        // The text is trimmed, so whitespace alone counts as empty and nothing is sent.
        String content = mEditText.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(mActivity, "评论内容不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // The post position is fixed now, but the callback reads mCommentPosition, mCommentType
        // and mCircleId from the fields as they stand when the answer arrives.
        final int circlePosition = mCirclePosition;
        PostRequest request = OkHttpUtils.post(API.Circle_Discuss_Circle)
                .tag(mActivity)
                .params("circleId", String.valueOf(mCircleId))
                .params("content", content);
        // Only a reply adds beDiscussUserId; a plain comment sends just the post id and the text.
        if (mCommentType == ICircleViewUpdate.TYPE_REPLY_COMMENT && mReplyTo != null) {
            request.params("beDiscussUserId", String.valueOf(mReplyTo.getOperatorUserId()));
        }
        request.execute(new JsonCallback<CircleDiscussBean>(CircleDiscussBean.class, mActivity, 0) {
            @Override
            public void onSuccess(CircleDiscussBean discussBean, Call call, Response response) {
                // A null result leaves the text and the bar untouched.
                if (discussBean == null) {
                    return;
                }
                // Clears the text, then hides the bar. The hide passes a null replyTo, so the
                // stored reply target is cleared while the post and comment positions stay.
                mEditText.setText("");
                editTextBodyVisible(View.GONE, circlePosition, mCommentPosition, mCommentType, null, -1, mCircleId, null);
                if (mICircleViewUpdate != null) {
                    // The adapter gets the comment object returned by the server, not the typed
                    // text.
                    mICircleViewUpdate.updateCommentListListener(circlePosition, discussBean);
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                // The typed text stays in the bar, so the user can send it again.
                Toast.makeText(mActivity, "评论失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 删除动态, after the user confirms.
     */
    public void deleteCircle(final int circlePosition, final long circleId) {
        // Only a confirmed dialog sends the request; a cancel does nothing.
        new EaseAlertDialog(mActivity, "确定删除该动态?", null, null, new EaseAlertDialog.AlertDialogUser() {
            @Override
            public void onResult(boolean confirmed, Bundle bundle) {
                if (confirmed) {
                    deleteCircleToService(circlePosition, circleId);
                }
            }
        }, true).show();
    }

    private void deleteCircleToService(final int circlePosition, long circleId) {
        OkHttpUtils.post(API.Circle_Delete_Circle)
                .tag(mActivity)
                .params("circleId", String.valueOf(circleId))
                .execute(new JsonCallback<Integer>(Integer.class, mActivity) {
                    @Override
                    public void onSuccess(Integer status, Call call, Response response) {
                        // Uses the same status codes as the praise call.
                        if (status == null || mICircleViewUpdate == null) {
                            return;
                        }
                        if (status == 0) {
                            Toast.makeText(mActivity, "删除成功", Toast.LENGTH_SHORT).show();
                            // The row is removed only after status 0 from the server.
                            mICircleViewUpdate.removeCircleListener(circlePosition);
                        } else if (status == STATUS_CIRCLE_DELETED) {
                            circleHasDeleted(circlePosition);
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        Toast.makeText(mActivity, "删除失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Shared by the praise and delete answers for status 101. It calls mICircleViewUpdate without
     * a null check, which holds only because both callers return early when the listener is null.
     */
    private void circleHasDeleted(int circlePosition) {
        Toast.makeText(mActivity, "该动态已被删除", Toast.LENGTH_SHORT).show();
        mICircleViewUpdate.onCircleHasDeleted(circlePosition);
    }
}
