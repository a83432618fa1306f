package cn.com.melvonex.lxx.module.school.circle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.common.utils.StatusBarUtil;
import cn.com.melvonex.lxx.config.API;
import cn.com.melvonex.lxx.config.callback.JsonCallback;
import cn.com.melvonex.lxx.module.account.Account;
import cn.com.melvonex.lxx.module.account.AccountUtils;
import cn.com.melvonex.lxx.module.school.circle.bean.CircleNewBean;

import com.baidu.mobstat.StatService;
import com.lzy.okhttputils.OkHttpUtils;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Hosts the class circle (type 0) and parent circle (type 1) as two fragments in one container.
 * Tabs switch them with hide/show, so each fragment keeps its loaded list while hidden.
 */
public class CircleListActivity extends FragmentActivity implements View.OnClickListener {

    private RadioGroup circle_top_tab;
    private int type = 0;  //默认班级
    private RelativeLayout circle_msg_notice_rl;
    private TextView circle_msg_notice;
    private CircleParentFragment parentFragment;
    private CircleClassFragment classFragment;
    private int frameLayoutId;
    private ImageView circle_list_back;
    private ImageView school_circle_addcomment;
    private String classId;

    /**
     * 家校圈入口 (school home grid): asks the server for the current class and the number of unread
     * circle messages, then opens the circle with them (extras classId, msg_num).
     */
    public static void open(final Activity activity) {
        OkHttpUtils.get(API.Circle_Has_New_Circle).tag(activity)
                .execute(new JsonCallback<CircleNewBean>(CircleNewBean.class, activity, 0) {
                    @Override
                    public void onSuccess(CircleNewBean circleNewBean, Call call, Response response) {
                        if (circleNewBean != null) {
                            Intent intent = new Intent(activity, CircleListActivity.class);
                            intent.putExtra("classId", circleNewBean.getClassId());
                            intent.putExtra("msg_num", circleNewBean.getMsgNum());
                            activity.startActivity(intent);
                        }
                    }
                });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.school_circle_main_list_activity);
        StatusBarUtil.setColorNoTranslucent(this,getResources().getColor(R.color.app_common_top));
        findViewById();
        setListener();
        init();
    }

    protected  void findViewById() {
        circle_top_tab = (RadioGroup) findViewById(R.id.circle_top_tab);
        circle_msg_notice_rl = (RelativeLayout) findViewById(R.id.circle_msg_notice_rl);
        circle_msg_notice = (TextView) findViewById(R.id.circle_msg_notice);
        frameLayoutId = R.id.circle_list_fragment_content;
        circle_list_back = (ImageView) findViewById(R.id.circle_list_back);
        school_circle_addcomment = (ImageView) findViewById(R.id.school_circle_addcomment);

    }

    protected void setListener() {
        circle_top_tab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Both branches call initAddCommentBtn again, because whether the post button
                // shows depends on the current tab as well as on the user type.
                if(group.getCheckedRadioButtonId() == R.id.circle_class_tab){
                    type = 0;
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.setTransition(FragmentTransaction.TRANSIT_NONE);
                    ft.hide(parentFragment);
                    ft.show(classFragment);
                    // commitAllowingStateLoss lets the switch run even after the state has been
                    // saved, but the hide/show may then be lost when the activity is restored.
                    ft.commitAllowingStateLoss();
                    initAddCommentBtn();
                } else {
                    type = 1;
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.setTransition(FragmentTransaction.TRANSIT_NONE);
                    ft.hide(classFragment);
                    ft.show(parentFragment);
                    ft.commitAllowingStateLoss();
                    initAddCommentBtn();
                }
            }
        });

        circle_list_back.setOnClickListener(this);
        circle_msg_notice.setOnClickListener(this);
        school_circle_addcomment.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == circle_list_back.getId()) {
            finish();
        } else if (view.getId() == circle_msg_notice.getId()) {
            startActivity(new Intent(CircleListActivity.this,CircleMsgListActivity.class));
            // The new-message banner is hidden once the message list is opened, and nothing in
            // this activity shows it again.
            circle_msg_notice_rl.setVisibility(View.GONE);
        } else if (view.getId() == school_circle_addcomment.getId()) {
            Intent intent = new Intent(CircleListActivity.this,CircleEditActivity.class);
            // The tab picks the request code, 100 for class and 200 for parent. onActivityResult
            // relies on that code to decide which fragment gets the result.
            intent.putExtra("type",type);
            if (type == 0) {
                startActivityForResult(intent,100);
            } else if (type == 1) {
                startActivityForResult(intent,200);
            }
        }
    }

    protected void init() {
        // Intent data is read first, because initFragment copies classId into both fragments'
        // arguments. If the extra is missing, both fragments get null.
        initIntentData();
        initAddCommentBtn();
        initFragment();
    }

    private void initIntentData() {
        int num = getIntent().getIntExtra("msg_num",0);
        classId = getIntent().getStringExtra("classId");
        // msg_num defaults to 0, so a missing extra hides the banner. A value of 3 shows "3条新消息".
        if (num == 0) {
            circle_msg_notice_rl.setVisibility(View.GONE);
        } else {
            circle_msg_notice_rl.setVisibility(View.VISIBLE);
            circle_msg_notice.setText(num + "条新消息");
        }
    }

    private void initAddCommentBtn() {
        // With no logged-in account the button keeps whatever visibility the layout gives it.
        if(AccountUtils.getLoginAccount(CircleListActivity.this) != null){
            Account account = AccountUtils.getLoginAccount(CircleListActivity.this);
            // user types 4 and 12 post on the class tab, type 1 never posts, the rest post on the parent tab
            if (account.getUserType() != 4 && account.getUserType() != 12) {
                if (account.getUserType() == 1) {
                    school_circle_addcomment.setVisibility(View.GONE);
                } else if (type == 0) {
                    school_circle_addcomment.setVisibility(View.GONE);
                } else {
                    school_circle_addcomment.setVisibility(View.VISIBLE);
                }
            } else if (type == 0) {
                school_circle_addcomment.setVisibility(View.VISIBLE);
            } else {
                school_circle_addcomment.setVisibility(View.GONE);
            }
        }
    }

    private void initFragment() {
        if (classFragment == null) {
            classFragment = new CircleClassFragment();
            Bundle bundle = new Bundle();
            bundle.putString("classId", classId);
            classFragment.setArguments(bundle);
        }

        if (parentFragment == null) {
            parentFragment = new CircleParentFragment();
            Bundle bundle = new Bundle();
            bundle.putString("classId", classId);
            parentFragment.setArguments(bundle);
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // isAdded keeps the same instance from being added twice. Both fragments go into the same
        // container.
        if (!classFragment.isAdded()) {
            ft.add(frameLayoutId, classFragment, "classFragment");
        }
        if (!parentFragment.isAdded()) {
            ft.add(frameLayoutId, parentFragment, "parentFragment");
        }
        // The parent fragment is hidden so the class tab shows first, which matches the default
        // type 0.
        ft.hide(parentFragment);
        ft.commitAllowingStateLoss();
    }
    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Only result code 1234 is passed on to a fragment. Any other result is ignored.
        if (resultCode == 1234) {//新建或编辑
            if(requestCode == 100) { //班级静态圈
                // This tag must match the one used in initFragment, or the lookup returns null.
                CircleClassFragment classFragment = (CircleClassFragment) getSupportFragmentManager().findFragmentByTag("classFragment");
                classFragment.onActivityResult(requestCode, resultCode, data);
            } else if (requestCode == 200) { //家长
                CircleParentFragment parentFragment = (CircleParentFragment) getSupportFragmentManager().findFragmentByTag("parentFragment");
                parentFragment.onActivityResult(requestCode, resultCode, data);

            }
        }

    }

}
