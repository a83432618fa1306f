/*
 * Handles the broadcast fired when a jumping push notification is tapped. For the
 * "com.lxx.notify.delete" action it reads the uri extra, opens the screen PushJumpProtocol chooses
 * for a running or stopped app, and then clears the app's notifications.
 */
package cn.com.melvonex.lxx.common.push.xg;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.com.melvonex.lxx.config.PushJumpProtocol;
import cn.com.melvonex.lxx.module.account.AccountUtils;

/**
 * 点击推送通知后，按uri跳转到对应页面
 */
public class NotificationBroadcastReceiver extends BroadcastReceiver {
    public static final String TYPE = "type";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String uri = intent.getStringExtra("uri");
        NotificationManager notificationManager = (NotificationManager) context.getSystemService (context.NOTIFICATION_SERVICE);
        if (action.equals("com.lxx.notify.delete")) {
            if (PushJumpProtocol.isRunning(context)) {//程序运行中响应
                // While the app runs, a logged-out user gets no screen, but notifications are
                // still cleared below.
                if (AccountUtils.isLogin (context)){
                    Intent intents =  PushJumpProtocol.appLiveDiplayByUri (uri, context);
                    if (intents != null) {
                        // NEW_TASK is needed because a receiver's Context is not an Activity.
                        intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intents);
                    }
                }
            } else {//程序未运行时响应
                Intent intents = PushJumpProtocol.appDeadDiplayByUri(context);
                if (intents != null) {
                    intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intents);
                }
            }
            // cancelAll removes every notification this app has posted, not just the tapped one.
            notificationManager.cancelAll ();
        }
    }
}
