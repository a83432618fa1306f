/*
 * A super manager publishes club news with two picked images, one of which has no file extension,
 * and a member then reads it. The publish side goes through the editor, a replayed picker result
 * and the save button, then checks the stored news row. The read side checks the list row and its
 * image views. It then opens the image viewer and fetches the viewer's first URL over HTTP to
 * prove the server serves the uploaded file.
 */
package cn.com.melvonex.lxx.module.school.club;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import cn.com.melvonex.lxx.AppTestBase;
import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.common.imagepick.bean.ImageItem;
import cn.com.melvonex.lxx.common.imagepick.ui.ImageGridActivity;
import cn.com.melvonex.lxx.common.previewphoto.ImageShowActivity;
import cn.com.melvonex.lxx.module.commonbean.ImageBean;
import cn.com.melvonex.lxx.module.school.club.news.ClubNewsActivity;
import cn.com.melvonex.lxx.module.school.club.news.EditClubNewsActivity;
import cn.com.melvonex.lxx.ui.imageview.MultiImageView;
import stubserver.Store;

import static cn.com.melvonex.lxx.module.school.club.ClubScreens.open;
import static cn.com.melvonex.lxx.module.school.club.ClubScreens.row;
import static cn.com.melvonex.lxx.module.school.club.ClubScreens.rows;
import static cn.com.melvonex.lxx.module.school.club.ClubScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ClubNewsTest extends AppTestBase {

    @Test
    public void managerPublishesNewsWithAPhotoAndAMemberReadsIt() throws Exception {
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/match.png");
        // a second photo whose file name has no extension
        File noExtension = new File(Environment.getExternalStorageDirectory(), "DCIM/match2");
        // Both files share one parent folder, so a single mkdirs is enough.
        photo.getParentFile().mkdirs();
        // The same bytes go to both files, so the two differ only in their names.
        for (File file : new File[]{photo, noExtension}) {
            FileOutputStream out = new FileOutputStream(file);
            out.write(android.util.Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAYAAADED76LAAAAEklEQVR42mNI2531Hx9mGBkKAKClooEM9MgbAAAAAElFTkSuQmCC", 0));
            out.close();
        }

        ClubNewMainActivity clubs = ClubScreens.openFromHomeGrid("13800000001");
        ListView joined = rows(clubs, R.id.club_joined_list, 3);
        ClubNewsActivity news = open(clubs, row(joined, 0).findViewById(R.id.club_news));
        // One news item exists before publishing, and the create button is visible to this
        // account.
        rows(news, R.id.content_view, 1);
        assertEquals(View.VISIBLE, news.findViewById(R.id.edit_news).getVisibility());

        final EditClubNewsActivity edit = open(news, news.findViewById(R.id.edit_news));
        type(edit, R.id.edit_title, "友谊赛战报");
        type(edit, R.id.edit_content, "我们以3比1赢得了周末的友谊赛！");
        GridView photos = (GridView) edit.findViewById(R.id.select_imgs);
        // Clicking cell 0 of the still-empty selection grid opens the image picker.
        photos.performItemClick(row(photos, 0), 0, 0);
        Intent picker = waitForStarted(edit);
        assertEquals(ImageGridActivity.class.getName(), picker.getComponent().getClassName());
        ImageItem item = new ImageItem();
        item.path = photo.getPath();
        item.name = photo.getName();
        ArrayList<ImageItem> picked = new ArrayList<>();
        picked.add(item);
        ImageItem second = new ImageItem();
        second.path = noExtension.getPath();
        second.name = noExtension.getName();
        picked.add(second);
        // receiveResult replays the picker's answer with both items under "extra_result_items".
        shadowOf(edit).receiveResult(picker, 1004, new Intent().putExtra("extra_result_items", picked));
        // After two picks the grid shows one more cell than there are images.
        assertEquals(3, photos.getAdapter().getCount());
        click(edit, R.id.app_common_edit);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return edit.isFinishing();
            }
        });
        assertEquals("新闻发布成功", ShadowToast.getTextOfLatestToast());
        JsonObject stored = server.store().find("clubNews", "title", "友谊赛战报");
        assertEquals("1", Store.str(stored, "contentType"));
        // Both images were stored, so the file without an extension was uploaded as well.
        assertEquals(2, stored.getAsJsonArray("images").size());

        // a member reads it first, with its photo, served back by the stand-in
        ClubNewMainActivity memberClubs = ClubScreens.openFromHomeGrid("13800000004");
        ClubNewsActivity read = open(memberClubs, row(rows(memberClubs, R.id.club_joined_list, 2), 0).findViewById(R.id.club_news));
        // The member sees two rows: the new item first and the older one second. The create button
        // is hidden for this account.
        ListView list = rows(read, R.id.content_view, 2);
        assertEquals(View.GONE, read.findViewById(R.id.edit_news).getVisibility());
        View first = row(list, 0);
        assertEquals("友谊赛战报", text(first, R.id.notice_send_title));
        assertEquals("来自：王老师", text(first, R.id.notice_receive_src));
        MultiImageView images = (MultiImageView) first.findViewById(R.id.school_notice_receive_multimageview);
        // The row's image view holds one child per stored image.
        assertEquals(2, images.getChildCount());
        images.getChildAt(0).performClick();
        Intent viewer = waitForStarted(read);
        assertEquals(ImageShowActivity.class.getName(), viewer.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        ArrayList<ImageBean> shown = (ArrayList<ImageBean>) viewer.getSerializableExtra("images");
        HttpURLConnection served = (HttpURLConnection) new URL(shown.get(0).getFileUrl()).openConnection();
        // A 200 response with at least one byte shows that the server serves the uploaded file at
        // the viewer's URL.
        assertEquals(200, served.getResponseCode());
        InputStream in = served.getInputStream();
        assertTrue(in.read() != -1);
        in.close();
        assertEquals("新学期训练安排", text(row(list, 1), R.id.notice_send_title));
    }
}
