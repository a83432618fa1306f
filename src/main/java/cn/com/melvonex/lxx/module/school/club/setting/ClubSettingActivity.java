/*
 * Shows a club's settings page: it reads the club id and name from the launching intent and
 * displays them, finishes on the back button, and opens the manager-setting screen for the same
 * club when its row is tapped. The views found in findViewById must exist before setListener and
 * init use them.
 */
package cn.com.melvonex.lxx.module.school.club.setting;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.base.BaseActivity;

/**
 * 类功能说明：社团设置模块首页
 */

public class ClubSettingActivity extends BaseActivity implements View.OnClickListener {
    private ImageView back_btn;
    private RelativeLayout setClubManager;
    private String clubId;
    private String clubName;
    private TextView club_name;
    private TextView club_code;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.club_setting_activity);
    }

    @Override
    protected void findViewById() {
        back_btn = (ImageView) findViewById(R.id.app_common_back);
        setClubManager = (RelativeLayout) findViewById(R.id.set_club_manager);
        club_name = (TextView) findViewById(R.id.club_name);
        club_code = (TextView) findViewById(R.id.club_code);
    }

    @Override
    protected void setListener() {
        back_btn.setOnClickListener(this);
        setClubManager.setOnClickListener(this);
    }

    @Override
    protected void init() {
        // The club id is used twice: it is shown in the code field, and it is the key passed on to
        // the manager screen.
        clubId = getIntent().getStringExtra("club_id");
        clubName = getIntent().getStringExtra("club_name");
        club_code.setText(clubId);
        club_name.setText(clubName);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_common_back:
                finish();
                break;
            case R.id.set_club_manager:
                Intent intent = new Intent(this, SetClubManagerActivity.class);
                // Only the club id is forwarded, because SetClubManagerActivity loads the member
                // list by it and loads nothing when it is missing.
                intent.putExtra("club_id", clubId);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
