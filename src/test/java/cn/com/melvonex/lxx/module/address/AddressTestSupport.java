package cn.com.melvonex.lxx.module.address;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.module.main.LoginTest;
import cn.com.melvonex.lxx.module.main.MainActivity;

import static cn.com.melvonex.lxx.AppTestBase.click;
import static cn.com.melvonex.lxx.AppTestBase.launch;
import static cn.com.melvonex.lxx.AppTestBase.waitFor;
import static cn.com.melvonex.lxx.AppTestBase.waitForStarted;
import static org.robolectric.Shadows.shadowOf;

/**
 * Steps the contacts tests share: log in and open the contacts tab, read and tap list rows, go on
 * to the screen a screen opens, hand a result back, answer the confirm dialog.
 */
final class AddressTestSupport {

    private AddressTestSupport() {
    }

    /** Logs in, opens the main screen (its controller, to come back to it) on the loaded contacts tab. */
    static ActivityController<MainActivity> openContactsTab(String mobile) throws Exception {
        Intent main = LoginTest.logIn(mobile, "123456");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, main).setup();
        click(controller.get(), R.id.main_tab_address);
        waitForContacts(controller.get());
        return controller;
    }

    /** Waits until the contacts tab has shown what the server sent. */
    static void waitForContacts(final MainActivity main) throws Exception {
        final TextView title = (TextView) main.findViewById(R.id.address_friends_title);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return title.getText().toString().startsWith("我的好友(");
            }
        });
    }

    /** Back on the main screen after another screen: it resumes and the contacts tab reloads. */
    static void backTo(ActivityController<MainActivity> controller) throws Exception {
        ((TextView) controller.get().findViewById(R.id.address_friends_title)).setText("");
        controller.pause().resume();
        waitForContacts(controller.get());
    }

    /** Another screen closed over this one: it comes back to the front. */
    static void resume(Activity activity) {
        Instrumentation instrumentation = new Instrumentation();
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnResume(activity);
    }

    /** All texts a view shows, joined by "|". */
    static String texts(View view) {
        if (view instanceof TextView) {
            return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText() + "|" : "";
        }
        StringBuilder s = new StringBuilder();
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                s.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return s.toString();
    }

    static View row(AbsListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** The texts of every row of a list (its headers included), one row a line. */
    static String rows(AbsListView list) {
        StringBuilder s = new StringBuilder();
        Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            s.append(texts(row(list, i))).append('\n');
        }
        return s.toString();
    }

    /** Waits for the first row showing this text and returns its position. */
    static int waitForRow(final AbsListView list, final String text) throws Exception {
        final int[] found = {-1};
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Adapter adapter = list.getAdapter();
                for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                    if (texts(row(list, i)).contains(text)) {
                        found[0] = i;
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    /** Taps the row showing this text. */
    static void clickRow(AbsListView list, String text) throws Exception {
        int position = waitForRow(list, text);
        list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
    }

    /** Launches the screen this one starts next. */
    static <T extends Activity> T next(Activity from) throws Exception {
        return launch(waitForStarted(from));
    }

    /** Hands the result a finished screen set back to the screen that started it. */
    static void returnResult(Activity caller, Activity finished) {
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    static void waitForToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Taps a button of the dialog shown last (the app's full-window dialogs). */
    static void clickInDialog(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.getWindow().findViewById(id).performClick();
    }

    static void waitForText(final Activity activity, final int id, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(((TextView) activity.findViewById(id)).getText().toString());
            }
        });
    }
}
