/*
 * Shows a paged, pull-to-refresh list of circle posts in a fragment, with an inline comment bar
 * and blank-page layers for no network and no data. onActivityCreated wires the adapter callbacks,
 * the comment controller, the refresh header and the load-more listener, then posts an automatic
 * refresh. That refresh runs getDatas, which checks the network, resets paging through setRefresh
 * and calls getData. getData fetches one page under a cache key built from the account and class
 * id; on success showData appends the page to showDatas and pushes the whole list into the
 * adapter. The paging state (pageIndex, pageCount, the notice flag and the save flag) is shared by
 * these calls and returned to its initial values only by setRefresh.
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

public class CircleClassFragment extends BaseFragment {

    /**
     * Starts as a fixed string; onActivityCreated appends the user id, class id and user type, and
     * the result is used as the cache key of the list request.
     */
    private String TAG = "CircleClassFragment";
    private ListViewLoadMore content_view;
    private CircleAdapter circleAdapter;
    private String classId;
    private FrameLayout app_common_net;
    private FrameLayout app_common_nodata;
    private PtrClassicFrameLayout refresh_view;
    /**
     * pageIndex is the next page to request, starting at 1. pageCount stays -1 until a response
     * arrives, which lets onLoad tell "not known yet" from "last page reached". pageSize sends 10
     * items per page.
     */
    private int pageIndex = 1, pageSize = 10, pageCount = -1, recordCount = 0;
    /**
     * Set once the all-loaded toast has shown, so it appears at most once per refresh cycle.
     */
    private boolean isNoticeNoDate = false;
    /**
     * True until the first non-empty page after a refresh is handled, so only the newest item's
     * circle id is saved.
     */
    private boolean isNeedSaveCircleId = true;
    private CircleIdDao dao;
    private ArrayList<CircleListItemBean> showDatas;
    private ClipboardManager clipboardManager;
    private EditText mEditText;
    private TextView sendTv;
    private LinearLayout mEditTextBody;
    /**
     * Static, so the last measured keyboard height outlives this fragment instance; the layout
     * listener acts only when a new measurement differs from it.
     */
    private static int mKeyBoardH = 0;
    //定义全局控制器
    private CirclePublicCommentContral mCirclePublicCommentContral;
    private Account account;
    private String currentUserId;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.school_circle_main_list_fragment, null);
        initView(view);
        return view;
    }

    public void initView(View view) {
        dao = new CircleIdDao(getActivity());
        app_common_net = (FrameLayout) view.findViewById(R.id.app_common_net);
        app_common_nodata = (FrameLayout) view.findViewById(R.id.app_common_nodata);
        initBlankPageViews(view);
        refresh_view = (PtrClassicFrameLayout) view.findViewById(R.id.refresh_view);
        content_view = (ListViewLoadMore) view.findViewById(R.id.content_view);
        mEditTextBody = (LinearLayout) view.findViewById(R.id.editTextBodyLl);
        mEditText = (EditText) view.findViewById(R.id.circleEt);
        mEditText.addTextChangedListener(commontTextWatcher);
        sendTv = (TextView) view.findViewById(R.id.sendTv);
        // Tapping the no-network layer resets paging and requests page 1 again; because the frame
        // is null, the request handlers end the load-more footer rather than a refresh header.
        app_common_net.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRefresh();
                getData(0, null);
            }
        });
    }

    private ImageView blankpage_iv;
    private TextView blankpage_tv1;
    private TextView blankpage_tv2;

    /**
     * Fills the blank-page layout with the circle image and the two empty-state texts.
     */
    public void initBlankPageViews(View view) {
        blankpage_iv = (ImageView) view.findViewById(R.id.blankpage_iv);
        blankpage_tv1 = (TextView) view.findViewById(R.id.blankpage_tv1);
        blankpage_tv2 = (TextView) view.findViewById(R.id.blankpage_tv2);
        blankpage_iv.setBackgroundResource(R.mipmap.blankpage_circle);
        blankpage_tv1.setText("没有任何状态");
        blankpage_tv2.setText("赶紧与大家分享吧");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        clipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        dao = new CircleIdDao(getActivity());
        Bundle bundle = getArguments();
        if (bundle != null) {
            classId = bundle.getString("classId");
        }
        showDatas = new ArrayList<CircleListItemBean>();
        circleAdapter = new CircleAdapter(getActivity(), content_view);
        // The adapter reports through this callback; a true argument shows the no-data layer,
        // false hides it.
        circleAdapter.setListNoDataListener(new CircleAdapter.listNoDataListener() {
            @Override
            public void isListHasData(boolean isHasData) {
                if (isHasData) {
                    app_common_nodata.setVisibility(View.VISIBLE);
                } else {
                    app_common_nodata.setVisibility(View.GONE);
                }
            }
        });

        circleAdapter.setAvatarClickCallback(new CircleAdapter.AvatarClickCallback() {
            @Override
            public void onAvatarClick(long userId) {
                // The numeric id becomes a string so it can be compared with the logged-in user's
                // id: a match opens the own-profile screen, any other id opens the friend details
                // screen, both passing the id under toUserId.
                String friendId = "" + userId;
                /**
                 * 判断是否是当前人
                 */
                if (!friendId.equals(currentUserId)) {
                    /**
                     * 跳转好友界面
                     */
                    Intent intent = new Intent(getActivity(), AddressAddFriendsDetailsActivity.class);
                    Bundle _bundle = new Bundle();
                    _bundle.putString("toUserId",friendId);
                    intent.putExtras(_bundle);
                    startActivity(intent);
                } else {
                    /**
                     * 跳转自己个人界面
                     */
                    Intent intent = new Intent(getActivity(), AddressMeDetailsActivity.class);
                    Bundle _bundle = new Bundle();
                    _bundle.putString("toUserId",friendId);
                    intent.putExtras(_bundle);
                    startActivity(intent);
                }
            }
        });

        circleAdapter.setContentLongClickCallback(new CircleAdapter.ContentLongClickCallback() {
            @Override
            public void onContentLongClick(String tvContent) {
                // Long-pressing a post's text copies it to the system clipboard and confirms with
                // a toast.
                clipboardManager.setText(tvContent);
                Toast.makeText(getActivity(), "已复制该条动态的文本内容到剪贴板", Toast.LENGTH_SHORT).show();
            }
        });
        content_view.setAdapter(circleAdapter);
        content_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While the comment bar is open, the first touch on the list only closes it and
                // hides the keyboard; returning true consumes that touch so the list does not also
                // react to it.
                if (mEditTextBody.getVisibility() == View.VISIBLE) {
                    mEditTextBody.setVisibility(View.GONE);
                    SoftInputUtils.hideSoftInput(getActivity(), mEditText);
                    return true;
                }
                return false;
            }
        });

        //评论控制器
        mCirclePublicCommentContral = new CirclePublicCommentContral(getActivity(), mEditTextBody, mEditText, sendTv);
        // The same controller goes to the list, the adapter and the layout listener in
        // setViewTreeObserver, so all of them share one instance.
        mCirclePublicCommentContral.setmListView(content_view);
        circleAdapter.setmCirclePublicCommentContral(mCirclePublicCommentContral);

        setViewTreeObserver();

        MaterialHeader header = new MaterialHeader(getActivity());
        int[] colors = getResources().getIntArray(R.array.google_colors);
        header.setColorSchemeColors(colors);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, height of the header's own
        // content.
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(-1, -2));
        header.setPadding(0, PtrLocalDisplay.dp2px(15), 0, PtrLocalDisplay.dp2px(10));
        header.setPtrFrameLayout(refresh_view);
        // The spinner stays at least 1000 ms and the header takes 1500 ms to close.
        refresh_view.setLoadingMinTime(1000);
        refresh_view.setDurationToCloseHeader(1500);
        refresh_view.setHeaderView(header);
        refresh_view.addPtrUIHandler(header);
        refresh_view.setLastUpdateTimeRelateObject(this);
        refresh_view.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Both a manual pull and the autoRefresh posted below arrive here, starting a full
                // reload from page 1.
                getDatas(frame);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });

        content_view.setOnLoadingListener(new ListViewLoadMore.IsLoadingListener() {
            @Override
            public void onLoad() {
                // The index is raised before the check. Example: with pageCount 3, after page 3
                // the next scroll makes pageIndex 4, which is over 3, so the footer ends and the
                // toast shows once. Before any response pageCount is -1, so the footer ends
                // without the toast.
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
        currentUserId = account.getUserId();
        // Makes the cache key specific to this user, class and user type.
        TAG += account.getUserId() + classId + account.getUserType();
        // Posted to run 100 ms later on the view's queue; autoRefresh then calls onRefreshBegin,
        // which loads the first page.
        refresh_view.postDelayed(new Runnable() {
            @Override
            public void run() {
                refresh_view.autoRefresh();
            }
        }, 100);
    }

    private TextWatcher commontTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Fires only when the length becomes exactly 140, e.g. on typing the 140th character;
            // it moves the cursor to the end and warns, but does not shorten the text itself.
            if (s.length() == 140) {
                mEditText.setSelection(mEditText.getText().length());
                Toast.makeText(getActivity(), "超过140个字", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private int mEditTextBodyHeight;
    private int mScreenHeight;

    private void setViewTreeObserver() {
        final ViewTreeObserver pullToRefreshLayoutVTO = refresh_view.getViewTreeObserver();
        pullToRefreshLayoutVTO.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                Rect r = new Rect();
                refresh_view.getWindowVisibleDisplayFrame(r);
                int screenH = refresh_view.getRootView().getHeight();
                // Height hidden below the visible window frame. Example: root height 1920 with a
                // frame from 72 to 1920 gives 72; when the keyboard raises the bottom to 1100, it
                // gives 1920 - 1028 = 892, the change reaches the controller along with the screen
                // and input bar heights.
                int keyH = screenH - (r.bottom - r.top);
                if (keyH != mKeyBoardH) {
                    mKeyBoardH = keyH;
                    mScreenHeight = screenH;//应用屏幕的高度
                    mEditTextBodyHeight = mEditTextBody.getHeight();
                    if (mCirclePublicCommentContral != null) {
                        mCirclePublicCommentContral.handleListViewScroll(mEditTextBodyHeight, mScreenHeight, mKeyBoardH);
                    }
                }
            }
        });
    }

    /**
     * Prepares a reload from page 1: clearing the accumulated items keeps the next page from being
     * appended to old ones, and the toast and circle id save are re-armed.
     */
    private void setRefresh() {
        showDatas.clear();
        pageIndex = 1;
        isNoticeNoDate = false;
        isNeedSaveCircleId = true;
    }

    // isrefresh: 0 = pull-to-refresh, 1 = load more
    private void getData(final int isrefresh, final PtrFrameLayout frame) {
        // Requests page pageIndex, pageSize items, type 0, with cache mode
        // FIRST_CACHE_THEN_REQUEST under the key TAG.
        OkHttpUtils.get(API.Circle_List_Circle).params("pageSize", pageSize + "").params("pageIndex", pageIndex + "")
                .params("type", 0 + "").cacheKey(TAG).cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST).execute(new JsonCallback<CircleListBean>(CircleListBean.class, getActivity(), 0) {
            @Override
            public void onSuccess(CircleListBean circleListBean, Call call, Response response) {
                showData(circleListBean);
                // Only a pull-to-refresh that has a frame completes the header; every other case
                // ends the load-more footer.
                if (frame != null && isrefresh == 0) {
                    frame.refreshComplete();
                } else {
                    content_view.complateLoad();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                // A failed load-more undoes the increment made in onLoad, so the next scroll asks
                // for the same page again.
                if (isrefresh == 1) {
                    pageIndex--;
                }
                if (frame != null && isrefresh == 0) {
                    frame.refreshComplete();
                } else {
                    content_view.complateLoad();
                }
                app_common_net.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * A null response shows the no-data layer, but setRefreshData still runs and hides it again if
     * earlier pages left items in showDatas.
     */
    private void showData(CircleListBean response) {
        if (response != null) {
            initShowData(response);
        } else {
            app_common_nodata.setVisibility(View.VISIBLE);
        }
        setRefreshData();
    }

    private void initShowData(CircleListBean circleListBean) {
        pageCount = circleListBean.getPageCount();
        recordCount = circleListBean.getRecordCount();
        ArrayList<CircleListItemBean> result_datas = circleListBean.getData();
        // Page totals are stored even for an empty page, but items are appended only when the
        // record count is positive and the page holds at least one item.
        if (recordCount > 0 && result_datas != null && showDatas != null && result_datas.size() > 0) {
            if (isNeedSaveCircleId) {
                if (!TextUtils.isEmpty(classId) && !TextUtils.isEmpty(currentUserId)) {
                    // Stores the first item's circle id for this user and class, only when both
                    // ids are non-empty.
                    dao.saveCircleId(currentUserId, classId, result_datas.get(0).getCircleId() + "", null);
                }
                // Cleared even when nothing was saved, so later pages of the same refresh never
                // save.
                isNeedSaveCircleId = false;
            }
            showDatas.addAll(result_datas);
        }
    }

    private void setRefreshData() {
        app_common_net.setVisibility(View.GONE);
        if (showDatas != null && showDatas.size() > 0) {
            app_common_nodata.setVisibility(View.GONE);
            // Hands the adapter the whole accumulated list; after pages 1 and 2 of 10 items each
            // it holds 20.
            circleAdapter.replaceAll(showDatas);
        } else {
            app_common_nodata.setVisibility(View.VISIBLE);
        }
    }

    private void getDatas(PtrFrameLayout frame) {
        // Offline, the network layer is shown and the spinner stopped, while the items already
        // shown stay untouched.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            app_common_net.setVisibility(View.VISIBLE);
            if (frame != null) {
                frame.refreshComplete();
            }
        } else {
            app_common_net.setVisibility(View.GONE);
            setRefresh();
            getData(0, frame);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports this page to the Baidu analytics service, paired with the call in onPause.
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
        if (showDatas != null) {
            // Drops the list reference; showData and setRefreshData check it for null.
            showDatas = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result code of 1234 triggers a reset and reload of page 1.
        if (resultCode == 1234) {
            setRefresh();
            getData(0, null);
        }
    }
}
