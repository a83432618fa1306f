package cn.com.melvonex.lxx.module.school;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the grade, live and website screens' web pages do that Robolectric's WebView can't: a page
 * finishing loading, and the calls a page makes with the host and session the app hands to its
 * initHost.
 */
public class WebPages {

    public static String lastUrl(WebView web) {
        return shadowOf(web).getLastLoadedUrl();
    }

    public static Map<String, String> lastHeaders(WebView web) {
        return shadowOf(web).getLastAdditionalHttpHeaders();
    }

    /** The bridge object the app gave the page under this name. */
    public static Object bridge(WebView web, String name) {
        return shadowOf(web).getJavascriptInterface(name);
    }

    /** The page at the WebView's last URL has finished loading (the WebViewClient is told). */
    public static void pageFinished(WebView web) {
        shadowOf(web).getWebViewClient().onPageFinished(web, lastUrl(web));
        shadowOf(getMainLooper()).idle();
    }

    /** The host and session of the "javascript:initHost('host','sid')" the app ran last, or null. */
    public static String[] initHostArgs(WebView web) {
        Matcher m = Pattern.compile("^javascript:initHost\\('([^']*)','([^']*)'\\)$").matcher(lastUrl(web));
        return m.matches() ? new String[]{m.group(1), m.group(2)} : null;
    }

    /** A call as the pages make it (webUI/grade.js): host + path, the session as parameter Cookie. */
    public static JsonObject pageCall(String host, String sid, String pathAndQuery) throws Exception {
        String url = host + pathAndQuery + (pathAndQuery.contains("?") ? "&" : "?")
                + "Cookie=" + java.net.URLEncoder.encode("JSESSIONID=" + sid, "UTF-8");
        return JsonParser.parseString(get(url, null)).getAsJsonObject();
    }

    /** The body of a GET, with the Cookie header when given. */
    public static String get(String url, String cookie) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (cookie != null) {
            c.setRequestProperty("Cookie", cookie);
        }
        InputStream in = c.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
