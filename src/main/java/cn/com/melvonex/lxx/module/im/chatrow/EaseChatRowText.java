/*
 * Renders one text message in the chat list. The base constructor calls onInflatView and then
 * onFindViewById, so the layout and the view lookups happen once per row object. onSetUpView runs
 * on every bind and reads the neighbouring message from the adapter to decide whether the
 * timestamp shows. The layout is fixed by the direction of the message given at construction, so a
 * reused row has to be bound to messages of that same direction.
 */
package cn.com.melvonex.lxx.module.im.chatrow;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.common.glideimageloader.GlideLoader;
import cn.com.melvonex.lxx.common.utils.TimeUtils;
import cn.com.melvonex.lxx.module.account.Account;
import cn.com.melvonex.lxx.module.account.AccountUtils;
import cn.com.melvonex.lxx.module.im.util.EaseSmileUtils;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

/**
 * A text message: sent ones on the right with my avatar, received ones on the left with the
 * sender's avatar and (in a group) name, as the message's attributes carry them. The time shows
 * above a message sent more than five minutes after the one before.
 */
public class EaseChatRowText extends EaseChatRow {

    /**
     * 5 * 60 * 1000 = 300,000 ms.
     */
    private static final long TIME_GAP = 5 * 60 * 1000;

    private TextView timestamp;
    private ImageView userAvatar;
    private TextView userName;
    private TextView content;
    private View.OnClickListener avatarClickListener;

    public EaseChatRowText(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    /**
     * Told of taps on the avatar (its tag R.id.iv_userhead is the message; Glide holds the plain tag).
     */
    public void setAvatarClickListener(View.OnClickListener listener) {
        avatarClickListener = listener;
    }

    @Override
    protected void onInflatView() {
        // Runs inside the base constructor before this subclass's constructor body, so only the
        // inherited message and inflater are usable here.
        inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE
                ? R.layout.ease_row_received_message : R.layout.ease_row_sent_message, this);
    }

    @Override
    protected void onFindViewById() {
        timestamp = (TextView) findViewById(R.id.timestamp);
        userAvatar = (ImageView) findViewById(R.id.iv_userhead);
        userName = (TextView) findViewById(R.id.tv_userid);
        content = (TextView) findViewById(R.id.tv_chatcontent);
    }

    @Override
    protected void onSetUpView() {
        // The cast assumes the adapter's items are EMMessage objects.
        EMMessage previous = position > 0 ? (EMMessage) adapter.getItem(position - 1) : null;
        // If the previous message is at 10:00:00 and this one at 10:05:00, the gap is exactly
        // 300,000, not greater, so the time stays hidden; one millisecond later it shows. Position
        // 0 always shows it.
        if (previous == null || message.getMsgTime() - previous.getMsgTime() > TIME_GAP) {
            timestamp.setText(TimeUtils.getDescriptionTimeFromTimestamp(message.getMsgTime()));
            timestamp.setVisibility(View.VISIBLE);
        } else {
            timestamp.setVisibility(View.GONE);
        }
        String photo;
        if (message.direct() == EMMessage.Direct.RECEIVE) {
            photo = message.getStringAttribute("fromPhoto", "");
            userName.setText(message.getStringAttribute("fromName", ""));
            // In a one-to-one chat the name text is still set, but the view is hidden.
            userName.setVisibility(message.getChatType() == EMMessage.ChatType.GroupChat ? View.VISIBLE : View.GONE);
        } else {
            Account me = AccountUtils.getLoginAccount(context);
            // With no logged-in account an empty URL goes to GlideLoader together with the default
            // avatar resource.
            photo = me == null ? "" : me.getPhoto();
        }
        GlideLoader.loadUrl(context, photo, userAvatar, R.mipmap.personal_user_avator_man);
        // A keyed tag lets the click listener read the message with getTag(R.id.iv_userhead) while
        // the plain tag stays free for the image loader.
        userAvatar.setTag(R.id.iv_userhead, message);
        // Applied on each bind, so a listener set after a bind only reaches this row at its next
        // setUpView.
        userAvatar.setOnClickListener(avatarClickListener);
        // Assumes the body is an EMTextMessageBody; the text goes through EaseSmileUtils and is
        // stored as a Spannable.
        content.setText(EaseSmileUtils.getSmiledText(context, ((EMTextMessageBody) message.getBody()).getMessage()),
                TextView.BufferType.SPANNABLE);
    }

    @Override
    protected void onUpdateView() {
        // Refreshes the whole list, not just this row.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onBubbleClick() {
    }
}
