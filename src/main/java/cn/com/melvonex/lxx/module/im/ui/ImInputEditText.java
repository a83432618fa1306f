/*
 * An EditText that takes over the context-menu paste action. Choosing paste runs a registered
 * callback instead of letting the widget paste. Every other menu item goes to the normal EditText
 * handling.
 */
package cn.com.melvonex.lxx.module.im.ui;

import android.content.Context;
import android.text.ClipboardManager;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * desc ：监听粘贴事件类
 * */
public class ImInputEditText extends EditText {
	/**
	 * Only the three-argument constructor sets context and clipboard; the other two leave both
	 * null.
	 */
	private Context context;
	private ClipboardManager clipboard;
	private pasteListener mPasteListener;

	public interface pasteListener {
		void onPasteListener();
	}

	public void setPasteListener(pasteListener mPasteListener) {
		this.mPasteListener = mPasteListener;
	}

	public ImInputEditText(Context context) {
		super(context);
	}

	public ImInputEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImInputEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
	}

	@Override
	public boolean onTextContextMenuItem(int id) {
		switch (id) {
			// A paste calls the listener, and only if one is set; copy, cut and the rest work as usual.
			case android.R.id.paste:
				if (mPasteListener != null) {
					mPasteListener.onPasteListener();
				}
				// Returning true marks paste as handled and skips super, so the widget inserts
				// nothing itself. This happens even when no listener is set.
				return true;
		}
		// All ids other than paste get the standard behaviour.
		return super.onTextContextMenuItem(id);
	}
}
