/*
 * Shows one homework item to a parent. The parent can confirm it as done, play its voice note,
 * view its images and open its attachments. init reads the job id and prepares the attachment
 * list. initDate fetches the item by that id, and showDate fills the views and wires the playback,
 * image and attachment handlers from the returned bean. sendsign posts the confirmation, and
 * isConfirmed then decides which result code the back arrow or back key returns. The proximity
 * listener is registered in onResume and removed in onPause; while registered, it switches voice
 * playback between the earpiece and the speaker.
 */
package cn.com.melvonex.lxx.module.school.homework;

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
import cn.com.melvonex.lxx.module.account.Account;
import cn.com.melvonex.lxx.module.account.AccountUtils;
import cn.com.melvonex.lxx.module.address.AddressAddFriendsDetailsActivity;
import cn.com.melvonex.lxx.module.address.AddressMeDetailsActivity;
import cn.com.melvonex.lxx.module.commonbean.FileBean;
import cn.com.melvonex.lxx.module.commonbean.ImageBean;
import cn.com.melvonex.lxx.module.school.homework.bean.HomeWorkBean;
import cn.com.melvonex.lxx.module.school.notice.file.FileDownActivity;
import cn.com.melvonex.lxx.ui.forscrollview.ListViewForScrollView;
import cn.com.melvonex.lxx.ui.imageview.CircleImageView;
import cn.com.melvonex.lxx.ui.imageview.MultiImageView;
import cn.com.melvonex.lxx.ui.progress.ProgressWheel;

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
 * 家长端家庭作业详情 按钮确认
 */

public class HomeworkParentDetailActivity extends BaseActivity implements View.OnClickListener, SensorEventListener {
    private TextView homework_title, homework_send_content, school_detail_time, school_detail_sendclass;
    private FrameLayout app_common_net, recorder_length, app_common_nodata;
    //发布正在播放语音
    private AnimationDrawable drawable;
    private ImageView id_recorder_anim, notice_parent_list_back;
    private RelativeLayout recorder_rl, ava_ly;
    private CircleImageView avatar_img;
    private MultiImageView homework_multimageview;
    private TextView recorder_time, send_work_name, seng_textview;
    private ProgressWheel wheel;
    /**
     * Job id taken from the launching intent's "id" extra. It is sent as the "jobId" parameter by
     * both the detail request and the confirm request.
     */
    private Long id;
    private AudioManager audioManager;
    private Sensor proximitySensor;
    private SensorManager sensorManager;
    private Account account;
    private HomeWorkBean homeWorkBean;
    //用于显示附件内容的
    private ListViewForScrollView homework_show_file_list;
    private CommonAdapter<FileBean> commonAdapter;
    //确认按钮未点击退出返回
    public static final int UN_SEND_BACK = 10000;
    //确认按钮点击退出
    public static final int SEND_BACK = 1002;
    private ClipboardManager clipboardManager;
    /**
     * Becomes true only when the confirm POST made on this screen replies 0. An item the server
     * already reports as confirmed (signStatus 1) leaves it false.
     */
    private boolean isConfirmed;
    /**
     * Homework text kept for the long-press copy. It stays null until showDate has run once.
     */
    private String content;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.school_homework_parent_detail_activity);
    }

    @Override
    protected void findViewById() {
        homework_title = (TextView) findViewById(R.id.homework_title);
        homework_send_content = (TextView) findViewById(R.id.homework_send_content);
        school_detail_time = (TextView) findViewById(R.id.school_detail_time);
        school_detail_sendclass = (TextView) findViewById(R.id.school_detail_sendclass);
        recorder_length = (FrameLayout) findViewById(R.id.recorder_length);
        id_recorder_anim = (ImageView) findViewById(R.id.id_recorder_anim);
        recorder_rl = (RelativeLayout) findViewById(R.id.recorder_rl);
        notice_parent_list_back = (ImageView) findViewById(R.id.notice_parent_list_back);
        homework_multimageview = (MultiImageView) findViewById(R.id.homework_multimageview);
        recorder_time = (TextView) findViewById(R.id.recorder_time);
        avatar_img = (CircleImageView) findViewById(R.id.avatar_img);
        send_work_name = (TextView) findViewById(R.id.send_work_name);
        seng_textview = (TextView) findViewById(R.id.seng_textview);
        ava_ly = (RelativeLayout) findViewById(R.id.ava_ly);
        wheel = (ProgressWheel) findViewById(R.id.school_progress_bar);
        app_common_net = (FrameLayout) findViewById(R.id.app_common_net);
        app_common_nodata = (FrameLayout) findViewById(R.id.app_common_nodata);
        //获取系统剪切板
        clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        homework_show_file_list = (ListViewForScrollView) findViewById(R.id.homework_show_file_list);
    }

    @Override
    protected void setListener() {
        notice_parent_list_back.setOnClickListener(this);
        seng_textview.setOnClickListener(this);
        avatar_img.setOnClickListener(this);
        //点击网络图标，重新加载数据
        app_common_net.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hide the retry overlay before refetching; initDate shows it again if the request
                // fails.
                app_common_net.setVisibility(View.GONE);
                initDate();
            }
        });
        //触摸加载框阻断触摸屏事件
        wheel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch on the visible progress wheel, so views
                // underneath cannot be tapped while a request is running.
                return true;
            }
        });
        //长按复制内容
        homework_send_content.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Before data loads, content is still null. Returning false leaves the long press
                // unconsumed, so the view's own long-press handling may still run after the copy.
                clipboardManager.setText(content);
                Toast.makeText(HomeworkParentDetailActivity.this, "已复制此作业的文本内容到剪贴板", Toast.LENGTH_SHORT).show();
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The back arrow and the hardware back key both finish with the launching intent. The
        // result is SEND_BACK (1002) after a confirmation on this screen, otherwise UN_SEND_BACK
        // (10000), so the caller can tell whether to refresh.
        if (v.getId() == notice_parent_list_back.getId()) {
            if (isConfirmed) {
                setResult(SEND_BACK, getIntent());
                finish();
            } else {
                setResult(UN_SEND_BACK, getIntent());
                finish();
            }
        } else if (v.getId() == seng_textview.getId()) {
            // The network is checked before posting so an offline tap only shows a toast.
            if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                sendsign();
            } else {
                Toast.makeText(getApplicationContext(), "当前网络不可用", Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == avatar_img.getId()) {
            // homeWorkBean stays null until a detail request succeeds. The creator's id is
            // compared with the logged-in user's id: another user opens the add-friend details
            // screen, and the user themself opens their own details screen.
            if (homeWorkBean != null) {
                String currentUserId = AccountUtils.getLoginAccount(getApplicationContext()).getUserId();
                String userId = homeWorkBean.getCreaterId();
                if (!userId.equals(currentUserId)) {//添加好友
                    Intent intent = new Intent(HomeworkParentDetailActivity.this, AddressAddFriendsDetailsActivity.class);
                    intent.putExtra("toUserId", userId);
                    startActivity(intent);
                } else {//我的详情
                    Intent intent = new Intent(HomeworkParentDetailActivity.this, AddressMeDetailsActivity.class);
                    intent.putExtra("toUserId", userId);
                    startActivity(intent);
                }
            } else {
                Toast.makeText(getApplicationContext(), "数据未加载", Toast.LENGTH_SHORT).show();

            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled here by finishing with a result code. super.onKeyDown is never called,
        // and false is returned for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isConfirmed) {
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
     * Posts the job id and parses the reply as an Integer. Only a reply of 0 switches the label to
     * the grey, disabled "confirmed" state and sets isConfirmed. Any other reply changes nothing
     * and shows no message, and a failed request shows a toast.
     */
    private void sendsign() {
        ((PostRequest) OkHttpUtils.post(API.HomeWork_GET_HomeWork_UPDATE)
                .tag(this)
                .params("jobId", id + "", new boolean[0])
        )
                .execute(new JsonCallback<Integer>(Integer.class, getApplicationContext()) {

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        Toast.makeText(getApplicationContext(), "确认失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(Integer integer, Call call, Response response) {
                        // For example, a reply of 1 leaves the label clickable and isConfirmed
                        // false, so the parent can tap again.
                        if (integer.equals(0)) {
                            // Opaque grey in ARGB, used for the finished state.
                            seng_textview.setTextColor(0xff999999);
                            seng_textview.setText("已确认");
                            seng_textview.setClickable(false);
                            seng_textview.setEnabled(false);
                            isConfirmed = true;
                        }
                    }
                });
    }

    @Override
    protected void init() {
        // proximitySensor is null on devices without one, and every sensor path below checks for
        // that before using it.
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        account = AccountUtils.getLoginAccount(HomeworkParentDetailActivity.this);
        // When the extra is missing the id defaults to 0, which is still sent as jobId "0".
        id = getIntent().getLongExtra("id", 0);
        // Each row's icon is picked from the trimmed, lower-cased extension, so " A.DOCX " gets
        // the doc icon and an unknown extension also falls back to the doc icon. A row whose name
        // is null is left unbound. showDate renames every attachment to end in ".pdf" before
        // adding it, so the rows shown take the pdf branch.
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
        homework_show_file_list.setAdapter(commonAdapter);
        homework_show_file_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // position indexes homeWorkBean's attachment list directly. That list is the same
                // one the adapter was filled from in showDate, so the indexes line up.
                String path = homeWorkBean.getAttachments().get(position).getFileUrl();
                String filename = homeWorkBean.getAttachments().get(position).getFileName();
                // fileexist returns the local path recorded for this URL, or null when nothing is
                // recorded. A recorded path whose file still exists opens in MuPDFActivity as a
                // view intent. A recorded path whose file is gone has its record deleted first,
                // and then the download screen opens as in the not-downloaded case.
                String localurl = FileManager.fileexist(path, new FileDao(getApplicationContext()));
                if (localurl != null) {
                    File file = new File(localurl);
                    if (file.exists()) {
                        Intent intent = new Intent(getApplicationContext(), MuPDFActivity.class);
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(localurl));
                        startActivity(intent);
                    } else {
                        FileManager.delFile(path, new FileDao(getApplicationContext()));
                        Intent itent = new Intent(HomeworkParentDetailActivity.this, FileDownActivity.class);
                        itent.putExtra("id", homeWorkBean.getAttachments().get(position).getFileId());
                        itent.putExtra("fileurl", path);
                        itent.putExtra("filename", filename);
                        itent.putExtra("filesize", homeWorkBean.getAttachments().get(position).getFileSizeStr());
                        startActivity(itent);
                    }
                } else {
                    Intent itent = new Intent(HomeworkParentDetailActivity.this, FileDownActivity.class);
                    itent.putExtra("id", homeWorkBean.getAttachments().get(position).getFileId());
                    itent.putExtra("fileurl", path);
                    itent.putExtra("filename", filename);
                    itent.putExtra("filesize", homeWorkBean.getAttachments().get(position).getFileSizeStr());
                    startActivity(itent);
                }
            }
        });

        // Offline at start, only the retry overlay is shown. Tapping it calls initDate later.
        if (!NetworkUtils.isNetworkAvailable(HomeworkParentDetailActivity.this)) {
            app_common_net.setVisibility(View.VISIBLE);
        } else {
            app_common_net.setVisibility(View.GONE);
            initDate();
        }
        // Every fresh init starts unconfirmed, whatever the server status turns out to be.
        isConfirmed = false;
    }

    private void initDate() {
        // The wheel swallows touches while visible (see setListener) and is hidden again in both
        // callbacks.
        wheel.setVisibility(View.VISIBLE);
        wheel.spin();
        //执行网络请求
        ((GetRequest) OkHttpUtils.get(API.HomeWork_GET_HomeWork_DETAIL).tag(this)
                .params("jobId", id + "", new boolean[0])
        )
                .execute(new JsonCallback<HomeWorkBean>(HomeWorkBean.class, getApplicationContext(), 0) {
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // On failure the retry overlay returns, and tapping it repeats this
                        // request.
                        wheel.stopSpinning();
                        wheel.setVisibility(View.GONE);
                        app_common_net.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onSuccess(HomeWorkBean homeWorkBeans, Call call, Response response) {
                        wheel.stopSpinning();
                        wheel.setVisibility(View.GONE);
                        // A null body counts as "no data" and shows the empty overlay instead of
                        // the retry overlay.
                        homeWorkBean = homeWorkBeans;
                        if (homeWorkBean != null) {
                            app_common_net.setVisibility(View.GONE);
                            showDate(homeWorkBean);
                        } else {
                            app_common_nodata.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    /**
     * Each optional section (title, text, voice, images, attachments) is shown only when its data
     * is present and hidden otherwise. This keeps the layout free of empty blocks.
     */
    private void showDate(final HomeWorkBean homeWorkBean) {
        if (TextUtils.isEmpty(homeWorkBean.getTitle())) {
            homework_title.setVisibility(View.GONE);
        } else {
            homework_title.setVisibility(View.VISIBLE);
            homework_title.setText(homeWorkBean.getTitle());
        }
        if (TextUtils.isEmpty(homeWorkBean.getContent())) {
            homework_send_content.setVisibility(View.GONE);
        } else {
            homework_send_content.setVisibility(View.VISIBLE);
            homework_send_content.setText(homeWorkBean.getContent());
        }
        // Stored even when empty, so a long press copies exactly what was received.
        content = homeWorkBean.getContent();
        school_detail_time.setText(homeWorkBean.getAbortTime());
        school_detail_sendclass.setText(homeWorkBean.getClassName());
        // The sender's avatar and name row is shown only for user types 1 and 2; any other type
        // hides it. An empty avatar URL leaves the image view as laid out.
        if (account.getUserType() != 1 && account.getUserType() != 2) {
            ava_ly.setVisibility(View.GONE);
        } else {
            if (!TextUtils.isEmpty(homeWorkBean.getAvatar())) {
                GlideLoader.loadUrl(HomeworkParentDetailActivity.this, homeWorkBean.getAvatar(), avatar_img, R.mipmap.app_common_list_icon_man);
            }
            send_work_name.setText(homeWorkBean.getCreaterName());
        }
        // sign 1 means the item needs confirming. signStatus 1 shows "confirmed", 0 shows a blue,
        // enabled "tap to confirm", and 2 hides the label. Any other signStatus leaves the label
        // as laid out, and sign other than 1 hides it.
        if (homeWorkBean.getSign() == 1) {//需要
            if (homeWorkBean.getSignStatus() == 1) {
                seng_textview.setText("已确认");
                seng_textview.setVisibility(View.VISIBLE);
            } else if (homeWorkBean.getSignStatus() == 0) {
                seng_textview.setText("点击确认完成");
                seng_textview.setTextColor(0xff37aeff);
                seng_textview.setClickable(true);
                seng_textview.setEnabled(true);
                seng_textview.setVisibility(View.VISIBLE);
            } else if (homeWorkBean.getSignStatus() == 2) {
                seng_textview.setVisibility(View.GONE);
            }
        } else {
            seng_textview.setVisibility(View.GONE);
        }
        // Only the first audio entry is used, and only when its URL is non-empty. Otherwise the
        // whole voice row is hidden.
        if (homeWorkBean.getAudios() != null && homeWorkBean.getAudios().size() > 0 && !TextUtils.isEmpty(homeWorkBean.getAudios().get(0).getFileUrl())) {
            recorder_length.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (NetworkUtils.isNetworkAvailable(HomeworkParentDetailActivity.this)) {
                        // If an animation has run before, reset its view to the static mic icon
                        // before starting again.
                        if (drawable != null) {
                            id_recorder_anim.setBackgroundResource(R.mipmap.record_mic_talkin_3);
                            id_recorder_anim = null;
                        }
                        // The field may have been cleared just above, so the view is looked up
                        // again before the animation is attached.
                        id_recorder_anim = (ImageView) findViewById(R.id.id_recorder_anim);
                        id_recorder_anim.setBackgroundResource(R.drawable.record_play);
                        drawable = (AnimationDrawable) id_recorder_anim.getBackground();
                        drawable.start();
                        // The bean's record-play flag drives a toggle. The first tap plays the URL
                        // through MediaManager and sets the flag. The next tap pauses playback,
                        // stops the animation and clears the flag. On completion the icon is reset
                        // and the flag cleared, so a later tap plays again. The animation is
                        // started before this branch, so on a pause tap it starts and then stops
                        // at once.
                        if (!homeWorkBean.isRecordPlay()) {
                            MediaManager.playSound(homeWorkBean.getAudios().get(0).getFileUrl(), false, new MediaPlayer.OnCompletionListener() {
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
                    } else {
                        Toast.makeText(HomeworkParentDetailActivity.this, "您当前无网络", Toast.LENGTH_SHORT).show();
                    }

                }
            });

            // The play time is followed by a double quote as a seconds mark, so 12 shows as 12".
            recorder_time.setText(homeWorkBean.getAudios().get(0).getPlayTime() + "\"");
            recorder_rl.setVisibility(View.VISIBLE);
        } else {
            recorder_rl.setVisibility(View.GONE);
        }
        final List<ImageBean> photos = homeWorkBean.getImages();
        if (photos != null && photos.size() > 0) {
            homework_multimageview.setVisibility(View.VISIBLE);
            homework_multimageview.setList(photos);
            homework_multimageview.setOnItemClickListener(new MultiImageView.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Opens the viewer on the full image list at the tapped index.
                    ImageShowActivity.startActivity(HomeworkParentDetailActivity.this,
                            (ArrayList<ImageBean>) photos, position);
                }
            });
        } else {
            homework_multimageview.setVisibility(View.GONE);
        }
        //判断是否有附件，给前端添加附件
        if (homeWorkBean.getAttachments().size() > 0) {
            homework_show_file_list.setVisibility(View.VISIBLE);
            for (int i = 0; i < homeWorkBean.getAttachments().size(); i++) {
                String trueName = homeWorkBean.getAttachments().get(i).getFileName();
                int dotIndex = trueName.lastIndexOf(".");
                String localName = (dotIndex >= 0 ? trueName.substring(0, dotIndex) : trueName)
                        + ".pdf";
                homeWorkBean.getAttachments().get(i).setFileName(localName);
            }
            commonAdapter.addAll(homeWorkBean.getAttachments());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page statistics are started here and paired with StatService.onPause below.
        StatService.onResume(this);
        if (sensorManager != null && proximitySensor != null) {
            // The proximity listener is registered only while the screen is in the foreground.
            sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
        // Playback stops when the screen leaves the foreground. The flag is cleared so the next
        // tap takes the play branch instead of pause.
        MediaManager.pause();
        if (homeWorkBean != null) {
            homeWorkBean.setRecordPlay(false);
        }
        if (drawable != null) {
            drawable.stop();
            id_recorder_anim.setBackgroundResource(R.mipmap.record_mic_talkin_3);
        }
        // Unregister, then restore the speaker and normal mode so the earpiece routing set in
        // onSensorChanged does not persist after this screen.
        if (sensorManager != null && proximitySensor != null) {
            sensorManager.unregisterListener(this);
            audioManager.setSpeakerphoneOn(true);
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases MediaManager's player when the screen is destroyed.
        MediaManager.release();
        if (sensorManager != null && proximitySensor != null) {
            sensorManager = null;
            proximitySensor = null;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        if (audioManager != null && proximitySensor != null) {
            float[] its = sensorEvent.values;
            if (its != null && sensorEvent.sensor.getType() == Sensor.TYPE_PROXIMITY) {
                // A reading below the sensor's maximum range counts as near. For example, with a
                // maximum range of 5, a reading of 0 is near and 5 is far. Near routes audio to
                // the earpiece in communication mode with the voice-call stream at full volume.
                // Far restores the speaker and normal mode.
                if (its[0] < proximitySensor.getMaximumRange()) {// 靠近    关闭外放     切换到听筒播放
                    audioManager.setSpeakerphoneOn(false);// 关闭扬声器
                    audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);// 把声音设定成听筒
                    int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);// 调节音量
                    audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, maxVolume, 0);
                } else {// 远离
                    audioManager.setSpeakerphoneOn(true);
                    audioManager.setMode(AudioManager.MODE_NORMAL);
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }
}
