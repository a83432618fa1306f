// Stands in for the Easemob IM SDK (com.hyphenate.chat.EMClient): the IM client, working on this device only (no IM server).
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One client per process. Logging in takes any password: it makes the user current and connected,
 * tells the connection listeners, then calls back onSuccess, all on a background thread. The chat
 * and group managers keep the current user's conversations and groups.
 */
public class EMClient {

    /** Error code of a login without a user name. */
    private static final int ERROR_INVALID_USER_NAME = 101;

    private static EMClient instance;

    private final EMOptions options = new EMOptions();
    private final EMChatManager chatManager = new EMChatManager(this);
    private final EMGroupManager groupManager = new EMGroupManager(this);
    private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<EMConnectionListener>();

    private volatile String currentUser;
    private volatile String currentUserNick;
    private volatile boolean connected;

    public static synchronized EMClient getInstance() {
        if (instance == null) {
            instance = new EMClient();
        }
        return instance;
    }

    public void login(final String userName, String password, final EMCallBack callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (userName == null || userName.length() == 0) {
                    callback.onError(ERROR_INVALID_USER_NAME, "invalid user name");
                    return;
                }
                currentUser = userName;
                connected = true;
                for (EMConnectionListener listener : connectionListeners) {
                    listener.onConnected();
                }
                callback.onSuccess();
            }
        }).start();
    }

    /** Logs the current user out; returns 0 (success). */
    public int logout(boolean unbindToken) {
        currentUser = null;
        currentUserNick = null;
        connected = false;
        return 0;
    }

    /** Logs the current user out, then reports success to the callback. */
    public void logout(boolean unbindToken, EMCallBack callback) {
        logout(unbindToken);
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public void addConnectionListener(EMConnectionListener listener) {
        if (listener != null && !connectionListeners.contains(listener)) {
            connectionListeners.add(listener);
        }
    }

    public boolean updateCurrentUserNick(String nick) {
        currentUserNick = nick;
        return true;
    }

    public EMOptions getOptions() {
        return options;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }
}
