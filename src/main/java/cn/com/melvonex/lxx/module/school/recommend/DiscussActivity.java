/*
 * Shows the comments on one recommended item, whose id arrives as the "hotId" intent extra, and
 * lets the user post a comment, praise a comment, open a comment's replies or open a commenter's
 * profile. Each page from the server holds pinned comments (topData) and ordinary comments
 * (normalData), and datas rebuilds them in that order for the adapter. Pull-to-refresh reloads
 * page 1, and load-more fetches the next page until pageCount is reached. Praise, posting, or a
 * child screen returning result 7890 sets hadDoSomething, and leaving through back then returns
 * 7890 to the caller. init relies on the views bound in findViewById.
 */
package cn.com.melvonex.lxx.module.school.recommend;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.base.BaseActivity;
import cn.com.melvonex.lxx.common.utils.NetworkUtils;
import cn.com.melvonex.lxx.common.utils.SoftInputUtils;
import cn.com.melvonex.lxx.config.API;
import cn.com.melvonex.lxx.config.callback.JsonCallback;
import cn.com.melvonex.lxx.module.account.AccountUtils;
import cn.com.melvonex.lxx.module.address.AddressAddFriendsDetailsActivity;
import cn.com.melvonex.lxx.module.address.AddressMeDetailsActivity;
import cn.com.melvonex.lxx.module.school.recommend.adapter.DiscussListAdapter;
import cn.com.melvonex.lxx.module.school.recommend.bean.DiscussItemBean;
import cn.com.melvonex.lxx.module.school.recommend.bean.DiscussPraiseResponse;
import cn.com.melvonex.lxx.module.school.recommend.bean.ResultBean;
import cn.com.melvonex.lxx.ui.pulltorefresh.PullToRefreshLayout;
import cn.com.melvonex.lxx.ui.pulltorefresh.pullableview.PullableListView;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.request.BaseRequest;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Describe:  评论页面
 */

public class DiscussActivity extends BaseActivity implements View.OnClickListener {

    private ImageView app_common_back;
    private TextView app_common_title;
    private PullToRefreshLayout pullToRefreshLayout;
    private PullableListView listView;

    private DiscussListAdapter adapter;
    /**
     * The list given to the adapter, always topData followed by normalData. Item clicks and praise
     * callbacks index into it by list position, so it must stay in the adapter's order.
     */
    private ArrayList<DiscussItemBean> datas = new ArrayList<>();
    private EditText et_discussContent;
    private TextView tv_send;
    /**
     * Read from the intent in init and sent with both the list request and the post request.
     */
    private String hotId;
    /**
     * The logged-in user's id. It is sent as the praising user and as the comment author, and
     * compared with avatar ids to choose which profile screen opens.
     */
    private String currentUserId;
    /**
     * The comment input bar. It is hidden while there is no network.
     */
    private LinearLayout editTextBodyLl;
    private FrameLayout app_common_net;
    private FrameLayout app_common_nodata;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.school_recommend_discuss_activity);
    }

    @Override
    protected void findViewById() {
        app_common_net =  (FrameLayout)findViewById(R.id.app_common_net);
        app_common_nodata =  (FrameLayout)findViewById(R.id.app_common_nodata);
        app_common_back = (ImageView) findViewById(R.id.app_common_back);
        app_common_title = (TextView) findViewById(R.id.app_common_title);
        pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        listView = (PullableListView) findViewById(R.id.content_view);
        et_discussContent = (EditText) findViewById(R.id.et_discussContent);
        tv_send = (TextView) findViewById(R.id.tv_send);
        editTextBodyLl = (LinearLayout) findViewById(R.id.editTextBodyLl);
    }

    @Override
    protected void setListener() {
        app_common_back.setOnClickListener(this);
        tv_send.setOnClickListener(this);
        et_discussContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any text switches the send button to its active background, and empty text
                // switches it back to gray. From 140 characters up, a warning toast shows on every
                // edit, but the text is not cut and onClick does not check length.
                if (s.length() > 0) {
                    tv_send.setBackgroundResource(R.drawable.school_circle_send_btn_bg);
                    if (s.length() > 139) {
                        Toast.makeText(DiscussActivity.this, "内容不能超过140字", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    tv_send.setBackgroundResource(R.drawable.school_circle_send_btn_bg_gray);
                }
            }
        });
    }

    @Override
    protected void init() {
        app_common_title.setText("评论");
        // When offline, setup is skipped, so adapter stays null. onResume uses that null to keep
        // the input bar hidden.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            editTextBodyLl.setVisibility(View.GONE);
            app_common_net.setVisibility(View.VISIBLE);
        } else {
            currentUserId = AccountUtils.getLoginAccount(this).getUserId();
            hotId = getIntent().getStringExtra("hotId");
            adapter = new DiscussListAdapter(this);
            // The adapter reports praise, "more replies" and avatar taps through this callback.
            adapter.setPraiseClickCallback(new DiscussListAdapter.PraiseClickCallback() {
                @Override
                public void onPraiseClick(int position, int praiseCount, String commentId, String receiverUserId) {
                    praise(position, praiseCount, commentId, receiverUserId);
                }

                @Override
                public void onMoreReplyClick(String commentId) {
                    Intent intent = new Intent(DiscussActivity.this, ReplyDetailActivity.class);
                    intent.putExtra("commentId", commentId);
                    startActivityForResult(intent, 1);
                }

                @Override
                public void onAvatarClick(String userId) {
                    // A tap on your own avatar opens your own details screen, and any other id
                    // opens the add-friend details screen. Both get the same "toUserId" extra.
                    if(!userId.equals(currentUserId)) {
                        Intent intent = new Intent(DiscussActivity.this, AddressAddFriendsDetailsActivity.class);
                        intent.putExtra("toUserId", userId);
                        startActivity(intent);
                    }else {
                        Intent intent = new Intent(DiscussActivity.this, AddressMeDetailsActivity.class);
                        intent.putExtra("toUserId",userId);
                        startActivity(intent);
                    }
                }
            });
            listView.setAdapter(adapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(DiscussActivity.this, ReplyDetailActivity.class);
                    // The ListView position is used directly as an index into datas.
                    intent.putExtra("commentId", datas.get(position).getCommentId());
                    startActivityForResult(intent, 0);
                }
            });
            // The first load passes a null layout, so getNetData shows the "loading" dialog
            // instead of ending a pull animation.
            getNetData(0,null);

            pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                    // Resets to page 1 and re-arms the one-time "all loaded" toast before
                    // reloading.
                    setRefresh();
                    getNetData(0, pullToRefreshLayout);
                }

                @Override
                public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                    // The page index is advanced first and rolled back if it passes pageCount.
                    // Example: pageCount 3 and pageIndex 3 gives 4 > 3, so it goes back to 3, the
                    // load-more ends as SUCCEED, and the toast shows only once until the next
                    // refresh.
                    pageIndex += 1;
                    if (pageIndex <= pageCount) {
                        getNetData(1, pullToRefreshLayout);
                    } else {
                        pageIndex -= 1;
                        pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                        if (!hasNoticeNomore) {
                            hasNoticeNomore = true;
                            Toast.makeText(DiscussActivity.this, "已加载全部数据", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.app_common_back:
                // 7890 tells the caller that comments or praise changed. onBackPressed does the
                // same.
                if (hadDoSomething) {
                    setResult(7890);
                }
                finish();
                break;
            case R.id.tv_send:
                // An empty field and a whitespace-only field get separate messages. The untrimmed
                // text is what gets posted.
                if(et_discussContent.getText().toString().equals("")){
                    Toast.makeText(DiscussActivity.this , "评论内容不能为空" , Toast.LENGTH_SHORT).show();
                } else if(et_discussContent.getText().toString().trim().equals("")){
                    Toast.makeText(DiscussActivity.this , "评论内容不能全为空格" , Toast.LENGTH_SHORT).show();
                } else {
                    // discuss reads the EditText while building its request, so the field must be
                    // cleared only after this call. Clearing it first would post empty content.
                    discuss();
                    SoftInputUtils.closedSoftInput(DiscussActivity.this);
                    et_discussContent.setText("");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Paging state shared by refresh, load-more and the post and child-result reloads. pageCount
     * stays -1 until a response arrives, so a load-more before then (page 2 <= -1 is false) is
     * treated as the end.
     */
    private int pageIndex = 1;
    private int pageSize = 10;
    private int pageCount = -1;
    private int recordCount = 0;
    /**
     * Makes sure "all loaded" shows once per refresh cycle. Only setRefresh clears it.
     */
    private boolean hasNoticeNomore = false;
    /**
     * topData is replaced by each response's pinned list. normalData is cleared only on refresh
     * and grows with each loaded page.
     */
    private ArrayList<DiscussItemBean> topData = new ArrayList<>();
    private ArrayList<DiscussItemBean> normalData = new ArrayList<>();

    /**
     * isrefresh 0 replaces the list and 1 appends a page. A null pLayout means the load was not
     * started by a pull gesture, so a dialog shows instead of a pull animation being finished.
     */
    private void getNetData(final int isrefresh, final PullToRefreshLayout pLayout) {
       OkHttpUtils.get(API.SCHOOL_RECOMMEND_COMMENT_LIST)
                .params("hotId", hotId)
                .params("pageSize", pageSize + "")
                .params("pageIndex", pageIndex + "")
                .execute(new JsonCallback<ResultBean>(ResultBean.class, getApplicationContext(), 0) {
                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                        if (pLayout==null){
                            showCommonSendAlertDialog("加载中", DiscussActivity.this);
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        closeCommonSendAlertDialog();
                        // Any failure shows the no-data frame. A failed load-more rolls pageIndex
                        // back, so the next load-more asks for the same page again.
                        app_common_nodata.setVisibility(View.VISIBLE);
                        if (isrefresh == 1) {
                            pageIndex -= 1;
                        }
                        if (pLayout != null) {
                            if (isrefresh == 0) {
                                pLayout.refreshFinish(PullToRefreshLayout.FAIL);
                            } else {
                                pLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                            }
                        }
                    }

                    @Override
                    public void onSuccess(ResultBean resultBean, Call call, Response response) {
                        closeCommonSendAlertDialog();
                        // A response counts as empty only by its ordinary data. If it has pinned
                        // comments but no ordinary ones, the list is hidden and the no-data frame
                        // is shown, for load-more too.
                        if (resultBean != null &&resultBean.getData()!=null&& resultBean.getData().size() > 0) {
                            app_common_nodata.setVisibility(View.GONE);
                            pullToRefreshLayout.setVisibility(View.VISIBLE);
                            // pageCount is taken from every non-empty response, so the limit that
                            // load-more checks follows the server.
                            pageCount = resultBean.getPageCount();
                            if (isrefresh == 0) {
                                //刷新
                                datas.clear();
                                topData.clear();
                                normalData.clear();
                                topData.addAll(resultBean.getTopData());
                                normalData.addAll(resultBean.getData());
                                datas.addAll(topData);
                                datas.addAll(normalData);
                                adapter.replaceAll(datas);
                                // After posting, the list jumps past the pinned comments. Example:
                                // 2 pinned comments give selection index 2, the first ordinary
                                // comment.
                                if (isNeedSetSelection) {
                                    listView.setSelection(topData.size());
                                    isNeedSetSelection = false;
                                }
                            } else if (1 == isrefresh) {
                                //加载
                                datas.clear();
                                topData.clear();
                                topData.addAll(resultBean.getTopData());
                                datas.addAll(topData);
                                normalData.addAll(resultBean.getData());
                                datas.addAll(normalData);
                                adapter.replaceAll(datas);
                            }
                        } else {
                            pullToRefreshLayout.setVisibility(View.GONE);
                            app_common_nodata.setVisibility(View.VISIBLE);
                        }

                        // The pull animation ends as SUCCEED even when the response was empty.
                        if (pLayout != null) {
                            if (isrefresh == 0) {
                                pLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                            } else {
                                pLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                            }
                        }
                    }
                });
    }

    /**
     * Sends a praise for one comment. On a non-null response, the praise count at position is set
     * to the server's count and the praise flag is set to 1. position indexes datas, so it refers
     * to the list as it was when the response arrives.
     */
    public void praise(final int position, int praiseCount, String commentId, String receiveUserId) {
        OkHttpUtils.get(API.SCHOOL_RECOMMEND_COMMENT_DISCUSS_PRAISE)
                .params("commentId", commentId)
                .params("receiveUserId", receiveUserId)
                .params("userId", currentUserId)
                .execute(new JsonCallback<DiscussPraiseResponse>(DiscussPraiseResponse.class, getApplicationContext(), 0) {
                    @Override
                    public void onSuccess(DiscussPraiseResponse discussPraiseResponse, Call call, Response response) {
                        if (discussPraiseResponse != null) {
                            hadDoSomething = true;
                            datas.get(position).setPraiseCount(discussPraiseResponse.getPraiseCount());
                            datas.get(position).setPraiseFlag(1);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    /**
     * Posts the typed text as a new comment on hotId. Only a response value of 0 leads to a
     * reload: page 1 with the loading dialog, followed by the jump past pinned comments. Any other
     * value changes nothing on screen.
     */
    public void discuss() {
        OkHttpUtils.post(API.SCHOOL_RECOMMEND_DISCUSS)
                .params("hotId", hotId)
                .params("createUserId", currentUserId)
                .params("content", et_discussContent.getText().toString())
                .execute(new JsonCallback<Integer>(Integer.class, getApplicationContext()) {
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        Toast.makeText(DiscussActivity.this, "评论失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(Integer integer, Call call, Response response) {
                        if (integer.equals(0)) {
                            isNeedSetSelection = true;
                            hadDoSomething = true;
                            pageIndex = 1;
                            getNetData(0, null);
                        }
                    }
                });
    }

    /**
     * Only pageIndex and the "all loaded" flag are reset. The lists are cleared by the next
     * successful refresh response.
     */
    public void setRefresh() {
        pageIndex = 1;
        hasNoticeNomore = false;
    }

    /**
     * Set after a praise, a successful post, or a 7890 result from a child screen. Read when
     * leaving the screen to pass 7890 on to the caller.
     */
    private boolean hadDoSomething = false;
    /**
     * Set by a successful post and cleared after the next refresh has scrolled the list.
     */
    private boolean isNeedSetSelection = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reply screens return 7890 when they changed something, and that change reaches this
        // screen both ways: it reloads page 1 with a dialog and then also reports 7890 when it is
        // left.
        if (resultCode == 7890) {
            hadDoSomething = true;
            setRefresh();
            getNetData(0, null);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Re-checks the network on every resume. A non-null adapter means init ran online, so only
        // then is the input bar brought back. Nothing is fetched here.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            editTextBodyLl.setVisibility(View.GONE);
            app_common_net.setVisibility(View.VISIBLE);
        } else if (adapter != null) {
            app_common_net.setVisibility(View.GONE);
            editTextBodyLl.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onBackPressed() {
        // Same result as the back button in onClick, for the system back key.
        if (hadDoSomething) {
            setResult(7890);
        }
        super.onBackPressed();
    }
}
