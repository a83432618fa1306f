/*
 * Screen for setting a new login password, used with a phone number and code passed in by the
 * launching intent. Two text watchers track whether each password field has any text. Those flags
 * switch the submit button's background and gate the submit click. A submit that passes the local
 * checks posts the phone number, code and both passwords to the password-update endpoint. The
 * screen closes only when the server answers 0. The listeners and init use the views looked up in
 * findViewById, so that lookup has to run before them.
 */
package cn.com.melvonex.lxx.module.main.login;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.config.API;
import cn.com.melvonex.lxx.config.callback.JsonCallback;

import com.lzy.okhttputils.OkHttpUtils;

import okhttp3.Call;
import okhttp3.Response;

public class EditLoginPasswordActivity extends BaseInputActivity {

    private ImageView app_common_back;

    private TextView app_common_title;

    private EditText password_edit;

    private EditText confirm_password_edit;

    private Button edit_password_ok;

    /**
     * Read once from the launching intent in init and reused on every submit; getStringExtra gives
     * null when the extra is absent, and that value is posted as is.
     */
    private String phoneNum;

    private String confirmNum;

    /**
     * Each flag is true while its field holds at least one character. Together they gate both the
     * button background and the submit click.
     */
    private boolean isPasswordOk = false;

    private boolean isConfirmPasswordOk = false;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.app_main_edit_loginpassword_activity);
    }

    @Override
    protected void findViewById() {
        app_common_back = (ImageView) findViewById(R.id.app_common_back);
        app_common_title = (TextView) findViewById(R.id.app_common_title);
        password_edit = (EditText) findViewById(R.id.password_edit);
        confirm_password_edit = (EditText) findViewById(R.id.confirm_password_edit);
        edit_password_ok = (Button) findViewById(R.id.edit_password_ok);
    }

    @Override
    protected void setListener() {
        app_common_back.setOnClickListener(listener);
        password_edit.addTextChangedListener(passwordWacher);
        confirm_password_edit.addTextChangedListener(confirmPasswordWacher);
        edit_password_ok.setOnClickListener(listener);
    }

    @Override
    protected void init() {
        app_common_title.setText("新密码");
        phoneNum = getIntent().getStringExtra("phoneNum");
        confirmNum = getIntent().getStringExtra("confirmNum");
    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == app_common_back.getId()) {
                finish();
            }
            if (v.getId() == edit_password_ok.getId()) {
                // While either field is empty nothing happens. Only the first field is trimmed and
                // checked for blanks and length: "  abc  " trims to 3 and is refused, while
                // "abcdef " trims to 6 and passes.
                if (isPasswordOk && isConfirmPasswordOk) {
                    if (password_edit.getText().toString().trim().equals("")) {
                        Toast.makeText(EditLoginPasswordActivity.this, "密码不能全为空格", Toast.LENGTH_SHORT).show();
                    } else if (password_edit.getText().toString().trim().length() < 6) {
                        Toast.makeText(EditLoginPasswordActivity.this, "密码不能少于6位", Toast.LENGTH_SHORT).show();
                    } else if (password_edit.getText().toString().equals(confirm_password_edit.getText().toString())) {
                        updatePassWord();
                    } else {
                        Toast.makeText(EditLoginPasswordActivity.this, "两次密码输入不一致", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    };

    TextWatcher passwordWacher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any character counts, a space included; the real validation waits for the click
            // handler.
            if (s.length() > 0) {
                isPasswordOk = true;
            } else {
                isPasswordOk = false;
            }
            setNextButtonColor();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    TextWatcher confirmPasswordWacher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() > 0) {
                isConfirmPasswordOk = true;
            } else {
                isConfirmPasswordOk = false;
            }
            setNextButtonColor();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Only the background changes, so the button stays clickable while grey; the click handler
     * rechecks the same two flags.
     */
    private void setNextButtonColor() {
        if (isPasswordOk && isConfirmPasswordOk) {
            edit_password_ok.setBackgroundResource(R.drawable.app_common_button_background_selector);
        } else {
            edit_password_ok.setBackgroundResource(R.drawable.app_common_button_normal);
        }
    }

    /**
     * The request is tagged with this activity, and the JSON response is parsed into an Integer
     * result code.
     */
    private void updatePassWord() {
        OkHttpUtils.post(API.USER_UPDATE_PASSWORD)
                .tag(this)
                .params("mobileNo", phoneNum)
                .params("code", confirmNum)
                .params("password", password_edit.getText().toString())
                .params("confirmPassword", confirm_password_edit.getText().toString())
                .execute(new JsonCallback<Integer>(Integer.class, getApplicationContext()) {
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        Toast.makeText(EditLoginPasswordActivity.this, "修改密码失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(Integer integer, Call call, Response response) {
                        // Only a result of 0 counts as success; any other value leaves the screen
                        // open with no message.
                        if (integer.equals(0)) {
                            Toast.makeText(EditLoginPasswordActivity.this, "修改密码成功", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                });
    }
}
