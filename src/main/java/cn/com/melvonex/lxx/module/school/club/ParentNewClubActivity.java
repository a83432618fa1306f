/*
 * Shows a logged-in parent the clubs each child has joined, plus a grid preview of clubs that
 * child has not joined, and lets the parent switch between children from a bottom popup. init
 * builds both adapters and the grid footer, then checks the network and calls getParentClubList,
 * which fetches every child's club data for the account's userId. On success the response is
 * stored in result and initData builds the Child list and calls changeListData for currentPos.
 * changeListData puts that child's joined clubs into the ListView and rebuilds showClubList for
 * the footer grid. Picking a child in the popup updates currentPos and calls changeListData again;
 * taps on rows and grid cells open other club screens with the club id and the current child's id,
 * and onDestroy cancels requests tagged with this activity.
 */
package cn.com.melvonex.lxx.module.school.club;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.melvonex.lxx.BaseApplication;
import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.base.BaseActivity;
import cn.com.melvonex.lxx.common.glideimageloader.GlideLoader;
import cn.com.melvonex.lxx.common.multibaseadapter.CommonAdapter;
import cn.com.melvonex.lxx.common.multibaseadapter.ViewHolder;
import cn.com.melvonex.lxx.common.utils.NetworkUtils;
import cn.com.melvonex.lxx.config.API;
import cn.com.melvonex.lxx.config.callback.JsonCallback;
import cn.com.melvonex.lxx.module.account.Account;
import cn.com.melvonex.lxx.module.account.AccountUtils;
import cn.com.melvonex.lxx.module.school.club.bean.Association;
import cn.com.melvonex.lxx.module.school.club.bean.Child;
import cn.com.melvonex.lxx.module.school.club.bean.ClubParentSonList;
import cn.com.melvonex.lxx.module.school.club.bean.ClubSonJoinBean;
import cn.com.melvonex.lxx.module.school.club.clubactivity.ClubActivities;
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

public class ParentNewClubActivity extends BaseActivity implements View.OnClickListener {

    //公共返回
    private ImageView app_common_back;
    //公共右上角编辑按钮
    private TextView app_common_edit;
    //公共网络异常视图
    private FrameLayout app_common_net;

    /**
     * Login account loaded in init; its userId is the request parameter and its getUserType value
     * decides whether rows can show the apply section.
     */
    private Account account;

    //我加入的社团列表底部的未加入社团GridView
    private GridView school_clubs;
    //自定义社团列表适配器
    private CommonAdapter<Association> clubAdapter;
    //定义社团GridList最终显示的数据
    private ArrayList<Association> showClubList = new ArrayList<>();
    //我的社团
    private ArrayList<Association> joinedList;
    //未加入社团
    private ArrayList<Association> unjoinList;
    //网络加载我加入的社团适配器
    private CommonAdapter<Association> commonAdapter;
    //我加入的社团列表
    private ListView club_joined_list;
    //父母端没有社团的提示视图
    private FrameLayout club_person_unjoin;
    /**
     * Inflated once in initListFooter and reused for every child; it is attached to
     * club_joined_list only while the current child has unjoined clubs.
     */
    private LinearLayout footView;
    //定义孩子数据的适配器
    private CommonAdapter<Child> adapter_ForSelectChild;
    //自定义选择孩子的弹出框
    private SelectChildPopuwindow selectChildPopuwindow;
    //当前选择的孩子名称
    private String currentSonName;
    //当前选择的孩子位置
    private int currentPos = 0;
    private ArrayList<Child> childs;

    //社团角色
    private int userRole = 0;

    //  定义json解析javabean
    private ClubParentSonList result;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.club_new_parent_activity);
    }

    @Override
    protected void findViewById() {
        app_common_back = (ImageView) findViewById(R.id.app_common_back);
        app_common_edit = (TextView) findViewById(R.id.app_common_edit);
        app_common_net = (FrameLayout) findViewById(R.id.app_common_net);

        club_joined_list = (ListView) findViewById(R.id.club_joined_list);
        club_person_unjoin = (FrameLayout) findViewById(R.id.club_person_unjoin);

    }

    @Override
    protected void setListener() {
        app_common_back.setOnClickListener(this);
        app_common_edit.setOnClickListener(this);
        app_common_net.setOnClickListener(this);
    }

    @Override
    protected void init() {
        account = AccountUtils.getLoginAccount(this);
        // The adapters and footView must exist before any response arrives, because changeListData
        // writes to commonAdapter, clubAdapter and footView directly.
        initListView();
        initListFooter();
        //1.判断网络状态
        if (NetworkUtils.isNetworkAvailable(this)) {
            //1.1有网隐藏网络异常界面
            app_common_net.setVisibility(View.GONE);
            //1.2获取社团列表
            getParentClubList();
        } else {
            //1.1没网显示网络异常界面
            app_common_net.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_common_back:
                finish();
                break;
            case R.id.app_common_edit:
                // The popup is created on the first tap, and its list is built from childs at that
                // moment. initData makes this edit button visible only when the response has more
                // than one child.
                if (selectChildPopuwindow == null) {
                    selectChildPopuwindow = new SelectChildPopuwindow(this, null);
                    selectChildPopuwindow.show(this);
                } else {
                    // The isShowing check stops a second tap from showing the popup again while it
                    // is already open.
                    if (!selectChildPopuwindow.isShowing()) {
                        selectChildPopuwindow.show(this);
                    }
                }
                break;
            // Tapping the network-error view retries the same check-and-load sequence as init.
            case R.id.app_common_net:
                if (NetworkUtils.isNetworkAvailable(this)) {
                    //1.1有网隐藏网络异常界面
                    app_common_net.setVisibility(View.GONE);
                    //1.2获取社团列表
                    getParentClubList();
                } else {
                    //1.1没网显示网络异常界面
                    app_common_net.setVisibility(View.VISIBLE);
                }
                break;
            default:
        }
    }

    private void getParentClubList() {
        // GET request carrying the account's userId. The tag(this) call lets onDestroy cancel it
        // with cancelTag(this).
        OkHttpUtils.get(API.ASSOCITAION_PARENT_LIST)
                .tag(this)
                .params("userId", account.getUserId())
                .execute(new JsonCallback<ClubParentSonList>(ClubParentSonList.class, getApplicationContext(), 1) {
                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                        // The "加载中..." dialog opened here is closed in both onError and onSuccess,
                        // so it is dismissed whichever way the request ends.
                        showCommonSendAlertDialog("加载中...", ParentNewClubActivity.this);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        closeCommonSendAlertDialog();
                    }

                    @Override
                    public void onSuccess(ClubParentSonList clubParentSonList, Call call, Response response) {
                        closeCommonSendAlertDialog();
                        //1.获取解析的数据
                        result = clubParentSonList;
                        initData();
                    }

                });
    }

    private void initData() {
        // The child views are filled only when the response lists at least one child; a null
        // result or an empty list shows the no-club view instead.
        if (result != null && result.getResult().size() > 0) {
            //i隐藏无社团界面
            club_person_unjoin.setVisibility(View.GONE);
            //ii 有多个孩子时显示编辑按钮
            if (result.getResult().size() > 1) {
                app_common_edit.setVisibility(View.VISIBLE);
            } else {
                app_common_edit.setVisibility(View.GONE);
            }
            //初始化孩子的数据
            childs = new ArrayList<>();
            for (int i = 0; i < result.getResult().size(); i++) {
                // Each Child takes its id from the entry's userId string, parsed to long, and
                // starts unselected. These ids are later sent to the detail screen as childId.
                Child child = new Child(Long.parseLong(result.getResult().get(i).getUserId()), result.getResult().get(i).getUserName(), null,false);
                childs.add(child);
            }
            // Marks the child at currentPos so the popup highlights it. currentPos keeps its
            // earlier value when the list is reloaded through the retry view.
            childs.get(currentPos).setSelected(true);
            changeListData(currentPos);

        } else {
            //1显示无社团界面
            club_person_unjoin.setVisibility(View.VISIBLE);
        }

    }


    private void changeListData(int currentPos) {
        // Nothing changes unless currentPos is a valid index. Example: with 2 children, currentPos
        // 1 proceeds and currentPos 2 does nothing.
        if (currentPos <= result.getResult().size() - 1) {
            //1.获取当前加入的社团
            joinedList = result.getResult().get(currentPos).getJoinList();
            //2.获取未加入的社团
            unjoinList = result.getResult().get(currentPos).getUnJoinList();
            //3.获取当前选择孩子的姓名
            currentSonName = result.getResult().get(currentPos).getUserName();
            //  更新数据 设置listview的数据
            commonAdapter.replaceAll(joinedList);
            //更新未加入的数据
            showClubList.clear();
            if (unjoinList != null && unjoinList.size() > 0) {
                // Example: 5 unjoined clubs give showClubList = clubs 0, 1, 2 plus a blank marker
                // (size 4), and the cell at position 3 shows "更多". With exactly 3 unjoined clubs
                // the size is 3 and there is no marker.
                if (unjoinList.size() > 3) {
                    for (int i = 0; i < 3; i++) {
                        showClubList.add(unjoinList.get(i));
                    }
                    //如果有多余三个社团则添加一个“更多”的imageview
                    Association association = new Association();
                    showClubList.add(association);
                } else {
                    for (int i = 0; i < unjoinList.size(); i++) {
                        showClubList.add(unjoinList.get(i));
                    }
                }
            }

            //1.2.2 如果未加入的社团,加载list
            if (unjoinList != null && unjoinList.size() > 0) {
                // footView is a single instance, so the footer count check keeps it from being
                // added twice when switching between children who both have unjoined clubs.
                if (club_joined_list.getFooterViewsCount() == 0) {
                    club_joined_list.addFooterView(footView);
                }
                clubAdapter.replaceAll(showClubList);
            } else if (club_joined_list.getFooterViewsCount() > 0) {
                //没有未加入的社团时移除上一个孩子的可选社团
                club_joined_list.removeFooterView(footView);
            }
        }
    }


    /**
     * Rows are recycled, so convert resets every visibility and listener on each bind. Each
     * listener captures the final association of its row, so a tap always acts on the club
     * currently shown there.
     */
    private void initListView() {
        //b初始化自定义适配器
        commonAdapter = new CommonAdapter<Association>(this, R.layout.club_jioned_item) {
            @Override
            public void convert(final ViewHolder holder, final Association association, int position) {
                //设置社团头像
                if (!TextUtils.isEmpty(association.getLogo())) {
                    // The logo is loaded through GlideLoader with the default head as placeholder.
                    // Without a logo, the image is cleared and the default is set as the
                    // background, so a recycled row does not keep another club's logo.
                    GlideLoader.loadUrl(BaseApplication.getContext(), association.getLogo(), holder.getImageView(R.id.club_head), R.mipmap.club_head_default);
                } else {
                    holder.getImageView(R.id.club_head).setImageDrawable(null);
                    holder.setBackgroundRes(R.id.club_head, R.mipmap.club_head_default);
                }
                holder.setText(R.id.club_name, association.getAssociationName());
                // Shows the club id after the "社团号：" label.
                holder.setText(R.id.club_number, "社团号：" + association.getAssociationId());

                //社团,活动,成员栏
                holder.getView(R.id.club_top).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ParentNewClubActivity.this, ClubDetailActivity.class);
                        //组建和跳转带参数
                        Bundle bundle = new Bundle();
                        // The club is passed as a Serializable under "clubDetail", and the child
                        // selected at currentPos is passed as a string under "childId".
                        bundle.putSerializable("clubDetail", association);
                        //在跳转详情页的时候,也往里面传送当前选择孩子的id,
                        if (childs != null && childs.size() > 0) {
                            bundle.putString("childId", childs.get(currentPos).getUserId() + "");
                        }
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
                holder.getTextView(R.id.club_news).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ParentNewClubActivity.this, ClubNewsActivity.class);
                        // The news and activities screens each receive the club id and userRole.
                        intent.putExtra("club_id", association.getAssociationId());
                        intent.putExtra("club_role", userRole);
                        startActivity(intent);
                    }
                });
                holder.getTextView(R.id.club_activity).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ParentNewClubActivity.this, ClubActivities.class);
                        intent.putExtra("club_id", association.getAssociationId());
                        intent.putExtra("club_role", userRole);
                        startActivity(intent);
                    }
                });
                //成员相关的处理逻辑
                holder.getView(R.id.club_members_divier).setVisibility(View.VISIBLE);
                holder.getView(R.id.club_members_layout).setVisibility(View.VISIBLE);
                holder.setText(R.id.club_members_num, association.getUserCount() + "");
                holder.getView(R.id.club_members_layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ParentNewClubActivity.this, ClubMembersActivity.class);
                        intent.putExtra("club_id", association.getAssociationId());
                        startActivity(intent);
                    }
                });

                //入会申请相关的处理逻辑
                if (!(account.getUserType() == 2)) {
                    if (association.getUserType() == 1 || association.getUserType() == 2) {
                        holder.getView(R.id.appley_layout_divier).setVisibility(View.VISIBLE);
                        holder.getView(R.id.appley_layout).setVisibility(View.VISIBLE);
                        if (association.getUnDeal() > 0) {
                            holder.getTextView(R.id.unDealApplyNum).setVisibility(View.VISIBLE);
                            holder.setText(R.id.unDealApplyNum, association.getUnDeal() + "");
                        } else {
                            holder.getTextView(R.id.unDealApplyNum).setVisibility(View.GONE);
                        }
                        holder.getView(R.id.appley_layout).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The badge is hidden as soon as the row is tapped. The next bind
                                // shows it again if the association's getUnDeal value is still
                                // positive.
                                holder.getTextView(R.id.unDealApplyNum).setVisibility(View.GONE);
                                Intent intent = new Intent(ParentNewClubActivity.this, NewMembersApplyActivity.class);
                                intent.putExtra("club_id", association.getAssociationId());
                                startActivity(intent);
                            }
                        });
                    } else {
                        holder.getView(R.id.appley_layout_divier).setVisibility(View.GONE);
                        holder.getView(R.id.appley_layout).setVisibility(View.GONE);
                    }

                } else {
                    holder.getView(R.id.appley_layout_divier).setVisibility(View.GONE);
                    holder.getView(R.id.appley_layout).setVisibility(View.GONE);
                }

                // The settings entry is shown only for clubs whose user type is 2; it passes both
                // the club id and the club name.
                if (association.getUserType() == 2) {
                    holder.getView(R.id.club_setting_divier).setVisibility(View.VISIBLE);
                    holder.getTextView(R.id.club_setting).setVisibility(View.VISIBLE);
                    holder.getTextView(R.id.club_setting).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(ParentNewClubActivity.this, ClubSettingActivity.class);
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

        // The ListView gets its adapter here, before any data exists. changeListData then fills it
        // with replaceAll.
        club_joined_list.setAdapter(commonAdapter);
    }


    private void initListFooter() {
        //如果有未加入的社团显示可选择列表
        footView = (LinearLayout) getLayoutInflater().inflate(R.layout.club_jioned_foot, null);
        school_clubs = (GridView) footView.findViewById(R.id.school_clubs);
        //初始化自定义适配器
        clubAdapter = new CommonAdapter<Association>(this, R.layout.club_nojoin_gridview_item) {
            @Override
            public void convert(ViewHolder holder, Association association, int position) {
                // The marker check needs a size above 3, so a list of exactly three real clubs
                // never treats its last cell as "更多".
                if ((showClubList.size() > 3 && (position == (showClubList.size() - 1)))) {
                    holder.setText(R.id.club_name, "更多");
                    holder.setBackgroundRes(R.id.club_head, R.mipmap.club_gridview_item_more);
                } else {
                    //设置社团的名称,如果大于三个说明是带有更多选项的list
                    holder.setText(R.id.club_name, association.getAssociationName());
                    //设置社团头像
                    if (!TextUtils.isEmpty(association.getLogo())) {
                        GlideLoader.loadUrl(BaseApplication.getContext(), association.getLogo(), holder.getImageView(R.id.club_head), R.mipmap.club_head_default);
                    } else {
                        holder.getImageView(R.id.club_head).setImageDrawable(null);
                        holder.setBackgroundRes(R.id.club_head, R.mipmap.club_head_default);
                    }
                }
            }
        };
        school_clubs.setAdapter(clubAdapter);
        //设置点击监听,带参跳转到详情界面,或带跳转到全部社团界面
        school_clubs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // The "more" cell opens ClubListActivity with the whole unjoinList. Any other cell
                // opens the detail for unjoinList.get(position), which matches because the first
                // three entries of showClubList are unjoinList's first three in the same order.
                if (showClubList.size() > 3 && (position == (showClubList.size() - 1))) {
                    //1.如果大于三个则说明list有更多选项
                    Intent intent = new Intent(ParentNewClubActivity.this, ClubListActivity.class);
                    bundle.putSerializable("unjoinList", unjoinList);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(ParentNewClubActivity.this, ClubDetailActivity.class);
                    //组建和跳转带参数
                    bundle.putSerializable("clubDetail", unjoinList.get(position));
                    //在跳转详情页的时候,也往里面传送当前选择孩子的id,
                    if (childs != null && childs.size() > 0) {
                        bundle.putString("childId", childs.get(currentPos).getUserId() + "");
                    }
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels requests tagged with this activity, so getParentClubList's callback does not run
        // after the screen is destroyed.
        OkHttpUtils.getInstance().cancelTag(this);
    }


    //定义一个ListView选择孩子的popuwindow
    class SelectChildPopuwindow extends BottomPushPopupWindow {
        /**
         * Bottom popup listing the children; its content is built by generateCustomView from the
         * childs list of the enclosing activity.
         */
        public SelectChildPopuwindow(Context context, Object o) {
            super(context, o);
        }

        @Override
        protected View generateCustomView(Object o) {
            //查找组成list的各个组成部分
            View contentView = LayoutInflater.from(ParentNewClubActivity.this).inflate(R.layout.school_askforleave_edit_popup_select_child, null);
            TextView title = (TextView) contentView.findViewById(R.id.askforleave_edit_tv_title);
            ListView listView = (ListView) contentView.findViewById(R.id.askforleave_edit_lv_select_child);

            title.setText("请选择孩子");

            // The adapter and click handler are set up only if childs is already loaded. Otherwise
            // the popup shows only its title and an empty list.
            if (childs != null && childs.size() > 0) {
                //创建好适配器
                adapter_ForSelectChild = new CommonAdapter<Child>(ParentNewClubActivity.this, childs, R.layout.school_askforleave_edit_popup_select_child_lv_item) {
                    @Override
                    public void convert(ViewHolder holder, Child item, int position) {
                        holder.setText(R.id.askforleave_edit_lv_select_child_tv_childname, childs.get(position).getUserName());
                        if (item.isSelected()) {
                            holder.setTextColor(R.id.askforleave_edit_lv_select_child_tv_childname, Color.parseColor("#37aeff"));
                        } else {
                            holder.setTextColor(R.id.askforleave_edit_lv_select_child_tv_childname, Color.parseColor("#333333"));
                        }
                    }
                };
                //填充适配器
                listView.setAdapter(adapter_ForSelectChild);
                //设置监听事件
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        //设置item选中
                        for (int i = 0; i < childs.size(); i++) {
                            childs.get(i).setSelected(false);
                        }
                        childs.get(position).setSelected(true);
                        currentPos = position;
                        changeListData(currentPos);
                        adapter_ForSelectChild.notifyDataSetChanged();
                        //关闭popuwindow
                        selectChildPopuwindow.dismiss();
                    }
                });
            }

            return contentView;
        }
    }
}
