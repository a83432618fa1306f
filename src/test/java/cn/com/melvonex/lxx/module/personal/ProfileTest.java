/*
 * Drives the profile screen of a logged-in account, reached by tapping the "me" tab head, through
 * each edit it offers. Each test opens the screen with openProfile, edits through a child screen
 * or pop-up, then waits with waitFor, because the result arrives after the server round trip and
 * not within the click. Most tests then check the change in two places: the account AccountUtils
 * keeps in the app, and the matching "users" row in the stub server's store. The password test
 * also logs in again to show the old password is refused. The avatar test follows the picker, crop
 * and upload chain and ends with an HTTP fetch of the image the server hands back.
 */
package cn.com.melvonex.lxx.module.personal;

import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.common.imagepick.ui.ImageGridActivity;
import cn.com.melvonex.lxx.module.account.AccountUtils;
import cn.com.melvonex.lxx.module.main.LoginTest;
import cn.com.melvonex.lxx.module.main.MainActivity;
import cn.com.melvonex.lxx.module.main.login.LoginActivity;
import cn.com.melvonex.lxx.module.personal.personalinfo.PersonalInfoActivity;
import cn.com.melvonex.lxx.module.personal.personalinfo.PersonalInfoEditAvator;
import cn.com.melvonex.lxx.module.personal.personalinfo.PersonalInfoEditMottoActivity;
import cn.com.melvonex.lxx.module.personal.personalinfo.PersonalInfoEditNameActivity;
import cn.com.melvonex.lxx.module.personal.personalinfo.PersonalInfoEditPasswordActivity;
import cn.com.melvonex.lxx.module.personal.personalinfo.PersonalInfoEditPhoneActivity;
import cn.com.melvonex.lxx.module.personal.personalinfo.cropimage.ClipImageActivity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile screen reached from the "me" tab's head, and each of its edits. */
public class ProfileTest extends MeTabTestBase {

    /**
     * Logs in with this mobile number, opens the "me" tab and taps its R.id.rl_top head; the
     * screen that tap starts is the profile every test begins from.
     */
    private static PersonalInfoActivity openProfile(String mobile) throws Exception {
        return open(openMeTab(mobile), R.id.rl_top);
    }

    /** Replaces the field's text the way typing into an empty field does. */
    private static void retype(android.app.Activity activity, int id, String text) {
        // The edit screens open prefilled (changeNickname sees 李老师), so the field is set to empty
        // first and the second call then supplies the whole new value.
        type(activity, id, "");
        type(activity, id, text);
    }

    /**
     * Gives the server's view of the account: the named field of the "users" row whose mobileNo
     * matches, read as a string, to set beside the locally cached account.
     */
    private static String user(String mobile, String field) {
        return server.store().find("users", "mobileNo", mobile).get(field).getAsString();
    }

    /**
     * Polls isFinishing through waitFor; the edit tests treat the screen finishing as the sign
     * that the save came back before they read the stored values.
     */
    private static void waitUntilFinished(final android.app.Activity activity) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    @Test
    public void changeGender() throws Exception {
        // The fixture account starts as 男, and this first assertion fixes that, so the 女 checked
        // later is a real change.
        final PersonalInfoActivity profile = openProfile("13800000002");
        assertEquals("男", text(profile, R.id.personal_personalinfo_gender));
        click(profile, R.id.personal_personalinfo_gender_ly);
        // The gender choices sit in the latest pop-up window the application shadow recorded; the
        // click on row 1 is followed by a wait for 女.
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        ListView choices = (ListView) popup.getContentView().findViewById(R.id.pup_window_club_list);
        choices.performItemClick(choices.getAdapter().getView(1, null, choices), 1, 1);
        // The label changes only after the server answers, so polling on it puts both account
        // assertions after the save.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(profile, R.id.personal_personalinfo_gender).equals("女");
            }
        });
        assertEquals("女", AccountUtils.getLoginAccount(app()).getSex());
        assertEquals("女", user("13800000002", "sex"));
    }

    @Test
    public void changeNickname() throws Exception {
        PersonalInfoActivity profile = openProfile("13800000002");
        PersonalInfoEditNameActivity edit = open(profile, R.id.personal_personalinfo_name_ly);
        assertEquals("李老师", text(edit, R.id.name_edit));
        retype(edit, R.id.name_edit, "李明");
        click(edit, R.id.name_edit_save);
        waitUntilFinished(edit);
        assertEquals("李明", AccountUtils.getLoginAccount(app()).getUserName());
        assertEquals("李明", user("13800000002", "userName"));
    }

    @Test
    public void changeMotto() throws Exception {
        PersonalInfoActivity profile = openProfile("13800000002");
        PersonalInfoEditMottoActivity edit = open(profile, R.id.personal_personalinfo_motto_ly);
        retype(edit, R.id.motto_edit, "学而不厌，诲人不倦");
        click(edit, R.id.motto_edit_save);
        waitUntilFinished(edit);
        assertEquals("学而不厌，诲人不倦", AccountUtils.getLoginAccount(app()).getUserMotto());
        assertEquals("学而不厌，诲人不倦", user("13800000002", "userMotto"));
    }

    @Test
    public void changeMobileWithTheSmsCode() throws Exception {
        PersonalInfoActivity profile = openProfile("13800000002");
        PersonalInfoEditPhoneActivity edit = open(profile, R.id.personal_personalinfo_phone_ly);
        type(edit, R.id.phone_new_edit, "13900000009");
        // Asks for a code sent to the new number; the stub server keeps the last code per number,
        // and the wait ends once one exists.
        click(edit, R.id.phone_get_confirm);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.lastCaptcha("13900000009") != null;
            }
        });
        // The code is read back from the server and typed in, so the flow runs without a real SMS.
        type(edit, R.id.phone_confirm_edit, server.lastCaptcha("13900000009"));
        click(edit, R.id.phone_edit_save);
        waitUntilFinished(edit);
        assertEquals("13900000009", AccountUtils.getLoginAccount(app()).getMobileNo());
        // The row is now found under the new number and still carries the old name, so the
        // existing user row was moved to the new number, not replaced by a blank one.
        assertEquals("李老师", server.store().find("users", "mobileNo", "13900000009").get("userName").getAsString());
    }

    @Test
    public void changePasswordThenTheOldOneIsRefused() throws Exception {
        PersonalInfoActivity profile = openProfile("13800000002");
        PersonalInfoEditPasswordActivity edit = open(profile, R.id.personal_personalinfo_changepassword_ly);
        type(edit, R.id.password_edit_old, "123456");
        type(edit, R.id.password_edit_new, "654321");
        type(edit, R.id.password_edit_c, "654321");
        click(edit, R.id.password_edit_save);
        waitUntilFinished(edit);
        assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());

        // A fresh login screen is built on its own, outside the profile chain, to try the old
        // password.
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_username_edit, "13800000002");
        type(login, R.id.login_password_edit, "123456");
        // Without this reset, the wait below would match the earlier "修改密码成功" toast at once
        // instead of the login reply.
        ShadowToast.reset();
        click(login, R.id.login_login_action);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        // The new password still logs in: the intent LoginTest.logIn returns names MainActivity.
        assertEquals(MainActivity.class.getName(), LoginTest.logIn("13800000002", "654321").getComponent().getClassName());
    }

    @Test
    public void changeAvatarPickedCroppedUploadedAndServedBack() throws Exception {
        PersonalInfoActivity profile = openProfile("13800000002");
        PersonalInfoEditAvator avatar = open(profile, R.id.personal_personalinfo_avator_ly);
        click(avatar, R.id.avator_edit_save);
        // The save tap on the avatar screen shows a pop-up; its pop_select_photo entry starts the
        // image grid picker checked next.
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_select_photo).performClick();
        Intent picker = shadowOf(avatar).getNextStartedActivity();
        assertEquals(ImageGridActivity.class.getName(), picker.getComponent().getClassName());
        // The picker's result is handed back by hand with request code 1004 and pickedPicture's
        // intent; the avatar screen answers by starting the crop screen read next.
        shadowOf(avatar).receiveResult(picker, 1004, pickedPicture());

        Intent crop = shadowOf(avatar).getNextStartedActivity();
        // The crop screen is launched from that intent and saved, and its own result code and
        // intent are passed back to the avatar screen, as the framework would do.
        ClipImageActivity clip = launch(crop);
        click(clip, R.id.clip_image_save);
        assertTrue(clip.isFinishing());
        shadowOf(avatar).receiveResult(crop, shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());
        // The upload is done once the account's photo URL points at the stub server's base URL.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AccountUtils.getLoginAccount(app()).getPhoto().startsWith(server.baseUrl());
            }
        });
        String url = AccountUtils.getLoginAccount(app()).getPhoto();
        assertEquals(url, user("13800000002", "photo"));
        // Fetching the stored URL with a 200 reply and a positive length shows that the server
        // kept the image bytes and serves them.
        HttpURLConnection get = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, get.getResponseCode());
        assertTrue(get.getContentLength() > 0);
        get.disconnect();
        // Runs what is still queued on the main looper before the test ends.
        shadowOf(getMainLooper()).idle();
    }
}
