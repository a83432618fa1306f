/*
 * Lets a user write a club news item with a title, a body and pictures, and posts it as one
 * multipart request. A send tap in onClick goes to SendMsgToService, which builds the POST with
 * the text fields. ZimThread then compresses each picked image off the main thread and attaches it
 * as a file part. It posts message 300 so that handler runs sendData on the main thread to execute
 * the request. mPhotoList is shared by all of these: item 0 is a placeholder for the add cell and
 * picked images follow it, so its size minus one is the image count that divisionTextType uses
 * with isContentNotNull.
 */
package cn.com.melvonex.lxx.module.school.club.news;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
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

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.request.BaseRequest;
import com.lzy.okhttputils.request.PostRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Response;

public class EditClubNewsActivity extends BaseActivity implements View.OnClickListener {

    private ImageView app_common_back;
    private TextView app_common_title;
    private TextView app_common_edit;

    private EditText notice_edit_title;
    private EditText notice_edit_content;
    private GridViewForScrollView notice_edit_select_imgs;

    /**
     * Debounce window in milliseconds between two accepted send taps.
     */
    public final int MIN_CLICK_DELAY_TIME = 1000;
    private long lastClickTime = 0;

    /**
     * Set by the content watcher: true only when the body has at least one non-whitespace
     * character.
     */
    private boolean isContentNotNull = false;
    /**
     * Result of divisionTextType taken at the last send tap and posted as the contentType
     * parameter.
     */
    private int contentType = -1;
    private TextView content_tv_num;
    /**
     * Item 0 is always the empty placeholder added in init, so real images start at index 1.
     */
    private ArrayList<ImageItem> mPhotoList;
    private EditPhotoGridViewAdapter editPhotoGridViewAdapter;

    /**
     * Request code that onActivityResult matches before reading picked images.
     */
    private final int REQUEST_CODE_GALLERY = 1000;

    public ImagePicker imagePicker;
    private String associationId;
    /**
     * Built on the main thread in SendMsgToService, extended with file parts by ZimThread and
     * executed by sendData; each send tap replaces it with a new request.
     */
    private PostRequest postRequest;

    private int fileIndex = 1;
    private int fileUploadCount = 0;
    /**
     * Created once in init, so every send from this screen instance posts the same uuid value.
     */
    private UUID uuid;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.club_edit_news_activity);
    }

    @Override
    protected void findViewById() {
        app_common_back = (ImageView) findViewById(R.id.app_common_back);
        app_common_title = (TextView) findViewById(R.id.app_common_title);
        app_common_edit= (TextView) findViewById(R.id.app_common_edit);

        notice_edit_title= (EditText) findViewById(R.id.edit_title);

        notice_edit_content= (EditText) findViewById(R.id.edit_content);
        content_tv_num= (TextView) findViewById(R.id.content_tv_num);

        notice_edit_select_imgs= (GridViewForScrollView) findViewById(R.id.select_imgs);
    }

    @Override
    protected void setListener() {
        app_common_back.setOnClickListener(this);
        app_common_edit.setOnClickListener(this);

        notice_edit_title.addTextChangedListener(titleTextWatcher);
        notice_edit_content.addTextChangedListener(contentTextWatcher);

        notice_edit_select_imgs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the add cell, and a size below 5 means fewer than four images are
                // held. The picker is configured just before launch so that its limit matches the
                // current count.
                if (position == 0 && mPhotoList.size() < 5) {
                    initPhotoSelectWidget();

                    Intent intent = new Intent(EditClubNewsActivity.this, ImageGridActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_GALLERY);
                } else if (position == 0 ) {
                    Toast.makeText(EditClubNewsActivity.this, "您已经选择了4张图片了", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == app_common_back.getId()) {
            finish();
        } else if (v.getId() == app_common_edit.getId()) {
            // Recomputed on each tap; -1 (empty body) means the tap sends nothing.
            contentType = divisionTextType();
            if(contentType!=-1){
                long time = Calendar.getInstance().getTimeInMillis();
                // A tap counts only if more than 1000 ms have passed since the last accepted tap.
                // For example, with an accepted tap at 5000, taps at 5800 and 6000 are ignored and
                // one at 6001 is accepted.
                if (time - lastClickTime > MIN_CLICK_DELAY_TIME) {
                    lastClickTime = time;
                    SendMsgToService();
                }
            }
        }
    }

    @Override
    protected void init() {
        // Without this extra, associationId stays null and is posted that way.
        if(getIntent().hasExtra("club_id")){
            associationId=getIntent().getStringExtra("club_id");
        }
        app_common_title.setText("编辑新闻");
        app_common_edit.setText("发送");

        uuid=UUID.randomUUID();

        mPhotoList = new ArrayList<ImageItem>();
        // Placeholder for the add cell; it keeps the list non-empty so that index 0 always exists.
        mPhotoList.add(new ImageItem());

        editPhotoGridViewAdapter = new EditPhotoGridViewAdapter(EditClubNewsActivity.this, mPhotoList);
        editPhotoGridViewAdapter.setMax_size(4);
        // Lets the adapter refresh the send button colour after it changes the list.
        editPhotoGridViewAdapter.setSendButtonListener(new EditPhotoGridViewAdapter.SendButtonListener() {
            @Override
            public void canSend() {
                setSendColor();
            }
        });
        notice_edit_select_imgs.setAdapter(editPhotoGridViewAdapter);
    }

    /**
     * White when divisionTextType allows sending, pale blue otherwise; it only changes the colour,
     * since onClick checks again on its own.
     */
    public void setSendColor()
    {
        if (divisionTextType()!=-1) {
            app_common_edit.setTextColor(Color.parseColor("#FFFFFF"));
        } else {
            app_common_edit.setTextColor(Color.parseColor("#c6e8ff"));
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1004 is handled; any other result leaves the list unchanged.
        if (resultCode == 1004) {
            if (data != null && requestCode == REQUEST_CODE_GALLERY) {
                ArrayList<ImageItem> images= (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                if (images != null) {
                    // Picked images are appended after the existing ones, and the placeholder
                    // stays at index 0.
                    mPhotoList.addAll(images);
                    editPhotoGridViewAdapter.notifyDataSetChanged();
                    setSendColor();
                }
            }
        }else {
            return;
        }

    }

    private TextWatcher titleTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Cuts the title back to 50 characters. setText fires this watcher again with exactly
            // 50 characters, which fails the check, so the re-entry stops there.
            if (s.length() > 50) {
                String str = s.toString().substring(0, 50);
                notice_edit_title.setText(str);
                Toast.makeText(EditClubNewsActivity.this, "超过50个字", Toast.LENGTH_SHORT).show();
            }


        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }

    };

    private TextWatcher contentTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

            // A body of only spaces or newlines counts as empty, so it cannot be sent.
            if (s.toString().trim().length() > 0) {
                isContentNotNull = true;
            } else {
                isContentNotNull = false;
            }

            // Only warns and does not truncate. The counter below shows 400 minus the current
            // length, so 150 characters show 250.
            if (s.length() >= 400) {
                Toast.makeText(EditClubNewsActivity.this, "超过400个字", Toast.LENGTH_SHORT).show();
            }
            setSendColor();
            content_tv_num.setText("" + (400 - s.length()));
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }

    };


    /**
     * The handler is created with the activity on the main thread, so handleMessage runs there.
     * Message 300 sends the request and message 301 reports that an image could not be prepared.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 300:
                    sendData();
                    break;
                case 301:
                    closeCommonSendAlertDialog();
                    Toast.makeText(EditClubNewsActivity.this, "图片处理失败，新闻未发布", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };


    public void SendMsgToService() {
        String title="";
        String content="";
        // Both fields default to empty strings if reading them throws.
        try {
            title = notice_edit_title.getText().toString();
            content= notice_edit_content.getText().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The dialog stays open until message 301, onError or onSuccess closes it.
        showCommonSendAlertDialog("发送中", EditClubNewsActivity.this);
        // Text parameters are set here on the main thread. Image parts are added later by
        // ZimThread before the request is executed.
        postRequest = OkHttpUtils.post(API.ASSOCIATION_CREATE_NEWSV2)
                .params("title",(title == null)?"":title,new boolean[0])
                .params("content", (content == null)?"":content,new boolean[0])
                .params("contentType",contentType+"", new boolean[0])
                .params("associationId", associationId,new boolean[0])
                .params("uuid", uuid.toString(),new boolean[0]);

        // Image compression and file writing happen on this thread, not the main thread.
        new ZimThread().start();
    }

    /**
     * Compresses the selected images, attaches them to the request and then
     * asks the handler to send it on the main thread.
     */
    class ZimThread extends Thread {
        @Override
        public void run() {
            // Starts at 1 to skip the placeholder; with only the placeholder the loop is skipped
            // and the request goes out as text only.
            if (mPhotoList.size() > 1) {
                for (int p = 1; p < mPhotoList.size(); p++) {
                    try {
                        File f = new File(mPhotoList.get(p).path);
                        // Scales the image to 720 pixels wide and writes it at quality 100 as
                        // small_ plus the original name inside the image cache directory.
                        Bitmap bm = ImageUtils.compressWithWidth(mPhotoList.get(p).path, 720);
                        String smallImgPath = Environment.getExternalStorageDirectory() + "/" + ENV.sdName + "/" + ENV.imageloaderCacheDir + "/small_" + f.getName();
                        ImageUtils.writeToFile(bm, smallImgPath, 100);
                        // Takes the extension including the dot; a name with no dot has none.
                        int dot = f.getName().lastIndexOf(".");
                        String fName = dot >= 0 ? f.getName().substring(dot) : "";
                        // Part file names count from 0 in list order and keep the original
                        // extension. For example, photo.jpg at list index 2 is sent as 1.jpg.
                        int num = p - 1;
                        postRequest.params("files", new File(smallImgPath),num+fName);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any failure stops the whole send. Parts already added stay on this
                        // postRequest, but it is never executed, and the next tap builds a new
                        // one.
                        handler.sendEmptyMessage(301);
                        return;
                    }
                }
            }

            // Reached only when every image was attached or there were none.
            handler.sendEmptyMessage(300);
        }
    }

    public void sendData(){
        // The reply is parsed as an Integer; a transport or parse failure closes the dialog in
        // onError and keeps the screen open.
        postRequest.execute(new JsonCallback<Integer>(Integer.class, getApplicationContext()) {
            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                closeCommonSendAlertDialog();
                Toast.makeText(EditClubNewsActivity.this, "新闻发布失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Integer integer, Call call, Response response) {
                // Any reply closes the dialog (a refusal has been shown as a toast). Only a result
                // of 0 counts as published and finishes the screen.
                closeCommonSendAlertDialog();
                if(integer!=null&&integer.equals(0)){
                    Toast.makeText(EditClubNewsActivity.this, "新闻发布成功", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        });
    }

    /**
     * Returns 0 for text only, 1 for text with images, -1 when nothing can be sent.
     */
    public int divisionTextType() {
        // Images alone never make the item sendable. For example, a non-blank body with list size
        // 3 (two images) gives 1, and a blank body gives -1 whatever the images.
        int type = -1;
        if (isContentNotNull && mPhotoList.size() == 1) {
            type = 0;
        } else if (isContentNotNull && mPhotoList.size() > 1) {
            type = 1;
        }
        return type;
    }

    /**
     * Image count: the list size minus the placeholder.
     */
    public int getFileUploadCount(){
        return mPhotoList.size()-1;
    }

    public void initPhotoSelectWidget() {
        // The picker singleton is fetched and configured once per activity instance: multi-select
        // with camera and cropping off.
        if (imagePicker == null) {
            imagePicker = ImagePicker.getInstance();
            imagePicker.setImageLoader(new GlideImageLoader());
            imagePicker.setMultiMode(true);
            imagePicker.setShowCamera(true);
            imagePicker.setCrop(false);
            imagePicker.setSaveRectangle(true);
            imagePicker.setStyle(CropImageView.Style.RECTANGLE);
            imagePicker.setFocusWidth(800);
            imagePicker.setFocusHeight(800);
            imagePicker.setOutPutX(1000);
            imagePicker.setOutPutY(1000);
        }
        // Recomputed on every open. With two images held the size is 3, so at most two more can be
        // picked, keeping the total at four.
        imagePicker.setSelectLimit(5 - mPhotoList.size());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
