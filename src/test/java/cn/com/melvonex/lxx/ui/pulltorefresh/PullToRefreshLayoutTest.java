/*
 * Puts a three-row PullableListView inside a PullToRefreshLayout on a bare activity and records
 * which listener callbacks fire. drag sends one down event, ten evenly spaced moves and an up
 * event, idling the main looper after each move so the layout's posted work runs. settle then
 * advances the clock two seconds, so the slide-back finishes before the asserts. Distances are
 * multiples of the head height read from resources.
 */
package cn.com.melvonex.lxx.ui.pulltorefresh;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.com.melvonex.lxx.ui.pulltorefresh.pullableview.PullableListView;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The list screens rest on this: a pull down past the head calls onRefresh, a pull up at the list's
 * end calls onLoadMore (the screens may answer loadmoreFinish inside the callback), a short pull
 * calls nothing, and after the finish call the list slides back.
 */
@RunWith(RobolectricTestRunner.class)
public class PullToRefreshLayoutTest {

    private PullToRefreshLayout layout;
    private PullableListView list;
    /**
     * JUnit builds a new instance for each test, so each test starts with an empty list.
     */
    private final List<String> calls = new ArrayList<String>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        layout = new PullToRefreshLayout(activity);
        list = new PullableListView(activity);
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
                new String[]{"一", "二", "三"}));
        layout.addView(list);
        activity.setContentView(layout);
        layout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                calls.add("refresh");
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                calls.add("loadMore");
                // Finishes inside the callback, as the screens may do, so the layout must handle a
                // finish call that arrives during onLoadMore.
                pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
            }
        });
        // Idles so the layout is measured and placed before any drag.
        shadowOf(getMainLooper()).idle();
    }

    private void drag(float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            // Step i lands at fromY plus i tenths of the distance; from 10 to 10+3h the moves go
            // to 10+0.3h, 10+0.6h and so on, and the tenth lands exactly on toY.
            float y = fromY + (toY - fromY) * i / 10;
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, y, 0));
            shadowOf(getMainLooper()).idle();
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, toY, 0));
        shadowOf(getMainLooper()).idle();
    }

    private void settle() {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void pullDownPastHeadRefreshesAndSlidesBackAfterFinish() {
        float head = layout.getResources().getDimension(cn.com.melvonex.lxx.R.dimen.pull_to_refresh_head_height);

        drag(10, 10 + head);           // content moves half as far: not past the head
        settle();
        assertEquals(0, calls.size());
        assertEquals(0, list.getTop());

        drag(10, 10 + head * 3);
        // The finger moves three heads and the content moves half that, 1.5 heads, which passes
        // the head.
        settle();
        assertEquals("[refresh]", calls.toString());
        assertEquals((int) head, list.getTop());   // held open while refreshing

        // Only this call lets the list leave the held-open position.
        layout.refreshFinish(PullToRefreshLayout.SUCCEED);
        settle();
        assertEquals(0, list.getTop());
    }

    @Test
    public void pullUpAtListEndLoadsMore() {
        float head = layout.getResources().getDimension(cn.com.melvonex.lxx.R.dimen.pull_to_refresh_head_height);

        // With only three rows the list already shows its end, so a pull up of three head heights
        // reaches load-more.
        drag(10 + head * 3, 10);
        settle();
        assertEquals("[loadMore]", calls.toString());
        // The list is back at 0 because loadmoreFinish was answered inside the callback.
        assertEquals(0, list.getTop());
    }
}
