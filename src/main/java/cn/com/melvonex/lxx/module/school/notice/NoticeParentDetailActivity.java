/*
 * Shows a parent the detail of one school notice and lets them sign it. init reads the message id
 * from the launching intent, sets up the attachment list and, when a network is available, calls
 * initDate; initDate fetches the detail over HTTP and passes it to showDate, which fills in the
 * title, body, sender, sign button, voice clip, images and attachments. The fetched bean is kept
 * in a field that later handlers read: the avatar handler checks it for null, and the attachment
 * rows and the voice listener exist only after it is set. A successful sign request sets bool,
 * which picks the result code returned when the user leaves by the back arrow or the Back key.
 * Between onResume and onPause a proximity sensor listener moves audio between the loudspeaker and
 * the earpiece.
 */
package cn.com.melvonex.lxx.module.school.notice;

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
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.base.BaseActivity;
import cn.com.melvonex.lxx.common.glideimageloader.GlideLoader;
import cn.com.melvonex.lxx.common.multibaseadapter.CommonAdapter;
import cn.com.melvonex.lxx.common.multibaseadapter.ViewHolder;
import cn.com.melvonex.lxx.common.previewphoto.ImageShowActivity;
import cn.com.melvonex.lxx.common.recordutil.filerecord.FileManager;
import cn.com.melvonex.lxx.common.recordutil.playrecord.MediaManager;
import cn.com.melvonex.lxx.common.utils.NetworkUtils;
import cn.com.melvonex.lxx.config.API;
import cn.com.melvonex.lxx.config.callback.JsonCallback;
import cn.com.melvonex.lxx.config.db.FileDao;
import cn.com.melvonex.lxx.module.account.AccountUtils;
import cn.com.melvonex.lxx.module.address.AddressAddFriendsDetailsActivity;
import cn.com.melvonex.lxx.module.address.AddressMeDetailsActivity;
import cn.com.melvonex.lxx.module.commonbean.FileBean;
import cn.com.melvonex.lxx.module.commonbean.ImageBean;
import cn.com.melvonex.lxx.module.school.notice.bean.NoticeDetailBean;
import cn.com.melvonex.lxx.module.school.notice.file.FileDownActivity;
import cn.com.melvonex.lxx.ui.forscrollview.ListViewForScrollView;
import cn.com.melvonex.lxx.ui.imageview.CircleImageView;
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
 * 家长端消息通知详情
 */
public class NoticeParentDetailActivity extends BaseActivity implements View.OnClickListener, SensorEventListener {
    /**
     * Result codes passed to setResult when leaving: SEND_BACK when a sign request succeeded
     * during this visit, UN_SEND_BACK otherwise.
     */
    private static int SEND_BACK = 1000;
    private static int UN_SEND_BACK = 10000;
    /**
     * Frame animation of the voice icon, taken from its background on the first play tap; it stays
     * null until then, and onPause resets the icon only when it is set.
     */
    private AnimationDrawable drawable;
    /**
     * Set to true only when the server answers 0 to a sign request; it decides which result code
     * is returned on leaving.
     */
    private boolean bool;
    /**
     * Notice id sent as "msgId" by both the detail fetch and the sign request; it is set once, in
     * init.
     */
    private Long msgId;
    /**
     * Body text of the last loaded detail, copied to the clipboard on long press; it is null until
     * a detail has loaded.
     */
    private String content;
    /**
     * Detail from the last successful fetch; null until initDate succeeds with a non-null body.
     */
    private NoticeDetailBean noticeDetailBean;
    private FrameLayout app_common_net, app_common_nodata;
    private ImageView notice_parent_list_back, id_recorder_anim;
    private CircleImageView avatar_img;
    private TextView notice_detail_time, notice_detail_sendclass, seng_textview,
            notice_title, recorder_time, notice_send_content, send_work_name;
    private FrameLayout recorder_length;
    private RelativeLayout recorder_rl;
    private MultiImageView homework_multimageview;
    private ProgressWheel wheel;
    private ListViewForScrollView notice_show_file_list;
    private ClipboardManager clipboardManager;
    private CommonAdapter<FileBean> commonAdapter;

    private SensorManager sensorManager;
    private AudioManager audioManager;

    /**
     * Default proximity sensor, which can be null; every register and unregister call checks it
     * first.
     */
    private Sensor proximitySensor;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.school_notice_parent_detail_activity);
    }

    @Override
    protected void findViewById() {
        notice_title = (TextView) findViewById(R.id.notice_title);
        notice_send_content = (TextView) findViewById(R.id.homework_send_content);
        notice_detail_time = (TextView) findViewById(R.id.notice_detail_time);
        notice_detail_sendclass = (TextView) findViewById(R.id.notice_detail_sendclass);
        recorder_length = (FrameLayout) findViewById(R.id.recorder_length);
        id_recorder_anim = (ImageView) findViewById(R.id.id_recorder_anim);
        recorder_rl = (RelativeLayout) findViewById(R.id.recorder_rl);
        notice_parent_list_back = (ImageView) findViewById(R.id.notice_parent_list_back);
        homework_multimageview = (MultiImageView) findViewById(R.id.homework_multimageview);
        recorder_time = (TextView) findViewById(R.id.recorder_time);
        avatar_img = (CircleImageView) findViewById(R.id.avatar_img);
        send_work_name = (TextView) findViewById(R.id.send_work_name);
        seng_textview = (TextView) findViewById(R.id.seng_textview);
        wheel = (ProgressWheel) findViewById(R.id.school_progress_bar);
        app_common_net = (FrameLayout) findViewById(R.id.app_common_net);
        app_common_nodata = (FrameLayout) findViewById(R.id.app_common_nodata);
        clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);// 获取系统剪贴板
        notice_show_file_list = (ListViewForScrollView) findViewById(R.id.notice_show_file_list);
    }

    @Override
    protected void setListener() {
        notice_parent_list_back.setOnClickListener(this);
        seng_textview.setOnClickListener(this);
        avatar_img.setOnClickListener(this);
        // Tapping the no-network overlay hides it and retries the fetch; if the fetch fails again,
        // onError shows the overlay again.
        app_common_net.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                app_common_net.setVisibility(View.GONE);
                initDate();
            }
        });
        // Returning true consumes every touch on the spinner, so touches on it go no further while
        // it is shown.
        wheel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        notice_send_content.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                //将文本内容放到系统剪贴板里。
                clipboardManager.setText(content);
                Toast.makeText(NoticeParentDetailActivity.this, "已复制此通知的文本内容到剪贴板", Toast.LENGTH_SHORT).show();
                // Returning false leaves the long click unconsumed, so the view's own long-press
                // handling still runs after the copy.
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The back arrow and the Back key in onKeyDown choose the result code the same way before
        // finishing.
        if (v.getId() == notice_parent_list_back.getId()) {
            if (bool) {
                setResult(SEND_BACK, getIntent());
                finish();
            } else {
                setResult(UN_SEND_BACK, getIntent());
                finish();
            }
        } else if (v.getId() == seng_textview.getId()) {
            // The sign request goes out only when a network is available; otherwise only a toast
            // is shown.
            if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                sendsign();
            } else {
                Toast.makeText(getApplicationContext(), "当前网络不可用", Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == avatar_img.getId()) {
            // Opens the sender's profile. If the creator id equals the logged-in user's id, the
            // own-profile screen opens; otherwise the friend detail screen opens. Both receive the
            // id as "toUserId". Before a detail has loaded, only a toast is shown.
            if (noticeDetailBean != null) {
                String currentUserId = AccountUtils.getLoginAccount(getApplicationContext()).getUserId();
                String userId = noticeDetailBean.getCreaterId();
                if (!userId.equals(currentUserId)) {
                    Intent intent = new Intent(NoticeParentDetailActivity.this, AddressAddFriendsDetailsActivity.class);
                    intent.putExtra("toUserId", userId);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(NoticeParentDetailActivity.this, AddressMeDetailsActivity.class);
                    intent.putExtra("toUserId", userId);
                    startActivity(intent);
                }
            } else {
                Toast.makeText(getApplicationContext(), "数据未加载", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Posts msgId to the sign endpoint and reads the reply body as an Integer. Only a reply of 0
     * counts as signed: the button turns grey, stops taking taps, and bool is set so that leaving
     * returns SEND_BACK. Any other value leaves the button as it was, with no message. A failed
     * request shows a toast.
     */
    private void sendsign() {
        OkHttpUtils.post(API.Notice_Sign_Notice)
                .tag(this)
                .params("msgId", msgId.longValue())
                .execute(new JsonCallback<Integer>(Integer.class, getApplicationContext()) {
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        Toast.makeText(getApplicationContext(), "签收失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(Integer integer, Call call, Response response) {
                        if (integer.equals(0)) {
                            seng_textview.setTextColor(0xff999999);
                            seng_textview.setText("已签收");
                            seng_textview.setClickable(false);
                            seng_textview.setEnabled(false);
                            bool = true;
                        }
                    }
                });
    }

    @Override
    protected void init() {
        // Cleared on every init, so each visit starts as not signed.
        bool = false;
        audioManager = (AudioManager) getSystemService(this.AUDIO_SERVICE);
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // The result is null when the device reports no proximity sensor; onResume and onPause
        // check for that.
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        // The lists give a long "id", the search results a String "msgId". With neither, 0 is sent
        // as the msgId.
        msgId = getIntent().hasExtra("msgId") ? Long.valueOf(getIntent().getStringExtra("msgId")) : getIntent().getLongExtra("id", 0);
        // 文件的适配器
        commonAdapter = new CommonAdapter<FileBean>(getApplicationContext(), R.layout.school_notice_detail_fileslist_item) {
            @Override
            public void convert(ViewHolder holder, FileBean fileBean, int position) {
                // The row icon depends on the trimmed, lowercased extension. ".doc" and ".docx"
                // get the doc icon, ".xls" and ".xlsx" the xls icon, ".pdf" the pdf icon, and
                // anything else the doc icon. Because showDate renames every attachment to ".pdf"
                // before adding it, "Plan.DOCX" arrives as "Plan.pdf" and shows the pdf icon. A
                // null name leaves the row untouched.
                String fileName = fileBean.getFileName();
                if (fileName != null) {
                    if (fileName.trim().toLowerCase().endsWith(".doc") ||
                            fileName.trim().toLowerCase().endsWith(".docx")) {
                        holder.getImageView(R.id.file_img).setImageResource(R.mipmap.choose_doc);
                    } else if (fileName.trim().toLowerCase().endsWith(".xls") ||
                            fileName.trim().toLowerCase().endsWith(".xlsx")) {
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
        notice_show_file_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The row position indexes the bean's attachment list directly. This matches
                // because showDate fills the adapter from that same list. The filename is the
                // ".pdf" name set by showDate.
                final String path = noticeDetailBean.getAttachments().get(position).getFileUrl();
                final String filename = noticeDetailBean.getAttachments().get(position).getFileName();
                // FileManager.fileexist looks up a local path recorded for this URL. A recorded
                // path whose file still exists opens in the PDF viewer. A recorded path whose file
                // is gone has its record deleted and opens the download screen. No record at all
                // also opens the download screen. Both download launches pass the file id, URL,
                // name and size.
                final String localurl = FileManager.fileexist(path, new FileDao(getApplicationContext()));
                if (localurl != null) {//本地存在,打开文件
                    File file = new File(localurl);
                    if (file.exists()) {// 判断文件是否在本地存在，存在进入PDF展示页面
                        Intent intent = new Intent(getApplicationContext(), MuPDFActivity.class);
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(localurl));
                        startActivity(intent);
                    } else {//文件在数据库中存在，但是文件已经在文件系统中删除
//                      则从数据库中删除此条数据
                        FileManager.delFile(path, new FileDao(getApplicationContext()));
                        Intent itent = new Intent(NoticeParentDetailActivity.this, FileDownActivity.class);
                        itent.putExtra("id", noticeDetailBean.getAttachments().get(position).getFileId());
                        itent.putExtra("fileurl", path);
                        itent.putExtra("filename", filename);
                        itent.putExtra("filesize", noticeDetailBean.getAttachments().get(position).getFileSizeStr());
                        startActivity(itent);
                    }
                } else {//本地不存在
                    Intent itent = new Intent(NoticeParentDetailActivity.this, FileDownActivity.class);
                    itent.putExtra("id", noticeDetailBean.getAttachments().get(position).getFileId());
                    itent.putExtra("fileurl", path);
                    itent.putExtra("filename", filename);
                    itent.putExtra("filesize", noticeDetailBean.getAttachments().get(position).getFileSizeStr());
                    startActivity(itent);
                }
            }
        });
        // The first load runs only with a network available; otherwise the overlay is shown, and
        // tapping it retries.
        if (!NetworkUtils.isNetworkAvailable(NoticeParentDetailActivity.this)) {
            app_common_net.setVisibility(View.VISIBLE);
        } else {
            app_common_net.setVisibility(View.GONE);
            initDate();
        }
    }

    /**
     * Shows the spinner and GETs the detail with msgId sent as a string. On error the spinner is
     * hidden and the no-network overlay is shown.
     */
    private void initDate() {
        wheel.setVisibility(View.VISIBLE);
        wheel.spin();
        OkHttpUtils.get(API.Notice_GET_Notice_DETAIL)
                .tag(this)
                .params("msgId", msgId + "")
                .execute(new JsonCallback<NoticeDetailBean>(NoticeDetailBean.class, getApplicationContext(), 0) {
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
                        noticeDetailBean = noticeDetailBeans;
                        // A null body shows the no-data view and leaves noticeDetailBean null, so
                        // an avatar tap then only shows the "not loaded" toast.
                        if (noticeDetailBean != null) {
                            app_common_net.setVisibility(View.GONE);
                            showDate(noticeDetailBean);
                        } else {
                            app_common_nodata.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    private void showDate(final NoticeDetailBean noticeDetailBean) {
        //显示通知主题
        if (TextUtils.isEmpty(noticeDetailBean.getTitle())) {
            notice_title.setVisibility(View.GONE);
        } else {
            notice_title.setVisibility(View.VISIBLE);
            notice_title.setText(noticeDetailBean.getTitle());
        }
        if (TextUtils.isEmpty(noticeDetailBean.getContent())) {
            notice_send_content.setVisibility(View.GONE);
        } else {
            notice_send_content.setVisibility(View.VISIBLE);
            notice_send_content.setText(noticeDetailBean.getContent());
        }
        // 记录一下原始的文本内容
        content = noticeDetailBean.getContent();
        notice_detail_time.setText(noticeDetailBean.getCreatedTime());
        notice_detail_sendclass.setText(noticeDetailBean.getClassName());
        // The avatar is loaded only when a URL is present; otherwise the view is left as it is.
        if (!TextUtils.isEmpty(noticeDetailBean.getAvatar())) {
            GlideLoader.loadUrl(getApplicationContext(),
                    noticeDetailBean.getAvatar(),
                    avatar_img, R.mipmap.app_common_list_icon_man);
        }
        // 签收状态 0代表 未签收， 1代表 已签收
        if (noticeDetailBean.getSign() == 1) {
            if (noticeDetailBean.getSignStatus() == 1) {
                seng_textview.setText("已签收");
                seng_textview.setClickable(false);
                seng_textview.setEnabled(false);
                seng_textview.setVisibility(View.VISIBLE);
            } else if (noticeDetailBean.getSignStatus() == 0) {
                seng_textview.setText("点击确认签收");
                seng_textview.setTextColor(0XFF37AEFF);
                seng_textview.setClickable(true);
                seng_textview.setEnabled(true);
                seng_textview.setVisibility(View.VISIBLE);
            }
        } else {
            seng_textview.setVisibility(View.GONE);
        }
        send_work_name.setText(noticeDetailBean.getCreaterName());
        // The voice block appears only when the first audio entry has a non-empty URL. Only that
        // first clip is used, and its play time is shown with a trailing quote mark, so 12 shows
        // as 12".
        if (noticeDetailBean.getAudios() != null && noticeDetailBean.getAudios().size() > 0
                && !TextUtils.isEmpty(noticeDetailBean.getAudios().get(0).getFileUrl())) {
            // 设置监听方法
            recorder_length.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (NetworkUtils.isNetworkAvailable(NoticeParentDetailActivity.this)) {
                        // When an earlier animation exists, the icon is reset to the static mic
                        // frame. The view is then looked up again and given the record_play
                        // background, which must be an animation list for the cast on the next
                        // line to succeed.
                        if (drawable != null) {
                            // 停止图片播放
                            id_recorder_anim.setBackgroundResource(R.mipmap.record_mic_talkin_3);
                            id_recorder_anim = null;
                        }
                        id_recorder_anim = (ImageView) findViewById(R.id.id_recorder_anim);
                        id_recorder_anim.setBackgroundResource(R.drawable.record_play);
                        // 播放动画是由于归属于两个帧动画的布局剧意见显示出来了，应该在播放动画之前，让其他动画消失
                        drawable = (AnimationDrawable) id_recorder_anim.getBackground();
                        drawable.start();
                        // The bean's play flag makes each tap a toggle. When the flag is false,
                        // the clip plays and the flag is set; completion restores the static icon
                        // and clears the flag. When the flag is true, playback pauses, the
                        // animation stops and the flag is cleared. Every tap restarts the
                        // animation first, so a pause tap starts it and then stops it.
                        if (!noticeDetailBean.isRecordPlay()) {
                            MediaManager.playSound(noticeDetailBean.getAudios().get(0).getFileUrl(), false, new MediaPlayer.OnCompletionListener() {

                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    // 停止图片播放
                                    id_recorder_anim.setBackgroundResource(R.mipmap.record_mic_talkin_3);
                                    noticeDetailBean.setRecordPlay(false);
                                }
                            });
                            noticeDetailBean.setRecordPlay(true);
                        } else {
                            MediaManager.pause();
                            drawable.stop();
                            noticeDetailBean.setRecordPlay(false);
                        }
                    } else {
                        // The clip is streamed from its URL, so a tap without a network only shows
                        // a toast and leaves the icon alone.
                        Toast.makeText(NoticeParentDetailActivity.this, "您当前无网络", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            recorder_time.setText(noticeDetailBean.getAudios().get(0).getPlayTime() + "\"");
            recorder_rl.setVisibility(View.VISIBLE);
        } else {
            recorder_rl.setVisibility(View.GONE);
        }

        // 显示图片
        final List<ImageBean> photos = noticeDetailBean.getImages();
        // The image click handler casts this list to ArrayList, so the viewer opens only if the
        // bean holds an ArrayList.
        if (photos != null && photos.size() > 0) {
            homework_multimageview.setVisibility(View.VISIBLE);
            homework_multimageview.setList(photos);
            homework_multimageview.setOnItemClickListener(new MultiImageView.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    ImageShowActivity.startActivity(NoticeParentDetailActivity.this, (ArrayList<ImageBean>) photos, position);
                }
            });
        } else {
            homework_multimageview.setVisibility(View.GONE);
        }

        if (noticeDetailBean.getAttachments().size() > 0) {
            notice_show_file_list.setVisibility(View.VISIBLE);
            for (int i = 0; i < noticeDetailBean.getAttachments().size(); i++) {
                String trueName = noticeDetailBean.getAttachments().get(i).getFileName();
                // 附件统一以PDF展示，扩展名替换为.pdf
                int dotIndex = trueName.lastIndexOf(".");
                String localName = (dotIndex >= 0 ? trueName.substring(0, dotIndex) : trueName) + ".pdf";
                noticeDetailBean.getAttachments().get(i).setFileName(localName);
            }
            // addAll appends to the adapter, and the list's click handler reads the same
            // attachment list by position.
            commonAdapter.addAll(noticeDetailBean.getAttachments());
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The Back key finishes with the same result choice as the back arrow; the method returns
        // false for every key code.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (bool) {
                setResult(SEND_BACK, getIntent());
                finish();
            } else {
                setResult(UN_SEND_BACK, getIntent());
                finish();
            }
        }
        return false;
    }

    /**
     * The listener is registered here and unregistered in onPause, so sensor events arrive only
     * while the screen is in the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        if (sensorManager != null && proximitySensor != null) {
            // 注册listener，第三个参数是检测的精确度
            sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
        // Playback pauses and the bean's play flag is cleared, so the next tap on the voice block
        // takes the play branch again.
        MediaManager.pause();
        if (noticeDetailBean != null) {
            noticeDetailBean.setRecordPlay(false);
        }
        if (drawable != null) {
            drawable.stop();
            id_recorder_anim.setBackgroundResource(R.mipmap.record_mic_talkin_3);
        }
        if (sensorManager != null && proximitySensor != null) {
            // 注销listener
            sensorManager.unregisterListener(this);
        }
        // When the sensor left audio in communication mode, the loudspeaker and normal mode are
        // restored before the screen is left.
        if (audioManager != null && audioManager.getMode() == AudioManager.MODE_IN_COMMUNICATION) {
            audioManager.setSpeakerphoneOn(true);
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // MediaManager is released, and the sensor references are dropped once both were set.
        MediaManager.release();
        if (sensorManager != null && proximitySensor != null) {
            sensorManager = null;
            proximitySensor = null;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Only values[0] is read. A reading below the sensor's maximum range counts as near and
        // routes audio to the earpiece. For a sensor with a maximum range of 5.0, a reading of 0.0
        // means near, while a reading of 5.0 turns the loudspeaker back on with normal mode.
        if (audioManager != null && proximitySensor != null) {
            float[] values = event.values;
            if (values != null && event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
                if (values[0] < proximitySensor.getMaximumRange()) {
                    // 关闭扬声器
                    audioManager.setSpeakerphoneOn(false);
                    // 通话模式
                    audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                    // 最大音量。为了在听筒模式下音量是够大的
                    int streamMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
                    // 设置当前的语音音量
                    audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, streamMaxVolume, 0);
                } else {
                    // 如果需要扬声器播放则通过这行代码
                    audioManager.setSpeakerphoneOn(true);
                    audioManager.setMode(AudioManager.MODE_NORMAL);
                }
            }
        }
    }
}
