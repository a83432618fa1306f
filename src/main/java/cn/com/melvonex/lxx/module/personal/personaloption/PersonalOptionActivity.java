/*
 * Collects a written feedback message and up to four photos, then posts them as one multipart
 * request and closes the screen when the server answers with 0. The photo grid keeps an "add"
 * placeholder at index 0, with picked images after it; tapping the placeholder configures the
 * shared image picker and opens the gallery, whose result is appended to the same list. A text
 * watcher keeps the content flag and the confirm button colour in step with the text box. Confirm
 * and back both read that flag: confirm sends only when text exists, and back asks before
 * discarding typed text.
 */
package cn.com.melvonex.lxx.module.personal.personaloption;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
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
import cn.com.melvonex.lxx.common.utils.ImageUtils;
import cn.com.melvonex.lxx.config.API;
import cn.com.melvonex.lxx.config.ENV;
import cn.com.melvonex.lxx.config.callback.JsonCallback;
import cn.com.melvonex.lxx.module.school.notice.edit.EditPhotoGridViewAdapter;
import cn.com.melvonex.lxx.ui.forscrollview.GridViewForScrollView;

import com.lzy.okhttputils.request.BaseRequest;
import com.lzy.okhttputils.request.PostRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Response;

/**
 * The base class calls the layout, view lookup, listener and init hooks, so no setup happens in
 * onCreate here.
 */
public class PersonalOptionActivity extends BaseActivity implements View.OnClickListener {

    private ImageView back_btn;
    private TextView confirm_btn;

    private EditText personal_option_edit;
    private GridViewForScrollView personal_option_edit_select_imgs;

    //重复点击的时间间隔
    public final int MIN_CLICK_DELAY_TIME = 1000;
    /**
     * Starts at 0, so the first confirm tap always passes the debounce check.
     */
    private long lastClickTime = 0;

    //保存退出提示框
    private AlertDialog logoutAlertDialog;

    //图片选择
    private final int REQUEST_CODE_GALLERY = 1000;

    //上传文件的索引
    private int fileIndex = 1;
    /**
     * Created once in init and sent with every request, so repeated sends from one screen share
     * the same identifier.
     */
    private UUID uuid;
    //统计文件上传的个数
    private int fileUploadCount = 0;
    //消息的类型
    private int contentType = -1;

    /**
     * True while the text box holds at least one character; images alone do not count as content.
     */
    private boolean isContentOk = false;

    /**
     * Index 0 is always the placeholder item added in init, so the number of real photos is size
     * minus one.
     */
    private ArrayList<ImageItem> mPhotoList;
    private EditPhotoGridViewAdapter editPhotoGridViewAdapter;
    public ImagePicker imagePicker;//图片选择类

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.personal_option_activity);
    }

    @Override
    protected void findViewById() {
        back_btn = (ImageView) findViewById(R.id.app_common_back);
        confirm_btn = (TextView) findViewById(R.id.confirm_btn);
        personal_option_edit = (EditText) findViewById(R.id.personal_option_edit);
        personal_option_edit_select_imgs = (GridViewForScrollView) findViewById(R.id.personal_option_edit_select_imgs);
    }

    @Override
    protected void setListener() {
        back_btn.setOnClickListener(this);
        confirm_btn.setOnClickListener(this);
        personal_option_edit_select_imgs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The size check counts the placeholder: size 5 means four real photos, so the
                // picker opens only while fewer than four are chosen. Taps on real photos at other
                // positions do nothing here.
                if (position == 0 && mPhotoList.size() < 5) {
                    // The picker is configured again on every open so its select limit reflects
                    // the photos already chosen.
                    initPhotoSelectWidget();
                    //跳转至图片选择界面
                    Intent intent = new Intent(PersonalOptionActivity.this, ImageGridActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_GALLERY);
                } else if (position == 0) {
                    Toast.makeText(PersonalOptionActivity.this, "您已经选择了4张图片了", Toast.LENGTH_SHORT).show();
                }
            }
        });

        personal_option_edit.addTextChangedListener(contentTextWatcher);
    }

    @Override
    protected void init() {
        this.uuid = UUID.randomUUID();
        mPhotoList = new ArrayList<>();
        mPhotoList.add(new ImageItem());
        editPhotoGridViewAdapter = new EditPhotoGridViewAdapter(this, mPhotoList);
        // Matches the four-photo cap enforced by the click handler and the picker limit.
        editPhotoGridViewAdapter.setMax_size(4);
        personal_option_edit_select_imgs.setAdapter(editPhotoGridViewAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_common_back:
                // With typed text, back asks for confirmation instead of closing, so feedback is
                // not lost by accident.
                if (isContentOk) {
                    showLogOutAlertDialog();
                } else {
                    finish();
                }
                break;
            case R.id.confirm_btn:
                if (isContentOk) {
                    long currentTime = Calendar.getInstance().getTimeInMillis();
                    // Debounces double taps: with a last send at 5000 ms, a tap at 5800 ms is
                    // ignored because 800 is not above 1000, while a tap at 6100 ms sends again.
                    if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
                        lastClickTime = currentTime;
                        SendMsgToService();
                    }
                }
                break;
            default:
                break;
        }
    }

    public void showLogOutAlertDialog() {
        // The dialog is built lazily on the first back press with content and reused afterwards.
        if (logoutAlertDialog == null) {
            logoutAlertDialog = new AlertDialog.Builder(this, R.style.SendNoticeDialog).create();
            // The dialog is shown before its window content is replaced, and the window is then
            // stretched to fill the screen.
            logoutAlertDialog.show();
            Window window = logoutAlertDialog.getWindow();
            window.setContentView(R.layout.app_common_dialog);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

            RelativeLayout logout_layout = (RelativeLayout) window.findViewById(R.id.logout_layout);
            // Tapping the full-screen background layout dismisses the dialog, like the "no"
            // button.
            logout_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (logoutAlertDialog.isShowing()) {
                        logoutAlertDialog.dismiss();
                    }
                }
            });

            TextView app_common_dialog_title = (TextView) window.findViewById(R.id.app_common_dialog_title);
            TextView logout_no = (TextView) window.findViewById(R.id.app_common_dialog_no);
            TextView logout_yes = (TextView) window.findViewById(R.id.app_common_dialog_yes);

            app_common_dialog_title.setText("是否放弃本次反馈?");
            logout_no.setText("否");
            logout_yes.setText("是");

            logout_no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (logoutAlertDialog.isShowing()) {
                        logoutAlertDialog.dismiss();
                    }
                }
            });

            logout_yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only "yes" finishes the activity, discarding the typed feedback and photos.
                    finish();
                }
            });

        } else {
            logoutAlertDialog.show();
        }
    }

    public void initPhotoSelectWidget() {
        //实例化图片选择类
        imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());
        imagePicker.setShowCamera(true);                    //显示拍照按钮
        imagePicker.setMultiMode(true);                     //设置选择模式，true为多选，false为单选
        imagePicker.setCrop(false);                         //不允许裁剪
        imagePicker.setSaveRectangle(true);                 //是否按矩形区域保存
        // Subtracting the size (which includes the placeholder) from 5 leaves room for exactly the
        // remaining photos: with two real photos, size is 3 and the limit is 2.
        imagePicker.setSelectLimit(5 - mPhotoList.size());  //选中数量限制
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);//裁剪框的形状
        imagePicker.setFocusWidth(800);                     //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
        imagePicker.setFocusHeight(800);                    //裁剪框的高度。单位像素（圆形自动取宽高最小值）
        imagePicker.setOutPutX(1000);                       //保存文件的宽度。单位像素
        imagePicker.setOutPutY(1000);                       //保存文件的高度。单位像素
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //1004 为图片选择返回
        if (resultCode == 1004 && data != null && requestCode == REQUEST_CODE_GALLERY) {
            ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
            if (images != null) {
                // Picked items are appended after the existing ones, so the placeholder stays at
                // index 0.
                mPhotoList.addAll(images);
                editPhotoGridViewAdapter.notifyDataSetChanged();
            }
        }
    }

    public void SendMsgToService() {
        // The type is 0 for text only and 1 when photos are attached, based on the list size at
        // send time.
        contentType = divisionTextType();
        String content = "";
        try {
            content = personal_option_edit.getText().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        PostRequest postRequest = new PostRequest(API.Personal_Info_AdviceV2)
                .tag(this)
                .params("content", content)
                .params("contentType", "" + contentType)
                .params("uuid", uuid.toString());

        //添加图片
        if (mPhotoList.size() > 1) {
            // The loop starts at 1 to skip the placeholder.
            for (int i = 1; i < mPhotoList.size(); i++) {
                try {
                    File f = new File(mPhotoList.get(i).path);
                    // Each photo is scaled to 720 pixels wide and rewritten under the app cache
                    // folder with a "small_" prefix; the smaller copy is what gets uploaded, not
                    // the original file.
                    Bitmap bm = ImageUtils.compressWithWidth(mPhotoList.get(i).path, 720);
                    String smallFilePath = Environment.getExternalStorageDirectory() + "/" + ENV.sdName + "/" + ENV.imageloaderCacheDir + "/" + "small_" + f.getName();
                    ImageUtils.writeToFile(bm, smallFilePath, 100);
                    int dot = f.getName().lastIndexOf(".");
                    // The part name keeps only the extension: the photo at index 1 named "a.jpg"
                    // uploads as "0.jpg", and a file with no dot uploads as "0".
                    String name = dot >= 0 ? f.getName().substring(dot) : "";
                    // Any exception while compressing, writing or naming stops the send and
                    // reports a failure.
                    postRequest.params("files", new File(smallFilePath), (i - 1) + name);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(PersonalOptionActivity.this, "反馈意见发送失败", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }

        postRequest.execute(new JsonCallback<Integer>(Integer.class, getApplication()) {
            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
                // A sending dialog covers the screen until one of the callbacks below closes it.
                showCommonSendAlertDialog("发送中", PersonalOptionActivity.this);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                closeCommonSendAlertDialog();
                Toast.makeText(PersonalOptionActivity.this, "反馈意见发送失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Integer integer, Call call, Response response) {
                // The server reply is parsed as an integer, and only 0 counts as success; any
                // other value shows the failure toast and keeps the screen open so the user can
                // retry.
                if (integer.equals(0)) {
                    closeCommonSendAlertDialog();
                    Toast.makeText(PersonalOptionActivity.this, "感谢您的意见", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    closeCommonSendAlertDialog();
                    Toast.makeText(PersonalOptionActivity.this, "反馈意见发送失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private TextWatcher contentTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            if (s.length() > 0) {
                // Truncating with setText fires this watcher again with 400 characters, which then
                // passes this check, so the trim happens once per overflow.
                if (s.length() > 400) {
                    String s1 = s.toString().substring(0, 400);
                    personal_option_edit.setText(s1);
                    Toast.makeText(PersonalOptionActivity.this, "超过400个字", Toast.LENGTH_SHORT).show();
                }
                // The flag tracks the current text on every change, so clearing the box turns
                // sending and the back prompt off again.
                isContentOk = true;
            } else {
                isContentOk = false;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {
                // The confirm text turns white when there is content and uses the dimmed colour
                // when empty, mirroring the flag set in onTextChanged.
                confirm_btn.setTextColor(getResources().getColor(R.color.white));
            } else {
                confirm_btn.setTextColor(getResources().getColor(R.color.confirm_option_nothing_input_color));
            }
        }
    };

    public int divisionTextType() {
        int type = 1;

        // A size of 1 means only the placeholder is present (text only), above 1 means photos are
        // attached, and an empty list yields -1.
        if (mPhotoList.size() == 1) {
            type = 0;
        } else if (mPhotoList.size() > 1) {
            type = 1;
        } else {
            type = -1;
        }

        return type;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A showing dialog is dismissed so it is not left attached to the destroyed activity, and
        // the reference is cleared in both branches.
        if (logoutAlertDialog != null) {
            if (logoutAlertDialog.isShowing()) {
                logoutAlertDialog.dismiss();
                logoutAlertDialog = null;
            } else {
                logoutAlertDialog = null;
            }
        }
    }
}
