/*
 * Lets a user hand a leave request over to another approver. On start it loads the approvers
 * offered for the request by its leaveId, and a name search can replace that list with server
 * results. Tapping a row opens a dialog for an optional reason, and confirming posts the transfer.
 * On a zero reply the activity returns result code 1234 and closes. The full approver list is kept
 * in tmp_showDatas so the screen can return to it when the search box is emptied, while showDatas
 * always mirrors the rows the adapter currently shows.
 */
package cn.com.melvonex.lxx.module.school.askforleave;

import android.app.AlertDialog;
import android.graphics.Color;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.base.BaseActivity;
import cn.com.melvonex.lxx.common.glideimageloader.GlideLoader;
import cn.com.melvonex.lxx.common.multibaseadapter.CommonAdapter;
import cn.com.melvonex.lxx.common.multibaseadapter.ViewHolder;
import cn.com.melvonex.lxx.common.utils.NetworkUtils;
import cn.com.melvonex.lxx.common.utils.SoftInputUtils;
import cn.com.melvonex.lxx.config.API;
import cn.com.melvonex.lxx.config.callback.JsonCallback;
import cn.com.melvonex.lxx.module.account.Account;
import cn.com.melvonex.lxx.module.account.AccountUtils;
import cn.com.melvonex.lxx.module.school.askforleave.bean.Approver;
import cn.com.melvonex.lxx.module.school.askforleave.bean.Approvers;

import com.baidu.mobstat.StatService;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.request.BaseRequest;
import com.lzy.okhttputils.request.GetRequest;
import com.lzy.okhttputils.request.PostRequest;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

public class TransferToOtherTeacherActivity extends BaseActivity implements View.OnClickListener{

    private ImageView app_common_back;
    private TextView app_common_title;
    private EditText search_friends_edit;
    private TextView search_friends;
    private ListView search_friends_list;

    /**
     * True only while the search box holds text; the search button ignores clicks while it is
     * false.
     */
    private boolean isSearch = false;
    /**
     * Read from the launching intent's "leaveId" extra; it is sent both when loading approvers and
     * when posting the transfer.
     */
    private String leaveId;
    private CommonAdapter<Approver> commonAdapter;
    /**
     * Copy of the approvers loaded for the request, filled with addAll so it stays intact when
     * showDatas is pointed at a search result or cleared.
     */
    private ArrayList<Approver> tmp_showDatas;
    /**
     * Must match the rows the adapter shows, because item clicks index into this list by position.
     */
    private ArrayList<Approver> showDatas;
    private Account account;
    /**
     * Reason text from the transfer dialog; it is set to empty on cancel and to the typed text on
     * confirm.
     */
    private String remark;
    private AlertDialog alertDialog = null;
    /**
     * Created once and reused, but each dialog gets a fresh view and a new AlertDialog built from
     * it.
     */
    private AlertDialog.Builder builder = null;

    // 控件
    private TextView askforleave_leavedetails_dialog_title;
    /**
     * These dialog widgets are looked up again each time the transfer dialog opens, so they always
     * point at the newest dialog.
     */
    private EditText askforleave_leavedetails_dialog_content;
    private TextView askforleave_leavedetails_dialog_cancel;
    private TextView askforleave_leavedetails_dialog_ok;
    private ImageView askforleave_leavedetails_dialog_iv_delete;

    /**
     * Uses showDatas, tmp_showDatas and commonAdapter, which init creates, so it only works once
     * init has run.
     */
    TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() > 0) {
                isSearch = true;
                search_friends.setTextColor(Color.parseColor("#25a5ff"));
            } else {
                // An empty box restores the loaded list: showDatas is cleared and refilled from
                // tmp_showDatas, then handed to the adapter, and the no-data image is hidden.
                isSearch = false;
                search_friends.setTextColor(Color.parseColor("#999999"));
                showDatas.clear();
                commonAdapter.clear();
                showDatas.addAll(tmp_showDatas);
                commonAdapter.replaceAll(showDatas);
                search_nodata_image.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    private String searchValue = null;
    private ImageView search_nodata_image;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.address_add_friends);
    }

    @Override
    protected void findViewById() {
        app_common_back = (ImageView) findViewById(R.id.app_common_back);
        app_common_title = (TextView) findViewById(R.id.app_common_title);
        search_friends_edit = (EditText) findViewById(R.id.search_friends_edit);
        search_friends = (TextView) findViewById(R.id.search_friends);
        search_friends_list = (ListView) findViewById(R.id.search_friends_list);
        search_nodata_image= (ImageView) findViewById(R.id.search_nodata_image);
    }

    @Override
    protected void setListener() {
        app_common_back.setOnClickListener(this);
        search_friends.setOnClickListener(this);
        search_friends_edit.addTextChangedListener(searchTextWatcher);
        search_friends_edit.setHint("姓名");
    }

    /**
     * Depends on the widgets from findViewById, since it sets the title and attaches the adapter
     * to the list.
     */
    @Override
    protected void init() {
        leaveId = getIntent().getStringExtra("leaveId");
        app_common_title.setText("转交");
        account = AccountUtils.getLoginAccount(this);

        showDatas = new ArrayList<>();
        tmp_showDatas = new ArrayList<>();
        commonAdapter = new CommonAdapter<Approver>(this, R.layout.address_add_friends_list_item) {

            @Override
            public void convert(ViewHolder holder, Approver approver, int position) {
                GlideLoader.loadUrl(TransferToOtherTeacherActivity.this, approver.getavatar(), holder.getCircleImageView(R.id.search_add_friends_head), R.mipmap.app_common_list_icon_man);
                holder.setText(R.id.search_add_friends_name, approver.getUserName() != null ? approver.getUserName() : "");
                // A userId of -1 leaves the ID label blank; any other value shows as "ID: "
                // followed by the number.
                holder.setText(R.id.search_add_friends_id, approver.getUserId() != -1 ? ("ID: " + approver.getUserId()) : "");
                holder.setText(R.id.search_add_friends_class, approver.getMobileNo());
            }
        };
        search_friends_list.setAdapter(commonAdapter);
        search_friends_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The user id is turned into a string because the transfer request sends it as a
                // parameter.
                String transferId = showDatas.get(position).getUserId() + "";
                String name = showDatas.get(position).getUserName();
                showAgreeDialog(transferId,name);
            }
        });
        getClassApprover();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_friends:
                // Typing sets isSearch, so the button only searches when the box is not empty; the
                // text is stored in searchValue for the request.
                if (isSearch) {
                    searchValue = search_friends_edit.getText().toString();
                    searchApprover();
                }
                break;
            case R.id.app_common_back:
                finish();
                break;
        }
    }
    /**
     * 搜索审批人
     */
    private void searchApprover() {
        // Searches by name only, using searchValue, and does not limit the search to the current
        // leave request.
        OkHttpUtils.get(API.ASKFORLEAVE_SEARCHAPPROVAL)
                .params("name", searchValue)
                .execute(new JsonCallback<Approvers>(Approvers.class, this, 1) {
                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                        showCommonSendAlertDialog("搜索中", TransferToOtherTeacherActivity.this);
                        // The shown list is emptied before the reply comes back, so after an error
                        // the list stays empty until the search box is cleared.
                        showDatas.clear();
                        commonAdapter.clear();
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        closeCommonSendAlertDialog();
                        Toast.makeText(TransferToOtherTeacherActivity.this, "搜索失败,请稍后重试", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(Approvers approvers, Call call, Response response) {
                        closeCommonSendAlertDialog();
                        if (approvers != null && approvers.getResult().size() > 0) {
                            search_nodata_image.setVisibility(View.GONE);
                            // showDatas now points at the search result, so later clicks index
                            // into these rows; tmp_showDatas still holds the loaded list.
                            showDatas = approvers.getResult();
                            commonAdapter.replaceAll(showDatas);
                            SoftInputUtils.closedSoftInput(TransferToOtherTeacherActivity.this);
                        } else {
                            // An empty result keeps the list cleared from onBefore and shows the
                            // no-data image instead.
                            search_nodata_image.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }
    /**
     * 获取班级审批人列表
     */
    public void getClassApprover(){
        // If there is no network, only a toast is shown and no request is made, so the list stays
        // empty.
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())){
            OkHttpUtils.get(API.ASKFORLEAVE_GET_APPROVER)
                    .params("leaveId", leaveId)
                    .execute(new JsonCallback<Approvers>(Approvers.class, this,1) {
                        @Override
                        public void onBefore(BaseRequest request) {
                            super.onBefore(request);
                            showCommonSendAlertDialog("", TransferToOtherTeacherActivity.this);
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            closeCommonSendAlertDialog();
                            Toast.makeText(TransferToOtherTeacherActivity.this, "加载失败,请稍后重试", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuccess(Approvers approvers, Call call, Response response) {
                            closeCommonSendAlertDialog();
                            ShowData(approvers);
                        }
                    });
        }else {
            Toast.makeText(getApplicationContext(),"当前网络不可用,请检查网络情况",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A null reply changes nothing on screen.
     */
    private void ShowData(Approvers approvers) {
        if (approvers != null){
            // The old list is cleared before showDatas is pointed at the new result; the copy into
            // tmp_showDatas is what a cleared search goes back to.
            showDatas.clear();
            tmp_showDatas.clear();
            showDatas = approvers.getResult();
            tmp_showDatas.addAll(showDatas);
            commonAdapter.replaceAll(showDatas);
        }
    }
    /**
     * 转交申请
     * @param transferId approverId
     * @param name
     */
    public void showAgreeDialog(final String transferId,final String name) {
        View view = getLayoutInflater().inflate(R.layout.school_askforleave_approval_dialog, null, false);
        askforleave_leavedetails_dialog_title = (TextView) view.findViewById(R.id.askforleave_leavedetails_dialog_title);
        askforleave_leavedetails_dialog_content = (EditText) view.findViewById(R.id.askforleave_leavedetails_dialog_content);
        askforleave_leavedetails_dialog_cancel = (TextView) view.findViewById(R.id.askforleave_leavedetails_dialog_cancel);
        askforleave_leavedetails_dialog_ok = (TextView) view.findViewById(R.id.askforleave_leavedetails_dialog_ok);
        askforleave_leavedetails_dialog_iv_delete = (ImageView) view.findViewById(R.id.askforleave_leavedetails_dialog_iv_delete);
        String tmpStr ="转交给：";
        SpannableString ss = new SpannableString(tmpStr + name);
        // Only the name is colored red: the span starts after the prefix (length 4) and runs to
        // the end, so a two-character name covers positions 4 to 6.
        ss.setSpan(new ForegroundColorSpan(Color.RED), tmpStr.length(), ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        askforleave_leavedetails_dialog_title.setText(ss);
        askforleave_leavedetails_dialog_content.setHint("请输入转交理由（非必填）");
        if (builder == null) {
            builder = new AlertDialog.Builder(this);
        }
        builder.setView(view);
        alertDialog = builder.create();
        alertDialog.show();

        // The view was just inflated, so the field is empty and the cursor lands at position 0.
        askforleave_leavedetails_dialog_content.setSelection(askforleave_leavedetails_dialog_content.getText().length());
        askforleave_leavedetails_dialog_content.requestFocus();//获取焦点 光标出现
        //打开软键盘
        InputMethodManager imm = (InputMethodManager) askforleave_leavedetails_dialog_content.getContext().getSystemService(INPUT_METHOD_SERVICE);
        // The keyboard is forced open so the reason can be typed at once.
        imm.showSoftInput(askforleave_leavedetails_dialog_content, InputMethodManager.SHOW_FORCED);

        askforleave_leavedetails_dialog_iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askforleave_leavedetails_dialog_content.setText("");
            }
        });
        askforleave_leavedetails_dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling clears remark and sends nothing.
                remark = "";
                alertDialog.dismiss();
            }
        });
        askforleave_leavedetails_dialog_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remark = askforleave_leavedetails_dialog_content.getText().toString();
                alertDialog.dismiss();
                // Sends the fixed status 5 together with the chosen approver's id as turnUserId.
                updateApproval(leaveId, 5, remark,transferId);
            }
        });
    }

    /**
     * 审批操作
     * @param leaveId
     * @param approvalStatus
     * @param remark
     * @param turnUserId
     */
    public void updateApproval(String leaveId, int approvalStatus, String remark, String turnUserId) {
        // Posts the leave id, status, remark and target user, with the numbers sent as strings.
        OkHttpUtils.post(API.ASKFORLEAVE_UPDATE_APPROVAL)
                .params("leaveId", leaveId)
                .params("approvalStatus", approvalStatus + "")
                .params("remark", remark)
                .params("turnUserId", turnUserId + "")
                .execute(new JsonCallback<Integer>(Integer.class, this) {
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        Toast.makeText(TransferToOtherTeacherActivity.this, "操作失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(Integer integer, Call call, Response response) {
                        // Only a reply of 0 counts as success. Any other value leaves the screen
                        // open and shows no message.
                        if (integer.equals(0)) {
                            Toast.makeText(TransferToOtherTeacherActivity.this, "转交成功", Toast.LENGTH_SHORT).show();
                            // Code 1234 lets the calling screen know the transfer went through.
                            setResult(1234);
                            finish();
                        }
                    }
                });
    }


    // 页面统计
    @Override
    protected void onResume() {
        super.onResume();
        // The Baidu statistics calls come in onResume/onPause pairs so this page's visits are
        // tracked.
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
