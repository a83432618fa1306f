/*
 * Turns a push URI into an action. The key between index 6 and the last slash decides what
 * happens: return an intent for MainActivity or AddressAddApplyActivity, send a local broadcast,
 * or return null. appDeadDiplayByUri supplies the launcher intent when the app is not running, and
 * isRunning checks the running tasks for this package.
 */
package cn.com.melvonex.lxx.config;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import cn.com.melvonex.lxx.module.address.AddressAddApplyActivity;
import cn.com.melvonex.lxx.module.main.MainActivity;
import cn.com.melvonex.lxx.module.main.lanucher.LanucherActivity;

import java.util.List;

/**
 * 信鸽推送 URI 协议的解析与跳转
 */
public class PushJumpProtocol {
	
	/**
	 * These are the keys parseURIKey must yield for appLiveDiplayByUri to act. Any other key gives
	 * null.
	 */
	public static final String APPLY_NOTICE = "applynotice";					// 加好友申请通知
	public static final String APPLY_NOTICE_ACCEPT = "applynoticeaccept";	// 同意加好友申请通知
	public static final String GRADE_NOTICE = "grade";							// 成绩通知
	public static final String HOMEWORK_NOTICE = "homework";	// 作业通知
	public static final String MESSAGE_NOTICE = "notice";		// 普通通知
	public static final String CIRCLE_PRAISE_NOTICE = "circlepraise";	// 班级圈点赞通知
	public static final String CIRCLE_DISCUS_NOTICE = "circlediscus";	// 班级圈评论通知
	
	public static Intent appLiveDiplayByUri(String uri, Context context) {
		// APP存活时的跳转
		Intent intent = new Intent(context, MainActivity.class);
		// NEW_TASK lets a non-activity context start MainActivity. The from_xgpush extra marks the
		// launch as coming from a push.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("from_xgpush", "from_xgpush");
		
		// A null or empty uri gives "", which matches no key, so the method returns null.
		String protal = parseURIKey(uri);
		
		if (protal.equals(HOMEWORK_NOTICE) || protal.equals(MESSAGE_NOTICE) || protal.equals(GRADE_NOTICE)) {
		} else if (protal.equals(CIRCLE_DISCUS_NOTICE) || protal.equals(CIRCLE_PRAISE_NOTICE)) {
			intent = null;
		} else if (protal.equals(APPLY_NOTICE_ACCEPT)) {
			LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
			Intent intentNotice = new Intent("add_friend_agree");
			broadcastManager.sendBroadcast(intentNotice);
			
			intent = null;
		} else if (protal.equals(APPLY_NOTICE)) {	// 去请求人详情
			// This fresh intent drops the MainActivity target, the NEW_TASK flag and the
			// from_xgpush extra set above. It is both broadcast locally under action
			// add_friend_apply and returned to the caller.
			intent = new Intent();
			intent.setClass(context, AddressAddApplyActivity.class);
			// The id is the text after the last slash, e.g. 42 from a uri ending in
			// applynotice/42. With no slash, the whole uri is used.
			intent.putExtra("URI_ID", parseURIID(uri));
			intent.putExtra("URI_NAME", APPLY_NOTICE);
			intent.setAction("add_friend_apply");
			
			LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
			broadcastManager.sendBroadcast(intent);
		} else {
			intent = null;
		}
		
		return intent;
	}
	
	public static Intent appDeadDiplayByUri(Context context) {
		Intent intent = new Intent(context, LanucherActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("from_xgpush", "from_xgpush");	// 是否来自信鸽推送
		
		return intent;
	}
	
	/**
	 * 解析URI协议, 取出协议中的关键内容
	 */
	public static String parseURIKey(String uri) {
		if (uri == null || "".equals(uri)) {
			return "";
		}
		
		// The key is the text from index 6 up to the last slash, e.g. "xxxxxxhomework/42" gives
		// "homework". With no slash after index 6 (no id, e.g. "lxx://notice") it runs to the end.
		int start = 6;
		int end = uri.lastIndexOf("/");
		
		// Math.min stops substring from throwing on short input. For example, "abc" has no slash,
		// so this returns substring(3), which is "".
		return end < start ? uri.substring(Math.min(start, uri.length())) : uri.substring(start, end);
	}
	
	private static String parseURIID(String uri) {
		return uri.substring(uri.lastIndexOf("/") + 1);
	}
	
	public static boolean isRunning(Context context) {
		boolean isAppRunning = false;
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// The result is true when any of up to 100 returned tasks has both its top and base
		// activity in this app's package.
		List<ActivityManager.RunningTaskInfo> list = activityManager.getRunningTasks(100);
		for (ActivityManager.RunningTaskInfo info : list) {
			if (info.topActivity.getPackageName().equals(context.getPackageName()) && info.baseActivity.getPackageName().equals(context.getPackageName())) {
				isAppRunning = true;
				break;
			}
		}
		return isAppRunning;
	}

}
