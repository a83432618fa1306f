/*
 * Registration form that collects a name, a password entered twice and a sex, for a phone number
 * passed in by the launching intent. Text watchers and the two checkbox listeners keep a set of
 * readiness flags and the sex string current. After each change they recolour the submit button. A
 * submit click passes through the flag gate, a trimmed name check, a password equality check, a
 * two-second throttle and a sex check, in that order. Only then is the registration request
 * posted. A server result of 0 sends the user back to LoginActivity with the activities above it
 * cleared.
 */
package cn.com.melvonex.lxx.module.main.login;

import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.config.API;
import cn.com.melvonex.lxx.config.callback.JsonCallback;

import com.lzy.okhttputils.OkHttpUtils;

import java.util.Calendar;

import okhttp3.Call;
import okhttp3.Response;

public class EditRegistInfoActivity extends BaseInputActivity {

    private ImageView app_common_back;

    private TextView app_common_title;

    private EditText name_edit;

    private EditText password_edit;

    private EditText confirm_password_edit;

    private LinearLayout cb_man_ly;

    private LinearLayout cb_woman_ly;

    private CheckBox cb_man;

    private TextView cb_man_tv;

    private CheckBox cb_woman;

    private TextView cb_woman_tv;

    private Button edit_regist_ok;

    private String phoneNum;

    private boolean isNameOk = false;

    private boolean isPasswordOk = false;

    private boolean isConfirmPasswordOk = false;

    /**
     * Holds the chosen sex label, or an empty string when neither box is checked. Only the two
     * checkbox listeners write it; the button colour, the click check and the request read it.
     */
    private String sex = "";

    /**
     * Minimum gap in milliseconds between accepted submit attempts, compared with the wall-clock
     * time of each click.
     */
    public static final int MIN_CLICK_DELAY_TIME = 2000;

    /**
     * Starts at 0, so the first click always passes, because the current time in milliseconds is
     * far above 2000.
     */
    private long lastClickTime = 0;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.app_main_edit_regist_activity);
    }

    @Override
    protected void findViewById() {
        app_common_back = (ImageView) findViewById(R.id.app_common_back);
        app_common_title = (TextView) findViewById(R.id.app_common_title);
        name_edit = (EditText) findViewById(R.id.name_edit);
        password_edit = (EditText) findViewById(R.id.password_edit);
        confirm_password_edit = (EditText) findViewById(R.id.confirm_password_edit);
        edit_regist_ok = (Button) findViewById(R.id.edit_regist_ok);
        cb_man_ly = (LinearLayout) findViewById(R.id.cb_man_ly);
        cb_woman_ly = (LinearLayout) findViewById(R.id.cb_woman_ly);
        cb_man = (CheckBox) findViewById(R.id.cb_man);
        cb_woman = (CheckBox) findViewById(R.id.cb_woman);
        cb_man_tv = (TextView) findViewById(R.id.cb_man_tv);
        cb_woman_tv = (TextView) findViewById(R.id.cb_woman_tv);
    }

    @Override
    protected void setListener() {
        app_common_back.setOnClickListener(listener);
        name_edit.addTextChangedListener(nameWatcher);
        password_edit.addTextChangedListener(passwordWacher);
        confirm_password_edit.addTextChangedListener(confirmPasswordWacher);
        edit_regist_ok.setOnClickListener(listener);
        cb_man_ly.setOnClickListener(listener);
        cb_woman_ly.setOnClickListener(listener);
        cb_man.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // If the woman box was checked, unchecking it runs its listener, which sets
                    // sex to empty. Sex is assigned only after this call, so that clearing is
                    // overwritten with the man value.
                    cb_woman.setChecked(false);
                    cb_woman_tv.setTextColor(Color.parseColor("#999999"));
                    cb_man_tv.setTextColor(Color.parseColor("#37aeff"));
                    sex = "男";
                } else {
                    // Tapping the checked box again clears sex as well, which greys the button.
                    cb_man_tv.setTextColor(Color.parseColor("#999999"));
                    sex = "";
                }
                setNextButtonColor();
            }
        });
        cb_woman.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // This mirrors the man listener, and it relies on the same ordering so that
                    // sex ends up holding the woman value.
                    cb_man.setChecked(false);
                    cb_man_tv.setTextColor(Color.parseColor("#999999"));
                    cb_woman_tv.setTextColor(Color.parseColor("#37aeff"));
                    sex = "女";
                } else {
                    cb_woman_tv.setTextColor(Color.parseColor("#999999"));
                    sex = "";
                }
                setNextButtonColor();
            }
        });
    }

    @Override
    protected void init() {
        app_common_title.setText("填写资料");
        phoneNum = getIntent().getStringExtra("phoneNum");
    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == app_common_back.getId()) {
                finish();
            }
            if (v.getId() == edit_regist_ok.getId()) {
                // Sex is not part of this gate; checkSexAndUserType tests it later and shows its
                // own prompt.
                if (isNameOk && isPasswordOk && isConfirmPasswordOk) {
                    // The watcher accepts spaces, so a name made only of spaces is caught here by
                    // trimming.
                    if ("".equals(name_edit.getText().toString().trim())) {
                        Toast.makeText(EditRegistInfoActivity.this, "姓名不能全为空格", Toast.LENGTH_SHORT).show();
                    } else if (password_edit.getText().toString().equals(confirm_password_edit.getText().toString())) {
                        // Example: a click at time 10000 with lastClickTime 0 passes, since 10000
                        // > 2000. A second click at 11500 differs by 1500 and is silently ignored.
                        long currentTime = Calendar.getInstance().getTimeInMillis();
                        if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
                            // The timestamp is stored before the sex check, so a click refused for
                            // missing sex still blocks another attempt for two seconds.
                            lastClickTime = currentTime;
                            if (checkSexAndUserType()) {
                                registToService();
                            }
                        }
                    } else {
                        Toast.makeText(EditRegistInfoActivity.this, "两次密码输入不一致", Toast.LENGTH_SHORT).show();
                    }
                }
            }
            // Tapping a row toggles its checkbox through performClick, which fires that box's
            // onCheckedChanged listener.
            if (v.getId() == cb_man_ly.getId()) {
                cb_man.performClick();
            }
            if (v.getId() == cb_woman_ly.getId()) {
                cb_woman.performClick();
            }
        }
    };

    TextWatcher nameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The raw length is used, so a single space counts as a name here.
            if (s.length() > 0) {
                isNameOk = true;
            } else {
                isNameOk = false;
            }
            setNextButtonColor();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    TextWatcher passwordWacher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Six raw characters are enough, spaces included; unlike the name, the passwords get
            // no trimmed check on click.
            if (s.length() >= 6) {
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
            if (s.length() >= 6) {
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

    private void setNextButtonColor() {
        // The button looks active only when all three text flags hold and a sex is chosen.
        if (isNameOk && isPasswordOk && isConfirmPasswordOk && !TextUtils.isEmpty(sex)) {
            edit_regist_ok.setBackgroundResource(R.drawable.app_common_button_background_selector);
        } else {
            edit_regist_ok.setBackgroundResource(R.drawable.app_common_button_normal);
        }
    }

    /**
     * Returns true only when a sex is set; otherwise it shows a prompt and returns false. It
     * checks sex alone.
     */
    private boolean checkSexAndUserType() {
        boolean flag = false;
        if ("".equals(sex)) {
            Toast.makeText(EditRegistInfoActivity.this, "请选择性别", Toast.LENGTH_SHORT).show();
        } else {
            flag = true;
        }
        return flag;
    }

    private void registToService() {
        // Posts the untrimmed name, the phone number from the intent, the sex label and the
        // password. The confirmation is not sent, since its equality was checked on click.
        OkHttpUtils.post(API.USER_REGISTER)
                .tag(this)
                .params("userName", name_edit.getText().toString())
                .params("mobileNo", phoneNum)
                .params("sex", sex)
                .params("password", password_edit.getText().toString())
                .execute(new JsonCallback<Integer>(Integer.class, getApplicationContext()) {
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        Toast.makeText(EditRegistInfoActivity.this, "注册失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(Integer integer, Call call, Response response) {
                        // Only a result of 0 counts as success; any other value leaves the form
                        // open with no message.
                        if (integer.equals(0)) {
                            Toast.makeText(EditRegistInfoActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(EditRegistInfoActivity.this, LoginActivity.class);
                            /**
                             * 跳到登录界面，清除历史记录
                             * */
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            // The finish call closes this screen even when no LoginActivity sat
                            // below it to be cleared back to.
                            finish();
                        }
                    }
                });
    }
}
