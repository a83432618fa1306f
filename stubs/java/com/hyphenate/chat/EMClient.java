// Stands in for the Easemob IM SDK (com.hyphenate.chat.EMClient): the IM client, working on this device only (no IM server).
package com.hyphenate.chat;

import android.content.Context;
import android.content.SharedPreferences;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One client per process. init starts it (with auto-login it logs the last user in again at once,
 * so the stored conversations show before the app's login finishes). Logging in takes any
 * password: it makes the user current and connected, loads the user's conversations, tells the
 * connection listeners, then calls back onSuccess, all on a background thread. The chat and group
 * managers keep the current user's conversations and groups in the app's files.
 */
public class EMClient {

    /** Error code of a login without a user name. */
    private static final int ERROR_INVALID_USER_NAME = 101;
    private static final String PREFS = "hyphenate";
    private static final String PREF_LAST_USER = "last_user";

    private static EMClient instance;

    private EMOptions options = new EMOptions();
    private final EMChatManager chatManager = new EMChatManager(this);
    private final EMGroupManager groupManager = new EMGroupManager(this);
    private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<EMConnectionListener>();

    private volatile Context context;
    private volatile String currentUser;
    private volatile String currentUserNick;
    private volatile boolean connected;

    public static synchronized EMClient getInstance() {
        if (instance == null) {
            instance = new EMClient();
        }
        return instance;
    }

    /** Starts the client for this app (once per process): nothing of an earlier start is kept in memory. */
    public synchronized void init(Context context, EMOptions options) {
        this.context = context.getApplicationContext();
        this.options = options == null ? new EMOptions() : options;
        connectionListeners.clear();
        chatManager.reset();
        groupManager.reset();
        currentUser = null;
        currentUserNick = null;
        connected = false;
        String lastUser = prefs().getString(PREF_LAST_USER, "");
        if (this.options.getAutoLogin() && lastUser.length() > 0) {
            currentUser = lastUser;
            connected = true;
            chatManager.loadAllConversations();
            groupManager.loadAllGroups();
        }
    }

    public void login(final String userName, String password, final EMCallBack callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (userName == null || userName.length() == 0) {
                    callback.onError(ERROR_INVALID_USER_NAME, "invalid user name");
                    return;
                }
                synchronized (EMClient.this) {
                    currentUser = userName;
                    connected = true;
                    if (context != null) {
                        prefs().edit().putString(PREF_LAST_USER, userName).apply();
                    }
                    chatManager.loadAllConversations();
                    groupManager.loadAllGroups();
                }
                for (EMConnectionListener listener : connectionListeners) {
                    listener.onConnected();
                }
                callback.onSuccess();
            }
        }).start();
    }

    /** Logs the current user out; returns 0 (success). */
    public synchronized int logout(boolean unbindToken) {
        currentUser = null;
        currentUserNick = null;
        connected = false;
        chatManager.unload();
        groupManager.unload();
        if (context != null) {
            prefs().edit().remove(PREF_LAST_USER).apply();
        }
        return 0;
    }

    public void logout(boolean unbindToken, EMCallBack callback) {
        logout(unbindToken);
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /** True while a user is logged in. */
    public boolean isConnected() {
        return connected;
    }

    /** The logged-in user, or null. */
    public String getCurrentUser() {
        return currentUser;
    }

    public void addConnectionListener(EMConnectionListener listener) {
        if (listener != null && !connectionListeners.contains(listener)) {
            connectionListeners.add(listener);
        }
    }

    public void removeConnectionListener(EMConnectionListener listener) {
        connectionListeners.remove(listener);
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

    /** Where the current user's IM data is kept, or null when there is none. */
    File userDir() {
        Context c = context;
        String user = currentUser;
        return c == null || user == null ? null : new File(c.getFilesDir(), "hyphenate/" + user);
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
