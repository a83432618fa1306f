/*
 * Part of the stand-in for the app's backend (test side): group chats (/app/group/*) and the people
 * offered for one (/app/people/chooseGropChatUser.do). Shapes as read by IMChoosePersonsActivity
 * (ClassesBean, GroupInfoBean), AddressChatRoomActivity (ChatRoomItemListBean, whole body),
 * ImChatRoomDetailActivity (GroupDetailsBean) and IMEidtGroupNameActivity; the status-only calls
 * answer status 0 when done.
 *
 * Tables used: imGroups {groupId, easemobId (the group's IM id), groupName, logo, description,
 * createUserId, isPublic}, imGroupMembers {groupId, userId}; read: users, members (the caller's
 * classes and their people), friends {userId, friendId} (one row per direction).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;
import static stubserver.Store.num;
import static stubserver.Store.row;
import static stubserver.Store.str;

public class ImRoutes {

    static void register(final StubServer s) {
        final Store store = s.store();

        // The caller's classes with their teachers, parents and students, and the caller's friends;
        // exist 1 marks those already in the group groupId (empty for a new group). The caller is
        // left out.
        s.route("/app/people/chooseGropChatUser.do", req -> {
            String groupId = req.param("groupId", "");
            JsonArray classData = new JsonArray();
            for (String classId : AccountRoutes.classIds(store, req.userId())) {
                JsonObject users = new JsonObject();
                users.add("teachers", new JsonArray());
                users.add("parents", new JsonArray());
                users.add("students", new JsonArray());
                for (JsonObject m : store.findAll("members", "classId", classId)) {
                    if (str(m, "userId").equals(req.userId())) {
                        continue;
                    }
                    int type = num(m, "userType");
                    String list = type == 1 ? "students" : type == 2 ? "parents" : "teachers";
                    users.getAsJsonArray(list).add(person(store, str(m, "userId"), groupId));
                }
                JsonObject cls = row("classId", classId,
                        "className", str(store.find("classes", "classId", classId), "className"));
                cls.add("users", users);
                classData.add(cls);
            }
            JsonArray friendData = new JsonArray();
            for (JsonObject f : store.findAll("friends", "userId", req.userId())) {
                friendData.add(person(store, str(f, "friendId"), groupId));
            }
            JsonObject result = new JsonObject();
            result.add("classData", classData);
            result.add("friendData", friendData);
            return ok(result);
        });

        // The caller owns the new group; members: the caller and the users named (each once).
        s.route("/app/group/saveGroup.do", req -> {
            String groupName = req.param("groupName", "");
            if (groupName.trim().isEmpty()) {
                return fail(1, "请输入群聊名称");
            }
            String groupId = store.nextId();
            JsonObject group = store.insert("imGroups", row("groupId", groupId, "easemobId", "im" + groupId,
                    "groupName", groupName, "logo", "", "description", req.param("groupDesc", ""),
                    "createUserId", req.userId(), "isPublic", "1".equals(req.param("isPublic")) ? 1 : 0));
            addMember(store, groupId, req.userId());
            for (String userId : ids(req.param("userIdStr", ""))) {
                addMember(store, groupId, userId);
            }
            return ok(item(group));
        });

        s.route("/app/group/listMyGroup.do", req -> {
            JsonArray list = new JsonArray();
            for (JsonObject m : store.findAll("imGroupMembers", "userId", req.userId())) {
                list.add(item(store.find("imGroups", "groupId", str(m, "groupId"))));
            }
            return ok(list);
        });

        s.route("/app/group/detailGroup.do", req -> {
            JsonObject group = store.find("imGroups", "groupId", req.param("groupId", ""));
            if (group == null) {
                return fail(1, "该群聊已解散");
            }
            if (store.find("imGroupMembers", "groupId", str(group, "groupId"), "userId", req.userId()) == null) {
                return fail(1, "你已不在该群聊中");
            }
            String owner = str(group, "createUserId");
            JsonObject result = item(group);
            result.addProperty("description", str(group, "description"));
            result.addProperty("createUserId", owner);
            result.addProperty("createrUserName", str(store.find("users", "userId", owner), "userName"));
            result.addProperty("isPublic", num(group, "isPublic"));
            JsonArray members = new JsonArray();
            for (JsonObject m : store.findAll("imGroupMembers", "groupId", str(group, "groupId"))) {
                JsonObject user = store.find("users", "userId", str(m, "userId"));
                members.add(row("userId", str(m, "userId"), "userName", str(user, "userName"), "avatar", str(user, "photo")));
            }
            result.add("groupUserList", members);
            return ok(result);
        });

        // The owner, or any member of a group whose members may invite.
        s.route("/app/group/addGroupUser.do", req -> {
            JsonObject group = store.find("imGroups", "groupId", req.param("groupId", ""));
            if (group == null || store.find("imGroupMembers", "groupId", str(group, "groupId"), "userId", req.userId()) == null) {
                return fail(1, "你已不在该群聊中");
            }
            if (!isOwner(group, req.userId()) && num(group, "isPublic") != 1) {
                return fail(1, "只有群主可以邀请成员");
            }
            for (String userId : ids(req.param("inviteUserIdStr", ""))) {
                addMember(store, str(group, "groupId"), userId);
            }
            return ok(null);
        });

        // The owner removes a member (never the owner).
        s.route("/app/group/deleteGroupUser.do", req -> {
            JsonObject group = store.find("imGroups", "groupId", req.param("groupId", ""));
            if (group == null || !isOwner(group, req.userId())) {
                return fail(1, "只有群主可以移除成员");
            }
            String userId = req.param("userId", "");
            JsonObject member = store.find("imGroupMembers", "groupId", str(group, "groupId"), "userId", userId);
            if (member == null || isOwner(group, userId)) {
                return fail(1, "不能移除该成员");
            }
            store.remove("imGroupMembers", member);
            return ok(null);
        });

        // The owner dissolves the group; anyone else leaves it.
        s.route("/app/group/deleteGroup.do", req -> {
            JsonObject group = store.find("imGroups", "groupId", req.param("groupId", ""));
            if (group == null) {
                return fail(1, "该群聊已解散");
            }
            String groupId = str(group, "groupId");
            if (isOwner(group, req.userId())) {
                for (JsonObject m : store.findAll("imGroupMembers", "groupId", groupId)) {
                    store.remove("imGroupMembers", m);
                }
                store.remove("imGroups", group);
                return ok(null);
            }
            JsonObject member = store.find("imGroupMembers", "groupId", groupId, "userId", req.userId());
            if (member == null) {
                return fail(1, "你已不在该群聊中");
            }
            store.remove("imGroupMembers", member);
            return ok(null);
        });

        s.route("/app/group/updateGroupName.do", req -> {
            JsonObject group = store.find("imGroups", "groupId", req.param("groupId", ""));
            if (group == null || !isOwner(group, req.userId())) {
                return fail(1, "只有群主可以修改群聊名称");
            }
            String groupName = req.param("groupName", "");
            if (groupName.trim().isEmpty()) {
                return fail(1, "请输入群聊名称");
            }
            group.addProperty("groupName", groupName);
            return ok(null);
        });
    }

    private static JsonObject person(Store store, String userId, String groupId) {
        JsonObject user = store.find("users", "userId", userId);
        boolean exist = !groupId.isEmpty() && store.find("imGroupMembers", "groupId", groupId, "userId", userId) != null;
        return row("id", userId, "userName", str(user, "userName"), "avatar", str(user, "photo"), "exist", exist ? 1 : 0);
    }

    private static JsonObject item(JsonObject group) {
        return row("groupId", str(group, "groupId"), "groupName", str(group, "groupName"),
                "logo", str(group, "logo"), "easemobId", str(group, "easemobId"));
    }

    private static boolean isOwner(JsonObject group, String userId) {
        return str(group, "createUserId").equals(userId);
    }

    /** Adds a known user who is not a member yet. */
    private static void addMember(Store store, String groupId, String userId) {
        if (store.find("users", "userId", userId) != null
                && store.find("imGroupMembers", "groupId", groupId, "userId", userId) == null) {
            store.insert("imGroupMembers", row("groupId", groupId, "userId", userId));
        }
    }

    /** "3,7" → [3, 7]. */
    private static List<String> ids(String idStr) {
        List<String> ids = new ArrayList<>();
        for (String id : idStr.split(",")) {
            if (!id.trim().isEmpty()) {
                ids.add(id.trim());
            }
        }
        return ids;
    }
}
