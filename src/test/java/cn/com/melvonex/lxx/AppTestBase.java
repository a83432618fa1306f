package cn.com.melvonex.lxx;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import com.lzy.okhttputils.OkHttpUtils;

import cn.com.melvonex.lxx.ui.pulltorefresh.PullToRefreshLayout;
import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * Runs the app against the server stand-in: one server per test JVM (API.BASE_URL is read once),
 * its data set back to the seed before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static StubServer server;

    static {
        server = StubServer.start(0);
        System.setProperty("lxx.base_url", server.baseUrl());
    }

    @Before
    public void resetServer() {
        server.reset();
        // Bugly's crash handler would end the test JVM on an uncaught exception in a worker thread.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                e.printStackTrace();
            }
        });
    }

    /** Idles the main looper until the condition holds (network callbacks arrive there). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("condition not reached in time");
    }

    /** Scrolls the list to its end and pulls it up past the foot, as a user asks for more rows. */
    public static void pullUp(PullToRefreshLayout layout, ListView list) {
        // an earlier pull's result shows for a moment before the list slides back
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.setSelection(list.getAdapter().getCount() - 1);
        shadowOf(getMainLooper()).idle();
        float foot = layout.getResources().getDimension(R.dimen.pull_to_refresh_head_height);
        float from = layout.getHeight() - 10;
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
        for (int i = 1; i <= 10; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, from - 3 * foot * i / 10, 0));
            shadowOf(getMainLooper()).idle();
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, from - 3 * foot, 0));
        shadowOf(getMainLooper()).idle();
    }

    /** Waits until the requests sent have been answered on the main thread. */
    public static void answered() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return OkHttpUtils.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0;
            }
        });
        shadowOf(getMainLooper()).idle();
    }

    /** Waits for the activity to start another one and returns that intent. */
    public static Intent waitForStarted(final Activity activity) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(activity).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** Starts the activity the intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) throws Exception {
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
    }

    /** Whether the whole view is on screen, not cut off by a scrolled or too small parent (after the next frame's layout). */
    public static boolean fullyShown(View view) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        Rect shown = new Rect();
        return view.getGlobalVisibleRect(shown) && shown.width() == view.getWidth() && shown.height() == view.getHeight();
    }

    protected static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
