/*
 * Lets the user edit a class's wishes text and submit it to the server. init pre-fills the editor
 * from the "wishes" and "classId" intent extras. The confirm button posts both values. On a server
 * reply of 0, the new text goes back to the caller as result code 1 and the screen closes. While
 * the user edits, textWatcher undoes any insertion that contains emoji by restoring a snapshot
 * taken just before the change.
 */
package cn.com.melvonex.lxx.module.address.classlist.classsetting;

import android.content.Intent;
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

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.request.PostRequest;

import okhttp3.Call;
import okhttp3.Response;

public class ModifyClassWishes extends BaseActivity implements View.OnClickListener {
    private EditText wishes;
    private TextView confirm_btn;
    private ImageView back_btn;

    /**
     * Text received from the caller, used only to pre-fill the editor and to place the cursor.
     */
    private String old_wishes = "";
    /**
     * Identifies the class to the server; read from the intent in init and sent with every modify
     * request.
     */
    private String classId = "";

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.modify_class_wishes);
    }

    @Override
    protected void findViewById() {
        wishes = (EditText) findViewById(R.id.class_wishes);
        confirm_btn = (TextView) findViewById(R.id.confirm_btn);
        back_btn = (ImageView) findViewById(R.id.app_common_back);
    }

    @Override
    protected void setListener() {
        confirm_btn.setOnClickListener(this);
        back_btn.setOnClickListener(this);
    }

    @Override
    protected void init() {
        // getStringExtra returns null for a missing extra, so the editor can start empty and
        // classId can be null.
        old_wishes = getIntent().getStringExtra("wishes");
        classId = getIntent().getStringExtra("classId");
        wishes.setText(old_wishes);
        // The cursor moves to the end only for non-empty text shorter than 140 characters;
        // otherwise the selection is left as setText leaves it.
        if (!TextUtils.isEmpty(old_wishes) && old_wishes.length() < 140) {
            wishes.setSelection(old_wishes.length());
        }
        // The watcher is attached after setText so the pre-filled text is not run through the
        // emoji check.
        wishes.addTextChangedListener(textWatcher);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.confirm_btn) {
            modify();
        } else if (v.getId() == R.id.app_common_back) {
            finish();
        }
    }

    /**
     * Posts classId with the editor's current text, not old_wishes; the callback reads the editor
     * again, so the text handed back is whatever the editor holds when the reply arrives.
     */
    private void modify() {
        PostRequest request = OkHttpUtils.post(API.Address_Modify_Class_Wishes_REMARK)
                .params("classId", classId)
                .params("wishes", wishes.getText().toString());
        request.execute(new JsonCallback<Integer>(Integer.class, this.getApplicationContext()) {
            @Override
            public void onSuccess(Integer integer, Call call, Response response) {
                // Only a reply of 0 counts as success: 0 returns result code 1 with the new text,
                // while 1 or any other number keeps the screen open with a failure toast.
                if (integer.equals(0)) {
                    Intent i = new Intent();
                    i.putExtra("wishes", wishes.getText().toString());
                    setResult(1, i);
                    finish();
                } else {
                    Toast.makeText(ModifyClassWishes.this, "修改班级寄语失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    // Rejects inserted emoji by restoring the text from before the change
    TextWatcher textWatcher = new TextWatcher() {
        int cursorPos;
        // Full text as it was just before the latest change, used as the restore point.
        String inputAfterText;
        // Set while the watcher itself calls setText, so the nested callbacks neither overwrite
        // the snapshot nor re-check the restored text; the nested onTextChanged clears it again.
        boolean resetText;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            if (!resetText) {
                cursorPos = wishes.getSelectionEnd();
                inputAfterText = s.toString();
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!resetText) {
                // Only insertions of two or more chars are checked; an emoji outside the Basic
                // Multilingual Plane takes two UTF-16 chars, so a single typed char is never
                // tested.
                if (count >= 2) {
                    try {
                        // The inserted range starts at the change start, e.g. start 5 with count
                        // 2 gives chars 5 and 6.
                        CharSequence input = s.subSequence(start, start + count);
                        if (StringUtils.containsEmoji(input.toString())) {
                            resetText = true;
                            Toast.makeText(mContext, "不支持输入表情", Toast.LENGTH_SHORT)
                                    .show();
                            // setText fires the watcher again; with resetText set, that nested
                            // pass keeps the old snapshot and only resets the flag.
                            wishes.setText(inputAfterText);
                            CharSequence text = wishes.getText();
                            if (text instanceof Spannable) {
                                Spannable spanText = (Spannable) text;
                                // Places the caret at the end of the restored text.
                                Selection.setSelection(spanText, text.length());
                            }
                        }
                    } catch (Exception e) {
                        // Any exception from the check falls back to restoring the snapshot, with
                        // the caret moved to the end.
                        wishes.setText(inputAfterText);
                        wishes.setSelection(wishes.getText().toString().length());
                    }
                }
            } else {
                resetText = false;
            }
        }

        @Override
        public void afterTextChanged(Editable arg0) {
        }
    };
}
