/*
 * Part of the stand-in for the app's backend (test side): the class syllabus — the classes of the
 * current school with their syllabus image (listSyllabus), upload or replace it (saveSyllabus,
 * multipart, kept in NoticeRoutes' uploads and served back at its public URL), delete it — and the
 * sports meet: the current school's meet as each role sees it (detail: a student's categories and
 * entries, a parent's children each with theirs, a teacher's classes with each item's entries) and
 * registering a student (saveApply). Shapes as read by SyllabusActivity/SyllabusFragment
 * (SyllabusResponseBean), SportsmeetActivity (SportsResponseChildBean, SportResponseParentBean) and
 * SportsMeetTeacherActivity/SportsMeetDetailActivity (SportTeacherBean).
 *
 * Tables used: sports {sportId, schoolId, sportName, applyTime, intro, createdTime, categories
 * [{categoryId, categoryName}]} (the school's last one is its current meet), sportApplies {sportId,
 * userId (the student), categoryId, uuid}; the classes row's syllabusFileId (an uploads fileId); and
 * AccountRoutes' users, members, classes, children.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;
import static stubserver.Store.num;
import static stubserver.Store.row;
import static stubserver.Store.str;

public class SportSyllabusRoutes {

    static void register(final StubServer s) {
        final Store store = s.store();

        // The user's classes in the current school, in a stable order; update 1 where the user is
        // the head teacher (who may upload, replace and delete the class's syllabus).
        s.route("/app/class/listSyllabus.do", req -> {
            String schoolId = schoolOf(store, AccountRoutes.currentClassId(store, req.user));
            JsonArray list = new JsonArray();
            for (String classId : AccountRoutes.classIds(store, req.userId())) {
                JsonObject cls = store.find("classes", "classId", classId);
                if (!str(cls, "schoolId").equals(schoolId)) {
                    continue;
                }
                JsonObject upload = store.find("uploads", "fileId", str(cls, "syllabusFileId"));
                list.add(row("classId", classId, "className", str(cls, "className"),
                        "syllabusUrl", upload == null ? "" : NoticeRoutes.fileUrl(s, upload),
                        "update", isHeadTeacher(store, req.userId(), classId) ? 1 : 0));
            }
            return ok(list);
        });

        // The image (file part "file") becomes the class's syllabus; a former one is dropped.
        s.route("/app/class/saveSyllabus.do", req -> {
            String classId = req.param("classId", "");
            if (!isHeadTeacher(store, req.userId(), classId)) {
                return fail(1, "只有班主任可以修改课表");
            }
            Request.Upload file = null;
            for (Request.Upload f : req.files) {
                if (f.field.equals("file") && f.bytes.length > 0) {
                    file = f;
                }
            }
            if (file == null) {
                return fail(1, "请选择课表图片");
            }
            JsonObject cls = store.find("classes", "classId", classId);
            dropSyllabus(store, cls);
            cls.addProperty("syllabusFileId", str(NoticeRoutes.saveUpload(store, file.fileName, file.contentType, file.bytes), "fileId"));
            return ok(null);
        });

        s.route("/app/class/deleteSyllabus.do", req -> {
            String classId = req.param("classId", "");
            if (!isHeadTeacher(store, req.userId(), classId)) {
                return fail(1, "只有班主任可以修改课表");
            }
            dropSyllabus(store, store.find("classes", "classId", classId));
            return ok(null);
        });

        // The current school's meet for the current role: 1 the student's own, 2 each child's,
        // 4/12 per class taught, each item with the class's students entered for it.
        s.route("/app/sport/detail.do", req -> {
            int userType = num(AccountRoutes.account(store, req.user, req.sessionId), "userType");
            String schoolId = schoolOf(store, AccountRoutes.currentClassId(store, req.user));
            JsonObject sport = null;
            for (JsonObject row : store.findAll("sports", "schoolId", schoolId)) {
                sport = row;
            }
            if (userType == 1) {
                return ok(sportMap(store, sport, req.userId()));
            }
            if (userType == 2) {
                JsonArray children = new JsonArray();
                for (JsonObject c : store.findAll("children", "parentId", req.userId())) {
                    String childId = str(c, "childId");
                    JsonObject child = row("userId", childId, "userName", str(store.find("users", "userId", childId), "userName"));
                    child.add("sportMap", sportMap(store, sport, childId));
                    children.add(child);
                }
                JsonObject result = new JsonObject();
                result.add("childrenList", children);
                return ok(result);
            }
            if (userType != 4 && userType != 12) {
                return ok(null);
            }
            if (sport == null) {
                return ok(row("notEmptySport", 0));
            }
            JsonObject result = row("notEmptySport", 1, "sportId", str(sport, "sportId"), "sportName", str(sport, "sportName"),
                    "applyTime", str(sport, "applyTime"), "intro", str(sport, "intro"), "createdTime", str(sport, "createdTime"));
            JsonArray classes = new JsonArray();
            for (String classId : AccountRoutes.classIds(store, req.userId())) {
                JsonObject cls = store.find("classes", "classId", classId);
                if (!str(cls, "schoolId").equals(schoolId) || !teaches(store, req.userId(), classId)) {
                    continue;
                }
                JsonArray items = new JsonArray();
                for (JsonElement e : sport.getAsJsonArray("categories")) {
                    JsonObject category = e.getAsJsonObject();
                    JsonArray members = new JsonArray();
                    for (JsonObject entry : store.findAll("sportApplies", "sportId", str(sport, "sportId"),
                            "categoryId", str(category, "categoryId"))) {
                        String userId = str(entry, "userId");
                        if (store.find("members", "userId", userId, "classId", classId, "userType", "1") != null) {
                            JsonObject user = store.find("users", "userId", userId);
                            members.add(row("userId", userId, "userName", str(user, "userName"), "avatar", str(user, "photo")));
                        }
                    }
                    JsonObject item = row("sportItemId", str(category, "categoryId"), "sportItemName", str(category, "categoryName"),
                            "sportApplyNum", String.valueOf(members.size()));
                    item.add("members", members);
                    items.add(item);
                }
                JsonObject c = row("classId", classId, "className", str(cls, "className"));
                c.add("sportItems", items);
                classes.add(c);
            }
            result.add("classes", classes);
            return ok(result);
        });

        // Enters a student (the user or one of the user's children) for the meet's categories
        // "3,7", once; a resend with the same uuid stores nothing more.
        s.route("/app/sport/saveApply.do", req -> {
            String applyUserId = req.param("applyUserId", "");
            if (!applyUserId.equals(req.userId())
                    && store.find("children", "parentId", req.userId(), "childId", applyUserId) == null) {
                return fail(1, "请选择报名的孩子");
            }
            JsonObject sport = store.find("sports", "sportId", req.param("sportId", ""));
            if (sport == null) {
                return fail(1, "运动会不存在");
            }
            String sportId = str(sport, "sportId");
            String uuid = req.param("uuid", "");
            if (!store.findAll("sportApplies", "sportId", sportId, "userId", applyUserId).isEmpty()) {
                return !uuid.isEmpty() && store.find("sportApplies", "sportId", sportId, "userId", applyUserId, "uuid", uuid) != null
                        ? ok(null) : fail(1, "已经报过名了");
            }
            List<String> ids = new ArrayList<>();
            for (String id : req.param("categorys", "").split(",")) {
                id = id.trim();
                if (id.isEmpty() || ids.contains(id)) {
                    continue;
                }
                if (category(sport, id) == null) {
                    return fail(1, "报名项目不存在");
                }
                ids.add(id);
            }
            if (ids.isEmpty()) {
                return fail(1, "请选择报名项目");
            }
            for (String id : ids) {
                store.insert("sportApplies", row("sportId", sportId, "userId", applyUserId, "categoryId", id, "uuid", uuid));
            }
            return ok(null);
        });
    }

    /** A student's view of the meet: {notEmptySport, data {…, hasApply, categoryList, joinCategoryList}}. */
    private static JsonObject sportMap(Store store, JsonObject sport, String studentId) {
        if (sport == null) {
            return row("notEmptySport", 0);
        }
        JsonArray joined = new JsonArray();
        for (JsonObject entry : store.findAll("sportApplies", "sportId", str(sport, "sportId"), "userId", studentId)) {
            JsonObject category = category(sport, str(entry, "categoryId"));
            if (category != null) {
                joined.add(category.deepCopy());
            }
        }
        JsonObject data = row("sportId", str(sport, "sportId"), "sportName", str(sport, "sportName"),
                "applyTime", str(sport, "applyTime"), "intro", str(sport, "intro"), "hasApply", joined.size() > 0 ? 1 : 0);
        data.add("categoryList", sport.getAsJsonArray("categories").deepCopy());
        data.add("joinCategoryList", joined);
        JsonObject map = row("notEmptySport", 1);
        map.add("data", data);
        return map;
    }

    private static JsonObject category(JsonObject sport, String categoryId) {
        for (JsonElement e : sport.getAsJsonArray("categories")) {
            if (str(e.getAsJsonObject(), "categoryId").equals(categoryId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static void dropSyllabus(Store store, JsonObject cls) {
        JsonObject old = store.find("uploads", "fileId", str(cls, "syllabusFileId"));
        if (old != null) {
            store.remove("uploads", old);
        }
        cls.remove("syllabusFileId");
    }

    private static String schoolOf(Store store, String classId) {
        return str(store.find("classes", "classId", classId), "schoolId");
    }

    private static boolean isHeadTeacher(Store store, String userId, String classId) {
        return store.find("members", "userId", userId, "classId", classId, "userType", "12") != null;
    }

    private static boolean teaches(Store store, String userId, String classId) {
        return store.find("members", "userId", userId, "classId", classId, "userType", "4") != null
                || isHeadTeacher(store, userId, classId);
    }
}
