/*
 * Shows one class's settings screen. On start it reads the class id from the launching intent,
 * fetches the class record with a GET request and fills in the school name, class name, class
 * number and remark from it. Tapping a row opens the teacher transfer, remark editor, wishes
 * editor or same-name screen, and each of them receives the class id. Edits come back through
 * onActivityResult, keyed by request codes 1 (wishes) and 2 (remark). A result code of 7890 from
 * the transfer screen is passed on to this screen's own caller, and then the screen closes.
 */
package cn.com.melvonex.lxx.module.address.classlist.classsetting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.base.BaseActivity;
import cn.com.melvonex.lxx.config.API;
import cn.com.melvonex.lxx.config.callback.JsonCallback;
import cn.com.melvonex.lxx.module.address.bean.AddClassSearchBean;
import cn.com.melvonex.lxx.module.address.classlist.classsetting.samename.AddressSameNameActivity;

import com.lzy.okhttputils.OkHttpUtils;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 班级设置
 */
public class ClassSettingActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout transfer_teacher;     //转让班主任
    private RelativeLayout class_wishes_btn;    //修改班级寄语
    private RelativeLayout same_name_layout;    //查看同名界面
    private ImageView back_btn;                 //返回按钮
    private TextView school_name;               //学校名称
    private TextView class_name;                //班级名称
    private TextView class_code;                //班级号码
    private RelativeLayout class_remark;                // 班级备注
    private TextView tv_class_remark;                //班级备注
    /**
     * Read from the launching intent's "classId" extra and sent as the request parameter; when the
     * extra is absent it is null and every row that opens another screen ignores taps.
     */
    private String classId;
    /**
     * Stays null until a successful response with a body arrives, and the remark and wishes rows
     * check it before opening their editors; onActivityResult updates its wishes in place so
     * reopening the wishes editor starts from the edited text.
     */
    private AddClassSearchBean addClassSearchBean = null;   //搜索到的班级数据类

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.class_setting_activity);
    }

    @Override
    protected void findViewById() {
        transfer_teacher = (RelativeLayout) findViewById(R.id.transfer_teacher_layout);
        class_wishes_btn = (RelativeLayout) findViewById(R.id.class_wishes);
        same_name_layout = (RelativeLayout) findViewById(R.id.same_name_layout);
        back_btn = (ImageView) findViewById(R.id.app_common_back);
        school_name = (TextView) findViewById(R.id.school_name);
        class_name = (TextView) findViewById(R.id.class_name);
        class_code = (TextView) findViewById(R.id.class_code);
        class_remark = (RelativeLayout) findViewById(R.id.class_remark);
        tv_class_remark = (TextView) findViewById(R.id.tv_class_remark);
    }

    @Override
    protected void setListener() {
        transfer_teacher.setOnClickListener(this);
        class_wishes_btn.setOnClickListener(this);
        same_name_layout.setOnClickListener(this);
        back_btn.setOnClickListener(this);
        class_remark.setOnClickListener(this);
    }

    @Override
    protected void init() {
        classId = getIntent().getStringExtra("classId");
        getClassDetails();
    }

    /**
     * On a parsed null body it shows a "class not found" toast and leaves the fields empty; on an
     * error it shows a lookup-failed toast after the base callback's own handling.
     */
    private void getClassDetails() {
        OkHttpUtils
                .get(API.Address_Add_Class)
                .params("classId", classId)
                .execute(new JsonCallback<AddClassSearchBean>(AddClassSearchBean.class, getApplicationContext(), 0) {
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        Toast.makeText(ClassSettingActivity.this, "查找班级失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(AddClassSearchBean bean, Call call, Response response) {
                        addClassSearchBean = bean;
                        if (addClassSearchBean != null) {
                            initView();
                        } else {
                            Toast.makeText(ClassSettingActivity.this, "未找到该班级", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void initView() {
        school_name.setText(addClassSearchBean.getSchoolName());
        class_name.setText(addClassSearchBean.getClassName());
        // String.valueOf turns the bean's class id into text whatever its type, so setText always
        // receives a string.
        class_code.setText(String.valueOf(addClassSearchBean.getClassId()));
        tv_class_remark.setText(addClassSearchBean.getAlias());

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.transfer_teacher_layout://转让班主任

                if (classId != null) {//转让班主任界面
                    Intent earchclass = new Intent(this, ClassTransferTeacherActivity.class);
                    earchclass.putExtra("classId", classId);
                    // Request code 123 is not checked in onActivityResult; the transfer result is
                    // recognised by its result code alone.
                    startActivityForResult(earchclass, 123);
                }

                break;
            case R.id.class_remark://修改班级备注

                if (classId != null && addClassSearchBean != null) {
                    //修改班级备注界面
                    Intent editclassremark = new Intent(this, EditClassRemarkActivity.class);
                    editclassremark.putExtra("classId", classId);
                    // Passes the remark currently displayed rather than the bean's alias, so a
                    // remark saved earlier in this session is what the editor starts from.
                    editclassremark.putExtra("classRemark", tv_class_remark.getText().toString());
                    startActivityForResult(editclassremark, 2);
                }

                break;
            case R.id.class_wishes://修改班级寄语
                if (classId != null && addClassSearchBean != null) {
                    //修改班级寄语Activity
                    Intent modifyWishesIntent = new Intent(this, ModifyClassWishes.class);
                    modifyWishesIntent.putExtra("classId", classId);
                    // Wishes come from the bean, which onActivityResult keeps current after each
                    // edit.
                    modifyWishesIntent.putExtra("wishes", addClassSearchBean.getWishes());
                    startActivityForResult(modifyWishesIntent, 1);
                }

                break;
            case R.id.same_name_layout://查看同名Activity
                if (classId != null) {
                    Intent intent = new Intent(this, AddressSameNameActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("classId", classId);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                break;
            case R.id.app_common_back:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only the bean is updated here because none of this screen's views shows the wishes.
        if (data != null && requestCode == 1) {//修改班级寄语
            String wishes = data.getStringExtra("wishes");
            addClassSearchBean.setWishes(wishes);//重新设置wishes值
        }
        // 7890 is the code the transfer screen sets after a successful transfer; it is checked
        // without looking at requestCode, forwarded to this screen's caller, and this screen
        // closes.
        if (resultCode == 7890) {//转让班主任
            setResult(7890);
            finish();
        }

        // The remark editor finishes with result code 1, but only the request code and the
        // presence of data are checked here, so the returned remark replaces the displayed one.
        if (data != null && requestCode == 2) {//修改班级备注
            String remark = data.getStringExtra("classRemark");
            tv_class_remark.setText(remark);

        }
    }
}
