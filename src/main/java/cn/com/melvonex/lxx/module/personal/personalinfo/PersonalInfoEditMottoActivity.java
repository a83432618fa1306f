/*
 * Edits the user's motto, which arrives in the "motto" intent extra. A text watcher blocks emoji:
 * it saves a copy of the text before each change, and restores that copy when an insertion of two
 * or more characters contains an emoji. The field motto tracks the editor on each change. Save
 * posts it as jsonStr {motto:"…"}, and a result of 0 writes it into the saved account and closes
 * the screen.
 */
package cn.com.melvonex.lxx.module.personal.personalinfo;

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

import okhttp3.Response;

/**
 * 修改个人座右铭
 */
public class PersonalInfoEditMottoActivity extends BaseActivity {

    private ImageView motto_edit_back;// 返回
    private TextView motto_edit_save;// 保存
    private EditText motto_edit;// 编辑显示区
    private ImageView motto_edit_delete;// 删除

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
     * Mirrors the editor's content, refreshed on each change; it is the value sent on save and
     * stored in the account.
     */
    private String motto = "";

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.personal_personalinfo_edit_motto);
    }

    @Override
    protected void findViewById() {
        motto_edit_back = (ImageView) findViewById(R.id.motto_edit_back);
        motto_edit_save = (TextView) findViewById(R.id.motto_edit_save);
        motto_edit = (EditText) findViewById(R.id.motto_edit);
        motto_edit_delete = (ImageView) findViewById(R.id.motto_edit_delete);
    }

    @Override
    protected void setListener() {
        motto_edit_back.setOnClickListener(listener);
        motto_edit_save.setOnClickListener(listener);
        motto_edit.addTextChangedListener(edit_name_watcher);
        motto_edit_delete.setOnClickListener(listener);
    }

    @Override
    protected void init() {
        motto = getIntent().getStringExtra("motto");
        motto_edit.setText(motto);
        // Places the cursor after the existing motto.
        motto_edit.setSelection(motto.length());
    }

    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == motto_edit_back.getId()) {
                finish();
            } else if (v.getId() == motto_edit_save.getId()) {
                updateUserName();
            } else if (v.getId() == motto_edit_delete.getId()) {
                // Clearing the editor also fires the watcher, which hides the delete icon and
                // reads motto back from the now-empty text.
                motto = "";
                motto_edit.setText(motto);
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
                cursorPos = motto_edit.getSelectionEnd();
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
                        // The inserted characters start at the change start. Example: change
                        // starting at 4 with a 2-char emoji typed gives the range
                        // 4..6.
                        CharSequence input = s.subSequence(start, start + count);
                        if (StringUtils.containsEmoji(input.toString())) {
                            // The flag is set before setText so the nested watcher calls it
                            // triggers do not filter or overwrite the copy.
                            resetText = true;
                            Toast.makeText(mContext, "不支持输入表情", Toast.LENGTH_SHORT).show();
                            //是表情符号就将文本还原为输入表情符号之前的内容
                            motto_edit.setText(inputAfterText);
                            CharSequence text = motto_edit.getText();
                            // Moves the cursor to the end of the restored text.
                            if (text instanceof Spannable) {
                                Spannable spanText = (Spannable) text;
                                Selection.setSelection(spanText, text.length());
                            }
                        }
                    } catch (Exception e) {
                        // If the check fails, the earlier text is restored and the
                        // cursor moved to the end.
                        motto_edit.setText(inputAfterText);
                        motto_edit.setSelection(motto_edit.getText().toString().length());
                    }
                }
            } else {
                // This branch runs in the nested call caused by the restore; it clears the flag so
                // the next real edit is filtered again.
                resetText = false;
            }

            // A non-empty editor shows the delete icon and enables save; an empty one hides the
            // icon.
            if (s.length() > 0) {
                motto_edit_delete.setVisibility(View.VISIBLE);
                motto_edit_save.setEnabled(true);
            } else {
                motto_edit_delete.setVisibility(View.GONE);
            }
            motto = motto_edit.getText().toString();
        }
    };

    /**
     * 更改座右铭
     */
    private void updateUserName() {
        // jsonStr is built by joining strings, with the motto passed through
        // StringUtils.string2Json. The request is tagged with this activity.
        OkHttpUtils.post(API.Personal_Info_Update)
                .tag(this)
                .params("jsonStr", "{motto:\"" + StringUtils.string2Json(motto) + "\"}", new boolean[0])
                .execute(new JsonCallback<Integer>(Integer.class, getApplicationContext()) {

                    @Override
                    public void onError(okhttp3.Call call, Response response, Exception e) {
                        Toast.makeText(PersonalInfoEditMottoActivity.this, "修改座右铭失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(Integer integer, okhttp3.Call call, Response response) {
                        // Only a result of 0 updates the saved account and finishes; any other
                        // value leaves the screen open without a message.
                        if (integer.equals(0)) {
                            Account account = AccountUtils.getLoginAccount(PersonalInfoEditMottoActivity.this);
                            account.setUserMotto(motto);
                            AccountUtils.saveAccount(PersonalInfoEditMottoActivity.this, account);
                            finish();
                        }
                    }
                });
    }

}
