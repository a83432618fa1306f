/*
 * Loads the user's joined and unjoined club lists and places one of two fragments in the content
 * container. ClubJoinedFragment gets both lists when the joined list is non-empty. Otherwise
 * ClubNoJoinFragment gets the unjoined list. With no network no request is made, and the
 * no-network layout acts as a retry button. Requests are tagged with this activity and cancelled
 * in onDestroy.
 */
package cn.com.melvonex.lxx.module.school.club;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.base.BaseFragmentActivity;
import cn.com.melvonex.lxx.common.utils.NetworkUtils;
import cn.com.melvonex.lxx.common.utils.StatusBarUtil;
import cn.com.melvonex.lxx.config.API;
import cn.com.melvonex.lxx.config.callback.JsonCallback;
import cn.com.melvonex.lxx.module.account.Account;
import cn.com.melvonex.lxx.module.account.AccountUtils;
import cn.com.melvonex.lxx.module.school.club.bean.ClubJoinList;
import cn.com.melvonex.lxx.module.school.club.clubdetails.AddClubActivity;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.request.BaseRequest;

import okhttp3.Call;
import okhttp3.Response;

public class ClubNewMainActivity extends BaseFragmentActivity {

    private ImageView app_common_back;
    private TextView app_common_edit;
    private FrameLayout app_common_net;
    private FrameLayout app_common_nodata;
    private ClubJoinList clubJoinList;
    private int frameLayoutId;
    private Account account;
    private ClubNoJoinFragment clubNoJoinFragment;
    private ClubJoinedFragment clubJoinedFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById, and the views must be found before init,
        // which may show the no-network layout.
        setContentView(R.layout.club_new_main_activity);
        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.app_common_top));
        findViewById();
        init();
    }

    private void findViewById() {
        frameLayoutId=R.id.content;
        app_common_net= (FrameLayout) findViewById(R.id.app_common_net);
        app_common_nodata= (FrameLayout) findViewById(R.id.app_common_nodata);
        app_common_back= (ImageView) findViewById(R.id.app_common_back);
        app_common_edit= (TextView) findViewById(R.id.app_common_edit);
        app_common_back.setOnClickListener(listener);
        app_common_edit.setOnClickListener(listener);
        // The no-network layout is itself clickable and retries the check and load.
        app_common_net.setOnClickListener(listener);
    }

    private void init() {
        account = AccountUtils.getLoginAccount(this);
        // Offline, nothing is requested and the screen waits for a tap on the no-network layout.
        if (NetworkUtils.isNetworkAvailable(this)){
            app_common_net.setVisibility(View.GONE);
            getNetData();
        }else{
            app_common_net.setVisibility(View.VISIBLE);
        }
    }

    View.OnClickListener listener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId()==app_common_back.getId()){
                finish();
            }else if(v.getId()==app_common_edit.getId()){
                Intent intent=new Intent(ClubNewMainActivity.this,AddClubActivity.class);
                startActivity(intent);
            }else if(v.getId()==app_common_net.getId()){
                if (NetworkUtils.isNetworkAvailable(ClubNewMainActivity.this)){
                    app_common_net.setVisibility(View.GONE);
                    getNetData();
                }else{
                    app_common_net.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    private void getNetData() {
        // The tag links this request to cancelTag in onDestroy, so a late response is dropped once
        // the activity is gone.
        OkHttpUtils.get(API.ASSOCIATION_LIST).params("userId", account.getUserId()).tag(this)
                .execute(new JsonCallback<ClubJoinList>(ClubJoinList.class, getApplicationContext(), 0) {
                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                        showCommonSendAlertDialog("加载中...", ClubNewMainActivity.this);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        // A failed request shows the no-data layout, not the no-network one.
                        app_common_nodata.setVisibility(View.VISIBLE);
                        closeCommonSendAlertDialog();
                    }

                    @Override
                    public void onSuccess(ClubJoinList clubJoinListFromCallback, Call call, Response response) {
                        closeCommonSendAlertDialog();
                        clubJoinList = clubJoinListFromCallback;
                        showView();
                    }
                });
    }

    private void showView(){
        if(clubJoinList!=null){
            app_common_nodata.setVisibility(View.GONE);
            FragmentTransaction ft;
            // A null or empty joined list counts as not having joined any club. In that case the
            // edit button is hidden and only the unjoined list is passed on.
            if(clubJoinList.getJoinList()!=null&&clubJoinList.getJoinList().size()>0){
                app_common_edit.setVisibility(View.VISIBLE);
                // A new fragment is built on each load, so replace swaps out whatever fragment the
                // container held before.
                clubJoinedFragment=new ClubJoinedFragment();
                clubJoinedFragment.setJoinedList(clubJoinList.getJoinList());
                clubJoinedFragment.setUnjoinList(clubJoinList.getUnJoinList());
                ft = getSupportFragmentManager().beginTransaction();
                if (!clubJoinedFragment.isAdded()) {
                    ft.replace(frameLayoutId, clubJoinedFragment);
                }
                // The response can arrive after the activity has saved its state. Allowing state
                // loss lets the commit go through instead of throwing.
                ft.commitAllowingStateLoss();

            }else{
                app_common_edit.setVisibility(View.GONE);
                clubNoJoinFragment=new ClubNoJoinFragment();
                clubNoJoinFragment.setUnJoinList(clubJoinList.getUnJoinList());
                ft = getSupportFragmentManager().beginTransaction();
                if (!clubNoJoinFragment.isAdded()) {
                    ft.replace(frameLayoutId, clubNoJoinFragment);
                }
                ft.commitAllowingStateLoss();
            }
        }else{
            // A null response counts as no data.
            app_common_nodata.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any request still running so its callbacks do not touch this finished activity.
        OkHttpUtils.getInstance().cancelTag(this);
    }

}
