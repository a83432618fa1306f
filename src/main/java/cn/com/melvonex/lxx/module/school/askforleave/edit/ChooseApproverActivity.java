/*
 * Lets the user pick one approver for a leave request and returns that approver to the caller.
 * init reads applyUserId from the launching Intent and, only when it is present, sets up the
 * adapter and fetches approvers. ShowData copies the response into two lists: datas backs the
 * visible list and carries the selection, and tmp_datas keeps the full unfiltered set that search
 * filters from. Tapping a row toggles a single selection and isSendable, and the confirm button
 * returns the chosen approver with result code 100 only while isSendable is true; editing the
 * search box always clears the selection.
 */
package cn.com.melvonex.lxx.module.school.askforleave.edit;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.base.BaseActivity;
import cn.com.melvonex.lxx.config.API;
import cn.com.melvonex.lxx.config.callback.JsonCallback;
import cn.com.melvonex.lxx.module.school.askforleave.adapter.ChooseApproverAdapter;
import cn.com.melvonex.lxx.module.school.askforleave.bean.Approver;
import cn.com.melvonex.lxx.module.school.askforleave.bean.Approvers;

import com.baidu.mobstat.StatService;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.request.BaseRequest;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

public class ChooseApproverActivity extends BaseActivity implements View.OnClickListener {
    private ImageView app_common_back;
    private TextView app_common_title, app_common_edit;
    private FrameLayout askforleave_edit_approver_fl_nocontent, askforleave_edit_approver_fl_nonet;
    private EditText askforleave_edit_approver_et_search, et_agree_reson;
    private TextView askforleave_edit_tv_selectapprover;
    private ListView askforleave_edit_approver_lv;
    /**
     * Backing list for the adapter; its contents are replaced on each search and restored from
     * tmp_datas when the search box is emptied.
     */
    private ArrayList<Approver> datas = new ArrayList<>();
    /**
     * Full approver list as loaded from the server, used as the source for each search so
     * filtering never narrows an already filtered result.
     */
    private ArrayList<Approver> tmp_datas = new ArrayList<>();
    private ChooseApproverAdapter adapter;
    private String applyUserId;
    /**
     * Gates the confirm button and is true only between selecting a row and the next deselect or
     * search change; the button color is kept in step with it, #ffffff when enabled and #c6e8ff
     * when disabled.
     */
    private boolean isSendable = false;
    /**
     * Keeps the last selected item even after it is deselected, so isSendable alone decides
     * whether anything is returned.
     */
    private Approver selectedApprover = new Approver();

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.school_askforleave_edit_choose_approver);
    }

    @Override
    protected void findViewById() {
        app_common_back = (ImageView) findViewById(R.id.app_common_back);
        app_common_title = (TextView) findViewById(R.id.app_common_title);
        app_common_edit = (TextView) findViewById(R.id.app_common_edit);
        askforleave_edit_approver_fl_nocontent = (FrameLayout) findViewById(R.id.askforleave_edit_approver_fl_nocontent);
        askforleave_edit_approver_fl_nonet = (FrameLayout) findViewById(R.id.askforleave_edit_approver_fl_nonet);
        askforleave_edit_approver_et_search = (EditText) findViewById(R.id.askforleave_edit_approver_et_search);
        askforleave_edit_approver_lv = (ListView) findViewById(R.id.askforleave_edit_approver_lv);
        et_agree_reson = (EditText) findViewById(R.id.askforleave_leavedetails_et_agreereason);
        askforleave_edit_tv_selectapprover = (TextView) findViewById(R.id.askforleave_edit_tv_selectapprover);
    }

    @Override
    protected void setListener() {
        app_common_back.setOnClickListener(this);
        app_common_edit.setOnClickListener(this);

        askforleave_edit_approver_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the row that is already selected deselects it, leaving nothing selected.
                if (datas.get(position).isSelected()) {
                    datas.get(position).setSelected(false);
                    app_common_edit.setTextColor(Color.parseColor("#c6e8ff"));
                    isSendable = false;
                    adapter.notifyDataSetChanged();
                } else {
                    //仅可以选单个
                    for (int i = 0; i < datas.size(); i++) {
                        datas.get(i).setSelected(false);
                    }
                    datas.get(position).setSelected(true);
                    selectedApprover = datas.get(position);
                    app_common_edit.setTextColor(Color.parseColor("#ffffff"));
                    adapter.notifyDataSetChanged();
                    isSendable = true;
                }
            }
        });
        askforleave_edit_approver_et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //根据edittext的文字搜索
                if (s.length() > 0) {
                    if (datas != null && adapter != null) {
                        // getNewData refills and returns the same datas instance, so the field
                        // keeps pointing at the list the adapter already received.
                        datas = getNewData(s.toString());
                        adapter.replaceAll(datas);
                    }
                } else {
                    if (datas != null && adapter != null) {
                        datas.clear();
                        assignValues(tmp_datas, datas);
                        adapter.replaceAll(datas);
                        app_common_edit.setTextColor(Color.parseColor("#c6e8ff"));
                        isSendable = false;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Keeps approvers whose name contains editText as a case-sensitive substring, e.g. a query of
     * "王" keeps every name with that character. The matches are the tmp_datas objects themselves,
     * not copies, so their selected flag is cleared here to avoid showing a stale selection. The
     * confirm button is disabled because the previous choice may no longer be listed.
     */
    private ArrayList<Approver> getNewData(String editText) {
        ArrayList<Approver> newDatas = new ArrayList<>();
        for (int i = 0; i < tmp_datas.size(); i++) {
            if (tmp_datas.get(i).getUserName().contains(editText)) {
                Approver approver = tmp_datas.get(i);
                approver.setSelected(false);
                newDatas.add(approver);
            }
        }
        // Clears and refills rather than replacing the list, so any held reference to datas stays
        // valid.
        datas.clear();
        datas.addAll(newDatas);
        app_common_edit.setTextColor(Color.parseColor("#c6e8ff"));
        isSendable = false;
        return datas;
    }

    @Override
    protected void init() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                applyUserId = bundle.getString("applyUserId");
            }
        }

        // Without applyUserId no adapter is created and no request is made, so the list stays
        // empty and adapter stays null, which the search watcher checks for.
        if (applyUserId != null) {
            askforleave_edit_tv_selectapprover.setText("请选择审批人");
            app_common_title.setText("选择审批人");
            app_common_edit.setText("确定");
            adapter = new ChooseApproverAdapter(ChooseApproverActivity.this);
            askforleave_edit_approver_lv.setAdapter(adapter);
            getNetData();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_common_back:
                finish();
                break;

            //确定
            case R.id.app_common_edit:
                if (isSendable) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // The approver is put in a nested Bundle under "bundle_selectedApprover", so
                    // the caller must read that Bundle first and then the "selectedApprover"
                    // serializable from it.
                    bundle.putSerializable("selectedApprover", selectedApprover);
                    intent.putExtra("bundle_selectedApprover", bundle);
                    setResult(100, intent);
                    finish();
                }
                break;
        }
    }

    /**
     * 获取网络数据,审批人列表
     */
    public void getNetData() {
        // Requests the approvers for applyUserId. A loading dialog is shown before the call and
        // closed on both error and success, so it does not stay open after a reply.
        OkHttpUtils
                .get(API.ASKFORLEAVE_GET_APPROVER)
                .params("applyUserId", applyUserId)
                .execute(new JsonCallback<Approvers>(Approvers.class, this, 1) {
                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                        showCommonSendAlertDialog("加载中", ChooseApproverActivity.this);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        closeCommonSendAlertDialog();
                    }

                    @Override
                    public void onSuccess(Approvers approvers, Call call, Response response) {
                        closeCommonSendAlertDialog();
                        ShowData(approvers);
                    }
                });
    }

    /**
     * A null or empty response shows the no-content view and hides the confirm button, so nothing
     * can be sent.
     */
    public void ShowData(Approvers response) {
        if (response != null) {
            if (response.getResult().size() > 0) {
                // Each list gets its own copies, so selecting a row in datas does not mark the
                // matching item in tmp_datas.
                assignValues(response.getResult(), datas);
                assignValues(response.getResult(), tmp_datas);
                adapter.replaceAll(datas);
                adapter.notifyDataSetChanged();
            } else {
                askforleave_edit_approver_fl_nocontent.setVisibility(View.VISIBLE);
                app_common_edit.setVisibility(View.GONE);
            }
        } else {
            askforleave_edit_approver_fl_nocontent.setVisibility(View.VISIBLE);
            app_common_edit.setVisibility(View.GONE);
        }
    }

    /**
     * 将list1中的审批人复制到list2（清空list2，选中状态重置）
     */
    public void assignValues(ArrayList<Approver> list1, ArrayList<Approver> list2) {
        // Only name, avatar, userId and mobile number are copied, and selected always starts
        // false.
        list2.clear();
        for (int i = 0; i < list1.size(); i++) {
            Approver approver = new Approver();
            approver.setUserName(list1.get(i).getUserName());
            approver.setSelected(false);
            approver.setavatar(list1.get(i).getavatar());
            approver.setUserId(list1.get(i).getUserId());
            approver.setMobileNo(list1.get(i).getMobileNo());
            list2.add(approver);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Paired with StatService.onPause below so the Baidu analytics SDK records the time this
        // page is visible.
        StatService.onResume(this);
    }


    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
