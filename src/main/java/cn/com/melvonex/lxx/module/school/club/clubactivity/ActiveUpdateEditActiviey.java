/*
 * Lets the user edit an existing club activity whose details arrive as an ActiveDetailBean in the
 * launching Intent's extras. init fills the title, location, description, three times, reminder
 * choice and cover image from that bean. After that, the text watchers and the three bottom time
 * pickers update shared flags and time fields, and each change calls setSendColor, which sets
 * isSendOk and recolors the confirm button. A confirm click goes through only while isSendOk is
 * true; sendActiveToService then builds one of three POST requests, chosen by the image state, and
 * closes the screen when the server answers 0. Each dialog is built on first use, reused after
 * that, and dismissed and cleared in onDestroy.
 */
package cn.com.melvonex.lxx.module.school.club.clubactivity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextUtils;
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
import cn.com.melvonex.lxx.common.glideimageloader.GlideLoader;
import cn.com.melvonex.lxx.common.imagepick.ImagePicker;
import cn.com.melvonex.lxx.common.imagepick.bean.ImageItem;
import cn.com.melvonex.lxx.common.imagepick.loader.GlideImageLoader;
import cn.com.melvonex.lxx.common.imagepick.ui.ImageGridActivity;
import cn.com.melvonex.lxx.common.imagepick.view.CropImageView;
import cn.com.melvonex.lxx.common.utils.ImageUtils;
import cn.com.melvonex.lxx.common.utils.SoftInputUtils;
import cn.com.melvonex.lxx.common.utils.TimeUtils;
import cn.com.melvonex.lxx.common.utils.UIUtils;
import cn.com.melvonex.lxx.config.API;
import cn.com.melvonex.lxx.config.callback.JsonCallback;
import cn.com.melvonex.lxx.module.school.active.bean.ActiveDetailBean;
import cn.com.melvonex.lxx.module.school.homework.bean.HomeWorkChooseBean;
import cn.com.melvonex.lxx.module.school.homework.edit.HomeWorkTimePicker;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.request.BaseRequest;
import com.lzy.okhttputils.request.PostRequest;

import java.io.File;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 编辑活动界面
 */
public class ActiveUpdateEditActiviey extends BaseActivity implements View.OnClickListener {

    private ImageView app_common_back; //返回键
    private TextView app_common_title; //标题
    private TextView app_common_edit; //确定

    private EditText school_active_edit_title; //活动标题
    private RelativeLayout school_active_start_time; //选择活动开始时间
    private RelativeLayout school_active_end_time; //选择活动结束时间
    private RelativeLayout school_active_apply_end_time; //截止报名

    private TextView school_active_show_start_time; //显示活动开始时间
    private TextView school_active_show_end_time; //显示活动结束时间
    private TextView school_active_show_apply_end; //显示活动结束报名

    private EditText school_active_edit_location; //输入活动地点
    private RelativeLayout school_active_notice; //提前通知
    private TextView school_active_notice_time; //提前通知时间

    private EditText school_active_edit_des; //输入活动介绍
    private ImageView school_active_show_img;  //选择图片
    private ImageView school_active_img_delete; //删除图片

    private boolean isChoosePerson = false; //已经选择好收件人
    /**
     * The three text watchers set these from the trimmed text, and initDefautValues forces them to
     * true. setSendColor requires all three of the name, location and description flags.
     */
    private boolean isActiveNameNotNull = false; //班级活动名称不能为空
    private boolean isActiveLocationNotNull = false; //班级活动地点不能为空
    private boolean isActiveDesNotNull = false; //班级活动介绍不能为空
    /**
     * This flag is not part of setSendColor. It decides whether tapping the image opens the
     * picker, whether the delete icon acts, and which request sendActiveToService builds.
     */
    private boolean isActiveAvatarNotNull = false; //头像不能为空

    /**
     * -1 marks a time that is unset or was rejected by a picker's ordering check. setSendColor
     * treats any -1 as not ready, so a rejected choice keeps confirm disabled until a valid time
     * is picked. Other values come from HomeWorkTimePicker or the bean and are sent as strings.
     */
    private long activeStartTime = -1; //班级活动开始时间
    private long activeEndTime = -1; //班级活动结束时间
    private long activeApplyEndTime = -1; //班级活动截止报名时间

    /**
     * Each dialog is created on its first use and reused by later calls, so a picker keeps
     * whatever it last showed.
     */
    private AlertDialog start_time_picker_dialog; //选择活动开始时间
    private AlertDialog end_time_picker_dialog; //选择活动结束时间
    private AlertDialog apply_end_time_picker_dialog; //选择活动截止报名时间
    private AlertDialog active_notice_dialog; //提前通知时间

    /**
     * Built by initNoticeTimes and shown through TimeListAdapter; the item whose isSelect is true
     * is the current reminder choice.
     */
    private ArrayList<NoticeTimeBean> active_notice_times; //提前通知时间集合
    /**
     * Sent as activeNotice. It starts as the bean's value or "1", and the notice dialog's dismiss
     * listener replaces it with the selected item's value.
     */
    private String notice_value; //提前通知时间

    /**
     * Matched against requestCode in onActivityResult.
     */
    private final int REQUEST_CODE_GALLERY = 1000; //开启图库
    public ArrayList<HomeWorkChooseBean> send_persons;

    /**
     * Supplies the ids and the initial values. The time pickers and every request read it without
     * a null check, so they rely on the Intent having carried it.
     */
    private ActiveDetailBean activeDetailBean;

    /**
     * Written only by setSendColor; onClick drops confirm clicks while it is false.
     */
    private boolean isSendOk = false;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.club_active_edit_update);
    }

    /**
     * Binds every widget field. setListener, init and the dialogs dereference these fields, so
     * this must run before them.
     */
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

    /**
     * All clicks go to this activity's onClick, which tells the sources apart by view id. The
     * three watchers keep the text flags current and call setSendColor.
     */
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

    /**
     * Reads the bean from the extras under the key activeDetailBean, so getExtras() must not be
     * null here. If the watchers are already attached, the setText calls in initDefautValues fire
     * them too. initNoticeTimes runs afterwards and also reads the bean to preselect the reminder
     * option.
     */
    @Override
    protected void init() {
        activeDetailBean = (ActiveDetailBean) getIntent().getExtras().getSerializable("activeDetailBean");
        app_common_title.setText("编辑活动");
        app_common_edit.setText("确定");
        if (activeDetailBean != null) {
            initDefautValues();
        }
        initNoticeTimes();
    }

    /**
     * The checks are separate ifs, not else-ifs. Each compares against a different view's id, so
     * one click matches one branch as long as those ids differ.
     */
    @Override
    public void onClick(View v) {
        //返回键
        if (v.getId() == app_common_back.getId()) {
            // Asks for confirmation instead of closing directly; only the dialog's confirm button
            // finishes the activity.
            send_persons = null;
            showLogOutAlertDialog();
        }
        //确定
        if (v.getId() == app_common_edit.getId()) {
            // setSendColor keeps isSendOk current, so a click while the button shows the light
            // color does nothing.
            if (!isSendOk) {
                return;
            }
            sendActiveToService();
        }
        //选择开始时间
        if (v.getId() == school_active_start_time.getId()) {
            // Hides the soft keyboard so it does not cover the picker shown at the bottom of the
            // screen.
            SoftInputUtils.closedSoftInput(this);
            initStartTimePickerDialog();
        }
        //选择结束时间
        if (v.getId() == school_active_end_time.getId()) {
            SoftInputUtils.closedSoftInput(this);
            initEndTimePickerDialog();
        }
        //选择截止报名
        if (v.getId() == school_active_apply_end_time.getId()) {
            SoftInputUtils.closedSoftInput(this);
            initApplyEndTimePickerDialog();
        }
        //选择提前通知
        if (v.getId() == school_active_notice.getId()) {
            showNoticeAlertDialog();
        }
        //选择图片
        if (v.getId() == school_active_show_img.getId()) {
            // Opens the gallery only when no image is set; with an image, the user has to use the
            // delete icon first.
            if (!isActiveAvatarNotNull) {
                initPhotoSelectWidget();
                Intent intent = new Intent(this, ImageGridActivity.class);
                startActivityForResult(intent, REQUEST_CODE_GALLERY);
            }
        }
        //删除图片
        if (v.getId() == school_active_img_delete.getId()) {
            // Restores the add-picture placeholder and hides the delete icon. isAvatarChange keeps
            // its value, but with isActiveAvatarNotNull false, sendActiveToService takes its first
            // branch, which sends no activeAvatar at all.
            if (isActiveAvatarNotNull) {
                active_avatar_url = "";
                isActiveAvatarNotNull = false;
                BitmapDrawable draw = (BitmapDrawable) getResources().getDrawable(R.mipmap.school_active_pic_add);
                Bitmap bitmap = draw.getBitmap();
                school_active_show_img.setImageBitmap(bitmap);
                school_active_img_delete.setVisibility(View.GONE);

            }
        }
    }

    /**
     * Each watcher sets its flag from the trimmed text, so whitespace alone counts as empty, then
     * reruns setSendColor so the confirm button follows every keystroke.
     */
    TextWatcher activeNameEditWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.toString().trim().length() > 0) {
                isActiveNameNotNull = true;
            } else {
                isActiveNameNotNull = false;
            }

            // This only warns. The toast appears on every change while the trimmed title has 16 or
            // more characters, and nothing here shortens the text.
            if (s.toString().trim().length() >= 16) {
                Toast.makeText(ActiveUpdateEditActiviey.this, "活动标题不能超过16个字", Toast.LENGTH_SHORT).show();
            }
            setSendColor();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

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

            // Warns on each change once the trimmed address reaches 32 characters; the text itself
            // is not cut here.
            if (s.toString().trim().length() >= 32) {
                Toast.makeText(ActiveUpdateEditActiviey.this, "活动地址不能超过32个字", Toast.LENGTH_SHORT).show();
            }
            setSendColor();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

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
            // Same warning pattern as the other fields, with a 140-character threshold for the
            // description.
            if (s.toString().trim().length() >= 140) {
                Toast.makeText(ActiveUpdateEditActiviey.this, "活动介绍不能超过140个字", Toast.LENGTH_SHORT).show();
            }
            setSendColor();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * The form is ready only when name, location and description are non-empty, all three times
     * are set, the start is earlier than the end by more than 6000, and registration closes no
     * later than the start. With start 1000 and end 7000, the test 1000 < 7000 - 6000 is false, so
     * confirm stays disabled; an end of 7001 passes. A deadline equal to the start is accepted.
     * Ready shows white text; otherwise the text is light blue.
     */
    public void setSendColor() {
        if (isActiveNameNotNull && activeEndTime != -1
                && activeStartTime != -1 && activeStartTime < (activeEndTime - 6000L)
                && isActiveLocationNotNull && isActiveDesNotNull && activeApplyEndTime != -1 && activeApplyEndTime <= activeStartTime) {
            isSendOk = true;
            app_common_edit.setTextColor(Color.parseColor("#FFFFFF"));
        } else {
            isSendOk = false;
            app_common_edit.setTextColor(Color.parseColor("#c6e8ff"));
        }
    }

    /**
     * Copies the bean into the form. The three time fields take the bean's values, so confirm can
     * be enabled at once when they are in order. The text flags are forced to true without looking
     * at the strings.
     */
    private void initDefautValues() {
        school_active_edit_title.setText(activeDetailBean.getName());
        // Moves the cursor to the end only when the name is shorter than 16 characters.
        if (activeDetailBean.getName().length() < 16) {
            school_active_edit_title.setSelection(activeDetailBean.getName().length());
        }
        school_active_edit_location.setText(activeDetailBean.getAddress());
        school_active_edit_des.setText(activeDetailBean.getActiveDes());

        school_active_show_start_time.setText(TimeUtils.getFormatTimeFromTimestamp(activeDetailBean.getStartTime(), "yyyy-MM-dd HH:mm"));
        school_active_show_end_time.setText(TimeUtils.getFormatTimeFromTimestamp(activeDetailBean.getEndTime(), "yyyy-MM-dd HH:mm"));
        school_active_show_apply_end.setText(TimeUtils.getFormatTimeFromTimestamp(activeDetailBean.getApplyEndTime(), "yyyy-MM-dd HH:mm"));

        activeStartTime = activeDetailBean.getStartTime();
        activeEndTime = activeDetailBean.getEndTime();
        activeApplyEndTime = activeDetailBean.getApplyEndTime();

        isChoosePerson = true;
        isActiveNameNotNull = true;
        isActiveDesNotNull = true;
        isActiveLocationNotNull = true;

        // A non-empty image URL is loaded with Glide, using a default drawable as placeholder, and
        // enables the delete icon; an empty one leaves the add-picture image in place.
        if (!TextUtils.isEmpty(activeDetailBean.getActiveAvatar())) {
            GlideLoader.loadUrl(this, activeDetailBean.getActiveAvatar(),
                    school_active_show_img, R.mipmap.app_common_80_80_default);
            school_active_img_delete.setVisibility(View.VISIBLE);
            isActiveAvatarNotNull = true;
        } else {
            isActiveAvatarNotNull = false;
        }
        // Colors the button from the loaded values instead of waiting for the first edit.
        setSendColor();
    }

    /**
     * 初始化图片选择
     */
    public ImagePicker imagePicker;

    /**
     * The null check makes this setup run only on the first image tap. The settings are a single
     * image, a camera button, and no cropping.
     */
    private void initPhotoSelectWidget() {
        if (imagePicker == null) {
            imagePicker = ImagePicker.getInstance();
            imagePicker.setImageLoader(new GlideImageLoader());   //设置图片加载器
            imagePicker.setMultiMode(false);
            imagePicker.setShowCamera(true);  //显示拍照按钮
            imagePicker.setCrop(false);        //不裁剪
            imagePicker.setSaveRectangle(true); //是否按矩形区域保存
            imagePicker.setSelectLimit(1);    //选中数量限制
            imagePicker.setStyle(CropImageView.Style.RECTANGLE);  //裁剪框的形状
            imagePicker.setFocusWidth(800);   //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
            imagePicker.setFocusHeight(800);  //裁剪框的高度。单位像素（圆形自动取宽高最小值）
            imagePicker.setOutPutX(1000);//保存文件的宽度。单位像素
            imagePicker.setOutPutY(1000);//保存文件的高度。单位像素
        }
    }

    /**
     * Local path of a newly picked image, or "" when none. Only the with-file request reads it.
     */
    private String active_avatar_url = "";
    /**
     * True only after a pick. While an image is present, it chooses the upload request over
     * resending the existing URL.
     */
    private boolean isAvatarChange = false;

    /**
     * Handles only results with code 1004 for REQUEST_CODE_GALLERY. Picked items come from the
     * extra "extra_result_items", and only the first is used, in line with the limit of one set in
     * initPhotoSelectWidget. The preview is an 800 by 800 thumbnail built from the path, while the
     * path itself is what gets uploaded. An empty or missing list clears the image state.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1004) {
            if (data != null && requestCode == REQUEST_CODE_GALLERY) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                if (images != null && images.size() > 0) {
                    active_avatar_url = images.get(0).path;
                    isActiveAvatarNotNull = true;
                    isAvatarChange = true;
                    setSendColor();
                    school_active_show_img.setImageBitmap(ImageUtils.getImageThumbnail(images.get(0).path, 800, 800));
                    school_active_img_delete.setVisibility(View.VISIBLE);
                } else {
                    active_avatar_url = "";
                    isActiveAvatarNotNull = false;
                    isAvatarChange = false;
                }
            }
        }
    }

    /**
     * Builds one of three POST requests that share the form fields. With no image, it goes to the
     * no-file endpoint without an avatar. A newly picked image goes to the with-file endpoint with
     * the file attached. An unchanged image goes to the no-file endpoint with the bean's existing
     * activeAvatar URL. The id field carries the bean's activity id.
     */
    private void sendActiveToService() {

        if (!isActiveAvatarNotNull) {
            PostRequest noFileRequest = OkHttpUtils
                    .post(API.ASSOCIATION_CREATE_ACTIVITY_NO_FILE)
                    .params("id", activeDetailBean.getActivityId())
                    .params("associationId", activeDetailBean.getAssociationId())
                    .params("name", school_active_edit_title.getText().toString())
                    .params("startTimeL", String.valueOf(activeStartTime))
                    .params("endTimeL", String.valueOf(activeEndTime))
                    .params("applyEndTimeL", String.valueOf(activeApplyEndTime))
                    .params("address", school_active_edit_location.getText().toString())
                    .params("activeNotice", notice_value)
                    .params("activeDes", school_active_edit_des.getText().toString());

            // JsonCallback parses the reply as an Integer. onBefore shows a progress dialog, and
            // onError closes it and shows a failure toast.
            noFileRequest.execute(new JsonCallback<Integer>(Integer.class, this.getApplicationContext()) {
                @Override
                public void onBefore(BaseRequest request) {
                    super.onBefore(request);
                    showCommonSendAlertDialog("正在发布", ActiveUpdateEditActiviey.this);
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    super.onError(call, response, e);
                    closeCommonSendAlertDialog();
                    Toast.makeText(ActiveUpdateEditActiviey.this, "活动发布失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(Integer integer, Call call, Response response) {
                    closeCommonSendAlertDialog();
                    // Any result other than 0 closes only the progress dialog and leaves the form
                    // open with no message.
                    if (integer.equals(0)) {
                        finish();
                    }
                }
            });
        } else {
            if (isAvatarChange) {
                // Built from the local path set in onActivityResult; its name is passed as the
                // uploaded file's name.
                File f = new File(active_avatar_url);
                PostRequest postRequest = OkHttpUtils
                        .post(API.ASSOCIATION_CREATE_ACTIVITY_WITH_FILE)
                        .params("id", activeDetailBean.getActivityId())
                        .params("associationId", activeDetailBean.getAssociationId())
                        .params("name", school_active_edit_title.getText().toString())
                        .params("startTimeL", String.valueOf(activeStartTime))
                        .params("endTimeL", String.valueOf(activeEndTime))
                        .params("applyEndTimeL", String.valueOf(activeApplyEndTime))
                        .params("address", school_active_edit_location.getText().toString())
                        .params("activeNotice", notice_value)
                        .params("activeDes", school_active_edit_des.getText().toString())
                        .params("associationId", activeDetailBean.getAssociationId())
                        .params("file", f, f.getName());

                postRequest.execute(new JsonCallback<Integer>(Integer.class, this.getApplicationContext()) {
                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                        showCommonSendAlertDialog("正在发布", ActiveUpdateEditActiviey.this);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        closeCommonSendAlertDialog();
                        Toast.makeText(ActiveUpdateEditActiviey.this, "活动发布失败", Toast.LENGTH_SHORT).show();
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
                // Keeps the existing image by sending its URL back as activeAvatar instead of a
                // file.
                PostRequest withoutFilePost = OkHttpUtils
                        .post(API.ASSOCIATION_CREATE_ACTIVITY_NO_FILE)
                        .params("id", activeDetailBean.getActivityId())
                        .params("associationId", activeDetailBean.getAssociationId())
                        .params("name", school_active_edit_title.getText().toString())
                        .params("startTimeL", String.valueOf(activeStartTime))
                        .params("endTimeL", String.valueOf(activeEndTime))
                        .params("applyEndTimeL", String.valueOf(activeApplyEndTime))
                        .params("address", school_active_edit_location.getText().toString())
                        .params("activeNotice", notice_value)
                        .params("activeDes", school_active_edit_des.getText().toString())
                        .params("associationId", activeDetailBean.getAssociationId())
                        .params("activeAvatar", activeDetailBean.getActiveAvatar());

                withoutFilePost.execute(new JsonCallback<Integer>(Integer.class, this.getApplicationContext()) {
                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                        showCommonSendAlertDialog("正在发布", ActiveUpdateEditActiviey.this);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        closeCommonSendAlertDialog();
                        Toast.makeText(ActiveUpdateEditActiviey.this, "活动发布失败", Toast.LENGTH_SHORT).show();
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
    }

    /**
     * 选择活动开始时间
     */
    private void initStartTimePickerDialog() {
        // Built on the first tap and reused afterwards, so later taps show the same picker in its
        // last state. The dialog is shown before the picker becomes its window content, so the
        // window exists and the AlertDialog's own layout does not replace the picker.
        if (start_time_picker_dialog == null) {
            start_time_picker_dialog = new AlertDialog.Builder(this).create();
            start_time_picker_dialog.show();
            Window window = start_time_picker_dialog.getWindow();
            HomeWorkTimePicker timePicker = new HomeWorkTimePicker(this);
            timePicker.setTitle("活动开始时间");
            // The picker starts at the bean's original start time, not at the current
            // activeStartTime.
            timePicker.setDate(activeDetailBean.getStartTime());
            timePicker.setDataSelectListener(new HomeWorkTimePicker.dataSelectListener() {
                @Override
                public void getSelectDate(String dataSelectStr, long data) {
                    school_active_show_start_time.setText(dataSelectStr);
                    activeStartTime = data;

                    // The choice is stored first and then checked. A start that is not earlier
                    // than the end by more than 6000 is rejected, and so is a start before the
                    // registration deadline. With a deadline of 900 and a chosen start of 800, 900
                    // > 800, so the start goes back to -1 and its label is cleared.
                    if (activeStartTime != -1 && activeEndTime != -1
                            && activeEndTime - 6000L <= activeStartTime) {
                        Toast.makeText(ActiveUpdateEditActiviey.this, "活动开始时间应该早于活动结束时间", Toast.LENGTH_SHORT).show();
                        activeStartTime = -1;
                        school_active_show_start_time.setText("");
                    } else if (activeStartTime != -1 && activeApplyEndTime != -1 && activeApplyEndTime > activeStartTime) {
                        Toast.makeText(ActiveUpdateEditActiviey.this, "活动开始时间应该大于报名截止时间", Toast.LENGTH_SHORT).show();
                        activeStartTime = -1;
                        school_active_show_start_time.setText("");
                    } else {
                        school_active_show_start_time.setText(dataSelectStr);
                    }
                    setSendColor();
                    // Closes the picker after every choice, whether it was accepted or not.
                    if (start_time_picker_dialog.isShowing()) {
                        start_time_picker_dialog.dismiss();
                    }
                }

                // Called when the picker closes without a choice; the stored times keep their
                // values.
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
     * 选择活动结束时间
     */
    private void initEndTimePickerDialog() {
        // Same lazy build and reuse as the start picker, starting at the bean's end time.
        if (end_time_picker_dialog == null) {
            end_time_picker_dialog = new AlertDialog.Builder(this).create();
            end_time_picker_dialog.show();
            Window window = end_time_picker_dialog.getWindow();
            HomeWorkTimePicker timePicker = new HomeWorkTimePicker(this);
            timePicker.setTitle("活动结束时间");
            timePicker.setDate(activeDetailBean.getEndTime());
            timePicker.setDataSelectListener(new HomeWorkTimePicker.dataSelectListener() {
                @Override
                public void getSelectDate(String dataSelectStr, long data) {
                    school_active_show_end_time.setText(dataSelectStr);
                    activeEndTime = data;
                    // Only the start is compared. With a start of 1000, an end of 7000 is rejected
                    // because 7000 - 6000 <= 1000, and 7001 is kept. The deadline is not checked
                    // here, since it only has to precede the start.
                    if (activeStartTime != -1 && activeEndTime != -1 && (activeEndTime - 6000L) <= activeStartTime) {
                        Toast.makeText(ActiveUpdateEditActiviey.this, "活动结束时间必须大于开始时间", Toast.LENGTH_SHORT).show();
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
     * 选择活动截止报名时间
     */
    private void initApplyEndTimePickerDialog() {
        // Same lazy build and reuse as the other pickers, starting at the bean's registration
        // deadline.
        if (apply_end_time_picker_dialog == null) {
            apply_end_time_picker_dialog = new AlertDialog.Builder(this).create();
            apply_end_time_picker_dialog.show();
            Window window = apply_end_time_picker_dialog.getWindow();
            HomeWorkTimePicker timePicker = new HomeWorkTimePicker(this);
            timePicker.setTitle("活动截止报名时间");
            timePicker.setDate(activeDetailBean.getApplyEndTime());
            timePicker.setDataSelectListener(new HomeWorkTimePicker.dataSelectListener() {
                @Override
                public void getSelectDate(String dataSelectStr, long data) {
                    school_active_show_apply_end.setText(dataSelectStr);
                    activeApplyEndTime = data;
                    // Rejected only when it is after the start, so a deadline equal to the start
                    // is kept, matching the <= in setSendColor. With no start chosen (-1), any
                    // deadline is kept, and setSendColor keeps confirm disabled until a start
                    // exists.
                    if (activeStartTime != -1 && activeApplyEndTime != -1 && activeApplyEndTime > activeStartTime) {
                        Toast.makeText(ActiveUpdateEditActiviey.this, "活动截止报名时间必须小于活动开始时间", Toast.LENGTH_SHORT).show();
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
     * Dismisses each dialog still showing so its window does not outlive the activity, then drops
     * the reference so nothing later reuses it.
     */
    @Override
    protected void onDestroy() {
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

    private AlertDialog exitAlertDialog;

    /**
     * Built once with a full-screen layout and reused. Tapping the background layout or the cancel
     * button only closes the dialog; the confirm button finishes the activity without sending
     * anything.
     */
    private void showLogOutAlertDialog() {
        if (exitAlertDialog == null) {
            exitAlertDialog = new AlertDialog.Builder(this, R.style.SendNoticeDialog).create();
            exitAlertDialog.show();
            Window window = exitAlertDialog.getWindow();
            window.setContentView(R.layout.app_common_dialog);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            RelativeLayout logout_layout = (RelativeLayout) window.findViewById(R.id.logout_layout);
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
                    finish();
                }
            });
        } else {
            exitAlertDialog.show();
        }
    }

    /**
     * 选择提前通知
     */
    private void showNoticeAlertDialog() {
        // Builds the reminder list on first use. A tap clears every item's flag, selects the
        // tapped one, refreshes the rows and closes the dialog. The dismiss listener then copies
        // the selection into notice_value and the form's label.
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
            WindowManager windowManager = getWindowManager();
            Display display = windowManager.getDefaultDisplay();
            // Size is applied after show(): 340 dp tall and three quarters of the display width,
            // for example 810 px on a display 1080 px wide.
            WindowManager.LayoutParams lParams = active_notice_dialog.getWindow().getAttributes();
            lParams.height = UIUtils.dip2px(this, 340);
            lParams.width = (int) (display.getWidth() * 0.75);
            active_notice_dialog.getWindow().setAttributes(lParams);

            active_notice_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Takes the first selected item. Closing without a tap reapplies the current
                    // choice, and if none is selected, notice_value and the label stay unchanged.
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
            if (!active_notice_dialog.isShowing()) {
                active_notice_dialog.show();
            }
        }

    }

    /**
     * Builds the six options in display order. Each value is the lead time in hours as a string,
     * so 30 minutes is "0.5" and one day is "24". With a bean, the matching option is selected and
     * its label shown. A value that matches none leaves every option unselected and the label
     * unchanged, while notice_value still holds the bean's string. Without a bean, one hour is the
     * default.
     */
    private void initNoticeTimes() {
        active_notice_times = new ArrayList<>();
        NoticeTimeBean time1 = new NoticeTimeBean();
        time1.setShowTime("30分钟");
        time1.setValue("0.5");
        NoticeTimeBean time2 = new NoticeTimeBean();
        time2.setShowTime("1小时");
        time2.setValue("1");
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
        if (activeDetailBean != null) {
            notice_value = activeDetailBean.getActiveNotice();
            if (notice_value.equals("0.5")) {
                school_active_notice_time.setText("提前30分钟");
                time1.setSelect(true);
            } else if (notice_value.equals("1")) {
                school_active_notice_time.setText("提前1小时");
                time2.setSelect(true);
            } else if (notice_value.equals("2")) {
                school_active_notice_time.setText("提前2小时");
                time3.setSelect(true);
            } else if (notice_value.equals("4")) {
                school_active_notice_time.setText("提前4小时");
                time4.setSelect(true);
            } else if (notice_value.equals("12")) {
                school_active_notice_time.setText("提前12小时");
                time5.setSelect(true);
            } else if (notice_value.equals("24")) {
                school_active_notice_time.setText("提前1天");
                time6.setSelect(true);
            }
        } else {
            notice_value = "1";
            time2.setSelect(true);
            school_active_notice_time.setText("提前1小时");
        }
        active_notice_times.add(time1);
        active_notice_times.add(time2);
        active_notice_times.add(time3);
        active_notice_times.add(time4);
        active_notice_times.add(time5);
        active_notice_times.add(time6);
    }

    /**
     * Reads active_notice_times directly, so setting isSelect and calling notifyDataSetChanged is
     * enough to recolor the rows.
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
            ViewHolder viewHolder;
            // Inflates a row only when no recycled view is given, and keeps its TextView in a
            // ViewHolder tag so reused rows skip the lookup.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(ActiveUpdateEditActiviey.this).inflate(R.layout.school_active_notice_dialog_item, null);
                viewHolder.dialog_item_time = (TextView) convertView.findViewById(R.id.dialog_item_time);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.dialog_item_time.setText(active_notice_times.get(position).getShowTime());
            // The selected option is drawn in blue and all others in dark gray.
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
     * One reminder option: the label shown to the user, the value sent to the server, and a
     * selection flag that the adapter and the dismiss listener read from the field directly.
     */
    class NoticeTimeBean {
        private String showTime;
        private String value;
        private boolean isSelect = false;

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
