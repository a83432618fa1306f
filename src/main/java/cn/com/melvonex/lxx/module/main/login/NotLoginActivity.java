/*
 * Verifies a phone number by SMS code before moving to the password-edit screen. Two text watchers
 * keep isPhoneOk and isConfirmNumOk in step with the phone and code fields, and every change
 * repaints the next button from both flags. The code button's callback sends a code request for
 * the number typed at that moment. Once both flags are true, the next button posts the number and
 * code for validation. On a result of 0 it opens EditLoginPasswordActivity with both values and
 * finishes this screen, while failures show toasts and a failed or refused send re-enables the
 * code button.
 */
package cn.com.melvonex.lxx.module.main.login;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.common.utils.NetworkUtils;
import cn.com.melvonex.lxx.common.utils.RegexpUtils;
import cn.com.melvonex.lxx.config.API;
import cn.com.melvonex.lxx.config.callback.JsonCallback;
import cn.com.melvonex.lxx.module.personal.personalinfo.CountDownButton;

import com.lzy.okhttputils.OkHttpUtils;

import okhttp3.Call;
import okhttp3.Response;

public class NotLoginActivity extends BaseInputActivity {

    private ImageView regist_edit_back;
    private EditText regist_new_edit;
    private CountDownButton phone_get_confirm;
    private EditText regist_confirm_edit;
    private Button regist_next;

    /**
     * These flags are written only by the watchers and read by both the click handler and
     * setNextButtonColor, so the button's look and the submit check always use the same state.
     */
    private boolean isPhoneOk = false;
    private boolean isConfirmNumOk = false;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.app_main_nologin_activity);
    }

    @Override
    protected void findViewById() {
        regist_edit_back = (ImageView) findViewById(R.id.regist_edit_back);
        regist_new_edit = (EditText) findViewById(R.id.regist_new_edit);
        phone_get_confirm = (CountDownButton) findViewById(R.id.phone_get_confirm);
        regist_confirm_edit = (EditText) findViewById(R.id.regist_confirm_edit);
        regist_next = (Button) findViewById(R.id.regist_next);
    }

    @Override
    protected void setListener() {
        regist_edit_back.setOnClickListener(listener);
        regist_next.setOnClickListener(listener);
        regist_new_edit.addTextChangedListener(phoneWatcher);
        regist_confirm_edit.addTextChangedListener(confirmWatcher);

        // The button calls back here when pressed, and the request itself is built in
        // getConfirmNum.
        phone_get_confirm.setButtonClickLister(new CountDownButton.ButtonClickLister() {
            @Override
            public void getConfirm() {
                getConfirmNum();
            }
        });
    }

    @Override
    protected void init() {

    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == regist_edit_back.getId()) {
                finish();
            }

            // The checks run in order, so the toast names the first missing input: the phone
            // number first, then the code. The last branch is reached only when both flags are
            // true.
            if (v.getId() == regist_next.getId()) {
                if (!isPhoneOk) {
                    Toast.makeText(NotLoginActivity.this, "手机号填写不正确", Toast.LENGTH_SHORT).show();
                } else if (!isConfirmNumOk) {
                    Toast.makeText(NotLoginActivity.this, "请填写验证码", Toast.LENGTH_SHORT).show();
                } else if (isConfirmNumOk && isPhoneOk) {
                    confirmConfirmNum();
                }
            }
        }
    };

    TextWatcher phoneWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The whole field is rechecked on every edit, so deleting one digit from a valid
            // number clears the flag and passes false to the code button.
            if (RegexpUtils.isMobile(s.toString())) {
                phone_get_confirm.isButtonReady(true);
                isPhoneOk = true;
            } else {
                phone_get_confirm.isButtonReady(false);
                isPhoneOk = false;
            }
            setNextButtonColor();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    TextWatcher confirmWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any non-empty code counts as filled, and its length and digits are left for the
            // server to judge.
            if (s.length() > 0) {
                isConfirmNumOk = true;
            } else {
                isConfirmNumOk = false;
            }
            setNextButtonColor();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * This runs after each flag change so the button looks active only when a click would submit.
     * The click handler still checks the flags itself.
     */
    private void setNextButtonColor() {
        if (isConfirmNumOk && isPhoneOk) {
            regist_next.setBackgroundResource(R.drawable.app_common_button_background_selector);
        } else {
            regist_next.setBackgroundResource(R.drawable.app_common_button_normal);
        }
    }

    /**
     * 获取验证码
     */
    private void getConfirmNum() {
        // With no network no request is made, and the countdown is stopped and the button
        // re-enabled so the user can ask again once connected.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, "当前网络不可用，请检查网络设置", Toast.LENGTH_SHORT).show();
            if (phone_get_confirm != null) {
                phone_get_confirm.stopCountDown();
                phone_get_confirm.setEnabled(true);
            }
        } else {
            // The number is read from the field at send time rather than cached, so it is whatever
            // the field holds when the button is pressed.
            OkHttpUtils.post(API.Personal_Info_Captcha).tag(this)
                    .params("mobile", regist_new_edit.getText().toString())
                    .params("type", "2")
                    .execute(new JsonCallback<Integer>(Integer.class, getApplicationContext()) {

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            Toast.makeText(NotLoginActivity.this, "获取验证码失败", Toast.LENGTH_SHORT).show();
                            if (phone_get_confirm != null) {
                                phone_get_confirm.stopCountDown();
                                phone_get_confirm.setEnabled(true);
                            }
                        }

                        @Override
                        public void onSuccess(Integer s, Call call, Response response) {
                            // A result of 0 means the code was sent. Any other value stops the
                            // countdown and re-enables the button without a message.
                            if (s.equals(0)) {
                                Toast.makeText(NotLoginActivity.this, "验证码已发送，请注意查收", Toast.LENGTH_SHORT).show();
                            } else {
                                if (phone_get_confirm != null) {
                                    phone_get_confirm.stopCountDown();
                                    phone_get_confirm.setEnabled(true);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * 校验验证码
     */
    private void confirmConfirmNum() {
        // Both fields are read again when the request is built, and the values sent are the ones
        // passed on to the next screen.
        final String phoneNum = regist_new_edit.getText().toString();
        final String confirmNum = regist_confirm_edit.getText().toString();
        OkHttpUtils.post(API.VALIDATE_CAPTCHA).tag(this)
                .params("mobile", phoneNum)
                .params("type", "2")
                .params("code", confirmNum)
                .execute(new JsonCallback<Integer>(Integer.class, getApplicationContext()) {
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // Any request or parse error is reported to the user as a wrong code.
                        Toast.makeText(NotLoginActivity.this, "验证码输入错误", Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onSuccess(Integer s, Call call, Response response) {
                        // Only a result of 0 moves on, and any other value leaves the screen as it
                        // is with no message.
                        if (s.equals(0)) {
                            Intent i = new Intent(NotLoginActivity.this, EditLoginPasswordActivity.class);
                            i.putExtra("phoneNum", phoneNum);
                            i.putExtra("confirmNum", confirmNum);
                            startActivity(i);
                            // Finishing here removes this screen, so going back from the password
                            // screen does not return to it.
                            finish();
                        }
                    }
                });
    }
}
