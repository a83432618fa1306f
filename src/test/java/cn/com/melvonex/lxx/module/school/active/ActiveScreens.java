package cn.com.melvonex.lxx.module.school.active;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import cn.com.melvonex.lxx.module.school.OpenFromGrid;
import cn.com.melvonex.lxx.AppTestBase;
import cn.com.melvonex.lxx.R;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The way into the activity screens as a user takes it: log in, the school home grid's 活动 cell;
 * and reading what the activity screens show.
 */
class ActiveScreens {

    /** Logs in and taps 活动 on the school home grid; gives the list screen that opens. */
    static ActivityController<ActiveListActivity> openFromHomeGrid(String mobile) throws Exception {
        return start(OpenFromGrid.intent(mobile, "活动"));
    }

    /**
     * Starts the screen the intent names and keeps its controller (to bring it back to the front).
     * Its window is laid out before onResume sends the screen's first request: on a device the
     * first frame comes long before a reply, while the stand-in on the same machine may answer
     * before Robolectric lays out a window shown after onResume.
     */
    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> start(Intent intent) throws Exception {
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).create().start().postCreate(null).visible();
        shadowOf(getMainLooper()).idle();
        return controller.resume().postResume();
    }

    /** The list of the tab shown now (0 班级, 1 学校) once it has this many rows. */
    static ListView tabList(final ActiveListActivity list, final int tab, final int rows) throws Exception {
        final ViewPager pager = (ViewPager) list.findViewById(R.id.school_active_viewpager);
        final ListView[] shown = new ListView[1];
        AppTestBase.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View page = pager.getChildAt(tab);
                shown[0] = page == null ? null : (ListView) page.findViewById(R.id.content_view);
                return shown[0] != null && shown[0].getAdapter() != null && shown[0].getAdapter().getCount() == rows;
            }
        });
        return shown[0];
    }

    /** A row as the list draws it now. */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** Taps a row of the list. */
    static void tapRow(ListView list, int position) {
        list.performItemClick(row(list, position), position, position);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits until the view with this id shows this text. */
    static void waitForText(final Activity activity, final int id, final String expected) throws Exception {
        AppTestBase.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return expected.equals(text(activity, id));
            }
        });
    }
}
