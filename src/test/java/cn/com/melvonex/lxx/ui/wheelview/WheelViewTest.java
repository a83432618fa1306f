package cn.com.melvonex.lxx.ui.wheelview;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The time pickers read the selected index from endSelect: dragging up by two rows selects the row
 * two further on; dragging past the first row stops at it.
 */
@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {

    @Test
    public void dragSelectsRowAndStopsAtEnds() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WheelView wheel = new WheelView(activity);
        activity.setContentView(wheel);
        ArrayList<String> months = new ArrayList<String>();
        for (int i = 1; i <= 12; i++) {
            months.add(i + "月");
        }
        wheel.setData(months);
        wheel.setDefault(4);
        final List<String> ends = new ArrayList<String>();
        wheel.setOnSelectListener(new WheelView.OnSelectListener() {
            @Override
            public void endSelect(int id, String text) {
                ends.add(id + ":" + text);
            }

            @Override
            public void selecting(int id, String text) {
            }
        });
        shadowOf(getMainLooper()).idle();
        float row = activity.getResources().getDimension(cn.com.melvonex.lxx.R.dimen.wheel_view_row_height);

        drag(wheel, 300, 300 - row * 2);
        drag(wheel, 100, 100 + row * 20);

        assertEquals("[6:7月, 0:1月]", ends.toString());
    }

    private static void drag(WheelView wheel, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        for (int i = 1; i <= 8; i++) {
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50,
                    fromY + (toY - fromY) * i / 8, 0));
        }
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, toY, 0));
    }
}
