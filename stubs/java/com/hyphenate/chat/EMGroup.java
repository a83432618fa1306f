// Stands in for the Easemob IM SDK (com.hyphenate.chat): an IM group as this device knows it.
package com.hyphenate.chat;

public class EMGroup {

    private final String groupId;
    private final boolean msgBlocked;

    EMGroup(String groupId, boolean msgBlocked) {
        this.groupId = groupId;
        this.msgBlocked = msgBlocked;
    }

    public String getGroupId() {
        return groupId;
    }

    /** True when the logged-in user blocked the group's messages. */
    public boolean isMsgBlocked() {
        return msgBlocked;
    }
}
