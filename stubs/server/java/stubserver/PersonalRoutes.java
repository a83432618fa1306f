/*
 * Part of the stand-in for the app's backend (test side): the endpoints of the personal part —
 * profile edits (/app/user/save.do, saveAvatar.do, the uploaded avatar served back), roles and role
 * switch (/app/user/listRoles.do, /app/setUserType.do), system messages
 * (/app/sysMsg/list|detail|remove.do), feedback
 * (/app/advice/saveV2.do) and the share page (/app/open/qrCode.do with its images and landing page).
 * Shapes as read by PersonalMainFragment, PersonalInfo*Activity, PersonalMessage*Activity,
 * PersonalOptionActivity and PersonalShareActivity.
 *
 * The parent's children (/app/user/listMyChildrens.do) are answered by LeaveRoutes.
 *
 * Tables used: users, members, captchas (see AccountRoutes); sysMsgs {id, userId, title,
 * content, createdTime, type, hasRead}; uploads {id, contentType, data (base64)}; advices {id,
 * userId, uuid, content, contentType, files [{name, size}]}.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.imageio.ImageIO;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;
import static stubserver.Store.num;
import static stubserver.Store.row;
import static stubserver.Store.str;

public class PersonalRoutes {

    static void register(final StubServer s) {
        final Store store = s.store();

        // jsonStr is written by the app with unquoted keys ({motto:"..."}): Gson's parser reads it leniently.
        s.route("/app/user/save.do", req -> {
            JsonObject json;
            try {
                json = JsonParser.parseString(req.param("jsonStr", "")).getAsJsonObject();
            } catch (RuntimeException e) {
                return fail(1, "参数错误");
            }
            JsonObject user = req.user;
            if (json.has("gender")) {
                user.addProperty("sex", str(json, "gender"));
            } else if (json.has("userName")) {
                if (str(json, "userName").trim().isEmpty()) {
                    return fail(1, "昵称不能为空");
                }
                user.addProperty("userName", str(json, "userName"));
            } else if (json.has("motto")) {
                user.addProperty("userMotto", str(json, "motto"));
            } else if (json.has("mobile")) {
                String mobile = str(json, "mobile");
                JsonObject c = store.find("captchas", "mobile", mobile, "type", "1");
                if (c == null || !str(c, "code").equals(str(json, "captcha"))) {
                    return fail(1, "验证码错误");
                }
                if (store.find("users", "mobileNo", mobile) != null) {
                    return fail(1, "该手机号已注册");
                }
                store.remove("captchas", c);
                user.addProperty("mobileNo", mobile);
            } else if (json.has("password")) {
                if (!str(user, "password").equals(str(json, "oldPassword"))) {
                    return fail(1, "旧密码错误");
                }
                if (str(json, "password").isEmpty() || !str(json, "password").equals(str(json, "confirmPassword"))) {
                    return fail(1, "两次密码输入不一致");
                }
                user.addProperty("password", str(json, "password"));
            } else {
                return fail(1, "参数错误");
            }
            return ok(null);
        });

        // The picture is kept and served back at the URL given as result.
        s.route("/app/user/saveAvatar.do", req -> {
            Request.Upload avatar = null;
            for (Request.Upload u : req.files) {
                if (u.field.equals("avatar")) {
                    avatar = u;
                }
            }
            if (avatar == null || avatar.bytes.length == 0) {
                return fail(1, "请选择头像");
            }
            String id = store.nextId();
            store.insert("uploads", row("id", id, "contentType", avatar.contentType == null ? "image/jpeg" : avatar.contentType,
                    "data", Base64.getEncoder().encodeToString(avatar.bytes)));
            String url = s.baseUrl() + "/app/file/image.do?id=" + id;
            req.user.addProperty("photo", url);
            return ok(url);
        });

        // No session needed: images are loaded by Glide, which sends no cookie.
        s.open("/app/file/image.do", req -> {
            JsonObject file = store.find("uploads", "id", req.param("id", ""));
            if (file == null) {
                return new StubServer.Reply(404, "text/plain;charset=UTF-8", new byte[0]);
            }
            return StubServer.raw(str(file, "contentType"), Base64.getDecoder().decode(str(file, "data")));
        });

        // The roles held in the current class, as the account object gives them.
        s.route("/app/user/listRoles.do", req -> {
            JsonObject account = AccountRoutes.account(store, req.user, req.sessionId);
            JsonObject result = new JsonObject();
            result.add("userTypeNum", account.get("userTypeNum"));
            result.add("userTypeList", account.get("userTypeList"));
            return ok(result);
        });

        // The role must be one the user holds in the current class; later calls (and the account
        // given by login/switchSchool) use it.
        s.route("/app/setUserType.do", req -> {
            String type = req.param("userTypeId", "");
            String classId = AccountRoutes.currentClassId(store, req.user);
            if (store.find("members", "userId", req.userId(), "classId", classId, "userType", type) == null) {
                return fail(1, "您没有该身份");
            }
            req.user.addProperty("userType", Integer.parseInt(type));
            return ok(null);
        });

        // ---- system messages: the user's own, newest first ----

        s.route("/app/sysMsg/list.do", req -> {
            List<JsonObject> all = new ArrayList<>(store.findAll("sysMsgs", "userId", req.userId()));
            Collections.sort(all, new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject a, JsonObject b) {
                    return str(b, "createdTime").compareTo(str(a, "createdTime"));
                }
            });
            int pageSize = Math.max(1, Integer.parseInt(req.param("pageSize", "10")));
            int pageIndex = Math.max(1, Integer.parseInt(req.param("pageIndex", "1")));
            JsonArray data = new JsonArray();
            for (int i = (pageIndex - 1) * pageSize; i < Math.min(all.size(), pageIndex * pageSize); i++) {
                data.add(message(all.get(i)));
            }
            JsonObject result = new JsonObject();
            result.addProperty("pageCount", (all.size() + pageSize - 1) / pageSize);
            result.add("data", data);
            return ok(result);
        });

        s.route("/app/sysMsg/detail.do", req -> {
            JsonObject msg = store.find("sysMsgs", "id", req.param("sysMsgId", ""), "userId", req.userId());
            if (msg == null) {
                return ok(null);
            }
            msg.addProperty("hasRead", 1);
            return ok(message(msg));
        });

        s.route("/app/sysMsg/remove.do", req -> {
            for (String id : req.param("idStr", "").split(",")) {
                JsonObject msg = store.find("sysMsgs", "id", id.trim(), "userId", req.userId());
                if (msg != null) {
                    store.remove("sysMsgs", msg);
                }
            }
            return ok(null);
        });

        // ---- feedback: text and up to four pictures, once per uuid ----

        s.route("/app/advice/saveV2.do", req -> {
            String content = req.param("content", "");
            if (content.trim().isEmpty()) {
                return fail(1, "请输入反馈内容");
            }
            String uuid = req.param("uuid", "");
            if (uuid.isEmpty() || store.find("advices", "uuid", uuid) == null) {
                JsonObject advice = row("id", store.nextId(), "userId", req.userId(), "uuid", uuid,
                        "content", content, "contentType", req.param("contentType", "0"));
                JsonArray files = new JsonArray();
                for (Request.Upload u : req.files) {
                    if (u.field.equals("files")) {
                        files.add(row("name", u.fileName, "size", u.bytes.length));
                    }
                }
                advice.add("files", files);
                store.insert("advices", advice);
            }
            return ok(null);
        });

        // ---- share: the download page, its QR picture and the logo ----

        s.open("/app/open/qrCode.do", req -> {
            JsonObject result = row("code", s.baseUrl() + "/app/open/qrImage.do",
                    "url", s.baseUrl() + "/app/open/download.do",
                    "logo", s.baseUrl() + "/app/open/logo.do");
            return ok(result);
        });

        s.open("/app/open/download.do", req -> StubServer.html(DOWNLOAD));
        s.open("/app/open/qrImage.do", req -> StubServer.raw("image/png",
                picture(s.baseUrl() + "/app/open/download.do")));
        s.open("/app/open/logo.do", req -> StubServer.raw("image/png", picture(null)));
    }

    /** The user's system messages not opened yet (the red dot's sysMsgCount). */
    static int unreadSysMsgs(Store store, String userId) {
        return store.findAll("sysMsgs", "userId", userId, "hasRead", "0").size();
    }

    /** A message as the app reads it (sysMsgs rows carry the owner too). */
    private static JsonObject message(JsonObject msg) {
        JsonObject m = row("id", num(msg, "id"), "title", str(msg, "title"), "content", str(msg, "content"),
                "createdTime", str(msg, "createdTime"), "type", num(msg, "type"), "hasRead", num(msg, "hasRead"));
        return m;
    }

    /** A small PNG: the QR code of the given text, or for null the logo, a blue square. */
    private static byte[] picture(String qr) throws IOException, WriterException {
        int size = 210;
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        BitMatrix code = qr == null ? null : new QRCodeWriter().encode(qr, BarcodeFormat.QR_CODE, size, size);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                img.setRGB(x, y, code == null ? 0x37AEFF : code.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static final String DOWNLOAD = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
            + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>下载乐学学</title></head>\n"
            + "<body><h2>乐学学</h2>\n<p>家校信息 即时传达 校园资讯 尽在掌握</p>\n"
            + "<p><a href=\"download/lxx.apk\">下载安卓版</a></p>\n</body></html>\n";
}
