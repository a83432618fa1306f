/*
 * Lets the user tick entries in a list of HomeWorkChooseBean items and hands the whole list, with
 * each item's selection flag, back to the caller. init takes the list from the select_persons
 * Intent extra when one is present, and otherwise fetches it through loadDataFromNet and
 * parseData. Both paths put the items in showDatas, the list the adapter rows read from and write
 * to. Each checkbox change sets the flag on its item and calls setSendColor, which sets isSendOk
 * and recolours the confirm button. SaveAndExit then returns showDatas under the same key with
 * result code 100.
 */
package cn.com.melvonex.lxx.module.school.circle;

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
import cn.com.melvonex.lxx.config.ParseNetResponseUtils;
import cn.com.melvonex.lxx.config.callback.StringCallback;
import cn.com.melvonex.lxx.module.school.homework.bean.HomeWorkChooseBean;
import cn.com.melvonex.lxx.module.school.homework.bean.HomeWorkChooseBeanList;

import com.baidu.mobstat.StatService;
import com.lzy.okhttputils.OkHttpUtils;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

public class CircleChoosePersonActivity extends BaseActivity {
    private ImageView app_common_back;
    private TextView app_common_title;
    private TextView app_common_edit;
    private FrameLayout app_common_net;
    private FrameLayout app_common_nodata;

    private TextView choose_person_title;
    private ListView choose_person_list;

    //是否能发送
    private boolean isSendOk = false;
    private CommonAdapter<HomeWorkChooseBean> adapter;
    /**
     * This is the list sent back on exit; init replaces a missing extra with an empty list, so it
     * is non-null after init.
     */
    private ArrayList<HomeWorkChooseBean> showDatas;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.school_homework_chooseperson_activity);
    }

    @Override
    protected void findViewById() {
        // Every view field is assigned here; setListener and init both dereference these fields,
        // so this method has to run before them.
        app_common_back = (ImageView) findViewById(R.id.app_common_back);
        app_common_title = (TextView) findViewById(R.id.app_common_title);
        app_common_title.setText("选择对象");

        app_common_edit = (TextView) findViewById(R.id.app_common_edit);
        app_common_edit.setText("确定");

        app_common_net = (FrameLayout) findViewById(R.id.app_common_net);
        app_common_nodata = (FrameLayout) findViewById(R.id.app_common_nodata);

        choose_person_title = (TextView) findViewById(R.id.choose_person_title);
        choose_person_list = (ListView) findViewById(R.id.choose_person_list);
    }

    @Override
    protected void setListener() {
        app_common_back.setOnClickListener(listener);
        app_common_edit.setOnClickListener(listener);
        app_common_net.setOnClickListener(listener);
    }

    @Override
    protected void init() {

        try {
            // A missing extra leaves showDatas null, and so does a value that is not an ArrayList,
            // because the failed cast is caught here; either way init takes the network branch
            // below.
            showDatas = (ArrayList<HomeWorkChooseBean>) getIntent().getSerializableExtra("select_persons");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (showDatas != null) {
            // A list passed in already carries each item's selection, so it is shown as it is and
            // no request is made.
            adapter = new CommonAdapter<HomeWorkChooseBean>(this, showDatas, R.layout.school_homework_chooseperson_item) {
                @Override
                public void convert(ViewHolder helper, final HomeWorkChooseBean item, int position) {

                    helper.setText(R.id.item_name, item.getClassName());

                    //班级选择事件
                    helper.setOnCheckedChangeListener(R.id.item_checkbox, new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                            // The tick is stored on the item itself, so it survives row recycling
                            // and is what SaveAndExit returns; setSendColor then rescans every
                            // item.
                            if (isChecked) {
                                item.setSelect(true);
                            } else {
                                item.setSelect(false);
                            }
                            setSendColor();

                        }
                    });

                    //条目选择事件
                    helper.setOnClickListener(R.id.homework_choose_item, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping anywhere on the row toggles the checkbox through
                            // performClick, which also fires the listener above, so both ways of
                            // selecting update the item identically.
                            helper.getView(R.id.item_checkbox).performClick();
                        }
                    });

                    // The listener is attached before the checked state is restored, so any change
                    // event this restore raises reaches the listener for this item, which writes
                    // back the value it already holds, not a listener left on the recycled row by
                    // an earlier item.
                    if (item.isSelect()) {
                        helper.setChecked(R.id.item_checkbox, true);
                    } else {
                        helper.setChecked(R.id.item_checkbox, false);
                    }
                }
            };
            choose_person_list.setAdapter(adapter);

        } else {

            showDatas = new ArrayList<>();

            adapter = new CommonAdapter<HomeWorkChooseBean>(this, R.layout.school_homework_chooseperson_item) {
                @Override
                public void convert(ViewHolder helper, final HomeWorkChooseBean item, int position) {
                    helper.setText(R.id.item_name, item.getClassName());
                    helper.setOnCheckedChangeListener(R.id.item_checkbox, new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                item.setSelect(true);
                            } else {
                                item.setSelect(false);
                            }
                            setSendColor();
                        }
                    });

                    //条目选择事件
                    helper.setOnClickListener(R.id.homework_choose_item, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            helper.getView(R.id.item_checkbox).performClick();
                        }
                    });

                    helper.setChecked(R.id.item_checkbox, item.isSelect());
                }
            };
            choose_person_list.setAdapter(adapter);

            //请求数据
            loadDataFromNet();

        }

    }

    public void loadDataFromNet() {
        // With no connection no request is sent and the retry frame is shown; tapping it calls
        // this method again through listener.
        if (NetworkUtils.isNetworkAvailable(this)) {
            OkHttpUtils.get(API.Circle_Send_Object_List).execute(new StringCallback(this) {
                @Override
                public void onError(Call call, Response response, Exception e) {
                    super.onError(call, response, e);
                    app_common_net.setVisibility(View.VISIBLE);
                    choose_person_title.setVisibility(View.GONE);
                }

                @Override
                public void onSuccess(String s, Call call, Response response) {
                    parseData(s);
                    // An empty result changes nothing on screen, so the title and the retry frame
                    // keep whatever visibility they had before.
                    if (showDatas.size() > 0) {
                        app_common_net.setVisibility(View.GONE);
                        choose_person_title.setVisibility(View.VISIBLE);
                        adapter.replaceAll(showDatas);
                    }
                }
            });
        } else {
            app_common_net.setVisibility(View.VISIBLE);
            choose_person_title.setVisibility(View.GONE);
        }
    }

    private void parseData(String response) {
        HomeWorkChooseBeanList result = ParseNetResponseUtils.parseNetDataHelper(this, response, HomeWorkChooseBeanList.class, 1);
        // On a null result the no-data frame is shown and showDatas is left as it was; otherwise
        // the parsed entries are appended after any already in the list.
        if (result != null) {
            showDatas.addAll(result.getResult());
        } else {
            app_common_nodata.setVisibility(View.VISIBLE);
        }
    }

    private void setSendColor() {
        // Example: with three classes and one ticked, isSendOk becomes true and the confirm text
        // turns white; unticking it sets isSendOk to false and restores the pale blue, after which
        // confirm taps are ignored.
        if (isClassChoose()) {
            isSendOk = true;
            app_common_edit.setTextColor(Color.parseColor("#ffffff"));
        } else {
            isSendOk = false;
            app_common_edit.setTextColor(Color.parseColor("#c6e8ff"));
        }
    }

    /**
     * 检查是否选择了班级
     */
    private boolean isClassChoose() {

        for (HomeWorkChooseBean item : showDatas) {
            if (item.isSelect())
                return true;
        }
        return false;
    }

    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Back always saves and exits, even with nothing ticked, while confirm does so only
            // while isSendOk is true.
            if (v.getId() == app_common_back.getId()) {
                SaveAndExit();
            } else if (v.getId() == app_common_edit.getId()) {
                if (isSendOk) {
                    SaveAndExit();
                }
            } else if (v.getId() == app_common_net.getId()) {
                loadDataFromNet();
            }

        }
    };

    /**
     * 存储数据
     */
    private void SaveAndExit() {

        //存储数据并返回
        Intent intent = new Intent();
        // The whole list is returned, unticked entries included, so a caller that passes it back
        // under select_persons reopens this screen with the same ticks and no network request.
        intent.putExtra("select_persons", showDatas);
        setResult(100, intent);
        finish();
    }

    @Override
    protected void onResume() {
        // StatService.onResume here and StatService.onPause in onPause are called as a pair around
        // the time this screen is in the foreground.
        super.onResume();
        //百度统计
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //百度统计
        StatService.onPause(this);
    }
}
