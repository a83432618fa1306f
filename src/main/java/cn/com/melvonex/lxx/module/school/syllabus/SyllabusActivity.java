/*
 * Shows one class timetable per page in a swipeable pager with a title strip, and lets the user
 * replace or delete the timetable of the class on the current page. Loading starts in onCreate:
 * the list request fills syllabusBeans. On the first success initShowDatas builds one
 * SyllabusFragment per class; once hasInitialized is set, it refreshes only the current page.
 * currentPosition and currentClassId follow the selected page and decide which class an upload or
 * delete targets. A photo from the camera or the image picker arrives in onActivityResult, which
 * records filePath and calls uploadFile, and a successful upload or delete calls getNetData again
 * to refresh.
 */
package cn.com.melvonex.lxx.module.school.syllabus;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.base.BaseFragmentActivity;
import cn.com.melvonex.lxx.common.camera.CameraPermission;
import cn.com.melvonex.lxx.common.imagepick.ImagePicker;
import cn.com.melvonex.lxx.common.imagepick.bean.ImageItem;
import cn.com.melvonex.lxx.common.imagepick.loader.GlideImageLoader;
import cn.com.melvonex.lxx.common.imagepick.ui.ImageGridActivity;
import cn.com.melvonex.lxx.common.imagepick.view.CropImageView;
import cn.com.melvonex.lxx.common.utils.NetworkUtils;
import cn.com.melvonex.lxx.common.utils.StatusBarUtil;
import cn.com.melvonex.lxx.config.API;
import cn.com.melvonex.lxx.config.ENV;
import cn.com.melvonex.lxx.config.callback.JsonCallback;
import cn.com.melvonex.lxx.module.school.syllabus.bean.SyllabusBean;
import cn.com.melvonex.lxx.module.school.syllabus.bean.SyllabusResponseBean;
import cn.com.melvonex.lxx.ui.buttompopuwindow.BottomPushPopupWindow;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.request.BaseRequest;
import com.lzy.okhttputils.request.GetRequest;
import com.lzy.okhttputils.request.PostRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 课表
 */
public class SyllabusActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Title strip above the pager. It is not bound to the pager directly; pageChangeListener feeds
     * it the scroll events, and it is hidden when there is at most one class.
     */
    private MagicIndicator magic_indicator;
    private ImageView app_common_back;
    private TextView app_common_title, app_common_edit;
    private ViewPager syllabus_activity_viewpager;

    /**
     * titles and fragments are built together in initShowDatas and share indexes with
     * syllabusBeans, so entry i of each list belongs to the same class.
     */
    private List<String> titles;
    private List<SyllabusFragment> fragments;
    private MyFragmentPagerAdapter adapter;

    /**
     * Request codes for startActivityForResult; onActivityResult acts only on CAMERA_WITH_DATA and
     * START_ALBUM_REQUESTCODE.
     */
    private final int REQUEST_CODE_GALLERY = 1000;//请求码
    private final int START_ALBUM_REQUESTCODE = 11;// 相册请求码
    private final int CAMERA_WITH_DATA = 2;//拍照请求码
    private final int SELECT_SUBJECT = 10000;//选择科目


    /**
     * Set up lazily by initPhotoSelectWidget, and null until the user first opens the album.
     */
    public ImagePicker imagePicker;
    private ArrayList<ImageItem> mPhotoList;

    // 文件存储路径
    private String filePath;
    /**
     * Index of the page the pager shows. It starts at 0 and only onPageSelected changes it, so a
     * reload refreshes the same class the user was viewing.
     */
    private int currentPosition;//当前显示页
    /**
     * Blank-state overlays: app_common_net is shown when no network is available, and
     * app_common_nodata when the list comes back null or empty.
     */
    private FrameLayout app_common_net, app_common_nodata;
    private ImageView blankpage_iv;
    private TextView blankpage_tv1, blankpage_tv2;

    /**
     * Latest class list from the server, replaced on each successful reload and null until the
     * first success.
     */
    private List<SyllabusBean> syllabusBeans;
    /**
     * Class that uploadFile and deleteCurrent send. It is taken from the bean at currentPosition
     * whenever data is shown or the page changes.
     */
    private String currentClassId;//当前班级Id

    /**
     * Views must be bound before setListener and init use them, and before getNetData, whose
     * callbacks show overlays and build the pager.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.school_syllabus_activity);
        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.app_common_top));
        findViewById();
        setListener();
        init();
        getNetData();
    }

    /**
     * The edit action starts hidden. initShowDatas and pageChangeListener show it only for a class
     * whose bean has getUpdate() == 1 and a non-empty timetable URL.
     */
    public void init() {
        app_common_title.setText("课表");
        app_common_edit.setVisibility(View.GONE);
        app_common_edit.setTextColor(Color.parseColor("#ffffff"));
        app_common_edit.setText("编辑");
    }

    // 加载网络数据
    private void getNetData() {
        // Without a network no request is sent. The network overlay is shown, and any progress
        // dialog still open is closed, such as the upload dialog kept open for a reload.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            app_common_net.setVisibility(View.VISIBLE);
            closeCommonSendAlertDialog();
            send_common_dialog = null;
            return;
        }
        ((GetRequest) OkHttpUtils.get(API.SCHOOL_SYLLABUS_LIST).tag(this))
                .execute(new JsonCallback<SyllabusResponseBean>(SyllabusResponseBean.class, this, 1) {
                    // The request is tagged with the activity so onDestroy can cancel it. The
                    // loading dialog appears only before the first build; a reload after an upload
                    // reuses the upload dialog, and a reload after a delete shows none.
                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                        if (!hasInitialized)
                            showCommonSendAlertDialog("加载中", SyllabusActivity.this);
                    }

                    // Any failure closes whichever progress dialog is open and leaves the pages
                    // already shown as they were.
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        closeCommonSendAlertDialog();
                        send_common_dialog = null;
                    }

                    // A null response, null result or empty result shows the no-data overlay and
                    // stops. Otherwise the list replaces syllabusBeans before initShowDatas reads
                    // it. Here the dialog is closed only on the first load; on reloads
                    // initShowDatas closes it.
                    @Override
                    public void onSuccess(SyllabusResponseBean syllabusResponseBean, Call call, Response response) {
                        if (!hasInitialized) {
                            closeCommonSendAlertDialog();
                            send_common_dialog = null;
                        }
                        if (syllabusResponseBean == null || syllabusResponseBean.getResult() == null || syllabusResponseBean.getResult().size() <= 0) {
                            app_common_nodata.setVisibility(View.VISIBLE);
                            closeCommonSendAlertDialog();
                            send_common_dialog = null;
                            return;
                        }
                        syllabusBeans = syllabusResponseBean.getResult();
                        initShowDatas();
                    }
                });
    }

    //初始化显示数据
    public void initShowDatas() {
        // Refresh path once the first build has run. Only the page at currentPosition gets its new
        // bean; the class id and edit action are recomputed, and the pages and titles keep the
        // layout from the first build.
        if (hasInitialized && fragments != null) {
            closeCommonSendAlertDialog();
            send_common_dialog = null;
            fragments.get(currentPosition).updaterView(syllabusBeans.get(currentPosition));
            if (syllabusBeans != null && currentPosition < syllabusBeans.size()) {
                currentClassId = syllabusBeans.get(currentPosition).getClassId();
                if (syllabusBeans.get(currentPosition).getUpdate() == 1 && !TextUtils.isEmpty(syllabusBeans.get(currentPosition).getSyllabusUrl())) {
                    app_common_edit.setVisibility(View.VISIBLE);
                } else {
                    app_common_edit.setVisibility(View.GONE);
                }
            }
            return;
        }
        // First build: one title and one SyllabusFragment for each class, in the order the server
        // returned them.
        titles = new ArrayList<>();
        fragments = new ArrayList<>();
        // The strip is hidden for zero or one class. For example, a single class shows just its
        // timetable with no tabs, while two classes show two tabs.
        if (syllabusBeans != null && syllabusBeans.size() <= 1) {
            magic_indicator.setVisibility(View.GONE);
        } else {
            magic_indicator.setVisibility(View.VISIBLE);
        }
        magic_indicator.setBackgroundColor(Color.parseColor("#ffffff"));


        for (int i = 0; i < syllabusBeans.size(); i++) {
            titles.add(syllabusBeans.get(i).getClassName());
            SyllabusFragment syllabusFragment = new SyllabusFragment();
            // Each page's own trigger opens the same popup as the header edit action. That popup
            // acts on currentPosition, not on this fragment's index.
            syllabusFragment.setListener(new SyllabusFragment.SyllabusFragmentListener() {
                @Override
                public void showPopup() {
                    showSelectPicPopup();
                }
            });
            // The class bean reaches the fragment as a Serializable argument under the key "bean".
            Bundle bundle = new Bundle();
            bundle.putSerializable("bean", syllabusBeans.get(i));
            syllabusFragment.setArguments(bundle);
            fragments.add(syllabusFragment);
        }

        CommonNavigator commonNavigator = new CommonNavigator(this);
        // Titles are read from the titles list when the strip draws them. Tapping a title moves
        // the pager, and the pager then updates the strip through pageChangeListener.
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return titles == null ? 0 : titles.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ColorTransitionPagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context);
                colorTransitionPagerTitleView.setNormalColor(Color.parseColor("#646464"));
                colorTransitionPagerTitleView.setSelectedColor(Color.parseColor("#38adff"));
                colorTransitionPagerTitleView.setText(titles.get(index));
                colorTransitionPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        syllabus_activity_viewpager.setCurrentItem(index);
                    }
                });
                return colorTransitionPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setColors(Color.parseColor("#38adff"));
                return indicator;
            }
        });

        // With one to three classes adjust mode is on, so the titles share the strip's width. With
        // four or more each title keeps its own width and the strip can scroll.
        if (syllabusBeans != null && syllabusBeans.size() <= 3) {
            commonNavigator.setAdjustMode(true);
        }

        magic_indicator.setNavigator(commonNavigator);

        // The adapter gets the same lists. The listener is attached before setCurrentItem, so
        // later page changes update currentPosition and currentClassId.
        adapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments, titles);
        syllabus_activity_viewpager.setAdapter(adapter);
        syllabus_activity_viewpager.addOnPageChangeListener(pageChangeListener);
        syllabus_activity_viewpager.setCurrentItem(currentPosition);

        // The initial page's class id and edit action are set directly here rather than through
        // the page-selection callback.
        if (syllabusBeans != null && currentPosition < syllabusBeans.size()) {
            currentClassId = syllabusBeans.get(currentPosition).getClassId();
            if (syllabusBeans.get(currentPosition).getUpdate() == 1 && !TextUtils.isEmpty(syllabusBeans.get(currentPosition).getSyllabusUrl())) {
                app_common_edit.setVisibility(View.VISIBLE);
            } else {
                app_common_edit.setVisibility(View.GONE);
            }
        }


        // Set last, after the pager exists. Later successes then take the refresh path, and later
        // loads skip the loading dialog.
        hasInitialized = true;
    }

    /**
     * Besides binding the views, this fills the blank-page image and the two texts with timetable
     * wording.
     */
    public void findViewById() {
        magic_indicator = (MagicIndicator) findViewById(R.id.magic_indicator);
        app_common_net = (FrameLayout) findViewById(R.id.app_common_net);
        app_common_nodata = (FrameLayout) findViewById(R.id.app_common_nodata);
        blankpage_iv = (ImageView) findViewById(R.id.blankpage_iv);
        blankpage_iv.setBackgroundResource(R.mipmap.blankpage_kebiao);
        blankpage_tv1 = (TextView) findViewById(R.id.blankpage_tv1);
        blankpage_tv1.setText("没有课表");
        blankpage_tv2 = (TextView) findViewById(R.id.blankpage_tv2);
        blankpage_tv2.setText("暂未上传课程表");
        app_common_back = (ImageView) findViewById(R.id.app_common_back);
        app_common_title = (TextView) findViewById(R.id.app_common_title);
        app_common_edit = (TextView) findViewById(R.id.app_common_edit);
        syllabus_activity_viewpager = (ViewPager) findViewById(R.id.syllabus_activity_viewpager);
    }

    protected void setListener() {
        app_common_back.setOnClickListener(this);
        app_common_edit.setOnClickListener(this);
    }

    /**
     * Declared here but read throughout the activity. It stays false until initShowDatas finishes
     * its first build.
     */
    private boolean hasInitialized = false;
    /**
     * All three pager events are forwarded to the strip so the indicator tracks swipes. On
     * selection the page index is stored and the class id and edit action are recomputed. An index
     * beyond syllabusBeans hides edit and keeps the previous class id.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int position) {
            magic_indicator.onPageScrollStateChanged(position);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            magic_indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            magic_indicator.onPageSelected(position);
            currentPosition = position;
            if (syllabusBeans != null && syllabusBeans.size() > position) {
                SyllabusBean bean = syllabusBeans.get(position);
                currentClassId = bean.getClassId();
                if (bean.getUpdate() == 1 && !TextUtils.isEmpty(bean.getSyllabusUrl())) {
                    app_common_edit.setVisibility(View.VISIBLE);
                } else {
                    app_common_edit.setVisibility(View.GONE);
                }
            } else {
                app_common_edit.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void onClick(View v) {
        // The back arrow closes the activity, and the edit action opens the same popup that the
        // pages use.
        switch (v.getId()) {
            case R.id.app_common_back://返回
                finish();
                break;
            case R.id.app_common_edit://编辑
                showSelectPicPopup();
                break;
        }
    }

    /**
     * 显示编辑课表的PopupWindow
     */
    public void showSelectPicPopup() {
        // A new popup is built on each call, so its delete option reflects the bean at
        // currentPosition at that moment.
        SelectPicPopup popup = new SelectPicPopup(this);
        popup.show(SyllabusActivity.this);
    }

    /**
     * 选择弹出框
     */
    class SelectPicPopup extends BottomPushPopupWindow<Void> {

        /**
         * The popup carries no data, so null fills its Void payload.
         */
        public SelectPicPopup(Context context) {
            super(context, null);
        }

        @Override
        protected View generateCustomView(Void data) {
            View root = View.inflate(context, R.layout.school_syllabus_edit, null);

            // Delete first asks for confirmation in a separate dialog, and this popup is dismissed
            // right away.
            View tv_delete_current = root.findViewById(R.id.tv_delete_current);
            tv_delete_current.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDeleteConfirmtDialog();
                    dismiss();
                }
            });
            // Same rule as the edit action: delete is offered only when getUpdate() is 1 and a
            // timetable URL is present.
            if (syllabusBeans.get(currentPosition).getUpdate() == 1 && !TextUtils.isEmpty(syllabusBeans.get(currentPosition).getSyllabusUrl())) {
                tv_delete_current.setVisibility(View.VISIBLE);
            } else {
                tv_delete_current.setVisibility(View.GONE);
            }
            View pop_take_photo = root.findViewById(R.id.pop_take_photo);
            pop_take_photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The camera starts only when CameraPermission reports access; otherwise a
                    // toast explains the failure. The popup closes in both cases.
                    if (!CameraPermission.isHasCameraPermission()) {
                        Toast.makeText(SyllabusActivity.this, "调用摄像头失败，请确认此应用是否具有相应权限", Toast.LENGTH_SHORT).show();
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
     * 初始化图片选择器
     */
    public void initPhotoSelectWidget() {
        // The shared picker is configured once per activity instance. The select limit is set on
        // every call, outside the guard, so each album launch allows one image even with multi
        // mode on.
        if (imagePicker == null) {
            imagePicker = ImagePicker.getInstance();
            imagePicker.setImageLoader(new GlideImageLoader());   //设置图片加载器
            imagePicker.setMultiMode(true);                      //设置单选还是多选
            imagePicker.setShowCamera(false);                    //显示拍照按钮
            imagePicker.setCrop(false);                          //允许裁剪（单选才有效）
            imagePicker.setSaveRectangle(true);                 //是否按矩形区域保存
            imagePicker.setStyle(CropImageView.Style.RECTANGLE);//裁剪框的形状
            imagePicker.setFocusWidth(800);                     //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
            imagePicker.setFocusHeight(800);                    //裁剪框的高度。单位像素（圆形自动取宽高最小值）
            imagePicker.setOutPutX(1000);                       //保存文件的宽度。单位像素
            imagePicker.setOutPutY(1000);                       //保存文件的高度。单位像素
        }
        imagePicker.setSelectLimit(1);    //选中数量限制
    }

    /**
     * 启动拍照
     */
    private void startCapture() {
        // The camera writes to the fixed file clip_temp.jpg in ENV.headCache. onActivityResult
        // rebuilds that same path, so the two must change together.
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(ENV.headCache.getAbsolutePath(), "clip_temp.jpg")));
        startActivityForResult(capture, CAMERA_WITH_DATA);
    }

    /**
     * 启动相册
     */
    private void startAlbum() {
        // The picker is configured before ImageGridActivity starts, with a limit of one image.
        initPhotoSelectWidget();
        Intent intent = new Intent(this, ImageGridActivity.class);
        startActivityForResult(intent, START_ALBUM_REQUESTCODE);
    }

    /**
     * 图片选择后回调
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both branches set filePath before calling uploadFile, which reads it. For the camera,
        // any result other than RESULT_CANCELED counts as a capture, because the image is read
        // from the fixed file and not from data. For the album, only the first returned item's
        // path is used.
        super.onActivityResult(requestCode, resultCode, data);
        String imgPath = "";
        switch (requestCode) {
            case CAMERA_WITH_DATA://在这里获取图片
                if (resultCode != RESULT_CANCELED) {
                    imgPath = ENV.headCache.getAbsolutePath() + "/clip_temp.jpg";
                    filePath=imgPath;
                    uploadFile();
                }
                break;
            case START_ALBUM_REQUESTCODE:
                if (data != null) {
                    ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                    if (images != null && images.get(0) != null) {
                        imgPath = images.get(0).path;
                        filePath=imgPath;
                        uploadFile();
                    }
                }
                break;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the requests tagged with this activity, which include the list request from
        // getNetData.
        OkHttpUtils.getInstance().cancelTag(this);
    }


    /**
     * 上传图片
     */
    public void uploadFile() {
        ((PostRequest) OkHttpUtils.post(API.SCHOOL_SAVE_SYLLABUS)
                .params("classId", currentClassId)
                .params("file", new File(filePath)))
                .execute(new JsonCallback<Integer>(Integer.class, this) {
                    // The request sends currentClassId and the file at filePath, so both must be
                    // set for the chosen page and image before the call. The upload dialog opens
                    // before sending.
                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                        showCommonSendAlertDialog("上传中", SyllabusActivity.this);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        Toast.makeText(SyllabusActivity.this, "上传失败,请稍后重试", Toast.LENGTH_SHORT).show();
                        closeCommonSendAlertDialog();
                        send_common_dialog = null;
                    }

                    // Any result other than 0 closes the dialog, with no message and no reload.
                    @Override
                    public void onSuccess(Integer integer, Call call, Response response) {
                        // The server returns 0 on success. The upload dialog is left open here:
                        // getNetData skips its own dialog once initialized, and the reload closes
                        // this one on every outcome.
                        if (integer.equals(0)) {
                            Toast.makeText(SyllabusActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
                            getNetData();
                        } else {
                            closeCommonSendAlertDialog();
                            send_common_dialog = null;
                        }
                    }
                });
    }

    /**
     * 删除当前选定班级的课表
     */
    public void deleteCurrent() {
        ((PostRequest) OkHttpUtils.post(API.SCHOOL_SYLLABUS_DELETE).params("classId", currentClassId))
                .execute(new JsonCallback<Integer>(Integer.class, this) {
                    // Deleting shows no progress dialog. Failures are reported by a toast, and a
                    // non-zero result gives no feedback.
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        Toast.makeText(SyllabusActivity.this, "删除失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(Integer integer, Call call, Response response) {
                        // A result of 0 means the delete succeeded. The reload then refreshes the
                        // current page without a loading dialog, because the activity is already
                        // initialized.
                        if (integer.equals(0)) {
                            Toast.makeText(SyllabusActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                            getNetData();
                        }
                    }
                });
    }

    /**
     * Built on first use and kept; later calls only show it again.
     */
    private android.app.AlertDialog deleteConfirmDialog;//删除弹框
    public void showDeleteConfirmtDialog() {
        if (deleteConfirmDialog == null) {
            deleteConfirmDialog = new android.app.AlertDialog.Builder(this, R.style.SendNoticeDialog)
                    .create();
            // show() runs before setContentView on the window, so the custom layout replaces the
            // dialog's own content, and the window is then sized to fill the screen.
            deleteConfirmDialog.show();
            android.view.Window window = deleteConfirmDialog.getWindow();
            window.setContentView(R.layout.app_common_dialog);
            window.setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT,
                    android.view.WindowManager.LayoutParams.MATCH_PARENT);

            RelativeLayout logout_layout = (RelativeLayout) window.findViewById(R.id.logout_layout);
            // Tapping the full-screen background dismisses the dialog, the same as Cancel.
            logout_layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (deleteConfirmDialog.isShowing())
                        deleteConfirmDialog.dismiss();
                }
            });

            TextView app_common_dialog_title = (TextView) window.findViewById(R.id.app_common_dialog_title);
            TextView logout_no = (TextView) window.findViewById(R.id.app_common_dialog_no);
            TextView logout_yes = (TextView) window.findViewById(R.id.app_common_dialog_yes);

            app_common_dialog_title.setText("确定删除该课表?");
            logout_no.setText("取消");
            logout_yes.setText("确定");

            logout_no.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (deleteConfirmDialog.isShowing())
                        deleteConfirmDialog.dismiss();
                }
            });

            logout_yes.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // deleteCurrent reads currentClassId at click time, so the reused dialog
                    // deletes the class on the page shown when the user confirms.
                    deleteCurrent();
                    if (deleteConfirmDialog.isShowing())
                        deleteConfirmDialog.dismiss();
                }
            });
        } else {
            deleteConfirmDialog.show();
        }
    }
}
