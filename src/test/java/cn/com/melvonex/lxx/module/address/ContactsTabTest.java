/*
 * Tests of the contacts tab against the stub server's store. They check the layout of classes and
 * friends, the first-letter grouping with digit names under "#", and the new-application dots.
 * They also follow the inbox's bulk delete, a friend request accepted across two accounts, and a
 * remark followed by a deletion. Each test seeds any extra store rows first, then logs in through
 * openContactsTab and reads the list as text with rows(). Where a test must come back to the main
 * screen, it keeps the ActivityController so that backTo can pause and resume it.
 */
package cn.com.melvonex.lxx.module.address;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import cn.com.melvonex.lxx.AppTestBase;
import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.config.ConfigParams;
import cn.com.melvonex.lxx.module.address.addressdetail.AddressDetailsActivity;
import cn.com.melvonex.lxx.module.address.addressdetail.UpdateRemarkActivity;
import cn.com.melvonex.lxx.module.main.MainActivity;
import stubserver.Store;

import static cn.com.melvonex.lxx.module.address.AddressTestSupport.backTo;
import static cn.com.melvonex.lxx.module.address.AddressTestSupport.clickInDialog;
import static cn.com.melvonex.lxx.module.address.AddressTestSupport.clickRow;
import static cn.com.melvonex.lxx.module.address.AddressTestSupport.next;
import static cn.com.melvonex.lxx.module.address.AddressTestSupport.openContactsTab;
import static cn.com.melvonex.lxx.module.address.AddressTestSupport.returnResult;
import static cn.com.melvonex.lxx.module.address.AddressTestSupport.rows;
import static cn.com.melvonex.lxx.module.address.AddressTestSupport.waitForRow;
import static cn.com.melvonex.lxx.module.address.AddressTestSupport.waitForText;
import static cn.com.melvonex.lxx.module.address.AddressTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

public class ContactsTabTest extends AppTestBase {

    /**
     * The contacts tab holds everything in this one ListView: the fixed entries, the classes and
     * the friends.
     */
    private static ListView contacts(MainActivity main) {
        return (ListView) main.findViewById(R.id.address_main_list);
    }

    @Test
    public void showsMyClassesAndMyFriendsByFirstLetter() throws Exception {
        MainActivity main = openContactsTab("13800000001").get();
        String rows = rows(contacts(main));
        // The fixed entries, the class list and the friends header all render within one stretch
        // of rows, read here as one joined string.
        assertTrue(rows, rows.contains("新的朋友|加入班级|群聊|我的班级|一年级1班|我的好友(2)|"));
        // The first friend under each letter shares a row with that letter's header, so each
        // letter appears once before its first name.
        assertTrue(rows, rows.contains("L|李老师|\nZ|张妈妈|\n"));
        assertFalse(rows, rows.contains("关联小孩"));
        // The tab dot is hidden before any push arrives.
        assertEquals(View.GONE, main.findViewById(R.id.main_tab_address_dot).getVisibility());

        // a push tells of a new application
        LocalBroadcastManager.getInstance(app()).sendBroadcast(new Intent(ConfigParams.HAS_ADDRESS_PUSH_MSG));
        // Runs the main looper so the local broadcast is delivered before the dots are checked.
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.address_new_friends_dot).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_tab_address_dot).getVisibility());
    }

    @Test
    public void fortyFriendsSortWithTheDigitNamesLast() throws Exception {
        // every 8th name starts with a digit ("#"), the others run through the letters
        for (int i = 0; i < 38; i++) {
            String userId = String.valueOf(2000 + i);
            // Worked example: i = 1, 9, 17, 25 and 33 give "1同学" … "33同学". Every other i takes 'A'
            // + i % 26, so i = 0 gives A and i = 26 gives A again. Because i = 25 becomes a digit
            // name, no seeded name starts with Z.
            String name = (i % 8 == 1 ? String.valueOf(i) : String.valueOf((char) ('A' + i % 26))) + "同学";
            server.store().insert("users", Store.row("userId", userId, "userName", name, "photo", ""));
            server.store().insert("friends", Store.row("userId", "1001", "friendId", userId, "alias", ""));
        }
        MainActivity main = openContactsTab("13800000001").get();
        String rows = rows(contacts(main));
        // 38 seeded friends plus the account's 2 existing ones make 40.
        assertTrue(rows, rows.contains("我的好友(40)|"));
        // Since no seeded name starts with Z, 张妈妈 ends the letter groups. Only the first digit
        // name carries the "#" header, and the five digit names follow in the order 1, 9, 17, 25,
        // 33.
        assertTrue(rows, rows.endsWith("Z|张妈妈|\n#|1同学|\n9同学|\n17同学|\n25同学|\n33同学|\n"));
    }

    @Test
    public void theInboxDeletesTheApplicationsTickedInEditMode() throws Exception {
        // dealResult 1 is the state the inbox shows as 已同意 on the row awaited below.
        server.store().insert("applies", Store.row("id", "1", "userId", "1004", "applyType", 0, "classId", "101",
                "content", "我是张小明", "dealResult", 1));
        MainActivity main = openContactsTab("13800000001").get();
        click(main, R.id.address_new_friends);
        AddressAddApplyActivity inbox = next(main);
        waitForRow((ListView) inbox.findViewById(R.id.msg_load_listview), "张小明|(加入班级申请)|我是张小明|已同意|");
        // Edit mode, select all, delete, then confirm in the dialog; the delete only goes to the
        // server after the confirm.
        click(inbox, R.id.app_common_edit);
        click(inbox, R.id.edit_select_all);
        click(inbox, R.id.edit_delete_all);
        clickInDialog(R.id.app_common_dialog_yes);
        // The empty-list view appearing is the signal that the deletion has finished.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return inbox.findViewById(R.id.app_common_nodata).getVisibility() == View.VISIBLE;
            }
        });
        assertNull(server.store().find("applies", "id", "1"));
    }

    @Test
    public void aFoundUserAcceptsAFriendRequestInTheInboxAndBothListEachOther() throws Exception {
        // the messages tab's "+" menu: 添加好友
        MainActivity parent = openContactsTab("13800000003").get();
        // The add-friend entry sits in the messages tab's "+" popup, so the test switches tabs
        // before opening it.
        click(parent, R.id.main_tab_im);
        click(parent, R.id.address_add_friend);
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.im_pop_add_frends).performClick();
        AddressAddFriendsActivity search = next(parent);
        type(search, R.id.search_friends_edit, "13800000002");
        click(search, R.id.search_friends);
        clickRow((ListView) search.findViewById(R.id.search_friends_list), "李老师");
        AddressAddFriendsDetailsActivity card = next(search);
        waitForText(card, R.id.user_name, "李老师");
        // The card's button reads 添加到通讯录 before any request is sent.
        waitForText(card, R.id.add_friends, "添加到通讯录");
        click(card, R.id.add_friends);
        AddressAddFriendConfirmActivity request = next(card);
        // On the request screen, the title's edit button sends the friend request.
        click(request, R.id.app_common_edit);
        waitForToast("已发送好友验证");

        // The controller is kept so backTo can bring this main screen back after the inbox.
        ActivityController<MainActivity> teacher = openContactsTab("13800000002");
        // The pending request shows both the new-friends dot and the tab dot as soon as the
        // teacher logs in.
        assertEquals(View.VISIBLE, teacher.get().findViewById(R.id.address_new_friends_dot).getVisibility());
        assertEquals(View.VISIBLE, teacher.get().findViewById(R.id.main_tab_address_dot).getVisibility());
        click(teacher.get(), R.id.address_new_friends);
        AddressAddApplyActivity inbox = next(teacher.get());
        ListView applies = (ListView) inbox.findViewById(R.id.msg_load_listview);
        int row = waitForRow(applies, "张妈妈|(添加好友申请)|我是张妈妈|");
        // Accepts on a freshly built view of that row.
        AddressTestSupport.row(applies, row).findViewById(R.id.apply_user_accept).performClick();
        waitForRow(applies, "张妈妈|(添加好友申请)|我是张妈妈|已同意|");
        // backTo blanks the friends title, then pauses and resumes, so the wait that follows only
        // ends after a fresh load.
        backTo(teacher);
        assertTrue(rows(contacts(teacher.get())).contains("Z|张妈妈|"));
        // Once the request has been handled, the new-friends dot is gone after the reload.
        assertEquals(View.GONE, teacher.get().findViewById(R.id.address_new_friends_dot).getVisibility());

        // The requester logs in again and now sees the teacher in their own list too.
        assertTrue(rows(contacts(openContactsTab("13800000003").get())).contains("L|李老师|"));
    }

    @Test
    public void aRemarkShowsInTheListAndADeletedFriendLeavesIt() throws Exception {
        ActivityController<MainActivity> main = openContactsTab("13800000001");
        clickRow(contacts(main.get()), "李老师");
        AddressDetailsActivity details = next(main.get());
        waitForText(details, R.id.user_name, "李老师");
        // A friend's details screen offers a remark.
        assertEquals(View.VISIBLE, details.findViewById(R.id.rl_remark).getVisibility());
        click(details, R.id.rl_remark);
        UpdateRemarkActivity remark = next(details);
        type(remark, R.id.name_edit, "老李");
        click(remark, R.id.name_edit_save);
        waitForToast("修改成功");
        // The remark screen's result is handed to the details screen by hand, so the details
        // screen shows the new remark.
        returnResult(details, remark);
        waitForText(details, R.id.tv_remark, "老李");
        backTo(main);
        // The remark replaces the name in the list and stays under L.
        assertTrue(rows(contacts(main.get())).contains("L|老李|\nZ|张妈妈|"));

        clickRow(contacts(main.get()), "老李");
        details = next(main.get());
        waitForText(details, R.id.user_name, "李老师");
        click(details, R.id.address_detail_edit);
        clickInDialog(R.id.app_common_dialog_yes);
        // No backTo here: the test expects the contacts tab to update its own count after the
        // deletion.
        waitForText(main.get(), R.id.address_friends_title, "我的好友(1)");
        // Deleting the friend also closes the details screen.
        assertTrue(details.isFinishing());
        assertFalse(rows(contacts(main.get())).contains("李"));
    }
}
