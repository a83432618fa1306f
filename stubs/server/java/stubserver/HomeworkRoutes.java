/*
 * Part of the stand-in for the app's backend (test side): homework — the list (listJobV2: a
 * teacher's homework with its check progress, or the homework a parent/student received, with a
 * search text), the detail with who has checked it and who has not, checking it (updateSign),
 * reminding those who have not (remind), the classes a teacher may send to (sendObjectList), the
 * teacher's subject in the current class (selectSubjectName) and setting homework with photos, a
 * voice clip and attachments (saveV3, multipart). The subject list is SchoolRoutes' listSubject.
 * Shapes as read by NewHomeWorkListActivity/NewPanrentHomeWorkListActivity/HomeWorkSearchActivity
 * (HomeWorkListBean), HomeworkDetailFragmentActivity/HomeworkParentDetailActivity (HomeWorkBean),
 * EditHomeWorkActivity and HomeWorkChoosePersonActivity (HomeWorkChooseBeanList).
 *
 * Uploaded files are kept in NoticeRoutes' uploads table and served back at its public URLs, so an
 * attachment opens through the same detailPDF as a notice's.
 *
 * Tables used: jobs {id, title, content, sign 0|1, contentType (bit set: 1 photos, 2 voice, 4 files),
 * classIds [..], createrId, createdTime and abortTime "yyyy-MM-dd HH:mm", uuid, remindCount,
 * images [{fileId}], audios [{fileId, playTime}], attachments [{fileId, fileName, fileSizeStr}]},
 * jobSigns {jobId, userId, signStatus 0|1, signDate} (one per receiver: the parents and students of
 * the classes), teacherLessons {userId, classId, lessonId}; SchoolRoutes' lessons, AccountRoutes'
 * users, members, classes.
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
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;
import static stubserver.Store.num;
import static stubserver.Store.row;
import static stubserver.Store.str;

public class HomeworkRoutes {

    static void register(final StubServer s) {
        final Store store = s.store();

        // A teacher (4/12 in the current class) gets the homework they set, anyone else the homework
        // they received in the current class; searchStr in title or content; newest first. The
        // lists send an empty searchStr and get the stored contentType; the search screen's rows take
        // the older 0-6 code they are drawn by.
        s.route("/app/job/listJobV2.do", req -> {
            String text = req.param("searchStr", "").trim();
            boolean search = !req.param("searchStr", "").isEmpty();
            boolean teacher = isTeacherNow(store, req);
            String classId = AccountRoutes.currentClassId(store, req.user);
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject job : store.findAll("jobs")) {
                boolean mine = teacher ? str(job, "createrId").equals(req.userId())
                        : classIds(job).contains(classId) && receipt(store, job, req.userId()) != null;
                if (mine && (str(job, "title").contains(text) || str(job, "content").contains(text))) {
                    found.add(job);
                }
            }
            Collections.sort(found, new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject a, JsonObject b) {
                    int byTime = str(b, "createdTime").compareTo(str(a, "createdTime"));
                    return byTime != 0 ? byTime : Long.compare(Long.parseLong(str(b, "id")), Long.parseLong(str(a, "id")));
                }
            });
            JsonArray data = new JsonArray();
            int[] page = NoticeRoutes.page(req, found.size());
            for (JsonObject job : found.subList(page[0], page[1])) {
                JsonObject item = row("id", Long.parseLong(str(job, "id")), "title", str(job, "title"),
                        "content", str(job, "content"), "createdTime", str(job, "createdTime"),
                        "abortTime", str(job, "abortTime"), "contentType", search ? NoticeRoutes.oldContentType(job) : num(job, "contentType"),
                        "sign", num(job, "sign"), "signCount", signs(store, job, 1).size(),
                        "receiverCount", store.findAll("jobSigns", "jobId", str(job, "id")).size(),
                        "signStatus", num(receipt(store, job, req.userId()), "signStatus"),
                        "createrName", str(store.find("users", "userId", str(job, "createrId")), "userName"),
                        "className", classNames(store, job));
                item.add("images", NoticeRoutes.urls(s, store, job, "images"));
                item.add("audios", NoticeRoutes.urls(s, store, job, "audios"));
                data.add(item);
            }
            return ok(NoticeRoutes.pageOf(page[2], found.size(), data));
        });

        // For its teacher and its receivers only. signStatus: the user's own (2 when not a receiver).
        s.route("/app/job/detail.do", req -> {
            JsonObject job = store.find("jobs", "id", req.param("jobId", ""));
            JsonObject receipt = receipt(store, job, req.userId());
            if (job == null || !(str(job, "createrId").equals(req.userId()) || receipt != null)) {
                return fail(1, "作业不存在");
            }
            JsonObject creater = store.find("users", "userId", str(job, "createrId"));
            JsonObject d = row("id", Long.parseLong(str(job, "id")), "title", str(job, "title"),
                    "content", str(job, "content"), "contentType", num(job, "contentType"),
                    "abortTime", str(job, "abortTime"), "createdTime", str(job, "createdTime"),
                    "className", classNames(store, job), "createrId", str(job, "createrId"),
                    "createrName", str(creater, "userName"), "avatar", str(creater, "photo"),
                    "remindCount", num(job, "remindCount"), "sign", num(job, "sign"),
                    "signStatus", receipt == null ? 2 : num(receipt, "signStatus"));
            d.add("audios", NoticeRoutes.urls(s, store, job, "audios"));
            d.add("images", NoticeRoutes.urls(s, store, job, "images"));
            d.add("attachments", NoticeRoutes.urls(s, store, job, "attachments"));
            d.add("signList", NoticeRoutes.people(store, signs(store, job, 1)));
            d.add("unSignList", NoticeRoutes.people(store, signs(store, job, 0)));
            return ok(d);
        });

        // A receiver confirms having done it; confirming again is no error.
        s.route("/app/job/updateSign.do", req -> {
            JsonObject receipt = receipt(store, store.find("jobs", "id", req.param("jobId", "")), req.userId());
            if (receipt == null) {
                return fail(1, "您不是该作业的接收人");
            }
            if (num(receipt, "signStatus") == 0) {
                receipt.addProperty("signStatus", 1);
                receipt.addProperty("signDate", new SimpleDateFormat(NoticeRoutes.TIME).format(new Date()));
            }
            return ok(null);
        });

        // Its teacher reminds those who have not checked it, twice at most.
        s.route("/app/job/remind.do", req -> {
            JsonObject job = store.find("jobs", "id", req.param("jobId", ""), "createrId", req.userId());
            if (job == null) {
                return fail(1, "作业不存在");
            }
            if (num(job, "remindCount") >= 2) {
                return fail(1, "已经提醒2次啦");
            }
            job.addProperty("remindCount", num(job, "remindCount") + 1);
            return ok(null);
        });

        // The classes the user teaches.
        s.route("/app/job/sendObjectList.do", req -> {
            JsonArray list = new JsonArray();
            for (String classId : AccountRoutes.classIds(store, req.userId())) {
                if (NoticeRoutes.isTeacher(store, req.userId(), classId)) {
                    JsonObject item = row("classId", classId,
                            "className", str(store.find("classes", "classId", classId), "className"));
                    item.addProperty("select", false);
                    list.add(item);
                }
            }
            return ok(list);
        });

        // The subject the user teaches in the current class ("" when none): teacherLessons, else the
        // lesson picked when creating the class (members.lessonId).
        s.route("/app/job/selectSubjectName.do", req -> {
            String classId = AccountRoutes.currentClassId(store, req.user);
            JsonObject taught = store.find("teacherLessons", "userId", req.userId(), "classId", classId);
            if (taught == null) {
                taught = store.find("members", "userId", req.userId(), "classId", classId);
            }
            String lessonId = str(taught, "lessonId");
            return ok(lessonId.isEmpty() ? "" : str(store.find("lessons", "lessonId", lessonId), "lessonName"));
        });

        // New homework for classIds ("101,102"), the user teaching each; files = photos and the voice
        // clip ("<seconds>.amr"), attachments = documents; the deadline must be later than now.
        s.route("/app/job/saveV3.do", req -> {
            String uuid = req.param("uuid", "");
            if (!uuid.isEmpty() && store.find("jobs", "uuid", uuid, "createrId", req.userId()) != null) {
                return ok(null);
            }
            JsonArray classIds = new JsonArray();
            Set<String> receivers = new LinkedHashSet<>();
            for (String classId : req.param("classIds", "").split(",")) {
                if (!NoticeRoutes.isTeacher(store, req.userId(), classId.trim())) {
                    return fail(1, "请选择您任教的班级");
                }
                classIds.add(classId.trim());
                for (JsonObject m : store.findAll("members", "classId", classId.trim())) {
                    if (num(m, "userType") == 1 || num(m, "userType") == 2) {
                        receivers.add(str(m, "userId"));
                    }
                }
            }
            long abortTime;
            try {
                abortTime = Long.parseLong(req.param("abortTimeLong", ""));
            } catch (NumberFormatException e) {
                abortTime = 0;
            }
            if (abortTime <= System.currentTimeMillis()) {
                return fail(1, "截止时间必须大于当前时间");
            }
            receivers.remove(req.userId());
            JsonArray images = new JsonArray();
            JsonArray audios = new JsonArray();
            JsonArray attachments = new JsonArray();
            for (Request.Upload f : req.files) {
                String fileId = str(NoticeRoutes.saveUpload(store, f.fileName, f.contentType, f.bytes), "fileId");
                if (f.field.equals("attachments")) {
                    attachments.add(row("fileId", fileId, "fileName", f.fileName, "fileSizeStr", NoticeRoutes.size(f.bytes.length)));
                } else if (f.fileName.toLowerCase().endsWith(".amr")) {
                    audios.add(row("fileId", fileId, "playTime", f.fileName.substring(0, f.fileName.length() - 4)));
                } else {
                    images.add(row("fileId", fileId));
                }
            }
            SimpleDateFormat time = new SimpleDateFormat(NoticeRoutes.TIME);
            String id = store.nextId();
            JsonObject job = row("id", id, "title", req.param("title", ""), "content", req.param("content", ""),
                    "sign", "1".equals(req.param("sign")) ? 1 : 0,
                    "contentType", (images.size() > 0 ? 1 : 0) + (audios.size() > 0 ? 2 : 0) + (attachments.size() > 0 ? 4 : 0),
                    "createrId", req.userId(), "createdTime", time.format(new Date()),
                    "abortTime", time.format(new Date(abortTime)), "uuid", uuid, "remindCount", 0);
            job.add("classIds", classIds);
            job.add("images", images);
            job.add("audios", audios);
            job.add("attachments", attachments);
            store.insert("jobs", job);
            for (String userId : receivers) {
                store.insert("jobSigns", row("jobId", id, "userId", userId, "signStatus", 0, "signDate", ""));
            }
            return ok(null);
        });
    }

    /** The session's role in the current class is teacher (4) or head teacher (12). */
    static boolean isTeacherNow(Store store, Request req) {
        int userType = num(AccountRoutes.account(store, req.user, req.sessionId), "userType");
        return userType == 4 || userType == 12;
    }

    static List<String> classIds(JsonObject job) {
        List<String> ids = new ArrayList<>();
        for (JsonElement e : job.getAsJsonArray("classIds")) {
            ids.add(e.getAsString());
        }
        return ids;
    }

    static String classNames(Store store, JsonObject job) {
        List<String> names = new ArrayList<>();
        for (String classId : classIds(job)) {
            names.add(str(store.find("classes", "classId", classId), "className"));
        }
        return String.join("、", names);
    }

    /** The user's receipt of the homework, or null (also for no homework). */
    static JsonObject receipt(Store store, JsonObject job, String userId) {
        return job == null ? null : store.find("jobSigns", "jobId", str(job, "id"), "userId", userId);
    }

    /** The receipts of the homework with this state. */
    static List<JsonObject> signs(Store store, JsonObject job, int signStatus) {
        return store.findAll("jobSigns", "jobId", str(job, "id"), "signStatus", String.valueOf(signStatus));
    }
}
