package cn.com.melvonex.lxx.module.personal.setting;

import android.content.Context;

import cn.com.melvonex.lxx.common.utils.PreferencesUtils;

/**
 * 通用设置参数: the user's settings kept in preferences.
 */
public class CommonParamsSetting {

    private static final String SETTING_FILE = "common_params_setting";
    private static final String MSG_NOTICE_STATUS = "msg_notice_status";

    /**
     * 消息提醒声音: true (the default) lets push notifications ring and vibrate.
     */
    public static boolean getMsgNoticeStatus(Context context) {
        return PreferencesUtils.getPreference(context, SETTING_FILE, MSG_NOTICE_STATUS, true);
    }

    public static void setMsgNoticeStatus(Context context, boolean status) {
        PreferencesUtils.setPreferences(context, SETTING_FILE, MSG_NOTICE_STATUS, status);
    }
}
