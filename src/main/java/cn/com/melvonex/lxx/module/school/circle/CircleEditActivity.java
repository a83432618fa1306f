/*
 * Lets the user compose a post of up to 140 characters with attached photos, pick the target
 * classes when the account type needs them, and upload it all in one multipart request. init fills
 * the photo grid with a placeholder entry and decides whether the recipient row appears; the text
 * watcher and the activity results set two flags that color the send button and gate sending. On
 * send, the request is built on the main thread, and ZimThread compresses and attaches each photo.
 * The handler then runs sendData on the main thread, and a result of 0 finishes the screen with
 * result code 1234.
 */
package cn.com.melvonex.lxx.module.school.circle;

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
import cn.com.melvonex.lxx.common.utils.NetworkUtils;
import cn.com.melvonex.lxx.config.API;
import cn.com.melvonex.lxx.config.ENV;
import cn.com.melvonex.lxx.config.callback.JsonCallback;
import cn.com.melvonex.lxx.module.account.Account;
import cn.com.melvonex.lxx.module.account.AccountUtils;
import cn.com.melvonex.lxx.module.school.homework.bean.HomeWorkChooseBean;
import cn.com.melvonex.lxx.module.school.homework.bean.HomeWorkChooseBeanList;
import cn.com.melvonex.lxx.module.school.notice.edit.EditPhotoGridViewAdapter;
import cn.com.melvonex.lxx.ui.forscrollview.GridViewForScrollView;

import com.baidu.mobstat.StatService;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.request.GetRequest;
import com.lzy.okhttputils.request.PostRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Response;

public class CircleEditActivity extends BaseActivity implements View.OnClickListener {
    private ImageView app_common_back;
    private TextView app_common_title;
    private TextView app_common_edit;
    private RelativeLayout circle_edit_send_person;
    private TextView top_divier;
    private TextView choose_person_select_persons;
    private EditText circle_edit_content;
    private TextView circle_tv_num;
    private GridViewForScrollView circle_edit_select_imgs;

    /**
     * Minimum gap in milliseconds between two accepted send taps; a tap within this gap of the
     * last accepted one is ignored.
     */
    public final int MIN_CLICK_DELAY_TIME = 1000;
    private long lastClickTime = 0;
    /**
     * True while the text field is non-empty, as set by the text watcher; a send tap with
     * whitespace-only text resets it to false.
     */
    private boolean isContentNotNull = false;
    /**
     * Filled in by divisionTextType just before each send and posted as contentType.
     */
    private int contentType = -1;//状态 0为文本消息 1 为 图片消息, 2 为图文混合消息

    //图片选择
    private final int REQUEST_CODE_GALLERY = 1000;
    /**
     * The adapter is given max size 8 in init, matching the photo limit enforced by the grid click
     * handler.
     */
    private EditPhotoGridViewAdapter editPhotoGridViewAdapter;
    /**
     * Index 0 always holds an empty ImageItem that acts as the add-photo slot, and real photos
     * start at index 1, so a size of 1 means no photos.
     */
    private ArrayList<ImageItem> mPhotoList;

    /**
     * Class ids of the chosen recipients, joined by getClassIds; it stays null until the user
     * chooses or a single class is auto-selected.
     */
    public ArrayList<Long> s_class_id = null;
    private String choose_class_title = "";

    public static final int CHOOSE_SEND_PERSON = 100;
    //postrequest
    private PostRequest postRequest;
    /**
     * Created once per activity instance in init, so every send attempt from the same screen posts
     * the same uuid value.
     */
    private UUID uuid;
    /**
     * Full recipient list, either from the server or returned by the chooser, with per-item select
     * flags; it is passed back to the chooser so the earlier selection is shown again.
     */
    public ArrayList<HomeWorkChooseBean> send_persons;
    /**
     * True once recipients are chosen, or from the start for account types that need no
     * recipients.
     */
    private boolean isSendObjectNotNull = false;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.school_circle_edit_activity);
    }

    @Override
    protected void findViewById() {
        app_common_back = (ImageView) findViewById(R.id.app_common_back);
        app_common_title = (TextView) findViewById(R.id.app_common_title);
        app_common_edit = (TextView) findViewById(R.id.app_common_edit);

        circle_edit_send_person = (RelativeLayout) findViewById(R.id.circle_edit_send_person);
        top_divier = (TextView) findViewById(R.id.top_divier);
        choose_person_select_persons = (TextView) findViewById(R.id.choose_person_select_persons);

        circle_edit_content = (EditText) findViewById(R.id.circle_edit_content);
        circle_tv_num = (TextView) findViewById(R.id.circle_tv_num);
        circle_edit_select_imgs = (GridViewForScrollView) findViewById(R.id.circle_edit_select_imgs);
    }

    @Override
    protected void setListener() {
        app_common_back.setOnClickListener(this);
        app_common_edit.setOnClickListener(this);
        circle_edit_send_person.setOnClickListener(this);

        circle_edit_content.addTextChangedListener(contentTextWatcher);

        circle_edit_select_imgs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only position 0, the placeholder, reacts; the picker opens while the list holds
                // fewer than 9 entries, i.e. at most 8 photos plus the placeholder.
                if (position == 0 && mPhotoList.size() < 9) {
                    initPhotoSelectWidget();
                    Intent intent = new Intent(CircleEditActivity.this, ImageGridActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_GALLERY);
                } else if (position == 0) {
                    Toast.makeText(CircleEditActivity.this, "您已经选择了8张图片了", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void init() {
        app_common_title.setText("发布动态");
        app_common_edit.setText("发送");

        // The uuid must exist before any send, because SendMsgToService reads it unconditionally.
        uuid = UUID.randomUUID();
        initSelectPersonView();
        mPhotoList = new ArrayList<>();
        // The placeholder must be added before the adapter is attached, since the click handler
        // and ZimThread both treat index 0 as this slot.
        mPhotoList.add(new ImageItem());
        editPhotoGridViewAdapter = new EditPhotoGridViewAdapter(this, mPhotoList);
        editPhotoGridViewAdapter.setMax_size(8);
        circle_edit_select_imgs.setAdapter(editPhotoGridViewAdapter);
    }

    /**
     * 用户类型为 4、2、12 时需要选择发送对象，其余类型不显示发送对象
     */
    private void initSelectPersonView() {
        // With no logged-in account neither branch runs, so isSendObjectNotNull keeps its initial
        // false and sending stays blocked.
        if (AccountUtils.getLoginAccount(this) != null) {
            Account account = AccountUtils.getLoginAccount(this);
            if (account.getUserType() == 4 ||
                    account.getUserType() == 2 ||
                    account.getUserType() == 12) {
                circle_edit_send_person.setVisibility(View.VISIBLE);
                top_divier.setVisibility(View.VISIBLE);
                isSendObjectNotNull = false;
                // Fetches the class list, which may auto-select a class when the server returns
                // exactly one.
                loadDataFromNet();//再此处进行默认初始化
            } else {
                circle_edit_send_person.setVisibility(View.GONE);
                top_divier.setVisibility(View.GONE);
                // Other account types send without choosing recipients, so this flag is satisfied
                // immediately.
                isSendObjectNotNull = true;
            }
        }
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == app_common_back.getId()) {
            // Clearing the list before finishing drops any recipient selection held by this
            // instance.
            send_persons = null;
            finish();
        } else if (v.getId() == circle_edit_send_person.getId()) {
            // On the first open there is nothing to pass; afterwards the current list goes to the
            // chooser so it can show the previous selection.
            if (send_persons == null) { //选择发送对象
                Intent intent = new Intent(CircleEditActivity.this, CircleChoosePersonActivity.class);
                startActivityForResult(intent, CHOOSE_SEND_PERSON);
            } else {
                Intent intent = new Intent(CircleEditActivity.this, CircleChoosePersonActivity.class);
                intent.putExtra("select_persons", send_persons);
                startActivityForResult(intent, CHOOSE_SEND_PERSON);
            }
        } else if (v.getId() == app_common_edit.getId()) {//发送
            // This only shows a hint and does not return; the combined check below is what
            // actually blocks sending.
            if (!isSendObjectNotNull) {
                Toast.makeText(CircleEditActivity.this, "请先选择发送对象", Toast.LENGTH_SHORT).show();
            }
            // Text made only of spaces passes the watcher's length check, so the flag is cleared
            // here and the send is refused until the text changes again.
            if (circle_edit_content.getText().toString().trim().length() == 0 && isContentNotNull) {
                //内容不为空，但是填充“空格”
                isContentNotNull = false;
                Toast.makeText(CircleEditActivity.this, "发送内容不能全为空格", Toast.LENGTH_SHORT).show();
            }
            if (isSendObjectNotNull && isContentNotNull) {
                long currentTime = Calendar.getInstance().getTimeInMillis();
                // Debounce example: the last accepted tap at 5000 ms and a new tap at 5800 ms
                // gives 800, not above 1000, so the tap is ignored and lastClickTime is kept.
                if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
                    lastClickTime = currentTime;
                    if (!NetworkUtils.isNetworkAvailable(CircleEditActivity.this)) {
                        Toast.makeText(CircleEditActivity.this, "网络异常，请检查网络设置。", Toast.LENGTH_SHORT).show();
                    } else {
                        SendMsgToService();
                    }
                }
            }
        }
    }

    /**
     * Only changes the text color as a visual hint; onClick repeats the same two flag checks
     * before sending.
     */
    public void setSendColor() {
        if (!isContentNotNull || !isSendObjectNotNull) {
            app_common_edit.setTextColor(Color.parseColor("#c6e8ff")); //不可点击
        } else {
            app_common_edit.setTextColor(Color.parseColor("#FFFFFF")); //可点击
        }
    }

    public void SendMsgToService() {
        // Computed here because the photo list and text may have changed since the screen opened.
        contentType = divisionTextType();
        String content = "";
        try {
            content = circle_edit_content.getText().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        showCommonSendAlertDialog("发送中", this);
        // The request gets its text fields now; the photo files are added to this same object by
        // ZimThread before sendData executes it, so it must not be executed earlier. classArray is
        // the comma-joined id list.
        postRequest = (PostRequest) new PostRequest(API.Circle_Create_CircleV2)
                .tag(CircleEditActivity.this) // 网络访问数据源tag
                .params("content", content, new boolean[0])
                .params("contentType", "" + contentType, new boolean[0])
                .params("classArray", getClassIds(), new boolean[0])
                .params("uuid", uuid.toString(), new boolean[0]);
        // Compression and file writing run off the main thread; the thread reports back only
        // through handler messages.
        ZimThread zimThread = new ZimThread();
        zimThread.start();
    }

    /**
     * Message codes: 100 and 200 both close the dialog and finish with result 1234, 300 means all
     * photos are attached and the request can run, and 400 means compression failed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    closeCommonSendAlertDialog();
                    Toast.makeText(CircleEditActivity.this, "动态发布成功", Toast.LENGTH_SHORT).show();
                    send_persons = null;
                    // The result code 1234 lets the caller tell that a post was published.
                    setResult(1234);
                    finish();
                    break;
                case 200:
                    closeCommonSendAlertDialog();
                    Toast.makeText(CircleEditActivity.this, "动态发布成功", Toast.LENGTH_SHORT).show();
                    send_persons = null;
                    setResult(1234);
                    finish();
                    break;
                case 300:

                    // Runs on the main thread because the handler was created with the activity,
                    // after ZimThread has attached every file.
                    sendData();
                    break;
                case 400:
                    closeCommonSendAlertDialog();
                    Toast.makeText(CircleEditActivity.this, "动态发布失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    public void sendData() {
        // The response body is parsed as an Integer, where 0 means the post was created.
        postRequest.execute(new JsonCallback<Integer>(Integer.class, getApplicationContext()) {
            @Override
            public void onError(Call call, Response response, Exception e) {
                closeCommonSendAlertDialog();
                Toast.makeText(CircleEditActivity.this, "动态发布失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Integer integer, Call call, Response response) {
                // On 0, message 100 is sent one second later, which closes the dialog and
                // finishes; any other value only closes the dialog, with no toast.
                if (integer != null && integer.equals(0)) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            handler.sendEmptyMessage(100);
                        }
                    }, 1000);
                } else {
                    closeCommonSendAlertDialog();
                }
            }
        });
    }


    /**
     * Example: ids [12, 34] give "12,34"; a null or empty list gives "".
     */
    public String getClassIds() {
        String str_classIds = "";
        if (s_class_id == null) {
            str_classIds = "";
        } else {
            StringBuilder sb = new StringBuilder();
            if (s_class_id.size() > 0) {
                for (Long c_id : s_class_id) {
                    sb.append(c_id + ",");
                }
                // Drops the trailing comma left by the loop; it is reached only when at least one
                // id was appended, so the length never goes below zero.
                sb.setLength(sb.length() - 1);
                str_classIds = sb.toString();
            }
        }
        return str_classIds;
    }

    /**
     * Cases: text with no photos gives 0; text with photos gives 2; no text and no photos gives
     * -1; no text with photos keeps the default 1. Because onClick sends only when text is
     * present, the send path yields 0 or 2.
     */
    public int divisionTextType() {
        int text_state = 1;
        if (isContentNotNull && mPhotoList.size() == 1) { //仅文本
            text_state = 0;
        } else if (isContentNotNull && mPhotoList.size() > 1) {//图文混合消息
            text_state = 2;
        } else if (isContentNotNull || mPhotoList.size() <= 1) {
            text_state = -1;
        }
        return text_state;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The chooser result is handled even if the user backed out; a null data keeps the
        // previous state and only recolors the button.
        if (requestCode == CHOOSE_SEND_PERSON) {//选择发送对象
            ArrayList<HomeWorkChooseBean> selectbeans = null;
            if (data != null) {
                try {
                    // send_persons is replaced even when no item is marked selected, so the
                    // chooser reopens with what it returned.
                    send_persons = (ArrayList<HomeWorkChooseBean>) data.getSerializableExtra("select_persons");
                    if (send_persons != null && send_persons.size() > 0) {
                        selectbeans = getSelectedBeans(send_persons);
                    }
                    if (selectbeans != null && selectbeans.size() > 0) {
                        isSendObjectNotNull = true;
                        s_class_id = new ArrayList<>();
                        choose_class_title = "";
                        // Builds a space-separated title such as "ClassA ClassB " and collects the
                        // matching class ids in the same order.
                        for (int i = 0; i < selectbeans.size(); i++) {
                            choose_class_title = choose_class_title + selectbeans.get(i).getClassName() + " ";
                            s_class_id.add(Long.valueOf(selectbeans.get(i).getClassId()));
                        }
                        choose_person_select_persons.setText(choose_class_title);
                    } else {
                        isSendObjectNotNull = false;
                        choose_person_select_persons.setText("");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Recolors the button because isSendObjectNotNull may have changed.
            setSendColor();
        }

        // The picker signals a result with code 1004; this is tested separately from the request
        // code, so a 1004 that arrives without data or for another request shows the no-data
        // toast.
        if (resultCode == 1004) {
            if (data != null && requestCode == REQUEST_CODE_GALLERY) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                if (images != null) {
                    // New photos are appended after the placeholder and any earlier ones, and the
                    // picker limit keeps the total at 8.
                    mPhotoList.addAll(images);
                    editPhotoGridViewAdapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(CircleEditActivity.this, "没有数据", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Returns a new list of only the items flagged as selected; an empty list means nothing was
     * chosen.
     */
    public ArrayList<HomeWorkChooseBean> getSelectedBeans(ArrayList<HomeWorkChooseBean> lists) {
        ArrayList<HomeWorkChooseBean> beans = new ArrayList<>();
        for (HomeWorkChooseBean item : lists) {
            if (item.isSelect()) {
                beans.add(item);
            }
        }
        return beans;
    }

    //选择发送对象初始化
    public void loadDataFromNet() {
        // Fetches the classes the account can post to; only when exactly one comes back is it
        // selected by default, otherwise the user must pick in the chooser.
        if (NetworkUtils.isNetworkAvailable(this)) {
            ((GetRequest) OkHttpUtils.get(API.Circle_Send_Object_List)
                    .tag(this))
                    .execute(new JsonCallback<HomeWorkChooseBeanList>(HomeWorkChooseBeanList.class, getApplicationContext(), 1) {
                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            Toast.makeText(getApplication(), "获取班级列表失败", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuccess(HomeWorkChooseBeanList result, Call call, Response response) {
                            if (result != null) {
                                send_persons = result.getResult();
                                if (send_persons != null && send_persons.size() == 1) {
                                    //提示输入内容和设置默认选中的初始化
                                    s_class_id = new ArrayList<>();
                                    // Marking the item selected means that, if the chooser is
                                    // opened later, it receives this class already ticked.
                                    send_persons.get(0).setSelect(true);
                                    choose_person_select_persons.setText(send_persons.get(0).getClassName());
                                    isSendObjectNotNull = true;
                                    choose_class_title = send_persons.get(0).getClassName();
                                    s_class_id.add(Long.valueOf(send_persons.get(0).getClassId()));
                                    setSendColor();
                                }
                            }
                        }
                    });
        } else {
            Toast.makeText(getApplication(), "请检查网络状态，当前网络不可用", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Keeps the text at 140 characters at most and shows how many remain.
     */
    private TextWatcher contentTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() > 0) {
                isContentNotNull = true;
                // Example: 25 characters show a remaining count of 115.
                if (s.length() <= 140) {
                    circle_tv_num.setText((140 - s.length()) + "");
                    circle_tv_num.setTextColor(Color.parseColor("#B3B3B3"));
                } else {
                    // Truncating with setText fires this watcher again with exactly 140
                    // characters, and that second pass shows the counter as 0.
                    String s1 = s.toString().substring(0, 140);
                    circle_edit_content.setText(s1);
                    // setText moves the cursor, so it is put back at the end of the truncated
                    // text.
                    circle_edit_content.setSelection(circle_edit_content.getText().length());
                    Toast.makeText(CircleEditActivity.this, "超过140个字", Toast.LENGTH_SHORT).show();
                }
            } else {
                isContentNotNull = false;
                circle_tv_num.setText("140");
            }
            // Runs after every change, so the button color follows isContentNotNull.
            setSendColor();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };


    public ImagePicker imagePicker;

    /**
     * The picker is a shared instance and is reconfigured before each opening so the limit
     * reflects the current list; e.g. 3 photos give a size of 4 and a limit of 9 - 4 = 5.
     */
    public void initPhotoSelectWidget() {
        imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());   //设置图片加载器
        imagePicker.setMultiMode(true);//设置多选
        imagePicker.setShowCamera(true);  //显示拍照按钮
        imagePicker.setCrop(false);        //是否裁剪（单选才有效）
        imagePicker.setSaveRectangle(true); //是否按矩形区域保存
        // The list size includes the placeholder, which is why the total never exceeds 8 photos.
        imagePicker.setSelectLimit(9 - mPhotoList.size());    //选中数量限制
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);  //裁剪框的形状
        imagePicker.setFocusWidth(800);   //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
        imagePicker.setFocusHeight(800);  //裁剪框的高度。单位像素（圆形自动取宽高最小值）
        imagePicker.setOutPutX(1000);//保存文件的宽度。单位像素
        imagePicker.setOutPutY(1000);//保存文件的高度。单位像素
    }

    /**
     * 压缩图片并添加到上传请求中
     **/
    class ZimThread extends Thread {
        /**
         * Index 0 is skipped because it is the placeholder. Each photo is scaled to a width of
         * 720, written as small_<name> in the cache directory, and attached as a files part named
         * by its zero-based photo index plus the original extension; e.g. IMG_7.jpg at index 3 is
         * sent as 2.jpg. The first failure sends 400 and stops, so no partial post is made.
         */
        public void run() {
            if (mPhotoList.size() > 1) {

                for (int i = 1; i < mPhotoList.size(); i++) {
                    try {
                        File f = new File(mPhotoList.get(i).path);
                        Bitmap bm = ImageUtils.compressWithWidth(mPhotoList.get(i).path, 720);
                        String smallFilePath = Environment.getExternalStorageDirectory() + "/" + ENV.sdName + "/" + ENV.imageloaderCacheDir + "/small_" + f.getName();
                        ImageUtils.writeToFile(bm, smallFilePath, 100);
                        // Keeps only the extension, including its dot; a name without a dot has none.
                        int dot = f.getName().lastIndexOf(".");
                        String name = dot >= 0 ? f.getName().substring(dot) : "";
                        postRequest.params("files", new File(smallFilePath), (i - 1) + name);
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(400);
                        return;
                    }
                }

            }
            // Reached only when every image was attached. It is routed through
            // the handler so sendData runs on the main thread after every file is attached.
            handler.sendEmptyMessage(300);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The analytics calls are paired, onResume here and onPause below, so the screen's visit
        // time is recorded.
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops this activity's reference to the shared picker instance.
        if (imagePicker != null) {
            imagePicker = null;
        }
    }
}
