/*
 * Checks that sharing a circle post hands the share screen an entry built from that post. The test
 * puts a photo row and a post that lists the photo's id into the server store. It opens the circle
 * list for an account and clicks the share button on the first row of the class feed. It then
 * reads the Entry carried by the started intent, getting at its private fields through field().
 * Finally it fetches the entry's link from the server and checks that the returned page shows the
 * post's text and photo link.
 */
package cn.com.melvonex.lxx.module.school.circle;

import android.content.Intent;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Scanner;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.common.social.share.Entry;
import cn.com.melvonex.lxx.common.social.share.ShareActivity;
import cn.com.melvonex.lxx.module.school.circle.widget.ListViewLoadMore;
import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CircleShareTest extends CircleScreens {

    /**
     * Reads a field of Entry by name through reflection. setAccessible lets private fields be
     * read. getDeclaredField only finds fields declared on Entry itself, so an unknown or
     * inherited name throws NoSuchFieldException and fails the test.
     */
    private static Object field(Entry entry, String name) throws Exception {
        Field f = Entry.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(entry);
    }

    @Test
    public void sharesThePostsOwnTextPageAndPhoto() throws Exception {
        // The fileId here must match the id in the post's photos array, so that the entry's image
        // can be checked as photo.do?id=961.
        server.store().insert("circlePhotos", Store.row("fileId", "961", "contentType", "image/png", "data", "iVBORw0KGgo="));
        JsonObject post = Store.row("circleId", "901", "type", 0, "classId", "101", "createrId", "1001",
                "content", "运动会圆满结束", "contentType", 2, "createdTime", 1714600000000L, "uuid", "");
        // The photos array is attached to the post object before the post is inserted.
        JsonArray photos = new JsonArray();
        photos.add("961");
        post.add("photos", photos);
        server.store().insert("circles", post);

        CircleListActivity circle = openCircle("13800000003");
        ListViewLoadMore feed = feed(circle, "classFragment", 1);
        row(feed, 0).findViewById(R.id.circle_share).performClick();

        // Takes the intent that the share click started. If nothing was started this is null, and
        // the next line fails.
        Intent panel = shadowOf(circle).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), panel.getComponent().getClassName());
        Entry entry = (Entry) panel.getSerializableExtra(ShareActivity.PARAM_ENTRY);
        // The expected title is built from the creator's name and not from the post's content.
        assertEquals("王老师的动态", field(entry, "title"));
        assertEquals("运动会圆满结束", field(entry, "content"));
        // The image list holds exactly one absolute URL, built from the server's base URL and the
        // photo's id.
        assertEquals(Arrays.asList(server.baseUrl() + "/app/circle/photo.do?id=961"), field(entry, "images"));
        // the link opens the post's page
        InputStream in = new URL((String) field(entry, "url")).openStream();
        // The \A delimiter makes the Scanner return the whole response as a single token.
        String page = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        in.close();
        assertTrue(page.contains("运动会圆满结束"));
        assertTrue(page.contains("photo.do?id=961"));
    }
}
