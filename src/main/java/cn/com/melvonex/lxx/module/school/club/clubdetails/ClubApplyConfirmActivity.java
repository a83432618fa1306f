/*
 * Sends a request to join a club, with an editable note that is prefilled from the logged-in
 * user's name. init reads the target associationId from the intent, and the watcher enables the
 * save label only while the note holds non-blank text. The click handler throttles save taps to at
 * most one request per second. addAssociation posts associationId and the note as "remark", reads
 * status and msg from the JSON reply, shows a toast and closes the screen.
 */
package cn.com.melvonex.lxx.module.school.club.clubdetails;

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
import cn.com.melvonex.lxx.config.API;
import cn.com.melvonex.lxx.config.callback.StringCallback;
import cn.com.melvonex.lxx.module.account.Account;
import cn.com.melvonex.lxx.module.account.AccountUtils;

import com.lzy.okhttputils.OkHttpUtils;

import java.util.Calendar;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ClubApplyConfirmActivity extends BaseActivity {
    private ImageView name_edit_back;
    private TextView name_edit_save;
    private EditText name_edit;
    private ImageView name_edit_delete;
    /**
     * True only while the trimmed note is non-empty; the save branch of the click handler checks
     * it before anything else.
     */
    private boolean isSave = false;
    /**
     * Holds the prefilled greeting, then a copy of the text after each change that leaves the note
     * non-blank.
     */
    private String content = "";
    /**
     * Assigned only when a user is logged in; otherwise it stays null and the note starts empty.
     */
    private Account account;
    // Minimum interval between two submissions, in milliseconds
    private int MIN_CLICK_DELAY_TIME = 1000;
    /**
     * Starting at 0 lets the first tap through, since any real clock reading exceeds 1000 ms.
     * Example: a send at t blocks a tap at t+600, but a tap at t+1200 is sent.
     */
    private long lastClickTime = 0;
    private String associationId;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.club_apply_confirm_activity);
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
        name_edit_delete.setOnClickListener(listener);
        name_edit.addTextChangedListener(edit_name_watcher);
    }

    @Override
    protected void init() {
        // Null when the caller did not supply "associationId"; it is passed to the request
        // unchanged.
        associationId = getIntent().getStringExtra("associationId");
        if (AccountUtils.isLogin(this)) {
            account = AccountUtils.getLoginAccount(this);
            content = "我是"+account.getUserName()+",请管理员批准我加入。";
            // If the watcher is already registered, this setText runs it, so a prefilled note
            // arrives with saving enabled and the delete icon visible.
            name_edit.setText(content);
            // Puts the cursor after the prefilled text so typing appends to it.
            name_edit.setSelection(content.length());
        }

    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.name_edit_back:
                    finish();
                    break;
                case R.id.name_edit_save:
                    if (isSave) {
                        long curTime = Calendar.getInstance().getTimeInMillis();
                        if (curTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
                            // The timestamp is updated before the request goes out, so taps that
                            // follow a send within a second are ignored even while the reply is
                            // still pending.
                            lastClickTime = curTime;
                            addAssociation();
                        }
                    }
                    break;
                case R.id.name_edit_delete:
                    // Clearing the field runs the watcher's empty branch, which hides this icon
                    // and disables saving.
                    name_edit.setText("");
                    break;
            }
        }
    };

    TextWatcher edit_name_watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Trimming means a note of only whitespace counts as empty and cannot be submitted.
            if (s.toString().trim().length() > 0) {
                isSave = true;
                name_edit_delete.setVisibility(View.VISIBLE);
                name_edit_save.setTextColor(Color.parseColor("#ffffff"));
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

    private void addAssociation() {
        OkHttpUtils
                .post((API.ASSOCIATION_APPLY_INTO))
                .params("associationId", associationId)
                .params("remark", name_edit.getText().toString())
                .execute(new StringCallback(getApplicationContext()) {
                    @Override
                    public void onSuccess(String resBodyString, Call call, Response response) {
                        try {
                            JSONObject obj = new JSONObject(resBodyString);
                            // status 0 means accepted and shows a fixed confirmation; any other
                            // value shows the server's msg. A missing status or msg key throws
                            // JSONException.
                            int status = obj.getInt("status");
                            String msg = obj.getString("msg");
                            if (0 != status) {
                                Toast.makeText(ClubApplyConfirmActivity.this, msg, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(ClubApplyConfirmActivity.this, "已发送申请验证", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // A malformed reply shows no toast, but execution still reaches finish
                            // below.
                            e.printStackTrace();
                        }
                        // Runs after every parsed or unparsable success response, so the screen
                        // closes whether the server accepted or rejected the request.
                        finish();
                    }

                });
    }
}
