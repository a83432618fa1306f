/*
 * Shows the detail of a single notice. On creation it binds views, reads the notice id from the
 * launching intent, and fetches the detail over HTTP when the network is up; otherwise it shows a
 * retry overlay that re-runs the fetch when tapped. The fetched bean is kept in a field and
 * rendered by showDate, which sets up the voice-clip player, the image grid and the attachment
 * list. The attachment click handler and onPause read that same field. While resumed, proximity
 * sensor readings switch audio between the earpiece and the speaker, and pausing stops playback
 * and restores speaker output.
 */
package cn.com.melvonex.lxx.module.school.notice;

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
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.base.BaseFragment;
import cn.com.melvonex.lxx.base.viewadapter.BaseFragmentPagerAdapter;
import cn.com.melvonex.lxx.common.multibaseadapter.CommonAdapter;
import cn.com.melvonex.lxx.common.multibaseadapter.ViewHolder;
import cn.com.melvonex.lxx.common.previewphoto.ImageShowActivity;
import cn.com.melvonex.lxx.common.recordutil.filerecord.FileManager;
import cn.com.melvonex.lxx.common.recordutil.playrecord.MediaManager;
import cn.com.melvonex.lxx.common.utils.NetworkUtils;
import cn.com.melvonex.lxx.config.API;
import cn.com.melvonex.lxx.config.callback.JsonCallback;
import cn.com.melvonex.lxx.config.db.FileDao;
import cn.com.melvonex.lxx.module.commonbean.FileBean;
import cn.com.melvonex.lxx.module.commonbean.ImageBean;
import cn.com.melvonex.lxx.module.school.notice.bean.NoticeDetailBean;
import cn.com.melvonex.lxx.module.school.notice.file.FileDownActivity;
import cn.com.melvonex.lxx.ui.forscrollview.ListViewForScrollView;
import cn.com.melvonex.lxx.ui.imageview.MultiImageView;
import cn.com.melvonex.lxx.ui.progress.ProgressWheel;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.baidu.mobstat.StatService;
import com.lzy.okhttputils.OkHttpUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Serves as its own click listener for the back button and as its own sensor listener, which is
 * registered in onResume and removed in onPause.
 */
public class NoticeDetailUnsignActivity extends FragmentActivity implements View.OnClickListener, SensorEventListener {
    private TextView notice_title, notice_send_content, notice_detail_time, notice_detail_sendclass;
    private ImageView notice_parent_list_back; //返回按钮
    /**
     * Frame animation running on the voice-clip icon. It stays null until the clip is first
     * tapped, and onPause checks it before stopping it.
     */
    private AnimationDrawable drawable;
    private MultiImageView homework_multimageview;
    private FrameLayout recorder_length; //点击播放的整体布局
    private ImageView id_recorder_anim; //声波动画
    /**
     * Read from the "id" extra, defaulting to 0 when the extra is absent, and sent as the msgId
     * query parameter.
     */
    private Long msgId; //通知的id
    private int currentPosition;

    private RelativeLayout recorder_rl; //录音整体布局
    private TextView recorder_time; //录音时长

    private NoticeDetailBean noticeDetailBean; //通知详情

    private FrameLayout app_common_net;
    private FrameLayout app_common_nodata;
    private ProgressWheel wheel;

    private CommonAdapter<FileBean> commonAdapter;

    private ListViewForScrollView notice_show_file_list;

    private ClipboardManager clipboardManager;
    /**
     * Text copied to the clipboard on long press. It is null until showDate has run, and it may be
     * empty when the notice has no body.
     */
    private String content;
    private BaseFragmentPagerAdapter adapter;
    private ArrayList<BaseFragment> baseFragmentList;
    private String[] titleList;
    private AudioManager audioManager;
    private SensorManager sensorManager;
    /**
     * Null on devices without a proximity sensor, which is why every sensor call below first
     * checks it.
     */
    private Sensor proximitySensor;


    /**
     * The steps must run in this order: the layout must be set before views are looked up, and
     * views must be bound before init attaches the adapter and toggles the overlays.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loadViewLayout();

        findViewById();

        init();

        setListener();
    }

    protected void loadViewLayout() {
        setContentView(R.layout.school_notice_detail_unsign_activity);
    }

    /**
     * Binds every view field by id. It only finds views after setContentView has run, otherwise
     * each lookup returns null.
     */
    protected void findViewById() {
        notice_title = (TextView) findViewById(R.id.notice_title);

        notice_send_content = (TextView) findViewById(R.id.notice_send_content);

        notice_detail_time = (TextView) findViewById(R.id.notice_detail_time);

        notice_detail_sendclass = (TextView) findViewById(R.id.notice_detail_sendclass);

        recorder_length = (FrameLayout) findViewById(R.id.recorder_length);

        id_recorder_anim = (ImageView) findViewById(R.id.id_recorder_anim);

        recorder_rl = (RelativeLayout) findViewById(R.id.recorder_rl);

        notice_parent_list_back = (ImageView) findViewById(R.id.notice_parent_list_back);

        homework_multimageview = (MultiImageView) findViewById(R.id.homework_multimageview);

        recorder_time = (TextView) findViewById(R.id.recorder_time);

        wheel = (ProgressWheel) findViewById(R.id.school_progress_bar);

        app_common_net = (FrameLayout) findViewById(R.id.app_common_net);
        app_common_nodata = (FrameLayout) findViewById(R.id.app_common_nodata);


        //此物件表示剪贴板管理器
        clipboardManager = (ClipboardManager) getSystemService(this.CLIPBOARD_SERVICE);

        // Custom list type used for attachments inside the scrolling page.
        notice_show_file_list = (ListViewForScrollView) findViewById(R.id.notice_show_file_list);
    }

    /**
     * Installs the back, retry, progress-wheel and long-press handlers. It must run after
     * findViewById, since each target view is dereferenced here.
     */
    protected void setListener() {
        notice_parent_list_back.setOnClickListener(this);
        // The retry overlay hides itself and repeats the request without checking the network
        // first. A failed request brings the overlay back through onError.
        app_common_net.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                app_common_net.setVisibility(View.GONE);
                initDate();
            }
        });
        // Returning true consumes every touch landing on the wheel, so those touches do not reach
        // views beneath it while loading.
        wheel.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        /*
         * 通知内容文本文字长按的时候才可以复制
		 * */
        notice_send_content.setOnLongClickListener(new View.OnLongClickListener() {

            // Returning false leaves the long click unconsumed. The copy happens on every long
            // press, using whatever content holds at that moment.
            @Override
            public boolean onLongClick(View v) {
                clipboardManager.setText(content);
                Toast.makeText(NoticeDetailUnsignActivity.this, "已复制此通知的文本内容到剪贴板", Toast.LENGTH_SHORT).show();
                return false;
            }
        });
    }


    /**
     * The back arrow is the only view registered with this listener, and it is matched by
     * comparing ids.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == notice_parent_list_back.getId()) {
            finish();
        }
    }

    /**
     * Gets the audio and sensor services, reads the notice id, prepares the attachment adapter and
     * its click handler, and then either loads the detail or shows the no-network overlay.
     */
    protected void init() {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

        Intent intent = getIntent();

        msgId = intent.getLongExtra("id", 0L);

        currentPosition = 0;

        // Chooses a row icon from the trimmed, lower-cased file name. .doc and .docx get the doc
        // icon, .xls and .xlsx the sheet icon, .pdf the pdf icon, and anything else the doc icon.
        // A null name leaves the row unchanged. Because showDate renames every attachment to .pdf
        // before adding it, "plan.xlsx" arrives here as "plan.pdf" and gets the pdf icon.
        commonAdapter = new CommonAdapter<FileBean>(getApplicationContext(), R.layout.school_notice_detail_fileslist_item) {
            @Override
            public void convert(ViewHolder holder, FileBean fileBean, int position) {
                String fileName = fileBean.getFileName();
                if (fileName != null) {
                    if (fileName.trim().toLowerCase().endsWith(".doc") || fileName.trim().toLowerCase().endsWith(".docx")) {
                        holder.getImageView(R.id.file_img).setImageResource(R.mipmap.choose_doc);
                    } else if (fileName.trim().toLowerCase().endsWith(".xls") || fileName.trim().toLowerCase().endsWith(".xlsx")) {
                        holder.getImageView(R.id.file_img).setImageResource(R.mipmap.choose_xls);
                    } else if (fileName.trim().toLowerCase().endsWith(".pdf")) {
                        holder.getImageView(R.id.file_img).setImageResource(R.mipmap.choose_pdf);
                    } else {
                        holder.getImageView(R.id.file_img).setImageResource(R.mipmap.choose_doc);
                    }
                    holder.getTextView(R.id.file_name).setText(fileBean.getFileName());
                }
            }
        };

        notice_show_file_list.setAdapter(commonAdapter);
        // The row position indexes straight into the bean's attachment list, which lines up with
        // the rows because showDate adds that same list to the adapter. There are three outcomes:
        // a recorded local file that still exists opens in MuPDFActivity; a recorded but missing
        // file has its record removed and is downloaded again; an unrecorded file goes straight to
        // FileDownActivity.
        notice_show_file_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = noticeDetailBean.getAttachments().get(position).getFileUrl();
                // This is the renamed .pdf name from showDate, and it is what FileDownActivity
                // receives as "filename".
                String filename = noticeDetailBean.getAttachments().get(position).getFileName();
                //判断文件是否已经下载
                String localurl = FileManager.fileexist(path, new FileDao(getApplicationContext()));
                //文件已经下载
                if (localurl != null) {
                    File file = new File(localurl);
                    if (file.exists()) {
                        //如果文件存在就直接打开
                        Intent intent = new Intent(getApplicationContext(), MuPDFActivity.class);
                        intent.setAction(Intent.ACTION_VIEW);
                        // The local path is passed as the intent data, so the viewer gets a plain
                        // path without a scheme.
                        Uri data = Uri.parse(localurl);
                        intent.setData(data);
                        startActivity(intent);
                    } else {
                        //如果文件不存在就重新下载
                        FileManager.delFile(path, new FileDao(getApplicationContext()));
                        // The download screen takes four extras: the attachment id, the remote
                        // URL, the display name and the size text.
                        Intent itent = new Intent(NoticeDetailUnsignActivity.this, FileDownActivity.class);
                        //id,path,filenameName,filesize
                        itent.putExtra("id", noticeDetailBean.getAttachments().get(position).getFileId());
                        itent.putExtra("fileurl", path);
                        itent.putExtra("filename", filename);
                        itent.putExtra("filesize", noticeDetailBean.getAttachments().get(position).getFileSizeStr());
                        startActivity(itent);
                    }
                } else {
                    Intent itent = new Intent(NoticeDetailUnsignActivity.this, FileDownActivity.class);
                    //id,path,filenameName,filesize
                    itent.putExtra("id", noticeDetailBean.getAttachments().get(position).getFileId());
                    itent.putExtra("fileurl", path);
                    itent.putExtra("filename", filename);
                    itent.putExtra("filesize", noticeDetailBean.getAttachments().get(position).getFileSizeStr());
                    startActivity(itent);
                }

            }
        });

        // Only the start-up load is gated on connectivity. Without a network the overlay waits for
        // a tap, which then calls initDate.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            app_common_net.setVisibility(View.VISIBLE);
        } else {
            app_common_net.setVisibility(View.GONE);
            initDate();
        }
    }

    /**
     * Shows and spins the wheel, then issues a GET to the notice-detail endpoint, with msgId sent
     * as a decimal string (42 becomes "42"). The request is tagged with this activity. Both
     * callbacks stop and hide the wheel. An error shows the retry overlay, and a success either
     * renders the bean or shows the no-data overlay when the parsed bean is null.
     */
    private void initDate() {
        wheel.setVisibility(View.VISIBLE);
        wheel.spin();
        OkHttpUtils.get(API.Notice_GET_Notice_DETAIL)
                .tag(this).params("msgId", msgId + "").execute(new JsonCallback<NoticeDetailBean>(NoticeDetailBean.class, getApplicationContext(), 0) {
            @Override
            public void onError(Call call, Response response, Exception e) {
                wheel.stopSpinning();
                wheel.setVisibility(View.GONE);
                app_common_net.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(NoticeDetailBean noticeDetailBeans, Call call, Response response) {
                wheel.stopSpinning();
                wheel.setVisibility(View.GONE);
                // The bean is stored before rendering so that attachment clicks and onPause can
                // read it later.
                noticeDetailBean = noticeDetailBeans;
                if (noticeDetailBean != null) {
                    app_common_net.setVisibility(View.GONE);
                    showDate(noticeDetailBean);
                } else {
                    //显示暂时没有数据
                    app_common_nodata.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Renders each part of the notice, hiding the title, body, voice clip and image grid when
     * their data is empty. The bean parameter is final so the click handlers created here can
     * capture it.
     */
    private void showDate(final NoticeDetailBean noticeDetailBean) {
        //标题为空时隐藏标题
        if (TextUtils.isEmpty(noticeDetailBean.getTitle())) {
            notice_title.setVisibility(View.GONE);
        } else {
            notice_title.setVisibility(View.VISIBLE);
            notice_title.setText(noticeDetailBean.getTitle());
        }

        //如果通知内容是空的将布局隐藏
        if (TextUtils.isEmpty(noticeDetailBean.getContent())) {
            notice_send_content.setVisibility(View.GONE);
        } else {
            notice_send_content.setVisibility(View.VISIBLE);
            notice_send_content.setText(noticeDetailBean.getContent());
        }

        // The body is stored even when it is empty or null, so a long press on the hidden view
        // would copy that value.
        content = noticeDetailBean.getContent();

        notice_detail_time.setText(noticeDetailBean.getCreatedTime());
        notice_detail_sendclass.setText(noticeDetailBean.getClassName());

        // Only the first audio entry is used, and only when its URL is non-empty. Otherwise the
        // whole recorder block is hidden.
        if (noticeDetailBean.getAudios() != null && noticeDetailBean.getAudios().size() > 0) {
            if (!TextUtils.isEmpty(noticeDetailBean.getAudios().get(0).getFileUrl())) {
                // Each tap needs a network connection, even a tap meant to pause. The tap resets
                // the previous animation to the static mic icon, re-finds the icon view by the
                // same id and starts the playback animation. The bean's recordPlay flag then
                // decides the action: false plays the URL through MediaManager and sets the flag,
                // while true pauses, stops the animation and clears the flag.
                recorder_length.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (NetworkUtils.isNetworkAvailable(NoticeDetailUnsignActivity.this)) {
                            if (drawable != null) {
                                id_recorder_anim.setBackgroundResource(R.mipmap.record_mic_talkin_3);
                                id_recorder_anim = null;
                            }
                            //获取动画控件
                            id_recorder_anim = (ImageView) findViewById(R.id.id_recorder_anim);
                            id_recorder_anim.setBackgroundResource(R.drawable.record_play);
                            //获取动画
                            drawable = (AnimationDrawable) id_recorder_anim.getBackground();
                            drawable.start();

                            if (!noticeDetailBean.isRecordPlay()) {
                                //播放录音
                                MediaManager.playSound(noticeDetailBean.getAudios().get(0).getFileUrl(), false, new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        id_recorder_anim.setBackgroundResource(R.mipmap.record_mic_talkin_3);
                                        noticeDetailBean.setRecordPlay(false);
                                    }
                                });
                                noticeDetailBean.setRecordPlay(true);
                            } else {
                                //暂停录音
                                MediaManager.pause();
                                drawable.stop();
                                noticeDetailBean.setRecordPlay(false);
                            }
                        } else {
                            Toast.makeText(NoticeDetailUnsignActivity.this, "您当前无网络", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                // The duration label is the play time followed by a double quote, so 12 is shown
                // as 12".
                recorder_time.setText(noticeDetailBean.getAudios().get(0).getPlayTime() + "\"");
                recorder_rl.setVisibility(View.VISIBLE);
            } else {
                recorder_rl.setVisibility(View.GONE);
            }
        } else {
            recorder_rl.setVisibility(View.GONE);
        }

        final List<ImageBean> photos = noticeDetailBean.getImages();
        if (photos != null && photos.size() > 0) {
            homework_multimageview.setVisibility(View.VISIBLE);
            // 展示多张图片
            homework_multimageview.setList(photos);
            // 监听图片
            homework_multimageview.setOnItemClickListener(new MultiImageView.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Opens the full-screen viewer on the tapped image, passing the whole image
                    // list along with the tapped index.
                    ImageShowActivity.startActivity(NoticeDetailUnsignActivity.this, (ArrayList<ImageBean>) photos, position);
                }
            });
        } else {
            homework_multimageview.setVisibility(View.GONE);
        }

        // Every attachment name is rewritten in the bean itself to end in .pdf. The text after the
        // last dot is replaced, so "report.docx" becomes "report.pdf", and a name with no dot such
        // as "notes" becomes "notes.pdf".
        if (noticeDetailBean.getAttachments().size() > 0) {
            notice_show_file_list.setVisibility(View.VISIBLE);
            //附件统一以pdf文件名展示
            for (int i = 0; i < noticeDetailBean.getAttachments().size(); i++) {
                String trueName = noticeDetailBean.getAttachments().get(i).getFileName();
                int dotIndex = trueName.lastIndexOf(".");
                String localName = (dotIndex >= 0 ? trueName.substring(0, dotIndex) : trueName) + ".pdf";
                noticeDetailBean.getAttachments().get(i).setFileName(localName);
            }


            // The renamed attachments are appended to the adapter's existing rows.
            commonAdapter.addAll(noticeDetailBean.getAttachments());
        }
    }


    /**
     * Proximity updates arrive only while the activity is in the foreground, and only on devices
     * that have the sensor.
     */
    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        if (sensorManager != null && proximitySensor != null) {
            sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    /**
     * Stops playback and clears the play flag so the next tap starts playback rather than pausing.
     * It also resets the icon when an animation exists. Finally it unregisters the sensor and puts
     * audio back on the speaker in normal mode, so the earpiece routing does not outlast the
     * screen.
     */
    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
        MediaManager.pause();
        if (noticeDetailBean != null) {
            noticeDetailBean.setRecordPlay(false);
        }
        if (drawable != null) {
            drawable.stop();
            id_recorder_anim.setBackgroundResource(R.mipmap.record_mic_talkin_3);
        }

        if (sensorManager != null && proximitySensor != null) {
            sensorManager.unregisterListener(this);
            if (audioManager != null) {
                audioManager.setSpeakerphoneOn(true);
                audioManager.setMode(AudioManager.MODE_NORMAL);
            }
        }
    }

    /**
     * Releases MediaManager's player and drops the sensor references once the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        MediaManager.release();
        if (sensorManager != null && proximitySensor != null) {
            sensorManager = null;
            proximitySensor = null;
        }
    }

    /**
     * values[0] is the measured distance, and any reading below the sensor's maximum range counts
     * as near. For example, with a maximum of 5.0, a reading of 0.0 switches to earpiece mode and
     * sets the voice-call stream to its maximum volume with no volume UI (flags 0). A reading of
     * 5.0 is not less than the maximum, so it restores the speaker and normal mode.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (audioManager == null || proximitySensor == null)
            return;
        float[] its = event.values;
        if (its != null && event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
            if (its[0] < proximitySensor.getMaximumRange()) {
                // 贴近时切换到听筒并调到最大音量
                audioManager.setSpeakerphoneOn(false);
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
                audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, maxVolume, 0);
            } else {
                // 打开扬声器
                audioManager.setSpeakerphoneOn(true);
                audioManager.setMode(AudioManager.MODE_NORMAL);
            }
        }
    }

    /**
     * Accuracy changes are ignored, and only distance readings affect routing.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }


}
