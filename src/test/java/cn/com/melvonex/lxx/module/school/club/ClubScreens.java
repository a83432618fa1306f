package cn.com.melvonex.lxx.module.school.club;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import cn.com.melvonex.lxx.AppTestBase;
import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.module.school.OpenFromGrid;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The way into the club screens as a user takes it (log in, the school home grid's 社团 cell), and
 * reading, tapping and paging the lists they show.
 */
class ClubScreens {

    /** Logs in and taps 社团 on the school home grid; gives the screen it opens, started. */
    static <T extends Activity> T openFromHomeGrid(String mobile) throws Exception {
        return OpenFromGrid.open(mobile, "社团");
    }

    /** Waits until the list (or grid) shows this many rows and gives it. */
    static <T extends AbsListView> T rows(Activity activity, int id, final int count) throws Exception {
        @SuppressWarnings("unchecked") final T[] list = (T[]) new AbsListView[1];
        final Activity screen = activity;
        final int listId = id;
        AppTestBase.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                list[0] = (T) screen.findViewById(listId);
                return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getCount() == count;
            }
        });
        return list[0];
    }

    /** A row as the list draws it now. */
    static View row(AbsListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** Taps a row and gives the screen it starts, started. */
    static <T extends Activity> T open(Activity activity, AbsListView list, int position) throws Exception {
        list.performItemClick(row(list, position), position, position);
        return AppTestBase.launch(AppTestBase.waitForStarted(activity));
    }

    /**
     * Taps a row and gives the screen it starts, laid out before its onResume sends the first
     * request: on a device the first frame comes long before a reply, while the stand-in on the
     * same machine may answer before Robolectric lays out a window shown after onResume (the
     * activity detail's tabs are made at layout).
     */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T openLaidOut(Activity activity, AbsListView list, int position) throws Exception {
        list.performItemClick(row(list, position), position, position);
        Intent intent = AppTestBase.waitForStarted(activity);
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).create().start().postCreate(null).visible();
        shadowOf(getMainLooper()).idle();
        return controller.resume().postResume().get();
    }

    /** Taps a view and gives the screen it starts, started. */
    static <T extends Activity> T open(Activity activity, View view) throws Exception {
        view.performClick();
        return AppTestBase.launch(AppTestBase.waitForStarted(activity));
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static void waitForText(final Activity activity, final int id, final String text) throws Exception {
        AppTestBase.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(text(activity.getWindow().getDecorView(), id));
            }
        });
    }
}
