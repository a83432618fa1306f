/*
 * Part of the stand-in for the app's backend (test side): school clubs ("associations") — the user's
 * and the children's clubs (listMyAssociations, listSonAssociations), a club with its members
 * (detailV2), join requests (applyJoinAssociastion, listApply, updateApplyStatus), members and
 * managers (deleteUser, updateUser, saveUser, listInviteUser), club news with photos (listNews,
 * saveNewsV2) and club activities with a cover (listActivity, detailActivity, saveActivity,
 * saveActivityWithFile, deleteActivity). Sign-up for a club activity goes through the school
 * activities' path /app/activity/updateApplyStatus.do (ActiveRoutes), which hands club activity ids
 * to updateApplyStatus(...) here. Photos and covers are kept with NoticeRoutes.saveUpload and served
 * at its URLs. Shapes as read by ClubNewMainActivity (ClubJoinList), ClubMainActivity/
 * ParentClubActivity (AssociationData), ParentNewClubActivity (ClubParentSonList), AddClubActivity
 * (Association), ClubDetailActivity (ClubDetailBean), ClubMembersActivity/SetClubManagerActivity
 * (AssociationDetail), NewMembersApplyActivity (ApplyData), ClubAddMemberActivity
 * (AddFrendsSearchList), ClubNewsActivity (NB_Service), ClubActivities (ActiveItemListBean) and
 * ClubActiveDetailActivity (ActiveDetailBean).
 *
 * Tables used: clubs {associationId, schoolId, associationName, intro, logo, createdTime, adminLimit
 * (how many ordinary managers it may have)}, clubMembers {associationId, userId, type 0 member /
 * 1 manager / 2 super manager}, clubApplies {applyId, associationId, userId, remark, createdTime,
 * applyStatus 0 waiting / 1 agreed / 2 refused}, clubNews {id, associationId, uuid, title, content,
 * contentType "0" text / "1" text and photos, createrId, createdTime, images [{fileId}]},
 * clubActivities {activityId, associationId, uuid, name, address, activeDes, activeNotice,
 * startTime, endTime, applyEndTime (ms), createrUserId, coverId (uploads.fileId, "" = none)},
 * clubActivityApplies {activityId, userId}; AccountRoutes' users, members, classes, children.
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

public class ClubRoutes {

    static final int MEMBER = 0;
    static final int MANAGER = 1;
    static final int SUPER_MANAGER = 2;
    static final int NOT_MEMBER = 3;

    static void register(final StubServer s) {
        final Store store = s.store();

        // The clubs of userId (the caller, or a child of theirs) and the other clubs of their
        // schools; associationList/mine for the older screens: the joined ones, else recommendations.
        s.route("/app/association/listMyAssociations.do", req -> {
            String userId = req.param("userId", req.userId());
            JsonArray joined = new JsonArray();
            JsonArray others = new JsonArray();
            split(store, userId, joined, others);
            JsonObject result = new JsonObject();
            result.add("joinList", joined);
            result.add("unJoinList", others);
            result.add("associationList", joined.size() > 0 ? joined : others);
            result.addProperty("mine", joined.size() > 0 ? 1 : 0);
            return ok(result);
        });

        // One entry per child of the caller.
        s.route("/app/association/listSonAssociations.do", req -> {
            JsonArray children = new JsonArray();
            for (JsonObject c : store.findAll("children", "parentId", req.userId())) {
                String childId = str(c, "childId");
                JsonArray joined = new JsonArray();
                JsonArray others = new JsonArray();
                split(store, childId, joined, others);
                JsonObject child = row("userId", childId, "userName", str(store.find("users", "userId", childId), "userName"));
                child.add("joinList", joined);
                child.add("unJoinList", others);
                children.add(child);
            }
            return ok(children);
        });

        // A club by its id (none: an empty result). userType is the role of userId, else of the
        // caller; loadUser=1 adds the members, the super manager first, then managers.
        s.route("/app/association/detailV2.do", req -> {
            JsonObject club = store.find("clubs", "associationId", req.param("associationId", "").trim());
            if (club == null) {
                return ok(null);
            }
            String userId = req.param("userId", req.userId());
            JsonObject d = association(store, club, userId);
            JsonObject superAdmin = store.find("users", "userId", str(superManager(store, club), "userId"));
            d.addProperty("createdTime", str(club, "createdTime"));
            d.addProperty("superAdminId", str(superAdmin, "userId"));
            d.addProperty("superAdminAvatar", str(superAdmin, "photo"));
            d.addProperty("existsAdmin", count(store, club, MANAGER) >= num(club, "adminLimit") ? 1 : 0);
            JsonArray users = new JsonArray();
            if ("1".equals(req.param("loadUser"))) {
                for (JsonObject m : members(store, club)) {
                    JsonObject u = store.find("users", "userId", str(m, "userId"));
                    users.add(row("userId", str(u, "userId"), "userName", str(u, "userName"), "avatar", str(u, "photo"),
                            "className", className(store, str(u, "userId")), "type", num(m, "type")));
                }
            }
            d.add("userList", users);
            return ok(d);
        });

        s.route("/app/association/applyJoinAssociastion.do", req -> {
            JsonObject club = store.find("clubs", "associationId", req.param("associationId", ""));
            if (club == null) {
                return fail(1, "社团不存在");
            }
            if (role(store, club, req.userId()) != NOT_MEMBER) {
                return fail(1, "你已经是社团成员了！");
            }
            if (store.find("clubApplies", "associationId", str(club, "associationId"), "userId", req.userId(), "applyStatus", "0") != null) {
                return fail(1, "已经申请过了，请等待管理员审核");
            }
            store.insert("clubApplies", row("applyId", store.nextId(), "associationId", str(club, "associationId"),
                    "userId", req.userId(), "remark", req.param("remark", ""), "createdTime", now(), "applyStatus", 0));
            return ok(null);
        });

        // A club's join requests for its managers, newest first; status=0 only the waiting ones.
        s.route("/app/association/listApply.do", req -> {
            JsonObject club = store.find("clubs", "associationId", req.param("associationId", ""));
            if (club == null || role(store, club, req.userId()) == MEMBER || role(store, club, req.userId()) == NOT_MEMBER) {
                return fail(1, "只有社团管理员可以查看申请");
            }
            List<JsonObject> applies = new ArrayList<>();
            for (JsonObject a : store.findAll("clubApplies", "associationId", str(club, "associationId"))) {
                if (req.param("status") == null || req.param("status").equals(str(a, "applyStatus"))) {
                    applies.add(a);
                }
            }
            newestFirst(applies, "applyId");
            int[] page = NoticeRoutes.page(req, applies.size());
            JsonArray data = new JsonArray();
            for (JsonObject a : applies.subList(page[0], page[1])) {
                JsonObject u = store.find("users", "userId", str(a, "userId"));
                data.add(row("applyId", str(a, "applyId"), "userId", str(a, "userId"), "userName", str(u, "userName"),
                        "avatar", str(u, "photo"), "remark", str(a, "remark"), "createdTime", str(a, "createdTime"),
                        "applyStatus", num(a, "applyStatus")));
            }
            return ok(NoticeRoutes.pageOf(page[2], applies.size(), data));
        });

        // status 1 agrees (the applicant becomes a member), 2 refuses.
        s.route("/app/association/updateApplyStatus.do", req -> {
            JsonObject apply = store.find("clubApplies", "applyId", req.param("applyId", ""));
            JsonObject club = apply == null ? null : store.find("clubs", "associationId", str(apply, "associationId"));
            if (club == null || !isManager(store, club, req.userId())) {
                return fail(1, "只有社团管理员可以处理申请");
            }
            if (num(apply, "applyStatus") != 0) {
                return fail(1, "该申请已处理");
            }
            String status = req.param("status", "");
            if (!status.equals("1") && !status.equals("2")) {
                return fail(1, "参数错误");
            }
            apply.addProperty("applyStatus", Integer.parseInt(status));
            if (status.equals("1") && role(store, club, str(apply, "userId")) == NOT_MEMBER) {
                store.insert("clubMembers", row("associationId", str(club, "associationId"), "userId", str(apply, "userId"), "type", MEMBER));
            }
            return ok(null);
        });

        // A manager removes plain members; the super manager also managers. Nobody removes the super manager.
        s.route("/app/association/deleteUser.do", req -> {
            JsonObject club = store.find("clubs", "associationId", req.param("associationId", ""));
            int own = club == null ? NOT_MEMBER : role(store, club, req.userId());
            if (own != MANAGER && own != SUPER_MANAGER) {
                return fail(1, "只有社团管理员可以移除成员");
            }
            List<JsonObject> removed = new ArrayList<>();
            for (String userId : req.param("userIdStr", "").split(",")) {
                JsonObject m = store.find("clubMembers", "associationId", str(club, "associationId"), "userId", userId.trim());
                if (m == null || num(m, "type") == SUPER_MANAGER || (own == MANAGER && num(m, "type") != MEMBER)) {
                    return fail(1, "不能移除该成员");
                }
                removed.add(m);
            }
            for (JsonObject m : removed) {
                store.remove("clubMembers", m);
            }
            return ok(null);
        });

        // The super manager appoints (type 1) or revokes (type 0) an ordinary manager.
        s.route("/app/association/updateUser.do", req -> {
            JsonObject club = store.find("clubs", "associationId", req.param("associationId", ""));
            if (club == null || role(store, club, req.userId()) != SUPER_MANAGER) {
                return fail(1, "只有超级管理员可以设置管理员");
            }
            JsonObject m = store.find("clubMembers", "associationId", str(club, "associationId"), "userId", req.param("userIdStr", ""));
            String type = req.param("type", "");
            if (m == null || num(m, "type") == SUPER_MANAGER || !(type.equals("1") || type.equals("0"))) {
                return fail(1, "不能设置该成员");
            }
            if (type.equals("1") && num(m, "type") == MEMBER && count(store, club, MANAGER) >= num(club, "adminLimit")) {
                return fail(1, "设置的普通管理员数达到上限！");
            }
            m.addProperty("type", Integer.parseInt(type));
            return ok(null);
        });

        // A manager adds a user of the club's school as a member.
        s.route("/app/association/saveUser.do", req -> {
            JsonObject club = store.find("clubs", "associationId", req.param("associationId", ""));
            String userId = req.param("userId", "");
            if (club == null || !isManager(store, club, req.userId())) {
                return fail(1, "只有社团管理员可以添加成员");
            }
            if (!schoolsOf(store, userId).contains(str(club, "schoolId"))) {
                return fail(1, "该用户不在本校");
            }
            if (role(store, club, userId) != NOT_MEMBER) {
                return fail(1, "该用户已经是社团成员");
            }
            store.insert("clubMembers", row("associationId", str(club, "associationId"), "userId", userId, "type", MEMBER));
            return ok(null);
        });

        // Users of the caller's schools whose name holds value, or whose id or mobile is value.
        s.route("/app/association/listInviteUser.do", req -> {
            String value = req.param("value", "").trim();
            List<String> schools = schoolsOf(store, req.userId());
            JsonArray found = new JsonArray();
            if (!value.isEmpty()) {
                for (JsonElement e : store.table("users")) {
                    JsonObject u = e.getAsJsonObject();
                    boolean match = str(u, "userName").contains(value) || str(u, "userId").equals(value) || str(u, "mobileNo").equals(value);
                    if (match && !Collections.disjoint(schools, schoolsOf(store, str(u, "userId")))) {
                        found.add(row("userId", str(u, "userId"), "userName", str(u, "userName"), "photo", str(u, "photo"),
                                "className", className(store, str(u, "userId"))));
                    }
                }
            }
            return ok(found);
        });

        s.route("/app/association/listNews.do", req -> {
            List<JsonObject> news = store.findAll("clubNews", "associationId", req.param("associationId", ""));
            newestFirst(news, "id");
            int[] page = NoticeRoutes.page(req, news.size());
            JsonArray data = new JsonArray();
            for (JsonObject n : news.subList(page[0], page[1])) {
                JsonObject item = row("id", str(n, "id"), "title", str(n, "title"), "content", str(n, "content"),
                        "createdTime", str(n, "createdTime"), "contentType", str(n, "contentType"),
                        "createrName", str(store.find("users", "userId", str(n, "createrId")), "userName"));
                item.add("images", NoticeRoutes.urls(s, store, n, "images"));
                data.add(item);
            }
            return ok(NoticeRoutes.pageOf(page[2], news.size(), data));
        });

        // A manager's news; the files parts are its photos. The same uuid again stores nothing new.
        s.route("/app/association/saveNewsV2.do", req -> {
            JsonObject club = store.find("clubs", "associationId", req.param("associationId", ""));
            if (club == null || !isManager(store, club, req.userId())) {
                return fail(1, "只有社团管理员可以发布新闻");
            }
            String uuid = req.param("uuid", "");
            if (!uuid.isEmpty() && store.find("clubNews", "uuid", uuid) != null) {
                return ok(null);
            }
            if (req.param("content", "").trim().isEmpty()) {
                return fail(1, "请填写新闻内容");
            }
            JsonArray images = new JsonArray();
            for (Request.Upload f : req.files) {
                if (f.field.equals("files")) {
                    images.add(row("fileId", str(NoticeRoutes.saveUpload(store, f.fileName, f.contentType, f.bytes), "fileId")));
                }
            }
            JsonObject n = row("id", store.nextId(), "associationId", str(club, "associationId"), "uuid", uuid,
                    "title", req.param("title", ""), "content", req.param("content", ""),
                    "contentType", images.size() > 0 ? "1" : "0", "createrId", req.userId(), "createdTime", now());
            n.add("images", images);
            store.insert("clubNews", n);
            return ok(null);
        });

        s.route("/app/association/listActivity.do", req -> {
            JsonObject club = store.find("clubs", "associationId", req.param("associationId", ""));
            List<JsonObject> list = store.findAll("clubActivities", "associationId", req.param("associationId", ""));
            newestFirst(list, "activityId");
            int[] page = NoticeRoutes.page(req, list.size());
            JsonArray data = new JsonArray();
            for (JsonObject a : list.subList(page[0], page[1])) {
                data.add(item(s, store, club, a));
            }
            return ok(NoticeRoutes.pageOf(page[2], list.size(), data));
        });

        // isEdit/isAdmin for the club's managers; the members split into signed up or not; the
        // caller's own sign-up and that of their children in the club.
        s.route("/app/association/detailActivity.do", req -> {
            JsonObject a = store.find("clubActivities", "activityId", req.param("activityId", ""));
            if (a == null) {
                return fail(1, "活动不存在");
            }
            JsonObject club = store.find("clubs", "associationId", str(a, "associationId"));
            JsonObject d = item(s, store, club, a);
            JsonObject creater = store.find("users", "userId", str(a, "createrUserId"));
            int manager = isManager(store, club, req.userId()) ? 1 : 0;
            d.addProperty("associationId", str(a, "associationId"));
            d.addProperty("isEdit", manager);
            d.addProperty("isAdmin", manager);
            d.addProperty("activeNotice", str(a, "activeNotice").isEmpty() ? "1" : str(a, "activeNotice"));
            d.addProperty("createrUserId", str(creater, "userId"));
            d.addProperty("createrUserAvatar", str(creater, "photo"));
            JsonArray applied = new JsonArray();
            JsonArray notApplied = new JsonArray();
            for (JsonObject m : members(store, club)) {
                JsonObject u = store.find("users", "userId", str(m, "userId"));
                (signed(store, a, str(u, "userId")) ? applied : notApplied).add(row("userId", str(u, "userId"),
                        "userName", str(u, "userName"), "photo", str(u, "photo")));
            }
            d.add("applyList", applied);
            d.add("unApplyList", notApplied);
            d.addProperty("studentStatus", signed(store, a, req.userId()) ? 1 : 0);
            JsonArray children = new JsonArray();
            for (JsonObject c : store.findAll("children", "parentId", req.userId())) {
                String childId = str(c, "childId");
                if (role(store, club, childId) != NOT_MEMBER) {
                    children.add(row("userId", childId, "userName", str(store.find("users", "userId", childId), "userName"),
                            "status", signed(store, a, childId) ? 1 : 0));
                }
            }
            d.add("childrenList", children);
            return ok(d);
        });

        s.route("/app/association/saveActivity.do", req -> saveActivity(store, req));
        s.route("/app/association/saveActivityWithFile.do", req -> saveActivity(store, req));

        s.route("/app/association/deleteActivity.do", req -> {
            JsonObject a = store.find("clubActivities", "activityId", req.param("activityId", ""));
            JsonObject club = a == null ? null : store.find("clubs", "associationId", str(a, "associationId"));
            if (club == null || !isManager(store, club, req.userId())) {
                return fail(1, "只有社团管理员可以取消活动");
            }
            store.remove("clubActivities", a);
            for (JsonObject apply : store.findAll("clubActivityApplies", "activityId", str(a, "activityId"))) {
                store.remove("clubActivityApplies", apply);
            }
            return ok(null);
        });
    }

    /**
     * Sign-up for a club activity, which the app posts to /app/activity/updateApplyStatus.do
     * (activityId, activityUser): a toggle. A member for themself and a parent for their child in
     * the club while sign-up is open; a manager of the club for any member. Null when activityId is
     * not a club activity (the school activities' route answers then).
     */
    static StubServer.Reply updateApplyStatus(Store store, Request req) {
        JsonObject a = store.find("clubActivities", "activityId", req.param("activityId", ""));
        if (a == null) {
            return null;
        }
        JsonObject club = store.find("clubs", "associationId", str(a, "associationId"));
        String user = req.param("activityUser", "");
        boolean manager = isManager(store, club, req.userId());
        boolean own = user.equals(req.userId()) || store.find("children", "parentId", req.userId(), "childId", user) != null;
        if (role(store, club, user) == NOT_MEMBER || !(manager || own && ActiveRoutes.status(a) == 0)) {
            return fail(1, manager || own ? "报名已截止" : "不能为他人报名");
        }
        JsonObject apply = store.find("clubActivityApplies", "activityId", str(a, "activityId"), "userId", user);
        if (apply != null) {
            store.remove("clubActivityApplies", apply);
        } else {
            store.insert("clubActivityApplies", row("activityId", str(a, "activityId"), "userId", user));
        }
        return ok(null);
    }

    /**
     * Create (no id; a "file" part is the cover, the same uuid again stores nothing new) or edit
     * (id): a manager of the club. On an edit a "file" part replaces the cover, else activeAvatar
     * (the URL the detail gave) keeps it and its absence removes it.
     */
    private static StubServer.Reply saveActivity(Store store, Request req) {
        String id = req.param("id", "");
        JsonObject a = id.isEmpty() ? null : store.find("clubActivities", "activityId", id);
        JsonObject club = store.find("clubs", "associationId", a != null ? str(a, "associationId") : req.param("associationId", ""));
        if (club == null || !isManager(store, club, req.userId()) || !id.isEmpty() && a == null) {
            return fail(1, "只有社团管理员可以发布活动");
        }
        String uuid = req.param("uuid", "");
        if (a == null && !uuid.isEmpty() && store.find("clubActivities", "uuid", uuid) != null) {
            return ok(null);
        }
        if (req.param("name", "").trim().isEmpty()) {
            return fail(1, "请填写活动的标题");
        }
        if (a == null) {
            a = row("activityId", store.nextId(), "associationId", str(club, "associationId"), "uuid", uuid,
                    "createrUserId", req.userId(), "coverId", "");
        } else if (req.param("activeAvatar", "").isEmpty()) {
            a.addProperty("coverId", "");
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
            store.insert("clubActivities", a);
        }
        return ok(null);
    }

    /** A list row (ActiveItemBean): className is the club's name. The detail adds to it. */
    private static JsonObject item(StubServer s, Store store, JsonObject club, JsonObject a) {
        JsonObject cover = store.find("uploads", "fileId", str(a, "coverId"));
        int status = ActiveRoutes.status(a);
        JsonObject o = row("activityId", str(a, "activityId"), "name", str(a, "name"), "className", str(club, "associationName"),
                "address", str(a, "address"), "activeDes", str(a, "activeDes"),
                "createrUserName", str(store.find("users", "userId", str(a, "createrUserId")), "userName"),
                "activeAvatar", cover == null ? "" : NoticeRoutes.fileUrl(s, cover),
                "activeStatus", status, "activeStatusMean", ActiveRoutes.STATUS[status]);
        for (String key : new String[]{"startTime", "endTime", "applyEndTime"}) {
            o.addProperty(key, a.get(key).getAsLong());
        }
        return o;
    }

    /** The clubs of the user's schools: joined ones (with the user's role) and the others. */
    private static void split(Store store, String userId, JsonArray joined, JsonArray others) {
        List<String> schools = schoolsOf(store, userId);
        for (JsonElement e : store.table("clubs")) {
            JsonObject club = e.getAsJsonObject();
            if (schools.contains(str(club, "schoolId"))) {
                JsonObject a = association(store, club, userId);
                (num(a, "userType") == NOT_MEMBER ? others : joined).add(a);
            }
        }
    }

    /** A club as the lists give it (Association), with the user's role; unDeal for its managers. */
    private static JsonObject association(Store store, JsonObject club, String userId) {
        int role = role(store, club, userId);
        int unDeal = role == MANAGER || role == SUPER_MANAGER
                ? store.findAll("clubApplies", "associationId", str(club, "associationId"), "applyStatus", "0").size() : 0;
        return row("associationId", str(club, "associationId"), "associationName", str(club, "associationName"),
                "intro", str(club, "intro"), "logo", str(club, "logo"), "userCount", members(store, club).size(),
                "userType", role, "unDeal", unDeal,
                "superAdminName", str(store.find("users", "userId", str(superManager(store, club), "userId")), "userName"));
    }

    /** The user's role in the club (NOT_MEMBER when none). */
    static int role(Store store, JsonObject club, String userId) {
        JsonObject m = store.find("clubMembers", "associationId", str(club, "associationId"), "userId", userId);
        return m == null ? NOT_MEMBER : num(m, "type");
    }

    private static boolean isManager(Store store, JsonObject club, String userId) {
        int role = role(store, club, userId);
        return role == MANAGER || role == SUPER_MANAGER;
    }

    private static JsonObject superManager(Store store, JsonObject club) {
        return store.find("clubMembers", "associationId", str(club, "associationId"), "type", String.valueOf(SUPER_MANAGER));
    }

    private static int count(Store store, JsonObject club, int type) {
        return store.findAll("clubMembers", "associationId", str(club, "associationId"), "type", String.valueOf(type)).size();
    }

    /** The club's members: the super manager first, then the managers, then the members. */
    private static List<JsonObject> members(Store store, JsonObject club) {
        List<JsonObject> list = store.findAll("clubMembers", "associationId", str(club, "associationId"));
        Collections.sort(list, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject x, JsonObject y) {
                return num(y, "type") - num(x, "type");
            }
        });
        return list;
    }

    private static boolean signed(Store store, JsonObject a, String userId) {
        return store.find("clubActivityApplies", "activityId", str(a, "activityId"), "userId", userId) != null;
    }

    /** The schools of the user's classes. */
    private static List<String> schoolsOf(Store store, String userId) {
        List<String> schools = new ArrayList<>();
        for (String classId : AccountRoutes.classIds(store, userId)) {
            String schoolId = str(store.find("classes", "classId", classId), "schoolId");
            if (!schools.contains(schoolId)) {
                schools.add(schoolId);
            }
        }
        return schools;
    }

    /** The name of the user's first class. */
    private static String className(Store store, String userId) {
        List<String> classes = AccountRoutes.classIds(store, userId);
        return classes.isEmpty() ? "" : str(store.find("classes", "classId", classes.get(0)), "className");
    }

    private static void newestFirst(List<JsonObject> rows, final String idKey) {
        Collections.sort(rows, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject x, JsonObject y) {
                return Long.compare(Long.parseLong(str(y, idKey)), Long.parseLong(str(x, idKey)));
            }
        });
    }

    private static String now() {
        return new SimpleDateFormat(NoticeRoutes.TIME).format(new Date());
    }
}
