/*
 * Shows the clubs a user has not joined as a grid and sends taps to a club's detail screen or to a
 * full list. The list comes in through setUnJoinList. onCreateView inflates the layout and looks
 * up the views, then onActivityCreated builds the adapter and the tap handler and calls init. init
 * fills showData, the cells the grid shows. When there are more than 8 clubs, init caps the grid
 * at 8 cells and the last one acts as a "more" cell. The adapter and the tap handler both use the
 * same test to spot that cell.
 */
package cn.com.melvonex.lxx.module.school.club;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.melvonex.lxx.BaseApplication;
import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.base.BaseFragment;
import cn.com.melvonex.lxx.common.glideimageloader.GlideLoader;
import cn.com.melvonex.lxx.common.multibaseadapter.CommonAdapter;
import cn.com.melvonex.lxx.common.multibaseadapter.ViewHolder;
import cn.com.melvonex.lxx.module.school.club.bean.Association;
import cn.com.melvonex.lxx.module.school.club.clubdetails.AddClubActivity;

import java.util.ArrayList;

public class ClubNoJoinFragment extends BaseFragment {
    private GridView school_clubs;
    private RelativeLayout club_search_btn;
    private CommonAdapter<Association> commonAdapter;
    /**
     * Cells bound to the grid: either every club, or the first 7 clubs plus one empty placeholder.
     * Entries are only ever appended here, never cleared.
     */
    private ArrayList<Association> showData = new ArrayList<>();
    private TextView tv_recommend;
    /**
     * Full list of unjoined clubs. The grid fills only if this is set before onActivityCreated
     * runs init; the "more" cell passes the whole list on to ClubListActivity.
     */
    private ArrayList<Association> unJoinList;
    private  LinearLayout ll_title;
    private  FrameLayout fl_nodata;
    private ImageView bar;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.club_nojion_fragment, null);
        initView(inflate);
        return inflate;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter starts with no data and gets its cells from init through replaceAll. The
        // "more" test uses unJoinList.size() rather than showData.size(), so a list of exactly 8
        // clubs shows 8 ordinary cells.
        commonAdapter = new CommonAdapter<Association>(getActivity(), R.layout.club_nojoin_gridview_item) {
            @Override
            public void convert(ViewHolder holder, Association item, int position) {

                // the last cell becomes a "more" entry when there are more than 8 clubs
                if (unJoinList.size()>8&&position == showData.size() - 1) {
                    holder.setText(R.id.club_name, "更多");
                    holder.setBackgroundRes(R.id.club_head, R.mipmap.club_gridview_item_more);
                } else {
                    holder.setText(R.id.club_name, item.getAssociationName());
                    if (!TextUtils.isEmpty(item.getLogo())) {
                        GlideLoader.loadUrl(BaseApplication.getContext(), item.getLogo(), holder.getImageView(R.id.club_head), R.mipmap.club_head_default);
                    } else {
                        holder.setBackgroundRes(R.id.club_head, R.mipmap.club_head_default);
                    }
                }

            }
        };
        school_clubs.setAdapter(commonAdapter);
        school_clubs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent;
                Bundle bundle= new Bundle();
                // Same test as convert, so the cell drawn as "更多" is also the one that opens the
                // full list.
                if (unJoinList.size()>8&&position == showData.size() - 1) {
                    intent = new Intent(getActivity(), ClubListActivity.class);
                    bundle.putSerializable("unjoinList",unJoinList);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    intent = new Intent(getActivity(), ClubDetailActivity.class);
                    // A grid position maps straight into unJoinList because showData copies the
                    // clubs in the same order from index 0.
                    bundle.putSerializable("clubDetail",unJoinList.get(position));
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
        init();
    }

    /**
     * Stores the list as given; it has no effect on a grid that init has already filled.
     */
    public void setUnJoinList(ArrayList<Association> unJoinList) {
        this.unJoinList = unJoinList;
    }

    private void initView(View view) {
        school_clubs = (GridView) view.findViewById(R.id.school_clubs);
        club_search_btn = (RelativeLayout) view.findViewById(R.id.club_search_btn);
        club_search_btn.setOnClickListener(listener);
        tv_recommend= (TextView) view.findViewById(R.id.tv_recommend);
        bar= (ImageView) view.findViewById(R.id.bar);
        fl_nodata= (FrameLayout) view.findViewById(R.id.app_common_nodata);
        ll_title= (LinearLayout) view.findViewById(R.id.ll_title);
    }

    private void init() {
        // A null or empty list hides the title row and shows the shared no-data frame instead of
        // the grid.
        if (unJoinList!=null&&unJoinList.size()>0) {
            ll_title.setVisibility(View.VISIBLE);
            fl_nodata.setVisibility(View.GONE);
            // For example, with 12 clubs the grid gets clubs 0 to 6 plus a placeholder, so 8 cells
            // in all, and position 7 becomes "more".
            if (8<unJoinList.size()){
                // show the first 7 clubs plus a placeholder for the "more" cell
                for (int i = 0; i < 7; i++) {
                    showData .add(unJoinList.get(i));
                }
                // The placeholder's own fields are never shown, because convert draws the last
                // cell as "more" instead.
                showData .add(new Association());
            }else{
                for (int i = 0; i < unJoinList.size(); i++) {
                    showData .add(unJoinList.get(i));
                }
            }

            commonAdapter.replaceAll(showData);
        }else{
            ll_title.setVisibility(View.GONE);
            fl_nodata.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The only view registered with this listener is the search button, which opens
     * AddClubActivity.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
           if (v.getId() == club_search_btn.getId()){
               Intent intent = new Intent(getActivity(), AddClubActivity.class);
               startActivity(intent);
           }
        }
    };
}
