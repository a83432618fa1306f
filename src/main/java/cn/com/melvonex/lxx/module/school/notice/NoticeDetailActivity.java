/*
 * Shows one school notice, fetched by id: its title, text, time, class, one voice clip, images and
 * attachments, plus tabs listing who has and has not signed for it. onCreate runs layout, view
 * lookup, init and listener wiring in that order. init reads the notice id from the launching
 * intent and, when a network is available, calls initDate; a successful load fills the header
 * through showDate and the tabs through initSignViews. The loaded noticeDetailBean is state shared
 * by the attachment click handler, the remind flow, the page listener and the result returned on
 * exit. A proximity sensor listener switches voice playback between speaker and earpiece, and
 * onPause and onResume stop playback and detach and reattach that listener.
 */
package cn.com.melvonex.lxx.module.school.notice;

import android.app.AlertDialog;
import android.content.ClipboardManager;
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
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import cn.com.melvonex.lxx.module.school.homework.stickynavlayout.StickyNavLayout;
import cn.com.melvonex.lxx.module.school.notice.bean.NoticeDetailBean;
import cn.com.melvonex.lxx.module.school.notice.file.FileDownActivity;
import cn.com.melvonex.lxx.ui.forscrollview.ListViewForScrollView;
import cn.com.melvonex.lxx.ui.imageview.MultiImageView;
import cn.com.melvonex.lxx.ui.progress.ProgressWheel;
import cn.com.melvonex.lxx.ui.tabsindicator.TabsIndicator;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.baidu.mobstat.StatService;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.request.GetRequest;
import com.lzy.okhttputils.request.PostRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Handles its own clicks for the back and remind icons and receives proximity sensor readings; the
 * other views get anonymous listeners in setListener, init and showDate.
 */
public class NoticeDetailActivity extends BaseFragmentActivity implements View.OnClickListener,SensorEventListener {

    private TextView notice_title,notice_send_content,notice_detail_time,notice_detail_sendclass;
    private FrameLayout recorder_length, app_common_net,app_common_nodata;
    private ImageView id_recorder_anim;
    private ViewPager notice_sign_list_viewpager;
    private TabsIndicator notice_sign_list_indicator;
    private RelativeLayout recorder_rl;
    private ImageView notice_parent_list_back,app_common_edit;
    private TextView recorder_time;
    private ListViewForScrollView notice_show_file_list;
    private MultiImageView homework_multimageview;
    private CommonAdapter<FileBean> commonAdapter;
    private ClipboardManager clipboardManager;
    private String content;
    private ProgressWheel wheel;

    private StickyNavLayout stickyNavLayout;
    /**
     * Last stick state reported by the StickyNavLayout listener below; it is written only when the
     * reported value differs from the stored one.
     */
    private boolean lastIsTopHidden = false;
    private StickyNavLayout.onStickStateChangeListener onStickStateChangeListener = new StickyNavLayout.onStickStateChangeListener() {

        @Override
        public void isStick(boolean isTopHidden) {
            if (lastIsTopHidden != isTopHidden) {
                lastIsTopHidden = isTopHidden;
            }
        }

        @Override
        public void scrollPercent(float per) {

        }
    };

    /**
     * Result code used on exit when a notice was loaded, so the caller can read the sign and
     * receiver extras; 10000 is used instead when nothing loaded.
     */
    private static int SEND = 1001;
    /**
     * Tab titles built in initSignViews, each including the size of its list.
     */
    private String[] titleList;//标题
    /**
     * Index of the selected sign tab: 0 is the signed list and 1 the unsigned list; it decides
     * whether the remind icon is shown.
     */
    private int currentPosition;
    private BaseFragmentPagerAdapter adapter;
    private ArrayList<BaseFragment> baseFragmentList;
    /**
     * Read from the intent with a default of 0 and sent to the server as its decimal string.
     */
    private Long msgId;  //通知id
    /**
     * Animation of the voice icon; it is non-null once playback has been started, and onPause and
     * the next play tap use that to reset the icon.
     */
    private AnimationDrawable drawable;
    /**
     * Last successfully parsed notice, null until initDate succeeds; the attachment list and the
     * sign tabs are filled from it, so their handlers run only after it is set.
     */
    private NoticeDetailBean noticeDetailBean;
    /**
     * Count of reminders already sent, seeded from the notice in showDate and raised by sendMsg on
     * success; at 2 or more the remind icon opens the notice dialog instead of the confirm dialog.
     */
    private int remindCount;

    /**
     * Both dialogs are built on first use and then only re-shown, so their views and listeners are
     * wired once.
     */
    private AlertDialog sendMsgAlertDialog;
    private AlertDialog MsgAlertDialog;

    //传感器
    private AudioManager audioManager;
    /**
     * Sensor service and proximity sensor; the sensor is null on devices without one, and
     * registration, unregistration and audio routing check it first.
     */
    private SensorManager sensorManager;
    private Sensor proximitySensor;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Views must be looked up before init wires the adapter and possibly starts a load, and
        // setListener also needs them, so this order is required.
        super.onCreate(savedInstanceState);
        loadViewLayout();
        findViewById();
        init();
        setListener();
    }

    protected void loadViewLayout() {
        setContentView(R.layout.school_notice_detail_activity);
    }

    protected void findViewById() {
        notice_title= (TextView) findViewById(R.id.notice_title);
        notice_send_content= (TextView) findViewById(R.id.notice_send_content);
        notice_detail_time= (TextView) findViewById(R.id.notice_detail_time);
        notice_detail_sendclass= (TextView) findViewById(R.id.notice_detail_sendclass);
        recorder_length= (FrameLayout) findViewById(R.id.recorder_length);
        id_recorder_anim= (ImageView) findViewById(R.id.id_recorder_anim);
        recorder_rl= (RelativeLayout) findViewById(R.id.recorder_rl);
        notice_parent_list_back= (ImageView) findViewById(R.id.notice_parent_list_back);
        homework_multimageview= (MultiImageView) findViewById(R.id.homework_multimageview);
        recorder_time= (TextView) findViewById(R.id.recorder_time);
        notice_sign_list_indicator= (TabsIndicator) findViewById(R.id.id_stickynavlayout_indicator);
        notice_sign_list_viewpager= (ViewPager) findViewById(R.id.id_stickynavlayout_viewpager);
        app_common_edit = (ImageView) findViewById(R.id.app_common_edit);
        stickyNavLayout = (StickyNavLayout) findViewById(R.id.id_stick);
        // Registered here so every stick change reaches the listener that updates lastIsTopHidden.
        stickyNavLayout.setOnStickStateChangeListener(onStickStateChangeListener);

        wheel = (ProgressWheel) findViewById(R.id.school_progress_bar);
        app_common_net = (FrameLayout) findViewById(R.id.app_common_net);
        app_common_nodata = (FrameLayout) findViewById(R.id.app_common_nodata);
        // Used by the long-press handler to copy the notice text.
        clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

        notice_show_file_list = (ListViewForScrollView) findViewById(R.id.notice_show_file_list);
    }

    protected void setListener() {
        notice_parent_list_back.setOnClickListener(this);
        app_common_edit.setOnClickListener(this);
        // Tapping the no-network banner hides it and retries the load; a failed load shows it
        // again.
        app_common_net.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                app_common_net.setVisibility(View.GONE);
                initDate();
            }
        });
        // Returning true consumes every touch on the spinner, so taps made while it is visible are
        // not handed on to views beneath it.
        wheel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        notice_send_content.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Copies the raw text that showDate stored in content; returning false leaves the
                // long press unconsumed.
                clipboardManager.setText(content);
                Toast.makeText(NoticeDetailActivity.this,"已复制此通知的文本内容到剪贴板",Toast.LENGTH_SHORT).show();
                return false;
            }
        });
    }
    @Override
    public void onClick(View v) {
      // Back icon: e.g. 3 signed and 2 unsigned give extras sign=3 and receiver=5 with code SEND;
      // before a load it returns 10000 with no extras.
      if (v.getId() == notice_parent_list_back.getId()){
          Intent intent = new Intent();
          if(noticeDetailBean!=null) {
              intent.putExtra("sign",noticeDetailBean.getSignList().size());
              intent.putExtra("receiver",noticeDetailBean.getUnSignList().size() + noticeDetailBean.getSignList().size());
              setResult(SEND, intent);
          }else {
              setResult(10000, intent);
          }
          finish();
      }else if (v.getId() == app_common_edit.getId()){
      // Remind icon: with remindCount 0 or 1 the confirm dialog opens and can send another
      // reminder; from 2 on only the notice dialog appears.
      if (remindCount < 2) {
          showMsgAlertDialog();
      } else {
          showNoAlertDialog();
      }
  }
    }

    protected void init() {
        // Sets up sensors and audio, reads the notice id, prepares the attachment list and its
        // click routing, then loads the notice if a network is present.
        audioManager= (AudioManager) getSystemService(AUDIO_SERVICE);

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // getDefaultSensor gives null without a proximity sensor; then no listener is registered
        // and onSensorChanged never fires.
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        if (sensorManager != null && proximitySensor != null) {
            sensorManager.registerListener(this, proximitySensor,
                    SensorManager.SENSOR_DELAY_NORMAL);
        }
        // The id extra falls back to 0 when the launching intent does not carry one.
        msgId = getIntent().getLongExtra("id",0);
        currentPosition = 0;//显示的是第一个Fragment
        // Picks an icon by extension, compared trimmed and lower-cased; unknown extensions fall
        // back to the doc icon. Rows added through showDate already end in .pdf, so they take the
        // pdf branch, and a null name skips setting both icon and text.
        commonAdapter = new CommonAdapter<FileBean>(getApplicationContext(), R.layout.school_notice_detail_fileslist_item) {
            @Override
            public void convert(ViewHolder holder, FileBean fileBean, int position) {
                String fileName = fileBean.getFileName();
                if (fileName != null) {
                if (fileName.trim().toLowerCase().endsWith(".doc") || fileName.trim().toLowerCase().endsWith(".docx")) {
                    holder.getImageView(R.id.file_img).setImageResource(R.mipmap.choose_doc);
                } else if (fileName.trim().toLowerCase().endsWith(".xls") || fileName.trim().toLowerCase().endsWith(".xlsx")) {
                    holder.getImageView(R.id.file_img).setImageResource(R.mipmap.choose_xls);
                } else if(fileName.trim().toLowerCase().endsWith(".pdf")){
                    holder.getImageView(R.id.file_img).setImageResource(R.mipmap.choose_pdf);
                }else {
                    holder.getImageView(R.id.file_img).setImageResource(R.mipmap.choose_doc);
                }
                holder.getTextView(R.id.file_name).setText(fileBean.getFileName());
                }
            }
        };
        notice_show_file_list.setAdapter(commonAdapter);

        notice_show_file_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the same attachment list showDate passed to the adapter, so
                // each row maps to its attachment; filename is the renamed .pdf name.
                String path = noticeDetailBean.getAttachments().get(position).getFileUrl();
                String filename = noticeDetailBean.getAttachments().get(position).getFileName();

                FileDao dao = new FileDao(getApplicationContext());
                // The returned value is treated as a local file path, with null meaning no local
                // copy is recorded for this url.
                String localurl = FileManager.fileexist(path, dao);
                if (localurl != null) {
                    File file = new File(localurl);
                    // Recorded and still on disk: the file opens directly in MuPDFActivity with
                    // its local path as the intent data.
                    if (file.exists()) {
                        Intent intent = new Intent(getApplicationContext(), MuPDFActivity.class);
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(localurl));
                        startActivity(intent);
                    } else {
                        // Recorded but the file is gone: the record is dropped through delFile,
                        // then the download screen opens with the same extras as the no-record
                        // case.
                        dao = new FileDao(getApplicationContext());
                        FileManager.delFile(path, dao);
                        Intent itent = new Intent(NoticeDetailActivity.this, FileDownActivity.class);
                        itent.putExtra("id", noticeDetailBean.getAttachments().get(position).getFileId());
                        itent.putExtra("fileurl", path);
                        itent.putExtra("filename", filename);
                        itent.putExtra("filesize", noticeDetailBean.getAttachments().get(position).getFileSizeStr());
                        startActivity(itent);
                    }
                } else {
                    // No local record: go straight to the download screen with id, url, display
                    // name and size string.
                    Intent itent = new Intent(NoticeDetailActivity.this, FileDownActivity.class);
                    itent.putExtra("id", noticeDetailBean.getAttachments().get(position).getFileId());
                    itent.putExtra("fileurl", path);
                    itent.putExtra("filename", filename);
                    itent.putExtra("filesize", noticeDetailBean.getAttachments().get(position).getFileSizeStr());
                    startActivity(itent);
                }
            }
        });

        // Without a network the retry banner is shown and nothing is requested until it is tapped.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            app_common_net.setVisibility(View.VISIBLE);
        } else {
            app_common_net.setVisibility(View.GONE);
            initDate();
        }
    }

    /**请求网络获取数据
     * */
    private void initDate(){
        // The spinner is shown and spun for the request; both callbacks stop and hide it.
        wheel.setVisibility(View.VISIBLE);
        wheel.spin();
        OkHttpUtils.get(API.Notice_GET_Notice_DETAIL)
                .tag(this)
                .params("msgId", msgId + "")
                .execute(new JsonCallback<NoticeDetailBean>(NoticeDetailBean.class, getApplicationContext(), 0) {
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // A failed request brings back the retry banner, whose tap calls initDate
                        // again.
                        app_common_net.setVisibility(View.VISIBLE);
                        wheel.stopSpinning();
                        wheel.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess(NoticeDetailBean noticeDetailBeans, Call call, Response response) {
                        wheel.stopSpinning();
                        wheel.setVisibility(View.GONE);
                        // Stored before use so later handlers see it; a null body shows the
                        // no-data view and leaves header and tabs unfilled.
                        noticeDetailBean = noticeDetailBeans;
                        if (noticeDetailBean != null) {
                            app_common_net.setVisibility(View.GONE);
                            // showDate runs first: it sets remindCount and fills the header views
                            // before initSignViews builds the tabs and refreshes the sticky
                            // layout's top views.
                            showDate(noticeDetailBean);
                            initSignViews();
                        } else{
                            app_common_nodata.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }
    /**发送催促消息
     * */
    private void sendMsg() {
        // POST for this notice id that the confirm dialog triggers; the server answers with an
        // integer, where 0 means the reminder was sent.
        OkHttpUtils.post(API.Notice_SEND_MESSAGE)
                .tag(this)
                .params("msgId", msgId + "")
                .execute(new JsonCallback<Integer>(Integer.class, getApplication()) {
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        Toast.makeText(getApplicationContext(),"发送提醒失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(Integer integer, Call call, Response response) {
                        // Only a 0 result counts: it increments remindCount, so after two
                        // successes the remind icon switches to the notice dialog; any other value
                        // or an error only shows a failure toast.
                        if (integer.equals(0)) {
                            remindCount++;
                            Toast.makeText(getApplicationContext(),"发送提醒成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getApplicationContext(),"发送提醒失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
    /**显示签收内容
     * */
    public void initSignViews() {
        // Rebuilt on each successful load: a signed tab and an unsigned tab titled with their
        // counts, e.g. 3 signed and 2 unsigned give titles ending in （3） and （2）.
        baseFragmentList = new ArrayList<BaseFragment>();
        titleList = new String[]{"已签收（" + noticeDetailBean.getSignList().size() + "）",
                "待签收（" + noticeDetailBean.getUnSignList().size() + "）"};
        NoticeSignUpFragment noticeSignUpFragment = NoticeSignUpFragment.newInstance(noticeDetailBean.getSignList());
        NoticeUnSignUpFragment noticeUnSignUpFragment = NoticeUnSignUpFragment.newInstance(noticeDetailBean.getUnSignList());
        baseFragmentList.add(noticeSignUpFragment);
        baseFragmentList.add(noticeUnSignUpFragment);
        adapter = new BaseFragmentPagerAdapter(getSupportFragmentManager(), baseFragmentList, titleList);
        notice_sign_list_viewpager.setAdapter(adapter);
        // The page listener keeps currentPosition and the remind icon in step with swipes.
        notice_sign_list_viewpager.setOnPageChangeListener(pageChangeListener);
        // Indicator and pager are set to currentPosition, 0 on the first load, so the signed tab
        // shows first.
        notice_sign_list_indicator.setViewPager(currentPosition, notice_sign_list_viewpager, false);
        notice_sign_list_viewpager.setCurrentItem(currentPosition);
        // Remind icon only on the unsigned tab and only while someone is still unsigned; with
        // position 0 on the first load it starts hidden.
        if (currentPosition == 1&&noticeDetailBean.getUnSignList().size() != 0) {
            app_common_edit.setVisibility(View.VISIBLE);
        }else {
            app_common_edit.setVisibility(View.GONE);
        }
        // Called after the pager content is set so the sticky layout picks up the updated top
        // views.
        stickyNavLayout.updateTopViews();
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            // Same visibility rule as initSignViews; reaching the unsigned tab with pending
            // signers also calls FristInUtil.fristIn with the notice guide image and its config
            // key.
            currentPosition = position;
            if (currentPosition== 1 && noticeDetailBean.getUnSignList().size() != 0) {
                app_common_edit.setVisibility(View.VISIBLE);
                FristInUtil.fristIn(NoticeDetailActivity.this, ConfigParams.NOTICE_FIRST_IN, "noticeFristOpen", R.mipmap.school_notice_guide);
            } else {
                app_common_edit.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };

    /**
     * Fills header, voice, image and attachment views from the bean; an empty title or text hides
     * its view rather than leaving a blank line.
     */
    private void showDate(final NoticeDetailBean noticeDetailBean) {
        //通知标题
        if (TextUtils.isEmpty(noticeDetailBean.getTitle())){
            notice_title.setVisibility(View.GONE);
        }else {
            notice_title.setVisibility(View.VISIBLE);
            notice_title.setText(noticeDetailBean.getTitle());
        }
        //通知内容
        if (TextUtils.isEmpty(noticeDetailBean.getContent())){
            notice_send_content.setVisibility(View.GONE);
        }else {
            notice_send_content.setVisibility(View.VISIBLE);
            notice_send_content.setText(noticeDetailBean.getContent());
        }
        // Stored even when null or empty, so the long-press copy uses exactly the loaded text.
        content = noticeDetailBean.getContent();
        //发布时间
        notice_detail_time.setText(noticeDetailBean.getCreatedTime());
        //发布班级
        notice_detail_sendclass.setText(noticeDetailBean.getClassName());
        // Seeds the reminder counter that the remind icon checks.
        remindCount = noticeDetailBean.getRemindCount();

        //语音
        if(noticeDetailBean.getAudios() != null && noticeDetailBean.getAudios().size() > 0&& !TextUtils.isEmpty(noticeDetailBean.getAudios().get(0).getFileUrl())) {
            // Reached only when the first audio has a non-empty url; only that first clip is
            // played, otherwise the whole voice row is hidden.
            recorder_rl.setVisibility(View.VISIBLE);
            recorder_length.setOnClickListener(new View.OnClickListener() {//录音播放
                @Override
                public void onClick(View v) {
                    // Playback needs a network because the clip is played from its url; offline
                    // only a toast is shown and play state is left as it was.
                    if (NetworkUtils.isNetworkAvailable(NoticeDetailActivity.this)) {
                        // If an animation ran before, the icon is first reset to the static mic
                        // image.
                        if (drawable != null) {
                            id_recorder_anim.setBackgroundResource(R.mipmap.record_mic_talkin_3);
                            id_recorder_anim = null;
                        }
                        // Looked up again because the field was nulled just above; the new
                        // background yields a fresh AnimationDrawable to start.
                        id_recorder_anim = (ImageView) findViewById(R.id.id_recorder_anim);
                        id_recorder_anim.setBackgroundResource(R.drawable.record_play);
                        drawable = (AnimationDrawable) id_recorder_anim.getBackground();
                        drawable.start();
                        // The bean's isRecordPlay flag toggles play and pause: when false playback
                        // starts and the flag becomes true; when true playback pauses, the
                        // animation stops and the flag becomes false.
                        if (!noticeDetailBean.isRecordPlay()){
                            MediaManager.playSound(noticeDetailBean.getAudios().get(0).getFileUrl(), false, new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    // On natural end the icon and flag reset, so the next tap
                                    // starts playback again.
                                    id_recorder_anim.setBackgroundResource(R.mipmap.record_mic_talkin_3);
                                    noticeDetailBean.setRecordPlay(false);
                                }
                            });
                            noticeDetailBean.setRecordPlay(true);
                        }else {
                            MediaManager.pause();
                            drawable.stop();
                            noticeDetailBean.setRecordPlay(false);
                        }
                    } else {
                        Toast.makeText(NoticeDetailActivity.this, "您当前无网络",Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // Play time followed by a double-quote mark, e.g. 12 shows as 12".
            recorder_time.setText(noticeDetailBean.getAudios().get(0).getPlayTime() + "\"");
        }else {
            recorder_rl.setVisibility(View.GONE);
        }
        /**图片**/
        final List<ImageBean> photos = noticeDetailBean.getImages();
        if (photos != null && photos.size() > 0) {
            homework_multimageview.setVisibility(View.VISIBLE);
            homework_multimageview.setList(photos);
            // Tapping an image opens the full viewer at the tapped index over the whole list; the
            // list is cast to ArrayList for that call.
            homework_multimageview.setOnItemClickListener(new MultiImageView.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    ImageShowActivity.startActivity(NoticeDetailActivity.this, (ArrayList) photos, position);
                }
            });
        } else {
            homework_multimageview.setVisibility(View.GONE);
        }
        /**文件**/
        if (noticeDetailBean.getAttachments().size() > 0) {
            notice_show_file_list.setVisibility(View.VISIBLE);
            // Requires getAttachments() and each file name to be non-null. Each name's last
            // extension is replaced by .pdf, e.g. report.docx becomes report.pdf, a.b.xls becomes
            // a.b.pdf and notes becomes notes.pdf; the renamed beans are what the list and the
            // download screen receive.
            for (int i = 0; i < noticeDetailBean.getAttachments().size(); i++) {
                String trueName = noticeDetailBean.getAttachments().get(i).getFileName();
                int samePoint = trueName.lastIndexOf(".");
                // names without an extension keep their full name
                String localName = (samePoint >= 0 ? trueName.substring(0, samePoint) : trueName) + ".pdf";
                noticeDetailBean.getAttachments().get(i).setFileName(localName);
            }
            // The attachment list is filled only here, from the renamed beans.
            commonAdapter.addAll(noticeDetailBean.getAttachments());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event1) {
        // Back key returns the same result as the back icon; the method returns false for every
        // key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            if(noticeDetailBean!=null) {
                intent.putExtra("sign",noticeDetailBean.getSignList().size());
                intent.putExtra("receiver",noticeDetailBean.getUnSignList().size() + noticeDetailBean.getSignList().size());
                setResult(SEND, intent);
            }else {
                setResult(10000, intent);
            }
            finish();
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with StatService.onPause so the stats library can time this page.
        StatService.onResume(this);
        // Re-registers the proximity listener that onPause removed.
        if (sensorManager != null && proximitySensor != null) {
            sensorManager.registerListener(this, proximitySensor,
                    SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
        // Leaving the screen stops voice playback and resets the play flag and icon, so the screen
        // shows the idle state when it comes back.
        MediaManager.pause();
        if (noticeDetailBean != null) {
            noticeDetailBean.setRecordPlay(false);
        }
        if (drawable != null) {
            drawable.stop();
            id_recorder_anim.setBackgroundResource(R.mipmap.record_mic_talkin_3);
        }
        // Unregistering and forcing speakerphone on and normal mode undo any earpiece routing the
        // sensor applied while the screen was visible.
        if (sensorManager != null && proximitySensor != null) {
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
        // Releases the shared player; nulling the sensor references makes the onResume and onPause
        // checks skip sensor work afterwards.
        MediaManager.release();
        if (sensorManager != null) {
            sensorManager = null;
        }
        if (proximitySensor != null) {
            proximitySensor = null;
        }
    }

    public void showMsgAlertDialog() {
        // Confirm dialog asking whether to remind everyone who has not signed.
        if (sendMsgAlertDialog == null) {
            sendMsgAlertDialog = new AlertDialog.Builder(this, R.style.SendNoticeDialog).create();
            // show() comes before replacing the window content because AlertDialog installs its
            // own layout when first shown, which would overwrite an earlier setContentView.
            sendMsgAlertDialog.show();
            Window window = sendMsgAlertDialog.getWindow();
            window.setContentView(R.layout.app_common_dialog);
            // Fills the whole window; the outer logout_layout acts as a backdrop, and tapping it
            // dismisses.
            window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            RelativeLayout logout_layout = (RelativeLayout) window.findViewById(R.id.logout_layout);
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
                    // Dismiss first, then send; the outcome arrives as a toast from sendMsg.
                    sendMsgAlertDialog.dismiss();
                    sendMsg();
                }
            });
        } else {
            sendMsgAlertDialog.show();
        }
    }

    private void showNoAlertDialog() {
        // Shown once remindCount is 2 or more; it has only an acknowledge button, so no further
        // reminder is sent.
        if (MsgAlertDialog == null) {
            MsgAlertDialog = new AlertDialog.Builder(this, R.style.SendNoticeDialog).create();
            MsgAlertDialog.show();
            Window window = MsgAlertDialog.getWindow();
            window.setContentView(R.layout.address_classlist_samename_dialog);
            window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            RelativeLayout logout_layout = (RelativeLayout) window.findViewById(R.id.logout_layout);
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
        // A reading below the sensor's maximum range counts as near: e.g. with a 5.0 maximum, 0.0
        // routes voice to the earpiece, while 5.0 restores the speaker and normal mode.
        if (audioManager!=null &&proximitySensor!=null) {
        float[] its = event.values;
        if (its != null && event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
            if (its[0] < proximitySensor.getMaximumRange()) {
                audioManager.setSpeakerphoneOn(false);
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                // The call stream is set to its own maximum so earpiece playback is not quiet;
                // flag 0 shows no volume UI.
                int current = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
                audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, current, 0);
            } else {
                audioManager.setSpeakerphoneOn(true);
                audioManager.setMode(AudioManager.MODE_NORMAL);
            }
        }
    }}

    /**
     * Required by SensorEventListener; accuracy changes are ignored.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }
}
