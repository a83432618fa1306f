/*
 * Lets the user tick one or more items and hands the whole list, with each item's select flag,
 * back to the calling screen. If the "select_persons" intent extra is present, that list is shown
 * as it is. Otherwise a GET request runs, and its result is appended to showDatas and pushed into
 * the adapter. Each checkbox change writes the item's flag and calls setSendColor, which sets
 * isSendOk. The confirm button leaves the screen only while isSendOk is true, whereas back always
 * leaves and returns the list.
 */
package cn.com.melvonex.lxx.module.school.homework.chooseclass;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.base.BaseActivity;
import cn.com.melvonex.lxx.common.multibaseadapter.CommonAdapter;
import cn.com.melvonex.lxx.common.multibaseadapter.ViewHolder;
import cn.com.melvonex.lxx.common.utils.NetworkUtils;
import cn.com.melvonex.lxx.config.API;
import cn.com.melvonex.lxx.config.callback.JsonCallback;
import cn.com.melvonex.lxx.module.school.homework.bean.HomeWorkChooseBean;
import cn.com.melvonex.lxx.module.school.homework.bean.HomeWorkChooseBeanList;

import com.baidu.mobstat.StatService;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.request.BaseRequest;
import com.lzy.okhttputils.request.GetRequest;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

public class HomeWorkChoosePersonActivity extends BaseActivity {
    private CommonAdapter<HomeWorkChooseBean> adapter;
    private ImageView app_common_back;
    private TextView app_common_edit;
    private FrameLayout app_common_net;
    private FrameLayout app_common_nodata;
    private TextView app_common_title;
    private ListView choose_person_list;
    private TextView choose_person_title;
    /**
     * Gate for the confirm button. Only setSendColor sets it, so it starts false and changes only
     * after some row's checkbox fires.
     */
    private boolean isSendOk = false;
    /**
     * One listener serves the back button, the confirm text and the retry frame, and tells them
     * apart by view id.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        public void onClick(View v) {
            if (v.getId() == HomeWorkChoosePersonActivity.this.app_common_back.getId()) {
                // Back also saves: the list goes back with result code 100 whatever is ticked.
                HomeWorkChoosePersonActivity.this.SaveAndExit();
            } else if (v.getId() == HomeWorkChoosePersonActivity.this.app_common_edit.getId()) {
                if (HomeWorkChoosePersonActivity.this.isSendOk) {
                    HomeWorkChoosePersonActivity.this.SaveAndExit();
                }
            } else if (v.getId() == HomeWorkChoosePersonActivity.this.app_common_net.getId()) {
                // The network frame is made visible only after a failed or impossible load, so
                // tapping it is a retry.
                HomeWorkChoosePersonActivity.this.loadDataFromNet();
            }
        }
    };
    /**
     * Holds the same item objects the rows display. The select flags toggled in the rows live on
     * these items, and SaveAndExit returns this list.
     */
    private ArrayList<HomeWorkChooseBean> showDatas;

    protected void loadViewLayout() {
        setContentView(R.layout.school_homework_chooseperson_activity);
    }

    protected void findViewById() {
        this.app_common_back = (ImageView) findViewById(R.id.app_common_back);
        this.app_common_title = (TextView) findViewById(R.id.app_common_title);
        this.app_common_title.setText("选择对象");
        this.app_common_edit = (TextView) findViewById(R.id.app_common_edit);
        this.app_common_edit.setText("确定");
        this.app_common_net = (FrameLayout) findViewById(R.id.app_common_net);
        this.app_common_nodata = (FrameLayout) findViewById(R.id.app_common_nodata);
        this.choose_person_title = (TextView) findViewById(R.id.choose_person_title);
        this.choose_person_list = (ListView) findViewById(R.id.choose_person_list);
        // With the empty view set, the no-data frame appears on its own whenever the adapter has
        // no rows, for example while the first request is still pending.
        this.choose_person_list.setEmptyView(this.app_common_nodata);
    }

    protected void setListener() {
        this.app_common_back.setOnClickListener(this.listener);
        this.app_common_edit.setOnClickListener(this.listener);
        this.app_common_net.setOnClickListener(this.listener);
    }

    /**
     * Relies on findViewById having already assigned the list view and buttons. A non-null extra
     * means an earlier selection is being edited, so no request is made and the incoming flags are
     * kept.
     */
    protected void init() {
        // The raw cast is inside the try, so an extra of another type is logged and showDatas
        // stays null, which falls through to the network branch.
        try {
            this.showDatas = (ArrayList) getIntent().getSerializableExtra("select_persons");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (this.showDatas != null) {
            this.adapter = new CommonAdapter<HomeWorkChooseBean>(this, this.showDatas, R.layout.school_homework_chooseperson_item) {
                public void convert(final ViewHolder helper, final HomeWorkChooseBean item, int position) {
                    helper.setText(R.id.item_name, item.getClassName());
                    // The listener is attached before setChecked below. When a recycled row is
                    // bound again, the programmatic check therefore updates this item, not the
                    // item the row showed before. Re-checking to the item's own value just writes
                    // the same flag back.
                    helper.setOnCheckedChangeListener(R.id.item_checkbox, new CompoundButton.OnCheckedChangeListener() {
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                item.setSelect(true);
                            } else {
                                item.setSelect(false);
                            }
                            HomeWorkChoosePersonActivity.this.setSendColor();
                        }
                    });
                    // Tapping anywhere on the row clicks the checkbox, so the row toggles exactly
                    // as the box would and the same listener runs.
                    helper.setOnClickListener(R.id.homework_choose_item, new View.OnClickListener() {
                        public void onClick(View v) {
                            helper.getView(R.id.item_checkbox).performClick();
                        }
                    });
                    if (item.isSelect()) {
                        helper.setChecked(R.id.item_checkbox, true);
                    } else {
                        helper.setChecked(R.id.item_checkbox, false);
                    }
                }
            };
            this.choose_person_list.setAdapter(this.adapter);
            return;
        }
        // With no incoming list, start from an empty list so isClassChoose and SaveAndExit work
        // before the request finishes. The adapter is built without data and filled later by
        // replaceAll.
        this.showDatas = new ArrayList<>();
        this.adapter = new CommonAdapter<HomeWorkChooseBean>(this, R.layout.school_homework_chooseperson_item) {
            public void convert(final ViewHolder helper, final HomeWorkChooseBean item, int position) {
                helper.setText(R.id.item_name, item.getClassName());
                helper.setOnCheckedChangeListener(R.id.item_checkbox, new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            item.setSelect(true);
                        } else {
                            item.setSelect(false);
                        }
                        HomeWorkChoosePersonActivity.this.setSendColor();
                    }
                });
                helper.setOnClickListener(R.id.homework_choose_item, new View.OnClickListener() {
                    public void onClick(View v) {
                        helper.getView(R.id.item_checkbox).performClick();
                    }
                });
                // Same binding as the branch above: the listener goes on before the check state is
                // set from the item.
                helper.setChecked(R.id.item_checkbox, item.isSelect());
            }
        };
        this.choose_person_list.setAdapter(this.adapter);
        loadDataFromNet();
    }

    /**
     * Without a network the retry frame is shown, the title is hidden and no request is sent. The
     * request is tagged with this activity.
     */
    public void loadDataFromNet() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            ((GetRequest) OkHttpUtils.get(API.HomeWork_Send_Object_List).tag(this)).execute(new JsonCallback<HomeWorkChooseBeanList>(HomeWorkChooseBeanList.class, getApplicationContext(), 1) {
                public void onBefore(BaseRequest request) {
                    super.onBefore(request);
                    // The loading dialog opened here is closed in both onError and onSuccess.
                    HomeWorkChoosePersonActivity.this.showCommonSendAlertDialog("加载中...", HomeWorkChoosePersonActivity.this);
                }

                public void onError(Call call, Response response, Exception e) {
                    HomeWorkChoosePersonActivity.this.closeCommonSendAlertDialog();
                    HomeWorkChoosePersonActivity.this.app_common_net.setVisibility(View.VISIBLE);
                    HomeWorkChoosePersonActivity.this.choose_person_title.setVisibility(View.GONE);
                }

                public void onSuccess(HomeWorkChooseBeanList homeWorkChooseBeanList, Call call, Response response) {
                    HomeWorkChoosePersonActivity.this.closeCommonSendAlertDialog();
                    if (homeWorkChooseBeanList != null) {
                        // Results are appended, not replaced, so each successful call adds to
                        // whatever showDatas already holds.
                        HomeWorkChoosePersonActivity.this.showDatas.addAll(homeWorkChooseBeanList.getResult());
                    } else {
                        // A null body shows the no-data frame; showDatas is left as it was.
                        HomeWorkChoosePersonActivity.this.app_common_nodata.setVisibility(View.VISIBLE);
                    }
                    // Only a non-empty list hides the retry frame and shows the title. replaceAll
                    // is given showDatas itself, so the rows and the flags read by isClassChoose
                    // refer to the same objects.
                    if (HomeWorkChoosePersonActivity.this.showDatas.size() > 0) {
                        HomeWorkChoosePersonActivity.this.app_common_net.setVisibility(View.GONE);
                        HomeWorkChoosePersonActivity.this.choose_person_title.setVisibility(View.VISIBLE);
                        HomeWorkChoosePersonActivity.this.adapter.replaceAll(HomeWorkChoosePersonActivity.this.showDatas);
                    }
                }
            });
            return;
        }
        this.app_common_net.setVisibility(View.VISIBLE);
        this.choose_person_title.setVisibility(View.GONE);
    }

    /**
     * White text marks confirm as usable and pale blue as not, and isSendOk records the same
     * choice.
     */
    private void setSendColor() {
        if (isClassChoose()) {
            this.isSendOk = true;
            this.app_common_edit.setTextColor(Color.parseColor("#ffffff"));
            return;
        }
        this.isSendOk = false;
        this.app_common_edit.setTextColor(Color.parseColor("#c6e8ff"));
    }

    /**
     * Stops at the first selected item; an empty list gives false.
     */
    private boolean isClassChoose() {
        for (HomeWorkChooseBean item : this.showDatas) {
            if (item.isSelect()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns every item, ticked or not, under the same key init reads, so reopening this screen
     * with the returned list restores the ticks.
     */
    private void SaveAndExit() {
        Intent intent = new Intent();
        intent.putExtra("select_persons", this.showDatas);
        setResult(100, intent);
        finish();
    }

    protected void onResume() {
        // Page visits are reported to the StatService analytics library in resume and pause pairs.
        super.onResume();
        StatService.onResume(this);
    }

    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
