/*
 * Turns a conversation's messages into chat rows for a ListView. setMessages replaces the list and
 * redraws; getItemViewType sorts each message into one of two built-in text types or a custom type
 * from the EaseCustomChatRowProvider. getView builds a row of that type only when no recycled one
 * is given, and then rebinds it through setUpView.
 */
package cn.com.melvonex.lxx.module.im.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.com.melvonex.lxx.module.im.chatrow.EaseChatRow;
import cn.com.melvonex.lxx.module.im.chatrow.EaseChatRowText;
import cn.com.melvonex.lxx.module.im.chatrow.EaseCustomChatRowProvider;

import com.hyphenate.chat.EMMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages of one conversation, oldest first: text rows (sent, received) and the rows of the
 * custom row provider (types from 2 on).
 */
public class EaseMessageAdapter extends BaseAdapter {

    /**
     * Built-in view types 0 and 1; custom types are shifted to start at 2 so they never collide
     * with these.
     */
    private static final int TYPE_SENT_TXT = 0;
    private static final int TYPE_RECEIVED_TXT = 1;

    private Context context;
    private List<EMMessage> messages = new ArrayList<>();
    private EaseCustomChatRowProvider customRowProvider;
    private View.OnClickListener avatarClickListener;

    public EaseMessageAdapter(Context context, EaseCustomChatRowProvider customRowProvider, View.OnClickListener avatarClickListener) {
        this.context = context;
        this.customRowProvider = customRowProvider;
        this.avatarClickListener = avatarClickListener;
    }

    /**
     * Keeps the given list object itself, not a copy, so it must not be null; getCount reads its
     * size directly.
     */
    public void setMessages(List<EMMessage> messages) {
        this.messages = messages;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public EMMessage getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two built-in types plus the provider's count, and every value getItemViewType returns
        // must stay below this; with the chat screen's provider, whose count is 1, it is 3.
        return 2 + (customRowProvider == null ? 0 : customRowProvider.getCustomChatRowTypeCount());
    }

    @Override
    public int getItemViewType(int position) {
        EMMessage message = getItem(position);
        // A provider type of 0 means not custom, and any positive type t becomes view type 1 + t:
        // a tips message gets provider type 1 and view type 2, below the count of 3. The provider
        // is asked twice for the same message.
        if (customRowProvider != null && customRowProvider.getCustomChatRowType(message) > 0) {
            return 1 + customRowProvider.getCustomChatRowType(message);
        }
        return message.direct() == EMMessage.Direct.SEND ? TYPE_SENT_TXT : TYPE_RECEIVED_TXT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EMMessage message = getItem(position);
        // ListView hands back only a convertView made for the same view type, so a recycled row is
        // of the right class and just needs rebinding.
        EaseChatRow row = (EaseChatRow) convertView;
        if (row == null) {
            // Any type above 1 is custom and built by the provider; the avatar listener is
            // attached only to text rows.
            if (getItemViewType(position) > TYPE_RECEIVED_TXT) {
                row = customRowProvider.getCustomChatRow(message, position, this);
            } else {
                EaseChatRowText textRow = new EaseChatRowText(context, message, position, this);
                textRow.setAvatarClickListener(avatarClickListener);
                row = textRow;
            }
        }
        // Runs for new and recycled rows alike, binding this position's message.
        row.setUpView(message, position);
        return row;
    }
}
