/*
 * Drives the syllabus screen from start to finish against the stub server. A head-teacher account
 * uploads a photo from the device album, replaces it with a second photo and then deletes it. A
 * teacher account pages between two classes and opens a syllabus in the full-screen viewer. photo
 * writes small blank PNGs into DCIM and records their paths, and the test installs those paths as
 * the device's photos before the screen opens. The page, waitForVisible and waitForSyllabus
 * helpers poll with the base class's waitFor until the asynchronous loads settle. uploadFromAlbum
 * drives the picker by hand, so it must follow a tap that has opened the edit pop-up.
 */
package cn.com.melvonex.lxx.module.school.syllabus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import cn.com.melvonex.lxx.AppTestBase;
import cn.com.melvonex.lxx.DevicePhotos;
import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.common.previewphoto.ImageShowActivity;
import cn.com.melvonex.lxx.module.commonbean.ImageBean;
import cn.com.melvonex.lxx.module.school.OpenFromGrid;
import stubserver.NoticeRoutes;
import stubserver.Store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

public class SyllabusTest extends AppTestBase {

    /**
     * Static and shared across tests, so any test that calls photo must clear it first; otherwise
     * paths left from an earlier test would be installed again.
     */
    private static final List<String> photoPaths = new ArrayList<>();

    /**
     * The two photos differ in size (40x30 and 64x48), so their PNG bytes differ, which lets
     * waitForSyllabus tell which one the server holds.
     */
    private static File photo(String name, int width, int height) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
        // Creates DCIM under external storage if it is absent, because ImageIO.write cannot create
        // the folder itself.
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        photoPaths.add(file.getAbsolutePath());
        return file;
    }

    /** The view of page i once the pager has made it. */
    private static View page(SyllabusActivity syllabus, final int i) throws Exception {
        final ViewPager pager = (ViewPager) syllabus.findViewById(R.id.syllabus_activity_viewpager);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both checks are needed: the adapter is set only after the screen has loaded its
                // classes, and a fragment's view exists only once the pager has created it;
                // polling until both hold means the returned view is never null.
                return pager.getAdapter() != null && ((MyFragmentPagerAdapter) pager.getAdapter()).getItem(i).getView() != null;
            }
        });
        return ((MyFragmentPagerAdapter) pager.getAdapter()).getItem(i).getView();
    }

    private static void waitForVisible(final View view, final int visibility) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view.getVisibility() == visibility;
            }
        });
    }

    /** 从相册选择 in the edit pop-up, then the n-th photo in the picker. */
    private static void uploadFromAlbum(final SyllabusActivity syllabus, int n) throws Exception {
        // Relies on the caller's click having just shown the upload or edit pop-up, since it takes
        // the application's latest pop-up window.
        PopupWindow popup = shadowOf(getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.pop_select_photo).performClick();
        // Keeps the picker intent so that receiveResult can pair the picker's result with this
        // request.
        Intent toPicker = waitForStarted(syllabus);
        Activity picker = launch(toPicker);
        final GridView photos = (GridView) picker.findViewById(R.id.imagepick_grid);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The count of 2 matches the two photos that the first test installs, so n must be
                // 0 or 1 and this helper works only with exactly two device photos.
                return photos.getAdapter().getCount() == 2;
            }
        });
        // The test expects index 0 to be the first installed photo and index 1 the second, because
        // it later checks the stored bytes against kebiao1.png and then kebiao2.png.
        photos.performItemClick(null, n, n);
        click(picker, R.id.imagepick_complete);
        // Pressing complete must finish the picker; only then are its result code and intent
        // final.
        assertTrue(picker.isFinishing());
        // Robolectric does not pass results between activities it launches separately, so the
        // picker's result is handed to the syllabus screen's onActivityResult here.
        shadowOf(syllabus).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Waits until the class's syllabus is this photo, stored and served, and the screen has reloaded. */
    private static void waitForSyllabus(final SyllabusActivity syllabus, final File photo) throws Exception {
        // Read once before polling; every poll decodes the stored base64 "data" and compares it
        // with these bytes.
        final byte[] bytes = Files.readAllBytes(photo.toPath());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Follows class 101's syllabusFileId to the matching upload record, so the check
                // passes only once the class points at the newly stored file.
                JsonObject upload = server.store().find("uploads", "fileId",
                        Store.str(server.store().find("classes", "classId", "101"), "syllabusFileId"));
                return upload != null && syllabus.send_common_dialog == null
                        && Arrays.equals(bytes, java.util.Base64.getDecoder().decode(Store.str(upload, "data")));
            }
        });
        JsonObject upload = server.store().find("uploads", "fileId",
                Store.str(server.store().find("classes", "classId", "101"), "syllabusFileId"));
        // Fetches the file through the served URL as well, so the test covers serving and not only
        // the store.
        InputStream in = new URL(NoticeRoutes.fileUrl(server, upload)).openStream();
        assertArrayEquals(bytes, readAll(in));
    }

    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        // Reads 4096 bytes at a time until read returns -1 at end of stream; the stream is closed
        // only after a normal end.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    @Test
    public void headTeacherUploadsReplacesAndDeletesTheClassSyllabus() throws Exception {
        // Clears the shared static list so that only these two photos are installed.
        photoPaths.clear();
        File first = photo("kebiao1.png", 40, 30);
        File second = photo("kebiao2.png", 64, 48);
        // Installs the photos before the screen opens, so the picker finds exactly two.
        DevicePhotos.install(photoPaths.toArray(new String[0]));

        SyllabusActivity syllabus = OpenFromGrid.open("13800000001", "课程表");
        View page = page(syllabus, 0);
        View upload = page.findViewById(R.id.tv_upload);
        // one class (一年级1班): no tabs; none uploaded yet, so the page offers 上传课表 and there is no 编辑
        waitForVisible(upload, View.VISIBLE);
        assertEquals(View.GONE, syllabus.findViewById(R.id.magic_indicator).getVisibility());
        assertEquals(View.GONE, syllabus.findViewById(R.id.app_common_edit).getVisibility());

        upload.performClick();
        // On a first upload the pop-up hides its delete entry because there is nothing to delete
        // yet.
        assertEquals(View.GONE, shadowOf(getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_delete_current).getVisibility());
        uploadFromAlbum(syllabus, 0);
        waitForSyllabus(syllabus, first);
        // 编辑 appears only once the class has a syllabus.
        assertEquals(View.VISIBLE, syllabus.findViewById(R.id.app_common_edit).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.app_common_nodata).getVisibility());

        // 编辑 → another photo replaces it
        click(syllabus, R.id.app_common_edit);
        uploadFromAlbum(syllabus, 1);
        // Passes only if the class now points at the second photo's bytes, which shows the upload
        // replaced the first syllabus rather than adding to it.
        waitForSyllabus(syllabus, second);

        // 编辑 → 删除当前课表 → 确定
        click(syllabus, R.id.app_common_edit);
        PopupWindow popup = shadowOf(getApplication()).getLatestPopupWindow();
        View delete = popup.getContentView().findViewById(R.id.tv_delete_current);
        // Now that a syllabus exists, the edit pop-up offers delete.
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定删除该课表?", ((TextView) confirm.findViewById(R.id.app_common_dialog_title)).getText().toString());
        confirm.findViewById(R.id.app_common_dialog_yes).performClick();
        waitForVisible(upload, View.VISIBLE);
        assertEquals(View.VISIBLE, page.findViewById(R.id.app_common_nodata).getVisibility());
        assertEquals(View.GONE, syllabus.findViewById(R.id.app_common_edit).getVisibility());
        // Deleting removes the syllabusFileId property from class 101 itself, not just the image
        // on screen.
        assertFalse(server.store().find("classes", "classId", "101").has("syllabusFileId"));
    }

    @Test
    public void teacherSeesOneTabPerClassAndOpensASyllabusFullScreen() throws Exception {
        // Stores a 3-byte upload and points class 102 at it, so only the second tab has a
        // syllabus; the test checks the URL handed to the viewer, never the image data.
        JsonObject image = NoticeRoutes.saveUpload(server.store(), "kebiao.png", "image/png", new byte[]{1, 2, 3});
        server.store().find("classes", "classId", "102").addProperty("syllabusFileId", Store.str(image, "fileId"));

        final SyllabusActivity syllabus = OpenFromGrid.open("13800000002", "课程表");
        View first = page(syllabus, 0);
        // 一年级1班 has none and this teacher may not upload
        waitForVisible(first.findViewById(R.id.app_common_nodata), View.VISIBLE);
        assertEquals(View.GONE, first.findViewById(R.id.tv_upload).getVisibility());
        assertEquals(View.GONE, syllabus.findViewById(R.id.app_common_edit).getVisibility());

        View indicator = syllabus.findViewById(R.id.magic_indicator);
        assertEquals(View.VISIBLE, indicator.getVisibility());
        List<TextView> titles = new ArrayList<>();
        findTexts((ViewGroup) indicator, titles);
        // findTexts collects labels in child order, so two titles in this order means one tab per
        // class, in class order.
        assertEquals(2, titles.size());
        assertEquals("一年级1班", titles.get(0).getText().toString());
        assertEquals("一年级2班", titles.get(1).getText().toString());

        titles.get(1).performClick();
        final ViewPager pager = (ViewPager) syllabus.findViewById(R.id.syllabus_activity_viewpager);
        // The tab click moves the pager at once, because the check runs without waiting.
        assertEquals(1, pager.getCurrentItem());
        View second = page(syllabus, 1);
        assertEquals(View.GONE, second.findViewById(R.id.app_common_nodata).getVisibility());
        // 编辑 stays hidden for this teacher even on a class that has a syllabus.
        assertEquals(View.GONE, syllabus.findViewById(R.id.app_common_edit).getVisibility());

        second.findViewById(R.id.image_show_photoview).performClick();
        Intent full = waitForStarted(syllabus);
        assertEquals(ImageShowActivity.class.getName(), full.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        ArrayList<ImageBean> images = (ArrayList<ImageBean>) full.getSerializableExtra("images");
        // The viewer receives the served URL of the stored upload as its first image.
        assertEquals(NoticeRoutes.fileUrl(server, image), images.get(0).getFileUrl());
        // The tap starts only the viewer and no second activity.
        assertNull(shadowOf(syllabus).getNextStartedActivity());
    }

    /**
     * Walks the tree depth-first in child order and collects each TextView without looking inside
     * it; other ViewGroups are searched recursively.
     */
    private static void findTexts(ViewGroup group, List<TextView> out) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView) {
                out.add((TextView) child);
            } else if (child instanceof ViewGroup) {
                findTexts((ViewGroup) child, out);
            }
        }
    }
}
