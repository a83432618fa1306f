/*
 * Covers the 微官网 screen for the third account. When a site record exists for school 1, the WebView
 * loads the address the server names. When that record is removed, the no-data page shows instead.
 * Leaving the screen while the address request is still pending must not throw when the late reply
 * is handled.
 */
package cn.com.melvonex.lxx.module.school.vofficialwebsite;

import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import cn.com.melvonex.lxx.AppTestBase;
import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.module.school.OpenFromGrid;
import cn.com.melvonex.lxx.config.API;

import com.lzy.okhttputils.OkHttpUtils;

import static cn.com.melvonex.lxx.module.school.WebPages.get;
import static cn.com.melvonex.lxx.module.school.WebPages.lastUrl;
import static cn.com.melvonex.lxx.module.school.WebPages.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** 微官网: the page the server names for the current school, or the no-data page. */
public class WebsiteTest extends AppTestBase {

    @Test
    public void opensTheSchoolsWebsitePage() throws Exception {
        OfficialWebsiteActivity site = OpenFromGrid.open("13800000003", "微官网");
        final WebView web = (WebView) site.findViewById(R.id.official_website);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // lastUrl stays null until the screen has received the address and told the
                // WebView to load it.
                return lastUrl(web) != null;
            }
        });
        assertEquals(API.BASE_URL + "/app/open/schoolSite.do?schoolId=1", lastUrl(web));
        assertTrue(get(lastUrl(web), null).contains("<h2>实验小学</h2>"));
    }

    @Test
    public void schoolWithoutAWebsiteShowsTheNoDataPage() throws Exception {
        // Removing school 1's site record makes the server report no website.
        server.store().remove("schoolSites", server.store().find("schoolSites", "schoolId", "1"));
        final OfficialWebsiteActivity site = OpenFromGrid.open("13800000003", "微官网");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return site.findViewById(R.id.app_common_nodata).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.GONE, site.findViewById(R.id.official_website).getVisibility());
        assertEquals(View.VISIBLE, site.findViewById(R.id.error_top_bar).getVisibility());
        assertEquals("还没有官网信息？", text(site, R.id.blankpage_tv1));
    }

    @Test
    public void leavingWhileTheAddressLoads() throws Exception {
        // Built with a controller instead of opened directly, so that each lifecycle step can be
        // run inside the lock.
        ActivityController<OfficialWebsiteActivity> site = Robolectric.buildActivity(OfficialWebsiteActivity.class,
                OpenFromGrid.intent("13800000003", "微官网"));
        // the server answers only once the screen is gone
        synchronized (server.store()) {
            site.setup().pause().stop().destroy();
        }
        // Waits until the HTTP client has no running calls, which means the late reply has reached
        // the screen's callback.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return OkHttpUtils.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0;
            }
        });
        // Runs whatever the reply posted to the main thread for the destroyed screen; the test
        // passes if nothing there throws.
        shadowOf(getMainLooper()).idle();
    }
}
