/*
 * Checks the settings screen opened from the "me" tab: logout, the update check against a version
 * record in the stub store, and the eye protection switch starting NightModeService. The logout
 * and update tests go through the shared open and openMeTab helpers. The eye protection test
 * builds every screen with its own ActivityController so it can send the app to the background and
 * back. nightModeStarted empties the application shadow's queue of started services, so each call
 * sees only starts since the call before.
 */
package cn.com.melvonex.lxx.module.personal;

import android.app.AlertDialog;
import android.content.Intent;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.module.account.AccountUtils;
import cn.com.melvonex.lxx.module.account.UpdateInfo;
import cn.com.melvonex.lxx.module.im.util.DemoHelper;
import cn.com.melvonex.lxx.module.main.MainActivity;
import cn.com.melvonex.lxx.module.main.login.LoginActivity;
import cn.com.melvonex.lxx.module.personal.setting.PersonSettingActivity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends MeTabTestBase {

    @Test
    public void logoutReturnsToLoginAndTheSessionIsGone() throws Exception {
        MainActivity main = openMeTab("13800000002");
        // The session id is taken before logout clears the local account; afterwards it is the key
        // for looking up the server-side session row.
        final String session = AccountUtils.getLoginAccount(app()).getJsessionid();
        PersonSettingActivity settings = open(main, R.id.personal_setting);

        click(settings, R.id.personal_setting_logout);
        // Confirms the logout dialog with its yes button.
        confirmDialog(R.id.app_common_dialog_yes);
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Exactly these two flags are expected, so the login screen starts in a fresh task with
        // nothing stacked under it.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        assertTrue(main.isFinishing());
        assertFalse(AccountUtils.isLogin(app()));
        // The server-side session is removed after the round trip, so the test polls the
        // "sessions" table until that row is gone.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.store().find("sessions", "jsessionid", session) == null;
            }
        });
    }

    /** 检查更新 asks the server on each tap: the installed version is 7. */
    @Test
    public void checkUpdateAsksTheServer() throws Exception {
        PersonSettingActivity settings = open(openMeTab("13800000002"), R.id.personal_setting);
        UpdateInfo.setVersionCode(null); // a new process has found no update yet (an earlier test's launcher may have)
        // The store's appVersion object is edited in place, so each tap reads whatever version it
        // holds at that moment.
        final JsonObject newest = server.store().object("appVersion");
        // With versionCode 7, the same as the installed version per the doc above, the expected
        // answer is the "当前已是最新版本" toast.
        newest.addProperty("versionCode", 7);
        click(settings, R.id.personal_setting_update);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast());
            }
        });

        // Raising the code to 9 makes the next tap find an update; the dialog title is expected to
        // carry versionName, giving "发现新版本 1.3.0".
        newest.addProperty("versionCode", 9);
        newest.addProperty("versionName", "1.3.0");
        click(settings, R.id.personal_setting_update);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                return dialog != null && "发现新版本 1.3.0".equals(shadowOf(dialog).getTitle().toString());
            }
        });
    }

    /** Every screen is driven through its controller, so the app can go to the background and back. */
    @Test
    public void eyeProtectionStartsTheFilterAndAgainWhenTheAppComesToTheForeground() throws Exception {
        // Overlay drawing is allowed before any screen is built.
        ShadowSettings.setCanDrawOverlays(true);
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        type(login.get(), R.id.login_username_edit, "13800000002");
        type(login.get(), R.id.login_password_edit, "123456");
        click(login.get(), R.id.login_login_action);
        // Each next screen is built from the intent the previous one started, so login, main and
        // settings each keep a controller that can be paused and stopped later.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, waitForStarted(login.get())).setup();
        click(main.get(), R.id.main_tab_me);
        // Lets the tab switch settle on the main looper before the settings entry is tapped.
        shadowOf(getMainLooper()).idle();
        click(main.get(), R.id.personal_setting);
        ActivityController<PersonSettingActivity> settings =
                Robolectric.buildActivity(PersonSettingActivity.class, waitForStarted(main.get())).setup();
        // This call also empties the services started so far, so the checks below see only starts
        // caused by the switch.
        assertFalse(nightModeStarted());

        click(settings.get(), R.id.personal_setting_protect_eye);
        assertTrue(DemoHelper.getInstance().getModel().getSettingMsgProtection());
        assertTrue(nightModeStarted());

        // Stopping all three screens puts the app in the background; the next stopped service is
        // expected to be NightModeService.
        settings.pause().stop();
        main.pause().stop();
        login.pause().stop();
        assertEquals(NightModeService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());

        // Bringing main back to the foreground is expected to start the filter service again.
        main.restart().resume();
        assertTrue(nightModeStarted());
    }

    /** Whether NightModeService was started since the last look (other services are passed over). */
    private static boolean nightModeStarted() {
        Intent started;
        boolean found = false;
        // getNextStartedService takes each intent off the queue; the loop keeps going after a
        // match so the whole queue is emptied. For a queue of A, NightModeService, B it returns
        // true and leaves the queue empty.
        while ((started = shadowOf(app()).getNextStartedService()) != null) {
            found |= NightModeService.class.getName().equals(started.getComponent().getClassName());
        }
        return found;
    }
}
