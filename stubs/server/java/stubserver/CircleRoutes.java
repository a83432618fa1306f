/*
 * Part of the stand-in for the app's backend (test side): the home-school circle (/app/circle/*) —
 * the entry (current class and unread count), the class (type 0) and parent (type 1) feeds of the
 * current class, the classes one may post to, posting with photos (kept and served back), praise,
 * comment/reply, delete a comment or a post, each post's share page, and the circle messages
 * (praise and comments others made on one's posts: the unread ones, then the history). Shapes as
 * read by CircleListActivity (CircleNewBean), CircleClass/ParentFragment (CircleListBean),
 * CircleEditActivity and CircleChoosePersonActivity (HomeWorkChooseBeanList), CirclePublicCommentContral
 * (CircleDiscussBean, status 101 = the post is gone), CommentAdapter and CircleMsgListActivity
 * (CircleMsgListBean).
 *
 * Tables: circles {circleId, type, classId, createrId, content, contentType, createdTime (ms), uuid,
 * photos [fileId]}, circlePraises {id, circleId, operatorUserId}, circleDiscuss {id, circleId,
 * operatorUserId, beDiscussUserId, content, createdTime}, circleMsgs {id, userId (who is told),
 * type 0 praise / 1 comment, operatorUserId, circleId, content, createdTime, read 0|1}, circlePhotos
 * {fileId, contentType, data (base64)}; redDots.homeCircleCount is kept equal to the unread
 * messages; AccountRoutes' users, members, classes.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import static stubserver.StubServer.envelope;
import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;
import static stubserver.Store.num;
import static stubserver.Store.row;
import static stubserver.Store.str;

/**
 * Registers the circle endpoints on the given server; every handler reads and writes the server's
 * shared Store tables, so one call's writes are seen by all later calls. Praise and comments
 * record messages through tell, and each path that adds messages, marks them read or deletes them
 * recounts the badge with syncBadge instead of adjusting it by one. The list endpoints sort rows
 * by numeric id with newestFirst and, where paged, cut them with page. They then rebuild each row
 * into the app's shape with post or msg, which turn stored photo ids into URLs under the server's
 * base URL. Posting stores the uploaded photos once and gives their ids to every class's post.
 */
public class CircleRoutes {

    static final String PHOTO_PATH = "/app/circle/photo.do";
    static final String SHARE_PATH = "/app/circle/share.do";
    /** The answer when the post no longer exists. */
    static final int CIRCLE_DELETED = 101;

    static void register(final StubServer s) {
        final Store store = s.store();

        s.route("/app/circle/hasNewCircle.do", req -> {
            JsonObject result = new JsonObject();
            result.addProperty("classId", AccountRoutes.currentClassId(store, req.user));
            result.addProperty("msgNum", num(store.find("redDots", "userId", req.userId()), "homeCircleCount"));
            return ok(result);
        });

        // The posts of the current class in one circle, newest first.
        s.route("/app/circle/listCircle.do", req -> {
            String classId = AccountRoutes.currentClassId(store, req.user);
            List<JsonObject> posts = store.findAll("circles", "classId", classId, "type", req.param("type", "0"));
            Collections.sort(posts, newestFirst("circleId"));
            JsonObject page = page(posts, req);
            JsonArray data = new JsonArray();
            for (JsonElement e : page.getAsJsonArray("data")) {
                data.add(post(s, e.getAsJsonObject(), req.userId()));
            }
            page.add("data", data);
            return ok(page);
        });

        // The classes where the user holds the current role (teacher: taught classes; parent: children's).
        s.route("/app/circle/sendObjectList.do", req -> {
            JsonArray list = new JsonArray();
            for (String classId : postClasses(store, req)) {
                list.add(row("classId", classId, "className", str(store.find("classes", "classId", classId), "className")));
            }
            return ok(list);
        });

        // A post to each chosen class (none chosen: the current class); teachers post to the class
        // circle, everyone else to the parent circle. One screen's retries share a uuid: posted once.
        s.route("/app/circle/saveV2.do", req -> {
            String content = req.param("content", "").trim();
            if (content.isEmpty()) {
                return fail(1, "发送内容不能为空");
            }
            String uuid = req.param("uuid", "");
            if (!uuid.isEmpty() && store.find("circles", "createrId", req.userId(), "uuid", uuid) != null) {
                return ok(null);
            }
            List<String> allowed = postClasses(store, req);
            List<String> classIds = new ArrayList<>();
            for (String id : req.param("classArray", "").split(",")) {
                if (!id.trim().isEmpty()) {
                    if (!allowed.contains(id.trim())) {
                        return fail(1, "不能发送到该班级");
                    }
                    classIds.add(id.trim());
                }
            }
            if (classIds.isEmpty()) {
                classIds.add(AccountRoutes.currentClassId(store, req.user));
            }
            JsonArray photos = new JsonArray();
            for (Request.Upload f : req.files) {
                photos.add(str(store.insert("circlePhotos", row("fileId", store.nextId(),
                        "contentType", f.contentType == null ? "image/jpeg" : f.contentType,
                        "data", Base64.getEncoder().encodeToString(f.bytes))), "fileId"));
            }
            int type = isTeacher(role(store, req)) ? 0 : 1;
            for (String classId : classIds) {
                JsonObject post = row("circleId", store.nextId(), "type", type, "classId", classId,
                        "createrId", req.userId(), "content", content,
                        "contentType", Integer.parseInt(req.param("contentType", photos.size() > 0 ? "2" : "0")),
                        "createdTime", System.currentTimeMillis(), "uuid", uuid);
                post.add("photos", photos);
                store.insert("circles", post);
            }
            return ok(null);
        });

        // Photos and share pages are read without the session (Glide, a browser).
        s.open(PHOTO_PATH, req -> {
            JsonObject photo = store.find("circlePhotos", "fileId", req.param("id", ""));
            if (photo == null) {
                return fail(1, "图片不存在");
            }
            return StubServer.raw(str(photo, "contentType"), Base64.getDecoder().decode(str(photo, "data")));
        });

        s.open(SHARE_PATH, req -> {
            JsonObject post = store.find("circles", "circleId", req.param("circleId", ""));
            if (post == null) {
                return StubServer.html("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"></head><body><p>该动态已删除</p></body></html>\n");
            }
            StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>")
                    .append(escape(userName(store, str(post, "createrId")))).append("的动态</title></head>\n<body><p>")
                    .append(escape(str(post, "content"))).append("</p>\n");
            for (JsonElement id : post.getAsJsonArray("photos")) {
                html.append("<img src=\"").append(photoUrl(s, id.getAsString())).append("\">\n");
            }
            return StubServer.html(html.append("</body></html>\n").toString());
        });

        // type 0 praises (once), 1 takes the praise back; a praise tells the poster.
        s.route("/app/circle/praise.do", req -> {
            JsonObject post = store.find("circles", "circleId", req.param("circleId", ""));
            if (post == null) {
                return envelope(CIRCLE_DELETED, "该动态已删除", null);
            }
            String circleId = str(post, "circleId");
            JsonObject mine = store.find("circlePraises", "circleId", circleId, "operatorUserId", req.userId());
            if (req.param("type", "0").equals("0")) {
                if (mine == null) {
                    store.insert("circlePraises", row("id", store.nextId(), "circleId", circleId, "operatorUserId", req.userId()));
                    tell(store, str(post, "createrId"), req.userId(), 0, circleId, "");
                }
            } else if (mine != null) {
                store.remove("circlePraises", mine);
            }
            return ok(null);
        });

        // A comment, or with beDiscussUserId a reply to that user; the poster and the replied user are told.
        s.route("/app/circle/discuss.do", req -> {
            JsonObject post = store.find("circles", "circleId", req.param("circleId", ""));
            if (post == null) {
                return fail(1, "该动态已删除");
            }
            String content = req.param("content", "").trim();
            if (content.isEmpty()) {
                return fail(1, "评论内容不能为空");
            }
            String circleId = str(post, "circleId");
            String to = req.param("beDiscussUserId", "");
            JsonObject discuss = store.insert("circleDiscuss", row("id", store.nextId(), "circleId", circleId,
                    "operatorUserId", req.userId(), "beDiscussUserId", to, "content", content,
                    "createdTime", System.currentTimeMillis()));
            tell(store, str(post, "createrId"), req.userId(), 1, circleId, content);
            if (!to.isEmpty() && !to.equals(str(post, "createrId"))) {
                tell(store, to, req.userId(), 1, circleId, content);
            }
            return ok(discuss(store, discuss));
        });

        s.route("/app/circle/deleteDiscuss.do", req -> {
            JsonObject discuss = store.find("circleDiscuss", "id", req.param("discussId", ""), "circleId", req.param("circleId", ""));
            if (discuss == null) {
                return fail(1, "评论不存在");
            }
            if (!str(discuss, "operatorUserId").equals(req.userId())) {
                return fail(1, "只能删除自己的评论");
            }
            store.remove("circleDiscuss", discuss);
            return ok(null);
        });

        s.route("/app/circle/deleteCircle.do", req -> {
            JsonObject post = store.find("circles", "circleId", req.param("circleId", ""));
            if (post == null) {
                return envelope(CIRCLE_DELETED, "该动态已删除", null);
            }
            if (!mayRemove(store, post, req.userId())) {
                return fail(1, "无权删除该动态");
            }
            String circleId = str(post, "circleId");
            store.remove("circles", post);
            for (String table : new String[]{"circlePraises", "circleDiscuss", "circleMsgs"}) {
                for (JsonObject r : store.findAll(table, "circleId", circleId)) {
                    store.remove(table, r);
                    if (table.equals("circleMsgs")) {
                        syncBadge(store, str(r, "userId"));
                    }
                }
            }
            return ok(null);
        });

        // The unread messages, newest first; once listed they count as read.
        s.route("/app/circle/unreadList.do", req -> {
            List<JsonObject> msgs = store.findAll("circleMsgs", "userId", req.userId(), "read", "0");
            Collections.sort(msgs, newestFirst("id"));
            JsonArray data = new JsonArray();
            for (JsonObject m : msgs) {
                data.add(msg(s, m));
                m.addProperty("read", 1);
            }
            syncBadge(store, req.userId());
            JsonObject result = new JsonObject();
            result.add("data", data);
            return ok(result);
        });

        s.route("/app/circle/operatorList.do", req -> {
            List<JsonObject> msgs = store.findAll("circleMsgs", "userId", req.userId());
            Collections.sort(msgs, newestFirst("id"));
            JsonObject page = page(msgs, req);
            JsonArray data = new JsonArray();
            for (JsonElement e : page.getAsJsonArray("data")) {
                data.add(msg(s, e.getAsJsonObject()));
            }
            page.add("data", data);
            return ok(page);
        });
    }

    // ---- the shapes the app reads ----

    private static JsonObject post(StubServer s, JsonObject post, String me) {
        Store store = s.store();
        String circleId = str(post, "circleId");
        String createrId = str(post, "createrId");
        JsonObject creater = store.find("users", "userId", createrId);
        JsonObject o = row("circleId", Long.parseLong(circleId), "createrId", Long.parseLong(createrId),
                "createrName", str(creater, "userName"), "avatar", str(creater, "photo"),
                "className", str(store.find("classes", "classId", str(post, "classId")), "className"),
                "content", str(post, "content"), "createdTime", time(post), "contentType", num(post, "contentType"),
                "hasRemove", mayRemove(store, post, me) ? 1 : 0, "shareUrl", s.baseUrl() + SHARE_PATH + "?circleId=" + circleId);
        o.addProperty("hasPraise", store.find("circlePraises", "circleId", circleId, "operatorUserId", me) != null);
        JsonArray images = new JsonArray();
        for (JsonElement id : post.getAsJsonArray("photos")) {
            String url = photoUrl(s, id.getAsString());
            images.add(row("thumbUrl", url, "fileUrl", url));
        }
        o.add("images", images);
        List<JsonObject> praises = store.findAll("circlePraises", "circleId", circleId);
        Collections.sort(praises, newestFirst("id"));
        JsonArray praiseData = new JsonArray();
        for (JsonObject p : praises) {
            praiseData.add(row("id", Long.parseLong(str(p, "id")), "operatorUserId", Long.parseLong(str(p, "operatorUserId")),
                    "operatorUserName", userName(store, str(p, "operatorUserId"))));
        }
        JsonArray discussData = new JsonArray();
        for (JsonObject d : store.findAll("circleDiscuss", "circleId", circleId)) {
            discussData.add(discuss(store, d));
        }
        JsonObject praise = new JsonObject();
        praise.add("data", praiseData);
        o.add("praise", praise);
        JsonObject discuss = new JsonObject();
        discuss.add("data", discussData);
        o.add("discuss", discuss);
        return o;
    }

    private static JsonObject discuss(Store store, JsonObject d) {
        String to = str(d, "beDiscussUserId");
        return row("id", Long.parseLong(str(d, "id")), "circleId", Long.parseLong(str(d, "circleId")),
                "operatorUserId", Long.parseLong(str(d, "operatorUserId")),
                "operatorUserName", userName(store, str(d, "operatorUserId")),
                "beDiscussUserId", to.isEmpty() ? null : Long.parseLong(to),
                "beDiscussUserName", to.isEmpty() ? null : userName(store, to), "content", str(d, "content"));
    }

    private static JsonObject msg(StubServer s, JsonObject m) {
        Store store = s.store();
        JsonObject operator = store.find("users", "userId", str(m, "operatorUserId"));
        JsonObject post = store.find("circles", "circleId", str(m, "circleId"));
        JsonObject o = row("type", num(m, "type"), "content", str(m, "content"), "avatar", str(operator, "photo"),
                "operatorUserName", str(operator, "userName"), "createdTime", time(m),
                "circleId", Long.parseLong(str(m, "circleId")), "circleContentType", num(post, "contentType"),
                "circleContent", str(post, "content"));
        JsonArray images = new JsonArray();
        if (post != null) {
            for (JsonElement id : post.getAsJsonArray("photos")) {
                String url = photoUrl(s, id.getAsString());
                images.add(row("thumbUrl", url, "fileUrl", url));
            }
        }
        o.add("images", images);
        return o;
    }

    /** {pageCount, recordCount, data: the rows of page pageIndex (from 1) of pageSize}. */
    private static JsonObject page(List<JsonObject> rows, Request req) {
        int size = Math.max(1, Integer.parseInt(req.param("pageSize", "10")));
        int index = Math.max(1, Integer.parseInt(req.param("pageIndex", "1")));
        JsonArray data = new JsonArray();
        for (int i = (index - 1) * size; i < Math.min(rows.size(), index * size); i++) {
            data.add(rows.get(i));
        }
        JsonObject page = row("pageCount", (rows.size() + size - 1) / size, "recordCount", rows.size());
        page.add("data", data);
        return page;
    }

    // ---- rules ----

    /** The role in the current class (as the account object gives it). */
    private static int role(Store store, Request req) {
        return num(AccountRoutes.account(store, req.user, req.sessionId), "userType");
    }

    private static boolean isTeacher(int userType) {
        return userType == 4 || userType == 12;
    }

    private static List<String> postClasses(Store store, Request req) {
        String role = String.valueOf(role(store, req));
        List<String> ids = new ArrayList<>();
        for (JsonObject m : store.findAll("members", "userId", req.userId(), "userType", role)) {
            if (!ids.contains(str(m, "classId"))) {
                ids.add(str(m, "classId"));
            }
        }
        return ids;
    }

    /** The poster, or a teacher of the post's class. */
    private static boolean mayRemove(Store store, JsonObject post, String userId) {
        if (str(post, "createrId").equals(userId)) {
            return true;
        }
        for (JsonObject m : store.findAll("members", "userId", userId, "classId", str(post, "classId"))) {
            if (isTeacher(num(m, "userType"))) {
                return true;
            }
        }
        return false;
    }

    /** A message for userId about what operatorId did (not when it is their own post or comment). */
    private static void tell(Store store, String userId, String operatorId, int type, String circleId, String content) {
        if (userId.isEmpty() || userId.equals(operatorId)) {
            return;
        }
        store.insert("circleMsgs", row("id", store.nextId(), "userId", userId, "type", type,
                "operatorUserId", operatorId, "circleId", circleId, "content", content,
                "createdTime", System.currentTimeMillis(), "read", 0));
        syncBadge(store, userId);
    }

    /** The circle's unread count on the home grid is the number of unread messages. */
    private static void syncBadge(Store store, String userId) {
        JsonObject counts = store.find("redDots", "userId", userId);
        if (counts == null) {
            counts = store.insert("redDots", row("userId", userId));
        }
        counts.addProperty("homeCircleCount", store.findAll("circleMsgs", "userId", userId, "read", "0").size());
    }

    // ---- helpers ----

    private static Comparator<JsonObject> newestFirst(final String idKey) {
        return new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(Long.parseLong(str(b, idKey)), Long.parseLong(str(a, idKey)));
            }
        };
    }

    private static String time(JsonObject o) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(o.get("createdTime").getAsLong()));
    }

    private static String userName(Store store, String userId) {
        return str(store.find("users", "userId", userId), "userName");
    }

    private static String photoUrl(StubServer s, String fileId) {
        return s.baseUrl() + PHOTO_PATH + "?id=" + fileId;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
