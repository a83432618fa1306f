package cn.com.melvonex.lxx.module.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.base.BaseFragmentActivity;
import cn.com.melvonex.lxx.base.BaseViewPager;
import cn.com.melvonex.lxx.config.ConfigParams;

/**
 * The app's main screen: the bottom tabs (0 school home, 1 messages, 2 contacts, 3 me) in a
 * pager that does not swipe.
 */
public class MainActivity extends BaseFragmentActivity {

    /**
     * Lets a tab show or hide the red dot of a bottom tab.
     */
    public interface buttomRedListener {
        void setButtomRed(int tabIndex, boolean show);
    }

    private BaseViewPager main_viewpager;
    private TextView[] tabs;
    private View[] tabDots;
    private final List<Fragment> fragments = new ArrayList<Fragment>();
    private Handler mImHandler;

    private final buttomRedListener redListener = new buttomRedListener() {
        @Override
        public void setButtomRed(int tabIndex, boolean show) {
            tabDots[tabIndex].setVisibility(show ? View.VISIBLE : View.GONE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_main_activity);
        main_viewpager = (BaseViewPager) findViewById(R.id.main_viewpager);
        tabs = new TextView[]{(TextView) findViewById(R.id.main_tab_school), (TextView) findViewById(R.id.main_tab_im),
                (TextView) findViewById(R.id.main_tab_address), (TextView) findViewById(R.id.main_tab_me)};
        tabDots = new View[]{findViewById(R.id.main_tab_school_dot), findViewById(R.id.main_tab_im_dot),
                findViewById(R.id.main_tab_address_dot), findViewById(R.id.main_tab_me_dot)};
        main_viewpager.setViewPagerSlidEnabled(false);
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
            final int index = i;
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTab(index);
                }
            });
        }
        showTab(0);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (ConfigParams.FROM_XGPUSH.equals(intent.getStringExtra(ConfigParams.FROM_XGPUSH))) {
            showTab(0);
        }
        if (intent.getBooleanExtra(ConfigParams.BACK_FROM_IM, false)) {
            showTab(1);
            if (mImHandler != null) {
                mImHandler.sendEmptyMessage(3001);
            }
        }
    }

    private void showTab(int index) {
        if (index < fragments.size()) {
            main_viewpager.setCurrentItem(index, false);
        }
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == index);
        }
    }

    /**
     * The messages tab hands its handler over; 3001 rebuilds its conversation list.
     */
    public void setmImHandler(Handler handler) {
        this.mImHandler = handler;
    }

    /**
     * Reloads the tabs after the current class changed or was deleted.
     */
    public void changeMainFragmentView() {
        main_viewpager.getAdapter().notifyDataSetChanged();
    }
}
