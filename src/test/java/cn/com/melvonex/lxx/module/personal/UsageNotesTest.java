/*
 * Opens the usage notes screen from the "me" tab and checks that its WebView was pointed at the
 * bundled asset page. It then reads that asset from the app's assets and checks the page's title,
 * since Robolectric's WebView does not render the page.
 */
package cn.com.melvonex.lxx.module.personal;

import android.webkit.WebView;

import org.junit.Test;

import java.io.InputStream;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.module.personal.notice.UserNotesActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UsageNotesTest extends MeTabTestBase {

    @Test
    public void usageNotesPageOpensFromTheAssets() throws Exception {
        UserNotesActivity notes = open(openMeTab("13800000002"), R.id.personal_notice);
        WebView web = (WebView) notes.findViewById(R.id.webview);
        // What the WebView was asked to load is the only thing the shadow can report.
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals("file:///android_asset/webUI/userNotice.html", url);
        InputStream page = notes.getAssets().open("webUI/userNotice.html");
        // The asset is decoded as UTF-8 so the Chinese title can be matched.
        String html = new String(readAll(page), "UTF-8");
        assertTrue(html.contains("<title>使用须知</title>"));
    }

    /**
     * Copies the stream in 4096-byte chunks until read returns -1 at the end, closes it and
     * returns the bytes; a 10,000-byte asset takes reads of 4096, 4096 and 1808.
     */
    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
