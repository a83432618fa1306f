/*
 * Runs the leave-request form, where the user picks a leave type, start and end hours, a duration,
 * a reason, up to four photos, an approver and, for user type 2, the child on leave, then submits
 * it. Each required item sets one slot in the boolean table sba. The same slots drive the send
 * text's color and the checks run on a send tap. Sending builds a POST request on the main thread,
 * then a worker thread compresses and attaches the photos. A main-thread Handler then runs the
 * request. For user type 2 the child list is fetched at startup, and the chosen photos and
 * approver come back through onActivityResult.
 */
package cn.com.melvonex.lxx.module.school.askforleave.edit;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.base.BaseActivity;
import cn.com.melvonex.lxx.common.glideimageloader.GlideLoader;
import cn.com.melvonex.lxx.common.imagepick.ImagePicker;
import cn.com.melvonex.lxx.common.imagepick.bean.ImageItem;
import cn.com.melvonex.lxx.common.imagepick.loader.GlideImageLoader;
import cn.com.melvonex.lxx.common.imagepick.ui.ImageGridActivity;
import cn.com.melvonex.lxx.common.imagepick.view.CropImageView;
import cn.com.melvonex.lxx.common.utils.ImageUtils;
import cn.com.melvonex.lxx.config.API;
import cn.com.melvonex.lxx.config.ENV;
import cn.com.melvonex.lxx.config.callback.JsonCallback;
import cn.com.melvonex.lxx.module.account.Account;
import cn.com.melvonex.lxx.module.account.AccountUtils;
import cn.com.melvonex.lxx.module.school.askforleave.bean.Approver;
import cn.com.melvonex.lxx.module.school.notice.edit.EditPhotoGridViewAdapter;
import cn.com.melvonex.lxx.ui.buttompopuwindow.BottomPushPopupWindow;
import cn.com.melvonex.lxx.ui.forscrollview.GridViewForScrollView;

import com.baidu.mobstat.StatService;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.request.BaseRequest;
import com.lzy.okhttputils.request.GetRequest;
import com.lzy.okhttputils.request.PostRequest;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Acts as the click listener for the header buttons and every tappable row, and onClick dispatches
 * on the view id.
 */
@SuppressWarnings("all")
public class EditLeaveNoteActivity extends BaseActivity implements View.OnClickListener {
    private ImageView app_common_back;
    private TextView app_common_title;
    private RelativeLayout askforleave_edit_rl_begin_time;
    private TextView askforleave_edit_tv_select_begin_time;
    private RelativeLayout askforleave_edit_rl_end_time;
    private TextView askforleave_edit_tv_select_end_time;
    private EditText askforleave_edit_et_days, askforleave_edit_et_hours;
    private EditText askforleave_edit_et_reason;
    private ImageView askforleave_edit_iv_approver;
    private TextView  tv_approverName;
    private GridViewForScrollView askforleave_edit_select_imgs;
    private TextView askforleave_edit_tv_remainWords;
    private TextView app_common_edit;
    // 选择要请假的人（p）
    private RelativeLayout askforleave_edit_rl_select_childs;
    private TextView askforleave_tv_selecte_childs;
    // 请假类型
    private RelativeLayout askforleave_edit_rl_leavetype;
    private TextView askforleave_tv_selecte_leavetype;

    /**
     * One dialog is created on first use and reused for both start and end picks.
     */
    private AlertDialog time_picker_dialog;
    // 发送按钮可点击判定集合
    private SparseBooleanArray sba;
    /**
     * Index 0 holds the empty ImageItem added in init, which the grid shows as the add-photo cell.
     * Real photos start at index 1, so the photo count is size minus one.
     */
    private ArrayList<ImageItem> mPhotoList; // 选择后的照片
    private EditPhotoGridViewAdapter editPhotoGridViewAdapter;
    /**
     * Created once in init and sent with every submission from this screen, so a second send from
     * the same form carries the same value.
     */
    private UUID uuid;

    /**
     * Milliseconds that must pass between two accepted send taps. A tap 800 ms after the last
     * accepted one is ignored.
     */
    public final int MIN_CLICK_DELAY_TIME = 1000;
    private long lastClickTime = 0;// 上次点击时间

    public ImagePicker imagePicker;
    private final int REQUEST_CODE_GALLERY = 1000; //相册浏览返回
    /**
     * onActivityResult compares this with the result code, not the request code, so the approver
     * screen has to answer with result code 100.
     */
    public static final int SELECT_APPROVER = 100; // 选择审批人返回


    private long approveUserId;    // 接口的参数，审批人id
    /**
     * Passed to the approver chooser. For user type 1 it is set on the approver tap, and for type
     * 2 it follows the selected child.
     */
    private String applyUserId;    // 接口的参数，申请人
    /**
     * Set to the user's own id on send for type 1, or to the single or chosen child for type 2,
     * and sent as leaveUserId.
     */
    private String leaveUserId;    // 接口的参数，要请假的人
    /**
     * Index into leaveTypes (0, 1 or 2 in init order), and -1 until a type is picked. It is sent
     * as applyType.
     */
    private int leaveType = -1; // 接口的参数，请假类型
    /**
     * startTime and endTime hold epoch milliseconds from the picker. Zero means nothing has been
     * chosen yet, which also makes the picker open at the current time.
     */
    private long startTime = 0;    // 接口的参数，开始时间
    private long endTime = 0;      // 接口的参数，结束时间
    private String days = "";      // 天数
    private String hours = "";     // 小时数
    private String daysAndhours = ""; // 天数和小时拼接起来
    private int contentType = -1;  // 0代表发送文字，1代表发送文字+照片
    private PostRequest postRequest;
    private int userType = -1;
    private Account account;
    // 多子女的信息
    private ArrayList<InnerChild> childs;
    /**
     * Position of the last chosen child in childs, or -1 before any choice. Picking a different
     * position later clears the approver.
     */
    private int currentChildPos = -1;
    private ArrayList<InnerChild> leaveTypes;
    private boolean canSend_flag = false;
    private boolean checkDays_flag = false;
    /**
     * Becomes true whenever the child-list request returns a non-null body, even one with an empty
     * list. While it is false, user type 2 cannot open the approver chooser.
     */
    private boolean hasChild = false;
    private int fileIndex = 1;

    private SelectChildPopuwindow childPopuwindow;
    private SelectLeaveTypeClass mPopupWindow;
    TextView popup_bingjia;
    TextView popup_shijia;
    TextView popup_other;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.school_askforleave_editleavenote_activity);
    }

    @Override
    protected void findViewById() {
        app_common_back = (ImageView) findViewById(R.id.app_common_back);
        app_common_title = (TextView) findViewById(R.id.app_common_title);
        app_common_edit = (TextView) findViewById(R.id.app_common_edit);
        // The account is kept here for the approver-tap checks, while init and the send tap read
        // the login account again for the type and the id.
        account = AccountUtils.getLoginAccount(this);

        // 请假类型
        askforleave_edit_rl_leavetype = (RelativeLayout) findViewById(R.id.askforleave_edit_rl_leavetype);
        askforleave_tv_selecte_leavetype = (TextView) findViewById(R.id.askforleave_tv_selecte_leavetype);

        askforleave_edit_rl_begin_time = (RelativeLayout) findViewById(R.id.askforleave_edit_rl_begin_time);
        askforleave_edit_tv_select_begin_time = (TextView) findViewById(R.id.askforleave_edit_tv_select_begin_time);

        askforleave_edit_rl_end_time = (RelativeLayout) findViewById(R.id.askforleave_edit_rl_end_time);
        askforleave_edit_tv_select_end_time = (TextView) findViewById(R.id.askforleave_edit_tv_select_end_time);

        // 天数、小时
        askforleave_edit_et_days = (EditText) findViewById(R.id.askforleave_edit_et_days);
        askforleave_edit_et_reason = (EditText) findViewById(R.id.askforleave_edit_et_reason);
        askforleave_edit_iv_approver = (ImageView) findViewById(R.id.askforleave_edit_iv_approver);
        askforleave_edit_select_imgs = (GridViewForScrollView) findViewById(R.id.askforleave_edit_select_imgs);
        askforleave_edit_tv_remainWords = (TextView) findViewById(R.id.askforleave_edit_tv_remainWords);
        app_common_edit = (TextView) findViewById(R.id.app_common_edit);

        // 选择要请假的人（p）
        askforleave_edit_rl_select_childs = (RelativeLayout) findViewById(R.id.askforleave_edit_rl_select_childs);
        askforleave_tv_selecte_childs = (TextView) findViewById(R.id.askforleave_tv_selecte_childs);

        askforleave_edit_et_hours = (EditText) findViewById(R.id.askforleave_edit_et_hours);
        tv_approverName = (TextView) findViewById(R.id.tv_approverName);
    }

    @Override
    protected void setListener() {
        app_common_back.setOnClickListener(this);
        askforleave_edit_rl_begin_time.setOnClickListener(this);
        askforleave_edit_rl_end_time.setOnClickListener(this);
        askforleave_edit_iv_approver.setOnClickListener(this);
        askforleave_edit_rl_leavetype.setOnClickListener(this);
        askforleave_edit_rl_select_childs.setOnClickListener(this);

        app_common_edit.setOnClickListener(this);

        // 天数输入监听
        askforleave_edit_et_days.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A non-empty entry marks slot 3 and stores the number with the day unit, so "2"
                // becomes "2天". Emptying the field leaves slot 3 as it was, and the send tap then
                // recomputes slot 3 from days plus hours.
                if (s.toString().trim().length() > 0) {
                    sba.put(3, true);
                    days = s.toString().trim() + "天";
                    canChangeColor();
                } else {
                    days = "";
                }
                canChangeColor();
            }
        });

        // 小时输入监听
        askforleave_edit_et_hours.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Works like the days field but with the hour unit, so "3" becomes "3小时". Together
                // with 2 days, the duration sent is "2天3小时".
                if (s.toString().trim().length() > 0) {
                    sba.put(3, true);
                    hours = s.toString().trim() + "小时";
                    canChangeColor();
                } else {
                    hours = "";
                }
                canChangeColor();
            }
        });

        // 请假事由的监听
        askforleave_edit_et_reason.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every change. Past 140 characters the text is cut to 140 and set back,
                // which fires this method again with exactly 140 characters, so the counter ends
                // at (140/140).
                if (s.length() > 0) {
                    sba.put(4, true);

                    if (s.length() > 140) {
                        s = s.toString().substring(0, 140);
                        askforleave_edit_et_reason.setText(s);
                        Toast.makeText(EditLeaveNoteActivity.this, "超过140个字", Toast.LENGTH_SHORT).show();
                        // Puts the cursor after the kept text so typing goes on at the end.
                        askforleave_edit_et_reason.setSelection(s.length());
                    }
                } else {
                    sba.put(4, false);
                }
                askforleave_edit_tv_remainWords.setText("(" + s.length() + "/140)");
                canChangeColor();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // 输入框嵌套在滚动布局中的滑动冲突
        askforleave_edit_et_reason.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (v.getId() == R.id.askforleave_edit_et_reason) {

                    // While a finger is on the reason box, the scrolling ancestors may not take
                    // the gesture, so the box can scroll its own text. ACTION_UP gives control
                    // back. Returning false lets the EditText still handle the touch itself.
                    v.getParent().requestDisallowInterceptTouchEvent(true);

                    switch (event.getAction() & MotionEvent.ACTION_MASK) {

                        case MotionEvent.ACTION_UP:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }
                return false;
            }
        });

        askforleave_edit_select_imgs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Position 0 is the add cell. Below size 5 (at most three photos plus the
                // placeholder) the picker opens. At size 5 four photos are already chosen and a
                // toast says so. Taps on photo cells do nothing here.
                if (position == 0 && mPhotoList.size() < 5) {
                    //-----  1. 启动图片挑选器 开始 -------------------------------------------
                    initPhotoSelectWidget();
                    Intent intent = new Intent(EditLeaveNoteActivity.this, ImageGridActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_GALLERY);
                } else if (position == 0) {
                    Toast.makeText(EditLeaveNoteActivity.this, "您已经选择了4张图片了", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void init() {
        app_common_title.setText("请假");
        app_common_edit.setText("发送");

        uuid = UUID.randomUUID();
        sba = new SparseBooleanArray();
        // Puts keys 0 to 6, so sba.size() is 7 and every slot reads false until it is filled.
        // isCanSend walks these keys by index.
        for (int i = 0; i < 7; i++) {
            sba.put(i, false);
        }

        mPhotoList = new ArrayList<>();
        // This empty item becomes grid position 0, the add-photo cell.
        mPhotoList.add(new ImageItem());
        editPhotoGridViewAdapter = new EditPhotoGridViewAdapter(this, mPhotoList);
        editPhotoGridViewAdapter.setSendButtonListener(new EditPhotoGridViewAdapter.SendButtonListener() {
            @Override
            public void canSend() {
            }
        });
        // The grid adapter's cap matches the four-photo limit used by the picker and the click
        // handler.
        editPhotoGridViewAdapter.setMax_size(4);
        askforleave_edit_select_imgs.setAdapter(editPhotoGridViewAdapter);
        //-----  2. 启动图片挑选器 界束 -------------------------------------------

        userType = AccountUtils.getLoginAccount(this).getUserType();

        // Only user type 2 loads children. The child row is made visible only when that request
        // returns more than one child.
        if (userType == 2) {
            //p用户从网络获取孩子列表
            getChildFromServer();
        }

        // 请假类型
        leaveTypes = new ArrayList<>();
        // The leave types reuse InnerChild only for its name and selected flag. Their list order
        // fixes the applyType sent: 0 事假, 1 病假, 2 其它.
        InnerChild c = new InnerChild();
        c.setUserName("事假");
        c.setSelected(false);
        leaveTypes.add(c);
        InnerChild c1 = new InnerChild();
        c1.setUserName("病假");
        c1.setSelected(false);
        leaveTypes.add(c1);
        InnerChild c2 = new InnerChild();
        c2.setUserName("其它");
        c2.setSelected(false);
        leaveTypes.add(c2);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_common_back:
                finish();
                break;

            case R.id.app_common_edit:

                // For user type 1 the person on leave is the logged-in user, read again on every
                // send tap.
                String id = AccountUtils.getLoginAccount(this).getUserId();
                if (userType == 1) {   // 如果是h用户，要请假的人就是当前用户
                    leaveUserId = id;
                }

                // Slots 3 and 4 are rebuilt from the current text so that a field emptied after
                // typing is caught. For example, days "" and hours "3小时" give "3小时" and slot 3
                // true, while both empty give slot 3 false.
                daysAndhours = days + hours;
                if (!"".equals(daysAndhours)) {
                    sba.put(3, true);
                } else {
                    sba.put(3, false);
                }

                if (!"".equals(askforleave_edit_et_reason.getText().toString().trim())) {
                    sba.put(4, true);
                } else {
                    sba.put(4, false);
                }

                // More than one entry means at least one real photo besides the placeholder.
                if (mPhotoList.size() > 1) {
                    contentType = 1;
                } else {
                    contentType = 0;
                }

                // isCanSend toasts the first problem and sets canSend_flag. The one-second gap is
                // checked only after that, so a rejected tap does not move lastClickTime.
                isCanSend();// 判断是否可以发送 同时显示错误信息
                if (canSend_flag) {
                    long currentTime = Calendar.getInstance().getTimeInMillis();
                    if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
                        lastClickTime = currentTime;
                        // 发送数据到网络接口
                        SendMsgToService();
                    }
                }
                break;

            case R.id.askforleave_edit_rl_leavetype:// 选择请假类型
                // Each popup is built on first use and shown again on later taps. Both are
                // released in onDestroy.
                if (mPopupWindow == null) {
                    mPopupWindow = new SelectLeaveTypeClass(this, null);
                    mPopupWindow.show(EditLeaveNoteActivity.this);
                } else {
                    mPopupWindow.show(EditLeaveNoteActivity.this);
                }
                break;

            case R.id.askforleave_edit_rl_select_childs: // 选择要请假的人（p用户可见）
                if (childPopuwindow == null) {
                    childPopuwindow = new SelectChildPopuwindow(this, null);
                    childPopuwindow.show(EditLeaveNoteActivity.this);
                } else {
                    childPopuwindow.show(EditLeaveNoteActivity.this);
                }
                break;

            case R.id.askforleave_edit_rl_begin_time:    // 选择开始时间
                showTimePickerDialog(0);
                break;

            case R.id.askforleave_edit_rl_end_time:      // 选择结束时间
                showTimePickerDialog(1);
                break;

            case R.id.askforleave_edit_iv_approver://选择审批人

                // The approver chooser needs applyUserId. Type 1 uses itself. Type 2 is stopped
                // with a toast if it has no children or has not yet picked one.
                if (1 == account.getUserType()) {
                    applyUserId = account.getUserId();//h用户的时候此参数默认取当前用户
                } else if (2 == account.getUserType()) {
                    if (!hasChild) { // p用户没有关联孩子的时候，不能请假
                        Toast.makeText(EditLeaveNoteActivity.this, "您当前没有关联小孩，不能进行请假", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        if (!sba.get(6)) { // p用户有关联孩子的时候，必选要选择请假的人
                            Toast.makeText(EditLeaveNoteActivity.this, "请先选择要请假的小孩", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }

                // Slot 5 set means an approver is shown, so this tap clears it back to the empty
                // selector and slot 5 instead of opening the chooser. The next tap opens the
                // chooser.
                if (sba.get(5)) {
                    askforleave_edit_iv_approver.setImageDrawable(null);
                    askforleave_edit_iv_approver.setBackgroundResource(R.drawable.school_askforleave_edit_selectapprover_selector);
                    tv_approverName.setText("");
                    sba.put(5, false);
                    canChangeColor();//判断是否可以改变按钮颜色
                } else {
                    // The chooser gets applyUserId in a bundle. Its choice returns through
                    // onActivityResult under result code SELECT_APPROVER.
                    Intent intent = new Intent(this, ChooseApproverActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("applyUserId", applyUserId);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, SELECT_APPROVER);
                }
                break;
        }
    }

    // 改变发送按钮的可点击状态
    private void canChangeColor() {
        // Walks the required slots in order: 0 to 6 for user type 2, 0 to 5 otherwise. The first
        // unset slot paints the send text pale and stops, and the text turns white only when every
        // slot is set. It only sets the color, and a tap is still checked by isCanSend.
        if (userType == 2) {
            for (int i = 0; i < 7; i++) {
                if (sba.get(i) == false) {
                    app_common_edit.setTextColor(Color.parseColor("#c6e8ff"));
                    return;
                } else {
                    app_common_edit.setTextColor(Color.parseColor("#ffffff"));
                }
            }
        } else {
            for (int i = 0; i < 6; i++) {
                if (sba.get(i) == false) {
                    app_common_edit.setTextColor(Color.parseColor("#c6e8ff"));
                    return;
                } else {
                    app_common_edit.setTextColor(Color.parseColor("#ffffff"));
                }
            }
        }
    }

    /**
     * Reports only the first failing slot in key order. For example, with no type and no reason
     * only the type message appears. The loop has no branch for slot 6; that slot is checked after
     * the time rule, and only for user type 2.
     */
    private void isCanSend() {

        for (int i = 0; i < sba.size(); i++) {
            if (sba.get(i) == false) {
                if (i == 0) {
                    Toast.makeText(EditLeaveNoteActivity.this, "请选择请假类型", Toast.LENGTH_SHORT).show();
                    canSend_flag = false;
                    return;
                } else if (i == 1) {
                    Toast.makeText(EditLeaveNoteActivity.this, "请选择开始时间", Toast.LENGTH_SHORT).show();
                    canSend_flag = false;
                    return;
                } else if (i == 2) {
                    Toast.makeText(EditLeaveNoteActivity.this, "请选择结束时间", Toast.LENGTH_SHORT).show();
                    canSend_flag = false;
                    return;
                } else if (i == 3) {
                    Toast.makeText(EditLeaveNoteActivity.this, "请填写请假时长", Toast.LENGTH_SHORT).show();
                    canSend_flag = false;
                    return;
                } else if (i == 4) {
                    Toast.makeText(EditLeaveNoteActivity.this, "请填写请假事由", Toast.LENGTH_SHORT).show();
                    canSend_flag = false;
                    return;
                } else if (i == 5) {
                    Toast.makeText(EditLeaveNoteActivity.this, "请选择审批人", Toast.LENGTH_SHORT).show();
                    canSend_flag = false;
                    return;
                }
            }
        }

        // The end must be more than one minute after the start. A start of 9:00 with an end of
        // 9:01 fails, and 10:00 passes. Unset times (both 0) also fail here.
        if (endTime <= startTime + 1000 * 60) {
            Toast.makeText(EditLeaveNoteActivity.this, "结束时间应该大于开始时间", Toast.LENGTH_SHORT).show();
            canSend_flag = false;
        } else if (userType == 2 && sba.get(6) == false) {
            Toast.makeText(EditLeaveNoteActivity.this, "请选择要请假的小孩", Toast.LENGTH_SHORT).show();
            canSend_flag = false;
        } else {

            canSend_flag = true;
        }
    }

    /**
     * 选择时间
     */
    private void showTimePickerDialog(int timeFlag) {
        // After show, a fresh picker view is built on every call and set as the window content,
        // and the window settings are applied at that point too.
        if (time_picker_dialog == null) {
            time_picker_dialog = new AlertDialog.Builder(EditLeaveNoteActivity.this).create();
            time_picker_dialog.show();
        } else {
            time_picker_dialog.show();
        }
        Window window = time_picker_dialog.getWindow();
        LeaveNoteTimePicker timePicker = new LeaveNoteTimePicker(EditLeaveNoteActivity.this);

        if (timeFlag == 0) {
            timePicker.setTitle("请选择开始时间");

            // A zero time means none chosen yet, so the picker opens at now. Otherwise it reopens
            // at the last choice.
            if (startTime == 0) {
                timePicker.setDate(new Date().getTime());
            } else {
                timePicker.setDate(startTime);
            }

        } else if (timeFlag == 1) {
            timePicker.setTitle("请选择结束时间");

            if (endTime == 0) {
                timePicker.setDate(new Date().getTime());
            } else {
                timePicker.setDate(endTime);
            }

        }

        timePicker.setDataSelectListener(new LeaveNoteTimePicker.dataSelectListener() {
            @Override
            public void getSelectDate(String dataSelectStr, long data) {

                // The picker gives a whole hour, which the label and the value sent both hold. A
                // slot counts as filled only once a time is picked here.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:00");
                String formatedTime = sdf.format(data);

                // timeFlag 0 fills slot 1 and 1 fills slot 2. The picker's raw value is stored
                // next to the formatted label.
                switch (timeFlag) {
                    case 0:
                        askforleave_edit_tv_select_begin_time.setText(formatedTime);
                        startTime = data;
                        sba.put(1, true);
                        break;
                    case 1:
                        askforleave_edit_tv_select_end_time.setText(formatedTime);
                        endTime = data;
                        sba.put(2, true);
                        break;
                }
                canChangeColor();
                if (time_picker_dialog.isShowing()) {
                    time_picker_dialog.dismiss();
                }
            }

            @Override
            public void dismiss() {
                if (time_picker_dialog.isShowing()) {
                    time_picker_dialog.dismiss();
                }
            }
        });
        // Places the picker at the bottom of the screen with the slide style.
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.alertDialog_Anim);
        window.setContentView(timePicker);
    }


    //-----  3. 启动图片挑选器 开始 -------------------------------------------
    public void initPhotoSelectWidget() {
        // Configures the shared ImagePicker instance before each launch, because the selection
        // limit depends on how many photos are already chosen.
        imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());   //设置图片加载器
        imagePicker.setMultiMode(true);
        imagePicker.setShowCamera(true);  //显示拍照按钮
        imagePicker.setCrop(false);        //允许裁剪（单选才有效）
        imagePicker.setSaveRectangle(true); //是否按矩形区域保存

        // Room left out of four. Size 1 (no photos) allows 4, and size 3 (two photos) allows 2.
        imagePicker.setSelectLimit(5 - mPhotoList.size());    //选中数量限制
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);  //裁剪框的形状
        imagePicker.setFocusWidth(800);                       //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
        imagePicker.setFocusHeight(800);                      //裁剪框的高度。单位像素（圆形自动取宽高最小值）
        imagePicker.setOutPutX(1000);                         //保存文件的宽度。单位像素
        imagePicker.setOutPutY(1000);                         //保存文件的高度。单位像素
    }
    //-----  3. 启动图片挑选器 界束 -------------------------------------------

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //-----  5. 启动图片挑选器 开始 -------------------------------------------
        if (resultCode == 1004 && data != null && requestCode == REQUEST_CODE_GALLERY) {
            // The picker answers with result code 1004 and the chosen items under
            // extra_result_items. They are appended after the existing entries, which keeps the
            // placeholder at index 0.
            @SuppressWarnings("unchecked")
            ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
            if (images != null) {
                mPhotoList.addAll(images);
                editPhotoGridViewAdapter.notifyDataSetChanged();
            }
        }
        //-----  5. 启动图片挑选器 界束 -------------------------------------------

        if (resultCode == SELECT_APPROVER && data != null) { // 选择审批人完成
            // The chosen Approver comes serialized inside a nested bundle. If any step throws, the
            // exception is printed and the remaining steps are skipped.
            Bundle bundle = data.getBundleExtra("bundle_selectedApprover");
            if (bundle != null) {
                try {
                    Approver approver = (Approver) bundle.getSerializable("selectedApprover");
                    approveUserId = approver.getUserId();
                    sba.put(5, true);
                    canChangeColor();//判断是否可以改变按钮颜色
                    GlideLoader.loadUrl(this, approver.getavatar(), askforleave_edit_iv_approver, R.mipmap.app_common_list_icon_man);
                    tv_approverName.setText(approver.getUserName());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 照片处理完成后发送数据
     */
    private Handler handler = new Handler() {
        // Created while the activity is constructed, so it runs on the main thread's looper.
        // ZimThread posts 300 to start the request here, or 301 when a photo could not be
        // processed.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 300:
                    sendData();
                    break;
                case 301:
                    closeCommonSendAlertDialog();
                    Toast.makeText(EditLeaveNoteActivity.this, "图片处理失败，请重新选择图片", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * 发送数据到服务器端
     */
    public void SendMsgToService() {
        // The loading dialog stays up through compression and the upload, and only sendData's
        // callbacks or a failed photo close it.
        showCommonSendAlertDialog("发送中",this);
        // Every form value is read now, when the request is built. ZimThread then adds the photo
        // parts to this same object before sendData executes it, so the request must exist before
        // the thread starts.
        postRequest = new PostRequest(API.ASKFORLEAVE_SAVEV2)
                .tag(this)
                .params("applyType", "" + leaveType)
                .params("startTime", "" + startTime)
                .params("endTime", "" + endTime)
                .params("days", daysAndhours)
                .params("applyContent", "" + askforleave_edit_et_reason.getText().toString().trim())
                //审批人的id；必选
                .params("approveUserId", "" + approveUserId)
                .params("contentType", "" + contentType)
                .params("leaveUserId", leaveUserId)
                .params("uuid", uuid.toString());
        // Compression runs off the main thread. The request starts only when the thread posts its
        // result message.
        ZimThread zimThread = new ZimThread();
        zimThread.start();
    }

    public void sendData() {

        // The reply body is parsed as an Integer. Only 0 counts as success: the screen then
        // returns result 200 and closes. Any other value closes the dialog and leaves the form as
        // it is for another try.
        postRequest.execute(new JsonCallback<Integer>(Integer.class,getApplicationContext()) {
            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
            }
            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                closeCommonSendAlertDialog();
                Toast.makeText(EditLeaveNoteActivity.this, "请假提交失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Integer integer, Call call, Response response) {
                closeCommonSendAlertDialog();
                if (integer!=null&&integer.equals(0)) {
                    Toast.makeText(EditLeaveNoteActivity.this, "请假提交成功", Toast.LENGTH_SHORT).show();
                    setResult(200);
                    EditLeaveNoteActivity.this.finish();
                }
            }
        });
    }

    /**
     * Reads mPhotoList and adds parts to postRequest from a background thread. Each run ends by
     * posting exactly one message to handler, either 301 or 300.
     */
    class ZimThread extends Thread {
        @Override
        public void run() {
            if (mPhotoList.size() > 1) { // 压缩照片
                // The loop starts at 1 to skip the placeholder. Each photo is shrunk to width 720,
                // written as small_<name> in the image cache directory, and attached under "files"
                // with its zero-based order plus the original extension. For example, the photo at
                // index 1 named IMG_7.jpg goes up as 0.jpg, and a name with no dot goes up without
                // one. Any failure stops the send and tells the user.
                for (int i = 1; i < mPhotoList.size(); i++) {
                    try {
                        File f = new File(mPhotoList.get(i).path);
                        Bitmap bm = ImageUtils.compressWithWidth(mPhotoList.get(i).path, 720);
                        // The compressed copy goes under the external image cache folder, and that
                        // copy, not the original path, is what gets attached.
                        String smallFilePath = Environment.getExternalStorageDirectory() + "/" + ENV.sdName
                                + "/" + ENV.imageloaderCacheDir + "/small_" + f.getName();
                        ImageUtils.writeToFile(bm, smallFilePath, 100);
                        int dot = f.getName().lastIndexOf(".");
                        String name = dot >= 0 ? f.getName().substring(dot) : "";
                        int num = i - 1;
                        // File parts are numbered from zero in list order, so the server receives
                        // them in the order they appear in the grid.
                        postRequest.params("files", new File(smallFilePath), num + name);
                    } catch (Exception e) {
                        handler.sendEmptyMessage(301);
                        return;
                    }
                }
            }
            // This line is also reached with no photos, so a text-only leave is sent right away.
            handler.sendEmptyMessage(300);
        }
    }

    // 校验天数的输入格式
    public void checkDays(String str) {

        // Accepts whole numbers without a leading zero, such as "3" or "10", a half step such as
        // "2.5", "10.5" or "1.50", and "0.5". Values like "0.25", "03" or an empty string give
        // false. The result is stored in checkDays_flag instead of being returned.
        checkDays_flag = str.matches("[1-9]+|[1-9]+[0-9]*|[1-9]+\\.[0,5][0]*|[1-9]+[0-9]*\\.[0,5][0]*|0\\.5[0]*");

    }

    // 通过网络获取孩子列表
    public void getChildFromServer() {
        // Sends optionSchool=1 as a fixed parameter. The waiting dialog is shown in onBefore and
        // closed on either outcome.
        OkHttpUtils.get(API.ASKFORLEAVE_LISTCHILDS)
                .params("optionSchool", "1")
                .execute(new JsonCallback<ListChildResponse>(ListChildResponse.class, getApplicationContext(), 1) {
                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                        showCommonSendAlertDialog("",EditLeaveNoteActivity.this);
                    }
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        closeCommonSendAlertDialog();
                    }

                    @Override
                    public void onSuccess(ListChildResponse responseContentBean, Call call, Response response) {
                        closeCommonSendAlertDialog();
                        // With one child, that child is picked for both the leave and the approver
                        // lookup. With several children, the chooser row is shown. An empty list
                        // still sets hasChild while slot 6 stays false, so the approver tap asks
                        // for a child first.
                        if (responseContentBean != null) {
                            hasChild = true;
                            childs = responseContentBean.getResult();
                            if (childs.size() == 1) {//如果用户只有一个孩子，则默认选中
                                leaveUserId = "" + childs.get(0).getUserId();
                                applyUserId = "" + childs.get(0).getUserId();
                                sba.put(6, true);
                                canChangeColor();//判断是否可以改变按钮颜色
                            } else if (childs.size() > 1) {
                                askforleave_edit_rl_select_childs.setVisibility(View.VISIBLE);
                            }
                        } else {
                            hasChild = false;
                        }
                    }
                });
    }

    //选择要请假的小孩
    class SelectChildPopuwindow extends BottomPushPopupWindow<Object> {
            public SelectChildPopuwindow(Context mContext, Object object) {
                super(mContext, object);

            }
            @SuppressWarnings("static-access")
            @Override
            protected View generateCustomView(Object object) {
                // The list is filled from childs as it is when the view is generated. With no
                // children, only the title shows.
                View view = LayoutInflater.from(EditLeaveNoteActivity.this)
                        .inflate(R.layout.school_askforleave_edit_popup_select_child, null);
                TextView title = (TextView) view.findViewById(R.id.askforleave_edit_tv_title);
                ListView listView = (ListView) view.findViewById(R.id.askforleave_edit_lv_select_child);
                title.setText("请选择要请假的小孩");
                if (childs != null && childs.size() > 0) {
                    ShowChildAdapter adapter002 = new ShowChildAdapter(EditLeaveNoteActivity.this, childs);
                    listView.setAdapter(adapter002);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            askforleave_tv_selecte_childs.setText(childs.get(position).getUserName());
                            // 选中当前点击的
                            for (int i = 0; i < childs.size(); i++) {
                                childs.get(i).setSelected(false);
                            }
                            // Only the tapped child keeps the selected flag, so the shared adapter
                            // draws just that row in blue.
                            childs.get(position).setSelected(true);
                            // 要请假的人
                            leaveUserId = String.valueOf(childs.get(position).getUserId());
                            // 选择了别的孩子时，重新选择审批人
                            if (currentChildPos != -1 && currentChildPos != position) {
                                askforleave_edit_iv_approver.setImageDrawable(null);
                                askforleave_edit_iv_approver.setBackgroundResource(R.drawable.school_askforleave_edit_selectapprover_selector);
                                tv_approverName.setText("");
                                sba.put(5, false);
                                canChangeColor();//判断是否可以改变按钮颜色
                            }
                            // Remembered so the next pick can tell whether the child changed.
                            currentChildPos = position;
                            // applyUserId follows the chosen child, and the next approver chooser
                            // receives it.
                            applyUserId = "" + childs.get(position).getUserId();
                            sba.put(6, true);
                            childPopuwindow.dismiss();
                        }
                    });
                }
                return view;
            }
    }


    class SelectLeaveTypeClass extends BottomPushPopupWindow<Object> {
        public SelectLeaveTypeClass(Context mContext, Object object) {
            super(mContext, object);
        }
        @SuppressWarnings("static-access")
        @Override
        protected View generateCustomView(Object object) {
            // Reuses the child popup's layout and adapter with the leave-type list.
            View view = LayoutInflater.from(EditLeaveNoteActivity.this)
                    .inflate(R.layout.school_askforleave_edit_popup_select_child, null);
            TextView title = (TextView) view.findViewById(R.id.askforleave_edit_tv_title);
            ListView listView = (ListView) view.findViewById(R.id.askforleave_edit_lv_select_child);
            listView.setItemsCanFocus(false);
            title.setText("请选择请假类型");
            ShowChildAdapter adapter = new ShowChildAdapter(EditLeaveNoteActivity.this, leaveTypes);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    sba.put(0, true);
                    canChangeColor();//判断是否可以改变按钮颜色
                    askforleave_tv_selecte_leavetype.setText(leaveTypes.get(position).getUserName());
                    for (int i = 0; i < leaveTypes.size(); i++) {
                        leaveTypes.get(i).setSelected(false);
                    }
                    // The tapped position becomes applyType directly, so reordering leaveTypes in
                    // init changes the value sent.
                    leaveType = position;
                    leaveTypes.get(position).setSelected(true);
                    mPopupWindow.dismiss();
                }
            });
            return view;
        }
    }


    // 孩子列表的适配器
    class ShowChildAdapter extends BaseAdapter {
        Context context;
        ArrayList<InnerChild> datas;

        public ShowChildAdapter(Context context, ArrayList<InnerChild> datas) {
            super();
            this.context = context;
            this.datas = datas;
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.school_askforleave_edit_popup_select_child_lv_item, null);
            TextView tv = (TextView) view.findViewById(R.id.askforleave_edit_lv_select_child_tv_childname);
            if (datas.get(position).isSelected()) {
                tv.setTextColor(Color.parseColor("#37aeff"));
            } else {
                tv.setTextColor(Color.parseColor("#333333"));
            }
            tv.setText(datas.get(position).getUserName());
            return view;
        }
    }

    /**
     * Holds both children parsed from the child-list reply and the three local leave types. Leave
     * types set only the name and the selected flag.
     */
    class InnerChild {
        private long userId;         // id
        private String userName;     // 名称
        private String avatar;       // 头像
        private boolean isSelected = false;  // 是否选中

        public InnerChild() {
        }

        public InnerChild(long userId, String userName, String avatar, boolean isSelected) {
            this.userId = userId;
            this.userName = userName;
            this.avatar = avatar;
            this.isSelected = isSelected;
        }

        public long getUserId() {
            return userId;
        }

        public void setUserId(long userId) {
            this.userId = userId;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public boolean isSelected() {
            return isSelected;
        }

        public void setSelected(boolean selected) {
            isSelected = selected;
        }
    }

    /**
     * Shape of the child-list reply. onSuccess only checks that the object is non-null and reads
     * result; status and msg are not consulted.
     */
    public class ListChildResponse {
        private ArrayList<InnerChild> result;
        private int status;
        private String msg;

        public ArrayList<InnerChild> getResult() {
            return result;
        }

        public void setResult(ArrayList<InnerChild> result) {
            this.result = result;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }
    }

    /**
     * Leaves out the placeholder at index 0, so a placeholder plus two photos gives 2.
     */
    public int getFileUploadCount() {
        return mPhotoList.size() - 1;
    }

    @Override
    protected void onResume() { // 百度统计
        super.onResume();
        // The matching onResume and onPause calls let the statistics SDK measure time on this
        // screen.
        StatService.onResume(this);
    }

    @Override
    protected void onPause() { // 百度统计
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any popup still showing when the activity goes away, and drops the references
        // so they are built fresh if they are needed again.
        if (mPopupWindow != null) {
            if (mPopupWindow.isShowing())
                mPopupWindow.dismiss();
            mPopupWindow = null;
        }
        if (childPopuwindow != null) {
            if (childPopuwindow.isShowing())
                childPopuwindow.dismiss();
            childPopuwindow = null;
        }

    }


}
