/*
 * Drives the image grid screen against the fake photo store. Before each test, three small JPEG
 * files are written under DCIM, and a fourth path is added that has no file. `open` sets the
 * singleton picker as the edit screens do and waits for the grid to hold the camera cell plus the
 * three existing photos. `tap` clicks a cell by position, and `picked` reads the items handed back
 * in the result intent. The camera test swaps in a provider that answers scan calls and recreates
 * the screen between capture and result.
 */
package cn.com.melvonex.lxx.common.imagepick;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import cn.com.melvonex.lxx.AppTestBase;
import cn.com.melvonex.lxx.DevicePhotos;
import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.common.imagepick.bean.ImageItem;
import cn.com.melvonex.lxx.common.imagepick.loader.GlideImageLoader;
import cn.com.melvonex.lxx.common.imagepick.ui.ImageGridActivity;
import cn.com.melvonex.lxx.common.imagepick.view.CropImageView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ImagePickerTest extends AppTestBase {

    /**
     * Rebuilt before every test. Its index order is the store's order, so paths[0] is newest and
     * sits in cell 1.
     */
    private static String[] paths;

    @Before
    public void photos() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dir.mkdirs();
        paths = new String[4];
        for (int i = 0; i < 3; i++) {
            File f = new File(dir, "p" + i + ".jpg");
            FileOutputStream out = new FileOutputStream(f);
            out.write(new byte[]{1, 2, 3});
            out.close();
            paths[i] = f.getAbsolutePath();
        }
        // No file is written for this path, so the grid is expected to leave it out. That is why
        // `open` waits for four cells, not five.
        paths[3] = new File(dir, "deleted.jpg").getAbsolutePath();
        DevicePhotos.install(paths);
    }

    /** The photo store also answers the scan that a camera intent's output file asks for. */
    public static class ScanningPhotos extends DevicePhotos {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle scanned = new Bundle();
            scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return scanned;
        }
    }

    /** Configures the picker as the edit screens do and opens it. */
    private ImageGridActivity open(boolean multi, int limit) throws Exception {
        // The picker is a singleton, so these settings must be made before the activity is built,
        // and they carry over to later screens in the same test.
        ImagePicker picker = ImagePicker.getInstance();
        picker.setImageLoader(new GlideImageLoader());
        picker.setMultiMode(multi);
        picker.setShowCamera(true);
        picker.setCrop(false);
        picker.setSelectLimit(limit);
        picker.setStyle(CropImageView.Style.RECTANGLE);
        final ImageGridActivity grid = Robolectric.buildActivity(ImageGridActivity.class).setup().get();
        final GridView view = (GridView) grid.findViewById(R.id.imagepick_grid);
        // Photos load asynchronously. Four cells means the camera cell plus the three existing
        // files.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view.getAdapter().getCount() == 4;
            }
        });
        return grid;
    }

    private static void tap(Activity grid, int position) {
        ((GridView) grid.findViewById(R.id.imagepick_grid)).performItemClick(null, position, position);
    }

    @SuppressWarnings("unchecked")
    private static ArrayList<ImageItem> picked(Activity grid) {
        // The test expects result code 1004, not RESULT_OK, before reading the items.
        assertEquals(1004, shadowOf(grid).getResultCode());
        Intent data = shadowOf(grid).getResultIntent();
        return (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
    }

    @Test
    public void multiModeHandsBackTheTickedPhotosUpToTheLimit() throws Exception {
        ImageGridActivity grid = open(true, 2);
        // cell 0 is the camera, then the three photos that exist, newest first
        tap(grid, 1);
        tap(grid, 3);
        tap(grid, 2);
        assertEquals("最多选择2张图片", ShadowToast.getTextOfLatestToast());
        tap(grid, 1);
        tap(grid, 2);
        click(grid, R.id.imagepick_complete);

        ArrayList<ImageItem> items = picked(grid);
        assertEquals(2, items.size());
        // Items come back in the order they were ticked, not in grid order.
        assertEquals(paths[2], items.get(0).path);
        assertEquals(paths[1], items.get(1).path);
        assertTrue(grid.isFinishing());
    }

    @Test
    public void singleModeAnswersTheTappedPhotoAndBackAnswersNothing() throws Exception {
        ImageGridActivity grid = open(false, 1);
        // In single mode a tap answers at once. Cell 2 holds the second-newest photo, paths[1].
        tap(grid, 2);
        ArrayList<ImageItem> items = picked(grid);
        assertEquals(1, items.size());
        assertEquals(paths[1], items.get(0).path);

        // A second grid in the same test gets the same picker settings again through `open`.
        ImageGridActivity cancelled = open(false, 1);
        cancelled.onBackPressed();
        // Back finishes with RESULT_CANCELED and no result intent at all.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
        assertNull(shadowOf(cancelled).getResultIntent());
    }

    @Test
    public void aPhotoTakenWhileTheScreenIsRecreatedIsAnswered() throws Exception {
        // Registers an activity that resolves the capture intent, so tapping the camera cell can
        // start it.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "camera.Capture";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // Replaces the provider under the same authority. The static path list set in `photos` is
        // still in place, so the grid still shows four cells.
        Robolectric.setupContentProvider(ScanningPhotos.class, MediaStore.AUTHORITY);
        // This call applies the picker settings and waits for the photos to load. The screen under
        // test is the next one, built through a controller so it can be recreated.
        open(false, 1);
        ActivityController<ImageGridActivity> grid = Robolectric.buildActivity(ImageGridActivity.class).setup();
        // Cell 0 is the camera cell. Its started intent carries the output file under
        // EXTRA_OUTPUT.
        tap(grid.get(), 0);
        Uri output = shadowOf(grid.get()).getNextStartedActivity().getParcelableExtra(MediaStore.EXTRA_OUTPUT);

        // the screen is rotated while the camera is in front, so it comes back as a new instance
        ImageGridActivity back = grid.recreate().get();
        // Stands in for the camera by writing bytes to the output file before the result arrives.
        FileOutputStream out = new FileOutputStream(output.getPath());
        out.write(new byte[]{4, 5, 6});
        out.close();
        // The data intent is null, so the recreated instance can only answer the output path if it
        // carried that path across recreation.
        shadowOf(back).callOnActivityResult(ImageGridActivity.REQUEST_CODE_TAKE, Activity.RESULT_OK, null);

        ArrayList<ImageItem> items = picked(back);
        assertEquals(1, items.size());
        assertEquals(output.getPath(), items.get(0).path);
    }
}
