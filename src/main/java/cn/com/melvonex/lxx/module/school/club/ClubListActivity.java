/*
 * Shows the clubs handed in through the intent extra "unjoinList" as a list of rows with each
 * club's name, intro and logo. Tapping a row opens ClubDetailActivity with that club. init fills
 * the list and its click handler, so it relies on findViewById having already looked up club_list.
 */
package cn.com.melvonex.lxx.module.school.club;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import cn.com.melvonex.lxx.BaseApplication;
import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.base.BaseActivity;
import cn.com.melvonex.lxx.common.glideimageloader.GlideLoader;
import cn.com.melvonex.lxx.common.multibaseadapter.CommonAdapter;
import cn.com.melvonex.lxx.common.multibaseadapter.ViewHolder;
import cn.com.melvonex.lxx.module.school.club.bean.Association;

import java.util.ArrayList;

public class ClubListActivity extends BaseActivity {
    private ImageView app_common_back;
    private ListView club_list;
    private CommonAdapter<Association> commonAdapter;
    /**
     * The same list backs the adapter and the click handler, so a row position indexes straight
     * into it.
     */
    private ArrayList<Association> unJoinList;
    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.club_list_activity);
    }

    @Override
    protected void findViewById() {
        app_common_back= (ImageView) findViewById(R.id.app_common_back);
        club_list= (ListView) findViewById(R.id.club_list);
    }

    @Override
    protected void setListener() {
        app_common_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void init() {
        // The intent must carry extras holding an ArrayList of Association under "unjoinList"; the
        // cast assumes that exact list type.
        unJoinList= (ArrayList<Association>) getIntent().getExtras().getSerializable("unjoinList");
        commonAdapter = new CommonAdapter<Association>(this, unJoinList, R.layout.club_list_item) {
            @Override
            public void convert(ViewHolder holder, Association association, int position) {
                holder.setText(R.id.club_name, association.getAssociationName());
                // An empty or null intro gives a blank line rather than the label prefix alone.
                holder.setText(R.id.club_intro, TextUtils.isEmpty(association.getIntro()) ? "" : "简介：" + association.getIntro());
                if (!TextUtils.isEmpty(association.getLogo())) {
                    GlideLoader.loadUrl(BaseApplication.getContext(), association.getLogo(), holder.getImageView(R.id.club_head), R.mipmap.club_head_default);
                } else {
                    // An image drawable would draw over the default background, so it is cleared
                    // first and the default logo shows as the background.
                    holder.getImageView(R.id.club_head).setImageDrawable(null);
                    holder.setBackgroundRes(R.id.club_head, R.mipmap.club_head_default);
                }
            }
        };
        club_list.setAdapter(commonAdapter);
        club_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ClubListActivity.this, ClubDetailActivity.class);
                Bundle bundle = new Bundle();
                // The tapped club is passed whole as a serializable extra under "clubDetail".
                bundle.putSerializable("clubDetail", unJoinList.get(position));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

    }
}
