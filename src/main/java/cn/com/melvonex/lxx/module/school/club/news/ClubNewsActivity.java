/*
 * Shows one club's news posts as a paged, pull-to-refresh list fetched from the server by club id,
 * drawing each post with one of six layouts picked by its content type. The club id and role come
 * from the launching Intent in init, and the edit button is shown only to managers. Each resume,
 * pull-down or retry tap resets the paging state and asks for page 1. getData's callback converts
 * the response through initShowData into showDatas, and setRefreshData then hands that list to the
 * adapter. Load-more walks pageIndex forward until it passes the pageCount reported by the last
 * response.
 */
package cn.com.melvonex.lxx.module.school.club.news;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.base.BaseActivity;
import cn.com.melvonex.lxx.common.multibaseadapter.MultiItemCommonAdapter;
import cn.com.melvonex.lxx.common.multibaseadapter.MultiItemTypeSupport;
import cn.com.melvonex.lxx.common.multibaseadapter.ViewHolder;
import cn.com.melvonex.lxx.common.previewphoto.ImageShowActivity;
import cn.com.melvonex.lxx.common.recordutil.playrecord.MediaManager;
import cn.com.melvonex.lxx.common.utils.GsonUtils;
import cn.com.melvonex.lxx.common.utils.NetworkUtils;
import cn.com.melvonex.lxx.config.API;
import cn.com.melvonex.lxx.config.callback.JsonCallback;
import cn.com.melvonex.lxx.module.commonbean.ImageBean;
import cn.com.melvonex.lxx.module.school.club.news.bean.ClubNewsBean;
import cn.com.melvonex.lxx.module.school.notice.bean.NB_Service;
import cn.com.melvonex.lxx.module.school.notice.bean.NB_Service_Item;
import cn.com.melvonex.lxx.ui.imageview.MultiImageView;
import cn.com.melvonex.lxx.ui.pulltorefresh.PullToRefreshLayout;
import cn.com.melvonex.lxx.ui.pulltorefresh.pullableview.PullableListView;

import com.lzy.okhttputils.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class ClubNewsActivity extends BaseActivity implements View.OnClickListener {
    private ImageView app_common_back, editNews;
    private PullableListView listView;
    private PullToRefreshLayout pullToRefreshLayout;
    private ArrayList<ClubNewsBean> resultDatas, showDatas;
    /**
     * One-based number of the page last requested; onLoadMore raises it before fetching, and a
     * failed load-more lowers it again.
     */
    private int pageIndex = 1;
    private int pageSize = 10;
    /**
     * Stays -1 until a response arrives, which lets onLoadMore skip the "all loaded" toast when
     * nothing has been fetched yet.
     */
    private int pageCount = -1;
    private int recordCount = 0;
    /**
     * Makes the "all loaded" toast appear once per refresh cycle; setRefresh clears it again.
     */
    private boolean isNoticeNoDate = false;
    private MultiItemCommonAdapter<ClubNewsBean> commonAdapter;

    private FrameLayout app_common_net;
    private FrameLayout app_common_nodata;

    private AnimationDrawable drawable;
    private View id_recorder_anim;
    /**
     * Expanded or collapsed state of each row's text, keyed by list position and handed to
     * setExpandTextView so recycled rows restore it.
     */
    private SparseBooleanArray mCollapsedStatus;

    private String associationId;//社团id
    /**
     * Any nonzero club_role counts as manager; a missing extra keeps false.
     */
    private boolean isManager = false;//默认非管理员

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.club_news_activity);
    }

    @Override
    protected void findViewById() {
        app_common_back = (ImageView) findViewById(R.id.app_common_back);
        editNews = (ImageView) findViewById(R.id.edit_news);
        app_common_net = (FrameLayout) findViewById(R.id.app_common_net);
        app_common_nodata = (FrameLayout) findViewById(R.id.app_common_nodata);
        pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        listView = (PullableListView) findViewById(R.id.content_view);
    }

    @Override
    protected void setListener() {
        app_common_back.setOnClickListener(this);
        app_common_net.setOnClickListener(this);
        editNews.setOnClickListener(this);
    }

    @Override
    protected void init() {
        if (getIntent().hasExtra("club_id"))
            associationId = getIntent().getStringExtra("club_id");
        if (getIntent().hasExtra("club_role"))
            isManager = getIntent().getIntExtra("club_role", 0) != 0;//默认非管理员
        // Only managers can open the screen for posting news, so the button is removed from layout
        // for everyone else.
        if (isManager) {
            editNews.setVisibility(View.VISIBLE);
        } else {
            editNews.setVisibility(View.GONE);
        }
        initShowView();
    }

    private void initShowView() {
        showDatas = new ArrayList<>();
        mCollapsedStatus = new SparseBooleanArray();
        MultiItemTypeSupport<ClubNewsBean> multiItemTypeSupport =
                new MultiItemTypeSupport<ClubNewsBean>() {
                    @Override
                    public int getLayoutId(int position, ClubNewsBean noticeBean) {
                        // 按条目类型选择布局，未知类型使用第一种布局
                        int layout_id = R.layout.school_notice_main_list_receive_item1;
                        if (noticeBean.getItemType() == 0) {
                            layout_id = R.layout.school_notice_main_list_receive_item1;
                        } else if (noticeBean.getItemType() == 1) {
                            layout_id = R.layout.school_notice_main_list_receive_item2;
                        } else if (noticeBean.getItemType() == 2) {
                            layout_id = R.layout.school_notice_main_list_receive_item3;
                        } else if (noticeBean.getItemType() == 3) {
                            layout_id = R.layout.school_notice_main_list_receive_item4;
                        } else if (noticeBean.getItemType() == 4) {
                            layout_id = R.layout.school_notice_main_list_receive_item5;
                        } else if (noticeBean.getItemType() == 5) {
                            layout_id = R.layout.school_notice_main_list_receive_item6;
                        }
                        return layout_id;
                    }

                    @Override
                    public int getViewTypeCount() {
                        // The list keeps one recycled-view pool per type, and getItemViewType
                        // maps any item type outside 0..6 to 0. Types 0
                        // to 5 have their own layouts, and anything else is drawn with the first
                        // one.
                        return 7;
                    }

                    @Override
                    public int getItemViewType(int position, ClubNewsBean noticeBean) {
                        int type = noticeBean.getItemType();
                        // For example, type 6 keeps its own view type 6 while getLayoutId gives it
                        // the first layout, and type 9 or -1 becomes view type 0.
                        return (type >= 0 && type <= 6) ? type : 0;
                    }
                };
        commonAdapter = new MultiItemCommonAdapter<ClubNewsBean>(this, multiItemTypeSupport) {
            @Override
            public void convert(ViewHolder helper, final ClubNewsBean item, final int position) {
                // Time, title and source are filled for every type; only the body differs below,
                // so types 2, 3 and 5 show these shared fields alone.
                helper.setText(R.id.notice_send_time, item.getSendTime());
                // The title view is shown again in the else branch because a recycled row may have
                // hidden it for an earlier untitled post.
                if (TextUtils.isEmpty(item.getNoticeTitle())) {
                    //空为无标题
                    helper.getTextView(R.id.notice_send_title).setVisibility(View.GONE);
                } else {
                    helper.getTextView(R.id.notice_send_title).setVisibility(View.VISIBLE);
                    helper.setText(R.id.notice_send_title, item.getNoticeTitle());
                }
                helper.setText(R.id.notice_receive_src, "来自：" + item.getComeSrc());

                //隐藏签到布局
                helper.getView(R.id.notice_sign_layout).setVisibility(View.GONE);

                switch (item.getItemType()) {
                    case 0:
                        // Text-only post: the body goes into the expandable text view, whose open
                        // or closed state is looked up by this row's position.
                        helper.setExpandTextView(R.id.expand_text_view, item.getNoticeContent(), mCollapsedStatus, position);
                        break;
                    case 1: {
                        // 文字加图片
                        helper.setExpandTextView(R.id.expand_text_view, item.getNoticeContent(), mCollapsedStatus, position);
                        final List<ImageBean> photos = item.getImages();
                        // With no images the grid is hidden explicitly, since a recycled row of
                        // the same type may still be showing another post's pictures.
                        if (photos != null && photos.size() > 0) {
                            helper.getMultiImageView(R.id.school_notice_receive_multimageview).setVisibility(View.VISIBLE);
                            helper.getMultiImageView(R.id.school_notice_receive_multimageview).setList(photos);
                            helper.getMultiImageView(R.id.school_notice_receive_multimageview).setOnItemClickListener(new MultiImageView.OnItemClickListener() {
                                @Override
                                public void onItemClick(View view, int position) {
                                    // Here position is the index of the tapped image inside
                                    // photos, not the list row, so the viewer opens on that
                                    // picture.
                                    ImageShowActivity.startActivity(ClubNewsActivity.this, (ArrayList<ImageBean>) photos, position);
                                }
                            });
                        } else {
                            helper.getView(R.id.school_notice_receive_multimageview).setVisibility(View.GONE);
                        }
                        break;
                    }
                    // Image-only post: same grid handling as type 1 but with no body text.
                    case 4: {
                        final List<ImageBean> photos = item.getImages();
                        if (photos != null && photos.size() > 0) {
                            helper.getMultiImageView(R.id.school_notice_receive_multimageview).setVisibility(View.VISIBLE);
                            helper.getMultiImageView(R.id.school_notice_receive_multimageview).setList(photos);
                            helper.getMultiImageView(R.id.school_notice_receive_multimageview).setOnItemClickListener(new MultiImageView.OnItemClickListener() {
                                @Override
                                public void onItemClick(View view, int position) {
                                    ImageShowActivity.startActivity(ClubNewsActivity.this, (ArrayList<ImageBean>) photos, position);
                                }
                            });
                        } else {
                            helper.getView(R.id.school_notice_receive_multimageview).setVisibility(View.GONE);
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        };

        listView.setAdapter(commonAdapter);
        pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // A pull-down drops the loaded rows from showDatas and restarts at page 1; the
                // adapter keeps showing the old rows until the response arrives.
                setRefresh();
                getData(0, pullToRefreshLayout);
            }

            @Override
            public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
                // Raised before the check, so with pageCount 3 and pageIndex 3 it becomes 4, fails
                // 4 <= 3, and the toast appears once instead of a request.
                pageIndex++;
                if (pageIndex <= pageCount)
                    getData(1, pullToRefreshLayout);
                else {
                    // The spinner still has to be closed when there is no further page, otherwise
                    // the load-more footer would keep spinning.
                    pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    if (!isNoticeNoDate && pageCount != -1) {
                        isNoticeNoDate = true;
                        Toast.makeText(ClubNewsActivity.this, "已加载全部数据", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    private void setRefresh() {
        // Only the backing list is cleared here; the adapter is not told until setRefreshData runs
        // after a successful response.
        showDatas.clear();
        pageIndex = 1;
        isNoticeNoDate = false;
    }

    // isrefresh: 0 为刷新，其他为加载更多
    private void getData(final int isrefresh, final PullToRefreshLayout pLayout) {
        // With no club id from the Intent no request is made at all.
        if (associationId != null) {
            OkHttpUtils.get(API.ASSOCIATION_NEWS_LIST)
                    .params("pageSize", pageSize + "")
                    .params("pageIndex", pageIndex + "")
                    .params("associationId", associationId)
                    .execute(new JsonCallback<NB_Service>(NB_Service.class, this.getApplicationContext(), 0) {
                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            // The base callback handles the error first; this override then
                            // updates paging and the overlays.
                            super.onError(call, response, e);

                            // pLayout is null when the fetch comes from onResume or a retry tap,
                            // where there is no pull gesture to finish.
                            if (pLayout != null) {
                                if (isrefresh == 0) {
                                    pLayout.refreshFinish(PullToRefreshLayout.FAIL);
                                } else {
                                    pLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                                    // Undoes the increment made in onLoadMore, so the next
                                    // load-more asks for the same page again.
                                    pageIndex--;
                                }
                            }
                            // Shows the network error overlay, whose tap calls onClick to retry
                            // from page 1.
                            app_common_net.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onSuccess(NB_Service nb_service, Call call, Response response) {
                            if (pLayout != null) {
                                if (isrefresh == 0) {
                                    pLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                                } else {
                                    pLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                                }
                            }

                            if (nb_service != null) {
                                if (isrefresh == 0) {
                                    // Clears the list again on refresh, so the result holds only
                                    // page 1 and not rows appended since setRefresh.
                                    showDatas.clear();
                                }
                                initShowData(nb_service);
                                setRefreshData();
                            } else {
                                // A null body shows the empty overlay and leaves the list and
                                // paging values as they were.
                                app_common_nodata.setVisibility(View.VISIBLE);
                            }
                        }
                    });
        }
    }

    /**
     * Reads a JSON envelope whose "result" field holds the NB_Service data as text; this fills
     * showDatas but does not refresh the adapter, so a caller has to run setRefreshData to show
     * it.
     */
    public void parseNetData(String response) {
        try {
            JSONObject obj = new JSONObject(response);
            // getInt and getString throw when the key is missing or of the wrong type, so a
            // response without status or msg ends in the catch with nothing shown.
            obj.getInt("status");//获取status
            obj.getString("msg");//获取msg
            String result = obj.getString("result");
            if (!TextUtils.isEmpty(result)) {
                NB_Service service_data = GsonUtils.jsonToBean(result, NB_Service.class);
                initShowData(service_data);
            } else {
                // 没有获取到数据
                app_common_nodata.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the server's page and record counts, converts one page of items into ClubNewsBean
     * rows and appends them to showDatas; a refresh must clear showDatas first, or page 1 would be
     * added after the old rows.
     */
    public void initShowData(NB_Service service_data) {
        resultDatas = new ArrayList<>();
        // pageCount is taken from every response, so an empty page still ends load-more once
        // pageIndex passes it.
        pageCount = service_data.getPageCount();
        recordCount = service_data.getRecordCount();

        ArrayList<NB_Service_Item> result_datas = service_data.getData();
        // Rows are added only when the server reports records and actually sends some; otherwise
        // showDatas is left unchanged and setRefreshData decides whether the empty overlay shows.
        if (recordCount > 0 && result_datas != null && result_datas.size() > 0) {
            app_common_nodata.setVisibility(View.GONE);
            for (NB_Service_Item item : result_datas) {
                ClubNewsBean client_item = new ClubNewsBean();
                client_item.setNoticeContent(item.getContent());
                client_item.setId(item.getId());
                client_item.setNoticeTitle(item.getTitle());
                client_item.setSendTime(item.getCreatedTime());
                client_item.setComeSrc(item.getCreaterName());
                // The numeric content type becomes the item type that picks the row layout and
                // view type in the adapter.
                client_item.setItemType(Integer.valueOf(item.getContentType()));
                client_item.setImages(item.getImages());
                resultDatas.add(client_item);
            }
            showDatas.addAll(resultDatas);
        }
    }

    /**
     * Hides the network overlay after any successful response, then shows either the whole
     * accumulated list or the empty overlay.
     */
    private void setRefreshData() {
        app_common_net.setVisibility(View.GONE);
        if (showDatas != null && showDatas.size() > 0) {
            app_common_nodata.setVisibility(View.GONE);
            // All of showDatas, meaning every page loaded so far, is passed on each time, not just
            // the new page.
            commonAdapter.replaceAll(showDatas);
        } else {
            app_common_nodata.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without a network the cached rows stay and only the error overlay is shown; with one,
        // every resume reloads page 1, so returning from the edit screen shows a new post.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            app_common_net.setVisibility(View.VISIBLE);
        } else {
            app_common_net.setVisibility(View.GONE);
            setRefresh();
            getData(0, null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops any audio MediaManager is playing when the screen leaves the foreground, and
        // resets a running record animation to its still image.
        MediaManager.pause();
        if (drawable != null) {
            drawable.stop();
            id_recorder_anim.setBackgroundResource(R.mipmap.record_mic_talkin_3);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the shared player once the screen is gone.
        MediaManager.release();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_common_back:
                finish();
                break;
            case R.id.app_common_net:
                // A tap on the network error overlay retries from page 1; it passes no layout
                // because no pull gesture is running.
                setRefresh();
                getData(0, null);
                break;
            //添加新通知
            case R.id.edit_news:
                Intent intent = new Intent(this, EditClubNewsActivity.class);
                // The edit screen gets the same club id, so a new post is filed under the club
                // this list shows.
                intent.putExtra("club_id", associationId);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
