package cn.com.melvonex.lxx.module.school.askforleave;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.base.BaseActivity;
import cn.com.melvonex.lxx.common.glideimageloader.GlideLoader;
import cn.com.melvonex.lxx.common.previewphoto.ImageShowActivity;
import cn.com.melvonex.lxx.common.utils.NetworkUtils;
import cn.com.melvonex.lxx.config.API;
import cn.com.melvonex.lxx.config.callback.JsonCallback;
import cn.com.melvonex.lxx.module.account.Account;
import cn.com.melvonex.lxx.module.account.AccountUtils;
import cn.com.melvonex.lxx.module.school.askforleave.adapter.RecordListAdapter;
import cn.com.melvonex.lxx.module.school.askforleave.bean.LeaveDetailsBean;
import cn.com.melvonex.lxx.module.school.askforleave.bean.RecordListBean;
import cn.com.melvonex.lxx.ui.forscrollview.ListViewForScrollView;
import cn.com.melvonex.lxx.ui.imageview.CircleImageView;
import cn.com.melvonex.lxx.ui.imageview.MultiImageView;

import com.baidu.mobstat.StatService;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.request.BaseRequest;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 请假详情: the request with its photos and approval records (started by the leave list with the
 * Bundle long "leaveId"). While the request waits (待审批 1 or 已转交 5) its current approver agrees,
 * refuses or transfers it (TransferToOtherTeacherActivity, String extra "leaveId"), and its applicant
 * revokes it. Every change returns 6666, on which the list reloads.
 */
public class LeaveDetailsActivity extends BaseActivity implements View.OnClickListener {

    // approvalStatus of ASKFORLEAVE_UPDATE_APPROVAL; 5 (转交) is sent by TransferToOtherTeacherActivity
    private static final int APPROVAL_AGREE = 0;
    private static final int APPROVAL_REFUSE = 3;
    // status of a request still waiting for its approver
    private static final int STATUS_PENDING = 1;
    private static final int STATUS_TRANSFERRED = 5;

    private static final int REQUEST_TRANSFER = 1;
    // TransferToOtherTeacherActivity's result after a transfer
    private static final int RESULT_TRANSFERRED = 1234;
    // what the leave list reloads on
    private static final int RESULT_CHANGED = 6666;

    private ImageView app_common_back;
    private TextView app_common_title;
    private FrameLayout app_common_net;
    private CircleImageView askforleave_leavedetails_avatar;
    private TextView askforleave_leavedetails_tv_title;
    private TextView askforleave_leavedetails_tv_time;
    private TextView askforleave_leavedetails_tv_status;
    private TextView askforleave_leavedetails_tv_type;
    private TextView askforleave_leavedetails_tv_begin_time;
    private TextView askforleave_leavedetails_tv_end_time;
    private TextView askforleave_leavedetails_tv_days;
    private TextView askforleave_leavedetails_tv_reason;
    private TextView askforleave_leavedetails_tv_approver;
    private MultiImageView askforleave_leavedetails_imgs;
    private ListViewForScrollView askforleave_leavedetails_lv_records;
    private LinearLayout askforleave_leavedetails_ll_approve;
    private TextView askforleave_leavedetails_tv_refuse;
    private TextView askforleave_leavedetails_tv_agree;
    private TextView askforleave_leavedetails_tv_transfer;
    private TextView askforleave_leavedetails_tv_revoke;

    private long leaveId;
    private Account account;
    private LeaveDetailsBean leaveDetails;
    private ArrayList<RecordListBean> records = new ArrayList<>();
    private RecordListAdapter recordListAdapter;
    private AlertDialog approvalDialog;
    private AlertDialog revokeDialog;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.school_askforleave_leavedetails_activity);
    }

    @Override
    protected void findViewById() {
        app_common_back = (ImageView) findViewById(R.id.app_common_back);
        app_common_title = (TextView) findViewById(R.id.app_common_title);
        app_common_net = (FrameLayout) findViewById(R.id.app_common_net);
        askforleave_leavedetails_avatar = (CircleImageView) findViewById(R.id.askforleave_leavedetails_avatar);
        askforleave_leavedetails_tv_title = (TextView) findViewById(R.id.askforleave_leavedetails_tv_title);
        askforleave_leavedetails_tv_time = (TextView) findViewById(R.id.askforleave_leavedetails_tv_time);
        askforleave_leavedetails_tv_status = (TextView) findViewById(R.id.askforleave_leavedetails_tv_status);
        askforleave_leavedetails_tv_type = (TextView) findViewById(R.id.askforleave_leavedetails_tv_type);
        askforleave_leavedetails_tv_begin_time = (TextView) findViewById(R.id.askforleave_leavedetails_tv_begin_time);
        askforleave_leavedetails_tv_end_time = (TextView) findViewById(R.id.askforleave_leavedetails_tv_end_time);
        askforleave_leavedetails_tv_days = (TextView) findViewById(R.id.askforleave_leavedetails_tv_days);
        askforleave_leavedetails_tv_reason = (TextView) findViewById(R.id.askforleave_leavedetails_tv_reason);
        askforleave_leavedetails_tv_approver = (TextView) findViewById(R.id.askforleave_leavedetails_tv_approver);
        askforleave_leavedetails_imgs = (MultiImageView) findViewById(R.id.askforleave_leavedetails_imgs);
        askforleave_leavedetails_lv_records = (ListViewForScrollView) findViewById(R.id.askforleave_leavedetails_lv_records);
        askforleave_leavedetails_ll_approve = (LinearLayout) findViewById(R.id.askforleave_leavedetails_ll_approve);
        askforleave_leavedetails_tv_refuse = (TextView) findViewById(R.id.askforleave_leavedetails_tv_refuse);
        askforleave_leavedetails_tv_agree = (TextView) findViewById(R.id.askforleave_leavedetails_tv_agree);
        askforleave_leavedetails_tv_transfer = (TextView) findViewById(R.id.askforleave_leavedetails_tv_transfer);
        askforleave_leavedetails_tv_revoke = (TextView) findViewById(R.id.askforleave_leavedetails_tv_revoke);
    }

    @Override
    protected void setListener() {
        app_common_back.setOnClickListener(this);
        askforleave_leavedetails_tv_refuse.setOnClickListener(this);
        askforleave_leavedetails_tv_agree.setOnClickListener(this);
        askforleave_leavedetails_tv_transfer.setOnClickListener(this);
        askforleave_leavedetails_tv_revoke.setOnClickListener(this);
        app_common_net.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getNetData();
            }
        });
        askforleave_leavedetails_imgs.setOnItemClickListener(new MultiImageView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                ImageShowActivity.startActivity(LeaveDetailsActivity.this, leaveDetails.getImages(), position);
            }
        });
    }

    @Override
    protected void init() {
        app_common_title.setText("请假详情");
        account = AccountUtils.getLoginAccount(this);
        leaveId = getIntent().getExtras().getLong("leaveId");
        recordListAdapter = new RecordListAdapter(this, records);
        recordListAdapter.setAvatarClickCallback(new RecordListAdapter.AvatarClickCallback() {
            @Override
            public void onAvatarClicked(String userId) {
                showUserDetails(userId);
            }
        });
        askforleave_leavedetails_lv_records.setAdapter(recordListAdapter);
        getNetData();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == app_common_back.getId()) {
            finish();
        } else if (v.getId() == askforleave_leavedetails_tv_agree.getId()) {
            showApprovalDialog(APPROVAL_AGREE);
        } else if (v.getId() == askforleave_leavedetails_tv_refuse.getId()) {
            showApprovalDialog(APPROVAL_REFUSE);
        } else if (v.getId() == askforleave_leavedetails_tv_transfer.getId()) {
            Intent intent = new Intent(this, TransferToOtherTeacherActivity.class);
            intent.putExtra("leaveId", String.valueOf(leaveId));
            startActivityForResult(intent, REQUEST_TRANSFER);
        } else if (v.getId() == askforleave_leavedetails_tv_revoke.getId()) {
            showRevokeDialog();
        }
    }

    /**
     * 获取请假详情
     */
    private void getNetData() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            app_common_net.setVisibility(View.VISIBLE);
            return;
        }
        app_common_net.setVisibility(View.GONE);
        OkHttpUtils.get(API.ASKFORLEAVE_GET_LEAVE_DETAILS)
                .tag(this)
                .params("leaveId", "" + leaveId)
                .execute(new JsonCallback<LeaveDetailsBean>(LeaveDetailsBean.class, this, 0) {
                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                        showCommonSendAlertDialog("加载中", LeaveDetailsActivity.this);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        closeCommonSendAlertDialog();
                        app_common_net.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onSuccess(LeaveDetailsBean bean, Call call, Response response) {
                        closeCommonSendAlertDialog();
                        if (bean != null) {
                            leaveDetails = bean;
                            showData(bean);
                        }
                    }
                });
    }

    private void showData(LeaveDetailsBean bean) {
        GlideLoader.loadUrl(this, bean.getAvatar(), askforleave_leavedetails_avatar, R.mipmap.app_common_list_icon_man);
        askforleave_leavedetails_tv_title.setText(bean.getTitle());
        askforleave_leavedetails_tv_time.setText(bean.getCreatedTime());
        askforleave_leavedetails_tv_status.setText(bean.getStatusMean());
        // the list's colours: 0 已同意, 1 待审批, 2 已撤销, 3 已拒绝, 4, 5 已转交
        switch (bean.getStatus()) {
            case 0:
                askforleave_leavedetails_tv_status.setTextColor(Color.parseColor("#5cb249"));
                break;
            case 2:
                askforleave_leavedetails_tv_status.setTextColor(Color.parseColor("#aaaaaa"));
                break;
            case 3:
                askforleave_leavedetails_tv_status.setTextColor(Color.parseColor("#333333"));
                break;
            case 4:
                askforleave_leavedetails_tv_status.setTextColor(Color.parseColor("#5f78b3"));
                break;
            default:
                askforleave_leavedetails_tv_status.setTextColor(Color.parseColor("#e9a740"));
                break;
        }
        askforleave_leavedetails_tv_type.setText(bean.getApplyTypeMean());
        askforleave_leavedetails_tv_begin_time.setText(bean.getStartTime());
        askforleave_leavedetails_tv_end_time.setText(bean.getEndTime());
        askforleave_leavedetails_tv_days.setText(bean.getDays());
        askforleave_leavedetails_tv_reason.setText(bean.getApplyContent());
        askforleave_leavedetails_tv_approver.setText(bean.getApproveUserName());

        if (bean.getImages() != null && bean.getImages().size() > 0) {
            askforleave_leavedetails_imgs.setVisibility(View.VISIBLE);
            askforleave_leavedetails_imgs.setList(bean.getImages());
        } else {
            askforleave_leavedetails_imgs.setVisibility(View.GONE);
        }

        records.clear();
        if (bean.getRecordList() != null) {
            records.addAll(bean.getRecordList());
        }
        recordListAdapter.notifyDataSetChanged();

        // 待审批的请假: 审批人可以同意/拒绝/转交, 申请人可以撤销
        boolean pending = bean.getStatus() == STATUS_PENDING || bean.getStatus() == STATUS_TRANSFERRED;
        String userId = account.getUserId();
        askforleave_leavedetails_ll_approve.setVisibility(
                pending && userId.equals(String.valueOf(bean.getApproveUserId())) ? View.VISIBLE : View.GONE);
        askforleave_leavedetails_tv_revoke.setVisibility(
                pending && userId.equals(String.valueOf(bean.getApplyUserId())) ? View.VISIBLE : View.GONE);
    }

    /**
     * 同意/拒绝: the reason (optional) in the approval dialog, as TransferToOtherTeacherActivity asks
     * for the transfer's.
     */
    private void showApprovalDialog(final int approvalStatus) {
        View view = getLayoutInflater().inflate(R.layout.school_askforleave_approval_dialog, null, false);
        TextView title = (TextView) view.findViewById(R.id.askforleave_leavedetails_dialog_title);
        final EditText content = (EditText) view.findViewById(R.id.askforleave_leavedetails_dialog_content);
        TextView cancel = (TextView) view.findViewById(R.id.askforleave_leavedetails_dialog_cancel);
        TextView ok = (TextView) view.findViewById(R.id.askforleave_leavedetails_dialog_ok);
        ImageView delete = (ImageView) view.findViewById(R.id.askforleave_leavedetails_dialog_iv_delete);
        if (approvalStatus == APPROVAL_AGREE) {
            title.setText("同意该请假");
            content.setHint("请输入同意理由（非必填）");
        } else {
            title.setText("拒绝该请假");
            content.setHint("请输入拒绝理由（非必填）");
        }
        approvalDialog = new AlertDialog.Builder(this).setView(view).create();
        approvalDialog.show();

        content.requestFocus();
        InputMethodManager imm = (InputMethodManager) content.getContext().getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(content, InputMethodManager.SHOW_FORCED);

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                content.setText("");
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                approvalDialog.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                approvalDialog.dismiss();
                updateApproval(approvalStatus, content.getText().toString());
            }
        });
    }

    /**
     * 审批操作
     */
    private void updateApproval(int approvalStatus, String remark) {
        OkHttpUtils.post(API.ASKFORLEAVE_UPDATE_APPROVAL)
                .tag(this)
                .params("leaveId", "" + leaveId)
                .params("approvalStatus", "" + approvalStatus)
                .params("remark", remark)
                .params("turnUserId", "")
                .execute(new JsonCallback<Integer>(Integer.class, this) {
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        Toast.makeText(LeaveDetailsActivity.this, "操作失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(Integer integer, Call call, Response response) {
                        if (integer.equals(0)) {
                            Toast.makeText(LeaveDetailsActivity.this, "审批成功", Toast.LENGTH_SHORT).show();
                            setResult(RESULT_CHANGED);
                            getNetData();
                        }
                    }
                });
    }

    /**
     * 撤销请假: after a confirm.
     */
    private void showRevokeDialog() {
        if (revokeDialog == null) {
            revokeDialog = new AlertDialog.Builder(this, R.style.SendNoticeDialog).create();
            revokeDialog.show();
            Window window = revokeDialog.getWindow();
            window.setContentView(R.layout.app_common_dialog);
            window.setLayout(-1, -1);
            RelativeLayout logout_layout = (RelativeLayout) window.findViewById(R.id.logout_layout);
            logout_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    revokeDialog.dismiss();
                }
            });
            TextView app_common_dialog_title = (TextView) window.findViewById(R.id.app_common_dialog_title);
            TextView no = (TextView) window.findViewById(R.id.app_common_dialog_no);
            TextView yes = (TextView) window.findViewById(R.id.app_common_dialog_yes);
            app_common_dialog_title.setText("确定撤销该请假?");
            no.setText("取消");
            yes.setText("确定");
            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    revokeDialog.dismiss();
                }
            });
            yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    revokeDialog.dismiss();
                    revokeLeave();
                }
            });
        } else {
            revokeDialog.show();
        }
    }

    private void revokeLeave() {
        OkHttpUtils.post(API.ASKFORLEAVE_REVOKE_LEAVENOTE)
                .tag(this)
                .params("leaveId", "" + leaveId)
                .execute(new JsonCallback<Integer>(Integer.class, this) {
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        Toast.makeText(LeaveDetailsActivity.this, "撤销失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(Integer integer, Call call, Response response) {
                        if (integer.equals(0)) {
                            Toast.makeText(LeaveDetailsActivity.this, "撤销成功", Toast.LENGTH_SHORT).show();
                            setResult(RESULT_CHANGED);
                            getNetData();
                        }
                    }
                });
    }

    /**
     * 查看用户资料: one's own (AddressMeDetailsActivity) or another's (AddressAddFriendsDetailsActivity),
     * extra "toUserId". Both screens belong to the contacts part and are named rather than linked, so
     * a tap does nothing while they are not in the app.
     */
    private void showUserDetails(String userId) {
        String screen = TextUtils.equals(userId, account.getUserId()) ? "AddressMeDetailsActivity" : "AddressAddFriendsDetailsActivity";
        Intent intent = new Intent();
        intent.setClassName(this, "cn.com.melvonex.lxx.module.address." + screen);
        intent.putExtra("toUserId", userId);
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_TRANSFER && resultCode == RESULT_TRANSFERRED) {
            setResult(RESULT_CHANGED);
            getNetData();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OkHttpUtils.getInstance().cancelTag(this);
    }
}
