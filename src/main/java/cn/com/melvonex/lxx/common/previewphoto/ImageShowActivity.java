/*
 * Full-screen viewer that pages through ImageBean objects passed in the launch Intent and can save
 * the shown image to external storage. A static startActivity writes the Intent extras that
 * initData later reads. init then builds the pager adapter and the page counter. When the adapter
 * asks for a download, the URL is kept in currentFileUrl and a confirm dialog is shown. Confirming
 * runs a DownLoadImageThread on a shared single-thread executor. Its callbacks copy the file into
 * the app's images folder and report the result by toast on the UI thread.
 */
package cn.com.melvonex.lxx.common.previewphoto;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.base.BaseActivity;
import cn.com.melvonex.lxx.common.previewphoto.downloadimg.DownLoadImageThread;
import cn.com.melvonex.lxx.common.previewphoto.downloadimg.ImageDownLoadCallBack;
import cn.com.melvonex.lxx.common.previewphoto.photoview.HackyViewPager;
import cn.com.melvonex.lxx.common.utils.FileUtils;
import cn.com.melvonex.lxx.common.utils.NetworkUtils;
import cn.com.melvonex.lxx.common.utils.StatusBarUtil;
import cn.com.melvonex.lxx.config.ENV;
import cn.com.melvonex.lxx.module.commonbean.ImageBean;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageShowActivity extends BaseActivity {

    private ArrayList<ImageBean> images;
    private HackyViewPager mViewPager;
    private ImageShowPagerAdapter mPagerAdapter;
    private TextView pageNoView;
    /**
     * Page to open first, taken from the position extra; defaults to 0.
     */
    private int defPostion;
    private int imageCount;
    /**
     * URL of the image whose save was requested last; it is read when the dialog's confirm button
     * is tapped.
     */
    private String currentFileUrl;
    /**
     * Built on first use and reused for later save requests.
     */
    private AlertDialog saveDialog;
    /**
     * Stays true unless the Intent carries isShowPageNoView.
     */
    private boolean isShowPageNoView = true;

    /**
     * The keys images and position must match the ones initData reads. The custom transition is
     * applied right after the launch.
     */
    public static void startActivity(Activity activity, ArrayList<ImageBean> images, int position){
        Intent intent = new Intent(activity,ImageShowActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("images",images);
        bundle.putInt("position",position);
        intent.putExtras(bundle);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.zoom_fade_in, R.anim.sham_translate);
    }

    /**
     * Works like the three-argument form but also stores isShowPageNoView; false hides the page
     * counter.
     */
    public static void startActivity(Activity activity, ArrayList<ImageBean> images, int position,boolean isShowPageNoView){
        Intent intent = new Intent(activity,ImageShowActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("images",images);
        bundle.putInt("position",position);
        bundle.putBoolean("isShowPageNoView",isShowPageNoView);
        intent.putExtras(bundle);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.zoom_fade_in, R.anim.sham_translate);
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.app_common_image_show_activity);
    }

    @Override
    protected void findViewById() {

    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void init() {
        // Data is read before the views are built because initView needs images, defPostion and
        // the visibility flag.
        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.black));
        initData();
        initView();
    }

    private void initData() {
        if (null != getIntent()) {
            images = (ArrayList<ImageBean>) getIntent().getSerializableExtra("images");
            defPostion = getIntent().getIntExtra("position", 0);
            // A missing images extra leaves imageCount at 0 instead of throwing.
            imageCount = images == null ? 0 :images.size();
            // The hasExtra check keeps the default of true when the caller used the overload
            // without this flag.
            if (getIntent().hasExtra("isShowPageNoView")){
                isShowPageNoView = getIntent().getBooleanExtra("isShowPageNoView",true);
            }
        }
    }

    private void initView() {
        mViewPager = (HackyViewPager) findViewById(R.id.image_show_viewpager);
        pageNoView = (TextView) findViewById(R.id.image_show_page_no);
        if (isShowPageNoView){
            pageNoView.setVisibility(View.VISIBLE);
        }else {
            pageNoView.setVisibility(View.GONE);
        }
        mPagerAdapter = new ImageShowPagerAdapter(this,images);
        // The adapter passes back the image URL; saving does not start until the user confirms in
        // the dialog.
        mPagerAdapter.setDownloadImgCallback(new ImageShowPagerAdapter.DownloadImgCallback() {
            @Override
            public void onDownloadImg(String fileUrl) {
                currentFileUrl = fileUrl;
                showSaveDialog();
            }
        });
        mViewPager.setAdapter(mPagerAdapter);

        // The start page is selected before the listener below is attached, so the counter text is
        // set by hand here. For position 2 with 5 images it reads 3 / 5.
        mViewPager.setCurrentItem(defPostion);
        pageNoView.setText((defPostion + 1) + " / " + imageCount);
        // 更新下标
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // position counts from zero, hence the + 1.
                pageNoView.setText((position + 1) + " / " + imageCount);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * The field is static, so every instance of this activity shares one lazily created
     * single-thread executor. Downloads therefore run one after another, in the order they were
     * submitted.
     */
    private static ExecutorService singleExecutor = null;
    public void runOnQueue(Runnable runnable) {
        if (singleExecutor == null) {
            singleExecutor = Executors.newSingleThreadExecutor();
        }
        singleExecutor.submit(runnable);
    }

    public void downLoadImg(String fileUrl){
        final DownLoadImageThread dt = new DownLoadImageThread(getApplicationContext(), fileUrl, new ImageDownLoadCallBack() {
            @Override
            public void onDownLoadSuccess(File file) {
                // The target folder is ENV.sdName/ENV.imagesDir under external storage; it is
                // created, with any parent folders, if it does not exist.
                File appDir = new File(Environment.getExternalStorageDirectory(), ENV.sdName + File.separator + ENV.imagesDir);
                // 判断App文件夹是否存在
                if (!appDir.exists()) {
                    appDir.mkdirs();
                }
                // The copy is named from the current time in milliseconds plus a .jpg suffix.
                String fileName = System.currentTimeMillis() + ".jpg";
                final File desFile = new File(appDir, fileName);
                try {
                    FileUtils.copy(file, desFile);
                    // The toast is posted through runOnUiThread so it shows whatever thread runs
                    // the callback.
                    ImageShowActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "图片保存成功,路径:" + desFile.getAbsolutePath(), Toast.LENGTH_SHORT).show();
                        }
                    });

                } catch (IOException e1) {
                    e1.printStackTrace();
                    ImageShowActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "图片保存失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }

            @Override
            public void onDownLoadFailed() {
                ImageShowActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "图片保存失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        runOnQueue(dt);
    }

    public void showSaveDialog(){
        // show() runs before the window content is replaced because AlertDialog installs its own
        // layout when first shown. MATCH_PARENT then makes the dialog fill the screen.
        if (saveDialog == null){
            saveDialog = new AlertDialog.Builder(this, R.style.SendNoticeDialog).create();
            saveDialog.show();
            Window window = saveDialog.getWindow();
            window.setContentView(R.layout.app_common_dialog);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

            // Tapping logout_layout dismisses the dialog, just like the cancel button.
            RelativeLayout logout_layout = (RelativeLayout) window.findViewById(R.id.logout_layout);
            logout_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (saveDialog.isShowing()) {
                        saveDialog.dismiss();
                    }
                }
            });

            TextView app_common_dialog_title = (TextView) window.findViewById(R.id.app_common_dialog_title);
            TextView logout_no = (TextView) window.findViewById(R.id.app_common_dialog_no);
            TextView logout_yes = (TextView) window.findViewById(R.id.app_common_dialog_yes);
            app_common_dialog_title.setText("保存此图片?");
            logout_no.setText("取消");
            logout_yes.setText("确定");
            logout_no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (saveDialog.isShowing()) {
                        saveDialog.dismiss();
                    }
                }
            });
            logout_yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The download starts only when a network is available; the dialog closes in
                    // both cases.
                    if (NetworkUtils.isNetworkAvailable(ImageShowActivity.this)) {
                        downLoadImg(currentFileUrl);
                    } else {
                        Toast.makeText(ImageShowActivity.this, "当前网络不可用", Toast.LENGTH_SHORT).show();
                    }
                    saveDialog.dismiss();
                }
            });
        }else{
            // Later requests reuse the dialog already built. The confirm handler reads
            // currentFileUrl when tapped, so it saves the latest URL.
            saveDialog.show();
        }
    }
}
