/*
 * Sends a friend request for the user whose id arrives in the intent extra "userId", letting the
 * sender edit a verification message and an optional remark before posting both to the server. The
 * layout's views are looked up into fields, then click listeners and two text watchers are
 * attached to them, and init fills the message with a default built from the logged-in account's
 * user name. Each watcher keeps its own saved-text and reset-flag fields, so an emoji typed or
 * pasted into either box is undone without disturbing the other box. The send button is debounced
 * and calls addFriend, which reads the shared content field and the remark box and closes the page
 * once the server answers successfully.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.base.BaseActivity;
import cn.com.melvonex.lxx.common.utils.StringUtils;
import cn.com.melvonex.lxx.config.API;
import cn.com.melvonex.lxx.config.callback.JsonCallback;
import cn.com.melvonex.lxx.module.account.Account;
import cn.com.melvonex.lxx.module.account.AccountUtils;

import com.google.gson.Gson;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.request.PostRequest;

import java.util.Calendar;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 添加好友 (验证页面)
 */
public class AddressAddFriendConfirmActivity extends BaseActivity {
    /**
     * Clear button for the remark box; the remark watcher shows it only while that box holds text.
     */
    private ImageView name_edit_delete_remark;//备注信息清空
    private EditText name_edit_remark;//备注信息
    private ImageView app_common_back;
    private TextView app_common_edit;
    private TextView title;
    private EditText name_edit;//验证信息
    private ImageView name_edit_delete;//验证信息清空按钮
    private TextView add_class_title;
    private Account account;
    private String userId;
    /**
     * Latest verification message; the name watcher rewrites it on every change, and addFriend
     * sends this value rather than reading name_edit.
     */
    private String content = "";
    private RelativeLayout ly_remark;
    @Override
    protected void loadViewLayout() {
       setContentView(R.layout.address_add_class_confirm_activity);
    }
    @Override
    protected void findViewById() {
        // Every listener call in setListener goes through these fields, so they must be filled
        // before listeners are attached or those calls throw NullPointerException.
        name_edit_delete_remark = (ImageView) findViewById(R.id.name_edit_delete_remark);
        name_edit_remark = (EditText) findViewById(R.id.name_edit_remark);
        app_common_back = (ImageView) findViewById(R.id.app_common_back);
        app_common_edit = (TextView) findViewById(R.id.app_common_edit);
        title = (TextView) findViewById(R.id.app_common_title);
        name_edit = (EditText) findViewById(R.id.name_edit);
        name_edit_delete = (ImageView) findViewById(R.id.name_edit_delete);
        add_class_title = (TextView)findViewById(R.id.add_class_title);
        ly_remark = (RelativeLayout) findViewById(R.id.ly_remark);

    }
    @Override
    protected void setListener() {
        app_common_back.setOnClickListener(listener);
        app_common_edit.setOnClickListener(listener);
        name_edit_delete.setOnClickListener(listener);
        name_edit.addTextChangedListener(edit_name_watcher);
        name_edit_delete_remark.setOnClickListener(listener);
        name_edit_remark.addTextChangedListener(edit_remark_watcher);
    }

    @Override
    protected void init() {
        add_class_title.setVisibility(View.VISIBLE);
        ly_remark.setVisibility(View.VISIBLE);//添加备注输入框
        add_class_title.setText("备注");
        title.setText("发送验证");
        app_common_edit.setVisibility(View.VISIBLE);
        app_common_edit.setText("发送");
        // getExtras() is not null-checked, so the starting intent must carry a "userId" extra or
        // this line throws.
        userId = getIntent().getExtras().getString("userId");
        // With no logged-in account the message stays the empty string and account stays null.
        if (AccountUtils.isLogin(this)) {
            account = AccountUtils.getLoginAccount(this);
            //默认验证信息
            content = "我是"+account.getUserName();
            name_edit.setText(content);
            // Puts the cursor after the default text, e.g. a 2-character prefix plus a 4-character
            // name gives position 6.
            name_edit.setSelection(content.length());
        }
    }
    /**
     * Minimum gap in milliseconds between two accepted taps on the send button.
     */
    private int MIN_CLICK_DELAY_TIME = 1000;
    private long lastClickTime = 0;
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.app_common_back:
                    finish();
                    break;
                case R.id.app_common_edit://发送好友验证
                    // Debounce: with lastClickTime 5000, a tap at 5800 is dropped (800 is not
                    // greater than 1000) and a tap at 6001 sends; the first tap always passes
                    // because lastClickTime starts at 0.
                    long currentTime = Calendar.getInstance().getTimeInMillis();
                    if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
                        lastClickTime = currentTime;
                        addFriend();
                    }
                    break;
                case R.id.name_edit_delete:
                    name_edit.setText("");
                    break;
                case R.id.name_edit_delete_remark:
                    name_edit_remark.setText("");
                    break;
            }
        }
    };
    /**
     * Text of the message box as it was before the current edit, restored when an emoji is
     * rejected.
     */
    private String inputAfterText;
    /**
     * Set just before the watcher calls setText on its own box, which fires the watcher again; the
     * nested call skips saving and checking and clears the flag, so the restore cannot loop.
     */
    private boolean resetText;
    private int cursorPos;
    //验证信息禁止输入表情
    TextWatcher edit_name_watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if(!resetText){
                cursorPos = name_edit.getSelectionEnd();
                inputAfterText = s.toString();
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!resetText) {
                // Single-character inserts (normal typing) are not checked; an insert or paste of
                // two or more characters, such as a surrogate-pair emoji, is sliced out and
                // tested.
                if (count >= 2) {//表情符号的字符长度最小为2
                    try {
                        // The slice starts at start, where the inserted text begins. If
                        // subSequence throws, the catch restores the saved text.
                        CharSequence input = s.subSequence(start, start + count);
                        if (StringUtils.containsEmoji(input.toString())) {
                            resetText = true;
                            Toast.makeText(mContext, "不支持输入表情", Toast.LENGTH_SHORT).show();
                            //是表情符号就将文本还原为输入表情符号之前的内容
                            name_edit.setText(inputAfterText);
                            CharSequence text = name_edit.getText();
                            // Moves the cursor to the end of the restored text when the editable
                            // supports selection spans.
                            if (text instanceof Spannable) {
                                Spannable spanText = (Spannable) text;
                                Selection.setSelection(spanText, text.length());
                            }
                        }
                    }catch (Exception e){
                         // Any failure while checking the inserted slice also restores the
                         // pre-edit text and puts the cursor at its end.
                         name_edit.setText(inputAfterText);
                         name_edit.setSelection(name_edit.getText().toString().length());
                    }
                }
            }else {
                resetText = false;
            }
            // Runs for every change, including the nested one caused by a restore, so the clear
            // button and send label track the final text.
            if(s.length()>0){
                name_edit_delete.setVisibility(View.VISIBLE);
                app_common_edit.setTextColor(Color.parseColor("#ffffff"));
            }else{
                name_edit_delete.setVisibility(View.GONE);
            }
            // Read from the box instead of s, so after a restore it holds the restored text rather
            // than the rejected input.
            content = name_edit.getText().toString();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Remark counterparts of the name watcher's fields; they are kept separate so edits in one box
     * never restore text in the other.
     */
    private String remark_inputAfterText;
    private boolean remark_resetText;
    private int remark_cursorPos;
    //备注信息禁止输入表情
    TextWatcher edit_remark_watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if(!remark_resetText){
                remark_cursorPos = name_edit_remark.getSelectionEnd();
                remark_inputAfterText = s.toString();
            }
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!remark_resetText) {
                if (count >= 2) {//表情符号的字符长度最小为2
                    try {
                        // Same check as the message box: the newly inserted characters from start
                        // to start + count are tested for emoji.
                        CharSequence input = s.subSequence(start, start + count);
                        if (StringUtils.containsEmoji(input.toString())) {
                            remark_resetText = true;
                            Toast.makeText(mContext, "不支持输入表情", Toast.LENGTH_SHORT).show();
                            //是表情符号就将文本还原为输入表情符号之前的内容
                            name_edit_remark.setText(remark_inputAfterText);
                            CharSequence text = name_edit_remark.getText();
                            if (text instanceof Spannable) {
                                Spannable spanText = (Spannable) text;
                                Selection.setSelection(spanText, text.length());
                            }
                        }
                    }catch (Exception e){
                        name_edit_remark.setText(remark_inputAfterText);
                        name_edit_remark.setSelection(name_edit_remark.getText().toString().length());
                    }
                }
            }else {
                remark_resetText = false;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Handled in afterTextChanged here, so the clear button follows the text left once any
            // restore has been applied.
            if(s.toString().length()>0){
                name_edit_delete_remark.setVisibility(View.VISIBLE);
            }else{
                name_edit_delete_remark.setVisibility(View.GONE);
            }
        }
    };

    //发送好友验证
    private void addFriend(){
        // Message and remark go into one JSON object posted as the jsonStr form field, e.g.
        // {"content":"...","alias":""} when no remark is typed.
        HashMap<String,String> map = new HashMap<>();
        map.put("content",content);
        map.put("alias",name_edit_remark.getText().toString());
        String data = new Gson().toJson(map);
        OkHttpUtils.post(API.Address_Add_Friends_Class)
                .tag(this)
                .params("applyType","1")
                .params("operatorId",userId)
                .params("jsonStr",data)
                .execute(new JsonCallback<Integer>(Integer.class,getApplicationContext()) {
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        e.printStackTrace();
                        Toast.makeText(AddressAddFriendConfirmActivity.this, "发送申请失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(Integer integer, Call call, Response response) {
                        // The success toast appears only for a result of 0, yet the page finishes
                        // for any successful response; network or parse errors keep it open with a
                        // failure toast.
                        if(integer.equals(0)){
                            Toast.makeText(AddressAddFriendConfirmActivity.this, "已发送好友验证", Toast.LENGTH_SHORT).show();
                        }
                        finish();
                    }
                });

    }


}
