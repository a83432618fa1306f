/*
 * Lets the user tick one or more target entries in a checkbox list and returns the whole list,
 * with each entry's select flag, to the caller. If the launching intent carries a "select_persons"
 * list, that list is shown as is; otherwise an empty list is bound and filled by a GET request.
 * Each checkbox change writes the flag into its item and rescans for any selection, which enables
 * and recolors the confirm button. Back, or confirm once it is enabled, returns showDatas under
 * the same extra key with result code 100.
 */
package cn.com.melvonex.lxx.module.school.active.chooseclass;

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

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.request.GetRequest;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

public class ActiveChoosePersonActivity extends BaseActivity {

    //标题栏s
    private ImageView app_common_back;
    private TextView app_common_title;
    private TextView app_common_edit;
    //标题栏e

    private FrameLayout app_common_net;
    private FrameLayout app_common_nodata;
    private TextView choose_person_title;
    private ListView choose_person_list;

    private CommonAdapter<HomeWorkChooseBean> adapter;
    /**
     * showDatas is the single list shared by the row callbacks, the selection scan, the network
     * loader and the returned result. When a list is passed in, it is the intent's own
     * deserialized list.
     */
    private ArrayList<HomeWorkChooseBean> showDatas;

    /**
     * isSendOk gates the confirm button and is written only by setSendColor. It stays false until
     * a checkbox change triggers that method.
     */
    private boolean isSendOk = false;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.school_homework_chooseperson_activity);
    }

    @Override
    protected void findViewById() {
        app_common_back = (ImageView) findViewById(R.id.app_common_back);
        app_common_title = (TextView) findViewById(R.id.app_common_title);
        // Title "选择对象" and confirm label "确定" are set here in code, not taken from resources.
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

        // The unchecked cast is inside the try block. An absent extra yields null, and a failed
        // cast is caught, so both cases leave showDatas null and fall through to the network
        // branch.
        try {
            showDatas = (ArrayList<HomeWorkChooseBean>) getIntent().getSerializableExtra("select_persons");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (showDatas != null) {
            adapter = new CommonAdapter<HomeWorkChooseBean>(this, showDatas, R.layout.school_homework_chooseperson_item) {
                @Override
                public void convert(final ViewHolder helper, final HomeWorkChooseBean item, int position) {
                    helper.setText(R.id.item_name, item.getClassName());
                    // The current item's listener is registered before the checked state is
                    // applied. Any callback from that update therefore writes into this item, not
                    // into the item a recycled row showed before.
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
                    helper.setOnClickListener(R.id.homework_choose_item, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping anywhere on the row forwards to the checkbox's performClick.
                            // The toggle then goes through the same listener, so the item flag and
                            // button state update exactly as for a direct tap.
                            helper.getView(R.id.item_checkbox).performClick();
                        }
                    });
                    // Rows are recycled, so the checkbox is reset from the item's flag on every
                    // bind rather than left in its previous state.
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
            // This adapter starts with no data of its own. showDatas stays separate from it until
            // onSuccess pushes the list in with replaceAll.
            adapter = new CommonAdapter<HomeWorkChooseBean>(this, R.layout.school_homework_chooseperson_item) {
                @Override
                public void convert(final ViewHolder helper, final HomeWorkChooseBean item, int position) {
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
            // The fetch runs only when no list was passed in, so a returned selection is never
            // overwritten by fresh data.
            loadDataFromNet();
        }

    }

    public void loadDataFromNet() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            // The request is tagged with this activity, which associates it with the screen.
            GetRequest request = (GetRequest) OkHttpUtils.get(API.HomeWork_Send_Object_List).tag(this);
            request.execute(new JsonCallback<HomeWorkChooseBeanList>(HomeWorkChooseBeanList.class, getApplicationContext(), 1) {

                @Override
                public void onError(Call call, Response response, Exception e) {
                    // On failure the retry frame is shown and the title hidden. Tapping the frame
                    // calls loadDataFromNet again through the shared click listener.
                    app_common_net.setVisibility(View.VISIBLE);
                    choose_person_title.setVisibility(View.GONE);
                }

                @Override
                public void onSuccess(HomeWorkChooseBeanList HomeWorkChooseBeanList, Call call, Response response) {
                    if (HomeWorkChooseBeanList != null) {
                        // addAll appends to showDatas, so any entries already there are kept
                        // alongside the new ones.
                        showDatas.addAll(HomeWorkChooseBeanList.getResult());
                    } else {
                        app_common_nodata.setVisibility(View.VISIBLE);
                    }
                    // The list is refreshed only when it holds something. For example, three
                    // fetched entries hide the retry frame, show the title and give the adapter
                    // three rows. With zero entries the views are left as they were.
                    if (showDatas.size() > 0) {
                        app_common_net.setVisibility(View.GONE);
                        choose_person_title.setVisibility(View.VISIBLE);
                        adapter.replaceAll(showDatas);
                    }
                }
            });
        } else {
            // Without a network connection the screen shows the same retry state as a failed
            // request.
            app_common_net.setVisibility(View.VISIBLE);
            choose_person_title.setVisibility(View.GONE);
        }
    }


    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The three clickable views share one listener, which tells them apart by comparing
            // view ids.
            if (v.getId() == app_common_back.getId()) {
                // Going back also returns the current list with its selections, not a cancel
                // result.
                SaveAndExit();
            } else if (v.getId() == app_common_edit.getId()) {
                // A confirm tap is ignored until at least one item has been selected.
                if (isSendOk) {
                    SaveAndExit();
                } else {
                    return;
                }
            } else if (v.getId() == app_common_net.getId()) {
                loadDataFromNet();
            }
        }
    };

    /**
     * The button turns white (#ffffff) when at least one item is selected and pale blue (#c6e8ff)
     * when none are. For example, unticking the last ticked item switches it back to pale blue and
     * blocks confirm.
     */
    private void setSendColor() {
        if (isClassChoose()) {
            isSendOk = true;
            app_common_edit.setTextColor(Color.parseColor("#ffffff"));
        } else {
            isSendOk = false;
            app_common_edit.setTextColor(Color.parseColor("#c6e8ff"));
        }
    }

    /**
     * The scan stops at the first selected item. An empty list returns false.
     */
    private boolean isClassChoose() {
        boolean flag = false;
        for (HomeWorkChooseBean item : showDatas) {
            if (item.isSelect()) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * The list goes back under the same "select_persons" key that init reads. If the caller
     * relaunches with the returned list, the rows come back with their ticks restored from each
     * item's flag.
     */
    private void SaveAndExit() {
        Intent intent = new Intent();
        intent.putExtra("select_persons", showDatas);
        setResult(100, intent);
        finish();
    }
}
