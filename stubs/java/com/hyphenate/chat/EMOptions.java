// Stands in for the Easemob IM SDK (com.hyphenate.chat): the IM client's options.
package com.hyphenate.chat;

public class EMOptions {

    private volatile boolean autoLogin = true;

    /** With auto-login the last logged-in user is logged in again when the client starts. */
    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    public boolean getAutoLogin() {
        return autoLogin;
    }
}
