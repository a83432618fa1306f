/*
 * Part of the stand-in for the app's backend (test side): contacts — my classes and friends
 * (/app/people/peopleList.do), a user's card and the user search (/app/user/userInfo|search.do),
 * friend remark and delete, the application inbox (/app/apply/unDealList|update|delete.do; the
 * applications themselves are stored by /app/apply/save.do in SchoolRoutes), a class's roster and
 * member removal (/app/people/detailClassUser|deleteClassUser160830.do), the head teacher's class
 * settings (/app/class/listTransferTeacher|updateAdviser|updateClass.do), inviting a member by phone
 * (/app/class/inviteMember.do) and same-name matching (/app/userClass/repeatList|saveRepeat.do).
 * Shapes as read by module/address: AddressBean, PersonDetailBean, AddFrendsSearchList,
 * AddApplyListBean, ClassListBean, TransferTeacherListBean, ListParentResponse; the status-only
 * calls answer status 0 when done.
 *
 * Tables used: friends {userId, friendId, alias (userId's remark for friendId)}, one row per
 * direction; classLessons {classLessonId, classId, userId, lessonName}; invites {classId, mobile,
 * role (1 teacher, 2 parent, 3 student), inviterId}; applies (see SchoolRoutes)
 * plus "seen" (the addressee has listed it); AccountRoutes' users, members, classes, schools,
 * children {parentId, childId, parentType}; SchoolRoutes' lessons {lessonId, lessonName}.
 * A class's head teacher is its member with the adviser bit (8) in userType (12 = teacher + adviser).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;
import static stubserver.Store.num;
import static stubserver.Store.row;
import static stubserver.Store.str;

public class AddressRoutes {

    static final String[] PARENT_TYPES = {"家长", "父亲", "母亲", "爷爷", "奶奶", "外婆", "外公"};

    static void register(final StubServer s) {
        final Store store = s.store();

        // My classes (with their head teacher) and my friends (with my remark and the letter they sort under).
        s.route("/app/people/peopleList.do", req -> {
            JsonArray classList = new JsonArray();
            for (String classId : AccountRoutes.classIds(store, req.userId())) {
                JsonObject cls = store.find("classes", "classId", classId);
                JsonObject adviser = user(store, adviserId(store, classId));
                classList.add(row("classId", classId, "className", str(cls, "className"),
                        "adviserId", str(adviser, "userId"), "adviserName", str(adviser, "userName")));
            }
            JsonArray personList = new JsonArray();
            for (JsonObject f : store.findAll("friends", "userId", req.userId())) {
                JsonObject friend = user(store, str(f, "friendId"));
                if (friend != null) {
                    String alias = str(f, "alias");
                    personList.add(row("userId", str(friend, "userId"), "userName", str(friend, "userName"),
                            "photo", str(friend, "photo"), "alias", alias,
                            "firstLetter", firstLetter(alias.isEmpty() ? str(friend, "userName") : alias)));
                }
            }
            JsonObject result = new JsonObject();
            result.add("classList", classList);
            result.add("personList", personList);
            return ok(result);
        });

        // A user as the caller sees them: friendship and the caller's remark; userType "1" (a student) shows the class.
        s.route("/app/user/userInfo.do", req -> {
            JsonObject u = user(store, req.param("userId", ""));
            if (u == null) {
                return fail(1, "用户不存在");
            }
            JsonObject f = store.find("friends", "userId", req.userId(), "friendId", str(u, "userId"));
            String classId = AccountRoutes.currentClassId(store, u);
            boolean student = store.find("members", "userId", str(u, "userId"), "userType", "1") != null;
            String userType = student ? "1" : String.valueOf(num(AccountRoutes.account(store, u, ""), "userType"));
            return ok(row("userId", str(u, "userId"), "userName", str(u, "userName"), "photo", str(u, "photo"),
                    "motto", str(u, "userMotto"), "alias", str(f, "alias"), "hasFriend", f == null ? 0 : 1,
                    "userType", userType, "className", str(store.find("classes", "classId", classId), "className")));
        });

        // By id, phone number or a part of the name; type 1 = students only. The whole body is read.
        s.route("/app/user/search.do", req -> {
            String value = req.param("value", "").trim();
            boolean studentsOnly = "1".equals(req.param("type"));
            JsonArray result = new JsonArray();
            if (value.isEmpty()) {
                return ok(result);
            }
            for (JsonElement e : store.table("users")) {
                JsonObject u = e.getAsJsonObject();
                boolean match = str(u, "userId").equals(value) || str(u, "mobileNo").equals(value)
                        || str(u, "userName").contains(value);
                if (match && (!studentsOnly || store.find("members", "userId", str(u, "userId"), "userType", "1") != null)) {
                    JsonObject cls = store.find("classes", "classId", AccountRoutes.currentClassId(store, u));
                    result.add(row("userId", str(u, "userId"), "userName", str(u, "userName"),
                            "photo", str(u, "photo"), "className", str(cls, "className")));
                }
            }
            return ok(result);
        });

        // Ends the friendship both ways.
        s.route("/app/people/personDel.do", req -> {
            String friendId = req.param("userId", "");
            for (JsonObject f : store.findAll("friends", "userId", req.userId(), "friendId", friendId)) {
                store.remove("friends", f);
            }
            for (JsonObject f : store.findAll("friends", "userId", friendId, "friendId", req.userId())) {
                store.remove("friends", f);
            }
            return ok(null);
        });

        // The caller's remark for a friend ("" clears it).
        s.route("/app/people/updateAlias.do", req -> {
            JsonObject f = store.find("friends", "userId", req.userId(), "friendId", req.param("peopleId", ""));
            if (f == null) {
                return fail(1, "对方不是您的好友");
            }
            f.addProperty("alias", req.param("alias", ""));
            return ok(null);
        });

        // ---- the application inbox: what was sent to the caller, newest first ----

        s.route("/app/apply/unDealList.do", req -> {
            int pageSize = Math.max(1, parseInt(req.param("pageSize"), 20));
            int pageIndex = Math.max(1, parseInt(req.param("pageIndex"), 1));
            List<JsonObject> mine = inbox(store, req.userId());
            JsonArray data = new JsonArray();
            for (int i = (pageIndex - 1) * pageSize; i < mine.size() && i < pageIndex * pageSize; i++) {
                JsonObject a = mine.get(i);
                a.addProperty("seen", 1);
                JsonObject applicant = user(store, str(a, "userId"));
                data.add(row("id", str(a, "id"), "userId", str(a, "userId"), "userName", str(applicant, "userName"),
                        "avatar", str(applicant, "photo"), "applyType", num(a, "applyType"), "content", str(a, "content"),
                        "dealResult", num(a, "dealResult"), "roleType", str(a, "roleType"),
                        "childrenName", str(a, "childrenName")));
            }
            JsonObject result = new JsonObject();
            result.addProperty("pageCount", (mine.size() + pageSize - 1) / pageSize);
            result.add("data", data);
            return ok(result);
        });

        // Accepting (dealResult 1) does what was asked.
        s.route("/app/apply/update.do", req -> {
            JsonObject a = store.find("applies", "id", req.param("id", ""));
            if (a == null || !addressedTo(store, a, req.userId())) {
                return fail(1, "申请不存在");
            }
            if (!"1".equals(req.param("dealResult")) || num(a, "dealResult") == 1) {
                return ok(null);
            }
            String error = accept(store, a);
            if (error != null) {
                return fail(1, error);
            }
            a.addProperty("dealResult", 1);
            return ok(null);
        });

        s.route("/app/apply/delete.do", req -> {
            for (String id : req.param("idStr", "").split(",")) {
                JsonObject a = store.find("applies", "id", id.trim());
                if (a != null && addressedTo(store, a, req.userId())) {
                    store.remove("applies", a);
                }
            }
            return ok(null);
        });

        // ---- a class's roster and its head teacher's settings ----

        // userType: the caller's roles in the class (bits 1 student, 2 parent, 4 teacher, 8 head teacher).
        // loadAdviser 0 (the removal screen) leaves the caller out.
        s.route("/app/people/detailClassUser.do", req -> {
            String classId = req.param("classId", "");
            if (store.find("classes", "classId", classId) == null) {
                return fail(1, "班级不存在");
            }
            boolean withMe = !"0".equals(req.param("loadAdviser"));
            int userType = 0;
            for (JsonObject m : store.findAll("members", "userId", req.userId(), "classId", classId)) {
                userType |= num(m, "userType");
            }
            JsonArray parents = new JsonArray();
            JsonArray students = new JsonArray();
            JsonArray teachers = new JsonArray();
            for (String userId : memberIds(store, classId)) {
                if (!withMe && userId.equals(req.userId())) {
                    continue;
                }
                JsonObject u = user(store, userId);
                int roles = roles(store, userId, classId);
                if ((roles & 1) != 0) {
                    students.add(person(u));
                }
                if ((roles & 2) != 0) {
                    boolean any = false;
                    for (JsonObject c : store.findAll("children", "parentId", userId)) {
                        if ((roles(store, str(c, "childId"), classId) & 1) != 0) {
                            JsonObject p = person(u);
                            p.addProperty("parentType", parentTypeName(str(c, "parentType")));
                            p.addProperty("sonId", str(c, "childId"));
                            parents.add(p);
                            any = true;
                        }
                    }
                    if (!any) {
                        JsonObject p = person(u);
                        p.addProperty("parentType", PARENT_TYPES[0]);
                        p.addProperty("sonId", "");
                        parents.add(p);
                    }
                }
                if ((roles & 4) != 0) {
                    JsonObject t = person(u);
                    JsonObject lesson = store.find("classLessons", "classId", classId, "userId", userId);
                    t.addProperty("lessonName", lesson != null ? str(lesson, "lessonName") : memberLesson(store, userId, classId));
                    t.addProperty("classLessonId", str(lesson, "classLessonId"));
                    t.addProperty("adviser", (roles & 8) != 0 ? 1 : 0);
                    teachers.add(t);
                }
            }
            JsonObject result = new JsonObject();
            result.addProperty("userType", userType);
            result.add("parents", parents);
            result.add("students", students);
            result.add("teachers", teachers);
            return ok(result);
        });

        // The head teacher takes students, parents (of sonId) and teachers (with their lessons) out of the class.
        s.route("/app/people/deleteClassUser160830.do", req -> {
            String classId = req.param("classId", "");
            if (!req.userId().equals(adviserId(store, classId))) {
                return fail(1, "只有班主任可以移除成员");
            }
            JsonObject del = JsonParser.parseString(req.param("delUers", "{}")).getAsJsonObject();
            for (JsonElement e : array(del, "students")) {
                removeRole(store, str(e.getAsJsonObject(), "userId"), classId, 1);
            }
            for (JsonElement e : array(del, "parents")) {
                removeRole(store, str(e.getAsJsonObject(), "userId"), classId, 2);
            }
            for (JsonElement e : array(del, "teachers")) {
                String userId = str(e.getAsJsonObject(), "userId");
                if (!userId.equals(req.userId())) {
                    removeRole(store, userId, classId, 4);
                    for (JsonObject l : store.findAll("classLessons", "classId", classId, "userId", userId)) {
                        store.remove("classLessons", l);
                    }
                }
            }
            return ok(null);
        });

        // The class's teachers, the head teacher flagged adviser 1. The whole body is read.
        s.route("/app/class/listTransferTeacher.do", req -> {
            String classId = req.param("classId", "");
            JsonArray result = new JsonArray();
            for (String userId : memberIds(store, classId)) {
                int roles = roles(store, userId, classId);
                if ((roles & 4) != 0) {
                    JsonObject u = user(store, userId);
                    result.add(row("userId", userId, "userName", str(u, "userName"), "avatar", str(u, "photo"),
                            "adviser", (roles & 8) != 0 ? 1 : 0));
                }
            }
            return ok(result);
        });

        // The head teacher hands the role to another teacher of the class and stays a teacher.
        s.route("/app/class/updateAdviser.do", req -> {
            String classId = req.param("classId", "");
            String newId = req.param("userId", "");
            if (!req.userId().equals(adviserId(store, classId))) {
                return fail(1, "只有班主任可以转让");
            }
            JsonObject target = teacherRow(store, newId, classId);
            if (target == null || newId.equals(req.userId())) {
                return fail(1, "请选择本班的其他老师");
            }
            JsonObject old = teacherRow(store, req.userId(), classId);
            old.addProperty("userType", num(old, "userType") & ~8);
            target.addProperty("userType", num(target, "userType") | 8);
            return ok(null);
        });

        // The head teacher changes the wishes or the remark; only what is sent changes.
        s.route("/app/class/updateClass.do", req -> {
            JsonObject cls = store.find("classes", "classId", req.param("classId", ""));
            if (cls == null || !req.userId().equals(adviserId(store, str(cls, "classId")))) {
                return fail(1, "只有班主任可以修改班级信息");
            }
            if (req.param("wishes") != null) {
                cls.addProperty("wishes", req.param("wishes"));
            }
            if (req.param("alias") != null) {
                cls.addProperty("alias", req.param("alias"));
            }
            return ok(null);
        });

        // A member of the class invites a phone number once per class, as teacher, parent or student.
        s.route("/app/class/inviteMember.do", req -> {
            String classId = req.param("classId", "");
            String mobile = req.param("mobile", "");
            if (roles(store, req.userId(), classId) == 0) {
                return fail(1, "您不是该班级的成员");
            }
            if (store.find("invites", "classId", classId, "mobile", mobile) != null) {
                return fail(1, "该手机号已被邀请");
            }
            store.insert("invites", row("classId", classId, "mobile", mobile, "role", req.param("role", ""),
                    "inviterId", req.userId()));
            return ok(null);
        });

        // ---- same-name matching: parents in the class whose child has this name ----

        s.route("/app/userClass/repeatList.do", req -> {
            String classId = req.param("classId", "");
            String name = req.param("name", "").trim();
            JsonArray result = new JsonArray();
            for (String childId : memberIds(store, classId)) {
                JsonObject child = user(store, childId);
                if ((roles(store, childId, classId) & 1) == 0 || !str(child, "userName").equals(name)) {
                    continue;
                }
                for (JsonObject c : store.findAll("children", "childId", childId)) {
                    JsonObject parent = user(store, str(c, "parentId"));
                    String parentType = str(c, "parentType").isEmpty() ? "0" : str(c, "parentType");
                    result.add(row("parentId", str(parent, "userId"), "userId", childId, "parentType", parentType,
                            "parentName", str(parent, "userName"), "parentTypeName", parentTypeName(parentType)));
                }
            }
            return ok(result);
        });

        // The ticked parents become one family: parents of the first ticked child account; the other
        // accounts of that name leave the class.
        s.route("/app/userClass/saveRepeat.do", req -> {
            String classId = req.param("classId", "");
            if (!req.userId().equals(adviserId(store, classId))) {
                return fail(1, "只有班主任可以匹配账号");
            }
            JsonArray family = JsonParser.parseString(req.param("familyUserStr", "[]")).getAsJsonArray();
            if (family.size() == 0) {
                return fail(1, "请选择家长");
            }
            String childId = str(family.get(0).getAsJsonObject(), "userId");
            for (JsonElement e : family) {
                JsonObject f = e.getAsJsonObject();
                String parentId = str(f, "parentId");
                String oldChild = str(f, "userId");
                for (JsonObject c : store.findAll("children", "parentId", parentId, "childId", oldChild)) {
                    store.remove("children", c);
                }
                if (store.find("children", "parentId", parentId, "childId", childId) == null) {
                    store.insert("children", row("parentId", parentId, "childId", childId, "parentType", str(f, "parentType")));
                }
                if (!oldChild.equals(childId)) {
                    removeRole(store, oldChild, classId, 1);
                }
            }
            return ok("已为" + family.size() + "位家长生成匹配账号：" + str(user(store, childId), "userName"));
        });
    }

    /** Pending applications the user has not listed yet (the red dot of the contacts tab). */
    public static int unseenApplyCount(Store store, String userId) {
        int n = 0;
        for (JsonObject a : inbox(store, userId)) {
            if (num(a, "dealResult") == 0 && num(a, "seen") == 0) {
                n++;
            }
        }
        return n;
    }

    /** What an accepted application does; an error text when it cannot be done. */
    private static String accept(Store store, JsonObject a) {
        String applicant = str(a, "userId");
        String classId = str(a, "classId");
        String parentType = str(a, "parentType").isEmpty() ? "0" : str(a, "parentType");
        switch (num(a, "applyType")) {
            case 1: // friends
                String target = str(a, "operatorId");
                if (store.find("friends", "userId", applicant, "friendId", target) == null) {
                    store.insert("friends", row("userId", applicant, "friendId", target, "alias", str(a, "alias")));
                }
                if (store.find("friends", "userId", target, "friendId", applicant) == null) {
                    store.insert("friends", row("userId", target, "friendId", applicant, "alias", ""));
                }
                return null;
            case 0: // a student joins the class
                addRole(store, applicant, classId, 1).addProperty("studentNo", str(a, "studentNo"));
                return null;
            case 2: // a parent links the child's account, and joins the child's classes as parent
                String childId = str(a, "operatorId");
                link(store, applicant, childId, parentType);
                for (String c : AccountRoutes.classIds(store, childId)) {
                    if ((roles(store, childId, c) & 1) != 0) {
                        addRole(store, applicant, c, 2);
                    }
                }
                return null;
            case 3: // joins the class as roleType (1 student, 2 parent of childrenName, 4 teacher of lessonId)
                int roleType = parseInt(str(a, "roleType"), 1);
                if (roleType == 2) {
                    return joinAsParent(store, a, applicant, classId, parentType);
                }
                JsonObject m = addRole(store, applicant, classId, roleType);
                if (roleType == 4 && !str(a, "lessonId").isEmpty()) {
                    m.addProperty("lessonId", str(a, "lessonId"));
                }
                return null;
            case 4: // a parent or teacher of the class links the student childrenName
                return joinAsParent(store, a, applicant, classId, parentType);
            default:
                return "无法处理的申请";
        }
    }

    private static String joinAsParent(Store store, JsonObject a, String applicant, String classId, String parentType) {
        for (String userId : memberIds(store, classId)) {
            if ((roles(store, userId, classId) & 1) != 0 && str(user(store, userId), "userName").equals(str(a, "childrenName"))) {
                link(store, applicant, userId, parentType);
                addRole(store, applicant, classId, 2);
                return null;
            }
        }
        return "班级中没有学生" + str(a, "childrenName");
    }

    /** Applications sent to the user, newest first. */
    private static List<JsonObject> inbox(Store store, String userId) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement e : store.table("applies")) {
            if (addressedTo(store, e.getAsJsonObject(), userId)) {
                mine.add(e.getAsJsonObject());
            }
        }
        Collections.sort(mine, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject x, JsonObject y) {
                return Long.compare(parseLong(str(y, "id")), parseLong(str(x, "id")));
            }
        });
        return mine;
    }

    /**
     * A friend request goes to operatorId; a link-child request by account to the head teacher of
     * the child's class (the child when in none); the class requests to the class's head teacher.
     */
    private static boolean addressedTo(Store store, JsonObject a, String userId) {
        switch (num(a, "applyType")) {
            case 1:
                return str(a, "operatorId").equals(userId);
            case 2:
                String childId = str(a, "operatorId");
                List<String> classes = AccountRoutes.classIds(store, childId);
                if (classes.isEmpty()) {
                    return childId.equals(userId);
                }
                for (String c : classes) {
                    if (adviserId(store, c).equals(userId)) {
                        return true;
                    }
                }
                return false;
            default:
                return adviserId(store, str(a, "classId")).equals(userId);
        }
    }

    /** The class's head teacher (a member with the adviser bit), else its creator, else "". */
    static String adviserId(Store store, String classId) {
        for (JsonObject m : store.findAll("members", "classId", classId)) {
            if ((num(m, "userType") & 8) != 0) {
                return str(m, "userId");
            }
        }
        return str(store.find("classes", "classId", classId), "createUserId");
    }

    private static JsonObject user(Store store, String userId) {
        return userId.isEmpty() ? null : store.find("users", "userId", userId);
    }

    private static JsonObject person(JsonObject u) {
        return row("userId", str(u, "userId"), "userName", str(u, "userName"), "avatar", str(u, "photo"));
    }

    /** The members of a class, each once, in seed order. */
    private static List<String> memberIds(Store store, String classId) {
        List<String> ids = new ArrayList<>();
        for (JsonObject m : store.findAll("members", "classId", classId)) {
            if (!ids.contains(str(m, "userId"))) {
                ids.add(str(m, "userId"));
            }
        }
        return ids;
    }

    /** The user's role bits in the class. */
    private static int roles(Store store, String userId, String classId) {
        int roles = 0;
        for (JsonObject m : store.findAll("members", "userId", userId, "classId", classId)) {
            roles |= num(m, "userType");
        }
        return roles;
    }

    private static JsonObject teacherRow(Store store, String userId, String classId) {
        for (JsonObject m : store.findAll("members", "userId", userId, "classId", classId)) {
            if ((num(m, "userType") & 4) != 0) {
                return m;
            }
        }
        return null;
    }

    /** The member row for this role in the class, added when missing. */
    private static JsonObject addRole(Store store, String userId, String classId, int userType) {
        for (JsonObject m : store.findAll("members", "userId", userId, "classId", classId)) {
            if ((num(m, "userType") & userType) != 0) {
                return m;
            }
        }
        return store.insert("members", row("userId", userId, "classId", classId, "userType", userType));
    }

    private static void removeRole(Store store, String userId, String classId, int userType) {
        for (JsonObject m : store.findAll("members", "userId", userId, "classId", classId)) {
            if ((num(m, "userType") & userType) != 0 && (num(m, "userType") & 8) == 0) {
                store.remove("members", m);
            }
        }
    }

    private static void link(Store store, String parentId, String childId, String parentType) {
        JsonObject c = store.find("children", "parentId", parentId, "childId", childId);
        if (c == null) {
            store.insert("children", row("parentId", parentId, "childId", childId, "parentType", parentType));
        } else {
            c.addProperty("parentType", parentType);
        }
    }

    /** The lesson of a teacher who joined or created the class with one (member lessonId). */
    private static String memberLesson(Store store, String userId, String classId) {
        for (JsonObject m : store.findAll("members", "userId", userId, "classId", classId)) {
            JsonObject lesson = store.find("lessons", "lessonId", str(m, "lessonId"));
            if (lesson != null) {
                return str(lesson, "lessonName");
            }
        }
        return "";
    }

    private static String parentTypeName(String code) {
        int i = parseInt(code, 0);
        return i >= 0 && i < PARENT_TYPES.length ? PARENT_TYPES[i] : PARENT_TYPES[0];
    }

    private static JsonArray array(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    /** The pinyin initial of a name's first character (A-Z), "#" for anything else. */
    static String firstLetter(String name) {
        if (name == null || name.isEmpty()) {
            return "#";
        }
        String first = name.substring(0, 1);
        char c = Character.toUpperCase(first.charAt(0));
        if (c < 128) {
            return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
        }
        Collator collator = Collator.getInstance(Locale.CHINA);
        if (collator.compare(first, PINYIN_BOUNDS.substring(0, 1)) < 0) {
            return "#";
        }
        for (int i = PINYIN_LETTERS.length() - 1; i >= 0; i--) {
            if (collator.compare(first, PINYIN_BOUNDS.substring(i, i + 1)) >= 0) {
                return PINYIN_LETTERS.substring(i, i + 1);
            }
        }
        return "#";
    }

    /** The first character (in pinyin order) of each initial in PINYIN_LETTERS. */
    private static final String PINYIN_BOUNDS = "阿芭擦搭蛾发噶哈击喀垃妈拿哦啪期然撒塌挖昔压匝";
    private static final String PINYIN_LETTERS = "ABCDEFGHJKLMNOPQRSTWXYZ";

    private static int parseInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
