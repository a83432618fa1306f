/*
 * Drives one chat screen on the Hyphenate IM SDK. init reads the chat's identity from the intent
 * extras, binds the message list to an EaseMessageAdapter and the grid to the emoji panel,
 * registers a message listener and a broadcast receiver, and loads the conversation.
 * refreshMessages is the only path that reloads the conversation's full local history, marks it
 * read and hands it to the adapter; it runs from init, on resume, after each send and whenever a
 * message for this conversation arrives. toUserId is the conversation id all of these share, and
 * onDestroy undoes both registrations made in init.
 */
package cn.com.melvonex.lxx.module.im;

import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.base.BaseActivity;
import cn.com.melvonex.lxx.config.ConfigParams;
import cn.com.melvonex.lxx.module.account.Account;
import cn.com.melvonex.lxx.module.account.AccountUtils;
import cn.com.melvonex.lxx.module.address.AddressAddFriendsDetailsActivity;
import cn.com.melvonex.lxx.module.address.AddressMeDetailsActivity;
import cn.com.melvonex.lxx.module.im.adapter.EaseMessageAdapter;
import cn.com.melvonex.lxx.module.im.bean.EaseDefaultEmojiconDatas;
import cn.com.melvonex.lxx.module.im.bean.EaseEmojicon;
import cn.com.melvonex.lxx.module.im.chatrow.EaseChatRow;
import cn.com.melvonex.lxx.module.im.chatrow.EaseChatRowTipText;
import cn.com.melvonex.lxx.module.im.chatrow.EaseCustomChatRowProvider;
import cn.com.melvonex.lxx.module.im.db.GroupDao;
import cn.com.melvonex.lxx.module.im.db.GroupInfoBean;
import cn.com.melvonex.lxx.module.im.ui.ImInputEditText;
import cn.com.melvonex.lxx.module.im.util.EaseSmileUtils;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

import java.util.List;

/**
 * A single chat (chatType 1, the default; toUserId = the peer's user id) or a group chat (chatType
 * 2; toUserId = the group's IM id, appGroupId = its id on the app's server). Shows the whole
 * history (at msgPosition when given), sends text with emoji and opens the chat's settings.
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code of the group settings screen, checked in onActivityResult together with
     * LEAVE_OR_DELETEGROUP_CHAT.
     */
    private static final int REQUEST_GROUP_DETAIL = 1;

    private ImageView back_btn;
    private TextView chat_title;
    private ImageView chat_detail;
    private ListView message_list;
    private ImInputEditText input;
    private ImageView emoji_btn;
    private Button send_btn;
    private GridView emoji_grid;

    /**
     * Read once in init and consulted everywhere through isGroup(); it defaults to CHATTYPE_SINGLE
     * when the extra is absent.
     */
    private int chatType;
    /**
     * The conversation id for every SDK lookup, the filter for incoming messages and the recipient
     * of sent ones; toName and toPhoto are copied into each outgoing message, and onResume may
     * replace toName with the group's stored name.
     */
    private String toUserId;
    private String toName;
    private String toPhoto;
    private String appGroupId;
    /**
     * Fetched again on every refreshMessages call rather than kept from the first load.
     */
    private EMConversation conversation;
    private EaseMessageAdapter messageAdapter;

    /**
     * The SDK reports incoming messages of all conversations here, so they are filtered by
     * conversation id, and it may call from a background thread, hence runOnUiThread before the
     * list is touched. The loop returns at the first match, so a batch holding three messages for
     * this chat still reloads the history once.
     */
    private EMMessageListener messageListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(final List<EMMessage> messages) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (EMMessage message : messages) {
                        if (toUserId.equals(message.conversationId())) {
                            // false scrolls to the newest message so the arrival is visible.
                            refreshMessages(false);
                            return;
                        }
                    }
                }
            });
        }

        // Command messages carry no chat content and are ignored here.
        @Override
        public void onCmdMessageReceived(List<EMMessage> messages) {
        }
    };

    /**
     * The group was dissolved or the friend is gone: the chat closes once its conversation went.
     */
    private BroadcastReceiver conversationGoneReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both registered actions land here; the screen closes only if the SDK no longer has a
            // conversation for toUserId, so an ordinary conversation-list update leaves an open
            // chat alone.
            if (EMClient.getInstance().chatManager().getConversation(toUserId) == null) {
                finish();
            }
        }
    };

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.im_chat_activity);
    }

    @Override
    protected void findViewById() {
        back_btn = (ImageView) findViewById(R.id.app_common_back);
        chat_title = (TextView) findViewById(R.id.chat_title);
        chat_detail = (ImageView) findViewById(R.id.chat_detail);
        message_list = (ListView) findViewById(R.id.chat_message_list);
        input = (ImInputEditText) findViewById(R.id.chat_input);
        emoji_btn = (ImageView) findViewById(R.id.chat_emoji_btn);
        send_btn = (Button) findViewById(R.id.chat_send_btn);
        emoji_grid = (GridView) findViewById(R.id.chat_emoji_grid);
    }

    @Override
    protected void setListener() {
        back_btn.setOnClickListener(this);
        chat_detail.setOnClickListener(this);
        emoji_btn.setOnClickListener(this);
        send_btn.setOnClickListener(this);
        input.setOnClickListener(this);
        input.setPasteListener(new ImInputEditText.pasteListener() {
            @Override
            public void onPasteListener() {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard.hasPrimaryClip() && clipboard.getPrimaryClip().getItemCount() > 0) {
                    insertText(clipboard.getPrimaryClip().getItemAt(0).coerceToText(ChatActivity.this));
                }
            }
        });
        emoji_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                insertText(EaseDefaultEmojiconDatas.getData()[position].getEmojiText());
            }
        });
    }

    @Override
    protected void init() {
        // The extras are read first because the title, the detail icon, the loaded conversation
        // and the routing of sent messages all depend on them.
        chatType = getIntent().getIntExtra(ConfigParams.EXTRA_CHAT_TYPE, ConfigParams.CHATTYPE_SINGLE);
        toUserId = getIntent().getStringExtra(ConfigParams.EXTRA_USER_ID);
        toName = getIntent().getStringExtra(ConfigParams.EXTRA_TO_NAME);
        toPhoto = getIntent().getStringExtra(ConfigParams.EXTRA_TO_PHOTO);
        appGroupId = getIntent().getStringExtra(ConfigParams.APP_GROUP_ID);
        chat_title.setText(toName);
        // The icon matches the chat type, and onClick opens a different settings screen for each.
        chat_detail.setImageResource(isGroup() ? R.mipmap.im_chat_group_detail : R.mipmap.im_chat_single_detail);

        // The provider adds one custom row type: messages flagged with MESSAGE_ATTR_IS_TIPS get
        // type 1 and are drawn as tip text, all others get 0, which the adapter treats as an
        // ordinary sent or received text row.
        messageAdapter = new EaseMessageAdapter(this, new EaseCustomChatRowProvider() {
            @Override
            public int getCustomChatRowTypeCount() {
                return 1;
            }

            @Override
            public int getCustomChatRowType(EMMessage message) {
                return message.getBooleanAttribute(ConfigParams.MESSAGE_ATTR_IS_TIPS, false) ? 1 : 0;
            }

            @Override
            public EaseChatRow getCustomChatRow(EMMessage message, int position, BaseAdapter adapter) {
                return new EaseChatRowTipText(ChatActivity.this, message, position, adapter);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUserDetails((EMMessage) v.getTag(R.id.iv_userhead));
            }
        });
        message_list.setAdapter(messageAdapter);
        emoji_grid.setAdapter(new EmojiAdapter());

        // Registered here and removed in onDestroy; both the listener and the receiver refer to
        // this activity, so without the removal a closed screen would keep getting events.
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConfigParams.IM_GROUP_DESTROY_ACTION);
        filter.addAction(ConfigParams.IM_UPDATE_CONVERSATION_LIST);
        registerReceiver(conversationGoneReceiver, filter);
        // The group is made: the "new group chat" form behind this screen closes.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("cn.com.lxx.closeNewChatRoomActivity"));
        // History is loaded first so the adapter count is known for the selection below.
        refreshMessages(false);
        int msgPosition = getIntent().getIntExtra(ConfigParams.MSG_POSITION, -1);
        // An absent msgPosition reads -1, and any negative value falls back to the last row: with
        // 40 messages and no extra, row 39 is selected.
        message_list.setSelection(msgPosition >= 0 ? msgPosition : messageAdapter.getCount() - 1);
    }

    private boolean isGroup() {
        return chatType == ConfigParams.CHATTYPE_GROUP;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only group chats look up a stored name; a missing entry or an empty name keeps the name
        // from the intent.
        if (isGroup()) {
            // A rename from the group's settings is kept in the group table.
            GroupInfoBean groupInfo = new GroupDao().getGroupInfo(toUserId);
            if (groupInfo != null && !TextUtils.isEmpty(groupInfo.getGroupName())) {
                toName = groupInfo.getGroupName();
                chat_title.setText(toName);
            }
        }
        // true keeps the scroll position, so returning from another screen does not jump to the
        // bottom, while new messages are still loaded and marked read.
        refreshMessages(true);
    }

    /**
     * Opens (or starts) the conversation, loads all its messages, marks them read and shows them.
     */
    private void refreshMessages(boolean keepPosition) {
        // The final true makes the SDK create an empty conversation when none exists yet, so a
        // first chat still gets a conversation object; the type follows isGroup() so the right
        // kind of conversation is opened.
        conversation = EMClient.getInstance().chatManager().getConversation(toUserId,
                isGroup() ? EMConversation.EMConversationType.GroupChat : EMConversation.EMConversationType.Chat, true);
        if (conversation == null) {
            return;
        }
        List<EMMessage> loaded = conversation.getAllMessages();
        // getAllMessages holds only what is in memory, while getAllMsgCount counts the whole local
        // store, and the gap is loaded in one call, older than the first message held. Example: 20
        // in memory and 50 stored loads 30 before the oldest of the 20; with none in memory the
        // start id is null and all 50 are loaded.
        if (loaded.size() < conversation.getAllMsgCount()) {
            conversation.loadMoreMsgFromDB(loaded.isEmpty() ? null : loaded.get(0).getMsgId(),
                    conversation.getAllMsgCount() - loaded.size());
        }
        // Marked read on every refresh, so messages that arrive while the chat is open do not stay
        // unread.
        conversation.markAllMessagesAsRead();
        // The list is fetched again because loadMoreMsgFromDB changed what the conversation holds;
        // the adapter keeps this list object and redraws.
        messageAdapter.setMessages(conversation.getAllMessages());
        if (!keepPosition) {
            message_list.setSelection(messageAdapter.getCount() - 1);
        }
    }

    /**
     * Inserts the text at the cursor, emoji shown as pictures.
     */
    private void insertText(CharSequence text) {
        Editable editable = input.getEditableText();
        // getSelectionStart is -1 when the field has no cursor; clamping to 0 then inserts at the
        // start instead of passing a negative index.
        int start = Math.max(0, input.getSelectionStart());
        editable.insert(start, EaseSmileUtils.getSmiledText(this, text));
    }

    /**
     * Sends the typed text with what the conversation list shows of it: my name and photo, and the
     * peer's (single chat) or the group's (group chat).
     */
    private void sendTextMessage() {
        String content = input.getText().toString();
        // Blank or whitespace-only input sends nothing and keeps the text; other text is sent
        // exactly as typed, surrounding spaces included.
        if (content.trim().length() == 0) {
            return;
        }
        // Addressed to toUserId, which is the peer's id in a single chat and the group's IM id in
        // a group chat.
        EMMessage message = EMMessage.createTxtSendMessage(content, toUserId);
        // Sender details come from the logged-in account, which this screen assumes exists.
        Account me = AccountUtils.getLoginAccount(this);
        message.setAttribute(ConfigParams.EXTRA_FROM_NAME, me.getUserName());
        message.setAttribute(ConfigParams.EXTRA_FROM_USER_ID, me.getUserId());
        message.setAttribute(ConfigParams.EXTRA_FROM_PHOTO, me.getPhoto());
        if (isGroup()) {
            // A newly created text message is a single-chat message until its chat type is set, so
            // this must happen before sendMessage for the group to receive it.
            message.setChatType(EMMessage.ChatType.GroupChat);
            message.setAttribute(ConfigParams.EXTRA_GROUP_NAME, toName);
            message.setAttribute(ConfigParams.EXTRA_GROUP_PHOTO, toPhoto);
            message.setAttribute(ConfigParams.APP_GROUP_ID, appGroupId);
        } else {
            // In a single chat the peer's id, name and photo go along, in place of the group name,
            // photo and app group id above.
            message.setAttribute(ConfigParams.EXTRA_USER_ID, toUserId);
            message.setAttribute(ConfigParams.EXTRA_TO_NAME, toName);
            message.setAttribute(ConfigParams.EXTRA_TO_PHOTO, toPhoto);
        }
        EMClient.getInstance().chatManager().sendMessage(message);
        // Cleared only after sending; the refresh then scrolls to show the new message.
        input.setText("");
        refreshMessages(false);
    }

    /**
     * My avatar opens my card; another's opens theirs (from the chat, so deleting the friend leads
     * back to the main screen).
     */
    private void openUserDetails(EMMessage message) {
        Intent intent;
        // SEND marks a message the logged-in user sent, so the avatar is the user's own.
        if (message.direct() == EMMessage.Direct.SEND) {
            intent = new Intent(this, AddressMeDetailsActivity.class);
            // Both detail screens take the user id under the same literal key, toUserId.
            intent.putExtra("toUserId", AccountUtils.getLoginAccount(this).getUserId());
        } else {
            intent = new Intent(this, AddressAddFriendsDetailsActivity.class);
            intent.putExtra("toUserId", message.getFrom());
            intent.putExtra("isFromChating", true);
        }
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_common_back:
                finish();
                break;
            case R.id.chat_detail:
                // The group settings screen is started for a result so that leaving or dissolving
                // there can close this chat; this screen reads no result from the single-chat
                // settings.
                if (isGroup()) {
                    Intent intent = new Intent(this, ImChatRoomDetailActivity.class);
                    // The group screen gets both ids: the group's id on the app's server and the
                    // IM conversation id.
                    intent.putExtra(ConfigParams.APP_GROUP_ID, appGroupId);
                    intent.putExtra(ConfigParams.EXTRA_USER_ID, toUserId);
                    startActivityForResult(intent, REQUEST_GROUP_DETAIL);
                } else {
                    Intent intent = new Intent(this, ImSingleChatDetailActivity.class);
                    intent.putExtra(ConfigParams.EXTRA_USER_ID, toUserId);
                    startActivity(intent);
                }
                break;
            case R.id.chat_emoji_btn:
                // Toggles the panel; a tap on the input field hides it again.
                emoji_grid.setVisibility(emoji_grid.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case R.id.chat_input:
                emoji_grid.setVisibility(View.GONE);
                break;
            case R.id.chat_send_btn:
                sendTextMessage();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The user left or dissolved the group.
        if (requestCode == REQUEST_GROUP_DETAIL && resultCode == ConfigParams.LEAVE_OR_DELETEGROUP_CHAT) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the listener and receiver registrations made in init.
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
        unregisterReceiver(conversationGoneReceiver);
    }

    /**
     * The emoji panel: the 144 emoji, a tap puts the code at the cursor.
     */
    private class EmojiAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Count and items both come from EaseDefaultEmojiconDatas.getData(), so grid positions
            // match the indexes the item click listener reads.
            return EaseDefaultEmojiconDatas.getData().length;
        }

        @Override
        public EaseEmojicon getItem(int position) {
            return EaseDefaultEmojiconDatas.getData()[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled convertView is reused; a view is inflated only when the grid offers none.
            ImageView view = (ImageView) convertView;
            if (view == null) {
                view = (ImageView) getLayoutInflater().inflate(R.layout.im_chat_emoji_item, parent, false);
            }
            view.setImageResource(getItem(position).getIcon());
            // The emoji's text code doubles as the content description for screen readers.
            view.setContentDescription(getItem(position).getEmojiText());
            return view;
        }
    }
}
