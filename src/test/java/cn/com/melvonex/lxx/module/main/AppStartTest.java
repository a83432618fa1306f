/*
 * Checks where the launcher sends the user on start. A first install goes to the guide, a seen
 * guide goes to login, a saved session goes to the main screen, and the launcher also records the
 * newer version it is offered. Every case goes through startLauncher, which runs the launcher,
 * advances the main looper and returns the Intent the launcher started.
 */
package cn.com.melvonex.lxx.module.main;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.concurrent.Callable;

import cn.com.melvonex.lxx.AppTestBase;
import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.config.ConfigParams;
import cn.com.melvonex.lxx.common.utils.PreferencesUtils;
import cn.com.melvonex.lxx.module.account.UpdateInfo;
import cn.com.melvonex.lxx.module.main.lanucher.GuideActivity;
import cn.com.melvonex.lxx.module.main.lanucher.LanucherActivity;
import cn.com.melvonex.lxx.module.main.login.LoginActivity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class AppStartTest extends AppTestBase {

    private Intent startLauncher() {
        LanucherActivity launcher = Robolectric.buildActivity(LanucherActivity.class).setup().get();
        // Advancing the main looper by 600 ms of simulated time runs work the launcher posted, so
        // the next started activity can be read after it.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        return shadowOf(launcher).getNextStartedActivity();
    }

    @Test
    public void freshInstallOpensTheGuideWhoseLastPageLeadsToLogin() throws Exception {
        Intent next = startLauncher();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());

        GuideActivity guide = launch(next);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
        // The guide has five pages, and index 4 is the last one, which holds the version text and
        // the button that leaves the guide.
        assertEquals(5, pager.getAdapter().getCount());
        pager.setCurrentItem(4);
        shadowOf(getMainLooper()).idle();
        assertEquals("1.2.2", ((TextView) guide.findViewById(R.id.tv_version)).getText().toString());
        click(guide, R.id.app_guide5_ok);
        assertEquals(LoginActivity.class.getName(), waitForStarted(guide).getComponent().getClassName());
    }

    @Test
    public void guideSeenOpensLoginAndSavedSessionOpensMain() throws Exception {
        // With the first-open preference set to false, the launcher skips the guide and opens
        // login.
        PreferencesUtils.setPreferences(app(), ConfigParams.IS_FIRST_IN, "isFirstOpen", false);
        assertEquals(LoginActivity.class.getName(), startLauncher().getComponent().getClassName());

        // Logging in stores a session, and the next launcher start sees it and opens the main
        // screen.
        LoginTest.logIn("13800000002", "123456");
        assertEquals(MainActivity.class.getName(), startLauncher().getComponent().getClassName());
    }

    @Test
    public void launcherCopiesANewerVersionIntoUpdateInfo() throws Exception {
        startLauncher();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getVersionCode returns a boxed value, and == 8 unboxes it, so the null test must
                // come first or the poll would throw while the value is still unset.
                return UpdateInfo.getVersionCode() != null && UpdateInfo.getVersionCode() == 8;
            }
        });
        // Once the code is 8, the name must belong to the same newer release.
        assertEquals("1.2.3", UpdateInfo.getVersionName());
    }
}
