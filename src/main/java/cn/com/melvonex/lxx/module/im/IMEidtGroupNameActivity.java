/*
 * Lets the user rename a group chat. init fills the editor from intent extras. A TextWatcher
 * enables save only while the trimmed text is non-empty and copies that text into groupName. On
 * save, the app group id and the new name are posted to the server. A reply of 0 rewrites the
 * local group record and closes the screen, while any other reply or a request error shows a
 * failure toast.
 */
package cn.com.melvonex.lxx.module.im;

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
import cn.com.melvonex.lxx.config.callback.JsonCallback;
import cn.com.melvonex.lxx.module.im.db.GroupDao;
import cn.com.melvonex.lxx.module.im.db.GroupInfoBean;

import com.lzy.okhttputils.OkHttpUtils;

import okhttp3.Call;
import okhttp3.Response;

public class IMEidtGroupNameActivity extends BaseActivity {


    private ImageView name_edit_back;
    private TextView title;
    private TextView name_edit_save;
    private EditText name_edit;
    private ImageView name_edit_delete;

    /**
     * Gate for the save button, set only by the text watcher; it is true while the trimmed text is
     * non-empty.
     */
    private boolean isSave = false;
    /**
     * appGroupId, easeGroupId and logo come from intent extras and pass through unchanged. Only
     * appGroupId goes to the server.
     */
    private String appGroupId = "";
    private String easeGroupId = "";
    private String groupName = "";
    private String logo = "";
    private GroupDao groupDao;
    private GroupInfoBean groupInfoBean;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.personal_personalinfo_edit_name);
    }

    @Override
    protected void findViewById() {
        name_edit_back = (ImageView) findViewById(R.id.name_edit_back);
        title = (TextView) findViewById(R.id.tv_title);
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
        title.setText("修改群聊名称");
        name_edit.setHint("请输入群聊名称");
        appGroupId = getIntent().getStringExtra("appGroupId");
        easeGroupId = getIntent().getStringExtra("easeGroupId");
        groupName = getIntent().getStringExtra("groupName");
        logo = getIntent().getStringExtra("logo");
        // Setting the text fires the watcher, so a non-blank incoming name enables save at once.
        name_edit.setText(groupName);
        // Needs a groupName extra, because its length puts the cursor after the existing name.
        name_edit.setSelection(groupName.length());
    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == name_edit_back.getId()) {
                finish();
            } else if (v.getId() == name_edit_save.getId()) {
                // Clicks on save while the text is blank are ignored.
                if (isSave) {
                    updateUserName();
                }
            } else if (v.getId() == name_edit_delete.getId()) {
                // Clearing also goes through the watcher, which hides this button and disables
                // save.
                name_edit.setText("");
            }
        }
    };

    TextWatcher edit_name_watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only the trimmed length is tested, but groupName keeps the raw text, so " ab " is
            // sent with its spaces. The blank branch leaves groupName at its previous value.
            if (s.toString().trim().length() > 0) {
                isSave = true;
                name_edit_delete.setVisibility(View.VISIBLE);
                // White marks save as active; the pale blue in the other branch marks it inactive.
                name_edit_save.setTextColor(Color.parseColor("#ffffff"));
                groupName = name_edit.getText().toString();
            } else {
                isSave = false;
                name_edit_delete.setVisibility(View.GONE);
                name_edit_save.setTextColor(Color.parseColor("#c6e8ff"));
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private void updateUserName() {
        // The request is tagged with the activity, and the callback parses the reply as an Integer
        // result code.
        OkHttpUtils.post(API.IM_UPDATE_GROUP_NAME).tag(this)
                .params("groupId", appGroupId)
                .params("groupName", groupName)
                .execute(new JsonCallback<Integer>(Integer.class, getApplicationContext()) {
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        Toast.makeText(IMEidtGroupNameActivity.this,"修改群名失败",Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(Integer integer, Call call, Response response) {
                        // 0 is the only success code. Only then is the local record rewritten and
                        // the screen closed, so a failure leaves the user on the editor to retry.
                        if(integer.equals(0)){
                            groupDao = new GroupDao();
                            // A fresh bean carries all four fields, so the stored record keeps its
                            // easemob id and logo alongside the new name.
                            groupInfoBean = new GroupInfoBean();
                            groupInfoBean.setGroupId(appGroupId);
                            groupInfoBean.setEasemobId(easeGroupId);
                            groupInfoBean.setGroupName(groupName);
                            groupInfoBean.setLogo(logo);
                            groupDao.updateGroupInfo(groupInfoBean);
                            finish();
                        }else{
                            Toast.makeText(IMEidtGroupNameActivity.this,"修改群名失败",Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
