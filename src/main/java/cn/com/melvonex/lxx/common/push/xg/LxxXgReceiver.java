/*
 * Receives callbacks from the push SDK's base receiver. Registration, unregistration and tag
 * results are only logged under the "xgpush" tag, and each returns early when context is null.
 * onTextMessage does the real work: it turns a message into a notification through LxxXgHander,
 * then sends an in-app local broadcast whose action depends on the URI's protocol key.
 */
package cn.com.melvonex.lxx.common.push.xg;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import cn.com.melvonex.lxx.config.PushJumpProtocol;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

public class LxxXgReceiver extends XGPushBaseReceiver {
    /**
     * 反注册的回调
     * @param context 上下文
     * @param errorCode 错误码。
     */
    @Override
    public void onUnregisterResult(Context context, int errorCode) {
        if (context == null) {
            return;
        }
        String text = "";
        // Success is tested against the SDK's SUCCESS constant; any other code is appended to the
        // failure text.
        if (errorCode == XGPushBaseReceiver.SUCCESS) {
            text = "反注册成功";
        }else{
            text = "反注册失败" + errorCode;
        }
        Log.i ("xgpush", text);
    }

    /**
     * 设置标签的回调
     * @param context 上下文
     * @param errorCode 错误码。
     * @param tagName 设置的标签。
     */
    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {
        if (context == null) {
            return;
        }
        String text = "";
        if (errorCode == XGPushBaseReceiver.SUCCESS) {
            // tagName is quoted in the log so that an empty tag still shows up as a pair of
            // quotes.
            text = "\"" + tagName + "\"设置成功";
        }else{
            text = "\"" + tagName + "\"设置失败,错误码：" + errorCode;
        }
        Log.i("xgpush", text);

    }

    /**
     * 删除标签的回调
     * @param context 上下文
     * @param errorCode 错误码。
     * @param tagName 删除的标签。
     */
    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {
        if (context == null) {
            return;
        }
        String text = "";
        if (errorCode == XGPushBaseReceiver.SUCCESS) {
            text = "\"" + tagName + "\"删除成功";
        }else{
            text = "\"" + tagName + "\"删除失败,错误码：" + errorCode;
        }
        Log.i("xgpush", text);
    }

    /**
     * 收到消息的回调，可以获得消息体内容
     * @param context 上下文
     * @param message 消息。
     */
    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
        // message.toString() runs before any null check, so message must be non-null here.
        Log.i("xgpush", "收到通知--》" + message.toString ());
        String title = "";
        String content = "";
        String customContent = "";
        // Null title, content or custom content become "", so the handler's JSON parse of "" fails
        // and yields an empty URI rather than null.
        if (message.getTitle() != null){
            title = message.getTitle();
        }
        if (message.getContent() != null) {
            content = message.getContent();
        }
        if (message.getCustomContent () != null) {
            customContent = message.getCustomContent();
        }
        LxxXgHander handler = new LxxXgHander (context);
        String uri = handler.getCustomContentUri(customContent);
        // Subtext and ticker are passed as null, so notifications from this path carry neither.
        handler.initPendingIntentByUri (uri, title, content,null, null);
        // 对url中的功能协议进行比对，决定发送的广播
        Intent intent = new Intent ();
        // The parsed key picks the action: "applynotice" and "applynoticeaccept" send
        // has_address_push_msg, while any other key, or null, sends have_school_push_msg.
        String protal = PushJumpProtocol.parseURIKey(uri);
        if (protal!=null){
            if (protal.equals ("applynotice")||protal.equals ("applynoticeaccept")){
                intent.setAction ("cn.com.melvonex.lxx.has_address_push_msg");
            }else{
                intent.setAction ("cn.com.melvonex.lxx.have_school_push_msg");
            }

        }else{
            intent.setAction ("cn.com.melvonex.lxx.have_school_push_msg");
        }
        // LocalBroadcastManager delivers only to receivers registered inside this app's process,
        // not system-wide.
        LocalBroadcastManager.getInstance (context).sendBroadcast (intent);
    }

    /**
     * 通知显示结果的回调
     * @param context 上下文
     * @param notifiShowedRlt 通知显示结果。
     */
    @Override
    public void onNotifactionShowedResult(Context context,
                                          XGPushShowedResult notifiShowedRlt) {
    }

    /**
     * 通知点击的回调
     * @param context 上下文
     * @param clickedResult 通知点击行为的回调
     */
    @Override
    public void onNotifactionClickedResult(Context context,
                                           XGPushClickedResult clickedResult) {
    }

    /**
     * 注册信鸽的回调
     * @param context 上下文
     * @param errorCode 错误码。
     * @param message 注册信息
     */
    @Override
    public void onRegisterResult(Context context, int errorCode,
                                 XGPushRegisterResult message) {
        // A null result object is ignored just like a null context, so nothing is logged for it.
        if (context == null || message == null) {
            return;
        }
        String text = "";
        if (errorCode == XGPushBaseReceiver.SUCCESS) {
            text = message + "注册成功";
            // 在这里拿token
            message.getToken();
        } else {
            text = message + "注册失败，错误码：" + errorCode;
        }
        Log.i("xgpush", "注册结果--》" + text);
    }
}
