/*
 * Follows a head teacher creating a group chat. The steps are the menu popup, the new-room form
 * with open invites, and the member picker tree where the class's parents are ticked. Then come
 * the group chat that opens and the my-groups list with its search. The Intent that opened the
 * chat is kept, so the one started from search can be matched to it by toUserId and appGroupId.
 */
package cn.com.melvonex.lxx.module.im;

import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;

import java.util.concurrent.Callable;

import cn.com.melvonex.lxx.AppTestBase;
import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.module.address.chatroom.AddressChatRoomActivity;
import cn.com.melvonex.lxx.module.address.chatroom.NewChatRoomActivity;
import cn.com.melvonex.lxx.module.im.chooseperson.IMChoosePersonsActivity;
import cn.com.melvonex.lxx.module.main.MainActivity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GroupChatCreateTest extends AppTestBase {

    /**
     * Clicks the checkbox on a freshly built row view. Counts are re-read from new views
     * afterwards, because the adapter's data changes.
     */
    static void tick(ListView tree, int position) {
        ChatTest.row(tree, position).findViewById(R.id.item_checkbox).performClick();
    }

    @Test
    public void headTeacherMakesAGroupWithTheClassParentsThenFindsItInMyGroups() throws Exception {
        MainActivity main = ImTestSupport.openMessagesTab("13800000001").get();
        click(main, R.id.address_add_friend);
        // The add button shows a PopupWindow rather than starting an activity, so the menu item is
        // clicked in Robolectric's latest popup.
        PopupWindow menu = shadowOf(app()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.im_pop_talk_more).performClick();
        NewChatRoomActivity form = launch(waitForStarted(main));

        type(form, R.id.chat_room_name, "一年级1班家长群");
        click(form, R.id.open_member_invite);
        click(form, R.id.next_step);
        Intent next = waitForStarted(form);
        // isOpen carries the open_member_invite choice made on the form into the picker.
        assertTrue(next.getBooleanExtra("isOpen", false));
        final IMChoosePersonsActivity picker = launch(next);
        final ListView tree = (ListView) picker.findViewById(R.id.treeview);
        // The tree fills asynchronously and is ready once its two top rows exist.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tree.getAdapter().getCount() == 2; // the class and the seeded friends
            }
        });
        assertEquals("一年级1班", ChatTest.text(ChatTest.row(tree, 0), R.id.item_name));
        // Expanding the class at row 0 shows its groups underneath, with 家长 at row 2.
        tree.performItemClick(null, 0, 0);
        assertEquals("家长", ChatTest.text(ChatTest.row(tree, 2), R.id.item_name));
        tick(tree, 2);
        // After the tick, both parents are picked: the group shows 2 of 2 and the class shows 2 of
        // 5.
        assertEquals("2/2", ChatTest.text(ChatTest.row(tree, 2), R.id.item_num));
        assertEquals("2/5", ChatTest.text(ChatTest.row(tree, 0), R.id.item_num));

        click(picker, R.id.app_common_edit);
        Intent chat = waitForStarted(picker);
        // chatType 2 marks a group chat, and toName is the room name typed on the form.
        assertEquals(2, chat.getIntExtra("chatType", 0));
        assertEquals("一年级1班家长群", chat.getStringExtra("toName"));
        ChatActivity room = launch(chat);
        shadowOf(getMainLooper()).idle();
        // Idling the looper runs the pending work that finishes the form once the group chat has
        // opened.
        assertTrue(form.isFinishing());

        final AddressChatRoomActivity groups = launch(new Intent(app(), AddressChatRoomActivity.class));
        final ListView list = (ListView) groups.findViewById(R.id.chat_room_list);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The footer's count text changes only after the group list has loaded, which
                // makes it the signal to wait on.
                return "1个群聊".equals(((TextView) groups.findViewById(R.id.list_footer_view)).getText().toString());
            }
        });
        assertEquals("一年级1班家长群", ChatTest.text(ChatTest.row(list, 0), R.id.chat_room_name));

        click(groups, R.id.search_btn);
        type(groups, R.id.group_search_content, "家长");
        ListView found = (ListView) groups.findViewById(R.id.group_search_result);
        // Search filters as text is typed: 家长 matches the new room name and 二班 matches nothing.
        assertEquals(1, found.getAdapter().getCount());
        type(groups, R.id.group_search_content, "二班");
        assertEquals(0, found.getAdapter().getCount());
        type(groups, R.id.group_search_content, "1班");
        // 1班 also matches, and clicking the result must reopen the same group.
        found.performItemClick(null, 0, 0);
        Intent reopen = waitForStarted(groups);
        assertEquals(chat.getStringExtra("toUserId"), reopen.getStringExtra("toUserId"));
        assertEquals(chat.getStringExtra("appGroupId"), reopen.getStringExtra("appGroupId"));
    }
}
