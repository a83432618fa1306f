package cn.com.melvonex.lxx.common.previewphoto;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import cn.com.melvonex.lxx.AppTestBase;
import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.common.previewphoto.photoview.PhotoView;
import cn.com.melvonex.lxx.module.commonbean.ImageBean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

public class ImageShowActivityTest extends AppTestBase {

    @Test
    public void opensAtTheTappedImageCountsPagesAndOffersToSaveOnLongPress() throws Exception {
        ArrayList<ImageBean> images = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            ImageBean image = new ImageBean();
            image.setFileUrl(server.baseUrl() + "/img/" + i + ".jpg");
            images.add(image);
        }
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        // The start index is zero-based, while the counter is one-based: index 1 of 3 reads "2 /
        // 3".
        ImageShowActivity.startActivity(list, images, 1);
        ImageShowActivity show = launch(shadowOf(list).getNextStartedActivity());

        TextView pageNo = (TextView) show.findViewById(R.id.image_show_page_no);
        ViewPager pager = (ViewPager) show.findViewById(R.id.image_show_viewpager);
        assertEquals("2 / 3", pageNo.getText().toString());
        assertEquals(1, pager.getCurrentItem());

        // Passing false jumps without animation. Idling then runs the page-change callback that
        // updates the counter.
        pager.setCurrentItem(2, false);
        shadowOf(getMainLooper()).idle();
        assertEquals("3 / 3", pageNo.getText().toString());

        // ViewPager also keeps neighbouring pages as children. The shown page is the one whose
        // left edge equals the pager's scroll offset.
        PhotoView shown = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getScrollX()) {
                shown = (PhotoView) page;
            }
        }
        // `shown` stays null if no page lines up, which would end the test with a
        // NullPointerException. performLongClick returns true only if a long-click handler
        // consumed the press.
        assertTrue(shown.performLongClick());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("保存此图片?", ((TextView) dialog.getWindow().findViewById(R.id.app_common_dialog_title)).getText().toString());
    }
}
