package cn.com.melvonex.lxx.module.im.util;

import android.content.Context;
import android.os.Handler;

import cn.com.melvonex.lxx.common.utils.PreferencesUtils;
import cn.com.melvonex.lxx.config.ConfigParams;
import cn.com.melvonex.lxx.module.im.bean.EaseDefaultEmojiconDatas;
import cn.com.melvonex.lxx.module.im.bean.EaseEmojicon;
import cn.com.melvonex.lxx.module.im.controller.EaseUI;

import com.hyphenate.EMGroupChangeListener;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMOptions;

import java.util.List;

/**
 * Holds the IM state of the app: the current IM user and the user's IM settings; starts the IM
 * client and turns its events into the app's messages.
 */
public class DemoHelper {

    private static final String PREF_FILE = "im_helper";
    private static DemoHelper instance;

    private Context appContext;
    private Handler appHandler;
    private Handler imHandler;
    private DemoModel demoModel;

    private DemoHelper() {
    }

    public synchronized static DemoHelper getInstance() {
        if (instance == null) {
            instance = new DemoHelper();
        }
        return instance;
    }

    /**
     * Called once by the application; the handler takes the group-destroyed (1234) and
     * conversation-deleted (4567) messages.
     */
    public void init(Context context, Handler handler) {
        appContext = context.getApplicationContext();
        appHandler = handler;
        demoModel = new DemoModel();
        EMOptions options = new EMOptions();
        options.setAutoLogin(true);
        EMClient.getInstance().init(appContext, options);
        EaseUI.getInstance().setEmojiconInfoProvider(new EaseUI.EaseEmojiconInfoProvider() {
            @Override
            public EaseEmojicon getEmojiconInfo(String emojiconIdentityCode) {
                for (EaseEmojicon emojicon : EaseDefaultEmojiconDatas.getData()) {
                    if (emojiconIdentityCode.equals(emojicon.getIdentityCode())) {
                        return emojicon;
                    }
                }
                return null;
            }
        });
        registerEventListeners();
    }

    /**
     * New messages go to the messages tab (3001 on its handler). A command message is sent by a
     * user who deleted the logged-in user as a friend (action = that user's id): the conversation
     * with them goes. A group that was dissolved, or that the user was removed from, goes too.
     */
    private void registerEventListeners() {
        EMClient.getInstance().chatManager().addMessageListener(new EMMessageListener() {
            @Override
            public void onMessageReceived(List<EMMessage> messages) {
                if (imHandler != null) {
                    imHandler.sendEmptyMessage(3001);
                }
            }

            @Override
            public void onCmdMessageReceived(List<EMMessage> messages) {
                for (EMMessage message : messages) {
                    String friendId = ((EMCmdMessageBody) message.getBody()).action();
                    if (friendId == null || !friendId.equals(message.getFrom())) {
                        continue;
                    }
                    EMClient.getInstance().chatManager().deleteConversation(friendId, true);
                    appHandler.sendEmptyMessage(ConfigParams.MESSAGE_WHAT_FRIEND_DELETED);
                }
            }
        });
        EMClient.getInstance().groupManager().addGroupChangeListener(new EMGroupChangeListener() {
            @Override
            public void onGroupDestroyed(String groupId, String groupName) {
                EMClient.getInstance().chatManager().deleteConversation(groupId, true);
                appHandler.sendEmptyMessage(ConfigParams.MESSAGE_WHAT_GROUP_DESTROY);
            }

            @Override
            public void onUserRemoved(String groupId, String groupName) {
                EMClient.getInstance().chatManager().deleteConversation(groupId, true);
                appHandler.sendEmptyMessage(ConfigParams.MESSAGE_WHAT_GROUP_DESTROY);
            }
        });
    }

    /**
     * The messages tab's handler (handed on by MainActivity), told of new messages.
     */
    public void setImHandler(Handler handler) {
        imHandler = handler;
    }

    public DemoModel getModel() {
        return demoModel;
    }

    public void setCurrentUserName(String userName) {
        PreferencesUtils.setPreferences(appContext, PREF_FILE, "current_user", userName);
    }

    public String getCurrentUserName() {
        return PreferencesUtils.getPreference(appContext, PREF_FILE, "current_user", "");
    }

    /**
     * The user's IM-side settings, kept in preferences.
     */
    public class DemoModel {

        public boolean getSettingMsgProtection() {
            return PreferencesUtils.getPreference(appContext, PREF_FILE, "msg_protection", false);
        }

        public void setSettingMsgProtection(boolean protection) {
            PreferencesUtils.setPreferences(appContext, PREF_FILE, "msg_protection", protection);
        }
    }
}
