// Stands in for the Easemob IM SDK (com.hyphenate): listener of changes to the logged-in user's groups.
package com.hyphenate;

public interface EMGroupChangeListener {

    /** The owner dissolved the group. */
    void onGroupDestroyed(String groupId, String groupName);

    /** The logged-in user was removed from the group. */
    void onUserRemoved(String groupId, String groupName);
}
