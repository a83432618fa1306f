/*
 * Lets a teacher compose and send a homework assignment made of a title, text of up to 400
 * characters, up to four photos, one voice recording and chosen document files, together with
 * target classes, a submission deadline and a sign-off switch. init starts three requests: one for
 * the class list, and two for subjects whose results are joined through the issubject flag. Picker
 * screens report back through onActivityResult, and the file chooser reports back through
 * onNewIntent. Changes to classes, deadline, text, photos, recording or files call setSendColor,
 * which uses divisionTextType to check whether a send is possible. A send builds a multipart POST
 * in SendMsgToService, lets ZimThread attach compressed photos and files off the main thread, and
 * then runs sendData on the handler's thread. A proximity sensor listener moves recording playback
 * between the earpiece and the speaker.
 */
package cn.com.melvonex.lxx.module.school.homework.edit;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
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
import cn.com.melvonex.lxx.common.multibaseadapter.CommonAdapter;
import cn.com.melvonex.lxx.common.multibaseadapter.ViewHolder;
import cn.com.melvonex.lxx.common.recordutil.playrecord.MediaManager;
import cn.com.melvonex.lxx.common.recordutil.record.AudioRecordButton;
import cn.com.melvonex.lxx.common.utils.ImageUtils;
import cn.com.melvonex.lxx.common.utils.NetworkUtils;
import cn.com.melvonex.lxx.common.utils.SoftInputUtils;
import cn.com.melvonex.lxx.config.API;
import cn.com.melvonex.lxx.config.ENV;
import cn.com.melvonex.lxx.config.callback.JsonCallback;
import cn.com.melvonex.lxx.config.callback.StringCallback;
import cn.com.melvonex.lxx.module.account.Account;
import cn.com.melvonex.lxx.module.account.AccountUtils;
import cn.com.melvonex.lxx.module.school.homework.bean.HomeWorkChooseBean;
import cn.com.melvonex.lxx.module.school.homework.bean.HomeWorkChooseBeanList;
import cn.com.melvonex.lxx.module.school.homework.bean.ListSubjectResponse;
import cn.com.melvonex.lxx.module.school.homework.bean.Subject;
import cn.com.melvonex.lxx.module.school.homework.chooseclass.HomeWorkChoosePersonActivity;
import cn.com.melvonex.lxx.module.school.notice.edit.NoticeEditPhotoGridViewAdapter;
import cn.com.melvonex.lxx.module.school.notice.file.ChooseFileActivity;
import cn.com.melvonex.lxx.module.school.notice.file.FileBean;
import cn.com.melvonex.lxx.ui.forscrollview.GridViewForScrollView;
import cn.com.melvonex.lxx.ui.forscrollview.ListViewForScrollView;

import com.baidu.mobstat.StatService;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.request.GetRequest;
import com.lzy.okhttputils.request.PostRequest;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the header, rows, toolbar icons and recording row, and as the
 * proximity sensor listener used while a recording plays back.
 */
public class EditHomeWorkActivity extends BaseActivity implements View.OnClickListener, SensorEventListener {
    private ImageView app_common_back;
    private TextView app_common_title;
    private TextView app_common_edit;
    private RelativeLayout homework_edit_send_person;
    private RelativeLayout homework_edit_end_time;
    private TextView choose_person_select_persons;
    private TextView choose_person_select_end_time;
    /**
     * Class list from the server, later replaced by the list the chooser returns with its select
     * flags set. It is null until loaded, and the header back button clears it; while it is null
     * the chooser opens without a preset list.
     */
    public ArrayList<HomeWorkChooseBean> send_persons;
    private TextView homework_sign_name;
    private String inscribe;
    private TextView homework_edit_title;//标题
    private EditText homework_edit_content;//内容
    private TextView content_tv_num;//内容限制数字
    private GridViewForScrollView homework_edit_select_imgs;
    //图片
    private ArrayList<ImageItem> mPhotoList; //选择到的图片集合
    private NoticeEditPhotoGridViewAdapter noticeEditPhotoGridViewAdapter;
    //底部图标集合
    private ImageView homework_edit_photo, homework_edit_mic, homework_edit_file, notice_edit_sign_switch;//是否签阅
    //录音
    private AudioRecordButton audioRecordButton;
    private AlertDialog alertDialog;//dialog
    private RelativeLayout record_layout;
    /**
     * Recording length in seconds as the recorder reported it, for example "5.0"; it is shown with
     * a trailing quote mark and reused as the upload part name.
     */
    private String record_time;
    private RelativeLayout homework_mic_rel;
    private FrameLayout recorder_length;
    private ImageView id_recorder_anim, id_recorder_delete;
    private TextView recorder_time;
    private AnimationDrawable drawable;
    private AudioManager audioManager;
    private SensorManager sensorManager; //声明传感器管理对象
    private Sensor proximitySensor; //声明距离传感器对象
    private AlertDialog time_picker_dialog;
    /**
     * Minimum gap in milliseconds between two send-button taps that are both acted on;
     * lastClickTime holds the time of the last accepted tap.
     */
    public final int MIN_CLICK_DELAY_TIME = 1000;
    private long lastClickTime = 0;
    /**
     * Set by the text watcher. divisionTextType also clears it when the trimmed text is empty, so
     * text made only of spaces does not count as content.
     */
    private boolean isContentNotNull = false; //内容是否为空 false:为空 true:不为空
    private boolean isSendObjectNotNull = false;//发送对象是否为空 false:为空 true:不为空
    /**
     * Path of the current recording; null or empty means there is no recording, and
     * divisionTextType, ZimThread and the delete button all test it that way.
     */
    private String record_path = null;
    private boolean isSign = false;//是否签阅
    private int contentType = -1;//0:纯文字 1:图片 2:音频 3:图+音频 4:文件 5:文件+图 6:文件+音频 7:文件+图+音频
    public static final int CHOOSE_SEND_PERSON = 100;
    private final int REQUEST_CODE_GALLERY = 1000;
    private final int SELECT_SUBJECT = 10000;
    /**
     * Class ids sent as "classIds". Every path that sets isSendObjectNotNull to true also assigns
     * this list, so getClassIds is reached only after it exists.
     */
    public ArrayList<Long> s_class_id = null;
    private String choose_class_title = "";

    private CommonAdapter<FileBean> adapt;
    private ListViewForScrollView homework_file_listview;
    /**
     * Attachments picked in ChooseFileActivity. onNewIntent replaces the whole list, and the row
     * delete buttons remove entries one at a time.
     */
    private List<FileBean> choosefiles;
    private String subject; //当前教师老师所选择的学科
    private ArrayList<Subject> list; //用于存放学科列表的数组
    private int fileIndex = 1;
    private int fileUploadCount = 0; //文件上传的总数量
    /**
     * Request that SendMsgToService creates and fills with text fields, that ZimThread extends
     * with file parts, and that sendData executes; each send creates a new one.
     */
    private PostRequest postRequest;
    public static final int SEND_BACK = 1000;//发送成功后返回
    /**
     * Carries ZimThread's outcome back to the thread that ran init: 300 starts the upload, 400
     * reports a missing attachment, and 1234 closes the screen as a success.
     */
    private Handler handler;
    /**
     * Paths removed from the attachment list on this screen since the chooser last returned. They
     * are passed to the chooser as "edit" and cleared in onNewIntent.
     */
    private List<String> editList;
    /**
     * -1 means no deadline is chosen; otherwise it holds the picked time in epoch milliseconds,
     * which was later than the moment of the pick.
     */
    private long homework_submit_end_time = -1; //作业递交截止时间
    /**
     * Whichever subject request finishes first sets this to true, and the one that finishes second
     * then calls selectSubjce, so that both the subject and the list are present.
     */
    private Boolean issubject = false;//判断用户的学科列表请求是否完成
    private View listview_div_view;//文件信息框的分割线
    private View photo_div_view;// 图片选择框分割线
    /**
     * Created once per screen instance in init and sent with every attempt, so a resend from the
     * same screen carries the same value.
     */
    private UUID uuid;
    /**
     * True while the playback toggle is playing; the completion callback, the pause tap and
     * onPause clear it.
     */
    private Boolean isplay = false;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.school_homework_edithomework_activity);
    }

    @Override
    protected void findViewById() {
        app_common_back = (ImageView) findViewById(R.id.app_common_back);
        app_common_title = (TextView) findViewById(R.id.app_common_title);
        app_common_edit = (TextView) findViewById(R.id.app_common_edit);
        homework_edit_send_person = (RelativeLayout) findViewById(R.id.homework_edit_send_person);
        homework_edit_end_time = (RelativeLayout) findViewById(R.id.homework_edit_end_time);
        choose_person_select_persons = (TextView) findViewById(R.id.choose_person_select_persons);
        choose_person_select_end_time = (TextView) findViewById(R.id.choose_person_select_end_time);
        homework_sign_name = (TextView) findViewById(R.id.homework_sign_name);
        homework_edit_title = (TextView) findViewById(R.id.homework_edit_title);
        homework_edit_content = (EditText) findViewById(R.id.homework_edit_content);
        content_tv_num = (TextView) findViewById(R.id.content_tv_num);
        homework_edit_select_imgs = (GridViewForScrollView) findViewById(R.id.homework_edit_select_imgs);
        homework_edit_photo = (ImageView) findViewById(R.id.homework_edit_photo);
        homework_edit_mic = (ImageView) findViewById(R.id.homework_edit_mic);
        homework_edit_file = (ImageView) findViewById(R.id.homework_edit_file);
        homework_file_listview = (ListViewForScrollView) findViewById(R.id.homework_file_listview);
        photo_div_view = findViewById(R.id.photo_div_view);
        listview_div_view = findViewById(R.id.listview_div_view);
        homework_mic_rel = (RelativeLayout) findViewById(R.id.homework_mic_rel);
        recorder_length = (FrameLayout) findViewById(R.id.recorder_length);
        id_recorder_anim = (ImageView) findViewById(R.id.id_recorder_anim);
        id_recorder_delete = (ImageView) findViewById(R.id.id_recorder_delete);
        recorder_time = (TextView) findViewById(R.id.recorder_time);
        notice_edit_sign_switch = (ImageView) findViewById(R.id.notice_edit_sign_switch);

    }

    @Override
    protected void setListener() {
        app_common_back.setOnClickListener(this);
        app_common_edit.setOnClickListener(this);
        homework_edit_send_person.setOnClickListener(this);
        homework_edit_end_time.setOnClickListener(this);
        homework_edit_photo.setOnClickListener(this);
        homework_edit_mic.setOnClickListener(this);
        homework_edit_file.setOnClickListener(this);
        notice_edit_sign_switch.setOnClickListener(this);
        homework_edit_title.setOnClickListener(this);
        homework_edit_content.addTextChangedListener(contentTextWatcher);
        id_recorder_delete.setOnClickListener(this);
        recorder_length.setOnClickListener(this);
        //滑动监听
        homework_edit_content.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (view.getId() == R.id.homework_edit_content) {
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            view.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }
                return false;
            }
        });

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == app_common_back.getId()) {
            // Going back clears the class selection and finishes the file chooser if its static
            // instance is still held, so the next homework starts with no attachments.
            send_persons = null;//注销
            //删除附件时，返回此处也清空一下附件列表。
            if (ChooseFileActivity.instance != null) {
                ChooseFileActivity.instance.finish();
                ChooseFileActivity.instance = null;
            }
            finish();
        } else if (v.getId() == homework_edit_send_person.getId()) {
            // Once the list is loaded it is passed along with its select flags, so the chooser
            // reopens with the current ticks.
            if (send_persons == null) {
                startActivityForResult(new Intent(EditHomeWorkActivity.this, HomeWorkChoosePersonActivity.class), CHOOSE_SEND_PERSON);
            } else {
                Intent intent = new Intent(EditHomeWorkActivity.this, HomeWorkChoosePersonActivity.class);
                intent.putExtra("select_persons", send_persons);
                startActivityForResult(intent, CHOOSE_SEND_PERSON);
            }
        } else if (v.getId() == homework_edit_end_time.getId()) {
            SoftInputUtils.closedSoftInput(EditHomeWorkActivity.this);
            initTimePickerDialog();
        } else if (v.getId() == homework_edit_title.getId()) {
            //标题弹框选择
            if (list != null) {
                Intent intent = new Intent(this, SelectTitleActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("subject", list);
                intent.putExtras(bundle);
                startActivityForResult(intent, SELECT_SUBJECT);
            } else {
                Toast.makeText(getApplicationContext(), "学科信息未加载完全，请稍等", Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == notice_edit_sign_switch.getId()) {//默认初始化false
            if (!isSign) {//关闭->打开
                isSign = true;
                notice_edit_sign_switch.setBackgroundResource(R.mipmap.app_common_switch_on);
            } else {
                isSign = false;//打开->关闭
                notice_edit_sign_switch.setBackgroundResource(R.mipmap.app_common_switch_off);
            }
        } else if (v.getId() == app_common_edit.getId()) {

            // Debounce: taps at 5000 ms and 5600 ms differ by 600, which is not above 1000, so the
            // second is ignored; a tap at 6100 ms would be handled.
            long currentTime = Calendar.getInstance().getTimeInMillis();
            if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
                lastClickTime = currentTime;

                //点击发送 先提示填写对象 然后提示截止时间
                if (!isSendObjectNotNull) {
                    Toast.makeText(this, "请先选择发送对象。", Toast.LENGTH_SHORT).show();
                }
                if (homework_submit_end_time == -1) {
                    Toast.makeText(this, "请确定作业截止提交时间。", Toast.LENGTH_SHORT).show();
                }
                // Stored in the field because SendMsgToService sends it as "contentType".
                contentType = divisionTextType();

                if (isSendObjectNotNull && contentType != -1 && homework_submit_end_time != -1) {
                    if (NetworkUtils.isNetworkAvailable(this))
                        SendMsgToService();
                    else {
                        Toast.makeText(getApplicationContext(), "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } else if (v.getId() == homework_edit_photo.getId()) {//照片
            // Blocks a fifth photo here; initPhotoSelectWidget also caps the picker at the number
            // of slots left.
            if (mPhotoList.size() < 4) {
                initPhotoSelectWidget();
                Intent intent = new Intent(EditHomeWorkActivity.this, ImageGridActivity.class);
                startActivityForResult(intent, REQUEST_CODE_GALLERY);
            } else {
                Toast.makeText(this, "您已经选择了4张图片了", Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == homework_edit_mic.getId()) {
            initRecordDialog();
        } else if (v.getId() == homework_edit_file.getId()) {
            // The chooser is brought forward if it is already in the back stack. Its selection
            // comes back as the "files" extra read in onNewIntent, not through onActivityResult.
            Intent intent = new Intent(this, ChooseFileActivity.class);
            intent.putExtra("activity", "homework");
            intent.putExtra("edit", (Serializable) editList);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);//打开选择文件的界面
        } else if (v.getId() == id_recorder_delete.getId()) {//录音删除
            // Deletes the recording from disk and clears the path, so the content type and send
            // colour stop counting it; the row is hidden even when no path was set.
            if (!TextUtils.isEmpty(record_path)) {
                File file = new File(record_path);
                file.delete();
                record_path = null;
                setSendColor();
            }
            homework_mic_rel.setVisibility(View.GONE);
        } else if (v.getId() == recorder_length.getId()) {
            //播放音频
            if (drawable != null) {//如果有背景动画则先恢复背景
                id_recorder_anim.setBackgroundResource(R.mipmap.record_mic_talkin_3);
                id_recorder_anim = null;
            }
            id_recorder_anim = (ImageView) findViewById(R.id.id_recorder_anim);
            id_recorder_anim.setBackgroundResource(R.drawable.record_play);
            drawable = (AnimationDrawable) id_recorder_anim.getBackground();
            drawable.start();
            if (!isplay) {//判断是否正在播放
                // The completion listener resets the icon and the flag when playback ends on its
                // own.
                MediaManager.playSound(record_path, true, new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        id_recorder_anim.setBackgroundResource(R.mipmap.record_mic_talkin_3);
                        isplay = false;
                    }
                });
                isplay = true;//设为正在播放
            } else {
                MediaManager.pause();//播放音频后暂停
                drawable.stop();
                isplay = false;//设为当前没有播放
            }
        }
    }

    @Override
    protected void init() {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE); //获取传感器管理器实例
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY); //获取距离传感器类型
        choosefiles = new ArrayList<>();
        editList = new ArrayList<>();
        if (sensorManager != null && proximitySensor != null) { //注册距离感应器
            // The listener is registered here and again in each onResume, and removed in onPause.
            sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
        app_common_title.setText("布置作业");
        app_common_edit.setText("发送");
        uuid = UUID.randomUUID();
        if (AccountUtils.isLogin(this)) {
            Account account = AccountUtils.getLoginAccount(this);
            // Only for a logged-in user: the user name, or an empty string, becomes the signature
            // shown with the teacher suffix and sent as "inscribe".
            inscribe = TextUtils.isEmpty(account.getUserName()) ? "" : account.getUserName();
            homework_sign_name.setText(inscribe + "老师");
        }
        mPhotoList = new ArrayList<>();
        noticeEditPhotoGridViewAdapter = new NoticeEditPhotoGridViewAdapter(this, mPhotoList);
        // When the photo adapter signals a change, the send colour is recomputed, and the grid and
        // its divider are hidden once no photos remain.
        noticeEditPhotoGridViewAdapter.setSendButtonListener(new NoticeEditPhotoGridViewAdapter.SendButtonListener() {
            @Override
            public void canSend() {
                setSendColor();
                if (mPhotoList.size() == 0 || mPhotoList == null) {
                    homework_edit_select_imgs.setVisibility(View.GONE);
                    photo_div_view.setVisibility(View.GONE);
                }
            }
        });
        // The same four-photo cap as the click guard and the picker limit.
        noticeEditPhotoGridViewAdapter.setMax_size(4);
        homework_edit_select_imgs.setAdapter(noticeEditPhotoGridViewAdapter);
        // Messages come from ZimThread on its worker thread; handling them here lets sendData and
        // the toasts run on the thread that created this handler.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 300: //上传文件，其中将会包括图片
                        sendData();
                        break;
                    case 1234:
                        closeCommonSendAlertDialog();
                        Toast.makeText(EditHomeWorkActivity.this, "作业布置成功", Toast.LENGTH_SHORT).show();
                        setResult(SEND_BACK, getIntent());
                        finish();
                        break;
                    case 400: //文件不存在
                        String filename = msg.getData().getString("filename");
                        Toast.makeText(getApplicationContext(), "文件" + filename + "不存在，请检查后重新发送！", Toast.LENGTH_LONG).show();
                        closeCommonSendAlertDialog();
                        break;
                    default:
                        break;
                }
            }
        };
        //请求后台数据发送对象，所发送的信息
        loadDataFromNet();
        //请求该老师所教学科
        initDate();
        //根据老师所教学科更新布置作业的标题
        initSubject();
        // Makes the switch icon match isSign, which starts as false.
        if (isSign) {//默认初始化false
            isSign = true;
            notice_edit_sign_switch.setBackgroundResource(R.mipmap.app_common_switch_on);
        } else {
            isSign = false;
            notice_edit_sign_switch.setBackgroundResource(R.mipmap.app_common_switch_off);
        }
        //文件列表，每选中一次则显示一次行数据
        adapt = new CommonAdapter<FileBean>(getApplicationContext(), R.layout.school_notice_fileslist_item) {
            @Override
            public void convert(ViewHolder holder, FileBean file, int position) {
                if (file.getType() == 1) { // word文档
                    holder.getImageView(R.id.file_img).setImageResource(R.mipmap.choose_doc);
                } else if (file.getType() == 2) { // excel文档
                    holder.getImageView(R.id.file_img).setImageResource(R.mipmap.choose_xls);
                } else if (file.getType() == 3) { // pdf文档
                    holder.getImageView(R.id.file_img).setImageResource(R.mipmap.choose_pdf);
                }
                holder.getTextView(R.id.file_name).setText(file.getFileName());
                ImageView file_delete = holder.getImageView(R.id.file_delete_img);
                file_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Before removing the row, its path goes into editList so the next opening
                        // of the chooser receives it. position is the row's index when it was
                        // bound, and the list and divider hide when it reaches zero.
                        editList.add(choosefiles.get(position).getFilepath());
                        choosefiles.remove(position);

                        if (choosefiles.size() == 0 || choosefiles == null) {
                            homework_file_listview.setVisibility(View.GONE);
                            listview_div_view.setVisibility(View.GONE);
                        }
                        adapt.replaceAll(choosefiles);
                        setSendColor();
                    }
                });
            }
        };
        homework_file_listview.setAdapter(adapt);
    }

    /**
     * 该老师所教学科列表
     */
    private void initDate() {
        OkHttpUtils.get(API.SCHOOL_SELECT_SUBJECT).tag(this)
                .execute(new JsonCallback<ListSubjectResponse>(ListSubjectResponse.class, getApplicationContext(), 1) {
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        Toast.makeText(getApplication(), "获取学科列表失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(ListSubjectResponse response, Call call, Response response1) {
                        if (response != null) {
                            list = response.getResult();
                            if (issubject) {
                                selectSubjce();
                            } else {
                                issubject = true;
                            }
                        }
                    }
                });
    }

    /**
     * 获取发送对象，显示到布置作业等界面中去
     */
    public void loadDataFromNet() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            OkHttpUtils.get(API.HomeWork_Send_Object_List).tag(this)
                    .execute(new JsonCallback<HomeWorkChooseBeanList>(HomeWorkChooseBeanList.class, getApplicationContext(), 1) {
                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            Toast.makeText(getApplication(), "获取班级列表失败", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuccess(HomeWorkChooseBeanList json, Call call, Response response) {
                            if (json != null) {
                                send_persons = json.getResult();
                                if (send_persons != null && send_persons.size() == 1) {
                                    s_class_id = new ArrayList<>();
                                    send_persons.get(0).setSelect(true);
                                    choose_person_select_persons.setText(send_persons.get(0).getClassName());

                                    isSendObjectNotNull = true;
                                    choose_class_title = send_persons.get(0).getClassName();
                                    // The same preselection state that onActivityResult builds:
                                    // flag, title text and a one-element id list.
                                    s_class_id.add(Long.valueOf(send_persons.get(0).getClassId()));
                                    setSendColor();
                                }
                            } else {
                                Toast.makeText(getApplication(), "班级列表为空", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        } else {
            Toast.makeText(getApplication(), "请检查网络状态，当前网络不可用", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 请求学科信息，先判断学科信息是否加载完成
     */
    private void initSubject() {
        OkHttpUtils.get(API.HomeWork_JOB_SELECTSUBJECT).tag(this)
                .execute(new StringCallback(getApplicationContext()) {
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        Toast.makeText(getApplication(), "获取学科失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(String json, Call call, Response response) {
                        try {
                            JSONObject obj = new JSONObject(json);
                            subject = obj.getString("result");
                            if (issubject) {
                                selectSubjce();
                            } else {
                                issubject = true;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 获取学科接口和列表都加载完毕后，将当前老师所教的学科自动选中
     */
    public void selectSubjce() {
        if (!TextUtils.isEmpty(subject)) {
            homework_edit_title.setText(subject + "作业");
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getLessonName().equals(subject)) {
                    list.get(i).setSelect(true);
                }
            }
        }
    }

    /**
     * 初始化录音按钮弹框
     */
    public void initRecordDialog() {
        // A new dialog is built on every tap of the mic icon; -1, -1 is MATCH_PARENT in both
        // directions, so the recording panel fills the screen.
        alertDialog = new AlertDialog.Builder(this, R.style.recordDialog).create();
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.school_notice_editnotice_record_dialog);
        window.setLayout(-1, -1);
        record_layout = (RelativeLayout) window.findViewById(R.id.record_layout);
        audioRecordButton = (AudioRecordButton) window.findViewById(R.id.audioRecordButton);
        audioRecordButton.setAudioRecordFinishListener(new AudioRecordButton.AudioRecordFinishListener() {
            @Override
            public void onFinish(float second, String filePath) {
                // A result of zero seconds or with no path is ignored. Otherwise the row is shown,
                // the length label is set and the path replaces record_path. The dialog closes in
                // both cases.
                if (second > 0f && !TextUtils.isEmpty(filePath)) {
                    record_time = String.valueOf(second);
                    homework_mic_rel.setVisibility(View.VISIBLE);
                    recorder_time.setText(String.valueOf(second) + "\"");
                    record_path = filePath;
                    setSendColor();
                }
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            }
        });
        // Tapping the backdrop around the record button closes the dialog without recording.
        record_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            }
        });
    }

    /**
     * 初始化时间选择控制器。
     */
    private void initTimePickerDialog() {

        // The dialog is built once and reused. currentTime is captured at that first build as the
        // picker's start date; every pick is checked against the time it is made.
        if (time_picker_dialog == null) {
            time_picker_dialog = new AlertDialog.Builder(this).create();
            time_picker_dialog.show();
            Window window = time_picker_dialog.getWindow();

            HomeWorkTimePicker timePicker = new HomeWorkTimePicker(this);
            final long currentTime = new Date().getTime();
            timePicker.setDate(currentTime);
            timePicker.setDataSelectListener(new HomeWorkTimePicker.dataSelectListener() {
                @Override
                public void getSelectDate(String dataSelectStr, long data) {
                    // A deadline must be later than the current time; otherwise the dialog stays
                    // open with a message.
                    if (data > new Date().getTime()) {
                        choose_person_select_end_time.setText(dataSelectStr);
                        homework_submit_end_time = data;
                        setSendColor();
                        if (time_picker_dialog.isShowing()) {
                            time_picker_dialog.dismiss();
                        }
                    } else {
                        Toast.makeText(EditHomeWorkActivity.this, "截止时间必须大于当前时间", Toast.LENGTH_SHORT).show();
                    }

                }

                @Override
                public void dismiss() {
                    if (time_picker_dialog.isShowing()) {
                        time_picker_dialog.dismiss();
                    }
                }
            });

            // Attaches the picker to the bottom edge with a slide animation, set after show so the
            // created window is configured.
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.alertDialog_Anim);

            window.setContentView(timePicker);
        } else {
            time_picker_dialog.show();
        }
    }

    /**
     * 设置发送控件字体颜色
     */
    public void setSendColor() {
        if (divisionTextType() == -1 || !isSendObjectNotNull || homework_submit_end_time == -1) {
            app_common_edit.setTextColor(Color.parseColor("#c6e8ff"));
        } else {
            app_common_edit.setTextColor(Color.parseColor("#FFFFFF"));
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        overridePendingTransition(R.anim.activity_leftin, R.anim.activity_rightout);
        List<FileBean> choose = (List<FileBean>) intent.getSerializableExtra("files");
        if (choose != null) {
            choosefiles.clear();
            choosefiles.addAll(choose);
            adapt.replaceAll(choosefiles);
            homework_file_listview.setVisibility(View.VISIBLE);
            listview_div_view.setVisibility(View.VISIBLE);
        }
        editList.clear();
        setSendColor();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CHOOSE_SEND_PERSON) {
            ArrayList<HomeWorkChooseBean> selectbeans = null;
            fileUploadCount = 0;
            if (data != null) {
                try {
                    send_persons = (ArrayList<HomeWorkChooseBean>) data.getSerializableExtra("select_persons");
                    if (send_persons != null && send_persons.size() > 0) {
                        selectbeans = getSelectedBeans(send_persons);
                    }

                    if (selectbeans != null && selectbeans.size() > 0) {
                        isSendObjectNotNull = true;
                        s_class_id = new ArrayList<Long>();
                        choose_class_title = "";
                        for (int i = 0; i < selectbeans.size(); i++) {
                            choose_class_title += selectbeans.get(i).getClassName() + " ";
                            s_class_id.add(Long.valueOf(selectbeans.get(i).getClassId()));
                        }
                        choose_person_select_persons.setText(choose_class_title);
                    } else {
                        isSendObjectNotNull = false;
                        choose_person_select_persons.setText("");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            setSendColor();
        }
        //相册
        if (resultCode == 1004 && data != null && requestCode == REQUEST_CODE_GALLERY) {
            @SuppressWarnings("unchecked")
            ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
            if (images != null) {
                homework_edit_select_imgs.setVisibility(View.VISIBLE);//显示图片选择
                photo_div_view.setVisibility(View.VISIBLE);
                mPhotoList.addAll(images);
                setSendColor();
                noticeEditPhotoGridViewAdapter.notifyDataSetChanged();
            }
        }
        //根据返回标题选择相应条目
        if (resultCode == 10000 && data != null && requestCode == SELECT_SUBJECT) {
            int selectid = data.getIntExtra("id", -1);
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getLessonId() == selectid) {
                    list.get(i).setSelect(true);
                    homework_edit_title.setText(list.get(i).getLessonName() + "作业");
                } else {
                    list.get(i).setSelect(false);
                }
            }
        }
        //自定义作业标题
        if (resultCode == 10001 && data != null && requestCode == SELECT_SUBJECT) {
            String str = data.getStringExtra("str");
            homework_edit_title.setText(str);
        }


    }

    /**
     * 获得选择了的发送对象
     *
     * @param lists
     * @return
     */
    public ArrayList<HomeWorkChooseBean> getSelectedBeans(ArrayList<HomeWorkChooseBean> lists) {
        ArrayList<HomeWorkChooseBean> beans = new ArrayList<>();
        for (HomeWorkChooseBean item : lists) {
            if (item.isSelect()) {
                beans.add(item);
            }
        }
        return beans;
    }

    /**
     * Shows the sending dialog, then builds the request. 300000 ms gives five-minute read and
     * write timeouts for large uploads. sign goes as "1" or "0", and the deadline and content type
     * go as decimal strings.
     */
    public void SendMsgToService() {
        String title = "";
        String content = "";
        try {
            title = homework_edit_title.getText().toString();
            content = homework_edit_content.getText().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        showCommonSendAlertDialog("发送中", this);
        PostRequest request = new PostRequest(API.Homework_SAVE_HomeworkV3).tag(this)
                .readTimeOut(300000l).writeTimeOut(300000l);
        if (title == null) {
            title = "";
        }
        postRequest = (PostRequest) request.params("title", title, new boolean[0])
                .params("content", content, new boolean[0])
                .params("sign", isSign ? "1" : "0", new boolean[0])
                .params("contentType", contentType + "", new boolean[0])
                .params("classIds", getClassIds(), new boolean[0])
                .params("abortTimeLong", homework_submit_end_time + "", new boolean[0])
                .params("inscribe", inscribe, new boolean[0])
                .params("uuid", uuid.toString(), new boolean[0]);
        // Compression and file checks run on a worker thread; its result comes back through the
        // handler.
        ZimThread zimThread = new ZimThread();
        zimThread.start();
    }

    /**
     * Adds the photos, the recording and the attachments to postRequest in that order. It stops at
     * the first missing attachment, posting 400 with that file's display name, and the request is
     * then never executed. If nothing is missing it posts 300 so that sendData runs.
     */
    class ZimThread extends Thread {
        @Override
        public void run() {
            if (mPhotoList.size() > 0) {
                for (int i = 0; i < mPhotoList.size(); i++) {
                    File f = new File(mPhotoList.get(i).path);
                    // Each photo is scaled to a 720 pixel width and written at quality 100 as
                    // "small_" plus the original name in the image cache folder on external
                    // storage. That copy is what gets uploaded.
                    Bitmap bm = ImageUtils.compressWithWidth(mPhotoList.get(i).path, 720);
                    String smallFilePath = Environment.getExternalStorageDirectory() + "/" + ENV.sdName + "/" + ENV.imageloaderCacheDir + "/small_" + f.getName();
                    ImageUtils.writeToFile(bm, smallFilePath, 100);
                    // The part name is the photo's index plus the original extension. For example,
                    // the second photo "IMG_9.jpg" is sent as "1.jpg"; a name with no dot has none.
                    int dot = f.getName().lastIndexOf(".");
                    String name = dot >= 0 ? f.getName().substring(dot) : "";
                    postRequest.params("files", new File(smallFilePath), i + name);
                }
            }

            if (!TextUtils.isEmpty(record_path)) {
                // For example, a recording of length "5.0" is uploaded with the part name
                // "5.0.amr".
                postRequest.params("files", new File(record_path), record_time + ".amr");
            }

            if (choosefiles.size() > 0) {
                for (int i = 0; i < choosefiles.size(); i++) {
                    File file = new File(choosefiles.get(i).getFilepath());
                    if (file.exists()) {
                        // Attachments go under their own field name and keep their file name on
                        // disk.
                        postRequest.params("attachments", file, file.getName());
                    } else {
                        Message message = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("filename", choosefiles.get(i).getFileName());
                        message.what = 400;
                        message.setData(bundle);
                        handler.sendMessage(message);
                        return;
                    }
                }
            }
            handler.sendEmptyMessage(300);
        }
    }

    /**
     * Executes the finished request. Only an Integer reply of 0 counts as success: that path
     * returns SEND_BACK to the caller, finishes the chooser instance and closes this screen. A
     * null or other reply, or an error, shows a failure toast, and the sending dialog closes in
     * every branch.
     */
    public void sendData() {
        postRequest.execute(new JsonCallback<Integer>(Integer.class, getApplicationContext()) {
            @Override
            public void onError(Call call, Response response, Exception e) {
                closeCommonSendAlertDialog();
                Toast.makeText(EditHomeWorkActivity.this, "请求超时", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Integer json, Call call, Response response) {
                if (json != null && json.equals(0)) {
                    closeCommonSendAlertDialog();
                    Toast.makeText(EditHomeWorkActivity.this, "作业布置成功", Toast.LENGTH_SHORT).show();
                    send_persons = null;//注销
                    setResult(SEND_BACK, getIntent());
                    if (ChooseFileActivity.instance != null) {
                        ChooseFileActivity.instance.finish();
                        ChooseFileActivity.instance = null;
                    }
                    finish();
                } else {
                    closeCommonSendAlertDialog();
                    Toast.makeText(EditHomeWorkActivity.this, "作业布置失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * Joins the ids with commas and removes the final comma: [3, 8] becomes "3,8," and then "3,8".
     * An empty list gives "".
     */
    public String getClassIds() {
        StringBuilder buffer = new StringBuilder();
        if (s_class_id.size() > 0) {
            for (Long id : s_class_id) {
                buffer.append(id + ",");
            }
            buffer.setLength(buffer.length() - 1);
        } else {
            return "";
        }
        String s = buffer.toString();
        return s;
    }

    /**
     * 发送内容文字，图片，语音，文件
     *
     * @return -1：返回-1时不能发送
     */
    public int divisionTextType() {
        int contentType = -1;
        if (homework_edit_content.getText().toString().trim().length()
                == 0) {
            isContentNotNull = false;
        }
        if (isContentNotNull || !TextUtils.isEmpty(record_path) || mPhotoList.size() != 0 || choosefiles.size() != 0) {
            if (TextUtils.isEmpty(record_path) && mPhotoList.size() == 0 && choosefiles.size() == 0) {
                //纯文字 contentType=0
                contentType = 0;
            } else if (TextUtils.isEmpty(record_path) && mPhotoList.size() > 0 && choosefiles.size() == 0) {
                //照片 contentType=1
                contentType = 1;
            } else if (!TextUtils.isEmpty(record_path) && mPhotoList.size() == 0 && choosefiles.size() == 0) {
                //语音 contentType=2
                contentType = 2;
            } else if (!TextUtils.isEmpty(record_path) && mPhotoList.size() > 0 && choosefiles.size() == 0) {
                //照片+语音
                contentType = 3;
            } else if (TextUtils.isEmpty(record_path) && mPhotoList.size() == 0 && choosefiles.size() > 0) {
                //files
                contentType = 4;
            } else if (TextUtils.isEmpty(record_path) && mPhotoList.size() > 0 && choosefiles.size() > 0) {
                //files+img
                contentType = 5;
            } else if (!TextUtils.isEmpty(record_path) && mPhotoList.size() == 0 && choosefiles.size() > 0) {
                //files+amr
                contentType = 6;
            } else if (!TextUtils.isEmpty(record_path) && mPhotoList.size() > 0 && choosefiles.size() > 0) {
                //img+amr+files
                contentType = 7;
            }
        }

        return contentType;
    }

    /**
     * 获取文件数量
     */
    public int getFileUploadCount() {
        int shuliang = 0;
        if (TextUtils.isEmpty(record_path)) {
            shuliang = mPhotoList.size() - 1;
        } else {
            int k = 1;
            shuliang = mPhotoList.size() - 1 + k;
        }
        return shuliang;
    }

    public ImagePicker imagePicker;

    /**
     * Sets up the shared picker only once per screen: multi-select with camera and no cropping.
     * The crop size settings have no effect while cropping is off.
     */
    public void initPhotoSelectWidget() {
        if (imagePicker == null) {
            imagePicker = ImagePicker.getInstance();
            imagePicker.setImageLoader(new GlideImageLoader());
            imagePicker.setMultiMode(true);//多选
            imagePicker.setShowCamera(true);
            imagePicker.setCrop(false);
            imagePicker.setSaveRectangle(true);
            imagePicker.setStyle(CropImageView.Style.RECTANGLE);
            imagePicker.setFocusWidth(800);
            imagePicker.setFocusHeight(800);
            imagePicker.setOutPutX(1000);
            imagePicker.setOutPutY(1000);
        }
        // Caps the picker at the slots left, for example one photo already chosen leaves a limit
        // of 3.
        imagePicker.setSelectLimit(4 - mPhotoList.size());
    }

    @Override
    public void onBackPressed() {
        if (ChooseFileActivity.instance != null) {//删除附件时，返回此处也清空一下附件列表。
            ChooseFileActivity.instance.finish();
            ChooseFileActivity.instance = null;
        }
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        if (sensorManager != null && proximitySensor != null) {
            sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
        MediaManager.pause();
        if (sensorManager != null && proximitySensor != null) {
            sensorManager.unregisterListener(this);
            audioManager.setSpeakerphoneOn(true);
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }
        if (isplay && drawable != null) {
            id_recorder_anim.setBackgroundResource(R.mipmap.record_mic_talkin_3);
            drawable.stop();
            isplay = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MediaManager.release();
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
            alertDialog = null;
        }
        if (time_picker_dialog != null && time_picker_dialog.isShowing()) {
            time_picker_dialog.dismiss();
            time_picker_dialog = null;
        }

        if (imagePicker != null) {
            imagePicker = null;
        }
        if (sensorManager != null) {
            sensorManager = null;
        }
        if (proximitySensor != null) {
            proximitySensor = null;
        }
    }

    //内容
    private TextWatcher contentTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() > 0) {
                isContentNotNull = true;
                if (s.length() > 400) {
                    s = s.toString().substring(0, 400);
                    homework_edit_content.setText(s);
                    homework_edit_content.setSelection(homework_edit_content.getText().length());
                    Toast.makeText(EditHomeWorkActivity.this, "超过400个字", Toast.LENGTH_SHORT).show();
                }
            } else {
                isContentNotNull = false;
            }
            setSendColor();
            // The counter shows the characters left, for example 400 - 150 = 250.
            content_tv_num.setText((400 - s.length()) + "");
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };


    @Override
    public void onSensorChanged(SensorEvent event) {
        if (audioManager != null && proximitySensor != null) {
            float[] values = event.values;//获取距离值
            if (values != null) {
                if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
                    //靠近时切换到听筒播放，否则使用扬声器
                    if (values[0] < proximitySensor.getMaximumRange()) {//判断传感器响应的距离
                        audioManager.setSpeakerphoneOn(false);
                        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
                        audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, maxVolume, 0);
                    } else {
                        audioManager.setSpeakerphoneOn(true);
                        audioManager.setMode(AudioManager.MODE_NORMAL);
                    }

                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
