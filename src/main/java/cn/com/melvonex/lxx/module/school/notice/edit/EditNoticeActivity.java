/*
 * Lets a user write a school notice and post it in one multipart request, together with recipients
 * chosen from a tree. The notice can have a title, up to 400 characters of text, up to four
 * photos, one voice recording and document attachments. The recipient tree sits in the static
 * root_elements, and onActivityResult walks it into a JSON receiver string and a
 * semicolon-separated names label. Each change to content or recipients calls setSendColor, which
 * uses divisionTextType to decide whether sending is possible. Sending builds the request on the
 * main thread, then ZimThread adds the files in the background and posts Handler message 300 so
 * sendData runs; message 400 stops the send when an attachment file is missing. A proximity sensor
 * switches playback between speaker and earpiece while the screen is resumed.
 */
package cn.com.melvonex.lxx.module.school.notice.edit;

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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import cn.com.melvonex.lxx.config.API;
import cn.com.melvonex.lxx.config.ENV;
import cn.com.melvonex.lxx.config.callback.JsonCallback;
import cn.com.melvonex.lxx.module.school.notice.bean.SendObjectToServiceBean;
import cn.com.melvonex.lxx.module.school.notice.choosenoticeperson.NoticeChoosePersonsActivity;
import cn.com.melvonex.lxx.module.school.notice.choosenoticeperson.bean.NoticeUserBean;
import cn.com.melvonex.lxx.module.school.notice.choosenoticeperson.treewidget.TreeNode;
import cn.com.melvonex.lxx.module.school.notice.file.ChooseFileActivity;
import cn.com.melvonex.lxx.module.school.notice.file.FileBean;
import cn.com.melvonex.lxx.ui.forscrollview.GridViewForScrollView;
import cn.com.melvonex.lxx.ui.forscrollview.ListViewForScrollView;

import com.baidu.mobstat.StatService;
import com.lzy.okhttputils.request.PostRequest;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Acts as its own click listener for the controls wired in setListener, and as the proximity
 * SensorEventListener registered in init and onResume.
 */
public class EditNoticeActivity extends BaseActivity implements View.OnClickListener,SensorEventListener{
    private ImageView app_common_back;
    private TextView app_common_title,app_common_edit,choose_person_select_persons,choose_person_select_persons_num;
    private RelativeLayout record_layout;
    private FrameLayout recorder_length;
    private ImageView id_recorder_anim,id_recorder_delete;
    /**
     * Request code for the recipient picker; onActivityResult rebuilds the recipients whenever a
     * result comes back under this code, whatever the result code is.
     */
    public static final int CHOOSE_SEND_PERSON=100;
    private GridViewForScrollView notice_edit_select_imgs;
    private EditText notice_edit_title,notice_edit_content;
    private TextView content_tv_num;
    private ImageView notice_edit_photo,notice_edit_mic,notice_edit_file;
    private RelativeLayout notice_edit_send_person;
    private ImageView notice_edit_sign_switch,notice_edit_delete;
    private RelativeLayout notice_mic_rel;
    private TextView recorder_time;
    private AlertDialog alertDialog;
    //限制发送速度
    public final int MIN_CLICK_DELAY_TIME = 1000;
    /**
     * Time of the last send click that was accepted; only accepted clicks move it, so the 1000 ms
     * window counts from the last real send attempt.
     */
    private long lastClickTime = 0;
    /**
     * Last value from divisionTextType, sent as the contentType parameter; -1 means there is
     * nothing to send and blocks sending.
     */
    private int contentType = -1;
    /**
     * Starts on; this one switch drives both the sign and remind request parameters, each sent as
     * "1" or "0".
     */
    private boolean isSign = true;
    /**
     * Photos picked for upload, capped at four by the photo click branch and by the picker's
     * select limit; shared with the grid adapter, whose canSend callback re-checks it.
     */
    private ArrayList<ImageItem> mPhotoList;
    private NoticeEditPhotoGridViewAdapter noticeEditPhotoGridViewAdapter;
    private final int REQUEST_CODE_GALLERY = 1000;
    /**
     * record_path and record_time are set together when a recording finishes; record_time is the
     * duration in seconds as text and also names the uploaded audio file.
     * select_send_object_result holds the receiver JSON built in getSendClassesServiceIds.
     */
    private String record_path,record_time, select_send_object_result;
    private ListViewForScrollView notice_file_listview;
    private CommonAdapter<FileBean> adapt;
    /**
     * Attachments returned from ChooseFileActivity through onNewIntent; they are uploaded as
     * attachments parts and checked for existence just before sending.
     */
    private List<FileBean> choosefiles;
    /**
     * Paths of attachments removed from the list since the last return from the file picker;
     * handed to the picker as the "edit" extra and cleared in onNewIntent.
     */
    private List<String> editList;
    /**
     * Semicolon-separated recipient label sent as receiversName; getSendClassesServiceIds appends
     * to it, so it must first be reset to empty, which onActivityResult does.
     */
    public String select_persons_names="";
    public ArrayList<SendObjectToServiceBean> receiverArray;
    /**
     * Created once in init and sent with every request from this screen, so repeated send attempts
     * carry the same value.
     */
    private UUID uuid;
    private int fileIndex=1,fileUploadCount=0;
    private AnimationDrawable drawable;
    private View photo_div_view,list_div_view;
    private AudioRecordButton audioRecordButton;
    /**
     * Set by the content watcher and cleared by divisionTextType when the trimmed text is empty,
     * so content made only of whitespace counts as no text.
     */
    private boolean isContentNotNull;
    /**
     * True while the recording plays; the recorder_length click toggles it, and the playback
     * completion listener or onPause resets it.
     */
    private Boolean isplay=false;
    private SensorManager sensorManager;
    private Sensor proximitySensor;
    private AudioManager audioManager;//音频管理器
    /**
     * Built by SendMsgToService, filled with files on ZimThread, then executed by sendData; each
     * send attempt replaces it with a new request.
     */
    private PostRequest postRequest;
    /**
     * True only after getSendClassesServiceIds finds at least one selected leaf user; it gates
     * both the send button color and sending itself.
     */
    private boolean isSendObjectNotNull;
    /**
     * Recipient tree kept in a static field; it is nulled by the back icon, by a successful send
     * and in onDestroy.
     */
    public static ArrayList<TreeNode> root_elements;
    /**
     * Handles, on the main thread, messages posted from ZimThread. Code 300 sends the prepared
     * request. Code 400 reports the named missing attachment and closes the sending dialog without
     * sending.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 300:
                    sendData();
                    break;
                case 400:
                    String filename=msg.getData().getString("filename");
                    Toast.makeText(getApplicationContext(),"文件"+filename+"不存在，请检查后重新发送！",Toast.LENGTH_LONG).show();
                    closeCommonSendAlertDialog();
                    break;
            }
        }
    };
    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.school_notice_editnotice_activity);
    }

    @Override
    protected void findViewById() {
        app_common_back= (ImageView) findViewById(R.id.app_common_back);
        app_common_title= (TextView) findViewById(R.id.app_common_title);
        app_common_edit= (TextView) findViewById(R.id.app_common_edit);
        choose_person_select_persons= (TextView) findViewById(R.id.choose_person_select_persons);
        choose_person_select_persons_num= (TextView) findViewById(R.id.choose_person_select_persons_num);
        notice_edit_send_person= (RelativeLayout) findViewById(R.id.notice_edit_send_person);
        notice_edit_title= (EditText) findViewById(R.id.notice_edit_title);
        notice_edit_content= (EditText) findViewById(R.id.notice_edit_content);
        content_tv_num= (TextView) findViewById(R.id.content_tv_num);
        notice_edit_select_imgs= (GridViewForScrollView) findViewById(R.id.notice_edit_select_imgs);
        notice_edit_photo= (ImageView) findViewById(R.id.notice_edit_photo);
        photo_div_view=findViewById(R.id.photo_div_view);
        notice_edit_mic= (ImageView) findViewById(R.id.notice_edit_mic);
        notice_edit_file= (ImageView) findViewById(R.id.notice_edit_file);
        list_div_view=findViewById(R.id.listview_div_view);
        notice_mic_rel= (RelativeLayout) findViewById(R.id.notice_mic_rel);
        recorder_length= (FrameLayout) findViewById(R.id.recorder_length);
        id_recorder_anim= (ImageView) findViewById(R.id.id_recorder_anim);
        id_recorder_delete= (ImageView) findViewById(R.id.id_recorder_delete);
        recorder_time= (TextView) findViewById(R.id.recorder_time);
        notice_file_listview= (ListViewForScrollView) findViewById(R.id.notice_file_listview);
        notice_edit_sign_switch= (ImageView) findViewById(R.id.notice_edit_sign_switch);
        notice_edit_delete= (ImageView) findViewById(R.id.notice_edit_delete);
    }

    /**
     * Text watchers enforce the 50 and 400 character limits. The recording delete icon, the sign
     * switch, the clear-title icon and the recording row itself all go through onClick.
     */
    @Override
    protected void setListener() {
        //添加监听
        app_common_back.setOnClickListener(this);
        app_common_edit.setOnClickListener(this);
        notice_edit_send_person.setOnClickListener(this);
        notice_edit_photo.setOnClickListener(this);
        notice_edit_mic.setOnClickListener(this);
        notice_edit_file.setOnClickListener(this);
        notice_edit_title.addTextChangedListener(titleTextWatcher);
        notice_edit_content.addTextChangedListener(contentTextWatcher);
        notice_edit_sign_switch.setOnClickListener(this);
        id_recorder_delete.setOnClickListener(this);
        notice_edit_delete.setOnClickListener(this);
        recorder_length.setOnClickListener(this);
        //设置文本可以竖向滚动
        notice_edit_content.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While a finger is on the content box, the parent is told not to intercept, so
                // drags scroll the text instead of the surrounding scroll view. ACTION_UP hands
                // interception back, and returning false lets the EditText handle the touch as
                // usual.
                if ( v.getId() == R.id.notice_edit_content) {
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
    }
    /**
     * Cuts the title to 50 characters. Pasting 60 characters calls setText with the first 50,
     * which fires this watcher again with length 50 and no toast, and the cursor goes to the end.
     * The clear icon is shown and enabled only while the title has text.
     */
    private TextWatcher titleTextWatcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length()>50){
                s=s.toString().substring(0,50);
                notice_edit_title.setText(s);
                notice_edit_title.setSelection(notice_edit_title.getText().length());
                Toast.makeText(EditNoticeActivity.this,"超过50个字",Toast.LENGTH_SHORT).show();
            }
            if (s.length()>0){
                notice_edit_delete.setVisibility(View.VISIBLE);
                notice_edit_delete.setEnabled(true);
            }else {
                notice_edit_delete.setVisibility(View.GONE);
                notice_edit_delete.setEnabled(false);
            }
        }
        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    /**
     * Tracks whether there is content and cuts it to 400 characters the same way as the title. It
     * then refreshes the send button and shows the characters left: 120 typed shows 280, and after
     * a cut to 400 it shows 0.
     */
    private TextWatcher contentTextWatcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            if(s.length()>0){
                isContentNotNull=true;
                if (s.length() > 400) {
                    s=s.toString().substring(0,400);
                    notice_edit_content.setText(s);//设置新的字符串
                    notice_edit_content.setSelection(notice_edit_content.getText().length());//设置新字符串的光标
                    Toast.makeText(EditNoticeActivity.this,"超过400个字",Toast.LENGTH_SHORT).show();
                }
            }else {
                isContentNotNull=false;
            }
            setSendColor();
            content_tv_num.setText(""+(400-s.length()));
        }
        @Override
        public void afterTextChanged(Editable s)
        {

        }
    };
    @Override
    public void onClick(View v) {
        // Leaving through the back icon also drops the shared recipient tree and finishes any open
        // ChooseFileActivity, so neither outlives this screen.
        if (v.getId()==app_common_back.getId()){
            root_elements=null;
            if (ChooseFileActivity.instance!=null){
                ChooseFileActivity.instance.finish();
                ChooseFileActivity.instance=null;
            }
            finish();
        }else if (v.getId()==notice_edit_send_person.getId()){
            // Either branch starts the recipient picker under CHOOSE_SEND_PERSON; the result is
            // handled in onActivityResult.
            if (root_elements==null){
                startActivityForResult(new Intent(this,NoticeChoosePersonsActivity.class),CHOOSE_SEND_PERSON);
            }else {
                Intent intent=new Intent(this,NoticeChoosePersonsActivity.class);
                startActivityForResult(intent,CHOOSE_SEND_PERSON);
            }
        }else if (v.getId()==app_common_edit.getId()){
            // The toast only warns; the checks below still decide whether anything is sent.
            if (!isSendObjectNotNull){
                Toast.makeText(this,"请先选择发送对象。",Toast.LENGTH_SHORT).show();
            }
            contentType=divisionTextType();
            if (isSendObjectNotNull && contentType!=-1){
                if (NetworkUtils.isNetworkAvailable(this)){
                    long currentTime = Calendar.getInstance().getTimeInMillis();
                    // Throttle: after an accepted click at 5000 ms, a click at 5600 ms is ignored
                    // and one at 6100 ms is accepted, since 1100 > 1000.
                    if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
                        lastClickTime = currentTime;
                        SendMsgToService();
                    }
                }else {
                    Toast.makeText(getApplicationContext(), "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
                }
            }
        }else if (v.getId()==notice_edit_photo.getId()){
            // Four photos at most. initPhotoSelectWidget sets the picker limit to the free slots,
            // so with one photo already chosen up to three more can be picked.
            if (mPhotoList.size()<4) {
                initPhotoSelectWidget();
                Intent intent = new Intent(this, ImageGridActivity.class);
                startActivityForResult(intent, REQUEST_CODE_GALLERY);
            }else {
                Toast.makeText(this,"您已经选择了4张图片了",Toast.LENGTH_SHORT).show();
            }
        }else if (v.getId()==notice_edit_mic.getId()){
            initRecordDialog();
        }else if (v.getId()==notice_edit_file.getId()){
            // Passes the removed paths in editList, and REORDER_TO_FRONT brings an existing picker
            // instance forward instead of stacking a new one. Chosen files come back through
            // onNewIntent, not onActivityResult.
            Intent intent = new Intent(this, ChooseFileActivity.class);
            intent.putExtra("activity", "notice");
            intent.putExtra("edit", (Serializable) editList);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        }else if (v.getId()==id_recorder_delete.getId()){
            // Deleting removes the recording file from disk as well as the reference. The send
            // state is then rechecked, since the recording may have been the only content.
            if (!TextUtils.isEmpty(record_path)){
                File file=new File(record_path);
                file.delete();
                record_path=null;
                setSendColor();
            }
            notice_mic_rel.setVisibility(View.GONE);
        }else if (v.getId()==notice_edit_sign_switch.getId()){
            // Flips the flag that is later sent as both sign and remind, and swaps the switch
            // image to match.
            if(!isSign){
                isSign=true;
                notice_edit_sign_switch.setBackgroundResource(R.mipmap.app_common_switch_on);
            }else {
                isSign=false;
                notice_edit_sign_switch.setBackgroundResource(R.mipmap.app_common_switch_off);
            }
        }else if (v.getId()==recorder_length.getId()){
            // Before playback starts, the view of the previous animation is reset to the still
            // image and looked up again, then the record_play drawable is started. The same click
            // either starts playback or pauses it, based on isplay.
            if (drawable!=null){
                id_recorder_anim.setBackgroundResource(R.mipmap.record_mic_talkin_3);
                id_recorder_anim=null;
            }
            id_recorder_anim = (ImageView) findViewById(R.id.id_recorder_anim);
            id_recorder_anim.setBackgroundResource(R.drawable.record_play);
            drawable = (AnimationDrawable) id_recorder_anim.getBackground();
            drawable.start();
            if (!isplay) {
                // On completion the still image replaces the animation and isplay drops back, so
                // the next click starts playback again.
                MediaManager.playSound(record_path, true, new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        id_recorder_anim.setBackgroundResource(R.mipmap.record_mic_talkin_3);
                        isplay = false;
                    }
                });
                isplay = true;
            } else {
                MediaManager.pause();
                drawable.stop();
                isplay = false;
            }
        }else if (v.getId()==notice_edit_delete.getId()){
            // Clearing the title fires the title watcher, which hides this icon.
            notice_edit_title.setText("");
        }
    }

    /**
     * Receives the file list from ChooseFileActivity; a non-null "files" extra replaces the
     * current list rather than adding to it. editList is cleared on every return, so each deletion
     * is handed to the picker only once.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        overridePendingTransition(R.anim.activity_leftin, R.anim.activity_rightout);
        List<FileBean> choose = (List<FileBean>) intent.getSerializableExtra("files");
        if (choose != null) {
            choosefiles.clear();
            choosefiles.addAll(choose);
            adapt.replaceAll(choosefiles);
            notice_file_listview.setVisibility(View.VISIBLE);
            list_div_view.setVisibility(View.VISIBLE);
        }
        editList.clear();
        setSendColor();
    }

    /**
     * Opens a full-screen dialog holding the recording button. A finished recording is accepted
     * only with a positive duration and a non-empty path, and the dialog closes either way.
     */
    public void initRecordDialog(){
        alertDialog=new AlertDialog.Builder(this, R.style.recordDialog).create();
        alertDialog.show();
        Window window=alertDialog.getWindow();
        window.setContentView(R.layout.school_notice_editnotice_record_dialog);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        record_layout= (RelativeLayout) window.findViewById(R.id.record_layout);
        audioRecordButton= (AudioRecordButton) window.findViewById(R.id.audioRecordButton);
        audioRecordButton.setAudioRecordFinishListener(new AudioRecordButton.AudioRecordFinishListener() {
            @Override
            public void onFinish(float second, String filePath) {
                if (second > 0 && !TextUtils.isEmpty(filePath)){
                    record_time =String.valueOf(second);
                    notice_mic_rel.setVisibility(View.VISIBLE);
                    // A 3.5 second recording shows as 3.5" and later uploads as 3.5.amr.
                    recorder_time.setText(String.valueOf(second) + "\"");
                    record_path = filePath;
                    setSendColor();
                }
                if (alertDialog.isShowing()){
                    alertDialog.dismiss();
                }
            }
        });
        // Tapping the dialog background closes it without keeping a recording.
        record_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog.isShowing()){
                    alertDialog.dismiss();
                }
            }
        });
    }
    /**
     * Runs after the views are found and creates the lists, the adapters and the request uuid. The
     * proximity listener is registered here and again in onResume.
     */
    @Override
    protected void init() {
        audioManager=(AudioManager)getSystemService(Context.AUDIO_SERVICE);
        sensorManager=(SensorManager)getSystemService(this.SENSOR_SERVICE);
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        choosefiles = new ArrayList<FileBean>();
        editList = new ArrayList<String>();
        if(sensorManager!=null && proximitySensor!=null){
            sensorManager.registerListener(this,proximitySensor,SensorManager.SENSOR_DELAY_NORMAL);
        }
        app_common_title.setText("发送通知");
        app_common_edit.setText("发送");
        // The title starts filled with a default text and the cursor is placed after it, while
        // focus goes to the content box.
        notice_edit_title.setText("通知");
        notice_edit_title.setSelection(notice_edit_title.length());
        notice_edit_content.requestFocus();
        uuid = UUID.randomUUID();
        // isSign is true at this point, so the switch starts drawn as on.
        if (isSign){
            isSign=true;
            notice_edit_sign_switch.setBackgroundResource(R.mipmap.app_common_switch_on);
        }else {
            isSign=false;
            notice_edit_sign_switch.setBackgroundResource(R.mipmap.app_common_switch_off);
        }
        mPhotoList=new ArrayList<ImageItem>();
        noticeEditPhotoGridViewAdapter=new NoticeEditPhotoGridViewAdapter(this,mPhotoList);
        noticeEditPhotoGridViewAdapter.setMax_size(4);
        // The photo grid adapter reports changes through canSend. When no photo is left, the grid
        // and its divider are hidden, and in every case the send button is recolored.
        noticeEditPhotoGridViewAdapter.setSendButtonListener(new NoticeEditPhotoGridViewAdapter.SendButtonListener() {
            @Override
            public void canSend() {
                if (mPhotoList==null || mPhotoList.size()==0){
                    notice_edit_select_imgs.setVisibility(View.GONE);
                    photo_div_view.setVisibility(View.GONE);
                }
                setSendColor();
            }
        });
        notice_edit_select_imgs.setAdapter(noticeEditPhotoGridViewAdapter);
        // Each row shows an icon chosen by file type 1, 2 or 3, the file name and a delete icon.
        adapt = new CommonAdapter<FileBean>(getApplicationContext(), R.layout.school_notice_fileslist_item) {
            @Override
            public void convert(ViewHolder holder, final FileBean fileBean, final int position) {
                if (fileBean.getType() == 1) {
                    holder.getImageView(R.id.file_img).setImageResource(R.mipmap.choose_doc);
                } else if (fileBean.getType() == 2) {
                    holder.getImageView(R.id.file_img).setImageResource(R.mipmap.choose_xls);
                } else if (fileBean.getType() == 3) {
                    holder.getImageView(R.id.file_img).setImageResource(R.mipmap.choose_pdf);
                }
                holder.getTextView(R.id.file_name).setText(fileBean.getFileName());
                final ImageView file_delete=holder.getImageView(R.id.file_delete_img);
                file_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The path is recorded in editList before removal so the file picker can
                        // learn it was removed. position is the adapter row, which matches
                        // choosefiles because the adapter is refilled from that list with
                        // replaceAll.
                        editList.add(choosefiles.get(position).getFilepath());
                        choosefiles.remove(position);
                        if (choosefiles.size() == 0 ||choosefiles == null) {
                            notice_file_listview.setVisibility(View.GONE);
                            list_div_view.setVisibility(View.GONE);
                        }
                        adapt.replaceAll(choosefiles);
                        setSendColor();
                    }
                });
            }
        };
        notice_file_listview.setAdapter(adapt);
    }
    /**
     * Colors the send text white when recipients exist and divisionTextType finds sendable
     * content, and a paler color otherwise. This only changes the look; onClick re-checks both
     * conditions before sending.
     */
    public void setSendColor(){
        if (isSendObjectNotNull && divisionTextType()!=-1) {
            app_common_edit.setTextColor(Color.parseColor("#FFFFFF"));
        }else {
            app_common_edit.setTextColor(Color.parseColor("#c6e8ff"));
            app_common_edit.setTextColor(Color.parseColor("#c6e8ff"));
        }
    }

    /**
     * Closes any open ChooseFileActivity instance before finishing; the shared recipient tree is
     * dropped in onDestroy.
     */
    @Override
    public void onBackPressed() {
        if (ChooseFileActivity.instance!=null){
            ChooseFileActivity.instance.finish();
            ChooseFileActivity.instance=null;
        }
        finish();
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
            // Runs for any result from the recipient picker, a cancel included. The label, count,
            // flag, names and upload counter are reset first, because getSendClassesServiceIds
            // appends names and sets the flag only when it finds selections.
            if (requestCode==CHOOSE_SEND_PERSON){
                choose_person_select_persons.setText("");
                choose_person_select_persons_num.setText("");
                isSendObjectNotNull=false;
                select_persons_names="";
                fileUploadCount=0;
                if (root_elements!=null){
                    getSendClassesServiceIds();
                }
                setSendColor();
            }
            // Photos are appended only for result code 1004 with data; the grid and its divider
            // become visible and the adapter refreshes.
            if(resultCode==1004 && data!=null && requestCode==REQUEST_CODE_GALLERY){
                //添加图片返回
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                if (images!=null){
                    notice_edit_select_imgs.setVisibility(View.VISIBLE);
                    photo_div_view.setVisibility(View.VISIBLE);
                    mPhotoList.addAll(images);
                    noticeEditPhotoGridViewAdapter.notifyDataSetChanged();
                    setSendColor();
                }
            }
    }
    /**
     * 根据选择的节点生成发送对象的JSON字符串及接收人名称
     */
    public void getSendClassesServiceIds() {
        // Root nodes (those without a parent) are collected in order. All but the last are
        // classes, whose first child is the parent group and second child the student group; the
        // last is the teacher list. At least one root is needed, since the teacher node is read at
        // index size-1.
        ArrayList<SendObjectToServiceBean> receiverArray = new ArrayList<SendObjectToServiceBean>();
        ArrayList<TreeNode> rootTreeNode=new ArrayList<>();
        for (TreeNode item:root_elements){
            if (item.getParent()==null){
                rootTreeNode.add(item);
            }
        }
        //只能循环到获取到的rootTreeNode最后第倒数第二个，最后一个为老师数据，过滤，不放入
        for (int i = 0; i < rootTreeNode.size()-1; i++) {
            TreeNode classNode = rootTreeNode.get(i);
            SendObjectToServiceBean sendObjectToServiceBean = new SendObjectToServiceBean();
            ArrayList<String> userIds = new ArrayList<>();
            sendObjectToServiceBean.setClassId(classNode.getData().getUserId());
            // A class node with no child list adds no receiver entry.
            if (classNode.getChildrens()!=null){
                // A group flag is "1" when every member of that group is selected. The label then
                // gets the class name when both groups are full, or the class name plus a group
                // suffix when one is full. Otherwise it gets each selected member's name followed
                // by its parent type.
                boolean isParentAllSelect=isAllSelect(classNode.getChildrens().get(0));
                sendObjectToServiceBean.setParentGroup(isParentAllSelect ? "1" : "0");
                boolean isChildAllSelect=isAllSelect(classNode.getChildrens().get(1));
                sendObjectToServiceBean.setStudentGroup(isChildAllSelect ? "1" : "0");
                String parentTempNameStr="";
                if (isParentAllSelect && isChildAllSelect){
                    select_persons_names=select_persons_names+classNode.getData().getUserName()+";";
                }else {
                    if (isParentAllSelect){
                        select_persons_names = select_persons_names+classNode.getData().getUserName()+"家长;";
                    }else {
                        if (classNode.getChildrens().get(0).getChildrens() != null && classNode.getChildrens().get(0).isNodeOK()){
                            for (TreeNode parents:classNode.getChildrens().get(0).getChildrens()){
                                if (parents.isSelect()){
                                    parentTempNameStr = parentTempNameStr + parents.getData().getUserName()+(parents.getData().getParentType()==null?"":parents.getData().getParentType())+";";
                                }
                            }
                            select_persons_names = select_persons_names + parentTempNameStr;
                        }
                    }
                    String childTempNameStr="";
                    if (isChildAllSelect){
                        select_persons_names = select_persons_names+classNode.getData().getUserName()+"学生;";
                    }else {
                        if (classNode.getChildrens().get(1).getChildrens() != null && classNode.getChildrens().get(1).isNodeOK()){
                            for (TreeNode childs:classNode.getChildrens().get(1).getChildrens()){
                                if (childs.isSelect()){
                                    childTempNameStr = childTempNameStr + childs.getData().getUserName()+(childs.getData().getParentType()==null?"":childs.getData().getParentType())+";";
                                }
                            }
                            select_persons_names = select_persons_names + childTempNameStr;
                        }
                    }
                }
                // User IDs are listed only for groups that are not fully selected, since a full
                // group is sent by its flag. Example: all parents plus students 7 and 9 give
                // parentGroup 1, studentGroup 0 and userIds [7, 9].
                if (!isParentAllSelect){
                    userIds.addAll(getSelectUserIds(classNode.getChildrens().get(0)));
                }
                if (!isChildAllSelect){
                    userIds.addAll(getSelectUserIds(classNode.getChildrens().get(1)));
                }
                sendObjectToServiceBean.setUserIds(userIds);
                receiverArray.add(sendObjectToServiceBean);
            }
        }
        //处理老师数据
        TreeNode teacherNode=rootTreeNode.get(rootTreeNode.size()-1);
        String teachreTempName="";
        boolean isTeacherAllSelect=isAllSelect(teacherNode);
        if (isTeacherAllSelect){
            select_persons_names = select_persons_names+"老师;";
        }else {
            if (teacherNode.getChildrens()!=null && teacherNode.isNodeOK()){
                for (TreeNode user:teacherNode.getChildrens()){
                    if (user.isSelect()){
                        teachreTempName = teachreTempName + user.getData().getUserName()+";";
                    }
                }
                select_persons_names=select_persons_names+teachreTempName;
            }
        }
        ArrayList<String> teacherIds=getSelectUserIds(teacherNode);
        // Example: class 12 with all parents, students 7 and 9, and no teacher selected gives
        // {"receiverArray":[{"classId":12,"parentGroup":1,"studentGroup":0,"userIds":[7,
        // 9]}],"teacher":[]}.
        select_send_object_result="{"+ReceiverArrayToString(receiverArray)+",\"teacher\":"+teacherIds.toString()+"}";
        // The label shows the first selected leaf, followed by an ellipsis when there are more,
        // and the count line shows the total. If no leaf is selected, the flag stays false from
        // the reset in onActivityResult and both labels stay empty.
        ArrayList<NoticeUserBean> selectUsers=getSelectDatas();
        if (selectUsers.size()>0){
            isSendObjectNotNull=true;
            if (selectUsers.size()>1){
                choose_person_select_persons.setText(selectUsers.get(0).getUserName()+(selectUsers.get(0).getParentType()==null?"" : selectUsers.get(0).getParentType())+"...");
                choose_person_select_persons_num.setText("共"+selectUsers.size()+"人");
            }else {
                choose_person_select_persons.setText(selectUsers.get(0).getUserName()+(selectUsers.get(0).getParentType()==null?"" : selectUsers.get(0).getParentType()));
                choose_person_select_persons_num.setText("共" +selectUsers.size()+"人");
            }
        }
    }
    /**
     * True only when isNodeOK holds, the child list exists and every child is selected; a node
     * with an empty child list that passes isNodeOK also counts as all selected.
     */
    public boolean isAllSelect(TreeNode mNode){
        if (mNode.getChildrens()!=null && mNode.isNodeOK()){
            for (TreeNode item : mNode.getChildrens()) {//1.判断是否全选
                if (!item.isSelect()){
                    return false;
                }
            }
            return true;
        }else {
            return false;
        }
    }
    /**
     * Returns the IDs of the selected direct children, in child order; a node with no child list,
     * or one failing isNodeOK, gives an empty list.
     */
    public ArrayList<String> getSelectUserIds(TreeNode mNode){
        ArrayList<String> userIds = new ArrayList<>();
        if (mNode.getChildrens()!=null && mNode.isNodeOK()){
            for (TreeNode item : mNode.getChildrens()) {
                if (item.isSelect()){
                    userIds.add(item.getData().getUserId());
                }
            }
        }
        return userIds;
    }
    /**
     * Writes one object per class with both group flags. When both flags are "1" the userIds array
     * is written empty; otherwise the list's toString output, such as [7, 9], is written.
     */
    public String ReceiverArrayToString(ArrayList<SendObjectToServiceBean> receiverArray){
        StringBuilder sb = new StringBuilder();
        sb.append("\"receiverArray\":[");
        for (int i = 0; i < receiverArray.size(); i++) {
            sb.append("{\"classId\":" + receiverArray.get(i).getClassId() + ",\"parentGroup\":" + receiverArray.get(i).getParentGroup() + ",\"studentGroup\":" + receiverArray.get(i).getStudentGroup()
                    + (receiverArray.get(i).getParentGroup().equals("1") && receiverArray.get(i).getStudentGroup().equals("1") ? ",\"userIds\":[]" : ",\"userIds\":" + receiverArray.get(i).getUserIds())
                    + "},");
        }
        // With at least one entry, this drops the comma after the last object before the closing
        // bracket; with none, "[" stays and the array is written empty.
        if (receiverArray.size() > 0) {
            sb.setLength(sb.length() - 1);
        }
        sb.append("]");
        return sb.toString();
    }
    /**
     * Shows the sending dialog and creates the request with read and write timeouts of 5 * 60 *
     * 1000 = 300000 ms. It fills in the text and receiver parameters, then hands over to
     * ZimThread, which adds the files and triggers sendData. remind is sent with the same value as
     * sign.
     */
    public void SendMsgToService() {
        String title = "";
        String content = "";
        try {
            title = notice_edit_title.getText().toString();
            content = notice_edit_content.getText().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        showCommonSendAlertDialog("发送中",this);
        postRequest = new PostRequest(API.Notice_NoticeCREATESENDV3)
                .tag(this)
                .readTimeOut(5 * 60 * 1000)
                .writeTimeOut(5 * 60 * 1000);
        postRequest.params("title",title==null?"" : title)
                .params("content",content)
                .params("sign",isSign?"1":"0")
                .params("remind",isSign?"1":"0")
                .params("contentType",contentType+"")
                .params("jsonStr", select_send_object_result)
                .params("receiversName", select_persons_names)
                .params("uuid",uuid.toString());
        new ZimThread().start();
    }
    /**
     * Executes the prepared request; only a server reply of 0 counts as success. On success the
     * screen returns result 200, drops the shared tree, closes any file picker and finishes. Any
     * other reply, null included, keeps the screen open with a failure toast, and request errors
     * show a timeout toast.
     */
    public void sendData(){
        postRequest.execute(new JsonCallback<Integer>(Integer.class, getApplicationContext()) {
            @Override
            public void onError(Call call, Response response, Exception e) {
                closeCommonSendAlertDialog();
                Toast.makeText(EditNoticeActivity.this, "请求超时", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Integer integer, Call call, Response response) {
                if (integer != null && integer.equals(0)){
                    closeCommonSendAlertDialog();
                    setResult(200);
                    Toast.makeText(EditNoticeActivity.this, "发送通知成功", Toast.LENGTH_SHORT).show();
                    root_elements=null;
                    if (ChooseFileActivity.instance!=null){
                        ChooseFileActivity.instance.finish();
                        ChooseFileActivity.instance=null;
                    }
                    finish();
                }else {
                    closeCommonSendAlertDialog();
                    Toast.makeText(EditNoticeActivity.this, "通知发送失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    /**
     * Adds the files to postRequest off the main thread, then posts 300 so sendData runs on the
     * main thread. A missing attachment posts 400 instead and stops, so nothing is sent.
     */
    class ZimThread extends Thread{
        @Override
        public void run() {
            if(mPhotoList.size() > 0){
                for (int i = 0; i < mPhotoList.size(); i++) {
                    try {
                        File f = new File(mPhotoList.get(i).path);
                        // Each photo is scaled to width 720 and written at quality 100 to the
                        // image cache folder under a small_ prefix, and that copy is uploaded
                        // instead of the original. A photo that throws is left out, and the loop
                        // goes on.
                        Bitmap bm = ImageUtils.compressWithWidth(mPhotoList.get(i).path, 720);
                        String smallFilePath = Environment.getExternalStorageDirectory() + "/" + ENV.sdName + "/" + ENV.imageloaderCacheDir + "/small_"
                                + f.getName();
                        ImageUtils.writeToFile(bm, smallFilePath, 100);
                        // The upload name is the photo's index plus its original extension, so the
                        // second photo "IMG_8.jpg" goes up as "1.jpg"; a name with no dot goes up
                        // without an extension.
                        int dot = f.getName().lastIndexOf(".");
                        String name = dot >= 0 ? f.getName().substring(dot) : "";
                        postRequest.params("files", new File(smallFilePath), i + name);
                    }catch (Exception e){
                    }
                }
            }
            if (!TextUtils.isEmpty(record_path)){
                // The recording goes up in the same files field, named after its duration, e.g.
                // 3.5.amr.
                postRequest.params("files", new File(record_path), record_time + ".amr");
            }
            if (choosefiles.size()>0){
                for (int i=0;i<choosefiles.size();i++){
                    File file = new File(choosefiles.get(i).getFilepath());
                    // Attachments are checked one by one. The first missing file stops the thread,
                    // and the parts already added stay in this request; the next send builds a new
                    // one.
                    if (!file.exists()){
                        Message message=new Message();
                        Bundle bundle=new Bundle();
                        bundle.putString("filename",choosefiles.get(i).getFileName());
                        message.what=400;
                        message.setData(bundle);
                        handler.sendMessage(message);
                        return;
                    }
                    // Attachments keep their own file names and go in a separate attachments
                    // field.
                    postRequest.params("attachments", file, file.getName());
                }
            }
            handler.sendEmptyMessage(300);
        }
    }
    /*
    * 判断当前选择内容类型
    * */
    public int divisionTextType() {
        // Encodes what is present as 0 to 7: 0 text only, 1 photos, 2 recording, 3 recording and
        // photos, 4 files, 5 photos and files, 6 recording and files, 7 all three. Text counts
        // only for 0; once any media is present it is ignored, so text plus photos gives 1. With
        // nothing present, or only whitespace text, the result is -1.
        int result=-1;
        String editcontent=notice_edit_content.getText().toString().trim();
        // Trimmed-empty content also clears isContentNotNull here, so the flag follows this check
        // and not only the watcher.
        if (editcontent.length()==0){
            isContentNotNull=false;
        }
        if (isContentNotNull || !TextUtils.isEmpty(record_path) || mPhotoList.size()!=0 || choosefiles.size()!=0){
            if (!TextUtils.isEmpty(editcontent) && TextUtils.isEmpty(record_path) && mPhotoList.size()==0 && choosefiles.size()==0){
                result=0;
            }else if (TextUtils.isEmpty(record_path) && mPhotoList.size()>0 && choosefiles.size()==0){
                result=1;
            }else if (!TextUtils.isEmpty(record_path) && mPhotoList.size()==0 && choosefiles.size()==0){
                result=2;
            }else if (!TextUtils.isEmpty(record_path) && mPhotoList.size()>0 && choosefiles.size()==0){
                result=3;
            }else if (TextUtils.isEmpty(record_path) && mPhotoList.size()==0 && choosefiles.size()>0){
                result=4;
            }else if (TextUtils.isEmpty(record_path) && mPhotoList.size()>0 && choosefiles.size()>0){
                result=5;
            }else if (!TextUtils.isEmpty(record_path) && mPhotoList.size()==0 && choosefiles.size()>0){
                result=6;
            }else if (!TextUtils.isEmpty(record_path) && mPhotoList.size()>0 && choosefiles.size()>0){
                result=7;
            }
        }
        return result;
    }
    /**
     * Gives the photo count minus one, plus one when there is a recording: three photos and a
     * recording give 3, three photos alone give 2, and no photos and no recording give -1.
     */
    public int getFileUploadCount() {
        int result=0;
        if (TextUtils.isEmpty(record_path)){
            result=mPhotoList.size()-1;
        }else {
            result=mPhotoList.size()-1+1;
        }
        return result;
    }
    /**
     * Collects the user data of leaves that can be selected, are selected and pass isNodeOK. The
     * order follows the roots, so the first element is the one the recipient label shows.
     */
    private ArrayList<NoticeUserBean> getSelectDatas() {
        ArrayList<NoticeUserBean> itemBeens = new ArrayList<>();
        ArrayList<TreeNode> lastTreeNodes = getLastLeafNode();
        for (TreeNode item : lastTreeNodes) {
            if (item.isCanSelect() && item.isSelect() && item.isNodeOK()) {
                itemBeens.add(item.getData());
            }
        }
        return itemBeens;
    }
    /**
     * Gathers the leaves under every root. root_elements must be non-null, which onActivityResult
     * checks before starting the chain that leads here.
     */
    private ArrayList<TreeNode> getLastLeafNode() {
        ArrayList<TreeNode> arrNode = new ArrayList<>();
        for (TreeNode item : root_elements) {
            if (item.getParent()==null) {
                arrNode.addAll(item.getLeafNode());
            }
        }
        return arrNode;
    }
    public ImagePicker imagePicker;
    /**
     * The picker is a shared instance, configured on first use here with multi-select and the
     * camera on and cropping off. Later calls only change the select limit, set to the free slots
     * out of four.
     */
    public void initPhotoSelectWidget() {
        if (imagePicker == null) {
            imagePicker = ImagePicker.getInstance();
            imagePicker.setImageLoader(new GlideImageLoader());
            imagePicker.setMultiMode(true);
            imagePicker.setShowCamera(true); //显示拍照按钮
            imagePicker.setCrop(false);//是否进行裁剪
            imagePicker.setSaveRectangle(true); //是否按矩形区域保存
            imagePicker.setStyle(CropImageView.Style.RECTANGLE);
            imagePicker.setFocusWidth(800); //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
            imagePicker.setFocusHeight(800);//裁剪框的高度。单位像素（圆形自动取宽高最小值）
            imagePicker.setOutPutX(1000); //保存文件的宽度。单位像素
            imagePicker.setOutPutY(1000);//保存文件的高度。单位像素
        }
        imagePicker.setSelectLimit(4-mPhotoList.size());
    }
    /**
     * Static access to the recipient tree; being static, it stays set across instances of this
     * screen until one of the clearing paths runs.
     */
    public static ArrayList<TreeNode> getRoot_elements() {
        return root_elements;
    }

    public static void setRoot_elements(ArrayList<TreeNode> root_elements) {
        EditNoticeActivity.root_elements = root_elements;
    }
    /**
     * Reports the screen to the statistics service and registers for proximity updates again,
     * since onPause removes the listener.
     */
    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        if(sensorManager!=null && proximitySensor!=null){
            sensorManager.registerListener(this,proximitySensor,SensorManager.SENSOR_DELAY_NORMAL);
        }
    }
    /**
     * Stops playback and sensor updates and puts audio back on the speaker in normal mode, so
     * leaving during earpiece playback does not leave the audio in communication mode. The
     * animation is reset if playback was running.
     */
    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
        MediaManager.pause();
        if(sensorManager!=null && proximitySensor!=null){
            sensorManager.unregisterListener(this);
        }
        if (audioManager!=null){
            audioManager.setSpeakerphoneOn(true);
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }
        if (isplay){
            if (drawable!=null){
                id_recorder_anim.setBackgroundResource(R.mipmap.record_mic_talkin_3);
                drawable.stop();
                isplay=false;
            }
        }
    }

    /**
     * Releases the media player, closes the record dialog if it is open and drops the static
     * recipient tree, so a new notice starts with no recipients.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        MediaManager.release();
        if (alertDialog!=null && alertDialog.isShowing()){
            alertDialog.dismiss();
            alertDialog=null;
        }
        if (root_elements!=null){
            root_elements=null;
        }
        if(sensorManager!=null){
            sensorManager=null;
        }
        if (proximitySensor!=null){
            proximitySensor=null;
        }
    }

    /**
     * A reading below the sensor's maximum range counts as near: output switches to the earpiece
     * in communication mode, with voice-call volume at its maximum. Any other reading brings back
     * the speaker and normal mode.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {

        if(audioManager!=null && proximitySensor!=null ){
            float distance;
            float[] tempFloat=event.values;
            if(tempFloat!=null && event.sensor.getType()==Sensor.TYPE_PROXIMITY){
                distance=tempFloat[0];
                if(distance<proximitySensor.getMaximumRange()){
                    audioManager.setSpeakerphoneOn(false);
                    audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                    int maxVol=audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
                    audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,maxVol,0);
                }else{
                    audioManager.setSpeakerphoneOn(true);
                    audioManager.setMode(AudioManager.MODE_NORMAL);
                }
            }
        }
    }

    /**
     * Accuracy changes need no action; the method exists only because SensorEventListener requires
     * it.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
