/*
 * Renders a chat message as a plain tip line. The row inflates the tips layout into itself, finds
 * its single TextView and fills it with the message text. Its update and bubble-click hooks do
 * nothing.
 */
package cn.com.melvonex.lxx.module.im.chatrow;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.melvonex.lxx.R;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

public class EaseChatRowTipText extends EaseChatRow{

	private TextView tips;

	public EaseChatRowTipText(Context context, EMMessage message, int position, BaseAdapter adapter) {
		super(context, message, position, adapter);
	}

	@Override
	protected void onInflatView() {
		inflater.inflate(R.layout.ease_row_tips, this);
	}

	@Override
	protected void onFindViewById() {
		tips = (TextView) findViewById(R.id.tips);
	}

	@Override
	protected void onSetUpView() {
		// The message must carry a text body; any other body type fails this cast with a
		// ClassCastException.
		EMTextMessageBody txtBody = (EMTextMessageBody) message.getBody();
		tips.setText(txtBody.getMessage());
	}

	@Override
	protected void onUpdateView() {

	}

	@Override
	protected void onBubbleClick() {

	}
}
