/*
 * First step of creating a group chat. It collects a group name and a member-invite on/off choice,
 * then passes both to IMChoosePersonsActivity. The button background tracks whether the name has
 * non-blank text. The activity stays open while members are chosen, and finishes itself when a
 * local broadcast with the action "cn.com.lxx.closeNewChatRoomActivity" arrives. init registers
 * that receiver, and onDestroy unregisters it.
 */
package cn.com.melvonex.lxx.module.address.chatroom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.base.BaseActivity;
import cn.com.melvonex.lxx.module.im.chooseperson.IMChoosePersonsActivity;

public class NewChatRoomActivity extends BaseActivity implements View.OnClickListener {
    private EditText chat_room_name;
    private ImageView open_member_invite_swich;
    /**
     * Starts false. It is flipped only by tapping the switch image, whose picture is kept in step
     * with it.
     */
    private boolean is_open_member_invite;
    private Button next_step;
    private ImageView back_btn;
    private LocalBroadcastManager localBroadcastManager;
    private MyBroadCastReceiver myBroadCastReceiver;

    /**
     * Finishes the activity for any broadcast delivered to it. The only action registered is the
     * close action.
     */
    class MyBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            NewChatRoomActivity.this.finish();
        }
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.new_chat_room_activity);
    }

    @Override
    protected void findViewById() {
        chat_room_name = (EditText) findViewById(R.id.chat_room_name);
        open_member_invite_swich = (ImageView) findViewById(R.id.open_member_invite);
        next_step = (Button) findViewById(R.id.next_step);
        back_btn = (ImageView) findViewById(R.id.app_common_back);
    }

    @Override
    protected void setListener() {
        chat_room_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The name is trimmed here, so a name of only spaces gives the gray background.
                // Only the background changes; the button stays clickable and the click handler
                // makes its own check.
                if (s.toString().trim().length() > 0) {
                    next_step.setBackground(getResources().getDrawable(R.drawable.next_step_selector));
                } else {
                    next_step.setBackground(getResources().getDrawable(R.drawable.next_step_gray_bg));
                }
            }
        });
        next_step.setOnClickListener(this);
        back_btn.setOnClickListener(this);
        open_member_invite_swich.setOnClickListener(this);
    }

    @Override
    protected void init() {
        // LocalBroadcastManager delivers only broadcasts sent inside this app's process.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.com.lxx.closeNewChatRoomActivity");
        myBroadCastReceiver = new MyBroadCastReceiver();
        localBroadcastManager.registerReceiver(myBroadCastReceiver, filter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_common_back:
                finish();
                break;
            case R.id.open_member_invite:
                // The image is chosen from the old value before it is flipped. From off, a tap
                // shows the "on" image and then sets the flag to true.
                if (!is_open_member_invite) {
                    open_member_invite_swich.setBackgroundResource(R.mipmap.app_common_switch_on);
                } else {
                    open_member_invite_swich.setBackgroundResource(R.mipmap.app_common_switch_off);
                }
                is_open_member_invite = !is_open_member_invite;
                break;
            case R.id.next_step:
                // TextUtils.isEmpty checks the untrimmed text, so any non-empty input is passed
                // on, including one made only of spaces.
                if (!TextUtils.isEmpty(chat_room_name.getText())) {
                    Intent intent = new Intent(NewChatRoomActivity.this, IMChoosePersonsActivity.class);
                    intent.putExtra("groupName", chat_room_name.getText().toString());
                    intent.putExtra("isOpen", is_open_member_invite);
                    // This activity is not finished here; it closes when the close broadcast
                    // arrives.
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check and the reset to null let the unregister run at most once, and only after
        // init has set the manager.
        if (localBroadcastManager != null) {
            localBroadcastManager.unregisterReceiver(myBroadCastReceiver);
            localBroadcastManager = null;
        }

    }
}
