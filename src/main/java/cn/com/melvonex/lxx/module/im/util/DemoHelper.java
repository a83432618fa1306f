package cn.com.melvonex.lxx.module.im.util;

import android.content.Context;
import android.os.Handler;

import cn.com.melvonex.lxx.common.utils.PreferencesUtils;

/**
 * Holds the IM state of the app: the current IM user and the user's IM settings.
 */
public class DemoHelper {

    private static final String PREF_FILE = "im_helper";
    private static DemoHelper instance;

    private Context appContext;
    private Handler appHandler;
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
