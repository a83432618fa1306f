/*
 * Lets a logged-in user send a request to join a class, identified by the "classId" intent extra,
 * with an application message and a required student number. init pre-fills the message using the
 * account's user name. Two text watchers strip emoji input from the two fields, keep the
 * isContent/isNum flags and the content/studentNum strings current, and recolour the send button.
 * Tapping send while both flags are true runs addClass, with repeat taps inside a one-second
 * window ignored. addClass posts the form and closes the screen once the server answers
 * successfully.
 */
package cn.com.melvonex.lxx.module.address;

import android.graphics.Color;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.base.BaseActivity;
import cn.com.melvonex.lxx.common.utils.StringUtils;
import cn.com.melvonex.lxx.config.API;
import cn.com.melvonex.lxx.config.callback.JsonCallback;
import cn.com.melvonex.lxx.module.account.Account;
import cn.com.melvonex.lxx.module.account.AccountUtils;

import com.lzy.okhttputils.OkHttpUtils;

import java.util.Calendar;

import okhttp3.Call;
import okhttp3.Response;

public class AddressAddClassConfirmActivity extends BaseActivity {

    private ImageView app_common_back;
    private TextView app_common_title;
    private TextView app_common_edit;
    private EditText name_edit;
    private ImageView name_edit_delete;
    private ImageView name_edit_delete_remark;
    private EditText name_edit_remark;
    private TextView add_class_title;

    /**
     * Both flags must be true before the send button accepts a tap; each text watcher sets its own
     * flag from whether its field is empty.
     */
    private boolean isContent = false;
    private boolean isNum = false;

    private Account account;//个人信息

    /**
     * Stays -1 when the launching intent carries no "classId" extra, because -1 is the default
     * passed to getLongExtra in init.
     */
    private long classId = -1;


    /**
     * These mirror the two fields as the watchers see them and are what addClass posts, so the
     * request uses whatever text was last recorded here.
     */
    private String content = "";
    private String studentNum = "";

    /**
     * Debounce window in milliseconds for the send button; lastClickTime holds the time of the
     * last tap that was accepted.
     */
    private int MIN_CLICK_DELAY_TIME = 1000;
    private long lastClickTime = 0;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.address_add_class_confirm_activity);
    }

    @Override
    protected void findViewById() {
        name_edit_delete_remark = (ImageView) findViewById(R.id.name_edit_delete_remark);
        name_edit_remark = (EditText) findViewById(R.id.name_edit_remark);
        app_common_back = (ImageView) findViewById(R.id.app_common_back);
        app_common_title = (TextView) findViewById(R.id.app_common_title);
        app_common_edit = (TextView) findViewById(R.id.app_common_edit);
        name_edit = (EditText) findViewById(R.id.name_edit);
        name_edit_delete = (ImageView) findViewById(R.id.name_edit_delete);
        add_class_title = (TextView) findViewById(R.id.add_class_title);
    }

    @Override
    protected void setListener() {
        app_common_back.setOnClickListener(listener);
        app_common_edit.setOnClickListener(listener);
        name_edit_delete.setOnClickListener(listener);
        name_edit.addTextChangedListener(edit_name_watcher);
        name_edit_remark.addTextChangedListener(edit_num_watcher);
        name_edit_delete_remark.setOnClickListener(listener);
    }

    @Override
    protected void init() {
        app_common_title.setText("申请验证");
        app_common_edit.setText("发送");
        add_class_title.setText("请输入学号（必填）");
        name_edit_delete_remark.setVisibility(View.GONE);

        // The detail screen supplies this value when the user taps its add button.
        classId = getIntent().getLongExtra("classId", -1);

        if (AccountUtils.isLogin(this)) {
            account = AccountUtils.getLoginAccount(this);
            // The default message is only built when a login account exists; otherwise content
            // stays empty and the user must type a message before sending.
            content = "我是" + account.getUserName() + ",请老师批准我加入。";
            name_edit.setText(content);
            // Moves the cursor to the end of the pre-filled text so that typing appends to it.
            name_edit.setSelection(content.length());
        }
    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.name_edit_delete:
                    name_edit.setText("");
                    break;
                case R.id.name_edit_delete_remark:
                    name_edit_remark.setText("");
                    break;
                case R.id.app_common_back:
                    finish();
                    break;
                case R.id.app_common_edit:
                    if (isContent && isNum) {
                        // ignore repeated taps within the delay window
                        long currentClickTime = Calendar.getInstance().getTimeInMillis();
                        long elapsedTime = currentClickTime - lastClickTime;
                        // Example: taps at 5000 ms and 5800 ms give an elapsed time of 800 ≤ 1000,
                        // so the second is dropped. Because lastClickTime only moves on accepted
                        // taps, a tap at 6100 ms (1100 after 5000) goes through.
                        if (elapsedTime <= MIN_CLICK_DELAY_TIME) {
                            return;
                        }
                        lastClickTime = currentClickTime;
                        addClass();
                    }
                    break;
            }
        }
    };

    /**
     * Uses the same isContent && isNum test as the click handler, so the button looks active
     * exactly when a tap would send.
     */
    private void setButtonColor() {
        if (isContent && isNum) {
            app_common_edit.setTextColor(Color.parseColor("#ffffff"));
        } else {
            app_common_edit.setTextColor(Color.parseColor("#c6e8ff"));
        }
    }

    /**
     * Shared by both watchers. resetText marks that the next text change comes from restoring the
     * old text, so that change skips the emoji check and clears the flag. inputAfterText holds the
     * field's text from just before the latest edit.
     */
    private boolean resetText;
    private int cursorPos;
    private String inputAfterText;
    TextWatcher edit_name_watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // This branch is reached through the nested callback fired by setText below; clearing
            // the flag here lets the next real edit be checked again.
            if (resetText) {
                resetText = false;
            } else {
                // Single-character edits are never scanned; only insertions of two or more chars,
                // such as a paste or an emoji, are inspected.
                if (count >= 2) {
                    try {
                        // 表情符号的字符长度最小为2
                        CharSequence input = s.subSequence(start, start
                                + count);
                        if (StringUtils.containsEmoji(input.toString())) {
                            resetText = true;
                            Toast.makeText(mContext, "不支持输入表情", Toast.LENGTH_SHORT)
                                    .show();
                            // Restores the text saved in beforeTextChanged, undoing the whole
                            // insertion, then puts the cursor at the end.
                            name_edit.setText(inputAfterText);
                            CharSequence text = name_edit.getText();
                            if (text instanceof Spannable) {
                                Spannable spanText = (Spannable) text;
                                Selection.setSelection(spanText, text.length());
                            }
                        }
                    } catch (Exception e) {
                        name_edit.setText(inputAfterText);
                        name_edit.setSelection(name_edit.getText().toString().length());
                    }

                }
            }
            // Runs after any emoji rollback, so the flag, delete icon and button colour follow the
            // current length of s.
            if (s.length() > 0) {
                isContent = true;
                name_edit_delete.setVisibility(View.VISIBLE);
                // Read from the widget rather than s, so the value reflects the field after any
                // restore above.
                content = name_edit.getText().toString();
            } else {
                isContent = false;
                name_edit_delete.setVisibility(View.GONE);
            }
            setButtonColor();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            // Skipped during a restore so the saved pre-edit text is not overwritten by the
            // rejected input.
            if (!resetText) {
                cursorPos = name_edit.getSelectionEnd();
                inputAfterText = s.toString();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }

    };

    /**
     * Same emoji rollback and flag logic as edit_name_watcher, applied to the student-number field
     * and driving isNum and studentNum.
     */
    TextWatcher edit_num_watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            if (resetText) {
                resetText = false;
            } else {
                if (count >= 2) {
                    try {
                        // 表情符号的字符长度最小为2
                        CharSequence input = s.subSequence(start, start
                                + count);
                        if (StringUtils.containsEmoji(input.toString())) {
                            resetText = true;
                            Toast.makeText(mContext, "不支持输入表情", Toast.LENGTH_SHORT)
                                    .show();
                            name_edit_remark.setText(inputAfterText);
                            CharSequence text = name_edit_remark.getText();
                            if (text instanceof Spannable) {
                                Spannable spanText = (Spannable) text;
                                Selection.setSelection(spanText, text.length());
                            }
                        }
                    } catch (Exception e) {
                        name_edit_remark.setText(inputAfterText);
                        name_edit_remark.setSelection(name_edit_remark.getText().toString().length());
                    }

                }
            }
            // An empty student number clears isNum, which keeps the send button inactive, since
            // this field is required.
            if (s.length() > 0) {
                isNum = true;
                name_edit_delete_remark.setVisibility(View.VISIBLE);
                studentNum = name_edit_remark.getText().toString();
            } else {
                isNum = false;
                name_edit_delete_remark.setVisibility(View.GONE);
            }
            setButtonColor();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            if (!resetText) {
                cursorPos = name_edit_remark.getSelectionEnd();
                inputAfterText = s.toString();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }

    };


    private void addClass() {
        // The request is tagged with this activity. It sends applyType "0", the class id (which
        // can be -1 if no extra arrived), the message and the student number.
        OkHttpUtils.post(API.Address_Add_Friends_Class)
                .tag(this)
                .params("applyType", "0")
                .params("classId", classId + "")
                .params("content", content)
                .params("studentNo", studentNum)
                .execute(new JsonCallback<Integer>(Integer.class, getApplicationContext()) {
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        Toast.makeText(AddressAddClassConfirmActivity.this, "发送申请失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(Integer integer, Call call, Response response) {
                        // The toast only appears for a server result of 0, but the screen closes
                        // on any successful response. A network or parse error leaves it open so
                        // the user can retry.
                        if (integer.equals(0)) {
                            Toast.makeText(AddressAddClassConfirmActivity.this, "已发送申请验证", Toast.LENGTH_SHORT).show();
                        }
                        finish();
                    }
                });
    }

}
