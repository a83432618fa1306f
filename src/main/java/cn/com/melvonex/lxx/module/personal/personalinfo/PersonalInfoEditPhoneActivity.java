/*
 * Lets the user change their mobile number: type a new number, request a verification code through
 * a CountDownButton, type the code, then save. The number watcher checks the text with
 * RegexpUtils.isMobile, arms or disarms the code button and records the number only while it
 * matches. The code watcher records any non-empty text. setSaveButton combines both flags into
 * isSave and recolors the save label. On a server result of 0, saving writes the new number into
 * the locally stored Account and closes the screen. A missing network or a failed request stops
 * the countdown and re-enables the code button.
 */
package cn.com.melvonex.lxx.module.personal.personalinfo;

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
import cn.com.melvonex.lxx.common.utils.NetworkUtils;
import cn.com.melvonex.lxx.common.utils.RegexpUtils;
import cn.com.melvonex.lxx.config.API;
import cn.com.melvonex.lxx.config.callback.JsonCallback;
import cn.com.melvonex.lxx.module.account.Account;
import cn.com.melvonex.lxx.module.account.AccountUtils;

import com.lzy.okhttputils.OkHttpUtils;

import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 修改用户手机号码
 */
public class PersonalInfoEditPhoneActivity extends BaseActivity {
    private ImageView phone_edit_back;
    private CountDownButton phone_get_confirm;
    private TextView phone_edit_save;
    private EditText phone_new_edit;
    private EditText phone_confirm_edit;

    /**
     * isPhoneNumOk follows the regex result and isConfirmNumOk follows whether the code field has
     * text. isSave is their AND.
     */
    private boolean isPhoneNumOk = false;
    private boolean isConfirmNumOk = false;
    private boolean isSave = false;

    /**
     * Each string is updated only when its field passes its check, so it can keep an older value
     * after the field becomes invalid. The flags then block both the save and the code request.
     */
    private String user_phone_num = "";
    private String user_confirm_num = "";

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.personal_personalinfo_edit_phone);
    }

    @Override
    protected void findViewById() {
        phone_edit_back = (ImageView) findViewById(R.id.phone_edit_back);
        phone_get_confirm = (CountDownButton) findViewById(R.id.phone_get_confirm);
        phone_edit_save = (TextView) findViewById(R.id.phone_edit_save);
        phone_new_edit = (EditText) findViewById(R.id.phone_new_edit);
        phone_confirm_edit = (EditText) findViewById(R.id.phone_confirm_edit);
    }

    @Override
    protected void setListener() {
        phone_edit_back.setOnClickListener(listener);
        phone_edit_save.setOnClickListener(listener);
        phone_new_edit.addTextChangedListener(phone_text_watcher);
        phone_confirm_edit.addTextChangedListener(phone_confirm_watcher);
        // The code request goes through the button's own callback rather than the shared click
        // listener.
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

    /**
     * When isSave is false, a save tap does nothing and shows no message.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == phone_edit_back.getId()) {
                finish();
            } else if (v.getId() == phone_edit_save.getId()) {
                if (isSave) {
                    upDatePhoneNum();
                }
            }
        }
    };

    TextWatcher phone_text_watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Whenever the text stops matching, the code button is disarmed and the stored number
            // is left unchanged.
            if (RegexpUtils.isMobile(s.toString())) {
                phone_get_confirm.isButtonReady(true);
                isPhoneNumOk = true;
                user_phone_num = phone_new_edit.getText().toString();
            } else {
                phone_get_confirm.isButtonReady(false);
                isPhoneNumOk = false;
            }
            setSaveButton();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    TextWatcher phone_confirm_watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only non-emptiness is checked. The code's content and length are left to the server.
            if (s.length() > 0) {
                isConfirmNumOk = true;
                user_confirm_num = phone_confirm_edit.getText().toString();
            } else {
                isConfirmNumOk = false;
            }
            setSaveButton();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * White when both flags are true, pale blue otherwise. The label stays clickable, and the
     * listener checks isSave itself.
     */
    public void setSaveButton() {
        if (isPhoneNumOk && isConfirmNumOk) {
            isSave = true;
            phone_edit_save.setTextColor(Color.parseColor("#ffffff"));
        } else {
            isSave = false;
            phone_edit_save.setTextColor(Color.parseColor("#c6e8ff"));
        }
    }

    /**
     * Uses user_phone_num, which the number watcher set while the field matched. Without a
     * network, no request is sent and the button is reset so the user can retry.
     */
    private void getConfirmNum() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, "当前网络不可用，请检查网络设置", Toast.LENGTH_SHORT).show();
            if (phone_get_confirm != null) {
                phone_get_confirm.stopCountDown();
                phone_get_confirm.setEnabled(true);
            }
        } else {
            //请求接口获取验证码
            OkHttpUtils.post(API.Personal_Info_Captcha)
                    .tag(this)
                    .params("mobile", user_phone_num)
                    .params("type", "1")
                    .execute(new JsonCallback<Integer>(Integer.class, getApplicationContext()) {
                        // The null check matters because onDestroy clears the button field and a
                        // response can arrive after the screen is gone.
                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            Toast.makeText(PersonalInfoEditPhoneActivity.this, "获取验证码失败", Toast.LENGTH_SHORT).show();
                            if (phone_get_confirm != null) {
                                phone_get_confirm.stopCountDown();
                                phone_get_confirm.setEnabled(true);
                            }
                        }

                        @Override
                        public void onSuccess(Integer integer, Call call, Response response) {
                            // On 0, only a toast is shown and the countdown keeps running. Any
                            // other value resets the button silently.
                            if (integer.equals(0)) {
                                if (phone_get_confirm != null) {
                                    Toast.makeText(PersonalInfoEditPhoneActivity.this, "验证码已发送，请注意查收", Toast.LENGTH_SHORT).show();
                                }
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
     * Even though this is the save path, a missing network also resets the code button.
     */
    private void upDatePhoneNum() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, "当前网络不可用，请检查网络设置", Toast.LENGTH_SHORT).show();
            if (phone_get_confirm != null) {
                phone_get_confirm.stopCountDown();
                phone_get_confirm.setEnabled(true);
            }
        } else {
            //请求接口修改手机号码
            OkHttpUtils.post(API.Personal_Info_Update)
                    .tag(this)
                    .params("jsonStr", "{mobile:" + JSONObject.quote(user_phone_num) + ",captcha:" + JSONObject.quote(user_confirm_num) + "}")
                    .execute(new JsonCallback<Integer>(Integer.class, getApplicationContext()) {
                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            Toast.makeText(PersonalInfoEditPhoneActivity.this, "修改手机号失败", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuccess(Integer integer, Call call, Response response) {
                            if (integer.equals(0)) {
                                // The local account copy is changed only after the server reports
                                // 0, keeping the stored number in step with the server.
                                Account account = AccountUtils.getLoginAccount(PersonalInfoEditPhoneActivity.this);
                                account.setMobileNo(user_phone_num);
                                AccountUtils.saveAccount(PersonalInfoEditPhoneActivity.this, account);
                                finish();
                            }
                        }
                    });
        }
    }

    /**
     * Clearing the field makes the null checks in the pending callbacks skip their button calls
     * after the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (phone_get_confirm != null) {
            phone_get_confirm = null;
        }
    }
}
