/*
 * Builds a form screen for creating a club activity and posts it to the server. The form holds a
 * title, start, end and registration-deadline times, a location, a description, a reminder lead
 * time and an optional cover image. Text watchers and picker callbacks update shared flags and
 * timestamps, and each then calls setSendColor, which recomputes isSendOk and recolors the confirm
 * button. A confirm click either shows the first missing-item tip from getTips or, at most once
 * per second, calls sendActiveToService, which picks an upload or plain endpoint by whether a
 * cover is set. Dialogs are built on first use, re-shown afterwards, and dismissed and released in
 * onDestroy.
 */
package cn.com.melvonex.lxx.module.school.club.clubactivity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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
import cn.com.melvonex.lxx.common.imagepick.ImagePicker;
import cn.com.melvonex.lxx.common.imagepick.bean.ImageItem;
import cn.com.melvonex.lxx.common.imagepick.loader.GlideImageLoader;
import cn.com.melvonex.lxx.common.imagepick.ui.ImageGridActivity;
import cn.com.melvonex.lxx.common.imagepick.view.CropImageView;
import cn.com.melvonex.lxx.common.utils.ImageUtils;
import cn.com.melvonex.lxx.common.utils.SoftInputUtils;
import cn.com.melvonex.lxx.common.utils.UIUtils;
import cn.com.melvonex.lxx.config.API;
import cn.com.melvonex.lxx.config.callback.JsonCallback;
import cn.com.melvonex.lxx.module.school.homework.edit.HomeWorkTimePicker;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.request.BaseRequest;
import com.lzy.okhttputils.request.PostRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Response;

/**
 * loadViewLayout, findViewById, setListener and init are hooks of BaseActivity; init and
 * initNoticeTimes write to views, so they depend on findViewById having run first, and setListener
 * needs both the views and the watcher fields.
 */
public class ActiveEditActiviey extends BaseActivity implements View.OnClickListener {


    private ImageView app_common_back;
    private TextView app_common_title;
    private TextView app_common_edit;
    private EditText school_active_edit_title;
    private RelativeLayout school_active_start_time;
    private RelativeLayout school_active_end_time;
    private RelativeLayout school_active_apply_end_time;
    private EditText school_active_edit_location;
    private RelativeLayout school_active_notice;
    private EditText school_active_edit_des;
    private ImageView school_active_show_img;
    public ImagePicker imagePicker;
    private AlertDialog start_time_picker_dialog;
    private AlertDialog end_time_picker_dialog;
    private AlertDialog apply_end_time_picker_dialog;
    private TextView school_active_show_start_time;
    private TextView school_active_show_end_time;
    private TextView school_active_show_apply_end;
    private TextView school_active_notice_time;
    private ImageView school_active_img_delete;

    /**
     * Minimum gap in milliseconds between two accepted send clicks; see the throttle in onClick.
     */
    public final int MIN_CLICK_DELAY_TIME = 1000;
    /**
     * Time of the last accepted send click; starting at 0 lets the first click always pass, since
     * the current epoch time is far above 1000.
     */
    private long lastClickTime = 0;

    /**
     * Club id sent as associationId; it stays null when the launching intent has no club_id extra.
     */
    private String associationId;
    private AlertDialog exitAlertDialog;
    //是否为空
    private boolean isActiveNameNotNull = false;
    /**
     * Like isActiveNameNotNull, these flags are true when the trimmed field text is non-empty, or
     * for the avatar when a picked image path is held; the watchers and image handlers keep them
     * current.
     */
    private boolean isActiveLocationNotNull = false;
    private boolean isActiveDesNotNull = false;
    private boolean isActiveAvatarNotNull = false;
    //开始与结束时间
    private long activeStartTime = -1;
    /**
     * Epoch milliseconds from the pickers; -1 means not chosen, and a picker callback writes -1
     * back when the new value breaks the ordering rules.
     */
    private long activeEndTime = -1;
    private long activeApplyEndTime = -1;

    /**
     * Request code paired with ImageGridActivity; onActivityResult ignores results that carry any
     * other code.
     */
    private final int REQUEST_CODE_GALLERY = 1000;
    /**
     * Cached result of setSendColor; onClick reads it instead of rechecking the times itself.
     */
    private boolean isSendOk = false;
    /**
     * Local file path of the chosen cover, wrapped as a File by sendActiveToService; empty when no
     * cover is set.
     */
    private String active_avatar_url = "";
    /**
     * Six reminder options built by initNoticeTimes; exactly one is marked selected at any time,
     * starting with the one-hour entry.
     */
    private ArrayList<NoticeTimeBean> active_notice_times;
    /**
     * Value of the selected reminder, sent as activeNotice; it starts as "1" and changes only when
     * the reminder dialog is dismissed.
     */
    private String notice_value;
    private AlertDialog active_notice_dialog;
    /**
     * Created once in init, so repeated sends from the same screen carry the same uuid; only the
     * upload request includes it.
     */
    private UUID uuid;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.club_active_edit);
    }

    @Override
    protected void findViewById() {
        app_common_back = (ImageView) findViewById(R.id.app_common_back);
        app_common_title = (TextView) findViewById(R.id.app_common_title);
        app_common_edit = (TextView) findViewById(R.id.app_common_edit);

        school_active_edit_title = (EditText) findViewById(R.id.school_active_edit_title);
        school_active_start_time = (RelativeLayout) findViewById(R.id.school_active_start_time);
        school_active_end_time = (RelativeLayout) findViewById(R.id.school_active_end_time);
        school_active_apply_end_time = (RelativeLayout) findViewById(R.id.school_active_apply_end_time);
        school_active_show_start_time = (TextView) findViewById(R.id.school_active_show_start_time);
        school_active_show_end_time = (TextView) findViewById(R.id.school_active_show_end_time);
        school_active_show_apply_end = (TextView) findViewById(R.id.school_active_show_apply_end);
        school_active_edit_location = (EditText) findViewById(R.id.school_active_edit_location);
        school_active_notice = (RelativeLayout) findViewById(R.id.school_active_notice);
        school_active_notice_time = (TextView) findViewById(R.id.school_active_notice_time);
        school_active_edit_des = (EditText) findViewById(R.id.school_active_edit_des);
        school_active_show_img = (ImageView) findViewById(R.id.school_active_show_img);
        school_active_img_delete = (ImageView) findViewById(R.id.school_active_img_delete);
    }

    @Override
    protected void setListener() {
        app_common_back.setOnClickListener(this);
        app_common_edit.setOnClickListener(this);
        school_active_start_time.setOnClickListener(this);
        school_active_end_time.setOnClickListener(this);
        school_active_apply_end_time.setOnClickListener(this);
        school_active_show_img.setOnClickListener(this);
        school_active_img_delete.setOnClickListener(this);
        school_active_notice.setOnClickListener(this);
        school_active_edit_title.addTextChangedListener(activeNameEditWatcher);
        school_active_edit_location.addTextChangedListener(activeLocationEditWatcher);
        school_active_edit_des.addTextChangedListener(activeDesEditWatcher);
    }


    @Override
    protected void init() {
        // Without the club_id extra, associationId stays null and is still handed to params
        // unchanged.
        if (getIntent().hasExtra("club_id")) {
            associationId = getIntent().getStringExtra("club_id");
        }
        app_common_title.setText("创建活动");
        app_common_edit.setText("确定");
        uuid = UUID.randomUUID();
        // Has to run after the views are bound, because it writes the default reminder label.
        initNoticeTimes();
    }

    @Override
    public void onClick(View v) {
        //返回
        if (v.getId() == app_common_back.getId()) {
            // Back does not finish directly; it first asks for confirmation through the exit
            // dialog.
            showLogOutAlertDialog();
        }
        //发布
        if (v.getId() == app_common_edit.getId()) {
            // isSendOk reflects the last setSendColor pass over every field and the time ordering;
            // when it is false, getTips picks the message to show.
            if (isSendOk) {
                if (!isActiveLocationNotNull) {
                    Toast.makeText(this, "请填写活动地点", Toast.LENGTH_SHORT).show();
                    return;
                } else if (!isActiveDesNotNull) {
                    Toast.makeText(this, "请填写活动介绍", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    long currentTime = Calendar.getInstance().getTimeInMillis();
                    // Throttle example: with lastClickTime 5000, a click at 5800 is dropped (800
                    // is not above 1000) and one at 6100 is sent; lastClickTime moves only on
                    // accepted clicks.
                    if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
                        lastClickTime = currentTime;
                        //发送
                        sendActiveToService();
                    }
                }
            } else {
                Toast.makeText(this, getTips(), Toast.LENGTH_SHORT).show();
            }
        }
        //开始时间
        if (v.getId() == school_active_start_time.getId()) {
            //隐藏软键盘
            SoftInputUtils.closedSoftInput(this);
            // The keyboard is closed first so the picker that opens at the bottom of the screen is
            // not hidden behind it.
            initStartTimePickerDialog();
        }
        //结束时间
        if (v.getId() == school_active_end_time.getId()) {
            //隐藏软键盘
            SoftInputUtils.closedSoftInput(this);
            initEndTimePickerDialog();
        }
        //报名截止时间
        if (v.getId() == school_active_apply_end_time.getId()) {
            //隐藏软键盘
            SoftInputUtils.closedSoftInput(this);
            initApplyEndTimePickerDialog();
        }
        //提醒时间
        if (v.getId() == school_active_notice.getId()) {
            //弹窗选择提醒时间
            showNoticeAlertDialog();

        }
        //添加图片
        if (v.getId() == school_active_show_img.getId()) {
            // The cover tile opens the gallery only while no cover is set; replacing a cover means
            // deleting it first through the delete icon.
            if (!isActiveAvatarNotNull) {
                //选择封面图片
                initPhotoSelectWidget();
                // initPhotoSelectWidget configures the ImagePicker instance before the grid screen
                // is started.
                Intent intent = new Intent(this, ImageGridActivity.class);
                startActivityForResult(intent, REQUEST_CODE_GALLERY);

            }
        }
        //删除封面
        if (v.getId() == school_active_img_delete.getId()) {
            // Clearing restores the placeholder bitmap and hides the delete icon; setSendColor is
            // not called because the cover plays no part in its condition.
            if (isActiveAvatarNotNull) {
                active_avatar_url = "";
                isActiveAvatarNotNull = false;
                Drawable _drawable = getResources().getDrawable(R.mipmap.school_active_pic_add);
                BitmapDrawable bd = (BitmapDrawable) _drawable;
                Bitmap bitmap = bd.getBitmap();
                school_active_show_img.setImageBitmap(bitmap);
                school_active_img_delete.setVisibility(View.GONE);

            }
        }
    }

    /**
     * Returns a prompt for the first unset item in the order title, start, end, registration
     * deadline, location, description; it checks presence only, so the last branch covers the case
     * where everything is present but setSendColor still refused, such as times that fail its
     * ordering test.
     */
    public String getTips() {
        String tipsStr;
        if (!isActiveNameNotNull) {
            tipsStr = "请填写活动的标题";
            return tipsStr;
        } else if (activeStartTime == -1) {
            tipsStr = "请填写活动的开始时间";
            return tipsStr;
        } else if (activeEndTime == -1) {
            tipsStr = "请填写活动的结束时间";
            return tipsStr;

        } else if (activeApplyEndTime == -1) {
            tipsStr = "请填写活动的报名截止时间";
            return tipsStr;

        } else if (!isActiveLocationNotNull) {
            tipsStr = "请填写活动地点";
            return tipsStr;
        } else if (!isActiveDesNotNull) {
            tipsStr = "请填写活动介绍";
            return tipsStr;
        } else {
            tipsStr = "请检查填写的内容是否存在空";
            return tipsStr;
        }
    }

    /**
     * Allows sending only with title, location and description flags set, all three times set,
     * start more than 4000 ms before end, and deadline at or before start; e.g. start 100000 with
     * end 104500 passes (100000 < 100500) but end 104000 does not. The button text switches
     * between two colors to match.
     */
    public void setSendColor() {
        if (isActiveNameNotNull && activeEndTime != -1 && activeStartTime != -1 && activeStartTime < activeEndTime - (4000) && isActiveLocationNotNull && isActiveDesNotNull && activeApplyEndTime != -1 && activeApplyEndTime <= activeStartTime) {
            isSendOk = true;
            app_common_edit.setTextColor(Color.parseColor("#FFFFFF"));
        } else {
            isSendOk = false;
            app_common_edit.setTextColor(Color.parseColor("#c6e8ff"));
        }
    }

    /**
     * Configures the picker only once per screen, guarded by the null check: single selection
     * limited to one image, camera entry shown, cropping off.
     */
    public void initPhotoSelectWidget() {
        if (imagePicker == null) {
            imagePicker = ImagePicker.getInstance();
            imagePicker.setImageLoader(new GlideImageLoader());
            imagePicker.setMultiMode(false);
            imagePicker.setShowCamera(true);  //显示拍照按钮
            imagePicker.setCrop(false);        //允许裁剪（单选才有效）
            imagePicker.setSaveRectangle(true); //是否按矩形区域保存
            imagePicker.setSelectLimit(1);    //选中数量限制
            imagePicker.setStyle(CropImageView.Style.RECTANGLE);  //裁剪框的形状
            imagePicker.setFocusWidth(800);   //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
            imagePicker.setFocusHeight(800);  //裁剪框的高度。单位像素（圆形自动取宽高最小值）
            imagePicker.setOutPutX(1000);//保存文件的宽度。单位像素
            imagePicker.setOutPutY(1000);//保存文件的高度。单位像素
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All three conditions must hold; a cancelled pick or any other result code leaves the
        // current cover untouched.
        if (resultCode == 1004 && data != null && requestCode == REQUEST_CODE_GALLERY) {
            // The picked list is read from the extra_result_items key; only its first item is used
            // since the selection limit is one.
            ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
            if (images != null && images.size() > 0) {
                active_avatar_url = images.get(0).path;
                isActiveAvatarNotNull = true;
                setSendColor();
                // Displays a thumbnail that ImageUtils builds at 800 by 800 from the same path,
                // while the upload later reads the original file at that path.
                school_active_show_img.setImageBitmap(ImageUtils.getImageThumbnail(images.get(0).path, 800, 800));
                school_active_img_delete.setVisibility(View.VISIBLE);
            } else {
                // An empty result list clears the cover path and flag, but the displayed image and
                // the delete icon are left as they were.
                active_avatar_url = "";
                isActiveAvatarNotNull = false;

            }
        }
    }

    /**
     * Both branches post the same form fields; the upload branch adds uuid and the cover file and
     * targets a different endpoint. A progress dialog opens in onBefore and closes on either
     * outcome, and the screen finishes only when the server returns the integer 0, otherwise it
     * stays open with the form intact and no message.
     */
    private void sendActiveToService() {
        if (isActiveAvatarNotNull) {
            // active_avatar_url holds a local path from the image picker, so it is wrapped as a
            // File and sent with its own file name.
            File avatarFile = new File(active_avatar_url);
            OkHttpUtils.post(API.ASSOCIATION_CREATE_ACTIVITY_WITH_FILE)
                    .params("associationId", associationId)
                    .params("name", school_active_edit_title.getText().toString())
                    .params("startTimeL", String.valueOf(activeStartTime))
                    .params("endTimeL", String.valueOf(activeEndTime))
                    .params("applyEndTimeL", String.valueOf(activeApplyEndTime))
                    .params("address", school_active_edit_location.getText().toString())
                    .params("activeNotice", notice_value)
                    .params("activeDes", school_active_edit_des.getText().toString())
                    .params("uuid", uuid.toString())
                    .params("file", avatarFile, avatarFile.getName())
                    .execute(new JsonCallback<Integer>(Integer.class, getApplicationContext()) {
                        @Override
                        public void onBefore(BaseRequest request) {
                            super.onBefore(request);
                            showCommonSendAlertDialog("正在发布", ActiveEditActiviey.this);
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                            closeCommonSendAlertDialog();
                            Toast.makeText(ActiveEditActiviey.this, "活动发布失败", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuccess(Integer integer, Call call, Response response) {
                            closeCommonSendAlertDialog();
                            if (integer.equals(0)) {
                                finish();
                            }

                        }
                    });
        } else {
            // Same fields as the upload branch, without uuid and file.
            OkHttpUtils.post(API.ASSOCIATION_CREATE_ACTIVITY_NO_FILE)
                    .params("associationId", associationId)
                    .params("name", school_active_edit_title.getText().toString())
                    .params("startTimeL", String.valueOf(activeStartTime))
                    .params("endTimeL", String.valueOf(activeEndTime))
                    .params("applyEndTimeL", String.valueOf(activeApplyEndTime))
                    .params("address", school_active_edit_location.getText().toString())
                    .params("activeNotice", notice_value)
                    .params("activeDes", school_active_edit_des.getText().toString())
                    .execute(new JsonCallback<Integer>(Integer.class, getApplicationContext()) {
                        @Override
                        public void onBefore(BaseRequest request) {
                            super.onBefore(request);
                            showCommonSendAlertDialog("正在发布", ActiveEditActiviey.this);
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                            closeCommonSendAlertDialog();
                            Toast.makeText(ActiveEditActiviey.this, "活动发布失败", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuccess(Integer integer, Call call, Response response) {
                            closeCommonSendAlertDialog();
                            if (integer.equals(0)) {
                                finish();
                            }

                        }
                    });
        }
    }

    /**
     * Builds the dialog on first use: it is shown, then its window is anchored to the bottom,
     * given the slide animation and the picker view as content; later calls only re-show it, so
     * the picker keeps whatever it last displayed.
     */
    private void initStartTimePickerDialog() {
        if (start_time_picker_dialog == null) {
            start_time_picker_dialog = new AlertDialog.Builder(this).create();
            start_time_picker_dialog.show();
            Window window = start_time_picker_dialog.getWindow();
            HomeWorkTimePicker timePicker = new HomeWorkTimePicker(this);
            timePicker.setTitle("活动开始时间");
            // The picker starts at the current time only when the dialog is first built.
            timePicker.setDate(new Date().getTime());
            timePicker.setDataSelectListener(new HomeWorkTimePicker.dataSelectListener() {
                @Override
                public void getSelectDate(String dataSelectStr, long data) {
                    activeStartTime = data;
                    // Rejects a start that is within 6000 ms of the end or after it, e.g. end
                    // 60000 with start 55000 fails because 54000 <= 55000; the stored start goes
                    // back to -1 and its label is cleared. The end check runs first, so at most
                    // one message shows.
                    if (activeStartTime != -1 && activeEndTime != -1 && (activeEndTime - 6000) <= activeStartTime) {
                        Toast.makeText(ActiveEditActiviey.this, "活动结束时间必须大于开始时间", Toast.LENGTH_SHORT).show();
                        activeStartTime = -1;
                        school_active_show_start_time.setText("");
                    } else if (activeStartTime != -1 && activeApplyEndTime != -1 && activeApplyEndTime > activeStartTime) {
                        // Reached only when the end check passed; a deadline later than the new
                        // start also resets the start to -1.
                        Toast.makeText(ActiveEditActiviey.this, "活动开始时间应该大于报名截止时间", Toast.LENGTH_SHORT).show();
                        activeStartTime = -1;
                        school_active_show_start_time.setText("");
                    } else {
                        school_active_show_start_time.setText(dataSelectStr);
                    }
                    // Runs after either outcome, so the send state also drops when a value was
                    // just rejected.
                    setSendColor();
                    if (start_time_picker_dialog.isShowing()) {
                        start_time_picker_dialog.dismiss();
                    }
                }

                @Override
                public void dismiss() {
                    if (start_time_picker_dialog.isShowing()) {
                        start_time_picker_dialog.dismiss();
                    }
                }
            });
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.alertDialog_Anim);
            window.setContentView(timePicker);
        } else {
            start_time_picker_dialog.show();
        }
    }

    /**
     * Same build-once and re-show pattern as the start picker; the new end is compared only with
     * the start.
     */
    private void initEndTimePickerDialog() {
        if (end_time_picker_dialog == null) {
            end_time_picker_dialog = new AlertDialog.Builder(this).create();
            end_time_picker_dialog.show();
            Window window = end_time_picker_dialog.getWindow();
            HomeWorkTimePicker timePicker = new HomeWorkTimePicker(this);
            timePicker.setTitle("活动结束时间");
            timePicker.setDate(new Date().getTime());
            timePicker.setDataSelectListener(new HomeWorkTimePicker.dataSelectListener() {
                @Override
                public void getSelectDate(String dataSelectStr, long data) {
                    activeEndTime = data;
                    // Same 6000 ms gap test as the start picker; the registration deadline is not
                    // compared with the end here.
                    if (activeStartTime != -1 && activeEndTime != -1 && (activeEndTime - 6000) <= activeStartTime) {
                        Toast.makeText(ActiveEditActiviey.this, "活动结束时间必须大于开始时间", Toast.LENGTH_SHORT).show();
                        school_active_show_end_time.setText("");
                        activeEndTime = -1;
                    } else {
                        school_active_show_end_time.setText(dataSelectStr);
                    }
                    setSendColor();
                    if (end_time_picker_dialog.isShowing()) {
                        end_time_picker_dialog.dismiss();
                    }
                }

                @Override
                public void dismiss() {
                    if (end_time_picker_dialog.isShowing()) {
                        end_time_picker_dialog.dismiss();
                    }
                }
            });
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.alertDialog_Anim);
            window.setContentView(timePicker);
        } else {
            end_time_picker_dialog.show();
        }
    }

    /**
     * Same pattern for the registration deadline, which is checked only against the start.
     */
    private void initApplyEndTimePickerDialog() {
        if (apply_end_time_picker_dialog == null) {
            apply_end_time_picker_dialog = new AlertDialog.Builder(this).create();
            apply_end_time_picker_dialog.show();
            Window window = apply_end_time_picker_dialog.getWindow();
            HomeWorkTimePicker timePicker = new HomeWorkTimePicker(this);
            timePicker.setTitle("活动截止报名时间");
            timePicker.setDate(new Date().getTime());
            timePicker.setDataSelectListener(new HomeWorkTimePicker.dataSelectListener() {
                @Override
                public void getSelectDate(String dataSelectStr, long data) {
                    activeApplyEndTime = data;
                    // A deadline equal to the start is accepted, which matches the <= test in
                    // setSendColor.
                    if (activeStartTime != -1 && activeApplyEndTime != -1 && activeApplyEndTime > activeStartTime) {
                        Toast.makeText(ActiveEditActiviey.this, "活动截止报名时间必须小于活动开始时间", Toast.LENGTH_SHORT).show();
                        school_active_show_apply_end.setText("");
                        activeApplyEndTime = -1;
                    } else {
                        school_active_show_apply_end.setText(dataSelectStr);
                    }
                    setSendColor();
                    if (apply_end_time_picker_dialog.isShowing()) {
                        apply_end_time_picker_dialog.dismiss();
                    }
                }

                @Override
                public void dismiss() {
                    if (apply_end_time_picker_dialog.isShowing()) {
                        apply_end_time_picker_dialog.dismiss();
                    }
                }
            });
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.alertDialog_Anim);
            window.setContentView(timePicker);
        } else {
            apply_end_time_picker_dialog.show();
        }
    }

    /**
     * 活动名称输入框监听
     */
    TextWatcher activeNameEditWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Whitespace-only input counts as empty because of trim().
            if (s.toString().trim().length() > 0) {
                isActiveNameNotNull = true;
            } else {
                isActiveNameNotNull = false;
            }
            // The warning fires at 16 trimmed characters or more and repeats on every later
            // change; the text itself is not shortened here.
            if (s.toString().trim().length() >= 16) {
                Toast.makeText(ActiveEditActiviey.this, "活动标题不能超过16个字", Toast.LENGTH_SHORT).show();
            }
            // Recomputes the send state on every change to the title.
            setSendColor();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * 活动地址输入框监听
     */
    TextWatcher activeLocationEditWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.toString().trim().length() > 0) {
                isActiveLocationNotNull = true;
            } else {
                isActiveLocationNotNull = false;
            }
            // Same pattern as the title watcher, with the warning at 32 characters.
            if (s.toString().trim().length() >= 32) {
                Toast.makeText(ActiveEditActiviey.this, "活动地址不能超过32个字", Toast.LENGTH_SHORT).show();
            }
            setSendColor();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * 活动介绍输入框监听
     */
    TextWatcher activeDesEditWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.toString().trim().length() > 0) {
                isActiveDesNotNull = true;
            } else {
                isActiveDesNotNull = false;
            }
            // Same pattern again, with the warning at 140 characters.
            if (s.toString().trim().length() >= 140) {
                Toast.makeText(ActiveEditActiviey.this, "活动介绍不能超过140个字", Toast.LENGTH_SHORT).show();
            }
            setSendColor();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    protected void onDestroy() {
        // Each dialog built on demand is dismissed if still showing and its field cleared; for
        // imagePicker only this screen's reference is dropped.
        super.onDestroy();
        if (imagePicker != null) {
            imagePicker = null;
        }
        if (start_time_picker_dialog != null) {
            if (start_time_picker_dialog.isShowing()) {
                start_time_picker_dialog.dismiss();
            }
            start_time_picker_dialog = null;
        }
        if (end_time_picker_dialog != null) {
            if (end_time_picker_dialog.isShowing()) {
                end_time_picker_dialog.dismiss();
            }
            end_time_picker_dialog = null;
        }
        if (apply_end_time_picker_dialog != null) {
            if (apply_end_time_picker_dialog.isShowing()) {
                apply_end_time_picker_dialog.dismiss();
            }
            apply_end_time_picker_dialog = null;
        }
        if (active_notice_dialog != null) {
            if (active_notice_dialog.isShowing()) {
                active_notice_dialog.dismiss();
            }
            active_notice_dialog = null;
        }
        if (exitAlertDialog != null) {
            if (exitAlertDialog.isShowing()) {
                exitAlertDialog.dismiss();
            }
            exitAlertDialog = null;
        }
    }

    /**
     * Confirm-before-leaving dialog, built once and re-shown later; its window is filled with the
     * app_common_dialog layout at full width and height.
     */
    public void showLogOutAlertDialog() {
        if (exitAlertDialog == null) {
            exitAlertDialog = new AlertDialog.Builder(this, R.style.SendNoticeDialog).create();
            exitAlertDialog.show();
            Window window = exitAlertDialog.getWindow();
            window.setContentView(R.layout.app_common_dialog);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            RelativeLayout logout_layout = (RelativeLayout) window.findViewById(R.id.logout_layout);
            // Tapping the outer layout behaves like cancel and only dismisses.
            logout_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (exitAlertDialog.isShowing()) {
                        exitAlertDialog.dismiss();
                    }
                }
            });
            TextView app_common_dialog_title = (TextView) window.findViewById(R.id.app_common_dialog_title);
            TextView logout_no = (TextView) window.findViewById(R.id.app_common_dialog_no);
            TextView logout_yes = (TextView) window.findViewById(R.id.app_common_dialog_yes);
            app_common_dialog_title.setText("确定放弃本次编辑?");
            logout_no.setText("取消");
            logout_yes.setText("确定");
            logout_no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (exitAlertDialog.isShowing()) {
                        exitAlertDialog.dismiss();
                    }
                }
            });
            logout_yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaves without sending; a dialog still showing at this point is dismissed by
                    // onDestroy.
                    finish();
                }
            });
        } else {
            exitAlertDialog.show();
        }
    }

    /**
     * Shows active_notice_times in a list dialog 340 dp tall and three quarters of the screen
     * wide. Tapping an item moves the single selected flag to it and dismisses; the dismiss
     * listener then copies the selected entry into notice_value and the label.
     */
    private void showNoticeAlertDialog() {
        if (active_notice_dialog == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.school_active_notice_dialog, null);
            TextView dialog_title = (TextView) view.findViewById(R.id.dialog_title);
            dialog_title.setText("活动提醒时间");
            ListView listview = (ListView) view.findViewById(R.id.dialog_listview);
            final TimeListAdapter adapter = new TimeListAdapter();
            listview.setAdapter(adapter);
            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Every flag is cleared first so exactly one entry remains selected.
                    for (NoticeTimeBean bean : active_notice_times) {
                        bean.setSelect(false);
                    }
                    active_notice_times.get(position).setSelect(true);
                    adapter.notifyDataSetChanged();
                    active_notice_dialog.dismiss();

                }
            });
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            active_notice_dialog = builder.create();
            active_notice_dialog.show();
            active_notice_dialog.getWindow().setContentView(view);

            //调整大小
            WindowManager windowManager = getWindowManager();
            Display display = windowManager.getDefaultDisplay();
            WindowManager.LayoutParams lParams = active_notice_dialog.getWindow().getAttributes();
            lParams.height = (int) UIUtils.dip2px(this, 340);
            // Width example: a display 1080 pixels wide gives a dialog 810 pixels wide.
            lParams.width = (int) (display.getWidth() * 0.75);
            active_notice_dialog.getWindow().setAttributes(lParams);
            // Runs on any dismissal, including the back key; if no item was tapped the flags are
            // unchanged, so the previous choice is simply applied again.
            active_notice_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    for (NoticeTimeBean bean : active_notice_times) {
                        if (bean.isSelect) {
                            notice_value = bean.getValue();
                            school_active_notice_time.setText("提前" + bean.getShowTime());
                            break;
                        }
                    }
                }
            });
        } else {
            // Re-showing reuses the same adapter, which still highlights the current selection.
            if (!active_notice_dialog.isShowing()) {
                active_notice_dialog.show();
            }
        }
    }

    /**
     * Builds the six fixed options in display order with the one-hour entry preselected, and sets
     * notice_value and the label to match, so a reminder is sent even if the dialog is never
     * opened.
     */
    private void initNoticeTimes() {
        active_notice_times = new ArrayList<>();
        NoticeTimeBean time1 = new NoticeTimeBean();
        time1.setShowTime("30分钟");
        // Each value is the label's span in hours, e.g. 30 minutes is sent as 0.5 and 1 day as 24.
        time1.setValue("0.5");
        NoticeTimeBean time2 = new NoticeTimeBean();
        time2.setShowTime("1小时");
        time2.setValue("1");
        time2.setSelect(true);
        NoticeTimeBean time3 = new NoticeTimeBean();
        time3.setShowTime("2小时");
        time3.setValue("2");
        NoticeTimeBean time4 = new NoticeTimeBean();
        time4.setShowTime("4小时");
        time4.setValue("4");
        NoticeTimeBean time5 = new NoticeTimeBean();
        time5.setShowTime("12小时");
        time5.setValue("12");

        NoticeTimeBean time6 = new NoticeTimeBean();
        time6.setShowTime("1天");
        time6.setValue("24");
        active_notice_times.add(time1);
        active_notice_times.add(time2);
        active_notice_times.add(time3);
        active_notice_times.add(time4);
        active_notice_times.add(time5);
        active_notice_times.add(time6);

        notice_value = "1";
        school_active_notice_time.setText("提前" + "1小时");

    }

    /**
     * Reads the shared active_notice_times list directly, so selection changes made in the click
     * handler appear after notifyDataSetChanged.
     */
    class TimeListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return active_notice_times.size();
        }

        @Override
        public NoticeTimeBean getItem(int position) {
            return active_notice_times.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // Recycled rows keep their ViewHolder in the view tag, so inflation and the id lookup
            // happen only for new rows.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(ActiveEditActiviey.this).inflate(R.layout.school_active_notice_dialog_item, null);
                viewHolder.dialog_item_time = (TextView) convertView.findViewById(R.id.dialog_item_time);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.dialog_item_time.setText(active_notice_times.get(position).getShowTime());
            // The selected entry is drawn in the highlight color and all others in the normal text
            // color.
            if (active_notice_times.get(position).isSelect) {
                viewHolder.dialog_item_time.setTextColor(Color.parseColor("#37aeff"));
            } else {
                viewHolder.dialog_item_time.setTextColor(Color.parseColor("#333333"));
            }
            return convertView;
        }

        class ViewHolder {
            TextView dialog_item_time;
        }
    }

    /**
     * One reminder option: the label shown in the list, the value sent as activeNotice, and the
     * selection flag, which the dialog code also reads directly rather than through isSelect().
     */
    class NoticeTimeBean {

        private String showTime;
        private String value;
        private boolean isSelect = false;

        public NoticeTimeBean() {
        }

        public String getShowTime() {
            return showTime;
        }

        public void setShowTime(String showTime) {
            this.showTime = showTime;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public boolean isSelect() {
            return isSelect;
        }

        public void setSelect(boolean select) {
            isSelect = select;
        }
    }


}
