/*
 * Read-only detail screen for a school activity, filled entirely from intent extras with no
 * network call. findViewById reads the extras and binds the views, and init writes labelled text
 * into them. The status label appears only when a status was passed. Baidu statistics sessions are
 * opened in onResume and closed in onPause.
 */
package cn.com.melvonex.lxx.module.school.active;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.base.BaseActivity;
import cn.com.melvonex.lxx.common.utils.TimeUtils;

import com.baidu.mobstat.StatService;

/**
 * 校园活动详情页面 跟班级角色不一样
 */

public class ActiveSchoolDetailActivity extends BaseActivity implements View.OnClickListener {
    private TextView app_common_title;
    private ImageView app_common_back;
    private ImageView app_common_edit;//占位

    private TextView school_active_title;//活动名称
    private TextView school_active_startTime;//活动开始时间
    private TextView school_active_endTime;//活动结束时间
    private TextView school_active_location;//活动地址
    private TextView school_active_des;//活动详情
    private TextView school_active_apply;

    private String activeName;
    private String activeDes;
    private long activeStartTime;
    private long activeEndTime;
    private String activeLocation;
    private String activeClassName;
    private String activeId;
    private String activeCreater;
    private int activeStatus;
    private String activeStatusMenu;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.school_active_school_detail_activity);
    }

    @Override
    protected void findViewById() {
        // Extras are read here, before init uses them. Missing times fall back to 0, and a missing
        // status falls back to -1, which init treats as no status.
        activeId = getIntent().getStringExtra("activeId");
        activeDes = getIntent().getStringExtra("activeDes");
        activeName = getIntent().getStringExtra("activeName");
        activeLocation = getIntent().getStringExtra("activeLocation");
        activeStartTime = getIntent().getLongExtra("activeStartTime", 0);
        activeEndTime = getIntent().getLongExtra("activeEndTime", 0);
        activeStatus = getIntent().getIntExtra("activeStatus", -1);
        activeStatusMenu = getIntent().getStringExtra("activeStatusMenu");

        app_common_back = (ImageView) findViewById(R.id.app_common_back);
        app_common_title = (TextView) findViewById(R.id.app_common_title);
        app_common_edit = (ImageView) findViewById(R.id.app_common_edit);
        school_active_title = (TextView) findViewById(R.id.school_active_title);
        school_active_startTime = (TextView) findViewById(R.id.school_active_startTime);
        school_active_endTime = (TextView) findViewById(R.id.school_active_endTime);
        school_active_location = (TextView) findViewById(R.id.school_active_location);
        school_active_des = (TextView) findViewById(R.id.school_active_des);
        school_active_apply = (TextView) findViewById(R.id.school_active_apply);
        // Called here so the back button is wired as soon as the views are found.
        setListener();
    }

    @Override
    protected void setListener() {
        app_common_back.setOnClickListener(this);
    }

    @Override
    protected void init() {
        // A null string still produces the bare prefix rather than the word null, which plain
        // concatenation would append.
        school_active_location.setText(activeLocation != null ? "地点：" + activeLocation : "地点：");
        // Timestamps are formatted with the pattern yyyy-MM-dd HH:mm. A missing extra is formatted
        // from its default of 0.
        school_active_startTime.setText("开始时间：" + TimeUtils.getFormatTimeFromTimestamp(activeStartTime, "yyyy-MM-dd HH:mm"));
        school_active_endTime.setText("结束时间：" + TimeUtils.getFormatTimeFromTimestamp(activeEndTime, "yyyy-MM-dd HH:mm"));
        school_active_title.setText(activeName != null ? "名称：" + activeName : "名称：");
        // The description is shown without a label, and is empty when absent.
        school_active_des.setText(activeDes != null ? (activeDes) : ("") );
        // Any status other than -1 shows the label with the caller-supplied activeStatusMenu text,
        // in white on the school_active_contiue_and_end background. A status of -1 hides the label
        // entirely.
        if (activeStatus != -1) {
            school_active_apply.setVisibility(View.VISIBLE);
            school_active_apply.setText(activeStatusMenu);
            school_active_apply.setTextColor(Color.parseColor("#ffffff"));
            school_active_apply.setBackgroundResource(R.drawable.school_active_contiue_and_end);
        } else {
            school_active_apply.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == app_common_back.getId()) {
            finish();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The statistics session starts on resume and is closed in onPause.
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

}
