package cn.com.melvonex.lxx.ui.imageview;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import cn.com.melvonex.lxx.module.commonbean.ImageBean;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Notice, homework and club rows open the picture viewer at the index MultiImageView reports, and
 * set the listener after the list; a row bound again shows only its new pictures.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiImageViewTest {

    @Test
    public void tapReportsIndexOfPicture() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MultiImageView view = new MultiImageView(activity);
        activity.setContentView(view);
        view.setList(pictures(5));
        view.setList(pictures(4));
        final List<Integer> taps = new ArrayList<Integer>();
        view.setOnItemClickListener(new MultiImageView.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                taps.add(position);
            }
        });
        shadowOf(getMainLooper()).idle();

        assertEquals(4, view.getChildCount());
        view.getChildAt(2).performClick();
        view.getChildAt(0).performClick();
        assertEquals("[2, 0]", taps.toString());
        // three to a row: the fourth picture starts the second row
        assertEquals(view.getChildAt(0).getLeft(), view.getChildAt(3).getLeft());
        assertTrue(view.getChildAt(0).getBottom() < view.getChildAt(3).getTop());
    }

    private static List<ImageBean> pictures(int count) {
        List<ImageBean> list = new ArrayList<ImageBean>();
        for (int i = 0; i < count; i++) {
            ImageBean bean = new ImageBean();
            bean.setFileUrl("");
            list.add(bean);
        }
        return list;
    }
}
