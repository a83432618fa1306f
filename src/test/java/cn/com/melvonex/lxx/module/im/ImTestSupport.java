package cn.com.melvonex.lxx.module.im;

import android.content.Intent;
import android.widget.ListView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import stubserver.Store;
import stubserver.StubServer;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.module.main.LoginTest;
import cn.com.melvonex.lxx.module.main.MainActivity;

import static cn.com.melvonex.lxx.AppTestBase.click;
import static cn.com.melvonex.lxx.AppTestBase.waitFor;

/**
 * Steps the IM tests share: log in and open the messages tab; a message reaching the logged-in
 * user through the IM stand-in.
 */
final class ImTestSupport {

    private ImTestSupport() {
    }

    /**
     * Logs in through the login screen, waits for the IM login, opens MainActivity on tab 1 (its
     * controller, to come back to it).
     */
    static ActivityController<MainActivity> openMessagesTab(final String mobile) throws Exception {
        Intent main = LoginTest.logIn(mobile, "123456");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return EMClient.getInstance().isConnected();
            }
        });
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, main).setup();
        click(controller.get(), R.id.main_tab_im);
        return controller;
    }

    static ListView conversationList(MainActivity main) {
        return (ListView) main.findViewById(R.id.im_main_list);
    }

    /** A single-chat text from a user, as another device would send it. */
    static void receive(String fromUserId, String fromName, String text) {
        EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        message.setFrom(fromUserId);
        message.addBody(new EMTextMessageBody(text));
        message.setAttribute("fromUserId", fromUserId);
        message.setAttribute("fromName", fromName);
        message.setAttribute("fromPhoto", "");
        EMClient.getInstance().chatManager().receiveMessage(message);
    }

    /** A group's text from one of its members, as another device would send it. */
    static void receiveInGroup(String easemobId, String appGroupId, String groupName, String fromUserId, String fromName, String text) {
        EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        message.setChatType(EMMessage.ChatType.GroupChat);
        message.setFrom(fromUserId);
        message.setTo(easemobId);
        message.addBody(new EMTextMessageBody(text));
        message.setAttribute("groupName", groupName);
        message.setAttribute("groupPhoto", "");
        message.setAttribute("appGroupId", appGroupId);
        message.setAttribute("fromUserId", fromUserId);
        message.setAttribute("fromName", fromName);
        message.setAttribute("fromPhoto", "");
        EMClient.getInstance().chatManager().receiveMessage(message);
    }

    /** A group on the server stand-in (id g1, IM id img1): the owner first, then the members. */
    static void serverGroup(StubServer server, String groupName, int isPublic, String... userIds) {
        server.store().insert("imGroups", Store.row("groupId", "g1", "easemobId", "img1", "groupName", groupName,
                "logo", "", "description", "", "createUserId", userIds[0], "isPublic", isPublic));
        for (String userId : userIds) {
            server.store().insert("imGroupMembers", Store.row("groupId", "g1", "userId", userId));
        }
    }
}
