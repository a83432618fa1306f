/*
 * A settings screen for a one-to-one chat. It opens record search, clears history after
 * confirmation, and toggles two stored flags: pin to top, through ConversationToTopDao, and
 * disturb status, through UserDisturbDao. init reads "toUserId", loads both stored values for the
 * conversation and sets each switch image to match. On each later toggle, onClick flips the
 * in-memory value, writes it through the matching DAO and swaps the image, so the screen reflects
 * the stored state without being reloaded.
 */
package cn.com.melvonex.lxx.module.im;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.base.BaseActivity;
import cn.com.melvonex.lxx.module.im.db.ConversationToTopDao;
import cn.com.melvonex.lxx.module.im.db.MsgToTopBean;
import cn.com.melvonex.lxx.module.im.db.UserDisturbBean;
import cn.com.melvonex.lxx.module.im.db.UserDisturbDao;
import cn.com.melvonex.lxx.module.im.ui.EaseAlertDialog;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;

public class ImSingleChatDetailActivity extends BaseActivity implements View.OnClickListener {
    private ImageView back_btn;

    private RelativeLayout search_chat_record;
    private TextView clear_chat_record;
    private ImageView msg_to_top;
    private ImageView shield_msg_switch;

    /**
     * Stays null if the "toUserId" extra is missing; init then skips all loading and leaves both
     * switches at their layout defaults.
     */
    private String userId;
    private ConversationToTopDao conversationToTopDao;
    private UserDisturbBean userDisturbBean;
    private UserDisturbDao userDisturbDao;
    /**
     * True only when the stored flag is the string "1"; each tap flips it before the change is
     * saved.
     */
    private boolean isToTop = false;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.im_single_chat_detail_activity);
    }

    @Override
    protected void findViewById() {
        back_btn = (ImageView) findViewById(R.id.app_common_back);
        search_chat_record = (RelativeLayout) findViewById(R.id.search_chat_record);
        clear_chat_record = (TextView) findViewById(R.id.clear_chat_record);
        msg_to_top = (ImageView) findViewById(R.id.msg_to_top);
        shield_msg_switch = (ImageView) findViewById(R.id.shield_msg_switch);
    }

    @Override
    protected void setListener() {
        back_btn.setOnClickListener(this);
        search_chat_record.setOnClickListener(this);
        clear_chat_record.setOnClickListener(this);
        shield_msg_switch.setOnClickListener(this);
        msg_to_top.setOnClickListener(this);

    }

    @Override
    protected void init() {
        if (getIntent().hasExtra("toUserId")) {
            userId = getIntent().getStringExtra("toUserId");
        }
        if (userId != null) {
            if (userDisturbDao == null) {
                userDisturbDao = new UserDisturbDao();
            }
            EMConversation conversation = EMClient.getInstance().chatManager().getConversation(userId);
            if (conversation != null) {
                // Chat type 0 is passed both when looking up the record and when creating a
                // default one, so this screen only deals with single-chat disturb records.
                userDisturbBean = userDisturbDao.getUserDisturbBean(conversation.conversationId(), 0);
                if (userDisturbBean == null) {
                    userDisturbBean = new UserDisturbBean();
                    userDisturbBean.setConversation_id(conversation.conversationId());
                    // With no stored record, the default status is 1, which shows the switch as
                    // off.
                    userDisturbBean.setDisturb_status(1);
                    userDisturbBean.setChat_type(0);
                }
            }
            // Status 0 shows the switch on and status 1 shows it off. A missing bean, when the
            // conversation doesn't exist, also shows off.
            if (userDisturbBean != null && userDisturbBean.getDisturb_status() == 0) {
                shield_msg_switch.setBackgroundResource(R.mipmap.app_common_switch_on);
            } else {
                shield_msg_switch.setBackgroundResource(R.mipmap.app_common_switch_off);
            }
            if (conversation != null) {
                conversationToTopDao = new ConversationToTopDao();
                // The stored pin record is looked up here by the conversation's ID, while
                // changeToTop writes it under userId.
                MsgToTopBean msgToTopBean = conversationToTopDao.getMsgToTop(conversation.conversationId());
                if (msgToTopBean != null) {
                    isToTop = msgToTopBean.getIsToTop().equals("1") ? true : false;
                    // The image is only set when the conversation is pinned; an unpinned one keeps
                    // the layout's default image.
                    if (isToTop) changeToTopView(isToTop);
                }
            }
        }
    }

    /**
     * Creates or updates the pin record for userId, saving toTop as "0" or "1" and the current
     * time in milliseconds as a string. It inserts a row when none exists and updates the row
     * otherwise.
     */
    private void changeToTop(int toTop) {
        if (conversationToTopDao == null) {
            conversationToTopDao = new ConversationToTopDao();
        }
        MsgToTopBean msgToTopBean = conversationToTopDao.getMsgToTop(userId);
        if (msgToTopBean == null) {
            msgToTopBean = new MsgToTopBean();
            msgToTopBean.setConversationId(userId);
            msgToTopBean.setIsToTop(String.valueOf(toTop));
            msgToTopBean.setTime(String.valueOf(System.currentTimeMillis()));
            conversationToTopDao.insertMsgToTop(msgToTopBean);
        } else {
            msgToTopBean.setIsToTop(String.valueOf(toTop));
            msgToTopBean.setTime(String.valueOf(System.currentTimeMillis()));
            conversationToTopDao.updateMsgToTop(msgToTopBean);
        }
    }

    private void changeToTopView(boolean isToTop) {
        if (isToTop) {
            msg_to_top.setBackgroundResource(R.mipmap.app_common_switch_on);
        } else {
            msg_to_top.setBackgroundResource(R.mipmap.app_common_switch_off);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_common_back:
                finish();
                break;
            case R.id.search_chat_record:
                Intent intent = new Intent(this, ImSearchChatRecordActivity.class);
                intent.putExtra("chatId", userId);
                startActivity(intent);
                break;
            case R.id.clear_chat_record:
                emptyHistory();
                break;
            case R.id.msg_to_top:
                if (isToTop) {
                    isToTop = false;
                    changeToTop(0);
                    changeToTopView(false);
                } else {
                    isToTop = true;
                    changeToTop(1);
                    changeToTopView(true);
                }
                break;
            case R.id.shield_msg_switch:
                // There is no bean when init found no conversation, so the switch then ignores
                // taps.
                if (userDisturbBean == null) {
                    break;
                }
                // Toggles between 1 and 0 and writes through userDisturbDao each time. Moving to 0
                // shows the switch on.
                if (1 == userDisturbBean.getDisturb_status()) {
                    userDisturbBean.setDisturb_status(0);
                    userDisturbDao.updateDisturbBean(userDisturbBean);
                    shield_msg_switch.setBackgroundResource(R.mipmap.app_common_switch_on);
                } else {
                    userDisturbBean.setDisturb_status(1);
                    userDisturbDao.updateDisturbBean(userDisturbBean);
                    shield_msg_switch.setBackgroundResource(R.mipmap.app_common_switch_off);
                }
                break;
        }
    }

    /**
     * 确认后删除和该user的会话及聊天记录
     */
    protected void emptyHistory() {
        String msg = getResources().getString(R.string.Whether_to_empty_all_chats);
        new EaseAlertDialog(this, msg, null, null, new EaseAlertDialog.AlertDialogUser() {

            @Override
            public void onResult(boolean confirmed, Bundle bundle) {
                if (confirmed) {
                    // Passing true also removes the stored messages. Cancelling does nothing, and
                    // the screen stays open either way.
                    EMClient.getInstance().chatManager().deleteConversation(userId, true);
                }
            }
        }, true).show();
    }
}
