/*
 * Lets the user pick people for a group chat from a tree fetched from the server, then creates a
 * new group or invites the picks into an existing one. loadDataFromNet fetches classes and
 * contacts, and parseNetData turns them into TreeNode roots for TreeViewAdapter. The adapter's
 * choose callback re-checks the selection to enable or dim the confirm button. Confirming collects
 * the selected leaves that are not yet members and sends them to newGroup when groupId is empty,
 * else to addGroupMember. A successful invite also sends a tip message to the group, built from
 * the names gathered during that same confirm.
 */
package cn.com.melvonex.lxx.module.im.chooseperson;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.base.BaseActivity;
import cn.com.melvonex.lxx.common.utils.NetworkUtils;
import cn.com.melvonex.lxx.config.API;
import cn.com.melvonex.lxx.config.ParseNetResponseUtils;
import cn.com.melvonex.lxx.config.callback.JsonCallback;
import cn.com.melvonex.lxx.module.account.AccountUtils;
import cn.com.melvonex.lxx.module.im.ChatActivity;
import cn.com.melvonex.lxx.module.im.chooseperson.bean.ClassBean;
import cn.com.melvonex.lxx.module.im.chooseperson.bean.ClassUsersBean;
import cn.com.melvonex.lxx.module.im.chooseperson.bean.ClassesBean;
import cn.com.melvonex.lxx.module.im.chooseperson.bean.UserBean;
import cn.com.melvonex.lxx.module.im.chooseperson.treewidget.TreeNode;
import cn.com.melvonex.lxx.module.im.chooseperson.treewidget.TreeViewAdapter;
import cn.com.melvonex.lxx.module.im.chooseperson.treewidget.TreeViewItemClickListener;
import cn.com.melvonex.lxx.module.im.db.GroupDao;
import cn.com.melvonex.lxx.module.im.db.GroupInfoBean;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.request.BaseRequest;

import java.util.ArrayList;
import java.util.Calendar;

import okhttp3.Call;
import okhttp3.Response;

public class IMChoosePersonsActivity extends BaseActivity {

    private ListView treeview;
    private TreeViewAdapter treeViewAdapter;
    private TreeViewItemClickListener treeViewItemClickListener;

    private ImageView app_common_back;
    private TextView app_common_title;

    private TextView app_common_edit;

    /**
     * Gate for the confirm button, set only by setConfirmBtnColor: true while at least one counted
     * leaf is selected.
     */
    private boolean isSendOk = false;

    private FrameLayout app_common_net;
    private FrameLayout app_common_nodata;
    private String groupName;
    /**
     * Read from the isOpen extra and sent as isPublic "1" or "0" when creating a group.
     */
    private boolean isOpen = false;
    private ArrayList<ClassBean> allClasses;

    private ArrayList<UserBean> friendsData;

    /**
     * Also sent as the groupId parameter when loading the tree. An empty value means there is no
     * existing group, so sendGroupDetailsToServer creates one instead of inviting.
     */
    private String groupId = "";
    /**
     * Chat target of the invitation tip message, taken from the toUserId extra; it stays empty
     * when that extra is absent.
     */
    private String easemobId = "";
    private ClassesBean classesBeans;
    /**
     * Time of the last accepted confirm click, used to drop clicks that come no more than 1000 ms
     * later.
     */
    private long lastClickTime = 0;

    /**
     * Top-level tree nodes: one per class, plus an optional contacts node. parseNetData replaces
     * the list on each call, and getLastLeafNode walks it.
     */
    private ArrayList<TreeNode> root_elements;

    /**
     * Names of the newly invited users, joined with "、". sendGroupDetailsToServer fills it and
     * addGroupMember's success callback reads it back, so it must not be cleared between the two.
     */
    private StringBuilder selectedUserNames = new StringBuilder();

    /**
     * 点击单选框是更新“确定”按钮颜色回调
     */
    public interface chooseInterface {
        /**
         * Called by TreeViewAdapter; the implementation passed in init only refreshes the confirm
         * button.
         */
        public void choose();
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.im_choose_persons_layout);

    }

    @Override
    protected void findViewById() {
        app_common_back = (ImageView) findViewById(R.id.app_common_back);
        app_common_title = (TextView) findViewById(R.id.app_common_title);
        app_common_title.setText("选择对象");
        app_common_edit = (TextView) findViewById(R.id.app_common_edit);
        app_common_edit.setText("确定");
        app_common_net = (FrameLayout) findViewById(R.id.app_common_net);
        app_common_nodata = (FrameLayout) findViewById(R.id.app_common_nodata);
        treeview = (ListView) findViewById(R.id.treeview);
    }

    @Override
    protected void setListener() {
        app_common_back.setOnClickListener(listener);
        app_common_edit.setOnClickListener(listener);
        app_common_net.setOnClickListener(listener);
    }

    @Override
    protected void init() {
        // The no-data panel starts visible and is hidden only when a response arrives with classes
        // or contacts.
        app_common_nodata.setVisibility(View.VISIBLE);

        if (getIntent().hasExtra("groupName")) {
            groupName = getIntent().getStringExtra("groupName");
        }

        if (getIntent().hasExtra("isOpen")) {
            isOpen = getIntent().getBooleanExtra("isOpen", false);
        }
        if (getIntent().hasExtra("groupId")) {
            groupId = getIntent().getStringExtra("groupId");
        }
        if (getIntent().hasExtra("toUserId")) {
            easemobId = getIntent().getStringExtra("toUserId");
        }
        // The adapter built below is the one parseNetData later fills with the fetched tree.
        loadDataFromNet();

        // Each time the adapter calls choose, the selection is re-checked and the confirm button's
        // colour and isSendOk are updated.
        treeViewAdapter = new TreeViewAdapter(IMChoosePersonsActivity.this, new chooseInterface() {
            @Override
            public void choose() {
                setConfirmBtnColor();
            }
        });
        treeViewItemClickListener = new TreeViewItemClickListener(
                treeViewAdapter);
        treeview.setAdapter(treeViewAdapter);
        treeview.setOnItemClickListener(treeViewItemClickListener);
    }

    public void loadDataFromNet() {
        // With no network, the retry panel is shown and nothing is requested; tapping that panel
        // calls this method again.
        if (NetworkUtils.isNetworkAvailable(IMChoosePersonsActivity.this)) {
            OkHttpUtils.get(API.IM_Start_Group_Chat)//
                    .tag(this)//
                    .params("groupId", groupId, new boolean[0])//
                    .execute(new JsonCallback<ClassesBean>(ClassesBean.class, getApplicationContext(), 0) {
                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            app_common_net.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onSuccess(ClassesBean classesBean, Call call, Response response) {
                            app_common_net.setVisibility(View.GONE);
                            //解析
                            classesBeans = classesBean;
                            // Data counts as present when either list is non-empty; for example,
                            // zero classes but two contacts still hides the no-data panel. The
                            // stored lists are replaced only in this branch.
                            if (classesBeans != null && (classesBeans.getClassData().size() > 0 || classesBeans.getFriendData().size() > 0)) {
                                app_common_nodata.setVisibility(View.GONE);
                                allClasses = classesBeans.getClassData();
                                friendsData = classesBeans.getFriendData();
                            } else {
                                app_common_nodata.setVisibility(View.VISIBLE);
                            }
                            // Runs in both branches, so the tree and adapter are refreshed even
                            // when the response brought no data.
                            parseNetData();
                        }
                    });
        } else {
            app_common_net.setVisibility(View.VISIBLE);
        }
    }

    public void parseNetData() {
        // A fresh root list on each call, so a repeated load replaces the tree instead of
        // appending to it.
        root_elements = new ArrayList<>();
        if (allClasses != null && allClasses.size() != 0) {
            for (int i = 0; i < allClasses.size(); i++) {
                ClassBean classBean = allClasses.get(i);
                ClassUsersBean classUsersBean = classBean.getUsers();
                ArrayList<UserBean> parentsArr = classUsersBean.getParents();
                ArrayList<UserBean> studentsArr = classUsersBean.getStudents();
                ArrayList<UserBean> teachersArr = classUsersBean.getTeachers();
                // The class root reuses a UserBean as its payload, with the class id and class
                // name in the id and user-name fields.
                UserBean fruits = new UserBean();
                fruits.setId(classBean.getClassId());
                fruits.setUserName(classBean.getClassName());
                TreeNode element = new TreeNode();
                element.setParent(null);
                element.setData(fruits);
                ArrayList<TreeNode> fruitsElements = new ArrayList<>();

                // 家长
                UserBean weike_parents = new UserBean();
                weike_parents.setUserName("家长");
                TreeNode element_parent = new TreeNode();
                element_parent.setData(weike_parents);
                element_parent.setParent(element);
                // 学生
                UserBean weike_child = new UserBean();
                weike_child.setUserName("学生");
                TreeNode element_children = new TreeNode();
                element_children.setData(weike_child);
                element_children.setParent(element);
                // 老师
                UserBean weike_teacher = new UserBean();
                weike_teacher.setUserName("老师");
                TreeNode element_teacher = new TreeNode();
                element_teacher.setData(weike_teacher);
                element_teacher.setParent(element);
                // Under each class the category order is teacher, parent, student, whatever order
                // the nodes were built in.
                fruitsElements.add(element_teacher);
                fruitsElements.add(element_parent);
                fruitsElements.add(element_children);
                element.setChildrens(fruitsElements);

                // 遍历家长
                ArrayList<TreeNode> childParentsNode = new ArrayList<>();
                if (parentsArr != null && parentsArr.size() > 0) {
                    for (int j = 0; j < parentsArr.size(); j++) {
                        // 家长
                        UserBean fruits_parent = new UserBean();
                        fruits_parent.setId(parentsArr.get(j).getId());
                        fruits_parent.setUserName(parentsArr.get(j).getUserName());
                        fruits_parent.setAvatar(parentsArr.get(j).getAvatar());
                        fruits_parent.setExist(parentsArr.get(j).getExist());
                        TreeNode parentNode = new TreeNode();
                        parentNode.setData(fruits_parent);
                        parentNode.setParent(element_parent);
                        // Users whose exist flag is 1 start selected. sendGroupDetailsToServer
                        // later skips them, so they show as checked but are never sent again.
                        parentNode.setSelect(parentsArr.get(j).getExist() == 1);
                        parentNode.setChildrens(null);
                        childParentsNode.add(parentNode);
                    }
                }

                // 学生
                ArrayList<TreeNode> childStudentsNode = new ArrayList<>();
                if (studentsArr != null && studentsArr.size() > 0) {
                    for (int j = 0; j < studentsArr.size(); j++) {
                        UserBean fruits_student = new UserBean();
                        fruits_student.setId(studentsArr.get(j).getId());
                        fruits_student.setUserName(studentsArr.get(j).getUserName());
                        fruits_student.setAvatar(studentsArr.get(j).getAvatar());
                        fruits_student.setExist(studentsArr.get(j).getExist());
                        TreeNode studentNode = new TreeNode();
                        studentNode.setData(fruits_student);
                        studentNode.setParent(element_children);
                        studentNode.setSelect(studentsArr.get(j).getExist() == 1);
                        studentNode.setChildrens(null);
                        childStudentsNode.add(studentNode);
                    }
                }
                // 老师
                ArrayList<TreeNode> childTeacherNode = new ArrayList<>();
                if (teachersArr != null && teachersArr.size() > 0) {
                    for (int j = 0; j < teachersArr.size(); j++) {
                        UserBean fruits_teacher = new UserBean();
                        fruits_teacher.setId(teachersArr.get(j).getId());
                        fruits_teacher.setUserName(teachersArr.get(j).getUserName());
                        fruits_teacher.setAvatar(teachersArr.get(j).getAvatar());
                        fruits_teacher.setExist(teachersArr.get(j).getExist());
                        TreeNode teacherNode = new TreeNode();
                        teacherNode.setData(fruits_teacher);
                        teacherNode.setParent(element_teacher);
                        teacherNode.setSelect(teachersArr.get(j).getExist() == 1);
                        teacherNode.setChildrens(null);
                        childTeacherNode.add(teacherNode);
                    }
                }
                // An empty category is flagged as not OK, and getSelectDatas skips any collected
                // node whose isNodeOK is false. For example, a class with 2 teachers, 0 parents
                // and 3 students flags only the parent node.
                if (childTeacherNode.size() == 0) {
                    element_teacher.setNodeOK(false);
                }

                if (childParentsNode.size() == 0) {
                    element_parent.setNodeOK(false);
                }

                if (childStudentsNode.size() == 0) {
                    element_children.setNodeOK(false);
                }
                // User lists are attached only after the empty checks; the category nodes were
                // already linked under the class above.
                element_teacher.setChildrens(childTeacherNode);
                element_parent.setChildrens(childParentsNode);
                element_children.setChildrens(childStudentsNode);

                root_elements.add(element);
            }
        }

        // Contacts form one extra root with no id that holds users directly, so this branch is two
        // levels deep instead of three. It is added after all class roots.
        if (friendsData != null && friendsData.size() > 0) {
            UserBean fruits = new UserBean();
            fruits.setUserName("通讯录");
            TreeNode element = new TreeNode();
            element.setParent(null);
            element.setData(fruits);

            ArrayList<TreeNode> friendsElements = new ArrayList<>();
            for (int k = 0; k < friendsData.size(); k++) {
                UserBean fruits_c_2 = new UserBean();
                fruits_c_2.setId(friendsData.get(k).getId());
                fruits_c_2.setUserName(friendsData.get(k).getUserName());
                fruits_c_2.setAvatar(friendsData.get(k).getAvatar());
                fruits_c_2.setExist(friendsData.get(k).getExist());
                TreeNode fruits_t_2 = new TreeNode();
                fruits_t_2.setData(fruits_c_2);
                fruits_t_2.setParent(element);
                fruits_t_2.setChildrens(null);
                // Same preselect rule as the class users: exist 1 starts checked.
                fruits_t_2.setSelect(friendsData.get(k).getExist() == 1);
                friendsElements.add(fruits_t_2);
            }
            element.setChildrens(friendsElements);
            root_elements.add(element);
        }

        // The adapter receives the whole root list, and notifyDataSetChanged makes the ListView
        // redraw from it.
        treeViewAdapter.setTreeNodes(root_elements);
        treeViewAdapter.notifyDataSetChanged();
    }

    /**
     * 所有的事件监听
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == app_common_back.getId()) {
                finish();
            } else if (v.getId() == app_common_edit.getId()) {
                //发送请求
                long currentTime = Calendar.getInstance().getTimeInMillis();
                // Clicks are accepted only when more than 1000 ms have passed since the last
                // accepted one; for example, clicks at t, t+600 and t+1200 are accepted at t and
                // t+1200 only. The time is recorded even when isSendOk is false, so a click on the
                // dim button still starts a new window.
                if (currentTime - lastClickTime > 1000) {
                    lastClickTime = currentTime;
                    if (isSendOk) {
                        sendGroupDetailsToServer();
                    }
                }
            } else if (v.getId() == app_common_net.getId()) {
                // Retry after a load failure or a missing network.
                loadDataFromNet();
            }
        }
    };

    private void sendGroupDetailsToServer() {
        StringBuilder userIds = new StringBuilder();
        // Cleared so that names from an earlier confirm do not leak into this invitation text.
        selectedUserNames.setLength(0);
        ArrayList<UserBean> selectUsers = getSelectDatas();
        for (int i = 0; i < selectUsers.size(); i++) {
            // Only users not yet in the group (exist 0) are sent; preselected members with exist 1
            // are skipped.
            if (selectUsers.get(i).getExist() == 0) {
                userIds.append(selectUsers.get(i).getId() + ",");
                selectedUserNames.append(selectUsers.get(i).getUserName() + "、");
            }
        }
        // The trailing comma is cut before sending; for example, ids 7 and 9 build "7,9," and send
        // "7,9". If every selected user already exists, nothing is sent and no message is shown.
        if (userIds.length() > 0) {
            if ("".equals(groupId)) {
                newGroup(userIds.substring(0, userIds.length() - 1));
            } else {
                //邀请群成员
                addGroupMember(userIds.substring(0, userIds.length() - 1));
            }
        }
    }

    /**
     * 新建群
     */
    private void newGroup(String userIds) {
        // groupDesc is always sent empty, and groupName is null when the launching intent had no
        // groupName extra.
        OkHttpUtils.post(API.IM_CREATE_GROUP)//
                .tag(this)//
                .params("groupName", groupName, new boolean[0])//
                .params("isPublic", isOpen ? "1" : "0", new boolean[0])
                .params("groupDesc", "", new boolean[0])
                .params("userIdStr", userIds, new boolean[0])
                .execute(new JsonCallback<GroupInfoBean>(GroupInfoBean.class, getApplicationContext(), 0) {
                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                        // The progress dialog opens as the request starts, and both result
                        // callbacks close it first.
                        showCommonSendAlertDialog("正在建群", IMChoosePersonsActivity.this);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        closeCommonSendAlertDialog();
                        Toast.makeText(IMChoosePersonsActivity.this, "创建群失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(GroupInfoBean groupInfoBean, Call call, Response response) {
                        closeCommonSendAlertDialog();
                        // On a null body the dialog closes but this screen stays open.
                        if (groupInfoBean != null) {
                            //处理启动群聊
                            GroupDao groupDao = new GroupDao();
                            // The group info is stored locally before the chat opens.
                            groupDao.saveGroupInfo(groupInfoBean);
                            //启动群聊
                            Intent intent = new Intent(IMChoosePersonsActivity.this, ChatActivity.class);
                            // Opens the new group chat with chatType 2 and the group's chat id,
                            // app group id, name and logo, then closes this picker so Back does
                            // not return to it.
                            intent.putExtra("chatType", 2);
                            intent.putExtra("toUserId", groupInfoBean.getEasemobId());
                            intent.putExtra("appGroupId", groupInfoBean.getGroupId());
                            intent.putExtra("toName", groupInfoBean.getGroupName());
                            intent.putExtra("toPhoto", groupInfoBean.getLogo());
                            startActivity(intent);
                            finish();
                        }
                    }

                });
    }

    /**
     * 邀请群成员
     */
    private void addGroupMember(String userIds) {
        showCommonSendAlertDialog("邀请中...", this);
        OkHttpUtils.post(API.IM_ADD_GROUP_MEMBER)//
                .tag(this)//
                .params("Cookie", jsessionid)
                .params("groupId", groupId, new boolean[0])
                .params("inviteUserIdStr", userIds, new boolean[0])
                .execute(new JsonCallback<Integer>(Integer.class, getApplicationContext()) {
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        closeCommonSendAlertDialog();
                        Toast.makeText(IMChoosePersonsActivity.this, "邀请成员失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(Integer integer, Call call, Response response) {
                        closeCommonSendAlertDialog();
                        //解析，并处理
                        if (integer.equals(0)) {
                            Toast.makeText(IMChoosePersonsActivity.this, "邀请成员成功", Toast.LENGTH_SHORT).show();
                            // Builds the tip from the login name and the saved invitee names
                            // without their trailing separator; for example, A with "B、C、" gives
                            // "A邀请B、C进入群聊". The names are non-empty here because a request is only
                            // sent when at least one new user was found.
                            noticeAllGroupMembers(AccountUtils.getLoginAccount(IMChoosePersonsActivity.this).getUserName()
                                    + "邀请" + selectedUserNames.substring(0, selectedUserNames.length() - 1) + "进入群聊");
                            finish();
                        } else {
                            Toast.makeText(IMChoosePersonsActivity.this, "邀请成员失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void noticeAllGroupMembers(String message) {
        // Sent as a group text message to the chat id from the toUserId extra. The group name,
        // photo and app group id are read again from the intent extras, so each is null if the
        // launching intent lacked it.
        EMMessage invitationMsg = EMMessage.createTxtSendMessage(message, easemobId);
        invitationMsg.setChatType(EMMessage.ChatType.GroupChat);
        invitationMsg.setAttribute("groupName", getIntent().getStringExtra("groupName"));
        invitationMsg.setAttribute("groupPhoto", getIntent().getStringExtra("groupPhoto"));
        invitationMsg.setAttribute("appGroupId", getIntent().getStringExtra("appGroupId"));
        invitationMsg.setAttribute("fromName", AccountUtils.getLoginAccount(this).getUserName());
        invitationMsg.setAttribute("fromUserId", AccountUtils.getLoginAccount(this).getUserId());
        invitationMsg.setAttribute("fromPhoto", AccountUtils.getLoginAccount(this).getPhoto());
        // Both flags travel with the message as boolean attributes for receivers to inspect.
        invitationMsg.setAttribute("em_is_tips", true);
        invitationMsg.setAttribute("special_message", true);
        EMClient.getInstance().chatManager().sendMessage(invitationMsg);
    }


    /**
     * Parses a raw response string into a GroupInfoBean and, when that succeeds, performs the same
     * save-and-open-chat steps as newGroup's success callback.
     */
    private void dealCreateGroupResult(String response) {
        GroupInfoBean groupInfoBean = ParseNetResponseUtils.parseNetDataHelper(this, response, GroupInfoBean.class, 0);
        if (groupInfoBean != null) {
            //处理启动群聊
            GroupDao groupDao = new GroupDao();
            groupDao.saveGroupInfo(groupInfoBean);
            //启动群聊
            Intent intent = new Intent(this, ChatActivity.class);
            intent.putExtra("chatType", 2);
            intent.putExtra("toUserId", groupInfoBean.getEasemobId());
            intent.putExtra("appGroupId", groupInfoBean.getGroupId());
            intent.putExtra("toName", groupInfoBean.getGroupName());
            intent.putExtra("toPhoto", groupInfoBean.getLogo());
            startActivity(intent);
            finish();
        }
    }

    /**
     * 根据选中状态更新“确定”按钮颜色
     */
    private void setConfirmBtnColor() {
        // Builds the selection list twice per call. A non-empty result turns the confirm text
        // white and enables sending; otherwise the text turns light blue and sending is disabled.
        // Preselected members count here, so the button can be enabled while a confirm finds
        // nothing new to send.
        if (getSelectDatas() != null && getSelectDatas().size() > 0) {
            app_common_edit.setTextColor(Color.parseColor("#ffffff"));
            isSendOk = true;
        } else {
            app_common_edit.setTextColor(Color.parseColor("#c6e8ff"));
            isSendOk = false;
        }
    }

    private ArrayList<UserBean> getSelectDatas() {
        ArrayList<UserBean> itemBeens = new ArrayList<UserBean>();
        ArrayList<TreeNode> lastTreeNodes = getLastLeafNode();
        for (TreeNode item : lastTreeNodes) {
            // A node counts only when it is selectable, selected and OK; its UserBean payload is
            // added as is.
            if (item.isCanSelect() && item.isSelect() && item.isNodeOK()) {
                itemBeens.add(item.getData());
            }
        }
        return itemBeens;
    }

    private ArrayList<TreeNode> getLastLeafNode() {
        ArrayList<TreeNode> arrNode = new ArrayList<TreeNode>();
        // Only parentless nodes are walked, and the result of getLeafNode is gathered for each
        // one. root_elements is assigned only in parseNetData, so this needs the tree to have been
        // built first.
        for (TreeNode item : root_elements) {
            if (item.getParent() == null) {
                arrNode.addAll(item.getLeafNode());
            }
        }
        return arrNode;
    }
}
