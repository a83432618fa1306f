/*
 * Sets up the logged-in main screen: onCreate sends an account with no school id to
 * ChooseSchoolActivity, otherwise it builds four tab fragments, binds them to the pager by
 * position and wires each tab view to showTab. The drawer holds SlidingMenuLeftFragment, whose
 * class-switch callback closes the drawer, calls getListData on the menu and reloads the school
 * page. A local broadcast and a push-launched intent both make the school fragment call getRedMsg.
 * An intent flagged as back from IM opens tab 1 and sends 3001 to the messages tab's handler. The
 * tabs, tabDots and fragments lists share one index order, 0 to 3.
 */
package cn.com.melvonex.lxx.module.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.base.BaseFragmentActivity;
import cn.com.melvonex.lxx.base.BaseViewPager;
import cn.com.melvonex.lxx.config.ConfigParams;
import cn.com.melvonex.lxx.module.account.AccountUtils;
import cn.com.melvonex.lxx.module.address.AddressMainFragment;
import cn.com.melvonex.lxx.module.im.IMMainFragment;
import cn.com.melvonex.lxx.module.im.util.DemoHelper;
import cn.com.melvonex.lxx.module.personal.PersonalMainFragment;
import cn.com.melvonex.lxx.module.school.ChooseSchoolActivity;
import cn.com.melvonex.lxx.module.school.SchoolMainFragment;

/**
 * The app's main screen: the bottom tabs (0 school home, 1 messages, 2 contacts, 3 me) in a
 * pager that does not swipe, and the left menu (the user's classes) in a drawer.
 */
public class MainActivity extends BaseFragmentActivity {

    /**
     * Lets a tab show or hide the red dot of a bottom tab.
     */
    public interface buttomRedListener {
        void setButtomRed(int tabIndex, boolean show);
    }

    private DrawerLayout main_drawer_layout;
    private BaseViewPager main_viewpager;
    private TextView[] tabs;
    private View[] tabDots;
    /**
     * Filled once by initFragments; the pager adapter reads it by position, so its order must
     * match tabs and tabDots.
     */
    private final List<Fragment> fragments = new ArrayList<Fragment>();
    /**
     * Null until the messages tab calls setmImHandler; while it is null, handleIntent does not
     * send the 3001 refresh.
     */
    private Handler mImHandler;
    private SchoolMainFragment schoolMainFragment;
    private SlidingMenuLeftFragment slidingMenuLeftFragment;
    /**
     * Stays null when onCreate returns early for an account with no school, which onDestroy checks
     * before unregistering.
     */
    private LocalBroadcastManager broadcastManager;

    private final buttomRedListener redListener = new buttomRedListener() {
        @Override
        public void setButtomRed(int tabIndex, boolean show) {
            // tabIndex must be 0 to 3, the order tabDots is built in; any other value throws
            // ArrayIndexOutOfBoundsException.
            tabDots[tabIndex].setVisibility(show ? View.VISIBLE : View.GONE);
        }
    };

    //学校推送消息: 刷新首页红点
    private final BroadcastReceiver schoolPushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // schoolMainFragment is set in initFragments before this receiver is registered, so it
            // is not null here.
            schoolMainFragment.getRedMsg();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 不恢复系统保存的旧页面: 各页由 initFragments 新建, 适配器才会用这些新建的页面
        super.onCreate(null);
        // 还没有当前班级(如新注册的账号): 先选择、加入或创建班级
        if (TextUtils.isEmpty(AccountUtils.getLoginAccount(this).getSchoolId())) {
            startActivity(new Intent(this, ChooseSchoolActivity.class));
            finish();
            // Returning here skips all setup, so the views, fragments and broadcastManager stay
            // null for this instance.
            return;
        }
        setContentView(R.layout.app_main_activity);
        main_drawer_layout = (DrawerLayout) findViewById(R.id.main_drawer_layout);
        main_viewpager = (BaseViewPager) findViewById(R.id.main_viewpager);
        tabs = new TextView[]{(TextView) findViewById(R.id.main_tab_school), (TextView) findViewById(R.id.main_tab_im),
                (TextView) findViewById(R.id.main_tab_address), (TextView) findViewById(R.id.main_tab_me)};
        tabDots = new View[]{findViewById(R.id.main_tab_school_dot), findViewById(R.id.main_tab_im_dot),
                findViewById(R.id.main_tab_address_dot), findViewById(R.id.main_tab_me_dot)};
        // Must run before setAdapter, since the adapter's getCount and getItem read this list.
        initFragments();
        // With swiping off, only showTab, from a tab click or an intent, changes the page.
        main_viewpager.setViewPagerSlidEnabled(false);
        // With four pages, a limit of 3 keeps every page alive whichever tab is current, so
        // switching tabs does not tear down a fragment.
        main_viewpager.setOffscreenPageLimit(3);
        main_viewpager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });
        for (int i = 0; i < tabs.length; i++) {
            // A final copy, because the anonymous listener cannot capture the changing loop
            // variable.
            final int index = i;
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTab(index);
                }
            });
        }
        initLeftMenu();
        broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.registerReceiver(schoolPushReceiver, new IntentFilter(ConfigParams.HAS_SCHOOL_PUSH_MSG));
        // Tab 0 is shown first, and handleIntent may then move to tab 1 for an intent coming back
        // from IM.
        showTab(0);
        handleIntent(getIntent());
    }

    /**
     * One slot per bottom tab, in tab order. A tab whose part is not in the app yet keeps an empty
     * page; its part puts its fragment in its slot.
     */
    private void initFragments() {
        schoolMainFragment = new SchoolMainFragment();
        fragments.add(schoolMainFragment);  // 0 学校
        IMMainFragment imMainFragment = new IMMainFragment();
        imMainFragment.setRedListener(redListener);
        fragments.add(imMainFragment);      // 1 消息
        fragments.add(AddressMainFragment.getAddressMainFragmentInstance(redListener)); // 2 通讯录
        fragments.add(PersonalMainFragment.getPersonalMainFragmentInstance(redListener));  // 3 我的
    }

    private void initLeftMenu() {
        slidingMenuLeftFragment = new SlidingMenuLeftFragment();
        slidingMenuLeftFragment.setSwitchClassListener(new SwitchClassListener() {
            @Override
            public void onSwitchClass() {
                main_drawer_layout.closeDrawer(GravityCompat.START);
                slidingMenuLeftFragment.getListData();
                // The drawer closes, the menu reloads its list, and then the school page reloads
                // for the new class.
                changeMainFragmentView();
            }
        });
        // Puts the menu fragment into the main_left_menu container; the commit is applied
        // asynchronously.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_left_menu, slidingMenuLeftFragment).commit();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Kept as the current intent so that later getIntent calls see this one rather than the
        // launch intent.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // The extra must hold the key's own string. Both checks run independently, so an intent
        // carrying both flags ends on tab 1.
        if (ConfigParams.FROM_XGPUSH.equals(intent.getStringExtra(ConfigParams.FROM_XGPUSH))) {
            showTab(0);
            schoolMainFragment.getRedMsg();
        }
        if (intent.getBooleanExtra(ConfigParams.BACK_FROM_IM, false)) {
            showTab(1);
            if (mImHandler != null) {
                mImHandler.sendEmptyMessage(3001);
            }
        }
    }

    private void showTab(int index) {
        // false moves to the page without the scroll animation.
        main_viewpager.setCurrentItem(index, false);
        for (int i = 0; i < tabs.length; i++) {
            // Only the tab at index is selected; every other tab is cleared.
            tabs[i].setSelected(i == index);
        }
    }

    /**
     * The messages tab hands its handler over; 3001 rebuilds its conversation list (also sent by
     * DemoHelper when a message arrives).
     */
    public void setmImHandler(Handler handler) {
        this.mImHandler = handler;
        DemoHelper.getInstance().setImHandler(handler);
    }

    /**
     * Opens the left menu (the user's classes).
     */
    public void openLeftMenu() {
        main_drawer_layout.openDrawer(GravityCompat.START);
    }

    /**
     * Reloads the school home after the current class changed or was deleted.
     */
    public void changeMainFragmentView() {
        schoolMainFragment.reload();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (broadcastManager != null) {
            broadcastManager.unregisterReceiver(schoolPushReceiver);
        }
    }
}
