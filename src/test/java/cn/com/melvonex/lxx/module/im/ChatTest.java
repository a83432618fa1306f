/*
 * Checks a single chat from the messages tab. A received text opens the chat, the chat shows the
 * text and marks it read, and a reply with an emoji is sent and becomes the conversation's last
 * message. The row and text helpers are reused by the other IM tests.
 */
package cn.com.melvonex.lxx.module.im;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import cn.com.melvonex.lxx.AppTestBase;
import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.module.main.MainActivity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ChatTest extends AppTestBase {

    /**
     * Measures the list and lays it out at 1080×1920 before asking the adapter for a fresh view.
     * This lets a row be read without the list ever being drawn.
     */
    static View row(ListView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void aChatOpenedFromTheListShowsTheMessagesAndSendsTextWithEmoji() throws Exception {
        ActivityController<MainActivity> controller = ImTestSupport.openMessagesTab("13800000001");
        ImTestSupport.receive("1003", "张妈妈", "老师好");
        // The received message is only handled once the main looper runs, so it is idled before
        // the conversation list is read.
        shadowOf(getMainLooper()).idle();
        ListView conversations = ImTestSupport.conversationList(controller.get());
        conversations.performItemClick(row(conversations, 0), 0, 0);
        Intent open = waitForStarted(controller.get());
        // chatType 1 is used for this one-to-one chat, while the group tests expect 2.
        assertEquals(1, open.getIntExtra("chatType", 0));
        assertEquals("1003", open.getStringExtra("toUserId"));

        ChatActivity chat = launch(open);
        assertEquals("张妈妈", ((TextView) chat.findViewById(R.id.chat_title)).getText().toString());
        ListView messages = (ListView) chat.findViewById(R.id.chat_message_list);
        assertEquals(1, messages.getAdapter().getCount());
        assertEquals("老师好", text(row(messages, 0), R.id.tv_chatcontent));
        // Opening the chat marks its message read, so the IM client's unread total drops to 0.
        assertEquals(0, EMClient.getInstance().chatManager().getUnreadMsgsCount());

        click(chat, R.id.chat_emoji_btn);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.chat_emoji_grid).getVisibility());
        // The cursor is placed after the two typed characters, so the first emoji in the grid is
        // inserted at the end. The result is 收到[哈哈].
        type(chat, R.id.chat_input, "收到");
        ((android.widget.EditText) chat.findViewById(R.id.chat_input)).setSelection(2);
        ((android.widget.GridView) chat.findViewById(R.id.chat_emoji_grid)).performItemClick(null, 0, 0);
        click(chat, R.id.chat_send_btn);

        assertEquals(2, messages.getAdapter().getCount());
        TextView sent = (TextView) row(messages, 1).findViewById(R.id.tv_chatcontent);
        assertEquals("收到[哈哈]", sent.getText().toString());
        // The text keeps its [哈哈] code, while exactly one ImageSpan draws it as a picture.
        assertEquals(1, ((Spanned) sent.getText()).getSpans(0, sent.length(), ImageSpan.class).length);
        assertEquals("", ((TextView) chat.findViewById(R.id.chat_input)).getText().toString());
        EMMessage last = EMClient.getInstance().chatManager().getConversation("1003").getLastMessage();
        assertEquals("1001", last.getFrom());
        assertEquals(EMMessage.Direct.SEND, last.direct());

        chat.finish();
        // Pausing and resuming the main activity refreshes the list. The row then shows the sent
        // text and hides the unread badge.
        controller.pause().resume();
        View first = row(conversations, 0);
        assertEquals("张妈妈", text(first, R.id.im_user_name));
        assertEquals("收到[哈哈]", text(first, R.id.im_last_msg));
        assertEquals(View.GONE, first.findViewById(R.id.im_unread_msg_tv).getVisibility());
    }
}
