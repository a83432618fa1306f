/*
 * Robolectric tests for posting to the circle and for which logins get a post button. post walks
 * from the circle to the edit screen, optionally through the image picker, publishes, and then
 * hands the edit screen's result code back to the circle so that the feed reloads. photo writes
 * real JPEG files, and the first test downloads the served images again to check how wide they
 * are. Each test then waits for the new row and checks both the drawn feed and the stored circle
 * row.
 */
package cn.com.melvonex.lxx.module.school.circle;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;

import com.google.gson.JsonObject;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.common.imagepick.bean.ImageItem;
import cn.com.melvonex.lxx.common.imagepick.ui.ImageGridActivity;
import cn.com.melvonex.lxx.module.commonbean.ImageBean;
import cn.com.melvonex.lxx.module.school.circle.bean.CircleListItemBean;
import cn.com.melvonex.lxx.module.school.circle.widget.ListViewLoadMore;
import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CirclePostTest extends CircleScreens {

    /** Writes the post on the edit screen the post button opens and hands its result back to the circle. */
    private static void post(CircleListActivity circle, String content, List<ImageItem> photos) throws Exception {
        // The post button starts the edit screen for a result; Robolectric only records that, so
        // the recorded intent is launched by hand.
        circle.findViewById(R.id.school_circle_addcomment).performClick();
        Intent editIntent = shadowOf(circle).getNextStartedActivityForResult().intent;
        final CircleEditActivity edit = launch(editIntent);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // the only class the poster has is chosen by itself
                return text(edit.getWindow().getDecorView(), R.id.choose_person_select_persons).equals("一年级1班");
            }
        });
        type(edit, R.id.circle_edit_content, content);
        // An empty list skips the image picker.
        if (!photos.isEmpty()) {
            GridView grid = (GridView) edit.findViewById(R.id.circle_edit_select_imgs);
            // Tapping grid item 0 is expected to start ImageGridActivity for a result.
            grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
            Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
            assertEquals(ImageGridActivity.class.getName(), pick.getComponent().getClassName());
            // Delivers the chosen photos as the picker's answer, with request code 1004 and the
            // items as an ArrayList under extra_result_items.
            shadowOf(edit).receiveResult(pick, 1004, new Intent().putExtra("extra_result_items", new ArrayList<>(photos)));
        }
        click(edit, R.id.app_common_edit);
        // waitRunning lets the clock run so that the send's delayed steps finish before the screen
        // closes.
        waitRunning(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return edit.isFinishing();
            }
        });
        // Uses the same intent that started the edit screen so that the result matches that
        // request; no data is passed, only the result code.
        shadowOf(circle).receiveResult(editIntent, shadowOf(edit).getResultCode(), null);
    }

    private static ImageItem photo(String name, int color) throws Exception {
        // Files go under DCIM on the emulated external storage; mkdirs is a no-op when the folder
        // already exists.
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dir.mkdirs();
        File file = new File(dir, name);
        // A plain 1000 by 800 image in a single color, saved as JPEG at quality 90.
        Bitmap bitmap = Bitmap.createBitmap(1000, 800, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        ImageItem item = new ImageItem();
        // Only the path is set on the item.
        item.path = file.getAbsolutePath();
        return item;
    }

    @Test
    public void teacherPostsTextAndPhotosToTheClassCircle() throws Exception {
        CircleListActivity circle = openCircle("13800000001");
        // The teacher's class tab starts empty, and the post button is visible.
        ListViewLoadMore feed = feed(circle, "classFragment", 0);
        assertEquals(View.VISIBLE, circle.findViewById(R.id.school_circle_addcomment).getVisibility());

        List<ImageItem> photos = new ArrayList<>();
        photos.add(photo("a.jpg", Color.RED));
        photos.add(photo("b.jpg", Color.BLUE));
        post(circle, "今天的升旗仪式", photos);

        // The feed is looked up again, this time waiting for the one new post.
        feed = feed(circle, "classFragment", 1);
        CircleListItemBean shown = posts(feed).getDatas().get(0);
        assertEquals("今天的升旗仪式", shown.getContent());
        assertEquals("王老师", shown.getCreaterName());
        // A post with photos is expected to have contentType 2; insertPost stores 0 for text-only
        // posts.
        assertEquals(2, shown.getContentType());
        assertEquals(2, shown.getImages().size());
        // the photos were scaled to 720 wide and are served back
        for (ImageBean image : shown.getImages()) {
            InputStream in = new URL(image.getFileUrl()).openStream();
            Bitmap served = BitmapFactory.decodeStream(in);
            in.close();
            // Each 1000-wide source image comes back 720 wide.
            assertEquals(720, served.getWidth());
        }
        JsonObject stored = server.store().find("circles", "content", "今天的升旗仪式");
        // A class circle post is stored with type "0" and the poster's class id.
        assertEquals("0", Store.str(stored, "type"));
        assertEquals("101", Store.str(stored, "classId"));
    }

    @Test
    public void parentPostsToTheParentCircle() throws Exception {
        CircleListActivity circle = openCircle("13800000003");
        feed(circle, "classFragment", 0);
        // the class circle is for teachers; a parent's post button is on the parent tab
        assertEquals(View.GONE, circle.findViewById(R.id.school_circle_addcomment).getVisibility());
        circle.findViewById(R.id.circle_parent_tab).performClick();
        assertEquals(View.VISIBLE, circle.findViewById(R.id.school_circle_addcomment).getVisibility());
        // The parent tab already holds one post before the parent posts.
        ListViewLoadMore feed = feed(circle, "parentFragment", 1);

        post(circle, "明天家长会几点开始？", new ArrayList<ImageItem>());

        // The new post shows first, above the one that was already there.
        feed = feed(circle, "parentFragment", 2);
        assertEquals("明天家长会几点开始？", text(row(feed, 0), R.id.circle_content));
        assertEquals("张妈妈", text(row(feed, 0), R.id.circle_user_name));
        // A parent circle post is stored with type "1".
        assertEquals("1", Store.str(server.store().find("circles", "content", "明天家长会几点开始？"), "type"));
    }

    @Test
    public void aStudentHasNoPostButton() throws Exception {
        insertPost("901", 0, "1001", "下周一开始期中考试", 1714600000000L);
        // A student login: the post button is hidden on both tabs, and rows have no comment
        // button.
        CircleListActivity circle = openCircle("13800000004");
        ListViewLoadMore feed = feed(circle, "classFragment", 1);
        assertEquals(View.GONE, circle.findViewById(R.id.school_circle_addcomment).getVisibility());
        // students read the circle but do not comment
        assertEquals(View.GONE, row(feed, 0).findViewById(R.id.circle_discuss).getVisibility());
        circle.findViewById(R.id.circle_parent_tab).performClick();
        feed(circle, "parentFragment", 1);
        assertEquals(View.GONE, circle.findViewById(R.id.school_circle_addcomment).getVisibility());
    }
}
