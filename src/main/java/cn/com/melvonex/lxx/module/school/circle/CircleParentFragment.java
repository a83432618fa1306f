/*
 * Shows a class circle feed as a paged pull-to-refresh list with load-more, a comment input bar,
 * and blank pages for network failure or no data. onActivityCreated wires the adapter callbacks,
 * the refresh and load-more handlers and a keyboard-height observer, then posts an auto-refresh.
 * Pull-to-refresh goes getDatas → setRefresh → getData(0, frame), and load-more goes to getData(1,
 * null). Each response flows through showData → initShowData → setRefreshData, which grows
 * showDatas and hands the whole list to the adapter. The paging fields and isNeedSaveCircleId are
 * shared by these paths, so setRefresh must run before any page-one reload.
 */
package cn.com.melvonex.lxx.module.school.circle;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.base.BaseFragment;
import cn.com.melvonex.lxx.common.utils.NetworkUtils;
import cn.com.melvonex.lxx.common.utils.SoftInputUtils;
import cn.com.melvonex.lxx.config.API;
import cn.com.melvonex.lxx.config.callback.JsonCallback;
import cn.com.melvonex.lxx.module.account.Account;
import cn.com.melvonex.lxx.module.account.AccountUtils;
import cn.com.melvonex.lxx.module.address.AddressAddFriendsDetailsActivity;
import cn.com.melvonex.lxx.module.address.AddressMeDetailsActivity;
import cn.com.melvonex.lxx.module.im.db.CircleIdDao;
import cn.com.melvonex.lxx.module.school.circle.adapter.CircleAdapter;
import cn.com.melvonex.lxx.module.school.circle.bean.CircleListBean;
import cn.com.melvonex.lxx.module.school.circle.bean.CircleListItemBean;
import cn.com.melvonex.lxx.module.school.circle.circlehelp.CirclePublicCommentContral;
import cn.com.melvonex.lxx.module.school.circle.widget.ListViewLoadMore;
import cn.com.melvonex.lxx.ui.ptrlib.PtrClassicFrameLayout;
import cn.com.melvonex.lxx.ui.ptrlib.PtrDefaultHandler;
import cn.com.melvonex.lxx.ui.ptrlib.PtrFrameLayout;
import cn.com.melvonex.lxx.ui.ptrlib.PtrHandler;
import cn.com.melvonex.lxx.ui.ptrlib.header.MaterialHeader;
import cn.com.melvonex.lxx.ui.ptrlib.util.PtrLocalDisplay;

import com.baidu.mobstat.StatService;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.cache.CacheMode;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

public class CircleParentFragment extends BaseFragment {
    /**
     * Extended in onActivityCreated with the user id, classId and user type, then used as the HTTP
     * cache key, so each account and class combination keeps its own cached list.
     */
    private String TAG = CircleParentFragment.class.getSimpleName();
    private PtrClassicFrameLayout refresh_view;
    private ListViewLoadMore content_view;

    private ArrayList<CircleListItemBean> showDatas;
    private CircleAdapter circleAdapter;

    private EditText mEditText;
    private TextView sendTv;
    private LinearLayout mEditTextBody;
    private int mEditTextBodyHeight;
    private int mScreenHeight;
    /**
     * Static, so the last measured keyboard height is shared by every instance; the layout
     * listener compares against it to skip layouts where the height has not changed.
     */
    private static int mKeyBoardH = 0;
    private CirclePublicCommentContral mCirclePublicCommentContral;

    // 空白页
    private FrameLayout app_common_net;// 网络连接失败页
    private FrameLayout app_common_nodata;// 没有数据页
    private ImageView blankpage_iv;// 图
    private TextView blankpage_tv1;// 文
    private TextView blankpage_tv2;// 文

    // 请求处理条件
    private int pageIndex = 1;
    private int pageSize = 10;
    /**
     * -1 means no page has been received yet; onLoad checks for it so the "all loaded" toast is
     * not shown before the first response.
     */
    private int pageCount = -1;
    private int recordCount = 0;
    private boolean isNoticeNoDate = false;// 是否提示过已加载全部数据
    private Account account;
    private String currentUserId;
    private String classId;

    private ClipboardManager clipboardManager;
    private CircleIdDao dao;

    /**
     * True after setRefresh and cleared after the first non-empty page, so only the newest item of
     * page one gets its circle id saved.
     */
    private boolean isNeedSaveCircleId = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.school_circle_main_list_fragment, null);
        initView(view);
        return view;
    }

    /**
     * Clicking the network-error page resets paging and reloads page one with no refresh frame, so
     * getData ends that request with content_view.complateLoad instead of refreshComplete.
     */
    public void initView(View view) {
        app_common_net = (FrameLayout) view.findViewById(R.id.app_common_net);
        app_common_nodata = (FrameLayout) view.findViewById(R.id.app_common_nodata);
        initBlankPageViews(view);
        refresh_view = (PtrClassicFrameLayout) view.findViewById(R.id.refresh_view);
        content_view = (ListViewLoadMore) view.findViewById(R.id.content_view);
        mEditTextBody = (LinearLayout) view.findViewById(R.id.editTextBodyLl);
        mEditText = (EditText) view.findViewById(R.id.circleEt);
        mEditText.addTextChangedListener(commontTextWatcher);
        sendTv = (TextView) view.findViewById(R.id.sendTv);

        app_common_net.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRefresh();
                getData(0, null);
            }
        });
    }

    public void initBlankPageViews(View view) {
        blankpage_iv = (ImageView) view.findViewById(R.id.blankpage_iv);
        blankpage_tv1 = (TextView) view.findViewById(R.id.blankpage_tv1);
        blankpage_tv2 = (TextView) view.findViewById(R.id.blankpage_tv2);

        blankpage_iv.setBackgroundResource(R.mipmap.blankpage_circle);
        blankpage_tv1.setText("没有任何状态");
        blankpage_tv2.setText("赶紧与大家分享吧");

    }

    /**
     * Caps comment input at 140 characters. Example: pasting to 150 characters triggers
     * onTextChanged with length 150, setText keeps the first 140, and the resulting nested
     * callback sees 140, so it does nothing more; the cursor is then moved to the end.
     */
    private TextWatcher commontTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() > 140) {
                String editable = s.toString();
                String str = editable.substring(0, 140);
                mEditText.setText(str);
                mEditText.setSelection(mEditText.getText().length());
                Toast.makeText(getActivity(), "超过140个字", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        clipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        dao = new CircleIdDao(getActivity());

        Bundle bundle = getArguments();
        if (bundle != null) {
            classId = bundle.getString("classId");
        }

        showDatas = new ArrayList<>();
        circleAdapter = new CircleAdapter(getActivity(), content_view);
        circleAdapter.setListNoDataListener(new CircleAdapter.listNoDataListener() {
            @Override
            public void isListHasData(boolean isHas) {
                if (isHas) {
                    app_common_nodata.setVisibility(View.VISIBLE);
                } else {
                    app_common_nodata.setVisibility(View.GONE);
                }
            }
        });

        circleAdapter.setAvatarClickCallback(new CircleAdapter.AvatarClickCallback() {
            @Override
            public void onAvatarClick(long userId) {
                // The id is turned into a string to compare with currentUserId; the user's own
                // avatar opens the self-details screen, any other opens the add-friend details
                // screen, and both pass the id as "toUserId".
                String id = "" + userId;

                if (!id.equals(currentUserId)) {
                    Intent intent = new Intent(getActivity(), AddressAddFriendsDetailsActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("toUserId", id + "");
                    intent.putExtras(bundle);
                    startActivity(intent);

                } else {
                    Intent intent = new Intent(getActivity(), AddressMeDetailsActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("toUserId", id + "");
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
        circleAdapter.setContentLongClickCallback(new CircleAdapter.ContentLongClickCallback() {
            @Override
            public void onContentLongClick(String content) {
                clipboardManager.setText(content);
                Toast.makeText(getActivity(), "已复制该条动态的文本内容到剪贴板", Toast.LENGTH_SHORT).show();
            }
        });
        content_view.setAdapter(circleAdapter);

        // 触摸列表时收起评论输入框
        content_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returns true only when it actually hid the input bar, so that touch is consumed
                // and does not also scroll or click the list; otherwise the list handles the touch
                // normally.
                boolean flag = false;
                if (mEditTextBody.getVisibility() == View.VISIBLE) {
                    mEditTextBody.setVisibility(View.GONE);
                    SoftInputUtils.hideSoftInput(getActivity(), mEditText);
                    flag = true;
                }
                return flag;
            }
        });

        // The comment controller shares the input bar, edit text and send button with this
        // fragment, and the adapter gets it so list items can open the bar.
        mCirclePublicCommentContral = new CirclePublicCommentContral(getActivity(), mEditTextBody, mEditText, sendTv);
        mCirclePublicCommentContral.setmListView(content_view);

        circleAdapter.setmCirclePublicCommentContral(mCirclePublicCommentContral);

        // The observer's listener null-checks mCirclePublicCommentContral, but registering after
        // it is created lets the first keyboard change reach it.
        setViewTreeObserver();

        MaterialHeader header = new MaterialHeader(getActivity());
        int[] colors = getResources().getIntArray(R.array.google_colors);
        header.setColorSchemeColors(colors);
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(-1, -2));
        header.setPadding(0, PtrLocalDisplay.dp2px(15), 0, PtrLocalDisplay.dp2px(10));
        header.setPtrFrameLayout(refresh_view);
        // The header stays visible at least 1000 ms during a refresh and takes 1500 ms to close.
        refresh_view.setLoadingMinTime(1000);
        refresh_view.setDurationToCloseHeader(1500);
        refresh_view.setHeaderView(header);
        refresh_view.addPtrUIHandler(header);
        refresh_view.setLastUpdateTimeRelateObject(this);
        refresh_view.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                getDatas(frame);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Refresh can only start when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });

        content_view.setOnLoadingListener(new ListViewLoadMore.IsLoadingListener() {
            @Override
            public void onLoad() {
                // pageIndex is advanced before the check. Example: with pageCount 3 and pageIndex
                // 3 it becomes 4, no request is sent and the toast shows once; setRefresh later
                // resets it to 1, and a failed request rolls it back.
                pageIndex++;
                if (pageIndex <= pageCount) {
                    getData(1, null);
                } else {
                    content_view.complateLoad();
                    if (!isNoticeNoDate && pageCount != -1) {
                        isNoticeNoDate = true;
                        Toast.makeText(getActivity(), "已加载全部数据", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        account = AccountUtils.getLoginAccount(getActivity());
        // currentUserId must be set here, before any avatar click compares against it.
        currentUserId = account.getUserId();
        // classId has already been read from the arguments, so it is part of the cache key.
        TAG += account.getUserId() + classId + account.getUserType();

        // Delaying by 100 ms lets the layout settle before autoRefresh triggers onRefreshBegin and
        // so getDatas.
        refresh_view.postDelayed(new Runnable() {
            @Override
            public void run() {
                refresh_view.autoRefresh();
            }
        }, 100);
    }

    private void setViewTreeObserver() {
        ViewTreeObserver pullToRefreshLayoutVTO = refresh_view.getViewTreeObserver();
        pullToRefreshLayoutVTO.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                Rect r = new Rect();
                refresh_view.getWindowVisibleDisplayFrame(r);
                int screenHeight = refresh_view.getRootView().getHeight();
                // The gap between root height and visible frame height is taken as the keyboard
                // height. Example: root 1920, visible frame 0 to 1080 gives 840; with no keyboard
                // it drops back near zero.
                int keyboardHeight = screenHeight - (r.bottom - r.top);
                if (keyboardHeight == mKeyBoardH) {
                    return;
                }
                mKeyBoardH = keyboardHeight;
                mScreenHeight = screenHeight;
                mEditTextBodyHeight = mEditTextBody.getHeight();
                if (mCirclePublicCommentContral != null) {
                    // The controller gets the bar height, screen height and keyboard height to
                    // position the list relative to the input bar.
                    mCirclePublicCommentContral.handleListViewScroll(mEditTextBodyHeight, mScreenHeight, mKeyBoardH);
                }
            }
        });
    }

    /**
     * Resets paging for a page-one reload; the adapter keeps showing old items until
     * setRefreshData replaces them.
     */
    private void setRefresh() {
        showDatas.clear();
        pageIndex = 1;
        isNoticeNoDate = false;
        isNeedSaveCircleId = true;
    }

    /**
     * isrefresh 0 reloads page one and 1 appends the next page. Only a non-null frame with
     * isrefresh 0 ends the pull-to-refresh header; every other call ends the list's load-more
     * footer.
     */
    private void getData(final int isrefresh, final PtrFrameLayout frame) {
        OkHttpUtils.get(API.Circle_List_Circle)
                .params("pageSize", pageSize + "")
                .params("pageIndex", pageIndex + "")
                .params("type", 1 + "")
                .cacheKey(TAG)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .execute(new JsonCallback<CircleListBean>(CircleListBean.class, getActivity(), 0) {

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        // On failure the network-error page is shown; for load-more pageIndex is
                        // stepped back so the next scroll asks for the same page again.
                        if (frame != null && isrefresh == 0) {
                            frame.refreshComplete();
                        } else {
                            content_view.complateLoad();
                        }
                        app_common_net.setVisibility(View.VISIBLE);
                        if (isrefresh == 1) {
                            pageIndex--;
                        }
                    }

                    @Override
                    public void onSuccess(CircleListBean circleListBean, Call call, Response response) {
                        // The list is updated before the refresh control is stopped.
                        showData(circleListBean, isrefresh);

                        //刷新控件停止
                        if (frame != null && isrefresh == 0) {
                            frame.refreshComplete();
                        } else {
                            content_view.complateLoad();
                        }
                    }
                });
    }

    /**
     * A reload clears the accumulated list before appending. For a null response the no-data page
     * is shown, but setRefreshData then sets its final visibility from showDatas.
     */
    private void showData(CircleListBean response, int isRefresh) {
        if (response != null) {
            if (isRefresh == 0 && showDatas != null) {
                showDatas.clear();
            }
            initShowData(response);
        } else {
            app_common_nodata.setVisibility(View.VISIBLE);
        }

        setRefreshData();
    }

    public void initShowData(CircleListBean circleListBean) {
        // pageCount and recordCount are stored even for an empty page, so onLoad knows where
        // paging ends.
        pageCount = circleListBean.getPageCount();
        recordCount = circleListBean.getRecordCount();

        ArrayList<CircleListItemBean> result_datas = circleListBean.getData();

        // 刷新后的第一页保存最新一条动态的圈子id
        if (recordCount > 0 && result_datas != null && showDatas != null && result_datas.size() > 0) {
            if (isNeedSaveCircleId) {
                if (!TextUtils.isEmpty(classId) && !TextUtils.isEmpty(currentUserId)) {
                    // The first item of the page is the newest, and its circle id is saved under
                    // the user and class; nothing is saved when either id is empty, yet the flag
                    // is still cleared.
                    dao.saveCircleId(currentUserId, classId, null, result_datas.get(0).getCircleId() + "");
                }
                isNeedSaveCircleId = false;
            }
            showDatas.addAll(result_datas);
        }
    }

    /**
     * Any completed response hides the network-error page; the whole accumulated list is handed to
     * the adapter, and the no-data page shows only when that list is empty.
     */
    private void setRefreshData() {
        app_common_net.setVisibility(View.GONE);
        if (showDatas != null && showDatas.size() > 0) {
            app_common_nodata.setVisibility(View.GONE);
            circleAdapter.replaceAll(showDatas);
        } else {
            app_common_nodata.setVisibility(View.VISIBLE);
        }
    }

    /**
     * When offline the network-error page is shown and the header is closed at once, with no
     * request and no reset of the current list.
     */
    private void getDatas(PtrFrameLayout frame) {
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            app_common_net.setVisibility(View.VISIBLE);
            frame.refreshComplete();

        } else {
            app_common_net.setVisibility(View.GONE);
            setRefresh();
            getData(0, frame);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports page resume and pause to the Baidu statistics service.
        StatService.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After this, initShowData and setRefreshData skip their list work through their null
        // checks.
        if (showDatas != null) {
            showDatas = null;
        }
    }

    /**
     * 返回结果码为1234时刷新列表
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The request code is not checked; any result of 1234 resets paging and reloads page one
        // without a refresh frame.
        if (resultCode == 1234) {
            setRefresh();
            getData(0, null);
        }
    }
}
