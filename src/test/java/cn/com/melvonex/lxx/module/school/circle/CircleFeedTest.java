/*
 * Robolectric tests that drive the class tab of the circle list screen through paging,
 * pull-to-refresh, praising, commenting, replying, deleting, and praising a post the server has
 * already removed. Each test seeds the stub server's store, logs in through openCircle and waits
 * with feed until the tab shows a given number of posts. It then acts on rows drawn from the
 * adapter and polls with waitFor or waitRunning until the adapter's data reflects the server's
 * answer. Results are checked both on the drawn views and on the rows the stub server kept.
 */
package cn.com.melvonex.lxx.module.school.circle;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.module.school.circle.bean.CircleListItemBean;
import cn.com.melvonex.lxx.module.school.circle.widget.ListViewLoadMore;
import cn.com.melvonex.lxx.ui.ptrlib.PtrFrameLayout;
import stubserver.Store;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CircleFeedTest extends CircleScreens {

    /**
     * Builds one drag gesture by hand: a DOWN at y 100, MOVEs at 200, 350 and 500 spaced 10 ms
     * apart, then an UP at 500 at 50 ms. That makes a 400 px downward pull with x fixed at 100, so
     * only vertical motion is seen.
     */
    private static void pullDown(PtrFrameLayout frame) {
        long t = SystemClock.uptimeMillis();
        float[] ys = {100, 200, 350, 500};
        // Every event shares the same downTime t, so the frame treats them as one gesture.
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, ys[0], 0));
        for (int i = 1; i < ys.length; i++) {
            frame.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, ys[i], 0));
        }
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, ys[ys.length - 1], 0));
    }

    /**
     * Reads index 0 of the adapter's data, which throws on an empty feed, so it is only called
     * after feed has confirmed at least one row.
     */
    private static CircleListItemBean first(ListViewLoadMore feed) {
        return posts(feed).getDatas().get(0);
    }

    /** The comment bar of the tab's feed. */
    private static View bar(CircleListActivity circle, String tag) {
        // The bar is searched only inside the fragment found by tag, so the class and parent tabs'
        // bars are told apart; an unknown tag ends in a NullPointerException.
        return circle.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.editTextBodyLl);
    }

    /** The comment at position under the post's row, as the row draws it. */
    private static View comment(View row, int position) {
        ListView comments = (ListView) row.findViewById(R.id.commentList);
        FrameLayout holder = new FrameLayout(row.getContext()); // a long press asks the parent for a menu
        holder.addView(comments.getAdapter().getView(position, null, comments));
        // The returned view is the text inside the detached holder, not a view on screen.
        return holder.findViewById(R.id.commentTv);
    }

    @Test
    public void parentPagesThroughTheClassCircleAndPullsForNewPosts() throws Exception {
        // Eleven posts, ids 801 to 811, with creation times rising by 1 ms each, so a larger i
        // means a newer post; the first assertion checks that the newest comes first.
        for (int i = 1; i <= 11; i++) {
            insertPost(String.valueOf(800 + i), 0, "1001", "动态" + i, 1714600000000L + i);
        }
        CircleListActivity circle = openCircle("13800000003");
        // Only 10 of the 11 posts arrive on the first page.
        final ListViewLoadMore feed = feed(circle, "classFragment", 10);
        assertEquals("动态11", first(feed).getContent());

        // scrolled to the end: the next page is added
        feed.onScroll(feed, 0, 11, 11);
        feed.onScrollStateChanged(feed, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        feed(circle, "classFragment", 11);
        // Index 10 holds the oldest post, which shows that the second page is appended after the
        // first rather than replacing it.
        assertEquals("动态1", posts(feed).getDatas().get(10).getContent());

        // A twelfth, newest post exists only on the server, after the list has loaded.
        insertPost("812", 0, "1001", "动态12", 1714600000012L);
        feed.setSelection(0); // back at the top, where pulling refreshes
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3)); // the first refresh's header has closed
        pullDown((PtrFrameLayout) circle.findViewById(R.id.refresh_view));
        // waitRunning, not waitFor, because the refresh runs through delayed main-looper posts
        // that need the clock to advance.
        waitRunning(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return first(feed).getContent().equals("动态12");
            }
        });
        // The count is 10 rather than 12, so a refresh replaces the list with a fresh first page
        // instead of adding to it.
        assertEquals(10, posts(feed).getCount());
    }

    @Test
    public void parentPraisesTakesItBackAndComments() throws Exception {
        insertPost("901", 0, "1001", "下周一开始期中考试", 1714600000000L);
        CircleListActivity circle = openCircle("13800000003");
        final ListViewLoadMore feed = feed(circle, "classFragment", 1);

        // The row is drawn again from the adapter after every change rather than kept, so each
        // read sees the current data.
        row(feed, 0).findViewById(R.id.circle_parise).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return first(feed).isHasPraise();
            }
        });
        assertTrue(text(row(feed, 0), R.id.favortListTv).contains("张妈妈"));
        // The stored praise carries the logged-in user's id as operatorUserId.
        assertEquals("1003", Store.str(server.store().find("circlePraises", "circleId", "901"), "operatorUserId"));

        Thread.sleep(750); // taps closer than 700 ms count once
        row(feed, 0).findViewById(R.id.circle_parise).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !first(feed).isHasPraise();
            }
        });
        // With no praise left, the praiser line is hidden, and the next assertion checks that the
        // server row is gone too.
        assertEquals(View.GONE, row(feed, 0).findViewById(R.id.favortListTv).getVisibility());
        assertNull(server.store().find("circlePraises", "circleId", "901"));

        // Tapping comment shows the comment bar that belongs to this tab's fragment.
        row(feed, 0).findViewById(R.id.circle_discuss).performClick();
        assertEquals(View.VISIBLE, bar(circle, "classFragment").getVisibility());
        ((EditText) circle.findViewById(R.id.circleEt)).setText("什么时候出成绩？");
        circle.findViewById(R.id.sendTv).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return first(feed).getDiscuss().getData().size() == 1;
            }
        });
        // Once the send succeeds, the bar is hidden again and the comment is drawn as the
        // commenter's name, ": " and the text.
        assertEquals(View.GONE, bar(circle, "classFragment").getVisibility());
        assertEquals("张妈妈: 什么时候出成绩？", text(comment(row(feed, 0), 0), R.id.commentTv));
        assertEquals("1003", Store.str(server.store().find("circleDiscuss", "circleId", "901"), "operatorUserId"));
    }

    @Test
    public void authorRepliesThenDeletesTheirCommentAndThePost() throws Exception {
        insertPost("901", 0, "1001", "下周一开始期中考试", 1714600000000L);
        // An empty beDiscussUserId makes this a top-level comment rather than a reply.
        server.store().insert("circleDiscuss", Store.row("id", "951", "circleId", "901", "operatorUserId", "1003",
                "beDiscussUserId", "", "content", "什么时候出成绩？", "createdTime", 1714600001000L));
        CircleListActivity circle = openCircle("13800000001");
        final ListViewLoadMore feed = feed(circle, "classFragment", 1);

        // Tapping an existing comment starts a reply, which the input's hint shows by naming that
        // comment's author.
        comment(row(feed, 0), 0).performClick();
        EditText input = (EditText) circle.findViewById(R.id.circleEt);
        assertEquals("回复张妈妈:", input.getHint().toString());
        input.setText("下周五");
        circle.findViewById(R.id.sendTv).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return first(feed).getDiscuss().getData().size() == 2;
            }
        });
        assertEquals("王老师 回复 张妈妈: 下周五", text(comment(row(feed, 0), 1), R.id.commentTv));

        // A long press on the reply opens a confirm dialog, and confirm taps its OK button.
        comment(row(feed, 0), 1).performLongClick();
        confirm();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return first(feed).getDiscuss().getData().size() == 1;
            }
        });
        assertNull(server.store().find("circleDiscuss", "content", "下周五"));

        // The post's author sees the delete button on their own post.
        View delete = row(feed, 0).findViewById(R.id.circle_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        confirm();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return posts(feed).getCount() == 0;
            }
        });
        assertNull(server.store().find("circles", "circleId", "901"));
        // Once the list is empty, the no-data view is shown.
        assertEquals(View.VISIBLE, circle.findViewById(R.id.app_common_nodata).getVisibility());
    }

    @Test
    public void praisingAPostDeletedMeanwhileTakesItOffTheList() throws Exception {
        insertPost("901", 0, "1001", "下周一开始期中考试", 1714600000000L);
        CircleListActivity circle = openCircle("13800000003");
        final ListViewLoadMore feed = feed(circle, "classFragment", 1);
        // the author deletes it while it is still on the parent's screen
        server.store().remove("circles", server.store().find("circles", "circleId", "901"));

        // Praises a post the server no longer has.
        row(feed, 0).findViewById(R.id.circle_parise).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return posts(feed).getCount() == 0;
            }
        });
        // The app answers with a toast, drops the post locally, and no praise row is stored.
        assertEquals("该动态已被删除", ShadowToast.getTextOfLatestToast());
        assertNull(server.store().find("circlePraises", "circleId", "901"));
    }
}
