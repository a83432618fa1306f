/*
 * Logs in through the login screen against the test server and checks both outcomes. A seeded
 * account reaches the main screen with its account saved; a wrong password keeps the user on the
 * login screen with the server's message and nothing saved. Other tests use logIn as their way in.
 * It returns the Intent that login started, but only after the server holds a push token for that
 * mobile.
 */
package cn.com.melvonex.lxx.module.main;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import cn.com.melvonex.lxx.AppTestBase;
import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.module.account.Account;
import cn.com.melvonex.lxx.module.account.AccountUtils;
import cn.com.melvonex.lxx.module.main.login.LoginActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class LoginTest extends AppTestBase {

    /** Logs in through the login screen and returns the screen it opens. */
    public static Intent logIn(final String mobile, String password) throws Exception {
        // setup() takes the activity through create, start and resume, so its fields exist and can
        // be typed into.
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_username_edit, mobile);
        type(login, R.id.login_password_edit, password);
        click(login, R.id.login_login_action);
        Intent next = waitForStarted(login);
        // The push token goes up after the login on its own thread; wait for it so it can't mix with later calls.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.pushToken(mobile) != null;
            }
        });
        return next;
    }

    @Test
    public void seededAccountLogsInToMain() throws Exception {
        Intent next = logIn("13800000001", "123456");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The account saved on success must carry the seeded record's user type and mobile.
        Account account = AccountUtils.getLoginAccount(app());
        assertEquals(12, account.getUserType());
        assertEquals("13800000001", account.getMobileNo());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_username_edit, "13800000001");
        type(login, R.id.login_password_edit, "wrong");
        click(login, R.id.login_login_action);
        // The error toast appears only after the server answers, so the test polls for any toast
        // before it checks the text.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        // A failed login must neither close the screen nor leave a stored account behind.
        assertFalse(login.isFinishing());
        assertNull(AccountUtils.getLoginAccount(app()));
    }
}
