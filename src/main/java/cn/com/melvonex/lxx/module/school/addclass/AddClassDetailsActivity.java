/*
 * Screen where the logged-in user applies to join a class as a parent, a student or a teacher.
 * init fills the name fields from the account and the class fields from the intent extras, builds
 * a fixed relation list and starts an asynchronous lesson fetch. The radio group sets roleType and
 * shows only the matching section. The bottom popups record the chosen relation index and
 * lessonId. The apply button runs check() and then apply(), which posts a Gson-built JSON payload;
 * a response of 0 returns result 7890 and closes the screen.
 */
package cn.com.melvonex.lxx.module.school.addclass;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.base.BaseActivity;
import cn.com.melvonex.lxx.common.multibaseadapter.CommonAdapter;
import cn.com.melvonex.lxx.common.multibaseadapter.ViewHolder;
import cn.com.melvonex.lxx.common.utils.StringUtils;
import cn.com.melvonex.lxx.common.utils.UIUtils;
import cn.com.melvonex.lxx.config.API;
import cn.com.melvonex.lxx.config.callback.JsonCallback;
import cn.com.melvonex.lxx.module.account.Account;
import cn.com.melvonex.lxx.module.account.AccountUtils;
import cn.com.melvonex.lxx.ui.buttompopuwindow.BottomPushPopupWindow;

import com.google.gson.Gson;
import com.lzy.okhttputils.OkHttpUtils;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Response;

/**
 * Implements OnClickListener so one onClick dispatches the back, relationship, lesson and apply
 * clicks; findViewById must run before setListener and init, because both dereference the view
 * fields it assigns.
 */
public class AddClassDetailsActivity extends BaseActivity implements View.OnClickListener {
    private ImageView app_common_back;
    private TextView app_common_title;
    private TextView btn_apply;
    private TextView tv_classId;
    private TextView tv_className;
    private TextView tv_headteacher;
    private RadioGroup radioGroup;
    private LinearLayout ll_parent;
    private TextView et_parent_name;
    private EditText et_childname;
    private RelativeLayout rl_relationship;
    private TextView tv_relationship;
    private RelativeLayout rl_student;
    private TextView et_studentName;
    private LinearLayout ll_teacher;
    private TextView et_teacherName;
    private RelativeLayout rl_selectLession;
    private TextView tv_lession;

    /**
     * Fixed list of seven relations built in init; the index stored in p_position is how apply
     * reads back the chosen name and parentType.
     */
    private ArrayList<RelationBean> tags;
    /**
     * Stays null until getLessons succeeds, then holds the server's list, which is the same data
     * shown by lessonAdapter.
     */
    private ArrayList<LessonBean> lessons;
    /**
     * Created on the first click and reused afterwards, so the highlighted entry survives
     * reopening.
     */
    private SelectRelationPopup relationPopup;
    private CommonAdapter<RelationBean> relationAdapter;
    private SelectLessonPopup lessonPopup;
    private CommonAdapter<LessonBean> lessonAdapter;
    /**
     * Set only by the popup item clicks and never reset; check() needs hasSelectRelationship for
     * parents and hasSelectLesson for teachers.
     */
    private boolean hasSelectRelationship = false;
    private boolean hasSelectLesson = false;
    private Account account;
    /**
     * -1 means no role chosen yet, and check() rejects it; 2 is parent, 1 is student and 4 is
     * teacher, and the value is sent as roleType inside the JSON payload.
     */
    private int roleType = -1;
    private String className;
    private String classId;
    /**
     * Empty until a lesson is picked; check() blocks the teacher branch of apply until
     * hasSelectLesson is true, so the empty default is not sent from there.
     */
    private String lessonId = "";

    private HashMap<String, String> requestMap;
    /**
     * Index into tags from the last relation pick; it is read only in the parent branch, which
     * check() lets through only after a pick has set it.
     */
    private int p_position;


    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.main_addclassdetails_activity);
    }

    @Override
    protected void findViewById() {
        app_common_back = (ImageView) findViewById(R.id.app_common_back);
        app_common_title = (TextView) findViewById(R.id.app_common_title);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        btn_apply = (TextView) findViewById(R.id.btn_apply);
        tv_classId = (TextView) findViewById(R.id.tv_classId);
        tv_className = (TextView) findViewById(R.id.tv_className);
        tv_headteacher = (TextView) findViewById(R.id.tv_headteacher);

        ll_parent = (LinearLayout) findViewById(R.id.ll_parent);
        et_parent_name = (TextView) findViewById(R.id.et_parent_name);
        et_childname = (EditText) findViewById(R.id.et_childname);
        rl_relationship = (RelativeLayout) findViewById(R.id.rl_relationship);
        tv_relationship = (TextView) findViewById(R.id.tv_relationship);

        rl_student = (RelativeLayout) findViewById(R.id.rl_student);
        et_studentName = (TextView) findViewById(R.id.et_studentName);

        ll_teacher = (LinearLayout) findViewById(R.id.ll_teacher);
        et_teacherName = (TextView) findViewById(R.id.et_teacherName);
        rl_selectLession = (RelativeLayout) findViewById(R.id.rl_selectLession);
        tv_lession = (TextView) findViewById(R.id.tv_lession);
    }

    @Override
    protected void setListener() {
        app_common_back.setOnClickListener(this);
        rl_relationship.setOnClickListener(this);
        rl_selectLession.setOnClickListener(this);
        btn_apply.setOnClickListener(this);


        et_childname.addTextChangedListener(edit_name_watcher);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Hiding every section first keeps exactly one role section visible when the user
                // switches roles, and roleType is updated in the same step so validation follows
                // what is on screen.
                hideAll();
                switch (checkedId) {
                    case R.id.rbt_parent://家长
                        ll_parent.setVisibility(View.VISIBLE);
                        roleType = 2;
                        break;
                    case R.id.rbt_student://学生
                        rl_student.setVisibility(View.VISIBLE);
                        roleType = 1;
                        break;
                    case R.id.rbt_teacher://老师
                        ll_teacher.setVisibility(View.VISIBLE);
                        roleType = 4;
                        break;
                }
            }
        });
    }

    /**
     * The null checks let this run even if the sections have not been looked up yet.
     */
    private void hideAll() {
        if (ll_parent != null) {
            ll_parent.setVisibility(View.GONE);
        }
        if (ll_teacher != null) {
            ll_teacher.setVisibility(View.GONE);
        }
        if (rl_student != null) {
            rl_student.setVisibility(View.GONE);
        }
    }

    @Override
    protected void init() {
        app_common_title.setText("班级资料");

        // The same account name is written into all three role sections, so check()'s name tests
        // pass whenever the account name is non-empty.
        account = AccountUtils.getLoginAccount(this);
        et_parent_name.setText(account.getUserName());
        et_studentName.setText(account.getUserName());
        et_teacherName.setText(account.getUserName());

        // Without extras, className and classId stay null and tv_classId stays empty; apply posts
        // the text of tv_classId, not the classId field.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            className = bundle.getString("className");
            classId = bundle.getString("classId");
            tv_className.setText(className);
            tv_classId.setText(classId);
            tv_headteacher.setText(bundle.getString("adviserName"));
        }


        // The third argument is the parentType code sent with parent applications, e.g. the second
        // entry sends 2; the last entry sends 0.
        tags = new ArrayList<>();
        tags.add(new RelationBean("父亲", false, 1));
        tags.add(new RelationBean("母亲", false, 2));
        tags.add(new RelationBean("爷爷", false, 3));
        tags.add(new RelationBean("奶奶", false, 4));
        tags.add(new RelationBean("外婆", false, 5));
        tags.add(new RelationBean("外公", false, 6));
        tags.add(new RelationBean("家长", false, 0));

        // Draws the selected relation in blue (#37aeff) and the others in dark grey (#333333);
        // both adapters use the same item layout and colours.
        relationAdapter = new CommonAdapter<RelationBean>(this, tags, R.layout.school_askforleave_edit_popup_select_child_lv_item) {
            @Override
            public void convert(ViewHolder holder, RelationBean relationBean, int position) {
                TextView textView = holder.getTextView(R.id.askforleave_edit_lv_select_child_tv_childname);
                textView.setText(relationBean.getName());
                if (relationBean.isSelected()) {
                    textView.setTextColor(Color.parseColor("#37aeff"));
                } else {
                    textView.setTextColor(Color.parseColor("#333333"));
                }
            }
        };

        // Built without data; getLessons fills it when the response arrives, so the lesson popup
        // can show an empty list if opened before then.
        lessonAdapter = new CommonAdapter<LessonBean>(this, R.layout.school_askforleave_edit_popup_select_child_lv_item) {
            @Override
            public void convert(ViewHolder holder, LessonBean lessonBean, int position) {
                TextView textView = holder.getTextView(R.id.askforleave_edit_lv_select_child_tv_childname);
                textView.setText(lessonBean.getLessonName());
                if (lessonBean.isSelected()) {
                    textView.setTextColor(Color.parseColor("#37aeff"));
                } else {
                    textView.setTextColor(Color.parseColor("#333333"));
                }
            }
        };


        // Asynchronous, so init returns before the lesson list is known.
        getLessons();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_apply:
                // check() shows its own toast for the first missing field, so a false result needs
                // no further handling here.
                boolean isOk = check();
                if (isOk) {
                    apply();
                }

                break;
            case R.id.app_common_back:
                finish();
                break;
            case R.id.rl_relationship://关系

                if (relationPopup == null) {
                    relationPopup = new SelectRelationPopup(this, null);
                    relationPopup.show(this);
                } else {
                    relationPopup.show(this);
                }
                break;
            case R.id.rl_selectLession:
                if (lessonPopup == null) {
                    lessonPopup = new SelectLessonPopup(this, null);
                    // More than six lessons fixes the popup height at 292.5dp, converted to
                    // pixels, so the list scrolls. The height is set only when the popup is first
                    // created, so lessons that arrive later do not resize it.
                    if (lessons != null && lessons.size() > 6) {
                        lessonPopup.setHeight(UIUtils.dip2px(this, 292.5f));
                    }
                    lessonPopup.show(this);
                } else {
                    lessonPopup.show(this);
                }
                break;
        }
    }

    /**
     * Builds a role-specific map, serialises it with Gson as jsonStr and posts it with applyType 3
     * and the displayed class id. The three branches differ only in the payload, plus parentType
     * for parents, and their callbacks behave the same.
     */
    private void apply() {
        requestMap = new HashMap<>();
        if (roleType == 2) {
            requestMap.clear();
            requestMap.put("roleType", "" + roleType);
            // Example: child name "小明" with p_position 1 gives "我是小明的母亲,申请加入" followed by
            // className.
            requestMap.put("content", "我是" + et_childname.getText().toString() + "的" + tags.get(p_position).getName() + ",申请加入" + className);
            requestMap.put("childrenName", et_childname.getText().toString());
            Gson gson = new Gson();
            String request = gson.toJson(requestMap);
            // parentType is sent only in this parent branch; the student and teacher requests omit
            // it.
            OkHttpUtils.post(API.Address_Add_Friends_Class)
                    .tag(this)
                    .params("applyType", "3")
                    .params("classId", tv_classId.getText().toString())
                    .params("parentType", "" + tags.get(p_position).getParentType())
                    .params("jsonStr", request)
                    .execute(new JsonCallback<Integer>(Integer.class, getApplicationContext()) {
                        @Override
                        public void onError(okhttp3.Call call, Response response, Exception e) {
                            Toast.makeText(AddClassDetailsActivity.this, "申请提交失败", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuccess(Integer integer, okhttp3.Call call, Response response) {
                            // Only a response value of 0 counts as accepted. Any other value
                            // leaves the screen open without a message, and onError shows the
                            // failure toast.
                            if (integer.equals(0)) {
                                Toast.makeText(AddClassDetailsActivity.this, "申请已提交", Toast.LENGTH_SHORT).show();
                                // Result code 7890 tells the calling screen that an application
                                // was submitted.
                                setResult(7890);
                                finish();
                            }
                        }
                    });


        } else if (roleType == 1) {
            requestMap.clear();
            requestMap.put("roleType", "" + roleType);
            // The student message uses the account name rather than the text of et_studentName;
            // both start with the same value from init.
            requestMap.put("content", "我是学生" + account.getUserName() + ",申请加入" + className);
            Gson gson = new Gson();
            String request = gson.toJson(requestMap);
            OkHttpUtils.post(API.Address_Add_Friends_Class)
                    .tag(this)
                    .params("applyType", "3")
                    .params("classId", tv_classId.getText().toString())
                    .params("jsonStr", request)
                    .execute(new JsonCallback<Integer>(Integer.class, getApplicationContext()) {
                        @Override
                        public void onError(okhttp3.Call call, Response response, Exception e) {
                            Toast.makeText(AddClassDetailsActivity.this, "申请提交失败", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuccess(Integer integer, okhttp3.Call call, Response response) {
                            if (integer.equals(0)) {
                                Toast.makeText(AddClassDetailsActivity.this, "申请已提交", Toast.LENGTH_SHORT).show();
                                setResult(7890);
                                finish();
                            }
                        }
                    });
        } else if (roleType == 4) {
            requestMap.clear();
            requestMap.put("roleType", "" + roleType);
            requestMap.put("content", "我是" + account.getUserName() + "老师,申请加入" + className);
            // lessonId comes from the lesson popup; check() ensures one was chosen before this
            // branch is reached.
            requestMap.put("lessonId", lessonId);
            Gson gson = new Gson();
            String request = gson.toJson(requestMap);
            OkHttpUtils.post(API.Address_Add_Friends_Class)
                    .tag(this)
                    .params("applyType", "3")
                    .params("classId", tv_classId.getText().toString())
                    .params("jsonStr", request)
                    .execute(new JsonCallback<Integer>(Integer.class, getApplicationContext()) {
                        @Override
                        public void onError(okhttp3.Call call, Response response, Exception e) {
                            Toast.makeText(AddClassDetailsActivity.this, "申请提交失败", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuccess(Integer integer, okhttp3.Call call, Response response) {
                            if (integer.equals(0)) {
                                Toast.makeText(AddClassDetailsActivity.this, "申请已提交", Toast.LENGTH_SHORT).show();
                                setResult(7890);
                                finish();
                            }
                        }
                    });
        }
    }

    /**
     * Validates only the section of the current role, stops at the first missing item with a
     * toast, and returns true only when every check for that role passes. roleType -1 falls to the
     * last branch and asks for a role.
     */
    private boolean check() {
        if (roleType == 2) {
            if (TextUtils.isEmpty(et_parent_name.getText().toString().trim())) {
                Toast.makeText(this, "请填写名字", Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(et_childname.getText().toString().trim())) {
                Toast.makeText(this, "请填写小孩名字", Toast.LENGTH_SHORT).show();
            } else if (!hasSelectRelationship) {
                Toast.makeText(this, "请选择与小孩关系", Toast.LENGTH_SHORT).show();
            } else {
                return true;
            }
        } else if (roleType == 1) {
            if (TextUtils.isEmpty(et_studentName.getText().toString().trim())) {
                Toast.makeText(this, "请填写名字", Toast.LENGTH_SHORT).show();
            } else {
                return true;
            }
        } else if (roleType == 4) {
            if (TextUtils.isEmpty(et_teacherName.getText().toString().trim())) {
                Toast.makeText(this, "请填写名字", Toast.LENGTH_SHORT).show();
            } else if (!hasSelectLesson) {
                Toast.makeText(this, "请选择学科", Toast.LENGTH_SHORT).show();
            } else {
                return true;
            }
        } else {
            Toast.makeText(this, "请选择角色", Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    /**
     * One selectable relation: display text, a selected flag that drives the highlight colour, and
     * the parentType code sent with parent applications.
     */
    class RelationBean {
        public RelationBean(String name, boolean selected, int parentType) {
            this.name = name;
            this.selected = selected;
            this.parentType = parentType;
        }

        private String name;
        private boolean selected;
        private int parentType;

        public int getParentType() {
            return parentType;
        }

        public void setParentType(int parentType) {
            this.parentType = parentType;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

    }

    /**
     * One lesson as filled from the lessons response by Gson, which matches the lessonName and
     * lessonId fields to JSON keys of the same names.
     */
    class LessonBean {
        private String lessonName;
        private String lessonId;
        /**
         * Not supplied by the server, so it starts false, and the popup sets it for exactly one
         * lesson.
         */
        private boolean selected;

        public String getLessonName() {
            return lessonName;
        }

        public void setLessonName(String lessonName) {
            this.lessonName = lessonName;
        }

        public String getLessonId() {
            return lessonId;
        }

        public void setLessonId(String lessonId) {
            this.lessonId = lessonId;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }

    /**
     * Bottom popup that lists lessonAdapter's items and writes the pick back into the activity's
     * fields.
     */
    class SelectLessonPopup extends BottomPushPopupWindow {
        public SelectLessonPopup(Context context, Object o) {
            super(context, o);
        }

        @Override
        protected View generateCustomView(Object o) {

            View view = LayoutInflater.from(AddClassDetailsActivity.this).inflate(R.layout.school_askforleave_edit_popup_select_child, null);
            TextView tv_title = (TextView) view.findViewById(R.id.askforleave_edit_tv_title);
            ListView lv = (ListView) view.findViewById(R.id.askforleave_edit_lv_select_child);
            lv.setVerticalScrollBarEnabled(false);
            tv_title.setText("请选择学科");
            lv.setAdapter(lessonAdapter);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Clearing every flag before setting one keeps a single highlighted lesson;
                    // notifyDataSetChanged makes the list redraw its colours.
                    for (int i = 0; i < lessons.size(); i++) {
                        lessons.get(i).setSelected(false);
                    }
                    lessons.get(position).setSelected(true);
                    // Stored for the teacher branch of apply, while the name goes to tv_lession
                    // for display.
                    lessonId = lessons.get(position).getLessonId();
                    lessonAdapter.notifyDataSetChanged();
                    tv_lession.setText(lessons.get(position).getLessonName());
                    hasSelectLesson = true;
                    lessonPopup.dismiss();
                }
            });

            return view;
        }
    }

    /**
     * Bottom popup that lists the fixed relation tags and writes the pick back into the activity's
     * fields.
     */
    class SelectRelationPopup extends BottomPushPopupWindow {
        public SelectRelationPopup(Context context, Object o) {
            super(context, o);
        }

        @Override
        protected View generateCustomView(Object o) {

            View view = LayoutInflater.from(AddClassDetailsActivity.this).inflate(R.layout.school_askforleave_edit_popup_select_child, null);
            TextView tv_title = (TextView) view.findViewById(R.id.askforleave_edit_tv_title);
            ListView lv = (ListView) view.findViewById(R.id.askforleave_edit_lv_select_child);
            tv_title.setText("请选择与小孩的关系");
            lv.setAdapter(relationAdapter);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Same single-selection reset as the lesson list, applied to tags.
                    for (int i = 0; i < tags.size(); i++) {
                        tags.get(i).setSelected(false);
                    }
                    tags.get(position).setSelected(true);
                    relationAdapter.notifyDataSetChanged();

                    hasSelectRelationship = true;
                    // Saved so apply can later read the name and parentType of this entry.
                    p_position = position;
                    tv_relationship.setText(tags.get(position).getName());
                    relationPopup.dismiss();
                }
            });

            return view;
        }
    }

    /**
     * Response envelope for the lesson list; the activity reads only result, and status and msg
     * are not checked.
     */
    class LessonResponseBean {
        private ArrayList<LessonBean> result;
        private int status;
        private String msg;

        public ArrayList<LessonBean> getResult() {
            return result;
        }

        public void setResult(ArrayList<LessonBean> result) {
            this.result = result;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }
    }

    /**
     * Fetches the lesson list once from init. Errors are ignored, so on failure the lesson popup
     * stays empty and a teacher cannot pass check().
     */
    private void getLessons() {
        OkHttpUtils.get(API.CLASS_LIST_LESSONS)
                .tag(this)
                .execute(new JsonCallback<LessonResponseBean>(LessonResponseBean.class, getApplicationContext(), 1) {
                    @Override
                    public void onError(okhttp3.Call call, Response response, Exception e) {

                    }

                    @Override
                    public void onSuccess(LessonResponseBean bean, okhttp3.Call call, Response response) {
                        // A null bean leaves lessons and the adapter unchanged.
                        if (bean != null) {
                            lessons = bean.getResult();
                            lessonAdapter.addAll(lessons);
                        }
                    }
                });
    }

    /**
     * Set while the watcher rewrites the field itself, so the onTextChanged that this rewrite
     * triggers is skipped and the flag is cleared there.
     */
    private boolean resetText;
    private int cursorPos;
    /**
     * Text before the latest user edit, restored when the inserted characters contain an emoji.
     */
    private String inputAfterText;
    TextWatcher edit_name_watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // The snapshot is taken only for user edits, not while the watcher is restoring text.
            if (!resetText) {
                cursorPos = et_childname.getSelectionEnd();
                inputAfterText = s.toString();
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!resetText) {
                // Only insertions of two or more characters are checked: typing one letter (count
                // 1) is skipped, while pasting or inserting "ab" is examined.
                if (count >= 2) {
                    try {//表情符号的字符长度最小为2
                        CharSequence input = s.subSequence(start, start + count);
                        if (StringUtils.containsEmoji(input.toString())) {
                            // Set before setText, because setText calls this watcher again; that
                            // nested call sees the flag and only resets it.
                            resetText = true;
                            Toast.makeText(mContext, "不支持输入表情", Toast.LENGTH_SHORT).show();
                            et_childname.setText(inputAfterText);
                            CharSequence text = et_childname.getText();
                            // Moves the cursor to the end of the restored text so typing continues
                            // after it.
                            if (text instanceof Spannable) {
                                Spannable spanText = (Spannable) text;
                                Selection.setSelection(spanText, text.length());
                            }
                        }
                    } catch (Exception e) {
                        // Here resetText is not set, so the restored text passes through the
                        // watcher again before the cursor is moved to its end.
                        et_childname.setText(inputAfterText);
                        et_childname.setSelection(et_childname.getText().toString().length());
                    }
                }
            } else {
                // This is the nested call caused by the watcher's own setText; clearing the flag
                // lets the next user edit be checked again.
                resetText = false;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
}
