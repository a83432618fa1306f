/*
 * Shows the clubs the user belongs to. onResume calls getDataFromNet, which empties and refills
 * the shared associations list, marks the club at currentAssociationPos as selected, and calls
 * refreshView to fill the header and role-dependent entries for that club. dismissRecommend then
 * uses the response's mine flag to show either the club panel or the recommendation list. The
 * recommendation adapter, the club-switch popup and the click handlers all read the same
 * associations list and currentAssociationPos. Each entry screen is opened with currentClubId, and
 * some also receive userRole, so these must be set by refreshView first.
 */
package cn.com.melvonex.lxx.module.school.club;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.base.BaseActivity;
import cn.com.melvonex.lxx.common.multibaseadapter.CommonAdapter;
import cn.com.melvonex.lxx.common.multibaseadapter.ViewHolder;
import cn.com.melvonex.lxx.config.API;
import cn.com.melvonex.lxx.config.callback.JsonCallback;
import cn.com.melvonex.lxx.module.account.AccountUtils;
import cn.com.melvonex.lxx.module.school.club.bean.Association;
import cn.com.melvonex.lxx.module.school.club.bean.AssociationData;
import cn.com.melvonex.lxx.module.school.club.clubactivity.ClubActivities;
import cn.com.melvonex.lxx.module.school.club.clubdetails.AddClubActivity;
import cn.com.melvonex.lxx.module.school.club.clubdetails.ClubDetailsActivity;
import cn.com.melvonex.lxx.module.school.club.member.ClubMembersActivity;
import cn.com.melvonex.lxx.module.school.club.newmember.NewMembersApplyActivity;
import cn.com.melvonex.lxx.module.school.club.news.ClubNewsActivity;
import cn.com.melvonex.lxx.module.school.club.setting.ClubSettingActivity;
import cn.com.melvonex.lxx.ui.buttompopuwindow.BottomPushPopupWindow;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.request.BaseRequest;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

public class ClubMainActivity extends BaseActivity implements View.OnClickListener {

    private ImageView                      back_btn;
    private ImageView                      add_club;
    private RelativeLayout                 club_news;
    private RelativeLayout                 club_activity;
    private RelativeLayout                 club_members;
    private RelativeLayout                 new_members_invite;
    private RelativeLayout                 club_setting;
    private FrameLayout                    no_data_layout;
    private CommonAdapter<Association>     recommendListAdapter;
    private ListView                       recommend_club_list;
    /**
     * This one list instance is shared by both adapters and the click handlers. getDataFromNet
     * clears and refills it in place instead of replacing it, so the adapters keep seeing the
     * current data.
     */
    private ArrayList<Association>         associations = new ArrayList<Association>();
    private AssociationData                associationData;
    private TextView                       translate_club;
    private LinearLayout                   clubMainView;
    private TextView                       club_name;
    private TextView                       club_id;
    private LinearLayout                   ll_club_head;
    /**
     * Survives reloads so the same club stays selected after returning from a sub-screen.
     * getDataFromNet resets it to 0 when it is past the end of a shorter list.
     */
    private int                            currentAssociationPos = 0;
    private TextView                       club_usercount;
    private FrameLayout                    no_net_layout;
    private TextView                       unDealApplyNum;
    /**
     * Created on the first tap of the switch button and reused afterwards.
     */
    private TranslateClubPupView           translateClubPupView;
    private int                            userRole; //在当前社团当中的身份
    private String                         currentClubId; // 当前的社团id
    private static final int ROLE_MEMBER         = 0; // 成员
    private static final int ROLE_MANAGER        = 1; //社团常务
    private static final int ROLE_SUPER_MANAGER  = 2; //社团主席




    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.club_main_activity);
    }

    @Override
    protected void findViewById() {
        back_btn = (ImageView) findViewById(R.id.app_common_back);
        add_club = (ImageView) findViewById(R.id.add_club);
        clubMainView= (LinearLayout) findViewById(R.id.club_view);
        recommend_club_list = (ListView) findViewById(R.id.recommend_club_list);
        club_name= (TextView) findViewById(R.id.club_name);
        club_id= (TextView) findViewById(R.id.club_id);
        club_news = (RelativeLayout) findViewById(R.id.club_news);
        club_activity = (RelativeLayout) findViewById(R.id.club_activity);
        club_members = (RelativeLayout) findViewById(R.id.club_members);
        new_members_invite = (RelativeLayout) findViewById(R.id.new_member_invite);
        club_setting = (RelativeLayout) findViewById(R.id.club_setting);
        unDealApplyNum= (TextView) findViewById(R.id.unDealApplyNum);
        translate_club= (TextView) findViewById(R.id.translate_club);
        no_net_layout= (FrameLayout) findViewById(R.id.app_common_net);
        no_data_layout = (FrameLayout) findViewById(R.id.app_common_nodata);
        ll_club_head= (LinearLayout) findViewById(R.id.ll_club_head);
        club_usercount= (TextView) findViewById(R.id.club_usercount);
    }

    @Override
    protected void setListener() {
        back_btn.setOnClickListener(this);
        add_club.setOnClickListener(this);
        club_setting.setOnClickListener(this);
        club_members.setOnClickListener(this);
        club_activity.setOnClickListener(this);
        club_news.setOnClickListener(this);
        new_members_invite.setOnClickListener(this);
        translate_club.setOnClickListener(this);
        ll_club_head.setOnClickListener(this);
        recommend_club_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent= new Intent(ClubMainActivity.this,ClubDetailsActivity.class);
                intent.putExtra("clubDetail",associations.get(position));
                startActivity(intent);
            }
        });
    }

    @Override
    protected void init() {
        // The adapter holds the associations reference. The later clear/addAll therefore only
        // needs notifyDataSetChanged, which dismissRecommend calls.
        recommendListAdapter = new CommonAdapter<Association>(ClubMainActivity.this, associations, R.layout.club_recommend_list_item_layout) {
            @Override
            public void convert(ViewHolder holder, final Association association, final int position) {
                holder.setText(R.id.club_name,association.getAssociationName());
                holder.setText(R.id.club_id,"ID:"+association.getAssociationId());
                // The listener is set again on every bind, so its captured position always matches
                // the row being shown.
                holder.getTextView(R.id.click_into).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ClubMainActivity.this, ClubDetailsActivity.class);
                        intent.putExtra("clubDetail",associations.get(position));
                        startActivity(intent);
                    }
                });
            }
        };
        recommend_club_list.setAdapter(recommendListAdapter);
    }



    /**
     * 刷新主界面
     */
    private void refreshView(){
        // With an empty list, the header keeps its previous contents and the recommendation list
        // is shown with its empty state.
        if(associations.size()!=0){
            no_data_layout.setVisibility(View.GONE);
            // Reads the club the user picked, or the one getDataFromNet left selected. That code
            // keeps the position below the list size.
            Association association = associations.get(currentAssociationPos);
            club_name.setText(association.getAssociationName());
            club_usercount.setText(association.getUserCount()+"");
            currentClubId =association.getAssociationId();
            club_id.setText("ID:"+currentClubId);
            userRole=association.getUserType();
            // Role 0 hides both settings and new-member entries. Role 1 shows only the new-member
            // entry. Role 2 shows both. Any other value matches no case and leaves their
            // visibility as it was.
            switch (userRole){
                case ROLE_MEMBER:
                    club_setting.setVisibility(View.GONE);
                    new_members_invite.setVisibility(View.GONE);
                    break;
                case ROLE_MANAGER:
                    club_setting.setVisibility(View.GONE);
                    // For example, getUnDeal() of 3 shows "3" on the badge, while 0 hides it.
                    // Members never reach this badge logic.
                    if (associations.get(currentAssociationPos).getUnDeal()>0){
                        unDealApplyNum.setText(""+associations.get(currentAssociationPos).getUnDeal());
                        unDealApplyNum.setVisibility(View.VISIBLE);
                    }else {
                        unDealApplyNum.setVisibility(View.GONE);
                    }
                    new_members_invite.setVisibility(View.VISIBLE);
                    break;
                case ROLE_SUPER_MANAGER:
                    if (associations.get(currentAssociationPos).getUnDeal()>0){
                        unDealApplyNum.setText(""+associations.get(currentAssociationPos).getUnDeal());
                        unDealApplyNum.setVisibility(View.VISIBLE);
                    }else {
                        unDealApplyNum.setVisibility(View.GONE);
                    }
                    new_members_invite.setVisibility(View.VISIBLE);
                    club_setting.setVisibility(View.VISIBLE);
                    break;
            }
            // mine == 1 shows the club panel, and any other value shows the recommendation list.
            if(associationData!=null){
                dismissRecommend(associationData.getMine()==1?true:false);
            }
        }else if(associationData!=null){
            // A response with no clubs switches to the recommendation list, which then also shows
            // the no-data layout.
            dismissRecommend(false);
        }
    }

    /**
     * 获取社团列表
     */
    private void getDataFromNet() {
        // The list is emptied before the request is sent. On an error it stays empty and the
        // no-net layout is shown.
        associations.clear(); //首先清空数据
        // Needs a logged-in account, because its user id is read directly.
        OkHttpUtils.get(API.ASSOCIATION_LIST).params("userId", AccountUtils.getLoginAccount(ClubMainActivity.this).getUserId())
                .execute(new JsonCallback<AssociationData>(AssociationData.class,getApplicationContext(), 0) {
                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                        showCommonSendAlertDialog("加载中...", ClubMainActivity.this);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        no_net_layout.setVisibility(View.VISIBLE);
                        closeCommonSendAlertDialog();
                    }

                    @Override
                    public void onSuccess(AssociationData get, Call call, Response response) {
                        closeCommonSendAlertDialog();
                        no_net_layout.setVisibility(View.GONE);
                        // The response is stored even when null. A null response skips
                        // refreshView, so the screen keeps its current state.
                        associationData=get;
                        if (get != null) {
                            associations.addAll(get.getAssociationList());
                            if(associations!=null && associations.size()>0){
                                // For example, if position 2 was selected and the reloaded list
                                // has 2 clubs, the position falls back to 0.
                                if(currentAssociationPos>=associations.size()){
                                    currentAssociationPos=0;
                                }
                                // The selected flag drives the check mark and text colour in the
                                // switch popup.
                                associations.get(currentAssociationPos).setSelected(true);
                            }
                            refreshView();
                        }
                    }
                });
    }

    private void dismissRecommend(boolean isDismiss) {
        if (isDismiss) {
            // The switch button is pointless with a single club, so it is hidden. With two or more
            // clubs it appears.
            if(associations.size()==1){
                translate_club.setVisibility(View.GONE);
            }else{
                translate_club.setVisibility(View.VISIBLE);
            }
            clubMainView.setVisibility(View.VISIBLE);
            recommend_club_list.setVisibility(View.GONE);
        }else{
            translate_club.setVisibility(View.GONE);
            clubMainView.setVisibility(View.GONE);
            recommend_club_list.setVisibility(View.VISIBLE);
            // The list was changed in place, so the adapter has to be told to redraw.
            recommendListAdapter.notifyDataSetChanged();
            // No-data shows only once a response has arrived and held no clubs, not while data is
            // still loading.
            if (associationData != null && associations.size() == 0) {
                no_data_layout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        Intent         intent;
        switch (v.getId()) {
            case R.id.app_common_back:
                this.finish();
                break;
            case R.id.club_news:
                intent = new Intent(ClubMainActivity.this, ClubNewsActivity.class);
                intent.putExtra("club_id",currentClubId);
                intent.putExtra("club_role",userRole);
                startActivity(intent);
                break;
            case R.id.club_activity:
                intent = new Intent(ClubMainActivity.this, ClubActivities.class);
                intent.putExtra("club_id",currentClubId);
                intent.putExtra("club_role",userRole);
                startActivity(intent);
                break;
            case R.id.club_members:
                intent = new Intent(ClubMainActivity.this, ClubMembersActivity.class);
                intent.putExtra("club_id",currentClubId);
                startActivity(intent);
                break;
            case R.id.club_setting:
                intent = new Intent(ClubMainActivity.this, ClubSettingActivity.class);
                intent.putExtra("club_id",currentClubId);
                // The club name is taken from the header text that refreshView last set.
                intent.putExtra("club_name",club_name.getText().toString());
                startActivity(intent);
                break;
            case R.id.add_club:
                intent = new Intent(ClubMainActivity.this, AddClubActivity.class);
                intent.putExtra("club_id",currentClubId);
                startActivity(intent);
                break;
            case R.id.ll_club_head:
                searchClub();
                break;
            case R.id.new_member_invite:
                // Clears the pending count locally before opening the applications screen.
                // onResume reloads the list, which replaces this value with the server's.
                associations.get(currentAssociationPos).setUnDeal(0);
                intent = new Intent(this, NewMembersApplyActivity.class);
                intent.putExtra("club_id",currentClubId);
                startActivity(intent);
                break;
            case R.id.translate_club:
                if (translateClubPupView == null) {
                    translateClubPupView = new TranslateClubPupView(ClubMainActivity.this);
                }
                translateClubPupView.show(ClubMainActivity.this);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads every time the screen comes back to the front, so changes made in the opened
        // sub-screens appear.
        getDataFromNet();
    }



    /**
     * 调用接口，获取当前社团信息
     */
    private void searchClub(){
        // Fetches fresh details of the current club with loadUser "0". The details screen opens
        // only when a non-null result arrives, and the "isFromClubMain" flag tells it where it was
        // opened from.
        OkHttpUtils.get(API.ASSOCIATION_DETAIL).params("associationId",currentClubId).params("loadUser","0").execute(new JsonCallback<Association>(Association.class,getApplicationContext(), 0) {
            @Override
            public void onSuccess(Association get, Call call, Response response) {
                if(get!=null){
                    Intent intent = new Intent(ClubMainActivity.this, ClubDetailsActivity.class);
                    intent.putExtra("clubDetail",get);
                    intent.putExtra("isFromClubMain",true);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Bottom popup that lists the same associations for switching clubs. The selected club gets a
     * check mark and the selected colour.
     */
    private class TranslateClubPupView extends BottomPushPopupWindow<Void> {

        public TranslateClubPupView(Context context) {
            // The popup takes no data of its own, so its Void argument is null.
            super(context, null);
        }

        @Override
        protected View generateCustomView(Void aVoid) {
            View view= LayoutInflater.from(ClubMainActivity.this).inflate(R.layout.club_translate_view_layout,null);
            final ListView pup_win_club_list= (ListView) view.findViewById(R.id.pup_window_club_list);
            final CommonAdapter<Association> adapter=new CommonAdapter<Association>(ClubMainActivity.this,associations,R.layout.club_popwindow_list_item_view_layout) {
                @Override
                public void convert(ViewHolder holder, Association association, int position) {
                    TextView clubName=holder.getTextView(R.id.club_name);
                    clubName.setText(association.getAssociationName());
                    if(association.isSelected()){
                        holder.getImageView(R.id.check_btn).setVisibility(View.VISIBLE);
                        clubName.setTextColor(getResources().getColor(R.color.club_naem_selected_color));
                    }else{
                        holder.getImageView(R.id.check_btn).setVisibility(View.GONE);
                        clubName.setTextColor(getResources().getColor(R.color.club_name_unselected_color));
                    }
                }
            };
            pup_win_club_list.setAdapter(adapter);
            pup_win_club_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // All flags are cleared before one is set, so exactly one club is marked as
                    // selected.
                    for(int i=0;i<associations.size();i++){
                        associations.get(i).setSelected(false);
                    }
                    associations.get(position).setSelected(true);
                    adapter.notifyDataSetChanged();
                    // The position must be updated before refreshView, which reads it to fill the
                    // header and role entries.
                    currentAssociationPos=position;
                    refreshView(); //重新刷新主界面
                    dismiss();
                }
            });
            return view;
        }
    }
}
