/*
 * Runs a school sports-meet sign-up screen. On start it fetches the meet details if the network is
 * up, then shows the name, time, intro and a flow of category chips that the user can pick and
 * submit. The account's user type decides how the one detail response is parsed: type 1 gives a
 * single record for the logged-in user, while type 2 gives a list of children, each with their own
 * record, plus a bottom popup to switch between them. Chip selection lives on the CategoryBean
 * objects. isCanSend turns it into canSend and a comma-joined category string, which apply posts
 * together with sportId, applyUserId and a per-screen UUID. A successful submit fetches the
 * details again, which rebuilds the chips.
 */
package cn.com.melvonex.lxx.module.school.sportsmeet;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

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
import cn.com.melvonex.lxx.module.school.sportsmeet.bean.CategoryBean;
import cn.com.melvonex.lxx.module.school.sportsmeet.bean.ChildListItemBean;
import cn.com.melvonex.lxx.module.school.sportsmeet.bean.SportResponseParentBean;
import cn.com.melvonex.lxx.module.school.sportsmeet.bean.SportsResponseChildBean;
import cn.com.melvonex.lxx.ui.buttompopuwindow.BottomPushPopupWindow;

import com.lzy.okhttputils.OkHttpUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Response;

public class SportsmeetActivity extends BaseActivity implements View.OnClickListener {

    private ImageView app_common_back;
    private TextView app_common_title;
    private TextView app_common_edit;
    private FrameLayout app_common_net;
    private FrameLayout app_common_nodata;
    /**
     * Holds one TextView chip per entry of datas; showDatas removes every chip and adds them again
     * on each call.
     */
    private XCFlowLayout flowLayout;
    /**
     * After showDatas this points at the list taken from the response itself, so toggling a chip
     * writes the selection straight into the response beans.
     */
    private ArrayList<CategoryBean> datas;
    private CommonAdapter<CategoryBean> adapter;
    /**
     * Generated once in init, so every submit from this screen instance sends the same uuid value.
     */
    private UUID uuid;
    private TextView school_sportsmeet_tv_name;
    private TextView school_sportsmeet_tv_time;
    private TextView school_sportsmeet_tv_contents;
    private RelativeLayout school_sportsmeet_rl_selectchild;
    private TextView school_sportsmeet_tv_childname;
    private TextView school_sportsmeet_tv_items;
    private ScrollView school_sportsmeet_sv;
    private Account account;
    /**
     * Scratch buffer that isCanSend clears and refills on every call.
     */
    private StringBuilder sb;
    /**
     * Filled only for user type 2, while childSportsDetails below is filled only for user type 1;
     * afterGetNetData reads whichever one matches the account.
     */
    private SportResponseParentBean parentSportsDetails;
    private SportsResponseChildBean childSportsDetails;
    /**
     * Replaced on each type-2 reload; the child-picker adapter is built over this same list.
     */
    private ArrayList<ChildListItemBean> childs;
    private CommonAdapter<ChildListItemBean> adapter_ForSelectChild;
    private SelectChildPopuwindow mPopupWindow;
    /**
     * applyUserId, sportId and category are the three values apply posts; they are set by
     * afterGetNetData, the child picker and isCanSend.
     */
    private String applyUserId;
    private String sportId;
    private String category;
    /**
     * In milliseconds: a submit tap less than 1000 ms after the last accepted one is ignored.
     */
    public final int MIN_CLICK_DELAY_TIME = 1000;
    /**
     * Starts at 0, so the first submit tap always passes the delay check.
     */
    private long lastClickTime = 0;
    private boolean canSend;
    /**
     * Index into childs of the child on screen; it is kept across reloads, so after a submit the
     * same child is shown again.
     */
    private int currentChildIndex = 0;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.school_sportsmeet_activity);
    }


    @Override
    protected void findViewById() {
        app_common_net = (FrameLayout) findViewById(R.id.app_common_net);
        app_common_nodata = (FrameLayout) findViewById(R.id.app_common_nodata);
        app_common_back = (ImageView) findViewById(R.id.app_common_back);
        app_common_title = (TextView) findViewById(R.id.app_common_title);
        app_common_edit = (TextView) findViewById(R.id.app_common_edit);
        school_sportsmeet_tv_name = (TextView) findViewById(R.id.school_sportsmeet_tv_name);
        school_sportsmeet_tv_time = (TextView) findViewById(R.id.school_sportsmeet_tv_time);
        school_sportsmeet_tv_contents = (TextView) findViewById(R.id.school_sportsmeet_tv_contents);
        school_sportsmeet_rl_selectchild = (RelativeLayout) findViewById(R.id.school_sportsmeet_rl_selectchild);
        school_sportsmeet_tv_childname = (TextView) findViewById(R.id.school_sportsmeet_tv_childname);
        school_sportsmeet_tv_items = (TextView) findViewById(R.id.school_sportsmeet_tv_items);
        school_sportsmeet_sv = (ScrollView) findViewById(R.id.school_sportsmeet_sv);
        app_common_nodata = (FrameLayout) findViewById(R.id.app_common_nodata);
        flowLayout = (XCFlowLayout) findViewById(R.id.flowlayout);
    }

    @Override
    protected void setListener() {
        // Only these three views go through onClick; each chip gets its own listener in showDatas.
        app_common_back.setOnClickListener(this);
        app_common_edit.setOnClickListener(this);
        school_sportsmeet_rl_selectchild.setOnClickListener(this);
    }

    @Override
    protected void init() {
        // Stays hidden until showDatas finds an open sign-up (hasApply 0).
        app_common_edit.setVisibility(View.GONE);
        app_common_title.setText("校运会");
        uuid = UUID.randomUUID();
        datas = new ArrayList<>();
        sb = new StringBuilder();
        childs = new ArrayList<>();
        // Read once here; getSportsMeetData and afterGetNetData both call getUserType on it, so a
        // logged-in account is needed before they run.
        account = AccountUtils.getLoginAccount(this);
        // Without network only the network overlay is shown and no request is made; nothing in
        // this code retries later.
        if (NetworkUtils.isNetworkAvailable(this)) {
            getSportsMeetData();
        } else {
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
                // canSend is set by isCanSend from the chips shown: on every rebuild and chip tap.
                if (!canSend) {
                    Toast.makeText(this, "请选择报名项目", Toast.LENGTH_SHORT).show();
                    return;
                }
                //正在点击的时间戳
                long currentTime = Calendar.getInstance().getTimeInMillis();
                // Example: an accepted tap at 10000 ms sets lastClickTime. A tap at 10800 gives
                // 800, which is not above 1000, so it is dropped without moving lastClickTime. A
                // tap at 11200 gives 1200 and is sent.
                if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
                    lastClickTime = currentTime;
                    apply(sportId, applyUserId, category);
                }
                break;
            case R.id.school_sportsmeet_rl_selectchild:
                if (mPopupWindow == null) {
                    // The popup is built lazily on first use and reused until childs is reloaded. Its list and
                    // adapter are created from childs at that moment.
                    mPopupWindow = new SelectChildPopuwindow(this, null);
                }
                mPopupWindow.show(this);
                break;
            default:
                break;
        }
    }


    /**
     * Posts the chosen categories for the current child or user. JsonCallback parses the body as
     * an Integer, and only 0 counts as success.
     */
    private void apply(String sportId, String applyUserId, String category) {
        OkHttpUtils.post(API.SPORTSMEET_APPLY)//
                .tag(this)//
                .params("sportId", sportId)//
                .params("applyUserId", applyUserId)//
                .params("categorys", category)//
                .params("uuid", uuid.toString())//
                .execute(new JsonCallback<Integer>(Integer.class, getApplicationContext()) {
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        Toast.makeText(SportsmeetActivity.this, "报名失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(Integer integer, Call call, Response response) {
                        // Any non-zero code, like a transport error, only shows the failure toast
                        // and leaves the screen unchanged.
                        if (integer.equals(0)) {
                            //报名成功
                            Toast.makeText(SportsmeetActivity.this, "报名成功", Toast.LENGTH_SHORT).show();
                            // Fetches the details again so the screen is rebuilt from the server's
                            // new answer rather than from local selection state.
                            getSportsMeetData();
                        } else {//报名失败
                            Toast.makeText(SportsmeetActivity.this, "报名失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

    }


    /**
     * Removes every chip from the layout; a null or already empty layout is left alone.
     */
    private void removeViews(XCFlowLayout flowLayout) {
        if (flowLayout != null) {
            int num = flowLayout.getChildCount();
            if (num > 0) {
                flowLayout.removeViews(0, num);
            }
        }
    }

    /**
     * Both branches call the same endpoint and differ only in the class the JSON is parsed into.
     * For a user type other than 1 or 2 no request is sent and the screen stays blank.
     */
    private void getSportsMeetData() {
        if (1 == account.getUserType()) {
            OkHttpUtils.get(API.SPORTSMEET_DETAIL)//
                    .tag(this)//
                    .execute(new JsonCallback<SportsResponseChildBean>(SportsResponseChildBean.class, getApplicationContext(), 0) {
                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            // On a failed request only the network overlay is shown; content from
                            // an earlier load stays underneath.
                            app_common_net.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onSuccess(SportsResponseChildBean sportsResponseChildBean, Call call, Response response) {
                            // A null body shows the no-data overlay and keeps the previously
                            // stored details.
                            if (sportsResponseChildBean != null) {
                                app_common_nodata.setVisibility(View.GONE);
                                childSportsDetails = sportsResponseChildBean;
                                afterGetNetData();
                            } else {
                                app_common_nodata.setVisibility(View.VISIBLE);
                            }
                        }
                    });
        } else if (2 == account.getUserType()) {
            OkHttpUtils.get(API.SPORTSMEET_DETAIL)//
                    .tag(this)//
                    .execute(new JsonCallback<SportResponseParentBean>(SportResponseParentBean.class, getApplicationContext(), 0) {
                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            // Same handling as the type-1 branch: the network overlay on failure
                            // and the no-data overlay on a null body.
                            app_common_net.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onSuccess(SportResponseParentBean sportResponseParentBean, Call call, Response response) {
                            if (sportResponseParentBean != null) {
                                app_common_nodata.setVisibility(View.GONE);
                                parentSportsDetails = sportResponseParentBean;
                                afterGetNetData();
                            } else {
                                app_common_nodata.setVisibility(View.VISIBLE);
                            }
                        }
                    });

        }
    }

    /**
     * Turns the stored response into screen state for the current user type, setting sportId and
     * applyUserId before showDatas runs.
     */
    public void afterGetNetData() {
        if (1 == account.getUserType()) {
            try {
                // When getNotEmptySport is 0, only the no-data overlay is shown, and sportId and
                // applyUserId keep whatever they held before.
                if (childSportsDetails.getNotEmptySport() == 0) {
                    app_common_nodata.setVisibility(View.VISIBLE);
                } else {
                    sportId = childSportsDetails.getData().getSportId();
                    applyUserId = account.getUserId();
                    // hasApply 0 lists every category for choosing; hasApply 1 lists only the
                    // joined ones. Any other value renders nothing new.
                    if (childSportsDetails.getData().getHasApply() == 0) {
                            showDatas(childSportsDetails.getData().getSportName(),
                                childSportsDetails.getData().getApplyTime(),
                                childSportsDetails.getData().getIntro(),
                                childSportsDetails.getData().getHasApply(),
                                childSportsDetails.getData().getCategoryList());
                    } else if (childSportsDetails.getData().getHasApply() == 1) {
                            showDatas(childSportsDetails.getData().getSportName(),
                                childSportsDetails.getData().getApplyTime(),
                                childSportsDetails.getData().getIntro(),
                                childSportsDetails.getData().getHasApply(),
                                childSportsDetails.getData().getJoinCategoryList());
                    }
                }
            } catch (Exception e) {
                // Any exception while reading the nested data, for example a null getData(), is
                // printed and the screen is left as it was.
                e.printStackTrace();
            }
        } else if (2 == account.getUserType()) {
            try {
                // The popup is dismissed and dropped here so the next open rebuilds its list from
                // the new childs.
                childs = parentSportsDetails.getChildrenList();
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                    mPopupWindow = null;
                }
                if (childs == null||childs.size() == 0) {
                    app_common_nodata.setVisibility(View.VISIBLE);
                } else {
                    // Only the first child's getNotEmptySport decides whether there is a meet to
                    // show for any child.
                    if (childs.get(0).getSportMap().getNotEmptySport() == 0) {
                        app_common_nodata.setVisibility(View.VISIBLE);
                    } else {
                        // currentChildIndex is 0 on the first load and keeps the child picked
                        // earlier on later loads.
                        applyUserId = childs.get(currentChildIndex).getUserId();
                        sportId = childs.get(currentChildIndex).getSportMap().getData().getSportId();
                        // Marks the shown child so the picker highlights it; the new response
                        // objects carry their own flags for the other children.
                        childs.get(currentChildIndex).setSelected(true);
                        // The child selector row is only made visible when there is more than one
                        // child; otherwise its visibility is left as laid out.
                        if (childs.size() > 1) {
                            school_sportsmeet_rl_selectchild.setVisibility(View.VISIBLE);
                            school_sportsmeet_tv_childname.setText(childs.get(currentChildIndex).getUserName());
                        }
                        if (childs.get(currentChildIndex).getSportMap().getData().getHasApply() == 0) {
                                showDatas(childs.get(currentChildIndex).getSportMap().getData().getSportName(),
                                    childs.get(currentChildIndex).getSportMap().getData().getApplyTime(),
                                    childs.get(currentChildIndex).getSportMap().getData().getIntro(),
                                    childs.get(currentChildIndex).getSportMap().getData().getHasApply(),
                                    childs.get(currentChildIndex).getSportMap().getData().getCategoryList());
                        } else if (childs.get(currentChildIndex).getSportMap().getData().getHasApply() == 1) {
                                showDatas(childs.get(currentChildIndex).getSportMap().getData().getSportName(),
                                    childs.get(currentChildIndex).getSportMap().getData().getApplyTime(),
                                    childs.get(currentChildIndex).getSportMap().getData().getIntro(),
                                    childs.get(currentChildIndex).getSportMap().getData().getHasApply(),
                                    childs.get(currentChildIndex).getSportMap().getData().getJoinCategoryList());
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds the whole detail area for one sport record. With hasApply 1 the chips are read-only
     * and all shown as chosen; with hasApply 0 they toggle and drive the submit button.
     */
    public void showDatas(String name, String time, String contents, int hasApply, ArrayList<CategoryBean> categoryList) {
        if (flowLayout != null) {
            removeViews(flowLayout);
        }
        app_common_net.setVisibility(View.GONE);
        // Hides both overlays and shows the content, so a successful render clears any earlier
        // error state.
        app_common_nodata.setVisibility(View.GONE);
        school_sportsmeet_sv.setVisibility(View.VISIBLE);
        datas = new ArrayList<>();
        // datas ends up as categoryList itself, not a copy, so chip taps change the beans that
        // childs or the response still hold.
        datas = categoryList;
        school_sportsmeet_tv_name.setText(name);
        school_sportsmeet_tv_time.setText(time);
        school_sportsmeet_tv_contents.setText(contents);
        school_sportsmeet_tv_contents.invalidate();
        // Already applied: the submit button is hidden, and every listed category is marked chosen
        // so all chips draw in the selected style.
        if (1 == hasApply) {
            school_sportsmeet_tv_items.setText("已报项目");
            app_common_edit.setVisibility(View.GONE);
            for (int i = 0; i < datas.size(); i++) {
                datas.get(i).setSelected(true);
            }
        } else if (0 == hasApply) {
            school_sportsmeet_tv_items.setText("报名项目");
            app_common_edit.setVisibility(View.VISIBLE);
            app_common_edit.setText("提交");
            app_common_edit.setTextColor(Color.parseColor("#c6e8ff"));
        }
        // One LayoutParams object is shared by all chips. The margins are 6 raw pixels, while the
        // height is 30 dp converted to pixels.
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
        lp.leftMargin = 6;
        lp.rightMargin = 6;
        lp.topMargin = 6;
        lp.bottomMargin = 6;
        lp.height = UIUtils.dip2px(this, 30);
        for (int i = 0; i < datas.size(); i++) {
            final TextView view = new TextView(this);
            view.setText(datas.get(i).getCategoryName());
            view.setTextSize(13);
            view.setPadding(UIUtils.dip2px(this, 10), 0, UIUtils.dip2px(this, 10), 0);
            view.setGravity(Gravity.CENTER);
            // The first look of each chip follows the bean's flag, so choices made on the same
            // beans earlier, such as before switching to another child and back, show again.
            if (datas.get(i).isSelected()) {
                view.setBackgroundResource(R.drawable.school_sportsmeet_item_d);
                view.setTextColor(Color.parseColor("#ffffff"));
            } else {
                view.setBackgroundResource(R.drawable.school_sportsmeet_item_n);
                view.setTextColor(Color.parseColor("#7894a9"));
            }
            // Chips get a tap listener only while sign-up is open; applied categories cannot be
            // toggled.
            if (hasApply == 0) {
                // Copies the loop index into a final local so the listener refers to this chip's
                // bean.
                final int finalI = i;
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //状态取反
                        if (datas.get(finalI).isSelected()) {
                            view.setBackgroundResource(R.drawable.school_sportsmeet_item_n);
                            datas.get(finalI).setSelected(false);
                            view.setTextColor(Color.parseColor("#7894a9"));
                        } else {
                            view.setBackgroundResource(R.drawable.school_sportsmeet_item_d);
                            datas.get(finalI).setSelected(true);
                            view.setTextColor(Color.parseColor("#ffffff"));
                        }
                        // Recomputes canSend and category after every toggle, so the submit button
                        // colour and payload follow the chips.
                        isCanSend(datas);
                    }
                });
            }
            flowLayout.addView(view, lp);
        }
        // Scrolls back to the top so a newly shown child or reload starts at the sport name.
        school_sportsmeet_sv.scrollTo(0, 0);
        // What can be sent follows the chips shown, not those of the child shown before.
        isCanSend(datas);
    }

    /**
     * Example: with chips 3 and 7 selected, sb becomes "3,7,", lastIndexOf gives 3, and category
     * becomes "3,7". With none selected, canSend is false and category keeps its old value, which
     * onClick never sends.
     */
    private void isCanSend(ArrayList<CategoryBean> datas) {
        sb.delete(0, sb.length());
        canSend = false;
        for (int i = 0; i < datas.size(); i++) {
            //遍历查找是否有需要提交的项目
            if (datas.get(i).isSelected()) {
                canSend = true;
                sb.append(datas.get(i).getCategoryId() + ",");
            }
        }
        if (canSend) {
            // White means submittable and the pale blue means nothing is chosen; this matches the
            // colour set in showDatas for an open sign-up.
            app_common_edit.setTextColor(Color.parseColor("#ffffff"));
            int index = sb.lastIndexOf(",");
            category = sb.substring(0, index);
        } else {
            app_common_edit.setTextColor(Color.parseColor("#c6e8ff"));
        }
    }

    /**
     * Bottom popup that lists childs and switches which child's sport record is shown and
     * submitted for.
     */
    class SelectChildPopuwindow extends BottomPushPopupWindow {

        public SelectChildPopuwindow(Context context, Object obj) {
            super(context, obj);
        }

        @Override
        protected View generateCustomView(Object obj) {
            // The layout and view ids are shared with a select-child popup used elsewhere; only
            // the title text is set for this screen.
            View customView = LayoutInflater.from(SportsmeetActivity.this).inflate(
                    R.layout.school_askforleave_edit_popup_select_child, null);
            TextView askforleave_edit_tv_title = (TextView) customView
                    .findViewById(R.id.askforleave_edit_tv_title);
            ListView askforleave_edit_lv_select_child = (ListView) customView
                    .findViewById(R.id.askforleave_edit_lv_select_child);
            askforleave_edit_tv_title.setText("请选择要报名的孩子");
            // With no children the popup shows only its title, with no adapter or click handling
            // on the list.
            if (childs != null && childs.size() > 0) {
                adapter_ForSelectChild = new CommonAdapter<ChildListItemBean>(
                        SportsmeetActivity.this, childs, R.layout.school_askforleave_edit_popup_select_child_lv_item) {
                    @Override
                    public void convert(ViewHolder helper, ChildListItemBean item,
                                        int position) {
                        // The name is read through childs.get(position) and the colour through
                        // item; both refer to the same entry of childs.
                        helper.setText(R.id.askforleave_edit_lv_select_child_tv_childname,
                                childs.get(position).getUserName());
                        if (item.isSelected()) {
                            helper.setTextColor(
                                    R.id.askforleave_edit_lv_select_child_tv_childname,
                                    Color.parseColor("#37aeff"));
                        } else {
                            helper.setTextColor(
                                    R.id.askforleave_edit_lv_select_child_tv_childname,
                                    Color.parseColor("#333333"));
                        }
                    }
                };
                askforleave_edit_lv_select_child.setAdapter(adapter_ForSelectChild);
                askforleave_edit_lv_select_child
                        .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view,
                                                    int position, long id) {
                                //清空所有状态
                                for (int i = 0; i < childs.size(); i++) {
                                    childs.get(i).setSelected(false);
                                }
                                // Switches the submit target to the tapped child before its record
                                // is rendered.
                                applyUserId = childs.get(position).getUserId();
                                sportId = childs.get(position).getSportMap().getData().getSportId();
                                //设置所选择的
                                childs.get(position).setSelected(true);
                                school_sportsmeet_tv_childname.setText(childs.get(position).getUserName());
                                removeViews(flowLayout);

                                // Uses the same hasApply branching as afterGetNetData, so a child
                                // who has applied shows their joined categories read-only.
                                if (childs.get(position).getSportMap().getData().getHasApply() == 0) {
                                    showDatas(childs.get(position).getSportMap().getData().getSportName(),
                                            childs.get(position).getSportMap().getData().getApplyTime(),
                                            childs.get(position).getSportMap().getData().getIntro(),
                                            childs.get(position).getSportMap().getData().getHasApply(),
                                            childs.get(position).getSportMap().getData().getCategoryList());
                                } else if (childs.get(position).getSportMap().getData().getHasApply() == 1) {
                                    showDatas(childs.get(position).getSportMap().getData().getSportName(),
                                            childs.get(position).getSportMap().getData().getApplyTime(),
                                            childs.get(position).getSportMap().getData().getIntro(),
                                            childs.get(position).getSportMap().getData().getHasApply(),
                                            childs.get(position).getSportMap().getData().getJoinCategoryList());
                                }

                                //记录 当前被选中的孩子的下标
                                currentChildIndex = position;
                                // The popup is reused, so the list is refreshed to move the
                                // highlight to the new child before it is next opened.
                                adapter_ForSelectChild.notifyDataSetChanged();
                                mPopupWindow.dismiss();
                            }
                        });
            }
            return customView;
        }
    }
}
