/*
 * Collects a greeting text and a relationship label, then posts a bind request for the user id
 * passed in the "userId" extra. init pre-fills the text with the logged-in user's name after a
 * fixed prefix and shows seven relationship labels in a grid, keeping the selected index in
 * relationshipType. A TextWatcher undoes emoji insertions by restoring the previous text, keeps
 * content in step with the field and allows saving only while the field is not empty. The save
 * button ignores repeat taps and calls addFriend, which sends content and the selected index and
 * closes the screen when the request succeeds.
 */
package cn.com.melvonex.lxx.module.address;

import android.graphics.Color;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.base.BaseActivity;
import cn.com.melvonex.lxx.common.multibaseadapter.CommonAdapter;
import cn.com.melvonex.lxx.common.multibaseadapter.ViewHolder;
import cn.com.melvonex.lxx.common.utils.StringUtils;
import cn.com.melvonex.lxx.config.API;
import cn.com.melvonex.lxx.config.callback.JsonCallback;
import cn.com.melvonex.lxx.module.account.Account;
import cn.com.melvonex.lxx.module.account.AccountUtils;

import com.lzy.okhttputils.OkHttpUtils;

import java.util.ArrayList;
import java.util.Calendar;

import okhttp3.Call;
import okhttp3.Response;

public class AddressAddParentConfirmActivity extends BaseActivity {
    private ImageView name_edit_back;
    private TextView name_edit_save;
    private EditText name_edit;
    private ImageView name_edit_delete;
    private GridView address_pop_add_relationship_gv;


    /**
     * True while the edit text is not empty; save taps are ignored while it is false.
     */
    private boolean isSave = false;
    /**
     * Set just before the watcher calls setText on its own field, so the nested change that call
     * causes is not checked again.
     */
    private boolean resetText;
    private int cursorPos;
    private String inputAfterText;
    /**
     * Defaults to -1 when the extra is missing; sent as operatorId.
     */
    private long userId = -1;
    private CommonAdapter<String> relationshipTagAdapter;
    private ArrayList<String> tags;
    /**
     * Index into tags of the selected label, starting at the first; sent as parentType.
     */
    private int relationshipType = 0;
    private Account account;
    private String content = "";

    /**
     * Minimum gap in milliseconds between accepted save taps.
     */
    private int MIN_CLICK_DELAY_TIME = 1000;
    private long lastClickTime = 0;


    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.address_add_parent_confirm_activity);
    }

    @Override
    protected void findViewById() {
        name_edit_back = (ImageView) findViewById(R.id.name_edit_back);
        name_edit_save = (TextView) findViewById(R.id.name_edit_save);
        name_edit = (EditText) findViewById(R.id.name_edit);
        name_edit_delete = (ImageView) findViewById(R.id.name_edit_delete);
        address_pop_add_relationship_gv = (GridView) findViewById(R.id.address_pop_add_relationship_gv);
    }

    @Override
    protected void setListener() {
        name_edit_back.setOnClickListener(listener);
        name_edit_save.setOnClickListener(listener);
        name_edit_delete.setOnClickListener(listener);
        name_edit.addTextChangedListener(edit_name_watcher);
    }


    @Override
    protected void init() {
        userId = getIntent().getExtras().getLong("userId", -1);

        if (AccountUtils.isLogin(this)) {
            account = AccountUtils.getLoginAccount(this);
            // Done only when logged in; the cursor is then placed after the pre-filled text.
            content = "我是" + account.getUserName();
            name_edit.setText(content);
            name_edit.setSelection(content.length());
        }

        // The list order defines the parentType values sent: position 0 goes as "0", position 2 as
        // "2", and so on up to 6.
        tags = new ArrayList<>();
        tags.add("家长");
        tags.add("父亲");
        tags.add("母亲");
        tags.add("爷爷");
        tags.add("奶奶");
        tags.add("外婆");
        tags.add("外公");

        relationshipTagAdapter = new CommonAdapter<String>(this,
                tags,
                R.layout.address_add_parent_confirm_gridview_item) {

            @Override
            public void convert(ViewHolder holder, String s, final int position) {
                TextView itemTV = (TextView) holder.getView(R.id.parent_relationship);
                // The cell at relationshipType is drawn with white text and the selected
                // background; every other cell gets grey text and the plain background.
                if (position == relationshipType) {
                    itemTV.setTextColor(Color.parseColor("#ffffff"));
                    itemTV.setBackgroundResource(R.drawable.address_add_parent_gridview_item_c);
                } else {
                    itemTV.setTextColor(Color.parseColor("#999999"));
                    itemTV.setBackgroundResource(R.drawable.address_add_parent_gridview_item);
                }
                itemTV.setText(s);


                holder.setOnClickListener(R.id.parent_relationship, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping another cell stores its position and redraws the grid so the
                        // highlight moves; tapping the selected cell changes nothing.
                        if (relationshipType != position) {
                            relationshipType = position;
                            notifyDataSetChanged();
                        }
                    }
                });


            }


        };

        address_pop_add_relationship_gv.setAdapter(relationshipTagAdapter);
    }


    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.name_edit_back:
                    finish();
                    break;
                case R.id.name_edit_save:
                    if (isSave) {
                        long currentTime = Calendar.getInstance().getTimeInMillis();
                        // Example: with lastClickTime at 5000, a tap at 5600 differs by 600, which
                        // is not over 1000, so it is dropped; a tap at 6100 passes and becomes the
                        // new lastClickTime. Starting from 0, the first tap passes.
                        if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
                            lastClickTime = currentTime;


                            addFriend();
                        }
                    }
                    break;
                case R.id.name_edit_delete:
                    // Clearing goes through the watcher, which hides this button and turns saving
                    // off.
                    name_edit.setText("");
                    break;
            }
        }
    };


    TextWatcher edit_name_watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Snapshot taken before each edit so an emoji insertion can be undone; it is skipped
            // while resetText is set so the watcher's own restore does not overwrite it.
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
                // Example: with "我是A" in the field, pasting a two-char emoji gives start 3 and
                // count 2, so subSequence(3, 5) is tested and, if it holds emoji, the text goes
                // back to "我是A" with the cursor at the end. A single typed character skips the
                // test.
                if (count >= 2) {//表情符号的字符长度最小为2
                    try {
                        //emoji表情占两个字符，用subSequence()截取
                        CharSequence input = s.subSequence(start, start + count);
                        // 判断是否是表情符号
                        boolean emojiResult = StringUtils.containsEmoji(input.toString());
                        if (emojiResult) {
                            resetText = true;

                            Toast.makeText(mContext, "不支持输入表情", Toast.LENGTH_SHORT).show();

                            name_edit.setText(inputAfterText);
                            CharSequence text = name_edit.getText();
                            if (text instanceof Spannable) {
                                Spannable spanText = (Spannable) text;
                                Selection.setSelection(spanText, text.length());
                            }
                        }

                    } catch (Exception e) {
                        // Any failure during the check also restores the snapshot and moves the
                        // cursor to its end.
                        resetText = true;
                        name_edit.setText(inputAfterText);
                        name_edit.setSelection(name_edit.getText().toString().length());
                    }
                }
            } else {
                // Reached on the nested call caused by the watcher's own setText; clearing the
                // flag here makes the next real edit get checked again.
                resetText = false;
            }


            // This part runs on every change, including a restore, so isSave and the delete icon
            // match the final text.
            if (s.length() > 0) {
                isSave = true;
                name_edit_delete.setVisibility(View.VISIBLE);
                name_edit_save.setTextColor(Color.parseColor("#ffffff"));

                // content is only updated while text is present; clearing the field leaves the
                // previous text in content, but isSave is false then, so it cannot be sent.
                content = name_edit.getText().toString();
            } else {
                isSave = false;
                name_edit_delete.setVisibility(View.GONE);
                name_edit_save.setTextColor(Color.parseColor("#c6e8ff"));
            }

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };


    private void addFriend() {
        // applyType is fixed to "2"; operatorId is the id from the extra, or "-1" if it was
        // missing.
        OkHttpUtils.post(API.Address_Add_Friends_Class)
                .tag(this)
                .params("applyType", "2")
                .params("operatorId", userId + "")
                .params("content", content)
                .params("parentType", relationshipType + "")
                .execute(new JsonCallback<Integer>(Integer.class,getApplicationContext()) {
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        e.printStackTrace();
                        Toast.makeText(AddressAddParentConfirmActivity.this, "发送申请失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(Integer integer, Call call, Response response) {
                        // The success toast appears only for 0, but the screen finishes for any
                        // value passed to onSuccess; onError only shows a toast, so the screen
                        // stays open.
                        if (integer.equals(0)) {
                            Toast.makeText(AddressAddParentConfirmActivity.this, "已发绑定申请", Toast.LENGTH_SHORT).show();
                        }
                        finish();
                    }
                });
    }


}
