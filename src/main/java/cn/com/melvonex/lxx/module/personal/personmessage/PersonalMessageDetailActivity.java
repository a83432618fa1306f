/*
 * Shows one system message. init reads the string id that the list screen put in the intent extras
 * under "id", and getDate requests that message by sysMsgId. A non-null reply is stored in the
 * message field, and initData copies its title, content, time and type icon into the views. A null
 * reply shows the no-data overlay, and a failed request shows the network overlay.
 */
package cn.com.melvonex.lxx.module.personal.personmessage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.base.BaseActivity;
import cn.com.melvonex.lxx.config.API;
import cn.com.melvonex.lxx.config.callback.JsonCallback;
import cn.com.melvonex.lxx.module.personal.personmessage.bean.Message;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.request.GetRequest;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 系统消息详情activity
 */
public class PersonalMessageDetailActivity extends BaseActivity implements View.OnClickListener {

    private FrameLayout app_common_net;
    private FrameLayout app_common_nodata;
    private ImageView back_btn,message_iv;
    private TextView message_title,message_time,message_convent;
    //消息
    private Message message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.personal_message_detail_activity);
    }

    @Override
    protected void findViewById() {
        back_btn = (ImageView) findViewById(R.id.back_btn);
        message_title= (TextView) findViewById(R.id.message_title);
        message_time= (TextView) findViewById(R.id.message_time);
        message_convent= (TextView) findViewById(R.id.message_convent);
        message_iv= (ImageView) findViewById(R.id.message_iv);
        app_common_net = (FrameLayout) findViewById(R.id.app_common_net);
        app_common_nodata = (FrameLayout) findViewById(R.id.app_common_nodata);
    }

    @Override
    protected void setListener() {
        back_btn.setOnClickListener(this);
    }

    @Override
    protected void init() {
        Intent intent=getIntent();
        // Requires the launching intent to carry extras; the list screen supplies "id" as a
        // string.
        String id=intent.getExtras().getString("id");
        getDate(id);
    }

    private void getDate(String id) {
        GetRequest request=OkHttpUtils.get(API.Personal_MESSAGE_DETAIL).tag(this);
        request.params("sysMsgId",id);
        request.execute(new JsonCallback<Message>(Message.class, getApplicationContext(), 0) {
            @Override
            public void onError(Call call, Response response, Exception e) {
                app_common_net.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(Message messages, Call call, Response response) {
                // The network overlay is hidden before the null check, so a null reply leaves only
                // the no-data overlay visible.
                app_common_net.setVisibility(View.GONE);
                if (messages != null) {
                    // initData reads this field, so it has to be assigned before the call.
                    message=messages;
                   initData();
                } else {
                    app_common_nodata.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * 初始化数据
     */
    private void initData() {
        message_title.setText(message.getTitle());
        message_convent.setText(message.getContent());
        message_time.setText(message.getCreatedTime());
        // Same mapping as the list rows: type 0 selects person_sys_personal and any other type
        // person_sys_message.
        if (message.getType() == 0) {
            message_iv.setImageResource(R.mipmap.person_sys_personal);
        } else {
            message_iv.setImageResource(R.mipmap.person_sys_message);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
