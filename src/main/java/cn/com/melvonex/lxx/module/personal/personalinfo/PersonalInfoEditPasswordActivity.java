/*
 * Lets the user change their password through three text fields (old, new and confirmation) and
 * posts them to the server. Each field's TextWatcher keeps a string copy and a non-empty flag,
 * shows or hides that field's clear icon, and calls setSaveButton to recolor the save label and
 * set isSave from the three flags. The click listener handles back, save and the three clear
 * icons. Save runs its checks in a fixed order before updateUserPassword sends the request, and
 * only a server result of 0 closes the screen.
 */
package cn.com.melvonex.lxx.module.personal.personalinfo;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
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

import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 修改用户密码
 */

public class PersonalInfoEditPasswordActivity extends BaseActivity {
    private ImageView password_edit_back;
    private TextView password_edit_save;
    private EditText password_edit_old;
    private ImageView password_edit_delete_old;
    private EditText password_edit_new;
    private ImageView password_edit_delete_new;
    private EditText password_edit_c;
    private ImageView password_edit_delete_c;

    /**
     * One flag per field, true while that field's raw text has at least one character. isSave is
     * true only when all three are.
     */
    private boolean isOldSave = false;
    private boolean isNewSave = false;
    private boolean isConfireSave = false;
    private boolean isSave = false;

    /**
     * Latest text of each field, refreshed on every keystroke. Only the old password is trimmed,
     * so the old-password empty check catches an all-space entry, while spaces in the new or
     * confirmation text are caught by checkHasSpace.
     */
    private String oldPassword = "";
    private String newPassword = "";
    private String comfirePassword = "";

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.personal_personalinfo_edit_password);
    }

    @Override
    protected void findViewById() {
        password_edit_back = (ImageView) findViewById(R.id.password_edit_back);
        password_edit_save = (TextView) findViewById(R.id.password_edit_save);
        password_edit_old = (EditText) findViewById(R.id.password_edit_old);
        password_edit_delete_old = (ImageView) findViewById(R.id.password_edit_delete_old);
        password_edit_new = (EditText) findViewById(R.id.password_edit_new);
        password_edit_delete_new = (ImageView) findViewById(R.id.password_edit_delete_new);
        password_edit_c = (EditText) findViewById(R.id.password_edit_c);
        password_edit_delete_c = (ImageView) findViewById(R.id.password_edit_delete_c);
    }

    @Override
    protected void setListener() {
        password_edit_back.setOnClickListener(listener);
        password_edit_save.setOnClickListener(listener);
        password_edit_old.addTextChangedListener(password_edit_old_wacher);
        password_edit_delete_old.setOnClickListener(listener);
        password_edit_new.addTextChangedListener(password_edit_new_wacher);
        password_edit_delete_new.setOnClickListener(listener);
        password_edit_c.addTextChangedListener(password_edit_c_wacher);
        password_edit_delete_c.setOnClickListener(listener);
    }

    @Override
    protected void init() {

    }

    /**
     * Shared by back, save and the three clear icons, which are told apart by comparing view ids.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == password_edit_back.getId()) {
                finish();
            } else if (v.getId() == password_edit_save.getId()) {
                // Checks run in this order and stop at the first failure. Example: old field "  "
                // has length 2, so isOldSave is true, but it trims to "" and the second toast
                // fires. New field "  " is not empty, so it passes the first check and is stopped
                // by the space check instead.
                if (TextUtils.isEmpty(newPassword)) {
                    Toast.makeText(PersonalInfoEditPasswordActivity.this, "新密码不能全为空格", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(oldPassword)) {
                    Toast.makeText(PersonalInfoEditPasswordActivity.this, "旧密码不能全为空格", Toast.LENGTH_SHORT).show();
                } else if (checkHasSpace(newPassword)||checkHasSpace(comfirePassword)) {
                    Toast.makeText(PersonalInfoEditPasswordActivity.this, "新密码中不能含有空格", Toast.LENGTH_SHORT).show();
                } else {
                    // An empty confirmation never equals a non-empty new password, so it ends in
                    // the mismatch toast rather than a silent no-op.
                    if (newPassword.equals(comfirePassword)) {
                        if (isSave) {
                            updateUserPassword();
                        }
                    } else {
                        Toast.makeText(PersonalInfoEditPasswordActivity.this, "两次密码输入不一致", Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (v.getId() == password_edit_delete_old.getId()) {
                // Setting the text to "" fires this field's TextWatcher, which clears the flag,
                // hides the icon and updates the save color. The same holds for the other two
                // clear icons.
                password_edit_old.setText("");
            } else if (v.getId() == password_edit_delete_new.getId()) {
                password_edit_new.setText("");
            } else if (v.getId() == password_edit_delete_c.getId()) {
                password_edit_c.setText("");
            }
        }
    };

    TextWatcher password_edit_old_wacher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        // setSaveButton reads only the flags, so storing the string after calling it does not
        // change the button state.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() > 0) {
                isOldSave = true;
                password_edit_delete_old.setVisibility(View.VISIBLE);
            } else {
                isOldSave = false;
                password_edit_delete_old.setVisibility(View.GONE);
            }
            setSaveButton();
            // Trimmed so that whitespace-only input is treated as empty by the save check.
            oldPassword = s.toString().trim();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    TextWatcher password_edit_new_wacher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() > 0) {
                isNewSave = true;
                password_edit_delete_new.setVisibility(View.VISIBLE);
            } else {
                isNewSave = false;
                password_edit_delete_new.setVisibility(View.GONE);
            }
            setSaveButton();
            // Stored untrimmed, so leading or trailing spaces stay in and are rejected by
            // checkHasSpace on save.
            newPassword = s.toString();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    TextWatcher password_edit_c_wacher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() > 0) {
                isConfireSave = true;
                password_edit_delete_c.setVisibility(View.VISIBLE);
            } else {
                isConfireSave = false;
                password_edit_delete_c.setVisibility(View.GONE);
            }
            setSaveButton();
            comfirePassword = s.toString();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };


    /**
     * Sends all three values in a single jsonStr form parameter built by concatenation with bare,
     * unquoted keys. The request is tagged with this activity.
     */
    private void updateUserPassword() {
        // 值经过转义，避免密码中的引号或反斜杠破坏 JSON
        OkHttpUtils.post(API.Personal_Info_Update)
                .tag(this)
                .params("jsonStr", "{password:" + JSONObject.quote(newPassword) + ",oldPassword:" + JSONObject.quote(oldPassword) + ",confirmPassword:" + JSONObject.quote(comfirePassword) + "}")
                .execute(new JsonCallback<Integer>(Integer.class, getApplicationContext()) {
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        Toast.makeText(PersonalInfoEditPasswordActivity.this, "修改用户密码失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(Integer integer, Call call, Response response) {
                        // Only 0 counts as success. Any other result leaves the screen open with
                        // no message, and a transport failure goes to onError instead.
                        if (integer.equals(0)) {
                            Toast.makeText(PersonalInfoEditPasswordActivity.this, "修改密码成功", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                });
    }

    /**
     * White when all three fields have text, pale blue otherwise. Only the color and isSave change
     * and the label stays clickable, so the click listener still validates on its own.
     */
    public void setSaveButton() {
        if (isOldSave && isNewSave && isConfireSave) {
            isSave = true;
            password_edit_save.setTextColor(Color.parseColor("#ffffff"));
        } else {
            isSave = false;
            password_edit_save.setTextColor(Color.parseColor("#c6e8ff"));
        }
    }

    /**
     * 检查字符串中是否含有空格
     *
     * @param str 要检查的字符串
     * @return 含有空格
     */
    public boolean checkHasSpace(String str) {
        // Null or empty input returns false without looping. Only the ASCII space ' ' matches, so
        // tabs or other whitespace characters do not count. Example: "ab c" returns true at index
        // 2.
        if (str == null || str.length() <= 0) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) == ' ') {
                return true;
            }
        }
        return false;
    }

}
