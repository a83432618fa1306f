/*
 * Part of the stand-in for the app's backend (test side): the main screen's endpoints — the school
 * home menu per school and role, the unread counts (red dots), find a class by its number, apply to
 * join a class (and the other applications sent to /app/apply/save.do), the subject list, create a
 * class. Shapes as read by SchoolMainFragment (MenuListBean, ResultBean), AddClassActivity
 * (AddClassSearchBean), AddClassDetailsActivity and SchoolCreateClassActivity (ListSubjectResponse,
 * SimpleResponseBean). The class list, switch and delete are in AccountRoutes.
 *
 * Tables used: menus {schoolId ("" = classes users created), userTypes [..], one int flag per feature,
 * schoolSeeLogo}, redDots {userId, one int per count}, lessons {lessonId, lessonName}, applies {id,
 * userId (applicant), applyType, classId, operatorId, parentType, roleType, content, childrenName,
 * lessonId, studentNo, alias, dealResult}, and AccountRoutes' classes, schools, members, users.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;
import static stubserver.Store.num;
import static stubserver.Store.row;
import static stubserver.Store.str;

public class SchoolRoutes {

    static final String[] MENU_FLAGS = {"notice", "homework", "homeSchoolCircle", "grade", "leave", "activity",
            "association", "syllabus", "sport", "schoolTV", "microSchool", "microClass", "schoolSee", "more"};

    static final String[] RED_DOTS = {"jobCount", "liveCount", "activityCount", "assActivityCount", "applyRecordCount",
            "groupCount", "leaveCount", "homeCircleCount", "gradeCount", "messageCount", "sysMsgCount", "syllabusCount"};

    static void register(final StubServer s) {
        final Store store = s.store();

        // The features of the current class's school for the current role; the title is the class.
        s.route("/app/menu/list.do", req -> {
            String classId = AccountRoutes.currentClassId(store, req.user);
            JsonObject cls = store.find("classes", "classId", classId);
            if (cls == null) {
                return ok(null);
            }
            int userType = num(AccountRoutes.account(store, req.user, req.sessionId), "userType");
            JsonObject menu = menuRow(store, str(cls, "schoolId"), userType);
            if (menu == null) {
                menu = menuRow(store, "", userType);
            }
            JsonObject result = row("title", str(cls, "className"), "schoolSeeLogo", str(menu, "schoolSeeLogo"));
            for (String flag : MENU_FLAGS) {
                result.addProperty(flag, num(menu, flag));
            }
            return ok(result);
        });

        // Unread counts of the user (absent = 0); sysMsgCount counts the unread system messages, the
        // applications count the user's unseen inbox.
        s.route("/app/redDot/listRedHot.do", req -> {
            JsonObject counts = store.find("redDots", "userId", req.userId());
            JsonObject result = new JsonObject();
            for (String key : RED_DOTS) {
                result.addProperty(key, num(counts, key));
            }
            result.addProperty("sysMsgCount", PersonalRoutes.unreadSysMsgs(store, req.userId()));
            result.addProperty("applyRecordCount", AddressRoutes.unseenApplyCount(store, req.userId()));
            return ok(result);
        });

        // A class by its number; none found = an empty result. Its head teacher's photo, wishes and
        // remark are set by the class settings (AddressRoutes).
        s.route("/app/class/search.do", req -> {
            JsonObject cls = store.find("classes", "classId", req.param("classId", "").trim());
            if (cls == null) {
                return ok(null);
            }
            JsonObject school = store.find("schools", "schoolId", str(cls, "schoolId"));
            return ok(row("classId", Long.parseLong(str(cls, "classId")), "className", str(cls, "className"),
                    "adviserName", str(adviser(store, cls), "userName"), "schoolName", str(school, "schoolName"),
                    "avatar", str(adviser(store, cls), "photo"), "wishes", str(cls, "wishes"), "alias", str(cls, "alias")));
        });

        // An application, waiting for its addressee: applyType 3 = join classId as jsonStr's roleType
        // (2 parent of childrenName with parentType, 1 student, 4 teacher of lessonId).
        s.route("/app/apply/save.do", req -> {
            String classId = req.param("classId", "");
            if (!classId.isEmpty() && store.find("classes", "classId", classId) == null) {
                return fail(1, "班级不存在");
            }
            JsonObject json = new JsonObject();
            String jsonStr = req.param("jsonStr", "");
            if (!jsonStr.isEmpty()) {
                JsonElement e = JsonParser.parseString(jsonStr);
                if (e.isJsonObject()) {
                    json = e.getAsJsonObject();
                }
            }
            JsonObject apply = row("id", store.nextId(), "userId", req.userId(),
                    "applyType", Integer.parseInt(req.param("applyType", "0")), "classId", classId,
                    "operatorId", req.param("operatorId", ""), "parentType", req.param("parentType", ""),
                    "studentNo", req.param("studentNo", ""), "dealResult", 0);
            for (String key : new String[]{"roleType", "content", "childrenName", "lessonId", "alias"}) {
                apply.addProperty(key, json.has(key) ? str(json, key) : req.param(key, ""));
            }
            store.insert("applies", apply);
            return ok(null);
        });

        s.route("/app/userClass/listSubject.do", req -> ok(store.table("lessons")));

        // A class the user creates: not verified (system 1), in no school yet (its own id stands for
        // the school, as switchSchool is then called with it), the creator its head teacher.
        s.route("/app/userClass/saveV2.do", req -> {
            String name = req.param("name", "").trim();
            JsonObject lesson = store.find("lessons", "lessonId", req.param("lessonId", ""));
            if (name.isEmpty() || lesson == null) {
                return fail(1, "请填写班级名称并选择学科");
            }
            String id = store.nextId();
            store.insert("schools", row("schoolId", id, "schoolName", name));
            store.insert("classes", row("classId", id, "schoolId", id, "className", name, "system", 1,
                    "createUserId", req.userId()));
            store.insert("members", row("userId", req.userId(), "classId", id, "userType", 12,
                    "lessonId", str(lesson, "lessonId")));
            return ok(Integer.parseInt(id));
        });
    }

    /** The menu row of a school that lists this role, or null. */
    private static JsonObject menuRow(Store store, String schoolId, int userType) {
        for (JsonObject m : store.findAll("menus", "schoolId", schoolId)) {
            for (JsonElement t : m.getAsJsonArray("userTypes")) {
                if (t.getAsInt() == userType) {
                    return m;
                }
            }
        }
        return null;
    }

    /** The class's head teacher (role 12), else its creator, or null. */
    private static JsonObject adviser(Store store, JsonObject cls) {
        JsonObject m = store.find("members", "classId", str(cls, "classId"), "userType", "12");
        String userId = m != null ? str(m, "userId") : str(cls, "createUserId");
        return store.find("users", "userId", userId);
    }
}
