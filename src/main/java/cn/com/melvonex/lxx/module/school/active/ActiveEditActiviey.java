/*
 * Runs the screen where a user composes a school activity and posts it to the server. init fills
 * the reminder options and fetches the class list. Each input (chosen classes, three timestamps
 * from pickers, text fields, optional image) updates a flag or field and then calls setSendColor,
 * which sets isSendOk and tints the confirm button. A confirm tap is accepted only when isSendOk
 * holds and the tap is debounced; sendActiveToService then posts a multipart request when an image
 * is chosen and a plain one otherwise. Dialogs are built on first use, reused afterwards, and
 * dismissed and released in onDestroy.
 */
package cn.com.melvonex.lxx.module.school.active;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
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
import android.widget.LinearLayout;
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
import cn.com.melvonex.lxx.common.utils.NetworkUtils;
import cn.com.melvonex.lxx.common.utils.SoftInputUtils;
import cn.com.melvonex.lxx.common.utils.UIUtils;
import cn.com.melvonex.lxx.config.API;
import cn.com.melvonex.lxx.config.callback.JsonCallback;
import cn.com.melvonex.lxx.module.school.active.chooseclass.ActiveChoosePersonActivity;
import cn.com.melvonex.lxx.module.school.homework.bean.HomeWorkChooseBean;
import cn.com.melvonex.lxx.module.school.homework.bean.HomeWorkChooseBeanList;
import cn.com.melvonex.lxx.module.school.homework.edit.HomeWorkTimePicker;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.request.BaseRequest;
import com.lzy.okhttputils.request.GetRequest;
import com.lzy.okhttputils.request.PostRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Response;

/**
 * One listener serves every tappable view on the screen; onClick routes each tap by comparing the
 * view id.
 */
public class ActiveEditActiviey extends BaseActivity implements View.OnClickListener {




    /**
     * View references assigned in findViewById; later methods and the watchers dereference them
     * without null checks.
     */
    private ImageView                  app_common_back;
    private TextView                   app_common_title;
    private TextView                   app_common_edit;
    private RelativeLayout             homework_edit_send_person;
    private TextView                   choose_person_select_persons;
    private EditText school_active_edit_title;
    private ImageView                  school_active_img_delete;
    private ImageView                  school_active_show_img;
    private EditText school_active_edit_des;
    private TextView                   school_active_notice_time;
    private RelativeLayout school_active_notice;
    private EditText school_active_edit_location;
    private TextView                   school_active_show_apply_end;
    private RelativeLayout             school_active_apply_end_time;
    private TextView                   school_active_show_end_time;
    private RelativeLayout             school_active_end_time;
    private TextView                   school_active_show_start_time;
    private RelativeLayout             school_active_start_time;

    /**
     * Dialogs are created on first use by their show or init methods and kept for reuse, so a
     * picker reopens in the state it was left; onDestroy dismisses them and clears the references.
     */
    private AlertDialog                apply_end_time_picker_dialog;
    private AlertDialog                end_time_picker_dialog;
    private AlertDialog                start_time_picker_dialog;
    private AlertDialog                exitAlertDialog;

    //开关参数 禁止多次点击
    private long                       lastClickTime=0;
    /**
     * In milliseconds. A confirm tap is accepted only if more than this has passed since the last
     * accepted one, e.g. accepted at 5000, then 5800 is ignored (800 is not over 1000) and 6100 is
     * accepted.
     */
    public final  int                       MIN_CLICK_DELAY_TIME = 1000;
    /**
     * 是否选择了人
     */
    private boolean isChoosePerson = false;
    /**
     * 活动标题是否为空
     */
    private boolean isActiveNameNotNull = false;
    /**
     * 地点是否为空
     */
    private boolean isActiveLocationNotNull = false;
    /**
     * 活动描述是否为空
     */
    private boolean isActiveDesNotNull = false;
    /**
     * 是否选择了活动图片
     */
    private boolean isActiveAvatarNotNull = false;

    /**
     * 活动开始时间
     */
    private long    activeStartTime         = -1;
    /**
     * 活动结束时间
     */
    private long    activeEndTime           = -1;
    /**
     * 报名结束时间
     */
    private long    activeApplyEndTime      = -1;


    /**
     * Full class list, with each bean's isSelect flag marking chosen classes; it comes from the
     * server or from the chooser's result, and it is passed back into the chooser so the selection
     * can be carried over.
     */
    public ArrayList<HomeWorkChooseBean> send_persons;
    /**
     * Ids of the selected classes, rebuilt from scratch on each selection; it stays null until the
     * server returns exactly one class or the chooser returns a non-empty selection. getClassIds
     * reads it.
     */
    public ArrayList<Long> s_class_id = null;
    /**
     * Selected class names joined for display in the recipient row.
     */
    private String choose_class_title="";



    //图片选择控件
    public ImagePicker imagePicker;
    /**
     * Request code for ImageGridActivity; onActivityResult also requires result code 1004 before
     * it reads the picked images.
     */
    private   final  int    REQUEST_CODE_GALLERY        = 1000;
    /*
        请求标识
     */
    private UUID         uuid;

    /**
     * Cached outcome of setSendColor; onClick reads it rather than re-checking every field on each
     * tap.
     */
    private boolean isSendOk = false;

    /**
     * Inflates the screen layout; the views read by findViewById come from it.
     */
    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.school_active_edit);
    }

    /**
     * Must run before setListener and init, because both use these fields straight away.
     */
    @Override
    protected void findViewById() {
       app_common_back=(ImageView) findViewById(R.id.app_common_back);
        app_common_title=(TextView) findViewById(R.id.app_common_title);
        app_common_edit=  (TextView) findViewById(R.id.app_common_edit);
        homework_edit_send_person=(RelativeLayout) findViewById(R.id.homework_edit_send_person);
        choose_person_select_persons=(TextView) findViewById(R.id.choose_person_select_persons);

        school_active_edit_title=(EditText) findViewById(R.id.school_active_edit_title);

        school_active_start_time=(RelativeLayout) findViewById(R.id.school_active_start_time);
        school_active_end_time=(RelativeLayout) findViewById(R.id.school_active_end_time);
        school_active_apply_end_time=(RelativeLayout) findViewById(R.id.school_active_apply_end_time);

        school_active_show_start_time=(TextView) findViewById(R.id.school_active_show_start_time);
        school_active_show_end_time=(TextView) findViewById(R.id.school_active_show_end_time);
        school_active_show_apply_end=(TextView) findViewById(R.id.school_active_show_apply_end);

        school_active_edit_location=(EditText) findViewById(R.id.school_active_edit_location);
        school_active_notice=(RelativeLayout) findViewById(R.id.school_active_notice);
        school_active_notice_time=(TextView) findViewById(R.id.school_active_notice_time);
        school_active_edit_des=(EditText) findViewById(R.id.school_active_edit_des);
        school_active_show_img=(ImageView) findViewById(R.id.school_active_show_img);
        school_active_img_delete=(ImageView) findViewById(R.id.school_active_img_delete);

    }

    /**
     * The TextWatcher fields are instance initializers, so they are already set at construction
     * even though they are declared further down the class.
     */
    @Override
    protected void setListener() {
        app_common_back.setOnClickListener(this);
        app_common_edit.setOnClickListener(this);
        homework_edit_send_person.setOnClickListener(this);

        school_active_start_time.setOnClickListener(this);
        school_active_end_time.setOnClickListener(this);
        school_active_apply_end_time.setOnClickListener(this);

        school_active_show_img.setOnClickListener(this);
        school_active_img_delete.setOnClickListener(this);

        school_active_notice.setOnClickListener(this);

        //监听
        school_active_edit_title.addTextChangedListener(activeNameEditWatcher);
        school_active_edit_location.addTextChangedListener(activeLocationEditWatcher);
        school_active_edit_des.addTextChangedListener(activeDesEditWatcher);

    }
    /**
     * Sets the header texts, creates the request id, prepares the reminder options and then
     * requests the class list.
     */
    @Override
    protected void init() {
        //设置title
        app_common_title.setText("创建活动");
        app_common_edit.setText("确定");
        // Generated once per screen instance, so repeated sends from the same screen carry the
        // same value; only the image upload request includes it.
        uuid = UUID.randomUUID();

        // Must run before the reminder dialog can open, because TimeListAdapter reads
        // active_notice_times; it also sets notice_value, which both send requests include.
        initNoticeTimes();

        loadDataFromNet();
    }


    /**
     * The blocks are separate ifs rather than else-ifs; each one compares the tapped view against
     * a single view's id.
     */
    @Override
    public void onClick(View v) {

        if(v.getId()==app_common_back.getId()){
            // Drops the selection before asking for confirmation, so if the user cancels and
            // reopens the chooser, it starts without the earlier list. isChoosePerson and
            // s_class_id keep their previous values.
            send_persons=null;
            showLogOutAlertDialog();
        }
        // The confirm tap sends only when setSendColor last found every required input valid;
        // otherwise it shows the first missing item.
        if(v.getId()==app_common_edit.getId()){
            //发送
            if(isSendOk){
                    //防重复点击
                    long currentTime = Calendar.getInstance().getTimeInMillis();
                    // Uses wall-clock milliseconds; lastClickTime changes only for an accepted
                    // tap, so rapid repeated taps cannot start a second request within the window.
                    if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
                        lastClickTime = currentTime;
                        sendActiveToService();
                    }
            }else {
                Toast.makeText(this, getTips(), Toast.LENGTH_SHORT).show();
            }

        }

        // With no list yet, the chooser opens empty; otherwise the current list, including each
        // isSelect flag, goes along under select_persons.
        if(v.getId()==homework_edit_send_person.getId()){
            if(send_persons==null){
                startActivityForResult(new Intent(this, ActiveChoosePersonActivity.class), CHOOSE_SEND_PERSON);
            }else {
                Intent intent=new Intent(this, ActiveChoosePersonActivity.class);
                intent.putExtra("select_persons", send_persons);
                startActivityForResult(intent, CHOOSE_SEND_PERSON);
            }
        }
        if(v.getId()==school_active_start_time.getId()){
            // Hides the keyboard before the bottom-anchored picker dialog is shown.
            SoftInputUtils.closedSoftInput(this);
            //活动开始时间
            initStartTimePickerDialog();
        }

        if(v.getId()==school_active_end_time.getId()){
            SoftInputUtils.closedSoftInput(this);
            //活动结束时间
            initEndTimePickerDialog();
        }

        if(v.getId()==school_active_apply_end_time.getId()){
            SoftInputUtils.closedSoftInput(this);
            //活动报名截至时间
            initApplyEndTimePickerDialog();
        }

        if(v.getId()==school_active_notice.getId()){
            //消息提醒
            showNoticeAlertDialog();
        }

        // Opens the gallery only while no image is chosen; once an image is set, tapping it does
        // nothing until the delete icon clears it.
        if(v.getId()==school_active_show_img.getId()){
            if(!isActiveAvatarNotNull){
                //图片选择控件
                initPhotoSelectWidget();
                //从相册中选择
                Intent intent = new Intent(ActiveEditActiviey.this, ImageGridActivity.class);
                startActivityForResult(intent, REQUEST_CODE_GALLERY);
            }
        }
        // Clears the image state and restores the placeholder bitmap. setSendColor is not called
        // because the image is not part of the send-ready test; it only chooses which endpoint
        // sendActiveToService uses.
        if(v.getId()==school_active_img_delete.getId()){
            //删除图片
            if(isActiveAvatarNotNull){
                active_avatar_url="";
                isActiveAvatarNotNull = false;
                BitmapDrawable draw = (BitmapDrawable) getResources().getDrawable(R.mipmap.school_active_pic_add);
                Bitmap bitmap= draw.getBitmap();
                school_active_show_img.setImageBitmap(bitmap);
                school_active_img_delete.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 获取tips
     */
    public String getTips(){

      // Tests the inputs in a fixed order (recipients, title, start, end, application deadline,
      // location, description) and names the first one missing. The last fallback covers cases
      // where all of these are present but setSendColor still refused, such as the ordering rules
      // between the timestamps.
      String en=  !isChoosePerson ?"请选择发送对象":
              (!isActiveNameNotNull?"请填写活动的标题":
                      (activeStartTime==-1?"请填写活动的开始时间":(
                             activeEndTime==-1?"请填写活动的结束时间":
                                     (activeApplyEndTime==-1?"请填写活动的报名截止时间":
                                             (!isActiveLocationNotNull?"请填写活动地点":(
                                                     !isActiveDesNotNull?"请填写活动介绍":"请检查填写的内容是否存在空"
                                             ))
                                     )
                                     
                      )));
        return en;
    }

    /**
     * 设置发送的颜色
     */
    public void setSendColor(){

        // Send-ready needs selected classes and non-blank title, location and description. All
        // three times must be set, the start must be more than 4000 ms before the end, and the
        // application deadline must not be after the start. Example: start 10000, end 20000,
        // deadline 10000 gives 10000 < 16000 and 10000 <= 10000, so the screen is ready. The image
        // is not required.
        if(isChoosePerson&&isActiveNameNotNull&&activeEndTime!=-1&&activeStartTime!=-1
                &&(activeStartTime<activeEndTime-4000)
                &&isActiveLocationNotNull&&isActiveDesNotNull
                &&(activeApplyEndTime!=-1&&activeApplyEndTime<=activeStartTime)
        ){
            //满足发送需求
            isSendOk=true;
            // The confirm text colour is the only visual cue of the ready state; it switches
            // between the two values on every call.
            app_common_edit.setTextColor(Color.parseColor("#FFFFFF"));
        }else {
            isSendOk=false;
            app_common_edit.setTextColor(Color.parseColor("#c6e8ff"));
        }

    }

    /**
     * 图片选择控件
     */
    public void initPhotoSelectWidget(){
        // ImagePicker.getInstance supplies the picker; the null check means it is configured only
        // on the first gallery tap of this screen. It is set for a single image with a camera
        // entry and no cropping.
        if(imagePicker==null){
            imagePicker = ImagePicker.getInstance();
            imagePicker.setImageLoader(new GlideImageLoader());   //设置图片加载器
            imagePicker.setMultiMode(false);                      //设置单选模式
            imagePicker.setShowCamera(true);                      //显示拍照按钮
            imagePicker.setCrop(false);                           //不裁剪
            imagePicker.setSaveRectangle(true);                   //是否按矩形区域保存
            imagePicker.setSelectLimit(1);                        //选中数量限制
            imagePicker.setStyle(CropImageView.Style.RECTANGLE);  //裁剪框的形状
            imagePicker.setFocusWidth(800);                       //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
            imagePicker.setFocusHeight(800);                      //裁剪框的高度。单位像素（圆形自动取宽高最小值）
            imagePicker.setOutPutX(1000);                         //保存文件的宽度。单位像素
            imagePicker.setOutPutY(1000);                         //保存文件的高度。单位像素
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The chooser result is handled whenever the request code matches, whatever the result
        // code. With null data the earlier selection stays, and setSendColor still runs.
        if(requestCode==CHOOSE_SEND_PERSON){
            ArrayList<HomeWorkChooseBean> selectbeans=null;
            if(data!=null){
                try {

                    // Replaces the list with the chooser's version. A failing cast or read is
                    // caught and only logged, so the remaining state stays as it was before.
                    send_persons= (ArrayList<HomeWorkChooseBean>) data.getSerializableExtra("select_persons");
                    if(send_persons!=null&&send_persons.size()>0){
                        selectbeans=getSelectedBeans(send_persons);
                    }
                    // Rebuilds ids and label from the selected beans only; e.g. classes A (id 3)
                    // and B (id 7) selected give the label "A B " and ids [3, 7].
                    if(selectbeans!=null&&selectbeans.size()>0){
                        isChoosePerson=true;

                        s_class_id = new ArrayList<Long>();
                        choose_class_title="";
                        for (int i=0;i<selectbeans.size();i++){
                            choose_class_title += (selectbeans.get(i).getClassName()+" ");
                            s_class_id.add(Long.valueOf(selectbeans.get(i).getClassId()));
                        }
                        choose_person_select_persons.setText(choose_class_title);
                    }else {
                        // An empty selection clears the flag and the label, but s_class_id keeps
                        // the ids from the previous selection.
                        isChoosePerson=false;
                        choose_person_select_persons.setText("");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            setSendColor();
        }
        //图片选择返回
        if(resultCode == 1004){
            if (data != null && requestCode == REQUEST_CODE_GALLERY) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");

                if (images != null && images.size() > 0) {
                    active_avatar_url=images.get(0).path;
                    isActiveAvatarNotNull = true;
                    setSendColor();
                    // Shows a thumbnail built from the file path at 800 by 800, not the full
                    // image; the path itself is kept for the upload.
                    school_active_show_img.setImageBitmap(ImageUtils.getImageThumbnail(images.get(0).path, 800, 800));
                    school_active_img_delete.setVisibility(View.VISIBLE);
                }else {
                    // An empty result clears the image state but leaves the displayed bitmap and
                    // the delete icon as they were.
                    active_avatar_url="";
                    isActiveAvatarNotNull = false;
                }

            }
        }
    }


    /**
     * 获取选中的班级
     */
    public ArrayList<HomeWorkChooseBean> getSelectedBeans(ArrayList<HomeWorkChooseBean> beans){
        // Returns a new list of the beans whose isSelect is true, in their original order; it is
        // empty when none are selected.
        ArrayList<HomeWorkChooseBean> selectbeans=new ArrayList<>();

        for(HomeWorkChooseBean item:beans){
            if(item.isSelect()){
                //选中的班级
                selectbeans.add(item);
            }
        }
        return selectbeans;
    }

    //传递的参数是学校班级id 用，分隔 1,2,3 注意不能存在空格
    public String getClassIds(){
        // Joins the ids with commas and then cuts the trailing comma, e.g. [3, 7] becomes "3,7,"
        // and then "3,7". An empty list gives "".
        StringBuffer buffer = new StringBuffer();
        String class_ids = "";
        if(s_class_id.size()>0){
            for(Long id:s_class_id){
                buffer.append(id+",");
            }
            buffer.setLength(buffer.length()-1);
            class_ids = buffer.toString();
        }
        return  class_ids;
    }

    public void loadDataFromNet(){

        // Without a network the request is skipped entirely, so no class is pre-selected and the
        // user must pick recipients through the chooser.
        if(!NetworkUtils.isNetworkAvailable(this)){
            Toast.makeText(getApplication(),"请检查网络状态，当前网络不可用",Toast.LENGTH_SHORT).show();
            return;
        }

        ((GetRequest) OkHttpUtils.get(API.HomeWork_Send_Object_List).tag(this)).execute
                (new JsonCallback<HomeWorkChooseBeanList>(HomeWorkChooseBeanList.class,
                        getApplicationContext(), 1) {

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        Toast.makeText(ActiveEditActiviey.this
                                .getApplication(),"获取班级列表失败",Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(HomeWorkChooseBeanList homeWorkChooseBeanList,
                                          Call call, Response response) {
                        if(homeWorkChooseBeanList!=null){

                            // The server list is stored even when it has several classes, so the
                            // chooser later receives it. Only a list of exactly one class is
                            // auto-selected.
                            send_persons = homeWorkChooseBeanList.getResult();

                            if(send_persons!=null){
                                if(send_persons.size()==1){

                                    s_class_id = new ArrayList<Long>();
                                    choose_class_title="";

                                    // Marking the single bean as selected makes it appear chosen
                                    // when the list is later passed to the chooser, and it fills
                                    // the label, flag and id list just as a chooser result would.
                                    send_persons.get(0).setSelect(true);
                                    choose_person_select_persons.setText(send_persons.get(0).getClassName());
                                    isChoosePerson=true;

                                    choose_class_title=send_persons.get(0).getClassName();
                                    //班级id数组
                                    s_class_id.add(Long.valueOf(send_persons.get(0).getClassId()));
                                    setSendColor();
                                }

                            }

                        }else {
                            // Only a null response body reaches this message; an empty result list
                            // is silently left without selection.
                            Toast.makeText(getApplication(),"班级列表为空",Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }


    /**
     * Request code for the class chooser, matched in onActivityResult.
     */
    public static final int CHOOSE_SEND_PERSON = 100;//选择发送对象


    /*
       执行发送操作
     */
    private void sendActiveToService(){

        // Chooses the upload endpoint from whether an image is set. Both requests send the title,
        // the three times as millisecond strings, the address, the reminder value, the description
        // and the comma-joined class ids; the image request also adds the uuid and the file part.
        if(isActiveAvatarNotNull){
            // Built from the local path stored when the image was picked.
            File f = new File(active_avatar_url);
            ((PostRequest) ((PostRequest) ((PostRequest) ((PostRequest) ((PostRequest) ((PostRequest) ((PostRequest) OkHttpUtils.post(API.SCHOOL_ACTIVE_CREATE_WITH_FILE)
                    .tag(this)
                    .params("name", school_active_edit_title.getText().toString(), new boolean[0])
                    .params("startTimeL", String.valueOf(activeStartTime), new boolean[0])
                    .params("endTimeL", String.valueOf(activeEndTime), new boolean[0])
                    .params("applyEndTimeL", String.valueOf(activeApplyEndTime), new boolean[0]))
                    .params("address", school_active_edit_location.getText().toString(), new boolean[0]))
                    .params("activeNotice", notice_value, new boolean[0]))
                    .params("activeDes", school_active_edit_des.getText().toString(), new boolean[0]))
                    .params("classIdStr", getClassIds(), new boolean[0]))
                    .params("uuid", uuid.toString(), new boolean[0]))
                    .params("file", f,f.getName()))
                    .execute(new JsonCallback<Integer>(Integer.class, getApplicationContext()){

                        // Shows the progress dialog before the request goes out; onError and
                        // onSuccess both close it.
                        @Override
                        public void onBefore(BaseRequest request) {
                            super.onBefore(request);
                            String text = "正在发布";
                            showCommonSendAlertDialog(text,ActiveEditActiviey.this);
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            closeCommonSendAlertDialog();
                            Toast.makeText(ActiveEditActiviey.this,"活动发布失败",Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuccess(Integer integer, Call call, Response response) {
                            closeCommonSendAlertDialog();
                            // The server's integer result decides the outcome: only 0 closes the
                            // screen. Any other value just closes the progress dialog and leaves
                            // the form open without a message.
                            if(integer.equals(0)){
                                finish();

                            }

                        }
                    });
        }else {
            ((PostRequest) ((PostRequest) ((PostRequest) ((PostRequest) ((PostRequest) OkHttpUtils.post(API.SCHOOL_ACTIVE_CREATE)
                    .tag(this)
                    .params("name",school_active_edit_title.getText().toString(),new boolean[0])
                    .params("startTimeL",String.valueOf(activeStartTime),new boolean[0])
                    .params("endTimeL",String.valueOf(activeEndTime),new boolean[0])
                    .params("applyEndTimeL",String.valueOf(activeApplyEndTime),new boolean[0]))
                    .params("address",school_active_edit_location.getText().toString(),new boolean[0]))
                    .params("activeNotice",notice_value,new boolean[0]))
                    .params("activeDes",school_active_edit_des.getText().toString(),new boolean[0]))
                    .params("classIdStr",getClassIds(),new boolean[0]))
                    .execute(new JsonCallback<Integer>(Integer.class, getApplicationContext()){

                        @Override
                        public void onBefore(BaseRequest request) {
                            super.onBefore(request);
                            String text = "正在发布";
                            showCommonSendAlertDialog(text,ActiveEditActiviey.this);
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            closeCommonSendAlertDialog();
                            Toast.makeText(ActiveEditActiviey.this,"活动发布失败",Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuccess(Integer integer, Call call, Response response) {
                            closeCommonSendAlertDialog();
                            if(integer.equals(0)){
                                finish();

                            }

                        }
                    });
        }
    }

    /**
     * 初始化开始时间
     */
    private void initStartTimePickerDialog() {
        // The dialog is created and shown before its window content is replaced, because
        // AlertDialog installs its own layout when first shown. The picker's initial date is the
        // time the dialog was first created, and later taps reopen the same dialog.
        if(start_time_picker_dialog == null){
            start_time_picker_dialog = new AlertDialog.Builder(this).create();
            start_time_picker_dialog.show();
            Window window = start_time_picker_dialog.getWindow();
            HomeWorkTimePicker timePicker = new HomeWorkTimePicker(this);

            timePicker.setTitle("活动开始时间");
            timePicker.setDate(new Date().getTime());
            timePicker.setDataSelectListener(new HomeWorkTimePicker.dataSelectListener() {
                @Override
                public void getSelectDate(String dataSelectStr,long data) {
                    // The new value is stored first and then validated. It is rejected when an end
                    // is set and end minus 6000 is at or below the start; e.g. with end 100000,
                    // start 94000 is rejected (94000 <= 94000) and 93999 is accepted. It is also
                    // rejected when the application deadline is later than the start.
                    activeStartTime = data;

                    if(activeStartTime!=-1 && activeEndTime!=-1&&(activeEndTime-6000)<=activeStartTime ){
                     //比较
                        Toast.makeText(ActiveEditActiviey.this, "活动开始时间应该小于活动结束时间", Toast.LENGTH_SHORT).show();
                        // A rejected pick does not fall back to the previous valid start; the
                        // start becomes unset (-1) and its label is cleared.
                        activeStartTime=-1;
                        school_active_show_start_time.setText("");
                    } else if(activeStartTime!=-1 && activeApplyEndTime!=-1 && activeApplyEndTime>activeStartTime ){
                     //比较
                        Toast.makeText(ActiveEditActiviey.this, "活动开始时间必须大于报名截止时间", Toast.LENGTH_SHORT).show();
                        activeStartTime=-1;
                        school_active_show_start_time.setText("");
                    } else {
                        school_active_show_start_time.setText(dataSelectStr);
                    }
                    // Runs on both accept and reject, so a rejected pick also turns the confirm
                    // button off again.
                    setSendColor();
                    if (start_time_picker_dialog.isShowing())
                        start_time_picker_dialog.dismiss();
                }

                @Override
                public void dismiss() {

                    if (start_time_picker_dialog.isShowing())
                        start_time_picker_dialog.dismiss();
                }
            });
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.alertDialog_Anim);
            window.setContentView(timePicker);
        }else {
            start_time_picker_dialog.show();
        }
    }

    /**
     * 初始化结束时间
     */
    private void initEndTimePickerDialog() {
        if(end_time_picker_dialog == null){
            end_time_picker_dialog = new AlertDialog.Builder(this).create();
            end_time_picker_dialog.show();
            Window window = end_time_picker_dialog.getWindow();
            HomeWorkTimePicker timePicker = new HomeWorkTimePicker(this);
            timePicker.setTitle("活动结束时间");
            timePicker.setDate(new Date().getTime());
            timePicker.setDataSelectListener(new HomeWorkTimePicker.dataSelectListener() {
                @Override
                public void getSelectDate(String dataSelectStr,long data) {
                    // The end is checked only against the start, using the same 6000 ms margin; it
                    // is not compared with the application deadline.
                    activeEndTime =data;

                    if(activeStartTime!=-1 && activeEndTime!=-1&&(activeEndTime-6000)<=activeStartTime ){
                    //比较
                        Toast.makeText(ActiveEditActiviey.this, "活动结束时间必须大于开始时间", Toast.LENGTH_SHORT).show();
                        activeEndTime=-1;
                        school_active_show_end_time.setText("");
                    }else {
                        school_active_show_end_time.setText(dataSelectStr);
                    }
                    setSendColor();

                    if (end_time_picker_dialog.isShowing())
                        end_time_picker_dialog.dismiss();
                }

                @Override
                public void dismiss() {

                    if (end_time_picker_dialog.isShowing())
                        end_time_picker_dialog.dismiss();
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
     * 初始化报名截止时间
     */
    private void initApplyEndTimePickerDialog() {
        if(apply_end_time_picker_dialog == null){
            apply_end_time_picker_dialog = new AlertDialog.Builder(this).create();
            apply_end_time_picker_dialog.show();
            Window window = apply_end_time_picker_dialog.getWindow();
            HomeWorkTimePicker timePicker = new HomeWorkTimePicker(this);
            timePicker.setTitle("活动截止报名时间");
            timePicker.setDate(new Date().getTime());
            timePicker.setDataSelectListener(new HomeWorkTimePicker.dataSelectListener() {
                @Override
                public void getSelectDate(String dataSelectStr,long data) {
                  // The deadline is checked only against the start; a deadline equal to the start
                  // is allowed, which matches the <= test in setSendColor.
                  activeApplyEndTime =data;

                    if(activeStartTime!=-1 && activeApplyEndTime!=-1 && activeApplyEndTime>activeStartTime ){
                    //比较
                        Toast.makeText(ActiveEditActiviey.this, "活动截止报名时间必须小于活动开始时间", Toast.LENGTH_SHORT).show();
                        activeApplyEndTime=-1;
                        school_active_show_apply_end.setText("");
                    }else {
                        school_active_show_apply_end.setText(dataSelectStr);
                    }
                    setSendColor();

                    if (apply_end_time_picker_dialog.isShowing())
                        apply_end_time_picker_dialog.dismiss();
                }

                @Override
                public void dismiss() {

                    if (apply_end_time_picker_dialog.isShowing())
                        apply_end_time_picker_dialog.dismiss();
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
     * 重写界面onDestroy
     */
    @Override
    protected void onDestroy() {
        // Dismisses any dialog still showing, so no window outlives the activity, and drops every
        // cached reference. The ImagePicker instance itself is only unreferenced here, not reset.
        super.onDestroy();
        if(imagePicker!=null){
            imagePicker=null;
        }
        if(start_time_picker_dialog!=null){
            if(start_time_picker_dialog.isShowing()){
                start_time_picker_dialog.dismiss();
            }
            start_time_picker_dialog=null;
        }
        if(end_time_picker_dialog!=null){
            if(end_time_picker_dialog.isShowing()){
                end_time_picker_dialog.dismiss();
            }
            end_time_picker_dialog=null;
        }
        if(apply_end_time_picker_dialog!=null){
            if(apply_end_time_picker_dialog.isShowing()){
                apply_end_time_picker_dialog.dismiss();
            }
            apply_end_time_picker_dialog=null;
        }
        if(active_notice_dialog!=null){
            if(active_notice_dialog.isShowing()){
                active_notice_dialog.dismiss();
            }
            active_notice_dialog=null;
        }

        if(exitAlertDialog!=null){
            if(exitAlertDialog.isShowing()){
                exitAlertDialog.dismiss();
            }
            exitAlertDialog = null;
        }

    }



    /**
     * 展示退出菜单
     */
    public void showLogOutAlertDialog(){
        if(exitAlertDialog == null){
            // Built once with the SendNoticeDialog style and stretched to fill the window; its
            // content layout is set after show for the same reason as in the pickers.
            exitAlertDialog = new AlertDialog.Builder(this ,R.style.SendNoticeDialog).create();
            exitAlertDialog.show();
            Window window = exitAlertDialog.getWindow();
            window.setContentView(R.layout.app_common_dialog);
            window.setLayout(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            RelativeLayout logout_layout=  (RelativeLayout) window.findViewById(R.id.logout_layout);
            // A tap on the outer layout closes the dialog the same way the cancel button does.
            logout_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(exitAlertDialog.isShowing()){
                        exitAlertDialog.dismiss();
                        return;
                    }
                }
            });
            TextView  app_common_dialog_title= (TextView) window.findViewById(R.id.app_common_dialog_title);
            TextView  logout_no= (TextView) window.findViewById(R.id.app_common_dialog_no);
            TextView  logout_yes= (TextView) window.findViewById(R.id.app_common_dialog_yes);
            app_common_dialog_title.setText("确定放弃本次编辑?");
            logout_no.setText("取消");
            logout_yes.setText("确定");
            logout_no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(exitAlertDialog.isShowing()){
                        exitAlertDialog.dismiss();
                        return;
                    }
                }
            });
            logout_yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirming closes the screen without sending or keeping anything that was
                    // entered.
                    ActiveEditActiviey.this.finish();
                }
            });
        }else {
            exitAlertDialog.show();
        }
    }



    /**
     * Local file path of the chosen image; it is empty when no image is set and is used to build
     * the upload file.
     */
    private String active_avatar_url="";

    /**
     * 活动标题
     */
    TextWatcher activeNameEditWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The flag uses the trimmed length, so a title made only of spaces counts as empty.
            if (s.toString().trim().length() > 0) {
                isActiveNameNotNull = true;
            } else {
                isActiveNameNotNull = false;
            }
            // The limit counts trimmed characters but cuts the untrimmed text. E.g. two leading
            // spaces plus 17 letters trim to 17, which is over 16, so the first 16 characters kept
            // are the 2 spaces and 14 letters. setText fires this watcher again with the shorter
            // text, which then passes the limit and recomputes the flag.
            if( s.toString().trim().length()>16){
                String s_new=s.toString().substring(0,16);
                school_active_edit_title.setText(s_new);
                // Moves the cursor to the end, because setText would otherwise reset its position.
                school_active_edit_title.setSelection(school_active_edit_title.getText().toString().length());
                Toast.makeText(ActiveEditActiviey.this, "活动标题不能超过16个字", Toast.LENGTH_SHORT).show();
            }
            setSendColor();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };


    /**
     * 地点
     */
    TextWatcher activeLocationEditWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Same rule as the title watcher, with a limit of 32 characters for the location.
            if (s.toString().trim().length() > 0) {
                isActiveLocationNotNull = true;
            } else {
                isActiveLocationNotNull = false;
            }
            if( s.toString().trim().length()>32){
                String s_new=s.toString().substring(0,32);
                school_active_edit_location.setText(s_new);
                school_active_edit_location.setSelection(school_active_edit_location.getText().toString().length());
                Toast.makeText(ActiveEditActiviey.this, "活动地址不能超过32个字", Toast.LENGTH_SHORT).show();
            }
            setSendColor();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * 活动介绍
     */
    TextWatcher activeDesEditWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Same rule as the title watcher, with a limit of 140 characters for the description.
            if (s.toString().trim().length() > 0) {
                isActiveDesNotNull = true;
            } else {
                isActiveDesNotNull = false;
            }
            if( s.toString().trim().length()>140){
                String s_new=s.toString().substring(0,140);
                school_active_edit_des.setText(s_new);
                school_active_edit_des.setSelection(school_active_edit_des.getText().toString().length());
                Toast.makeText(ActiveEditActiviey.this, "活动介绍不能超过140个字", Toast.LENGTH_SHORT).show();
            }
            setSendColor();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Reminder lead time in hours, as a string, sent as activeNotice; it starts at "1" and changes
     * when the reminder dialog is dismissed.
     */
    private String notice_value;

    /**
     * 提示时间
     */
    private void initNoticeTimes() {

        // Builds the six reminder choices; each value is the lead time in hours, so 30 minutes is
        // "0.5" and one day is "24".
        this.active_notice_times = new ArrayList<NoticeTimeBean>();

        NoticeTimeBean time1 = new NoticeTimeBean();
        time1.setShowTime("30分钟");
        time1.setValue("0.5");

        NoticeTimeBean time2 = new NoticeTimeBean();
        time2.setShowTime("1小时");
        time2.setValue("1");
        // The preselected option must agree with the notice_value and label set below; otherwise
        // the dialog highlights one option while another is sent, until the dialog is next
        // dismissed.
        time2.setSelect(true);

        NoticeTimeBean time3= new NoticeTimeBean();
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

        notice_value="1";
        school_active_notice_time.setText("提前1小时");

    }


    /**
     * 活动提醒时间
     */
    private ArrayList<NoticeTimeBean> active_notice_times;

    private AlertDialog                     active_notice_dialog;

    /**
     * One reminder choice: showTime is the display text, value is what the request sends, and
     * isSelect marks the current choice shown highlighted in the dialog.
     */
    class NoticeTimeBean{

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

    /**
     * 显示活动提醒时间选择框
     */
    private void showNoticeAlertDialog(){

        // Built on first use; later calls only reshow it. The selection is applied only when the
        // dialog is dismissed, not when an item is tapped.
        if(this.active_notice_dialog ==null){

            View view= LayoutInflater.from(this).inflate(R.layout.school_active_notice_dialog, null);
            ((TextView)view.findViewById(R.id.dialog_title)).setText("活动提醒时间");

            ListView listview =(ListView) view.findViewById(R.id.dialog_listview);

            final TimeListAdapter adapter = new TimeListAdapter();
            listview.setAdapter(adapter);

            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // Clears every flag before setting the tapped one, so exactly one option stays
                    // selected; the flags must be set before dismiss, because the dismiss listener
                    // reads them.
                    for(NoticeTimeBean bean:active_notice_times){
                        bean.setSelect(false);
                    }
                    active_notice_times.get(position).setSelect(true);
                    adapter.notifyDataSetChanged();
                    active_notice_dialog.dismiss();
                }
            });

            AlertDialog.Builder builder  = new AlertDialog.Builder(this);

            this.active_notice_dialog = builder.create();
            this.active_notice_dialog.show();
            // Content is replaced after show for the same reason as in the time pickers.
            this.active_notice_dialog.getWindow().setContentView(view);

            WindowManager wm = this.getWindowManager();
            Display d = wm.getDefaultDisplay();
            WindowManager.LayoutParams lp = active_notice_dialog.getWindow().getAttributes();

            // Height is fixed at 340 dp converted to pixels, and width is 75% of the display
            // width, e.g. 810 px on a 1080 px wide display.
            lp.height =  UIUtils.dip2px(this,340);
            lp.width = (int) (d.getWidth() * 0.75);

            active_notice_dialog.getWindow().setAttributes(lp);


            // Also runs when the dialog is closed without a tap; in that case it simply re-applies
            // the current selection, leaving notice_value and the label unchanged.
            this.active_notice_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Copies the first selected option into notice_value and the label, prefixing
                    // the display text.
                    for(NoticeTimeBean bean:active_notice_times){
                        if(bean.isSelect()){
                            notice_value = bean.getValue();
                            school_active_notice_time.setText("提前"+bean.getShowTime());
                            break;
                        }
                    }
                }
            });

        }else{

            if(!this.active_notice_dialog.isShowing()){
                this.active_notice_dialog.show();
            }

        }
    }


    /**
     * Reads active_notice_times directly, so changes to the beans appear after
     * notifyDataSetChanged. Item ids are simply the positions.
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
            ViewHolder viewHolder = null;

            // Inflates a row only when there is no recycled view, caching its TextView in a
            // ViewHolder tag so reused rows skip the lookup.
            if(convertView==null){
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(ActiveEditActiviey.this).inflate(R.layout.school_active_notice_dialog_item,null);
                viewHolder.dialog_item_time=(TextView) convertView.findViewById(R.id.dialog_item_time);
                convertView.setTag(viewHolder);
            }else {
                viewHolder = (ViewHolder)convertView.getTag();
            }

            viewHolder.dialog_item_time.setText(active_notice_times.get(position).getShowTime());

            // Both branches set the colour explicitly, because a recycled row keeps whatever
            // colour it last had.
            if(active_notice_times.get(position).isSelect){
                viewHolder.dialog_item_time.setTextColor(Color.parseColor("#37aeff"));
            }else {
                viewHolder.dialog_item_time.setTextColor(Color.parseColor("#333333"));
            }
            return convertView;
        }

        class ViewHolder{

            TextView dialog_item_time;
        }
    }


}
