/*
 * Shows the detail page of one club activity and lets the signed-in user sign up or cancel, for
 * themselves or for up to three children. onCreate binds views, seeds the header from Intent
 * extras and builds the two list fragments. onResume then calls initDetailInfo, whose response
 * goes to initShowdata, which refreshes the header, the apply buttons, both fragments and the tab
 * titles. A press on an apply button goes through activeApply, which posts the toggle and, when
 * the server answers 0, fetches the detail again. The click handlers rely on the flag and id
 * fields that initApplyButton fills from the last response.
 */
package cn.com.melvonex.lxx.module.school.club.clubactivity;

import android.content.Intent;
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
import cn.com.melvonex.lxx.module.school.active.ActiveDetailActivity;
import cn.com.melvonex.lxx.module.school.active.ActiveDetailRefreshListener;
import cn.com.melvonex.lxx.module.school.active.ActiveSignUpFragment;
import cn.com.melvonex.lxx.module.school.active.ActiveUnSignUpFragment;
import cn.com.melvonex.lxx.module.school.active.bean.ActiveApplyChildBean;
import cn.com.melvonex.lxx.module.school.active.bean.ActiveDetailBean;
import cn.com.melvonex.lxx.module.school.active.widget.StickyNavLayout;
import cn.com.melvonex.lxx.ui.tabsindicator.TabsIndicator;

import com.lzy.okhttputils.OkHttpUtils;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Hosts a sticky header above a ViewPager. The fragments and the adapter must exist before any
 * detail response arrives, because initShowdata writes into them without null checks.
 */
public class ClubActiveDetailActivity extends FragmentActivity implements View.OnClickListener {

    private StickyNavLayout stickyNavLayout;
    /**
     * Fragment for the first tab; it receives getApplyList() from each response.
     */
    private ActiveSignUpFragment activeSignUpFragment;
    /**
     * Fragment for the second tab; it receives getUnApplyList() from each response.
     */
    private ActiveUnSignUpFragment activeUnSignUpFragment;
    /**
     * Page list handed to the adapter. Index 0 is the sign-up fragment and index 1 the other,
     * matching the order of the titles.
     */
    private ArrayList<BaseFragment> fragments;

    private TabsIndicator id_stickynavlayout_indicator;
    private ViewPager id_stickynavlayout_viewpager;
    private ImageView app_common_back, app_common_edit;
    /**
     * Kept as a field so initShowdata can replace its titles and notify it after each response.
     */
    private BaseFragmentPagerAdapter adapter;
    private TextView app_common_title;
    private TextView school_active_title, school_active_startTime, school_active_endTime,
            school_active_location, school_active_creater, school_active_des;
    private TextView school_active_apply, school_active_apply_child_one, school_active_apply_child_two, school_active_apply_child_three;
    private LinearLayout school_active_apply_multi_child;

    private int currentPosition;//Viewpage当前选项页
    /**
     * Last stick state reported by the sticky layout; it is only stored, and nothing in this class
     * reads it.
     */
    private boolean lastIsTopHidden;

    /**
     * Last server response, handed to the edit popup. It stays null until the first fetch
     * succeeds.
     */
    private ActiveDetailBean detailBean;

    /**
     * Sent as activityId to both endpoints and passed to both fragments. It is read once from the
     * Intent in init.
     */
    private String activeId;
    private String activeName;
    private String activeClassName;
    private String activeLocation;
    /**
     * Start and end default to 0 when the Intent lacks them, and that 0 is still formatted into
     * the header until a response replaces it.
     */
    private long activeStartTime;
    private long activeEndTime;
    private String activeCreater;
    private String activeDes;

    /**
     * Signed-in account, read in init. Its user type decides whether the single button or the
     * child buttons are used, both when drawing and after a toggle.
     */
    private Account account;
    /**
     * True when the next press of the single button should sign up, false when it should cancel.
     * It is set from each response and flipped by activeApply on success.
     */
    private boolean isApply = false;
    /**
     * Same meaning as isApply, for the first, second and third child buttons respectively.
     */
    private boolean isChildOneApply = false;
    private boolean isChildTwoApply = false;
    private boolean isChildThreeApply = false;
    /**
     * User id posted by the single button: the account's own id for user types 1, 4 and 12, or the
     * only child's id for type 2 with one child.
     */
    private String applyUserId = "";
    /**
     * Child ids and names stay empty until a response with two or three children fills them. The
     * names are reused to rebuild button labels after a cancel succeeds.
     */
    private String childOneId = "";
    private String childTwoId = "";
    private String childThreeId = "";
    private String childOneName = "";
    private String childTwoName = "";
    private String childThreeName = "";

    /**
     * Created on the first edit click and reused afterwards; released in onDestroy.
     */
    private ActiveDetailPopWindow activeDetailPopWindow;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById below, or every lookup would return null.
        loadViewLayout();
        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.app_common_top));
        // Views are bound before init writes text into them.
        findViewById();
        // init only shows Intent data and builds the pager; server data arrives later through
        // onResume.
        init();
    }

    protected void loadViewLayout() {
        setContentView(R.layout.club_active_detail_activity);
    }


    /**
     * Besides binding views, this reads the header values from the Intent and attaches listeners
     * last, so no listener is set on an unbound view.
     */
    protected void findViewById() {

        activeDes = getIntent().getStringExtra("activeDes");
        activeName = getIntent().getStringExtra("activeName");
        activeClassName = getIntent().getStringExtra("activeClassName");
        activeLocation = getIntent().getStringExtra("activeLocation");
        activeStartTime = getIntent().getLongExtra("activeStartTime", 0);
        activeEndTime = getIntent().getLongExtra("activeEndTime", 0);
        activeCreater = getIntent().getStringExtra("activeCreater");

        app_common_back = (ImageView) findViewById(R.id.app_common_back);
        app_common_title = (TextView) findViewById(R.id.app_common_title);
        app_common_edit = (ImageView) findViewById(R.id.app_common_edit);

        school_active_title = (TextView) findViewById(R.id.school_active_title);
        school_active_startTime = (TextView) findViewById(R.id.school_active_startTime);
        school_active_endTime = (TextView) findViewById(R.id.school_active_endTime);
        school_active_location = (TextView) findViewById(R.id.school_active_location);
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

        // Called last so that every view it touches is already bound.
        setListener();
    }

    protected void setListener() {
        stickyNavLayout.setOnStickStateChangeListener(onStickStateChangeListener);

        // All apply buttons and both title-bar images share this activity's onClick, which tells
        // them apart by view id.
        school_active_apply.setOnClickListener(this);
        school_active_apply_child_one.setOnClickListener(this);
        school_active_apply_child_two.setOnClickListener(this);
        school_active_apply_child_three.setOnClickListener(this);
        app_common_back.setOnClickListener(this);
        app_common_edit.setOnClickListener(this);

    }

    /**
     * Fills the header from the Intent values read in findViewById, so the page shows content
     * before the first response arrives; initShowdata later overwrites the same views.
     */
    protected void init() {
        activeId = getIntent().getStringExtra("activeId");

        // Read before any fetch. initApplyButton and activeApply call its getUserType without a
        // null check.
        account = AccountUtils.getLoginAccount(ClubActiveDetailActivity.this);

        app_common_title.setText("\u793e\u56e2\u6d3b\u52a8");
        // A null extra shows only the label prefix, so these views never display the text null.
        school_active_location.setText(activeLocation != null ? "\u5730\u70b9\uff1a" + activeLocation : "\u5730\u70b9\uff1a");
        school_active_startTime.setText("\u5f00\u59cb\u65f6\u95f4\uff1a" + TimeUtils.getFormatTimeFromTimestamp(activeStartTime, "yyyy-MM-dd HH:mm"));
        school_active_endTime.setText("\u7ed3\u675f\u65f6\u95f4\uff1a" + TimeUtils.getFormatTimeFromTimestamp(activeEndTime, "yyyy-MM-dd HH:mm"));
        school_active_creater.setText(activeCreater != null ? activeCreater : "");
        school_active_title.setText(activeName != null ? "\u540d\u79f0\uff1a" + activeName : "\u540d\u79f0\uff1a");
        school_active_des.setText(activeDes != null ? activeDes : "");
        // Creates the fragments and the adapter now, before onResume starts the first fetch that
        // fills them.
        initFragmentViews();
    }

    /**
     * Dispatches on view id. Each apply button passes its own id field, its current flag and an
     * index 0 to 3 that activeApply uses to pick which flag and view to update.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == app_common_back.getId()) {
            finish();
        } else if (v.getId() == school_active_apply.getId()) {
            // Index 0 is the single button. It serves both a user's own sign-up and a parent with
            // exactly one child.
            activeApply(applyUserId, isApply, 0);
        } else if (v.getId() == school_active_apply_child_one.getId()) {
            activeApply(childOneId, isChildOneApply, 1);
        } else if (v.getId() == school_active_apply_child_two.getId()) {
            activeApply(childTwoId, isChildTwoApply, 2);
        } else if (v.getId() == school_active_apply_child_three.getId()) {
            activeApply(childThreeId, isChildThreeApply, 3);
        } else if (v.getId() == app_common_edit.getId()) {
            // The edit image only becomes visible after a response with getIsEdit() equal to 1, so
            // detailBean is already set when the popup is first built here.
            if (activeDetailPopWindow == null) {
                activeDetailPopWindow = new ActiveDetailPopWindow(ClubActiveDetailActivity.this);
                // Lets the popup close this activity through the callback.
                activeDetailPopWindow.setFinishSelfInterface(new ActiveDetailActivity.FinishSelfInterface() {
                    @Override
                    public void finishActiviey() {
                        finish();
                    }
                });
                activeDetailPopWindow.setActiveDetailBean(detailBean);
                activeDetailPopWindow.showPopupWindow(app_common_edit);
            } else {
                // Later clicks reuse the popup; initShowdata keeps its bean current with each
                // response.
                activeDetailPopWindow.showPopupWindow(app_common_edit);
            }
        }
    }


    /**
     * Builds the two-tab pager. Both fragments call back into initDetailInfo through their refresh
     * listener, so a change made inside either list reloads the whole page, including the counts
     * in the tab titles.
     */
    private void initFragmentViews() {

        // Initial titles carry no counts; initShowdata replaces them with titles that include the
        // list sizes.
        String[] titles = new String[]{"\u5df2\u62a5\u540d", "\u672a\u62a5\u540d",};

        fragments = new ArrayList<>();

        activeSignUpFragment = ActiveSignUpFragment.newInstance();
        activeUnSignUpFragment = ActiveUnSignUpFragment.newInstance();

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

        fragments.add(activeSignUpFragment);
        fragments.add(activeUnSignUpFragment);

        // The adapter receives the fragment manager, the page list and the titles, whose order
        // must match the page order.
        adapter = new BaseFragmentPagerAdapter(getSupportFragmentManager(), fragments, titles);

        id_stickynavlayout_viewpager.setAdapter(adapter);

        id_stickynavlayout_viewpager.setOnPageChangeListener(pageChangeListener);

        // Binds the indicator to the pager at currentPosition, which is 0 on first creation.
        id_stickynavlayout_indicator.setViewPager(currentPosition, id_stickynavlayout_viewpager, false);

        id_stickynavlayout_viewpager.setCurrentItem(currentPosition);
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Remembered so initShowdata can rebind the indicator to the page the user is on.
            currentPosition = position;
        }
    };


    /**
     * Listener for the sticky header; only the stick flag is tracked, and the scroll percent is
     * ignored.
     */
    private StickyNavLayout.onStickStateChangeListener onStickStateChangeListener = new StickyNavLayout.onStickStateChangeListener() {
        @Override
        public void isStick(boolean mIsset) {

            // Compared first so only actual changes are written.
            if (lastIsTopHidden != mIsset) {
                lastIsTopHidden = mIsset;
            }
        }

        @Override
        public void scrollPercent(float percent) {
        }
    };

    /**
     * Fetches the activity detail by activeId. It runs on every onResume, after a successful apply
     * toggle and on fragment refresh requests, and each call issues a fresh request. A null body
     * is ignored, so the page keeps its last data.
     */
    private void initDetailInfo() {
        OkHttpUtils.get(API.ASSOCIATION_ACTIVITY_DETAILS)
                .params("activityId", activeId)
                .execute(new JsonCallback<ActiveDetailBean>(ActiveDetailBean.class, getApplicationContext(), 0) {

                    @Override
                    public void onSuccess(ActiveDetailBean activeDetailBean, Call call, Response response) {
                        if (activeDetailBean != null) {

                            // All view updates for the response happen in initShowdata.
                            initShowdata(activeDetailBean);
                        }
                    }
                });
    }

    /**
     * Applies one response to the whole page: header texts, apply buttons, both fragments and the
     * tab titles, in that order. Both list getters are read with size() below, so the response
     * must carry both lists.
     */
    private void initShowdata(ActiveDetailBean detailBean) {
        // Stored first so the popup and later clicks see the newest data.
        this.detailBean = detailBean;
        if (activeDetailPopWindow != null) {
            activeDetailPopWindow.setActiveDetailBean(this.detailBean);
        }
        // The address is trimmed and its newlines become spaces, so it stays on one line; for
        // example "Hall A\nRoom 2 " becomes "Hall A Room 2".
        String location = detailBean.getAddress() != null ? detailBean.getAddress().trim().replace("\n", " ") : "";
        school_active_location.setText(detailBean.getAddress() != null ? "\u5730\u70b9\uff1a" + location : "\u5730\u70b9\uff1a");
        school_active_startTime.setText("\u5f00\u59cb\u65f6\u95f4\uff1a" + TimeUtils.getFormatTimeFromTimestamp(detailBean.getStartTime(), "yyyy-MM-dd HH:mm"));
        school_active_endTime.setText("\u7ed3\u675f\u65f6\u95f4\uff1a" + TimeUtils.getFormatTimeFromTimestamp(detailBean.getEndTime(), "yyyy-MM-dd HH:mm"));
        school_active_title.setText(detailBean.getName() != null ? "\u540d\u79f0\uff1a" + detailBean.getName(): "\u540d\u79f0\uff1a");
        school_active_des.setText(detailBean.getActiveDes() != null ? detailBean.getActiveDes(): "");

        // Buttons are rebuilt from this response before the lists are handed on.
        initApplyButton(detailBean);

        int applylistSize = detailBean.getApplyList().size();
        int UnapplyListSize = detailBean.getUnApplyList().size();

        activeUnSignUpFragment.setDatasList(detailBean.getUnApplyList());
        // Manager mode is switched on only for admins when getActiveStatus() is 1. It is never
        // switched off here, so a fragment keeps it once set.
        if (detailBean.getIsAdmin() == 1 && detailBean.getActiveStatus() == 1) {
            activeUnSignUpFragment.setNeedManager(true);
        }
        // The fragments receive the id so they can act on this activity themselves.
        activeUnSignUpFragment.setActivityId(activeId);

        // The first tab's fragment gets the same treatment as the second above, with the sign-up
        // list.
        activeSignUpFragment.setDatasList(detailBean.getApplyList());
        if (detailBean.getIsAdmin() == 1 && detailBean.getActiveStatus() == 1) {
            activeSignUpFragment.setNeedManager(true);
        }
        activeSignUpFragment.setActivityId(activeId);


        // Titles carry the current sizes; with 3 signed up and 5 not, the counts in parentheses
        // read 3 and 5.
        String[] newTitles = new String[]{"\u5df2\u62a5\u540d(" + applylistSize + ")",
                "\u672a\u62a5\u540d(" + UnapplyListSize + ")"};

        adapter.setTitles(newTitles);
        // notifyDataSetChanged lets the pager pick up the new titles. The indicator is then
        // rebound at currentPosition so the selected tab does not jump back to the first one.
        adapter.notifyDataSetChanged();
        id_stickynavlayout_indicator.setViewPager(currentPosition, id_stickynavlayout_viewpager, false);

    }

    // User types 1, 4 and 12 sign up themselves; type 2 signs up its children
    private void initApplyButton(ActiveDetailBean detailBean) {
        // The edit image is only made visible here and is never hidden again.
        if (detailBean.getIsEdit() == 1) {
            app_common_edit.setVisibility(View.VISIBLE);
        }
        // For user types 1, 4 and 12 the single button is always shown. Status 0 makes it an
        // active toggle, while statuses 1 to 4 turn it into an unclickable label with
        // getActiveStatusMean() text and a text colour chosen per status.
        if (account.getUserType() == 1 || account.getUserType() == 4 || account.getUserType() == 12) {
            school_active_apply.setVisibility(View.VISIBLE);
            // Status 0 is the only state that arms a toggle, and applyUserId is then the account
            // itself.
            if (detailBean.getActiveStatus() == 0) {
                applyUserId = account.getUserId();
                // A getStudentStatus() of 0 sets isApply true with the signup drawable; any other
                // value sets the cancel state with the unsignup drawable.
                if (detailBean.getStudentStatus() == 0) {
                    isApply = true;
                    school_active_apply.setText("\u6211\u8981\u62a5\u540d");
                    school_active_apply.setTextColor(Color.parseColor("#ffffff"));
                    school_active_apply.setBackgroundResource(R.drawable.school_active_signup_selector);
                } else {
                    isApply = false;
                    school_active_apply.setText("\u53d6\u6d88\u62a5\u540d");
                    school_active_apply.setTextColor(Color.parseColor("#ffffff"));
                    school_active_apply.setBackgroundResource(R.drawable.school_active_unsignup_selector);
                }
            } else if (detailBean.getActiveStatus() == 1) {
                // Statuses 1 to 4 share the same background and differ only in text colour: white
                // for 1, grey for 2 and 3, darker grey for 4.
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
            } else if (detailBean.getActiveStatus() == 4) {
                school_active_apply.setClickable(false);
                school_active_apply.setText(detailBean.getActiveStatusMean());
                school_active_apply.setTextColor(Color.parseColor("#666666"));
                school_active_apply.setBackgroundResource(R.drawable.school_active_contiue_and_end);
            }
        } else if (account.getUserType() == 2) {
            // For parents with status 0, the number of children picks the layout. One child uses
            // the single button, two show the multi-child row, three also reveal the third button,
            // and more than three show an unclickable status label. A null or empty list makes no
            // button visible here.
            ArrayList<ActiveApplyChildBean> childrenList = detailBean.getChildrenList();
            if (detailBean.getActiveStatus() == 0) {
                if (childrenList != null && childrenList.size() == 2) {
                    school_active_apply_multi_child.setVisibility(View.VISIBLE);
                    ActiveApplyChildBean childBean1 = childrenList.get(0);
                    ActiveApplyChildBean childBean2 = childrenList.get(1);

                    // Ids are kept in fields because onClick later passes them to activeApply.
                    childOneId = childBean1.getUserId();
                    childTwoId = childBean2.getUserId();
                    childOneName = childBean1.getUserName();
                    childTwoName = childBean2.getUserName();

                    // For each child, status 0 arms sign-up with the child's name in the label;
                    // any other status arms cancel.
                    if (childBean1.getStatus() == 0) {
                        isChildOneApply = true;
                        school_active_apply_child_one.setText(childOneName + "\u62a5\u540d");
                        school_active_apply_child_one.setTextColor(Color.parseColor("#ffffff"));
                        school_active_apply_child_one.setBackgroundResource(R.drawable.school_active_signup_selector);
                    } else {
                        isChildOneApply = false;
                        school_active_apply_child_one.setText("\u53d6\u6d88\u62a5\u540d");
                        school_active_apply_child_one.setTextColor(Color.parseColor("#ffffff"));
                        school_active_apply_child_one.setBackgroundResource(R.drawable.school_active_unsignup_selector);
                    }

                    if (childBean2.getStatus() == 0) {
                        isChildTwoApply = true;
                        school_active_apply_child_two.setText(childTwoName + "\u62a5\u540d");
                        school_active_apply_child_two.setTextColor(Color.parseColor("#ffffff"));
                        school_active_apply_child_two.setBackgroundResource(R.drawable.school_active_signup_selector);
                    } else {
                        isChildTwoApply = false;
                        school_active_apply_child_two.setText("\u53d6\u6d88\u62a5\u540d");
                        school_active_apply_child_two.setTextColor(Color.parseColor("#ffffff"));
                        school_active_apply_child_two.setBackgroundResource(R.drawable.school_active_unsignup_selector);
                    }
                } else if (childrenList != null && childrenList.size() == 1) {
                    // Repeats the outer check; with exactly one child it always passes.
                    if (childrenList != null && childrenList.size() > 0) {
                        // A single child reuses the single button, so the multi-child row is
                        // hidden and applyUserId becomes the child's id.
                        school_active_apply_multi_child.setVisibility(View.GONE);
                        school_active_apply.setVisibility(View.VISIBLE);
                        ActiveApplyChildBean childBean3 = childrenList.get(0);
                        applyUserId = childBean3.getUserId();
                        // Stored as childOneName because activeApply, after a parent's successful
                        // cancel through button 0, rebuilds the label from childOneName.
                        childOneName = childBean3.getUserName();

                        if (childBean3.getStatus() == 0) {
                            isApply = true;
                            school_active_apply.setText(childOneName + "\u62a5\u540d");
                            school_active_apply.setTextColor(Color.parseColor("#ffffff"));
                            school_active_apply.setBackgroundResource(R.drawable.school_active_signup_selector);
                        } else {
                            isApply = false;
                            school_active_apply.setText("\u53d6\u6d88\u62a5\u540d");
                            school_active_apply.setTextColor(Color.parseColor("#ffffff"));
                            school_active_apply.setBackgroundResource(R.drawable.school_active_unsignup_selector);
                        }
                    }
                } else if (childrenList != null && childrenList.size() == 3) {
                    school_active_apply_multi_child.setVisibility(View.VISIBLE);
                    // The third child button is made visible only in this branch.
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
                        school_active_apply_child_one.setText(childOneName + "\u62a5\u540d");
                        school_active_apply_child_one.setTextColor(Color.parseColor("#ffffff"));
                        school_active_apply_child_one.setBackgroundResource(R.drawable.school_active_signup_selector);
                    } else {
                        isChildOneApply = false;
                        school_active_apply_child_one.setText("\u53d6\u6d88\u62a5\u540d");
                        school_active_apply_child_one.setTextColor(Color.parseColor("#ffffff"));
                        school_active_apply_child_one.setBackgroundResource(R.drawable.school_active_unsignup_selector);
                    }

                    if (childBean2.getStatus() == 0) {
                        isChildTwoApply = true;
                        school_active_apply_child_two.setText(childTwoName + "\u62a5\u540d");
                        school_active_apply_child_two.setTextColor(Color.parseColor("#ffffff"));
                        school_active_apply_child_two.setBackgroundResource(R.drawable.school_active_signup_selector);
                    } else {
                        isChildTwoApply = false;
                        school_active_apply_child_two.setText("\u53d6\u6d88\u62a5\u540d");
                        school_active_apply_child_two.setTextColor(Color.parseColor("#ffffff"));
                        school_active_apply_child_two.setBackgroundResource(R.drawable.school_active_unsignup_selector);
                    }

                    if (childBean3.getStatus() == 0) {
                        isChildThreeApply = true;
                        school_active_apply_child_three.setText(childThreeName + "\u62a5\u540d");
                        school_active_apply_child_three.setTextColor(Color.parseColor("#ffffff"));
                        school_active_apply_child_three.setBackgroundResource(R.drawable.school_active_signup_selector);
                    } else {
                        isChildThreeApply = false;
                        school_active_apply_child_three.setText("\u53d6\u6d88\u62a5\u540d");
                        school_active_apply_child_three.setTextColor(Color.parseColor("#ffffff"));
                        school_active_apply_child_three.setBackgroundResource(R.drawable.school_active_unsignup_selector);
                    }

                } else if (childrenList != null && childrenList.size() > 3) {
                    // Children beyond three get no buttons, so only the status text is shown, and
                    // it cannot be clicked.
                    school_active_apply.setVisibility(View.VISIBLE);
                    school_active_apply.setClickable(false);
                    school_active_apply.setText(detailBean.getActiveStatusMean());
                    school_active_apply.setTextColor(Color.parseColor("#ffffff"));
                    school_active_apply.setBackgroundResource(R.drawable.school_active_contiue_and_end);
                }
            } else if (detailBean.getActiveStatus() == 1) {
                // Any status other than 0 hides the child row and shows the status text on the
                // single button. Status 1 uses white text; every other status uses the grey
                // #c3c9d2.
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
        }
    }

    // Toggles the sign-up of userId; witch selects the button to update (0 single, 1-3 child buttons)
    private void activeApply(String userId, final boolean misApply, final int witch) {
        // Posts activityId and activityUser to the apply endpoint; the same request serves both
        // sign-up and cancel. Flags and labels change only after a success value of 0, and the
        // detail is then fetched again.
        OkHttpUtils.post(API.SCHOOL_ACTIVE_APPLY)
                .params("activityId", activeId)
                .params("activityUser", userId)
                .execute(new JsonCallback<Integer>(Integer.class, getApplicationContext()) {
                    // On failure the pressed button's flag is set to misApply, the value it had
                    // when pressed, so the next press repeats the same action. A different toast
                    // is shown for a failed sign-up and for a failed cancel.
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // Runs the base callback's error handling before the local reset.
                        super.onError(call, response, e);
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
                            Toast.makeText(ClubActiveDetailActivity.this, "\u62a5\u540d\u5931\u8d25", Toast.LENGTH_SHORT).show();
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
                            Toast.makeText(ClubActiveDetailActivity.this, "\u53d6\u6d88\u62a5\u540d\u5931\u8d25", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onSuccess(Integer integer, Call call, Response response) {
                        // Any value other than 0 changes nothing: flags and labels stay as they
                        // are and no refresh runs.
                        if (integer.equals(0)) {
                            // The refresh starts first. The label changes below show the new state
                            // at once, and the later response redraws everything through
                            // initShowdata.
                            initDetailInfo();
                            // A successful sign-up flips the pressed button to cancel, with its
                            // flag set to false and the unsignup drawable.
                            if (misApply) {
                                switch (witch) {
                                    case 0:
                                        isApply = false;
                                        school_active_apply.setText("\u53d6\u6d88\u62a5\u540d");
                                        school_active_apply.setTextColor(Color.parseColor("#ffffff"));
                                        school_active_apply.setBackgroundResource(R.drawable.school_active_unsignup_selector);
                                        break;
                                    case 1:
                                        isChildOneApply = false;
                                        school_active_apply_child_one.setText("\u53d6\u6d88\u62a5\u540d");
                                        school_active_apply_child_one.setTextColor(Color.parseColor("#ffffff"));
                                        school_active_apply_child_one.setBackgroundResource(R.drawable.school_active_unsignup_selector);
                                        break;
                                    case 2:
                                        isChildTwoApply = false;
                                        school_active_apply_child_two.setText("\u53d6\u6d88\u62a5\u540d");
                                        school_active_apply_child_two.setTextColor(Color.parseColor("#ffffff"));
                                        school_active_apply_child_two.setBackgroundResource(R.drawable.school_active_unsignup_selector);
                                        break;
                                    case 3:
                                        isChildThreeApply = false;
                                        school_active_apply_child_three.setText("\u53d6\u6d88\u62a5\u540d");
                                        school_active_apply_child_three.setTextColor(Color.parseColor("#ffffff"));
                                        school_active_apply_child_three.setBackgroundResource(R.drawable.school_active_unsignup_selector);
                                        break;
                                }
                            } else {
                                // A successful cancel flips the pressed button back to sign-up.
                                switch (witch) {
                                    case 0:
                                        isApply = true;
                                        // For a parent, button 0 belongs to the single child, so
                                        // the label is rebuilt from the childOneName that
                                        // initApplyButton stored; other users get the plain
                                        // sign-up label.
                                        if (account.getUserType() == 2) {
                                            school_active_apply.setText(childOneName + "\u62a5\u540d");
                                            school_active_apply.setTextColor(Color.parseColor("#ffffff"));
                                            school_active_apply.setBackgroundResource(R.drawable.school_active_signup_selector);
                                        } else {
                                            school_active_apply.setText("\u6211\u8981\u62a5\u540d");
                                            school_active_apply.setTextColor(Color.parseColor("#ffffff"));
                                            school_active_apply.setBackgroundResource(R.drawable.school_active_signup_selector);
                                        }
                                        break;
                                    case 1:
                                        isChildOneApply = true;
                                        school_active_apply_child_one.setText(childOneName + "\u62a5\u540d");
                                        school_active_apply_child_one.setTextColor(Color.parseColor("#ffffff"));
                                        school_active_apply_child_one.setBackgroundResource(R.drawable.school_active_signup_selector);
                                        break;
                                    case 2:
                                        isChildTwoApply = true;
                                        school_active_apply_child_two.setText(childTwoName + "\u62a5\u540d");
                                        school_active_apply_child_two.setTextColor(Color.parseColor("#ffffff"));
                                        school_active_apply_child_two.setBackgroundResource(R.drawable.school_active_signup_selector);
                                        break;
                                    case 3:
                                        isChildThreeApply = true;
                                        school_active_apply_child_three.setText(childThreeName + "\u62a5\u540d");
                                        school_active_apply_child_three.setTextColor(Color.parseColor("#ffffff"));
                                        school_active_apply_child_three.setBackgroundResource(R.drawable.school_active_signup_selector);
                                        break;
                                }
                            }
                        }
                    }
                });

    }

    /**
     * Takes the description returned by a started activity; a null data Intent leaves the previous
     * value in place.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            activeDes = data.getStringExtra("activeDes");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        stickyNavLayout.setisStickNavAndScroll();
        // Reloads on every resume, so changes made on other screens appear once the user returns.
        // The first load of server data also happens here.
        initDetailInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A popup still showing when the activity is destroyed is dismissed so its window does not
        // outlive the activity, and the field is cleared.
        if (activeDetailPopWindow != null) {
            if (activeDetailPopWindow.isShowing()) {
                activeDetailPopWindow.dismiss();
            }
            activeDetailPopWindow = null;
        }
    }
}
