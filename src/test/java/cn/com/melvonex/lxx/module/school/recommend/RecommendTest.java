/*
 * Walks through the recommended-article screens reached from the school home's 校园荐读 strip. They
 * are the paged list and its title search, an article with read and praise counts, its comments,
 * and a comment's replies. Screens that return result code 7890 make their caller reload. The
 * caller receives that result through receiveResult. Two edge cases are covered: a list first
 * opened offline, and replies opened for a comment already removed from the store. openHome logs
 * in with LoginTest.logIn and waits for the strip. rows waits for a list to reach an exact count,
 * and row and text read freshly inflated rows.
 */
package cn.com.melvonex.lxx.module.school.recommend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import cn.com.melvonex.lxx.AppTestBase;
import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.module.main.LoginTest;
import cn.com.melvonex.lxx.module.main.MainActivity;
import cn.com.melvonex.lxx.ui.pulltorefresh.PullToRefreshLayout;


import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Recommended articles from the school home's 校园荐读 strip: the list (paged) and the search, an
 * article and its praise, its comments with their praises and replies.
 */
public class RecommendTest extends AppTestBase {

    /** Logs in and waits for the school home's 校园荐读 strip to show its articles. */
    private static MainActivity openHome(String mobile) throws Exception {
        // Every account here logs in with the password 123456.
        final MainActivity main = launch(LoginTest.logIn(mobile, "123456"));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The strip fills after its request returns, so any child at all means it has
                // loaded.
                return ((LinearLayout) main.findViewById(R.id.school_recommend_list)).getChildCount() > 0;
            }
        });
        return main;
    }

    /** Waits until the list shows this many rows. */
    private static ListView rows(Activity activity, int id, final int count) throws Exception {
        // The wait needs the exact count, so after a page is appended, only the new total (22)
        // satisfies it.
        final ListView list = (ListView) activity.findViewById(id);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == count;
            }
        });
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static View row(ListView list, int position) {
        // No recycled view is passed, so each call inflates a new row from the adapter's current
        // data.
        return list.getAdapter().getView(position, null, list);
    }

    private static void waitForText(final Activity activity, final int id, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(text(activity, id));
            }
        });
    }

    @Test
    public void browseTheArticlesPagedAndSearchByTitle() throws Exception {
        MainActivity main = openHome("13800000003");
        LinearLayout strip = (LinearLayout) main.findViewById(R.id.school_recommend_list);
        assertEquals(3, strip.getChildCount());
        assertEquals("春游活动通知与提示", text(strip.getChildAt(0), R.id.tv_title));

        main.findViewById(R.id.school_recommend_more).performClick();
        RecommendActivity list = launch(waitForStarted(main));
        // The first page holds 20 articles, and pulling up adds the next page, two more, for 22 in
        // all.
        ListView articles = rows(list, R.id.content_view, 20);
        assertEquals("春游活动通知与提示", text(row(articles, 0), R.id.tv_title));
        assertEquals("阅读:66", text(row(articles, 0), R.id.tv_read));
        assertEquals("点赞:2", text(row(articles, 0), R.id.tv_praise));

        pullUp((PullToRefreshLayout) list.findViewById(R.id.refresh_view), articles);
        rows(list, R.id.content_view, 22);
        assertEquals("开学第一课：安全常识", text(row(articles, 21), R.id.tv_title));

        list.findViewById(R.id.iv_search).performClick();
        RecommendSearchActivity search = launch(waitForStarted(list));
        type(search, R.id.et_search, "安全");
        click(search, R.id.search_recommends);
        // 安全 matches two titles, and the tapped row starts the detail screen with id "1" as a
        // string extra.
        ListView found = rows(search, R.id.lv_result, 2);
        assertEquals("防溺水安全教育", text(row(found, 0), R.id.tv_title));
        assertEquals("开学第一课：安全常识", text(row(found, 1), R.id.tv_title));
        found.performItemClick(row(found, 1), 1, 1);
        Intent detail = waitForStarted(search);
        assertEquals(RecommendDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1", detail.getStringExtra("id"));

        // Words that match nothing show the no-data image and hide the result list.
        type(search, R.id.et_search, "没有这篇");
        click(search, R.id.search_recommends);
        final View nodata = search.findViewById(R.id.search_nodata_image);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return nodata.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.GONE, found.getVisibility());
    }

    @Test
    public void openAnArticleAndPraiseItTheCountFollows() throws Exception {
        MainActivity main = openHome("13800000003");
        main.findViewById(R.id.school_recommend_more).performClick();
        // Built through a controller rather than launched, so the test can later pause and resume
        // it as if returning from the article.
        ActivityController<RecommendActivity> listController = Robolectric.buildActivity(RecommendActivity.class, waitForStarted(main)).setup();
        RecommendActivity list = listController.get();
        ListView articles = rows(list, R.id.content_view, 20);
        articles.performItemClick(row(articles, 0), 0, 0);
        Intent open = waitForStarted(list);
        // The first row is article "22".
        assertEquals("22", open.getStringExtra("id"));
        RecommendDetailActivity detail = launch(open);
        waitForText(detail, R.id.tv_title, "春游活动通知与提示");
        // The list showed 阅读:66, and opening the article raises the read count to 67.
        assertEquals("阅读:67", text(detail, R.id.tv_read));
        assertEquals("2", text(detail, R.id.tv_praiseCount));
        assertEquals("评论(1)", text(detail, R.id.tv_discuss));
        // The HTML body is loaded through loadDataWithBaseURL, and the WebView shadow records the
        // data it was given.
        assertEquals("<p>春游活动通知与提示</p>",
                shadowOf((WebView) detail.findViewById(R.id.wv_content)).getLastLoadDataWithBaseURL().data);

        click(detail, R.id.ll_praise);
        // Praising raises the count from 2 to 3 once the request returns.
        waitForText(detail, R.id.tv_praiseCount, "3");

        // back on the list, it reloads: the article's row shows the praise and the read
        listController.pause().resume();
        // Copied into a final local so the anonymous Callable can capture it.
        final ListView reloaded = articles;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "点赞:3".equals(text(row(reloaded, 0), R.id.tv_praise));
            }
        });
        assertEquals("阅读:67", text(row(articles, 0), R.id.tv_read));
    }

    @Test
    public void commentPraiseAndReplyTheCountsFollow() throws Exception {
        MainActivity main = openHome("13800000002");
        ((LinearLayout) main.findViewById(R.id.school_recommend_list)).getChildAt(0).performClick();
        RecommendDetailActivity detail = launch(waitForStarted(main));
        // Opening the first strip item shows its comment count after loading.
        waitForText(detail, R.id.tv_discuss, "评论(1)");

        click(detail, R.id.tv_discuss);
        Intent toComments = waitForStarted(detail);
        // The comments screen gets the article id as the "hotId" extra, here "22".
        assertEquals("22", toComments.getStringExtra("hotId"));
        DiscussActivity discuss = launch(toComments);
        ListView comments = rows(discuss, R.id.content_view, 1);
        assertEquals("春游要带哪些东西？", text(row(comments, 0), R.id.tv_content));
        // The row has four replies, and the label keeps its leading and trailing spaces.
        assertEquals(" 更多4条回复 ", text(row(comments, 0), R.id.btn_moreReply));

        // comment: the list reloads with it first
        type(discuss, R.id.et_discussContent, "写得好");
        click(discuss, R.id.tv_send);
        // Sending reloads the comments to two rows, with the new comment, by the logged-in 李老师, in
        // row 0.
        rows(discuss, R.id.content_view, 2);
        assertEquals("李老师", text(row(comments, 0), R.id.tv_user_name));
        assertEquals("写得好", text(row(comments, 0), R.id.tv_content));

        // praise the other comment
        row(comments, 1).findViewById(R.id.rl_praise).performClick();
        final ListView list = comments;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The praised comment, now in row 1, reaches a count of 1 after the request
                // returns.
                return "1".equals(text(row(list, 1), R.id.tv_praiseCount));
            }
        });

        // its replies: reply to the comment, then to 王老师's reply
        row(comments, 1).findViewById(R.id.btn_moreReply).performClick();
        Intent toReplies = waitForStarted(discuss);
        assertEquals("1", toReplies.getStringExtra("commentId"));
        ReplyDetailActivity replies = launch(toReplies);
        // The replies screen loads the comment's four replies and shows the comment's praise count
        // (1) in its header.
        ListView replyList = rows(replies, R.id.replyListView, 4);
        assertEquals("1", text(replies, R.id.tv_praiseCount));
        type(replies, R.id.et_replyContent, "谢谢分享");
        click(replies, R.id.tv_send);
        rows(replies, R.id.replyListView, 5);
        // A reply to the comment is appended at index 4. Only the prefix up to the two spaces is
        // checked, and whatever follows is left open.
        assertTrue(text(row(replyList, 4), R.id.tv_reply).startsWith("李老师:谢谢分享  "));

        // Tapping reply 0 turns the next send into a reply to its author, shown by the hint 回复王老师
        // and by "回复 王老师" in the added line.
        replyList.performItemClick(row(replyList, 0), 0, 0);
        assertEquals("回复王老师", ((EditText) replies.findViewById(R.id.et_replyContent)).getHint().toString());
        type(replies, R.id.et_replyContent, "同意");
        click(replies, R.id.tv_send);
        rows(replies, R.id.replyListView, 6);
        assertTrue(text(row(replyList, 5), R.id.tv_reply).startsWith("李老师 回复 王老师:同意  "));

        // back: the comments reload; the praised comment is pinned ahead (热门) and shows 6 replies
        click(replies, R.id.app_common_back);
        // Going back sets result 7890, but Robolectric does not pass it to the caller by itself,
        // so receiveResult hands it to the comments screen.
        assertEquals(7890, shadowOf(replies).getResultCode());
        shadowOf(discuss).receiveResult(toReplies, 7890, null);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // After reloading there are three comments. The praised one comes first with 4 + 2
                // = 6 replies, and the new comment moves to row 1.
                return list.getAdapter().getCount() == 3 && " 更多6条回复 ".equals(text(row(list, 0), R.id.btn_moreReply));
            }
        });
        assertEquals("1", text(row(comments, 0), R.id.tv_praiseCount));
        assertEquals("写得好", text(row(comments, 1), R.id.tv_content));

        // back on the article: it reloads its comment count
        click(discuss, R.id.app_common_back);
        // The comments screen also returns 7890 on back, and the article then reloads its count to
        // 评论(2).
        assertEquals(7890, shadowOf(discuss).getResultCode());
        shadowOf(detail).receiveResult(toComments, 7890, null);
        waitForText(detail, R.id.tv_discuss, "评论(2)");
    }

    @Test
    public void listOpenedOfflineStaysOnTheNoNetworkPageOnReturn() throws Exception {
        MainActivity main = openHome("13800000003");
        main.findViewById(R.id.school_recommend_more).performClick();
        Intent open = waitForStarted(main);
        // Saves the active network, clears it so the list's setup sees no connection, then
        // restores it before pausing and resuming. The no-network page must still be visible
        // afterwards.
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ActivityController<RecommendActivity> list = Robolectric.buildActivity(RecommendActivity.class, open).setup();
        shadowOf(connectivity).setActiveNetworkInfo(online);
        list.pause().resume();
        answered();
        assertEquals(View.VISIBLE, list.get().findViewById(R.id.app_common_nonet).getVisibility());
    }

    @Test
    public void repliesOfACommentDeletedMeanwhileShowNoDataAndIgnoreTaps() throws Exception {
        MainActivity main = openHome("13800000002");
        // Removes comment "1" from the store, then opens its replies directly by id.
        server.store().remove("articleComments", server.store().find("articleComments", "commentId", "1"));
        ReplyDetailActivity replies = launch(new Intent(main, ReplyDetailActivity.class).putExtra("commentId", "1"));
        final View nodata = replies.findViewById(R.id.app_common_nodata);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return nodata.getVisibility() == View.VISIBLE;
            }
        });
        // With no data loaded, tapping the avatar or the praise area must start no screen.
        click(replies, R.id.iv_user_avator);
        click(replies, R.id.rl_praise);
        answered();
        assertNull(shadowOf(replies).getNextStartedActivity());
    }
}
