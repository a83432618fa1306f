package cn.com.melvonex.lxx.module.school.circle;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.concurrent.Callable;

import cn.com.melvonex.lxx.module.school.OpenFromGrid;
import cn.com.melvonex.lxx.AppTestBase;
import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.module.school.circle.adapter.CircleAdapter;
import cn.com.melvonex.lxx.module.school.circle.widget.ListViewLoadMore;
import stubserver.Store;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** Ways through the circle screens the circle tests share. */
abstract class CircleScreens extends AppTestBase {

    /** Like waitFor, but lets the clock run too (delayed posts: the feed's first load, the send's pause). */
    static void waitRunning(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("condition not reached in time");
    }

    /** Logs in and taps 家校圈 on the school home grid. */
    static CircleListActivity openCircle(String mobile) throws Exception {
        return OpenFromGrid.open(mobile, "家校圈");
    }

    /** The feed of a tab ("classFragment" or "parentFragment"), once it shows rows posts. */
    static ListViewLoadMore feed(CircleListActivity circle, String tag, final int rows) throws Exception {
        final ListViewLoadMore list = (ListViewLoadMore) circle.getSupportFragmentManager().findFragmentByTag(tag)
                .getView().findViewById(R.id.content_view);
        waitRunning(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && posts(list).getCount() == rows;
            }
        });
        return list;
    }

    static CircleAdapter posts(ListViewLoadMore list) {
        return (CircleAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** The post at position as the feed draws it. */
    static View row(ListViewLoadMore list, int position) {
        return posts(list).getView(position, null, list);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Answers the open confirm dialog with its OK button. */
    static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        clickText(dialog.getWindow().getDecorView(), "确定");
    }

    private static boolean clickText(View view, String text) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(text)) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A post as the server keeps it. */
    static void insertPost(String circleId, int type, String createrId, String content, long createdTime) {
        JsonObject post = Store.row("circleId", circleId, "type", type, "classId", "101",
                "createrId", createrId, "content", content, "contentType", 0, "createdTime", createdTime, "uuid", "");
        post.add("photos", new JsonArray());
        server.store().insert("circles", post);
    }
}
