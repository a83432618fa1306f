/*
 * Covers registration started from the login screen. A new mobile gets a captcha, the agreement is
 * ticked, then name, sex and matching passwords are entered; the flow returns to login, and the
 * new credentials log in. The explanation text's agreement link opens the agreement page served
 * from API.BASE_URL. openRegister starts from a fresh login screen and launches whatever its
 * register button started.
 */
package cn.com.melvonex.lxx.module.main;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import cn.com.melvonex.lxx.AppTestBase;
import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.config.API;
import cn.com.melvonex.lxx.module.main.login.EditRegistInfoActivity;
import cn.com.melvonex.lxx.module.main.login.LoginActivity;
import cn.com.melvonex.lxx.module.main.login.RegistActivity;
import cn.com.melvonex.lxx.module.main.login.UserAgreementActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class RegisterTest extends AppTestBase {

    private static final String MOBILE = "13900000009";

    private static RegistActivity openRegister() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.login_regist);
        return launch(waitForStarted(login));
    }

    @Test
    public void newNumberRegistersAndThenLogsIn() throws Exception {
        RegistActivity regist = openRegister();
        type(regist, R.id.regist_new_edit, MOBILE);
        click(regist, R.id.phone_get_confirm);
        // The captcha is issued through the server after the click, so the test waits until the
        // test server has recorded one for this mobile and then types that value.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.lastCaptcha(MOBILE) != null;
            }
        });
        type(regist, R.id.regist_confirm_edit, server.lastCaptcha(MOBILE));
        // The agreement checkbox is ticked before next is pressed.
        click(regist, R.id.regist_protal_cb);
        click(regist, R.id.regist_next);

        EditRegistInfoActivity info = launch(waitForStarted(regist));
        type(info, R.id.name_edit, "陈爸爸");
        click(info, R.id.cb_woman_ly);
        type(info, R.id.password_edit, "abc123");
        type(info, R.id.confirm_password_edit, "abc123");
        click(info, R.id.edit_regist_ok);
        // A completed form returns to login with the success toast.
        assertEquals(LoginActivity.class.getName(), waitForStarted(info).getComponent().getClassName());
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());

        // A real login with the password just chosen must reach the main screen.
        Intent next = LoginTest.logIn(MOBILE, "abc123");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void agreementLinkOpensTheServersAgreementPage() throws Exception {
        RegistActivity regist = openRegister();
        TextView explain = (TextView) regist.findViewById(R.id.regist_explain);
        Spanned text = (Spanned) explain.getText();
        // The first clickable span in the explanation must cover exactly the agreement title,
        // brackets included.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals("《用户使用协议》", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        // onClick is called directly on the span, as a tap on it would be.
        links[0].onClick(explain);

        Intent next = shadowOf(regist).getNextStartedActivity();
        assertEquals(UserAgreementActivity.class.getName(), next.getComponent().getClassName());
        UserAgreementActivity page = launch(next);
        // The agreement URL is built from API.BASE_URL, so it follows whatever server that
        // constant names.
        assertEquals(API.BASE_URL + "/html/userAgreement.html",
                shadowOf((android.webkit.WebView) page.findViewById(R.id.app_common_useragreement_webview)).getLastLoadedUrl());
    }
}
