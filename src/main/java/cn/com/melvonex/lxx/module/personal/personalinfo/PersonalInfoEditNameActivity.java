/*
 * Edits the user's nickname, which arrives in the "userName" intent extra. A text watcher blocks
 * emoji: it saves a copy of the text before each change, and restores that copy when an insertion
 * of two or more characters contains an emoji. The same watcher updates isSave, the save button
 * color and the trimmed userName. Save posts jsonStr {userName:"…"}, and a result of 0 writes the
 * name into the saved account and closes the screen.
 */
package cn.com.melvonex.lxx.module.personal.personalinfo;

import android.graphics.Color;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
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

import okhttp3.Response;

/**
 * 修改个人昵称
 */
public class PersonalInfoEditNameActivity extends BaseActivity {

    private ImageView name_edit_back;// 返回
    private TextView name_edit_save;// 保存
    private EditText name_edit;// 编辑显示区
    private ImageView name_edit_delete;// 删除

    private int cursorPos;//输入前的光标位置，用于表情过滤
    /**
     * A copy of the text taken before each change; it is the text put back when an emoji is
     * rejected.
     */
    private String inputAfterText;
    /**
     * Guard flag. Restoring the text calls setText, which fires the watcher again. While the flag
     * is set, that nested call skips filtering and clears the flag.
     */
    private boolean resetText;//是否正在还原文本

    /**
     * True while the editor holds any characters, spaces included; save clicks do nothing while it
     * is false.
     */
    private boolean isSave=false;
    /**
     * The trimmed editor text, updated only while the editor is non-empty; it is the value posted
     * and saved.
     */
    private String userName="";

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.personal_personalinfo_edit_name);
    }

    @Override
    protected void findViewById() {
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
        userName=getIntent().getStringExtra("userName");
        name_edit.setText(userName);
        // Places the cursor after the existing name.
        name_edit.setSelection(name_edit.getText().length());
    }

    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == name_edit_back.getId()) {
                finish();
            } else if (v.getId() == name_edit_save.getId()) {
                if (isSave) {
                    // isSave counts untrimmed length but userName is trimmed. Example: "   " has
                    // length 3, so isSave is true, but userName is "", so the toast appears and
                    // nothing is sent.
                    if (TextUtils.isEmpty(userName)) {
                        Toast.makeText(PersonalInfoEditNameActivity.this, "用户名不能全为空格", Toast.LENGTH_SHORT).show();
                    }else{
                        updateUserName();
                    }
                }
            } else if (v.getId() == name_edit_delete.getId()) {
                // Clearing fires the watcher, which sets isSave to false and leaves userName at
                // its last non-empty value.
                name_edit.setText("");
            }
        }
    };


    //监听编辑栏改变
    TextWatcher edit_name_watcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            // The copy is skipped during a restore, so the text from before the emoji is kept.
            if (!resetText) {
                cursorPos = name_edit.getSelectionEnd();
                // 这里用s.toString()而不直接用s是因为如果用s，
                // 那么，inputAfterText和s在内存中指向的是同一个地址，s改变了，
                // inputAfterText也就改变了，那么表情过滤就失败了
                inputAfterText = s.toString();
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!resetText) {
                // Insertions of fewer than two characters skip the emoji check.
                if (count >= 2) {//表情符号的字符长度最小为2
                    try {
                        // The inserted characters start at the start of the change. Example: a
                        // 2-char emoji typed at position 2 gives the range
                        // 2..4.
                        CharSequence input = s.subSequence(start, start + count);
                        if (StringUtils.containsEmoji(input.toString())) {
                            // The flag is set before setText so the nested watcher calls it
                            // triggers do not filter or overwrite the copy.
                            resetText = true;
                            Toast.makeText(mContext, "不支持输入表情", Toast.LENGTH_SHORT).show();
                            //是表情符号就将文本还原为输入表情符号之前的内容
                            name_edit.setText(inputAfterText);
                            CharSequence text = name_edit.getText();
                            // Moves the cursor to the end of the restored text.
                            if (text instanceof Spannable) {
                                Spannable spanText = (Spannable) text;
                                Selection.setSelection(spanText, text.length());
                            }
                        }
                    } catch (Exception e) {
                        // If the check throws, the earlier text is restored and the cursor moved
                        // to the end.
                        name_edit.setText(inputAfterText);
                        name_edit.setSelection(name_edit.getText().toString().length());
                    }
                }
            } else {
                // This branch runs in the nested call caused by the restore; it clears the flag so
                // the next real edit is filtered again.
                resetText = false;
            }

            // Any non-empty text turns the save label white and allows saving; an empty editor
            // turns it pale blue and blocks saving.
            if (s.length() > 0) {
                isSave = true;
                name_edit_delete.setVisibility(View.VISIBLE);
                name_edit_save.setTextColor(Color.parseColor("#ffffff"));
                userName = name_edit.getText().toString().trim();
            } else {
                isSave = false;
                name_edit_delete.setVisibility(View.GONE);
                name_edit_save.setTextColor(Color.parseColor("#c6e8ff"));
            }
        }
    };

    /**
     * 更改用户昵称
     */
    private void updateUserName() {
        OkHttpUtils.post(API.Personal_Info_Update)
                .tag(this)
                .params("jsonStr", "{userName:\"" + StringUtils.string2Json(userName) + "\"}", new boolean[0])
                .execute(new JsonCallback<Integer>(Integer.class, getApplicationContext()) {

                    @Override
                    public void onError(okhttp3.Call call, Response response, Exception e) {
                        Toast.makeText(PersonalInfoEditNameActivity.this, "修改用户名失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(Integer integer, okhttp3.Call call, Response response) {
                        // Only a result of 0 updates the saved account and finishes; any other
                        // value leaves the screen open without a message.
                        if(integer.equals(0)){
                            Account account= AccountUtils.getLoginAccount(PersonalInfoEditNameActivity.this);
                            account.setUserName(userName);
                            AccountUtils.saveAccount(PersonalInfoEditNameActivity.this,account);
                            finish();
                        }
                    }
                });
    }

}
