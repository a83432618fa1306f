/*
 * Part of the stand-in for the app's backend (test side): the endpoints of the app's start path —
 * log in/out, SMS codes, register, reset password, push token, version check, user agreement — and
 * the current user's school/class list and switch. Shapes as read by LoginActivity, AccountUtils,
 * LanucherActivity/UpdateInfoBean, Regist/NotLogin/EditRegistInfo/EditLoginPassword activities,
 * JsonCallback/ParseNetResponseUtils and SlidingMenuLeftFragment/ChooseSchoolActivity.
 *
 * Tables used: users {userId, mobileNo, password, userName, sex, photo, userMotto, classId (current
 * class), userType (role picked in it, optional), pushToken}, members {userId, classId, userType},
 * classes {classId, schoolId, className, system, createUserId}, schools {schoolId, schoolName},
 * children {parentId, childId}, captchas {mobile, type, code, validated}, sessions; object appVersion.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;
import static stubserver.Store.num;
import static stubserver.Store.row;
import static stubserver.Store.str;

public class AccountRoutes {

    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(final StubServer s) {
        final Store store = s.store();

        s.open("/j_spring_security_check", req -> {
            JsonObject user = store.find("users", "mobileNo", req.param("j_username", ""));
            if (user == null || !str(user, "password").equals(req.param("j_password"))) {
                return fail(1, "用户名或密码错误");
            }
            String pushToken = req.param("pushToken", "");
            if (!pushToken.isEmpty()) {
                user.addProperty("pushToken", pushToken);
            }
            return ok(account(store, user, s.newSession(str(user, "userId"))));
        });

        // AccountUtils.loginOut sends the session as the form field "Cookie"; Request reads both.
        s.open("/j_spring_security_logout", req -> {
            s.endSession(req.sessionId);
            return ok(null);
        });

        // type 0 register, 1 new phone number: the number must be free; 2 reset password: it must exist.
        s.open("/app/captcha/captcha.do", req -> {
            String mobile = req.param("mobile", "");
            String type = req.param("type", "");
            boolean registered = store.find("users", "mobileNo", mobile) != null;
            if (mobile.isEmpty()) {
                return fail(1, "请输入手机号");
            }
            if (registered && (type.equals("0") || type.equals("1"))) {
                return fail(1, "该手机号已注册");
            }
            if (!registered && type.equals("2")) {
                return fail(1, "该手机号未注册");
            }
            JsonObject old = store.find("captchas", "mobile", mobile, "type", type);
            if (old != null) {
                store.remove("captchas", old);
            }
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            store.insert("captchas", row("mobile", mobile, "type", type, "code", code, "validated", 0));
            StubServer.log("SMS code for " + mobile + " (type " + type + "): " + code);
            return ok(null);
        });

        s.open("/app/captcha/captchaValidate.do", req -> {
            JsonObject c = captcha(store, req.param("mobile", ""), req.param("type", ""), req.param("code", ""));
            if (c == null) {
                return fail(1, "验证码错误");
            }
            c.addProperty("validated", 1);
            return ok(null);
        });

        // The register call carries no code: the number must have passed captchaValidate (type 0).
        s.open("/app/open/register.do", req -> {
            String mobile = req.param("mobileNo", "");
            JsonObject c = store.find("captchas", "mobile", mobile, "type", "0", "validated", "1");
            if (store.find("users", "mobileNo", mobile) != null) {
                return fail(1, "该手机号已注册");
            }
            if (c == null) {
                return fail(1, "请先验证手机号");
            }
            if (req.param("userName", "").trim().isEmpty() || req.param("password", "").isEmpty()) {
                return fail(1, "请填写姓名和密码");
            }
            store.remove("captchas", c);
            store.insert("users", row("userId", store.nextId(), "mobileNo", mobile,
                    "password", req.param("password"), "userName", req.param("userName"),
                    "sex", req.param("sex", "男"), "photo", "", "userMotto", "", "classId", ""));
            return ok(null);
        });

        s.open("/app/open/updatePwd.do", req -> {
            String mobile = req.param("mobileNo", "");
            JsonObject user = store.find("users", "mobileNo", mobile);
            if (user == null) {
                return fail(1, "该手机号未注册");
            }
            JsonObject c = captcha(store, mobile, "2", req.param("code", ""));
            if (c == null) {
                return fail(1, "验证码错误");
            }
            String password = req.param("password", "");
            if (password.isEmpty() || !password.equals(req.param("confirmPassword"))) {
                return fail(1, "两次输入的密码不一致");
            }
            store.remove("captchas", c);
            user.addProperty("password", password);
            return ok(null);
        });

        s.route("/app/setPushToken.do", req -> {
            req.user.addProperty("pushToken", req.param("pushToken", ""));
            return ok(null);
        });

        s.open("/app/m/versionCheck.do", req -> {
            JsonObject newest = store.object("appVersion");
            int current;
            try {
                current = Integer.parseInt(req.param("currentVersionCode", "0").trim());
            } catch (NumberFormatException e) {
                current = 0;
            }
            return ok(newest != null && num(newest, "versionCode") > current ? newest : new JsonObject());
        });

        s.open("/html/userAgreement.html", req -> StubServer.html(AGREEMENT));

        // One row per class the user belongs to; active = the current class.
        s.route("/app/userClass/listSchool.do", req -> {
            String current = currentClassId(store, req.user);
            JsonArray list = new JsonArray();
            for (String classId : classIds(store, req.userId())) {
                JsonObject cls = store.find("classes", "classId", classId);
                JsonObject school = store.find("schools", "schoolId", str(cls, "schoolId"));
                JsonObject item = row("schoolId", str(cls, "schoolId"), "schoolName", str(school, "schoolName"),
                        "classId", classId, "className", str(cls, "className"),
                        "active", classId.equals(current) ? 1 : 0, "system", num(cls, "system"),
                        "create", str(cls, "createUserId").equals(req.userId()) ? 1 : 0);
                list.add(item);
            }
            return ok(list);
        });

        // The app sends schoolId (a school id, or the new class id after creating a class); an
        // optional classId picks one class when the user has several in that school.
        s.route("/app/switchSchool.do", req -> {
            String wanted = req.param("classId");
            String target = null;
            for (String classId : classIds(store, req.userId())) {
                String schoolId = str(store.find("classes", "classId", classId), "schoolId");
                if (wanted != null ? classId.equals(wanted)
                        : classId.equals(req.param("schoolId")) || schoolId.equals(req.param("schoolId"))) {
                    target = classId;
                    break;
                }
            }
            if (target == null) {
                return fail(1, "您不在该学校的班级中");
            }
            req.user.addProperty("classId", target);
            req.user.remove("userType");
            return ok(account(store, req.user, req.sessionId));
        });

        // Only a class the user created and that is not verified (system 1) can be deleted.
        s.route("/app/userClass/delete.do", req -> {
            JsonObject cls = store.find("classes", "classId", req.param("classId", ""));
            if (cls == null || num(cls, "system") != 1 || !str(cls, "createUserId").equals(req.userId())) {
                return fail(1, "只能删除自己创建的未认证班级");
            }
            for (JsonObject m : store.findAll("members", "classId", str(cls, "classId"))) {
                store.remove("members", m);
            }
            store.remove("classes", cls);
            if (str(req.user, "classId").equals(str(cls, "classId"))) {
                req.user.addProperty("classId", ""); // own deletion: falls back to the first class held, no 201
            }
            return ok(null);
        });
    }

    /**
     * The account object the app saves (login, switchSchool, status 201): every key LoginActivity,
     * AccountUtils, JsonCallback and ParseNetResponseUtils read. userType is the role in the current
     * class (the one picked in users.userType if still held, else the first); userTypeList lists the
     * roles held in that class.
     */
    public static JsonObject account(Store store, JsonObject user, String jsessionid) {
        String userId = str(user, "userId");
        String classId = currentClassId(store, user);
        List<Integer> roles = new ArrayList<>();
        for (JsonObject m : store.findAll("members", "userId", userId, "classId", classId)) {
            if (!roles.contains(num(m, "userType"))) {
                roles.add(num(m, "userType"));
            }
        }
        int userType = roles.contains(num(user, "userType")) ? num(user, "userType") : roles.isEmpty() ? 0 : roles.get(0);
        JsonArray typeList = new JsonArray();
        for (int type : roles) {
            typeList.add(row("typeId", type, "typeName", typeName(type)));
        }
        int hasChildren = store.findAll("children", "parentId", userId).isEmpty() ? 0 : 1;
        JsonObject a = row("userId", userId, "jsessionid", jsessionid, "userName", str(user, "userName"),
                "sex", str(user, "sex"), "photo", str(user, "photo"), "mobileNo", str(user, "mobileNo"),
                "userMotto", str(user, "userMotto"), "userType", userType, "userTypeNum", roles.size());
        a.add("userTypeList", typeList);
        a.addProperty("status", hasChildren);
        a.addProperty("bindStatus", hasChildren);
        a.addProperty("logStatus", classId.isEmpty() ? 0 : 1);
        a.addProperty("schoolId", str(store.find("classes", "classId", classId), "schoolId"));
        a.addProperty("pushUserId", userId);
        a.addProperty("pushPassword", "123456");
        return a;
    }

    /** The user's current class: users.classId while still a member of it, else the first class held, else "". */
    public static String currentClassId(Store store, JsonObject user) {
        List<String> ids = classIds(store, str(user, "userId"));
        String current = str(user, "classId");
        if (ids.contains(current)) {
            return current;
        }
        return ids.isEmpty() ? "" : ids.get(0);
    }

    /** The classes a user belongs to, in seed order, each once. */
    public static List<String> classIds(Store store, String userId) {
        List<String> ids = new ArrayList<>();
        for (JsonObject m : store.findAll("members", "userId", userId)) {
            if (!ids.contains(str(m, "classId"))) {
                ids.add(str(m, "classId"));
            }
        }
        return ids;
    }

    public static String typeName(int userType) {
        switch (userType) {
            case 1:
                return "学生";
            case 2:
                return "家长";
            case 4:
                return "老师";
            case 12:
                return "班主任";
            default:
                return "用户";
        }
    }

    private static JsonObject captcha(Store store, String mobile, String type, String code) {
        JsonObject c = store.find("captchas", "mobile", mobile, "type", type);
        return c != null && !code.isEmpty() && str(c, "code").equals(code) ? c : null;
    }

    private static final String AGREEMENT = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
            + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>用户使用协议</title></head>\n"
            + "<body><h2>用户使用协议</h2>\n"
            + "<p>欢迎使用本应用。注册或使用本应用即表示您同意本协议。</p>\n"
            + "<p>一、您应提供真实、准确的注册信息，并妥善保管账号和密码。</p>\n"
            + "<p>二、您在使用过程中发布的通知、作业、图片等内容应遵守法律法规，不得侵犯他人权益。</p>\n"
            + "<p>三、我们会保护您和学生的个人信息，仅为学校与家庭之间的沟通使用。</p>\n"
            + "<p>四、如有疑问，请与所在学校联系。</p>\n"
            + "</body></html>\n";
}
