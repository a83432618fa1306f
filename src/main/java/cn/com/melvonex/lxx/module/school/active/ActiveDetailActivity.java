/*
 * Shows one school or class activity, signs users up for it, and cancels sign-ups. onCreate
 * inflates the layout, reads the launching Intent's extras, binds views and builds a two-page
 * pager, and it fills the header from those extras. Each onResume reloads the account and fetches
 * the detail from the server, and initShowdata then redraws the header, the apply buttons and both
 * fragments' lists. Clicking an apply button posts the activity id and a user id, and a success
 * updates the button at once and fetches again. The account, the per-button apply flags and ids,
 * the latest detailBean and the lazily made popup are shared across these callbacks.
 */
package cn.com.melvonex.lxx.module.school.active;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.base.BaseFragment;
import cn.com.melvonex.lxx.base.viewadapter.BaseFragmentPagerAdapter;
import cn.com.melvonex.lxx.common.utils.StatusBarUtil;
import cn.com.melvonex.lxx.common.utils.TimeUtils;
import cn.com.melvonex.lxx.config.API;
import cn.com.melvonex.lxx.config.callback.JsonCallback;
import cn.com.melvonex.lxx.module.account.Account;
import cn.com.melvonex.lxx.module.account.AccountUtils;
import cn.com.melvonex.lxx.module.school.active.bean.ActiveApplyChildBean;
import cn.com.melvonex.lxx.module.school.active.bean.ActiveDetailBean;
import cn.com.melvonex.lxx.module.school.active.widget.StickyNavLayout;
import cn.com.melvonex.lxx.ui.tabsindicator.TabsIndicator;

import com.baidu.mobstat.StatService;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.request.GetRequest;
import com.lzy.okhttputils.request.PostRequest;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

public class ActiveDetailActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Read from the "activeType" extra in init and used only to pick the title text; any value
     * other than 0 shows the school title, and a missing extra defaults to 0.
     */
    private int activeType = 0;//0 是班级活动 1 是学校活动
    private TextView app_common_title;
    private ImageView app_common_back;
    private ImageView app_common_edit;

    /**
     * Header values come from Intent extras in findViewById and are shown by init until
     * initShowdata overwrites them with the server's values.
     */
    private String activeDes;
    private String activeName;
    private String activeClassName;
    private String activeLocation;
    /**
     * Timestamps are taken as given by the extras and passed straight to TimeUtils for formatting;
     * a missing extra gives 0.
     */
    private long activeStartTime;
    private long activeEndTime;
    private String activeCreater;
    /**
     * Sent as "activityId" with both the detail GET and the apply POST, and handed to both
     * fragments; it stays null if the extra is missing.
     */
    private String activeId; // 当前活动
    //ui
    private TextView school_active_title;
    private TextView school_active_startTime;
    private TextView school_active_endTime;
    private TextView school_active_location;
    private TextView school_active_class;
    private TextView school_active_creater;
    private TextView school_active_des;
    private StickyNavLayout stickyNavLayout;
    private TabsIndicator id_stickynavlayout_indicator;
    private ViewPager id_stickynavlayout_viewpager;
    //报名
    private TextView school_active_apply;
    /**
     * Three buttons, one per child, shown inside school_active_apply_multi_child when the account
     * has two or three children; school_active_apply is used for a single applicant.
     */
    private TextView school_active_apply_child_one;
    private TextView school_active_apply_child_two;
    private TextView school_active_apply_child_three;
    private LinearLayout school_active_apply_multi_child;

    /**
     * Each flag records what the next tap on its button does: true sends a sign-up and false sends
     * a cancel. initApplyButton sets them from the server status, onSuccess flips them, and
     * onError sets them back to the value sent.
     */
    private boolean isApply = false;
    private boolean isChildOneApply = false;
    private boolean isChildTwoApply = false;
    private boolean isChildThreeApply = false;
    /**
     * User ids posted as "activityUser"; they stay empty strings until initApplyButton fills them,
     * so a tap before the first fetch posts an empty id.
     */
    private String applyUserId = "";
    private String childOneId = "";
    private String childTwoId = "";
    private String childThreeId = "";
    /**
     * Names used to rebuild the "<name>报名" label after a cancel succeeds; childOneName also holds
     * the single child's name shown on the main button.
     */
    private String childOneName = "";
    private String childTwoName = "";
    private String childThreeName = "";

    /**
     * Written only by the stick listener below and never read in this class.
     */
    private boolean lastIsTopHidden;
    /**
     * Current pager page, kept so the tab indicator can be re-bound at the same tab after the
     * titles change; it starts at 0 by field default.
     */
    private int currentPosition;
    private ArrayList<BaseFragment> fragments;
    private ActiveSignUpFragment activeSignUpFragment;
    private ActiveUnSignUpFragment activeUnSignUpFragment;
    private BaseFragmentPagerAdapter adapter;

    /**
     * Loaded in onResume; initShowdata and initApplyButton dereference it, so they depend on
     * onResume having run before a detail response arrives.
     */
    private Account account;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The order matters: the layout must exist before views are bound, findViewById reads the
        // extras that init displays, and init builds the fragments and adapter that initShowdata
        // later uses. The server fetch happens in onResume, not here.
        super.onCreate(savedInstanceState);
        loadViewLayout();
        findViewById();
        init();

    }

    /**
     * Set root view.
     */
    protected void loadViewLayout() {
        setContentView(R.layout.school_active_detail_activity);
        // Colours the status bar with the app's top-bar colour instead of making it translucent.
        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.app_common_top));
    }

    /**
     * Bind view.
     */
    protected void findViewById() {
        // A missing string extra gives null, which init's null checks turn into a bare label;
        // missing long extras fall back to 0.
        activeDes = getIntent().getStringExtra("activeDes");
        activeName = getIntent().getStringExtra("activeName");
        activeClassName = getIntent().getStringExtra("activeClassName");
        activeLocation = getIntent().getStringExtra("activeLocation");
        activeStartTime = getIntent().getLongExtra("activeStartTime", 0);
        activeEndTime = getIntent().getLongExtra("activeEndTime", 0);
        activeCreater = getIntent().getStringExtra("activeCreater");

        // These ids must exist in school_active_detail_activity, because setListener calls methods
        // on the results at once and a null view would throw there.
        app_common_back = (ImageView) findViewById(R.id.app_common_back);
        app_common_title = (TextView) findViewById(R.id.app_common_title);
        app_common_edit = (ImageView) findViewById(R.id.app_common_edit);

        school_active_title = (TextView) findViewById(R.id.school_active_title);
        school_active_startTime = (TextView) findViewById(R.id.school_active_startTime);
        school_active_endTime = (TextView) findViewById(R.id.school_active_endTime);
        school_active_location = (TextView) findViewById(R.id.school_active_location);
        school_active_class = (TextView) findViewById(R.id.school_active_class);
        school_active_creater = (TextView) findViewById(R.id.school_active_creater);
        school_active_des = (TextView) findViewById(R.id.school_active_des);

        stickyNavLayout = (StickyNavLayout) findViewById(R.id.id_stick);

        id_stickynavlayout_indicator = (TabsIndicator) findViewById(R.id.id_stickynavlayout_indicator);

        id_stickynavlayout_viewpager = (ViewPager) findViewById(R.id.id_stickynavlayout_viewpager);

        school_active_apply = (TextView) findViewById(R.id.school_active_apply);

        school_active_apply_multi_child = (LinearLayout) findViewById(R.id.school_active_apply_multi_child);
        school_active_apply_child_one = (TextView) findViewById(R.id.school_active_apply_child_one);
        school_active_apply_child_two = (TextView) findViewById(R.id.school_active_apply_child_two);
        school_active_apply_child_three = (TextView) findViewById(R.id.school_active_apply_child_three);

        // Called here and not from onCreate because it needs the views bound just above.
        setListener();
    }

    /**
     * Every clickable view shares this activity as its listener, and onClick tells them apart by
     * view id.
     */
    protected void setListener() {
        //stick
        stickyNavLayout.setOnStickStateChangeListener(onStickStateChangeListener);
        //报名
        school_active_apply.setOnClickListener(this);
        school_active_apply_child_one.setOnClickListener(this);
        school_active_apply_child_two.setOnClickListener(this);
        school_active_apply_child_three.setOnClickListener(this);
        app_common_back.setOnClickListener(this);
        app_common_edit.setOnClickListener(this);
    }


    /**
     * initialize data
     */
    protected void init() {
        // Read here rather than with the other extras; it is still set before any request, since
        // onResume only runs after onCreate.
        activeId = getIntent().getStringExtra("activeId");
        activeType = getIntent().getIntExtra("activeType", 0);
        if (activeType == 0) {
            app_common_title.setText("班级活动");
        } else {
            app_common_title.setText("学校活动");
        }
        // Each null extra leaves just the label prefix, e.g. a null activeLocation shows "地点："
        // with nothing after it.
        school_active_location.setText(activeLocation != null ? "地点：" + activeLocation : "地点：");
        // A missing timestamp is still formatted, as the value 0, with the same pattern the server
        // values use.
        school_active_startTime.setText("开始时间：" + TimeUtils.getFormatTimeFromTimestamp(activeStartTime, "yyyy-MM-dd HH:mm"));
        school_active_endTime.setText("结束时间：" + TimeUtils.getFormatTimeFromTimestamp(activeEndTime, "yyyy-MM-dd HH:mm"));
        school_active_creater.setText(activeCreater != null ? activeCreater : "");
        school_active_class.setText(activeClassName != null ? "班级：" + activeClassName : "班级：");
        school_active_title.setText(activeName != null ? "名称：" + activeName : "名称：");
        school_active_des.setText(activeDes != null ? activeDes : "");

        // Built once per activity; initShowdata assumes both fragments and the adapter already
        // exist.
        initFragmentViews();

    }

    /**
     * Only the selected page matters here; scroll callbacks are ignored.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            currentPosition = position;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Only the top-hidden state is recorded; scrollPercent is ignored.
     */
    private StickyNavLayout.onStickStateChangeListener onStickStateChangeListener = new StickyNavLayout.onStickStateChangeListener() {
        @Override
        public void isStick(boolean isTopHidden) {
            // The comparison just skips a write when the state is unchanged.
            if (lastIsTopHidden != isTopHidden) {
                lastIsTopHidden = isTopHidden;
            }
        }

        @Override
        public void scrollPercent(float percent) {

        }
    };

    @Override
    public void onClick(View v) {
        // Each apply button passes its own user id, its current flag and an index: 0 for the main
        // button and 1 to 3 for the child buttons. For example, tapping the second child button
        // while isChildTwoApply is true calls activeApply(childTwoId, true, 2), which is a
        // sign-up.
        if (v.getId() == app_common_back.getId()) {
            finish();
        } else if (v.getId() == school_active_apply.getId()) {
            activeApply(applyUserId, isApply, 0);
        } else if (v.getId() == school_active_apply_child_one.getId()) {
            activeApply(childOneId, isChildOneApply, 1);
        } else if (v.getId() == school_active_apply_child_two.getId()) {
            activeApply(childTwoId, isChildTwoApply, 2);
        } else if (v.getId() == school_active_apply_child_three.getId()) {
            activeApply(childThreeId, isChildThreeApply, 3);
        } else if (v.getId() == app_common_edit.getId()) {
            // The popup is made once and reused. detailBean may still be null if no fetch has
            // returned, and initShowdata pushes the fresh bean into the popup later. The finish
            // callback lets the popup close this activity.
            if (activeDetailPopWindow == null) {
                activeDetailPopWindow = new ActiveDetailPopWindow(this);
                activeDetailPopWindow.setActiveDetailBean(detailBean);
                activeDetailPopWindow.setFinishSelfInterface(new FinishSelfInterface() {
                    @Override
                    public void finishActiviey() {
                        finish();
                    }
                });
                activeDetailPopWindow.showPopupWindow(app_common_edit);
            } else {
                activeDetailPopWindow.showPopupWindow(app_common_edit);
            }
        }
    }

    private void initFragmentViews() {
        // Titles have no counts at first; initShowdata replaces them with titles carrying the list
        // sizes.
        String[] titles = new String[]{"已报名", "未报名"};
        fragments = new ArrayList<>();
        activeSignUpFragment = ActiveSignUpFragment.newInstance();
        activeUnSignUpFragment = ActiveUnSignUpFragment.newInstance();
        // Both fragments call back into initDetailInfo, so a change made from either list fetches
        // the whole detail again and refreshes the tab counts and the buttons.
        activeSignUpFragment.setActiveDetailRefreshListener(new ActiveDetailRefreshListener() {
            @Override
            public void refresh() {
                initDetailInfo();
            }
        });
        activeUnSignUpFragment.setActiveDetailRefreshListener(new ActiveDetailRefreshListener() {
            @Override
            public void refresh() {
                initDetailInfo();
            }
        });
        // Page 0 is the signed-up list and page 1 the not-signed-up list, matching the order of
        // titles.
        fragments.add(activeSignUpFragment);
        fragments.add(activeUnSignUpFragment);
        adapter = new BaseFragmentPagerAdapter(getSupportFragmentManager(), fragments, titles);
        id_stickynavlayout_viewpager.setAdapter(adapter);
        id_stickynavlayout_viewpager.setOnPageChangeListener(pageChangeListener);
        // Binds the indicator to the pager at currentPosition, which is 0 on this first call, and
        // selects the same page.
        id_stickynavlayout_indicator.setViewPager(currentPosition, id_stickynavlayout_viewpager, false);
        id_stickynavlayout_viewpager.setCurrentItem(currentPosition);
    }

    /**
     * The last non-null detail response; it stays null until the first fetch succeeds and is
     * handed to the popup.
     */
    private ActiveDetailBean detailBean;

    public void initDetailInfo() {
        // GETs the detail for activeId, tagged with this activity. It is called from onResume,
        // from both fragments' refresh callbacks and after each successful apply or cancel.
        GetRequest getRequest = OkHttpUtils.get(API.SCHOOL_ACTIVIE_DETAIL)
                .tag(this)
                .params("activityId", activeId);
        getRequest.execute(new JsonCallback<ActiveDetailBean>(ActiveDetailBean.class, getApplicationContext(), 0) {
            @Override
            public void onSuccess(ActiveDetailBean activeDetailBean, Call call, Response response) {
                // Only a non-null bean redraws the screen; failures go to JsonCallback's own
                // onError handling.
                if (activeDetailBean != null) {
                    initShowdata(activeDetailBean);
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
            }
        });
    }

    private void initShowdata(ActiveDetailBean detailBean) {
        // Cached first so that a popup made later in onClick receives it; an existing popup is
        // updated right away.
        this.detailBean = detailBean;
        if (activeDetailPopWindow != null) {
            activeDetailPopWindow.setActiveDetailBean(this.detailBean);
        }

        // Newlines in the address become spaces so the location reads as one line, e.g. "A\nB"
        // shows as "地点：A B".
        String tmp_address = detailBean.getAddress() != null ? detailBean.getAddress().replace("\n", " ") : null;

        school_active_location.setText(detailBean.getAddress() != null ? "地点：" + tmp_address : "地点：");
        school_active_startTime.setText("开始时间：" + TimeUtils.getFormatTimeFromTimestamp(detailBean.getStartTime(), "yyyy-MM-dd HH:mm"));
        school_active_endTime.setText("结束时间：" + TimeUtils.getFormatTimeFromTimestamp(detailBean.getEndTime(), "yyyy-MM-dd HH:mm"));
        school_active_class.setText(detailBean.getClassName() != null ? "班级：" + detailBean.getClassName() : "班级：");
        school_active_title.setText(detailBean.getName() != null ? "名称：" + detailBean.getName() : "名称：");
        school_active_des.setText(detailBean.getActiveDes() != null ? detailBean.getActiveDes() : "");
        initApplyButton(detailBean);

        // Both lists are used without null checks. Their sizes go into the tab titles, e.g. 5 and
        // 12 give "已报名(5)" and "未报名(12)".
        int applylistSize = detailBean.getApplyList().size();
        int UnapplyListSize = detailBean.getUnApplyList().size();
        activeUnSignUpFragment.setDatasList(detailBean.getUnApplyList());
        // Manager mode is switched on only when the current account created the activity, the
        // status is 1 and the user type is 4 or 12; this class never switches it off again.
        if (detailBean.getCreaterUserId().equals(account.getUserId())
                && detailBean.getActiveStatus() == 1
                && (account.getUserType() == 4
                || account.getUserType() == 12)) {
            activeUnSignUpFragment.setNeedManager(true);
        }
        // Each fragment receives the activity id together with its list, and the same check
        // repeats for the signed-up fragment below.
        activeUnSignUpFragment.setActivityId(activeId);
        activeSignUpFragment.setDatasList(detailBean.getApplyList());
        if (detailBean.getCreaterUserId().equals(account.getUserId())
                && detailBean.getActiveStatus() == 1
                && (account.getUserType() == 4
                || account.getUserType() == 12)) {
            activeSignUpFragment.setNeedManager(true);
        }
        activeSignUpFragment.setActivityId(activeId);
        String[] newTitles = new String[]{"已报名(" + applylistSize + ")", "未报名(" + UnapplyListSize + ")"};
        // The new titles are set and the adapter notified, then the indicator is bound again at
        // currentPosition so the labels refresh without jumping back to the first tab.
        adapter.setTitles(newTitles);
        adapter.notifyDataSetChanged();
        id_stickynavlayout_indicator.setViewPager(currentPosition, id_stickynavlayout_viewpager, false);

    }

    private void initApplyButton(ActiveDetailBean detailBean) {
        // Branches on the account's user type: 4 or 12, then 2, then 1. For any other type the
        // buttons are left as they were.
        if (account.getUserType() == 4
                || account.getUserType() == 12) {
            // For these types the main button is a non-clickable status label showing the server's
            // status text, with its text colour chosen by status: one colour for 0 and 1, another
            // for 2 and 3, a third for 4. Any other status keeps the previous colour.
            school_active_apply.setVisibility(View.VISIBLE);
            school_active_apply.setClickable(false);
            school_active_apply.setText(detailBean.getActiveStatusMean());
            if (detailBean.getActiveStatus() == 0
                    || detailBean.getActiveStatus() == 1) {
                school_active_apply.setTextColor(Color.parseColor("#ffffff"));
                school_active_apply.setBackgroundResource(R.drawable.school_active_contiue_and_end);
            } else if (detailBean.getActiveStatus() == 2) {
                school_active_apply.setTextColor(Color.parseColor("#c3c9d2"));
                school_active_apply.setBackgroundResource(R.drawable.school_active_contiue_and_end);
            } else if (detailBean.getActiveStatus() == 3) {
                school_active_apply.setTextColor(Color.parseColor("#c3c9d2"));
                school_active_apply.setBackgroundResource(R.drawable.school_active_contiue_and_end);
            } else if (detailBean.getActiveStatus() == 4) {
                school_active_apply.setTextColor(Color.parseColor("#666666"));
                school_active_apply.setBackgroundResource(R.drawable.school_active_contiue_and_end);
            }
            // The edit icon appears only to the activity's creator while the status is 0 or 3, and
            // it is hidden otherwise. Other user types never change its visibility here.
            if (detailBean.getCreaterUserId().equals(account.getUserId())
                    && (detailBean.getActiveStatus() == 0 || detailBean.getActiveStatus() == 3)
                    && (account.getUserType() == 4
                    || account.getUserType() == 12)) {
                app_common_edit.setVisibility(View.VISIBLE);
            } else {
                app_common_edit.setVisibility(View.GONE);
            }
        } else if (account.getUserType() == 2) {
            // Only status 0 allows signing up. One child uses the main button, two or three
            // children use the child row, and more than three get a status label. A null or empty
            // list changes nothing.
            ArrayList<ActiveApplyChildBean> childrenList = detailBean.getChildrenList();
            if (detailBean.getActiveStatus() == 0) {
                if (childrenList != null && childrenList.size() != 0) {
                    if (childrenList.size() == 2) {
                        // The third child button's visibility is not touched in the two-child
                        // case.
                        school_active_apply_multi_child.setVisibility(View.VISIBLE);
                        ActiveApplyChildBean childBean1 = childrenList.get(0);
                        ActiveApplyChildBean childBean2 = childrenList.get(1);
                        childOneId = childBean1.getUserId();
                        childTwoId = childBean2.getUserId();
                        childOneName = childBean1.getUserName();
                        childTwoName = childBean2.getUserName();
                        // A child status of 0 means not yet signed up, so the button offers
                        // "<name>报名" and the flag is true; any other status shows "取消报名" and the
                        // flag is false.
                        if (childBean1.getStatus() == 0) {
                            isChildOneApply = true;
                            school_active_apply_child_one.setText(childOneName + "报名");
                            school_active_apply_child_one.setTextColor(Color.parseColor("#ffffff"));
                            school_active_apply_child_one.setBackgroundResource(R.drawable.school_active_signup_selector);
                        } else {
                            isChildOneApply = false;
                            school_active_apply_child_one.setText("取消报名");
                            school_active_apply_child_one.setTextColor(Color.parseColor("#ffffff"));
                            school_active_apply_child_one.setBackgroundResource(R.drawable.school_active_unsignup_selector);
                        }
                        if (childBean2.getStatus() == 0) {
                            isChildTwoApply = true;
                            school_active_apply_child_two.setText(childTwoName + "报名");
                            school_active_apply_child_two.setTextColor(Color.parseColor("#ffffff"));
                            school_active_apply_child_two.setBackgroundResource(R.drawable.school_active_signup_selector);
                        } else {
                            isChildTwoApply = false;
                            school_active_apply_child_two.setText("取消报名");
                            school_active_apply_child_two.setTextColor(Color.parseColor("#ffffff"));
                            school_active_apply_child_two.setBackgroundResource(R.drawable.school_active_unsignup_selector);
                        }
                    } else if (childrenList.size() == 1) {
                        school_active_apply_multi_child.setVisibility(View.GONE);
                        school_active_apply.setVisibility(View.VISIBLE);

                        // A single child reuses the main button and applyUserId, and stores the
                        // name in childOneName, which onSuccess reads to rebuild the label for
                        // index 0 when the user type is 2.
                        ActiveApplyChildBean childBean3 = childrenList.get(0);
                        applyUserId = childBean3.getUserId();
                        childOneName = childBean3.getUserName();
                        if (childBean3.getStatus() == 0) {
                            isApply = true;
                            school_active_apply.setText(childOneName + "报名");
                            school_active_apply.setTextColor(Color.parseColor("#ffffff"));
                            school_active_apply.setBackgroundResource(R.drawable.school_active_signup_selector);
                        } else {
                            isApply = false;
                            school_active_apply.setText("取消报名");
                            school_active_apply.setTextColor(Color.parseColor("#ffffff"));
                            school_active_apply.setBackgroundResource(R.drawable.school_active_unsignup_selector);
                        }
                    } else if (childrenList.size() == 3) {
                        // The third button is shown explicitly, and each of the three is set up
                        // the same way as in the two-child case.
                        school_active_apply_multi_child.setVisibility(View.VISIBLE);
                        school_active_apply_child_three.setVisibility(View.VISIBLE);
                        ActiveApplyChildBean childBean1 = childrenList.get(0);
                        ActiveApplyChildBean childBean2 = childrenList.get(1);
                        ActiveApplyChildBean childBean3 = childrenList.get(2);
                        childOneId = childBean1.getUserId();
                        childTwoId = childBean2.getUserId();
                        childThreeId = childBean3.getUserId();
                        childOneName = childBean1.getUserName();
                        childTwoName = childBean2.getUserName();
                        childThreeName = childBean3.getUserName();
                        if (childBean1.getStatus() == 0) {
                            isChildOneApply = true;
                            school_active_apply_child_one.setText(childOneName + "报名");
                            school_active_apply_child_one.setTextColor(Color.parseColor("#ffffff"));
                            school_active_apply_child_one.setBackgroundResource(R.drawable.school_active_signup_selector);
                        } else {
                            isChildOneApply = false;
                            school_active_apply_child_one.setText("取消报名");
                            school_active_apply_child_one.setTextColor(Color.parseColor("#ffffff"));
                            school_active_apply_child_one.setBackgroundResource(R.drawable.school_active_unsignup_selector);
                        }
                        if (childBean2.getStatus() == 0) {
                            isChildTwoApply = true;
                            school_active_apply_child_two.setText(childTwoName + "报名");
                            school_active_apply_child_two.setTextColor(Color.parseColor("#ffffff"));
                            school_active_apply_child_two.setBackgroundResource(R.drawable.school_active_signup_selector);
                        } else {
                            isChildTwoApply = false;
                            school_active_apply_child_two.setText("取消报名");
                            school_active_apply_child_two.setTextColor(Color.parseColor("#ffffff"));
                            school_active_apply_child_two.setBackgroundResource(R.drawable.school_active_unsignup_selector);
                        }
                        if (childBean3.getStatus() == 0) {
                            isChildThreeApply = true;
                            school_active_apply_child_three.setText(childThreeName + "报名");
                            school_active_apply_child_three.setTextColor(Color.parseColor("#ffffff"));
                            school_active_apply_child_three.setBackgroundResource(R.drawable.school_active_signup_selector);
                        } else {
                            isChildThreeApply = false;
                            school_active_apply_child_three.setText("取消报名");
                            school_active_apply_child_three.setTextColor(Color.parseColor("#ffffff"));
                            school_active_apply_child_three.setBackgroundResource(R.drawable.school_active_unsignup_selector);
                        }
                    } else if (childrenList.size() > 3) {

                        // With more than three children no per-child buttons are offered; the main
                        // button becomes a non-clickable status label.
                        school_active_apply.setVisibility(View.VISIBLE);
                        school_active_apply.setClickable(false);
                        school_active_apply.setText(detailBean.getActiveStatusMean());
                        school_active_apply.setTextColor(Color.parseColor("#ffffff"));
                        school_active_apply.setBackgroundResource(R.drawable.school_active_contiue_and_end);

                    }
                }
            } else if (detailBean.getActiveStatus() == 1) {
                // For any status other than 0 the child row is hidden and the main button becomes
                // a non-clickable label showing the server's status text. Status 1 uses one text
                // colour, and 2 and the remaining statuses use another.
                school_active_apply_multi_child.setVisibility(View.GONE);
                school_active_apply.setVisibility(View.VISIBLE);
                school_active_apply.setClickable(false);
                school_active_apply.setText(detailBean.getActiveStatusMean());
                school_active_apply.setTextColor(Color.parseColor("#ffffff"));
                school_active_apply.setBackgroundResource(R.drawable.school_active_contiue_and_end);
            } else if (detailBean.getActiveStatus() == 2) {
                school_active_apply_multi_child.setVisibility(View.GONE);
                school_active_apply.setVisibility(View.VISIBLE);
                school_active_apply.setClickable(false);
                school_active_apply.setText(detailBean.getActiveStatusMean());
                school_active_apply.setTextColor(Color.parseColor("#c3c9d2"));
                school_active_apply.setBackgroundResource(R.drawable.school_active_contiue_and_end);
            } else {
                school_active_apply_multi_child.setVisibility(View.GONE);
                school_active_apply.setVisibility(View.VISIBLE);
                school_active_apply.setClickable(false);
                school_active_apply.setText(detailBean.getActiveStatusMean());
                school_active_apply.setTextColor(Color.parseColor("#c3c9d2"));
                school_active_apply.setBackgroundResource(R.drawable.school_active_contiue_and_end);

            }

        } else if (account.getUserType() == 1) {
            // The account applies for itself. At status 0, studentStatus 0 means not yet signed
            // up; for statuses other than 0 to 3 the button is shown but its text is not set here.
            school_active_apply.setVisibility(View.VISIBLE);
            if (detailBean.getActiveStatus() == 0) {
                applyUserId = account.getUserId();
                if (detailBean.getStudentStatus() == 0) {
                    isApply = true;
                    school_active_apply.setText("我要报名");
                    school_active_apply.setTextColor(Color.parseColor("#ffffff"));
                    school_active_apply.setBackgroundResource(R.drawable.school_active_signup_selector);
                } else {
                    isApply = false;
                    school_active_apply.setText("取消报名");
                    school_active_apply.setTextColor(Color.parseColor("#ffffff"));
                    school_active_apply.setBackgroundResource(R.drawable.school_active_unsignup_selector);
                }
            } else if (detailBean.getActiveStatus() == 1) {
                school_active_apply.setClickable(false);
                school_active_apply.setText(detailBean.getActiveStatusMean());
                school_active_apply.setTextColor(Color.parseColor("#ffffff"));
                school_active_apply.setBackgroundResource(R.drawable.school_active_contiue_and_end);
            } else if (detailBean.getActiveStatus() == 2) {
                school_active_apply.setClickable(false);
                school_active_apply.setText(detailBean.getActiveStatusMean());
                school_active_apply.setTextColor(Color.parseColor("#c3c9d2"));
                school_active_apply.setBackgroundResource(R.drawable.school_active_contiue_and_end);
            } else if (detailBean.getActiveStatus() == 3) {
                school_active_apply.setClickable(false);
                school_active_apply.setText(detailBean.getActiveStatusMean());
                school_active_apply.setTextColor(Color.parseColor("#c3c9d2"));
                school_active_apply.setBackgroundResource(R.drawable.school_active_contiue_and_end);
            }
        }
    }

    /**
     * The POST carries only the activity id and the user id, with no apply-or-cancel field.
     * misApply and witch decide only how the UI changes afterwards.
     */
    private void activeApply(final String userId, final boolean misApply, final int witch) {
        PostRequest postRequest = OkHttpUtils.post(API.SCHOOL_ACTIVE_APPLY)
                .tag(this)
                .params("activityId", activeId)
                .params("activityUser", userId);

        postRequest.execute(new JsonCallback<Integer>(Integer.class, getApplicationContext()) {
            @Override
            public void onSuccess(Integer integer, Call call, Response response) {
                // Only a result of 0 counts as success; any other integer leaves the buttons and
                // flags unchanged and shows nothing.
                if (integer.equals(0)) {
                    // The refetch runs asynchronously. The button is updated at once below, and
                    // initApplyButton later redraws it from the server's state when the response
                    // arrives.
                    initDetailInfo();
                    // misApply true means a sign-up was sent, so the chosen button switches to its
                    // cancel state; e.g. witch 2 sets isChildTwoApply to false and shows "取消报名".
                    if (misApply) {
                        switch (witch) {
                            case 0:
                                isApply = false;
                                school_active_apply.setText("取消报名");
                                school_active_apply.setTextColor(Color.parseColor("#ffffff"));
                                school_active_apply.setBackgroundResource(R.drawable.school_active_unsignup_selector);
                                break;
                            case 1:
                                isChildOneApply = false;
                                school_active_apply_child_one.setText("取消报名");
                                school_active_apply_child_one.setTextColor(Color.parseColor("#ffffff"));
                                school_active_apply_child_one.setBackgroundResource(R.drawable.school_active_unsignup_selector);
                                break;
                            case 2:
                                isChildTwoApply = false;
                                school_active_apply_child_two.setText("取消报名");
                                school_active_apply_child_two.setTextColor(Color.parseColor("#ffffff"));
                                school_active_apply_child_two.setBackgroundResource(R.drawable.school_active_unsignup_selector);
                                break;
                            case 3:
                                isChildThreeApply = false;
                                school_active_apply_child_three.setText("取消报名");
                                school_active_apply_child_three.setTextColor(Color.parseColor("#ffffff"));
                                school_active_apply_child_three.setBackgroundResource(R.drawable.school_active_unsignup_selector);
                                break;
                        }
                    } else {
                        // A cancel succeeded, so the button offers sign-up again. For index 0 the
                        // label depends on the user type: type 2 shows the single child's name,
                        // and others show "我要报名".
                        switch (witch) {
                            case 0:
                                isApply = true;
                                if (account.getUserType() == 2) {
                                    school_active_apply.setText(childOneName + "报名");
                                    school_active_apply.setTextColor(Color.parseColor("#ffffff"));
                                    school_active_apply.setBackgroundResource(R.drawable.school_active_signup_selector);
                                } else {
                                    school_active_apply.setText("我要报名");
                                    school_active_apply.setTextColor(Color.parseColor("#ffffff"));
                                    school_active_apply.setBackgroundResource(R.drawable.school_active_signup_selector);
                                }
                                break;
                            case 1:
                                isChildOneApply = true;
                                school_active_apply_child_one.setText(childOneName + "报名");
                                school_active_apply_child_one.setTextColor(Color.parseColor("#ffffff"));
                                school_active_apply_child_one.setBackgroundResource(R.drawable.school_active_signup_selector);
                                break;
                            case 2:
                                isChildTwoApply = true;
                                school_active_apply_child_two.setText(childTwoName + "报名");
                                school_active_apply_child_two.setTextColor(Color.parseColor("#ffffff"));
                                school_active_apply_child_two.setBackgroundResource(R.drawable.school_active_signup_selector);
                                break;
                            case 3:
                                isChildThreeApply = true;
                                school_active_apply_child_three.setText(childThreeName + "报名");
                                school_active_apply_child_three.setTextColor(Color.parseColor("#ffffff"));
                                school_active_apply_child_three.setBackgroundResource(R.drawable.school_active_signup_selector);
                                break;
                        }
                    }
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // Each flag is set back to the value passed in, misApply, so the next tap retries
                // the same action; the labels are not changed, and the toast text says which
                // action failed.
                if (misApply) {
                    switch (witch) {
                        case 0:
                            isApply = true;
                            break;
                        case 1:
                            isChildOneApply = true;
                            break;
                        case 2:
                            isChildTwoApply = true;
                            break;
                        case 3:
                            isChildThreeApply = true;
                            break;
                    }
                    Toast.makeText(ActiveDetailActivity.this, "报名失败", Toast.LENGTH_SHORT).show();
                } else {
                    switch (witch) {
                        case 0:
                            isApply = false;
                            break;
                        case 1:
                            isChildOneApply = false;
                            break;
                        case 2:
                            isChildTwoApply = false;
                            break;
                        case 3:
                            isChildThreeApply = false;
                            break;
                    }
                    Toast.makeText(ActiveDetailActivity.this, "取消报名失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        // The account is reloaded on every resume, before the fetch whose response reads it, so a
        // changed login shows in the buttons.
        super.onResume();
        // Baidu Mobile Stats page tracking, paired with the call in onPause.
        StatService.onResume(this);
        account = AccountUtils.getLoginAccount(this);
        // Re-applies the sticky layout's setup each time the screen returns.
        stickyNavLayout.setisStickNavAndScroll();
        initDetailInfo();
    }


    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // A still-showing popup is dismissed before the activity goes away, and the reference is
        // dropped.
        super.onDestroy();
        if (activeDetailPopWindow != null) {
            if (activeDetailPopWindow.isShowing()) {
                activeDetailPopWindow.dismiss();
            }
            activeDetailPopWindow = null;
        }
    }

    /**
     * Created lazily on the first tap of the edit icon and kept for reuse until onDestroy.
     */
    private ActiveDetailPopWindow activeDetailPopWindow;

    /**
     * Callback the popup uses to close this activity; onClick supplies an implementation that
     * calls finish.
     */
    public interface FinishSelfInterface {
        public void finishActiviey();
    }


}
