package cn.com.melvonex.lxx.common.push;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import cn.com.melvonex.lxx.AppTestBase;
import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.config.ConfigParams;
import cn.com.melvonex.lxx.module.address.AddressAddApplyActivity;
import cn.com.melvonex.lxx.module.main.LoginTest;
import cn.com.melvonex.lxx.module.main.MainActivity;
import cn.com.melvonex.lxx.module.main.lanucher.LanucherActivity;
import cn.com.melvonex.lxx.module.personal.setting.PersonSettingActivity;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push messages as the push service hands them to the app (the stand-in's PUSH_MESSAGE broadcast),
 * their notifications, and where tapping one leads.
 */
public class PushTest extends AppTestBase {

    /** The push service delivers a message whose custom content carries the app's url. */
    static void push(String title, String content, String url) {
        // Setting the package limits the broadcast to this app's receivers.
        Intent message = new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE);
        message.setPackage(app().getPackageName());
        message.putExtra(XGPushBaseReceiver.EXTRA_TITLE, title);
        message.putExtra(XGPushBaseReceiver.EXTRA_CONTENT, content);
        // The URL is inserted into the JSON text without escaping, so it must not contain quotes
        // or backslashes.
        message.putExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT, "{\"url\":\"" + url + "\"}");
        app().sendBroadcast(message);
        // Idling lets the receiver run, so the notification is posted and any refresh is started
        // before this returns.
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Robolectric's ActivityManager reports no running tasks unless told: while the app's screens
     * are open its task is on the list, with its first (base) and shown (top) activity.
     */
    static void appRunning(Activity base, Activity top) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = base.getComponentName();
        task.topActivity = top.getComponentName();
        ActivityManager am = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
        // setTasks replaces the whole list, so a later call describes the only running task.
        shadowOf(am).setTasks(Collections.singletonList(task));
    }

    static List<Notification> notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** Taps the notification: its PendingIntent goes out, the app opens what it names. */
    static Intent tap(Notification notification) throws Exception {
        // Sending the content intent and idling stands in for the user's tap. The activity it
        // opens is then read from the application's started intents.
        notification.contentIntent.send();
        shadowOf(getMainLooper()).idle();
        Intent opened = shadowOf(app()).getNextStartedActivity();
        assertNotNull(opened);
        return opened;
    }

    /** Another user's app calls the server (on their own device): name/value pairs as the form. */
    static void asUser(String userId, String path, String... params) throws IOException {
        FormBody.Builder form = new FormBody.Builder();
        // Parameters alternate between name and value. An odd count reads past the end and throws.
        for (int i = 0; i < params.length; i += 2) {
            form.add(params[i], params[i + 1]);
        }
        Request request = new Request.Builder().url(server.baseUrl() + path)
                .header("Cookie", "JSESSIONID=" + server.newSession(userId)).post(form.build()).build();
        // The response is only closed. Its status is not checked.
        new OkHttpClient().newCall(request).execute().close();
    }

    /**
     * Builds each grid cell fresh through the adapter and matches the label text. It returns the
     * counter text when the counter is visible, "" when it is hidden, and null when no cell has
     * the label.
     */
    private static String count(MainActivity main, String label) {
        GridView grid = (GridView) main.findViewById(R.id.school_main_gridview);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            if (label.equals(((TextView) cell.findViewById(R.id.school_function_item_tv)).getText().toString())) {
                TextView count = (TextView) cell.findViewById(R.id.school_msg_tv);
                return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
            }
        }
        return null;
    }

    private static void waitForCount(final MainActivity main, final String label, final String count) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A null from `count` (label not found) never equals `count`, so waiting
                // continues.
                return count.equals(count(main, label));
            }
        });
    }

    @Test
    public void loginRegistersForPushAndSendsTheToken() throws Exception {
        // A freshly started app holds no token yet (a static of an earlier test's login would go up with the login).
        ConfigParams.pushToken = null;
        LoginTest.logIn("13800000003", "123456");   // waits for the stand-in to hold a token
        assertNotNull(XGPushConfig.getToken(app()));
        assertEquals(XGPushConfig.getToken(app()), server.pushToken("13800000003"));
    }

    @Test
    public void homeworkPushRingsAndItsNotificationOpensTheSchoolHomeWithNewCounts() throws Exception {
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, LoginTest.logIn("13800000003", "123456")).setup();
        MainActivity main = controller.get();
        waitForCount(main, "作业", "3");
        // Moving to the "me" tab first shows that tapping the notification later switches back to
        // the school tab.
        click(main, R.id.main_tab_me);
        shadowOf(getMainLooper()).idle();
        appRunning(main, main);

        // The teacher set a new homework: the server counts it and pushes it.
        server.store().find("redDots", "userId", "1003").addProperty("jobCount", 4);
        push("作业", "一年级1班 新作业: 练习册第5页", "lxx://homework/301");

        List<Notification> shown = notifications();
        assertEquals(1, shown.size());
        Notification n = shown.get(0);
        assertEquals("作业", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("一年级1班 新作业: 练习册第5页", n.extras.getString(Notification.EXTRA_TEXT));
        assertTrue((n.defaults & Notification.DEFAULT_SOUND) != 0);
        waitForCount(main, "作业", "4");

        Intent opened = tap(n);
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        // The started intent is delivered as a new intent to the existing main screen instead of
        // building another one.
        controller.newIntent(opened);   // singleTask: the open main screen gets the intent
        assertEquals(0, ((ViewPager) main.findViewById(R.id.main_viewpager)).getCurrentItem());
        assertTrue(main.findViewById(R.id.main_tab_school).isSelected());
        // Opening the notification leaves none posted.
        assertEquals(0, notifications().size());
    }

    @Test
    public void withTheNoticeSoundSwitchedOffThePushIsSilent() throws Exception {
        MainActivity main = launch(LoginTest.logIn("13800000003", "123456"));
        click(main, R.id.main_tab_me);
        shadowOf(getMainLooper()).idle();
        click(main, R.id.personal_setting);
        PersonSettingActivity settings = launch(waitForStarted(main));
        // Toggles the notice-sound setting off before the push arrives.
        click(settings, R.id.personal_setting_notice_sound);
        // The settings screen is the top of the task, with main as its base.
        appRunning(main, settings);

        push("通知", "明天放假一天", "lxx://notice/201");

        Notification n = notifications().get(0);
        // The sound bit is cleared while vibration stays on.
        assertEquals(0, n.defaults & Notification.DEFAULT_SOUND);
        assertTrue((n.defaults & Notification.DEFAULT_VIBRATE) != 0);
    }

    /** No task of the app runs (the ActivityManager's default): the notification opens the launcher. */
    @Test
    public void withTheAppNotRunningTheNotificationOpensTheLauncher() throws Exception {
        LoginTest.logIn("13800000003", "123456");

        // A URL without an id still yields a notification whose tap opens the launcher.
        push("通知", "明天放假一天", "lxx://notice");   // a url without an id

        Intent opened = tap(notifications().get(0));
        assertEquals(LanucherActivity.class.getName(), opened.getComponent().getClassName());
        LanucherActivity launcher = launch(opened);
        // After 600 ms the launcher hands over to the main screen.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(MainActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void friendApplicationPushLightsTheContactsDotAndOpensTheInbox() throws Exception {
        MainActivity main = launch(LoginTest.logIn("13800000003", "123456"));
        final View dot = main.findViewById(R.id.main_tab_address_dot);
        assertFalse(dot.getVisibility() == View.VISIBLE);
        appRunning(main, main);

        // 李老师 (1002) asks the parent (1003) to be friends; the server pushes it.
        asUser("1002", "/app/apply/save.do", "applyType", "1", "operatorId", "1003", "jsonStr", "{\"content\":\"我是李老师\"}");
        push("好友申请", "李老师请求添加您为好友", "lxx://applynotice/1002");
        // The dot is shown directly by handling the push, with no waiting.
        assertEquals(View.VISIBLE, dot.getVisibility());

        Intent opened = tap(notifications().get(0));
        assertEquals(AddressAddApplyActivity.class.getName(), opened.getComponent().getClassName());
        AddressAddApplyActivity inbox = launch(opened);
        final ListView list = (ListView) inbox.findViewById(R.id.msg_load_listview);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter count includes header and footer rows. Waiting until it exceeds them
                // means at least one data row has loaded.
                return list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
            }
        });
        // The first data row sits right after the headers.
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("李老师", ((TextView) row.findViewById(R.id.apply_user_name)).getText().toString());
    }

    @Test
    public void applicationAcceptedPushReloadsTheContacts() throws Exception {
        final MainActivity main = launch(LoginTest.logIn("13800000003", "123456"));
        click(main, R.id.main_tab_address);
        final TextView title = (TextView) main.findViewById(R.id.address_friends_title);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "我的好友(1)".equals(title.getText().toString());
            }
        });
        appRunning(main, main);

        // The parent asked 李老师 (1002) earlier; 李老师 accepts, the server pushes it.
        asUser("1003", "/app/apply/save.do", "applyType", "1", "operatorId", "1002");
        String applyId = server.store().find("applies", "userId", "1003", "operatorId", "1002").get("id").getAsString();
        // Accepts the application as 1002, with dealResult 1.
        asUser("1002", "/app/apply/update.do", "id", applyId, "dealResult", "1");
        push("好友申请", "李老师同意了您的好友申请", "lxx://applynoticeaccept/" + applyId);

        // The push makes the contacts reload, and the friends count rises from 1 to 2.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "我的好友(2)".equals(title.getText().toString());
            }
        });
    }
}
