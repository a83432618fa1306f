/*
 * Android screen for picking who receives a school notice, shown as an expandable tree of classes
 * (each with a parents group and a students group) plus one group of all teachers. On init it
 * reuses the tree that EditNoticeActivity holds statically, if there is one, and otherwise fetches
 * the recipient list from the server and builds TreeNode objects from it. The static root_elements
 * list is the shared state: saveAndBack writes it back into EditNoticeActivity before finishing.
 * Whenever the adapter reports a selection change, setConfirmBtnColor recounts the selected leaves
 * and recolours the confirm button, which also arms or disarms it.
 */
package cn.com.melvonex.lxx.module.school.notice.choosenoticeperson;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.base.BaseActivity;
import cn.com.melvonex.lxx.common.utils.NetworkUtils;
import cn.com.melvonex.lxx.config.API;
import cn.com.melvonex.lxx.config.callback.JsonCallback;
import cn.com.melvonex.lxx.module.school.notice.choosenoticeperson.bean.NoticeChooseBean;
import cn.com.melvonex.lxx.module.school.notice.choosenoticeperson.bean.NoticeClassesBean;
import cn.com.melvonex.lxx.module.school.notice.choosenoticeperson.bean.NoticeUserBean;
import cn.com.melvonex.lxx.module.school.notice.choosenoticeperson.treewidget.TreeNode;
import cn.com.melvonex.lxx.module.school.notice.choosenoticeperson.treewidget.TreeViewAdapter;
import cn.com.melvonex.lxx.module.school.notice.choosenoticeperson.treewidget.TreeViewItemClickListener;
import cn.com.melvonex.lxx.module.school.notice.edit.EditNoticeActivity;

import com.baidu.mobstat.StatService;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.request.BaseRequest;

import java.util.ArrayList;
import java.util.Calendar;

import okhttp3.Call;
import okhttp3.Response;

public class NoticeChoosePersonsActivity extends BaseActivity {
    private ImageView app_common_back;
    private TextView app_common_title;
    private TextView app_common_edit;
    private FrameLayout app_common_net;
    private FrameLayout app_common_nodata;
    private TextView choose_person_title;
    private ListView treeview;


    /**
     * Top-level tree nodes, one per class plus an optional teachers node; static and handed to
     * EditNoticeActivity by reference on save, so selections made here travel back with it.
     */
    public static ArrayList<TreeNode> root_elements;
    private TreeViewAdapter treeViewAdapter;
    private TreeViewItemClickListener treeViewItemClickListener;

    private NoticeChooseBean noticeChooseBean;
    private ArrayList<NoticeClassesBean> allClasses;
    private ArrayList<NoticeUserBean> teachersData;

    /**
     * Set only by setConfirmBtnColor; true when at least one valid leaf is selected, and the
     * confirm button does nothing while it is false.
     */
    private boolean isSendOk = false;
    /**
     * Time in milliseconds of the last accepted confirm click, used for the one-second debounce.
     */
    private long lastClickTime = 0;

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
        choose_person_title = (TextView) findViewById(R.id.choose_person_title);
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
        choose_person_title.setText("请选择要发送通知的对象");
        // The adapter calls choose on a selection change, so the button colour and isSendOk always
        // follow the current selection.
        treeViewAdapter = new TreeViewAdapter(this, new chooseInterface() {
            @Override
            public void choose() {
                setConfirmBtnColor();
            }
        });
        treeViewItemClickListener = new TreeViewItemClickListener(treeViewAdapter);
        treeview.setAdapter(treeViewAdapter);
        treeview.setOnItemClickListener(treeViewItemClickListener);
        // A tree kept from an earlier visit is reused so earlier selections show again; if
        // restoring throws, the list is fetched from the network instead.
        if (EditNoticeActivity.getRoot_elements() != null) {
            try {
                root_elements = EditNoticeActivity.getRoot_elements();
                if (root_elements != null) {
                    app_common_nodata.setVisibility(View.GONE);
                    treeViewAdapter.replaceAll(root_elements);
                    treeViewAdapter.notifyDataSetChanged();
                    // Recolours the button at once, because restored selections may already count
                    // as a valid choice.
                    setConfirmBtnColor();
                }
            } catch (Exception e) {
                e.printStackTrace();
                loadDataFromNet();
            }
        } else {
            //获取发布通知对象的列表信息
            loadDataFromNet();
        }
    }

    /**
     * Without a network the retry panel is shown instead; tapping that panel calls this method
     * again. The request is tagged with this activity.
     */
    public void loadDataFromNet() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            OkHttpUtils
                    .get(API.Notice_Send_Object_List)
                    .tag(this)
                    .execute(new JsonCallback<NoticeChooseBean>(NoticeChooseBean.class, getApplicationContext(), 0) {

                        @Override
                        public void onBefore(BaseRequest request) {
                            super.onBefore(request);
                            showCommonSendAlertDialog("加载中...", NoticeChoosePersonsActivity.this);
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            closeCommonSendAlertDialog();
                            app_common_net.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onSuccess(NoticeChooseBean noticeChooseBeans, Call call, Response response) {
                            closeCommonSendAlertDialog();
                            app_common_net.setVisibility(View.GONE);
                            noticeChooseBean = noticeChooseBeans;
                            // The tree is built only when the response has at least one class or
                            // one teacher; otherwise the empty-data panel is shown.
                            if (noticeChooseBean != null && (noticeChooseBean.getClasses().size() > 0 || noticeChooseBean.getTeachers().size() > 0)) {
                                initView();
                            } else {
                                app_common_nodata.setVisibility(View.VISIBLE);
                            }
                        }
                    });
        } else {
            app_common_net.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds three levels per class: the class root, two fixed group nodes (parents first, then
     * students), and one leaf per member. Teachers go under a single extra root added after all
     * classes, so two classes and three teachers give three roots.
     */
    private void initView() {
        allClasses = noticeChooseBean.getClasses();
        teachersData = noticeChooseBean.getTeachers();
        // A fresh list replaces any restored tree, so earlier selections are dropped when data is
        // reloaded.
        root_elements = new ArrayList<TreeNode>();
       if (allClasses != null && allClasses.size() != 0) {
            app_common_nodata.setVisibility(View.GONE);
            for (int i = 0; i < allClasses.size(); i++) {
                NoticeClassesBean classBean = allClasses.get(i);
                ArrayList<NoticeUserBean> parentsArr =classBean.getParents();
                ArrayList<NoticeUserBean> studentsArr =classBean.getStudents();
                // The class node reuses NoticeUserBean, storing the class id as userId and the
                // class name as userName.
                NoticeUserBean classItem = new NoticeUserBean();
                classItem.setUserId(classBean.getClassId());
                classItem.setUserName(classBean.getClassName());
                TreeNode classNode = new TreeNode();
                classNode.setParent(null);
                classNode.setData(classItem);
                ArrayList<TreeNode> classMembers = new ArrayList<>();
                NoticeUserBean parents = new NoticeUserBean();
                parents.setUserName("家长");
                TreeNode parentsNode = new TreeNode();
                parentsNode.setData(parents);
                parentsNode.setParent(classNode);
                NoticeUserBean childrens = new NoticeUserBean();
                childrens.setUserName("学生");
                TreeNode childrensNode = new TreeNode();
                childrensNode.setData(childrens);
                childrensNode.setParent(classNode);
                classMembers.add(parentsNode);
                classMembers.add(childrensNode);
                classNode.setChildrens(classMembers);
                ArrayList<TreeNode> childParentsNode = new ArrayList<>();
                if (parentsArr != null && parentsArr.size() > 0) {
                    for (int j = 0; j < parentsArr.size(); j++) {
                        // Each member is copied into a new bean rather than reusing the server
                        // object; parentType is copied for parents and teachers but not for
                        // students.
                        NoticeUserBean parent_member = new NoticeUserBean();
                        parent_member.setUserId(parentsArr.get(j).getUserId());
                        parent_member.setUserName(parentsArr.get(j).getUserName());
                        parent_member.setAvatar(parentsArr.get(j).getAvatar());
                        parent_member.setParentType(parentsArr.get(j).getParentType());
                        TreeNode memberNode = new TreeNode();
                        memberNode.setData(parent_member);
                        memberNode.setParent(parentsNode);
                        memberNode.setChildrens(null);
                        childParentsNode.add(memberNode);
                    }
                }
                ArrayList<TreeNode> childStudentsNode = new ArrayList<>();
                if (studentsArr != null && studentsArr.size() > 0) {
                    for (int j = 0; j < studentsArr.size(); j++) {
                        NoticeUserBean student_member = new NoticeUserBean();
                        student_member.setUserId(studentsArr.get(j).getUserId());
                        student_member.setUserName(studentsArr.get(j).getUserName());
                        student_member.setAvatar(studentsArr.get(j).getAvatar());
                        TreeNode memberNode = new TreeNode();
                        memberNode.setData(student_member);
                        memberNode.setParent(childrensNode);
                        memberNode.setChildrens(null);
                        childStudentsNode.add(memberNode);
                    }
                }
                // A group with no members is marked not OK, and getSelectDatas skips not-OK nodes,
                // so an empty group can never count as a recipient.
                if (childParentsNode.size() == 0) {
                    parentsNode.setNodeOK(false);
                }
                if (childStudentsNode.size() == 0) {
                    childrensNode.setNodeOK(false);
                }
                parentsNode.setChildrens(childParentsNode);
                childrensNode.setChildrens(childStudentsNode);

                root_elements.add(classNode);
            }
        }

        // The teachers root gets only a display name and no userId, unlike class roots.
        if (teachersData != null && teachersData.size() > 0) {
            app_common_nodata.setVisibility(View.GONE);
            NoticeUserBean friendItem = new NoticeUserBean();

            friendItem.setUserName("所有老师");

            TreeNode friendNode = new TreeNode();
            friendNode.setParent(null);
            friendNode.setData(friendItem);

            ArrayList<TreeNode> friendsNode = new ArrayList<>();
            for (int k = 0; k < teachersData.size(); k++) {
                NoticeUserBean member = new NoticeUserBean();
                member.setUserId(teachersData.get(k).getUserId());
                member.setUserName(teachersData.get(k).getUserName());
                member.setAvatar(teachersData.get(k).getAvatar());
                member.setParentType(teachersData.get(k).getParentType());
                TreeNode memberNode = new TreeNode();
                memberNode.setData(member);
                memberNode.setParent(friendNode);
                memberNode.setChildrens(null);
                friendsNode.add(memberNode);
            }

            friendNode.setChildrens(friendsNode);

            root_elements.add(friendNode);
        }

        // Hands the finished tree to the adapter and refreshes the list.
        treeViewAdapter.replaceAll(root_elements);
        treeViewAdapter.notifyDataSetChanged();
    }

    /**
     * Stores the current tree in EditNoticeActivity and finishes with result code 100; the intent
     * carries no extras, so the caller must read the tree from that static field.
     */
    public void saveAndBack() {
        Intent intent = new Intent();
        EditNoticeActivity.setRoot_elements(root_elements);
        setResult(100, intent);
        finish();
    }

    /**
     * White text with isSendOk true when any valid leaf is selected, pale blue with isSendOk false
     * otherwise.
     */
    private void setConfirmBtnColor() {
        if (getSelectDatas() != null && getSelectDatas().size() > 0) {
            app_common_edit.setTextColor(Color.parseColor("#ffffff"));
            isSendOk = true;
        } else {
            app_common_edit.setTextColor(Color.parseColor("#c6e8ff"));
            isSendOk = false;
        }
    }

    /**
     * Returns the data of leaves that are selectable, selected and OK; for example, a selected
     * leaf under an empty group is left out because that group is not OK.
     */
    private ArrayList<NoticeUserBean> getSelectDatas() {
        ArrayList<NoticeUserBean> itemBeens = new ArrayList<>();
        ArrayList<TreeNode> lastTreeNodes = getLastLeafNode();
        for (TreeNode item : lastTreeNodes) {
            if (item.isCanSelect() && item.isSelect() && item.isNodeOK()) {
                itemBeens.add(item.getData());
            }
        }
        return itemBeens;
    }

    /**
     * Gathers the leaves under every root, meaning every node with no parent; the loop needs
     * root_elements to be set first.
     */
    private ArrayList<TreeNode> getLastLeafNode() {
        ArrayList<TreeNode> arrNode = new ArrayList<>();
        for (TreeNode item : root_elements) {
            if (item.getParent() == null) {
                arrNode.addAll(item.getLeafNode());
            }
        }
        return arrNode;
    }

    /**
     * The hardware back key saves the tree the same way the back arrow does, so selections are
     * kept however the user leaves.
     */
    @Override
    public void onBackPressed() {
        saveAndBack();
        super.onBackPressed();
    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The back arrow saves whether or not anything is selected, while the confirm button
            // below also needs isSendOk.
            if (v.getId() == app_common_back.getId()) {
                saveAndBack();//保存当前人员列表，并回到上一个界面
                finish();
            } else if (v.getId() == app_common_edit.getId()) {
                // Clicks within 1000 ms of the last accepted click are ignored. With lastClickTime
                // at 5000, a click at 5600 is dropped and one at 6100 is accepted. The timestamp
                // updates even when isSendOk is false.
                Calendar c = Calendar.getInstance();
                long currentTime = c.getTimeInMillis();
                if (currentTime - lastClickTime > 1000) {
                    lastClickTime = currentTime;
                    if (isSendOk) {
                        saveAndBack();
                    }
                }
            } else if (v.getId() == app_common_net.getId()) {
                // Retry after a failed or offline load.
                loadDataFromNet();
            }
        }
    };

    /**
     * Callback the adapter calls whenever the selection changes.
     */
    public interface chooseInterface {
        void choose();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Baidu mobile statistics page tracking; onResume here and onPause below are paired so
        // each visit to the screen is counted.
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
