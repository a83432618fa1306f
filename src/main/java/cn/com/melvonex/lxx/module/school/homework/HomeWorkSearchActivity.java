/*
 * Lets the user search homework entries by keyword and shows the matches in a pull-to-refresh list
 * with paging and tap-to-play audio. Typing switches the action button between starting a search
 * and closing the screen. A search resets paging, rebuilds the adapter and requests page 1 with
 * the box text as the search string. initShowData appends each response to showDatas and
 * setRefreshData pushes it into the adapter, while pull-down refresh and pull-up load-more reuse
 * the same request through getData and share pageIndex and pageCount. Rows pick a layout by
 * content type, audio rows share one set of playback fields so a new tap resets the previous row's
 * indicator, and onPause and onDestroy pause and release the shared player.
 */
package cn.com.melvonex.lxx.module.school.homework;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.base.BaseActivity;
import cn.com.melvonex.lxx.common.glideimageloader.GlideLoaderScrollListener;
import cn.com.melvonex.lxx.common.multibaseadapter.MultiItemCommonAdapter;
import cn.com.melvonex.lxx.common.multibaseadapter.MultiItemTypeSupport;
import cn.com.melvonex.lxx.common.multibaseadapter.ViewHolder;
import cn.com.melvonex.lxx.common.previewphoto.ImageShowActivity;
import cn.com.melvonex.lxx.common.recordutil.playrecord.MediaManager;
import cn.com.melvonex.lxx.common.utils.NetworkUtils;
import cn.com.melvonex.lxx.common.utils.SoftInputUtils;
import cn.com.melvonex.lxx.config.API;
import cn.com.melvonex.lxx.config.callback.JsonCallback;
import cn.com.melvonex.lxx.module.account.Account;
import cn.com.melvonex.lxx.module.account.AccountUtils;
import cn.com.melvonex.lxx.module.commonbean.ImageBean;
import cn.com.melvonex.lxx.module.school.homework.bean.HomeWorkItemBean;
import cn.com.melvonex.lxx.module.school.homework.bean.HomeWorkListBean;
import cn.com.melvonex.lxx.ui.imageview.MultiImageView;
import cn.com.melvonex.lxx.ui.pulltorefresh.PullToRefreshLayout;
import cn.com.melvonex.lxx.ui.pulltorefresh.pullableview.PullableListView;

import com.lzy.okhttputils.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Fields fall into two groups. The search box and paging fields drive the requests, while
 * id_recorder_anim, drawable and playingItem follow the single row whose audio was last tapped,
 * whichever page or position it came from.
 */
public class HomeWorkSearchActivity extends BaseActivity {
    private EditText school_search_edit;
    private ImageView school_search_edit_delete;
    private TextView school_search_start;
    /**
     * Shown when a response has no records or a null body. It is hidden when rows arrive or when
     * the clear icon empties the box.
     */
    private ImageView app_common_nodata;
    /**
     * Read once in init and not reassigned anywhere in this class. convert reads its user type for
     * every bound row, so init must have run before the first search binds rows.
     */
    private Account account;
    private PullToRefreshLayout pullToRefreshLayout; //刷新布局
    private PullableListView listView;//内容列表
    /**
     * Set once the all-loaded toast has appeared, so repeated pull-ups past the last page stay
     * silent. SearchOnline and setRefresh clear it so each new result set can show the toast once.
     */
    private boolean isNoticeNoDate = false;
    /**
     * True while the search box holds text. The action button uses it to choose between searching
     * and finishing the activity.
     */
    private boolean isSearch=false;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.school_homework_search_activity);
    }

    @Override
    protected void findViewById() {
        // These lookups must run before setListener and initSearchResult, because the watcher, the
        // click listener and the adapter all dereference these fields.
        school_search_edit = (EditText) findViewById(R.id.school_search_edit);
        school_search_edit_delete = (ImageView) findViewById(R.id.school_search_edit_delete);
        school_search_start = (TextView) findViewById(R.id.school_search_start);
        app_common_nodata = (ImageView) findViewById(R.id.app_common_nodata);
        pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        listView = (PullableListView) findViewById(R.id.content_view);
    }

    @Override
    protected void setListener() {
        // The watcher keeps isSearch, the clear icon and the button label in step with the box, so
        // the click listener never has to read the text itself.
        school_search_edit.addTextChangedListener(contentTextWatcher);
        school_search_edit_delete.setOnClickListener(listener);
        school_search_start.setOnClickListener(listener);
        // Scroll events of the result list go to a GlideLoaderScrollListener built with this
        // activity as its context.
        listView.setOnScrollListener(new GlideLoaderScrollListener(this));
    }

    @Override
    protected void init() {
        // Every row binding depends on this value, so a null account would fail as soon as the
        // first row is bound.
        account = AccountUtils.getLoginAccount(this);
    }

    /**
     * Only onTextChanged does work. It fires on every edit, including the programmatic setText
     * from the clear icon.
     */
    private TextWatcher contentTextWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Any non-empty text arms the search. For example, typing a single character sets
            // isSearch, shows the clear icon and relabels the button as the search action.
            if (s.length() > 0) {
                isSearch=true;
                school_search_edit_delete.setVisibility(View.VISIBLE);
                school_search_start.setText("搜索");
            } else {
                // Emptying the box, by typing or through the clear icon, hides the results,
                // rewinds pageIndex to 1 and relabels the button so that the next tap closes the
                // screen instead of searching.
                isSearch=false;
                school_search_edit_delete.setVisibility(View.GONE);
                pullToRefreshLayout.setVisibility(View.GONE);
                pageIndex = 1;
                school_search_start.setText("取消");
            }

        }

        public void afterTextChanged(Editable s) {
        }
    };
    /**
     * One listener serves both the clear icon and the action button, told apart by comparing the
     * clicked view's id.
     */
    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // setText with an empty string triggers onTextChanged with length 0. That call already
            // hides the list and flips the button, so only the no-data image needs hiding here.
            if (v.getId() == school_search_edit_delete.getId()) {
                school_search_edit.setText("");
                app_common_nodata.setVisibility(View.GONE);
            } else if (v.getId() == school_search_start.getId()) {
                // With text present, the tap searches only if the network is available. Otherwise
                // a toast appears and the current results stay on screen. With an empty box the
                // tap finishes the activity.
                if(isSearch){
                    if (NetworkUtils.isNetworkAvailable(HomeWorkSearchActivity.this)) {
                        SearchOnline();
                        // The keyboard closes right after the request is queued. Rows arrive later
                        // on the callback, so they are not on screen yet at this point.
                        SoftInputUtils.closedSoftInput(HomeWorkSearchActivity.this);
                    } else {
                        //网络异常
                        Toast.makeText(HomeWorkSearchActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    finish();
                }
            }
        }
    };

    //网络搜索
    private MultiItemCommonAdapter<HomeWorkItemBean> commonAdapter; //公用列表
    /**
     * Expand and collapse state of each row's content text, handed to setExpandTextView together
     * with the row position. It is recreated on every new search, so states from old results do
     * not attach to new rows at the same positions.
     */
    private SparseBooleanArray mCollapsedStatus;
    /**
     * Rows collected across all loaded pages. initShowData appends each page, setRefresh clears it
     * for a pull-down, and setRefreshData copies the whole list into the adapter.
     */
    private ArrayList<HomeWorkItemBean> showDatas;//展示数据源
    //分页参数信息
    private int pageIndex = 1;//页索引（从1开始）
    /**
     * Sent as the pageSize parameter on every request. Neither the initial search nor the pull
     * requests change it.
     */
    private int pageSize = 10;//页记录数
    /**
     * Copied from each response. The value -1 means no response has arrived for the current
     * search, and onLoadMore uses that to suppress the all-loaded toast.
     */
    private int pageCount = -1;//总页数
    /**
     * Copied from each response. initShowData treats 0 as no results even when the data list is
     * non-empty.
     */
    private int recordCount = 0;//总记录数


    /**
     * Starts a fresh search from page 1. It drops previous results and rebuilds the adapter, the
     * collapse states and the refresh listener before the request goes out, so onSuccess has an
     * adapter to fill.
     */
    public void SearchOnline() {
        showDatas = new ArrayList<>();
        pageIndex = 1;
        // Resetting pageCount to -1 matters if the user pulls up before this response arrives.
        // pageIndex then becomes 2, and since 2 > -1 no request is sent and no toast appears.
        pageCount = -1;
        isNoticeNoDate = false;
        //初始化列表展现
        initSearchResult();

        // Same request as getData with pageIndex fixed at 1, but it is not tied to the refresh
        // layout, so no refresh or load-more indicator is finished here.
        OkHttpUtils.get(API.HomeWork_GET_HomeWork_List_V2)
                .tag(this)
                .params("pageSize", pageSize + "")
                .params("pageIndex", pageIndex + "")
                .params("searchStr", school_search_edit.getText().toString())
                .execute(new JsonCallback<HomeWorkListBean>(HomeWorkListBean.class, getApplicationContext(), 0) {
                    // A failed search shows no message and changes no views. The list already
                    // holds the new, empty adapter installed by initSearchResult.
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                    }

                    @Override
                    public void onSuccess(HomeWorkListBean homeWorkListBean, Call call, Response response) {
                        // A null body counts as no results. setRefreshData still runs, and because
                        // showDatas is empty it hides the list.
                        if (homeWorkListBean != null) {
                            initShowData(homeWorkListBean);
                        } else {
                            app_common_nodata.setVisibility(View.VISIBLE);
                        }//刷新datachanged
                        setRefreshData();
                    }
                });
    }

    /**
     * Copies the page totals from the response and appends that page's rows. For example,
     * recordCount 25 with 10 returned rows appends those 10 and keeps the server's pageCount for
     * onLoadMore. When recordCount is 0, or the page is null or empty, nothing is appended and the
     * no-data image is shown, even if earlier pages are already in showDatas.
     */
    public void initShowData(HomeWorkListBean service_data) {
        pageCount = service_data.getPageCount();//总页数
        recordCount = service_data.getRecordCount();//总记录数
        ArrayList<HomeWorkItemBean> result_datas = service_data.getData();//最新一页数据
        if (recordCount > 0 && result_datas != null && result_datas.size() > 0) {
            app_common_nodata.setVisibility(View.GONE);
            showDatas.addAll(result_datas);
        } else {
            app_common_nodata.setVisibility(View.VISIBLE);
        }
    }

    //刷新界面
    private void setRefreshData() {
        // The list is shown only when something has been collected. replaceAll receives the whole
        // of showDatas, not just the latest page, so after pages 1 and 2 of size 10 the adapter
        // holds 20 rows.
        if (showDatas != null && showDatas.size() > 0) {
            pullToRefreshLayout.setVisibility(View.VISIBLE);
            commonAdapter.replaceAll(showDatas);
        } else {
            // With nothing to show, the refresh layout is hidden as well, so neither pull gesture
            // can be made until a later search returns rows.
            pullToRefreshLayout.setVisibility(View.GONE);
        }
    }

    //列表子项
    private View id_recorder_anim;
    /**
     * Animation of the row last tapped for playback. Its being non-null tells the next tap that an
     * earlier row's indicator must first be reset to the static mic image.
     */
    private AnimationDrawable drawable;
    /**
     * Item whose audio was last tapped. It is read and written only by switchPlayingItem.
     */
    private HomeWorkItemBean playingItem;

    /**
     * Clears the play flag of the previously tapped item when a different item is tapped, so the
     * new tap takes the start branch instead of the pause branch. Tapping the same item again
     * keeps its flag true, which lets the click handler pause it.
     */
    private void switchPlayingItem(HomeWorkItemBean item) {
        if (playingItem != null && playingItem != item) {
            playingItem.setRecordPlay(false);
        }
        playingItem = item;
    }

    /**
     * The anonymous adapter and refresh listener capture account, mCollapsedStatus, showDatas and
     * the shared playback fields. These must already be set when rows are bound or pulls arrive,
     * and SearchOnline creates showDatas before calling this.
     */
    public void initSearchResult() {
        mCollapsedStatus = new SparseBooleanArray();
        //item多布局设置
        MultiItemTypeSupport<HomeWorkItemBean> multiItemTypeSupport = new MultiItemTypeSupport<HomeWorkItemBean>() {
            @Override
            public int getLayoutId(int position, HomeWorkItemBean homeWorkItemBean) {
                // A content type outside 0 to 6 matches none of the branches below and falls back
                // to this first layout.
                int itemType = R.layout.school_homework_main_list_item1;
                if (homeWorkItemBean.getContentType() == 0) {
                    itemType = R.layout.school_homework_main_list_item1;
                } else if (homeWorkItemBean.getContentType() == 1) {
                    itemType = R.layout.school_homework_main_list_item2;
                } else if (homeWorkItemBean.getContentType() == 2) {
                    itemType = R.layout.school_homework_main_list_item3;
                } else if (homeWorkItemBean.getContentType() == 3) {
                    itemType = R.layout.school_homework_main_list_item4;
                } else if (homeWorkItemBean.getContentType() == 4) {
                    itemType = R.layout.school_homework_main_list_item5;
                } else if (homeWorkItemBean.getContentType() == 5) {
                    itemType = R.layout.school_homework_main_list_item6;
                } else if (homeWorkItemBean.getContentType() == 6) {
                    itemType = R.layout.school_homework_main_list_item7;
                }
                return itemType;
            }

            @Override
            public int getViewTypeCount() {
                //item的类型总数
                return 8;
            }

            @Override
            public int getItemViewType(int position, HomeWorkItemBean homworkItem) {
                // Using the content type as the view type means a recycled view is only reused for
                // a row of the same type, so each case in convert finds the views of its own
                // layout.
                return homworkItem.getContentType();
            }
        };
        commonAdapter = new MultiItemCommonAdapter<HomeWorkItemBean>(HomeWorkSearchActivity.this, multiItemTypeSupport) {
            @Override
            public void convert(final ViewHolder helper, final HomeWorkItemBean item, int position) {
                // Each case binds the views of its matching layout. A content type with no case
                // leaves the row as inflated or as recycled.
                switch (item.getContentType()) {
                    case 0://文字
                        helper.setText(R.id.homework_create_time, item.getCreatedTime());
                        if (TextUtils.isEmpty(item.getTitle())) {
                            helper.getTextView(R.id.homework_title).setVisibility(View.GONE);
                        } else {
                            helper.getTextView(R.id.homework_title).setVisibility(View.VISIBLE);
                            helper.setText(R.id.homework_title, item.getTitle());
                        }
                        // The position is passed along with mCollapsedStatus, so the helper can
                        // keep this row's expand state by position when views are recycled.
                        helper.setExpandTextView(R.id.expand_text_view, item.getContent(), mCollapsedStatus, position);
                        helper.setText(R.id.homework_aborttime, item.getAbortTime());
                        // For user types 4 and 12 the creator name is blanked. Every other user
                        // type sees the name with a suffix appended.
                        if (account.getUserType() == 4 || account.getUserType() == 12) {
                            helper.setText(R.id.homework_creater_name, "");
                        } else {
                            helper.setText(R.id.homework_creater_name, item.getCreaterName() + "老师");
                        }
                        // When the class name is empty, the whole class row is hidden, not just
                        // its text.
                        if (TextUtils.isEmpty(item.getClassName())) {
                            helper.getView(R.id.school_homework_class_ry).setVisibility(View.GONE);
                        } else {
                            helper.getView(R.id.school_homework_class_ry).setVisibility(View.VISIBLE);
                            helper.setText(R.id.homework_send_classes, item.getClassName());
                        }
                        break;
                    case 1://图片
                        helper.setText(R.id.homework_create_time, item.getCreatedTime());
                        if (TextUtils.isEmpty(item.getTitle())) {
                            helper.getTextView(R.id.homework_title).setVisibility(View.GONE);
                        } else {
                            helper.getTextView(R.id.homework_title).setVisibility(View.VISIBLE);
                            helper.setText(R.id.homework_title, item.getTitle());
                        }
                        helper.setExpandTextView(R.id.expand_text_view, item.getContent(), mCollapsedStatus, position);
                        helper.setText(R.id.homework_aborttime, item.getAbortTime());

                        if (account.getUserType() == 4 || account.getUserType() == 12) {
                            helper.setText(R.id.homework_creater_name, "");
                        } else {
                            helper.setText(R.id.homework_creater_name, item.getCreaterName() + "老师");
                        }
                        if (TextUtils.isEmpty(item.getClassName())) {
                            helper.getView(R.id.school_homework_class_ry).setVisibility(View.GONE);
                        } else {
                            helper.getView(R.id.school_homework_class_ry).setVisibility(View.VISIBLE);
                            helper.setText(R.id.homework_send_classes, item.getClassName());
                        }

                        // Declared final because the click listener below captures it and passes
                        // the list to the image viewer.
                        final List<ImageBean> photos1 = item.getImages();
                        if (photos1 != null && photos1.size() > 0) {
                            helper.getMultiImageView(R.id.homework_multimageview).setVisibility(View.VISIBLE);
                            helper.getMultiImageView(R.id.homework_multimageview).setList(photos1);
                            helper.getMultiImageView(R.id.homework_multimageview).setOnItemClickListener(
                                    new MultiImageView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(View view, int position) {
                                            // Opens the image viewer on this row's image list,
                                            // starting at the index of the tapped picture.
                                            ImageShowActivity.startActivity(
                                                    HomeWorkSearchActivity.this,
                                                    (ArrayList<ImageBean>) photos1,
                                                    position
                                            );
                                        }
                                    }
                            );
                        } else {
                            // Hidden explicitly because a recycled view of the same type may still
                            // show a previous row's pictures.
                            helper.getView(R.id.homework_multimageview).setVisibility(View.GONE);
                        }
                        break;
                    case 2://语音
                        helper.setText(R.id.homework_create_time, item.getCreatedTime());
                        if (TextUtils.isEmpty(item.getTitle())) {
                            helper.getTextView(R.id.homework_title).setVisibility(View.GONE);
                        } else {
                            helper.getTextView(R.id.homework_title).setVisibility(View.VISIBLE);
                            helper.setText(R.id.homework_title, item.getTitle());
                        }
                        helper.setExpandTextView(R.id.expand_text_view, item.getContent(), mCollapsedStatus, position);
                        helper.setText(R.id.homework_aborttime, item.getAbortTime());
                        if (account.getUserType() == 4 || account.getUserType() == 12) {
                            helper.setText(R.id.homework_creater_name, "");
                        } else {
                            helper.setText(R.id.homework_creater_name, item.getCreaterName() + "老师");
                        }
                        if (TextUtils.isEmpty(item.getClassName())) {
                            helper.getView(R.id.school_homework_class_ry).setVisibility(View.GONE);
                        } else {
                            helper.getView(R.id.school_homework_class_ry).setVisibility(View.VISIBLE);
                            helper.setText(R.id.homework_send_classes, item.getClassName());
                        }


                        // Audio controls appear only when the first audio entry has a non-empty
                        // URL. Only that first entry is played and its play time shown, and any
                        // further entries are ignored.
                        if (item.getAudios() != null && item.getAudios().size() > 0 && !TextUtils.isEmpty(item.getAudios().get(0).getFileUrl())) {
                            helper.setOnClickListener(R.id.recorder_length, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (NetworkUtils.isNetworkAvailable(HomeWorkSearchActivity.this)) {
                                        // A previous tap left its indicator animating. That view
                                        // is reset to the static mic image before this row takes
                                        // over the shared fields.
                                        if (drawable != null) {
                                            id_recorder_anim.setBackgroundResource(R.mipmap.record_mic_talkin_3);
                                            id_recorder_anim = null;
                                        }
                                        // The shared fields now point at this row's indicator. The
                                        // completion callback and onPause reset this view later.
                                        id_recorder_anim = helper.getView(R.id.id_recorder_anim);
                                        id_recorder_anim.setBackgroundResource(R.drawable.record_play);
                                        // The cast works because record_play, set just above as
                                        // the background, is expected to inflate to an
                                        // AnimationDrawable. Swapping that resource for a plain
                                        // image would make this line throw.
                                        drawable = (AnimationDrawable) id_recorder_anim.getBackground();
                                        drawable.start();

                                        // Must run before the isRecordPlay check. It clears the
                                        // previous item's flag, so a different row starts playing,
                                        // while a second tap on the same row still finds its flag
                                        // true and pauses.
                                        switchPlayingItem(item);
                                        // When the flag is false, playback of the first audio URL
                                        // starts and the item is marked playing. When the clip
                                        // ends, the callback resets whichever view
                                        // id_recorder_anim then holds and clears this item's flag.
                                        if (!item.isRecordPlay()) {
                                            MediaManager.playSound(item.getAudios().get(0).getFileUrl(), false, new MediaPlayer.OnCompletionListener() {
                                                @Override
                                                public void onCompletion(MediaPlayer mp) {
                                                    id_recorder_anim.setBackgroundResource(R.mipmap.record_mic_talkin_3);
                                                    item.setRecordPlay(false);
                                                }
                                            });
                                            item.setRecordPlay(true);
                                        } else {
                                            // When the flag is true, the second tap on the playing
                                            // row pauses the player and stops the animation that
                                            // was started a few lines above.
                                            MediaManager.pause();
                                            drawable.stop();
                                            item.setRecordPlay(false);
                                        }
                                    } else {
                                        //网络异常
                                        Toast.makeText(HomeWorkSearchActivity.this, "您当前无网络", Toast.LENGTH_SHORT).show();
                                    }
                                }

                            });
                            helper.getView(R.id.recorder_rl).setVisibility(View.VISIBLE);
                            // The play time is shown with a trailing double-quote mark, so a play
                            // time of 15 displays as 15 followed by that mark.
                            helper.setText(R.id.recorder_time, item.getAudios().get(0).getPlayTime() + "\"");
                        } else {
                            helper.getView(R.id.recorder_rl).setVisibility(View.GONE);
                        }
                        break;
                    case 3://语音+图片
                        // Voice-and-image rows bind the header fields and content text, then the
                        // same audio toggle as the voice case, then the pictures.
                        helper.setText(R.id.homework_create_time, item.getCreatedTime());
                        if (TextUtils.isEmpty(item.getTitle())) {
                            helper.getTextView(R.id.homework_title).setVisibility(View.GONE);
                        } else {
                            helper.getTextView(R.id.homework_title).setVisibility(View.VISIBLE);
                            helper.setText(R.id.homework_title, item.getTitle());
                        }
                        helper.setExpandTextView(R.id.expand_text_view, item.getContent(), mCollapsedStatus, position);
                        helper.setText(R.id.homework_aborttime, item.getAbortTime());
                        if (account.getUserType() == 4 || account.getUserType() == 12) {
                            helper.setText(R.id.homework_creater_name, "");
                        } else {
                            helper.setText(R.id.homework_creater_name, item.getCreaterName() + "老师");
                        }
                        if (TextUtils.isEmpty(item.getClassName())) {
                            helper.getView(R.id.school_homework_class_ry).setVisibility(View.GONE);
                        } else {
                            helper.getView(R.id.school_homework_class_ry).setVisibility(View.VISIBLE);
                            helper.setText(R.id.homework_send_classes, item.getClassName());
                        }

                        if (item.getAudios() != null && item.getAudios().size() > 0 && !TextUtils.isEmpty(item.getAudios().get(0).getFileUrl())) {
                            helper.setOnClickListener(R.id.recorder_length, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (NetworkUtils.isNetworkAvailable(HomeWorkSearchActivity.this)) {
                                        // Same hand-over of the shared indicator as in the voice
                                        // case, so tapping a row here resets an indicator left
                                        // running by a row of any other type.
                                        if (drawable != null) {
                                            id_recorder_anim.setBackgroundResource(R.mipmap.record_mic_talkin_3);
                                            id_recorder_anim = null;
                                        }
                                        id_recorder_anim = helper.getView(R.id.id_recorder_anim);
                                        id_recorder_anim.setBackgroundResource(R.drawable.record_play);
                                        drawable = (AnimationDrawable) id_recorder_anim.getBackground();
                                        drawable.start();

                                        // As in the voice case, the switch must precede the flag
                                        // check so that a tap on the same row pauses and a tap on
                                        // a new row plays.
                                        switchPlayingItem(item);
                                        if (!item.isRecordPlay()) {
                                            MediaManager.playSound(item.getAudios().get(0).getFileUrl(), false, new MediaPlayer.OnCompletionListener() {
                                                @Override
                                                public void onCompletion(MediaPlayer mp) {
                                                    id_recorder_anim.setBackgroundResource(R.mipmap.record_mic_talkin_3);
                                                    item.setRecordPlay(false);
                                                }
                                            });
                                            item.setRecordPlay(true);
                                        } else {
                                            MediaManager.pause();
                                            drawable.stop();
                                            item.setRecordPlay(false);
                                        }
                                    } else {
                                        //网络异常
                                        Toast.makeText(HomeWorkSearchActivity.this, "您当前无网络", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                            helper.getView(R.id.recorder_rl).setVisibility(View.VISIBLE);
                            helper.setText(R.id.recorder_time, item.getAudios().get(0).getPlayTime() + "\"");
                        } else {
                            helper.getView(R.id.recorder_rl).setVisibility(View.GONE);
                        }

                        // Pictures of this row open in the same viewer as in the image case, with
                        // this row's own list.
                        final List<ImageBean> photos2 = item.getImages();
                        if (photos2 != null && photos2.size() > 0) {
                            helper.getMultiImageView(R.id.homework_multimageview).setVisibility(View.VISIBLE);
                            helper.getMultiImageView(R.id.homework_multimageview).setList(photos2);
                            helper.getMultiImageView(R.id.homework_multimageview).setOnItemClickListener(
                                    new MultiImageView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(View view, int position) {
                                            ImageShowActivity.startActivity(
                                                    HomeWorkSearchActivity.this,
                                                    (ArrayList<ImageBean>) photos2,
                                                    position
                                            );
                                        }
                                    }
                            );
                        } else {
                            helper.getView(R.id.homework_multimageview).setVisibility(View.GONE);
                        }
                        break;
                    case 4:
                        // Type 4 binds the header fields and pictures only. There is no content
                        // text and no audio control in this case.
                        helper.setText(R.id.homework_create_time, item.getCreatedTime());
                        if (TextUtils.isEmpty(item.getTitle())) {
                            helper.getTextView(R.id.homework_title).setVisibility(View.GONE);
                        } else {
                            helper.getTextView(R.id.homework_title).setVisibility(View.VISIBLE);
                            helper.setText(R.id.homework_title, item.getTitle());
                        }

                        helper.setText(R.id.homework_aborttime, item.getAbortTime());
                        if (account.getUserType() == 4 || account.getUserType() == 12) {
                            helper.setText(R.id.homework_creater_name, "");
                        } else {
                            helper.setText(R.id.homework_creater_name, item.getCreaterName() + "老师");
                        }
                        if (TextUtils.isEmpty(item.getClassName())) {
                            helper.getView(R.id.school_homework_class_ry).setVisibility(View.GONE);
                        } else {
                            helper.getView(R.id.school_homework_class_ry).setVisibility(View.VISIBLE);
                            helper.setText(R.id.homework_send_classes, item.getClassName());
                        }

                        final List<ImageBean> photos3 = item.getImages();
                        if (photos3 != null && photos3.size() > 0) {
                            helper.getMultiImageView(R.id.homework_multimageview).setVisibility(View.VISIBLE);
                            helper.getMultiImageView(R.id.homework_multimageview).setList(photos3);
                            helper.getMultiImageView(R.id.homework_multimageview).setOnItemClickListener(
                                    new MultiImageView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(View view, int position) {
                                            ImageShowActivity.startActivity(
                                                    HomeWorkSearchActivity.this,
                                                    (ArrayList<ImageBean>) photos3,
                                                    position
                                            );
                                        }
                                    }
                            );
                        } else {
                            helper.getView(R.id.homework_multimageview).setVisibility(View.GONE);
                        }
                        break;
                    case 5:
                        // Type 5 binds the header fields and the audio control only, with no
                        // content text and no pictures.
                        helper.setText(R.id.homework_create_time, item.getCreatedTime());
                        if (TextUtils.isEmpty(item.getTitle())) {
                            helper.getTextView(R.id.homework_title).setVisibility(View.GONE);
                        } else {
                            helper.getTextView(R.id.homework_title).setVisibility(View.VISIBLE);
                            helper.setText(R.id.homework_title, item.getTitle());
                        }

                        helper.setText(R.id.homework_aborttime, item.getAbortTime());
                        if (account.getUserType() == 4 || account.getUserType() == 12) {
                            helper.setText(R.id.homework_creater_name, "");
                        } else {
                            helper.setText(R.id.homework_creater_name, item.getCreaterName() + "老师");
                        }
                        if (TextUtils.isEmpty(item.getClassName())) {
                            helper.getView(R.id.school_homework_class_ry).setVisibility(View.GONE);
                        } else {
                            helper.getView(R.id.school_homework_class_ry).setVisibility(View.VISIBLE);
                            helper.setText(R.id.homework_send_classes, item.getClassName());
                        }

                        if (item.getAudios() != null && item.getAudios().size() > 0 && !TextUtils.isEmpty(item.getAudios().get(0).getFileUrl())) {
                            helper.getView(R.id.recorder_rl).setVisibility(View.VISIBLE);
                            helper.setOnClickListener(R.id.recorder_length, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (NetworkUtils.isNetworkAvailable(HomeWorkSearchActivity.this)) {
                                        if (drawable != null) {
                                            id_recorder_anim.setBackgroundResource(R.mipmap.record_mic_talkin_3);
                                            id_recorder_anim = null;
                                        }
                                        id_recorder_anim = helper.getView(R.id.id_recorder_anim);
                                        id_recorder_anim.setBackgroundResource(R.drawable.record_play);
                                        drawable = (AnimationDrawable) id_recorder_anim.getBackground();
                                        drawable.start();

                                        // Same ordering rule as the other audio cases: clear the
                                        // previously tapped item's flag first, then test this
                                        // item's flag.
                                        switchPlayingItem(item);
                                        if (!item.isRecordPlay()) {
                                            MediaManager.playSound(item.getAudios().get(0).getFileUrl(), false, new MediaPlayer.OnCompletionListener() {
                                                @Override
                                                public void onCompletion(MediaPlayer mp) {
                                                    id_recorder_anim.setBackgroundResource(R.mipmap.record_mic_talkin_3);
                                                    item.setRecordPlay(false);
                                                }
                                            });
                                            item.setRecordPlay(true);
                                        } else {
                                            MediaManager.pause();
                                            drawable.stop();
                                            item.setRecordPlay(false);
                                        }
                                    } else {
                                        //网络异常
                                        Toast.makeText(HomeWorkSearchActivity.this, "您当前无网络", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                            helper.setText(R.id.recorder_time, item.getAudios().get(0).getPlayTime() + "\"");
                        } else {
                            helper.getView(R.id.recorder_rl).setVisibility(View.GONE);
                        }
                        break;
                    case 6:
                        // Type 6 binds the header fields, the audio control and the pictures,
                        // without content text.
                        helper.setText(R.id.homework_create_time, item.getCreatedTime());
                        if (TextUtils.isEmpty(item.getTitle())) {
                            helper.getTextView(R.id.homework_title).setVisibility(View.GONE);
                        } else {
                            helper.getTextView(R.id.homework_title).setVisibility(View.VISIBLE);
                            helper.setText(R.id.homework_title, item.getTitle());
                        }

                        helper.setText(R.id.homework_aborttime, item.getAbortTime());
                        if (account.getUserType() == 4 || account.getUserType() == 12) {
                            helper.setText(R.id.homework_creater_name, "");
                        } else {
                            helper.setText(R.id.homework_creater_name, item.getCreaterName() + "老师");
                        }
                        if (TextUtils.isEmpty(item.getClassName())) {
                            helper.getView(R.id.school_homework_class_ry).setVisibility(View.GONE);
                        } else {
                            helper.getView(R.id.school_homework_class_ry).setVisibility(View.VISIBLE);
                            helper.setText(R.id.homework_send_classes, item.getClassName());
                        }

                        if (item.getAudios() != null && item.getAudios().size() > 0 && !TextUtils.isEmpty(item.getAudios().get(0).getFileUrl())) {
                            helper.setOnClickListener(R.id.recorder_length, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (NetworkUtils.isNetworkAvailable(HomeWorkSearchActivity.this)) {
                                        if (drawable != null) {
                                            id_recorder_anim.setBackgroundResource(R.mipmap.record_mic_talkin_3);
                                            id_recorder_anim = null;
                                        }
                                        id_recorder_anim = helper.getView(R.id.id_recorder_anim);
                                        id_recorder_anim.setBackgroundResource(R.drawable.record_play);
                                        drawable = (AnimationDrawable) id_recorder_anim.getBackground();
                                        drawable.start();

                                        // The playback toggle here follows the other audio cases
                                        // exactly, sharing the same three fields with them.
                                        switchPlayingItem(item);
                                        if (!item.isRecordPlay()) {
                                            MediaManager.playSound(item.getAudios().get(0).getFileUrl(), false, new MediaPlayer.OnCompletionListener() {
                                                @Override
                                                public void onCompletion(MediaPlayer mp) {
                                                    id_recorder_anim.setBackgroundResource(R.mipmap.record_mic_talkin_3);
                                                    item.setRecordPlay(false);
                                                }
                                            });
                                            item.setRecordPlay(true);
                                        } else {
                                            MediaManager.pause();
                                            drawable.stop();
                                            item.setRecordPlay(false);
                                        }
                                    } else {
                                        //网络异常
                                        Toast.makeText(HomeWorkSearchActivity.this, "您当前无网络", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                            helper.getView(R.id.recorder_rl).setVisibility(View.VISIBLE);
                            helper.setText(R.id.recorder_time, item.getAudios().get(0).getPlayTime() + "\"");
                        } else {
                            helper.getView(R.id.recorder_rl).setVisibility(View.GONE);
                        }

                        // Pictures of a type 6 row use the same viewer and hide rule as the other
                        // image cases.
                        final List<ImageBean> photos7 = item.getImages();
                        if (photos7 != null && photos7.size() > 0) {
                            helper.getMultiImageView(R.id.homework_multimageview).setVisibility(View.VISIBLE);
                            helper.getMultiImageView(R.id.homework_multimageview).setList(photos7);
                            helper.getMultiImageView(R.id.homework_multimageview).setOnItemClickListener(
                                    new MultiImageView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(View view, int position) {
                                            ImageShowActivity.startActivity(
                                                    HomeWorkSearchActivity.this,
                                                    (ArrayList<ImageBean>) photos7,
                                                    position
                                            );
                                        }
                                    }
                            );
                        } else {
                            helper.getView(R.id.homework_multimageview).setVisibility(View.GONE);
                        }
                        break;
                }
            }
        };
        // Setting a new adapter drops rows from the previous search at once, even before the new
        // response arrives.
        listView.setAdapter(commonAdapter);
        //刷新列表事件
        pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // A pull-down clears the collected rows and restarts at page 1. getData then
                // finishes the refresh indicator, not the load-more one.
                setRefresh();
                getData(0, pullToRefreshLayout);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // pageIndex is advanced before the check. With pageCount 3 and pages 1 to 3
                // loaded, the next pull-up moves pageIndex to 4, sends nothing and reports
                // success.
                pageIndex++;
                if (pageIndex <= pageCount) {
                    getData(1, pullToRefreshLayout);
                } else {
                    pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    // The all-loaded toast appears at most once per result set, and not while
                    // pageCount is still -1 before any response has arrived.
                    if (!isNoticeNoDate && pageCount != -1) {
                        isNoticeNoDate = true;
                        Toast.makeText(HomeWorkSearchActivity.this, "已加载全部数据", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    //设置刷新参数
    private void setRefresh() {
        // Clearing here makes the next setRefreshData rebuild the adapter from the first page
        // alone, instead of appending page 1 to the rows already shown.
        showDatas.clear();
        //重置页索引为1
        pageIndex = 1;
        isNoticeNoDate = false;//重置无数据提醒
    }

    /**
     * Shared by pull-down and pull-up. isrefresh 0 means pull-down and any other value means
     * pull-up, which decides the indicator that is finished and whether pageIndex rolls back on
     * failure. The page number and the search string are read when the call is made, so editing
     * the box between pulls changes the query for later pages.
     */
    private void getData(final int isrefresh, final PullToRefreshLayout pLayout) {
        OkHttpUtils.get(API.HomeWork_GET_HomeWork_List_V2)
                .tag(this)
                .params("pageSize", pageSize + "")
                .params("pageIndex", pageIndex + "")
                .params("searchStr", school_search_edit.getText().toString())
                .execute(new JsonCallback<HomeWorkListBean>(HomeWorkListBean.class, getApplicationContext(), 0) {
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // A failed pull-up rolls pageIndex back, so if page 2 fails it returns to
                        // 1 and the next pull-up asks for page 2 again. A failed pull-down keeps
                        // pageIndex at 1 and leaves showDatas cleared.
                        if (pLayout != null) {
                            if (isrefresh == 0) {
                                pLayout.refreshFinish(PullToRefreshLayout.FAIL);
                            } else {
                                pLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                                pageIndex--;
                            }
                        }
                    }

                    @Override
                    public void onSuccess(HomeWorkListBean homeWorkListBean, Call call, Response response) {
                        // Handled like the initial search, and afterwards the indicator matching
                        // isrefresh is marked as succeeded.
                        if (homeWorkListBean != null) {
                            initShowData(homeWorkListBean);
                        } else {
                            app_common_nodata.setVisibility(View.VISIBLE);
                        }//刷新datachanged
                        setRefreshData();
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


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        //stop record when page pause
        MediaManager.pause();
        if (drawable != null) {
            drawable.stop();
            id_recorder_anim.setBackgroundResource(R.mipmap.record_mic_talkin_3);
        }
    }

    @Override
    public void onDestroy() {
        // The shared player is released once the screen is destroyed, after pause has already
        // stopped it in onPause.
        super.onDestroy();
        //release record when page destroy
        MediaManager.release();
    }
}
