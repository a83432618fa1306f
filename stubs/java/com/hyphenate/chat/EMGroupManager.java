// Stands in for the Easemob IM SDK (com.hyphenate.chat): the IM groups of the logged-in user, kept on this device.
package com.hyphenate.chat;

import com.hyphenate.EMGroupChangeListener;
import com.hyphenate.exceptions.HyphenateException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's server issues the group ids, so any id names a group here. What the device keeps per
 * group is whether the user blocked its messages (hyphenate/<user>/groups.json).
 * groupDestroyed/userRemoved deliver the server's group events to the listeners, as the SDK does.
 */
public class EMGroupManager {

    /** Error code of a call without a logged-in user. */
    private static final int ERROR_NOT_LOGGED_IN = 201;

    private final EMClient client;
    private final Set<String> blocked = new HashSet<String>();
    private final List<EMGroupChangeListener> listeners = new CopyOnWriteArrayList<EMGroupChangeListener>();

    EMGroupManager(EMClient client) {
        this.client = client;
    }

    /** Loads the current user's stored group settings. */
    public synchronized void loadAllGroups() {
        blocked.clear();
        File file = storeFile();
        if (file == null || !file.isFile()) {
            return;
        }
        try {
            JSONArray ids = new JSONObject(EMChatManager.read(file)).getJSONArray("blocked");
            for (int i = 0; i < ids.length(); i++) {
                blocked.add(ids.getString(i));
            }
        } catch (JSONException | IOException e) {
            blocked.clear();
        }
    }

    public synchronized EMGroup getGroupFromServer(String groupId) throws HyphenateException {
        checkLoggedIn();
        return new EMGroup(groupId, blocked.contains(groupId));
    }

    public void blockGroupMessage(String groupId) throws HyphenateException {
        setBlocked(groupId, true);
    }

    public void unblockGroupMessage(String groupId) throws HyphenateException {
        setBlocked(groupId, false);
    }

    public void addGroupChangeListener(EMGroupChangeListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeGroupChangeListener(EMGroupChangeListener listener) {
        listeners.remove(listener);
    }

    /** Delivers "the owner dissolved the group" to the listeners (on the calling thread). */
    public void groupDestroyed(String groupId, String groupName) {
        for (EMGroupChangeListener listener : listeners) {
            listener.onGroupDestroyed(groupId, groupName);
        }
    }

    /** Delivers "the logged-in user was removed from the group" to the listeners (on the calling thread). */
    public void userRemoved(String groupId, String groupName) {
        for (EMGroupChangeListener listener : listeners) {
            listener.onUserRemoved(groupId, groupName);
        }
    }

    // ---- used by the client and the chat manager ----

    synchronized boolean isBlocked(String groupId) {
        return blocked.contains(groupId);
    }

    synchronized void reset() {
        blocked.clear();
        listeners.clear();
    }

    synchronized void unload() {
        blocked.clear();
    }

    private synchronized void setBlocked(String groupId, boolean block) throws HyphenateException {
        checkLoggedIn();
        if (block) {
            blocked.add(groupId);
        } else {
            blocked.remove(groupId);
        }
        File file = storeFile();
        if (file == null) {
            return;
        }
        try {
            JSONArray ids = new JSONArray();
            for (String id : blocked) {
                ids.put(id);
            }
            file.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(file);
            try {
                out.write(new JSONObject().put("blocked", ids).toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (JSONException | IOException e) {
            throw new HyphenateException(e.toString());
        }
    }

    private void checkLoggedIn() throws HyphenateException {
        if (client.getCurrentUser() == null) {
            throw new HyphenateException(ERROR_NOT_LOGGED_IN, "not logged in");
        }
    }

    private File storeFile() {
        File dir = client.userDir();
        return dir == null ? null : new File(dir, "groups.json");
    }
}
