/*
 * Loads one article by the id read in init, and fills the title, time, read count, praise state,
 * comment count and HTML body from the reply. The id field is shared by all three server actions:
 * the detail GET, the praise POST and the launch of the comment screen. A praise success redraws
 * only the count and icon. Coming back from the comment screen with the changed result fetches the
 * whole article again, which also refreshes the comment count.
 */
package cn.com.melvonex.lxx.module.school.recommend;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.base.BaseActivity;
import cn.com.melvonex.lxx.config.API;
import cn.com.melvonex.lxx.config.callback.JsonCallback;
import cn.com.melvonex.lxx.module.account.AccountUtils;
import cn.com.melvonex.lxx.module.school.recommend.bean.DiscussPraiseResponse;
import cn.com.melvonex.lxx.module.school.recommend.bean.RecommendDetailBean;

import com.lzy.okhttputils.OkHttpUtils;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 荐读详情: one article (String extra "id" from RecommendActivity / RecommendSearchActivity) with its
 * read and praise counts. Praising sets the count the server gives; 评论 opens DiscussActivity with
 * "hotId", and its result 7890 (something changed there) reloads the article.
 */
public class RecommendDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code used when opening the comment screen. The reload in onActivityResult depends
     * only on the result code.
     */
    private static final int REQUEST_DISCUSS = 0;

    private ImageView app_common_back;
    private TextView app_common_title;
    private TextView tv_title;
    private TextView tv_time;
    private TextView tv_read;
    private WebView wv_content;
    private LinearLayout ll_praise;
    private ImageView iv_praise;
    private TextView tv_praiseCount;
    private TextView tv_discuss;

    /**
     * Article id from the launching intent. It is sent as id to the detail request and as hotId to
     * the praise request and the comment screen.
     */
    private String id;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.school_recommend_detail_activity);
    }

    @Override
    protected void findViewById() {
        // These lookups only find views after loadViewLayout has set the layout. setListener and
        // init rely on the fields being bound first.
        app_common_back = (ImageView) findViewById(R.id.app_common_back);
        app_common_title = (TextView) findViewById(R.id.app_common_title);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_read = (TextView) findViewById(R.id.tv_read);
        wv_content = (WebView) findViewById(R.id.wv_content);
        ll_praise = (LinearLayout) findViewById(R.id.ll_praise);
        iv_praise = (ImageView) findViewById(R.id.iv_praise);
        tv_praiseCount = (TextView) findViewById(R.id.tv_praiseCount);
        tv_discuss = (TextView) findViewById(R.id.tv_discuss);
    }

    @Override
    protected void setListener() {
        app_common_back.setOnClickListener(this);
        ll_praise.setOnClickListener(this);
        tv_discuss.setOnClickListener(this);
    }

    @Override
    protected void init() {
        app_common_title.setText("荐读");
        // The id must be set before getData runs, because the request reads it from this field.
        id = getIntent().getStringExtra("id");
        getData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_common_back:
                finish();
                break;
            case R.id.ll_praise:
                praise();
                break;
            case R.id.tv_discuss:
                Intent intent = new Intent(this, DiscussActivity.class);
                // The comment screen gets the article id under hotId, the same key the praise
                // request uses.
                intent.putExtra("hotId", id);
                startActivityForResult(intent, REQUEST_DISCUSS);
                break;
            default:
                break;
        }
    }

    private void getData() {
        // Only onSuccess is overridden, so apart from whatever JsonCallback does itself, a failed
        // request leaves this screen unchanged.
        OkHttpUtils.get(API.SCHOOL_RECOMMEND_DETAIL)
                .params("id", id)
                .execute(new JsonCallback<RecommendDetailBean>(RecommendDetailBean.class, getApplicationContext(), 0) {
                    @Override
                    public void onSuccess(RecommendDetailBean detail, Call call, Response response) {
                        // A null parse result leaves every view untouched.
                        if (detail != null) {
                            tv_title.setText(detail.getTitle());
                            tv_time.setText(detail.getTime());
                            // Example: a readCount of 12 is shown as 阅读:12.
                            tv_read.setText("阅读:" + detail.getReadCount());
                            // The count and the icon are both drawn from this reply; a later
                            // praise overwrites only these two.
                            showPraise(detail.getPraiseCount(), detail.getPraiseFlag());
                            // Example: a commentCount of 3 is shown as 评论(3).
                            tv_discuss.setText("评论(" + detail.getCommentCount() + ")");
                            // The body is an HTML string loaded with a null base URL, so the
                            // WebView treats about:blank as the page's origin.
                            wv_content.loadDataWithBaseURL(null, detail.getContent(), "text/html", "utf-8", null);
                        }
                    }
                });
    }

    /**
     * Sends the logged-in user's praise for this article. getLoginAccount must return an account
     * here, because getUserId is called on the result directly.
     */
    private void praise() {
        OkHttpUtils.post(API.SCHOOL_RECOMMEND_PRAISE)
                .params("hotId", id)
                .params("userId", AccountUtils.getLoginAccount(this).getUserId())
                .execute(new JsonCallback<DiscussPraiseResponse>(DiscussPraiseResponse.class, getApplicationContext(), 0) {
                    @Override
                    public void onSuccess(DiscussPraiseResponse praiseResponse, Call call, Response response) {
                        if (praiseResponse != null) {
                            // The count comes from the server's reply rather than from adding one
                            // locally. The flag is forced to 1 so the icon shows the praised
                            // state.
                            showPraise(praiseResponse.getPraiseCount(), 1);
                        }
                    }
                });
    }

    private void showPraise(int praiseCount, int praiseFlag) {
        // Concatenating with "" passes text; a bare int would be taken by setText as a string
        // resource id. Example: showPraise(5, 1) shows 5 with the school_recommend_like image, and
        // any flag other than 1 picks the _n image.
        tv_praiseCount.setText("" + praiseCount);
        iv_praise.setBackgroundResource(praiseFlag == 1 ? R.mipmap.school_recommend_like : R.mipmap.school_recommend_like_n);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, including the cancel from a back press, leaves the page as it is.
        if (resultCode == 7890) {
            getData();
        }
    }
}
