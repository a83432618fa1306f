/*
 * Drives the grades screen for teacher, student and parent logins, each opened from the school
 * home grid. It checks which asset page the web view loads, and that the page is handed the API
 * base address and the logged-in session id. The page's own work is then replayed by the test.
 * pageCall makes the page's requests to the stub server with that host and session, and the bridge
 * registered as gradeObj is called directly, as the page script would call it. initHost runs first
 * in each test, because the host and session it returns feed every later pageCall.
 */
package cn.com.melvonex.lxx.module.school.grade;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import cn.com.melvonex.lxx.AppTestBase;
import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.module.school.OpenFromGrid;
import cn.com.melvonex.lxx.config.API;
import cn.com.melvonex.lxx.module.account.AccountUtils;
import cn.com.melvonex.lxx.module.main.login.LoginActivity;
import stubserver.Store;

import static android.os.Looper.getMainLooper;
import static cn.com.melvonex.lxx.module.school.WebPages.bridge;
import static cn.com.melvonex.lxx.module.school.WebPages.initHostArgs;
import static cn.com.melvonex.lxx.module.school.WebPages.lastUrl;
import static cn.com.melvonex.lxx.module.school.WebPages.pageCall;
import static cn.com.melvonex.lxx.module.school.WebPages.pageFinished;
import static cn.com.melvonex.lxx.module.school.WebPages.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 成绩: the asset page for the role, handed the server address and the session id, its calls to the
 * stand-in with that session, and the bridge gradeObj it talks back through.
 */
public class GradeTest extends AppTestBase {

    /**
     * Logs in with the given mobile and taps the 成绩 cell, giving the grades screen it opens.
     */
    private static GradeMainActivity openGrades(String mobile) throws Exception {
        return OpenFromGrid.open(mobile, "成绩");
    }

    /** The page has loaded: the app hands it initHost(host, sid); gives {host, sid}. */
    private static String[] initHost(WebView web) {
        // Load has to finish before the initHost arguments can be read from the web view. If none
        // were handed over, the assertion fails with the last loaded URL as its message.
        pageFinished(web);
        String[] args = initHostArgs(web);
        assertNotNull(lastUrl(web), args);
        // The host ends in a slash, so paths such as app/grade/listClass.do are appended to it as
        // they stand.
        assertEquals(API.BASE_URL + "/", args[0]);
        // The session id must be the stored login's, so page calls made with it act as the
        // logged-in user.
        assertEquals(AccountUtils.getLoginAccount(app()).getJsessionid(), args[1]);
        return args;
    }

    @Test
    public void teacherPageShowsTheClassGradesAndPicksAnotherClass() throws Exception {
        GradeMainActivity grades = openGrades("13800000002");
        WebView web = (WebView) grades.findViewById(R.id.school_grade_webview);
        assertEquals("file:///android_asset/webUI/teacher.html", lastUrl(web));
        String[] host = initHost(web);

        // teacher.html: its classes (current first), the first one's grades, its name as the title
        JsonArray classes = pageCall(host[0], host[1], "app/grade/listClass.do").getAsJsonArray("result");
        assertEquals(2, classes.size());
        assertEquals("一年级1班", Store.str(classes.get(0).getAsJsonObject(), "className"));
        // Class 101's grades come back as three rows. The first row's user name, lesson and score
        // are joined with single spaces for one comparison.
        JsonArray rows = pageCall(host[0], host[1], "app/grade/listGrade.do?classId=101").getAsJsonArray("result");
        assertEquals(3, rows.size());
        JsonObject first = rows.get(0).getAsJsonObject();
        assertEquals("张小明 语文 95", Store.str(first, "userName") + " " + Store.str(first, "lessonName") + " " + Store.str(first, "score"));
        // The bridge object is fetched from the web view by its JavaScript name. Its methods are
        // then called from the test exactly where the page script would call them.
        GradeMainActivity.JavaScriptObject page = (GradeMainActivity.JavaScriptObject) bridge(web, "gradeObj");
        page.showOrHideTitle(true);
        page.changeTitle("一年级1班");
        assertEquals("一年级1班", text(grades, R.id.app_common_title));

        // the title bar's button opens the page's class picker; picking 一年级2班 shows its grades
        grades.findViewById(R.id.app_common_edit).performClick();
        // The title button loads a javascript: URL calling popupClassSelect in the page. Idling
        // the main looper lets that load happen before lastUrl is read.
        shadowOf(getMainLooper()).idle();
        assertEquals("javascript:popupClassSelect()", lastUrl(web));
        // The page reports the picked class by setting the title. Class 102 has no grades in the
        // store, so its list comes back empty.
        page.changeTitle(Store.str(classes.get(1).getAsJsonObject(), "className"));
        assertEquals("一年级2班", text(grades, R.id.app_common_title));
        assertEquals(0, pageCall(host[0], host[1], "app/grade/listGrade.do?classId=102").getAsJsonArray("result").size());

        // a key other than Back (here volume down) leaves the screen open
        grades.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertFalse(grades.isFinishing());
    }

    @Test
    public void studentPageShowsOwnGradesAndClearsTheGradeCount() throws Exception {
        // Seeds a grade count of 1 for student 1004, so the test can see opening the screen bring
        // it down to 0.
        server.store().insert("redDots", Store.row("userId", "1004", "gradeCount", 1));
        GradeMainActivity grades = openGrades("13800000004");
        WebView web = (WebView) grades.findViewById(R.id.school_grade_webview);
        assertEquals("file:///android_asset/webUI/student.html", lastUrl(web));
        // The count reaches 0 before any page call is replayed, so the screen itself clears it on
        // opening.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Store.num(server.store().find("redDots", "userId", "1004"), "gradeCount") == 0;
            }
        });
        String[] host = initHost(web);

        // student.html: no class to pick, the student's own grades
        ((GradeMainActivity.JavaScriptObject) bridge(web, "gradeObj")).showOrHideTitle(false);
        assertEquals(View.GONE, grades.findViewById(R.id.app_common_edit).getVisibility());
        // Without a classId, the call gives the logged-in student's own three grades; row 1 is
        // checked by lesson and score.
        JsonArray rows = pageCall(host[0], host[1], "app/grade/listGrade.do").getAsJsonArray("result");
        assertEquals(3, rows.size());
        assertEquals("数学 98", Store.str(rows.get(1).getAsJsonObject(), "lessonName") + " " + Store.str(rows.get(1).getAsJsonObject(), "score"));
    }

    @Test
    public void pageCallWithAnEndedSessionLogsOut() throws Exception {
        GradeMainActivity grades = openGrades("13800000003");
        WebView web = (WebView) grades.findViewById(R.id.school_grade_webview);
        String[] host = initHost(web);
        // Ending the session on the server makes the next page call answer with status 2 and a
        // message.
        server.endSession(host[1]);

        // grade.js: status 2 → gradeObj.invalidSession(msg)
        JsonObject reply = pageCall(host[0], host[1], "app/grade/listGrade.do");
        assertEquals(2, reply.get("status").getAsInt());
        ((GradeMainActivity.JavaScriptObject) bridge(web, "gradeObj")).invalidSession(reply.get("msg").getAsString());
        // Idling the main looper lets the toast and the activity start run before they are
        // checked.
        shadowOf(getMainLooper()).idle();
        assertEquals("会话已过期, 请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(grades).getNextStartedActivity().getComponent().getClassName());
        assertTrue(!AccountUtils.isLogin(app()));
    }
}
