/*
 * Displays one homework item loaded by id: title, text, deadline, class, an optional voice clip,
 * images and attachment files, and two pager tabs listing the checked and unchecked groups.
 * onCreate runs layout, view lookup, init and listener setup in that order. init starts the detail
 * request through initDate when the network is up, and a successful response is stored in
 * homeWorkBean, which showDate, initSignViews, the click handlers and the back result all read
 * later. From the unchecked tab a reminder can be sent, limited by remindCount. While resumed, a
 * proximity sensor moves voice playback between the speaker and the earpiece.
 */
package cn.com.melvonex.lxx.module.school.homework;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.base.BaseFragment;
import cn.com.melvonex.lxx.base.BaseFragmentActivity;
import cn.com.melvonex.lxx.base.viewadapter.BaseFragmentPagerAdapter;
import cn.com.melvonex.lxx.common.multibaseadapter.CommonAdapter;
import cn.com.melvonex.lxx.common.multibaseadapter.ViewHolder;
import cn.com.melvonex.lxx.common.previewphoto.ImageShowActivity;
import cn.com.melvonex.lxx.common.recordutil.filerecord.FileManager;
import cn.com.melvonex.lxx.common.recordutil.playrecord.MediaManager;
import cn.com.melvonex.lxx.common.utils.FristInUtil;
import cn.com.melvonex.lxx.common.utils.NetworkUtils;
import cn.com.melvonex.lxx.config.API;
import cn.com.melvonex.lxx.config.ConfigParams;
import cn.com.melvonex.lxx.config.callback.JsonCallback;
import cn.com.melvonex.lxx.config.db.FileDao;
import cn.com.melvonex.lxx.module.commonbean.AudioBean;
import cn.com.melvonex.lxx.module.commonbean.FileBean;
import cn.com.melvonex.lxx.module.commonbean.ImageBean;
import cn.com.melvonex.lxx.module.school.homework.bean.HomeWorkBean;
import cn.com.melvonex.lxx.module.school.homework.stickynavlayout.StickyNavLayout;
import cn.com.melvonex.lxx.module.school.notice.file.FileDownActivity;
import cn.com.melvonex.lxx.ui.forscrollview.ListViewForScrollView;
import cn.com.melvonex.lxx.ui.imageview.MultiImageView;
import cn.com.melvonex.lxx.ui.progress.ProgressWheel;
import cn.com.melvonex.lxx.ui.tabsindicator.TabsIndicator;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.baidu.mobstat.StatService;
import com.lzy.okhttputils.OkHttpUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * @description：作业详情
 */
public class HomeworkDetailFragmentActivity extends BaseFragmentActivity
        implements View.OnClickListener,SensorEventListener {

    /**
     * Back arrow; its click hands the sign counts back to the caller through the activity result
     * before finishing.
     */
    private ImageView homework_parent_list_back;
    private FrameLayout recorder_length;
    private TextView homework_title,homework_send_content,school_detail_time,school_detail_sendclass,recorder_time;
    private RelativeLayout recorder_rl;
    private AudioManager audioManager;
    private SensorManager sensorManager;
    private Sensor proximitySensor;
    private HomeWorkBean homeWorkBean;
    private MultiImageView homework_multimageview;
    private ImageView app_common_edit;
    private AlertDialog sendMsgAlertDialog;
    /**
     * Detail id read from the "id" extra in init, defaulting to 0 when absent, and sent as a
     * string parameter to both the detail and the remind requests.
     */
    private Long jobId;
    /**
     * Number of reminders already sent, first taken from the loaded bean and then raised by one
     * after each successful reminder; at 2 or more the edit button shows the limit dialog instead
     * of the confirm dialog.
     */
    private int remindCount;
    private FrameLayout app_common_net,app_common_nodata;
    private ArrayList<BaseFragment> baseFragmentList;
    private TabsIndicator notice_sign_list_indicator;
    private ViewPager notice_sign_list_viewpager;
    private BaseFragmentPagerAdapter adapter;
    private String[] titleList;
    private StickyNavLayout stickyNavLayout;
    /**
     * Selected pager tab: 0 is the checked list and 1 is the unchecked list, and only tab 1 can
     * show the reminder button.
     */
    private int currentPosition;
    /**
     * Latest stick state reported by the StickyNavLayout callback; only changes are written.
     */
    private boolean lastIsTopHidden;
    private AlertDialog MsgAlertDialog;
    private ClipboardManager clipboardManager;
    /**
     * Homework text kept after showDate so that a long press on the content view can copy it to
     * the clipboard.
     */
    private String content;
    private ImageView id_recorder_anim;
    /**
     * Animation of the voice clip icon; it stays null until the clip is first tapped, and onPause
     * uses that to decide whether there is an animation to stop.
     */
    private AnimationDrawable drawable;
    /**
     * Result code returned on back when the detail has loaded; 10000 is used instead when there is
     * no data.
     */
    public static final int SEND_BACK = 1001;
    private ProgressWheel wheel;
    /**
     * Attachment list adapter; it starts empty in init and is filled by showDate once the detail
     * arrives.
     */
    private CommonAdapter<FileBean> commonAdapter;
    private ListViewForScrollView homework_show_file_list;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The layout has to be set before findViewById, and init needs both the views and the
        // adapter targets to exist, because it may start the network load straight away; listeners
        // are attached last.
        super.onCreate(savedInstanceState);
        loadViewLayout();
        findViewById();
        init();
        setListener();
    }

    protected void loadViewLayout() {
        setContentView(R.layout.school_homework_detail_activity);
    }

    protected void findViewById() {
        homework_title = (TextView) findViewById(R.id.homework_title);
        homework_send_content = (TextView) findViewById(R.id.homework_send_content);
        school_detail_time = (TextView) findViewById(R.id.school_detail_time);
        school_detail_sendclass = (TextView) findViewById(R.id.school_detail_sendclass);
        recorder_length = (FrameLayout) findViewById(R.id.recorder_length);
        id_recorder_anim = (ImageView) findViewById(R.id.id_recorder_anim);
        recorder_rl=(RelativeLayout)findViewById(R.id.recorder_rl);
        homework_parent_list_back = (ImageView) findViewById(R.id.homework_parent_list_back);
        homework_multimageview=(MultiImageView) findViewById(R.id.homework_multimageview);
        recorder_time=(TextView)findViewById(R.id.recorder_time);
        notice_sign_list_indicator=(TabsIndicator)findViewById(R.id.id_stickynavlayout_indicator);
        notice_sign_list_viewpager=(ViewPager)findViewById(R.id.id_stickynavlayout_viewpager);
        app_common_edit=(ImageView)findViewById(R.id.app_common_edit);
        stickyNavLayout=(StickyNavLayout)findViewById(R.id.id_stick);
        // The listener field is assigned in its declaration, so it already exists when this method
        // runs.
        stickyNavLayout.setOnStickStateChangeListener(onStickStateChangeListener);
        wheel=(ProgressWheel)findViewById(R.id.school_progress_bar);
        app_common_net=(FrameLayout)findViewById(R.id.app_common_net);
        app_common_nodata=(FrameLayout)findViewById(R.id.app_common_nodata);
        clipboardManager=(ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
        homework_show_file_list=(ListViewForScrollView)findViewById(R.id.homework_show_file_list);
    }

    protected void setListener() {
        homework_parent_list_back.setOnClickListener(this);
        app_common_edit.setOnClickListener(this);
        // Retry view: hiding it and calling initDate again repeats the detail request after a
        // failure or a missing connection.
        app_common_net.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                app_common_net.setVisibility(View.GONE);
                initDate();
            }
        });
        // Returning true consumes every touch on the spinner, so taps do not reach the views
        // underneath while a load is in progress.
        wheel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        homework_send_content.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Copies the text saved by showDate, so before a load finishes, content is
                // whatever it was last set to.
                clipboardManager.setText(content);
                Toast.makeText(HomeworkDetailFragmentActivity.this, "已复制此作业的文本内容到剪贴板", Toast.LENGTH_SHORT).show();
                return false;
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Back arrow: the result carries "sign" as the checked count and "receiver" as checked
        // plus unchecked, e.g. 3 checked and 5 unchecked give sign=3 and receiver=8.
        if (v.getId() == homework_parent_list_back.getId()) {
            Intent intent=new Intent();
            if(homeWorkBean!=null) {
                intent.putExtra("sign", homeWorkBean.getSignList().size());
                intent.putExtra("receiver", homeWorkBean.getUnSignList().size() + homeWorkBean.getSignList().size());
                setResult(SEND_BACK, intent);
            }else {
                setResult(10000, intent);
            }
            finish();
        }else if(v.getId()==app_common_edit.getId()){
            // Confirm dialog while fewer than two reminders exist, e.g. remindCount 1 still allows
            // one more send; from 2 on, only the notice dialog is shown.
            if (remindCount < 2) {
                showMsgAlertDialog();
            } else {
                showNoAlertDialog();
            }
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Hardware back key builds the same result as the back arrow, so both exits report
        // identical counts; the method returns false for every key code.
        if(keyCode==KeyEvent.KEYCODE_BACK){
            Intent intent=new Intent();
            if(homeWorkBean!=null) {
                intent.putExtra("sign", homeWorkBean.getSignList().size());
                intent.putExtra("receiver", homeWorkBean.getUnSignList().size() + homeWorkBean.getSignList().size());
                setResult(SEND_BACK, intent);
            }else {
                setResult(10000, intent);
            }
            finish();
        }
        return false;
    }

    protected void init() {
        //得到AudioManager的实例
        audioManager = (AudioManager)
                getSystemService(Context.AUDIO_SERVICE);
        //得到传感器的服务
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        //得到距离感应传感器的对象
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

        // Missing extra yields 0, which is still sent to the server as "0".
        jobId=getIntent().getLongExtra("id",0);
        currentPosition=0;
        // Each row picks an icon from the file name ending (doc/docx, xls/xlsx, pdf, anything else
        // shares the doc icon) and shows the name; rows whose name is null are left as they are.
        commonAdapter=new CommonAdapter<FileBean>(this.getApplicationContext(),R.layout.school_notice_detail_fileslist_item) {
            @Override
            public void convert(ViewHolder holder, FileBean fileBean, int position) {
                String fileName=fileBean.getFileName();
                if(fileName!=null){
                    // Names are trimmed and lower-cased before the check, so " Plan.DOCX " matches
                    // the doc branch.
                    if(fileName.trim().toLowerCase().endsWith(".doc")||fileName.trim().toLowerCase().endsWith(".docx")){
                        holder.getImageView(R.id.file_img).setImageResource(R.mipmap.choose_doc);
                    }else if(fileName.trim().toLowerCase().endsWith(".xls")||fileName.trim().toLowerCase().endsWith(".xlsx")){
                        holder.getImageView(R.id.file_img).setImageResource(R.mipmap.choose_xls);
                    }else if(fileName.trim().toLowerCase().endsWith(".pdf")){
                        holder.getImageView(R.id.file_img).setImageResource(R.mipmap.choose_pdf);
                    }else {
                        holder.getImageView(R.id.file_img).setImageResource(R.mipmap.choose_doc);
                    }
                    holder.getTextView(R.id.file_name).setText(fileBean.getFileName());
                }
            }
        };
        homework_show_file_list.setAdapter(commonAdapter);
        // The position indexes homeWorkBean.getAttachments(), the same list that showDate added to
        // the adapter, so row and attachment line up.
        homework_show_file_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path=homeWorkBean.getAttachments().get(position).getFileUrl();
                String filename=homeWorkBean.getAttachments().get(position).getFileName();
                // Asks FileManager, backed by a FileDao record, for a local path of this URL; a
                // non-null result means a record of an earlier download exists.
                String localurl= FileManager.fileexist(path,new FileDao(getApplicationContext()));
                if(localurl!=null){
                    File file=new File(localurl);
                    // A cached file that still exists on disk opens directly in MuPDFActivity
                    // through a VIEW intent whose data is the local path.
                    if(file.exists()){
                        Intent intent=new Intent(getApplicationContext(),MuPDFActivity.class);
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(localurl));
                        startActivity(intent);
                    }else {
                        // The record points to a file that is gone, so the record is removed first
                        // and the file is downloaded again through FileDownActivity with its id,
                        // URL, name and size.
                        FileManager.delFile(path,new FileDao(getApplicationContext()));
                        Intent itent=new Intent(HomeworkDetailFragmentActivity.this,FileDownActivity.class);
                        itent.putExtra("id",homeWorkBean.getAttachments().get(position).getFileId());
                        itent.putExtra("fileurl",path);
                        itent.putExtra("filename",filename);
                        itent.putExtra("filesize",homeWorkBean.getAttachments().get(position).getFileSizeStr());
                        startActivity(itent);
                    }
                }else {
                    // No local record at all: the same download screen is opened with the same
                    // four extras.
                    Intent itent=new Intent(HomeworkDetailFragmentActivity.this,FileDownActivity.class);
                    itent.putExtra("id",homeWorkBean.getAttachments().get(position).getFileId());
                    itent.putExtra("fileurl",path);
                    itent.putExtra("filename",filename);
                    itent.putExtra("filesize",homeWorkBean.getAttachments().get(position).getFileSizeStr());
                    startActivity(itent);
                }
            }
        });
        //判断网络是否可用
        if(!NetworkUtils.isNetworkAvailable(this)){
            // Offline at start: the retry view is shown and no request is made until it is tapped.
            app_common_net.setVisibility(View.VISIBLE);
        }else {
            app_common_net.setVisibility(View.GONE);
            initDate();
        }

    }
    private void initDate(){
        // The spinner stays visible and spinning until one of the two callbacks stops it.
        wheel.setVisibility(View.VISIBLE);
        wheel.spin();
        OkHttpUtils
                .get(API.HomeWork_GET_HomeWork_DETAIL)
                .tag(this)
                .params("jobId", "" + jobId, new boolean[0])
                .execute(new JsonCallback<HomeWorkBean>(HomeWorkBean.class,getApplicationContext(),0) {
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        wheel.stopSpinning();
                        wheel.setVisibility(View.GONE);
                        app_common_net.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onSuccess(HomeWorkBean homeWorkBeans, Call call, Response response) {
                        wheel.stopSpinning();
                        wheel.setVisibility(View.GONE);
                        // The field is replaced on every successful load; a null body shows the
                        // no-data view and leaves the content and tabs as they were.
                        homeWorkBean=homeWorkBeans;
                        if(homeWorkBean!=null){
                            app_common_net.setVisibility(View.GONE);
                            // showDate fills the header first, then initSignViews builds the tabs
                            // from the same bean.
                            showDate(homeWorkBean);
                            initSignViews();
                        }else {
                            app_common_nodata.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    /**
     * Fills the header from the bean: empty title or text hides its view, and the content string,
     * deadline, class name and reminder count are copied whatever their values.
     */
    private void showDate(final HomeWorkBean homeWorkBean){
        if(TextUtils.isEmpty(homeWorkBean.getTitle())){
            homework_title.setVisibility(View.GONE);
        }else {
            homework_title.setVisibility(View.VISIBLE);
            homework_title.setText(homeWorkBean.getTitle());
        }
        if(TextUtils.isEmpty(homeWorkBean.getContent())){
            homework_send_content.setVisibility(View.GONE);
        }else {
            homework_send_content.setVisibility(View.VISIBLE);
            homework_send_content.setText(homeWorkBean.getContent());
        }
        content=homeWorkBean.getContent();
        school_detail_time.setText(homeWorkBean.getAbortTime());
        school_detail_sendclass.setText(homeWorkBean.getClassName());
        remindCount=homeWorkBean.getRemindCount();

        // The voice row appears only when the first audio entry has a non-empty URL; later entries
        // are ignored.
        if(homeWorkBean.getAudios()!=null&&homeWorkBean.getAudios().size()>0&&!TextUtils.isEmpty(homeWorkBean.getAudios().get(0).getFileUrl())){
            recorder_length.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 播放动画
                    if(NetworkUtils.isNetworkAvailable(HomeworkDetailFragmentActivity.this)){
                        // When an earlier animation exists, the old icon is reset to the static
                        // mic image before the view is looked up again and given a fresh
                        // animation.
                        if(drawable!=null){
                            id_recorder_anim.setBackgroundResource(R.mipmap.record_mic_talkin_3);
                            id_recorder_anim=null;
                        }
                        id_recorder_anim=(ImageView)findViewById(R.id.id_recorder_anim);
                        id_recorder_anim.setBackgroundResource(R.drawable.record_play);
                        drawable=(AnimationDrawable)id_recorder_anim.getBackground();
                        drawable.start();
                        // The bean's play flag makes the click a toggle: a first tap plays and
                        // sets the flag, the completion listener resets icon and flag, and a tap
                        // during play pauses, stops the animation and clears the flag.
                        if (!homeWorkBean.isRecordPlay()) {
                            Log.i("HomeworkDetail", "录音播放地址-->" +homeWorkBean.getAudios().get(0).getFileUrl());
                            MediaManager.playSound(homeWorkBean.getAudios().get(0).getFileUrl(),
                                    false,
                                    new MediaPlayer.OnCompletionListener() {
                                        @Override
                                        public void onCompletion(MediaPlayer mp) {
                                            id_recorder_anim.setBackgroundResource(R.mipmap.record_mic_talkin_3);
                                            homeWorkBean.setRecordPlay(false);
                                        }
                                    });
                            homeWorkBean.setRecordPlay(true);

                        } else {
                            MediaManager.pause();
                            drawable.stop();
                            homeWorkBean.setRecordPlay(false);
                        }
                    }else {
                        Toast.makeText(HomeworkDetailFragmentActivity.this,"您当前无网络",Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // Play time followed by a double quote, e.g. 12 becomes 12".
            recorder_time.setText(homeWorkBean.getAudios().get(0).getPlayTime()+"\"");
            recorder_rl.setVisibility(View.VISIBLE);
        }else {
            recorder_rl.setVisibility(View.GONE);
        }

        final List<ImageBean> photos=homeWorkBean.getImages();
        if (photos!=null&&photos.size()>0) {
            homework_multimageview.setVisibility(View.VISIBLE);
            homework_multimageview.setList(photos);
            homework_multimageview.setOnItemClickListener(new MultiImageView.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Opens the image viewer with the full list and the tapped index so it starts
                    // on that picture.
                    ImageShowActivity.startActivity(HomeworkDetailFragmentActivity.this, (ArrayList<ImageBean>)photos, position);
                }
            });
        } else {
            homework_multimageview.setVisibility(View.GONE);
        }

        // Every attachment name gets its ending replaced by .pdf before being added to the
        // adapter, e.g. "plan.docx" becomes "plan.pdf" and "notes" becomes "notes.pdf"; the names
        // passed to the download screen then carry that ending.
        if(homeWorkBean.getAttachments().size()>0){
            homework_show_file_list.setVisibility(View.VISIBLE);
            for(int i=0;i<homeWorkBean.getAttachments().size();i++){
                String trueName=homeWorkBean.getAttachments().get(i).getFileName();
                int dotIndex=trueName.lastIndexOf(".");
                String localName=(dotIndex>=0?trueName.substring(0,dotIndex):trueName)+".pdf";
                homeWorkBean.getAttachments().get(i).setFileName(localName);
            }
            // addAll appends, so the adapter gains the attachment rows each time showDate runs.
            commonAdapter.addAll(homeWorkBean.getAttachments());
        }
    }
    /**
     * Builds two tabs from the loaded bean, checked first and unchecked second, with each title
     * carrying its list size; it needs homeWorkBean to be set, so it runs only after a successful
     * load.
     */
    public void initSignViews(){
        baseFragmentList=new ArrayList<BaseFragment>();
        titleList=new String[]{"已检查（" + homeWorkBean.getSignList().size() + "）", "未检查（" + homeWorkBean.getUnSignList().size() + "）"};
        HomeworkSignUpFragment homeworkSignUpFragment=HomeworkSignUpFragment.newInstance(homeWorkBean.getSignList());
        HomeworkUnSignUpFragment homeworkUnSignUpFragment=HomeworkUnSignUpFragment.newInstance(homeWorkBean.getUnSignList());
        baseFragmentList.add(homeworkSignUpFragment);
        baseFragmentList.add(homeworkUnSignUpFragment);
        adapter=new BaseFragmentPagerAdapter(getSupportFragmentManager(),baseFragmentList,titleList);
        notice_sign_list_viewpager.setAdapter(adapter);
        notice_sign_list_viewpager.setOnPageChangeListener(pageChangeListener);
        // The indicator and pager are both set to currentPosition, so a reload keeps the tab that
        // was selected.
        notice_sign_list_indicator.setViewPager(currentPosition,notice_sign_list_viewpager,false);
        notice_sign_list_viewpager.setCurrentItem(currentPosition);
        // Same rule as onPageSelected: the reminder button appears only on tab 1 and only when
        // someone is still unchecked.
        if(currentPosition == 1 && homeWorkBean.getUnSignList().size() != 0){
            app_common_edit.setVisibility(View.VISIBLE);
        }else {
            app_common_edit.setVisibility(View.GONE);
        }
        // Called after the pager has its adapter and page, once the header content above it is
        // filled.
        stickyNavLayout.updateTopViews();
    }

    //滚动监听的回调
    private StickyNavLayout.onStickStateChangeListener onStickStateChangeListener=new StickyNavLayout.onStickStateChangeListener() {
        @Override
        public void isStick(boolean isStick) {
            // Stores the new state only when it differs from the last one.
            if (lastIsTopHidden != isStick) {
                lastIsTopHidden = isStick;
            }
        }

        @Override
        public void scrollPercent(float scrollPercent) {
        }
    };
    //未读和已读切换监听
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }
        @Override
        public void onPageSelected(int position) {
            // Remembers the tab so that initSignViews can restore it after a reload.
            currentPosition=position;
            // Reads homeWorkBean, which pages exist only after a successful load has set.
            if(currentPosition == 1 && homeWorkBean.getUnSignList().size() != 0){
                app_common_edit.setVisibility(View.VISIBLE);

                // Each time the unchecked tab is selected with pending people, FristInUtil
                // receives the activity, a ConfigParams key, a string key and a guide image.
                FristInUtil.fristIn(HomeworkDetailFragmentActivity.this, ConfigParams.NOTICE_FIRST_IN,"noticeFristOpen", R.mipmap.school_notice_guide);
            }else {
                app_common_edit.setVisibility(View.GONE);
            }

        }
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };

    //发送消息提醒
    private void sendMsg() {
        // Posts the same job id to the remind endpoint; a failure only shows a toast and leaves
        // remindCount unchanged.
        OkHttpUtils
                .post(API.HomeWork_GET_HomeWork_REMIND)
                .tag(this)
                .params("jobId", "" + jobId, new boolean[0])
                .execute(new JsonCallback<Integer>(Integer.class,getApplicationContext()) {
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        Toast.makeText(getApplicationContext(), "发送提醒失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(Integer integer, Call call, Response response) {
                        // Only a result of 0 counts as success and raises remindCount, so other
                        // values change nothing and show no message.
                        if (integer.equals(0)) {
                            remindCount++;
                            Toast.makeText(getApplicationContext(), "发送提醒成功", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        // The listener is registered only while resumed and only when the device has a proximity
        // sensor; onPause removes it.
        if (sensorManager != null && proximitySensor!=null) {
            //为距离感应传感器注册监听事件
            sensorManager.registerListener(this, proximitySensor,
                    SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
        // Leaving the screen pauses playback and clears the bean's play flag so the next tap
        // starts playing instead of pausing.
        MediaManager.pause();
        if (homeWorkBean != null) {
            homeWorkBean.setRecordPlay(false);
        }
        // Resets the animation and icon only when a clip was tapped at some point, because
        // drawable stays null otherwise.
        if (drawable != null) {
            drawable.stop();
            id_recorder_anim.setBackgroundResource(R.mipmap.record_mic_talkin_3);
        }
        //取消为传感器注册的监听
        if (sensorManager != null && proximitySensor!=null) {
            // After unregistering, audio is put back on the speaker in normal mode, so an earpiece
            // route set by the sensor does not outlast the screen.
            sensorManager.unregisterListener(this);
            if (audioManager != null) {
                audioManager.setSpeakerphoneOn(true);
                audioManager.setMode(AudioManager.MODE_NORMAL);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the shared MediaManager player when the activity is destroyed.
        MediaManager.release();
        //释放传感器引用
        if(sensorManager!=null) {
            sensorManager = null;
        }
        if (proximitySensor != null) {
            proximitySensor = null;
        }
    }
    // 提醒确认窗口
    public void showMsgAlertDialog() {
        // The dialog is built only on the first call; later calls reuse it by showing it again.
        if (sendMsgAlertDialog == null) {
            sendMsgAlertDialog = new AlertDialog.Builder(this, R.style.SendNoticeDialog).create();
            // The custom content view is installed after show(), once the dialog has created its
            // window, and is then stretched to fill the screen.
            sendMsgAlertDialog.show();
            Window window = sendMsgAlertDialog.getWindow();
            window.setContentView(R.layout.app_common_dialog);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            RelativeLayout logout_layout = (RelativeLayout) window.findViewById(R.id.logout_layout);
            // A tap on the full-screen background layer closes the dialog, the same as the cancel
            // button.
            logout_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sendMsgAlertDialog.isShowing()) {
                        sendMsgAlertDialog.dismiss();
                    }

                }
            });
            TextView app_common_dialog_title = (TextView) window.findViewById(R.id.app_common_dialog_title);
            TextView logout_no = (TextView) window.findViewById(R.id.app_common_dialog_no);
            TextView logout_yes = (TextView) window.findViewById(R.id.app_common_dialog_yes);
            app_common_dialog_title.setText("确定提醒所有未签收的人？ ");
            logout_no.setText("取消");
            logout_yes.setText("确定");
            logout_no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sendMsgAlertDialog.isShowing()) {
                        sendMsgAlertDialog.dismiss();
                    }
                }
            });
            logout_yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirm closes the dialog and then sends the reminder; remindCount only
                    // rises when the server reply arrives.
                    sendMsgAlertDialog.dismiss();
                    sendMsg();
                }
            });
        } else {
            sendMsgAlertDialog.show();
        }
    }
    /**
     * Notice shown once the reminder limit is reached; like the confirm dialog it is built on
     * first use and reused later.
     */
    private void showNoAlertDialog(){
        if (MsgAlertDialog == null) {
            MsgAlertDialog = new AlertDialog.Builder(this,R.style.SendNoticeDialog).create();
            MsgAlertDialog.show();
            Window window = MsgAlertDialog.getWindow();
            window.setContentView(R.layout.address_classlist_samename_dialog);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            RelativeLayout logout_layout=(RelativeLayout)window.findViewById(R.id.logout_layout);
            logout_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MsgAlertDialog.isShowing()) {
                        MsgAlertDialog.dismiss();
                    }

                }
            });
            TextView app_common_dialog_title = (TextView) window.findViewById(R.id.app_common_dialog_title);
            TextView logout_yes = (TextView) window.findViewById(R.id.app_common_dialog_yes);
            app_common_dialog_title.setText("已经提醒2次啦！要不打个电话？");
            logout_yes.setText("知道了");
            // Its single button only closes the dialog; no request is made from here.
            logout_yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MsgAlertDialog.dismiss();
                }
            });
        } else {
            MsgAlertDialog.show();
        }
    }
    @Override
    public void onSensorChanged(SensorEvent event) {
        // Routes voice playback by distance; both references are set to null in onDestroy, which
        // stops this from running after that point.
        if (audioManager != null && proximitySensor != null) {
            //得到SensorEvent中的values数组里面第一个值
            float[] values = event.values;
            // Only proximity events are handled; values[0] is the distance reported by the sensor.
            if (values != null && event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
                //判断第一个值是否小于距离感应传感器的最大量程
                if (values[0] < proximitySensor.getMaximumRange()) {
                    //取消掉扬声器
                    audioManager.setSpeakerphoneOn(false);
                    //打开耳机的通道
                    audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                    //最大音量播放
                    int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
                    // Voice-call volume is set to its maximum with no flags, so no volume panel is
                    // shown.
                    audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, maxVolume, 0);
                } else {
                    //打开扬声器，关闭耳机通道
                    audioManager.setSpeakerphoneOn(true);
                    // Far or uncovered: speaker on and normal mode, the same state onPause
                    // restores.
                    audioManager.setMode(AudioManager.MODE_NORMAL);
                }
            }
        }
    }

    /**
     * Accuracy changes are ignored; only distance readings change the audio route.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
