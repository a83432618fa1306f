/*
 * Turns a push message into a notification. getCustomContentUri pulls the jump URI out of the
 * message's JSON extras, and initPendingIntentByUri asks PushJumpProtocol for a target screen,
 * depending on whether the app is running. It then picks one of four builders by that result and
 * the user's sound setting. Tapping a jumping notification sends a broadcast carrying the URI to
 * NotificationBroadcastReceiver, while non-jumping ones use a fixed empty-intent PendingIntent.
 * LxxXgReceiver makes a new handler per message, so pendingIntent starts null each time.
 */
package cn.com.melvonex.lxx.common.push.xg;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.config.PushJumpProtocol;
import cn.com.melvonex.lxx.module.personal.setting.CommonParamsSetting;

import org.json.JSONException;
import org.json.JSONObject;

public class LxxXgHander {
	private Context mContext;

	public LxxXgHander(Context context) {
		this.mContext = context;
	}

	/**
	 * Returns the "url" string from the custom-content JSON, or "" when the text is not valid JSON
	 * or has no "url" key, since both make the parser throw JSONException; e.g. {"url":"x"} gives
	 * "x".
	 */
	public  String getCustomContentUri(String CustomContent){
		String uri = "";
		try {
			JSONObject jo = new JSONObject (CustomContent);
			//通知点击的自定义参数，格式与URI协议一致
			uri = jo.getString("url");
		} catch (JSONException e) {

			e.printStackTrace();
		}
		return uri;
	}


	/**
	 * Static, so ids keep climbing across handler instances for the life of the process; the
	 * jumping builders increment it first, so the first such notification gets id 2 and later ones
	 * stack instead of replacing each other.
	 */
	private static int NOTIFYID_1 = 1;
	/**
	 * Set only when PushJumpProtocol returns a target Intent; it decides whether a jumping
	 * notification is shown but is not attached to one.
	 */
	private PendingIntent pendingIntent;
	private PendingIntent pendingIntents;//点击通知时发出的广播
	private Notification notify;
	private NotificationManager mNManager;
	private Bitmap LargeBitmap=null;
	private Intent pendingIntentClick;

	public void  initPendingIntentByUri(String uri, String title, String content, String subtext, String ticker){
		pendingIntentClick = new Intent (mContext, NotificationBroadcastReceiver.class);
		pendingIntentClick.setAction ("com.lxx.notify.delete");
		pendingIntentClick.putExtra ("uri", uri);
		// Seconds since the epoch kept under 10^9 to fit an int, e.g. 1,700,000,123 becomes
		// 700,000,123; messages in different seconds get distinct PendingIntents with their own
		// uri extra, while two in the same second share one and FLAG_UPDATE_CURRENT overwrites its
		// uri.
		int requestCode = (int) ((System.currentTimeMillis () / 1000) % 1000000000);
		pendingIntents = PendingIntent.getBroadcast(mContext,requestCode,pendingIntentClick, PendingIntent.FLAG_UPDATE_CURRENT );
		if (PushJumpProtocol.isRunning (mContext)) {//程序运行中响应
			Intent intent = PushJumpProtocol.appLiveDiplayByUri (uri, mContext);
			if (intent!=null) {
				pendingIntent = PendingIntent.getActivity(mContext, 0,intent,
						PendingIntent.FLAG_UPDATE_CURRENT);
			}else{
				// With no target Intent the message still appears, but through a no-jump builder;
				// the sound setting picks the sounding or the silent variant.
				if (CommonParamsSetting.getMsgNoticeStatus (mContext)){
					showNotifactionNoJump (title,content,subtext,ticker);//显示正常提示
				}else{
					showNotifactionNojumpNoSound (title,content,subtext,ticker);//显示无音效提示
				}
			}
		} else {//程序未运行时响应
			Intent intents = PushJumpProtocol.appDeadDiplayByUri(mContext);
			if (intents!=null) {
				pendingIntent = PendingIntent.getActivity(mContext, 0,intents,
						PendingIntent.FLAG_UPDATE_CURRENT);
			}else{
				if (CommonParamsSetting.getMsgNoticeStatus (mContext)){
					showNotifactionNoJump (title,content,subtext,ticker);//显示正常提示
				}else{
					showNotifactionNojumpNoSound (title,content,subtext,ticker);//显示无音效提示
				}
			}
		}
		// Reached after either branch; a non-null pendingIntent means a target exists, so the
		// jumping notification is shown, with sound chosen by the same setting.
		if (pendingIntent !=null){
			if (CommonParamsSetting.getMsgNoticeStatus (mContext)){
				showNotifaction (title,content,subtext,ticker);//显示正常提示
			}else{
				showNotifactionNoSound (title,content,subtext,ticker);//显示无音效提示
			}
		}
	}

	/**
	 * 显示通知栏提示
	 *
	 * @param title
	 * @param content
	 * @param tickerText
	 */
	private void showNotifaction(String title,String content,String subtext,String tickerText) {
		NOTIFYID_1++;
		LargeBitmap = BitmapFactory.decodeResource (mContext.getResources (), R.mipmap.ic_launcher);
		mNManager = (NotificationManager) mContext.getSystemService (Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder mBuilder =   new NotificationCompat.Builder(mContext);
		mBuilder.setContentTitle(title)
				.setContentText(content)
				.setSubText(subtext)
				.setTicker(tickerText)
				.setWhen(System.currentTimeMillis())
				.setSmallIcon(R.mipmap.ic_launcher_small)
				.setLargeIcon(LargeBitmap)// 设置显示的大图
				.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND)// 设置默认的声音、三色灯与振动器
				.setAutoCancel(true) // 用户触摸时，自动关闭
		        .setContentIntent(pendingIntents); //点击意图启动
		notify = mBuilder.build();
		// Posted under the freshly incremented id, so it never replaces an earlier jumping
		// notification from this process.
		mNManager.notify(NOTIFYID_1, notify);
	}
	/**
	 * 显示无声音效
	 *
	 * @param title
	 * @param content
	 * @param tickerText
	 */
	private void showNotifactionNoSound(String title,String content,String subtext,String tickerText) {
		NOTIFYID_1++;
		LargeBitmap = BitmapFactory.decodeResource (mContext.getResources (), R.mipmap.ic_launcher);
		mNManager = (NotificationManager) mContext.getSystemService (Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder mBuilder =   new NotificationCompat.Builder(mContext);
		// Same as showNotifaction except that DEFAULT_SOUND is left out of the defaults, so only
		// vibration and lights play.
		mBuilder.setContentTitle(title)
				.setContentText(content)
				.setSubText(subtext)
				.setTicker(tickerText)
				.setWhen(System.currentTimeMillis())
				.setSmallIcon(R.mipmap.ic_launcher_small)
				.setLargeIcon(LargeBitmap)// 设置显示的大图
				.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)// 设置默认的三色灯与振动器
				.setAutoCancel(true) // 用户触摸时，自动关闭
				.setContentIntent(pendingIntents); //点击意图启动
		notify = mBuilder.build();
		mNManager.notify(NOTIFYID_1, notify);
	}

	/**
	 * 显示通知栏不跳转程序提示
	 *
	 * @param title
	 * @param content
	 * @param tickerText
	 */
	private void showNotifactionNoJump(String title,String content,String subtext,String tickerText) {
		LargeBitmap = BitmapFactory.decodeResource (mContext.getResources (), R.mipmap.ic_launcher);
		mNManager = (NotificationManager) mContext.getSystemService (Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder mBuilder =   new NotificationCompat.Builder(mContext);
		mBuilder.setContentTitle(title)
				.setContentText(content)
				.setSubText(subtext)
				.setTicker(tickerText)
				.setWhen(System.currentTimeMillis())
				.setSmallIcon(R.mipmap.ic_launcher_small)
				.setLargeIcon(LargeBitmap)// 设置显示的大图
				.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND)// 设置默认的声音、三色灯与振动器
				.setContentIntent(getDefalutIntent(PendingIntent.FLAG_UPDATE_CURRENT))
				.setAutoCancel(true);// 用户触摸时，自动关闭
        notify = mBuilder.build();
		// Fixed id 0: each new no-jump notification replaces the previous no-jump one, and
		// NOTIFYID_1 is left untouched.
		mNManager.notify(0, notify);
	}
    /**
	 * 显示无声音效不跳转程序提示
	 *
	 * @param title
	 * @param content
	 * @param tickerText
	 */
	private void showNotifactionNojumpNoSound(String title,String content,String subtext,String tickerText) {
		LargeBitmap = BitmapFactory.decodeResource (mContext.getResources (), R.mipmap.ic_launcher);
		mNManager = (NotificationManager) mContext.getSystemService (Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder mBuilder =   new NotificationCompat.Builder(mContext);
		mBuilder.setContentTitle(title)
				.setContentText(content)
				.setSubText(subtext)
				.setTicker(tickerText)
				.setWhen(System.currentTimeMillis())
				.setSmallIcon(R.mipmap.ic_launcher_small)
				.setLargeIcon(LargeBitmap)// 设置显示的大图
				.setDefaults( Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS )// 设置默认的三色灯与振动器
				.setContentIntent(getDefalutIntent(PendingIntent.FLAG_UPDATE_CURRENT))
				.setAutoCancel(true);// 用户触摸时，自动关闭
		notify = mBuilder.build();
		mNManager.notify(0, notify);
	}
	/**
	 * 点击通知无效时，提供默认响应Intent
	 * @param flags
	 * @return
	 */
	public PendingIntent getDefalutIntent(int flags) {// 取一个意图
		// An Intent with no action or component, wrapped with the fixed request code 1, so every
		// call yields the same PendingIntent with the caller's flags applied.
		Intent intent = new Intent ();
		int requestCode = 1;
		PendingIntent pendingIntent = PendingIntent.getActivity (mContext,
				requestCode, intent, flags);
		return pendingIntent;
	}

}
