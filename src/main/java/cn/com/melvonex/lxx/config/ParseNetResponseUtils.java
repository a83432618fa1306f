/*
 * Reads a JSON response with status, msg and result fields, and acts on the status. Status 1 shows
 * a toast. Status 2 clears the account and restarts at LoginActivity. Status 201 saves the
 * refreshed account held in result and opens NoSchoolActivity. The generic overload returns a bean
 * parsed for status 0, or null. The int overload returns the status code. Both overloads run the
 * same side effects, and both share updateUserInfo and showNoschoolDialog for status 201.
 */
package cn.com.melvonex.lxx.config;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Toast;

import cn.com.melvonex.lxx.BaseApplication;
import cn.com.melvonex.lxx.common.utils.GsonUtils;
import cn.com.melvonex.lxx.config.callback.NoSchoolActivity;
import cn.com.melvonex.lxx.module.account.Account;
import cn.com.melvonex.lxx.module.account.AccountUtils;
import cn.com.melvonex.lxx.module.account.UserTypeInfo;
import cn.com.melvonex.lxx.module.main.login.LoginActivity;

import com.hyphenate.chat.EMClient;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParseNetResponseUtils {

	/**
	 * 解析返回的数据
	 */
	public static <T> T parseNetDataHelper(Context context, String json, Class<T> clz, int resultType) {
		// data stays null unless status is 0 and result is non-empty. Any exception is caught and
		// printed below, so a failing step also returns null.
		T data = null;

		try {
			JSONObject object = new JSONObject(json);
			// A missing or non-integer "status", or a missing "msg", throws JSONException here.
			// The method then returns null with no toast and no logout.
			int statusCode = object.getInt("status"); // 0 正常结果返回,1错误结果返回,2:token过期
			String msg = object.getString("msg");
			switch (statusCode) {
			case 0:
				String result = object.getString("result");

				if (result.equals("{}") || result.equals("") || result.isEmpty()) {
					// 说明上面没有封装任何对象
				} else {
					// 解析为要求的对象
					if (resultType == 0) {
						// resultType 0 parses only the result value; any other value parses the
						// whole body. For {"status":0,"msg":"ok","result":{"id":1}}, 0 maps
						// {"id":1} to clz, while 1 maps the full object, status and msg included.
						data = GsonUtils.jsonToBean(result, clz);
					} else {
						data = GsonUtils.jsonToBean(json, clz);
					}
				}
				break;

			case 1:
				if (msg == null || msg.equals("null")) {
					msg = "请求失败！";
				}

				// Toast.makeText needs a thread with a Looper, so this helper is meant for the
				// main thread. Elsewhere makeText throws, and the catch below swallows the error.
				Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
				break;

			case 2:
				if (msg == null || msg.equals("null")) {
					msg = "会话已过期, 请重新登录";
				}

				Toast.makeText(context, msg, Toast.LENGTH_LONG).show();

				// Clears the stored account and closes the tracked activities. CLEAR_TASK on the
				// intent below also empties the task that the login screen starts in.
				AccountUtils.loginOut(context);
				BaseApplication.getInstance().finishAllActivity();

				Intent logoutIntent = new Intent(context, LoginActivity.class);
				// NEW_TASK lets a non-activity context start the screen. Combined with CLEAR_TASK,
				// LoginActivity becomes the only activity in its task.
				logoutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				// The chat logout and the push call run on a new thread. startActivity below does
				// not wait for them and may run first.
				new Thread(new Runnable() {

					@Override
					public void run() {
						EMClient.getInstance().logout(true);
	
						// The callbacks only record the outcome: onSuccess stores false in
						// ConfigParams.isRegisterPushOk, and onFail stores true.
						XGPushManager.registerPush(context, "*", new XGIOperateCallback() {
							@Override
							public void onSuccess(Object data, int flag) {
								ConfigParams.isRegisterPushOk = false;
							}
	
							@Override
							public void onFail(Object data, int errCode, String msg) {
								ConfigParams.isRegisterPushOk = true;
							}
						});
					}
				}).start();
				context.startActivity(logoutIntent);
				break;

			case 201:
				// 更新用户信息
				String res = object.getString("result");
				// result must hold the full account object. updateUserInfo catches its own errors,
				// so a malformed result still leads to the dialog below.
				updateUserInfo(context, res);
				if (msg == null || msg.equals("null")) {
					msg = "您已经不在当前请求的班级中！";
				}
				showNoschoolDialog(context, msg);
				break;
			default:
				break;

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}
	
	/**
	 * 解析返回的数据, 返回状态码
	 */
	public static int parseNetDataHelper(Context context, String json) {
		// -1 is returned when the body is not JSON or has no integer "status". Once status is read
		// it is kept, even if reading "msg" then throws.
		int statusCode = -1;
		try {
			JSONObject object = new JSONObject(json);
			statusCode = object.getInt("status"); // 0 正常结果返回,1错误结果返回,2:token过期
			String msg = object.getString("msg");
			if (statusCode == 1) {
				if (msg == null || msg.equals("null")) {
					msg = "请求失败！";
				}
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			} else if (statusCode == 2) {
				if (msg == null || msg.equals("null")) {
					msg = "会话已过期, 请重新登录";
				}

				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();

				AccountUtils.loginOut(context);
				BaseApplication.getInstance().finishAllActivity();

				Intent logoutIntent = new Intent(context, LoginActivity.class);
				logoutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				new Thread(new Runnable() {

					@Override
					public void run() {
						EMClient.getInstance().logout(true);
	
						XGPushManager.registerPush(context, "*", new XGIOperateCallback() {
							@Override
							public void onSuccess(Object data, int flag) {
								ConfigParams.isRegisterPushOk = false;
							}
	
							@Override
							public void onFail(Object data, int errCode, String msg) {
								ConfigParams.isRegisterPushOk = true;
							}
						});
					}
				}).start();
				context.startActivity(logoutIntent);
			} else if (statusCode == 0) {
				statusCode = 0;
			} else if (statusCode == 101) {
				
			} else if (statusCode == 102) {
				
			} else if (statusCode == 201) {
				// 更新用户信息
				String res = object.getString("result");
				updateUserInfo(context, res);
				if (msg == null || msg.equals("null")) {
					msg = "您已经不在当前请求的班级中！";
				}
				showNoschoolDialog(context, msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return statusCode;
	}

	/**
	 * Builds an Account from every listed key of response and saves it. Each key is required: one
	 * missing key throws before saveAccount, which is the last step, so nothing is saved.
	 */
	private static void updateUserInfo(Context context, String response) {
		try {
			JSONObject accountObj = new JSONObject(response);

			Account account = new Account();
			ArrayList<UserTypeInfo> utfArray = new ArrayList<>();
			account.setUserId(accountObj.getString("userId"));
			account.setJsessionid(accountObj.getString("jsessionid"));
			account.setUserName(accountObj.getString("userName"));
			account.setSex(accountObj.getString("sex"));
			account.setPhoto(accountObj.getString("photo"));
			account.setMobileNo(accountObj.getString("mobileNo"));
			account.setUserMotto(accountObj.getString("userMotto"));
			account.setUserType(accountObj.getInt("userType"));
			account.setUserTypeNum(accountObj.getInt("userTypeNum"));
			account.setStatus(accountObj.getInt("status"));
			account.setPushUserId(accountObj.getString("pushUserId"));
			account.setPushPassword(accountObj.getString("pushPassword"));
			account.setBindStatus(accountObj.getInt("bindStatus"));
			account.setLogStatus(accountObj.getInt("logStatus"));
			account.setSchoolId(accountObj.getString("schoolId"));
			JSONArray usertypelist = accountObj.getJSONArray("userTypeList");

			if (usertypelist != null) {
				// Each entry supplies a typeId and a typeName. An empty array saves an empty list.
				for (int i = 0; i < usertypelist.length(); i++) {
					UserTypeInfo userTypeInfo = new UserTypeInfo();
					userTypeInfo.setTypeId(usertypelist.getJSONObject(i).getInt("typeId"));
					userTypeInfo.setTypeName(usertypelist.getJSONObject(i).getString("typeName"));
					utfArray.add(userTypeInfo);
				}
			}

			account.setUserTypeList(utfArray);
			AccountUtils.saveAccount(context, account);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * NEW_TASK is required because context need not be an activity. The thread prepares a Looper
	 * and quits it before loop(), so loop() returns and the thread ends.
	 */
	private static void showNoschoolDialog(final Context context, final String msg) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				Intent intent = new Intent(context, NoSchoolActivity.class);
				intent.putExtra("msg", msg);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}
}
