// Stands in for the Easemob IM SDK (com.hyphenate.chat): the IM client's options.
package com.hyphenate.chat;

public class EMOptions {

    private volatile boolean autoLogin = true;

    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }
}
