/*
 * Edits a class's remark, sent to the server as "alias", with a five-character limit. It starts
 * from the class id and current remark passed in the intent, and a TextWatcher keeps the remark
 * field in step with the text box. Saving posts both values. When the server answers 0, the screen
 * returns the new remark under "classRemark" with result code 1 and closes.
 */
package cn.com.melvonex.lxx.module.address.classlist.classsetting;

import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.base.BaseActivity;
import cn.com.melvonex.lxx.config.API;
import cn.com.melvonex.lxx.config.callback.JsonCallback;

import com.lzy.okhttputils.OkHttpUtils;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 修改班级备注
 */
public class EditClassRemarkActivity extends BaseActivity {
    private TextView tv_title;
    private ImageView name_edit_back; // 顶部
    private TextView name_edit_save; // 保存按钮
    private EditText name_edit; // 编辑备注
    private ImageView name_edit_delete; // 删除按钮
    /**
     * Text of the box just before the latest edit, captured in beforeTextChanged and used to roll
     * back input longer than five characters.
     */
    private String inputAfterText;
    private boolean resetText;
    private int cursorPos;
    /**
     * The value that save sends; afterTextChanged rewrites it on every change, so it follows the
     * box and not the original intent extra.
     */
    private String remark = "";
    private String classId = "";


    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.personal_personalinfo_edit_name);
    }

    @Override
    protected void findViewById() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        name_edit_back = (ImageView) findViewById(R.id.name_edit_back);
        name_edit_save = (TextView) findViewById(R.id.name_edit_save);
        name_edit = (EditText) findViewById(R.id.name_edit);
        name_edit_delete = (ImageView) findViewById(R.id.name_edit_delete);

    }

    @Override
    protected void setListener() {
        name_edit_back.setOnClickListener(listener);
        name_edit_save.setOnClickListener(listener);
        name_edit.addTextChangedListener(edit_name_watcher);
        name_edit_delete.setOnClickListener(listener);
    }

    @Override
    protected void init() {
        name_edit_save.setTextColor(Color.parseColor("#ffffff"));
        tv_title.setText("修改班级备注");
        classId = getIntent().getStringExtra("classId");
        // The caller passes the remark it is currently displaying.
        remark = getIntent().getStringExtra("classRemark");

        name_edit.setText(remark);
        // The hint is shown only when there is no starting remark.
        if ("".equals(name_edit.getText().toString())) {
            name_edit.setHint("请输入备注");
        }
        name_edit.setSelection(name_edit.getText().length()); // 设置光标位置到最后
    }


    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (v.getId() == name_edit_back.getId()) {

                finish();

            } else if (v.getId() == name_edit_save.getId()) { // 保存

                updateRemark();
            } else if (v.getId() == name_edit_delete.getId()) {
                // Clearing the text triggers the watcher, which hides the delete button and resets
                // remark to an empty string.
                name_edit.setText("");
                name_edit.setHint("请输入备注");
            }
        }
    };



    /**
     * Sends remark as it currently stands, an empty string included; any response other than 0
     * leaves the screen open and unchanged.
     */
    public void updateRemark() {
        OkHttpUtils.post(API.Address_Modify_Class_Wishes_REMARK)
                .params("classId", classId)
                .params("alias", remark)
                .execute(new JsonCallback<Integer>(Integer.class, getApplicationContext()) {
                    @Override
                    public void onSuccess(Integer integer, Call call, Response response) {
                        if (integer.equals(0)) {//备注保存成功
                            Intent intent = new Intent();
                            intent.putExtra("classRemark", remark);
                            // Result code 1 is set, but the caller checks only its request code 2
                            // and that data is present.
                            setResult(1, intent);
                            finish();

                        }
                    }
                });
    }

    /**
     * 文本修改监听
     */
    TextWatcher edit_name_watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            // Snapshot taken before every change, including changes made by setText calls inside
            // afterTextChanged.
            inputAfterText = s.toString();
        }

        @Override
        public void afterTextChanged(Editable s) {
            String tmpStr = s.toString();

            if (tmpStr.length() > 0) {
                name_edit_delete.setVisibility(View.VISIBLE);
                // Longer than five characters reverts the whole edit, a paste included, to the
                // text before it; e.g. typing a sixth character after "abcde" restores "abcde" and
                // puts the cursor at the end. The setText call re-enters this watcher with the
                // restored text.
                if (tmpStr.length() > 5) {
                    Toast.makeText(EditClassRemarkActivity.this, "备注不能长于5个字", Toast.LENGTH_SHORT).show();
                    name_edit.setText(inputAfterText);
                    name_edit.setSelection(name_edit.getText().toString().length());
                }

                // Read back from the box rather than from tmpStr, so that after a revert remark
                // holds the restored text.
                remark = name_edit.getText().toString();
            } else {
                // An empty box hides the delete button and clears remark, so saving then sends an
                // empty alias.
                name_edit_delete.setVisibility(View.GONE);
                name_edit.setHint("请输入备注");
                remark = "";
            }
        }
    };
}
