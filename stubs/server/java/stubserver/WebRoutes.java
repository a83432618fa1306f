/*
 * Part of the stand-in for the app's backend (test side): the web pages and the calls behind the
 * grades, live video and school website screens — the live list (VMediaMainActivity: LiveList)
 * and each live's play page, the live tip page, the school website's address
 * (OfficialWebsiteActivity: WebsiteBean) and its page, the grade red-dot reset, and the grade data
 * the asset pages webUI/teacher.html and student.html fetch (they send the session id handed to
 * their initHost as the parameter Cookie=JSESSIONID=<id>, as the WebView keeps no cookies).
 *
 * Tables used: lives {id, schoolId, name, coverImg, liveStatus (1 not started, 2 live, 3 over),
 * startTime, endTime, streamUrl}, schoolSites {schoolId, title, intro}, grades {classId, userId,
 * examName, lessonName, score}, redDots (gradeCount), and AccountRoutes' classes, members, children,
 * users.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.html;
import static stubserver.StubServer.ok;
import static stubserver.Store.num;
import static stubserver.Store.row;
import static stubserver.Store.str;

public class WebRoutes {

    static final String PLAY_PATH = "/app/live/play.do";
    static final String SITE_PATH = "/app/open/schoolSite.do";

    static void register(final StubServer s) {
        final Store store = s.store();

        // The lives of the current class's school, a page of pageSize from pageIndex (1 = first).
        s.route("/app/live/listLive.do", req -> {
            List<JsonObject> lives = store.findAll("lives", "schoolId", schoolId(store, req.user));
            int size = Integer.parseInt(req.param("pageSize", "30"));
            int from = (Integer.parseInt(req.param("pageIndex", "1")) - 1) * size;
            JsonArray result = new JsonArray();
            for (int i = Math.max(from, 0); i < Math.min(lives.size(), from + size); i++) {
                JsonObject live = lives.get(i);
                result.add(row("name", str(live, "name"), "coverImg", str(live, "coverImg"),
                        "liveStatus", num(live, "liveStatus"), "startTime", str(live, "startTime"),
                        "endTime", str(live, "endTime"), "playUrl", PLAY_PATH + "?id=" + str(live, "id")));
            }
            return ok(result);
        });

        // A live's play page: its video (the stream address of the live) and its name.
        s.route(PLAY_PATH, req -> {
            JsonObject live = store.find("lives", "id", req.param("id", ""), "schoolId", schoolId(store, req.user));
            if (live == null) {
                return html(page("微直播", "<p>该直播不存在</p>"));
            }
            String stream = str(live, "streamUrl");
            return html(page(str(live, "name"), "<video controls autoplay playsinline style=\"width:100%\""
                    + (stream.isEmpty() ? "" : " src=\"" + escape(stream) + "\"") + "></video>\n<h3>"
                    + escape(str(live, "name")) + "</h3>\n<p>" + escape(str(live, "startTime")) + " ～ "
                    + escape(str(live, "endTime")) + "</p>"));
        });

        // How a school applies for a live broadcast; the app hands it initHost(host, sessionId).
        s.open("/app/open/liveTip.do", req -> html(page("申请微直播", "<h3>如何申请微直播</h3>\n"
                + "<p>1. 学校管理员登录管理后台，进入“微直播”栏目。</p>\n"
                + "<p>2. 填写直播名称、开始和结束时间，上传封面。</p>\n"
                + "<p>3. 审核通过后，直播出现在本校的微直播列表中，开始后即可观看。</p>\n"
                + "<script>\nvar host = '', sid = '';\n"
                + "function initHost(h, s) {\n  host = h;\n  sid = s;\n"
                + "  if (window.gradeObj) gradeObj.changeTitle(document.title);\n}\n</script>")));

        // The address of the current school's website page, "" when the school has none.
        s.route("/app/school/appSchoolShowV2.do", req -> {
            String schoolId = schoolId(store, req.user);
            return ok(store.find("schoolSites", "schoolId", schoolId) == null ? ""
                    : s.baseUrl() + SITE_PATH + "?schoolId=" + schoolId);
        });

        s.open(SITE_PATH, req -> {
            JsonObject site = store.find("schoolSites", "schoolId", req.param("schoolId", ""));
            if (site == null) {
                return html(page("微官网", "<p>还没有官网信息</p>"));
            }
            return html(page(str(site, "title"), "<h2>" + escape(str(site, "title")) + "</h2>\n<p>"
                    + escape(str(site, "intro")) + "</p>"));
        });

        // Clears one unread count of the user: type 12 = grades.
        s.route("/app/redDot/updateCount.do", req -> {
            if (!"12".equals(req.param("type"))) {
                return fail(1, "未知的类型");
            }
            JsonObject counts = store.find("redDots", "userId", req.userId());
            if (counts != null) {
                counts.addProperty("gradeCount", 0);
            }
            return ok(null);
        });

        // The classes a teacher (4, 12) can see the grades of, the current class first.
        s.route("/app/grade/listClass.do", req -> {
            if (!isTeacher(store, req)) {
                return fail(1, "无权查看");
            }
            JsonArray result = new JsonArray();
            for (String classId : teacherClassIds(store, req.user)) {
                result.add(row("classId", classId, "className", str(store.find("classes", "classId", classId), "className")));
            }
            return ok(result);
        });

        // Grades: a teacher's of one of their classes (classId, default the current class), a
        // student's own, a parent's of their children.
        s.route("/app/grade/listGrade.do", req -> {
            List<JsonObject> rows = new ArrayList<>();
            if (isTeacher(store, req)) {
                String classId = req.param("classId", AccountRoutes.currentClassId(store, req.user));
                if (!teacherClassIds(store, req.user).contains(classId)) {
                    return fail(1, "无权查看该班成绩");
                }
                rows = store.findAll("grades", "classId", classId);
            } else {
                List<String> userIds = new ArrayList<>();
                userIds.add(req.userId());
                for (JsonObject child : store.findAll("children", "parentId", req.userId())) {
                    userIds.add(str(child, "childId"));
                }
                for (String userId : userIds) {
                    rows.addAll(store.findAll("grades", "userId", userId));
                }
            }
            JsonArray result = new JsonArray();
            for (JsonObject g : rows) {
                result.add(row("userName", str(store.find("users", "userId", str(g, "userId")), "userName"),
                        "examName", str(g, "examName"), "lessonName", str(g, "lessonName"), "score", str(g, "score")));
            }
            return ok(result);
        });
    }

    /** The school of the user's current class ("" when none). */
    private static String schoolId(Store store, JsonObject user) {
        return str(store.find("classes", "classId", AccountRoutes.currentClassId(store, user)), "schoolId");
    }

    private static boolean isTeacher(Store store, Request req) {
        int userType = num(AccountRoutes.account(store, req.user, req.sessionId), "userType");
        return userType == 4 || userType == 12;
    }

    /** The classes of the current school the user teaches in, the current class first. */
    private static List<String> teacherClassIds(Store store, JsonObject user) {
        String current = AccountRoutes.currentClassId(store, user);
        String schoolId = schoolId(store, user);
        List<String> ids = new ArrayList<>();
        for (String classId : AccountRoutes.classIds(store, str(user, "userId"))) {
            boolean teaches = store.find("members", "userId", str(user, "userId"), "classId", classId, "userType", "4") != null
                    || store.find("members", "userId", str(user, "userId"), "classId", classId, "userType", "12") != null;
            if (teaches && schoolId.equals(str(store.find("classes", "classId", classId), "schoolId"))) {
                ids.add(classId.equals(current) ? 0 : ids.size(), classId);
            }
        }
        return ids;
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>" + escape(title)
                + "</title></head>\n<body>\n" + body + "\n</body></html>\n";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
