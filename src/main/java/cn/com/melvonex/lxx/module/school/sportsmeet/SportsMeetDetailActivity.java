/*
 * Shows the members of one sports item. The item name becomes the title, and each member is listed
 * with an avatar and name; a no-data view appears when there are none. The item arrives as a
 * Serializable intent extra. BaseActivity hooks set the layout, look up views, attach the back
 * listener and fill the list. init needs the views from findViewById to be set first.
 */
package cn.com.melvonex.lxx.module.school.sportsmeet;

import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.base.BaseActivity;
import cn.com.melvonex.lxx.common.glideimageloader.GlideLoader;
import cn.com.melvonex.lxx.common.multibaseadapter.CommonAdapter;
import cn.com.melvonex.lxx.common.multibaseadapter.ViewHolder;
import cn.com.melvonex.lxx.module.school.sportsmeet.bean.SportTeacherItemDetail;
import cn.com.melvonex.lxx.module.school.sportsmeet.bean.SportTeacherMember;

public class SportsMeetDetailActivity extends BaseActivity {
    private ImageView app_common_back;
    private TextView app_common_title;
    private ListView school_sportmeet_listview;
    private FrameLayout app_common_nodata;
    private SportTeacherItemDetail sportTeacherItemDetail;
    private CommonAdapter<SportTeacherMember> commonAdapter;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.school_sportsmeet_detail_activity);
    }

    @Override
    protected void findViewById() {
        app_common_back = (ImageView) findViewById(R.id.app_common_back);
        app_common_title = (TextView) findViewById(R.id.app_common_title);
        school_sportmeet_listview = (ListView) findViewById(R.id.school_sportmeet_listview);
        app_common_nodata = (FrameLayout) findViewById(R.id.app_common_nodata);
    }

    /**
     * One shared listener that dispatches on view id. Only the back button is handled, and it
     * closes the screen.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == app_common_back.getId()) {
                finish();
            }
        }
    };

    @Override
    protected void setListener() {
        app_common_back.setOnClickListener(listener);
    }

    @Override
    protected void init() {
        try {
            // The extra must be stored under this exact key and be a SportTeacherItemDetail. A
            // missing bundle or a wrong type throws, and the catch below absorbs it, leaving the
            // title unchanged and the list empty.
            sportTeacherItemDetail = (SportTeacherItemDetail) getIntent().getExtras().getSerializable("sportTeacherItemDetail");
            // A null item leaves both the title and the no-data view as the layout defines them.
            if (sportTeacherItemDetail != null) {
                app_common_title.setText(sportTeacherItemDetail.getSportItemName());
                if (sportTeacherItemDetail.getMembers() != null && sportTeacherItemDetail.getMembers().size() > 0) {
                    app_common_nodata.setVisibility(View.GONE);
                    // The adapter receives the item's member list directly and uses a class-list
                    // row layout for each member.
                    commonAdapter = new CommonAdapter<SportTeacherMember>(SportsMeetDetailActivity.this, sportTeacherItemDetail.getMembers(), R.layout.address_class_list_item) {
                        @Override
                        public void convert(ViewHolder holder, SportTeacherMember sportTeacherMember, int position) {
                            // A null or empty avatar URL skips Glide and sets the default icon
                            // directly.
                            if (!TextUtils.isEmpty(sportTeacherMember.getAvatar())) {
                                GlideLoader.loadUrl(SportsMeetDetailActivity.this, sportTeacherMember.getAvatar(), holder.getCircleImageView(R.id.address_classlist_head), R.mipmap.app_common_list_icon_man);
                            } else {
                                holder.getCircleImageView(R.id.address_classlist_head).setImageResource(R.mipmap.app_common_list_icon_man);
                            }
                            // A null name is replaced with an empty string before it reaches the
                            // row.
                            holder.setText(R.id.address_classlist_name, sportTeacherMember.getUserName() == null ? "" : sportTeacherMember.getUserName());
                        }
                    };
                    school_sportmeet_listview.setAdapter(commonAdapter);
                } else {
                    app_common_nodata.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {

        }
    }

}
