/*
 * Runs the first step of sign-up: it checks the phone number, requests and validates an SMS code,
 * and requires the agreement box to be ticked. Watchers on the two fields and the checkbox
 * listener update isPhoneOk, isConfirmNumOk and isAgreeProtal, and every change repaints the next
 * button from all three. Unlike a read at click time, the watchers cache the accepted number and
 * code in user_phone_num and user_phone_confirm_code, and both requests send those cached values.
 * init builds the agreement sentence, whose bracketed part opens UserAgreementActivity. A
 * validated code opens EditRegistInfoActivity with the number, and this screen stays open behind
 * it.
 */
package cn.com.melvonex.lxx.module.main.login;

import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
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

public class RegistActivity extends BaseInputActivity {

    private ImageView regist_edit_back;
    private EditText regist_new_edit;
    private CountDownButton phone_get_confirm;
    private EditText regist_confirm_edit;
    private CheckBox regist_protal_cb;
    private TextView regist_explain;
    private Button regist_next;

    /**
     * All three flags must be true for the next button to look active and for a click to submit.
     */
    private boolean isPhoneOk = false;
    private boolean isConfirmNumOk = false;
    private boolean isAgreeProtal = false;

    //获取信息
    private String user_phone_num;
    /**
     * Both strings are written only when the input passes its watcher's check, and they are not
     * cleared when the field later fails. Until the first pass they stay null, and the requests
     * send an empty string in their place.
     */
    private String user_phone_confirm_code;



    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.app_main_regist_activity);
    }

    @Override
    protected void findViewById() {
        regist_edit_back = (ImageView) findViewById(R.id.regist_edit_back);
        regist_new_edit = (EditText) findViewById(R.id.regist_new_edit);
        phone_get_confirm = (CountDownButton) findViewById(R.id.phone_get_confirm);
        regist_confirm_edit = (EditText) findViewById(R.id.regist_confirm_edit);
        regist_protal_cb = (CheckBox) findViewById(R.id.regist_protal_cb);
        regist_explain = (TextView) findViewById(R.id.regist_explain);
        regist_next = (Button) findViewById(R.id.regist_next);
    }

    @Override
    protected void setListener() {
        regist_edit_back.setOnClickListener(listener);
        regist_next.setOnClickListener(listener);
        regist_new_edit.addTextChangedListener(phoneWatcher);
        regist_confirm_edit.addTextChangedListener(confirmWatcher);

        phone_get_confirm.setButtonClickLister(new CountDownButton.ButtonClickLister() {
            @Override
            public void getConfirm() {
                getConfirmNum();
            }
        });

        // Ticking or unticking the box updates the flag and repaints the button immediately, just
        // as the field watchers do.
        regist_protal_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isAgreeProtal = isChecked;
                setNextButtonColor();
            }
        });
    }

    @Override
    protected void init() {

        String str001 = "已阅读并同意《用户使用协议》";
        String str002 = "《用户使用协议》";
        // The span covers the bracketed title. Here the prefix is 6 characters and the title is 8,
        // so start is 6 and end is 14, which runs to the end of the 14-character string.
        int start = str001.indexOf(str002);
        int end = start + str002.length();

        SpannableString spannableString = new SpannableString(str001);
        // Tapping the linked title opens the agreement screen on top of this one, so returning
        // keeps the form as it was.
        spannableString.setSpan(new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                Intent i = new Intent(RegistActivity.this, UserAgreementActivity.class);
                startActivity(i);
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The same range is coloured, so only the clickable part is highlighted.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#38ADFF")), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The text is appended, so it follows any text the view already holds from the layout.
        regist_explain.append(spannableString);
        // LinkMovementMethod is what passes taps on to the ClickableSpan; without it the span does
        // not react.
        regist_explain.setMovementMethod(LinkMovementMethod.getInstance());
        // These calls come after setMovementMethod, which turns focus and click handling back on
        // for the view. The order is what keeps them off, leaving the span as the only thing that
        // responds to taps.
        regist_explain.setFocusable(false);
        regist_explain.setClickable(false);
        regist_explain.setLongClickable(false);
    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == regist_edit_back.getId()) {
                finish();
            }

            // The checks run in order: phone number, then code, then agreement. Each failure shows
            // a toast for the first problem only.
            if (v.getId() == regist_next.getId()) {
                if (!isPhoneOk) {
                    Toast.makeText(RegistActivity.this, "手机号填写不正确", Toast.LENGTH_SHORT).show();
                } else if (!isConfirmNumOk) {
                    Toast.makeText(RegistActivity.this, "请填写验证码", Toast.LENGTH_SHORT).show();
                } else if (!isAgreeProtal) {
                    Toast.makeText(RegistActivity.this, "请勾选协议", Toast.LENGTH_SHORT).show();
                } else if (isAgreeProtal && isConfirmNumOk && isPhoneOk) {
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
            if (RegexpUtils.isMobile(s.toString())) {
                phone_get_confirm.isButtonReady(true);
                // The number is cached only when it passes the mobile check, and both requests
                // later send this value.
                user_phone_num = regist_new_edit.getText().toString();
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
            if (s.length() > 0) {
                isConfirmNumOk = true;
                // The code is cached on each non-empty edit. Emptying the field clears only the
                // flag, but the click check stops submission anyway.
                user_phone_confirm_code = regist_confirm_edit.getText().toString();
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
     * This runs after each change to any of the three flags, so the button looks active only when
     * all of them are true.
     */
    private void setNextButtonColor() {
        if (isConfirmNumOk && isAgreeProtal && isPhoneOk) {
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
        // re-enabled so the user can try again.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, "当前网络不可用，请检查网络设置", Toast.LENGTH_SHORT).show();
            if (phone_get_confirm != null) {
                phone_get_confirm.stopCountDown();
                phone_get_confirm.setEnabled(true);
            }
        } else {
            // The cached number is sent rather than the field's current text. The type value sent
            // here is the same one used in confirmConfirmNum.
            OkHttpUtils.post(API.Personal_Info_Captcha).tag(this)
                    .params("mobile", null == user_phone_num ? "" : user_phone_num)
                    .params("type", "0")
                    .execute(new JsonCallback<Integer>(Integer.class, getApplicationContext()) {

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            Toast.makeText(RegistActivity.this, "获取验证码失败", Toast.LENGTH_SHORT).show();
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
                                Toast.makeText(RegistActivity.this, "验证码已发送，请注意查收", Toast.LENGTH_SHORT).show();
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
        // The cached number and code are sent with the same type as the send request, and null
        // caches become empty strings.
        OkHttpUtils.post(API.VALIDATE_CAPTCHA).tag(this)
                .params("mobile", null == user_phone_num ? "" : user_phone_num)
                .params("type", "0")
                .params("code", null == user_phone_confirm_code ? "" : user_phone_confirm_code)
                .execute(new JsonCallback<Integer>(Integer.class, getApplicationContext()) {
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // Any request or parse error is reported to the user as a wrong code.
                        Toast.makeText(RegistActivity.this, "验证码输入错误", Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onSuccess(Integer s, Call call, Response response) {
                        // Only a result of 0 moves on, and only the number is passed to the next
                        // screen. This activity is not finished, so going back returns here with
                        // the fields still filled.
                        if (s.equals(0)) {
                            Intent i = new Intent(RegistActivity.this, EditRegistInfoActivity.class);
                            i.putExtra("phoneNum", user_phone_num);
                            startActivity(i);
                        }
                    }
                });
    }


}
