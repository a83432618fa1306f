/*
 * Shows one club's name, ID, intro and admin name from an Association passed in under
 * "clubDetail". If "isFromClubMain" is true, the apply button is hidden and the scroll view's
 * margins are set to zero. Otherwise, tapping apply opens ClubApplyConfirmActivity with the club's
 * associationId when the user type is 3, and shows an "already a member" toast for any other type.
 * When no Association arrives, the views keep their layout defaults and apply does nothing.
 */
package cn.com.melvonex.lxx.module.school.club.clubdetails;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.base.BaseActivity;
import cn.com.melvonex.lxx.module.school.club.bean.Association;

public class ClubDetailsActivity extends BaseActivity{
    private Association associationDetail;
    private ScrollView sv_clubDetails;
    private ImageView back_btn;
    private TextView club_name,club_code,manager,club_brief,apply;
    /**
     * Stays false unless the intent carries the flag, so the apply button is shown by default.
     */
    private boolean isFromClubMain;
    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.club_details_activity);
    }

    @Override
    protected void findViewById() {
        apply = (TextView) findViewById(R.id.apply);
        back_btn = (ImageView) findViewById(R.id.back_btn);
        club_name = (TextView) findViewById(R.id.club_name);
        club_code = (TextView) findViewById(R.id.club_code);
        manager = (TextView) findViewById(R.id.manager);
        club_brief = (TextView) findViewById(R.id.club_brief);
        sv_clubDetails = (ScrollView) findViewById(R.id.sv_clubDetails);
    }

    @Override
    protected void setListener() {
        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (associationDetail != null) {
                    // A userType of 3 is the only value that leads to the join request; every
                    // other value gets the already-member toast.
                    if (associationDetail.getUserType() == 3) {
                        Intent intent = new Intent(ClubDetailsActivity.this,ClubApplyConfirmActivity.class);
                        // ClubApplyConfirmActivity reads this ID back with getStringExtra under
                        // the same key.
                        intent.putExtra("associationId",associationDetail.getAssociationId());
                        startActivity(intent);
                    } else {
                        Toast.makeText(ClubDetailsActivity.this,"你已经是社团成员了！",Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void init() {
        if (getIntent().hasExtra("clubDetail")) {
            associationDetail = (Association) getIntent().getSerializableExtra("clubDetail");
        }
        if (getIntent().hasExtra("isFromClubMain")) {
            isFromClubMain = getIntent().getBooleanExtra("isFromClubMain",false);
        }
        // initView dereferences associationDetail, so it runs only when the extra was present.
        if (associationDetail!= null) {
            initView();
        }

    }

    private void initView() {
        if (isFromClubMain) {
            apply.setVisibility(View.GONE);
            // Sets the margins on all four sides to 0, and only when the scroll view's layout
            // params support margins.
            setMargins(sv_clubDetails, 0, 0, 0, 0);
        }
        club_name.setText(associationDetail.getAssociationName());
        club_code.setText(associationDetail.getAssociationId());
        club_brief.setText(associationDetail.getIntro());
        manager.setText(associationDetail.getSuperAdminName());
    }

    /**
     * This does nothing when the view's layout params are not MarginLayoutParams. When they are,
     * requestLayout makes the new margins take effect.
     */
    public void setMargins (View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }
}
