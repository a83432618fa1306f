/*
 * Each test logs in, changes the account's standing on the stub server, then relaunches the app
 * from its launcher so the startup request meets that change. It then checks the prompt screen
 * that opens and where its confirm button leads. restartUntil drives the relaunch: it drains the
 * application's queue of started activities until an intent for the wanted screen turns up, and
 * launches that intent itself. Expiry is expected to clear the saved login, while removal from a
 * class is expected to keep the account and its session.
 */
package cn.com.melvonex.lxx.config.callback;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import cn.com.melvonex.lxx.AppTestBase;
import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.module.account.Account;
import cn.com.melvonex.lxx.module.account.AccountUtils;
import cn.com.melvonex.lxx.module.main.LoginTest;
import cn.com.melvonex.lxx.module.main.lanucher.LanucherActivity;
import cn.com.melvonex.lxx.module.main.login.LoginActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The prompts JsonCallback opens for status 2 and 201, reached the way the app meets them: the
 * next start's update check carries the saved session.
 */
public class SessionPromptTest extends AppTestBase {

    /** Starts the app again with the saved session and waits for the screen it opens of this class. */
    private static <T extends Activity> T restartUntil(final Class<T> screen) throws Exception {
        // setup() runs the launcher's create, start and resume, which starts the startup request
        // that carries the saved session.
        Robolectric.buildActivity(LanucherActivity.class).setup();
        // A one-slot array, because the anonymous Callable can only read effectively final locals;
        // it carries the matching intent out of the poll.
        final Intent[] found = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent next;
                // Each poll drains every queued intent, so intents for other screens, such as the
                // launcher's own next screen, are consumed and dropped. If several match, the last
                // one is kept.
                while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
                    if (screen.getName().equals(next.getComponent().getClassName())) {
                        found[0] = next;
                    }
                }
                // found[0] survives between polls, so a match seen in an earlier round still ends
                // the wait.
                return found[0] != null;
            }
        });
        // The captured intent is launched here, so the prompt gets the extras the app put on it.
        return launch(found[0]);
    }

    /**
     * Both prompt screens are read through the same app_token_title id.
     */
    private static String title(Activity prompt) {
        return ((TextView) prompt.findViewById(R.id.app_token_title)).getText().toString();
    }

    @Test
    public void expiredSessionPromptLogsOutAndReturnsToLogin() throws Exception {
        LoginTest.logIn("13800000002", "123456");
        // Ends the saved session on the server, so the next request made with that jsessionid no
        // longer counts as logged in.
        server.endSession(AccountUtils.getLoginAccount(app()).getJsessionid());

        TokenActivity prompt = restartUntil(TokenActivity.class);
        assertEquals("会话已过期, 请重新登录", title(prompt));
        click(prompt, R.id.app_token_yes);
        // Confirming the expiry prompt clears the local login.
        assertFalse(AccountUtils.isLogin(app()));
        assertEquals(LoginActivity.class.getName(), shadowOf(prompt).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void removedFromTheClassPromptKeepsTheNewAccountAndLeadsToLogin() throws Exception {
        LoginTest.logIn("13800000001", "123456");
        String session = AccountUtils.getLoginAccount(app()).getJsessionid();
        // Takes this account out of class 101, the class the prompt below names as 一年级1班.
        server.removeFromClass("13800000001", "101");

        NoSchoolActivity prompt = restartUntil(NoSchoolActivity.class);
        assertEquals("您已经不在一年级1班中", title(prompt));
        Account account = AccountUtils.getLoginAccount(app());
        // Unlike expiry, the account stays saved: its user type reads 0 and its session id is the
        // one saved before.
        assertEquals(0, account.getUserType());
        assertEquals(session, account.getJsessionid());
        click(prompt, R.id.app_token_yes);
        assertEquals(LoginActivity.class.getName(), shadowOf(prompt).getNextStartedActivity().getComponent().getClassName());
    }
}
