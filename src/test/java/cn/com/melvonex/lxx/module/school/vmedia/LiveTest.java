/*
 * Checks the 微直播 screens against the stub server through the WebPages helpers, which report the
 * last URL and headers a WebView was asked to load and can fetch that URL themselves. The list
 * test reads rows straight from the list's adapter. It then taps a broadcast that has not started
 * and one that is live. The apply test opens the guide page, fires its page-finished callback and
 * checks the two values passed to initHost. It then calls the page's JavaScript bridge object
 * directly to rename the title bar.
 */
package cn.com.melvonex.lxx.module.school.vmedia;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import cn.com.melvonex.lxx.AppTestBase;
import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.module.school.OpenFromGrid;
import cn.com.melvonex.lxx.config.API;
import cn.com.melvonex.lxx.module.account.AccountUtils;

import static cn.com.melvonex.lxx.module.school.WebPages.bridge;
import static cn.com.melvonex.lxx.module.school.WebPages.get;
import static cn.com.melvonex.lxx.module.school.WebPages.initHostArgs;
import static cn.com.melvonex.lxx.module.school.WebPages.lastHeaders;
import static cn.com.melvonex.lxx.module.school.WebPages.lastUrl;
import static cn.com.melvonex.lxx.module.school.WebPages.pageFinished;
import static cn.com.melvonex.lxx.module.school.WebPages.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 微直播: the school's broadcasts, watching a live one, the apply page. */
public class LiveTest extends AppTestBase {

    private static ListView liveList(final VMediaMainActivity lives) throws Exception {
        final ListView list = (ListView) lives.findViewById(R.id.list);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter is set only after the screen's asynchronous load, so a null adapter
                // means the data has not arrived.
                return list.getAdapter() != null;
            }
        });
        return list;
    }

    private static String rowText(ListView list, int position, int id) {
        // Builds a fresh row through getView with no recycled view, so the bound text can be read
        // without the list laying out; id picks a TextView in that row.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsTheBroadcastsAndALiveOneOpensItsPlayPage() throws Exception {
        VMediaMainActivity lives = OpenFromGrid.open("13800000002", "微直播");
        ListView list = liveList(lives);
        // three broadcasts and the footer that counts the live ones
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("开学典礼", rowText(list, 0, R.id.school_vmedia_title));
        assertEquals("09-01 09:00～09-01 10:30", rowText(list, 0, R.id.school_vmedia_time));
        assertEquals("一年级家长会", rowText(list, 1, R.id.school_vmedia_title));
        // Position 3 is the footer, and getView returns it as a TextView itself.
        assertEquals("正在进行1个微直播", ((TextView) list.getAdapter().getView(3, null, list)).getText().toString());

        // not started yet: a word, no screen
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals("该直播还没开始", ShadowToast.getTextOfLatestToast());
        // A broadcast that has not started shows only a toast and opens no screen.
        assertNull(shadowOf(lives).getNextStartedActivity());

        // live: its play page, asked for with the session
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent play = shadowOf(lives).getNextStartedActivity();
        VMediaLiveActivity live = launch(play);
        WebView web = (WebView) live.findViewById(R.id.webView);
        assertEquals(API.BASE_URL + "/app/live/play.do?id=7", lastUrl(web));
        String cookie = lastHeaders(web).get("Cookie");
        // The play page is requested with the login token as its Cookie header.
        assertEquals(AccountUtils.getLoginToken(app()), cookie);
        // Fetching with the same cookie shows what the server returns to the signed-in user.
        String page = get(lastUrl(web), cookie);
        // Passes the page as the assertion message, so a failure prints what came back.
        assertTrue(page, page.contains("<video") && page.contains("开学典礼"));
    }

    @Test
    public void applyOpensTheLiveTipPageWithTheSession() throws Exception {
        VMediaMainActivity lives = OpenFromGrid.open("13800000001", "微直播");
        // On this screen the title bar's edit button opens the apply guide.
        lives.findViewById(R.id.app_common_edit).performClick();
        VMediaGuideActivity guide = launch(shadowOf(lives).getNextStartedActivity());
        assertEquals("申请", text(guide, R.id.app_common_title));
        WebView web = (WebView) guide.findViewById(R.id.school_vmedia_webview);
        assertEquals(API.BASE_URL + "/app/open/liveTip.do", lastUrl(web));
        // The page is fetched without a cookie and must define initHost, which the screen calls
        // once loading finishes.
        assertTrue(get(lastUrl(web), null).contains("function initHost(h, s)"));

        // Only after the page-finished callback are the initHost arguments set, so this must come
        // before initHostArgs.
        pageFinished(web);
        String[] args = initHostArgs(web);
        // The screen passes the base URL with a trailing slash first and the login account's
        // session id second.
        assertEquals(API.BASE_URL + "/", args[0]);
        assertEquals(AccountUtils.getLoginAccount(app()).getJsessionid(), args[1]);
        // the page names itself in the title bar through the bridge
        ((VMediaGuideActivity.JavaScriptObject) bridge(web, "gradeObj")).changeTitle("申请微直播");
        assertEquals("申请微直播", text(guide, R.id.app_common_title));
        assertEquals(View.VISIBLE, web.getVisibility());

        // a key other than Back (here volume down) leaves the page open
        guide.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertFalse(guide.isFinishing());
    }
}
