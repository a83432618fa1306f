/*
 * Shows a school sports meet to a teacher, with each class's sport items and the number of
 * applicants. On init it fetches a SportTeacherBean from API.SPORTSMEET_DETAIL when the network is
 * up, or shows the network-error frame when it is not. afterGetNetData fills the header, makes the
 * first class current, builds the item adapter and calls setShowView to bind that class's items.
 * When there is more than one class, a bottom popup lists them, and picking one moves the
 * selection flag and rebinds through setShowView. The view fields must be found before setListener
 * and init run, and the popup reads the classes list, which is only set by a successful fetch.
 */
package cn.com.melvonex.lxx.module.school.sportsmeet;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.base.BaseActivity;
import cn.com.melvonex.lxx.common.multibaseadapter.CommonAdapter;
import cn.com.melvonex.lxx.common.multibaseadapter.ViewHolder;
import cn.com.melvonex.lxx.common.utils.NetworkUtils;
import cn.com.melvonex.lxx.common.utils.UIUtils;
import cn.com.melvonex.lxx.config.API;
import cn.com.melvonex.lxx.config.callback.JsonCallback;
import cn.com.melvonex.lxx.module.account.Account;
import cn.com.melvonex.lxx.module.account.AccountUtils;
import cn.com.melvonex.lxx.module.school.sportsmeet.bean.SportTeacherBean;
import cn.com.melvonex.lxx.module.school.sportsmeet.bean.SportTeacherItemBean;
import cn.com.melvonex.lxx.module.school.sportsmeet.bean.SportTeacherItemDetail;
import cn.com.melvonex.lxx.ui.buttompopuwindow.BottomPushPopupWindow;
import cn.com.melvonex.lxx.ui.forscrollview.ListViewForScrollView;

import com.lzy.okhttputils.OkHttpUtils;

import java.io.Serializable;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

public class SportsMeetTeacherActivity extends BaseActivity {

    private FrameLayout app_common_net;
    private FrameLayout app_common_nodata;
    private ImageView app_common_back;
    private TextView app_common_title;

    private TextView school_sportsmeet_tv_name;
    private TextView school_sportsmeet_tv_time;

    private RelativeLayout school_sportsmeet_rl_selectchild;
    private TextView school_sportsmeet_tv_childname;
    private TextView school_sportsmeet_tv_contents;

    private ScrollView sportmeet_scrollview;
    private ListViewForScrollView school_sportsmeet_lv;
    private CommonAdapter<SportTeacherItemDetail> sportItemAdapter;
    private ArrayList<SportTeacherItemDetail> itemDetails;

    /**
     * Made once, the first time the popup builds its view. It wraps the bean's own class list, so
     * flag changes on those objects appear after notifyDataSetChanged.
     */
    private CommonAdapter<SportTeacherItemBean> classesSelectAdapter;
    private SportTeacherBean classes;
    private Account account;
    /**
     * Made on the first tap of the class row and reused for every later tap.
     */
    private SelectClassPopuwindow selectClassPopuwindow;
    private ImageView school_sportsmeet_iv_next;
    private TextView school_sportsmeet_tv_class_title;
    private TextView school_sportsmeet_tv_items;

    private SportTeacherItemBean currentShowBean; // 当前选择的 班级

    /**
     * Shared by the back button and the class row. The row only gets this listener when there is
     * more than one class, so a single class never opens the popup.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == app_common_back.getId()) {
                finish();
            }
            if (v.getId() == school_sportsmeet_rl_selectchild.getId()) {
                // The content argument is null, and generateCustomView never reads it.
                if (selectClassPopuwindow == null) {
                    selectClassPopuwindow = new SelectClassPopuwindow(SportsMeetTeacherActivity.this, null);
                    selectClassPopuwindow.show(SportsMeetTeacherActivity.this);
                } else {
                    selectClassPopuwindow.show(SportsMeetTeacherActivity.this);
                }
            }
        }
    };

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.school_sportsmeet_teacher_activity);
    }

    @Override
    protected void findViewById() {
        school_sportsmeet_iv_next = (ImageView) findViewById(R.id.school_sportsmeet_iv_next);
        school_sportsmeet_tv_class_title = (TextView) findViewById(R.id.school_sportsmeet_tv_class_title);
        app_common_net = (FrameLayout) findViewById(R.id.app_common_net);
        app_common_nodata = (FrameLayout) findViewById(R.id.app_common_nodata);
        app_common_back = (ImageView) findViewById(R.id.app_common_back);
        app_common_title = (TextView) findViewById(R.id.app_common_title);
        school_sportsmeet_tv_name = (TextView) findViewById(R.id.school_sportsmeet_tv_name);
        school_sportsmeet_tv_time = (TextView) findViewById(R.id.school_sportsmeet_tv_time);
        school_sportsmeet_rl_selectchild = (RelativeLayout) findViewById(R.id.school_sportsmeet_rl_selectchild);
        school_sportsmeet_tv_childname = (TextView) findViewById(R.id.school_sportsmeet_tv_childname);
        school_sportsmeet_tv_contents = (TextView) findViewById(R.id.school_sportsmeet_tv_contents);

        sportmeet_scrollview = (ScrollView) findViewById(R.id.sportmeet_scrollview);
        school_sportsmeet_lv = (ListViewForScrollView) findViewById(R.id.school_sportsmeet_lv);
        school_sportsmeet_tv_items = (TextView) findViewById(R.id.school_sportsmeet_tv_items);

    }

    @Override
    protected void setListener() {
        app_common_back.setOnClickListener(listener);
    }

    @Override
    protected void init() {
        account = AccountUtils.getLoginAccount(this);
        app_common_title.setText("校运会");
        // Without a network no request is sent, and the net-error frame is the only content shown.
        if (NetworkUtils.isNetworkAvailable(this)) {
            getSportsMeetData();
        } else {
            app_common_net.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The item click listener reads currentShowBean when the click happens, not when it is set. So
     * a position always indexes the class shown at that moment. If no class is current, only the
     * scroll view is made visible.
     */
    private void setShowView() {
        sportmeet_scrollview.setVisibility(View.VISIBLE);
        if (currentShowBean != null) {
            school_sportsmeet_tv_childname.setText(currentShowBean.getClassName());
            sportItemAdapter.replaceAll(currentShowBean.getSportItems());
            school_sportsmeet_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(SportsMeetTeacherActivity.this, SportsMeetDetailActivity.class);
                    Bundle bundle = new Bundle();
                    // The position indexes the same getSportItems() list handed to replaceAll
                    // above. The item is passed to the detail screen under the key
                    // "sportTeacherItemDetail".
                    bundle.putSerializable("sportTeacherItemDetail", (Serializable) currentShowBean.getSportItems().get(position));
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
            // Returns to the top, so a newly picked class is not shown from the scroll offset of
            // the previous one.
            sportmeet_scrollview.smoothScrollTo(0, 0);

        }
    }

    private void getSportsMeetData() {
        // A GET request tagged with this activity, whose JSON body JsonCallback parses into a
        // SportTeacherBean.
        OkHttpUtils.get(API.SPORTSMEET_DETAIL)
                .tag(this)

                .execute(new JsonCallback<SportTeacherBean>(SportTeacherBean.class, getApplicationContext(), 0) {

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // A failed request looks the same to the user as having no network.
                        app_common_net.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onSuccess(SportTeacherBean sportTeacherBean, Call call, Response response) {
                        // A null response or bean is treated as no data.
                        if (response != null && sportTeacherBean != null) {
                            // Kept in a field because afterGetNetData and the class popup both
                            // read it later.
                            classes = sportTeacherBean;
                            afterGetNetData();
                        } else {
                            app_common_nodata.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }


    /*
    * 请求成功后调用
    * */
    public void afterGetNetData() {
        // Any exception while filling the views is swallowed, for example from a null field in the
        // bean. The screen keeps whatever had been set before the throw.
        try {
            // A zero count means the meet has no sport items. Only the no-data frame is shown, and
            // the header and list are left unfilled.
            if (classes.getNotEmptySport() == 0) {
                app_common_nodata.setVisibility(View.VISIBLE);
            } else {
                //开始填充数据
                school_sportsmeet_tv_name.setText(classes.getSportName());
                school_sportsmeet_tv_time.setText(classes.getApplyTime());
                school_sportsmeet_tv_contents.setText(classes.getIntro());
                sportmeet_scrollview.setVisibility(View.VISIBLE);
                // With no classes the method returns before the item adapter exists, so
                // sportItemAdapter stays null. setShowView is never reached on this path.
                if (classes.getClasses() == null || classes.getClasses().size() == 0) {
                    school_sportsmeet_tv_items.setVisibility(View.GONE);
                    return;
                }
                currentShowBean = classes.getClasses().get(0); //默认第一个

                // The flag makes the popup highlight the first class as the current one when it
                // first opens.
                classes.getClasses().get(0).setClassSelected(true);
                // Two or more classes turn the row into a picker that opens the popup. With
                // exactly one class the row becomes a fixed label with no listener.
                if (classes.getClasses().size() > 1) {
                    school_sportsmeet_rl_selectchild.setVisibility(View.VISIBLE);
                    school_sportsmeet_tv_childname.setText(currentShowBean.getClassName());
                    school_sportsmeet_rl_selectchild.setOnClickListener(listener);
                } else {
                    // With one class the arrow is hidden, and the name is moved to the right edge,
                    // 12 dp in, to take the arrow's place.
                    school_sportsmeet_tv_class_title.setText("班级");
                    school_sportsmeet_iv_next.setVisibility(View.GONE);
                    school_sportsmeet_tv_childname.setText(currentShowBean.getClassName());
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) school_sportsmeet_tv_childname.getLayoutParams();
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                    layoutParams.setMargins(0, 0, UIUtils.dip2px(this, 12), 0);
                    school_sportsmeet_tv_childname.setLayoutParams(layoutParams);
                    school_sportsmeet_rl_selectchild.setVisibility(View.VISIBLE);
                }
                //列表数据
                sportItemAdapter =
                        new CommonAdapter<SportTeacherItemDetail>(this, R.layout.school_sportsmeet_listview_item) {

                            @Override
                            public void convert(ViewHolder holder, SportTeacherItemDetail sportTeacherItemDetail, int position) {
                                // Positions 0, 1 and 2 each get their own badge background, and
                                // every later row shares bg4. For example, the fifth item
                                // (position 4) gets bg4 and the label "5".
                                if (position == 0) {
                                    holder.getTextView(R.id.school_sport_item_head).setBackgroundResource(R.drawable.school_sport_item_bg1);
                                } else if (position == 1) {
                                    holder.getTextView(R.id.school_sport_item_head).setBackgroundResource(R.drawable.school_sport_item_bg2);
                                } else if (position == 2) {
                                    holder.getTextView(R.id.school_sport_item_head).setBackgroundResource(R.drawable.school_sport_item_bg3);
                                } else {
                                    holder.getTextView(R.id.school_sport_item_head).setBackgroundResource(R.drawable.school_sport_item_bg4);
                                }
                                // The badge shows a 1-based rank, so position 0 reads "1".
                                holder.setText(R.id.school_sport_item_head, (position + 1) + "");
                                holder.setText(R.id.school_sport_item_name, sportTeacherItemDetail.getSportItemName());
                                holder.setText(R.id.school_sport_item_num, sportTeacherItemDetail.getSportApplyNum());
                            }
                        };
                // Must come before setShowView, which calls replaceAll on this adapter.
                school_sportsmeet_lv.setAdapter(sportItemAdapter);
                setShowView();

            }
        } catch (Exception e) {
            //数据出错
        }
    }

    /**
     * A bottom popup that lists the meet's classes and switches the current class when one is
     * tapped.
     */
    class SelectClassPopuwindow extends BottomPushPopupWindow {

        public SelectClassPopuwindow(Context context, Object content) {
            super(context, content);
        }

        @Override
        protected View generateCustomView(Object content) {
            // Reuses the child-picker layout and its view ids from the leave-request screen, with
            // the title replaced by "请选择班级".
            View view = LayoutInflater.from(SportsMeetTeacherActivity.this).inflate(R.layout.school_askforleave_edit_popup_select_child, null);
            TextView title = (TextView) view.findViewById(R.id.askforleave_edit_tv_title);
            ListView listView = (ListView) view.findViewById(R.id.askforleave_edit_lv_select_child);
            title.setText("请选择班级");
            // The adapter is built on the first call only. Later calls just refresh the existing
            // adapter with notifyDataSetChanged.
            if (classesSelectAdapter == null) {
                classesSelectAdapter = new CommonAdapter<SportTeacherItemBean>(SportsMeetTeacherActivity.this, classes.getClasses(), R.layout.school_askforleave_edit_popup_select_child_lv_item) {

                    @Override
                    public void convert(ViewHolder holder, SportTeacherItemBean sportTeacherItemBean, int position) {
                        holder.setText(R.id.askforleave_edit_lv_select_child_tv_childname, sportTeacherItemBean.getClassName());
                        if (sportTeacherItemBean.isClassSelected()) {
                            // The selected class is drawn in blue and every other class in dark
                            // grey. This follows the isClassSelected flag on each bean.
                            holder.setTextColor(R.id.askforleave_edit_lv_select_child_tv_childname, Color.parseColor("#37aeff"));
                        } else {
                            holder.setTextColor(R.id.askforleave_edit_lv_select_child_tv_childname, Color.parseColor("#333333"));
                        }
                    }
                };
                listView.setAdapter(classesSelectAdapter);

            } else {
                classesSelectAdapter.notifyDataSetChanged();
            }
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Tapping the class that is already selected dismisses the popup. The rest of
                    // the handler still runs and rebinds that same class. Any other tap flags the
                    // tapped class and clears all the others, so exactly one stays selected. For
                    // example, with three classes, tapping position 2 leaves flags false, false,
                    // true.
                    if (classes.getClasses().get(position).isClassSelected()) {
                        selectClassPopuwindow.dismiss();
                    } else {
                        classes.getClasses().get(position).setClassSelected(true);

                        for (int i = 0; i < classes.getClasses().size(); i++) {
                            if (i != position) {
                                classes.getClasses().get(i).setClassSelected(false);
                            }
                        }
                    }
                    // Redraws the rows so the new highlight colours appear.
                    classesSelectAdapter.notifyDataSetChanged();

                    currentShowBean = null;
                    // The tapped class becomes current, and setShowView swaps its name and sport
                    // items into the screen and scrolls back to the top.
                    currentShowBean = classes.getClasses().get(position);
                    setShowView();
                    selectClassPopuwindow.dismiss();
                }
            });
            return view;
        }


    }
}
