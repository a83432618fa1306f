/*
 * Lists the clubs a user has joined, each with shortcuts, and, when there are unjoined clubs, a
 * footer grid of up to three of them plus a "more" tile. setJoinedList and setUnjoinList store the
 * two lists, and init reads them when the host activity is created to build both adapters. Which
 * shortcuts each row shows depends on the logged-in account's user type and the row's role code.
 * Taps on rows and tiles open other club screens with the club id and role as extras.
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
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.com.melvonex.lxx.BaseApplication;
import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.base.BaseFragment;
import cn.com.melvonex.lxx.common.glideimageloader.GlideLoader;
import cn.com.melvonex.lxx.common.multibaseadapter.CommonAdapter;
import cn.com.melvonex.lxx.common.multibaseadapter.ViewHolder;
import cn.com.melvonex.lxx.module.account.Account;
import cn.com.melvonex.lxx.module.account.AccountUtils;
import cn.com.melvonex.lxx.module.school.club.bean.Association;
import cn.com.melvonex.lxx.module.school.club.clubactivity.ClubActivities;
import cn.com.melvonex.lxx.module.school.club.member.ClubMembersActivity;
import cn.com.melvonex.lxx.module.school.club.newmember.NewMembersApplyActivity;
import cn.com.melvonex.lxx.module.school.club.news.ClubNewsActivity;
import cn.com.melvonex.lxx.module.school.club.setting.ClubSettingActivity;

import java.util.ArrayList;

public class ClubJoinedFragment extends BaseFragment {

    private ListView club_joined_list;
    private GridView school_clubs;

    /**
     * Passed to the row adapter as it stands when init runs.
     */
    private ArrayList<Association> joinedList;
    /**
     * Source for the footer grid; when null or empty, no footer is added.
     */
    private ArrayList<Association> unjoinList;

    private CommonAdapter<Association> commonAdapter;
    private CommonAdapter<Association> clubAdapter;
    private LinearLayout footView;
    /**
     * What the footer grid shows: the first unjoined clubs, plus an empty Association standing for
     * the "more" tile when more than three exist.
     */
    private ArrayList<Association> showClubList;
    private Account account;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent; only the list is bound here, and its adapter is set later in
        // init.
        View view = inflater.inflate(R.layout.club_jioned_fragment, null);
        club_joined_list = (ListView) view.findViewById(R.id.club_joined_list);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init runs here rather than in onCreateView because it needs getActivity() for the
        // account and both lists set by the host.
        init();
    }

    private void init() {
        account = AccountUtils.getLoginAccount(getActivity());
        commonAdapter = new CommonAdapter<Association>(getActivity(), joinedList, R.layout.club_jioned_item) {
            @Override
            public void convert(ViewHolder holder, final Association association, int position) {
                if (!TextUtils.isEmpty(association.getLogo())) {
                    GlideLoader.loadUrl(BaseApplication.getContext(), association.getLogo(), holder.getImageView(R.id.club_head), R.mipmap.club_head_default);
                } else {
                    holder.getImageView(R.id.club_head).setImageResource(R.mipmap.club_head_default);
                }
                holder.setText(R.id.club_name, association.getAssociationName());
                holder.setText(R.id.club_number, "社团号：" + association.getAssociationId());
                // Opens the detail screen with the club under "clubDetail", the key
                // ClubDetailActivity reads.
                holder.getView(R.id.club_top).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), ClubDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("clubDetail", association);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
                // News and activities both receive the club id as "club_id" and the row's role
                // code as "club_role".
                holder.getTextView(R.id.club_news).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), ClubNewsActivity.class);
                        intent.putExtra("club_id", association.getAssociationId());
                        intent.putExtra("club_role", association.getUserType());
                        startActivity(intent);
                    }
                });
                holder.getTextView(R.id.club_activity).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), ClubActivities.class);
                        intent.putExtra("club_id", association.getAssociationId());
                        intent.putExtra("club_role", association.getUserType());
                        startActivity(intent);
                    }
                });
                // The member count and link show for every account type except 2. Both branches
                // set visibility so a row view bound again for another club does not keep the
                // previous state.
                if (account.getUserType() != 2) {
                    holder.getView(R.id.club_members_divier).setVisibility(View.VISIBLE);
                    holder.getView(R.id.club_members_layout).setVisibility(View.VISIBLE);
                    holder.setText(R.id.club_members_num, "" + association.getUserCount());
                    holder.getView(R.id.club_members_layout).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), ClubMembersActivity.class);
                            intent.putExtra("club_id", association.getAssociationId());
                            intent.putExtra("club_type",association.getUserType());
                            startActivity(intent);
                        }
                    });
                } else {
                    holder.getView(R.id.club_members_divier).setVisibility(View.GONE);
                    holder.getView(R.id.club_members_layout).setVisibility(View.GONE);
                }
                // The application entry needs an account type other than 2 and a row role of 1 or
                // 2. For example, account type 1 with role 2 shows it, while role 3 hides it. The
                // badge shows only when the undealt count is above zero.
                if (account.getUserType() != 2 && (association.getUserType() == 1 || association.getUserType() == 2)) {
                    holder.getView(R.id.appley_layout_divier).setVisibility(View.VISIBLE);
                    holder.getView(R.id.appley_layout).setVisibility(View.VISIBLE);
                    if (association.getUnDeal() > 0) {
                        holder.getTextView(R.id.unDealApplyNum).setVisibility(View.VISIBLE);
                        holder.setText(R.id.unDealApplyNum, "" + association.getUnDeal());
                    } else {
                        holder.getTextView(R.id.unDealApplyNum).setVisibility(View.GONE);
                    }
                    holder.getView(R.id.appley_layout).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The badge is hidden on tap, but unDeal in the data is unchanged, so
                            // binding this row again shows it whenever the count is still
                            // positive.
                            holder.getTextView(R.id.unDealApplyNum).setVisibility(View.GONE);
                            Intent intent = new Intent(getActivity(), NewMembersApplyActivity.class);
                            intent.putExtra("club_id", association.getAssociationId());
                            startActivity(intent);
                        }
                    });
                } else {
                    holder.getView(R.id.appley_layout_divier).setVisibility(View.GONE);
                    holder.getView(R.id.appley_layout).setVisibility(View.GONE);
                }

                // The settings entry depends only on the row's role code being 2, not on the
                // account type.
                if (association.getUserType() == 2) {
                    holder.getView(R.id.club_setting_divier).setVisibility(View.VISIBLE);
                    holder.getTextView(R.id.club_setting).setVisibility(View.VISIBLE);
                    holder.getTextView(R.id.club_setting).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), ClubSettingActivity.class);
                            intent.putExtra("club_id", association.getAssociationId());
                            intent.putExtra("club_name", association.getAssociationName());
                            startActivity(intent);
                        }
                    });
                } else {
                    holder.getView(R.id.club_setting_divier).setVisibility(View.GONE);
                    holder.getTextView(R.id.club_setting).setVisibility(View.GONE);
                }
            }
        };
        club_joined_list.setAdapter(commonAdapter);
        // The footer is added only when there are unjoined clubs to show.
        if (unjoinList != null && unjoinList.size() > 0) {
            club_joined_list.addFooterView(initListFooter());
        }
    }

    @Nullable
    private View initListFooter() {
        // Inflated without a parent and stored in footView before the grid and its list are built.
        footView = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.club_jioned_foot, null);
        school_clubs = (GridView) footView.findViewById(R.id.school_clubs);
        showClubList = new ArrayList<Association>();
        if (unjoinList != null && unjoinList.size() > 0) {
            // Example: with 5 unjoined clubs, items 0 to 2 are copied and a placeholder is added,
            // giving 4 tiles. With 3 or fewer, all are copied and no placeholder is added.
            if (3 < unjoinList.size()) {
                for (int i = 0; i < 3; i++) {
                    showClubList.add(unjoinList.get(i));
                }
                showClubList.add(new Association());
            } else {
                for (int i = 0; i < unjoinList.size(); i++) {
                    showClubList.add(unjoinList.get(i));
                }
            }
        }
        clubAdapter = new CommonAdapter<Association>(getActivity(), showClubList, R.layout.club_nojoin_gridview_item) {
            @Override
            public void convert(ViewHolder holder, Association association, int position) {
                // The size passes 3 only when the placeholder was added, so the last position is
                // the "more" tile. With 4 tiles, position 3 gets the label and icon and no club
                // data.
                if (showClubList.size() > 3 && position == showClubList.size() - 1) {
                    holder.setText(R.id.club_name, "更多");
                    holder.setBackgroundRes(R.id.club_head, R.mipmap.club_gridview_item_more);
                } else {
                    holder.setText(R.id.club_name, association.getAssociationName());
                    if (!TextUtils.isEmpty(association.getLogo())) {
                        GlideLoader.loadUrl(BaseApplication.getContext(), association.getLogo(), holder.getImageView(R.id.club_head), R.mipmap.club_head_default);
                    } else {
                        // The default is set as a background rather than as the image when the
                        // club has no logo.
                        holder.setBackgroundRes(R.id.club_head, R.mipmap.club_head_default);
                    }
                }
            }
        };
        school_clubs.setAdapter(clubAdapter);
        school_clubs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // The same test as in convert. The "more" tile sends the whole unjoined list to
                // ClubListActivity. Any other tile sends unjoinList at that position, which for
                // positions 0 to 2 is the same club shown in the grid.
                if (showClubList.size() > 3 && position == showClubList.size() - 1) {
                    Intent intent = new Intent(getActivity(), ClubListActivity.class);
                    bundle.putSerializable("unjoinList", unjoinList);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), ClubDetailActivity.class);
                    bundle.putSerializable("clubDetail", unjoinList.get(position));
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
        return footView;
    }

    /**
     * Must be called before the host activity is created so init builds the row adapter from it.
     */
    public void setJoinedList(ArrayList<Association> joinedList) {
        this.joinedList = joinedList;
    }

    /**
     * Must be called before the host activity is created; init decides from this list whether to
     * add the footer.
     */
    public void setUnjoinList(ArrayList<Association> unjoinList) {
        this.unjoinList = unjoinList;
    }

}
