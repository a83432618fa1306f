/*
 * Implements a title search for recommended items: tapping the search button posts the typed text,
 * and the response fills a list whose rows open a detail screen. The results list is shared by the
 * response callback and the row click handler, so a row position can be looked up in it. A null or
 * empty response hides the list and shows the no-data image instead. init needs the views from
 * findViewById to be assigned before it runs, because it attaches the adapter and click listener
 * to them.
 */
package cn.com.melvonex.lxx.module.school.recommend;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.base.BaseActivity;
import cn.com.melvonex.lxx.common.glideimageloader.GlideLoader;
import cn.com.melvonex.lxx.common.multibaseadapter.CommonAdapter;
import cn.com.melvonex.lxx.common.multibaseadapter.ViewHolder;
import cn.com.melvonex.lxx.config.API;
import cn.com.melvonex.lxx.config.callback.JsonCallback;
import cn.com.melvonex.lxx.module.school.recommend.bean.RecommendItemBean;
import cn.com.melvonex.lxx.module.school.recommend.bean.RecommendSearchResponse;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.request.PostRequest;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 描述：热点推荐搜索页
 */

public class RecommendSearchActivity extends BaseActivity implements View.OnClickListener {
    private TextView app_common_title;
    private ImageView app_common_back;

    private ListView lv_result;
    private EditText et_search;
    private TextView search_recommends;
    private ImageView search_nodata_image;

    private CommonAdapter<RecommendItemBean> adapter;

    /**
     * Holds the same items last handed to the adapter; the row click handler indexes into it by
     * position, so it must be refilled whenever the adapter is replaced.
     */
    private List<RecommendItemBean> results;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.school_recommend_search);
    }

    @Override
    protected void findViewById() {
        app_common_title = (TextView) findViewById(R.id.app_common_title);
        app_common_back = (ImageView) findViewById(R.id.app_common_back);
        search_recommends = (TextView) findViewById(R.id.search_recommends);

        lv_result = (ListView) findViewById(R.id.lv_result);
        search_nodata_image = (ImageView) findViewById(R.id.search_nodata_image);
        et_search = (EditText) findViewById(R.id.et_search);
    }


    @Override
    protected void setListener() {
        app_common_back.setOnClickListener(this);
        search_recommends.setOnClickListener(this);
    }

    @Override
    protected void init() {
        app_common_title.setText("搜索");

        results = new ArrayList<>();
        // Binds one search result per row: the avatar loads from the title picture URL with a
        // default placeholder, and the read and praise counts get text prefixes.
        adapter = new CommonAdapter<RecommendItemBean>(this, R.layout.school_recommend_list_item) {
            @Override
            public void convert(ViewHolder holder, RecommendItemBean recommendItemBean, int position) {
                GlideLoader.loadUrl(RecommendSearchActivity.this, recommendItemBean.getTitlePicture(), holder.getCircleImageView
                        (R.id.iv_avatar), R.mipmap.app_common_80_80_default);
                holder.setText(R.id.tv_title, "标题" + recommendItemBean.getTitle());
                holder.setText(R.id.tv_title, recommendItemBean.getTitle());
                holder.setText(R.id.tv_time, recommendItemBean.getTime());
                holder.setText(R.id.tv_read, "阅读:" + recommendItemBean.getReadCount());
                holder.setText(R.id.tv_praise, "点赞:" + recommendItemBean.getPraiseCount());
            }
        };
        lv_result.setAdapter(adapter);
        lv_result.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(RecommendSearchActivity.this, RecommendDetailActivity.class);
                // The position lines up with results only because results and the adapter are
                // filled from the same response.
                intent.putExtra("id", results.get(position).getId());
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_common_back:
                finish();
                break;
            case R.id.search_recommends:
                String content = et_search.getText().toString();
                // TextUtils.isEmpty rejects only a zero-length string; text made only of spaces
                // passes and is sent as the title.
                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(this, "搜索内容不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                searchRecommends(content);
                break;
        }
    }

    public void searchRecommends(String title) {


        // The search text goes out as the single form parameter "title".
        PostRequest post = OkHttpUtils.post(API.SCHOOL_RECOMMEND_SEARCH)
                .params("title", title, new boolean[0]);

        post.execute(new JsonCallback<RecommendSearchResponse>(RecommendSearchResponse.class,
                getApplicationContext(), 1) {
            @Override
            public void onSuccess(RecommendSearchResponse recommendSearchResponse, Call call, Response response) {
                // A non-null response first shows the list; the nested branch below hides it again
                // when the result list has no entries.
                if (recommendSearchResponse != null) {
                    search_nodata_image.setVisibility(View.GONE);
                    lv_result.setVisibility(View.VISIBLE);
                    // On an empty result, results and the adapter are left as they were and only
                    // hidden, so earlier rows stay in memory behind the no-data image.
                    if (recommendSearchResponse.getResult().size() > 0) {
                        results.clear();
                        results.addAll(recommendSearchResponse.getResult());
                        // The adapter gets the full contents of results, so the row order matches
                        // what onItemClick reads.
                        adapter.replaceAll(results);
                    } else {
                        search_nodata_image.setVisibility(View.VISIBLE);
                        lv_result.setVisibility(View.GONE);
                    }

                } else {
                    lv_result.setVisibility(View.GONE);
                    search_nodata_image.setVisibility(View.VISIBLE);
                }
            }
        });

    }
}
