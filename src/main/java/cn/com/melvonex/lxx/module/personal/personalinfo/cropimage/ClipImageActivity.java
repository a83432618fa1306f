/*
 * Callers open it through startActivity, which passes the picture path in the "image_path" extra
 * and waits for a result. The BaseActivity hooks set the layout, bind the three views and attach
 * this activity as their click listener. init uses the bound image view and loads the picture
 * through ImageUtils.getImageThumbnail at CLIP_SIZE by CLIP_SIZE. The bitmap stays in clipBitmap
 * until a save writes it out.
 */
package cn.com.melvonex.lxx.module.personal.personalinfo.cropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.base.BaseActivity;
import cn.com.melvonex.lxx.common.utils.ImageUtils;
import cn.com.melvonex.lxx.config.ENV;

import java.io.File;

/**
 * 裁剪头像: shows the square middle of the picture and saves it as a JPEG in the head cache. The
 * path comes back as the extra "crop_image"; leaving without saving returns no data.
 */
public class ClipImageActivity extends BaseActivity implements View.OnClickListener {

    private static final String IMAGE_PATH = "image_path";
    /**
     * Passed as both the width and the height to getImageThumbnail.
     */
    private static final int CLIP_SIZE = 800;

    private ImageView clip_image_back;
    private TextView clip_image_save;
    private ImageView clip_image_view;
    private Bitmap clipBitmap;

    public static void startActivity(Activity activity, String imagePath, int requestCode) {
        Intent intent = new Intent(activity, ClipImageActivity.class);
        intent.putExtra(IMAGE_PATH, imagePath);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.personal_clip_image_activity);
    }

    @Override
    protected void findViewById() {
        clip_image_back = (ImageView) findViewById(R.id.clip_image_back);
        clip_image_save = (TextView) findViewById(R.id.clip_image_save);
        clip_image_view = (ImageView) findViewById(R.id.clip_image_view);
    }

    @Override
    protected void setListener() {
        clip_image_back.setOnClickListener(this);
        clip_image_save.setOnClickListener(this);
    }

    @Override
    protected void init() {
        clipBitmap = ImageUtils.getImageThumbnail(getIntent().getStringExtra(IMAGE_PATH), CLIP_SIZE, CLIP_SIZE);
        // A null bitmap closes the screen at once with no result set, so the caller sees
        // RESULT_CANCELED.
        if (clipBitmap == null) {
            Toast.makeText(this, "图片加载失败", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        clip_image_view.setImageBitmap(clipBitmap);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clip_image_back:
                // Finishing without setResult returns RESULT_CANCELED and no data.
                finish();
                break;
            case R.id.clip_image_save:
                // The millisecond timestamp gives each save its own file name, so earlier crops
                // are not overwritten.
                String path = new File(ENV.headCache, "clip_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
                ImageUtils.writeToFile(clipBitmap, path, 100);
                // The caller must read the key "crop_image", a literal that differs from
                // IMAGE_PATH.
                setResult(RESULT_OK, new Intent().putExtra("crop_image", path));
                finish();
                break;
        }
    }
}
