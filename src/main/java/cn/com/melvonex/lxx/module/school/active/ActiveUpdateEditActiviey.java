/*
 * Edits an existing school activity and posts the changes to the server. It fills a form from an
 * ActiveDetailBean passed in the launching Intent's extras. The user can change the title,
 * location, description, start, end and signup-deadline times, the reminder lead time and a cover
 * image. Text watchers, time-picker callbacks and the gallery result each update the flag and
 * timestamp fields, then call setSendColor, which recomputes isSendOk and the confirm button's
 * text color; the confirm click only sends while isSendOk is true. sendActiveToService picks one
 * of three requests by cover state, and every dialog is built lazily on first use, reused
 * afterwards and dismissed in onDestroy.
 */
package cn.com.melvonex.lxx.module.school.active;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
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
import java.util.Calendar;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 活动编辑界面
 */

public class ActiveUpdateEditActiviey extends BaseActivity implements View.OnClickListener {

    //common
    private ImageView app_common_back;
    private TextView app_common_title;
    private TextView app_common_edit;
    /**
     * Built on the first back click by showLogOutAlertDialog and reused on later clicks.
     */
    private AlertDialog exitAlertDialog;
    /**
     * Read from the Intent extras in init; initDefautValues, the three time pickers and every
     * request dereference it, so they depend on it having been passed.
     */
    private ActiveDetailBean activeDetailBean;

    //content
    private EditText school_active_edit_title;
    /**
     * Clickable rows that open the start, end and signup-deadline pickers.
     */
    private RelativeLayout school_active_start_time,school_active_end_time,school_active_apply_end_time;
    /**
     * Show the formatted chosen times; a picker clears its label when it rejects a choice.
     */
    private TextView school_active_show_start_time,school_active_show_end_time,school_active_show_apply_end;
    private EditText school_active_edit_location;
    private RelativeLayout school_active_notice;
    private TextView school_active_notice_time;
    private EditText school_active_edit_des;
    private ImageView school_active_show_img,school_active_img_delete;


    /**
     * The four picker dialogs are created on first use, reshown afterwards, and dismissed and
     * nulled in onDestroy.
     */
    private AlertDialog start_time_picker_dialog;//开始时间选择dialog
    private AlertDialog end_time_picker_dialog;//结束时间选择dialog
    private AlertDialog apply_end_time_picker_dialog;//截止报名时间选择dialog
    private AlertDialog active_notice_dialog;//提醒时间选择dialog

    /**
     * Six reminder options built by initNoticeTimes; the list dialog's click handler keeps at most
     * one of them selected.
     */
    private ArrayList<NoticeTimeBean> active_notice_times;//普通通知消息时间Bean数组

    /**
     * Generated once per screen in init, so repeated sends from this screen carry the same uuid in
     * both requests that include it.
     */
    private UUID uuid;

    /**
     * Debounce window in milliseconds for the confirm button; a click within 1000 ms of the last
     * accepted send is ignored.
     */
    public final int MIN_CLICK_DELAY_TIME = 1000;
    private long lastClickTime = 0;

    /**
     * Only ever cleared here, on the back click.
     */
    public ArrayList<HomeWorkChooseBean> send_persons;

    private boolean isChoosePerson = false;
    /**
     * These three flags hold whether the trimmed text of title, location and description is
     * non-empty; the watchers keep them current and initDefautValues seeds them true.
     */
    private boolean isActiveNameNotNull = false;
    private boolean isActiveLocationNotNull = false;
    private boolean isActiveDesNotNull = false;
    /**
     * True while a cover is shown, either loaded from the bean's URL or picked from the gallery;
     * it decides which request branch is used.
     */
    private boolean isActiveAvatarNotNull = false;
    /**
     * -1 marks a time as unset or rejected; setSendColor refuses to enable sending while any of
     * the three is -1.
     */
    private long activeStartTime = -1;//活动开始时间
    private long activeEndTime = -1;//活动结束时间
    private long activeApplyEndTime = -1;//活动截止报名时间
    /**
     * Sent as activeNotice; set from the bean or a default in initNoticeTimes, then from the
     * selected option when the reminder dialog closes.
     */
    private String notice_value;//普通通知时间结果

    /**
     * Matched against the request code in onActivityResult so only the gallery launch is handled.
     */
    private final int REQUEST_CODE_GALLERY = 1000;
    public ImagePicker imagePicker;
    /**
     * Only setSendColor writes this, so it reflects the form as of the last change that called it.
     */
    private boolean isSendOk = false;//是否能够发送
    /**
     * Local file path of a freshly picked cover; reset to empty when the cover is deleted or the
     * picker returns no images.
     */
    private String active_avatar_url = "";//封面本地路径

    /**
     * Set only by a gallery pick; when true the upload branch sends the local file instead of the
     * existing cover URL.
     */
    private boolean isAvatarChange = false;//如果修改图片需要重新上传头像


    /**
     * Inflates the edit form layout.
     */
    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.school_active_edit_update);
    }

    /**
     * Binds every view field; setListener and init dereference these fields, so they rely on this
     * having run first.
     */
    @Override
    protected void findViewById() {
        //common_title
        app_common_back = (ImageView) findViewById(R.id.app_common_back);
        app_common_title = (TextView) findViewById(R.id.app_common_title);
        app_common_edit = (TextView) findViewById(R.id.app_common_edit);

        //content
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
     * Routes the rows, image and title-bar clicks to onClick, and the three edit fields to their
     * own watchers.
     */
    @Override
    protected void setListener() {
        //common_title
        app_common_back.setOnClickListener(this);
        app_common_edit.setOnClickListener(this);

        //content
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
        // getExtras() is dereferenced directly, so the launching Intent must carry an extras
        // bundle; the bean under key activeDetailBean may still be null and is checked below.
        activeDetailBean = (ActiveDetailBean) getIntent().getExtras().getSerializable("activeDetailBean");
        //common_title
        app_common_title.setText("编辑活动");
        app_common_edit.setText("确定");

        // Defaults are applied before initNoticeTimes, which separately reads the bean's reminder
        // value to preselect an option.
        if (activeDetailBean!=null){
            initDefautValues();
        }
        uuid = UUID.randomUUID();
        initNoticeTimes();
    }

    @Override
    public void onClick(View v) {
        // Each branch compares the clicked view's id independently, so the order of these ifs does
        // not matter; each click matches at most one view.
        if (v.getId() == app_common_back.getId()){
            send_persons = null;
            showLogOutAlertDialog();
        }
        if (v.getId() == app_common_edit.getId()){
            if (isSendOk){
                if (!isActiveLocationNotNull){
                    Toast.makeText(ActiveUpdateEditActiviey.this,"请填写活动地点",Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!isActiveDesNotNull){
                    Toast.makeText(ActiveUpdateEditActiviey.this,"请填写活动介绍",Toast.LENGTH_SHORT).show();
                    return;
                }

                if (isSendOk){
                    // Example: a send accepted at 10,000 ms sets lastClickTime; a second tap at
                    // 10,600 gives 600, not above 1000, so it is ignored, while a tap at 11,200
                    // sends again.
                    long currentTime = Calendar.getInstance().getTimeInMillis();
                    if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME){
                        lastClickTime = currentTime;
                        sendActiveToService();
                    }
                }
            }
        }
        if (v.getId() == school_active_start_time.getId()){
            // Hides the keyboard so it does not cover the bottom-aligned picker dialog.
            SoftInputUtils.closedSoftInput(this);
            initStartTimePickerDialog();
        }
        if (v.getId() == school_active_end_time.getId()){
            SoftInputUtils.closedSoftInput(this);
            initEndTimePickerDialog();
        }
        if (v.getId() == school_active_apply_end_time.getId()){
            SoftInputUtils.closedSoftInput(this);
            initApplyEndTimePickerDialog();
        }
        if (v.getId() == school_active_notice.getId()){
            showNoticeAlertDialog();
        }
        if (v.getId() == school_active_show_img.getId()){
            // With a cover already shown, tapping the image does nothing; the user must remove it
            // with the delete icon first.
            if (!isActiveAvatarNotNull){
                initPhotoSelectWidget();
                Intent intent = new Intent(this,ImageGridActivity.class);
                startActivityForResult(intent,REQUEST_CODE_GALLERY);
            }
        }
        if (v.getId() == school_active_img_delete.getId()){
            // Clearing the flag routes the next send through the no-cover request, which sends no
            // avatar field at all, and the placeholder image replaces the preview.
            if (isActiveAvatarNotNull){
                active_avatar_url = "";
                isActiveAvatarNotNull = false;
                school_active_show_img.setImageResource(R.mipmap.school_active_pic_add);
                school_active_img_delete.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Enables sending only when title, location and description are non-empty, all three times are
     * set, and the start is more than 6000 ms (60*100) before the end. The signup deadline must
     * also be no later than the start. Example: start 1,000,000 and end 1,005,000 give
     * 1,005,000-6000 = 999,000, and start >= 999,000, so sending stays off. A deadline equal to
     * the start is accepted. A cover image is not required.
     */
    public void setSendColor(){
        if (!isActiveNameNotNull
                ||activeEndTime == -1
                || activeStartTime == -1
                || activeStartTime >= (activeEndTime-60*100)
                || !isActiveLocationNotNull
                ||!isActiveDesNotNull
                ||activeApplyEndTime == -1
                ||activeApplyEndTime > activeStartTime){

            isSendOk = false;
            // The button stays clickable either way; onClick checks isSendOk, and this color only
            // signals the state.
            app_common_edit.setTextColor(Color.parseColor("#c6e8ff"));
        }else {
            isSendOk = true;
            app_common_edit.setTextColor(Color.parseColor("#FFFFFF"));
        }
    }

    /**
     * Copies the bean into the form, seeds the timestamp fields and flags, loads any existing
     * cover, then recomputes the send state.
     */
    private void initDefautValues(){
        school_active_edit_title.setText(activeDetailBean.getName());
        // Puts the cursor at the end only for names shorter than the 16-character limit the title
        // watcher enforces.
        if (activeDetailBean.getName().length()<16){
            school_active_edit_title.setSelection(activeDetailBean.getName().length());
        }
        school_active_edit_location.setText(activeDetailBean.getAddress());
        school_active_edit_des.setText(activeDetailBean.getActiveDes());
        school_active_show_start_time.setText(TimeUtils.getFormatTimeFromTimestamp(activeDetailBean.getStartTime(),"yyyy-MM-dd HH:mm"));
        school_active_show_end_time.setText(TimeUtils.getFormatTimeFromTimestamp(activeDetailBean.getEndTime(),"yyyy-MM-dd HH:mm"));
        school_active_show_apply_end.setText(TimeUtils.getFormatTimeFromTimestamp(activeDetailBean.getApplyEndTime(),"yyyy-MM-dd HH:mm"));

        // Seeding these lets setSendColor and the pickers' ordering checks compare against the
        // saved times before the user picks anything.
        activeStartTime = activeDetailBean.getStartTime();
        activeEndTime = activeDetailBean.getEndTime();
        activeApplyEndTime = activeDetailBean.getApplyEndTime();

        // These flags are set true without inspecting the loaded strings; the watchers recompute
        // them on the next edit of each field.
        isChoosePerson = true;
        isActiveNameNotNull = true;
        isActiveDesNotNull = true;
        isActiveLocationNotNull = true;

        // An existing cover is shown from its URL with a default placeholder; isAvatarChange stays
        // false so an untouched cover is resent by URL rather than uploaded.
        if (!TextUtils.isEmpty(activeDetailBean.getActiveAvatar())){
            GlideLoader.loadUrl(this,activeDetailBean.getActiveAvatar(),school_active_show_img, R.mipmap.school_active_default);
            school_active_img_delete.setVisibility(View.VISIBLE);
            isActiveAvatarNotNull = true;
        }else {
            isActiveAvatarNotNull = false;
        }
        setSendColor();
    }

    /**
     * Configures the shared ImagePicker instance once per activity for a single image with a
     * camera entry and cropping turned off; later calls reuse the held reference.
     */
    private void initPhotoSelectWidget(){
        if (imagePicker == null){
            imagePicker = ImagePicker.getInstance();
            imagePicker.setImageLoader(new GlideImageLoader());
            imagePicker.setMultiMode(false);
            imagePicker.setShowCamera(true);
            imagePicker.setCrop(false);
            imagePicker.setSaveRectangle(true);
            imagePicker.setSelectLimit(1);
            imagePicker.setStyle(CropImageView.Style.RECTANGLE);
            imagePicker.setFocusWidth(800);
            imagePicker.setFocusHeight(800);
            imagePicker.setOutPutX(1000);
            imagePicker.setOutPutY(1000);
        }
    }

    /**
     * Handles the gallery result only when the result code is 1004 and the request code matches.
     * The first returned item's path becomes the new cover, and a preview thumbnail of at most
     * 800x800 is decoded from that path.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1004){
            if (data != null && requestCode == REQUEST_CODE_GALLERY){
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                // An empty or missing list clears the cover state but leaves the previous preview
                // image and delete icon as they were.
                if (images!=null && images.size()>0){
                    active_avatar_url = images.get(0).path;
                    isActiveAvatarNotNull = true;
                    isAvatarChange = true;
                    setSendColor();
                    school_active_show_img.setImageBitmap(ImageUtils.getImageThumbnail(images.get(0).path,800,800));
                    school_active_img_delete.setVisibility(View.VISIBLE);
                }else {
                    active_avatar_url = "";
                    isActiveAvatarNotNull = false;
                    isAvatarChange = false;
                }
            }
        }
    }

    /**
     * Sends the edit in one of three forms, each with the activity id, texts, the three times as
     * millisecond strings and the reminder value. With no cover it posts plain fields without
     * uuid. With a newly picked cover it uploads the file. With the original cover it resends the
     * existing URL as activeAvatar.
     */
    private void sendActiveToService(){
        if (!isActiveAvatarNotNull){
            //没有头像
            OkHttpUtils.post(API.SCHOOL_ACTIVE_CREATE)
                    .tag(this)
                    .params("id", activeDetailBean.getActivityId())
                    .params("name",school_active_edit_title.getText().toString())
                    .params("startTimeL", String.valueOf(activeStartTime))
                    .params("endTimeL", String.valueOf(activeEndTime))
                    .params("applyEndTimeL", String.valueOf(activeApplyEndTime))
                    .params("address",school_active_edit_location.getText().toString())
                    .params("activeNotice", notice_value)
                    .params("activeDes",school_active_edit_des.getText().toString())
                    .execute(new JsonCallback<Integer>(Integer.class,getApplicationContext()) {
                        // The progress dialog opens before the request starts, and both onError
                        // and onSuccess close it.
                        @Override
                        public void onBefore(BaseRequest request) {
                            super.onBefore(request);
                            showCommonSendAlertDialog("正在发布",ActiveUpdateEditActiviey.this);
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            closeCommonSendAlertDialog();
                            Toast.makeText(ActiveUpdateEditActiviey.this,"活动发布失败",Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuccess(Integer integer, Call call, Response response) {
                            closeCommonSendAlertDialog();
                            // The activity finishes only when the server returns 0; any other
                            // integer just closes the progress dialog with no message.
                            if (integer.equals(0)){
                                finish();
                            }
                        }
                    });
        }else {
            //有头像
            if (isAvatarChange){
                //修改了头像
                File f = new File(active_avatar_url);

                OkHttpUtils.post(API.SCHOOL_ACTIVE_CREATE_WITH_FILE)
                        .tag(this)
                        .params("id",activeDetailBean.getActivityId())
                        .params("name",school_active_edit_title.getText().toString())
                        .params("startTimeL", String.valueOf(activeStartTime))
                        .params("endTimeL", String.valueOf(activeEndTime))
                        .params("applyEndTimeL", String.valueOf(activeApplyEndTime))
                        .params("address",school_active_edit_location.getText().toString())
                        .params("activeNotice", notice_value)
                        .params("activeDes",school_active_edit_des.getText().toString())
                        .params("uuid",uuid.toString())
                        .params("file",f,f.getName())
                        .execute(new JsonCallback<Integer>(Integer.class,getApplicationContext()) {
                            @Override
                            public void onBefore(BaseRequest request) {
                                super.onBefore(request);
                                showCommonSendAlertDialog("正在发布",ActiveUpdateEditActiviey.this);
                            }

                            @Override
                            public void onError(Call call, Response response, Exception e) {
                                closeCommonSendAlertDialog();
                                Toast.makeText(ActiveUpdateEditActiviey.this,"活动发布失败",Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onSuccess(Integer integer, Call call, Response response) {
                                closeCommonSendAlertDialog();
                                if (integer.equals(0)){
                                    finish();
                                }
                            }
                        });
            }else {
                //没修改头像
                OkHttpUtils.post(API.SCHOOL_ACTIVE_CREATE)
                        .tag(this)
                        .params("id",activeDetailBean.getActivityId())
                        .params("name",school_active_edit_title.getText().toString())
                        .params("startTimeL", String.valueOf(activeStartTime))
                        .params("endTimeL", String.valueOf(activeEndTime))
                        .params("applyEndTimeL", String.valueOf(activeApplyEndTime))
                        .params("address",school_active_edit_location.getText().toString())
                        .params("activeNotice", notice_value)
                        .params("activeDes",school_active_edit_des.getText().toString())
                        .params("uuid",uuid.toString())
                        .params("activeAvatar",activeDetailBean.getActiveAvatar())
                        .execute(new JsonCallback<Integer>(Integer.class,getApplicationContext()) {
                            @Override
                            public void onBefore(BaseRequest request) {
                                super.onBefore(request);
                                showCommonSendAlertDialog("正在发布",ActiveUpdateEditActiviey.this);
                            }

                            @Override
                            public void onError(Call call, Response response, Exception e) {
                                closeCommonSendAlertDialog();
                                Toast.makeText(ActiveUpdateEditActiviey.this,"活动发布失败",Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onSuccess(Integer integer, Call call, Response response) {
                                closeCommonSendAlertDialog();
                                if (integer.equals(0)){
                                    finish();
                                }
                            }
                        });
            }

        }
    }


    /**
     * Creates the start-time dialog once and reuses it afterwards. show() runs before
     * window.setContentView because AlertDialog installs its own layout on the first show, which
     * would otherwise replace the picker view.
     */
    private void initStartTimePickerDialog(){
        if (start_time_picker_dialog == null){
            start_time_picker_dialog = new AlertDialog.Builder(this).create();
            start_time_picker_dialog.show();
            final Window window = start_time_picker_dialog.getWindow();

            final HomeWorkTimePicker timePicker = new HomeWorkTimePicker(this);
            timePicker.setTitle("活动开始时间");
            // The picker starts at the bean's saved start time; because the dialog is reused, it
            // is not reset to a later choice.
            timePicker.setDate(activeDetailBean.getStartTime());
            timePicker.setDataSelectListener(new HomeWorkTimePicker.dataSelectListener() {
                @Override
                public void getSelectDate(String dataSelectStr, long data) {
                    activeStartTime = data;
                    // Rejects a start that is not more than 6000 ms before a set end. Example: end
                    // 1,000,000 and a picked start of 995,000 give 994,000 <= 995,000, so the
                    // start is reset to -1 and its label cleared. The signup deadline is not
                    // checked here; setSendColor still blocks it.
                    if (activeStartTime!= -1 && activeEndTime!=-1 && activeEndTime - 60*100 <= activeStartTime){
                        Toast.makeText(ActiveUpdateEditActiviey.this,"活动结束时间必须大于开始时间",Toast.LENGTH_SHORT).show();
                        activeStartTime = -1;
                        school_active_show_start_time.setText("");
                    }else {
                        school_active_show_start_time.setText(dataSelectStr);
                    }
                    // Runs after either outcome so a rejected choice also disables sending.
                    setSendColor();
                    if (start_time_picker_dialog.isShowing()){
                        start_time_picker_dialog.dismiss();
                    }
                }

                @Override
                public void dismiss() {
                    if (start_time_picker_dialog.isShowing()){
                        start_time_picker_dialog.dismiss();
                    }
                }
            });

            // Docks the picker at the bottom of the screen with the dialog animation style.
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.alertDialog_Anim);
            window.setContentView(timePicker);
        }else {
            start_time_picker_dialog.show();
        }
    }

    /**
     * Same lazy create-and-reuse pattern as the start picker, initialised from the bean's end
     * time.
     */
    private void initEndTimePickerDialog(){
        if (end_time_picker_dialog == null){
            end_time_picker_dialog = new AlertDialog.Builder(this).create();
            end_time_picker_dialog.show();
            final Window window = end_time_picker_dialog.getWindow();

            final HomeWorkTimePicker timePicker = new HomeWorkTimePicker(this);
            timePicker.setTitle("活动结束时间");
            timePicker.setDate(activeDetailBean.getEndTime());
            timePicker.setDataSelectListener(new HomeWorkTimePicker.dataSelectListener() {
                @Override
                public void getSelectDate(String dataSelectStr, long data) {
                    activeEndTime = data;
                    // Applies the same 6000 ms rule from the end side. A rejected end is reset to
                    // -1 and its label cleared, so the user must pick again.
                    if (activeStartTime!= -1 && activeEndTime!=-1 && activeEndTime - 60*100 <= activeStartTime){
                        Toast.makeText(ActiveUpdateEditActiviey.this,"活动结束时间必须大于开始时间",Toast.LENGTH_SHORT).show();
                        activeEndTime = -1;
                        school_active_show_end_time.setText("");
                    }else {
                        school_active_show_end_time.setText(dataSelectStr);
                    }
                    setSendColor();
                    if (end_time_picker_dialog.isShowing()){
                        end_time_picker_dialog.dismiss();
                    }
                }

                @Override
                public void dismiss() {
                    if (end_time_picker_dialog.isShowing()){
                        end_time_picker_dialog.dismiss();
                    }
                }
            });

            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.alertDialog_Anim);
            window.setContentView(timePicker);
        }else {
            end_time_picker_dialog.show();
        }
    }

    /**
     * Same lazy pattern for the signup deadline, initialised from the bean's deadline.
     */
    private void initApplyEndTimePickerDialog(){
        if (apply_end_time_picker_dialog == null){
            apply_end_time_picker_dialog = new AlertDialog.Builder(this).create();
            apply_end_time_picker_dialog.show();
            final Window window = apply_end_time_picker_dialog.getWindow();

            final HomeWorkTimePicker timePicker = new HomeWorkTimePicker(this);
            timePicker.setTitle("活动截止报名时间");
            timePicker.setDate(activeDetailBean.getApplyEndTime());
            timePicker.setDataSelectListener(new HomeWorkTimePicker.dataSelectListener() {
                @Override
                public void getSelectDate(String dataSelectStr, long data) {
                    activeApplyEndTime = data;
                    // Rejects only a deadline strictly later than a set start; an equal time is
                    // kept. The deadline is not compared with the end time.
                    if (activeStartTime!= -1 && activeApplyEndTime!=-1 && activeApplyEndTime > activeStartTime){
                        Toast.makeText(ActiveUpdateEditActiviey.this,"活动截止报名时间必须小于活动开始时间",Toast.LENGTH_SHORT).show();
                        activeApplyEndTime = -1;
                        school_active_show_apply_end.setText("");
                    }else {
                        school_active_show_apply_end.setText(dataSelectStr);
                    }
                    setSendColor();
                    if (apply_end_time_picker_dialog.isShowing()){
                        apply_end_time_picker_dialog.dismiss();
                    }
                }

                @Override
                public void dismiss() {
                    if (apply_end_time_picker_dialog.isShowing()){
                        apply_end_time_picker_dialog.dismiss();
                    }
                }
            });

            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.alertDialog_Anim);
            window.setContentView(timePicker);
        }else {
            apply_end_time_picker_dialog.show();
        }
    }


    /**
     * Dismisses any dialog still showing, so no dialog window outlives the activity, and drops
     * every dialog reference.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (imagePicker!=null){
            // Only this activity's reference is dropped; the shared picker instance keeps its
            // configuration.
            imagePicker = null;
        }
        if (start_time_picker_dialog!=null){
            if (start_time_picker_dialog.isShowing()){
                start_time_picker_dialog.dismiss();
            }
            start_time_picker_dialog = null;
        }
        if (end_time_picker_dialog!=null){
            if (end_time_picker_dialog.isShowing()){
                end_time_picker_dialog.dismiss();
            }
            end_time_picker_dialog = null;
        }
        if (apply_end_time_picker_dialog!= null){
            if (apply_end_time_picker_dialog.isShowing()){
                apply_end_time_picker_dialog.dismiss();
            }
            apply_end_time_picker_dialog = null;
        }
        if (active_notice_dialog!= null){
            if (active_notice_dialog.isShowing()){
                active_notice_dialog.dismiss();
            }
            active_notice_dialog = null;
        }
        if (exitAlertDialog!= null){
            if (exitAlertDialog.isShowing()){
                exitAlertDialog.dismiss();
            }
            exitAlertDialog = null;
        }
    }


    /**
     * 退出dialog
     */
    private void showLogOutAlertDialog() {
        // Builds a full-screen confirmation on first use with the app's common dialog layout. The
        // logout_layout view and the cancel button only dismiss it; the confirm button finishes
        // the activity without sending anything.
        if (exitAlertDialog == null) {
            exitAlertDialog = new AlertDialog.Builder(this, R.style.SendNoticeDialog).create();
            exitAlertDialog.show();

            Window window = exitAlertDialog.getWindow();

            // Content is set after show() for the same reason as the picker dialogs, and the
            // window is stretched to fill the screen.
            window.setContentView(R.layout.app_common_dialog);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

            final RelativeLayout logout_layout = (RelativeLayout) window.findViewById(R.id.logout_layout);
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
     * 普通通知提醒Dialog
     */
    private void showNoticeAlertDialog(){
        // Builds the reminder list dialog once. Tapping a row makes it the only selected option,
        // refreshes the rows and dismisses the dialog; the dismiss listener then copies the
        // selection into notice_value and the label.
        if (active_notice_dialog == null){
            View view = LayoutInflater.from(this).inflate(R.layout.school_active_notice_dialog,null);
            TextView dialog_title;
            ListView listview;
            dialog_title = (TextView) view.findViewById(R.id.dialog_title);
            listview = (ListView) view.findViewById(R.id.dialog_listview);

            dialog_title.setText("活动提醒时间");

            final TimeListAdapter adapter = new TimeListAdapter();
            listview.setAdapter(adapter);

            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Clearing every option first keeps at most one bean selected, which the
                    // dismiss listener relies on when it stops at the first match.
                    for (NoticeTimeBean bean : active_notice_times){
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

            WindowManager.LayoutParams lParams = active_notice_dialog.getWindow().getAttributes();
            // Fixed height of 340 dp converted to pixels; the width is three quarters of the
            // display, e.g. 810 px on a 1080 px wide screen.
            lParams.height = UIUtils.dip2px(this, 340);
            lParams.width = (int) (display.getWidth() * 0.75); // 宽度为屏幕的0.75倍大小
            active_notice_dialog.getWindow().setAttributes(lParams);

            // Also runs when the dialog closes by back press or outside tap, then rewrites the
            // label from whichever option is still selected.
            active_notice_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    for (NoticeTimeBean bean : active_notice_times){
                        if (bean.isSelect){
                            notice_value = bean.getValue();
                            school_active_notice_time.setText("提前" + bean.getShowTime());
                            break;
                        }
                    }
                }
            });
        }else {
            // Reshows the existing dialog, whose adapter still highlights the last selection.
            if (!active_notice_dialog.isShowing()){
                active_notice_dialog.show();
            }
        }
    }

    /**
     * Builds the six reminder options, pairing each label with its value, e.g. 30 minutes with
     * "0.5" and 1 day with "24". One option is preselected and the label set to match, so it must
     * run after the views are bound.
     */
    private void initNoticeTimes(){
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

        if (activeDetailBean!=null){
            notice_value = activeDetailBean.getActiveNotice();
            // A saved value outside the six strings selects no option and leaves the label
            // unchanged, while that value is still sent as activeNotice.
            if (notice_value.equals("0.5")){
                school_active_notice_time.setText("提前30分钟");
                time1.setSelect(true);
            }else if (notice_value.equals("1")){
                school_active_notice_time.setText("提前1小时");
                time2.setSelect(true);
            }else if (notice_value.equals("2")){
                school_active_notice_time.setText("提前2小时");
                time3.setSelect(true);
            }else if (notice_value.equals("4")){
                school_active_notice_time.setText("提前4小时");
                time4.setSelect(true);
            }else if (notice_value.equals("12")){
                school_active_notice_time.setText("提前12小时");
                time5.setSelect(true);
            }else if (notice_value.equals("24")){
                school_active_notice_time.setText("提前1天");
                time6.setSelect(true);
            }
        }else {
            // Without a bean the default is "1", shown as the 1-hour option.
            notice_value = "1";
            time2.setSelect(true);
            school_active_notice_time.setText("提前1小时");
        }

        // List order fixes the row positions that the dialog's click handler indexes into.
        active_notice_times.add(time1);
        active_notice_times.add(time2);
        active_notice_times.add(time3);
        active_notice_times.add(time4);
        active_notice_times.add(time5);
        active_notice_times.add(time6);
    }

    /*******************************************TextChangedWacther********************************************/
    TextWatcher activeNameEditWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.toString().trim().length()>0){
                isActiveNameNotNull = true;
            }else {
                isActiveNameNotNull = false;
            }
            // The limit is tested on trimmed text but cut on the raw text. With 17 characters, the
            // first 16 are kept. setText then re-enters this watcher with 16 characters, which
            // passes the check, and the cursor is moved to the end.
            if (s.toString().trim().length()>16){
                String editable = s.toString().substring(0,16);
                school_active_edit_title.setText(editable);
                school_active_edit_title.setSelection(school_active_edit_title.getText().toString().length());
                Toast.makeText(ActiveUpdateEditActiviey.this, "活动标题不能超过16个字", Toast.LENGTH_SHORT).show();
            }
            setSendColor();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Same pattern for the location with a 32-character cap, driving isActiveLocationNotNull.
     */
    TextWatcher activeLocationEditWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.toString().trim().length()>0){
                isActiveLocationNotNull = true;
            }else {
                isActiveLocationNotNull = false;
            }
            if (s.toString().trim().length()>32){
                String editable = s.toString().substring(0,32);
                school_active_edit_location.setText(editable);
                school_active_edit_location.setSelection(school_active_edit_location.getText().toString().length());
                Toast.makeText(ActiveUpdateEditActiviey.this, "活动地址不能超过32个字", Toast.LENGTH_SHORT).show();
            }
            setSendColor();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Same pattern for the description with a 140-character cap, driving isActiveDesNotNull.
     */
    TextWatcher activeDesEditWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.toString().trim().length()>0){
                isActiveDesNotNull = true;
            }else {
                isActiveDesNotNull = false;
            }
            if (s.toString().trim().length()>140){
                String editable = s.toString().substring(0,140);
                school_active_edit_des.setText(editable);
                school_active_edit_des.setSelection(school_active_edit_des.getText().toString().length());
                Toast.makeText(ActiveUpdateEditActiviey.this, "活动介绍不能超过140个字", Toast.LENGTH_SHORT).show();
            }
            setSendColor();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /******************************************************Bean*****************************************/
    class NoticeTimeBean{
        /**
         * Label shown in the list and, prefixed, in the reminder row.
         */
        private String showTime;
        /**
         * String sent to the server as activeNotice.
         */
        private String value;
        /**
         * Read directly as a field by the adapter and the dismiss listener as well as through
         * isSelect().
         */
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

    /**
     * 普通通知列表适配器
     */
    class TimeListAdapter extends BaseAdapter{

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
            // Reuses a recycled row through its tagged holder, inflating a new row only when none
            // is given. The selected option is drawn in a highlight color and the others in the
            // normal text color.
            ViewHolder viewHolder;
            if (convertView == null){
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(ActiveUpdateEditActiviey.this).inflate(R.layout.school_active_notice_dialog_item,null);
                viewHolder.dialog_item_time = (TextView) convertView.findViewById(R.id.dialog_item_time);
                convertView.setTag(viewHolder);
            }else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.dialog_item_time.setText(active_notice_times.get(position).getShowTime());
            if (active_notice_times.get(position).isSelect){
                viewHolder.dialog_item_time.setTextColor(Color.parseColor("#37aeff"));
            }else {
                viewHolder.dialog_item_time.setTextColor(Color.parseColor("#333333"));
            }
            return convertView;
        }

        /**
         * Caches the row's text view so recycled rows skip findViewById.
         */
        class ViewHolder{
            TextView dialog_item_time;
        }
    }

}
