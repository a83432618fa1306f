/*
 * Lets the logged-in user replace their avatar, starting from the stored photo shown in a zoomable
 * view. The save button opens a bottom popup offering camera capture or album pick. Each choice
 * returns through onActivityResult, which sends the image path to ClipImageActivity. The cropped
 * path that comes back triggers uploadAvator. That method writes a "small_" copy at width 600 and
 * posts it, and on status 0 stores the returned URL in the saved account. The request codes tie
 * these round trips together, and the camera and crop steps share the fixed file clip_temp.jpg
 * under ENV.headCache.
 */
package cn.com.melvonex.lxx.module.personal.personalinfo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.base.BaseActivity;
import cn.com.melvonex.lxx.common.camera.CameraPermission;
import cn.com.melvonex.lxx.common.glideimageloader.GlideLoader;
import cn.com.melvonex.lxx.common.imagepick.ImagePicker;
import cn.com.melvonex.lxx.common.imagepick.bean.ImageItem;
import cn.com.melvonex.lxx.common.imagepick.loader.GlideImageLoader;
import cn.com.melvonex.lxx.common.imagepick.ui.ImageGridActivity;
import cn.com.melvonex.lxx.common.imagepick.view.CropImageView;
import cn.com.melvonex.lxx.common.previewphoto.photoview.PhotoView;
import cn.com.melvonex.lxx.common.utils.ImageUtils;
import cn.com.melvonex.lxx.config.API;
import cn.com.melvonex.lxx.config.ENV;
import cn.com.melvonex.lxx.config.callback.StringCallback;
import cn.com.melvonex.lxx.module.account.Account;
import cn.com.melvonex.lxx.module.account.AccountUtils;
import cn.com.melvonex.lxx.module.personal.personalinfo.cropimage.ClipImageActivity;
import cn.com.melvonex.lxx.ui.buttompopuwindow.BottomPushPopupWindow;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.request.BaseRequest;

import java.io.File;
import java.util.ArrayList;

import okhttp3.Response;

import org.json.JSONObject;

/**
 * 编辑个人头像
 */
public class PersonalInfoEditAvator extends BaseActivity {

    /**
     * The three request codes tell apart the round trips handled in onActivityResult, so they must
     * stay distinct from each other.
     */
    private final int START_ALBUM_REQUESTCODE = 1;// 开启相册的请求码

    private final int CAMERA_WITH_DATA = 2;// 启动拍照请求码

    /**
     * This value is passed as the request code to ClipImageActivity.startActivity, so the crop
     * result arrives as requestCode and is matched by the third case in onActivityResult.
     */
    private final int CROP_RESULT_CODE = 3;// 裁剪后结果码

    private ImageView avator_edit_back;// 返回
    private PhotoView image_show_photoview;// 显示图片
    private ImageView avator_edit_save;// 修改头像

    /**
     * Created on the first save click and reused after that; onDestroy dismisses it and clears the
     * reference.
     */
    private PersonalEditAvatorPopup editAvatorPopup = null;// 修改头像弹出层

    /**
     * Set only in init, and only when a user is logged in; the upload success handler writes the
     * new photo URL into it.
     */
    private Account account;// 用户实体

    /**
     * Assigned each time the album is opened, by initPhotoSelectWidget.
     */
    private ImagePicker imagePicker;// 图片选择器

    // 裁剪后头像的本地路径
    private String avator_local_path = "";

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.personal_personalinfo_edit_avator);
    }

    @Override
    protected void findViewById() {
        avator_edit_back = (ImageView) findViewById(R.id.avator_edit_back);
        image_show_photoview = (PhotoView) findViewById(R.id.image_show_photoview);
        avator_edit_save = (ImageView) findViewById(R.id.avator_edit_save);
    }

    @Override
    protected void setListener() {
        avator_edit_back.setOnClickListener(listener);
        avator_edit_save.setOnClickListener(listener);
    }

    @Override
    protected void init() {
        // If the stored photo is empty, the view keeps whatever the layout gives it.
        if (AccountUtils.isLogin(this)) {
            account = AccountUtils.getLoginAccount(this);
            if (!TextUtils.isEmpty(account.getPhoto())) {
                GlideLoader.loadUrl(getApplicationContext(), account.getPhoto(), image_show_photoview,R.mipmap.app_common_80_80_default);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the camera branch checks resultCode; the album and crop branches rely on a non-null
        // data intent instead.
        switch (requestCode) {
            case START_ALBUM_REQUESTCODE:
                if (data != null) {
                    // The picker returns its selection as a serializable list under
                    // "extra_result_items"; since multi mode is off, only the first item is
                    // cropped.
                    ArrayList<ImageItem> items = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                    if (items != null && items.get(0) != null) {
                        startCropImageActivity(items.get(0).path);
                    }
                }
                break;
            case CAMERA_WITH_DATA:
                // The camera is given EXTRA_OUTPUT, so the image is read from the file rather than
                // from data; a resultCode of 0 is RESULT_CANCELED and skips the crop. The path
                // must match the file built in startCapture.
                if (resultCode != 0) {
                    startCropImageActivity(ENV.headCache.getAbsolutePath() + "/clip_temp.jpg");
                }
                break;
            case CROP_RESULT_CODE:
                if (data != null) {
                    // The crop screen returns its output path under "crop_image". It is stored in
                    // a field because both uploadAvator and its success handler read it.
                    avator_local_path = data.getStringExtra("crop_image");
                    uploadAvator();
                }
                break;

            default:
                break;
        }

    }

    /**
     * Both the album and the camera branches of onActivityResult send their image path through
     * here.
     */
    private void startCropImageActivity(String path) {
        ClipImageActivity.startActivity(this, path, CROP_RESULT_CODE);
    }

    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == avator_edit_back.getId()) {
                finish();
            } else if (v.getId() == avator_edit_save.getId()) {
                // 弹出修改头像选项
                if (editAvatorPopup == null) {
                    editAvatorPopup = new PersonalEditAvatorPopup(PersonalInfoEditAvator.this);
                    editAvatorPopup.show(PersonalInfoEditAvator.this);
                } else if (!editAvatorPopup.isShowing()) {
                    editAvatorPopup.show(PersonalInfoEditAvator.this);
                }
            }
        }
    };

    private void startAlbum() {
        // 打开相册选择
        initPhotoSelectWidget();
        // initPhotoSelectWidget configures the shared ImagePicker instance before the grid
        // activity opens.
        Intent intent = new Intent(this, ImageGridActivity.class);
        startActivityForResult(intent, START_ALBUM_REQUESTCODE);
    }

    private void startCapture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The capture is written to a fixed file, so each new photo overwrites the last one; the
        // CAMERA_WITH_DATA branch reads this same path back.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(ENV.headCache.getAbsolutePath(), "clip_temp.jpg")));
        startActivityForResult(intent, CAMERA_WITH_DATA);
    }

    /**
     * A bottom popup with no data (Void, null passed to super) that builds its own three-button
     * view.
     */
    class PersonalEditAvatorPopup extends BottomPushPopupWindow<Void> {
        public PersonalEditAvatorPopup(Context context) {
            super(context, null);
        }

        @Override
        protected View generateCustomView(Void data) {
            View root = View.inflate(context, R.layout.personal_personalinfo_edit_avator_popup, null);
            View pop_take_photo = root.findViewById(R.id.pop_take_photo);
            pop_take_photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without camera permission a toast is shown instead of starting capture;
                    // either way the popup is dismissed.
                    if (!CameraPermission.isHasCameraPermission()) {
                        Toast.makeText(PersonalInfoEditAvator.this, "调用摄像头失败，请确认此应用是否具有相应权限", Toast.LENGTH_SHORT).show();
                    } else {
                        startCapture();
                    }

                    dismiss();
                }
            });

            View pop_select_photo = root.findViewById(R.id.pop_select_photo);
            pop_select_photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startAlbum();
                    dismiss();
                }
            });

            View pop_cancel = root.findViewById(R.id.pop_cancel);
            pop_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            return root;
        }
    }

    /**
     * 上传头像
     */
    private void uploadAvator() {
        // f is the cropped file; it is deleted after the server answers, on both error and
        // success.
        final File f = new File(avator_local_path);
        Bitmap bm = ImageUtils.compressWithWidth(avator_local_path, 600);
        // Example: for a crop file named a.jpg, the copy is external
        // storage/sdName/headCacheDir/small_a.jpg, written at quality 100 from the bitmap that
        // compressWithWidth built with 600.
        final String smallFilePath = Environment.getExternalStorageDirectory() + "/" + ENV.sdName + "/" + ENV.headCacheDir + "/" + "small_" + f.getName();
        ImageUtils.writeToFile(bm, smallFilePath, 100);
        // The small copy is sent as the multipart field "avatar", under its "small_" file name;
        // tag(this) tags the request with this activity.
        OkHttpUtils.post(API.Personal_Info_UploadAvator)
                .tag(this)
                .params("avatar", new File(smallFilePath), "small_" + f.getName())
                .execute(new StringCallback(getApplicationContext()) {

                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                        // Shows a "sending" dialog that both onError and onSuccess close.
                        showCommonSendAlertDialog("发送中", PersonalInfoEditAvator.this);
                    }

                    @Override
                    public void onError(okhttp3.Call call, Response response, Exception e) {
                        Toast.makeText(PersonalInfoEditAvator.this, "上传头像失败", Toast.LENGTH_SHORT).show();
                        closeCommonSendAlertDialog();

                        if (f.exists())
                            f.delete();
                        if (new File(smallFilePath).exists())
                            new File(smallFilePath).delete();
                    }

                    @Override
                    public void onSuccess(String user_Json, okhttp3.Call call, Response response) {
                        closeCommonSendAlertDialog();

                        try {
                            JSONObject obj = new JSONObject(user_Json);
                            // status and msg are read with getInt and getString, which throw if
                            // the key is missing, and the catch below handles that. result uses
                            // optString, which gives "" when absent.
                            int status = obj.getInt("status");
                            String msg = obj.getString("msg");
                            String result = obj.optString("result");// 上传成功后返回的头像URL

                            // Status 0 means success: the returned URL replaces the account photo
                            // and is saved. The view then shows the local cropped file, decoded
                            // here before the deletion below removes it.
                            if (status == 0) {
                                account.setPhoto(result);
                                AccountUtils.saveAccount(PersonalInfoEditAvator.this, account);
                                Bitmap photo = BitmapFactory.decodeFile(avator_local_path);
                                image_show_photoview.setImageBitmap(photo);
                            } else {
                                Toast.makeText(PersonalInfoEditAvator.this, msg, Toast.LENGTH_SHORT).show();
                            }

                            if (f.exists())
                                f.delete();
                            if (new File(smallFilePath).exists())
                                new File(smallFilePath).delete();

                        } catch (Exception e) {
                            // If parsing throws, the code jumps here and the temporary files are
                            // not deleted.
                            e.printStackTrace();
                        }
                    }

                });
    }

    /**
     * Sets single selection with no camera tile and no crop inside the picker, since cropping
     * happens afterwards in ClipImageActivity. The focus size is 800x800 and the output size
     * 1000x1000.
     */
    public void initPhotoSelectWidget() {
        imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());
        imagePicker.setMultiMode(false);
        imagePicker.setShowCamera(false);
        imagePicker.setCrop(false);        //裁剪
        imagePicker.setSaveRectangle(true);
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);
        imagePicker.setFocusWidth(800);
        imagePicker.setFocusHeight(800);
        imagePicker.setOutPutX(1000);
        imagePicker.setOutPutY(1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a popup that is still showing before dropping the reference, so its window is
        // not left attached to a destroyed activity.
        if (editAvatorPopup != null) {
            if (editAvatorPopup.isShowing()) {
                editAvatorPopup.dismiss();
            }
            editAvatorPopup = null;
        }

        if (imagePicker != null) {
            imagePicker = null;
        }
    }

}
