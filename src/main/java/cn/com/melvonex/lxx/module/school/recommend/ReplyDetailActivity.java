/*
 * Shows one comment, loaded by the "commentId" intent extra, with its nested replies, and lets the
 * user reply or praise it. replyToUserId is shared state between the handlers: tapping another
 * user's reply sets it, and it is cleared by sending, by tapping the commenter's name, by touching
 * the content while the keyboard is open, and by each reload. reply() adds a receiveUserId
 * parameter only when it is set. After a successful reply the data is fetched again. hadReply
 * becomes true after a successful reply or praise and makes both back exits return result 7890 to
 * the caller.
 */
package cn.com.melvonex.lxx.module.school.recommend;

import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.base.BaseActivity;
import cn.com.melvonex.lxx.common.glideimageloader.GlideLoader;
import cn.com.melvonex.lxx.common.multibaseadapter.CommonAdapter;
import cn.com.melvonex.lxx.common.multibaseadapter.ViewHolder;
import cn.com.melvonex.lxx.common.utils.NetworkUtils;
import cn.com.melvonex.lxx.common.utils.SoftInputUtils;
import cn.com.melvonex.lxx.config.API;
import cn.com.melvonex.lxx.config.callback.JsonCallback;
import cn.com.melvonex.lxx.module.account.AccountUtils;
import cn.com.melvonex.lxx.module.address.AddressAddFriendsDetailsActivity;
import cn.com.melvonex.lxx.module.address.AddressMeDetailsActivity;
import cn.com.melvonex.lxx.module.school.circle.widget.CircleNoScrollerListView;
import cn.com.melvonex.lxx.module.school.recommend.bean.DiscussItemBean;
import cn.com.melvonex.lxx.module.school.recommend.bean.DiscussPraiseResponse;
import cn.com.melvonex.lxx.module.school.recommend.bean.SubReplyBean;
import cn.com.melvonex.lxx.ui.imageview.CircleImageView;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.request.GetRequest;
import com.lzy.okhttputils.request.PostRequest;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

public class ReplyDetailActivity extends BaseActivity implements View.OnClickListener {

    private ScrollView scrollView;
    private TextView app_common_title;
    private ImageView app_common_back;
    private FrameLayout app_common_nodata;
    private FrameLayout app_common_nonet;
    private RelativeLayout rl_content;

    private LinearLayout editTextBodyLl;
    private EditText et_replyContent;
    private TextView tv_send;


    private ImageView iv_praise;
    private TextView tv_praiseCount;
    private TextView tv_user_name;
    private TextView tv_content;
    private TextView tv_time;
    private CircleImageView iv_user_avator;
    private RelativeLayout rl_praise;
    private CircleNoScrollerListView replyListView;
    private CommonAdapter<SubReplyBean> discussReplyAdapter;

    private String commentId;//当前评论id
    private String currentUserId;//当前登录用户id
    private String createUserId;//评论者id
    /**
     * Null means the reply is addressed to the comment itself; a non-null value is sent as
     * receiveUserId.
     */
    private String replyToUserId;//回复的用户id
    /**
     * Taken from the same response field that fills the reply adapter in showData, so a clicked
     * row position indexes the matching reply.
     */
    private ArrayList<SubReplyBean> replyList;
    /**
     * Set only by a reply whose server result is 0 or by a non-null praise response; read when
     * leaving the screen.
     */
    private boolean hadReply = false;
    /**
     * Stays null until the first successful load, and praise() does nothing while it is null,
     * because the praise request needs the commenter id from it.
     */
    private DiscussItemBean dataBean;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.school_recommend_discuss_reply_activity);
    }

    @Override
    protected void findViewById() {
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        app_common_back = (ImageView) findViewById(R.id.app_common_back);
        rl_content = (RelativeLayout) findViewById(R.id.rl_content);
        app_common_title = (TextView) findViewById(R.id.app_common_title);
        app_common_nodata = (FrameLayout) findViewById(R.id.app_common_nodata);
        app_common_nonet = (FrameLayout) findViewById(R.id.app_common_nonet);
        editTextBodyLl = (LinearLayout) findViewById(R.id.editTextBodyLl);
        et_replyContent = (EditText) findViewById(R.id.et_replyContent);
        tv_send = (TextView) findViewById(R.id.tv_send);
        iv_user_avator = (CircleImageView) findViewById(R.id.iv_user_avator);
        tv_user_name = (TextView) findViewById(R.id.tv_user_name);
        rl_praise = (RelativeLayout) findViewById(R.id.rl_praise);

        tv_praiseCount = (TextView) findViewById(R.id.tv_praiseCount);
        iv_praise = (ImageView) findViewById(R.id.iv_praise);
        tv_content = (TextView) findViewById(R.id.tv_content);
        tv_time = (TextView) findViewById(R.id.tv_time);
        replyListView = (CircleNoScrollerListView) findViewById(R.id.replyListView);
    }

    @Override
    protected void setListener() {
        app_common_back.setOnClickListener(this);

        rl_praise.setOnClickListener(this);
        tv_user_name.setOnClickListener(this);

        tv_send.setOnClickListener(this);
        iv_user_avator.setOnClickListener(this);

        et_replyContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Switches the send button between its active and gray backgrounds depending on
                // whether any text is present.
                if (s.length() > 0) {
                    tv_send.setBackgroundResource(R.drawable.school_circle_send_btn_bg);
                    int length = s.length();
                    // Only warns: once the text reaches 140 characters, every further edit shows
                    // the toast again, and the text itself is left unchanged.
                    if (length > 139) {
                        Toast.makeText(ReplyDetailActivity.this, "内容不能超过140个字", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    tv_send.setBackgroundResource(R.drawable.school_circle_send_btn_bg_gray);
                }
            }
        });
        //点击整个布局隐藏回复框
        rl_content.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returns true to consume the touch only when the keyboard was open. Otherwise it
                // returns false, so the touch reaches the views underneath.
                boolean b = false;
                if (SoftInputUtils.isShowSoftInput(ReplyDetailActivity.this)) {
                    replyToUserId = null;
                    et_replyContent.setHint("我也回复一句...");
                    SoftInputUtils.closedSoftInput(ReplyDetailActivity.this);
                    b = true;
                }
                return b;
            }
        });

    }

    @Override
    protected void init() {
        app_common_title.setText("回复");

        // The logged-in user id is compared with reply and commenter ids below to tell the user's
        // own entries apart.
        currentUserId = AccountUtils.getLoginAccount(this).getUserId();
        commentId = getIntent().getStringExtra("commentId");

        // When offline, the adapter is never created and getData is not called, so the screen
        // shows only the no-network view.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            editTextBodyLl.setVisibility(View.GONE);
            app_common_nonet.setVisibility(View.VISIBLE);
        } else {
            discussReplyAdapter = new CommonAdapter<SubReplyBean>(this, R.layout.school_recommend_discuss_reply_item) {
                @Override
                public void convert(ViewHolder holder, SubReplyBean subReplyBean, int position) {
                    // A reply with a receiver renders as "creator 回复 receiver:content  time".
                    // Otherwise it renders as "creator:content  time". Spans color the names and
                    // the trailing time part.
                    if (subReplyBean.getReceiveUserName() != null) { //有回复
                        String tmpStr = subReplyBean.getCreateUserName() + " 回复 " + subReplyBean.getReceiveUserName() + ":" + subReplyBean.getContent() + " "
                                + " " + subReplyBean.getCreateTime();
                        String tmpStr2 = subReplyBean.getCreateUserName() + " 回复 " + subReplyBean.getReceiveUserName() + ":"
                                + subReplyBean.getContent();
                        String tmpStr3 = subReplyBean.getCreateUserName() + " 回复 ";
                        SpannableString ss = new SpannableString(tmpStr);
                        // Span ranges, with creator "Li", receiver "Wang", content "hi" and time
                        // "T": the creator covers 0–2. tmpStr3 "Li 回复 " has length 6, so the
                        // receiver covers 6–10. tmpStr2 has length 13 and tmpStr has length 16, so
                        // the last span covers the two spaces and the time, 13–16.
                        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#2081c3")), 0, subReplyBean.getCreateUserName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#bbbbbb")), tmpStr2.length(), tmpStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#2081c3")), tmpStr3.length(), tmpStr3.length() + subReplyBean.getReceiveUserName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        holder.setSpannableText(R.id.tv_reply, ss);
                    } else {
                        String tmpStr = subReplyBean.getCreateUserName() + ":" + subReplyBean.getContent() + "  " + subReplyBean.getCreateTime();
                        // tmpStr2 already ends with the two spaces, so the gray span here covers
                        // only the time. For "Li:hi  T" that is 7–8.
                        String tmpStr2 = subReplyBean.getCreateUserName() + ":" + subReplyBean.getContent() + "  ";
                        SpannableString ss = new SpannableString(tmpStr);
                        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#2081c3")), 0, subReplyBean.getCreateUserName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#bbbbbb")), tmpStr2.length(), tmpStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        holder.setSpannableText(R.id.tv_reply, ss);
                    }
                }
            };
            replyListView.setAdapter(discussReplyAdapter);
            replyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Tapping a reply targets its author. Tapping the user's own reply undoes this
                    // below and does not open the keyboard.
                    replyToUserId = replyList.get(position).getCreateUserId();
                    if (!replyToUserId.equals(currentUserId)) { //点击不是自己回复
                        et_replyContent.setHint("回复" + replyList.get(position).getCreateUserName());
                        SoftInputUtils.openSoftInput(ReplyDetailActivity.this);
                    } else {
                        replyToUserId = null;
                        et_replyContent.setHint("我也回复一句...");
                    }
                }
            });

            getData();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_common_back://返回
                // The same result rule is used in onBackPressed, so the toolbar back button and
                // the system back key report alike.
                if (hadReply) {
                    setResult(7890);
                }
                finish();
                break;
            case R.id.tv_send:
                // Empty text and text made only of spaces are rejected separately, each with its
                // own message.
                if (et_replyContent.getText().toString().equals("")) {
                    Toast.makeText(this, "回复内容不能为空", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    if (et_replyContent.getText().toString().trim().equals("")) {
                        Toast.makeText(this, "回复内容不能全为空格", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                SoftInputUtils.closedSoftInput(this);
                // reply() reads the edit text while building its request, so the field must be
                // cleared only after this call, or the content would be sent empty.
                reply(replyToUserId);
                et_replyContent.setText("");
                et_replyContent.setHint("我也回复一句...");
                replyToUserId = null;
                break;
            case R.id.iv_user_avator://跳转用户
                // createUserId is null until showData runs, so taps on the avatar before the first
                // load are ignored.
                if (createUserId == null) {
                    break;
                }
                // The user's own avatar opens the personal details screen; anyone else's opens the
                // friend details screen. Both receive the id as "toUserId".
                if (!createUserId.equals(currentUserId)) {
                    Intent intent = new Intent(ReplyDetailActivity.this, AddressAddFriendsDetailsActivity.class);
                    intent.putExtra("toUserId", createUserId);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, AddressMeDetailsActivity.class);
                    intent.putExtra("toUserId", createUserId);//跳转人id
                    startActivity(intent);
                }
                break;
            case R.id.tv_user_name:
                // Tapping the commenter's name drops any reply target, so the next reply goes to
                // the comment itself.
                replyToUserId = null;
                et_replyContent.setHint("我也回复一句...");
                break;
            case R.id.rl_praise://点赞
                praise(commentId);
                break;
        }
    }


    //////////////////////////////////////   详情接口数据  开始
    public void getData() {
        // Each reload drops the reply target, including the reload that follows a successful
        // reply.
        replyToUserId = null;

        GetRequest getRequest = OkHttpUtils.get(API.SCHOOL_RECOMMEND_COMMENT_ITEM_REPLY)
                .params("commentId", commentId, new boolean[0]);

        getRequest.execute(new JsonCallback<DiscussItemBean>(DiscussItemBean.class, getApplicationContext(), 0) {

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                app_common_nodata.setVisibility(View.VISIBLE);
                Toast.makeText(ReplyDetailActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(DiscussItemBean discussItemBean, Call call, Response response) {
                if (discussItemBean != null) {

                    // replyList and dataBean are replaced only on success. A failed reload keeps
                    // the earlier data and shows the no-data view over it.
                    replyList = discussItemBean.getReceiveComment();
                    dataBean = discussItemBean;
                    showData(dataBean);
                } else {
                    app_common_nodata.setVisibility(View.VISIBLE);
                    Toast.makeText(ReplyDetailActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void showData(DiscussItemBean data) {
        GlideLoader.loadUrl(this, data.getPhoto(), iv_user_avator, R.mipmap.app_common_list_icon_man);
        tv_user_name.setText(data.getCreateUserName());
        tv_praiseCount.setText("" + data.getPraiseCount());

        createUserId = data.getCreateUserId();
        // A praise flag of 1 shows the liked icon; any other value shows the unliked one.
        if (data.getPraiseFlag() == 1) { //点赞
            iv_praise.setBackgroundResource(R.mipmap.school_recommend_like);
        } else { //取消点赞
            iv_praise.setBackgroundResource(R.mipmap.school_recommend_like_n);
        }
        tv_content.setText(data.getContent());
        tv_time.setText(data.getCreateTime());
        // A null or empty reply list leaves the adapter and the list visibility unchanged.
        if (data.getReceiveComment() != null && data.getReceiveComment().size() > 0) {
            discussReplyAdapter.replaceAll(data.getReceiveComment());
            replyListView.setVisibility(View.VISIBLE);
        }
    }

    ///////////////////////////////////////  详情接口数据  结束
    public void reply(String receiveUserId) {
        // The two branches send the same request and differ only in the receiveUserId parameter
        // added when a reply target is set.
        if (receiveUserId == null) {
            PostRequest postRequest = OkHttpUtils.post(API.SCHOOL_RECOMMEND_COMMENT_DISCUSS_REPLY)
                    .params("commentId", commentId, new boolean[0])
                    .params("createUserId", currentUserId, new boolean[0])
                    .params("content", et_replyContent.getText().toString(), new boolean[0]);

            postRequest.execute(new JsonCallback<Integer>(Integer.class, getApplicationContext()) {
                @Override
                public void onError(Call call, Response response, Exception e) {
                    super.onError(call, response, e);
                    Toast.makeText(ReplyDetailActivity.this, "回复失败，请稍后重试", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(Integer integer, Call call, Response response) {
                    // Only a result of 0 counts as success and triggers the reload. Any other
                    // value is ignored without a message.
                    if (integer.equals(0)) {
                        hadReply = true;
                        getData();
                    }
                }
            });
        } else {
            PostRequest postRequest = OkHttpUtils.post(API.SCHOOL_RECOMMEND_COMMENT_DISCUSS_REPLY)
                    .params("commentId", commentId, new boolean[0])
                    .params("createUserId", currentUserId, new boolean[0])
                    .params("receiveUserId", receiveUserId, new boolean[0])
                    .params("content", et_replyContent.getText().toString(), new boolean[0]);

            postRequest.execute(new JsonCallback<Integer>(Integer.class, getApplicationContext()) {
                @Override
                public void onError(Call call, Response response, Exception e) {
                    super.onError(call, response, e);
                    Toast.makeText(ReplyDetailActivity.this, "回复失败，请稍后重试", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(Integer integer, Call call, Response response) {
                    if (integer.equals(0)) {
                        hadReply = true;
                        getData();
                    }
                }
            });
        }
    }


    //////////////////////////////////////   点赞  开始

    public void praise(String commentId) {
        if (dataBean == null) {
            return;
        }
        GetRequest get = OkHttpUtils.get(API.SCHOOL_RECOMMEND_COMMENT_DISCUSS_PRAISE)
                .params("commentId", commentId, new boolean[0])
                .params("receiveUserId", dataBean.getCreateUserId(), new boolean[0])
                .params("userId", currentUserId, new boolean[0]);

        // The praise count comes from the response, and the icon is set to liked whatever its
        // previous state was. A failure shows no message here.
        get.execute(new JsonCallback<DiscussPraiseResponse>(DiscussPraiseResponse.class, getApplicationContext(), 0) {
            @Override
            public void onSuccess(DiscussPraiseResponse discussPraiseResponse, Call call, Response response) {
                if (discussPraiseResponse != null) {
                    // Setting hadReply here means a praise alone is also reported to the caller
                    // when leaving.
                    hadReply = true;
                    tv_praiseCount.setText("" + discussPraiseResponse.getPraiseCount());
                    iv_praise.setBackgroundResource(R.mipmap.school_recommend_like);
                }
            }
        });
    }
   //////////////////////////////////////   点赞  结束

    @Override
    protected void onResume() {
        super.onResume();
        // Checks the network again on each resume. This only hides the reply box when offline;
        // nothing here shows it again once the network is back.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            editTextBodyLl.setVisibility(View.GONE);//隐藏回复框
            app_common_nonet.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // Result 7890 is set only after a successful reply or praise; otherwise the default result
        // is left in place.
        if (hadReply) {
            setResult(7890);
        }
        super.onBackPressed();
    }

}
