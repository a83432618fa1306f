package cn.com.melvonex.lxx.module.school.notice;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import cn.com.melvonex.lxx.module.school.OpenFromGrid;
import cn.com.melvonex.lxx.AppTestBase;
import stubserver.Store;

/**
 * The way into the notice screens as a user takes it: log in, the school home grid's 通知 cell;
 * and reading the lists the notice screens show.
 */
class NoticeScreens {

    /** Logs in and taps 通知 on the school home grid; gives the screen that opens. */
    static Intent openFromHomeGrid(String mobile) throws Exception {
        return OpenFromGrid.intent(mobile, "通知");
    }

    /** Waits until the list shows this many rows. */
    static void waitForRows(final ListView list, final int rows) throws Exception {
        AppTestBase.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == rows;
            }
        });
    }

    /** A row as the list draws it now. */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** Taps a row of the list. */
    static void tapRow(ListView list, int position) {
        list.performItemClick(row(list, position), position, position);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The receipt of a notice for the account with this mobile number (table receipts of the stand-in). */
    static int signStatus(Store store, String msgId, String mobile) {
        String userId = Store.str(store.find("users", "mobileNo", mobile), "userId");
        return Store.num(store.find("receipts", "msgId", msgId, "userId", userId), "signStatus");
    }
}
