/*
 * Edits a friend's remark name and saves it to the server. init pre-fills the field from the
 * "remark" extra and keeps "peopleId" for the request. A TextWatcher rejects multi-character
 * inserts that contain emoji by restoring the text from before the change, and it keeps remark in
 * step with the field. Save posts peopleId and remark as the alias. On a result of 0 it updates
 * the local remark cache, sets result 500 and finishes, which makes the profile screen refetch.
 */
package cn.com.melvonex.lxx.module.address.addressdetail;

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
import cn.com.melvonex.lxx.module.im.util.RemarkNameUtil;

import com.lzy.okhttputils.OkHttpUtils;

import okhttp3.Call;
import okhttp3.Response;

public class UpdateRemarkActivity extends BaseActivity {

    private ImageView name_edit_back;
    private ImageView name_edit_delete;
    private TextView tv_title;
    private TextView name_edit_save;
    private EditText name_edit;
    /**
     * Mirrors the field's current text. The watcher updates it on every change, and it is sent as
     * the alias.
     */
    private String remark  ="";
    private String peopleId  ="";


    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.personal_personalinfo_edit_name);
    }

    @Override
    protected void findViewById() {
        tv_title  = (TextView)findViewById(R.id.tv_title);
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
        name_edit_save.setTextColor(Color.parseColor("#ffffff"));
        tv_title.setText("修改备注");
        peopleId = getIntent().getStringExtra("peopleId");
        remark = getIntent().getStringExtra("remark");
        name_edit.setText(remark);
        // The hint is shown only when the pre-filled remark is empty.
        if("".equals(name_edit.getText().toString())){
            name_edit.setHint("请输入备注");
        }
        // Puts the cursor after the pre-filled text.
        name_edit.setSelection(name_edit.getText().length());

    }
    /**
     * Set just before the watcher calls setText itself. The nested callbacks that this triggers
     * skip filtering, and the nested onTextChanged clears the flag again.
     */
    private boolean resetText;
    private int cursorPos;
    /**
     * Snapshot of the text before each change, used to undo an emoji insert.
     */
    private String inputAfterText;

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId() == name_edit_back.getId()){
               finish();
            }else if(v.getId() == name_edit_save.getId()){
                //修改备注
                updateRemark();

            }else if(v.getId() == name_edit_delete.getId()){
                // Clearing the field fires the watcher, which hides this delete icon.
                name_edit.setText("");
                name_edit.setHint("请输入备注");

            }
        }
    };

    TextWatcher edit_name_watcher = new TextWatcher() {

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (!resetText) {
                cursorPos = name_edit.getSelectionEnd();
                // 这里用s.toString()而不直接用s是因为如果用s，
                // 那么，inputAfterText和s在内存中指向的是同一个地址，s改变了，
                // inputAfterText也就改变了，那么表情过滤就失败了
                inputAfterText = s.toString();

            }

        }

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            if (!resetText) {
                // Only inserts of two or more characters are inspected. Typing one character such
                // as "a" skips the check, while pasting "ab" is checked.
                if (count >= 2) {//表情符号的字符长度最小为2
                    try {
                        // The inserted characters run from the change start for count
                        // characters. For example, a change starting at 3 with a two-char insert
                        // gives subSequence(3, 5).
                        CharSequence input = s.subSequence(
                                start, start + count);
                        if (StringUtils.containsEmoji(input.toString())) {
                            resetText = true;
                            //是表情符号就将文本还原为输入表情符号之前的内容
                            Toast.makeText(mContext, "不支持输入表情", Toast.LENGTH_SHORT).show();
                            // Restores the pre-change text. The nested onTextChanged sees
                            // resetText true and only resets it.
                            name_edit.setText(inputAfterText);
                            remark = name_edit.getText().toString();
                            CharSequence text = name_edit.getText();
                            // Moves the cursor to the end of the restored text.
                            if (text instanceof Spannable) {
                                Spannable spanText = (Spannable) text;
                                Selection.setSelection(spanText, text.length());
                            }
                        }
                    } catch (Exception e) {
                        // On any exception while inspecting, the previous text is restored too.
                        // resetText is not set here, so the nested callback runs the normal checks
                        // on the restored text.
                        name_edit.setText(inputAfterText);
                        remark = name_edit.getText().toString();
                        name_edit.setSelection(name_edit.getText().toString().length());
                    }
                }
            } else {
                resetText = false;
            }

            // The delete icon shows only while the field has text. An empty field restores the
            // hint.
            if (s.length() > 0) {
                name_edit_delete.setVisibility(View.VISIBLE);
            } else {
                name_edit_delete.setVisibility(View.GONE);
                name_edit.setHint("请输入备注");
            }
            // Runs after every change, including restorations, so remark always matches the field.
            remark=name_edit.getText().toString();
        }

        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * No length or emptiness check is made, so an empty field sends an empty alias.
     */
    private  void  updateRemark(){
        OkHttpUtils.post(API.UPDATE_FRIEND_REMARK)
                .tag(this)
                .params("peopleId",peopleId)
                .params("alias",remark)
                .execute(new JsonCallback<Integer>(Integer.class,getApplicationContext()) {
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        Toast.makeText(UpdateRemarkActivity.this, "修改备注失败", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                    @Override
                    public void onSuccess(Integer integer, Call call, Response response) {

                        // 0 means the save succeeded. The local remark cache is updated to the
                        // same value before the 500 result is returned.
                        if (integer.equals(0)) {
                            Toast.makeText(UpdateRemarkActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                            RemarkNameUtil.updateRemarkName(peopleId,remark);
                            UpdateRemarkActivity.this.setResult(500);
                            UpdateRemarkActivity.this.finish();
                        } else {
                            Toast.makeText(UpdateRemarkActivity.this, "修改备注失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                });
    }

}
