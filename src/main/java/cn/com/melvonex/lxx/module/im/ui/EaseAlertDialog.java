/*
 * Builds its view in onCreate from the values passed to the constructor. Both buttons go through
 * answer, which dismisses the dialog and then calls the user. A tap outside or the back key closes
 * it without any onResult call.
 */
package cn.com.melvonex.lxx.module.im.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cn.com.melvonex.lxx.R;

/**
 * A question with OK (and, if asked for, Cancel). The answer goes to the AlertDialogUser with the
 * bundle given, then the dialog closes.
 */
public class EaseAlertDialog extends Dialog {

    public interface AlertDialogUser {
        void onResult(boolean confirmed, Bundle bundle);
    }

    private String title;
    private String msg;
    private Bundle bundle;
    private AlertDialogUser user;
    private boolean showCancel;

    /**
     * @param title the question, shown as the message when msg is null
     */
    public EaseAlertDialog(Context context, String title, String msg, Bundle bundle, AlertDialogUser user, boolean showCancel) {
        super(context);
        this.title = title;
        this.msg = msg;
        this.bundle = bundle;
        this.user = user;
        this.showCancel = showCancel;
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to come before setContentView, since requesting a window feature after content is
        // added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ease_alert_dialog);
        TextView titleView = (TextView) findViewById(R.id.title);
        TextView messageView = (TextView) findViewById(R.id.alert_message);
        Button ok = (Button) findViewById(R.id.btn_ok);
        Button cancel = (Button) findViewById(R.id.btn_cancel);
        // With msg null, the title text moves into the message view and the title view is hidden:
        // title "Delete?" with msg null shows the single line "Delete?".
        if (msg == null) {
            titleView.setVisibility(View.GONE);
            messageView.setText(title);
        } else {
            titleView.setText(title);
            messageView.setText(msg);
        }
        cancel.setVisibility(showCancel ? View.VISIBLE : View.GONE);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(true);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(false);
            }
        });
    }

    private void answer(boolean confirmed) {
        // The dialog is dismissed before the callback runs, so anything the callback shows or
        // finishes happens after this dialog is gone.
        dismiss();
        // With no user set, the dialog only closes.
        if (user != null) {
            user.onResult(confirmed, bundle);
        }
    }
}
