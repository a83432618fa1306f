/*
 * Part of the stand-in for the app's backend (test side): the leave requests' endpoints — the lists
 * (mine / to approve), apply with photos, the approvers of a student's classes and the search by
 * name, the detail with its approval records, agree / refuse / transfer, revoke — plus the parent's
 * children (/app/user/listMyChildrens.do, which the personal part answers the same way) and the
 * uploaded photos served back (/app/leave/file.do, no session: Glide loads them without the cookie).
 * Shapes as read by AskForLeaveListStudentOrParentActivity (LeaveListBean), EditLeaveNoteActivity
 * (ListChildResponse), ChooseApproverActivity / TransferToOtherTeacherActivity (Approvers) and
 * LeaveDetailsActivity (LeaveDetailsBean, RecordListBean).
 *
 * Tables used: leaves {leaveId, applyUserId, leaveUserId, approveUserId, applyType 0 事假|1 病假|2 其它,
 * startTime, endTime (epoch ms), days, applyContent, contentType, uuid, status, createdTime, images
 * [{fileUrl, thumbUrl}], records [{userId, approvalType, approvalTypeMean, remark, operatorDate}]},
 * leaveFiles {fileId, fileName, contentType, data (base64)}, and AccountRoutes' users, members,
 * classes, children.
 * status: 1 待审批, 5 已转交 (both still wait for the current approver), 0 已同意, 3 已拒绝, 2 已撤销;
 * approvalStatus sent by the approver: 0 agree, 3 refuse, 5 transfer to turnUserId.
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

import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;
import static stubserver.Store.num;
import static stubserver.Store.row;
import static stubserver.Store.str;

public class LeaveRoutes {

    static final String FILE_PATH = "/app/leave/file.do";

    static void register(final StubServer s) {
        final Store store = s.store();

        // type 0: the requests the user made or that are for the user; type 1: the requests the user
        // approves now or has handled. Newest first, paged (pageIndex from 1).
        s.route("/app/leave/listLeave.do", req -> {
            String me = req.userId();
            boolean toApprove = "1".equals(req.param("type"));
            List<JsonObject> mine = new ArrayList<>();
            for (JsonElement e : store.table("leaves")) {
                JsonObject leave = e.getAsJsonObject();
                if (toApprove ? str(leave, "approveUserId").equals(me) || handledBy(leave, me)
                        : str(leave, "applyUserId").equals(me) || str(leave, "leaveUserId").equals(me)) {
                    mine.add(leave);
                }
            }
            Collections.sort(mine, new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject a, JsonObject b) {
                    return Long.compare(Long.parseLong(str(b, "leaveId")), Long.parseLong(str(a, "leaveId")));
                }
            });
            int pageSize = Math.max(1, Integer.parseInt(req.param("pageSize", "20")));
            int pageIndex = Math.max(1, Integer.parseInt(req.param("pageIndex", "1")));
            JsonArray data = new JsonArray();
            for (int i = (pageIndex - 1) * pageSize; i < Math.min(mine.size(), pageIndex * pageSize); i++) {
                JsonObject leave = mine.get(i);
                JsonObject leaveUser = user(store, str(leave, "leaveUserId"));
                data.add(row("leaveId", Long.parseLong(str(leave, "leaveId")), "title", title(leaveUser),
                        "content", str(leave, "applyContent"), "status", num(leave, "status"),
                        "statusMean", statusMean(num(leave, "status")), "applyType", str(leave, "applyType"),
                        "avatar", str(leaveUser, "photo"), "createdTime", str(leave, "createdTime")));
            }
            JsonObject result = row("pageCount", (mine.size() + pageSize - 1) / pageSize, "recordCount", mine.size(),
                    "pageIndex", pageIndex, "pageSize", pageSize);
            result.add("data", data);
            return ok(result);
        });

        // A new request, waiting for approveUserId. The leave is the user's own or a child's; a
        // resend with the same uuid stores nothing more.
        s.route("/app/leave/saveV2.do", req -> {
            String me = req.userId();
            String uuid = req.param("uuid", "");
            if (!uuid.isEmpty() && store.find("leaves", "uuid", uuid) != null) {
                return ok(null);
            }
            String leaveUserId = req.param("leaveUserId", "");
            if (!leaveUserId.equals(me) && store.find("children", "parentId", me, "childId", leaveUserId) == null) {
                return fail(1, "请选择请假的人");
            }
            String approveUserId = req.param("approveUserId", "");
            if (!teachersOf(store, classesOf(store, leaveUserId)).contains(approveUserId)) {
                return fail(1, "请选择审批人");
            }
            long start;
            long end;
            try {
                start = Long.parseLong(req.param("startTime", ""));
                end = Long.parseLong(req.param("endTime", ""));
            } catch (NumberFormatException e) {
                return fail(1, "请选择请假时间");
            }
            if (end <= start || req.param("applyContent", "").trim().isEmpty()) {
                return fail(1, "请填写请假时间和事由");
            }
            String applyType = req.param("applyType", "");
            if (!applyType.matches("[012]")) {
                return fail(1, "请选择请假类型");
            }
            JsonArray images = new JsonArray();
            for (Request.Upload f : req.files) {
                if (f.field.equals("files")) {
                    JsonObject file = store.insert("leaveFiles", row("fileId", store.nextId(), "fileName", f.fileName,
                            "contentType", f.contentType == null ? "" : f.contentType,
                            "data", Base64.getEncoder().encodeToString(f.bytes)));
                    String url = s.baseUrl() + FILE_PATH + "?fileId=" + str(file, "fileId");
                    images.add(row("fileUrl", url, "thumbUrl", url));
                }
            }
            JsonObject leave = row("leaveId", store.nextId(), "applyUserId", me, "leaveUserId", leaveUserId,
                    "approveUserId", approveUserId, "applyType", applyType, "startTime", start, "endTime", end,
                    "days", req.param("days", ""), "applyContent", req.param("applyContent", "").trim(),
                    "contentType", images.size() > 0 ? 1 : 0, "uuid", uuid, "status", 1, "createdTime", now());
            leave.add("images", images);
            leave.add("records", new JsonArray());
            addRecord(leave, me, 1, "发起申请", "");
            store.insert("leaves", leave);
            return ok(null);
        });

        s.route("/app/user/listMyChildrens.do", req -> {
            JsonArray list = new JsonArray();
            for (JsonObject c : store.findAll("children", "parentId", req.userId())) {
                JsonObject child = user(store, str(c, "childId"));
                list.add(row("userId", str(c, "childId"), "userName", str(child, "userName"), "avatar", str(child, "photo")));
            }
            return ok(list);
        });

        // applyUserId: the teachers and head teachers of that student's classes; leaveId: the same
        // for the request's student, without its current approver (whom to transfer to).
        s.route("/app/leave/listApprovalList.do", req -> {
            String leaveId = req.param("leaveId");
            List<String> ids;
            if (leaveId != null) {
                JsonObject leave = store.find("leaves", "leaveId", leaveId);
                if (leave == null) {
                    return fail(1, "请假不存在");
                }
                ids = teachersOf(store, classesOf(store, str(leave, "leaveUserId")));
                ids.remove(str(leave, "approveUserId"));
            } else {
                ids = teachersOf(store, classesOf(store, req.param("applyUserId", "")));
            }
            return ok(approvers(store, ids));
        });

        // The teachers of the user's school whose name holds the text, the user left out.
        s.route("/app/leave/searchApproval.do", req -> {
            String name = req.param("name", "").trim();
            String schoolId = str(store.find("classes", "classId", AccountRoutes.currentClassId(store, req.user)), "schoolId");
            List<String> classIds = new ArrayList<>();
            for (JsonObject cls : store.findAll("classes", "schoolId", schoolId)) {
                classIds.add(str(cls, "classId"));
            }
            List<String> ids = new ArrayList<>();
            for (String id : teachersOf(store, classIds)) {
                if (!id.equals(req.userId()) && !name.isEmpty() && str(user(store, id), "userName").contains(name)) {
                    ids.add(id);
                }
            }
            return ok(approvers(store, ids));
        });

        // The request with its photos and records, for its applicant, its student, its approver and
        // whoever handled it.
        s.route("/app/leave/detailLeave.do", req -> {
            JsonObject leave = store.find("leaves", "leaveId", req.param("leaveId", ""));
            String me = req.userId();
            if (leave == null) {
                return fail(1, "请假不存在");
            }
            if (!me.equals(str(leave, "applyUserId")) && !me.equals(str(leave, "leaveUserId"))
                    && !me.equals(str(leave, "approveUserId")) && !handledBy(leave, me)) {
                return fail(1, "您无权查看该请假");
            }
            JsonObject leaveUser = user(store, str(leave, "leaveUserId"));
            JsonObject approver = user(store, str(leave, "approveUserId"));
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            JsonObject result = row("leaveId", Long.parseLong(str(leave, "leaveId")), "title", title(leaveUser),
                    "applyType", str(leave, "applyType"), "applyTypeMean", applyTypeMean(str(leave, "applyType")),
                    "startTime", format.format(new Date(leave.get("startTime").getAsLong())),
                    "endTime", format.format(new Date(leave.get("endTime").getAsLong())),
                    "days", str(leave, "days"), "applyContent", str(leave, "applyContent"),
                    "contentType", num(leave, "contentType"), "status", num(leave, "status"),
                    "statusMean", statusMean(num(leave, "status")), "createdTime", str(leave, "createdTime"),
                    "applyUserId", Long.parseLong(str(leave, "applyUserId")),
                    "applyUserName", str(user(store, str(leave, "applyUserId")), "userName"),
                    "avatar", str(leaveUser, "photo"), "leaveUserId", Long.parseLong(str(leave, "leaveUserId")),
                    "leaveUserName", str(leaveUser, "userName"),
                    "approveUserId", Long.parseLong(str(leave, "approveUserId")), "approveUserName", str(approver, "userName"));
            result.add("images", leave.get("images"));
            JsonArray records = new JsonArray();
            for (JsonElement e : leave.getAsJsonArray("records")) {
                JsonObject r = e.getAsJsonObject();
                JsonObject who = user(store, str(r, "userId"));
                records.add(row("userId", Long.parseLong(str(r, "userId")), "userName", str(who, "userName"),
                        "avatar", str(who, "photo"), "operatorDate", str(r, "operatorDate"),
                        "approvalType", num(r, "approvalType"), "approvalTypeMean", str(r, "approvalTypeMean"),
                        "remark", str(r, "remark")));
            }
            result.add("recordList", records);
            return ok(result);
        });

        // Only the current approver of a waiting request: agree (0), refuse (3), or transfer (5) to
        // another teacher of the student's classes or of the school, who then approves it.
        s.route("/app/leave/updateApproval.do", req -> {
            JsonObject leave = store.find("leaves", "leaveId", req.param("leaveId", ""));
            String me = req.userId();
            if (leave == null) {
                return fail(1, "请假不存在");
            }
            if (!me.equals(str(leave, "approveUserId")) || !waiting(leave)) {
                return fail(1, "该请假已处理");
            }
            String remark = req.param("remark", "");
            switch (req.param("approvalStatus", "")) {
                case "0":
                    leave.addProperty("status", 0);
                    addRecord(leave, me, 0, "同意", remark);
                    return ok(null);
                case "3":
                    leave.addProperty("status", 3);
                    addRecord(leave, me, 3, "拒绝", remark);
                    return ok(null);
                case "5":
                    String turnUserId = req.param("turnUserId", "");
                    if (turnUserId.equals(me) || !isTeacher(store, turnUserId)) {
                        return fail(1, "请选择转交的老师");
                    }
                    leave.addProperty("status", 5);
                    leave.addProperty("approveUserId", turnUserId);
                    addRecord(leave, me, 5, "转交给" + str(user(store, turnUserId), "userName"), remark);
                    return ok(null);
                default:
                    return fail(1, "审批状态错误");
            }
        });

        // The applicant takes back a request still waiting.
        s.route("/app/leave/remove.do", req -> {
            JsonObject leave = store.find("leaves", "leaveId", req.param("leaveId", ""));
            if (leave == null || !req.userId().equals(str(leave, "applyUserId"))) {
                return fail(1, "请假不存在");
            }
            if (!waiting(leave)) {
                return fail(1, "该请假已处理，不能撤销");
            }
            leave.addProperty("status", 2);
            addRecord(leave, req.userId(), 2, "撤销", "");
            return ok(null);
        });

        s.open(FILE_PATH, req -> {
            JsonObject file = store.find("leaveFiles", "fileId", req.param("fileId", ""));
            if (file == null) {
                return new StubServer.Reply(404, "text/plain;charset=UTF-8", new byte[0]);
            }
            String type = str(file, "contentType");
            return StubServer.raw(type.isEmpty() ? "application/octet-stream" : type,
                    Base64.getDecoder().decode(str(file, "data")));
        });
    }

    private static boolean waiting(JsonObject leave) {
        int status = num(leave, "status");
        return status == 1 || status == 5;
    }

    /** Whether the user agreed to, refused or transferred the request. */
    private static boolean handledBy(JsonObject leave, String userId) {
        for (JsonElement e : leave.getAsJsonArray("records")) {
            JsonObject r = e.getAsJsonObject();
            int type = num(r, "approvalType");
            if (str(r, "userId").equals(userId) && (type == 0 || type == 3 || type == 5)) {
                return true;
            }
        }
        return false;
    }

    private static void addRecord(JsonObject leave, String userId, int approvalType, String mean, String remark) {
        leave.getAsJsonArray("records").add(row("userId", userId, "approvalType", approvalType,
                "approvalTypeMean", mean, "remark", remark, "operatorDate", now()));
    }

    private static List<String> classesOf(Store store, String userId) {
        return AccountRoutes.classIds(store, userId);
    }

    /** The teachers and head teachers of these classes, each once. */
    private static List<String> teachersOf(Store store, List<String> classIds) {
        List<String> ids = new ArrayList<>();
        for (String classId : classIds) {
            for (JsonObject m : store.findAll("members", "classId", classId)) {
                int type = num(m, "userType");
                if ((type == 4 || type == 12) && !ids.contains(str(m, "userId"))) {
                    ids.add(str(m, "userId"));
                }
            }
        }
        return ids;
    }

    private static boolean isTeacher(Store store, String userId) {
        return store.find("members", "userId", userId, "userType", "4") != null
                || store.find("members", "userId", userId, "userType", "12") != null;
    }

    private static JsonArray approvers(Store store, List<String> ids) {
        JsonArray list = new JsonArray();
        for (String id : ids) {
            JsonObject u = user(store, id);
            list.add(row("userId", Long.parseLong(id), "userName", str(u, "userName"), "avatar", str(u, "photo"),
                    "mobileNo", str(u, "mobileNo")));
        }
        return list;
    }

    private static JsonObject user(Store store, String userId) {
        return store.find("users", "userId", userId);
    }

    private static String title(JsonObject leaveUser) {
        return str(leaveUser, "userName") + "的请假";
    }

    static String statusMean(int status) {
        switch (status) {
            case 0:
                return "已同意";
            case 1:
                return "待审批";
            case 2:
                return "已撤销";
            case 3:
                return "已拒绝";
            case 5:
                return "已转交";
            default:
                return "";
        }
    }

    private static String applyTypeMean(String applyType) {
        switch (applyType) {
            case "0":
                return "事假";
            case "1":
                return "病假";
            default:
                return "其它";
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }
}
