/*
 * Runs a notice search: the typed text and a five-tag date range form a paged POST to the notice
 * list API, and replies fill a pull-to-refresh list whose row layouts depend on each notice's
 * content type and on whether the type extra selects sent (0) or received notices. SearchOnline
 * restarts at page 1 and, on each successful reply, rebuilds the adapter and attaches the pull
 * listener. Pulls go through getData, which appends pages via initShowData and setRefreshData. All
 * rows share one voice-playback state, and received rows sign notices through signNoticeOnline.
 */
package cn.com.melvonex.lxx.module.school.notice.search;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.base.BaseActivity;
import cn.com.melvonex.lxx.common.multibaseadapter.CommonAdapter;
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
import cn.com.melvonex.lxx.module.school.notice.NoticeParentDetailActivity;
import cn.com.melvonex.lxx.module.school.notice.bean.NB_Service;
import cn.com.melvonex.lxx.module.school.notice.bean.NB_Service_Item;
import cn.com.melvonex.lxx.module.school.notice.bean.NoticeBean;
import cn.com.melvonex.lxx.ui.imageview.MultiImageView;
import cn.com.melvonex.lxx.ui.pulltorefresh.PullToRefreshLayout;
import cn.com.melvonex.lxx.ui.pulltorefresh.pullableview.PullableListView;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.request.BaseRequest;
import com.lzy.okhttputils.request.PostRequest;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**通知通告--搜索主界面
 */
public class NoticeSearchActivity extends BaseActivity {

    /**
     * Its current text is sent as searchStr on every request, both the first search and each later
     * pull. Whether it is empty drives isSearch, the delete icon and the start button label
     * through contentTextWatcher.
     */
    private EditText school_search_edit;
    /**
     * Shown only while the box has text. A tap empties the box, which runs the watcher's empty
     * branch and so switches the screen back to cancel mode.
     */
    private ImageView school_search_edit_delete;
    /**
     * Serves as both the search and the cancel button. The watcher labels it 搜索 (search) when text
     * is present and 取消 (cancel) when the box is empty, and listener either searches or finishes
     * the activity according to isSearch.
     */
    private TextView school_search_start;
    /**
     * Holds the date-range tags. It is made visible again whenever the box is emptied or a search
     * or pull ends with nothing in showDatas.
     */
    private GridView school_search_month_gridview;

    /**
     * Rebuilt by each initShowData call, it holds only the notices converted from the latest reply
     * page before they are appended to showDatas.
     */
    private ArrayList<NoticeBean> resultDatas;      // 检索条件下的结果集
    /**
     * Accumulates every page loaded since the last search or refresh, and signNoticeOnline indexes
     * it by row position. SearchOnline replaces it and setRefresh clears it, so it stays null
     * until the first search.
     */
    private ArrayList<NoticeBean> showDatas;        // 当前listview显示的
    /**
     * Labels for the date grid. A tag's index, not its text, is what gets sent as dateType.
     */
    private ArrayList<String> tags;
    /**
     * Grid adapter over tags. Each bind decides the highlight from dateType.
     */
    private CommonAdapter<String> adapter;
    /**
     * List adapter, replaced on each successful SearchOnline reply by the send or the receive
     * variant. getData, setRefresh and signNoticeOnline all act on whichever variant was built
     * last.
     */
    private MultiItemCommonAdapter<NoticeBean> commonAdapter;
    private PullableListView listView;
    private PullToRefreshLayout pullToRefreshLayout;

    /**
     * Loaded once in init. The receive rows read its user type to decide whether to show the
     * recipients line.
     */
    private Account account;
    /**
     * Read from the launching Intent's type extra, defaulting to 0, and sent with every request.
     * After a search, 0 selects initSendSearchResult and any other value selects
     * initReceiveSearchResult.
     */
    private int type = 0;        //0发送1接收
    /**
     * Index of the selected date tag, 0 to 4, starting at 0 (全部, all), and sent as the dateType
     * parameter. Changing it only redraws the grid; the new range takes effect on the next search
     * or pull.
     */
    private int dateType = 0;
    /**
     * Cleared only by setRefresh, that is by a pull-down refresh. A new search through
     * SearchOnline leaves it as it was.
     */
    private boolean isNoticeNoDate = false;        //"已加载全部数据" 只提示一遍
    /**
     * Mirrors whether the search box holds text. contentTextWatcher sets it and the start button
     * reads it.
     */
    private boolean isSearch=false;
    /**
     * 1-based page number sent with each request. onLoadMore increments it before comparing it
     * with pageCount, and a failed load-more decrements it back.
     */
    private int pageIndex=1;
    /**
     * Fixed page size of 10, sent with every request.
     */
    private int pageSize=10;
    /**
     * Total number of pages as last reported by the server, and -1 until a reply sets it.
     * Load-more requests a page only while pageIndex is at most this value.
     */
    private int pageCount=-1;
    /**
     * Total number of matches as reported by the server. When it is 0 or less, initShowData
     * converts no items, even if the data list has entries.
     */
    private int recordCount=0;
    /**
     * Animation of the voice icon that is playing or last played, shared by every row. It is
     * always assigned right after id_recorder_anim, so whenever it is non-null id_recorder_anim
     * points at the view it animates. The voice click handlers and onPause rely on this when they
     * reset that view.
     */
    private AnimationDrawable drawable;
    /**
     * The row view whose icon last received the playing animation. Each voice tap compares it with
     * the tapped row's view to tell a pause from a switch to another clip.
     */
    private View id_recorder_anim;
    
    /**
     * Per-position expand state handed to setExpandTextView. A new empty map is created each time
     * a result adapter is built.
     */
    private SparseBooleanArray mCollapsedStatus;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.school_notice_search_activity);
    }

    @Override
    protected void findViewById() {
        school_search_edit = (EditText) findViewById(R.id.school_search_edit);
        school_search_edit_delete = (ImageView) findViewById(R.id.school_search_edit_delete);
        school_search_start = (TextView) findViewById(R.id.school_search_start);
        school_search_month_gridview = (GridView) findViewById(R.id.school_search_month_gridview);
        // The list sits inside this pull-to-refresh container. Results and the date grid are
        // switched by changing the container's visibility, not the list's.
        pullToRefreshLayout=(PullToRefreshLayout) findViewById(R.id.refresh_view);
        listView=(PullableListView) findViewById(R.id.content_view);
    }

    @Override
    protected void setListener() {
        // The watcher keeps isSearch, the delete icon and the button label in step with the box.
        // Both clickable views share one listener, which tells them apart by view id.
        school_search_edit.addTextChangedListener(contentTextWatcher);
        school_search_edit_delete.setOnClickListener(listener);
        school_search_start.setOnClickListener(listener);
    }

    @Override
    protected void init() {
        // The account is captured once here. The receive rows later call getUserType on it for
        // every bind, so it must not be null by then.
        account = AccountUtils.getLoginAccount(this);
        //0发送1接收
        type=getIntent().getIntExtra("type",0);

        // The order here fixes the dateType codes: 0 all (全部), 1 within one month, 2 within three
        // months, 3 within half a year, 4 within one year.
        tags = new ArrayList<>();
        tags.add("全部");
        tags.add("一个月内");
        tags.add("三个月内");
        tags.add("半年内");
        tags.add("一年内");
        // The highlight is recomputed from dateType on every bind, so one notifyDataSetChanged
        // after a tap moves the selection to the new tag.
        adapter = new CommonAdapter<String>(this, tags, R.layout.school_notice_search_gridview_item) {
            @Override
            public void convert(ViewHolder helper, final String item, final int position) {
                TextView itemTV = helper.getView(R.id.school_search_tag_text);
                // The selected tag gets white text on the _c background. Every other tag gets grey
                // text on the plain background.
                if (position == dateType) {
                    itemTV.setTextColor(Color.parseColor("#ffffff"));
                    itemTV.setBackgroundResource(R.drawable.app_common_search_tag_item_c);
                } else {
                    itemTV.setTextColor(Color.parseColor("#999999"));
                    itemTV.setBackgroundResource(R.drawable.app_common_search_tag_item);
                }
                itemTV.setText(item);
                // Tapping the already selected tag does nothing. Tapping another stores its index
                // and redraws the grid. No request is sent here.
                helper.setOnClickListener(R.id.school_search_tag_text, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dateType != position) {
                            dateType = position;
                            notifyDataSetChanged();
                        }
                    }
                });
            }
        };
        school_search_month_gridview.setAdapter(adapter);
    }

    /**
     * Each search starts from page 1 with a new, empty showDatas, so results from the previous
     * search are dropped. Once the reply arrives, the adapter and the pull listener are rebuilt to match
     * type.
     */
    public void SearchOnline() {

        showDatas=new ArrayList<>();
        pageIndex=1;

        // Every value is sent as a string. With pageSize 10 and pageIndex 1 this asks for the
        // first ten matches of the typed text within the chosen date range.
        OkHttpUtils
                .post(API.Notice_GET_Notice_List)
                .tag(this)
                .params("pageSize", ""+pageSize)
                .params("pageIndex", ""+pageIndex)
                .params("type", ""+type)
                .params("searchStr",school_search_edit.getText().toString())
                .params("dateType",""+dateType)
                .execute(new JsonCallback<NB_Service>(NB_Service.class, getApplicationContext(), 0) {
                     @Override
                     public void onBefore(BaseRequest request) {
                         super.onBefore(request);
                         // A blocking progress dialog (搜索中..., searching) is shown before the
                         // request goes out. Both onError and onSuccess close it.
                         showCommonSendAlertDialog("搜索中...", NoticeSearchActivity.this);
                     }

                     @Override
                     public void onError(Call call, Response response, Exception e) {
                         // Only the dialog is closed. The list, adapter and pull listener from any
                         // earlier search stay as they were, while showDatas has already been
                         // replaced by the empty list created above.
                         closeCommonSendAlertDialog();
                     }

                     @Override
                     public void onSuccess(NB_Service service_data, Call call, Response response) {
                         // The dialog is closed before any conversion or adapter work, so it
                         // disappears even when the reply holds no notices.
                         closeCommonSendAlertDialog();

                         // A null reply skips conversion and leaves showDatas empty.
                         // setRefreshData below then treats that as no result.
                         if (service_data != null) {
                             initShowData(service_data);
                         } else {
                             Toast.makeText(NoticeSearchActivity.this, "抱歉，未查到相关通知。", Toast.LENGTH_SHORT).show();
                         }
                         // setRefreshData calls replaceAll on commonAdapter, so the adapter must
                         // exist first. It is therefore built on every successful reply, even an
                         // empty one, and this is also where the pull listener gets attached.
                         if (type == 0) {
                             initSendSearchResult();
                         } else {
                             initReceiveSearchResult();
                         }

                         setRefreshData();

                     }
                 }
                );


    }

    /**
     * Copies the paging totals from the reply, converts each service item into a NoticeBean, then
     * appends the whole page to showDatas, which must already be non-null. Appending is what lets
     * load-more grow the list: with pageSize 10, page 1 gives 10 rows and page 2 brings showDatas
     * to 20.
     */
    public void initShowData(NB_Service service_data){
        resultDatas=new ArrayList<>();
        // Both totals are overwritten even when the page is empty, so the most recent reply
        // decides how far load-more may go.
        pageCount=service_data.getPageCount();
        recordCount=service_data.getRecordCount();
        ArrayList<NB_Service_Item> result_datas=service_data.getData();
        // Items are converted only when the reported total is positive and the list is non-null
        // and non-empty. Otherwise this reply adds nothing to showDatas.
        if(recordCount>0&&result_datas!=null&&result_datas.size()>0){
            for(NB_Service_Item item:result_datas){
                NoticeBean client_item=new NoticeBean();
                client_item.setNoticeContent(item.getContent());
                client_item.setId(item.getId());
                client_item.setSign(item.getSign());
                client_item.setSignNum(item.getSignNum());
                client_item.setNoticeTitle(item.getTitle());
                client_item.setSendTime(item.getCreatedTime());
                client_item.setComeSrc(item.getCreaterName());
                client_item.setReceiversName(item.getReceiversName());
                // The converted content type becomes itemType, which picks both the row layout and
                // the convert branch. Only the values 0 to 6 have a layout and a binding of their
                // own.
                client_item.setItemType(Integer.valueOf(item.getContentType()));
                client_item.setNoticeType(Integer.valueOf(item.getType()));
                client_item.setUnsignNum(item.getUnSignNum());
                client_item.setStatus(item.getStatus());
                client_item.setReceiverState(item.getReceiverState());
                // The picture and audio lists are stored as they come. The voice row types later
                // call size() on the audio list, so for those types it must not be null.
                client_item.setImages(item.getImages());
                client_item.setRecordUrls(item.getAudios());
                resultDatas.add(client_item);
            }
            showDatas.addAll(resultDatas);
        }
    }

    /**
     * Shows whatever showDatas holds across all pages loaded so far. When it is empty, it falls
     * back to the date grid with a no-matching-notice toast (抱歉，未查到相关通知。).
     */
    private void setRefreshData() {
        if (showDatas != null&&showDatas.size()>0) {
            pullToRefreshLayout.setVisibility(View.VISIBLE);
            // replaceAll receives the whole accumulated list, not just the newest page, so after a
            // load-more the adapter holds every row from page 1 to the latest page.
            commonAdapter.replaceAll(showDatas);
        } else {
            // The grid is made visible only on this empty branch. The non-empty branch leaves the
            // grid's visibility unchanged.
            school_search_month_gridview.setVisibility(View.VISIBLE);
            pullToRefreshLayout.setVisibility(View.GONE);
            Toast.makeText(NoticeSearchActivity.this, "抱歉，未查到相关通知。", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Builds the adapter for sent notices and attaches both it and the pull listener. Rows show
     * the send time, an optional title and sign counts that link to the signed and unsigned lists.
     * Depending on itemType, they also show expandable text, pictures and a voice clip.
     */
    public void initSendSearchResult(){
        // A fresh map is made so expand states recorded by position for the previous result list
        // do not carry over to new rows at the same positions.
        mCollapsedStatus = new SparseBooleanArray();
        MultiItemTypeSupport<NoticeBean> multiItemTypeSupport = new MultiItemTypeSupport<NoticeBean>() {
            @Override
            public int getLayoutId(int position, NoticeBean noticeBean) {
                // The first layout is the default, so an itemType outside 0 to 6 still gets a
                // layout, but convert binds nothing for it.
                int layoutId = R.layout.school_notice_main_list_send_item1;
                if (noticeBean.getItemType() == 0) {
                    layoutId = R.layout.school_notice_main_list_send_item1;
                } else if (noticeBean.getItemType() == 1) {
                    layoutId = R.layout.school_notice_main_list_send_item2;
                } else if (noticeBean.getItemType() == 2) {
                    layoutId = R.layout.school_notice_main_list_send_item3;
                } else if (noticeBean.getItemType() == 3) {
                    layoutId = R.layout.school_notice_main_list_send_item4;
                } else if (noticeBean.getItemType() == 4) {
                    layoutId = R.layout.school_notice_main_list_send_item5;
                }else if (noticeBean.getItemType() == 5) {
                    layoutId = R.layout.school_notice_main_list_send_item6;
                }else if (noticeBean.getItemType() == 6) {
                    layoutId = R.layout.school_notice_main_list_send_item7;
                }
                return layoutId;
            }

            @Override
            public int getViewTypeCount() {
                // 8 is the number of view types the ListView pools. Because getItemViewType
                // returns itemType directly, itemType must stay between 0 and 7.
                return 8;
            }

            @Override
            public int getItemViewType(int position, NoticeBean noticeBean) {
                return noticeBean.getItemType();
            }
        };

        commonAdapter = new MultiItemCommonAdapter<NoticeBean>(this, multiItemTypeSupport) {
            @Override
            public void convert(final ViewHolder helper, final NoticeBean item, final int position) {
                // Binds by itemType: 0 text; 1 text and pictures; 2 text and voice; 3 text, voice
                // and pictures; 4 pictures; 5 voice; 6 voice and pictures. Every type sets the
                // time, the title and the sign counts.
                switch (item.getItemType()) {
                    case 0:
                        helper.setText(R.id.notice_send_time, item.getSendTime());
                        // A null or empty title hides the title view. A non-empty title sets it
                        // visible again, since an earlier bind of this row view may have hidden
                        // it.
                        if (TextUtils.isEmpty(item.getNoticeTitle())) {
                            helper.getTextView(R.id.notice_send_title).setVisibility(View.GONE);
                        } else {
                            helper.getTextView(R.id.notice_send_title).setVisibility(View.VISIBLE);
                            helper.setText(R.id.notice_send_title, item.getNoticeTitle());
                        }
                        // Expand state is looked up by row position in mCollapsedStatus rather
                        // than stored on the NoticeBean, so it belongs to a position, not to a
                        // notice.
                        helper.setExpandTextView(R.id.expand_text_view, item.getNoticeContent(), mCollapsedStatus, position);

                        // A sign value of "0" hides the counts, and any other value shows the
                        // signed and unsigned counts. getSign() must not be null because equals is
                        // called on its result.
                        if (item.getSign().equals("0")) {
                            helper.getView(R.id.notice_sign_layout).setVisibility(View.GONE);
                        } else {
                            helper.getView(R.id.notice_sign_layout).setVisibility(View.VISIBLE);
                            helper.setSignText(R.id.notice_send_sign, "" + item.getSignNum(), true);
                            helper.setSignText(R.id.notice_send_unsign, "" + item.getUnsignNum(), false);
                        }
                        // Both count views open NoticeParentDetailActivity with this notice's id
                        // and counts. Only pageSelect differs: 0 from the signed count, 1 from the
                        // unsigned count. The listeners are attached even when the sign layout is
                        // hidden.
                        helper.setOnClickListener(R.id.notice_send_sign, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intentSignList = new Intent(NoticeSearchActivity.this, NoticeParentDetailActivity.class);
                                intentSignList.putExtra("pageSelect", 0);
                                intentSignList.putExtra("msgId", item.getId());
                                intentSignList.putExtra("signnum", item.getSignNum());
                                intentSignList.putExtra("unsignnum", item.getUnsignNum());
                                startActivity(intentSignList);
                            }
                        });
                        helper.setOnClickListener(R.id.notice_send_unsign, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intentUnSignList = new Intent(NoticeSearchActivity.this, NoticeParentDetailActivity.class);
                                intentUnSignList.putExtra("pageSelect", 1);
                                intentUnSignList.putExtra("msgId", item.getId());
                                intentUnSignList.putExtra("signnum", item.getSignNum());
                                intentUnSignList.putExtra("unsignnum", item.getUnsignNum());
                                startActivity(intentUnSignList);
                            }
                        });

                        break;
                    // Type 1 adds the send picture view to the type 0 fields. The sign links are
                    // bound the same way.
                    case 1:
                        helper.setText(R.id.notice_send_time, item.getSendTime());
                        if (TextUtils.isEmpty(item.getNoticeTitle())) {
                            helper.getTextView(R.id.notice_send_title).setVisibility(View.GONE);
                        } else {
                            helper.getTextView(R.id.notice_send_title).setVisibility(View.VISIBLE);
                            helper.setText(R.id.notice_send_title, item.getNoticeTitle());
                        }
                        helper.setExpandTextView(R.id.expand_text_view, item.getNoticeContent(), mCollapsedStatus, position);

                        if (item.getSign().equals("0")) {
                            helper.getView(R.id.notice_sign_layout).setVisibility(View.GONE);
                        } else {
                            helper.getView(R.id.notice_sign_layout).setVisibility(View.VISIBLE);
                            helper.setSignText(R.id.notice_send_sign, "" + item.getSignNum(), true);
                            helper.setSignText(R.id.notice_send_unsign, "" + item.getUnsignNum(), false);
                        }

                        // 相册操作
                        final List<ImageBean> photos1 = item.getImages();
                        // The list is captured in a final local so the picture-tap listener opens
                        // the viewer on this row's pictures at the tapped index. The inner
                        // position parameter is the picture index, not the row. The cast requires
                        // getImages to return an ArrayList at runtime.
                        if (photos1 != null && photos1.size() > 0) {
                            helper.getMultiImageView(R.id.school_notice_send_multimageview).setVisibility(View.VISIBLE);
                            helper.getMultiImageView(R.id.school_notice_send_multimageview).setList(photos1);
                            helper.getMultiImageView(R.id.school_notice_send_multimageview).setOnItemClickListener(new MultiImageView.OnItemClickListener() {
                                @Override
                                public void onItemClick(View view, int position) {
                                    ImageShowActivity.startActivity(NoticeSearchActivity.this, (ArrayList<ImageBean>) photos1, position);
                                }
                            });
                        } else {
                            // Rows without pictures hide the picture view, so a view bound earlier
                            // to a row with pictures does not keep showing them.
                            helper.getView(R.id.school_notice_send_multimageview).setVisibility(View.GONE);
                        }
                        helper.setOnClickListener(R.id.notice_send_sign, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intentSignList = new Intent(NoticeSearchActivity.this, NoticeParentDetailActivity.class);
                                intentSignList.putExtra("pageSelect", 0);
                                intentSignList.putExtra("msgId", item.getId());
                                intentSignList.putExtra("signnum", item.getSignNum());
                                intentSignList.putExtra("unsignnum", item.getUnsignNum());
                                startActivity(intentSignList);
                            }
                        });
                        helper.setOnClickListener(R.id.notice_send_unsign, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intentUnSignList = new Intent(NoticeSearchActivity.this, NoticeParentDetailActivity.class);
                                intentUnSignList.putExtra("pageSelect", 1);
                                intentUnSignList.putExtra("msgId", item.getId());
                                intentUnSignList.putExtra("signnum", item.getSignNum());
                                intentUnSignList.putExtra("unsignnum", item.getUnsignNum());
                                startActivity(intentUnSignList);
                            }
                        });
                        break;
                    // Type 2 adds a voice clip to the type 0 fields. Its tap handler reads and
                    // writes the activity-wide playback fields, not per-row state.
                    case 2:
                        helper.setText(R.id.notice_send_time, item.getSendTime());
                        if (TextUtils.isEmpty(item.getNoticeTitle())) {
                            helper.getTextView(R.id.notice_send_title).setVisibility(View.GONE);
                        } else {
                            helper.getTextView(R.id.notice_send_title).setVisibility(View.VISIBLE);
                            helper.setText(R.id.notice_send_title, item.getNoticeTitle());
                        }

                        helper.setExpandTextView(R.id.expand_text_view, item.getNoticeContent(), mCollapsedStatus, position);

                        if (item.getSign().equals("0")) {
                            helper.getView(R.id.notice_sign_layout).setVisibility(View.GONE);
                        } else {
                            helper.getView(R.id.notice_sign_layout).setVisibility(View.VISIBLE);
                            helper.setSignText(R.id.notice_send_sign, "" + item.getSignNum(), true);
                            helper.setSignText(R.id.notice_send_unsign, "" + item.getUnsignNum(), false);
                        }

                        // Playback is wired up only when the first audio entry has a non-empty
                        // file URL, and only that first entry is ever played or timed.
                        // getRecordUrls() must be non-null, since size() is called on it.
                        if (item.getRecordUrls().size() > 0 && !TextUtils.isEmpty(item.getRecordUrls().get(0).getFileUrl())) {
                            helper.setOnClickListener(R.id.recorder_length, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The network check comes first. Without a connection, neither
                                    // the animation nor any play flag changes; only the 您当前无网络 (no
                                    // network) toast appears.
                                    if (NetworkUtils.isNetworkAvailable(NoticeSearchActivity.this)) {
                                        // lastAnim keeps the view animated before this tap. It is
                                        // read before the reset below nulls the field.
                                        View lastAnim = id_recorder_anim;
                                        // The previously animated view goes back to the static
                                        // microphone image, so at most one row shows the playing
                                        // animation after any tap.
                                        if (drawable != null) {
                                            id_recorder_anim.setBackgroundResource(R.mipmap.record_mic_talkin_3);
                                            id_recorder_anim = null;
                                        }

                                        // The tapped row's icon always gets the animation and
                                        // starts it, even on the pause path below, where
                                        // drawable.stop() halts it again.
                                        id_recorder_anim = helper.getView(R.id.id_recorder_anim);
                                        id_recorder_anim.setBackgroundResource(R.drawable.record_play);
                                        drawable = (AnimationDrawable) id_recorder_anim.getBackground();
                                        drawable.start();

                                        // Plays unless this is a second tap on the row that is
                                        // already playing. Example: tap row A; lastAnim is null
                                        // and A is not flagged, so A plays and gets flagged. Tap A
                                        // again; lastAnim is A's view and A is flagged, so it
                                        // pauses. Tap B while A plays; B plays and A stays
                                        // flagged, but a later tap on A sees lastAnim as B's view
                                        // and plays A rather than pausing.
                                        if (!item.isRecordPlay() || lastAnim != id_recorder_anim) {
                                            // The completion callback resets whichever view
                                            // id_recorder_anim holds when playback ends, which may
                                            // be another row's if a different clip was tapped
                                            // meanwhile. It also clears this item's flag, so the
                                            // next tap plays again.
                                            MediaManager.playSound(item.getRecordUrls().get(0).getFileUrl(), false, new MediaPlayer.OnCompletionListener() {
                                                @Override
                                                public void onCompletion(MediaPlayer mp) {
                                                    id_recorder_anim.setBackgroundResource(R.mipmap.record_mic_talkin_3);
                                                    item.setRecordPlay(false);
                                                }
                                            });
                                            // The flag is set right after starting, so a second
                                            // tap on the same row takes the pause branch.
                                            item.setRecordPlay(true);
                                        } else {
                                            // Pausing stops both audio and animation and clears
                                            // the flag. The icon keeps the animated background set
                                            // above rather than returning to the static microphone
                                            // image.
                                            MediaManager.pause();
                                            drawable.stop();
                                            item.setRecordPlay(false);
                                        }
                                    } else {
                                        Toast.makeText(NoticeSearchActivity.this, "您当前无网络", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });

                            // The duration label is playTime followed by a double-quote mark, so a
                            // playTime of 12 shows as 12".
                            helper.setText(R.id.recorder_time, item.getRecordUrls().get(0).getPlayTime() + "\"");
                        } else {
                            // Without a playable clip, the click handler is removed and the
                            // duration cleared, so no clip bound earlier stays attached to this
                            // row view.
                            helper.getView(R.id.recorder_length).setOnClickListener(null);
                            helper.setText(R.id.recorder_time, "");
                        }
                        helper.setOnClickListener(R.id.notice_send_sign, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intentSignList = new Intent(NoticeSearchActivity.this, NoticeParentDetailActivity.class);
                                intentSignList.putExtra("pageSelect", 0);
                                intentSignList.putExtra("msgId", item.getId());
                                intentSignList.putExtra("signnum", item.getSignNum());
                                intentSignList.putExtra("unsignnum", item.getUnsignNum());
                                startActivity(intentSignList);
                            }
                        });
                        helper.setOnClickListener(R.id.notice_send_unsign, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intentUnSignList = new Intent(NoticeSearchActivity.this, NoticeParentDetailActivity.class);
                                intentUnSignList.putExtra("pageSelect", 1);
                                intentUnSignList.putExtra("msgId", item.getId());
                                intentUnSignList.putExtra("signnum", item.getSignNum());
                                intentUnSignList.putExtra("unsignnum", item.getUnsignNum());
                                startActivity(intentUnSignList);
                            }
                        });
                        break;
                    // Type 3 combines the type 2 voice handling with the pictures of type 1, and
                    // its voice handler follows the same trace as type 2.
                    case 3:
                        helper.setText(R.id.notice_send_time, item.getSendTime());
                        if (TextUtils.isEmpty(item.getNoticeTitle())) {
                            helper.getTextView(R.id.notice_send_title).setVisibility(View.GONE);
                        } else {
                            helper.getTextView(R.id.notice_send_title).setVisibility(View.VISIBLE);
                            helper.setText(R.id.notice_send_title, item.getNoticeTitle());
                        }

                        helper.setExpandTextView(R.id.expand_text_view, item.getNoticeContent(), mCollapsedStatus, position);

                        if (item.getSign().equals("0")) {
                            helper.getView(R.id.notice_sign_layout).setVisibility(View.GONE);
                        } else {
                            helper.getView(R.id.notice_sign_layout).setVisibility(View.VISIBLE);
                            helper.setSignText(R.id.notice_send_sign, "" + item.getSignNum(), true);
                            helper.setSignText(R.id.notice_send_unsign, "" + item.getUnsignNum(), false);
                        }

                        if (item.getRecordUrls().size() > 0 && !TextUtils.isEmpty(item.getRecordUrls().get(0).getFileUrl())) {
                            helper.setOnClickListener(R.id.recorder_length, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (NetworkUtils.isNetworkAvailable(NoticeSearchActivity.this)) {
                                        View lastAnim = id_recorder_anim;
                                        if (drawable != null) {
                                            id_recorder_anim.setBackgroundResource(R.mipmap.record_mic_talkin_3);
                                            id_recorder_anim = null;
                                        }
                                        id_recorder_anim = helper.getView(R.id.id_recorder_anim);
                                        id_recorder_anim.setBackgroundResource(R.drawable.record_play);
                                        drawable = (AnimationDrawable) id_recorder_anim.getBackground();
                                        drawable.start();

                                        if (!item.isRecordPlay() || lastAnim != id_recorder_anim) {
                                            MediaManager.playSound(item.getRecordUrls().get(0).getFileUrl(), false, new MediaPlayer.OnCompletionListener() {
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
                                        Toast.makeText(NoticeSearchActivity.this, "您当前无网络", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });

                            helper.setText(R.id.recorder_time, item.getRecordUrls().get(0).getPlayTime() + "\"");
                        } else {
                            helper.getView(R.id.recorder_length).setOnClickListener(null);
                            helper.setText(R.id.recorder_time, "");
                        }

                        final List<ImageBean> photos2 = item.getImages();
                        if (photos2 != null && photos2.size() > 0) {
                            helper.getMultiImageView(R.id.school_notice_send_multimageview).setVisibility(View.VISIBLE);
                            helper.getMultiImageView(R.id.school_notice_send_multimageview).setList(photos2);
                            helper.getMultiImageView(R.id.school_notice_send_multimageview).setOnItemClickListener(new MultiImageView.OnItemClickListener() {
                                @Override
                                public void onItemClick(View view, int position) {
                                    ImageShowActivity.startActivity(NoticeSearchActivity.this, (ArrayList<ImageBean>) photos2, position);
                                }
                            });
                        } else {
                            helper.getView(R.id.school_notice_send_multimageview).setVisibility(View.GONE);
                        }
                        helper.setOnClickListener(R.id.notice_send_sign, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intentSignList = new Intent(NoticeSearchActivity.this, NoticeParentDetailActivity.class);
                                intentSignList.putExtra("pageSelect", 0);
                                intentSignList.putExtra("msgId", item.getId());
                                intentSignList.putExtra("signnum", item.getSignNum());
                                intentSignList.putExtra("unsignnum", item.getUnsignNum());
                                startActivity(intentSignList);
                            }
                        });
                        helper.setOnClickListener(R.id.notice_send_unsign, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intentUnSignList = new Intent(NoticeSearchActivity.this, NoticeParentDetailActivity.class);
                                intentUnSignList.putExtra("pageSelect", 1);
                                intentUnSignList.putExtra("msgId", item.getId());
                                intentUnSignList.putExtra("signnum", item.getSignNum());
                                intentUnSignList.putExtra("unsignnum", item.getUnsignNum());
                                startActivity(intentUnSignList);
                            }
                        });
                        break;
                    // Type 4 binds no content text, so mCollapsedStatus is never touched for these
                    // rows. Only the title, sign counts and pictures are set.
                    case 4:
                        helper.setText(R.id.notice_send_time, item.getSendTime());
                        if (TextUtils.isEmpty(item.getNoticeTitle())) {
                            helper.getTextView(R.id.notice_send_title).setVisibility(View.GONE);
                        } else {
                            helper.getTextView(R.id.notice_send_title).setVisibility(View.VISIBLE);
                            helper.setText(R.id.notice_send_title, item.getNoticeTitle());
                        }

                        if (item.getSign().equals("0")) {
                            helper.getView(R.id.notice_sign_layout).setVisibility(View.GONE);
                        } else {
                            helper.getView(R.id.notice_sign_layout).setVisibility(View.VISIBLE);
                            helper.setSignText(R.id.notice_send_sign, "" + item.getSignNum(), true);
                            helper.setSignText(R.id.notice_send_unsign, "" + item.getUnsignNum(), false);
                        }

                        final List<ImageBean> photos3 = item.getImages();
                        if (photos3 != null && photos3.size() > 0) {
                            helper.getMultiImageView(R.id.school_notice_send_multimageview).setVisibility(View.VISIBLE);
                            helper.getMultiImageView(R.id.school_notice_send_multimageview).setList(photos3);
                            helper.getMultiImageView(R.id.school_notice_send_multimageview).setOnItemClickListener(new MultiImageView.OnItemClickListener() {
                                @Override
                                public void onItemClick(View view, int position) {
                                    ImageShowActivity.startActivity(NoticeSearchActivity.this, (ArrayList<ImageBean>) photos3, position);
                                }
                            });
                        } else {
                            helper.getView(R.id.school_notice_send_multimageview).setVisibility(View.GONE);
                        }
                        helper.setOnClickListener(R.id.notice_send_sign, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intentSignList = new Intent(NoticeSearchActivity.this, NoticeParentDetailActivity.class);
                                intentSignList.putExtra("pageSelect", 0);
                                intentSignList.putExtra("msgId", item.getId());
                                intentSignList.putExtra("signnum", item.getSignNum());
                                intentSignList.putExtra("unsignnum", item.getUnsignNum());
                                startActivity(intentSignList);
                            }
                        });
                        helper.setOnClickListener(R.id.notice_send_unsign, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intentUnSignList = new Intent(NoticeSearchActivity.this, NoticeParentDetailActivity.class);
                                intentUnSignList.putExtra("pageSelect", 1);
                                intentUnSignList.putExtra("msgId", item.getId());
                                intentUnSignList.putExtra("signnum", item.getSignNum());
                                intentUnSignList.putExtra("unsignnum", item.getUnsignNum());
                                startActivity(intentUnSignList);
                            }
                        });
                        break;
                    // Type 5 binds a voice clip but neither content text nor the picture view.
                    case 5:
                        helper.setText(R.id.notice_send_time, item.getSendTime());
                        if (TextUtils.isEmpty(item.getNoticeTitle())) {
                            helper.getTextView(R.id.notice_send_title).setVisibility(View.GONE);
                        } else {
                            helper.getTextView(R.id.notice_send_title).setVisibility(View.VISIBLE);
                            helper.setText(R.id.notice_send_title, item.getNoticeTitle());
                        }

                        if (item.getSign().equals("0")) {
                            helper.getView(R.id.notice_sign_layout).setVisibility(View.GONE);
                        } else {
                            helper.getView(R.id.notice_sign_layout).setVisibility(View.VISIBLE);
                            helper.setSignText(R.id.notice_send_sign, "" + item.getSignNum(), true);
                            helper.setSignText(R.id.notice_send_unsign, "" + item.getUnsignNum(), false);
                        }

                        if (item.getRecordUrls().size() > 0 && !TextUtils.isEmpty(item.getRecordUrls().get(0).getFileUrl())) {
                            helper.setOnClickListener(R.id.recorder_length, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (NetworkUtils.isNetworkAvailable(NoticeSearchActivity.this)) {
                                        View lastAnim = id_recorder_anim;
                                        if (drawable != null) {
                                            id_recorder_anim.setBackgroundResource(R.mipmap.record_mic_talkin_3);
                                            id_recorder_anim = null;
                                        }
                                        id_recorder_anim = helper.getView(R.id.id_recorder_anim);
                                        id_recorder_anim.setBackgroundResource(R.drawable.record_play);
                                        drawable = (AnimationDrawable) id_recorder_anim.getBackground();
                                        drawable.start();

                                        if (!item.isRecordPlay() || lastAnim != id_recorder_anim) {
                                            MediaManager.playSound(item.getRecordUrls().get(0).getFileUrl(), false, new MediaPlayer.OnCompletionListener() {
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
                                        Toast.makeText(NoticeSearchActivity.this, "您当前无网络", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });

                            helper.setText(R.id.recorder_time, item.getRecordUrls().get(0).getPlayTime() + "\"");
                        } else {
                            helper.getView(R.id.recorder_length).setOnClickListener(null);
                            helper.setText(R.id.recorder_time, "");
                        }
                        helper.setOnClickListener(R.id.notice_send_sign, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intentSignList = new Intent(NoticeSearchActivity.this, NoticeParentDetailActivity.class);
                                intentSignList.putExtra("pageSelect", 0);
                                intentSignList.putExtra("msgId", item.getId());
                                intentSignList.putExtra("signnum", item.getSignNum());
                                intentSignList.putExtra("unsignnum", item.getUnsignNum());
                                startActivity(intentSignList);
                            }
                        });
                        helper.setOnClickListener(R.id.notice_send_unsign, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intentUnSignList = new Intent(NoticeSearchActivity.this, NoticeParentDetailActivity.class);
                                intentUnSignList.putExtra("pageSelect", 1);
                                intentUnSignList.putExtra("msgId", item.getId());
                                intentUnSignList.putExtra("signnum", item.getSignNum());
                                intentUnSignList.putExtra("unsignnum", item.getUnsignNum());
                                startActivity(intentUnSignList);
                            }
                        });
                        break;
                    // Type 6 adds pictures to the type 5 voice row, again without content text.
                    case 6:
                        helper.setText(R.id.notice_send_time, item.getSendTime());
                        if (TextUtils.isEmpty(item.getNoticeTitle())) {
                            helper.getTextView(R.id.notice_send_title).setVisibility(View.GONE);
                        } else {
                            helper.getTextView(R.id.notice_send_title).setVisibility(View.VISIBLE);
                            helper.setText(R.id.notice_send_title, item.getNoticeTitle());
                        }

                        if (item.getSign().equals("0")) {
                            helper.getView(R.id.notice_sign_layout).setVisibility(View.GONE);
                        } else {
                            helper.getView(R.id.notice_sign_layout).setVisibility(View.VISIBLE);
                            helper.setSignText(R.id.notice_send_sign, "" + item.getSignNum(), true);
                            helper.setSignText(R.id.notice_send_unsign, "" + item.getUnsignNum(), false);
                        }

                        if (item.getRecordUrls().size() > 0 && !TextUtils.isEmpty(item.getRecordUrls().get(0).getFileUrl())) {
                            helper.setOnClickListener(R.id.recorder_length, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (NetworkUtils.isNetworkAvailable(NoticeSearchActivity.this)) {
                                        View lastAnim = id_recorder_anim;
                                        if (drawable != null) {
                                            id_recorder_anim.setBackgroundResource(R.mipmap.record_mic_talkin_3);
                                            id_recorder_anim = null;
                                        }

                                        id_recorder_anim = helper.getView(R.id.id_recorder_anim);
                                        id_recorder_anim.setBackgroundResource(R.drawable.record_play);
                                        drawable = (AnimationDrawable) id_recorder_anim.getBackground();
                                        drawable.start();

                                        if (!item.isRecordPlay() || lastAnim != id_recorder_anim) {
                                            MediaManager.playSound(item.getRecordUrls().get(0).getFileUrl(), false, new MediaPlayer.OnCompletionListener() {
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
                                        Toast.makeText(NoticeSearchActivity.this, "您当前无网络", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });

                            helper.setText(R.id.recorder_time, item.getRecordUrls().get(0).getPlayTime() + "\"");
                        } else {
                            helper.getView(R.id.recorder_length).setOnClickListener(null);
                            helper.setText(R.id.recorder_time, "");
                        }

                        final List<ImageBean> photos7 = item.getImages();
                        if (photos7 != null && photos7.size() > 0) {
                            helper.getMultiImageView(R.id.school_notice_send_multimageview).setVisibility(View.VISIBLE);
                            helper.getMultiImageView(R.id.school_notice_send_multimageview).setList(photos7);
                            helper.getMultiImageView(R.id.school_notice_send_multimageview).setOnItemClickListener(new MultiImageView.OnItemClickListener() {
                                @Override
                                public void onItemClick(View view, int position) {
                                    ImageShowActivity.startActivity(NoticeSearchActivity.this, (ArrayList<ImageBean>) photos7, position);
                                }
                            });
                        } else {
                            helper.getView(R.id.school_notice_send_multimageview).setVisibility(View.GONE);
                        }
                        helper.setOnClickListener(R.id.notice_send_sign, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intentSignList = new Intent(NoticeSearchActivity.this, NoticeParentDetailActivity.class);
                                intentSignList.putExtra("pageSelect", 0);
                                intentSignList.putExtra("msgId", item.getId());
                                intentSignList.putExtra("signnum", item.getSignNum());
                                intentSignList.putExtra("unsignnum", item.getUnsignNum());
                                startActivity(intentSignList);
                            }
                        });
                        helper.setOnClickListener(R.id.notice_send_unsign, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intentUnSignList = new Intent(NoticeSearchActivity.this, NoticeParentDetailActivity.class);
                                intentUnSignList.putExtra("pageSelect", 1);
                                intentUnSignList.putExtra("msgId", item.getId());
                                intentUnSignList.putExtra("signnum", item.getSignNum());
                                intentUnSignList.putExtra("unsignnum", item.getUnsignNum());
                                startActivity(intentUnSignList);
                            }
                        });
                        break;
                }

            }
        };
        // The new adapter and pull listener replace any left from a previous search, so every
        // later pull acts on the adapter built for the current type.
        listView.setAdapter(commonAdapter);
        pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // A pull-down empties the loaded rows and returns to page 1 before refetching, so
                // the refetched first page replaces the list rather than being appended to it.
                setRefresh();
                getData(0, pullToRefreshLayout);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // pageIndex is raised before the check. Example with pageCount 3 after page 1:
                // pulls request pages 2 and 3. The next pull makes pageIndex 4, which exceeds 3,
                // so that pull finishes as succeeded without a request. pageIndex keeps growing on
                // further pulls until a refresh resets it.
                pageIndex++;
                if(pageIndex <= pageCount){
                    getData(1, pullToRefreshLayout);
                }else{
                    pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    // The end-of-data toast (已加载全部数据, all data loaded) appears once until
                    // setRefresh clears the flag. This send variant does not look at pageCount
                    // here.
                    if(!isNoticeNoDate){
                        isNoticeNoDate = true;
                        Toast.makeText(NoticeSearchActivity.this, "已加载全部数据", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Builds the adapter for received notices, used whenever type is not 0. Besides the same
     * per-type text, pictures and voice as the send rows, each row shows the sender, an optional
     * recipients line and a receipt button that signs the notice through signNoticeOnline.
     */
    public void initReceiveSearchResult(){
        mCollapsedStatus = new SparseBooleanArray();
        MultiItemTypeSupport<NoticeBean> multiItemTypeSupport = new MultiItemTypeSupport<NoticeBean>() {
            @Override
            public int getLayoutId(int position, NoticeBean noticeBean) {
                // Starts at 0 rather than a layout, so only itemType 0 to 6 yields a layout here,
                // unlike the send variant's fallback to its first layout.
                int layoutId = 0;
                if (noticeBean.getItemType() == 0) {
                    layoutId = R.layout.school_notice_main_list_receive_item1;
                } else if (noticeBean.getItemType() == 1) {
                    layoutId = R.layout.school_notice_main_list_receive_item2;
                } else if (noticeBean.getItemType() == 2) {
                    layoutId = R.layout.school_notice_main_list_receive_item3;
                } else if (noticeBean.getItemType() == 3) {
                    layoutId = R.layout.school_notice_main_list_receive_item4;
                } else if (noticeBean.getItemType() == 4) {
                    layoutId = R.layout.school_notice_main_list_receive_item5;
                }else if (noticeBean.getItemType() == 5) {
                    layoutId = R.layout.school_notice_main_list_receive_item6;
                }else if (noticeBean.getItemType() == 6) {
                    layoutId = R.layout.school_notice_main_list_receive_item7;
                }
                return layoutId;
            }

            @Override
            public int getViewTypeCount() {
                return 8;
            }

            @Override
            public int getItemViewType(int position, NoticeBean noticeBean) {
                return noticeBean.getItemType();
            }
        };

        commonAdapter = new MultiItemCommonAdapter<NoticeBean>(this, multiItemTypeSupport) {
            @Override
            public void convert(final ViewHolder helper, final NoticeBean item, final int position) {
                // Same type-to-content pattern as the send adapter (0 text, 1 text and pictures, 2
                // text and voice, 3 all three, 4 pictures, 5 voice, 6 voice and pictures), but on
                // the receive layouts and with the receive picture view id.
                switch (item.getItemType()) {
                    case 0:
                        helper.setText(R.id.notice_send_time, item.getSendTime());
                        if (TextUtils.isEmpty(item.getNoticeTitle())) {
                            helper.getTextView(R.id.notice_send_title).setVisibility(View.GONE);
                        } else {
                            helper.getTextView(R.id.notice_send_title).setVisibility(View.VISIBLE);
                            helper.setText(R.id.notice_send_title, item.getNoticeTitle());
                        }

                        helper.setExpandTextView(R.id.expand_text_view, item.getNoticeContent(), mCollapsedStatus, position);

                        // The sender's name is shown with 老师 (teacher) appended.
                        helper.setText(R.id.notice_receive_src, item.getComeSrc() + "老师");
                        // Only an account whose user type is 2 sees the 发送对象 (send target) line
                        // with the recipients' names. For every other user type, the line is
                        // hidden.
                        if(account.getUserType()==2){
                            helper.getView(R.id.notice_receiversName).setVisibility(View.VISIBLE);
                            helper.setText(R.id.notice_receiversName,"发送对象："+item.getReceiversName());
                        } else {
                            helper.getView(R.id.notice_receiversName).setVisibility(View.GONE);
                        }
                        // The receipt area is hidden when the notice needs no signing (sign "0")
                        // or the receiver state is null or empty. TextUtils.isEmpty accepts null,
                        // but getSign() must still be non-null.
                        if (item.getSign().equals("0")||TextUtils.isEmpty(item.getReceiverState())) {
                            helper.getView(R.id.notice_sign_layout).setVisibility(View.GONE);
                        } else {
                            helper.getView(R.id.notice_sign_layout).setVisibility(View.VISIBLE);
                            TextView notice_receive_sign = helper.getTextView(R.id.notice_receive_sign);
                            // State "0" shows a blue 点击确认收到 (tap to confirm receipt) button that
                            // signs this notice. State "1" shows a grey 已签收 (signed) label and
                            // drops the click handler. Any other state keeps the text, colour and
                            // listener from this view's previous bind.
                            if (item.getReceiverState().equals("0")) {
                                notice_receive_sign.setTextColor(Color.parseColor("#34b2fe"));
                                notice_receive_sign.setText("点击确认收到");

                                notice_receive_sign.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The row position doubles as an index into showDatas, so
                                        // the adapter and showDatas must list the notices in the
                                        // same order.
                                        signNoticeOnline(item.getId(), position);
                                    }
                                });
                            } else if (item.getReceiverState().equals("1")) {
                                notice_receive_sign.setTextColor(Color.parseColor("#999999"));
                                notice_receive_sign.setText("已签收");
                                notice_receive_sign.setOnClickListener(null);
                            }


                        }

                        break;
                    // Type 1 adds the receive picture view to the type 0 fields. Each bind sets
                    // the view visible or hides it.
                    case 1:
                        helper.setText(R.id.notice_send_time, item.getSendTime());
                        if (TextUtils.isEmpty(item.getNoticeTitle())) {
                            helper.getTextView(R.id.notice_send_title).setVisibility(View.GONE);
                        } else {
                            helper.getTextView(R.id.notice_send_title).setVisibility(View.VISIBLE);
                            helper.setText(R.id.notice_send_title, item.getNoticeTitle());
                        }

                        helper.setExpandTextView(R.id.expand_text_view, item.getNoticeContent(), mCollapsedStatus, position);

                        helper.setText(R.id.notice_receive_src, item.getComeSrc() + "老师");
                        if(account.getUserType()==2){
                            helper.getView(R.id.notice_receiversName).setVisibility(View.VISIBLE);
                            helper.setText(R.id.notice_receiversName,"发送对象："+item.getReceiversName());
                        } else {
                            helper.getView(R.id.notice_receiversName).setVisibility(View.GONE);
                        }
                        if (item.getSign().equals("0")||TextUtils.isEmpty(item.getReceiverState())) {
                            helper.getView(R.id.notice_sign_layout).setVisibility(View.GONE);
                        } else {
                            helper.getView(R.id.notice_sign_layout).setVisibility(View.VISIBLE);
                            TextView notice_receive_sign = helper.getTextView(R.id.notice_receive_sign);
                            if (item.getReceiverState().equals("0")) {
                                notice_receive_sign.setTextColor(Color.parseColor("#34b2fe"));
                                notice_receive_sign.setText("点击确认收到");

                                notice_receive_sign.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        signNoticeOnline(item.getId(), position);
                                    }
                                });
                            } else if (item.getReceiverState().equals("1")) {
                                notice_receive_sign.setTextColor(Color.parseColor("#999999"));
                                notice_receive_sign.setText("已签收");
                                notice_receive_sign.setOnClickListener(null);
                            }


                        }

                        final List<ImageBean> photos1 = item.getImages();
                        if (photos1 != null && photos1.size() > 0) {
                            helper.getMultiImageView(R.id.school_notice_receive_multimageview).setVisibility(View.VISIBLE);
                            helper.getMultiImageView(R.id.school_notice_receive_multimageview).setList(photos1);
                            helper.getMultiImageView(R.id.school_notice_receive_multimageview).setOnItemClickListener(new MultiImageView.OnItemClickListener() {
                                @Override
                                public void onItemClick(View view, int position) {
                                    ImageShowActivity.startActivity(NoticeSearchActivity.this, (ArrayList<ImageBean>) photos1, position);
                                }
                            });
                        } else {
                            helper.getView(R.id.school_notice_receive_multimageview).setVisibility(View.GONE);
                        }

                        break;
                    // Type 2 adds the voice clip. Its handler shares id_recorder_anim and drawable
                    // with every other row, send or receive.
                    case 2:
                        helper.setText(R.id.notice_send_time, item.getSendTime());
                        if (TextUtils.isEmpty(item.getNoticeTitle())) {
                            helper.getTextView(R.id.notice_send_title).setVisibility(View.GONE);
                        } else {
                            helper.getTextView(R.id.notice_send_title).setVisibility(View.VISIBLE);
                            helper.setText(R.id.notice_send_title, item.getNoticeTitle());
                        }

                        helper.setExpandTextView(R.id.expand_text_view, item.getNoticeContent(), mCollapsedStatus, position);

                        helper.setText(R.id.notice_receive_src, item.getComeSrc() + "老师");
                        if(account.getUserType()==2){
                            helper.getView(R.id.notice_receiversName).setVisibility(View.VISIBLE);
                            helper.setText(R.id.notice_receiversName,"发送对象："+item.getReceiversName());
                        } else {
                            helper.getView(R.id.notice_receiversName).setVisibility(View.GONE);
                        }
                        if (item.getSign().equals("0")||TextUtils.isEmpty(item.getReceiverState())) {
                            helper.getView(R.id.notice_sign_layout).setVisibility(View.GONE);
                        } else {
                            helper.getView(R.id.notice_sign_layout).setVisibility(View.VISIBLE);
                            TextView notice_receive_sign = helper.getTextView(R.id.notice_receive_sign);
                            if (item.getReceiverState().equals("0")) {
                                notice_receive_sign.setTextColor(Color.parseColor("#34b2fe"));
                                notice_receive_sign.setText("点击确认收到");

                                notice_receive_sign.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        signNoticeOnline(item.getId(), position);
                                    }
                                });
                            } else if (item.getReceiverState().equals("1")) {
                                notice_receive_sign.setTextColor(Color.parseColor("#999999"));
                                notice_receive_sign.setText("已签收");
                                notice_receive_sign.setOnClickListener(null);
                            }


                        }

                        if (item.getRecordUrls().size() > 0 && !TextUtils.isEmpty(item.getRecordUrls().get(0).getFileUrl())) {
                            helper.setOnClickListener(R.id.recorder_length, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (NetworkUtils.isNetworkAvailable(NoticeSearchActivity.this)) {
                                        View lastAnim = id_recorder_anim;
                                        if (drawable != null) {
                                            id_recorder_anim.setBackgroundResource(R.mipmap.record_mic_talkin_3);
                                            id_recorder_anim = null;
                                        }
                                        id_recorder_anim = helper.getView(R.id.id_recorder_anim);
                                        id_recorder_anim.setBackgroundResource(R.drawable.record_play);
                                        drawable = (AnimationDrawable) id_recorder_anim.getBackground();
                                        drawable.start();

                                        if (!item.isRecordPlay() || lastAnim != id_recorder_anim) {
                                            MediaManager.playSound(item.getRecordUrls().get(0).getFileUrl(), false, new MediaPlayer.OnCompletionListener() {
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
                                        Toast.makeText(NoticeSearchActivity.this, "您当前无网络", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });

                            helper.setText(R.id.recorder_time, item.getRecordUrls().get(0).getPlayTime() + "\"");
                        } else {
                            helper.getView(R.id.recorder_length).setOnClickListener(null);
                            helper.setText(R.id.recorder_time, "");
                        }

                        break;
                    // Type 3 binds text, receipt, voice and pictures, each in the same way as the
                    // simpler types.
                    case 3:
                        helper.setText(R.id.notice_send_time, item.getSendTime());
                        if (TextUtils.isEmpty(item.getNoticeTitle())) {
                            helper.getTextView(R.id.notice_send_title).setVisibility(View.GONE);
                        } else {
                            helper.getTextView(R.id.notice_send_title).setVisibility(View.VISIBLE);
                            helper.setText(R.id.notice_send_title, item.getNoticeTitle());
                        }

                        helper.setExpandTextView(R.id.expand_text_view, item.getNoticeContent(), mCollapsedStatus, position);

                        helper.setText(R.id.notice_receive_src, item.getComeSrc() + "老师");
                        if(account.getUserType()==2){
                            helper.getView(R.id.notice_receiversName).setVisibility(View.VISIBLE);
                            helper.setText(R.id.notice_receiversName,"发送对象："+item.getReceiversName());
                        } else {
                            helper.getView(R.id.notice_receiversName).setVisibility(View.GONE);
                        }
                        if (item.getSign().equals("0")||TextUtils.isEmpty(item.getReceiverState())) {
                            helper.getView(R.id.notice_sign_layout).setVisibility(View.GONE);
                        } else {
                            helper.getView(R.id.notice_sign_layout).setVisibility(View.VISIBLE);
                            TextView notice_receive_sign = helper.getTextView(R.id.notice_receive_sign);
                            if (item.getReceiverState().equals("0")) {
                                notice_receive_sign.setTextColor(Color.parseColor("#34b2fe"));
                                notice_receive_sign.setText("点击确认收到");

                                notice_receive_sign.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        signNoticeOnline(item.getId(), position);
                                    }
                                });
                            } else if (item.getReceiverState().equals("1")) {
                                notice_receive_sign.setTextColor(Color.parseColor("#999999"));
                                notice_receive_sign.setText("已签收");
                                notice_receive_sign.setOnClickListener(null);
                            }
                        }

                        if (item.getRecordUrls().size() > 0 && !TextUtils.isEmpty(item.getRecordUrls().get(0).getFileUrl())) {
                            helper.setOnClickListener(R.id.recorder_length, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (NetworkUtils.isNetworkAvailable(NoticeSearchActivity.this)) {
                                        View lastAnim = id_recorder_anim;
                                        if (drawable != null) {
                                            id_recorder_anim.setBackgroundResource(R.mipmap.record_mic_talkin_3);
                                            id_recorder_anim = null;
                                        }
                                        id_recorder_anim = helper.getView(R.id.id_recorder_anim);
                                        id_recorder_anim.setBackgroundResource(R.drawable.record_play);
                                        drawable = (AnimationDrawable) id_recorder_anim.getBackground();
                                        drawable.start();

                                        if (!item.isRecordPlay() || lastAnim != id_recorder_anim) {
                                            MediaManager.playSound(item.getRecordUrls().get(0).getFileUrl(), false, new MediaPlayer.OnCompletionListener() {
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
                                        Toast.makeText(NoticeSearchActivity.this, "您当前无网络", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });

                            helper.setText(R.id.recorder_time, item.getRecordUrls().get(0).getPlayTime() + "\"");
                        } else {
                            helper.getView(R.id.recorder_length).setOnClickListener(null);
                            helper.setText(R.id.recorder_time, "");
                        }

                        final List<ImageBean> photos2 = item.getImages();
                        if (photos2 != null && photos2.size() > 0) {
                            helper.getMultiImageView(R.id.school_notice_receive_multimageview).setVisibility(View.VISIBLE);
                            helper.getMultiImageView(R.id.school_notice_receive_multimageview).setList(photos2);
                            helper.getMultiImageView(R.id.school_notice_receive_multimageview).setOnItemClickListener(new MultiImageView.OnItemClickListener() {
                                @Override
                                public void onItemClick(View view, int position) {
                                    ImageShowActivity.startActivity(NoticeSearchActivity.this, (ArrayList<ImageBean>) photos2, position);
                                }
                            });
                        } else {
                            helper.getView(R.id.school_notice_receive_multimageview).setVisibility(View.GONE);
                        }

                        break;
                    // Type 4 has no expandable content. It binds the sender, the recipients line,
                    // the receipt and pictures.
                    case 4:
                        helper.setText(R.id.notice_send_time, item.getSendTime());
                        if (TextUtils.isEmpty(item.getNoticeTitle())) {
                            helper.getTextView(R.id.notice_send_title).setVisibility(View.GONE);
                        } else {
                            helper.getTextView(R.id.notice_send_title).setVisibility(View.VISIBLE);
                            helper.setText(R.id.notice_send_title, item.getNoticeTitle());
                        }

                        helper.setText(R.id.notice_receive_src, item.getComeSrc() + "老师");
                        if(account.getUserType()==2){
                            helper.getView(R.id.notice_receiversName).setVisibility(View.VISIBLE);
                            helper.setText(R.id.notice_receiversName,"发送对象："+item.getReceiversName());
                        } else {
                            helper.getView(R.id.notice_receiversName).setVisibility(View.GONE);
                        }
                        if (item.getSign().equals("0")||TextUtils.isEmpty(item.getReceiverState())) {
                            helper.getView(R.id.notice_sign_layout).setVisibility(View.GONE);
                        } else {
                            helper.getView(R.id.notice_sign_layout).setVisibility(View.VISIBLE);
                            TextView notice_receive_sign = helper.getTextView(R.id.notice_receive_sign);
                            if (item.getReceiverState().equals("0")) {
                                notice_receive_sign.setTextColor(Color.parseColor("#34b2fe"));
                                notice_receive_sign.setText("点击确认收到");

                                notice_receive_sign.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        signNoticeOnline(item.getId(), position);
                                    }
                                });
                            } else if (item.getReceiverState().equals("1")) {
                                notice_receive_sign.setTextColor(Color.parseColor("#999999"));
                                notice_receive_sign.setText("已签收");
                                notice_receive_sign.setOnClickListener(null);
                            }
                        }

                        final List<ImageBean> photos3 = item.getImages();
                        if (photos3 != null && photos3.size() > 0) {
                            helper.getMultiImageView(R.id.school_notice_receive_multimageview).setVisibility(View.VISIBLE);
                            helper.getMultiImageView(R.id.school_notice_receive_multimageview).setList(photos3);
                            helper.getMultiImageView(R.id.school_notice_receive_multimageview).setOnItemClickListener(new MultiImageView.OnItemClickListener() {
                                @Override
                                public void onItemClick(View view, int position) {
                                    ImageShowActivity.startActivity(NoticeSearchActivity.this, (ArrayList<ImageBean>) photos3, position);
                                }
                            });
                        } else {
                            helper.getView(R.id.school_notice_receive_multimageview).setVisibility(View.GONE);
                        }

                        break;
                    // Type 5 binds the voice clip without content text or pictures.
                    case 5:
                        helper.setText(R.id.notice_send_time, item.getSendTime());
                        if (TextUtils.isEmpty(item.getNoticeTitle())) {
                            helper.getTextView(R.id.notice_send_title).setVisibility(View.GONE);
                        } else {
                            helper.getTextView(R.id.notice_send_title).setVisibility(View.VISIBLE);
                            helper.setText(R.id.notice_send_title, item.getNoticeTitle());
                        }

                        helper.setText(R.id.notice_receive_src, item.getComeSrc() + "老师");
                        if(account.getUserType()==2){
                            helper.getView(R.id.notice_receiversName).setVisibility(View.VISIBLE);
                            helper.setText(R.id.notice_receiversName,"发送对象："+item.getReceiversName());
                        } else {
                            helper.getView(R.id.notice_receiversName).setVisibility(View.GONE);
                        }
                        if (item.getSign().equals("0")||TextUtils.isEmpty(item.getReceiverState())) {
                            helper.getView(R.id.notice_sign_layout).setVisibility(View.GONE);
                        } else {
                            helper.getView(R.id.notice_sign_layout).setVisibility(View.VISIBLE);
                            TextView notice_receive_sign = helper.getTextView(R.id.notice_receive_sign);
                            if (item.getReceiverState().equals("0")) {
                                notice_receive_sign.setTextColor(Color.parseColor("#34b2fe"));
                                notice_receive_sign.setText("点击确认收到");

                                notice_receive_sign.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        signNoticeOnline(item.getId(), position);
                                    }
                                });
                            } else if (item.getReceiverState().equals("1")) {
                                notice_receive_sign.setTextColor(Color.parseColor("#999999"));
                                notice_receive_sign.setText("已签收");
                                notice_receive_sign.setOnClickListener(null);
                            }

                        }

                        if (item.getRecordUrls().size() > 0 && !TextUtils.isEmpty(item.getRecordUrls().get(0).getFileUrl())) {
                            helper.setOnClickListener(R.id.recorder_length, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (NetworkUtils.isNetworkAvailable(NoticeSearchActivity.this)) {
                                        View lastAnim = id_recorder_anim;
                                        if (drawable != null) {
                                            id_recorder_anim.setBackgroundResource(R.mipmap.record_mic_talkin_3);
                                            id_recorder_anim = null;
                                        }
                                        id_recorder_anim = helper.getView(R.id.id_recorder_anim);
                                        id_recorder_anim.setBackgroundResource(R.drawable.record_play);
                                        drawable = (AnimationDrawable) id_recorder_anim.getBackground();
                                        drawable.start();

                                        if (!item.isRecordPlay() || lastAnim != id_recorder_anim) {
                                            MediaManager.playSound(item.getRecordUrls().get(0).getFileUrl(), false, new MediaPlayer.OnCompletionListener() {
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
                                        Toast.makeText(NoticeSearchActivity.this, "您当前无网络", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });

                            helper.setText(R.id.recorder_time, item.getRecordUrls().get(0).getPlayTime() + "\"");
                        } else {
                            helper.getView(R.id.recorder_length).setOnClickListener(null);
                            helper.setText(R.id.recorder_time, "");
                        }

                        break;
                    // Type 6 binds voice and pictures without content text.
                    case 6:
                        helper.setText(R.id.notice_send_time, item.getSendTime());
                        if (TextUtils.isEmpty(item.getNoticeTitle())) {
                            helper.getTextView(R.id.notice_send_title).setVisibility(View.GONE);
                        } else {
                            helper.getTextView(R.id.notice_send_title).setVisibility(View.VISIBLE);
                            helper.setText(R.id.notice_send_title, item.getNoticeTitle());
                        }

                        helper.setText(R.id.notice_receive_src, item.getComeSrc() + "老师");
                        if (account.getUserType() == 2) {
                            helper.getView(R.id.notice_receiversName).setVisibility(View.VISIBLE);
                            helper.setText(R.id.notice_receiversName, "发送对象：" + item.getReceiversName());
                        } else {
                            helper.getView(R.id.notice_receiversName).setVisibility(View.GONE);
                        }
                        if (item.getSign().equals("0") || TextUtils.isEmpty(item.getReceiverState())) {
                            helper.getView(R.id.notice_sign_layout).setVisibility(View.GONE);
                        } else {
                            helper.getView(R.id.notice_sign_layout).setVisibility(View.VISIBLE);
                            TextView notice_receive_sign = helper.getTextView(R.id.notice_receive_sign);
                            if (item.getReceiverState().equals("0")) {
                                notice_receive_sign.setTextColor(Color.parseColor("#34b2fe"));
                                notice_receive_sign.setText("点击确认收到");

                                notice_receive_sign.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        signNoticeOnline(item.getId(), position);
                                    }
                                });
                            } else if (item.getReceiverState().equals("1")) {
                                notice_receive_sign.setTextColor(Color.parseColor("#999999"));
                                notice_receive_sign.setText("已签收");
                                notice_receive_sign.setOnClickListener(null);
                            }

                        }

                        if (item.getRecordUrls().size() > 0 && !TextUtils.isEmpty(item.getRecordUrls().get(0).getFileUrl())) {
                            helper.setOnClickListener(R.id.recorder_length, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (NetworkUtils.isNetworkAvailable(NoticeSearchActivity.this)) {
                                        View lastAnim = id_recorder_anim;
                                        if (drawable != null) {
                                            id_recorder_anim.setBackgroundResource(R.mipmap.record_mic_talkin_3);
                                            id_recorder_anim = null;
                                        }
                                        id_recorder_anim = helper.getView(R.id.id_recorder_anim);
                                        id_recorder_anim.setBackgroundResource(R.drawable.record_play);
                                        drawable = (AnimationDrawable) id_recorder_anim.getBackground();
                                        drawable.start();

                                        if (!item.isRecordPlay() || lastAnim != id_recorder_anim) {
                                            MediaManager.playSound(item.getRecordUrls().get(0).getFileUrl(), false, new MediaPlayer.OnCompletionListener() {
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
                                        Toast.makeText(NoticeSearchActivity.this, "您当前无网络", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });

                            helper.setText(R.id.recorder_time, item.getRecordUrls().get(0).getPlayTime() + "\"");
                        } else {
                            helper.getView(R.id.recorder_length).setOnClickListener(null);
                            helper.setText(R.id.recorder_time, "");
                        }

                        final List<ImageBean> photos7 = item.getImages();
                        if (photos7 != null && photos7.size() > 0) {
                            helper.getMultiImageView(R.id.school_notice_receive_multimageview).setVisibility(View.VISIBLE);
                            helper.getMultiImageView(R.id.school_notice_receive_multimageview).setList(photos7);
                            helper.getMultiImageView(R.id.school_notice_receive_multimageview).setOnItemClickListener(new MultiImageView.OnItemClickListener() {
                                @Override
                                public void onItemClick(View view, int position) {
                                    ImageShowActivity.startActivity(NoticeSearchActivity.this, (ArrayList<ImageBean>) photos7, position);
                                }
                            });
                        } else {
                            helper.getView(R.id.school_notice_receive_multimageview).setVisibility(View.GONE);
                        }

                        break;
                }

            }
        };
        listView.setAdapter(commonAdapter);
        // Same paging listener as the send variant, except that the end-of-data toast here also
        // requires pageCount to be other than -1.
        pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                setRefresh();
                getData(0, pullToRefreshLayout);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                pageIndex++;
                if(pageIndex <= pageCount){
                    getData(1, pullToRefreshLayout);
                }else{
                    pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    // pageCount is -1 only until a reply sets it, or when a reply reports -1. In
                    // either case pageIndex cannot be within it, so the pull ends here with no
                    // toast.
                    if(!isNoticeNoDate&&pageCount!=-1){
                        isNoticeNoDate = true;
                        Toast.makeText(NoticeSearchActivity.this, "已加载全部数据", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Refetches for a pull using the current text, dateType and pageIndex; isrefresh 0 means
     * pull-down refresh and any other value means load-more. Unlike SearchOnline, it neither
     * resets showDatas nor rebuilds the adapter, so the reply is appended through initShowData and
     * shown through setRefreshData. The text is read when the pull happens, so a pull after
     * editing the box queries the new text.
     */
    private void getData(final int isrefresh, final PullToRefreshLayout pLayout) {
        OkHttpUtils
                .post(API.Notice_GET_Notice_List)
                .tag(this)
                .params("pageSize", ""+pageSize)
                .params("pageIndex", ""+pageIndex)
                .params("type", ""+type)
                .params("searchStr",school_search_edit.getText().toString())
                .params("dateType",""+dateType)
                .execute(new JsonCallback<NB_Service>(NB_Service.class, getApplicationContext(), 0) {
                             @Override
                             public void onBefore(BaseRequest request) {
                                 super.onBefore(request);
                                 // The same blocking dialog as in SearchOnline is shown for every
                                 // pull, on top of the pull animation.
                                 showCommonSendAlertDialog("搜索中...", NoticeSearchActivity.this);
                             }

                             @Override
                             public void onError(Call call, Response response, Exception e) {
                                 closeCommonSendAlertDialog();
                                 // A failed load-more undoes the increment made by onLoadMore:
                                 // pageIndex 3 goes back to 2, so the next pull asks for page 3
                                 // again. A failed refresh leaves pageIndex at 1.
                                 if (isrefresh != 0) {
                                     pageIndex--;
                                 }
                                 // The pull animation ends with FAIL, through refreshFinish or
                                 // loadmoreFinish to match the kind of pull.
                                 if (pLayout != null) {
                                     if (isrefresh == 0) {
                                         pLayout.refreshFinish(PullToRefreshLayout.FAIL);
                                     } else {
                                         pLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                                     }
                                 }
                             }

                             @Override
                             public void onSuccess(NB_Service service_data, Call call, Response response) {
                                 closeCommonSendAlertDialog();

                                 // A null reply appends nothing. setRefreshData then shows what
                                 // was already loaded, or the empty state after a refresh, since
                                 // setRefresh has emptied showDatas.
                                 if (service_data != null) {
                                     initShowData(service_data);
                                 } else {
                                     Toast.makeText(NoticeSearchActivity.this, "抱歉，未查到相关通知。", Toast.LENGTH_SHORT).show();
                                 }

                                 // The pull is marked as succeeded even when this page added no
                                 // rows.
                                 setRefreshData();
                                 if (pLayout != null) {
                                     if (isrefresh == 0) {
                                         pLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                                     } else {
                                         pLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                                     }
                                 }


                             }
                         }
                );
    }

    /**
     * Does nothing when msgId is null or empty. A reply of 0 marks the notice signed ("1"). Any
     * other reply, or an error, writes "0" back. The list is redrawn in every case. The entry at
     * position is taken when the request is made, so a later search or refresh does not change
     * which notice the reply updates.
     */
    private void signNoticeOnline(String msgId, final int position) {

        // showDatas.get runs before the request is sent, so a position outside showDatas throws
        // IndexOutOfBoundsException here, before anything goes over the network.
        if (!TextUtils.isEmpty(msgId)) {
            final NoticeBean signItem = showDatas.get(position);
            OkHttpUtils
                    .post(API.Notice_Sign_Notice)
                    .tag(this)
                    .params("msgId", msgId)
                    .execute(new JsonCallback<Integer>(Integer.class, getApplicationContext()) {
                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            // A failed request sets the state to "0", so on redraw the row offers
                            // the confirm button again.
                            Toast.makeText(NoticeSearchActivity.this, "签收失败", Toast.LENGTH_SHORT).show();
                            signItem.setReceiverState(String.valueOf(0));
                            commonAdapter.notifyDataSetChanged();

                        }

                        @Override
                        public void onSuccess(Integer integer, Call call, Response response) {
                            // Only a reply equal to 0 counts as success. The redraw then shows the
                            // grey signed label and removes that row's click handler.
                            if (integer.equals(0)) {
                                Toast.makeText(NoticeSearchActivity.this, "签收成功", Toast.LENGTH_SHORT).show();
                                signItem.setReceiverState(String.valueOf(1));
                                commonAdapter.notifyDataSetChanged();
                            } else {
                                Toast.makeText(NoticeSearchActivity.this, "签收失败", Toast.LENGTH_SHORT).show();
                                signItem.setReceiverState(String.valueOf(0));
                                commonAdapter.notifyDataSetChanged();
                            }

                        }
                    });
        }
    }

    /**
     * Clears both showDatas and the adapter's data list so the refreshed first page is not
     * appended to old rows. It also resets pageIndex to 1 and re-enables the end-of-data toast.
     * showDatas and commonAdapter must both be non-null, which holds because the pull listener
     * that calls this exists only after a successful search.
     */
    private void setRefresh() {
        showDatas.clear();
        commonAdapter.getData().clear();
        pageIndex=1;
        isNoticeNoDate=false;
    }

    /**
     * 搜索框的内容改变监听器
     */
    private TextWatcher contentTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Non-empty text arms the search: isSearch becomes true, the delete icon appears and
            // the button reads 搜索 (search).
            if (s.length() > 0) {
                isSearch=true;
                school_search_edit_delete.setVisibility(View.VISIBLE);
                school_search_start.setText("搜索");
            } else {
                // Emptying the box turns the button into 取消 (cancel), hides the results, shows the
                // date grid and resets pageIndex to 1. showDatas, pageCount and the adapter keep
                // their contents.
                isSearch=false;
                school_search_edit_delete.setVisibility(View.GONE);
                school_search_month_gridview.setVisibility(View.VISIBLE);
                pullToRefreshLayout.setVisibility(View.GONE);
                pageIndex=1;
                school_search_start.setText("取消");
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };


    /**
     * Shared by the delete icon and the start button. The two are told apart by comparing view
     * ids.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == school_search_edit_delete.getId()) {
                // Setting empty text fires contentTextWatcher, which hides the icon and switches
                // the button to cancel mode.
                school_search_edit.setText("");
            } else if (v.getId() == school_search_start.getId()) {
                // With text present, the button searches when a network is available and closes
                // the soft keyboard; without a network it only shows 网络异常 (network error). With an
                // empty box, the same button closes the screen.
                if (isSearch) {
                    if(NetworkUtils.isNetworkAvailable(NoticeSearchActivity.this)){
                        SearchOnline();
                        SoftInputUtils.closedSoftInput(NoticeSearchActivity.this);
                    } else {
                        Toast.makeText(NoticeSearchActivity.this,"网络异常",Toast.LENGTH_SHORT).show();
                    }

                } else {//退出
                    finish();
                }
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // When the screen leaves the foreground, playback pauses and the shared animation is
        // stopped and set back to the static icon. Since id_recorder_anim is set whenever drawable
        // is, the reset always has a view to act on. Each item's play flag stays as it was.
        MediaManager.pause();
        if (drawable != null) {
            drawable.stop();
            id_recorder_anim.setBackgroundResource(R.mipmap.record_mic_talkin_3);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // MediaManager.release is called after the base class's onDestroy. The lifecycle runs
        // onPause first, so any clip has already been paused by this point.
        MediaManager.release();
    }
}
