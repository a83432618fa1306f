/*
 * Hosts the activity list screen as a two-tab ViewPager, with class activities first and school
 * activities second, plus a tab indicator and an edit button that opens the create screen. The
 * page views are BaseView objects driven by hand. The page-change listener pauses the page being
 * left and resumes the one selected, and the activity's onResume resumes the current page. The
 * edit button is shown only to user types 4 and 12, and only on the class tab.
 */
package cn.com.melvonex.lxx.module.school.active;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.base.BaseActivity;
import cn.com.melvonex.lxx.base.BaseView;
import cn.com.melvonex.lxx.base.viewadapter.BaseViewPageAdapter;
import cn.com.melvonex.lxx.module.account.Account;
import cn.com.melvonex.lxx.module.account.AccountUtils;
import cn.com.melvonex.lxx.ui.tabsindicator.TabsIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 校园活动
 */

public class ActiveListActivity extends BaseActivity implements View.OnClickListener {
    private ImageView school_active_list_back;
    private TabsIndicator school_active_indicator;
    private ViewPager school_active_viewpager;
    private ImageView app_common_edit;
    /**
     * Index of the selected page. It starts on the class tab and is updated by the page-change
     * listener, which uses the old value to pause the page being left.
     */
    private int currentPosition = 0;
    private BaseViewPageAdapter adapter;
    private List<BaseView> baseViewList;
    private BaseView baseView;
    private String[] titleList;
    private Account account;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.school_active_list_activity);
    }

    @Override
    protected void findViewById() {
        school_active_list_back = (ImageView) findViewById(R.id.school_active_list_back);
        app_common_edit = (ImageView) findViewById(R.id.app_common_edit);
        school_active_indicator = (TabsIndicator) findViewById(R.id.school_active_indicator);
        school_active_viewpager = (ViewPager) findViewById(R.id.school_active_viewpager);
    }

    @Override
    protected void setListener() {
        school_active_list_back.setOnClickListener(this);
        app_common_edit.setOnClickListener(this);
    }

    @Override
    protected void init() {
        initViews();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == school_active_list_back.getId()) {
            finish();
        } else if (v.getId() == app_common_edit.getId()) {
            startActivity(new Intent(this, ActiveEditActiviey.class));
        }
    }

    public void initViews() {
        // The account is loaded here and kept, because the page-change listener checks its user
        // type again on every tab switch.
        account = AccountUtils.getLoginAccount(this);
        // 只有用户类型 4 和 12 可以发布活动
        if (account.getUserType() == 4 || account.getUserType() == 12) {
            app_common_edit.setVisibility(View.VISIBLE);
        } else {
            app_common_edit.setVisibility(View.GONE);
        }
        baseViewList = new ArrayList<>();
        titleList = new String[]{"班级", "学校"};
        BaseView v = null;
        // i runs over 1 and 2, so the class view lands at index 0 and the school view at index 1,
        // matching the order of titleList. Each view also receives its i value.
        for (int i = 1; i < 3; i++) {
            switch (i) {
                case 1:
                    v = new ClassListView(this, this, i);
                    break;
                case 2:
                    v = new SchoolListView(this, this, i);
                    break;
            }
            baseViewList.add(v);
        }

        adapter = new BaseViewPageAdapter(baseViewList, titleList);
        school_active_viewpager.setAdapter(adapter);
        school_active_viewpager.setOnPageChangeListener(pageChangeListener);
        // The indicator is bound to the pager with the same starting index that the pager is then
        // set to.
        school_active_indicator.setViewPager(currentPosition, school_active_viewpager, true);
        school_active_viewpager.setCurrentItem(currentPosition);
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int position) {

        }

        @Override

        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {
            // When a different page is chosen, the old page is paused first and the new one
            // resumed. Reselecting the same index only resumes it.
            if (currentPosition != position) {
                baseViewList.get(currentPosition).onPause();
            }
            baseViewList.get(position).onResume();
            currentPosition = position;
            baseView = baseViewList.get(currentPosition);
            // Position 1 is the school tab, where the edit button is always hidden. On the class
            // tab, visibility follows the same user-type rule as initViews.
            if (position == 1) {
                app_common_edit.setVisibility(View.GONE);
            } else if (account.getUserType() == 4 || account.getUserType() == 12) {
                app_common_edit.setVisibility(View.VISIBLE);
            } else {
                app_common_edit.setVisibility(View.GONE);
            }
        }
    };


    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the current page on return to this screen. The instanceof checks confirm that
        // index 0 holds the class view and index 1 the school view before calling it.
        baseView = baseViewList.get(currentPosition);
        switch (currentPosition) {
            case 0:
                if (baseView instanceof ClassListView) {
                    baseView.onResume();
                }
                break;
            case 1:
                if (baseView instanceof SchoolListView) {
                    baseView.onResume();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
