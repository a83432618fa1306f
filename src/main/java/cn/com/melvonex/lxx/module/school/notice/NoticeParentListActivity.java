/*
 * Shows a parent's list of school notices, loaded page by page from the server and shown through a
 * pull-to-refresh list. A refresh clears both lists and resets paging, then getData requests one
 * page. Its callback turns the server items into NoticeBeans, adds them to the running list and
 * copies that into showData, which the adapter shows and which row taps and sign taps index by
 * position. Rows needing a signature post a sign request and update the status in place. A tap
 * opens the detail screen, and a SEND_BACK result marks that row signed. A proximity listener
 * switches audio between earpiece and speaker, and the pause and destroy hooks undo it.
 */
package cn.com.melvonex.lxx.module.school.notice;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.base.BaseActivity;
import cn.com.melvonex.lxx.common.multibaseadapter.CommonAdapter;
import cn.com.melvonex.lxx.common.multibaseadapter.ViewHolder;
import cn.com.melvonex.lxx.common.recordutil.playrecord.MediaManager;
import cn.com.melvonex.lxx.common.utils.NetworkUtils;
import cn.com.melvonex.lxx.config.API;
import cn.com.melvonex.lxx.config.callback.JsonCallback;
import cn.com.melvonex.lxx.module.account.Account;
import cn.com.melvonex.lxx.module.account.AccountUtils;
import cn.com.melvonex.lxx.module.school.notice.bean.NB_Services;
import cn.com.melvonex.lxx.module.school.notice.bean.NB_Services_Item;
import cn.com.melvonex.lxx.module.school.notice.bean.NoticeBeans;
import cn.com.melvonex.lxx.module.school.notice.search.NoticeSearchActivity;
import cn.com.melvonex.lxx.ui.pulltorefresh.PullToRefreshLayout;
import cn.com.melvonex.lxx.ui.pulltorefresh.pullableview.PullableListView;

import com.baidu.mobstat.StatService;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.request.GetRequest;
import com.lzy.okhttputils.request.PostRequest;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 家长版 通知
 */
public class NoticeParentListActivity extends BaseActivity implements SensorEventListener {
    private Account account;

    /**
     * 返回
     */
    private ImageView notice_parent_list_back;

    /**
     * 网络错误和空数据
     */
    private FrameLayout app_common_nodata, app_common_net;

    /**
     * 刷新和查看结果的过渡
     */
    private PullToRefreshLayout pullToRefreshLayout;
    private PullableListView listView;
    /**
     * Rows are bound in initShowView; its contents are swapped wholesale with replaceAll(showData)
     * rather than appended.
     */
    private CommonAdapter<NoticeBeans> commonAdapter;

    /**
     * 分页加载相关
     */
    private int pageIndex = 1; // 页数下标(当前为第1页)
    private int pageSize = 10; // 每页显示的最大的数量
    /**
     * Stays -1 until the first response with data arrives, so onLoadMore can tell that no page
     * count is known yet and skip the "all loaded" toast.
     */
    private int pageCount = -1; // 总页数
    private int recordCount = 0; // 总记录数
    /**
     * Cleared again by setRefresh, so the toast can appear once more after each pull-down refresh.
     */
    private boolean isNoticeNoDate = false; // 防止多次弹出 已加载全部数据

    private SparseBooleanArray mCollapsedStatus;
    /**
     * Holds only the page converted by the latest initShowData call and is rebuilt on every
     * response.
     */
    private ArrayList<NoticeBeans> resultDatas;
    /**
     * Collects every page loaded since the last refresh, in arrival order.
     */
    private ArrayList<NoticeBeans> showDatas;
    /**
     * Copy of showDatas that the adapter shows; row positions index into it for sign taps, detail
     * opens and result handling.
     */
    private ArrayList<NoticeBeans> showData;

    /**
     * Request code passed to startActivityForResult when opening a notice's detail screen.
     */
    private  static int SEND = 100;
    /**
     * Result code that onActivityResult checks; the request code is not checked.
     */
    private  static int SEND_BACK = 1000;
    // 点击查看详情的列表位置
    private int showdata_position;
    private AudioManager audioManager;
    private SensorManager sensorManager;
    private Sensor proximitySensor;
    /**
     * Checked in onPause: if set, its animation is stopped and id_recorder_anim gets the idle mic
     * image back.
     */
    private AnimationDrawable drawable;
    private View id_recorder_anim;

    // 复制粘贴用
    private ClipboardManager clipboardManager;

    // 通知页面的空页面 图片、提示信息
    private ImageView blankpage_iv;
    private TextView blankpage_tv1, blankpage_tv2;

    private ImageView  notice_parent_list_search;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.school_notice_main_parent_list);
    }

    @Override
    protected void findViewById() {

        notice_parent_list_back = (ImageView) findViewById(R.id.notice_parent_list_back);
        notice_parent_list_search = (ImageView) findViewById(R.id.notice_parent_list_search);

        app_common_net = (FrameLayout) findViewById(R.id.app_common_net);
        app_common_nodata = (FrameLayout) findViewById(R.id.app_common_nodata);
        // Fills the shared empty-state image and texts with notice-specific wording, so the
        // no-data overlay reads correctly.
        initBlankPageViews();

        pullToRefreshLayout = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
        listView = ((PullableListView) findViewById(R.id.content_view));
    }

    /**
     * Needs the layout set by loadViewLayout, since it looks up views and would get null before
     * that.
     */
    public void initBlankPageViews() {
        blankpage_iv = (ImageView) findViewById(R.id.blankpage_iv);
        blankpage_tv1 = (TextView) findViewById(R.id.blankpage_tv1);
        blankpage_tv2 = (TextView) findViewById(R.id.blankpage_tv2);

        blankpage_iv.setBackgroundResource(R.mipmap.blankpage_notice);
        blankpage_tv1.setText("没有通知");
        blankpage_tv2.setText("最近学校没有大事发生");
    }

    @Override
    protected void setListener() {
        // One shared listener handles all three views and chooses the action by comparing view
        // ids.
        notice_parent_list_back.setOnClickListener(listener);
        notice_parent_list_search.setOnClickListener(listener);
        app_common_net.setOnClickListener(listener);
    }

    /**
     * 点击事件
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == app_common_net.getId()) {
                // The network-error overlay doubles as a retry button: it clears the list and asks
                // for page 1 again. It passes no refresh layout because no pull gesture is in
                // progress.
                setRefresh();
                getData(0, null);
            } else if (v.getId() == notice_parent_list_back.getId()) {
                finish();
            } else if (v.getId() == notice_parent_list_search.getId()) {
                Intent intent = new Intent(NoticeParentListActivity.this, NoticeSearchActivity.class);
                // Passes type 1, the same value the list request sends as its "type" parameter.
                intent.putExtra("type", 1);
                startActivity(intent);
            }
        }
    };

    @Override
    protected void init() {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

        // Stored in a field; nothing else in this class reads it.
        account = AccountUtils.getLoginAccount(NoticeParentListActivity.this);
        // Must run before setRefresh and getData below, because they use showDatas, showData and
        // commonAdapter, which are created here.
        initShowView();

        // -1 means no row has been opened for detail yet.
        showdata_position = -1;
        // When offline, no request is made and only the error overlay shows; tapping it later
        // starts the first load.
        if (!NetworkUtils.isNetworkAvailable(NoticeParentListActivity.this)) {
            app_common_net.setVisibility(View.VISIBLE);
        } else {
            app_common_net.setVisibility(View.GONE);
            setRefresh();
            getData(0, null);
        }

        // 注册传感器,第一个参数为距离监听器,第二个是传感器类型，第三个是延迟类型
        if (sensorManager != null && proximitySensor != null) {
            // Registered in init and onResume, unregistered in onPause. The check covers devices
            // without a proximity sensor.
            sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Stores the new intent so that later getIntent calls return it instead of the one that
        // first started the screen.
        super.onNewIntent(intent);
        setIntent(intent);
    }


    /**
     * 设置列表显示
     */
    private void initShowView() {
        showDatas = new ArrayList<NoticeBeans>();
        showData = new ArrayList<NoticeBeans>();

        mCollapsedStatus = new SparseBooleanArray();

        commonAdapter = new CommonAdapter<NoticeBeans>(getApplicationContext(), R.layout.school_notice_main_receive_list_item) {
            @Override
            public void convert(ViewHolder holder, final NoticeBeans noticeBean, final int position) {
                holder.getTextView(R.id.notice_title).setText(noticeBean.getTitle()); // 标题
                holder.getTextView(R.id.notice_contents).setText(noticeBean.getContent()); // 内容
                holder.getTextView(R.id.notice_time).setText(noticeBean.getCreatedTime()); // 时间

                if (noticeBean.getSign() == 1) { // 是否需要签收 0.不需要 1.需要
                    // The label shows only for notices that need a signature; its text, color and
                    // clickability then follow the sign status.
                    holder.getTextView(R.id.notice_person).setVisibility(View.VISIBLE); //  是否已签收 0.未签收 1.已签收
                    if (noticeBean.getSignStatus() == 0) {
                        holder.getTextView(R.id.notice_person).setText("点击确定签收");
                        TextView text = holder.getTextView(R.id.notice_person);
                        text.setTextColor(0xFF3181B2);
                        text.setClickable(true);
                        text.setEnabled(true);
                        // Passes the notice id as a string and the row position, so
                        // signNoticeOnline can find and update the matching item in showData.
                        text.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                signNoticeOnline(showData.get(position).getId() + "", position); // 签收
                            }
                        });
                    } else {
                        // A signed label is disabled and not clickable, so a notice can't be
                        // signed twice from the list.
                        TextView textview = holder.getTextView(R.id.notice_person);
                        textview.setText("已签收");
                        textview.setTextColor(0xFF999999);
                        textview.setEnabled(false);
                        textview.setClickable(false);
                    }
                } else {
                    holder.getTextView(R.id.notice_person).setVisibility(View.GONE); // 0那么 不显示“已签收”状态
                }


                // Content types come in pairs that show the same icons: 0 and 2 show none, 1 and 3
                // the image icon only, 4 and 6 the audio icon only, 5 and 7 both. Any other value
                // shows none.
                if (noticeBean.getContentType() == 0 || noticeBean.getContentType() == 2) {
                    holder.getImageView(R.id.notice_img).setVisibility(View.GONE); // 是否有图
                    holder.getImageView(R.id.notice_file_img).setVisibility(View.GONE); // 是否有音频
                } else if (noticeBean.getContentType() == 1 || noticeBean.getContentType() == 3) {
                    holder.getImageView(R.id.notice_img).setVisibility(View.VISIBLE); // 是否有图
                    holder.getImageView(R.id.notice_file_img).setVisibility(View.GONE); // 是否有音频
                } else if (noticeBean.getContentType() == 4 || noticeBean.getContentType() == 6) {
                    holder.getImageView(R.id.notice_img).setVisibility(View.GONE); // 是否有图
                    holder.getImageView(R.id.notice_file_img).setVisibility(View.VISIBLE); // 是否有音频
                } else if (noticeBean.getContentType() == 5 || noticeBean.getContentType() == 7) {
                    holder.getImageView(R.id.notice_img).setVisibility(View.VISIBLE); // 是否有图
                    holder.getImageView(R.id.notice_file_img).setVisibility(View.VISIBLE); // 是否有音频
                } else {
                    holder.getImageView(R.id.notice_img).setVisibility(View.GONE); // 是否有图
                    holder.getImageView(R.id.notice_file_img).setVisibility(View.GONE); // 是否有音频
                }
            }
        };
        listView.setAdapter(commonAdapter);

        pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) { // 下拉刷新
                // A pull-down drops all loaded pages and starts again from page 1.
                setRefresh();
                getData(0, pullToRefreshLayout);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) { // 上拉加载
                // The index is raised before the check. With pageCount 3 and page 3 loaded, it
                // becomes 4, fails the test and just ends the load-more. If a request fails,
                // onError lowers it again.
                pageIndex++;
                if (pageIndex <= pageCount) {
                    getData(1, pullToRefreshLayout);
                } else {
                    pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    // The toast shows at most once per refresh, and never before a page count is
                    // known.
                    if (!isNoticeNoDate && pageCount != -1) {
                        isNoticeNoDate = true; // 防止多次弹出 已加载全部数据
                        Toast.makeText(NoticeParentListActivity.this, "已加载全部数据", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Saved for onActivityResult, which marks this row signed when the detail screen
                // returns SEND_BACK.
                showdata_position = position;
                Intent intent = new Intent(getApplicationContext(), NoticeParentDetailActivity.class);
                intent.putExtra("id", showData.get(position).getId());
                startActivityForResult(intent, SEND);
            }
        });
    }

    /**
     * 清空已加载数据，重置分页状态
     */
    private void setRefresh() {
        // Both lists and the adapter are cleared here. showData is refilled in initShowData only
        // when the response brings items.
        showDatas.clear();
        showData.clear();
        commonAdapter.replaceAll(showData);
        // Paging restarts at the first page, so the next getData call asks for page 1.
        pageIndex = 1;
        isNoticeNoDate = false;
    }

    /**
     * 发起网络请求 签收通知
     */
    private void signNoticeOnline(String msgId, final int position) {
        // An empty id sends no request and leaves the row unchanged.
        if (!TextUtils.isEmpty(msgId)) {
            // Captured before the async call so that the callback updates this exact object,
            // whatever later happens to the list.
            final NoticeBeans signItem = showData.get(position);
            OkHttpUtils.post(API.Notice_Sign_Notice)
                    .tag(this)
                    .params("msgId", msgId)
                    .execute(new JsonCallback<Integer>(Integer.class, getApplicationContext()) {
                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            Toast.makeText(NoticeParentListActivity.this, "签收失败", Toast.LENGTH_SHORT).show();
                            signItem.setSignStatus(0);
                            commonAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onSuccess(Integer integer, Call call, Response response) {
                            // The server returns 0 on success; any other value counts as failure.
                            // The status goes back to 0, so the label again offers signing.
                            if (integer.equals(0)) {
                                Toast.makeText(NoticeParentListActivity.this, "签收成功", Toast.LENGTH_SHORT).show();
                                signItem.setSignStatus(1);
                                commonAdapter.notifyDataSetChanged();
                            } else {
                                Toast.makeText(NoticeParentListActivity.this, "签收失败", Toast.LENGTH_SHORT).show();
                                signItem.setSignStatus(0);
                                commonAdapter.notifyDataSetChanged();
                            }
                        }
                    });
        }
    }

    /**
     * 获取接口数据 isrefresh: 0.刷新 1.加载更多
     */
    private void getData(final int isrefresh, final PullToRefreshLayout pLayout) {
        // Sends the current pageIndex and pageSize; dateType and type are fixed. isrefresh decides
        // which finish call the pull layout gets.
        GetRequest request = (GetRequest) OkHttpUtils.get(API.Notice_GET_Notice_ListV2)
                .tag(this)
                .params("pageSize", pageSize + "") // 每页数
                .params("pageIndex", pageIndex + "") // 页索引
                .params("dateType", "0")
                .params("type", "1");
        request.execute(new JsonCallback<NB_Services>(NB_Services.class, getApplicationContext(), 0) {
            @Override
            public void onError(Call call, Response response, Exception e) {
                // pLayout is null when the load comes from init or the retry overlay; then there
                // is no pull indicator to finish.
                if (pLayout != null) {
                    if (isrefresh == 0) {
                        pLayout.refreshFinish(PullToRefreshLayout.FAIL);
                    } else {
                        pLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                    }
                }
                app_common_net.setVisibility(View.VISIBLE);
                // Undoes the onLoadMore increment, so the next pull-up asks for the same page
                // again.
                if (isrefresh == 1) {
                    pageIndex--;
                }
            }

            @Override
            public void onSuccess(NB_Services service_data, Call call, Response response) {
                // A null body shows the empty overlay. setRefreshData below then decides again
                // from showData, so earlier pages that are still loaded hide it again.
                if (service_data == null) {
                    app_common_nodata.setVisibility(View.VISIBLE);
                } else {
                    app_common_nodata.setVisibility(View.GONE);
                    initShowData(service_data);
                }
                // Runs on every successful response, even an empty one, so the error overlay is
                // hidden and the adapter matches showData.
                setRefreshData(); // 设置数据显示到 PulltoRefresh 上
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
     * 显示新获取的数据
     */
    public void initShowData(NB_Services service_data) {
        resultDatas = new ArrayList<NoticeBeans>();
        // Both totals are overwritten on every response, even one with no items.
        pageCount = service_data.getPageCount();
        recordCount = service_data.getRecordCount();

        ArrayList<NB_Services_Item> result_datas = service_data.getData();
        // Items are added only when the total is positive and the page holds data; otherwise the
        // lists stay as they were.
        if (recordCount > 0 && result_datas != null && result_datas.size() > 0) {
            NoticeBeans client_item;
            for (NB_Services_Item item : result_datas) {
                client_item = new NoticeBeans();
                client_item.setContent(item.getContent());
                client_item.setId(item.getId());

                client_item.setSign(item.getSign()); // 是否需要签收. 0.不需要 1.需要
                client_item.setImages(item.getImages()); // 图片数量
                client_item.setAudios(item.getAudios()); // 音频数量
                client_item.setSignCount(item.getSignCount()); // 已签收数
                client_item.setReceiverCount(item.getReceiverCount()); // 总签收数

                client_item.setTitle(item.getTitle());
                client_item.setCreaterId(item.getCreaterId());
                client_item.setSignStatus(item.getSignStatus()); // 是否已签收 0:未签收, 1已签收
                client_item.setContentType(item.getContentType());
                client_item.setCreatedTime(item.getCreatedTime());

                resultDatas.add(client_item);
            }

            // Pages build up here. For example, 10 items on page 1 and 4 on page 2 make showDatas
            // hold 14, and showData is rebuilt with all 14.
            showDatas.addAll(resultDatas);
            showData.clear();
            showData.addAll(showDatas);

        } else {
            // An empty page shows the no-data overlay, but setRefreshData hides it again if
            // earlier pages are still listed.
            app_common_nodata.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置数据显示到 PulltoRefresh 上
     */
    private void setRefreshData() {
        // Any successful response clears the network-error overlay, even if it held no data.
        app_common_net.setVisibility(View.GONE);
        if (showData != null && showData.size() > 0) {
            app_common_nodata.setVisibility(View.GONE);
            // Gives the adapter the whole showData list, so any pages added so far appear
            // together.
            commonAdapter.replaceAll(showData);
        } else {
            app_common_nodata.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Uses the position saved at click time. The row is marked signed locally, without
        // reloading from the server.
        if (resultCode == SEND_BACK) { // 详情页签收后返回，直接标记为已签收
            showData.get(showdata_position).setSignStatus(1);
            commonAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.onResume(this);
        if (sensorManager != null && proximitySensor != null) {
            // Registers the proximity listener again when the screen comes back, because onPause
            // removes it.
            sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
        // Stops any audio still playing when the screen leaves the foreground.
        MediaManager.pause();
        if (drawable != null) { // 展示的之前音频播放的显示动画
            drawable.stop();
            id_recorder_anim.setBackgroundResource(R.mipmap.record_mic_talkin_3);
        }
        if (sensorManager != null && proximitySensor != null) {
            // Removes this listener, so no proximity events arrive while paused.
            sensorManager.unregisterListener(this);
        }
        if (audioManager != null) {
            // Puts the speaker back on and the mode back to normal, so leaving while the earpiece
            // is active doesn't leave the device in call mode.
            audioManager.setSpeakerphoneOn(true); // 打开扬声器
            audioManager.setMode(AudioManager.MODE_NORMAL); // 一般模式
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the shared player when the screen is destroyed.
        MediaManager.release();
        if (sensorManager != null && proximitySensor != null) { //       释放引用
            // Clearing both fields makes the null checks in onResume, onPause and onSensorChanged
            // skip their sensor and audio work from here on.
            sensorManager = null;
            proximitySensor = null;
        }
    }

    /**
     * 距离变化我们只关心距离是否接近，进行音量输出模式切换，改变播放模式
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        // Does nothing once onDestroy has cleared the sensor, or if no audio service was found.
        if (audioManager != null && proximitySensor != null) {
            float[] values = event.values;
            if (values != null) {
                if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) { // 传感器类型-距离

                    // values[0]接近 - maximumRange接近 =切换为听筒
                    if (values[0] < proximitySensor.getMaximumRange()) { //身体接近时
                        audioManager.setSpeakerphoneOn(false); // 不打开扬声器
                        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION); // 通话模式，听筒音量
                        // In earpiece mode the voice-call stream is set to its maximum volume,
                        // with no UI flags.
                        int v = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
                        audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, v, 0);

                    } else { // 身体远离
                        // Going back to far restores the speaker and normal mode, the same state
                        // onPause sets.
                        audioManager.setSpeakerphoneOn(true); // 打开扬声器
                        audioManager.setMode(AudioManager.MODE_NORMAL); // 一般模式
                    }
                }
            }
        }
    }

    /**
     * Accuracy changes are ignored; only distance readings matter here.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

}
