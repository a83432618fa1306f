/*
 * Base fragment offering one reusable full-screen loading dialog with a message and an animated
 * Glide image. The dialog is built on first use and then re-shown. Unlike the activity base, it
 * has no cancel listener, so cancelling closes only the dialog. onDestroy dismisses the dialog if
 * it is showing but keeps the reference.
 */
package cn.com.melvonex.lxx.base;

import android.app.AlertDialog;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.melvonex.lxx.R;

import com.bumptech.glide.Glide;

public abstract class BaseFragment extends Fragment {

    public AlertDialog send_common_dialog;

    /**
     * 加载对话框
     */
    public void showCommonSendAlertDialog(String tips, Context mContext) {
        // Builds the dialog only once. Later calls re-show it and ignore new tips, and a null
        // context with no dialog does nothing.
        if (send_common_dialog == null && mContext != null) {
            send_common_dialog = new AlertDialog.Builder(mContext, R.style.SendNoticeDialog).create();
            // show() comes first so the layout set next replaces the dialog's own content.
            send_common_dialog.show();
            Window dialogWindow = send_common_dialog.getWindow();
            dialogWindow.setContentView(R.layout.app_common_send_notice_dialog);
            //设置Dialog尺寸
            dialogWindow.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            ImageView app_common_send_notice_progress = (ImageView) dialogWindow.findViewById(R.id.app_common_send_notice_progress);
            TextView tipTextView = (TextView) dialogWindow.findViewById(R.id.app_common_send_notice_title);

            tipTextView.setText(tips);

            Glide.with(mContext).load(R.drawable.app_common_loading).into(app_common_send_notice_progress);

            // Outside touches are ignored, and the back key still cancels the dialog.
            send_common_dialog.setCanceledOnTouchOutside(false);
        } else if (send_common_dialog != null && !send_common_dialog.isShowing()) {
            send_common_dialog.show();
        }
    }

    public void closeCommonSendAlertDialog() {
        // Dismiss keeps the object, so a later show reuses it with its first message.
        if (send_common_dialog != null && send_common_dialog.isShowing()) {
            send_common_dialog.dismiss();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissed here so a showing dialog does not outlive the fragment.
        if (send_common_dialog != null && send_common_dialog.isShowing()) {
            send_common_dialog.dismiss();
        }
    }
}
