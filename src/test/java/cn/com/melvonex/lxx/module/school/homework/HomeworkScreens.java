package cn.com.melvonex.lxx.module.school.homework;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import cn.com.melvonex.lxx.module.school.OpenFromGrid;
import cn.com.melvonex.lxx.AppTestBase;
import stubserver.Store;

/**
 * The way into the homework screens as a user takes it: log in, the school home grid's 作业 cell;
 * and reading the lists the homework screens show.
 */
class HomeworkScreens {

    /** Logs in and taps 作业 on the school home grid; gives the screen that opens. */
    static Intent openFromHomeGrid(String mobile) throws Exception {
        return OpenFromGrid.intent(mobile, "作业");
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

    /** Waits until the view with this id under the parent shows this text. */
    static void waitForText(final View parent, final int id, final String expected) throws Exception {
        AppTestBase.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return expected.equals(text(parent, id));
            }
        });
    }

    /** Waits until the list's row shows this text in the view with this id. */
    static void waitForRowText(final ListView list, final int position, final int id, final String expected) throws Exception {
        AppTestBase.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return expected.equals(text(row(list, position), id));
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

    /** The confirmation of a homework by the account with this mobile number (table jobSigns). */
    static int signStatus(Store store, String jobId, String mobile) {
        String userId = Store.str(store.find("users", "mobileNo", mobile), "userId");
        return Store.num(store.find("jobSigns", "jobId", jobId, "userId", userId), "signStatus");
    }
}
