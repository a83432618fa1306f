/*
 * Lets the user hand the class's head-teacher role to another teacher. It fetches the class's
 * teachers by class id, moves the one whose adviser flag is 1 into a list header, and lists the
 * rest for single selection. Picking a row marks it, clears the previous mark and enables the
 * confirm button. Confirming opens a dialog that is built once and reused, and its confirm button
 * posts the chosen user id. A response of 0 sets result code 7890 and closes the screen, and the
 * class settings screen forwards that code to its own caller.
 */
package cn.com.melvonex.lxx.module.address.classlist.classsetting;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.base.BaseActivity;
import cn.com.melvonex.lxx.common.glideimageloader.GlideLoader;
import cn.com.melvonex.lxx.common.multibaseadapter.CommonAdapter;
import cn.com.melvonex.lxx.common.multibaseadapter.ViewHolder;
import cn.com.melvonex.lxx.config.API;
import cn.com.melvonex.lxx.config.callback.JsonCallback;
import cn.com.melvonex.lxx.module.address.classlist.bean.TransferTeacherItemBean;
import cn.com.melvonex.lxx.module.address.classlist.bean.TransferTeacherListBean;
import cn.com.melvonex.lxx.ui.imageview.CircleImageView;

import com.lzy.okhttputils.OkHttpUtils;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 转让班主任
 */
public class ClassTransferTeacherActivity extends BaseActivity implements View.OnClickListener {
    private ImageView back_btn;
    private ListView teacher_list;
    private TextView confirm_btn;
    private String classId;
    /**
     * Header row showing the current head teacher; as a ListView header it occupies position 0.
     */
    private View current_teacher_layout;
    private CircleImageView current_teacher_avatar;
    private TextView current_teacher_name;
    private TransferTeacherListBean transferTeacherListBean;
    /**
     * Set after a successful transfer so that leaving with back still reports 7890.
     */
    private boolean hasTransfer = false;
    private FrameLayout app_common_no_data_layout;
    private FrameLayout app_common_no_net_layout;
    private TextView class_transfer_title;


    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.class_transfer_teacher_activity);
    }

    /**
     * Backing list of the adapter holding only the non-adviser teachers; an index here equals the
     * ListView position minus one because of the header.
     */
    private ArrayList<TransferTeacherItemBean> listData = new ArrayList<>();
    /**
     * Index into listData of the selected teacher, or -1 when none is selected; the confirm button
     * and the transfer request both read it.
     */
    private int pre_selected_position = -1;
    private CommonAdapter<TransferTeacherItemBean> teacherCommonAdapter;

    @Override
    protected void findViewById() {
        teacher_list = (ListView) findViewById(R.id.teacher_list);
        confirm_btn = (TextView) findViewById(R.id.confirm_btn);
        back_btn = (ImageView) findViewById(R.id.app_common_back);
        app_common_no_data_layout = (FrameLayout) findViewById(R.id.app_common_nodata);
        app_common_no_net_layout = (FrameLayout) findViewById(R.id.app_common_net);
        class_transfer_title=(TextView)findViewById(R.id.class_transfer_title);
        // Inflated without a parent so it can be handed to addHeaderView; it must be added before
        // setAdapter runs in setListener.
        current_teacher_layout = LayoutInflater.from(this).inflate(R.layout.class_transfer_teacher_list_header_layout, null);
        current_teacher_avatar = (CircleImageView) current_teacher_layout.findViewById(R.id.current_teacher_avatar);
        current_teacher_name = (TextView) current_teacher_layout.findViewById(R.id.current_teacher_name);
        teacher_list.addHeaderView(current_teacher_layout);
        // Kept hidden until initView has filled the list.
        teacher_list.setVisibility(View.GONE);


    }


    @Override
    protected void setListener() {
        confirm_btn.setOnClickListener(this);
        back_btn.setOnClickListener(this);

        teacher_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the selected row again keeps it selected, because the previous entry is
                // cleared only when it differs; e.g. tapping position 3 then position 1 marks
                // listData[2], then marks listData[0] and clears listData[2], leaving
                // pre_selected_position at 0.
                if (position > 0) {//-1 是因为添加了头部布局
                    listData.get(position - 1).setIs_selected(true);
                    if (pre_selected_position != -1 && pre_selected_position != position - 1) {
                        listData.get(pre_selected_position).setIs_selected(false);
                    }
                    pre_selected_position = position - 1;
                    teacherCommonAdapter.notifyDataSetChanged();
                    // The confirm button turns white and clickable only after a first selection;
                    // nothing on this screen disables it again.
                    confirm_btn.setTextColor(getResources().getColor(R.color.white));
                    confirm_btn.setClickable(true);
                }
            }
        });

        // Each row draws its name, its avatar with a default avatar resource, and a tick shown or
        // hidden from the item's is_selected flag, so selection is displayed by changing flags and
        // calling notifyDataSetChanged.
        teacherCommonAdapter = new CommonAdapter<TransferTeacherItemBean>(this, listData, R.layout.class_transfer_teacher_item_layout) {
            @Override
            public void convert(ViewHolder holder, TransferTeacherItemBean transferTeacherItemBean, int position) {
                holder.setText(R.id.teacher_name, transferTeacherItemBean.getUserName());
                GlideLoader.loadUrl(ClassTransferTeacherActivity.this, transferTeacherItemBean.getAvatar(), holder.getCircleImageView(R.id.teacher_avatar), R.mipmap.personal_user_avator_man);
                if (transferTeacherItemBean.is_selected()) {
                    holder.getImageView(R.id.selected_icon).setVisibility(View.VISIBLE);
                } else {
                    holder.getImageView(R.id.selected_icon).setVisibility(View.GONE);
                }

            }
        };
        teacher_list.setAdapter(teacherCommonAdapter);

    }


    @Override
    protected void init() {
        classId = getIntent().getStringExtra("classId");
        // Without a class id no request is made and the list stays hidden.
        if (classId != null) {
            getTeacherData();
        }
    }

    public void getTeacherData() {
        OkHttpUtils.get(API.Address_Get_Teacher_List)
                .params("classId", classId)
                .execute(new JsonCallback<TransferTeacherListBean>(TransferTeacherListBean.class, getApplicationContext(), 1) {
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        // On failure the title is hidden and the no-network overlay is shown in
                        // its place.
                        class_transfer_title.setVisibility(View.GONE);
                        app_common_no_net_layout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onSuccess(TransferTeacherListBean bean, Call call, Response response) {
                        transferTeacherListBean = bean;

                        if (transferTeacherListBean != null) {
                            app_common_no_net_layout.setVisibility(View.GONE);
                            class_transfer_title.setVisibility(View.VISIBLE);
                            initView();
                        } else {
                            // A null body shows the no-data overlay and a toast, and the list
                            // stays hidden.
                            class_transfer_title.setVisibility(View.GONE);
                            app_common_no_data_layout.setVisibility(View.VISIBLE);
                            Toast.makeText(ClassTransferTeacherActivity.this, "未找到相关老师信息", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void initView() {
        // Takes the first teacher whose adviser flag is 1 out of the fetched list so it appears
        // only in the header; the break stops after one match, so any second adviser stays in the
        // list, and with no match the header keeps its layout defaults.
        ArrayList<TransferTeacherItemBean> itemBeans = transferTeacherListBean.getResult();
        //将当前老师项放到文字区域
        for (int i = 0; i < itemBeans.size(); i++) {
            if (itemBeans.get(i).getAdviser() == 1) {
                current_teacher_name.setText(itemBeans.get(i).getUserName());
                GlideLoader.loadUrl(this, itemBeans.get(i).getAvatar(), current_teacher_avatar, R.mipmap.personal_user_avator_man);
                itemBeans.remove(i);
                break;
            }
        }

        //将其他老师显示出来
        if (itemBeans.size() == 0) {
            app_common_no_data_layout.setVisibility(View.VISIBLE);
        }
        // addAll appends, so the data must be loaded only once; init triggers the fetch a single
        // time.
        listData.addAll(itemBeans);
        teacherCommonAdapter.notifyDataSetChanged();
        teacher_list.setVisibility(View.VISIBLE);

    }


    /**
     * Posts the class id and the selected teacher's user id; it is reached only from the dialog,
     * which confirm opens only when pre_selected_position is not -1, and any non-zero response
     * leaves the screen as it is.
     */
    private void modifyTransferTeacher() {
        OkHttpUtils.post(API.Address_Modify_Teacher)
                .params("classId", classId)
                .params("userId", listData.get(pre_selected_position).getUserId())
                .execute(new JsonCallback<Integer>(Integer.class, getApplicationContext()) {
                    @Override
                    public void onSuccess(Integer integer, Call call, Response response) {
                        if (integer.equals(0)) {//没有错误
                            Toast.makeText(ClassTransferTeacherActivity.this, "转让成功", Toast.LENGTH_SHORT).show();
                            confirm_btn.setVisibility(View.GONE);
                            hasTransfer = true;
                            setResult(7890);
                            finish();
                        }
                    }
                });
    }

    /**
     * Built on the first confirm and reused afterwards; the title view is kept so that later calls
     * can change the message.
     */
    private AlertDialog alertDialog = null;
    private TextView app_common_dialog_title;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_common_back:
                // After a transfer, back still reports 7890 so the caller reacts as it does on the
                // success path.
                if (hasTransfer) {
                    setResult(7890);
                }
                finish();
                break;
            case R.id.confirm_btn:
                if (pre_selected_position != -1) {
                    String msg = "确认转让给" + listData.get(pre_selected_position).getUserName() + "？";
                    showAlertDialog(msg);
                }
                break;

        }
    }

    public void showAlertDialog(String msg) {
        if (alertDialog == null) {
            // The content view is set on the dialog's window after show(), replacing the default
            // dialog content, and the window is then stretched to fill the screen.
            alertDialog = new AlertDialog.Builder(this, R.style.SendNoticeDialog).create();
            alertDialog.show();
            Window window = alertDialog.getWindow();
            window.setContentView(R.layout.app_common_dialog);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            RelativeLayout logout_layout =(RelativeLayout) window.findViewById(R.id.logout_layout);
            // Tapping this full-screen layout outside the buttons dismisses the dialog, just like
            // cancel.
            logout_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (alertDialog.isShowing()) {
                        alertDialog.dismiss();                         // 关闭alert对话框架
                    }
                }
            });

            app_common_dialog_title = (TextView) window.findViewById(R.id.app_common_dialog_title);
            TextView cancel_btn = (TextView) window.findViewById(R.id.app_common_dialog_no);
            TextView dialog_confirm_btn = (TextView) window.findViewById(R.id.app_common_dialog_yes);

            app_common_dialog_title.setText(msg);
            cancel_btn.setText("取消");
            dialog_confirm_btn.setText("确定");
            dialog_confirm_btn.setTextColor(getResources().getColor(R.color.top_bar_normal_bg));

            cancel_btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (alertDialog.isShowing()) {
                        alertDialog.dismiss();                         // 关闭alert对话框架
                    }
                }

            });
            dialog_confirm_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (alertDialog.isShowing()) {
                        alertDialog.dismiss();                         // 关闭alert对话框架
                    }
                    // The dialog closes before the request is sent, and the request reads whatever
                    // selection is current at the moment of the tap.
                    modifyTransferTeacher();
                }
            });
        } else {
            // Later calls only swap the message, so it names the newly selected teacher before the
            // dialog is shown again.
            app_common_dialog_title.setText(msg);
            alertDialog.show();
        }
    }
}
