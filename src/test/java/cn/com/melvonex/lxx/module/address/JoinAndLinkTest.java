/*
 * Runs two address-book flows through the UI and checks what the test server's store holds
 * afterwards. In the first, a student finds class 102 by its number and sends a join request
 * carrying a student number. In the second, a parent finds a child by name and sends a link
 * request with a relationship tag. In both, a second login as the head teacher opens the
 * application inbox and accepts the request. Each step gets the activity started by the previous
 * click through next(), so the clicks must run in the order shown.
 */
package cn.com.melvonex.lxx.module.address;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;

import cn.com.melvonex.lxx.AppTestBase;
import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.module.main.MainActivity;

import static cn.com.melvonex.lxx.module.address.AddressTestSupport.clickRow;
import static cn.com.melvonex.lxx.module.address.AddressTestSupport.next;
import static cn.com.melvonex.lxx.module.address.AddressTestSupport.openContactsTab;
import static cn.com.melvonex.lxx.module.address.AddressTestSupport.returnResult;
import static cn.com.melvonex.lxx.module.address.AddressTestSupport.row;
import static cn.com.melvonex.lxx.module.address.AddressTestSupport.waitForRow;
import static cn.com.melvonex.lxx.module.address.AddressTestSupport.waitForText;
import static cn.com.melvonex.lxx.module.address.AddressTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * A student asks to join a class by its number, a parent asks to be linked to a child's account;
 * the class's head teacher accepts both in the application inbox.
 */
public class JoinAndLinkTest extends AppTestBase {

    /** The head teacher opens the inbox and accepts the application shown with this text. */
    private static void headTeacherAccepts(String mobile, String text) throws Exception {
        // Logging in with another mobile switches the session to the head teacher. The inbox is
        // then reached from the contacts tab.
        MainActivity main = openContactsTab(mobile).get();
        click(main, R.id.address_new_friends);
        AddressAddApplyActivity inbox = next(main);
        ListView applies = (ListView) inbox.findViewById(R.id.msg_load_listview);
        // waitForRow gives the position once a row with this exact text appears, and the accept
        // button is clicked on the view row() builds for that position.
        row(applies, waitForRow(applies, text)).findViewById(R.id.apply_user_accept).performClick();
        // Waiting for 已同意 makes sure the accept has finished before callers read the server store.
        waitForRow(applies, "已同意");
    }

    @Test
    public void aStudentJoinsAClassByItsNumber() throws Exception {
        // class 2 gets a head teacher: 李老师
        server.store().find("members", "userId", "1002", "classId", "102").addProperty("userType", 12);
        MainActivity main = openContactsTab("13800000004").get();
        click(main, R.id.address_add_class);
        AddressAddClassActivity search = next(main);
        type(search, R.id.search_class_edit, "102");
        click(search, R.id.search_class);
        AddressAddClassDetailsActivity found = next(search);
        assertEquals("李老师", ((TextView) found.findViewById(R.id.add_user_name)).getText().toString());
        assertEquals("102", ((TextView) found.findViewById(R.id.add_class_id)).getText().toString());
        click(found, R.id.add_class);
        AddressAddClassConfirmActivity request = next(found);
        // The remark field has to be shown for a class join. The text typed into it comes back as
        // studentNo on the new member row checked at the end.
        assertEquals(View.VISIBLE, request.findViewById(R.id.name_edit_remark).getVisibility());
        type(request, R.id.name_edit_remark, "2024008");
        click(request, R.id.app_common_edit);
        waitForToast("已发送申请验证");

        // This can only run after the request toast, because the application row exists only once
        // the request has been sent.
        headTeacherAccepts("13800000002", "张小明|(加入班级申请)|我是张小明,请老师批准我加入。|");
        // Acceptance has to write a member row for user 1004 in class 102 with userType 1. If it
        // does not, the assertNotNull fails.
        JsonObject member = server.store().find("members", "userId", "1004", "classId", "102", "userType", "1");
        assertNotNull(member);
        assertEquals("2024008", member.get("studentNo").getAsString());
    }

    @Test
    public void aParentLinksAChildsAccount() throws Exception {
        // Removing parent 1003's existing children row first means the link found at the end can
        // only have come from this test's accept.
        server.store().remove("children", server.store().find("children", "parentId", "1003"));
        MainActivity main = openContactsTab("13800000003").get();
        click(main, R.id.address_add_parents);
        AddressAddParentsActivity search = next(main);
        type(search, R.id.search_friends_edit, "张小明");
        click(search, R.id.search_friends);
        clickRow((ListView) search.findViewById(R.id.search_friends_list), "张小明");
        AddressAddParentsDetailsActivity child = next(search);
        waitForText(child, R.id.classname, "一年级1班");
        click(child, R.id.add_friends);
        AddressAddParentConfirmActivity request = next(child);
        GridView tags = (GridView) request.findViewById(R.id.address_pop_add_relationship_gv);
        // Tapping the tag at grid position 2 picks the relationship that is later stored as
        // parentType "2".
        row(tags, 2).findViewById(R.id.parent_relationship).performClick();
        click(request, R.id.name_edit_save);
        waitForToast("已发绑定申请");

        // the head teacher opens the application and accepts it there; the inbox reloads
        MainActivity headTeacher = openContactsTab("13800000001").get();
        click(headTeacher, R.id.address_new_friends);
        AddressAddApplyActivity inbox = next(headTeacher);
        ListView applies = (ListView) inbox.findViewById(R.id.msg_load_listview);
        // Unlike headTeacherAccepts, this clicks the row itself. That opens the applicant's
        // details screen, where accept is pressed instead of in the list.
        clickRow(applies, "张妈妈|(关联小孩申请)|我是张妈妈|同意|");
        PersonDetailsActivity applicant = next(inbox);
        waitForText(applicant, R.id.title, "关联小孩申请");
        waitForText(applicant, R.id.user_name, "张妈妈");
        click(applicant, R.id.accept_msg_btn);
        waitForToast("验证通过成功");
        // Handing the details screen's result back to the inbox makes it reload. The same row then
        // reads 已同意 instead of 同意.
        returnResult(inbox, applicant);
        waitForRow(applies, "张妈妈|(关联小孩申请)|我是张妈妈|已同意|");
        // The accepted link is a children row joining parent 1003 to child 1004, and its
        // parentType matches the tag picked above.
        JsonObject link = server.store().find("children", "parentId", "1003", "childId", "1004");
        assertNotNull(link);
        assertEquals("2", link.get("parentType").getAsString());
    }
}
