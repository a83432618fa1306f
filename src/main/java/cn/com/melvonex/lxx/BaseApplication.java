/*
 * Sets up app-wide state when the process starts and tracks activities for the rest of the app.
 * onCreate fills the static context, instance and activity list, then creates the external storage
 * cache folders, configures the shared HTTP client, starts crash reporting, hands DemoHelper a
 * handler that turns message codes into broadcasts, and registers lifecycle callbacks. The
 * callbacks keep the activity list for finishAllActivity and count visible activities. When that
 * count goes from zero to one, the night-mode service is started, and when it returns to zero, the
 * service is stopped, both only when the eye-protection setting is on.
 */
package cn.com.melvonex.lxx;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import cn.com.melvonex.lxx.common.utils.ServiceUtils;
import cn.com.melvonex.lxx.config.ENV;
import cn.com.melvonex.lxx.module.im.db.GroupDao;
import cn.com.melvonex.lxx.module.im.util.DemoHelper;
import cn.com.melvonex.lxx.module.personal.NightModeService;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.model.HttpHeaders;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.io.File;
import java.util.LinkedList;

import permison.FloatWindowManager;

public class BaseApplication extends MultiDexApplication {
    /**
     * Most recently created activity first, since onActivityCreated uses addFirst; entries leave
     * on destroy. Null until onCreate runs, which finishAllActivity checks.
     */
    public static LinkedList<Activity> mActivityLinkedList;

    public static IWXAPI api;

    /**
     * Application context set in onCreate; getContext returns null before that, and mhandler
     * broadcasts through it.
     */
    private static Context mContext;

    /**
     * Assigned in onCreate; getInstance only constructs a new object if it is called before that.
     */
    private static BaseApplication applicationInstance;
    private ActivityLifecycleCallbacksImpl mActivityLifecycleCallbacksImpl;
    /**
     * Activities started but not yet stopped. Example: A starts (0→1, service started), B starts
     * (1→2), A stops (2→1), B stops (1→0, service stopped).
     */
    private int activityNumber = 0;

    @Override
    public void onCreate() {
        // Statics are set first so initDir, DemoHelper.init and the handler can rely on mContext
        // and the activity list.
        mContext = getApplicationContext();
        applicationInstance = this;
        mActivityLinkedList = new LinkedList<>();
        super.onCreate();
        initDir();
        initOKHttpUtils();
        //init bugly
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

        // DemoHelper receives mhandler; messages it posts with code 1234 or 4567 become app
        // broadcasts.
        DemoHelper.getInstance().init(mContext, mhandler);
        mActivityLifecycleCallbacksImpl = new ActivityLifecycleCallbacksImpl();
        // Registered last; from here on every activity created, started, stopped or destroyed
        // updates the list and the counter.
        registerActivityLifecycleCallbacks(mActivityLifecycleCallbacksImpl);
    }

    /**
     * Created during field initialisation, so it binds to the Looper of the thread constructing
     * the application.
     */
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only codes 1234 and 4567 send a broadcast (group_destroy and delete.conversation
            // actions); any other code is ignored.
            switch (msg.what) {
                case 1234:
                    Intent intent = new Intent();
                    intent.setAction("cn.com.melvonex.lxx.group_destroy");
                    mContext.sendBroadcast(intent);
                    break;
                case 4567:
                    Intent intent002 = new Intent();
                    intent002.setAction("cn.com.melvonex.lxx.delete.conversation");
                    mContext.sendBroadcast(intent002);
                    break;
            }
        }
    };

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs secondary dex files before onCreate, so classes stored there can load during
        // startup.
        MultiDex.install(this);
    }

    /**
     * Returns the instance stored by onCreate; synchronized so that concurrent callers see a
     * single object.
     */
    public static synchronized BaseApplication getInstance() {
        if (null == applicationInstance) {
            applicationInstance = new BaseApplication();
        }
        return applicationInstance;
    }

    /**
     * 初始化缓存目录
     */
    public void initDir() {
        // Each path is <external storage>/sdName/<subdir>. The File objects are assigned even when
        // storage is not mounted, but directories are only created when it is.
        ENV.imageLoaderCache = new File(Environment.getExternalStorageDirectory(), ENV.sdName + "/" + ENV.imageloaderCacheDir);
        ENV.images = new File(Environment.getExternalStorageDirectory(), ENV.sdName + "/" + ENV.imagesDir);
        ENV.recorderCache = new File(Environment.getExternalStorageDirectory(), ENV.sdName + "/" + ENV.recorder_Audios);
        ENV.jsonCache = new File(Environment.getExternalStorageDirectory(), ENV.sdName + "/" + ENV.jsonCacheDir);
        ENV.headCache = new File(Environment.getExternalStorageDirectory(), ENV.sdName + "/" + ENV.headCacheDir);
        ENV.fileCache = new File(Environment.getExternalStorageDirectory(), ENV.sdName + "/" + ENV.fileCacheDir);
        // Each folder is created when it is missing or is not a directory; the mkdirs result is
        // not checked.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            if (!ENV.imageLoaderCache.exists() || !ENV.imageLoaderCache.isDirectory()) {
                ENV.imageLoaderCache.mkdirs();
            }
            if (!ENV.recorderCache.exists() || !ENV.recorderCache.isDirectory()) {
                ENV.recorderCache.mkdirs();
            }
            if (!ENV.jsonCache.exists() || !ENV.jsonCache.isDirectory()) {
                ENV.jsonCache.mkdirs();
            }
            if (!ENV.headCache.exists() || !ENV.headCache.isDirectory()) {
                ENV.headCache.mkdirs();
            }

            if (!ENV.images.exists() || !ENV.images.isDirectory()) {
                ENV.images.mkdirs();
            }
            if (!ENV.fileCache.exists() || !ENV.fileCache.isDirectory()) {
                ENV.fileCache.mkdirs();
            }
        }
    }

    public void initOKHttpUtils() {
        HttpHeaders headers = new HttpHeaders();
        // These headers go on every request and ask the server not to keep connections alive.
        headers.put("keep-alive", "false");
        headers.put("http.keepAlive", "false");
        headers.put("Connection", "close");
        // init must run before getInstance is configured below.
        OkHttpUtils.init(this);
        try {
            // 1000 * 30 = 30,000 ms, so connect, read and write each time out after 30 s; on an
            // exception the stack trace is printed and startup continues.
            OkHttpUtils.getInstance()//
                    .setConnectTimeout(1000 * 30)               //全局的连接超时时间
                    .setReadTimeOut(1000 * 30)                  //全局的读取超时时间
                    .setWriteTimeOut(1000 * 30)                 //全局的写入超时时间
                    .addCommonHeaders(headers)//添加公共请求头
            ;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Context getContext() {
        return mContext;
    }

    /**
     * Finishes every tracked non-null activity, then clears stored group info; does nothing before
     * onCreate has created the list.
     */
    public void finishAllActivity() {
        if (null != mActivityLinkedList) {
            for (Activity activity : mActivityLinkedList) {
                if (null != activity) {
                    activity.finish();
                }
            }
            GroupDao groupDao = new GroupDao();
            groupDao.clearGroupInfo();
        }
    }

    /**
     * Reads the eye-protection switch from DemoHelper's settings model.
     */
    private boolean isProtectEye() {
        boolean isProtectEye = DemoHelper.getInstance().getModel().getSettingMsgProtection();
        return isProtectEye;
    }

    /**
     * Starts the service only when the float-window check returns true and the service is not
     * already running, so a second start is skipped.
     */
    public void startNightModeService(Context mContext) {
        boolean flag = FloatWindowManager.getInstance().applyOrShowFloatWindow(mContext);
        boolean exit = ServiceUtils.isServiceRunning(mContext, NightModeService.class.getName());
        if (!exit && flag) {
            Intent startLock = new Intent(applicationInstance, NightModeService.class);
            BaseApplication.getInstance().startService(startLock);
        }
    }

    public void stopNightModeService() {
        Intent stopLockscreenViewIntent = new Intent(applicationInstance, NightModeService.class);
        BaseApplication.getInstance().stopService(stopLockscreenViewIntent);
    }

    /**
     * Called when the visible-activity count drops to zero; acts only while the setting is on.
     */
    public void stopProtectEye() {
        if (isProtectEye()) {
            stopNightModeService();
        }
    }

    /**
     * Called when the first activity starts; the activity serves as the context for the
     * float-window check.
     */
    public void startProtectEye(Activity activity) {
        if (isProtectEye()) {
            startNightModeService(activity);
        }
    }

    private class ActivityLifecycleCallbacksImpl implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            if (null != mActivityLinkedList && null != activity) {
                // addFirst keeps the newest activity at the head of the list.
                mActivityLinkedList.addFirst(activity);
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (null != mActivityLinkedList && null != activity) {
                // Removes the activity only when it is tracked; activities created before
                // registration are not in the list.
                if (mActivityLinkedList.contains(activity)) {
                    mActivityLinkedList.remove(activity);
                }
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Zero means no activity was visible, so this is the app coming to the foreground.
            if (activityNumber == 0) {
                startProtectEye(activity);
            }
            ++activityNumber;
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Decrement before the check, so the stop of the last visible activity is the one that
            // sees zero.
            --activityNumber;
            if (activityNumber == 0) {
                stopProtectEye();
            }
        }
    }


}
