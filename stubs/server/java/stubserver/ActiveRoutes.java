/*
 * Part of the stand-in for the app's backend (test side): school and class activities — the class and
 * school lists (listActivity), the detail with who has and has not signed up (detailActivity), sign up
 * or cancel (updateApplyStatus, a toggle), publish and edit (save, saveWithFile with the cover photo),
 * cancel (delete); the classes a teacher may publish to come from HomeworkRoutes' sendObjectList.
 * Shapes as read by ClassListView/SchoolListView
 * (ActiveItemListBean), ActiveDetailActivity (ActiveDetailBean), ActiveEditActiviey,
 * ActiveUpdateEditActiviey, ActiveDetailPopWindow, the sign-up tabs and ActiveChoosePersonActivity
 * (HomeWorkChooseBeanList). Cover photos are kept with NoticeRoutes.saveUpload and served at its URL.
 *
 * Tables used: activities {activityId, type 0 class / 1 school, schoolId (school ones), classIds
 * "101,102" (class ones), name, address, activeDes, activeNotice, startTime, endTime, applyEndTime (ms),
 * createrUserId, createrUserName (when no user made it), coverId (uploads.fileId, "" = none),
 * cancelled 0|1}, activityApplies {activityId, userId}; AccountRoutes' users, members, classes, children.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;
import static stubserver.Store.num;
import static stubserver.Store.row;
import static stubserver.Store.str;

public class ActiveRoutes {

    static void register(final StubServer s) {
        final Store store = s.store();

        // type 0: the activities of the caller's classes (and their children's), 1: those of the
        // school of the current class; newest first, pageSize a page.
        s.route("/app/activity/listActivity.do", req -> {
            List<JsonObject> shown = new ArrayList<>();
            List<String> classes = classesOf(store, req.userId());
            String schoolId = str(store.find("classes", "classId", AccountRoutes.currentClassId(store, req.user)), "schoolId");
            for (JsonObject a : store.findAll("activities", "type", req.param("type", "0"))) {
                boolean mine = num(a, "type") == 1 ? str(a, "schoolId").equals(schoolId)
                        : !Collections.disjoint(classes, classIds(a));
                if (mine) {
                    shown.add(a);
                }
            }
            Collections.sort(shown, new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject x, JsonObject y) {
                    return Long.compare(Long.parseLong(str(y, "activityId")), Long.parseLong(str(x, "activityId")));
                }
            });
            int[] page = NoticeRoutes.page(req, shown.size());
            JsonArray data = new JsonArray();
            for (JsonObject a : shown.subList(page[0], page[1])) {
                data.add(item(s, store, a));
            }
            return ok(NoticeRoutes.pageOf(page[2], shown.size(), data));
        });

        s.route("/app/activity/detailActivity.do", req -> {
            JsonObject a = activity(store, req.param("activityId", ""));
            if (a == null) {
                return fail(1, "活动不存在");
            }
            JsonObject d = item(s, store, a);
            String creater = str(a, "createrUserId");
            JsonObject u = store.find("users", "userId", creater);
            d.addProperty("associationId", "");
            d.addProperty("isEdit", creater.equals(req.userId()) ? 1 : 0);
            d.addProperty("isAdmin", creater.equals(req.userId()) ? 1 : 0);
            d.addProperty("activeNotice", str(a, "activeNotice").isEmpty() ? "1" : str(a, "activeNotice"));
            d.addProperty("createrUserId", creater);
            d.addProperty("createrUserAvatar", str(u, "photo"));
            JsonArray applied = new JsonArray();
            JsonArray notApplied = new JsonArray();
            for (String student : students(a, store)) {
                JsonObject su = store.find("users", "userId", student);
                (signed(store, a, student) ? applied : notApplied).add(row("userId", student,
                        "userName", str(su, "userName"), "photo", str(su, "photo")));
            }
            d.add("applyList", applied);
            d.add("unApplyList", notApplied);
            d.addProperty("studentStatus", signed(store, a, req.userId()) ? 1 : 0);
            JsonArray children = new JsonArray();
            List<String> students = students(a, store);
            for (JsonObject c : store.findAll("children", "parentId", req.userId())) {
                String child = str(c, "childId");
                if (students.contains(child)) {
                    children.add(row("userId", child, "userName", str(store.find("users", "userId", child), "userName"),
                            "status", signed(store, a, child) ? 1 : 0));
                }
            }
            d.add("childrenList", children);
            return ok(d);
        });

        // A toggle: activityUser signed up becomes not signed up and the other way round. A student
        // for themself and a parent for their child while sign-up is open; the creator any student of
        // the activity's classes (moving them between the lists). The clubs' detail screens post their
        // activities' ids here too: ClubRoutes.updateApplyStatus answers those.
        s.route("/app/activity/updateApplyStatus.do", req -> {
            JsonObject a = activity(store, req.param("activityId", ""));
            StubServer.Reply club = a == null ? ClubRoutes.updateApplyStatus(store, req) : null;
            if (club != null) {
                return club;
            }
            String user = req.param("activityUser", "");
            if (a == null || num(a, "cancelled") == 1) {
                return fail(1, "活动不存在或已取消");
            }
            boolean creater = str(a, "createrUserId").equals(req.userId());
            boolean own = user.equals(req.userId())
                    || store.find("children", "parentId", req.userId(), "childId", user) != null;
            if (!students(a, store).contains(user) || !(creater || own && status(a) == 0)) {
                return fail(1, creater || own ? "报名已截止" : "不能为他人报名");
            }
            JsonObject apply = store.find("activityApplies", "activityId", str(a, "activityId"), "userId", user);
            if (apply != null) {
                store.remove("activityApplies", apply);
            } else {
                store.insert("activityApplies", row("activityId", str(a, "activityId"), "userId", user));
            }
            return ok(null);
        });

        s.route("/app/activity/save.do", req -> save(store, req));
        s.route("/app/activity/saveWithFile.do", req -> save(store, req));

        // Cancelling keeps the activity in the lists with status 4.
        s.route("/app/activity/delete.do", req -> {
            JsonObject a = activity(store, req.param("activityId", ""));
            if (a == null || !str(a, "createrUserId").equals(req.userId())) {
                return fail(1, "只有发布者可以取消活动");
            }
            a.addProperty("cancelled", 1);
            return ok(null);
        });
    }

    /** An activity by its id, or null. */
    static JsonObject activity(Store store, String activityId) {
        return store.find("activities", "activityId", activityId);
    }

    /**
     * Publish (no id: for the classes of classIdStr, which the caller must teach) or edit (id: the
     * creator's activity; the classes stay). The cover: a "file" part replaces it; on an edit without
     * one, activeAvatar (the URL the detail gave) keeps it and its absence removes it.
     */
    private static StubServer.Reply save(Store store, Request req) {
        if (req.param("name", "").trim().isEmpty()) {
            return fail(1, "请填写活动的标题");
        }
        String id = req.param("id", "");
        JsonObject a;
        if (id.isEmpty()) {
            List<String> classes = new ArrayList<>();
            for (String classId : req.param("classIdStr", "").split(",")) {
                if (!classId.trim().isEmpty()) {
                    classes.add(classId.trim());
                }
            }
            for (String classId : classes) {
                if (!NoticeRoutes.isTeacher(store, req.userId(), classId)) {
                    return fail(1, "只能为自己任教的班级发布活动");
                }
            }
            if (classes.isEmpty()) {
                return fail(1, "请选择发送对象");
            }
            a = row("activityId", store.nextId(), "type", 0, "classIds", String.join(",", classes),
                    "createrUserId", req.userId(), "coverId", "", "cancelled", 0);
        } else {
            a = activity(store, id);
            if (a == null || !str(a, "createrUserId").equals(req.userId()) || num(a, "cancelled") == 1) {
                return fail(1, "只有发布者可以编辑活动");
            }
            if (req.param("activeAvatar", "").isEmpty()) {
                a.addProperty("coverId", "");
            }
        }
        for (String key : new String[]{"name", "address", "activeDes", "activeNotice"}) {
            a.addProperty(key, req.param(key, ""));
        }
        for (String key : new String[]{"startTime", "endTime", "applyEndTime"}) {
            a.addProperty(key, Long.parseLong(req.param(key + "L", "0")));
        }
        for (Request.Upload f : req.files) {
            if (f.field.equals("file")) {
                a.addProperty("coverId", str(NoticeRoutes.saveUpload(store, f.fileName, f.contentType, f.bytes), "fileId"));
            }
        }
        if (id.isEmpty()) {
            store.insert("activities", a);
        }
        return ok(null);
    }

    /** A list row (ActiveItemBean); the detail adds to it. */
    private static JsonObject item(StubServer s, Store store, JsonObject a) {
        List<String> names = new ArrayList<>();
        for (String classId : classIds(a)) {
            names.add(str(store.find("classes", "classId", classId), "className"));
        }
        JsonObject u = store.find("users", "userId", str(a, "createrUserId"));
        JsonObject cover = store.find("uploads", "fileId", str(a, "coverId"));
        int status = status(a);
        JsonObject o = row("activityId", str(a, "activityId"), "name", str(a, "name"), "className", String.join(" ", names),
                "address", str(a, "address"), "activeDes", str(a, "activeDes"),
                "createrUserName", u != null ? str(u, "userName") : str(a, "createrUserName"),
                "activeAvatar", cover == null ? "" : NoticeRoutes.fileUrl(s, cover),
                "activeStatus", status, "activeStatusMean", STATUS[status]);
        for (String key : new String[]{"startTime", "endTime", "applyEndTime"}) {
            o.addProperty(key, a.get(key).getAsLong());
        }
        return o;
    }

    static final String[] STATUS = {"报名中", "进行中", "已结束", "报名截止", "已取消"};

    /** 0 sign-up open, 3 sign-up closed, 1 under way, 2 over (by the clock), 4 cancelled. */
    static int status(JsonObject a) {
        long now = System.currentTimeMillis();
        if (num(a, "cancelled") == 1) {
            return 4;
        }
        if (now < a.get("applyEndTime").getAsLong()) {
            return 0;
        }
        if (now < a.get("startTime").getAsLong()) {
            return 3;
        }
        return now < a.get("endTime").getAsLong() ? 1 : 2;
    }

    private static List<String> classIds(JsonObject a) {
        return str(a, "classIds").isEmpty() ? new ArrayList<String>() : Arrays.asList(str(a, "classIds").split(","));
    }

    /** The classes the user is in, and those of their children. */
    private static List<String> classesOf(Store store, String userId) {
        List<String> ids = new ArrayList<>(AccountRoutes.classIds(store, userId));
        for (JsonObject c : store.findAll("children", "parentId", userId)) {
            ids.addAll(AccountRoutes.classIds(store, str(c, "childId")));
        }
        return ids;
    }

    /** The students (role 1) of the activity's classes, who may sign up. */
    private static List<String> students(JsonObject a, Store store) {
        List<String> ids = new ArrayList<>();
        for (String classId : classIds(a)) {
            for (JsonObject m : store.findAll("members", "classId", classId, "userType", "1")) {
                if (!ids.contains(str(m, "userId"))) {
                    ids.add(str(m, "userId"));
                }
            }
        }
        return ids;
    }

    private static boolean signed(Store store, JsonObject a, String userId) {
        return store.find("activityApplies", "activityId", str(a, "activityId"), "userId", userId) != null;
    }
}
