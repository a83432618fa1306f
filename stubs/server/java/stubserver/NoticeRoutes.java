/*
 * Part of the stand-in for the app's backend (test side): notices — the sent/received notice box
 * (listMessageV2), search (listMessage), detail, sign, remind, the recipients a sender may choose
 * (senderObjectList), sending a notice with photos, a voice clip and attachments (saveV3, multipart),
 * an attachment's PDF (detailPDF) — and the uploaded files, kept and served back at public URLs
 * (/upload/file.do, no session: Glide, MediaPlayer and the download read them without the cookie).
 * Shapes as read by NoticeSendFragment/NoticeReceiveFragment/NoticeParentListActivity (NB_Services),
 * NoticeSearchActivity (NB_Service), the three detail screens (NoticeDetailBean),
 * NoticeChoosePersonsActivity (NoticeChooseBean), EditNoticeActivity and FileDownActivity.
 *
 * Tables used: notices {id, title, content, sign 0|1, contentType (bit set: 1 photos, 2 voice,
 * 4 files), createrId, createdTime "yyyy-MM-dd HH:mm", className, receiversName, uuid, remindCount,
 * images [{fileId}], audios [{fileId, playTime}], attachments [{fileId, fileName, fileSizeStr}]} (the
 * files' URLs are added when sent out), receipts {msgId, userId, signStatus 0|1, signDate}, uploads {fileId, fileName,
 * contentType, data (base64), pdfId (its PDF rendition)}; AccountRoutes' users, members, classes.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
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

public class NoticeRoutes {

    static final String TIME = "yyyy-MM-dd HH:mm";
    static final String UPLOAD_PATH = "/upload/file.do";

    static void register(final StubServer s) {
        final Store store = s.store();

        // type 0: the notices I sent, 1: those I received; newest first, pageSize a page.
        s.route("/app/msg/listMessageV2.do", req -> {
            JsonArray data = new JsonArray();
            List<JsonObject> mine = box(store, req.userId(), req.param("type", "0"));
            int[] page = page(req, mine.size());
            for (JsonObject n : mine.subList(page[0], page[1])) {
                JsonObject item = row("id", Long.parseLong(str(n, "id")), "title", str(n, "title"),
                        "content", str(n, "content"), "createdTime", str(n, "createdTime"), "sign", num(n, "sign"),
                        "signStatus", signStatus(store, n, req.userId()), "signCount", signed(store, n, 1).size(),
                        "receiverCount", store.findAll("receipts", "msgId", str(n, "id")).size(),
                        "contentType", num(n, "contentType"), "createrId", str(n, "createrId"));
                item.add("images", urls(s, store, n, "images"));
                item.add("audios", urls(s, store, n, "audios"));
                data.add(item);
            }
            return ok(pageOf(page[2], mine.size(), data));
        });

        // Search: searchStr in title or content, dateType 0 all, 1 a month, 2 three months, 3 half a
        // year, 4 a year. contentType in the older 0-6 code these rows are drawn by.
        s.route("/app/msg/listMessage.do", req -> {
            String text = req.param("searchStr", "").trim();
            Date since = since(req.param("dateType", "0"));
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject n : box(store, req.userId(), req.param("type", "0"))) {
                boolean hasText = str(n, "title").contains(text) || str(n, "content").contains(text);
                if (hasText && (since == null || !created(n).before(since))) {
                    found.add(n);
                }
            }
            JsonArray data = new JsonArray();
            int[] page = page(req, found.size());
            for (JsonObject n : found.subList(page[0], page[1])) {
                JsonObject receipt = store.find("receipts", "msgId", str(n, "id"), "userId", req.userId());
                JsonObject creater = store.find("users", "userId", str(n, "createrId"));
                JsonObject item = row("id", str(n, "id"), "title", str(n, "title"), "content", str(n, "content"),
                        "createdTime", str(n, "createdTime"), "createrName", str(creater, "userName"),
                        "receiversName", str(n, "receiversName"), "contentType", String.valueOf(oldContentType(n)),
                        "type", "1", "sign", String.valueOf(num(n, "sign")), "signNum", signed(store, n, 1).size(),
                        "unSignNum", signed(store, n, 0).size(), "status", "1",
                        "receiverState", receipt == null ? "" : String.valueOf(num(receipt, "signStatus")));
                item.add("images", urls(s, store, n, "images"));
                item.add("audios", urls(s, store, n, "audios"));
                data.add(item);
            }
            return ok(pageOf(page[2], found.size(), data));
        });

        // For its sender and its receivers only.
        s.route("/app/msg/detail.do", req -> {
            JsonObject n = store.find("notices", "id", req.param("msgId", ""));
            if (n == null || !(str(n, "createrId").equals(req.userId())
                    || store.find("receipts", "msgId", str(n, "id"), "userId", req.userId()) != null)) {
                return fail(1, "通知不存在");
            }
            JsonObject creater = store.find("users", "userId", str(n, "createrId"));
            JsonObject d = row("id", Long.parseLong(str(n, "id")), "title", str(n, "title"), "content", str(n, "content"),
                    "contentType", num(n, "contentType"), "abortTime", "", "createdTime", str(n, "createdTime"),
                    "className", str(n, "className"), "createrName", str(creater, "userName"),
                    "createrId", str(n, "createrId"), "remindCount", num(n, "remindCount"),
                    "avatar", str(creater, "photo"), "sign", num(n, "sign"),
                    "signStatus", signStatus(store, n, req.userId()));
            d.add("signList", people(store, signed(store, n, 1)));
            d.add("unSignList", people(store, signed(store, n, 0)));
            d.add("videos", new JsonArray());
            d.add("images", urls(s, store, n, "images"));
            d.add("audios", urls(s, store, n, "audios"));
            d.add("attachments", urls(s, store, n, "attachments"));
            return ok(d);
        });

        // Signing again is no error.
        s.route("/app/msg/signMsg.do", req -> {
            JsonObject receipt = store.find("receipts", "msgId", req.param("msgId", ""), "userId", req.userId());
            if (receipt == null) {
                return fail(1, "您不是该通知的接收人");
            }
            if (num(receipt, "signStatus") == 0) {
                receipt.addProperty("signStatus", 1);
                receipt.addProperty("signDate", new SimpleDateFormat(TIME).format(new Date()));
            }
            return ok(null);
        });

        // The sender reminds those who have not signed (counted; the app offers it twice).
        s.route("/app/msg/remindMsg.do", req -> {
            JsonObject n = store.find("notices", "id", req.param("msgId", ""), "createrId", req.userId());
            if (n == null) {
                return fail(1, "通知不存在");
            }
            n.addProperty("remindCount", num(n, "remindCount") + 1);
            return ok(null);
        });

        // The classes the user teaches with their parents and students, and the school's other teachers.
        s.route("/app/msg/senderObjectList.do", req -> {
            JsonArray classes = new JsonArray();
            Set<String> schools = new LinkedHashSet<>();
            for (String classId : AccountRoutes.classIds(store, req.userId())) {
                if (!isTeacher(store, req.userId(), classId)) {
                    continue;
                }
                JsonObject cls = store.find("classes", "classId", classId);
                schools.add(str(cls, "schoolId"));
                JsonObject c = row("classId", classId, "className", str(cls, "className"));
                c.add("parents", members(store, classId, "2"));
                c.add("students", members(store, classId, "1"));
                classes.add(c);
            }
            Set<String> teacherIds = new LinkedHashSet<>();
            for (JsonObject cls : store.findAll("classes")) {
                if (schools.contains(str(cls, "schoolId"))) {
                    for (JsonObject m : store.findAll("members", "classId", str(cls, "classId"))) {
                        if ((num(m, "userType") == 4 || num(m, "userType") == 12) && !str(m, "userId").equals(req.userId())) {
                            teacherIds.add(str(m, "userId"));
                        }
                    }
                }
            }
            JsonArray teachers = new JsonArray();
            for (String userId : teacherIds) {
                teachers.add(user(store, userId));
            }
            JsonObject result = new JsonObject();
            result.add("classes", classes);
            result.add("teachers", teachers);
            return ok(result);
        });

        // A new notice: jsonStr {"receiverArray":[{classId, parentGroup, studentGroup, userIds}],
        // "teacher":[ids]}; files = photos and the voice clip ("<seconds>.amr"), attachments = documents.
        s.route("/app/msg/saveV3.do", req -> {
            String uuid = req.param("uuid", "");
            if (!uuid.isEmpty() && store.find("notices", "uuid", uuid, "createrId", req.userId()) != null) {
                return ok(null);
            }
            JsonObject json;
            try {
                json = JsonParser.parseString(req.param("jsonStr", "")).getAsJsonObject();
            } catch (RuntimeException e) {
                return fail(1, "发送对象有误");
            }
            Set<String> receivers = new LinkedHashSet<>();
            List<String> classNames = new ArrayList<>();
            JsonArray receiverArray = json.has("receiverArray") ? json.getAsJsonArray("receiverArray") : new JsonArray();
            for (JsonElement e : receiverArray) {
                JsonObject r = e.getAsJsonObject();
                String classId = r.get("classId").getAsString();
                if (!isTeacher(store, req.userId(), classId)) {
                    return fail(1, "您不是该班级的老师");
                }
                int before = receivers.size();
                for (String[] group : new String[][]{{"parentGroup", "2"}, {"studentGroup", "1"}}) {
                    if (r.has(group[0]) && r.get(group[0]).getAsInt() == 1) {
                        for (JsonObject m : store.findAll("members", "classId", classId, "userType", group[1])) {
                            receivers.add(str(m, "userId"));
                        }
                    }
                }
                if (r.has("userIds")) {
                    for (JsonElement id : r.getAsJsonArray("userIds")) {
                        receivers.add(id.getAsString());
                    }
                }
                if (receivers.size() > before) {
                    classNames.add(str(store.find("classes", "classId", classId), "className"));
                }
            }
            if (json.has("teacher")) {
                for (JsonElement id : json.getAsJsonArray("teacher")) {
                    receivers.add(id.getAsString());
                }
            }
            receivers.remove(req.userId());
            if (receivers.isEmpty()) {
                return fail(1, "请选择发送对象");
            }
            JsonArray images = new JsonArray();
            JsonArray audios = new JsonArray();
            JsonArray attachments = new JsonArray();
            for (Request.Upload f : req.files) {
                String fileId = str(saveUpload(store, f.fileName, f.contentType, f.bytes), "fileId");
                if (f.field.equals("attachments")) {
                    attachments.add(row("fileId", fileId, "fileName", f.fileName, "fileSizeStr", size(f.bytes.length)));
                } else if (f.fileName.toLowerCase().endsWith(".amr")) {
                    audios.add(row("fileId", fileId, "playTime", f.fileName.substring(0, f.fileName.length() - 4)));
                } else {
                    images.add(row("fileId", fileId));
                }
            }
            String id = store.nextId();
            JsonObject n = row("id", id, "title", req.param("title", ""), "content", req.param("content", ""),
                    "sign", "1".equals(req.param("sign")) ? 1 : 0,
                    "contentType", (images.size() > 0 ? 1 : 0) + (audios.size() > 0 ? 2 : 0) + (attachments.size() > 0 ? 4 : 0),
                    "createrId", req.userId(), "createdTime", new SimpleDateFormat(TIME).format(new Date()),
                    "className", classNames.isEmpty() ? str(store.find("classes", "classId",
                            AccountRoutes.currentClassId(store, req.user)), "className") : String.join("、", classNames),
                    "receiversName", req.param("receiversName", ""), "uuid", uuid, "remindCount", 0);
            n.add("images", images);
            n.add("audios", audios);
            n.add("attachments", attachments);
            store.insert("notices", n);
            for (String userId : receivers) {
                store.insert("receipts", row("msgId", id, "userId", userId, "signStatus", 0, "signDate", ""));
            }
            return ok(null);
        });

        // The URL of an attachment as PDF: the file itself, or a PDF made for a document once.
        s.route("/app/file/detailPDF.do", req -> {
            JsonObject upload = store.find("uploads", "fileId", req.param("fileId", ""));
            if (upload == null) {
                return ok("");
            }
            if (!str(upload, "fileName").toLowerCase().endsWith(".pdf")) {
                JsonObject pdf = store.find("uploads", "fileId", str(upload, "pdfId"));
                if (pdf == null) {
                    String name = str(upload, "fileName");
                    pdf = saveUpload(store, name.substring(0, Math.max(0, name.lastIndexOf('.'))) + ".pdf",
                            "application/pdf", pdf(name));
                    upload.addProperty("pdfId", str(pdf, "fileId"));
                }
                upload = pdf;
            }
            return ok(fileUrl(s, upload));
        });

        s.open(UPLOAD_PATH, req -> {
            JsonObject upload = store.find("uploads", "fileId", req.param("id", ""));
            if (upload == null) {
                return new StubServer.Reply(404, "text/plain", new byte[0]);
            }
            String type = str(upload, "contentType");
            return StubServer.raw(type.isEmpty() ? "application/octet-stream" : type,
                    Base64.getDecoder().decode(str(upload, "data")));
        });
    }

    // ---- uploaded files ----

    /** Keeps an uploaded file; other parts may keep theirs here too. */
    public static JsonObject saveUpload(Store store, String fileName, String contentType, byte[] bytes) {
        return store.insert("uploads", row("fileId", store.nextId(), "fileName", fileName,
                "contentType", contentType == null ? "" : contentType, "data", Base64.getEncoder().encodeToString(bytes)));
    }

    /** A notice's images, audios or attachments as sent: each with its file's URL (images also as thumbUrl). */
    static JsonArray urls(StubServer s, Store store, JsonObject n, String key) {
        JsonArray list = new JsonArray();
        for (JsonElement e : n.getAsJsonArray(key)) {
            JsonObject item = e.getAsJsonObject().deepCopy();
            String url = fileUrl(s, store.find("uploads", "fileId", str(item, "fileId")));
            item.addProperty("fileUrl", url);
            if (key.equals("images")) {
                item.addProperty("thumbUrl", url);
            }
            list.add(item);
        }
        return list;
    }

    /** Its public URL; it ends with the file's name (the app checks an attachment's for ".pdf"). */
    public static String fileUrl(StubServer s, JsonObject upload) {
        try {
            return s.baseUrl() + UPLOAD_PATH + "?id=" + str(upload, "fileId") + "&name="
                    + URLEncoder.encode(str(upload, "fileName"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** "1.50K" as the app shows file sizes. */
    static String size(long bytes) {
        if (bytes < 1024) {
            return String.format("%.2fB", (double) bytes);
        } else if (bytes < 1024 * 1024) {
            return String.format("%.2fK", bytes / 1024.0);
        }
        return String.format("%.2fM", bytes / 1024.0 / 1024.0);
    }

    /** A one-page PDF naming the document it stands for. */
    static byte[] pdf(String title) {
        String text = "(" + title.replaceAll("[^\\x20-\\x7e]", "?").replace("(", "[").replace(")", "]") + ")";
        String stream = "BT /F1 18 Tf 72 720 Td " + text + " Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.length; i++) {
            offsets.add(out.length());
            out.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = out.length();
        out.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            out.append(String.format("%010d 00000 n \n", offset));
        }
        out.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return out.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    // ---- notices ----

    /** type "0": the user's sent notices, else those the user received; newest first. */
    static List<JsonObject> box(Store store, String userId, String type) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject n : store.findAll("notices")) {
            if ("0".equals(type) ? str(n, "createrId").equals(userId)
                    : store.find("receipts", "msgId", str(n, "id"), "userId", userId) != null) {
                list.add(n);
            }
        }
        Collections.sort(list, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                int byTime = created(b).compareTo(created(a));
                return byTime != 0 ? byTime : Long.compare(Long.parseLong(str(b, "id")), Long.parseLong(str(a, "id")));
            }
        });
        return list;
    }

    /** {from, to, pageCount} of the page asked for (pageIndex from 1). */
    static int[] page(Request req, int total) {
        int size = Math.max(1, Integer.parseInt(req.param("pageSize", "10")));
        int index = Math.max(1, Integer.parseInt(req.param("pageIndex", "1")));
        int from = Math.min(total, (index - 1) * size);
        return new int[]{from, Math.min(total, from + size), (total + size - 1) / size};
    }

    static JsonObject pageOf(int pageCount, int recordCount, JsonArray data) {
        JsonObject o = row("pageCount", pageCount, "recordCount", recordCount);
        o.add("data", data);
        return o;
    }

    static Date created(JsonObject n) {
        try {
            return new SimpleDateFormat(TIME).parse(str(n, "createdTime"));
        } catch (ParseException e) {
            return new Date(0);
        }
    }

    /** The start of the search range, null for all. */
    static Date since(String dateType) {
        int[] months = {0, 1, 3, 6, 12};
        int i = "1234".contains(dateType) && dateType.length() == 1 ? Integer.parseInt(dateType) : 0;
        if (i == 0) {
            return null;
        }
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, -months[i]);
        return c.getTime();
    }

    /** 0 text, 1 text+images, 2 text+voice, 3 text+images+voice, 4 images, 5 voice, 6 voice+images. */
    static int oldContentType(JsonObject n) {
        boolean images = (num(n, "contentType") & 1) != 0;
        boolean voice = (num(n, "contentType") & 2) != 0;
        boolean text = !str(n, "content").isEmpty() || (!images && !voice);
        if (text) {
            return (images ? 1 : 0) + (voice ? 2 : 0);
        }
        return images && voice ? 6 : images ? 4 : 5;
    }

    /** The user's own sign state as a receiver (0 when not one). */
    static int signStatus(Store store, JsonObject n, String userId) {
        JsonObject receipt = store.find("receipts", "msgId", str(n, "id"), "userId", userId);
        return receipt == null ? 0 : num(receipt, "signStatus");
    }

    /** The receipts of a notice with this sign state. */
    static List<JsonObject> signed(Store store, JsonObject n, int signStatus) {
        return store.findAll("receipts", "msgId", str(n, "id"), "signStatus", String.valueOf(signStatus));
    }

    static JsonArray people(Store store, List<JsonObject> receipts) {
        JsonArray list = new JsonArray();
        for (JsonObject r : receipts) {
            JsonObject u = store.find("users", "userId", str(r, "userId"));
            list.add(row("userId", str(u, "userId"), "userName", str(u, "userName"), "avatar", str(u, "photo"),
                    "userTypeName", typeName(store, str(u, "userId")), "signDate", str(r, "signDate"),
                    "mobile", str(u, "mobileNo")));
        }
        return list;
    }

    /** The roles a user holds, e.g. "家长" or "老师/家长". */
    static String typeName(Store store, String userId) {
        Set<String> names = new LinkedHashSet<>();
        for (JsonObject m : store.findAll("members", "userId", userId)) {
            names.add(AccountRoutes.typeName(num(m, "userType")));
        }
        return String.join("/", names);
    }

    static boolean isTeacher(Store store, String userId, String classId) {
        return store.find("members", "userId", userId, "classId", classId, "userType", "4") != null
                || store.find("members", "userId", userId, "classId", classId, "userType", "12") != null;
    }

    static JsonArray members(Store store, String classId, String userType) {
        JsonArray list = new JsonArray();
        for (JsonObject m : store.findAll("members", "classId", classId, "userType", userType)) {
            list.add(user(store, str(m, "userId")));
        }
        return list;
    }

    static JsonObject user(Store store, String userId) {
        JsonObject u = store.find("users", "userId", userId);
        return row("userId", userId, "userName", str(u, "userName"), "avatar", str(u, "photo"));
    }
}
