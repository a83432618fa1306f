/*
 * Lets the user create a class by typing a name and picking a subject from a bottom popup list,
 * then posts both to the server. The subject list is fetched once in init, and again on a subject
 * tap while no response has arrived yet. The flags isDataLoaded and isPopupPending decide when
 * showListview may fill the popup, because the list view and progress wheel fields are assigned
 * only when the popup builds its view. After a successful create the screen finishes, or, if the
 * launching intent asked for it, first posts the new id to the switch endpoint and rebuilds the
 * saved account.
 */
package cn.com.melvonex.lxx.module.school.createclass;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.base.BaseActivity;
import cn.com.melvonex.lxx.common.multibaseadapter.CommonAdapter;
import cn.com.melvonex.lxx.common.multibaseadapter.ViewHolder;
import cn.com.melvonex.lxx.common.utils.PreferencesUtils;
import cn.com.melvonex.lxx.common.utils.SoftInputUtils;
import cn.com.melvonex.lxx.common.utils.UIUtils;
import cn.com.melvonex.lxx.config.API;
import cn.com.melvonex.lxx.config.ParseNetResponseUtils;
import cn.com.melvonex.lxx.config.callback.JsonCallback;
import cn.com.melvonex.lxx.config.callback.StringCallback;
import cn.com.melvonex.lxx.module.account.Account;
import cn.com.melvonex.lxx.module.account.AccountUtils;
import cn.com.melvonex.lxx.module.account.UserTypeInfo;
import cn.com.melvonex.lxx.module.school.bean.SimpleResponseBean;
import cn.com.melvonex.lxx.module.school.createclass.bean.ListSubjectResponse;
import cn.com.melvonex.lxx.module.school.createclass.bean.Subject;
import cn.com.melvonex.lxx.ui.buttompopuwindow.BottomPushPopupWindow;
import cn.com.melvonex.lxx.ui.progress.ProgressWheel;

import com.lzy.okhttputils.OkHttpUtils;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class SchoolCreateClassActivity extends BaseActivity implements View.OnClickListener {
    private ImageView back_btn;
    private EditText create_class_edit;
    private TextView research_subject;
    private Button create_class_btn;
    private SelectSubjectPopWindow selectSubjectPopWindow;
    /**
     * True until the popup is first created. While it is true, showListview does nothing, because
     * listView and wheel are assigned only inside the popup's generateCustomView.
     */
    private Boolean isPopupPending;
    /**
     * Set only when a subject response arrives. While it is false, each tap on the subject label
     * sends the request again.
     */
    private Boolean isDataLoaded;
    private ArrayList<Subject> list;
    private ListView listView;
    private CommonAdapter<Subject> commonAdapter;
    private ProgressWheel wheel;
    /**
     * Lesson id of the picked subject, sent as "lessonId". It is 0 until an item in the popup is
     * clicked, and the create button stays disabled until then because the subject label is still
     * empty.
     */
    private int subjectId;

    //创建班级后是否需要切换到班级
    private boolean isNeedSwitchClass = false;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.school_create_class);
    }

    @Override
    protected void findViewById() {
        back_btn = (ImageView) findViewById(R.id.back_btn);
        create_class_edit = (EditText) findViewById(R.id.create_class_edit);
        research_subject = (TextView) findViewById(R.id.research_subject);
        create_class_btn = (Button) findViewById(R.id.create_class_btn);
    }

    @Override
    protected void setListener() {
        back_btn.setOnClickListener(this);
        research_subject.setOnClickListener(this);
        create_class_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Both fields are checked on every keystroke. The subject label can only be filled
                // from the popup, whose item click repeats this same check.
                if (!TextUtils.isEmpty(create_class_edit.getText()) && !TextUtils.isEmpty(research_subject.getText())) {
                    create_class_btn.setEnabled(true);
                } else {
                    create_class_btn.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        create_class_btn.setOnClickListener(this);
    }

    @Override
    protected void init() {
        isDataLoaded = false;
        isPopupPending = true;
        list = new ArrayList<>();
        if(getIntent().hasExtra("needSwitchClass")){
            // Without the extra the field keeps its default of false, so a successful create
            // simply finishes the screen.
            isNeedSwitchClass = getIntent().getBooleanExtra("needSwitchClass",false);
        }
        // Fetched at once so the list is usually ready before the first tap on the subject label.
        initDate();

        SoftInputUtils.openSoftInput(this);
    }

    /**
     * On error a message is shown and isDataLoaded stays false, so the next tap on the subject asks
     * again.
     */
    private void initDate() {
        OkHttpUtils.get(API.SCHOOL_SELECT_SUBJECT).tag(this)
                .execute(new JsonCallback<ListSubjectResponse>(ListSubjectResponse.class, getApplicationContext(), 1) {
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        Toast.makeText(SchoolCreateClassActivity.this, "获取科目失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(ListSubjectResponse listSubjectResponse, Call call, Response response) {
                        if (listSubjectResponse != null) {
                            // The list is replaced, not merged. The item click reads
                            // list.get(position), so the adapter must be rebuilt over this new
                            // list for positions to match, which showListview does.
                            list = listSubjectResponse.getResult();
                            isDataLoaded = true;
                            // If the popup has not been opened yet this returns without effect.
                            // The list is then shown from onClick when the popup is first created.
                            showListview();
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                SoftInputUtils.closedSoftInput(this);
                this.finish();
                break;
            case R.id.research_subject:
                // The request is asynchronous, so the popup below still opens with its spinner.
                // onSuccess later calls showListview, which by then is allowed to fill the list.
                if (!isDataLoaded) {
                    initDate();
                }
                // The first tap builds the popup and clears isPopupPending straight away. With
                // data already loaded the list is filled before showing, otherwise the wheel keeps
                // spinning until the response. Later taps reuse the same popup.
                if (selectSubjectPopWindow == null) {
                    selectSubjectPopWindow = new SelectSubjectPopWindow(this, null);
                    isPopupPending = false;
                    if (isDataLoaded) {
                        showListview();
                    }
                    selectSubjectPopWindow.show(this);
                } else {
                    selectSubjectPopWindow.show(this);
                }
                break;
            case R.id.create_class_btn:// 创建班级
                create_class();
                break;
        }
    }

    private void create_class() {

        // No empty check here, because the button is only enabled while the name field is
        // non-empty.
        String className = create_class_edit.getText().toString();

        OkHttpUtils.post(API.SCHOOL_CREATE_CLASS_V2).tag(this)
                .params("name", className)
                .params("lessonId", "" + subjectId)
                .execute(new JsonCallback<SimpleResponseBean>(SimpleResponseBean.class, this, 1) {
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        Toast.makeText(SchoolCreateClassActivity.this, "创建班级失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(SimpleResponseBean simpleResponseBean, Call call, Response response) {
                        // A null body is ignored and the screen stays open. Otherwise the result
                        // of the response is treated as the new id handed to switchClass.
                        if (simpleResponseBean != null) {
                            Toast.makeText(SchoolCreateClassActivity.this, "创建班级成功", Toast.LENGTH_SHORT).show();
                            SoftInputUtils.closedSoftInput(SchoolCreateClassActivity.this);
                            if(isNeedSwitchClass){
                                switchClass(simpleResponseBean.getResult());
                            }else{
                                finish();
                            }
                        }
                    }
                });
    }

    private void switchClass(int id){
        // The new id is sent under the "schoolId" parameter. The screen finishes on every outcome,
        // whether success, a non-zero status, or an error.
        OkHttpUtils.post(API.SCHOOL_SWICH_SCHOOL).params("schoolId", id).tag(this).execute(new StringCallback(getApplicationContext()) {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                int status = ParseNetResponseUtils.parseNetDataHelper(context, s);
                // Only status 0 from parseNetDataHelper counts as success. Only then is the
                // account rebuilt from the reply and the id stored under the "schoolId" preference
                // key.
                if (status == 0) {
                    changeUserType(s);
                    PreferencesUtils.setPreferences(getApplicationContext(), "schoolId", "schoolId", id);
                }
                if(SchoolCreateClassActivity.this != null){
                    SchoolCreateClassActivity.this.finish();
                }

            }
            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                if(SchoolCreateClassActivity.this != null){
                    SchoolCreateClassActivity.this.finish();
                }
            }
        });
    }

    /**
     * Reads "result" as text and parses it again as a JSON object, then copies each field into a
     * new Account and saves it. A missing key or a value of the wrong type throws; the catch below
     * only logs it, so nothing is saved and the stored account is left as it was.
     */
    private void changeUserType(String response) {
        try {
            JSONObject json = new JSONObject(response);
            String result = json.getString("result");

            JSONObject accountObj = new JSONObject(result);
            Account account = new Account();
            ArrayList<UserTypeInfo> utfArray = new ArrayList<UserTypeInfo>();
            account.setUserId(accountObj.getString("userId"));
            account.setJsessionid(accountObj.getString("jsessionid"));
            account.setUserName(accountObj.getString("userName"));
            account.setSex(accountObj.getString("sex"));
            account.setPhoto(accountObj.getString("photo"));
            account.setMobileNo(accountObj.getString("mobileNo"));
            account.setUserMotto(accountObj.getString("userMotto"));
            account.setUserType(accountObj.getInt("userType"));
            account.setUserTypeNum(accountObj.getInt("userTypeNum"));
            account.setStatus(accountObj.getInt("status"));
            account.setPushUserId(accountObj.getString("pushUserId"));
            account.setPushPassword(accountObj.getString("pushPassword"));
            account.setBindStatus(accountObj.getInt("bindStatus"));
            account.setLogStatus(accountObj.getInt("logStatus"));
            account.setSchoolId(accountObj.getString("schoolId"));

            JSONArray usertypelist = accountObj.getJSONArray("userTypeList");

            if (usertypelist != null) {
                // Each array entry adds one UserTypeInfo with its typeId and typeName, kept in the
                // array's order.
                for (int i = 0; i < usertypelist.length(); i++) {
                    UserTypeInfo userTypeInfo = new UserTypeInfo();
                    userTypeInfo.setTypeId(usertypelist.getJSONObject(i).getInt("typeId"));
                    userTypeInfo.setTypeName(usertypelist.getJSONObject(i).getString("typeName"));
                    utfArray.add(userTypeInfo);
                }
            }
            account.setUserTypeList(utfArray);
            AccountUtils.saveAccount(getApplicationContext(), account);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Swaps the spinner for the filled list, but only once the popup exists. With more than six
     * subjects the list height is capped at 270dp so it scrolls: for example, 8 subjects set the
     * height to dip2px(270). With six or fewer, the layout's own height is kept.
     */
    public void showListview() {
        if (!isPopupPending) {
            wheel.stopSpinning();
            wheel.setVisibility(View.GONE);// 隐藏进度条显示listview
            if (list.size() > 6) {
                ViewGroup.LayoutParams params = listView.getLayoutParams();
                params.height = UIUtils.dip2px(this, 270.0F);
                listView.setLayoutParams(params);
            }
            listView.setVisibility(View.VISIBLE);
            // A new adapter is built on every call over the current list, so a refetched list
            // replaces the old rows.
            commonAdapter = new CommonAdapter<Subject>(this, list, R.layout.school_create_class_pop_item) {
                @Override
                public void convert(ViewHolder holder, Subject subject, int position) {
                    holder.getTextView(R.id.school_subject_tv).setText(subject.getLessonName());
                }
            };
            listView.setAdapter(commonAdapter);
        }
    }

    @Override
    public void onBackPressed() {
        // The keyboard is closed and finish is called after the default back handling.
        super.onBackPressed();
        SoftInputUtils.closedSoftInput(this);
        this.finish();
    }

    class SelectSubjectPopWindow extends BottomPushPopupWindow {

        /**
         * data is passed straight to the base popup; this activity always passes null.
         */
        public SelectSubjectPopWindow(Context context, Object data) {
            super(context, data);
        }

        @Override
        protected View generateCustomView(Object data) {
            // This view supplies the activity's listView and wheel fields that showListview uses.
            // The wheel spins from here until showListview stops and hides it.
            View contentView = LayoutInflater.from(SchoolCreateClassActivity.this).inflate(R.layout.school_create_class_pop, null);
            listView = (ListView) contentView.findViewById(R.id.school_subject_list);
            wheel = (ProgressWheel) contentView.findViewById(R.id.school_progress_bar);
            wheel.spin();
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position indexes the activity's list, which is the same list the current
                    // adapter was built over.
                    research_subject.setText(list.get(position).getLessonName());
                    subjectId = list.get(position).getLessonId();
                    // Same enabling rule as the text watcher, applied now that the subject label
                    // has changed.
                    if (!TextUtils.isEmpty(create_class_edit.getText()) && !TextUtils.isEmpty(research_subject.getText())) {
                        create_class_btn.setEnabled(true);
                    } else {
                        create_class_btn.setEnabled(false);
                    }
                    // Only dismissed, not discarded, so the next tap on the subject shows this
                    // same instance again.
                    selectSubjectPopWindow.dismiss();
                }
            });
            return contentView;
        }
    }
}
