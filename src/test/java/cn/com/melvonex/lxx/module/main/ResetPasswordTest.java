/*
 * Resets a seeded account's password through the forgot-password flow. The flow verifies the
 * mobile with the server's captcha and sets a new password, then shows that the old password is
 * refused and the new one logs in. The steps depend on order: the captcha must exist before it is
 * typed, and the edit screen must finish before the next login.
 */
package cn.com.melvonex.lxx.module.main;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import cn.com.melvonex.lxx.AppTestBase;
import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.module.main.login.EditLoginPasswordActivity;
import cn.com.melvonex.lxx.module.main.login.LoginActivity;
import cn.com.melvonex.lxx.module.main.login.NotLoginActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class ResetPasswordTest extends AppTestBase {

    private static final String MOBILE = "13800000003";

    @Test
    public void newPasswordReplacesTheOldOne() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.login_not_login);
        NotLoginActivity verify = launch(waitForStarted(login));
        type(verify, R.id.regist_new_edit, MOBILE);
        click(verify, R.id.phone_get_confirm);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.lastCaptcha(MOBILE) != null;
            }
        });
        type(verify, R.id.regist_confirm_edit, server.lastCaptcha(MOBILE));
        click(verify, R.id.regist_next);

        final EditLoginPasswordActivity edit = launch(waitForStarted(verify));
        // Three characters are refused with the minimum-length toast, so the test checks it
        // synchronously right after the click.
        type(edit, R.id.password_edit, "654");
        type(edit, R.id.confirm_password_edit, "654");
        click(edit, R.id.edit_password_ok);
        assertEquals("密码不能少于6位", ShadowToast.getTextOfLatestToast());
        type(edit, R.id.password_edit, "654321");
        type(edit, R.id.confirm_password_edit, "654321");
        click(edit, R.id.edit_password_ok);
        // The edit screen finishes once the change is accepted, and waiting for that makes the
        // following logins run against the new password.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return edit.isFinishing();
            }
        });
        assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());

        final LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(again, R.id.login_username_edit, MOBILE);
        type(again, R.id.login_password_edit, "123456");
        click(again, R.id.login_login_action);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait matches the exact error text, since the success toast stays the latest
                // until the login's answer arrives.
                return "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertFalse(again.isFinishing());
        // The new password now logs in and reaches the main screen.
        assertEquals(MainActivity.class.getName(), LoginTest.logIn(MOBILE, "654321").getComponent().getClassName());
    }
}
