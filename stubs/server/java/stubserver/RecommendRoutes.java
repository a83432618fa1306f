/*
 * Part of the stand-in for the app's backend (test side): the recommended articles (/app/hot/*: the
 * school home's strip, the paged list, the search by title, the article with its read / praise
 * counts, praising it) and their comments (/app/comment/*: the list with its pinned comments,
 * commenting, praising a comment, a comment's replies, replying). Shapes as read by
 * SchoolMainFragment and RecommendSearchActivity (RecommendSearchResponse), RecommendActivity
 * (RecommendListResponse), RecommendDetailActivity (RecommendDetailBean, DiscussPraiseResponse),
 * DiscussActivity (ResultBean) and ReplyDetailActivity (DiscussItemBean).
 *
 * Tables: articles {id, title, titlePicture, time, content (HTML), readCount, praiseCount},
 * articlePraises {hotId, userId}, articleComments {commentId, hotId, createUserId, content,
 * createTime, praiseCount}, commentPraises {commentId, userId}, articleReplies {commentId,
 * createUserId, receiveUserId (null: a reply to the comment), content, createTime}, and users.
 * A praise counts once per user (the app shows it praised afterwards and has no way to take it back).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;
import static stubserver.Store.num;
import static stubserver.Store.row;
import static stubserver.Store.str;

public class RecommendRoutes {

    /** Articles on the school home. */
    static final int HOME_COUNT = 3;
    /** Pinned (most praised) comments sent with each page of the comment list. */
    static final int TOP_COUNT = 3;
    /** Replies each comment of the list carries; reList.do gives all. */
    static final int LIST_REPLIES = 3;

    static void register(final StubServer s) {
        final Store store = s.store();

        s.route("/app/hot/hotIndex.do", req -> {
            List<JsonObject> all = articles(store);
            JsonArray list = new JsonArray();
            for (int i = 0; i < Math.min(HOME_COUNT, all.size()); i++) {
                list.add(item(all.get(i)));
            }
            return ok(list);
        });

        // newest first, paged (pageIndex from 1)
        s.route("/app/hot/moreHotInfos.do", req -> {
            List<JsonObject> all = articles(store);
            int pageSize = Math.max(1, Integer.parseInt(req.param("pageSize", "20")));
            int pageIndex = Math.max(1, Integer.parseInt(req.param("pageIndex", "1")));
            JsonArray data = new JsonArray();
            for (int i = (pageIndex - 1) * pageSize; i < Math.min(all.size(), pageIndex * pageSize); i++) {
                data.add(item(all.get(i)));
            }
            JsonObject result = row("pageCount", (all.size() + pageSize - 1) / pageSize, "recordCount", all.size());
            result.add("data", data);
            return ok(result);
        });

        // the articles whose title holds the text
        s.route("/app/hot/search.do", req -> {
            String title = req.param("title", "");
            JsonArray list = new JsonArray();
            for (JsonObject a : articles(store)) {
                if (str(a, "title").contains(title)) {
                    list.add(item(a));
                }
            }
            return ok(list);
        });

        // each opening counts a read
        s.route("/app/hot/hotInfoDetail.do", req -> {
            JsonObject a = store.find("articles", "id", req.param("id", ""));
            if (a == null) {
                return fail(1, "文章不存在");
            }
            a.addProperty("readCount", num(a, "readCount") + 1);
            JsonObject detail = item(a);
            detail.addProperty("content", str(a, "content"));
            detail.addProperty("praiseFlag", store.find("articlePraises", "hotId", str(a, "id"), "userId", req.userId()) == null ? 0 : 1);
            detail.addProperty("commentCount", store.findAll("articleComments", "hotId", str(a, "id")).size());
            return ok(detail);
        });

        s.route("/app/hot/praise.do", req -> {
            JsonObject a = store.find("articles", "id", req.param("hotId", ""));
            if (a == null) {
                return fail(1, "文章不存在");
            }
            if (store.find("articlePraises", "hotId", str(a, "id"), "userId", req.userId()) == null) {
                store.insert("articlePraises", row("hotId", str(a, "id"), "userId", req.userId()));
                a.addProperty("praiseCount", num(a, "praiseCount") + 1);
            }
            return ok(row("praiseCount", num(a, "praiseCount")));
        });

        // data: the article's comments, newest first, paged; topData: its most praised ones (at
        // most TOP_COUNT, praised at least once) with every page, ahead of the list (热门评论), so
        // a comment can show in both.
        s.route("/app/comment/list.do", req -> {
            String hotId = req.param("hotId", "");
            List<JsonObject> all = new ArrayList<>(store.findAll("articleComments", "hotId", hotId));
            Collections.reverse(all);
            int pageSize = Math.max(1, Integer.parseInt(req.param("pageSize", "10")));
            int pageIndex = Math.max(1, Integer.parseInt(req.param("pageIndex", "1")));
            JsonArray data = new JsonArray();
            for (int i = (pageIndex - 1) * pageSize; i < Math.min(all.size(), pageIndex * pageSize); i++) {
                data.add(comment(store, all.get(i), req.userId(), LIST_REPLIES));
            }
            List<JsonObject> top = new ArrayList<>(all);
            Collections.sort(top, new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject a, JsonObject b) {
                    return num(b, "praiseCount") - num(a, "praiseCount");
                }
            });
            JsonArray topData = new JsonArray();
            for (int i = 0; i < Math.min(TOP_COUNT, top.size()) && num(top.get(i), "praiseCount") > 0; i++) {
                topData.add(comment(store, top.get(i), req.userId(), LIST_REPLIES));
            }
            JsonObject result = row("pageCount", (all.size() + pageSize - 1) / pageSize, "recordCount", all.size());
            result.add("topData", topData);
            result.add("data", data);
            return ok(result);
        });

        s.route("/app/comment/publish.do", req -> {
            String hotId = req.param("hotId", "");
            if (store.find("articles", "id", hotId) == null) {
                return fail(1, "文章不存在");
            }
            String content = req.param("content", "");
            if (content.trim().isEmpty()) {
                return fail(1, "评论内容不能为空");
            }
            store.insert("articleComments", row("commentId", store.nextId(), "hotId", hotId,
                    "createUserId", req.userId(), "content", content, "createTime", now(), "praiseCount", 0));
            return ok(null);
        });

        s.route("/app/comment/reList.do", req -> {
            JsonObject c = store.find("articleComments", "commentId", req.param("commentId", ""));
            if (c == null) {
                return fail(1, "评论不存在");
            }
            return ok(comment(store, c, req.userId(), Integer.MAX_VALUE));
        });

        s.route("/app/comment/praise.do", req -> {
            JsonObject c = store.find("articleComments", "commentId", req.param("commentId", ""));
            if (c == null) {
                return fail(1, "评论不存在");
            }
            if (store.find("commentPraises", "commentId", str(c, "commentId"), "userId", req.userId()) == null) {
                store.insert("commentPraises", row("commentId", str(c, "commentId"), "userId", req.userId()));
                c.addProperty("praiseCount", num(c, "praiseCount") + 1);
            }
            return ok(row("praiseCount", num(c, "praiseCount")));
        });

        // without receiveUserId a reply to the comment, with it a reply to that replier
        s.route("/app/comment/respond.do", req -> {
            JsonObject c = store.find("articleComments", "commentId", req.param("commentId", ""));
            if (c == null) {
                return fail(1, "评论不存在");
            }
            String content = req.param("content", "");
            if (content.trim().isEmpty()) {
                return fail(1, "回复内容不能为空");
            }
            String receiveUserId = req.param("receiveUserId");
            if (receiveUserId != null && store.find("users", "userId", receiveUserId) == null) {
                return fail(1, "回复的用户不存在");
            }
            store.insert("articleReplies", row("commentId", str(c, "commentId"), "createUserId", req.userId(),
                    "receiveUserId", receiveUserId, "content", content, "createTime", now()));
            return ok(null);
        });
    }

    /** All articles, newest first. */
    private static List<JsonObject> articles(Store store) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : store.table("articles")) {
            all.add(e.getAsJsonObject());
        }
        Collections.sort(all, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                int byTime = str(b, "time").compareTo(str(a, "time"));
                return byTime != 0 ? byTime : Long.compare(Long.parseLong(str(b, "id")), Long.parseLong(str(a, "id")));
            }
        });
        return all;
    }

    private static JsonObject item(JsonObject a) {
        return row("id", str(a, "id"), "title", str(a, "title"), "titlePicture", str(a, "titlePicture"),
                "time", str(a, "time"), "readCount", num(a, "readCount"), "praiseCount", num(a, "praiseCount"));
    }

    /** A comment as the app reads it, with its first maxReplies replies (oldest first). */
    private static JsonObject comment(Store store, JsonObject c, String me, int maxReplies) {
        JsonObject author = store.find("users", "userId", str(c, "createUserId"));
        JsonObject o = row("hotId", str(c, "hotId"), "commentId", str(c, "commentId"),
                "createUserId", str(c, "createUserId"), "photo", str(author, "photo"),
                "createUserName", str(author, "userName"), "createTime", str(c, "createTime"),
                "content", str(c, "content"), "praiseCount", num(c, "praiseCount"),
                "praiseFlag", store.find("commentPraises", "commentId", str(c, "commentId"), "userId", me) == null ? 0 : 1);
        List<JsonObject> replies = store.findAll("articleReplies", "commentId", str(c, "commentId"));
        JsonArray list = new JsonArray();
        for (int i = 0; i < Math.min(maxReplies, replies.size()); i++) {
            JsonObject r = replies.get(i);
            JsonObject creator = store.find("users", "userId", str(r, "createUserId"));
            JsonObject reply = row("createUserId", str(r, "createUserId"), "createUserName", str(creator, "userName"),
                    "content", str(r, "content"), "createTime", str(r, "createTime"));
            // no receiver (a reply to the comment): both fields absent, which the app reads as null
            String receiveUserId = str(r, "receiveUserId");
            if (!receiveUserId.isEmpty()) {
                reply.addProperty("receiveUserId", receiveUserId);
                reply.addProperty("receiveUserName", str(store.find("users", "userId", receiveUserId), "userName"));
            }
            list.add(reply);
        }
        o.addProperty("totalReceive", replies.size());
        o.add("receiveComment", list);
        return o;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }
}
